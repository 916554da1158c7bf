/*
 * Thin wrappers over android.util.Log that format the message with String.format in the English
 * locale.
 */
package com.norvidor.ble.fastcon.light.helper.recorder.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Log lines with String.format arguments.
 */
public class Logger {

    private static String fmt(String msg, Object... args) {
        // Without arguments the message is logged as given, so a literal % in it cannot make
        // String.format throw.
        return args == null || args.length == 0 ? msg : String.format(Locale.ENGLISH, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, fmt(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, fmt(msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, fmt(msg, args));
    }
}
