/*
 * Thin wrappers over the platform logger at debug, info, warning and error levels.
 */
package com.norvidor.ble.fastcon.light.util;

import android.util.Log;

/**
 * App log over android.util.Log; the one-argument forms log under the app's tag.
 */
public class ELogUtils {
    private static final String TAG = "fastcon_light";

    public static void d(String msg) {
        // String.valueOf logs a null message as the text "null" instead of passing null on.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
