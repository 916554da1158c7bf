/*
 * Configures a device's Wi-Fi through the BLE library's gateway config call, showing three timed
 * progress steps and then a success or retry screen. initData reads the SSID, password and device
 * from the intent, builds the config info, and creates the library callback and a Handler.
 * initView binds the views and calls startConfig, which queues step messages and starts the
 * library call. Both the step timers and the callback's result go to the same Handler, which sends
 * them to refreshView or refreshResultView based on arg1. mResult keeps the last outcome and
 * decides whether the bottom button leaves the screen or retries.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.bean.BLEGatewayConfigInfo;
import cn.com.broadlink.blelight.interfaces.OnGatewayConfigCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class DevAddIhgActivity extends ETitleActivity {

    /**
     * Intent extra keys; TAG_DEV's value is "FLAG_DEV", the same literal DevAddIhgAuthActivity
     * uses when it starts DevConfigWifiActivity.
     */
    public static final String TAG_WIFI_SSID  = "TAG_WIFI_SSID";
    public static final String TAG_WIFI_PWD   = "TAG_WIFI_PWD";
    public static final String TAG_DEV        = "FLAG_DEV";

    /**
     * Receives the outcome of startGatewayConfigWithAddress and only posts messages to mHandler,
     * so the view changes run on the thread that created mHandler.
     */
    private OnGatewayConfigCallback mDevCallback;

    // Step and result messages share the same "what"; arg1 == 0 marks a result message
    private static final int     WHAT_CONFIG_TIMEOUT  = 0;
    private static final int     WHAT_SHOW_STEP       = 0;
    /**
     * Step numbers travel in arg1 of step messages; they must stay nonzero or handleMessage would
     * treat them as a result.
     */
    private static final int     STEP_CONNECT         = 1;
    private static final int     STEP_LINK            = 2;
    private static final int     STEP_ADD             = 3;
    /**
     * Result codes travel in arg2 of result messages; handleMessage treats only
     * RESULT_SUCCESS_CODE as success, so any other value shows the failure view.
     */
    private static final int     RESULT_SUCCESS_CODE  = 1;
    private static final int     RESULT_FAIL_CODE     = 0;


    private TextView     mTvFindDeviceTitle;
    private TextView     mTvTip;
    private ImageView    mOneStepSuccess;
    private ProgressBar  mOneStepLoading;
    private TextView     mTvStepOne;
    private View         mCenterLineOne;
    private ImageView    mTwoStepSuccess;
    private ProgressBar  mTwoStepLoading;
    private TextView     mTvStepTwo;
    private View         mCenterLineTwo;
    private ImageView    mThreeStepSuccess;
    private ProgressBar  mThreeStepLoading;
    private TextView     mTvStepThree;
    private TextView     mBtDone;
    private LinearLayout mOneStepLayout;
    private LinearLayout mTwoStepLayout;
    private LinearLayout mThreeStepLayout;

    /**
     * Built once in initData from the intent's SSID and password plus the current server's hostId,
     * and reused on every retry.
     */
    private BLEGatewayConfigInfo  mGatewayConfigInfo;
    private Handler               mHandler;
    private String                mSsid;
    private String                mPwd;
    private DeviceInfo            mDev;
    /**
     * Outcome of the last finished attempt; false until a result arrives, and read by the done
     * button to choose between leaving and retrying.
     */
    private boolean               mResult;

    @Override
    protected int provideLayout() {
        return R.layout.activity_config_ihg;
    }

    @Override
    protected void initData() {
        mSsid = getIntent().getStringExtra(TAG_WIFI_SSID);
        mPwd = getIntent().getStringExtra(TAG_WIFI_PWD);
        mDev = getIntent().getParcelableExtra(TAG_DEV);
        mGatewayConfigInfo = new BLEGatewayConfigInfo(mSsid, mPwd, ServerHelper.getInstance().getCurrent().hostId);
        mDevCallback = new OnGatewayConfigCallback() {
            @Override
            public void onConfigResult(int result, String devId, String token) {
                // A nonzero result is a failed configuration: nothing is stored and retry shows.
                if (result != 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(WHAT_CONFIG_TIMEOUT, 0, RESULT_FAIL_CODE));
                    return;
                }
                // On success the token and device id are written into mDev and the device is saved
                // before the success message is posted.
                mDev.token = token;
                mDev.wifiDid = devId;
                // Must follow the wifiDid assignment, since the MAC is derived from the newly set
                // id.
                mDev.mac = EAppUtils.did2Mac(mDev.wifiDid);
                StorageHelper.devUpdate(mDev);
                mHandler.sendMessage(mHandler.obtainMessage(WHAT_CONFIG_TIMEOUT, 0, RESULT_SUCCESS_CODE));
            }

            @Override
            public void onTimeout() {
                mHandler.sendMessage(mHandler.obtainMessage(WHAT_CONFIG_TIMEOUT, 0, RESULT_FAIL_CODE));
            }

            // A stop posts no message, so the view stays as it was.
            @Override
            public void onStopped() {

            }
        };

        // The no-argument Handler binds to the creating thread's Looper; it must exist before
        // startConfig runs from initView.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Example: obtainMessage(0, 0, 1) has arg1 0 and arg2 1, so it shows success;
                // obtainMessage(0, 2, 0) has arg1 2 and goes to refreshView as STEP_LINK.
                if (msg.arg1 == WHAT_CONFIG_TIMEOUT) {
                    refreshResultView(msg.arg2 == RESULT_SUCCESS_CODE);
                    return;
                }
                refreshView(msg.arg1);

            }
        };
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.dev_title_select_net));
        mTvFindDeviceTitle = (TextView) findViewById(R.id.tv_find_device_title);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mOneStepLayout = (LinearLayout) findViewById(R.id.one_step_layout);

        mOneStepSuccess = (ImageView) findViewById(R.id.one_step_success);
        mOneStepLoading = (ProgressBar) findViewById(R.id.one_step_loading);
        mTvStepOne = (TextView) findViewById(R.id.tv_step_one);
        mCenterLineOne = findViewById(R.id.center_line_one);

        mTwoStepLayout = (LinearLayout) findViewById(R.id.two_step_layout);
        mTwoStepSuccess = (ImageView) findViewById(R.id.two_step_success);
        mTwoStepLoading = (ProgressBar) findViewById(R.id.two_step_loading);
        mTvStepTwo = (TextView) findViewById(R.id.tv_step_two);
        mCenterLineTwo = findViewById(R.id.center_line_two);

        mThreeStepLayout = (LinearLayout) findViewById(R.id.three_step_layout);
        mThreeStepSuccess = (ImageView) findViewById(R.id.three_step_success);
        mThreeStepLoading = (ProgressBar) findViewById(R.id.three_step_loading);
        mTvStepThree = (TextView) findViewById(R.id.tv_step_three);

        mBtDone = (TextView) findViewById(R.id.bt_done);

        refreshTip();
        // Without an SSID the three steps use generic pairing texts; with one, only step two's
        // text changes to name the network.
        if (TextUtils.isEmpty(mSsid)) {
            mTvStepOne.setText(R.string.device_pairing_state1);
            mTvStepTwo.setText(R.string.device_pairing_state2);
            mTvStepThree.setText(R.string.device_pairing_state3);
        }else {
            mTvStepTwo.setText(getString(R.string.common_device_discover_connecting_state_wifi, mSsid));
        }
        // startConfig depends on mHandler, mDev and mGatewayConfigInfo, which initData assigns.
        startConfig();
        //开启网关监听
        BLSBleLight.startBleReceiveService();
    }

    @Override
    protected void setListener() {
        mBtDone.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // After success the button calls back(); after failure it starts a fresh attempt
                // with the same device and credentials.
                if (mResult) {
                    back();
                } else {
                    startConfig();
                }
            }
        });
    }


    /**
     * Each step hides the done button, marks the previous step finished and puts a spinner on the
     * new one. STEP_CONNECT also hides steps two and three, which resets the rows on a retry. Any
     * other value changes nothing.
     */
    private void refreshView(int what) {
        //done一律不显示
        mBtDone.setVisibility(View.GONE);
        switch (what) {
            case STEP_ADD:
                mThreeStepLayout.setVisibility(View.VISIBLE);

                mTwoStepSuccess.setVisibility(View.VISIBLE);
                mTwoStepLoading.setVisibility(View.GONE);
                mCenterLineTwo.setVisibility(View.VISIBLE);
                // The step-three text stays hidden while its spinner runs; refreshResultView shows
                // it only on success.
                mTvStepThree.setVisibility(View.GONE);

                mThreeStepSuccess.setVisibility(View.GONE);
                mThreeStepLoading.setVisibility(View.VISIBLE);
                break;
            case STEP_LINK:
                mTwoStepLayout.setVisibility(View.VISIBLE);

                mOneStepSuccess.setVisibility(View.VISIBLE);
                mOneStepLoading.setVisibility(View.GONE);
                mCenterLineOne.setVisibility(View.VISIBLE);

                mTwoStepSuccess.setVisibility(View.GONE);
                mTwoStepLoading.setVisibility(View.VISIBLE);
                break;
            case STEP_CONNECT:
                mOneStepLayout.setVisibility(View.VISIBLE);
                mTwoStepLayout.setVisibility(View.GONE);
                mThreeStepLayout.setVisibility(View.GONE);

                mOneStepSuccess.setVisibility(View.GONE);
                mOneStepLoading.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    /**
     * stopConfig first drops pending step messages. Without that, a step due after an early result
     * would hide the done button again through refreshView. Example: a result at 3 s would
     * otherwise be followed by STEP_ADD at 5 s.
     */
    private void refreshResultView(boolean result) {
        stopConfig();
        mResult = result;
        if (result) {
            mOneStepLayout.setVisibility(View.VISIBLE);
            mOneStepSuccess.setVisibility(View.VISIBLE);
            mOneStepLoading.setVisibility(View.GONE);
            mCenterLineOne.setVisibility(View.VISIBLE);

            mTwoStepLayout.setVisibility(View.VISIBLE);
            mTwoStepSuccess.setVisibility(View.VISIBLE);
            mTwoStepLoading.setVisibility(View.GONE);
            mCenterLineTwo.setVisibility(View.VISIBLE);

            mThreeStepLayout.setVisibility(View.VISIBLE);
            mThreeStepSuccess.setVisibility(View.VISIBLE);
            mThreeStepLoading.setVisibility(View.GONE);
            mTvStepThree.setVisibility(View.VISIBLE);

            refreshTip();
            mTvTip.setText(R.string.common_device_discover_tip);
            mBtDone.setText(R.string.common_done);
        } else {
            // Failure hides all step rows and replaces the title, so a retry relies on
            // startConfig's refreshTip and the STEP_CONNECT message to bring them back.
            mOneStepLayout.setVisibility(View.GONE);
            mTwoStepLayout.setVisibility(View.GONE);
            mThreeStepLayout.setVisibility(View.GONE);

            mCenterLineOne.setVisibility(View.GONE);
            mCenterLineTwo.setVisibility(View.GONE);
            mCenterLineTwo.setVisibility(View.GONE);

            mTvFindDeviceTitle.setText(getString(R.string.common_device_discover_connect_fail));
            mTvTip.setText(R.string.common_device_discover_fail);
            mBtDone.setText(R.string.common_retry);
        }
        mBtDone.setVisibility(View.VISIBLE);
    }

    /**
     * Each attempt clears leftover messages, then schedules steps one to three at 0, 1000 and 5000
     * ms, so the steps advance on a timer rather than on library progress. The library call gets
     * 15000L as its timeout argument, and the result or onTimeout ends the sequence.
     */
    private void startConfig() {
        refreshTip();
        mTvTip.setText(R.string.common_device_discover_tip);
        mHandler.removeMessages(WHAT_CONFIG_TIMEOUT);
        mHandler.sendMessage(mHandler.obtainMessage(WHAT_SHOW_STEP, 1, 0));
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_SHOW_STEP, 2, 0), 1000);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_SHOW_STEP, 3, 0), 5000);
        // mDev.addr picks the device to configure, so mDev must be non-null here.
        BLSBleLight.startGatewayConfigWithAddress(mDev.addr, mGatewayConfigInfo, 15000L, mDevCallback);
    }

    /**
     * Uses the generic pairing heading when no SSID was passed, otherwise a connecting message
     * naming the SSID. It also runs on success and at each start to undo the failure title.
     */
    private void refreshTip() {
        if (TextUtils.isEmpty(mSsid)) {
            mTvFindDeviceTitle.setText(R.string.device_pairing_title);
        }else {
            mTvFindDeviceTitle.setText(getString(R.string.common_device_discover_connecting, mSsid));
        }
    }

    /**
     * Removing what-0 messages cancels pending steps and results alike.
     */
    private void stopConfig() {
        mHandler.removeMessages(WHAT_CONFIG_TIMEOUT);
        BLSBleLight.stopGatewayConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here keeps delayed step messages from touching views after destroy, and ends
        // the receive service started in initView.
        stopConfig();
        BLSBleLight.stopBleReceiveServiceDelay();
    }

}
