/*
 * Finishes the activity when five minutes pass with no reported activity, using one delayed
 * runnable on the main looper. Each onActivity cancels and reposts it, and onPause and shutdown
 * cancel it. onResume starts a fresh five minutes, and construction starts the first countdown.
 */
package com.norvidor.ble.fastcon.light.ui.scan.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a read, to spare the battery.
 */
final class InactivityTimer {

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** Something happened: the countdown starts again. */
    void onActivity() {
        // Removing first keeps at most one pending finisher, so each call moves the deadline back
        // instead of stacking.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    void onPause() {
        handler.removeCallbacks(finisher);
    }

    void onResume() {
        onActivity();
    }

    void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
