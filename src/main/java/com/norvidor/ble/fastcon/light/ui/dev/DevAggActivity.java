/*
 * Shows the rooms that hold devices of one aggregate category, with one ViewPager page per room
 * and a tab for each page. The category comes from the intent's AggBean. onCreate registers with
 * EventBus and builds the views, then initData attaches the adapter and selects the cached room's
 * page. mRoomAggList is the one list the adapter holds, and loadRoom refills it in place.
 * Device-change events on the main thread trigger a reload when they concern this category.
 * onDestroy ends the EventBus registration.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.AggBean;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.ui.adapter.RoomAggViewPageAdapter;
import com.norvidor.ble.fastcon.light.ui.base.EBaseActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.tablayout.BLTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevAggActivity extends EBaseActivity {

    public static final String TAG_DEV = "FLAG_DEV";

    private ImageView                   mIvBack;
    private AggBean                     mAgg;
    private ImageView                   mIvType;
    private TextView                    mTvType;
    private View                        mVDiv;
    private BLTabLayout                 mTlRoom;
    private ViewPager                   mVpDevice;
    private RoomAggViewPageAdapter      mRoomViewPagerAdapter;
    /**
     * The adapter keeps this exact list object, so later reloads must change its contents and not
     * replace the reference.
     */
    private List<AggBean>               mRoomAggList = new ArrayList<>();
    private FrameLayout                 mFlDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_agg);

        // initViews and onEvent read mAgg.type directly, so callers must always supply this extra.
        mAgg = getIntent().getParcelableExtra(TAG_DEV);

        // Paired with the unregister call in onDestroy, so events reach this screen only while it
        // exists.
        EventBus.getDefault().register(this);

        initViews();
        setListener();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {
        // A reload happens when the event asks for one, or when the changed device's type maps to
        // this screen's category. For example, a device whose aggregate type is 6 reloads only a
        // screen opened with type 6.
        if (event.needUpload
                || (event.mDevInfo != null && BLEControlHelper.getAggType(event.mDevInfo.getType()) == mAgg.type)) {
            loadRoom();
        }
    }

    private void setListener() {
        mIvBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                back();
            }
        });
    }

    private void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvType = (ImageView) findViewById(R.id.iv_type);
        mTvType = (TextView) findViewById(R.id.tv_type);
        mVDiv   = (View) findViewById(R.id.v_div);
        mTlRoom = (BLTabLayout) findViewById(R.id.tl_room);
        mVpDevice = (ViewPager) findViewById(R.id.vp_device);
        mFlDevice = (FrameLayout) findViewById(R.id.fl_device);

        // Only types 1 and 6 set the header icon and label; any other type keeps the layout's
        // defaults.
        switch (mAgg.type) {
            case 1:
                mIvType.setImageResource(R.mipmap.icon_agg_light2);
                mTvType.setText(getString(R.string.agg_type_light));
                break;
            case 6:
                mIvType.setImageResource(R.mipmap.icon_agg_panel2);
                mTvType.setText(getString(R.string.agg_type_panel));
                break;
            default:
                break;
        }
    }

    private void initData() {
        mRoomViewPagerAdapter = new RoomAggViewPageAdapter(getSupportFragmentManager(),mRoomAggList);
        mVpDevice.setAdapter(mRoomViewPagerAdapter);
        mTlRoom.setupWithViewPager(mVpDevice);

        // The list must be filled before the loop below scans it for the cached room id. If no
        // page matches, the pager stays on page 0; if several match, the last one wins.
        loadRoom();
        for (int i = 0; i < mRoomAggList.size() ; i++) {
            if (mRoomAggList.get(i).roomInfo.getId() == RoomCacheHelper.getRoomId()) {
                mVpDevice.setCurrentItem(i);
            }
        }
    }

    private void loadRoom() {
        // Clearing and then adding keeps the same list object the adapter was given.
        mRoomAggList.clear();
        mRoomAggList.addAll(BLEControlHelper.getInstance().getAggRoomList(mAgg.type));
        // Guards against calls made before initData has created the adapter.
        if (mRoomViewPagerAdapter != null)
            mRoomViewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
