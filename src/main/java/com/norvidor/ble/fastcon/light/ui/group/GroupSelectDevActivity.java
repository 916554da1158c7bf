/*
 * Lets the user pick devices to create a fixed group, add devices to it, or remove devices from
 * it. The mode comes from the FLAG_ACTION extra. initData reads the group and the current room.
 * initView builds a multi-select list over mRoomDevList. setListener wires the room picker, which
 * reloads that list. The commit button starts SendCmdTask. That task edits
 * mGroupInfo.containDidList, sends the Bluetooth group command and waits for its reported send
 * time, then saves or deletes the stored group and leaves the screen.
 */
package com.norvidor.ble.fastcon.light.ui.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.SimpleCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLECurtainHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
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
import java.util.List;
import java.util.Locale;

public class GroupSelectDevActivity extends ETitleActivity {

    /**
     * Values for the FLAG_ACTION extra; the chosen value decides what the list shows, the label of
     * the commit button and which group command is sent.
     */
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_APPEND = 2;
    public static final int ACTION_DELETE = 3;

    /**
     * Intent extra keys: FLAG_DATA carries the parcelable FixedGroupInfo being edited, FLAG_ACTION
     * one of the ACTION_* codes.
     */
    public static final String FLAG_DATA   = "FLAG_DATA";
    public static final String FLAG_ACTION = "FLAG_ACTION";

    private       TextView          mTvRoom;
    private RecyclerView    mRvSceneFixed;
    private TextView        mTvSelectAll;
    private ClickTextView   mTvBatchCtrl;
    /**
     * The same list instance backs the adapter and the divider decoration, so every refresh clears
     * and refills it in place instead of replacing it.
     */
    private ArrayList<DeviceInfo> mRoomDevList     = new ArrayList<>();
    private RoomInfo          mCurRoom;
    private MyAdapter       mAdapter;
    private FixedGroupInfo  mGroupInfo;
    private TextView        mTvStatistics;
    private int             mAction                = ACTION_CREATE;


    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_batch_select;
    }

    @Override
    protected void initData() {
        // mCurRoom and mGroupInfo are read here and dereferenced later by refreshDevList and
        // setListener; without a FLAG_DATA extra, getParcelableExtra returns null and mGroupInfo
        // stays null.
        mCurRoom = RoomCacheHelper.getRoomInfo();
        mGroupInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mAction = getIntent().getIntExtra(FLAG_ACTION, ACTION_CREATE);
        setTitleView();
    }

    private void setTitleView() {
        // ACTION_APPEND and ACTION_DELETE share the edit title; only creation gets the add title.
        if (mAction != ACTION_CREATE){
            setTitle(R.string.common_edit_group_device);
        }else{
            setTitle(R.string.common_add_group_device);
        }
    }

    private void refreshDevList() {
        // Create and append list candidate devices from the chosen room, while delete lists only
        // the group's current members.
        if (mAction == ACTION_CREATE || mAction == ACTION_APPEND) {
            if (mAction == ACTION_CREATE){
                // Emptying the membership first means filterGroupAbility drops no device for being
                // a member, so a new group can draw on every capable device in the room.
                mGroupInfo.containDidList.clear();
            }
            getDevInSelectedRoom();
        } else if (mAction == ACTION_DELETE) {
            mRoomDevList.clear();
            mRoomDevList.addAll(NewFixedGroupHelper.getContainDevList(mGroupInfo));
        }
        if (null != mAdapter) {
            // Selection is reset because its positions would otherwise point at different devices
            // once the list contents change.
            mAdapter.selectAll(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getDevInSelectedRoom() {
        // The query fills mRoomDevList, passed as an output argument, with the room's devices of
        // the group's kind; filtering and reordering then work on that same list.
        StorageHelper.devQueryForRoomAndGroupType(mCurRoom.getId(), mGroupInfo.kind, mRoomDevList);
        filterGroupAbility(mRoomDevList);
        // 已加入其他分组的设备排在列表后面
        if (mAction == ACTION_APPEND || mAction == ACTION_CREATE){
            // Stable split: devices in no stored group keep their order and come first, then those
            // already grouped. For example, A(grouped), B, C(grouped) becomes B, A, C.
            List<FixedGroupInfo> list = StorageHelper.groupQueryAll();
            List<DeviceInfo> containGroup = new ArrayList<>();
            List<DeviceInfo> car = new ArrayList<>();
            for (DeviceInfo info : mRoomDevList){
                if(!isContain(list, info.did)){
                    car.add(info);
                }else{
                    containGroup.add(info);
                }
            }
            mRoomDevList.clear();
            mRoomDevList.addAll(car);
            mRoomDevList.addAll(containGroup);
        }
    }

    /**
     * Linear scan over every stored group's DID list; true as soon as any group contains the DID.
     */
    private boolean isContain(List<FixedGroupInfo> list, String did){
        for (FixedGroupInfo info : list){
            if (info.containDidList.contains(did)){
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only devices that support fixed groups and are not yet in mGroupInfo, then copies the
     * result back into the caller's list. In append mode this hides existing members, so only new
     * candidates are offered.
     */
    private void filterGroupAbility(List<DeviceInfo> list) {
        List<DeviceInfo> temp = new ArrayList<>();
        for (DeviceInfo d : list) {
            if (d.supportFixedGroup()) {
                if (!mGroupInfo.containDidList.contains(d.did)) {
                    temp.add(d);
                }
            }
        }
        list.clear();
        list.addAll(temp);
    }

    @Override
    protected void initView() {
        mTvRoom = findViewById(R.id.tv_room);
        mRvSceneFixed = findViewById(R.id.rv_scene_fixed);
        mTvSelectAll = findViewById(R.id.tv_select_all);
        mTvBatchCtrl = findViewById(R.id.tv_batch_ctrl);
        mTvStatistics = findViewById(R.id.tv_statistics);
        mAdapter = new MyAdapter(mRoomDevList);
        mRvSceneFixed.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvSceneFixed.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),mRoomDevList,true,0,EConvertUtils.dip2px(EAppUtils.getApp(),3f),0,1,1));
        mRvSceneFixed.setAdapter(mAdapter);
        mAdapter.setAutoSelect(true);
        mAdapter.setSingleSelectMode(false);
        // Shows the selected count against the list size, for example "… 3/7", after each
        // selection change.
        mAdapter.setOnSelectionChangeListener(new EBaseRecyclerAdapter.OnSelectionChangeListener() {
            @Override
            public boolean onChange() {
                mTvStatistics.setText(String.format(Locale.ENGLISH,"%s %d/%d",getString(R.string.common_added_devices),
                        mAdapter.getSelection().size(),mAdapter.getItemCount()));
                return false;
            }
        });
        if (mAction == ACTION_CREATE){
            mTvBatchCtrl.setText(R.string.common_create_group);
            mTvStatistics.setVisibility(View.VISIBLE);
        }else if(mAction == ACTION_APPEND){
            mTvBatchCtrl.setText(R.string.common_save);
            mTvStatistics.setVisibility(View.VISIBLE);
        }else if(mAction == ACTION_DELETE){
            mTvBatchCtrl.setText(R.string.device_delete_device);
            mTvStatistics.setVisibility(View.GONE);
        }
        mTvSelectAll.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Toggles: if everything is selected it clears the selection, otherwise it selects
                // all; on an empty list 0 equals 0, so it clears.
                if (mAdapter.getSelection().size() == mAdapter.getItemCount()) {
                    mAdapter.selectAll(false);
                } else {
                    mAdapter.selectAll(true);
                }
            }
        });
        mTvBatchCtrl.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Assumes the adapter's selection is returned as an ArrayList; the task later
                // reads DIDs and addresses from it.
                final ArrayList<DeviceInfo> selected = (ArrayList<DeviceInfo>) mAdapter.getSelection();
                if (EListUtils.isEmpty(selected)) {
                    EToastUtils.show(getString(R.string.toast_device_batch_select_null));
                    return;
                }
                // 移除分组内全部设备时，需确认删除该分组
                if (mAction == ACTION_DELETE){
                    boolean limit = false;
                    // Selecting as many devices as the group holds means the group would end up
                    // empty. For example, with 4 members and 4 selected, a confirmation dialog
                    // appears and the commit only runs from its positive button.
                    if(selected.size() >= mGroupInfo.containDidList.size()){
                        limit = true;
                    }
                    if (limit) {
                        EAlertUtils.showSimpleCancelDialog(getString(R.string.common_sure_to_delete_group),
                                getString(R.string.alert_group_remove_all_device), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doCommit(selected);
                            }
                        });
                        return;
                    }
                }
                doCommit(selected);
            }
        });
        refreshDevList();
    }

    /**
     * Runs the group change off the main thread behind a progress dialog. It then waits out the
     * send time reported by BLSBleLight and, on the main thread, saves the result and navigates
     * away.
     */
    class SendCmdTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The send time returned by BLSBleLight, used as a sleep in milliseconds; zero or less is
         * treated as nothing sent and skips all saving.
         */
        private int    sendTime = 0;
        private ArrayList<DeviceInfo> selected;
        private BLProgressDialog mProgressDialog;

        public SendCmdTask(ArrayList<DeviceInfo> selected) {
            this.selected = selected;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (mAction == ACTION_CREATE) {
                // Membership is rebuilt from the selection alone, and the addresses sent match it
                // index for index.
                mGroupInfo.containDidList.clear();
                int[] addr = new int[selected.size()];
                for (int i = 0; i < selected.size(); i++) {
                    addr[i] = selected.get(i).addr;
                    mGroupInfo.containDidList.add(selected.get(i).did);
                }
                sendTime = BLSBleLight.generateFixedGroupWithGroupId(mGroupInfo.fixedId, addr);
            } else if (mAction == ACTION_APPEND) {
                // Adds only DIDs not already present, then sends the whole resulting membership
                // rather than just the new devices. For example, a group holding A and B with C
                // selected sends A, B and C.
                for (int i = 0; i < selected.size(); i++) {
                    if (!mGroupInfo.containDidList.contains(selected.get(i).did)) {
                        mGroupInfo.containDidList.add(selected.get(i).did);
                    }
                }
                ArrayList<DeviceInfo> temp = NewFixedGroupHelper.getContainDevList(mGroupInfo);
                int[] addr = new int[temp.size()];
                for (int i = 0; i < temp.size(); i++) {
                    addr[i] = temp.get(i).addr;
                }
                sendTime = BLSBleLight.generateFixedGroupWithGroupId(mGroupInfo.fixedId, addr);
            } else if (mAction == ACTION_DELETE) {
                // remain is taken from the membership as it is before the selected DIDs are
                // removed below; removeAddr holds only the selected devices' addresses.
                ArrayList<DeviceInfo> temp = NewFixedGroupHelper.getContainDevList(mGroupInfo);
                int remain[] = new int[temp.size()];
                for (int i = 0; i < temp.size(); i++) {
                    remain[i] = temp.get(i).addr;
                }
                int removeAddr[] = new int[selected.size()];
                for (int i = 0; i < selected.size(); i++) {
                    mGroupInfo.containDidList.remove(selected.get(i).did);
                    removeAddr[i] = selected.get(i).addr;
                }
                sendTime = BLSBleLight.removeFixGroupWithGroupId(mGroupInfo.fixedId, removeAddr, remain);
                // 删除固定分组 如果当前分组为主灯模式，则取消当前主灯
                for(DeviceInfo deviceInfo : selected){
                    DevExtendInfoBean infoBean = deviceInfo.parseExtendInfo();
                    if (infoBean.group != null && infoBean.group.main == mGroupInfo.fixedId){
                        for(int i = 0; i <5; i++){
                            // The group id is reduced modulo 256, so fixedId 260 is sent as 4. The
                            // command repeats five times, 400 ms apart, adding about 2 s per
                            // affected device.
                            BLEFastconHelper.getInstance().controlSetGroupMainDev(deviceInfo.addr,mGroupInfo.fixedId % 256, false, false, true);
                            SystemClock.sleep(400);
                        }
                        infoBean.group = null;
                        deviceInfo.modifyExtend(infoBean);
                        StorageHelper.devUpdate(deviceInfo, true);
                    }
                }
            }
            // Sleeping for the reported send time keeps the progress dialog up until the broadcast
            // is expected to have finished.
            if (sendTime > 0) {
                SystemClock.sleep(sendTime);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // With no send time, the dialog just closes and nothing is saved, even though
            // containDidList has already been changed in memory.
            if (sendTime <= 0) {
                mProgressDialog.dismiss();
            } else {
                mProgressDialog.toastShow(getString(R.string.common_exe_success), R.mipmap.icon_success, new SimpleCallback<Boolean>() {
                    @Override
                    public void onCallback(Boolean data) {
                        // A new group is stored and the app returns to MainActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP; if saving fails the screen stays open.
                        if (mAction == ACTION_CREATE) {
                            boolean result =  StorageHelper.groupCreateOrUpdate(mGroupInfo);
                            if (result) {
                                // 返回主页面
                                EActivityStartHelper.build(mActivity, MainActivity.class)
                                        .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation();
                            }
                        } else if (mAction == ACTION_DELETE) {
                            // A group emptied by deletion is removed from storage instead of being
                            // saved empty; otherwise the reduced group is saved and the screen
                            // goes back.
                            if (mGroupInfo.containDidList.size() == 0) {
                                boolean result = StorageHelper.groupDelete(mGroupInfo.fixedId);
                                if (result){
                                    EActivityStartHelper.build(mActivity, MainActivity.class).navigation();
                                }
                            } else {
                                boolean result  = StorageHelper.groupCreateOrUpdate(mGroupInfo);
                                if (result){
                                    back();
                                }
                            }
                        } else {
                            boolean result  = StorageHelper.groupCreateOrUpdate(mGroupInfo);
                            if (result){
                                back();
                            }
                        }
                    }
                });
            }
        }
    }



    private void doCommit(ArrayList<DeviceInfo> selected){
        // Runs on the application's FULL_TASK_EXECUTOR instead of AsyncTask's default executor.
        new SendCmdTask(selected).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    @Override
    protected void setListener() {
        // In delete mode the label is fixed and has no drawable or click listener, because the
        // list shows group members rather than a room.
        if (mAction == ACTION_DELETE) {
            mTvRoom.setText(R.string.common_device_in_group);
            mTvRoom.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            mTvRoom.setText(mCurRoom.getName());
            mTvRoom.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // Popup entries are built in the same order as roomList, so the clicked
                    // position indexes straight back into it.
                    final List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                    ArrayList<TopMiddlePopup.Bean> list = new ArrayList<>();
                    for (RoomInfo room : roomList) {
                        list.add(new TopMiddlePopup.Bean(room.getName(), room.getId(), 2));
                    }
                    new TopMiddlePopup(mActivity, list, new EBaseRecyclerAdapter.OnClickListener() {
                        @Override
                        public void onClick(int position, int itemType) {
                            mCurRoom = roomList.get(position);
                            mTvRoom.setText(mCurRoom.getName());
                            // The group takes the picked room's id, so a later save files it under
                            // that room. In create mode the refresh also clears the membership
                            // chosen so far.
                            mGroupInfo.roomId = mCurRoom.getId();
                            refreshDevList();
                        }
                    }).show(mTvRoom);
                }
            });
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<DeviceInfo> {
        public MyAdapter(List<DeviceInfo> mBeans) {
            super(mBeans, R.layout.item_dev_group);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, final int position) {
            // The base adapter binds first; this method then fills the name, icon, selection mark,
            // room text and per-device test controls.
            super.onBindViewHolder(holder, position);
            final DeviceInfo dev = mBeans.get(position);
            holder.setText(R.id.tv_name, dev.name);
            holder.setImageResource(R.id.iv_type,dev.parseIcon());
            // The mark only reflects isSelected at bind time; selection changes show once the row
            // is rebound.
            holder.setImageResource(R.id.iv_chose_right,isSelected(position) ? R.mipmap.icon_selected : R.mipmap.icon_select_nor);
            if (mAction == ACTION_DELETE){
                // Delete mode hides both control rows. Otherwise the light row shows only for
                // lights and the curtain row only for curtains, by device type.
                holder.setVisible(R.id.rl_light,false);
                holder.setVisible(R.id.rl_curtain,false);
            }else{
                holder.setVisible(R.id.rl_light, BLEControlHelper.isLight(dev.getType()));
                holder.setVisible(R.id.rl_curtain, BLEControlHelper.isCurtain(dev.getType()));
            }

            RoomInfo floorByRoomId = FloorManageHelper.getFloorByRoomId(dev.roomId);
            RoomInfo roomById = BLEControlHelper.getInstance().getRoomById(dev.roomId);
            // Room text is "floor | room" when both are found, otherwise whichever one exists;
            // with neither, tv_room is not set.
            if (floorByRoomId != null) {
                if (roomById != null) {
                    holder.setText(R.id.tv_room, String.format("%s | %s", floorByRoomId.getName(), roomById.getName()));
                } else {
                    holder.setText(R.id.tv_room, floorByRoomId.getName());
                }
            } else {
                if (roomById != null) {
                    holder.setText(R.id.tv_room, roomById.getName());
                }
            }
            holder.setOnClickListener(R.id.tv_on, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // The on and off buttons act on this single device directly, separate from the
                    // selection used for the group command.
                    BLEControlHelper.getInstance().controlLightSingle(dev,true);
                }
            });

            holder.setOnClickListener(R.id.tv_off, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    BLEControlHelper.getInstance().controlLightSingle(dev,false);
                }
            });

            holder.setOnClickListener(R.id.tv_close, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // The three curtain buttons send genMotorCommand with codes 2 (tv_close), 1
                    // (tv_open) and 3 (tv_pause) to this device's address.
                    BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLECurtainHelper.genMotorCommand(2));
                }
            });

            holder.setOnClickListener(R.id.tv_open, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLECurtainHelper.genMotorCommand(1));
                }
            });

            holder.setOnClickListener(R.id.tv_pause, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLECurtainHelper.genMotorCommand(3));
                }
            });
        }
    }
}
