/*
 * Keeps one IftttConditionTimeSpanBean, taken from the starting Intent or newly made, and shows it
 * as two rows: the span and the repeat days. It reuses the timer screen's layout and
 * IftttTimeActivity.pickWeek. Row clicks open pickers that write straight into that bean and
 * redraw through refreshRows. The span row chains two time pickers, start first and then end.
 * Saving hands the bean to BLIftttCacheHelper.updateOptCondition, and the date range fields travel
 * along without being edited here.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeSpanBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttViewBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edits the optional time-span condition (FLAG_DATA): start, end and repeat days, then saves it
 * into the rule being edited and returns to the rule.
 */
public class IftttTimeSpanActivity extends ETitleActivity {

    /**
     * Intent extra key for the span to edit.
     */
    public static final String FLAG_DATA = "FLAG_DATA";

    private IftttConditionTimeSpanBean mSpan;
    private final List<IftttViewBean> mSettingList = new ArrayList<>();
    private MyAdapter mAdapter;

    @Override
    protected int provideLayout() {
        // Same layout as IftttTimeActivity, which supplies the rv_content list.
        return R.layout.activity_ifttt_time;
    }

    @Override
    protected void initData() {
        mSpan = getIntent().getParcelableExtra(FLAG_DATA);
        // When the extra is absent, the new bean's defaults apply: 00:00 to 23:59 on all seven
        // days.
        if (mSpan == null) {
            mSpan = new IftttConditionTimeSpanBean();
        }
        mSettingList.add(new IftttViewBean(0, getString(R.string.time_span_setting), ""));
        mSettingList.add(new IftttViewBean(0, getString(R.string.gateway_timer_repeat), ""));
        refreshRows();
        setTitle(R.string.time_span_setting);
    }

    private void refreshRows() {
        // For example, a span from 8:00 to 17:30 renders as "08:00 - 17:30".
        mSettingList.get(0).desc = String.format(Locale.ENGLISH, "%02d:%02d - %02d:%02d", mSpan.hourStart, mSpan.minStart, mSpan.hourEnd, mSpan.minEnd);
        mSettingList.get(1).desc = BLEControlHelper.parseWeekSingle(mSpan.week);
        // This is skipped when initData runs before initView has created the adapter.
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
        setRightOnClickListener(R.string.common_save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Unlike the timer screen, this always returns to the rule's detail screen. There
                // is no branch on sNeedAutoGotoConditionPage.
                BLIftttCacheHelper.updateOptCondition(mSpan);
                EActivityStartHelper.build(mActivity, IftttDetailActivity.class)
                        .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation();
            }
        });
        // Needs the adapter that initView creates.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                // Row 1 opens the shared day dialog. Any other position, which means row 0, starts
                // the start-then-end time chain.
                if (position == 1) {
                    IftttTimeActivity.pickWeek(mActivity, mSpan.week, new IftttTimeActivity.WeekCallback() {
                        @Override
                        public void onWeek(int[] week) {
                            mSpan.week = week;
                            refreshRows();
                        }
                    });
                } else {
                    pickTime(true);
                }
            }
        });
    }

    /** The start time is picked first, then the end time. */
    private void pickTime(final boolean start) {
        // The dialog is seeded with the start or the end values, depending on which half is being
        // picked.
        new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Setting the start opens the end picker at once. The refreshRows below already
                // shows the new start, so cancelling the end picker keeps the new start with the
                // old end.
                if (start) {
                    mSpan.hourStart = hourOfDay;
                    mSpan.minStart = minute;
                    pickTime(false);
                } else {
                    mSpan.hourEnd = hourOfDay;
                    mSpan.minEnd = minute;
                }
                refreshRows();
            }
        }, start ? mSpan.hourStart : mSpan.hourEnd, start ? mSpan.minStart : mSpan.minEnd, true).show();
    }

    /**
     * Binds name and desc exactly as IftttTimeActivity.MyAdapter does, over this screen's own
     * list.
     */
    class MyAdapter extends EBaseRecyclerAdapter<IftttViewBean> {
        MyAdapter() {
            super(mSettingList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).name);
            holder.setText(R.id.tv_state, getItem(position).desc);
        }
    }
}
