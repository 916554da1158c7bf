/*
 * Edits a time interval on hour, minute and second wheels, starting from the seconds passed under
 * FLAG_DATA. Next converts the wheels back to total seconds and returns them with RESULT_OK under
 * FLAG_DATA. FLAG_INDEX is passed back unchanged so the caller knows which entry was edited.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.view.View;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

public class IftttSpanSettingActivity extends ETitleActivity {

    private ClickTextView mTvNext;
    public static final String         FLAG_DATA = "FLAG_DATA";
    public static final String         FLAG_INDEX = "FLAG_INDEX";
    private             int            mVal;
    private             int            mIndex;
    private             NumberPicker mWheelHour;
    private             NumberPicker mWheelMin;
    private             NumberPicker mWheelSec;

    private boolean mForwardFlag;

    @Override
    protected void initData() {
        mVal = getIntent().getIntExtra(FLAG_DATA, 0);
        // -1 when the caller sends no index; it is returned as given.
        mIndex = getIntent().getIntExtra(FLAG_INDEX, -1);
        setTitle(R.string.gateway_cycle_scene_interval_set);
    }

    @Override
    protected void initView() {
        mWheelMin = (NumberPicker) findViewById(R.id.wheel_min);
        mWheelSec = (NumberPicker) findViewById(R.id.wheel_sec);
        mWheelHour = (NumberPicker) findViewById(R.id.wheel_h);
        mTvNext = (ClickTextView) findViewById(R.id.tv_next);
        // Hours go up to 60, while minutes and seconds wrap at 59.
        mWheelHour.setMaxValue(60);
        mWheelHour.setMinValue(0);
        mWheelHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mWheelMin.setMaxValue(59);
        mWheelMin.setMinValue(0);
        mWheelMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mWheelSec.setMaxValue(59);
        mWheelSec.setMinValue(0);
        mWheelSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Splits the seconds into wheel values. For example, 3725 gives 1 hour, 2 minutes and 5
        // seconds.
        int hour = mVal / 3600;
        int min = (mVal % 3600) / 60;
        int sec = mVal % 60;
        mWheelHour.setValue(hour);
        mWheelMin.setValue(min);
        mWheelSec.setValue(sec);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_ifttt_time_span;
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The reverse of initView: 5 + 2 * 60 + 1 * 3600 = 3725. The largest possible
                // result is 60 * 3600 + 59 * 60 + 59 = 219599.
                mVal = mWheelSec.getValue() + mWheelMin.getValue() * 60 + mWheelHour.getValue() * 60 * 60;
                Intent intent = new Intent();
                intent.putExtra(FLAG_DATA, mVal);
                intent.putExtra(FLAG_INDEX, mIndex);
                setResult(RESULT_OK, intent);
                back();
            }
        });

    }
}
