/*
 * Fills a room pager with temperature pages. The count and titles come from RoomViewPageAdapter,
 * and each page is a TempSiteRoomFragment for one room.
 */
package com.norvidor.ble.fastcon.light.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.ui.fragment.TempSiteRoomFragment;

import java.util.List;

/**
 * One TempSiteRoomFragment page per room of the list it is given.
 */
public class RoomTempSiteViewPageAdapter extends RoomViewPageAdapter {

    public RoomTempSiteViewPageAdapter(FragmentManager fm, List<RoomInfo> roomList) {
        super(fm, roomList);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Keyed by the room id rather than the position, so pages rebuilt after a list change
        // still show their room.
        return TempSiteRoomFragment.newInstance(mRoomList.get(position).getId());
    }
}
