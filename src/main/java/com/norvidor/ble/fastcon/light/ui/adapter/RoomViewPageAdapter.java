package com.norvidor.ble.fastcon.light.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norvidor.ble.fastcon.light.db.data.RoomInfo;

import java.util.List;

/**
 * One page per room of the list it is given; titles are the room names. Subclasses make the page.
 */
public abstract class RoomViewPageAdapter extends FragmentStatePagerAdapter {

    protected final List<RoomInfo> mRoomList;

    public RoomViewPageAdapter(FragmentManager fm, List<RoomInfo> roomList) {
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
}
