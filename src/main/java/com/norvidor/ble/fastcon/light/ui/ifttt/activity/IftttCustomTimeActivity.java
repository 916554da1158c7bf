/*
 * Lets the user pick a duration with hour, minute and second wheels and returns it to the caller
 * as a total number of seconds. initData reads the starting seconds and an optional upper limit
 * from the intent, and initView splits the seconds across the wheels. The save click joins them
 * back and refuses totals above the limit. The result goes back with RESULT_OK under the same key
 * the starting value came in on.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.view.View;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

public class IftttCustomTimeActivity extends ETitleActivity {

    public static final String FLAG_TIME_SEC   = "FLAG_TIME_MIN";
    public static final String FLAG_TIME_LIMIT = "FLAG_TIME_LIMIT";

    private NumberPicker mWheelHour;
    private NumberPicker mWheelMin;
    private NumberPicker mWheelSec;

    private ClickTextView mTvNext;
    private int mSec;
    private int mLimit;

    @Override
    protected int provideLayout() {
        return R.layout.activity_ifttt_custom_time;
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, and a negative one is raised to 0.
        mSec = Math.max(0, getIntent().getIntExtra(FLAG_TIME_SEC, 0));
        // The default of -1, or any value of 0 or below, turns the limit check off.
        mLimit = getIntent().getIntExtra(FLAG_TIME_LIMIT, -1);
        setTitle(R.string.common_time_select);
    }

    @Override
    protected void initView() {
        mWheelHour = (NumberPicker) findViewById(R.id.wheel_hour);
        mWheelMin = (NumberPicker) findViewById(R.id.wheel_min);
        mWheelSec = (NumberPicker) findViewById(R.id.wheel_sec);
        mTvNext = (ClickTextView) findViewById(R.id.tv_next);


        mWheelHour.setMaxValue(23);
        mWheelHour.setMinValue(0);
        mWheelHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mWheelMin.setMaxValue(59);
        mWheelMin.setMinValue(0);
        mWheelMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mWheelSec.setMaxValue(59);
        mWheelSec.setMinValue(0);
        mWheelSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        // For example, 3725 seconds gives hour 1, minute 2 and second 5.
        mWheelHour.setValue(mSec / 60 / 60);
        mWheelMin.setValue(mSec / 60 % 60);
        mWheelSec.setValue(mSec % 60);

        mTvNext.setText(R.string.common_save);
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                mSec = mWheelHour.getValue() * 60 * 60 + mWheelMin.getValue() * 60 + mWheelSec.getValue();
                // A total equal to the limit is allowed: with a limit of 60, 0:01:00 saves, but
                // 0:01:30 (90 seconds) shows the limit dialog and stays on this screen.
                if (mLimit > 0 && mLimit < mSec) {
                    EAlertUtils.showSimpleDialog(getString(R.string.common_time_reach_limit, String.valueOf(mLimit)), null);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(FLAG_TIME_SEC, mSec);
                setResult(RESULT_OK, intent);
                back();
            }
        });
    }
}
