/*
 * Shows one number wheel bounded by the given limit. Saving returns the wheel's value with
 * RESULT_OK. Leaving the screen any other way sets no result here.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

/**
 * Picks a number of minutes, from 1 up to FLAG_TIME_LIMIT, starting at FLAG_TIME_MIN, and
 * returns it under FLAG_TIME_MIN.
 */
public class CommonSelectTimeActivity extends ETitleActivity {

    public static final String FLAG_TIME_MIN   = "FLAG_TIME_MIN";
    public static final String FLAG_TIME_LIMIT = "FLAG_TIME_LIMIT";

    private NumberPicker mWheelMin;
    private int mMin;
    private int mLimit;

    @Override
    protected int provideLayout() {
        return R.layout.activity_common_select_time;
    }

    @Override
    protected void initData() {
        // The limit defaults to 60 and is raised to at least 1, so the wheel's range is never
        // empty.
        mLimit = Math.max(1, getIntent().getIntExtra(FLAG_TIME_LIMIT, 60));
        // Clamps the start value into 1..limit. For example, a limit of 30 with a requested 45
        // starts at 30, and 0 starts at 1.
        mMin = Math.min(mLimit, Math.max(1, getIntent().getIntExtra(FLAG_TIME_MIN, 1)));
        setTitle(R.string.common_time_select);
    }

    @Override
    protected void initView() {
        mWheelMin = findViewById(R.id.wheel_min);
        mWheelMin.setMinValue(1);
        mWheelMin.setMaxValue(mLimit);
        mWheelMin.setValue(mMin);
        // Keeps focus off the picker's text field, so the value changes by scrolling rather than
        // typing.
        mWheelMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.bt_save).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // Returned under the same key as the start value, so a caller can pass it back in
                // next time.
                intent.putExtra(FLAG_TIME_MIN, mWheelMin.getValue());
                setResult(RESULT_OK, intent);
                back();
            }
        });
    }
}
