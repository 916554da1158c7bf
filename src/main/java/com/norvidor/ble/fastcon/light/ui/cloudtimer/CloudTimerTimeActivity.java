/*
 * Lets the user set the hour and minute of a cloud timer and open a screen that picks its repeat
 * days. The timer bean comes from the intent, or a new one is made when none is passed. The repeat
 * screen gets the current bean, and its result replaces the bean here and refreshes the repeat
 * text. The next button writes the wheel values into the bean, marks it enabled and returns it
 * with RESULT_OK.
 */
package com.norvidor.ble.fastcon.light.ui.cloudtimer;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.CloudTimerBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EDateUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

public class CloudTimerTimeActivity extends ETitleActivity {

    public static final String FLAG_TIMER = "FLAG_TIMER";
    public static final String FLAG_DEV 	 = "FLAG_DEV";

    private DeviceInfo          mGateway;
    private NumberPicker mWheelHour;
    private NumberPicker mWheelMin;
    private LinearLayout        mLlRepeat;
    private ClickTextView         mTvNext;
    private TextView            mTvRepeat;

    private CloudTimerBean      mTimerBean;
    /**
     * True only when no bean came in the intent; it selects the "add" title rather than the timer
     * title.
     */
    private boolean             mIsNew = false;
    
    @Override
    protected int provideLayout() {
        return R.layout.activity_cloud_timer_time;
    }

    @Override
    protected void initData() {
        mGateway = getIntent().getParcelableExtra(FLAG_DEV);
        mTimerBean  = getIntent().getParcelableExtra(FLAG_TIMER);
        if (mTimerBean == null){
            mIsNew = true;
            mTimerBean = new CloudTimerBean();
        }
        if (mIsNew){
            setTitle(R.string.gateway_timer_add);
        } else {
            setTitle(R.string.device_fun_timer);
        }
    }

    @Override
    protected void initView() {
        mWheelHour      = findViewById(R.id.wheel_hour);
        mWheelMin       = findViewById(R.id.wheel_min);
        mLlRepeat       = findViewById(R.id.ll_name);
        mTvNext         = findViewById(R.id.tv_next);
        mTvRepeat       = findViewById(R.id.tv_repeat);
        
        // The hour wheel runs 0 to 23 and the minute wheel 0 to 59. The initial value set here is
        // overwritten later from the bean, so the bean's hour and minute must lie in these ranges.
        mWheelHour.setMaxValue(23);
        mWheelHour.setMinValue(0);
        // Stops focus from reaching the picker's child views.
        mWheelHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheelHour.setValue(1);
        mWheelHour.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // No zero padding, so 5 shows as "5" and not "05"; Locale.ENGLISH keeps ASCII
                // digits on any device locale.
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        mWheelMin.setMaxValue(59);
        mWheelMin.setMinValue(0);
        mWheelMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheelMin.setValue(0);
        mWheelMin.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });
        if (mTimerBean == null){
            mTimerBean = new CloudTimerBean();
            mTimerBean.hour = EDateUtils.getCurrrentHour();
            mTimerBean.min = EDateUtils.getCurrrentMin();
        }
        mWheelHour.setValue(mTimerBean.hour);
        mWheelMin.setValue(mTimerBean.min);
        refreshView();
    }

    @Override
    protected void setListener() {
        mLlRepeat.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                // The bean still holds its old hour and minute at this point, since the wheels are
                // read only when next is pressed.
                EActivityStartHelper.build(mActivity, CloudTimerRepeatActivity.class)
                        .withParcelable("FLAG_TIMER", mTimerBean)
                        .navigation(111);
            }
        });
        mTvNext.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                mTimerBean.hour = mWheelHour.getValue();
                mTimerBean.min = mWheelMin.getValue();
                // Every save marks the timer enabled, including an edit of a timer that was off.
                mTimerBean.enable = true;
                Intent intent = new Intent();
                intent.putExtra(FLAG_TIMER, mTimerBean);
                setResult(RESULT_OK, intent);
                back();
            }
        });
    }

    private void refreshView(){
        mTvRepeat.setText(mTimerBean.parseWeekSingle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null){
            // The returned bean replaces the whole bean, but the wheels keep their values, and
            // next still reads the time from them.
            mTimerBean = data.getParcelableExtra("FLAG_TIMER");
            refreshView();
        }
    }
}
