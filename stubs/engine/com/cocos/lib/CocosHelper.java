// Stand-in for the Cocos engine's CocosHelper, which the game is built against and which the engine
// supplies at run time: runOnGameThread posts the task to the main looper.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
