/*
 * Lets the user choose the weekdays on which a timer repeats. The timer comes in under FLAG_TIMER,
 * its week array preselects rows whose positions 0 to 6 match the week labels, and Next writes the
 * chosen positions back into week and returns the timer with RESULT_OK.
 */
package com.norvidor.ble.fastcon.light.ui.cloudtimer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.CloudTimerBean;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudTimerRepeatActivity extends ETitleActivity {

    /**
     * The same key is used for the incoming timer extra and for the result extra returned to the
     * caller.
     */
    public static final String FLAG_TIMER = "FLAG_TIMER";
    private CloudTimerBean    mTimerBean;
    /**
     * Seven labels loaded in initData; a row's position is the number stored in the timer's week
     * array.
     */
    private List<String> mWeekList = new ArrayList<>();

    private TextView     mTvTip;
    private RecyclerView mRvContent;
    private ClickTextView mTvNext;

    private MyAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gateway_timer_repeat);
    }

    @Override
    protected void initData() {
        mTimerBean = getIntent().getParcelableExtra(FLAG_TIMER);

        mWeekList.clear();
        mWeekList.add(getString(R.string.common_week_0));
        mWeekList.add(getString(R.string.common_week_1));
        mWeekList.add(getString(R.string.common_week_2));
        mWeekList.add(getString(R.string.common_week_3));
        mWeekList.add(getString(R.string.common_week_4));
        mWeekList.add(getString(R.string.common_week_5));
        mWeekList.add(getString(R.string.common_week_6));
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_cloud_timer_repeat;
    }

    @Override
    protected void initView() {
        mTvTip = findViewById(R.id.tv_tip);
        mRvContent = findViewById(R.id.rv_content);
        mTvNext = findViewById(R.id.tv_next);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mWeekList, false, getResources().getColor(R.color.color_divide_line), 1, 0, 1, 1));
        mRvContent.setAdapter(mAdapter);
        // Has to run after the adapter exists, because it marks rows selected through mAdapter.
        refreshView();
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // An empty selection gives a zero-length week array rather than null; the values
                // keep the order getSelectionIndex returns.
                List<Integer> weekList = mAdapter.getSelectionIndex();
                mTimerBean.week = new int[weekList.size()];
                for (int i = 0; i < weekList.size(); i++) {
                    mTimerBean.week[i] = weekList.get(i);
                }

                Intent data = new Intent();
                data.putExtra(FLAG_TIMER, mTimerBean);
                setResult(RESULT_OK, data);
                back();
            }
        });
    }

    private void refreshView() {
        // A null week array means nothing is preselected.
        if (mTimerBean.week != null) {
            for (int index : mTimerBean.week) {
                mAdapter.selectPosition(index);
            }
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<String> {

        public MyAdapter() {
            super(mWeekList, R.layout.item_single_text_simple);
            // Configured with auto select on and single select mode off; the chosen rows are read
            // back with getSelectionIndex when Next is pressed.
            setAutoSelect(true);
            setSingleSelectMode(false);
        }

        @Override
        public void onBindViewHolder(final EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position));
            // The right-hand icon shows whether the row is in the adapter's current selection.
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_selected : R.mipmap.icon_select_nor, 0);
        }
    }
}
