/*
 * Edits a cycle-scene interval counted in 100 ms steps, using three wheels for minutes, seconds
 * and tenths of a second. An index of -1 means the stored default interval is being edited, and it
 * is saved directly on confirm. Any other index sends the value back with that index as an OK
 * result. Zero is always rejected, and when the forward flag is set, anything under three steps is
 * rejected too.
 */
package com.norvidor.ble.fastcon.light.ui.cyclescene;

import android.content.Intent;
import android.view.View;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

public class CycleSceneSpanSettingActivity extends ETitleActivity {
    /**
     * Interval in 100 ms steps; it is read on entry and returned on confirm, but is ignored on
     * entry when the index is -1.
     */
    public static final String FLAG_DATA       = "FLAG_DATA";
    /**
     * Position sent back to the caller; -1, which is also the default, selects default-interval
     * mode.
     */
    public static final String FLAG_INDEX      = "FLAG_INDEX";
    public static final String FLAG_IS_FORWARD = "FLAG_IS_FORWARD"; //true-禁用小于300ms的间隔
    private NumberPicker mWheelMin;
    private NumberPicker mWheelSec;
    private NumberPicker mWheelMilSec;
    private ClickTextView mTvNext;
    private int mVal;
    private int mIndex;
    private boolean mForwardFlag;

    @Override
    protected void initData() {
        mVal = getIntent().getIntExtra(FLAG_DATA, 0);
        mIndex = getIntent().getIntExtra(FLAG_INDEX, -1);
        mForwardFlag = getIntent().getBooleanExtra(FLAG_IS_FORWARD, false);
        if(mIndex == -1){
            setTitle(R.string.gateway_cycle_scene_default_interval);
            // Default mode shows the stored value rather than the one passed in.
            mVal = StorageHelper.readCycleTimerDefaultInterval();
        }else{
            setTitle(R.string.gateway_cycle_scene_interval_set);
        }
    }

    @Override
    protected void initView() {
        mWheelMin = (NumberPicker) findViewById(R.id.wheel_min);
        mWheelSec = (NumberPicker) findViewById(R.id.wheel_sec);
        mWheelMilSec = (NumberPicker) findViewById(R.id.wheel_mil_sec);
        mTvNext = (ClickTextView) findViewById(R.id.tv_next);

        // Minutes go up to 60, so the largest value the wheels can produce is 60*600 + 59*10 + 9 =
        // 36599 steps.
        mWheelMin.setMaxValue(60);
        mWheelMin.setMinValue(0);
        mWheelMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheelMin.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        mWheelSec.setMaxValue(59);
        mWheelSec.setMinValue(0);
        mWheelSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheelSec.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });


        // The tenths wheel holds the values 0 to 9 but shows them as 000 to 900 milliseconds.
        String[] data = new String[10];
        for (int i = 0; i < 10; i++) {
            data[i] = i + "00";
        }
        mWheelMilSec.setDisplayedValues(data);
        mWheelMilSec.setMaxValue(9);
        mWheelMilSec.setMinValue(0);
        mWheelMilSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheelMilSec.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        // mVal is in units of 100 ms
        int msTotal = mVal * 100;
        // Example: mVal 725 gives 72500 ms, which is 1 minute; the remaining 12500 gives 12
        // seconds; the remaining 500 becomes tenths value 5.
        int minute = msTotal / (60 * 1000);
        msTotal = msTotal % (60 * 1000);
        int sec = msTotal / 1000;
        msTotal = msTotal % 1000;
        msTotal = msTotal / 100;
        mWheelMin.setValue(minute);
        mWheelSec.setValue(sec);
        mWheelMilSec.setValue(msTotal);
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Reverses the split done in initView: 1 min, 12 s and 500 ms give 600 + 120 + 5 =
                // 725.
                mVal = (mWheelMin.getValue() * (60*10) + mWheelSec.getValue() * 10 + mWheelMilSec.getValue());
                if (mVal <= 0) {
                    // The error string is filled with the millisecond floor: 100 here, and 300
                    // when the forward flag applies.
                    EAlertUtils.showSimpleDialog(getString(R.string.gateway_cycle_scene_interval_error, 100), null);
                    return;
                }
                if(mForwardFlag && mVal < 3 ){
                    EAlertUtils.showSimpleDialog(getString(R.string.gateway_cycle_scene_interval_error, 300), null);
                    return;
                }
                // In default mode setResult is never called, so the caller gets no value back; the
                // new default is only saved to storage.
                if(mIndex == -1){
                    StorageHelper.saveCycleTimerDefaultInterval(mVal);
                }else{
                    Intent intent = new Intent();
                    intent.putExtra(FLAG_DATA, mVal);
                    intent.putExtra(FLAG_INDEX, mIndex);
                    setResult(RESULT_OK, intent);
                }
                back();
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_cycle_scene_span_setting;
    }
}
