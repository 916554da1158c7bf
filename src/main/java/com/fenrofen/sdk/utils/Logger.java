package com.fenrofen.sdk.utils;

import android.util.Log;

import com.fenrofen.sdk.FenrofenSdk;

/**
 * Log of the camera SDK; debug and info lines only while the SDK is in debug mode.
 */
public class Logger {
    public static void d(String tag, String msg) {
        if (FenrofenSdk.getInstance().isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (FenrofenSdk.getInstance().isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
