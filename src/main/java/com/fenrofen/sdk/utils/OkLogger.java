package com.fenrofen.sdk.utils;

import android.util.Log;

/**
 * Log of the SDK's network layer.
 */
public class OkLogger {
    private static final String TAG = "OkGo";

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
