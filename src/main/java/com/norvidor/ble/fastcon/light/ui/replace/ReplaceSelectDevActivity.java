/*
 * Lets the user pick the device that will replace the one passed in FLAG_DATA. The screen starts
 * on the room with id 0. On each resume it lists that room's devices of the same type as the
 * original, excluding the original itself by did, and preselects the first. Tapping the room label
 * opens a popup of rooms from BLEControlHelper, and choosing one reloads the list. Next checks
 * that the chosen device meets the original's 4096 flag and version mask before opening
 * ReplaceDetailActivity. The title's right button opens DevAddActivity, and the reload on resume
 * shows any device added there.
 */
package com.norvidor.ble.fastcon.light.ui.replace;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplaceSelectDevActivity extends ETitleActivity {

    public static final String   FLAG_DATA            = "FLAG_DATA";

    private RecyclerView mRvContent;
    private LinearLayout mllTop;
    private TextView mTvRoom;
    private TextView             mTvNext;
    private TextView mTvTip;
    private MyAdapter            mAdapter;

    private RoomInfo mCurRoom;
    private DeviceInfo         mDevInfo;

    /**
     * Shared by reference with MyAdapter and the divider decoration, so it is cleared and refilled
     * in place.
     */
    private List<DeviceInfo> mDevList = new ArrayList<>();

    @Override
    protected void initData() {
        // A room with id 0 must exist: initView and loadRoomData call mCurRoom.getName() without a
        // null check.
        mCurRoom = StorageHelper.roomQueryById(this, 0);
        // Must be non-null; loadDev and the Next check read its type, did, 4096 flag and version
        // mask.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
    }

    private void loadRoomData() {
        // Used both on resume and after a popup choice, so the label and the list always change
        // together.
        mTvRoom.setText(mCurRoom.getName());

        loadDev();
    }

    private void loadDev() {
        ArrayList<DeviceInfo> itemList = new ArrayList<>();
        // devQueryByRoom fills itemList, which is passed in as an output list.
        StorageHelper.devQueryByRoom(mCurRoom.getId(), itemList, false);
        mDevList.clear();
        // Candidates: same type as the original device, excluding the original itself
        for (int i = 0; i < itemList.size(); i++) {
            // Example: the original has did "A"; a same-type device "B" is kept, "A" itself is
            // dropped, and a device of another type is dropped. The did comparison needs
            // mDevInfo.did to be non-null.
            boolean typeOk = mDevInfo.getType() == itemList.get(i).getType();
            boolean didOk = !mDevInfo.did.equals(itemList.get(i).did);
            if (typeOk && didOk) {
                mDevList.add(itemList.get(i));
            }
        }
        // With no candidates, Next is hidden and the adapter is refreshed so rows from the
        // previous room disappear.
        if (mDevList.isEmpty()) {
            mTvNext.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            mTvNext.setVisibility(View.VISIBLE);
            // Otherwise the first candidate is preselected, so Next has a device to use right
            // away.
            mAdapter.selectPosition(0);
        }
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_scene_fixed);
        mTvRoom = findViewById(R.id.tv_room);
        mTvNext = findViewById(R.id.tv_next);
        mTvTip = findViewById(R.id.tv_tip);
        mllTop = findViewById(R.id.ll_tab);

        setTitle(getString(R.string.device_replace_title));

        // The tab row in the shared layout is not used on this screen.
        mllTop.setVisibility(View.GONE);
        mTvTip.setText(getString(R.string.device_replace_tips));

        // Set here from mCurRoom and set again in loadRoomData on resume.
        mTvRoom.setText(mCurRoom.getName());

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mDevList, false, false, getResources().getColor(R.color.color_divide_line), 2, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRoomData();
    }

    @Override
    protected void setListener() {

        // After a device is added there and the user comes back, onResume reloads the candidates.
        setRightOnClickListener(R.string.common_to_add, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, DevAddActivity.class)
                        .navigation();
            }
        });

        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Tapping the selected row clears the selection, and then Next does nothing.
                if (mAdapter.getSelection().isEmpty()) {
                    return;
                }
                // The first selected entry is taken as the replacement.
                DeviceInfo devNew = mAdapter.getSelection().get(0);
                boolean is4096Ok = true;
                // Example: an original with the 4096 flag rejects a new device without it; an
                // original without the flag lets any new device pass this check.
                if (mDevInfo.is4096()) {
                    if (!devNew.is4096()) {
                        is4096Ok = false;
                    }
                }
                boolean verOk = false;
                // The new mask must be at least the original's: an original mask of 3 rejects 2
                // and accepts 3 or 5.
                if (mDevInfo.getVersionMask() <= devNew.getVersionMask()) {
                    verOk = true;
                }
                // Both checks must pass; otherwise a toast is shown and the screen stays open.
                if (!(is4096Ok && verOk)) {
                    EToastUtils.show(R.string.device_replace_not_support);
                    return;
                }
                gotoContentActivity(devNew);
            }
        });

        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                // The popup reports a position, which indexes back into this list because beanList
                // is built in the same order.
                final List<RoomInfo> list = roomList;
                ArrayList<TopMiddlePopup.Bean> beanList = new ArrayList<>();
                for (RoomInfo roomInfo : roomList) {
                    beanList.add(new TopMiddlePopup.Bean(roomInfo.getName(), roomInfo.getId(), 2));
                }
                TopMiddlePopup topMiddlePopup = new TopMiddlePopup(mActivity, beanList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int viewType) {
                        // loadDev rebuilds the candidates for the new room and resets the
                        // selection.
                        mCurRoom = list.get(position);
                        loadRoomData();
                    }
                });
                topMiddlePopup.show(mTvRoom);
            }
        });
    }


    private void gotoContentActivity(DeviceInfo devNew) {
        // The keys are borrowed from ReplaceSceneActivity, so ReplaceDetailActivity reads the same
        // extras that ReplaceSceneActivity uses.
        EActivityStartHelper.build(mActivity, ReplaceDetailActivity.class)
                .withParcelable(ReplaceSceneActivity.FLAG_DEV_ORG, mDevInfo)
                .withParcelable(ReplaceSceneActivity.FLAG_DEV_NEW, devNew)
                .navigation();
    }


    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_select_dev;
    }

    class MyAdapter extends EBaseRecyclerAdapter<DeviceInfo> {

        public MyAdapter() {
            super(mDevList, R.layout.item_single_text_simple);
            // Selection is kept by the base adapter; onBindViewHolder reads it through isSelected,
            // and Next through getSelection.
            setAutoSelect(true);
            setSingleSelectMode(true);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            DeviceInfo item = getItem(position);
            holder.setVisible(R.id.iv_icon, true);
            holder.setImageResource(R.id.iv_icon, item.parseIcon());
            holder.setText(R.id.tv_name, item.name);
            // Only the selected row gets the icon_selected drawable; other rows get none.
            holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_selected : 0, 0);
            RoomInfo roomInfo = BLEControlHelper.getInstance().getRoomById(item.roomId);
            if (roomInfo != null) {
                holder.setVisible(R.id.tv_room, true);
                // When the current room is a floor, only the device's room name is shown.
                // Otherwise the device's floor is looked up and, if found and different from its
                // room, shown first: floor "F1" and room "Kitchen" give "F1 | Kitchen " with a
                // trailing space.
                if (FloorManageHelper.isFloor(mCurRoom.getId())) {
                    holder.setText(R.id.tv_room, roomInfo.getName());
                } else {
                    RoomInfo floorInfo = FloorManageHelper.getFloorByRoomId(item.roomId);
                    if (floorInfo != null && roomInfo.getId() != floorInfo.getId()) {
                        holder.setText(R.id.tv_room, String.format("%s | %s ", floorInfo.getName(), roomInfo.getName()));
                    } else {
                        holder.setText(R.id.tv_room, roomInfo.getName());
                    }
                }
            } else {
                holder.setVisible(R.id.tv_room, false);
            }

        }
    }
}
