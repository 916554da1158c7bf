/*
 * Lets the user pick a repeat count for a cycle scene on a 0–255 wheel, where 0 is shown as
 * "unlimited". It starts from the count in the passed BLECycleSceneInfo, or from a new one when
 * none is given. On confirm, it writes the count back and posts the bean on EventBus before
 * closing.
 */
package com.norvidor.ble.fastcon.light.ui.cyclescene;

import android.view.View;

import cn.com.broadlink.blelight.bean.BLECycleSceneInfo;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventCycleSceneChange;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CycleSceneCntSettingActivity extends ETitleActivity {

    /**
     * Intent extra key for the BLECycleSceneInfo being edited. Without it, initView creates a new
     * instance.
     */
    public static final String FLAG_TIMER    = "FLAG_TIMER";
    private BLECycleSceneInfo mTimerBean;
    private ClickTextView     mTvNext;
    private NumberPicker      mWheel;

    @Override
    protected void initData() {
        mTimerBean = getIntent().getParcelableExtra(FLAG_TIMER);
        setTitle(R.string.device_room_custom);
    }

    @Override
    protected void initView() {
        mWheel = findViewById(R.id.wheel_min);
        mTvNext = findViewById(R.id.tv_next);
        // Builds 256 labels so that each wheel index maps to one label: index 0 is the unlimited
        // text, and index n shows n, such as 5 showing "5".
        String[] values = new String[256];
        values[0] = getString(R.string.gateway_cycle_scene_repeat_unlimited);
        for (int i = 1; i < 256; i++) {
            values[i] = String.valueOf(i);
        }
        mWheel.setDisplayedValues(values);
        // The range 0–255 matches the length of the labels array.
        mWheel.setMaxValue(255);
        mWheel.setMinValue(0);
        // Blocking descendant focus stops the picker's text field from taking focus and opening
        // the keyboard.
        mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });
        // The fallback bean must be created before setValue reads cnt.
        if (mTimerBean == null) {
            mTimerBean = new BLECycleSceneInfo();
        }
        mWheel.setValue(mTimerBean.cnt);
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The same bean that was read or created is updated in place and sent inside
                // EventCycleSceneChange, so subscribers receive this object.
                mTimerBean.cnt = mWheel.getValue();
                EventBus.getDefault().post(new EventCycleSceneChange(mTimerBean));
                back();
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_cycle_scene_cnt_setting;
    }
}
