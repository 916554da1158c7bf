/*
 * Lets the user pick how long a sensor state must last before an IFTTT condition fires, from
 * preset delays in seconds or a custom value. The chosen seconds are written into the sensor-state
 * condition passed in the intent, which is then saved to the IFTTT cache before moving on. The
 * last row is the custom entry: tapping it opens IftttCustomTimeActivity with request code 110,
 * and onActivityResult writes the returned seconds into that row. The adapter is built over
 * mSettingList itself, so that write shows on screen after notifyItemChanged.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionSensorStateBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class IftttSelectTimeDurationActivity extends ETitleActivity {

    private List<NameValueBean<Integer>> mSettingList = new ArrayList<>();

    private TextView mTvTip;
    private RecyclerView mRvContent;
    public static final String FLAG_DATA = "FLAG_DATA";

    private IftttConditionSensorStateBean mSensorStateBean;

    @Override
    protected void initData() {
        mSensorStateBean = getIntent().getParcelableExtra(FLAG_DATA);

        // Values are seconds, e.g. 60 for 1 min, 300 for 5 min, 1800 for 30 min. The custom row
        // starts at -1 and must stay last, since the click handler, the adapter and
        // onActivityResult all find it by size() - 1.
        mSettingList.add(new NameValueBean<>(getString(R.string.common_time_none), 0));
        mSettingList.add(new NameValueBean<>("10" + getString(R.string.common_time_sec), 10));
        mSettingList.add(new NameValueBean<>("30" + getString(R.string.common_time_sec), 30));
        mSettingList.add(new NameValueBean<>("1" + getString(R.string.common_time_min), 60));
        mSettingList.add(new NameValueBean<>("5" + getString(R.string.common_time_min), 300));
        mSettingList.add(new NameValueBean<>("10" + getString(R.string.common_time_min), 600));
        mSettingList.add(new NameValueBean<>("30" + getString(R.string.common_time_min), 1800));
        mSettingList.add(new NameValueBean<>(getString(R.string.device_room_custom), -1));
    }

    @Override
    protected void initView() {
        setTitle(R.string.linkage_duration_select);

        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);

        mTvTip.setVisibility(View.GONE);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(
                EDividerUtil.getDefault(EAppUtils.getApp(), mSettingList, true, false, 0, 1, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);

        // Preselects the "none" row (0 seconds) so the Next handler, which reads the first
        // selected item, has one from the start.
        mAdapter.selectPosition(0);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    @Override
    protected void setListener() {
        setRightOnClickListener(R.string.common_next_step, new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // For the custom row this is the last value returned from the custom page, or -1
                // if none came back yet. A value of -1 is not saved.
                int delay = mAdapter.getSelection().get(0).val;
                if (delay < 0) {
                    return;
                }
                mSensorStateBean.delay = delay;
                // Optional conditions and normal conditions are saved through different cache
                // calls; the same bean object is stored either way.
                if (mSensorStateBean.isOpt) {
                    BLIftttCacheHelper.updateOptCondition(mSensorStateBean);
                } else {
                    BLIftttCacheHelper.updateCondition(mSensorStateBean);
                }
                // A static flag on the cache helper decides the next step: continue to condition
                // selection with FLAG_TYPE 1, or go back to the detail page.
                // FLAG_ACTIVITY_CLEAR_TOP finishes the pages above an existing detail page.
                if (BLIftttCacheHelper.sNeedAutoGotoConditionPage) {
                    EActivityStartHelper.build(mActivity, IftttSelectConditionActivity.class)
                                        .withInt("FLAG_TYPE", 1)
                                        .navigation();
                } else {
                    EActivityStartHelper.build(mActivity, IftttDetailActivity.class).addFlag(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation();
                }
            }
        });
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                // Only the custom row opens a page. The custom row's current value goes along
                // under FLAG_TIME_MIN, which is -1 before any pick. Request code 110 is the one
                // onActivityResult checks.
                if (position == mSettingList.size() - 1) {
                    EActivityStartHelper.build(mActivity, IftttCustomTimeActivity.class)
                                        .withInt("FLAG_TIME_MIN",
                                                mSettingList.get(mSettingList.size() - 1).val)
                                        .navigation(110);
                }
            }
        });
    }

    private MyAdapter mAdapter;


    /**
     * Single-select list where the selected row shows a check icon. The custom row also shows its
     * chosen time.
     */
    class MyAdapter extends EBaseRecyclerAdapter<NameValueBean<Integer>> {

        public MyAdapter() {
            super(mSettingList, R.layout.item_single_text);
            setSingleSelectMode(true);
            setAutoSelect(true);
            setCanAntiSelect(false);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            NameValueBean<Integer> bean = mBeans.get(position);
            holder.setBackgroundRes(R.id.rl_content, R.drawable.selector_white);
            holder.setText(R.id.tv_name, bean.name);
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_selected : 0, 0);

            // Only the last row with a positive value shows text. For example, after a custom pick
            // of 90 it shows BLEControlHelper.s2Time(90). Other rows get null so a recycled view
            // keeps no old text.
            if (position == getItemCount() - 1 && bean.val > 0) {
                holder.setText(R.id.tv_state, BLEControlHelper.s2Time(bean.val));
            } else {
                holder.setText(R.id.tv_state, null);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110 && data != null) {
            // The update runs whenever data came back for request 110. A missing extra gives 10. A
            // returned 90 becomes the custom row's value, and Next then saves delay 90.
            int seconds = data.getIntExtra("FLAG_TIME_MIN", 10);
            mSettingList.get(mSettingList.size() - 1).val = seconds;
            mAdapter.notifyItemChanged(mSettingList.size() - 1);
        }
    }
}
