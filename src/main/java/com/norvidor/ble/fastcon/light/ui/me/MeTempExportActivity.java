/*
 * Shows the stored rooms as tabs over a ViewPager, with a button that opens MeTempShareQrActivity.
 * getData attaches the pager adapter to mRoomList and links the tab layout. Only after that does
 * loadRoom fill the same list and notify the adapter, so the pages follow the list's contents.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.ui.adapter.RoomTempSiteViewPageAdapter;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.tablayout.BLTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MeTempExportActivity extends ETitleActivity {

    private TextView mTvGenerate;

    private ViewPager mVpDevice;
    private BLTabLayout mTlRoom;
    private RoomTempSiteViewPageAdapter mRoomViewPagerAdapter;
    private List<RoomInfo> mRoomList = new ArrayList<>();

    @Override
    protected void initData() {
    }

    /**
     * This needs the views that initView finds, which is why initView calls it and the empty
     * initData does not.
     */
    private void getData(){
        mRoomViewPagerAdapter = new RoomTempSiteViewPageAdapter(getSupportFragmentManager(), mRoomList);
        mVpDevice.setAdapter(mRoomViewPagerAdapter);
        mTlRoom.setupWithViewPager(mVpDevice);
        loadRoom();
    }

    /**
     * Asks BLEControlHelper to load the rooms, then clears and refills the list from it, so
     * repeated calls do not stack duplicate tabs. The null check covers calls made before the
     * adapter exists.
     */
    private void loadRoom(){
        mRoomList.clear();
        BLEControlHelper.getInstance().loadRoom(mActivity);
        mRoomList.addAll(BLEControlHelper.getInstance().getRoomList());
        if(mRoomViewPagerAdapter!=null) {
            mRoomViewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.temp_list));
        mTlRoom = (BLTabLayout) findViewById(R.id.tl_room);
        mVpDevice = (ViewPager) findViewById(R.id.vp_device);
        mTvGenerate = findViewById(R.id.tv_generate);

        getData();
    }

    @Override
    protected void setListener() {
        mTvGenerate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(mActivity, MeTempShareQrActivity.class).navigation();
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_temp_export;
    }
}
