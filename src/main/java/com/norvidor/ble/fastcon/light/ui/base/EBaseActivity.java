package com.norvidor.ble.fastcon.light.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.norvidor.ble.fastcon.light.EBaseApplication;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every screen: keeps the activity, application and a main-thread handler at hand, lays the
 * window under a translucent status bar and disposes the screen's subscriptions when it ends.
 */
public class EBaseActivity extends AppCompatActivity {

    protected EBaseActivity mActivity;
    protected EBaseApplication mApplication;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected SystemBarTintManager mSystemBarTintManager;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mApplication = (EBaseApplication) getApplication();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mSystemBarTintManager = new SystemBarTintManager(this);
    }

    @Override
    protected void onDestroy() {
        mDisposables.clear();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Ties a subscription to this screen: it is disposed when the screen is destroyed.
     */
    protected void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * Leaves the screen.
     */
    protected void back() {
        finish();
    }

    /**
     * Tells whether the window draws under a translucent status bar, so the title bar must leave
     * room for it.
     */
    public static class SystemBarTintManager {
        private final Activity mActivity;

        public SystemBarTintManager(Activity activity) {
            mActivity = activity;
        }

        public boolean isStatusBarAvailable() {
            int flags = mActivity.getWindow().getAttributes().flags;
            return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        }
    }
}
