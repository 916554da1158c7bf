/*
 * First share step: lists the family's rooms so the user can pick where the found device belongs,
 * then opens ShareSelectSceneActivity for that room. Rooms are read once from BLEControlHelper in
 * initData, leaving out the one with id 0. When UdpShareHelper is set to export the found device
 * into this family, picking a room also writes that room's id into the exported DeviceInfo, which
 * sendAuth later puts in its message.
 */
package com.norvidor.ble.fastcon.light.ui.share;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Share flow, step 1: the room the found device belongs to (for a pad joining the family, its
 * room); step 2 picks the room's scenes.
 */
public class ShareSelectLocationActivity extends ETitleActivity {

    private final List<RoomInfo> mRoomList = new ArrayList<>();
    private MyAdapter mAdapter;

    @Override
    protected int provideLayout() {
        return R.layout.activity_share_select_location;
    }

    @Override
    protected void initData() {
        setTitle(R.string.device_location);
        for (RoomInfo room : BLEControlHelper.getInstance().getRoomList()) {
            // Room id 0 is left out of the list, so it can never be picked as a location.
            if (room.getId() != 0) {
                mRoomList.add(room);
            }
        }
    }

    @Override
    protected void initView() {
        RecyclerView rvContent = findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        rvContent.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                RoomInfo room = mAdapter.getItem(position);
                DeviceInfo exported = UdpShareHelper.getInstance().getExportedDev();
                // This happens only in export mode with a device set; otherwise the room choice
                // only decides which scenes step 2 lists.
                if (UdpShareHelper.getInstance().isExported() && exported != null) {
                    exported.roomId = room.getId();
                }
                // The room id travels as FLAG_ROOM_ID, and step 2 reads it back with 0 as the
                // default.
                EActivityStartHelper.build(mActivity, ShareSelectSceneActivity.class)
                        .withInt(ShareSelectSceneActivity.FLAG_ROOM_ID, room.getId())
                        .navigation();
            }
        });
    }

    class MyAdapter extends EBaseRecyclerAdapter<RoomInfo> {
        MyAdapter() {
            super(mRoomList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).getName());
        }
    }
}
