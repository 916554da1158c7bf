/*
 * Lets the user choose devices of one type in a room, then opens a control screen for that choice.
 * The room starts as the cached room, and the type comes from the intent with a default of 1.
 * StorageHelper fills mRoomDevList for the current room and type; the adapter and the divider
 * share this list. initView calls refreshSceneList and reads mCurRoom, so initData must run before
 * it. The batch button picks a route. If every device is selected, the whole room is controlled.
 * If only some are selected and all of them support temporary groups, a temporary group is
 * broadcast before navigating. Otherwise a sorted address list is passed on. Type 1 opens
 * DevCtrlActivity, and any other type opens the Flutter page.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.interfaces.SimpleCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FlutterHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EListUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DevBatchCtrlSelectActivity extends ETitleActivity {

    public static final String FLAG_DATA = "FLAG_DATA";

    private TextView mTvRoom;

    private RecyclerView        mRvSceneFixed;
    private MyAdapter           mAdapter;
    private TextView            mTvSelectAll;
    private ClickTextView       mTvBatchCtrl;
    private RoomInfo            mCurRoom;
    /**
     * When the extra is missing, the type defaults to 1; type 1 routes to DevCtrlActivity and any
     * other value routes to the Flutter page.
     */
    private int                 mType;

    /**
     * The adapter and the divider decoration share this list, so it is refilled in place whenever
     * the room changes.
     */
    private ArrayList<DeviceInfo> mRoomDevList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.device_batch_ctrl));
    }

    @Override
    protected void initData() {
        mCurRoom = RoomCacheHelper.getRoomInfo();
        mType = getIntent().getIntExtra(FLAG_DATA,1);
    }

    private void refreshSceneList() {
        // The helper receives mRoomDevList to hold its results; the adapter is notified only if it
        // already exists.
        StorageHelper.devQueryForRoomAndGroupType(mCurRoom.getId(),mType,mRoomDevList);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        mTvRoom = (TextView) findViewById(R.id.tv_room);
        mRvSceneFixed = findViewById(R.id.rv_scene_fixed);
        mTvSelectAll = findViewById(R.id.tv_select_all);
        mTvBatchCtrl = findViewById(R.id.tv_batch_ctrl);

        mAdapter = new MyAdapter(mRoomDevList);
        mRvSceneFixed.setLayoutManager(new LinearLayoutManager(mActivity));
        // The divider is given the same device list as the adapter, so both see every refill.
        mRvSceneFixed.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),mRoomDevList,true,0, EConvertUtils.dip2px(EAppUtils.getApp(),3),0,1,1));
        mRvSceneFixed.setAdapter(mAdapter);
        // Multi-select with auto-select lets each tap toggle a row without clearing the others.
        mAdapter.setAutoSelect(true);
        mAdapter.setSingleSelectMode(false);

        mTvSelectAll.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Toggles selection: if every row is already selected, all rows are cleared;
                // otherwise all are selected. For example, with 3 of 5 rows selected, a tap
                // selects all 5.
                if (mAdapter.getSelection().size() == mAdapter.getItemCount()) {
                    mAdapter.selectAll(false);
                }else {
                    mAdapter.selectAll(true);
                }
            }
        });
        mTvBatchCtrl.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                List<DeviceInfo> selection = mAdapter.getSelection();
                if (EListUtils.isEmpty(selection)) {
                    EToastUtils.show(getString(R.string.toast_device_batch_select_null));
                    return;
                }
                // Selecting every device in the room is treated as whole-room control, so no
                // address list is built.
                boolean isSelectAll = selection.size() == mRoomDevList.size();
                if (isSelectAll) {
                    if (mType == 1) {
                        EActivityStartHelper.build(mActivity, DevCtrlActivity.class)
                                .withInt("FLAG_ROOM_ID", mCurRoom.getId())
                                .withBoolean("FLAG_IS_GROUP_CONTROL",true)
                                .navigation();
                    }else {
                        FlutterHelper.gotoFlutterActivity(mActivity, new DeviceInfo(getString(R.string.device_room_control), mCurRoom.getId(), 43499));
                    }
                    back();
                }else {
                    // Short addresses are sorted ascending, so one set of devices always gives the
                    // same array whatever order it was picked in. For example, picking addresses
                    // 12, 5 and 9 gives [5, 9, 12].
                    int[] shortAddr = new int[selection.size()];
                    for (int i = 0; i < selection.size(); i++) {
                        shortAddr[i] = selection.get(i).addr;
                    }
                    Arrays.sort(shortAddr);

                    //所选设备都支持临时组时按临时组下发
                    if (isSupportTempGroup(selection)) {
                        int tempGroupId = BLSBleLight.broadcastTempGroupId(shortAddr);
                        // If -1 comes back, this branch does nothing further and the screen stays
                        // open.
                        if (tempGroupId != -1) {
                            BLProgressDialog dialog = BLProgressDialog.createDialog(mActivity, R.string.common_loading);
                            dialog.show();
                            // Navigation waits for the dialog's callback, which receives
                            // tempGroupId. The Boolean result is not examined.
                            dialog.toastShow(null, 0, new SimpleCallback<Boolean>() {
                                @Override
                                public void onCallback(Boolean aBoolean) {
                                    if (mType == 1) {
                                        // The fixed id 253 goes in place of the current room's id,
                                        // together with the sorted addresses.
                                        EActivityStartHelper.build(mActivity, DevCtrlActivity.class)
                                                .withInt("FLAG_ROOM_ID", 253)
                                                .withArray("FLAG_BATCH_DEV_LIST", shortAddr)
                                                .withBoolean("FLAG_IS_GROUP_CONTROL",true)
                                                .navigation();
                                    }else {
                                        FlutterHelper.gotoFlutterActivity(mActivity, new DeviceInfo(getString(R.string.device_batch_ctrl), 253, 43499));
                                    }
                                    back();
                                }
                            },tempGroupId);
                        }
                    }else {//按单个设备批量下发
                        // Devices are addressed one by one here, with group control switched off.
                        // Types other than 1 open the Flutter page with the current room id and no
                        // address list.
                        if (mType == 1) {
                            EActivityStartHelper.build(mActivity, DevCtrlActivity.class)
                                    .withInt("FLAG_ROOM_ID", mCurRoom.getId())
                                    .withBoolean("FLAG_IS_GROUP_CONTROL",false)
                                    .withArray("FLAG_BATCH_DEV_LIST", shortAddr)
                                    .navigation();
                        }else {
                            FlutterHelper.gotoFlutterActivity(mActivity, new DeviceInfo(getString(R.string.device_room_control), mCurRoom.getId(), 43499));
                        }
                        back();
                    }
                }
            }
        });

        refreshSceneList();
        mTvRoom.setText(mCurRoom.getName());
    }

    /**
     * Returns true as soon as the list has no unsupported device, including for an empty list; the
     * caller rejects an empty selection before this point.
     */
    private boolean isSupportTempGroup(List<DeviceInfo> selection) {
        for (DeviceInfo deviceInfo : selection) {
            if (!deviceInfo.supportTempGroup()) {
                return false;
            }
        }
        return true;
    }

    class MyAdapter extends EBaseRecyclerAdapter<DeviceInfo> {
        public MyAdapter(List<DeviceInfo> list) {
            super(list, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            DeviceInfo deviceInfo = mBeans.get(position);
            holder.setText(R.id.tv_name, deviceInfo.name);
            holder.setTextViewDrawable(R.id.tv_name, deviceInfo.parseIcon(), 0, 0, 0);

            // The state icon is chosen from the adapter's selection state, so the row's mark
            // follows selectAll and taps.
            holder.setTextViewDrawable(R.id.tv_state, 0,0, isSelected(position) ? R.mipmap.icon_selected : R.mipmap.icon_select_nor,0);
        }
    }

    @Override
    protected void setListener() {
        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Popup beans are built in the order of roomList, so the position passed to the
                // click handler indexes roomList directly.
                List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                ArrayList<TopMiddlePopup.Bean> list = new ArrayList<>();
                for (RoomInfo r : roomList) {
                    TopMiddlePopup.Bean bean = new TopMiddlePopup.Bean(r.getName(), r.getId(), 2);
                    list.add(bean);
                }

                TopMiddlePopup topMiddlePopup = new TopMiddlePopup(mActivity, list, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        mCurRoom = roomList.get(position);
                        mTvRoom.setText(mCurRoom.getName());
                        // After a room is picked, the device list is queried again for the new
                        // room, keeping the same type.
                        refreshSceneList();
                    }
                });
                topMiddlePopup.show(mTvRoom);
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_batch_select;
    }
}
