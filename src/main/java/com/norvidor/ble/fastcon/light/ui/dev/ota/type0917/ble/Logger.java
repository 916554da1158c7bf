/*
 * A thin wrapper over android.util.Log that passes the tag and message straight through at debug,
 * info, warning and error level. The update code logs under BLE_TAG.
 */
package com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.ble;

import android.util.Log;

/**
 * Log lines of the firmware update, under BLE_TAG.
 */
public class Logger {

    public static final String BLE_TAG = "dev_ota_ble";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
