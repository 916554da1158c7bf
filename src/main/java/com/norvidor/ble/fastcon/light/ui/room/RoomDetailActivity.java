/*
 * Shows one room's devices in a list, with the devices already in the room under one heading and,
 * for an ordinary editable room, the other devices (minus gateway ACs) under a second, and moves a
 * tapped device into or out of the room. reloadData rebuilds the shared mContentList from storage
 * on resume and after each move; the adapter and the divider decoration both read that list. A
 * move runs SetGroupAddrTask, which sends a set-group-address command over BLE and polls the
 * volatile isOk flag that the heartbeat callback sets when the edited device answers; the new room
 * is stored only after that answer. mAsyncTaskFlag keeps one move running at a time, and onDestroy
 * tears down the callback, EventBus registration and BLE receive service used along the way.
 */
package com.norvidor.ble.fastcon.light.ui.room;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListLoaded;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ELightProgressDialog;
import com.norvidor.ble.fastcon.light.view.ESaveProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomDetailActivity extends ETitleActivity {

    /**
     * Intent extra key for the RoomInfo parcelable; the same key passes the room on to the rename
     * and batch-delete screens.
     */
    public static final String FLAG_DATA = "FLAG_DATA";

    private RoomInfo mRoomInfo;
    private RecyclerView mRvContent;
    private List<DeviceInfo> mDevListNotInRoom = new ArrayList<>();
    /**
     * Its emptiness decides whether the room may be deleted in setListener.
     */
    private List<DeviceInfo> mDevListInRoom = new ArrayList<>();

    /**
     * Flat list backing the adapter: for each non-empty section a title Bean followed by its
     * device Beans, in-room section first.
     */
    private List<Bean> mContentList = new ArrayList<>();
    private MyAdapter  mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.device_title_room_details);
    }

    @Override
    protected void initData() {
        mRoomInfo = getIntent().getParcelableExtra(FLAG_DATA);
        // Needed so onEvent receives room renames; undone in onDestroy.
        EventBus.getDefault().register(this);

        //设置蓝牙心跳回调，收到当前编辑设备的心跳即视为设置成功
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int devId, int devType, String ip) {
                // Only the address is compared. mCurEditDev is replaced by each SetGroupAddrTask
                // constructor, so only the device of the latest move can set the flag.
                if (mCurEditDev != null && devId == mCurEditDev.addr) {
                    isOk = true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        reloadData();
    }

    /**
     * Called from onResume and, through runOnUiThread, from the background task; the final
     * runOnUiThread runs at once when already on the UI thread.
     */
    private void reloadData() {
        StorageHelper.devQueryByRoomNorSyncBind(mRoomInfo.getId(), mDevListInRoom);

        // The other-devices section is only built for a real room; room 0 (unassigned), floors and
        // phone-B mode add nothing to it here.
        if (mRoomInfo.getId() != 0 && !FloorManageHelper.isFloor(mRoomInfo.getId()) && !StorageHelper.isPhoneB()) {
            mDevListNotInRoom.clear();
            List<DeviceInfo> devList = new ArrayList<>();
            StorageHelper.devQueryAllNorGateway(devList);

            //筛选出不属于该房间的设备
            for (DeviceInfo deviceInfo : devList) {
                // Devices already in this room and gateway AC devices are left out, so neither can
                // be tapped to join it.
                if (deviceInfo.roomId != mRoomInfo.getId() && !BLEControlHelper.isGatewayAc(deviceInfo)) {
                    mDevListNotInRoom.add(deviceInfo);
                }
            }
        }

        //更新数据源，显示属于房间的设备+不属于房间的设备
        mContentList.clear();
        // Headers are added only for non-empty sections. For example, an empty room with 3 other
        // devices yields 4 rows: one header plus 3 device rows.
        if (!mDevListInRoom.isEmpty()) {
            mContentList.add(new Bean(getString(R.string.device_tip_dev_in_room), true));
            for (DeviceInfo deviceInfo : mDevListInRoom) {
                mContentList.add(new Bean(true, deviceInfo));
            }
        }

        if (!mDevListNotInRoom.isEmpty()) {
            mContentList.add(new Bean(getString(R.string.device_tip_dev_not_in_room), false));
            for (DeviceInfo deviceInfo : mDevListNotInRoom) {
                mContentList.add(new Bean(false, deviceInfo));
            }
        }

        //通知房间设备重新加载数据
        EventBus.getDefault().post(new EventRoomListLoaded());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private LinearLayout mRlContent;
    private TextView     mTvName;
    private TextView     mTvState;
    private TextView     mTvDelete;

    @Override
    protected void initView() {
        mRlContent = (LinearLayout) findViewById(R.id.rl_content);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvState = (TextView) findViewById(R.id.tv_state);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The decoration is handed the same mContentList, so it stays aligned with the adapter
        // rows after every reload.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mContentList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 5.0F), 0, 1, 1));
        mRvContent.setAdapter(mAdapter);

        mTvName.setText(R.string.device_room_name);
        mTvState.setText(mRoomInfo.getName());
        // Hides the edit arrow on the name row for the same rooms that setListener leaves
        // unclickable.
        if (mRoomInfo.getId() == 0 || StorageHelper.isPhoneB()) {
            mTvState.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        //点击事件处理，区分设备是在当前房间内还是不属于当前房间的设备
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int type) {
                // Type 1 is MyAdapter.TYPE_DEV; taps on title rows are ignored.
                if (type == 1) {
                    Bean data = mAdapter.getItem(position);

                    // In-room devices cannot be removed from the unassigned room, a floor or in
                    // phone-B mode, which matches the plain device icon onBindViewHolder shows for
                    // them.
                    if (data.isInRoom && (mRoomInfo.getId() == 0 || FloorManageHelper.isFloor(mRoomInfo.getId()) || StorageHelper.isPhoneB())) {
                        return;
                    }

                    // Tapping an in-room device sends it to room 0 (unassigned); tapping any other
                    // device brings it into this room.
                    int newRoomId = data.isInRoom ? 0 : mRoomInfo.getId();

                    List<DeviceInfo> devList = new ArrayList<>();
                    // Devices of the target room are fetched for a case-insensitive name check.
                    // For example, moving "lamp" into a room holding "Lamp" is refused with an
                    // alert and no command is sent.
                    StorageHelper.devQueryByRoom(newRoomId, devList, true);

                    boolean isNameSame = false;

                    for (DeviceInfo deviceInfo : devList) {
                        if (deviceInfo.name.equalsIgnoreCase(data.deviceInfo.name)) {
                            isNameSame = true;
                        }
                    }

                    if (isNameSame) {
                        EAlertUtils.showSimpleDialog(getString(R.string.alert_device_move_name_conflict), null);
                    } else {
                        // Taps are ignored while a move is running; onPostExecute clears the flag.
                        if (!mAsyncTaskFlag) {
                            mAsyncTaskFlag = true;
                            new SetGroupAddrTask(data.deviceInfo, newRoomId).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void setListener() {
        //只有可修改的房间才能修改房间名称和删除
        if (!StorageHelper.isPhoneB() && mRoomInfo.getId() != 0) {
            mRlContent.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    EActivityStartHelper.build(mActivity, RoomEditNameActivity.class)
                            .withParcelable(FLAG_DATA, mRoomInfo)
                            .navigation();
                }
            });

            mTvDelete.setVisibility(View.VISIBLE);
            mTvDelete.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    //房间有设备不能删除
                    if (mDevListInRoom.isEmpty()) {
                        // The room is deleted only after the positive button, and the screen then
                        // closes.
                        EAlertUtils.showSimpleDialog(getString(R.string.room_delete_tips), R.string.common_sure, R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StorageHelper.roomDelete(mRoomInfo);
                                back();
                            }
                        }, null);
                    } else {
                        EAlertUtils.showSimpleDialog(getString(R.string.room_delete_tips_has_dev), null);
                    }
                }
            });
        }


    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_room_detail;
    }

    /**
     * Reads mContentList directly, so the in-place rebuild in reloadData plus notifyDataSetChanged
     * is enough to refresh it.
     */
    class MyAdapter extends EBaseRecyclerAdapter<Bean> {
        public static final int TYPE_DEV   = 1;
        public static final int TYPE_TITLE = 2;

        public MyAdapter() {
            super(mContentList);
        }

        @Override
        protected int layoutId(int type) {
            // Unknown types fall back to 0; getItemViewType only yields the two known types.
            int layout = 0;
            switch (type) {
                case TYPE_DEV:
                    layout = R.layout.item_dev_room_detail;
                    break;
                case TYPE_TITLE:
                    layout = R.layout.item_room_detail_title;
                    break;
                default:
                    break;
            }
            return layout;
        }

        @Override
        public int getItemViewType(int position) {
            Bean data = getItem(position);

            // A Bean made with the tip constructor has no device, and that is what marks it as a
            // header.
            if (data.deviceInfo == null) {
                return TYPE_TITLE;
            } else {
                return TYPE_DEV;
            }
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Bean data = getItem(position);

            int itemType = getItemViewType(position);

            switch (itemType) {
                case TYPE_DEV:
                    DeviceInfo deviceInfo = data.deviceInfo;
                    if (data.isInRoom) {
                        holder.setText(R.id.tv_name, deviceInfo.name);
                        holder.setVisible(R.id.iv_drag, false);
                        holder.setVisible(R.id.tv_state, false);
                        holder.setVisible(R.id.tv_room, false);
                        // Where removal is blocked, the device's own icon replaces the delete
                        // icon.
                        if (mRoomInfo.getId() == 0 || FloorManageHelper.isFloor(mRoomInfo.getId()) || StorageHelper.isPhoneB()) {
                            holder.setImageResource(R.id.iv_select, deviceInfo.parseIcon());
                        } else {
                            holder.setImageResource(R.id.iv_select, R.mipmap.icon_dev_del);
                        }
                    } else {
                        holder.setText(R.id.tv_name, deviceInfo.name);

                        RoomInfo roomInfo = BLEControlHelper.getInstance().getRoomById(deviceInfo.roomId);
                        if (roomInfo != null) {
                            RoomInfo floorInfo = FloorManageHelper.getFloorByRoomId(deviceInfo.roomId);
                            // A room belonging to a different floor shows as "floor | room". A
                            // floor itself, or a room with no floor, shows just its name, and room
                            // 0 shows the unassigned text.
                            if (floorInfo != null && roomInfo.getId() != floorInfo.getId()) {
                                holder.setText(R.id.tv_state, roomInfo.getId() == 0 ? getString(R.string.device_unassigned_room) : String.format("%s | %s ", floorInfo.getName(), roomInfo.getName()));
                            } else {
                                holder.setText(R.id.tv_state, roomInfo.getId() == 0 ? getString(R.string.device_unassigned_room) : roomInfo.getName());
                            }
                        }

                        holder.setVisible(R.id.iv_drag, false);
                        holder.setVisible(R.id.tv_state, true);
                        holder.setVisible(R.id.tv_room, (mRoomInfo.getId() == 0) ? true : false);
                        holder.setImageResource(R.id.iv_select, R.mipmap.icon_dev_add_green);
                    }
                    break;
                case TYPE_TITLE:
                    holder.setText(R.id.tv_hint, data.tip);
                    //在房间内显示编辑按钮
                    if (data.isInRoom) {
                        // The edit link appears only on the in-room header and opens batch removal
                        // for this room.
                        holder.setVisible(R.id.tv_edit, true);
                        holder.setOnClickListener(R.id.tv_edit, new OnSingleClickListener() {
                            @Override
                            public void doOnClick(View v) {
                                //跳转至房间内设备编辑
                                EActivityStartHelper.build(mActivity, RoomDevBatchDeleteActivity.class)
                                        .withParcelable(FLAG_DATA, mRoomInfo)
                                        .navigation();
                            }
                        });
                    } else {
                        holder.setVisible(R.id.tv_edit, false);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One list row: a header (tip set, deviceInfo null) or a device; isInRoom names the section it
     * belongs to.
     */
    static class Bean {
        public boolean    isInRoom;
        public String     tip;
        public DeviceInfo deviceInfo;

        public Bean(String tip, boolean isInRoom) {
            this.tip = tip;
            this.isInRoom = isInRoom;
        }

        public Bean(boolean isInRoom, DeviceInfo deviceInfo) {
            this.isInRoom = isInRoom;
            this.deviceInfo = deviceInfo;
        }
    }

    /**
     * Created per task in onPreExecute; its concrete class decides how onPostExecute reports a
     * failed move.
     */
    private       Dialog     mProgressDialog;
    /**
     * Copy of the device being moved, with the target room set; the heartbeat callback compares
     * its address.
     */
    private       DeviceInfo mCurEditDev;
    /**
     * Room the device left, passed with the new room to NewFixedGroupHelper.refreshRoomGroupAdd.
     */
    private       int        mOldRoomId;

    /**
     * isOk is written by the heartbeat callback and polled by doInBackground on another thread, so
     * volatile keeps the write visible.
     */
    private volatile boolean isOk               = false;
    /**
     * Set on tap and in onPreExecute, cleared in onPostExecute.
     */
    private volatile boolean mAsyncTaskFlag     = false;

    /**
    * 设置设备组别
    */
    class SetGroupAddrTask extends AsyncTask<Integer, Void, Boolean> {

        private DeviceInfo mDevInfo;
        private int        mRoomId;


        /**
         * Clones the device so mCurEditDev can carry the target room while mDevInfo keeps its old
         * room until the move is confirmed or stored.
         */
        public SetGroupAddrTask(DeviceInfo deviceInfo, int roomId) {
            mDevInfo = deviceInfo;
            mRoomId = roomId;
            try {
                mCurEditDev = mDevInfo.clone();
                mCurEditDev.roomId = roomId;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Picks the progress dialog by device kind: wake-up devices, lights (whose dialog has two
        // buttons for its fail view), or the generic BLProgressDialog.
        if (BLEControlHelper.isNeedWakeUp(mDevInfo)) {
            mProgressDialog = ESaveProgressDialog.createDialog(mActivity, mDevInfo.getType());
        } else if (BLEControlHelper.isLight(mDevInfo.getType())) {
            // First button stores the new room locally without a heartbeat, with the same scene
            // and group updates as a confirmed move.
            mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    mProgressDialog.dismiss();

                    mOldRoomId = mDevInfo.roomId;
                    mDevInfo.roomId = mRoomId;
                    StorageHelper.devUpdate(mDevInfo);
                    //修改房间id，清除设备类型的场景
                    StorageHelper.deleteDevSceneByDidAndRoom(mDevInfo);
                    //定时，事件，即时定时房间号修改
                    NewFixedGroupHelper.refreshRoomGroupAdd(mDevInfo,mOldRoomId,mDevInfo.roomId);
                    reloadData();
                }
            }, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // Second button starts a fresh task for the same move; its onPreExecute raises
                    // mAsyncTaskFlag again.
                    mProgressDialog.dismiss();

                    //重新设置设备组别
                    new SetGroupAddrTask(mDevInfo, mRoomId)
                            .executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                }
            });
        } else {
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
        }

        mProgressDialog.show();
        // Reset before the background loop starts, so a heartbeat from an earlier move cannot
        // confirm this one.
        isOk = false;
        mAsyncTaskFlag = true;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // Beacon devices are only updated locally and no command is sent. The room is stored
        // here, so the dialog simply closes.
        if (BLEFastconHelper.isBeaconDev(mDevInfo.getType())) {
            isOk = true;

            mOldRoomId = mDevInfo.roomId;
            mDevInfo.roomId = mRoomId;
            StorageHelper.devUpdate(mDevInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            });
        } else if (BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE() ||
                BLSBleLight.startBleReceiveService()) {
            // Each attempt sends the command once, then polls isOk nine times 100 ms apart. A
            // non-light therefore waits up to about 10 × 0.9 s = 9 s, and a light about 5 × 0.9 s
            // = 4.5 s.
            int tryCountEachTime = 10;
            if (BLEControlHelper.isLight(mDevInfo.getType())) {
                tryCountEachTime = 5;
            }

            for (int i = 0; i < tryCountEachTime; i++) {
                boolean controlOk = BLEControlHelper.getInstance().controlSetGroupAddr(mDevInfo.addr, mRoomId);
                // A failed send stops at once with false, which closes the dialog without a
                // failure alert.
                if (!controlOk) {
                    return false;
                }

                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        // The room is stored only once the heartbeat confirms, so a move that got
                        // no answer leaves mDevInfo.roomId unchanged.
                        mOldRoomId = mDevInfo.roomId;
                        mDevInfo.roomId = mRoomId;
                        StorageHelper.devUpdate(mDevInfo);
                        //修改房间id，清除设备类型的场景
                        StorageHelper.deleteDevSceneByDidAndRoom(mDevInfo);
                        //定时，事件，即时定时房间号修改
                        NewFixedGroupHelper.refreshRoomGroupAdd(mDevInfo,mOldRoomId,mDevInfo.roomId);
                        // Posted to the UI thread so the adapter's list is rebuilt where it is read.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadData();
                            }
                        });

                        return true;
                    }
                }
            }

            // Also reached when no heartbeat came. onPostExecute tells the two cases apart by
            // whether the new room was stored, not by this result.
            return true;
        } else {
            // Reached when the gateway debug bypass does not apply and the BLE receive service did
            // not start; onPostExecute then only closes the dialog.
            return false;
        }

        // Reached from the beacon branch, which already stored the room, so onPostExecute just
        // closes the dialog.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Cleared first, so taps are accepted again whatever the outcome.
        mAsyncTaskFlag = false;
        if (!result) {
            mProgressDialog.dismiss();
        } else {
            // A stored room means success. Otherwise lights get the dialog's fail view with the
            // two buttons wired in onPreExecute, and other devices get a failure alert.
            if (mDevInfo.roomId == mRoomId) {
                mProgressDialog.dismiss();
            } else {
                if (mProgressDialog instanceof ELightProgressDialog) {
                    ((ELightProgressDialog) mProgressDialog).showFailView(true);
                } else {
                    BLEControlHelper.getInstance().showOprFailAlert(mActivity);
                    mProgressDialog.dismiss();
                }
            }
        }
    }
}

    //房间更新通知更新名称
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomChange event) {
        // Replaces the room object, so later moves and the screens opened from here use the
        // renamed data.
        mRoomInfo = event.mRoomInfo;
        mTvState.setText(mRoomInfo.getName());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with startBleReceiveService in doInBackground.
        BLSBleLight.stopBleReceiveServiceDelay();
        // Cleared because the anonymous callback holds a reference to this activity.
        BLSBleLight.setOnHeartBeatCallback(null);
        EventBus.getDefault().unregister(this);
    }
}
