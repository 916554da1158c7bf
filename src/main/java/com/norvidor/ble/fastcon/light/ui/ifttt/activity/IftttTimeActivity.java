/*
 * Holds one IftttConditionTimeBean, taken from the starting Intent or newly made, and shows it as
 * two rows: time of day and repeat days. A row click opens a picker. The picker writes straight
 * into that bean, and refreshRows then rewrites the rows' text in mSettingList, the list the
 * adapter shares, and notifies the adapter. The next-step button passes the bean to
 * BLIftttCacheHelper.updateCondition. It then goes to either the condition picker or the rule's
 * detail screen, depending on BLIftttCacheHelper.sNeedAutoGotoConditionPage. pickWeek is static
 * and package-visible so that IftttTimeSpanActivity can reuse the same day dialog.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttViewBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edits a timer condition (FLAG_TIMER): time of day and repeat days, then hands it to the rule
 * being edited, as IftttTimeSunActivity does for sunrise and sunset.
 */
public class IftttTimeActivity extends ETitleActivity {

    /**
     * Intent extra key for the timer condition to edit. When the extra is absent, a new
     * IftttConditionTimeBean is edited instead.
     */
    public static final String FLAG_TIMER = "FLAG_TIMER";

    /**
     * Every picker writes into this object, and it is this object that is handed on when the
     * next-step button is pressed.
     */
    private IftttConditionTimeBean mTimeCondition;
    /**
     * Row 0 is the time and row 1 the repeat days. refreshRows and the item click handler both
     * rely on these positions.
     */
    private final List<IftttViewBean> mSettingList = new ArrayList<>();
    private MyAdapter mAdapter;

    @Override
    protected int provideLayout() {
        return R.layout.activity_ifttt_time;
    }

    @Override
    protected void initData() {
        mTimeCondition = getIntent().getParcelableExtra(FLAG_TIMER);
        // A missing extra means a new condition with whatever defaults IftttConditionTimeBean
        // gives.
        if (mTimeCondition == null) {
            mTimeCondition = new IftttConditionTimeBean();
        }
        mSettingList.add(new IftttViewBean(0, getString(R.string.common_time_specified_time), ""));
        mSettingList.add(new IftttViewBean(0, getString(R.string.gateway_timer_repeat), ""));
        // Both rows must already be in the list, because refreshRows reads them by index 0 and 1.
        refreshRows();
        setTitle(R.string.linkage_mode_timer);
    }

    private void refreshRows() {
        // Locale.ENGLISH keeps the digits ASCII. For example, hour 7 and min 5 give "07:05".
        mSettingList.get(0).desc = String.format(Locale.ENGLISH, "%02d:%02d", mTimeCondition.hour, mTimeCondition.min);
        mSettingList.get(1).desc = BLEControlHelper.parseWeekSingle(mTimeCondition.week);
        // mAdapter is still null if this runs before initView has built it. The adapter then shows
        // the already filled list when it is created.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        RecyclerView rvContent = findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        rvContent.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        setRightOnClickListener(R.string.common_next_step, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The edited condition reaches the cache helper before either next screen is
                // started.
                BLIftttCacheHelper.updateCondition(mTimeCondition);
                // The flag chooses between going on to pick another condition (FLAG_TYPE 1) and
                // returning to the rule.
                if (BLIftttCacheHelper.sNeedAutoGotoConditionPage) {
                    EActivityStartHelper.build(mActivity, IftttSelectConditionActivity.class)
                            .withInt("FLAG_TYPE", 1)
                            .navigation();
                } else {
                    // With FLAG_ACTIVITY_CLEAR_TOP, if IftttDetailActivity is already in the task,
                    // the activities above it, this one included, are closed rather than a second
                    // copy being stacked.
                    EActivityStartHelper.build(mActivity, IftttDetailActivity.class)
                            .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation();
                }
            }
        });
        // mAdapter must exist here, so initView has to have run before setListener.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                // Position 0 opens the time picker. Any other position, which with two rows means
                // row 1, opens the day dialog.
                if (position == 0) {
                    // The dialog uses 24-hour mode (the final true) and starts at the condition's
                    // current hour and minute. Cancelling it leaves the condition unchanged.
                    new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            mTimeCondition.hour = hourOfDay;
                            mTimeCondition.min = minute;
                            refreshRows();
                        }
                    }, mTimeCondition.hour, mTimeCondition.min, true).show();
                } else {
                    // The current days pre-tick the dialog. The callback runs only when the user
                    // confirms.
                    pickWeek(mActivity, mTimeCondition.week, new WeekCallback() {
                        @Override
                        public void onWeek(int[] week) {
                            mTimeCondition.week = week;
                            refreshRows();
                        }
                    });
                }
            }
        });
    }

    /** Told the days picked (0 to 6, in order). */
    interface WeekCallback {
        void onWeek(int[] week);
    }

    /** Multi-choice dialog of the seven days, starting from the given ones. */
    static void pickWeek(android.app.Activity activity, int[] week, final WeekCallback callback) {
        String[] names = new String[7];
        final boolean[] checked = new boolean[7];
        // Day names are looked up by resource name, common_week_0 to common_week_6, so dialog row
        // i is day index i.
        for (int i = 0; i < 7; i++) {
            names[i] = EAppUtils.getStringByResId("common_week_" + i);
        }
        // A null week shows nothing ticked. Values outside 0 to 6 are skipped, and a duplicate
        // just ticks the same box again.
        if (week != null) {
            for (int d : week) {
                if (d >= 0 && d < 7) {
                    checked[d] = true;
                }
            }
        }
        // Only the positive button reports back. Cancel has no listener, so dismissing the dialog
        // never calls the callback and the caller's week stays as it was.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gateway_timer_repeat)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // This updates the captured checked array as boxes change; the positive
                        // button later reads only this array.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Collecting by index returns the days in ascending order, whatever order
                        // they were ticked in. For example, ticking 5 and then 1 yields [1, 5].
                        // Ticking nothing gives an empty array, which is still passed to the
                        // callback.
                        List<Integer> days = new ArrayList<>();
                        for (int i = 0; i < 7; i++) {
                            if (checked[i]) {
                                days.add(i);
                            }
                        }
                        int[] result = new int[days.size()];
                        for (int i = 0; i < result.length; i++) {
                            result[i] = days.get(i);
                        }
                        callback.onWeek(result);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    /**
     * An inner, non-static class, so its constructor can give the activity's mSettingList to the
     * base adapter together with the single-text row layout.
     */
    class MyAdapter extends EBaseRecyclerAdapter<IftttViewBean> {
        MyAdapter() {
            super(mSettingList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            // The base binding runs first. Then the row's name goes into tv_name and its desc into
            // tv_state.
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            holder.setText(R.id.tv_state, getItem(position).desc);
        }
    }
}
