/*
 * Shows a sunrise-or-sunset timer condition as two rows, the current city and the chosen sun
 * event, and lets the user pick the city before moving on. The condition arrives as a parcelable
 * extra, and its type picks both the row label and the title. The city row opens the
 * country-and-city picker, and the chosen city is then read back from storage. The title-bar
 * next-step action writes the edited condition into the shared IFTTT cache, then opens either the
 * condition picker or the detail page depending on a static cache flag.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttViewBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.LocationBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class IftttTimeSunActivity extends ETitleActivity {

    /**
     * Extra key under which the caller must supply the IftttConditionTimeBean; it is the only
     * source of the condition edited here.
     */
    public static final String FLAG_DATA          = "FLAG_DATA";
    
    private RecyclerView mRvContent;
    private TextView     mTvTip;
    
    private IftttConditionTimeBean mTimeCondition;
    
    private List<IftttViewBean> mSettingList = new ArrayList<>();
    private MyAdapter            mAdapter;
    /**
     * Copied from the condition's type: 1 shows sunrise, and any other value, including the
     * default 0, shows sunset.
     */
    private int mSunRiseOrSet = 0;
    
    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }
    
    @Override
    protected void initData() {
        
        // getParcelableExtra returns null when the extra is missing, and the next line would then
        // throw, so callers must always pass FLAG_DATA.
        mTimeCondition = getIntent().getParcelableExtra(FLAG_DATA);
        mSunRiseOrSet  = mTimeCondition.type;

        LocationBean locationBean = StorageHelper.readIftttCurCity();

        // Row 0 shows the stored city name, or the not-yet-set text when nothing has been saved.
        mSettingList.add(new IftttViewBean(0, getString(R.string.common_current_city), locationBean == null ? getString(R.string.common_not_yet_set) : locationBean.getShowName()));

        String type = getString(mSunRiseOrSet == 1 ? R.string.linkage_mode_timer_sunrise : R.string.linkage_mode_timer_sunset);

        // Row 1 only displays the event; the item click listener below ignores it.
        mSettingList.add(new IftttViewBean(0, getString(R.string.common_time_specified_time), type));
        
        setTitle(type);
    }
    
    @Override
    protected void initView() {

        mTvTip = findViewById(R.id.tv_tip);
        mRvContent = findViewById(R.id.rv_content);

        mTvTip.setVisibility(View.GONE);
        
        mAdapter = new MyAdapter();

        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSettingList, true, false, 0, 1, 0, 15, 15));
        mRvContent.setAdapter(mAdapter);
    }
    
    @Override
    protected void setListener() {
        
        setRightOnClickListener(R.string.common_next_step, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The cache is updated before navigating so the next page sees the edited
                // condition, including any city copied in onActivityResult.
                BLIftttCacheHelper.updateCondition(mTimeCondition);
                if (BLIftttCacheHelper.sNeedAutoGotoConditionPage) {
                    EActivityStartHelper.build(mActivity, IftttSelectConditionActivity.class)
                            .withInt("FLAG_TYPE", 1)
                            .navigation();
                } else {
                    EActivityStartHelper.build(mActivity, IftttDetailActivity.class)
                            .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation();
                }
            }
        });

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener(){
            @Override
            public void onClick(int position, int viewId) {
                // Only the city row reacts; request code 222 is matched in onActivityResult.
                if (position == 0) {
                    EActivityStartHelper.build(mActivity, SelectCountryAndCityActivity.class)
                            .navigation(222);
                }
            }
        });

    }
    
    class MyAdapter extends EBaseRecyclerAdapter<IftttViewBean> {
        
        public MyAdapter() {
            super(mSettingList, R.layout.item_single_text);
        }
        
        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            IftttViewBean bean = getItem(position);

            holder.setText(R.id.tv_name, bean.name);
            holder.setText(R.id.tv_state, bean.desc);

            // A rounded top on the first row and a rounded bottom on the second make the two rows
            // read as one card; the second row also loses its compound drawables since clicking it
            // opens nothing.
            if(position == 0){
                holder.setBackgroundRes(R.id.rl_content, R.drawable.selector_white_round_top);
            } else if(position == 1){
                holder.setTextViewDrawable(R.id.tv_state,0,0,0,0);
                holder.setBackgroundRes(R.id.rl_content, R.drawable.selector_white_round_bottom);
            }

        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {

            mTimeCondition.week = data.getIntArrayExtra("FLAG_TIMER");

            mSettingList.get(0).desc = BLEControlHelper.parseWeekSingle(mTimeCondition.week);
            mAdapter.notifyItemChanged(0);
        }else if(requestCode == 222){
            // The result code is not checked; the city is re-read from storage, where the picker
            // saves the chosen location before finishing, so a cancelled pick simply reloads
            // whatever was stored before.
            LocationBean locationBean = StorageHelper.readIftttCurCity();
            if(null != locationBean){
                mSettingList.get(0).desc = locationBean.getShowName();

                // The codes and bean are copied into the condition so the cache update on next
                // step carries the new location; a null read leaves both the row and the condition
                // unchanged.
                mTimeCondition.countryCode = locationBean.countryCode;
                mTimeCondition.provinceCode = locationBean.provinceCode;
                mTimeCondition.cityCode = locationBean.cityCode;
                mTimeCondition.locationBean = locationBean;

                mAdapter.notifyItemChanged(0);
            }
        }
    }
    
}
