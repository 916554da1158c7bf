/*
 * Adjusts a device's backlight: a switch turns it on or off, and a seekbar with minus and plus
 * buttons sets its brightness, sending each change straight to the device over BLE. The stored
 * backlight value keeps brightness in its low seven bits, and 0 means off. The seekbar holds
 * brightness minus the minimum, mBrightnessProgress holds the percent shown in the label, and
 * mBrightnessValue holds the value sent and saved. These three must be kept in step by every
 * handler. Nothing is persisted until the save button writes the value into the device's extended
 * info and closes the screen.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClick100Listener;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

/**
 * 背光亮度设置
 */
public class DevFuncBackLightSettingActivity extends ETitleActivity {

    public static final String FLAG_DATA = "FLAG_DATA";

    private DeviceInfo mDevInfo;

    private LinearLayout mRlPwr;
    private ImageView    mIvPwrState;

    private LinearLayout mLlLightness;
    private TextView     mTvLightness;
    private ImageView    mIvMin;
    private ImageView    mIvPlus;
    private SeekBar      mSkLightness;

    private TextView mTvNext;


    /**
     * Placeholder only; initView replaces it with the stored brightness.
     */
    private int mBrightnessValue       = 63;
    private int mMinBrightness = 0x01;
    /**
     * Seekbar units per displayed percent: max is 0x7f - 1 = 126, so the step is 1.26.
     */
    private float mBrightnessStep = 0;
    private int mBrightnessProgress     = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.device_backlightBright_set);
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        if (mDevInfo != null) {
            // Reloads the device from storage by did so the latest extended info is used; initView
            // dereferences mDevInfo, so the FLAG_DATA extra is required.
            mDevInfo = StorageHelper.devQueryById(mDevInfo.did);
        }
    }

    @Override
    protected void initView() {
        mRlPwr = findViewById(R.id.rl_pwr);
        mIvPwrState = findViewById(R.id.iv_pwr_state);
        mLlLightness = findViewById(R.id.ll_lightness);
        mTvLightness = findViewById(R.id.tv_lightness);
        mIvMin = findViewById(R.id.iv_min);
        mIvPlus = findViewById(R.id.iv_plus);
        mSkLightness = findViewById(R.id.sk_lightness);
        mTvNext = findViewById(R.id.tv_next);
        mSkLightness.setMax(0x7f - mMinBrightness);
        mBrightnessStep = mSkLightness.getMax() / 100f;

        DevExtendInfoBean devExtendInfoBean = mDevInfo.parseExtendInfo();
        int backLight = devExtendInfoBean.backlight;
        // Masking keeps the brightness bits and drops the top bit, so a stored 0x85 gives 5; the
        // max with 1 keeps it inside the seekbar range of 1..127.
        backLight = backLight & 0x7f;
        mBrightnessValue = Math.max(1, backLight);
        mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue, mMinBrightness);
        mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
        // Seekbar position is brightness minus the minimum, so a value of 64 sits at 63.
        mSkLightness.setProgress(mBrightnessValue - mMinBrightness);
        // Only an exact 0 marks the switch as off. Otherwise the switch tag stays unset, and the
        // handlers below treat an unset tag as on.
        if (devExtendInfoBean.backlight == 0) {
            changeViewByPwr(false);
        }
    }

    @Override
    protected void setListener() {

        mIvMin.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                // 亮度
                if (mSkLightness.getProgress() > 1) {
                    mBrightnessProgress--;
                    mSkLightness.setProgress(Math.max((int) (mBrightnessProgress * mBrightnessStep), 1));
                    int progress = Math.max(1, mBrightnessProgress);
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, progress));
                    if (progress == 1) {
                        mBrightnessValue = mMinBrightness;
                    } else {
                        mBrightnessValue = mMinBrightness + mSkLightness.getProgress();
                    }
                } else {
                    mBrightnessValue = mMinBrightness;
                }
                doControl();
            }
        });

        mIvPlus.setOnClickListener(new OnSingleClick100Listener() {
            @Override
            public void doOnClick(View v) {
                // 亮度
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    mBrightnessProgress++;
                    mSkLightness.setProgress(Math.min((int) (mBrightnessProgress * mBrightnessStep), mSkLightness.getMax()));
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));
                    mBrightnessValue = mMinBrightness + mSkLightness.getProgress();
                } else {
                    return;
                }
                doControl();
            }
        });

        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled. The buttons' own setProgress calls arrive with
                // fromUser false, so they cannot overwrite the values the buttons just computed.
                if (fromUser) {
                    mBrightnessValue = mMinBrightness + progress;
                    mBrightnessProgress = BLEControlHelper.getLightProgressFromValue(mBrightnessValue, mMinBrightness);
                    mTvLightness.setText(getString(R.string.fmt_seekbar_lightness, mBrightnessProgress));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The command is sent once when the drag ends, not on every intermediate position.
                doControl();
            }
        });

        mRlPwr.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                boolean onOff = true;
                try {
                    // The cast fails while the tag is unset, leaving onOff true, so the first tap
                    // on a switch without a tag turns it off.
                    boolean currState = (boolean) mIvPwrState.getTag();
                    onOff = currState;
                } catch (Exception e) {
                }
                changeViewByPwr(!onOff);
                // The power command sends a fixed code (0x80 for on, 0x00 for off) instead of the
                // brightness, and nothing is saved here.
                doControl(!onOff);
            }
        });

        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Saving stores 0 when the switch is off and the current brightness otherwise; an
                // unset tag counts as on. The device record is written, a success toast is shown
                // and the screen closes.
                DevExtendInfoBean devExtendInfoBean = mDevInfo.parseExtendInfo();
                try {
                    boolean currState = (boolean) mIvPwrState.getTag();
                    if (currState) {
                        devExtendInfoBean.backlight = mBrightnessValue;
                    } else {
                        devExtendInfoBean.backlight = 0;
                    }
                } catch (Exception e) {
                    devExtendInfoBean.backlight = mBrightnessValue;
                }
                mDevInfo.modifyExtend(devExtendInfoBean);
                StorageHelper.devCreateOrUpdate(mDevInfo);
                EToastUtils.showSuccess();
                back();
            }
        });

    }

    private void changeViewByPwr(boolean onOff) {
        if (onOff) {
            mIvPwrState.setTag(true);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_on);
            mLlLightness.setVisibility(View.VISIBLE);
        } else {
            mIvPwrState.setTag(false);
            mIvPwrState.setImageResource(R.mipmap.icon_switch_off);
            mLlLightness.setVisibility(View.GONE);
        }
    }

    private void doControl() {
        if (mDevInfo != null) {
            // Sends the brightness, 1..127, to the device address; it is skipped if no device was
            // loaded.
            BLSBleLight.controlSetBackLight(mDevInfo.addr, mBrightnessValue);
        }

    }

    private void doControl(boolean onOff) {
        if (mDevInfo != null) {
            BLSBleLight.controlSetBackLight(mDevInfo.addr, onOff ? 0x80 : 0x00);

        }

    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_func_backlight_setting;
    }

}
