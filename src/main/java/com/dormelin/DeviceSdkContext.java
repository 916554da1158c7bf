/*
 * Keeps one lazily made, shared holder for the application context and a debug flag that other
 * classes read through getInstance.
 */
package com.dormelin;

import android.content.Context;

/**
 * Holds the application context and debug flag shared by the camera player classes.
 */
public class DeviceSdkContext {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile DeviceSdkContext sInstance;
    private Context mContext;
    private boolean mDebug;

    public static DeviceSdkContext getInstance() {
        if (sInstance == null) {
            synchronized (DeviceSdkContext.class) {
                if (sInstance == null) {
                    sInstance = new DeviceSdkContext();
                }
            }
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        // Keeps the application context when there is one, so an Activity passed in is not held
        // alive; null clears the context.
        mContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }
}
