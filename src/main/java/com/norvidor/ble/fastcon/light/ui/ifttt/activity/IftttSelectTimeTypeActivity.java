/*
 * Lists three kinds of timer trigger and sends the time condition from the intent to the matching
 * editor page. The tapped row's index is stored in the condition's type before navigating, so the
 * next page receives it in the parcel. Row 0 opens IftttTimeActivity under key FLAG_TIMER, and
 * rows 1 and 2 both open IftttTimeSunActivity under FLAG_DATA. Nothing comes back to this page;
 * the condition travels forward.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeBean;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class IftttSelectTimeTypeActivity extends ETitleActivity {

    private List<String> mSettingList = new ArrayList<>();

    private TextView mTvTip;
    private RecyclerView mRvContent;
    private MyAdapter mAdapter;
    public static final String FLAG_DATA = "FLAG_DATA";

    private IftttConditionTimeBean mTimeCondition;

    @Override
    protected void initData() {
        mTimeCondition = getIntent().getParcelableExtra(FLAG_DATA);

        // The list order defines the saved type: 0 custom, 1 sunrise, 2 sunset. Reordering these
        // lines changes the type stored for each choice.
        mSettingList.add(getString(R.string.linkage_mode_timer_custom));
        mSettingList.add(getString(R.string.linkage_mode_timer_sunrise));
        mSettingList.add(getString(R.string.linkage_mode_timer_sunset));
    }

    @Override
    protected void initView() {
        setTitle(R.string.linkage_mode_timer_title);

        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);

        mTvTip.setVisibility(View.GONE);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(
                EDividerUtil.getDefault(EAppUtils.getApp(), mSettingList, true, false, 0, 1, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                // Set before the switch so the parcel handed to the next page already carries the
                // type. Tapping another row later overwrites it on this page's copy.
                mTimeCondition.type = position;
                switch (position) {
                    case 0:
                        EActivityStartHelper.build(mActivity, IftttTimeActivity.class)
                                            .withParcelable("FLAG_TIMER", mTimeCondition)
                                            .navigation();
                        break;
                    case 1:
                    // Sunrise and sunset share one editor, and the type set above tells them
                    // apart.
                    case 2:
                        EActivityStartHelper.build(mActivity, IftttTimeSunActivity.class)
                                            .withParcelable("FLAG_DATA", mTimeCondition)
                                            .navigation();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Plain text rows with a white selector background. A tap only triggers navigation through the
     * listener set in setListener.
     */
    class MyAdapter extends EBaseRecyclerAdapter<String> {

        public MyAdapter() {
            super(mSettingList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, mBeans.get(position));
            holder.setBackgroundRes(R.id.rl_content, R.drawable.selector_white);
        }
    }
}
