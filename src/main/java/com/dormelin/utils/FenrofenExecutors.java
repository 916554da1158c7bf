package com.dormelin.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers of the camera SDK.
 */
public class FenrofenExecutors {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs at once when already on the main thread, otherwise posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
