package com.norvidor.ble.fastcon.light.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.ui.fragment.TempSiteRoomFragment;

import java.util.List;

/**
 * One TempSiteRoomFragment page per room of the list it is given; titles are the room names.
 */
public class RoomTempSiteViewPageAdapter extends FragmentStatePagerAdapter {

    private final List<RoomInfo> mRoomList;

    public RoomTempSiteViewPageAdapter(FragmentManager fm, List<RoomInfo> roomList) {
        super(fm);
        mRoomList = roomList;
    }

    @Override
    public int getCount() {
        return mRoomList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mRoomList.get(position).getName();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt from the current list on every notifyDataSetChanged.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return TempSiteRoomFragment.newInstance(mRoomList.get(position).getId());
    }
}
