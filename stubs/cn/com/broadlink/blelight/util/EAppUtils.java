package cn.com.broadlink.blelight.util;

import android.app.Application;
import android.content.Context;

/** Stand-in for the BLE mesh SDK's app helper: the application BLSBleLight.init was given. */
public class EAppUtils {

    private static Application sApp;

    public static void init(Context context) {
        sApp = (Application) context.getApplicationContext();
    }

    public static Application getApp() {
        return sApp;
    }

    public static String getString(int resId) {
        return sApp.getString(resId);
    }
}
