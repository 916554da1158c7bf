/*
 * Shows short toasts from any thread: on the main thread it shows at once, elsewhere it posts to a
 * handler bound to the main looper. The resource-id forms resolve the text through the app first.
 */
package com.norvidor.ble.fastcon.light.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norvidor.ble.fastcon.light.R;

/**
 * Short toasts over the application context, shown on the main thread whatever thread calls.
 */
public class EToastUtils {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread, where Toast must be
     * shown.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(EAppUtils.getApp(), msg, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EAppUtils.getApp(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void show(int strId) {
        show(EAppUtils.getString(strId));
    }

    public static void showSuccess() {
        show(R.string.common_exe_success);
    }

    public static void showFail() {
        show(R.string.common_exe_fail);
    }
}
