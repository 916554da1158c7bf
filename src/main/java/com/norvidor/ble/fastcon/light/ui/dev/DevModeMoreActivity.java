/*
 * Sets the speed of one light scene mode, either for a single device or, when no device is passed,
 * for the current room's group. The seek bar progress 0 to 100 maps to a speed of progress + 1,
 * which is kept in mSpeed. doControl saves the speed under the mode id and sends it through
 * BLEFastconHelper when the bar is released or a plus or minus button is tapped. For jump modes on
 * devices that support colour jump, the speed is sent inverted.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.SceneBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class DevModeMoreActivity extends ETitleActivity {

    /**
     * Intent extra keys; FLAG_MODE must be present, since initData reads the mode's name without a
     * null check.
     */
    public static final String FLAG_DEV = "FLAG_DEV";
    public static final String FLAG_MODE = "FLAG_MODE";
    public static final String FLAG_COLOR_JUMP = "FLAG_COLOR_JUMP";

    private ImageView         mIvMin;
    private ImageView         mIvPlus;
    /**
     * Speed kept as progress + 1, i.e. 1 to 101.
     */
    private int       mSpeed        = 1;

    private DeviceInfo mDevInfo;
    private SceneBean mModeBean;
    private SeekBar     mSkLightness;
    private TextView      mTvSpeed;
    private boolean   mSupportColorJump = false;

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_mode_more;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DEV);
        mModeBean = getIntent().getParcelableExtra(FLAG_MODE);
        mSupportColorJump = getIntent().getBooleanExtra(FLAG_COLOR_JUMP, false);
        setTitle(mModeBean.name);
    }

    @Override
    protected void initView() {
        mIvMin = (ImageView) findViewById(R.id.iv_min);
        mIvPlus = (ImageView) findViewById(R.id.iv_plus);
        mSkLightness = (SeekBar) findViewById(R.id.sk_lightness);
        mTvSpeed = (TextView) findViewById(R.id.tv_speed);
        mSkLightness.setMax(100);
        // The stored speed minus one gives the progress; e.g. a stored 30 gives progress 29 and
        // the label max(1, 29 * 100 / 100) = 29, while a stored 0 or 1 gives progress 0 and the
        // label 1.
        int saveSpeed = Math.max(0, StorageHelper.readSceneSpeed(mModeBean) - 1);
        mSkLightness.setProgress(saveSpeed);
        mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(1, saveSpeed * 100 / mSkLightness.getMax())));
        // mSpeed takes the stored value directly after setProgress, so whatever the listener set
        // is replaced; a stored 0 stays 0 until the bar or a button changes it.
        mSpeed = StorageHelper.readSceneSpeed(mModeBean);
    }

    @Override
    protected void setListener() {
        mSkLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With max 100 the label percentage equals the progress, but it never shows less
                // than 1.
                mSpeed = progress + 1;
                mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(1, progress * 100 / mSkLightness.getMax())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only when the drag ends, not on each progress step.
                doControl();
            }
        });
        mIvMin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The button never takes progress below 1. setProgress then fires
                // onProgressChanged, which resets mSpeed to progress + 1. Example: progress 10
                // gives mSpeed 10 and progress 9.
                if (mSkLightness.getProgress() > 1) {
                    mSpeed--;
                    mSkLightness.setProgress(Math.max(1, mSpeed - 1));
                    mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(1, mSpeed - 1)));
                    doControl();
                }
            }
        });
        mIvPlus.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (mSkLightness.getProgress() < mSkLightness.getMax()) {
                    // From progress 0 (mSpeed 1) the value jumps to 3, so progress goes from 0
                    // straight to 2.
                    if (mSkLightness.getProgress() == 0) {
                        mSpeed += 2;
                    } else {
                        mSpeed++;
                    }
                    // setProgress fires onProgressChanged, which resets mSpeed to the new progress
                    // + 1; e.g. progress 5 (mSpeed 6) gives mSpeed 7 and progress 6. The check
                    // above stops at max 100.
                    mSkLightness.setProgress(Math.max(1, mSpeed - 1));
                    mTvSpeed.setText(getString(R.string.fmt_seekbar_speed, Math.max(1, mSpeed - 1)));
                    doControl();
                }
            }
        });
    }

    private void doControl() {
        // The uninverted speed is what is stored, so reading it back in initView needs no
        // inversion.
        StorageHelper.saveSceneSpeed(mModeBean.id, mSpeed);
        int speed = mSpeed;
        if (mModeBean.isJump && mSupportColorJump) {
            // 跳变模式下速度方向相反
            speed = 103 - mSpeed;
        }
        // Without a device, the scene goes to the group of the room id from RoomCacheHelper.
        if (mDevInfo == null) {
            BLEFastconHelper.getInstance()
                    .controlLightGroupScene(RoomCacheHelper.getRoomId(), speed, mModeBean.mode);
        } else {
            BLEFastconHelper.getInstance().controlLightScene(mDevInfo.addr, speed, mModeBean.mode);
        }
    }
}
