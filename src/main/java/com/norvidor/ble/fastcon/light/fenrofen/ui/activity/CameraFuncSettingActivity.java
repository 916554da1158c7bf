/*
 * Lets the user read and change a camera's lens cover (sleep mode), indicator LED and motion
 * detection level through the Fenrofen SDK, and opens the record and image setting screens for the
 * same device. initData resolves the device and builds the motion labels, and initView binds the
 * views. onResume loads every parameter into mIsLensOpen, mIsLed and the motion label. Each switch
 * click sends the opposite of its flag to the SDK, and the flag and icon change only in the
 * success callback, which posts back with runOnUiThread so views are touched on the main thread.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.DeviceParams;
import com.fenrofen.sdk.callback.IGetDeviceParamsCallback;
import com.fenrofen.sdk.callback.ISetDeviceParamsCallback;

/**
 * Camera settings screen: lens cover, indicator LED and motion detection, plus links to the record
 * and image setting screens. Switch state is re-read from the Fenrofen SDK on every resume, and a
 * toggle flips only after the SDK reports success.
 */
public class CameraFuncSettingActivity extends ETitleActivity {

    /**
     * Intent extra key for the DeviceInfo parcelable; the record screen is started with the same
     * literal string "FLAG_DATA".
     */
    public static final String FLAG_DATA = "FLAG_DATA";

    private LinearLayout mLlRecordManage;
    private LinearLayout mLlImageSetting;
    private LinearLayout mLlLensSwitch;
    private ImageView    mIvLensSwitch;
    private LinearLayout mLlIndicatorLight;
    private ImageView    mIvIndicatorLight;
    private LinearLayout mLlMotionDetect;
    private TextView     mTvMotionDetect;
    /**
     * Four labels indexed so that 0 means off and 1 to 3 mean sensitivity 0 to 2; the same index
     * is the position in the picker list.
     */
    private String[]     mMotionDetectList;

    private DeviceInfo mDevInfo;

    /**
     * True when the device reports sleep mode 0, so a click while it is true sends sleep mode 1.
     */
    private boolean mIsLensOpen;//遮光
    /**
     * True for any nonzero LED value, not only 1.
     */
    private boolean mIsLed;//指示灯

    @Override
    protected void initData() {
        // Only the did of the passed DeviceInfo is used, to fetch the current record from
        // BLEControlHelper; if the extra is missing mDevInfo stays null and is forwarded as null
        // to both sub-screens.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        if(mDevInfo != null) {
            mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
        }
        // The order must stay off, low, mid, high, because onResume and the picker both turn an
        // index into a sensitivity by subtracting one.
        mMotionDetectList = new String[]{getString(R.string.common_off), getString(R.string.common_sensitivity_low),
                getString(R.string.common_sensitivity_mid), getString(R.string.common_sensitivity_high)};
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_camera_func_setting;
    }

    @Override
    protected void initView() {
        setTitleBackgroundColorRes(R.color.white);
        setTitle(R.string.curtain_function_setting);

        mLlRecordManage = findViewById(R.id.ll_record_manage);
        mLlImageSetting = findViewById(R.id.ll_image_setting);
        mLlLensSwitch = findViewById(R.id.ll_lens_switch);
        mIvLensSwitch = findViewById(R.id.iv_lens_switch);
        mLlIndicatorLight = findViewById(R.id.ll_indicator_light);
        mIvIndicatorLight = findViewById(R.id.iv_indicator_light);
        mLlMotionDetect = findViewById(R.id.ll_motion_detect);
        mTvMotionDetect = findViewById(R.id.tv_motion_detect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading in onResume rather than initView refreshes the switches each time the user comes
        // back from a sub-screen.
        FenrofenUser.getInstance().getDeviceParams(new IGetDeviceParamsCallback() {
            @Override
            public void onSuccess(DeviceParams deviceParams) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: sleep mode 0 gives open and the on icon; sleep mode 1 or any
                        // other value gives the off icon.
                        mIsLensOpen = deviceParams.getSleepMode() == 0;
                        mIvLensSwitch.setImageResource(mIsLensOpen ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
                        mIsLed = deviceParams.getLedEnable() != 0;
                        mIvIndicatorLight.setImageResource(mIsLed ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);

                        int motionDetEnable = deviceParams.getMotionDetEnable();
                        int motionDetSensitivity = deviceParams.getMotionDetSensitivity();
                        // A disabled detector shows "off" whatever its sensitivity; otherwise, for
                        // example, enable 1 and sensitivity 2 give index 3, the "high" label, so
                        // sensitivity must stay in 0 to 2 for the index to fit the four labels.
                        if(motionDetEnable == 0){
                            mTvMotionDetect.setText(mMotionDetectList[0]);
                        }else {
                            mTvMotionDetect.setText(mMotionDetectList[motionDetSensitivity + 1]);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EToastUtils.show(errorMsg);
                    }
                });
            }
        });
    }

    @Override
    protected void setListener() {

        mLlRecordManage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Passes the possibly null mDevInfo under the same key this screen reads.
                EActivityStartHelper.build(mActivity, CameraRecordSettingActivity.class)
                        .withParcelable("FLAG_DATA", mDevInfo).navigation();
            }
        });

        mLlImageSetting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, CameraImageSettingActivity.class)
                        .withParcelable(CameraImageSettingActivity.FLAG_DATA, mDevInfo).navigation();
            }
        });


        // The listener is on the switch icon, not on its row, so only a tap on the icon changes
        // the lens setting.
        mIvLensSwitch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // An open lens sends 1 to start sleep mode and a covered lens sends 0; nothing
                // changes locally until the SDK answers.
                FenrofenUser.getInstance().setSleepMode(mIsLensOpen ? 1 : 0, new ISetDeviceParamsCallback() {
                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EToastUtils.show(errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Flips the cached flag instead of re-reading the device, so it
                                // stays right only if nothing else changed the setting since the
                                // last read.
                                mIsLensOpen = !mIsLensOpen;
                                mIvLensSwitch.setImageResource(mIsLensOpen ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
                            }
                        });
                    }
                });
            }
        });

        mIvIndicatorLight.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Sends 1 when the LED is currently off and 0 when on, the reverse of the lens
                // switch mapping.
                FenrofenUser.getInstance().setLED(!mIsLed ? 1 : 0, new ISetDeviceParamsCallback() {
                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EToastUtils.show(errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mIsLed = !mIsLed;
                                mIvIndicatorLight.setImageResource(mIsLed ? R.mipmap.icon_switch_on : R.mipmap.icon_switch_off);
                            }
                        });
                    }
                });
            }
        });

        mLlMotionDetect.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Picker position p is turned into SDK arguments: 0 gives disabled with
                // sensitivity 0, and p above 0 gives enabled with sensitivity p - 1, so "mid" at
                // position 2 sends (1, 1).
                BLListAlert.showAlert(mActivity, mMotionDetectList, new BLListAlert.OnItemClickLister() {
                    @Override
                    public void onClick(int position) {
                        FenrofenUser.getInstance().setMotionDetection(position == 0 ? 0 : 1, position == 0 ? 0 : position - 1, new ISetDeviceParamsCallback() {
                            @Override
                            public void onSuccess() {
                                //设置人体检测状态
                                FenrofenUser.getInstance().setHumanTrack(position == 0 ? 0 : 1, new ISetDeviceParamsCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailed(int errorCode, String errorMsg) {

                                    }
                                });
                                // The label is set right after motion detection succeeds, without
                                // waiting for the human-track call, whose callbacks are empty.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTvMotionDetect.setText(mMotionDetectList[position]);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMsg) {
                                // On failure the label keeps its old text.
                                EToastUtils.show(errorMsg);
                            }
                        });
                    }
                });
            }
        });
    }
}
