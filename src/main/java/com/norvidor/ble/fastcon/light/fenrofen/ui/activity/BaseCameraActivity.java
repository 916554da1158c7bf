package com.norvidor.ble.fastcon.light.fenrofen.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenrofen.sdk.FenrofenDeviceController;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.bean.DeviceParams;
import com.fenrofen.sdk.callback.IGetDeviceParamsCallback;
import com.fenrofen.sdk.listener.FenrofenDeviceListener;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.fenrofen.player.CameraAbility;
import com.norvidor.ble.fastcon.light.fenrofen.player.ScreenOrientationWatcher;
import com.norvidor.ble.fastcon.light.ui.base.EBaseActivity;

/**
 * Base of the camera screens: takes the device and camera from the intent ("INTENT_KEY_DEV",
 * "INTENT_KEY_CAMERA"), selects the camera in the SDK, connects when the screen asks for it, reads
 * the camera's abilities, and follows rotation between the 16:9 player and full screen. The
 * layout has its own title bar, so no title shell is used.
 */
public abstract class BaseCameraActivity extends EBaseActivity {
    protected final String TAG = getClass().getSimpleName();

    protected DeviceInfo mDeviceInfo;
    protected CameraInfo mCameraInfo;
    protected FenrofenDeviceController mDeviceController;
    protected CameraAbility mCameraAbility;
    protected ScreenOrientationWatcher mOrientationWatcher;
    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    protected int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    public abstract int provideLayout();

    protected abstract void initView();

    protected abstract void setListener();

    protected void initData() {
    }

    /** True when the screen connects to the camera as it opens. */
    protected boolean autoConnectCamera() {
        return false;
    }

    /** The connect result, on the main thread. */
    protected void onConnectResult(boolean isSuccess) {
    }

    /** Runs after the orientation changed; mOrientation holds the new one. */
    protected void doOrientationChanged() {
    }

    /** Takes the abilities read for the open camera. */
    protected void initCameraAbility() {
        mCameraAbility = CameraAbility.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceInfo = getIntent().getParcelableExtra("INTENT_KEY_DEV");
        mCameraInfo = (CameraInfo) getIntent().getSerializableExtra("INTENT_KEY_CAMERA");
        if (mCameraInfo != null) {
            FenrofenUser.getInstance().setCameraInfo(mCameraInfo);
        }
        mDeviceController = FenrofenUser.getInstance().getController();
        mCameraAbility = CameraAbility.getInstance();
        mOrientationWatcher = new ScreenOrientationWatcher(this);
        setContentView(provideLayout());
        // Views first: initData writes the title into a view initView looks up.
        initView();
        initData();
        setListener();
        if (autoConnectCamera()) {
            connectCamera();
        }
    }

    /**
     * Connects, then reads the camera's abilities before reporting; a failed read still reports
     * the connection, with no abilities.
     */
    protected void connectCamera() {
        if (mDeviceController == null) {
            onConnectResult(false);
            return;
        }
        mDeviceController.connect(new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String msg) {
                FenrofenUser.getInstance().getDeviceParams(new IGetDeviceParamsCallback() {
                    @Override
                    public void onSuccess(DeviceParams deviceParams) {
                        CameraAbility.getInstance().update(deviceParams.getCapability());
                        connected(true);
                    }

                    @Override
                    public void onFailed(int errorCode, String error) {
                        CameraAbility.getInstance().update(null);
                        connected(true);
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                connected(false);
            }
        });
    }

    private void connected(boolean success) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (success) {
                initCameraAbility();
            }
            onConnectResult(success);
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            doOrientationChanged();
        }
    }

    /** Height of a 16:9 player as wide as the screen. */
    protected int getRatioHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16;
    }

    /** Hides or shows the status bar. */
    protected void fullScreen(boolean full) {
        if (full) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Fills the screen in landscape; 16:9 under the title in portrait. */
    protected void resizeSurface(View player) {
        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = mOrientation == Configuration.ORIENTATION_LANDSCAPE
                ? ViewGroup.LayoutParams.MATCH_PARENT : getRatioHeight();
        player.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        mOrientationWatcher.disable();
        super.onDestroy();
    }
}
