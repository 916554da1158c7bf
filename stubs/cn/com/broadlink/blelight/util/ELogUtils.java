package cn.com.broadlink.blelight.util;

import android.util.Log;

/** Stand-in for the BLE mesh SDK's log helper. */
public class ELogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
