/*
 * Offers a static prepare hook taking an Android Context, which it never reads.
 */
package com.zenbevio.lifecycle;

import android.content.Context;

public class LifecycleHelper {
    // Intentionally does nothing.
    public static void prepare(Context context) {
    }
}
