/*
 * Shows a short list of choices for building an automation rule and opens the screen that
 * configures the chosen kind. FLAG_TYPE picks the list: actions offer a device or a scene,
 * conditions offer a timer, and optional conditions offer a time span. initData fills
 * mSettingList, and initView hands that list to MyAdapter and the divider. The click listener uses
 * the row position together with mType to create a fresh bean and pass it to the next activity; no
 * result is awaited here.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.os.Parcelable;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionDevBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionSceneBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionSensorStateBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeSpanBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttViewBean;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class IftttSelectConditionActivity extends ETitleActivity {

    public static final String FLAG_DATA                = "FLAG_DATA";
    public static final String FLAG_TYPE                = "FLAG_TYPE";
    public static final int    TYPE_CONDITION           = 0;
    public static final int    TYPE_ACTION              = 1;
    /**
     * These are the values of FLAG_TYPE; mType defaults to TYPE_CONDITION when the extra is
     * missing.
     */
    public static final int    TYPE_OPTIONAL_CONDITION  = 2;

    private RecyclerView       mRvContent;
    private TextView           mTvTop;
    private TextView           mTvTip;
    private MyAdapter          mAdapter;
    /**
     * The adapter and the divider keep this same list object, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<IftttViewBean> mSettingList      = new ArrayList<>();

    private int                mType          = TYPE_CONDITION;
    private boolean            mIsNew         = false;
    /**
     * Holds the incoming FLAG_DATA extra, and null marks a new entry in mIsNew; each row click
     * overwrites it with a new empty bean.
     */
    private Parcelable mActionOrCondition;

    @Override
    protected int provideLayout() {
        return R.layout.activity_ifttt_select_condition;
    }

    @Override
    protected void initData() {
        mActionOrCondition = getIntent().getParcelableExtra(FLAG_DATA);
        mIsNew = mActionOrCondition == null;
        mType = getIntent().getIntExtra(FLAG_TYPE, TYPE_CONDITION);

        mSettingList.clear();
        // A type outside the three constants matches no case and leaves the list empty. Row order
        // here fixes the positions the click listener checks: for actions, 0 is device and 1 is
        // scene.
        switch (mType) {
            case TYPE_ACTION:
                mSettingList.add(new IftttViewBean(R.mipmap.icon_auto_devices_trig, getString(R.string.linkage_action_device), getString(R.string.linkage_action_device_desc)));
                mSettingList.add(new IftttViewBean(R.mipmap.icon_auto_scene, getString(R.string.linkage_action_scene), getString(R.string.linkage_action_scene_desc)));
                break;
            case TYPE_CONDITION:
                mSettingList.add(new IftttViewBean(R.mipmap.icon_auto_time_big, getString(R.string.linkage_mode_timer), getString(R.string.linkage_mode_timer_desc)));
                break;
            case TYPE_OPTIONAL_CONDITION:
                mSettingList.add(new IftttViewBean(R.mipmap.icon_auto_time_big, getString(R.string.linkage_condition_timer), getString(R.string.linkage_condition_timer_desc)));
                break;
        }
    }

    @Override
    protected void initView() {
        setTitleBackgroundColorRes(R.color.white);

        mTvTop = (TextView) findViewById(R.id.tv_top);

        mTvTip = (TextView) findViewById(R.id.tv_tip);

        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();

        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // Passing mSettingList lets the divider follow the same rows the adapter shows.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSettingList, true, false, 0, 5, 0, 5, 5));
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                // Each branch creates the bean before navigating so the next screen receives it.
                // The extra key depends on the target: "FLAG_DEV_ACTION" for device and scene
                // actions, "FLAG_DATA" for timer and time span, and "FLAG_SENSOR_STATE" for sensor
                // state.
                switch (mType) {
                    case TYPE_ACTION:
                        if (position == 0) {
                            mActionOrCondition = new IftttActionDevBean();
                            EActivityStartHelper.build(mActivity, IftttSelectDevActivity.class)
                                    .withParcelable("FLAG_DEV_ACTION", mActionOrCondition)
                                    .navigation();
                        } else if (position == 1){
                            // The scene row sends an IftttActionSceneBean under the same key the
                            // device row uses for its IftttActionDevBean.
                            mActionOrCondition = new IftttActionSceneBean();
                            EActivityStartHelper.build(mActivity, IftttSelectSceneActivity.class)
                                    .withParcelable("FLAG_DEV_ACTION", mActionOrCondition)
                                    .navigation();
                        }
                        break;
                    case TYPE_CONDITION:
                        if (position == 0) {
                            mActionOrCondition = new IftttConditionTimeBean();
                            EActivityStartHelper.build(mActivity, IftttSelectTimeTypeActivity.class)
                                    .withParcelable("FLAG_DATA", mActionOrCondition)
                                    .navigation();
                        } else if (position == 1) {
                            // A sensor-state bean made for a condition gets false; the one made at
                            // the same position for an optional condition gets true.
                            mActionOrCondition = new IftttConditionSensorStateBean(false);
                            EActivityStartHelper.build(mActivity, IftttSelectDevActivity.class)
                                    .withParcelable("FLAG_SENSOR_STATE", mActionOrCondition)
                                    .navigation();
                        }
                        break;
                    case TYPE_OPTIONAL_CONDITION:
                        if (position == 0) {
                            // The optional-condition timer uses a time span bean and
                            // IftttTimeSpanActivity, where the plain condition uses
                            // IftttConditionTimeBean with IftttSelectTimeTypeActivity.
                            mActionOrCondition = new IftttConditionTimeSpanBean();
                            EActivityStartHelper.build(mActivity, IftttTimeSpanActivity.class)
                                    .withParcelable("FLAG_DATA", mActionOrCondition)
                                    .navigation();
                        } else if (position == 1) {
                            mActionOrCondition = new IftttConditionSensorStateBean(true);
                            EActivityStartHelper.build(mActivity, IftttSelectDevActivity.class)
                                    .withParcelable("FLAG_SENSOR_STATE", mActionOrCondition)
                                    .navigation();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Binds each IftttViewBean in mSettingList to one item_ifttt_condition row, setting its name,
     * description and icon.
     */
    class MyAdapter extends EBaseRecyclerAdapter<IftttViewBean> {

        public MyAdapter() {
            super(mSettingList, R.layout.item_ifttt_condition);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            IftttViewBean eSettingViewBean = getItem(position);
            holder.setText(R.id.tv_time_name, eSettingViewBean.name);
            holder.setText(R.id.tv_time_desc, eSettingViewBean.desc);
            holder.setImageResource(R.id.iv_time, eSettingViewBean.iconRes);
        }
    }
}
