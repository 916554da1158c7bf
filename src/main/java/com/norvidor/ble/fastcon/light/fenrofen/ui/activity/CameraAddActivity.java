/*
 * Polls the account's camera list every three seconds, at most forty times, and takes the first
 * camera whose serial number was not in the SDK's cached list as the one that just joined. The
 * known serial numbers are gathered once from the cache. Each poll posts the next one only after
 * its answer arrives, on success or error, so requests never overlap. A new camera is saved as an
 * app device and the screen closes. After the last poll the text switches to the timeout hint and
 * polling stops.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.activity;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.bean.FenrofenDevice;
import com.fenrofen.sdk.callback.IDevListCallback;
import com.fenrofen.sdk.utils.SdkCacheUtil;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrCommonUtils;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EToastUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Waits while the camera that scanned the QR code joins the account: the camera list is polled
 * until a camera appears that was not there before, which is then stored as an app device.
 */
public class CameraAddActivity extends ETitleActivity {
    /**
     * Delay between one answer and the next request, so forty polls take at least 120 seconds plus
     * the time the requests take.
     */
    private static final long POLL_MS = 3000;
    private static final int MAX_POLLS = 40;

    /**
     * Serial numbers already on the account. It is a set, so duplicates collapse; with an empty
     * cache, the first camera any poll returns counts as new.
     */
    private final Set<String> mKnownSn = new HashSet<>();
    private int mPolls;
    private TextView mTvState;

    @Override
    protected int provideLayout() {
        return 0;
    }

    @Override
    protected void initData() {
        for (CameraInfo info : SdkCacheUtil.getInstance().getMyDevices()) {
            mKnownSn.add(info.getSnNum());
        }
    }

    @Override
    protected void initView() {
        setTitle(R.string.device_add_device);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER);
        body.addView(new ProgressBar(this));
        mTvState = new TextView(this);
        mTvState.setText(R.string.device_hint_scanning);
        mTvState.setGravity(Gravity.CENTER);
        body.addView(mTvState);
        ((ViewGroup) findViewById(R.id.body)).addView(body, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setListener() {
        // The first poll also waits POLL_MS rather than running at once.
        mHandler.postDelayed(mPoll, POLL_MS);
    }

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            // Ends a poll that fires after the screen began finishing.
            if (isFinishing()) {
                return;
            }
            // Counted before the check: runs 1 to 40 send a request, and run 41 shows the timeout
            // and posts nothing more.
            if (++mPolls > MAX_POLLS) {
                mTvState.setText(R.string.device_add_wifi_error_device_timeout);
                return;
            }
            FenrofenUser.getInstance().getDeviceList(new IDevListCallback() {
                @Override
                public void onSuccess(FenrofenDevice fenrofenDevice) {
                    for (CameraInfo info : fenrofenDevice.getAllList()) {
                        if (!mKnownSn.contains(info.getSnNum())) {
                            // Saving and closing run on the main thread; returning here skips the
                            // rescheduling below, which ends polling.
                            runOnUiThread(() -> added(info));
                            return;
                        }
                    }
                    mHandler.postDelayed(mPoll, POLL_MS);
                }

                @Override
                public void onError(int errorCode, String error) {
                    mHandler.postDelayed(mPoll, POLL_MS);
                }
            });
        }
    };

    private void added(CameraInfo info) {
        // The camera becomes an app device of the camera type; its did is derived from the SDK
        // record by MrCommonUtils.
        DeviceInfo device = new DeviceInfo(info.getDeviceName(), 0, BLEControlHelper.TYPE_CAMERA);
        device.did = MrCommonUtils.generaDid(info);
        device.createTime = System.currentTimeMillis();
        StorageHelper.devCreateOrUpdate(device);
        EToastUtils.showSuccess();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a poll still waiting in the handler.
        mHandler.removeCallbacks(mPoll);
        super.onDestroy();
    }
}
