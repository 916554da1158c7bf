/*
 * Maps the device tilt reported by OrientationEventListener to portrait, landscape or reverse
 * landscape, and remembers the last chosen value in mCurrOrientation. Changes driven by the sensor
 * apply only while the system auto-rotate setting is on, and that setting is re-read at most every
 * 5 seconds. A detected change goes to the OnChangeListener if one is set; otherwise it is applied
 * directly to the Activity. setPortrait and setLandscape force an orientation without that check.
 * Callers start and stop sensor callbacks with the inherited enable() and disable().
 */
package com.norvidor.ble.fastcon.light.fenrofen.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.lang.ref.WeakReference;

public class ScreenOrientationWatcher extends OrientationEventListener {

    private final static String TAG = "ScreenOrientationWatcher";

    /**
     * Held weakly so the watcher does not keep the Activity reachable; every method that needs it
     * reads the reference and returns without effect once it is cleared.
     */
    private WeakReference<Activity> mContextRef;

    /**
     * Cached auto-rotate state; it is refreshed on the first sensor callback because
     * mLastCheckTimestamp starts at 0.
     */
    private boolean mIsSupportGravity = false;

    /**
     * Last orientation chosen, starting at portrait; new values are compared against it so the
     * listener or setRequestedOrientation fires only on a real change.
     */
    private int mCurrOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * With a 5000 ms interval, switching auto-rotate on or off takes effect within about 5 seconds
     * of continued sensor callbacks.
     */
    private static final long MAX_CHECK_INTERVAL = 5000;//核查间隔
    private long mLastCheckTimestamp = 0;

    /**
     * When set, it receives sensor-driven changes instead of the watcher applying them;
     * setPortrait and setLandscape still call setRequestedOrientation themselves.
     */
    private OnChangeListener mChangeListener;


    public ScreenOrientationWatcher(Activity context) {
        super(context);
        mContextRef = new WeakReference<>(context);
    }

    public ScreenOrientationWatcher(Activity context, int rate) {
        super(context, rate);
        mContextRef = new WeakReference<>(context);
    }

    public int getCurrOrientation() {
        return mCurrOrientation;
    }

    public void setPortrait() {
        final Activity context = mContextRef.get();
        // Does nothing when already portrait; updating mCurrOrientation first means a later sensor
        // reading of portrait is not treated as a change.
        if (context != null && mCurrOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ELogUtils.d(TAG, "主动切换竖屏");
            int newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mCurrOrientation = newOrientation;
            context.setRequestedOrientation(newOrientation);
        }
    }

    public void setLandscape() {
        final Activity context = mContextRef.get();
        // Forces landscape only from portrait or unspecified, so from reverse landscape this call
        // does nothing.
        if (context != null
                && (mCurrOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || mCurrOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)) {
            ELogUtils.d(TAG, "主动切换横屏");
            int newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            mCurrOrientation = newOrientation;
            context.setRequestedOrientation(newOrientation);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN arrives when the tilt cannot be determined; it is ignored and the
        // current orientation is kept.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        final Activity context = mContextRef.get();
        if (context == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // The first callback always re-reads the setting, because now minus 0 exceeds 5000.
        if (now - mLastCheckTimestamp > MAX_CHECK_INTERVAL) {
            mIsSupportGravity = isScreenAutoRotate(context);
            mLastCheckTimestamp = now;
        }

        if (!mIsSupportGravity) {
            ELogUtils.d(TAG, "用户系统设置未开启自动旋转屏幕");
            return;
        }

        int newOrientation;

        // Narrow bands give hysteresis: 85 maps to reverse landscape and 270 to landscape, 0 to 9
        // or 351 to 359 map to portrait, and any other angle, such as 45 or 180, returns and
        // leaves the orientation as it is.
        if ((orientation <= 350 && orientation >= 10)) {
            if (orientation > 80 && orientation < 100) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if (orientation > 260 && orientation < 280) {
                newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return;
            }
        } else {
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // mCurrOrientation is updated even when a listener handles the change, and in that case
        // the watcher itself does not request the new orientation.
        if (mCurrOrientation != newOrientation) {
            mCurrOrientation = newOrientation;
            if (mChangeListener != null) {
                mChangeListener.onChanged(newOrientation);
            } else {
                context.setRequestedOrientation(newOrientation);
            }
        }
    }

    /**
     * 是否是竖屏
     */
    public boolean isPortrait() {
        return mCurrOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public void setChangeListener(OnChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    public interface OnChangeListener {
        void onChanged(int newOrientation);
    }

    /**
     * 判断系统是否开启自动旋转开关
     */
    public static boolean isScreenAutoRotate(Context context) {

        // Starts at 0, so a missing setting (SettingNotFoundException) counts as auto-rotate off.
        int screenAutoRotate = 0;

        try {
            screenAutoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (screenAutoRotate == 1) {
            return true;
        }
        return false;
    }
}
