/*
 * Lets the user pick a time limit of days (0–29), hours and minutes, or no limit at all. For type
 * 0 or 1 the choice is stored through StorageHelper as a "d,h,m" string. For any other type it is
 * returned to the caller as an absolute expiry in epoch seconds. initData reads the type, initView
 * sets up the pickers and restores the earlier value, and setListener wires the on/off toggle and
 * the save action. Whether the tip view is visible is the only record of whether a limit is
 * currently set.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

public class MeShareDevTimeActivity extends ETitleActivity {

    /**
     * The same key carries the incoming type as an int and, for caller-returned results, the
     * outgoing expiry value.
     */
    public static String TAG_TYPE = "TAG_TYPE";
    /**
     * For types other than 0 and 1, this key carries the earlier value as a "d,h,m" string.
     */
    public static String TAG_TIME = "TAG_TIME";

    private LinearLayout mLlName;
    private ImageView    mIvPwr;
    private NumberPicker   mWheelDay;
    private NumberPicker   mWheelHour;
    private NumberPicker   mWheelMin;
    private ClickTextView    mTvSave;
    private TextView mTvTipShareTime;
    /**
     * 0 selects the share-time store and 1 the code-time store; any other value reads from and
     * answers through the intent.
     */
    private int     mType  = 0;

    private RelativeLayout   mRlSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_share_time);
    }

    @Override
    protected void initData() {
        mType = getIntent().getIntExtra(TAG_TYPE, 0);
    }

    @Override
    protected void initView() {
        mLlName = findViewById(R.id.ll_name);
        mIvPwr = findViewById(R.id.iv_pwr);
        mWheelDay = findViewById(R.id.wheel_day);
        mWheelHour = findViewById(R.id.wheel_hour);
        mWheelMin = findViewById(R.id.wheel_min);
        mTvSave = findViewById(R.id.tv_save);
        mTvTipShareTime = findViewById(R.id.tv_tip_share_time);
        mRlSelector = findViewById(R.id.rl_selector);

        mWheelHour.setMaxValue(23);
        mWheelHour.setMinValue(0);
        mWheelHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The hour wheel starts at 1, so turning the limit on with no stored value offers one hour
        // rather than the rejected all-zero time.
        mWheelHour.setValue(1);
        mWheelHour.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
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

        mWheelDay.setMaxValue(29);
        mWheelDay.setMinValue(0);
        mWheelDay.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheelDay.setValue(0);
        mWheelDay.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%d", value);
            }
        });

        String time;
        switch (mType){
            case 0:
                time = StorageHelper.readShareTime();
                break;
            case 1:
                time = StorageHelper.readCodeTime();
                break;
            default:
                // May be null, which the emptiness check below treats the same as an empty string.
                time = getIntent().getStringExtra(TAG_TIME);
                break;
        }

        // An empty or null time means no limit, so the selector and tip stay hidden.
        if (TextUtils.isEmpty(time)) {
            mIvPwr.setImageResource(R.mipmap.icon_switch_on);
            mTvTipShareTime.setVisibility(View.GONE);
            mRlSelector.setVisibility(View.GONE);

        } else {
            mIvPwr.setImageResource(R.mipmap.icon_switch_off);
            mTvTipShareTime.setVisibility(View.VISIBLE);
            mRlSelector.setVisibility(View.VISIBLE);
            // For example, "2,5,30" sets day 2, hour 5 and minute 30. Any other number of parts
            // leaves the wheels at their defaults. Every part is parsed before any wheel is set,
            // so one bad number leaves all three wheels unchanged.
            String[] strings = time.split(",");
            if (strings.length == 3) {
                try {
                    int d = Integer.parseInt(strings[0]);
                    int h = Integer.parseInt(strings[1]);
                    int m = Integer.parseInt(strings[2]);
                    mWheelDay.setValue(d);
                    mWheelHour.setValue(h);
                    mWheelMin.setValue(m);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        }
    @Override
    protected int provideLayout() {
        return R.layout.activity_me_share_time;
    }

    @Override
    protected void setListener() {
        mLlName.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Tip visibility is the toggle state; icon, tip and selector always flip together.
                if (mTvTipShareTime.getVisibility() == View.VISIBLE) {
                    mIvPwr.setImageResource(R.mipmap.icon_switch_on);
                    mTvTipShareTime.setVisibility(View.GONE);
                    mRlSelector.setVisibility(View.GONE);
                } else {
                    mIvPwr.setImageResource(R.mipmap.icon_switch_off);
                    mTvTipShareTime.setVisibility(View.VISIBLE);
                    mRlSelector.setVisibility(View.VISIBLE);
                }
            }
        });
        mTvSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // A visible tip means a limit is chosen; otherwise the no-limit branch below runs.
                if (mTvTipShareTime.getVisibility() == View.VISIBLE) {
                    int day = mWheelDay.getValue();
                    int hour = mWheelHour.getValue();
                    int min = mWheelMin.getValue();

                    // An all-zero duration is refused with a toast, and the screen stays open.
                    if (day == 0 && hour == 0 && min == 0) {
                        EToastUtils.show(getString(R.string.toast_share_time_0));
                        return;
                    }
                    if (mType == 0) {
                        StorageHelper.saveShareTime(String.format(Locale.ENGLISH, "%d,%d,%d", day, hour, min));
                    } else if (mType == 1) {
                        StorageHelper.saveCodeTime(String.format(Locale.ENGLISH, "%d,%d,%d", day, hour, min));
                    } else {
                        // For example, 1 day, 2 hours and 0 minutes adds 86400 + 7200 = 93600
                        // seconds to the current epoch seconds.
                        long time = System.currentTimeMillis() / 1000 + (day * 86400 + hour * 3600 + min * 60);
                        Intent intent = new Intent();
                        // The long expiry is put under TAG_TYPE, not TAG_TIME.
                        intent.putExtra(TAG_TYPE, time);
                        setResult(RESULT_OK, intent);
                    }
                    back();
                } else {
                    //不限时间
                    if (mType == 0) {
                        // An empty string marks no limit, matching the emptiness check in initView
                        // the next time the screen opens.
                        StorageHelper.saveShareTime("");
                    } else if (mType == 1) {
                        StorageHelper.saveCodeTime("");
                    } else {
                        Intent intent = new Intent();
                        // An int 0 under TAG_TYPE tells the caller there is no limit.
                        intent.putExtra(TAG_TYPE, 0);
                        setResult(RESULT_OK, intent);
                    }
                    back();
                }
            }
        });
    }
}
