/*
 * Builds a list of selectable keys, channels or sensor states for the device passed in the intent,
 * and records the choice in an IFTTT sensor-state condition. initView fills mButtonList from the
 * device type and its parsed group names, then preselects the index given under FLAG_PANEL_BTN. On
 * Next, the selected row's index becomes the condition's cmd and its label becomes desc, and the
 * condition is saved to the cache. Optional conditions then return to the detail page. Others
 * continue to IftttSelectTimeDurationActivity, which adds a delay and saves again.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.PanelBtnBean;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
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

public class IftttSensorStateActivity extends ETitleActivity {

    private List<PanelBtnBean> mButtonList = new ArrayList<>();

    private TextView        mTvTip;
    private RecyclerView    mRvContent;
    private TextView        mTvNext;
    private TextView        mTvRoom;
    private MyAdapter       mAdapter;
    public static final String FLAG_DATA     = "FLAG_DATA";
    public static final String FLAG_PANEL_BTN = "FLAG_PANEL_BTN";
    public static final String FLAG_IFTTT    = "FLAG_IFTTT";
    private int                mPanelBtn;

    private DeviceInfo mDevInfo;
    private IftttConditionSensorStateBean mSensorStateCondition;
    private volatile boolean isOk = false;

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mPanelBtn = getIntent().getIntExtra(FLAG_PANEL_BTN, 0);
        mSensorStateCondition = getIntent().getParcelableExtra(FLAG_IFTTT);
    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_scene_fixed);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvRoom = (TextView) findViewById(R.id.tv_room);

        findViewById(R.id.ll_tab).setVisibility(View.GONE);

        setTitle(R.string.scene_device_chose_command_tips);
        mTvRoom.setVisibility(View.GONE);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(
                EDividerUtil.getDefault(EAppUtils.getApp(), mButtonList, false, false, getResources().getColor(
                        R.color.color_divide_line), 2, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);

        // The group names are read by index as row labels, so each branch below expects this list
        // to hold at least as many entries as the rows it builds.
        List<VGroupBean> vGroupBeans = mDevInfo.parseVGroup();
        mButtonList.clear();
        // Stays 0 for a panel type matched by none of the branches below, which leaves the list
        // empty.
        int num = 0;
        if (BLEControlHelper.isPanel(mDevInfo.getType())) {
            mTvTip.setText(R.string.scene_select_key);
            // These fixed type codes map straight to a key count: 3, 4 or 6. Each key is labelled
            // with the group name at the same index.
            if (mDevInfo.getType() == 43463
                    || mDevInfo.getType() == 43462) {
                num = 3;
            } else if (mDevInfo.getType() == 43473
                    || mDevInfo.getType() == 43472) {
                num = 4;
            } else if (mDevInfo.getType() == 43461
                    || mDevInfo.getType() == 43459) {
                num = 6;
            } else if (BLEControlHelper.isSupperPanel(mDevInfo)) {
                mTvTip.setText(R.string.metapad_select_channel);
                // The channel count comes from the device itself. When no names are stored,
                // defaults are filled in by number; for a count of 4 that is metapad_bind_channel
                // formatted with 1 to 4.
                num = mDevInfo.metaPadSupportSceneCnt();
                // No channel names stored: use default ones
                if (vGroupBeans.isEmpty()) {
                    for (int i = 0; i < num; i++) {
                        vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.metapad_bind_channel, (i + 1))));
                    }
                }
            }

            for (int i = 0; i < num; i++) {
                mButtonList.add(new PanelBtnBean(i, vGroupBeans.get(i).name, 0));
            }
        } else if (mDevInfo.getType() == 43951) {
            mTvTip.setText(R.string.choose_sensor_state);
            mButtonList.add(new PanelBtnBean(0, getString(R.string.common_high_temperature), 0));
            mButtonList.add(new PanelBtnBean(1, getString(R.string.common_low_temperature), 0));
            mButtonList.add(new PanelBtnBean(2, getString(R.string.common_high_humidity), 0));
            mButtonList.add(new PanelBtnBean(3, getString(R.string.common_low_humidity), 0));
        } else if (BLEControlHelper.isSensor(mDevInfo.getType())) {
            mTvTip.setText(R.string.choose_sensor_state);
            // Other sensor types take their two rows from the first two group names.
            mButtonList.add(new PanelBtnBean(0, vGroupBeans.get(0).name, 0));
            mButtonList.add(new PanelBtnBean(1, vGroupBeans.get(1).name, 0));
        } else if (mDevInfo.getType() == 44209) {
            mTvTip.setText(R.string.choose_sensor_state);
            List<VGroupBean> groupBeans = mDevInfo.parseExtendInfo().subs;
            // Four sub-sensor names are required. Any other count is replaced with numbered
            // default names 1 to 4.
            if (groupBeans.size() != 4) {
                groupBeans.clear();
                for (int i = 0; i < 4; i++) {
                    groupBeans.add(new VGroupBean(EAppUtils.getString(R.string.device_type_name_sensor) + (i + 1)));
                }
            }

            // Eight rows, two per sub-sensor: i / 2 maps rows 0 and 1 to sub 0, rows 2 and 3 to
            // sub 1, and so on up to rows 6 and 7 for sub 3. Each label is the sub name followed
            // by the group name at i, so eight group names are needed.
            for (int i = 0; i < 8; i++) {
                mButtonList.add(
                        new PanelBtnBean(i, groupBeans.get(i / 2).name + vGroupBeans.get(i).name, 0));
            }
        }

        mAdapter.setAutoSelect(true);
        mAdapter.setSingleSelectMode(true);
        if (mAdapter.getItemCount() > 0) {
            // A negative preset index becomes 0. With an empty list nothing is selected, and Next
            // then returns early.
            mAdapter.selectPosition(Math.max(mPanelBtn, 0));
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_select_dev;
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (mAdapter.getSelectionIndex().isEmpty()) {
                    return;
                }
                // In every branch each bean's index argument equals its list position, so cmd is
                // both the row position and that index.
                mSensorStateCondition.cmd = mAdapter.getSelectionIndex().get(0);
                mSensorStateCondition.desc = mAdapter.getSelection().get(0).btnName;
                // Optional conditions are complete here and return to the detail page, clearing
                // the pages above it. Others still need a duration and pass the same bean on.
                if (mSensorStateCondition.isOpt) {
                    BLIftttCacheHelper.updateOptCondition(mSensorStateCondition);
                    EActivityStartHelper.build(mActivity, IftttDetailActivity.class).addFlag(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation();
                } else {
                    BLIftttCacheHelper.updateCondition(mSensorStateCondition);
                    EActivityStartHelper.build(mActivity, IftttSelectTimeDurationActivity.class)
                                        .withParcelable(IftttSelectTimeDurationActivity.FLAG_DATA,
                                                mSensorStateCondition)
                                        .navigation();
                }
            }
        });
    }

    /**
     * Single-select list that marks the selected row with a check icon. Selection is switched on
     * in initView, after the rows are built.
     */
    class MyAdapter extends EBaseRecyclerAdapter<PanelBtnBean> {

        public MyAdapter() {
            super(mButtonList, R.layout.item_single_text_simple);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            PanelBtnBean panelBtnBean = getItem(position);
            holder.setText(R.id.tv_name, panelBtnBean.btnName);
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_selected : 0, 0);
        }
    }
}
