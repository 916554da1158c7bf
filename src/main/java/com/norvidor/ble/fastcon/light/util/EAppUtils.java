package com.norvidor.ble.fastcon.light.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The application and its activities (kept by init), resources looked up by name, error texts and
 * the conversions between device ids, MACs, product ids and IP addresses.
 */
public class EAppUtils {
    private static Application sApp;
    private static final LinkedList<Activity> sActivityList = new LinkedList<>();
    private static int sStartedCount;

    /**
     * Keeps the application and follows its activities: created ones are listed, the last one
     * resumed is the top one, and started ones are counted for isAppForeground.
     */
    public static void init(Application app) {
        sApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStartedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStartedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (sActivityList) {
                    sActivityList.remove(activity);
                }
            }
        });
    }

    private static void setTop(Activity activity) {
        synchronized (sActivityList) {
            sActivityList.remove(activity);
            sActivityList.addLast(activity);
        }
    }

    public static Application getApp() {
        return sApp;
    }

    public static String getAppPackageName() {
        return sApp.getPackageName();
    }

    /**
     * A copy of the living activities, oldest first.
     */
    public static List<Activity> getActivityList() {
        synchronized (sActivityList) {
            return new ArrayList<>(sActivityList);
        }
    }

    /**
     * The activity last resumed that is still alive, or null.
     */
    public static Activity getTopActivity() {
        synchronized (sActivityList) {
            for (int i = sActivityList.size() - 1; i >= 0; i--) {
                Activity activity = sActivityList.get(i);
                if (!activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return null;
    }

    public static Context getTopActivityOrApp() {
        Activity activity = getTopActivity();
        return activity != null ? activity : sApp;
    }

    public static boolean isAppForeground() {
        return sStartedCount > 0;
    }

    /**
     * Finishes every activity and ends the process.
     */
    public static void exitApp() {
        for (Activity activity : getActivityList()) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * True when a process named packageName runs.
     */
    public static boolean isAppaLive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (packageName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSceenLock() {
        KeyguardManager km = (KeyguardManager) sApp.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    public static String getString(int resId) {
        return sApp.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return sApp.getString(resId, formatArgs);
    }

    public static String getStringApp(int resId) {
        return sApp.getString(resId);
    }

    /**
     * The string resource with this name; the name itself when there is none.
     */
    public static String getStringByResId(String name) {
        int id = getResId(name, "string");
        return id == 0 ? name : sApp.getString(id);
    }

    public static int getMipmapResId(String name) {
        return getResId(name, "mipmap");
    }

    public static int getDrawableResId(String name) {
        return getResId(name, "drawable");
    }

    private static int getResId(String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return sApp.getResources().getIdentifier(name, type, sApp.getPackageName());
    }

    public static String getErrStr(BaseResult result) {
        if (result == null) {
            return getString(R.string.common_exe_fail);
        }
        return getErrStr(result.status, result.msg);
    }

    /**
     * The text of string "common_error_&lt;status&gt;" when the app has one, else msg, else the
     * generic failure text.
     */
    public static String getErrStr(int status, String msg) {
        int id = getResId("common_error_" + status, "string");
        if (id != 0) {
            return sApp.getString(id);
        }
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return getString(R.string.common_exe_fail);
    }

    /**
     * "aabbccddeeff" (the last 12 hex digits of the did) gives "AA:BB:CC:DD:EE:FF".
     */
    public static String did2Mac(String did) {
        if (did == null || did.length() < 12) {
            return did;
        }
        String hex = did.substring(did.length() - 12).toUpperCase(Locale.ENGLISH);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * "AA:BB:CC:DD:EE:FF" (or "AA-BB-..") gives the did "aabbccddeeff".
     */
    public static String mac2Did(String mac) {
        if (mac == null) {
            return null;
        }
        return mac.replace(":", "").replace("-", "").toLowerCase(Locale.ENGLISH);
    }

    /**
     * The 32-hex-digit cloud form of a did: zeros in front, e.g. "aabbccddeeff" gives
     * "00000000000000000000aabbccddeeff"; a longer id keeps its last 32 digits.
     */
    public static String shortDid2Long(String did) {
        if (did == null) {
            return null;
        }
        String padded = "00000000000000000000000000000000" + did;
        return padded.substring(padded.length() - 32);
    }

    /**
     * The 32-hex-digit product id of a device type: 24 zeros, then the type as four
     * little-endian bytes, e.g. 0xAAC7 gives "000000000000000000000000c7aa0000".
     */
    public static String type2Pid(int type) {
        return String.format(Locale.ENGLISH, "000000000000000000000000%02x%02x%02x%02x",
                type & 0xFF, (type >> 8) & 0xFF, (type >> 16) & 0xFF, (type >>> 24) & 0xFF);
    }

    /**
     * "192.168.1.2" gives 0xC0A80102; an address that does not parse gives 0.
     */
    public static int ipToInt(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        int result = 0;
        try {
            for (String part : parts) {
                result = (result << 8) | (Integer.parseInt(part) & 0xFF);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return result;
    }
}
