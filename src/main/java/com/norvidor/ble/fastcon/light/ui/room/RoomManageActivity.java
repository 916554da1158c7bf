/*
 * Shows the loaded rooms as a tappable list, leaving out the entry with id 0. onResume reloads
 * rooms through BLEControlHelper, refills mRoomList in place and refreshes the adapter, so changes
 * made on the detail or create screens show on return. Tapping a row passes that RoomInfo as a
 * parcelable to RoomDetailActivity; the title's "+" opens RoomCreateActivity.
 */
package com.norvidor.ble.fastcon.light.ui.room;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rooms of the current floor; a room opens its detail, the title button adds a room.
 */
public class RoomManageActivity extends ETitleActivity {

    /**
     * The adapter is built on this list, and onResume only clears and refills it, never replaces
     * it.
     */
    private final List<RoomInfo> mRoomList = new ArrayList<>();
    private MyAdapter mAdapter;

    @Override
    protected int provideLayout() {
        return R.layout.activity_room_manage;
    }

    @Override
    protected void initData() {
        setTitle(R.string.common_room);
    }

    @Override
    protected void initView() {
        RecyclerView rvContent = findViewById(R.id.rv_content);
        // mAdapter is assigned here and dereferenced by setListener and onResume.
        mAdapter = new MyAdapter();
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        rvContent.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                // getItem(position) is the RoomInfo of the tapped row in mRoomList, so the detail
                // screen never gets the id 0 entry.
                EActivityStartHelper.build(mActivity, RoomDetailActivity.class)
                        .withParcelable(RoomDetailActivity.FLAG_DATA, mAdapter.getItem(position))
                        .navigation();
            }
        });
        setRightOnClickListener("+", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EActivityStartHelper.build(mActivity, RoomCreateActivity.class).navigation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rooms may have been added, renamed or deleted on the screens this one opens.
        BLEControlHelper.getInstance().loadRoom(mActivity);
        // Cleared first so repeated resumes don't duplicate rows; for example rooms with ids 0, 3
        // and 7 give two rows, 3 then 7, in the helper's order.
        mRoomList.clear();
        for (RoomInfo room : BLEControlHelper.getInstance().getRoomList()) {
            // Room 0 is the "All" entry, not a room of its own.
            if (room.getId() != 0) {
                mRoomList.add(room);
            }
        }
        // A full refresh, because rows may have been added, removed or renamed.
        mAdapter.notifyDataSetChanged();
    }

    class MyAdapter extends EBaseRecyclerAdapter<RoomInfo> {
        MyAdapter() {
            super(mRoomList, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Each row shows only the room name, in tv_name of the single-text layout.
            holder.setText(R.id.tv_name, getItem(position).getName());
        }
    }
}
