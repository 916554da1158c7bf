/*
 * Shows three radio buttons for the camera's SD recording mode and keeps mMode as the mode the
 * camera last reported or accepted. Each resume reads the mode and checks its button through show,
 * which raises mBinding so that check is not sent back. A tap sends the new mode: success records
 * it, and failure shows the error and checks the old mode again.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.activity;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.DeviceParams;
import com.fenrofen.sdk.callback.IGetDeviceParamsCallback;
import com.fenrofen.sdk.callback.ISetDeviceParamsCallback;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EToastUtils;

/**
 * SD card recording of the open camera: off, all day or events only. The choice shown is read
 * from the camera on each resume and changes only after the camera accepts a new one.
 */
public class CameraRecordSettingActivity extends ETitleActivity {
    /**
     * The index is the mode number sent to and read from the camera.
     */
    private static final int[] MODE_TEXT = {R.string.common_off, R.string.camera_record_all_day, R.string.camera_record_event};

    private RadioGroup mGroup;
    /**
     * -1 until the camera's mode has been read.
     */
    private int mMode = -1;
    /**
     * True while show checks a button, so the change listener ignores that change.
     */
    private boolean mBinding;

    @Override
    protected int provideLayout() {
        return 0;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setTitle(R.string.camera_record_manage);
        mGroup = new RadioGroup(this);
        mGroup.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mGroup.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < MODE_TEXT.length; i++) {
            RadioButton button = new RadioButton(this);
            // Ids are mode + 1, keeping them clear of the -1 a RadioGroup reports when nothing is
            // checked; checkedId - 1 gives the mode back, e.g. id 3 is mode 2.
            button.setId(i + 1);
            button.setText(MODE_TEXT[i]);
            mGroup.addView(button);
        }
        ((ViewGroup) findViewById(R.id.body)).addView(mGroup);
    }

    @Override
    protected void setListener() {
        mGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Skips checks made by show and a tap on the mode already held.
            if (mBinding || checkedId - 1 == mMode) {
                return;
            }
            int mode = checkedId - 1;
            FenrofenUser.getInstance().setSdRecordType(mode, new ISetDeviceParamsCallback() {
                @Override
                public void onSuccess() {
                    // mMode changes only after the camera accepts, and on the main thread, where
                    // the listener reads it.
                    runOnUiThread(() -> mMode = mode);
                }

                @Override
                public void onFailed(int errorCode, String error) {
                    runOnUiThread(() -> {
                        EToastUtils.show(error);
                        // Re-checks the last accepted mode under mBinding, so the revert is not
                        // sent again.
                        show(mMode);
                    });
                }
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FenrofenUser.getInstance().getDeviceParams(new IGetDeviceParamsCallback() {
            @Override
            public void onSuccess(DeviceParams deviceParams) {
                runOnUiThread(() -> show(deviceParams.getSdRecordType()));
            }

            @Override
            public void onFailed(int errorCode, String error) {
                runOnUiThread(() -> EToastUtils.show(error));
            }
        });
    }

    /** Checks a mode without writing it back. */
    private void show(int mode) {
        mMode = mode;
        mBinding = true;
        // A value outside the three modes clears the group; mMode still keeps that value.
        if (mode >= 0 && mode < MODE_TEXT.length) {
            mGroup.check(mode + 1);
        } else {
            mGroup.clearCheck();
        }
        mBinding = false;
    }
}
