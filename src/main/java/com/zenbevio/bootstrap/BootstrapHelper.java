/*
 * Offers a static prepare hook taking an Android Context, which it never reads.
 */
package com.zenbevio.bootstrap;

import android.content.Context;

public class BootstrapHelper {
    // Intentionally does nothing.
    public static void prepare(Context context) {
    }
}
