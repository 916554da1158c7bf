/*
 * Lets the user move a device, a fixed group or a linkage into a room chosen from a per-floor
 * list. Three intent extras are checked in the order device, group, linkage, and the first one
 * that is not null decides the branch. A room click writes its id into that object, and the
 * adapter reads the id back to mark the selected room. For a group or linkage, saving stores the
 * object or hands it back to the caller. For a device, saving first checks for a name clash in the
 * target room. SetGroupAddrTask then sends the new room over BLE and waits for a heartbeat, which
 * the callback registered in onCreate reports through the shared isOk flag.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrCommonUtils;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.ui.sensorgroup.SensorGroupEditActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.ELightProgressDialog;
import com.norvidor.ble.fastcon.light.view.ESaveProgressDialog;
import com.norvidor.ble.fastcon.light.view.FloorPopup;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备位置
 */
public class DevLocationActivity extends ETitleActivity {

    /**
     * FLAG_DATA carries a DeviceInfo, FLAG_GROUP a FixedGroupInfo and FLAG_IFTTT an IftttInfo.
     * FLAG_AUTO_SAVE defaults to true when absent.
     */
    public final static String FLAG_DATA            = "FLAG_DATA";
    public final static String FLAG_GROUP           = "FLAG_GROUP";
    public final static String FLAG_AUTO_SAVE       = "FLAG_AUTO_SAVE";
    public final static String FLAG_IFTTT       = "FLAG_IFTTT";

    private RecyclerView mRvContent;
    private MyAdapter    mAdapter;
    private List<RoomInfo> mRoomList = new ArrayList<>();
    private DeviceInfo   mDevInfo;
    /**
     * initView picks the dialog type from the device type. The field stays null when no device was
     * passed.
     */
    private Dialog       mProgressDialog;
    private TextView     mTvTip;
    private String mFromClassName;
    private FixedGroupInfo mGroup;

    private TextView mTvFloor;
    /**
     * Id of the floor whose rooms are listed. It starts from the stored current floor and changes
     * when the user picks another floor.
     */
    private int      mCurrentFloor;

    private boolean mAutoSave;
    private IftttInfo mIftttInfo;


    /**
     * Written by the heartbeat callback and read by the background task and onPostExecute, so it
     * is volatile.
     */
    private volatile boolean isOk = false;

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_loc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback stays registered until onDestroy clears it. Only a heartbeat whose addr
        // equals the edited device's address sets isOk; heartbeats from other devices are ignored.
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int addr, int did, String gid) {
                if (mDevInfo != null && addr == mDevInfo.addr) {
                    isOk = true;
                }
            }
        });

    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        // Compared in onPause with DevAddActivity's simple name.
        mFromClassName = getIntent().getStringExtra("FLAG_FROM");
        mCurrentFloor = StorageHelper.readCurrentFloorRoomId();
        mGroup = getIntent().getParcelableExtra(FLAG_GROUP);
        mAutoSave = getIntent().getBooleanExtra(FLAG_AUTO_SAVE, true);
        mIftttInfo = getIntent().getParcelableExtra(FLAG_IFTTT);
        if(mDevInfo != null){
            // Keeps the starting room so NewFixedGroupHelper can be given both the old room and
            // the new room after a move.
            mOldRoomId = mDevInfo.roomId;
            setTitle(R.string.device_location);
        }else if(mGroup != null){
            setTitle(R.string.group_location);
        }else if(mIftttInfo != null){
            setTitle(R.string.linkage_location);
        }

    }

    @Override
    protected void initView() {
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvFloor = (TextView) findViewById(R.id.tv_floor);
        mTvTip.setText(R.string.device_select_room);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),
                mRoomList, true, true, getResources().getColor(R.color.color_divide_line), 2, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                // Only the in-memory object changes here. Nothing is stored until save, or until
                // the skip button is pressed.
                if(mDevInfo != null){
                    mDevInfo.roomId = mAdapter.getItem(position).getId();
                }else if(mGroup != null){
                    mGroup.roomId = mAdapter.getItem(position).getId();
                }else if(mIftttInfo != null){
                    mIftttInfo.roomId = mAdapter.getItem(position).getId();
                }

                // A full refresh lets both the old and the new room rows update their state
                // marker.
                mAdapter.notifyDataSetChanged();
            }
        });
        if(mDevInfo != null){
            // Devices that need wake-up get ESaveProgressDialog. Lights get ELightProgressDialog
            // with skip and retry buttons. All other devices get a plain progress dialog.
            if(BLEControlHelper.isNeedWakeUp(mDevInfo)){
                mProgressDialog = ESaveProgressDialog.createDialog(mActivity, mDevInfo.getType());
            }else if(BLEControlHelper.isLight(mDevInfo.getType())){
                mProgressDialog = ELightProgressDialog.createDialog(mActivity, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        //跳过
                        mProgressDialog.dismiss();
                        // Skip stores the new room without any confirmation from the device, then
                        // runs the same clean-up as the confirmed path.
                        StorageHelper.devUpdate(mDevInfo);
                        //刷新数据
                        StorageHelper.deleteDevSceneByDidAndRoom(mDevInfo);
                        NewFixedGroupHelper.refreshRoomGroupAdd(mDevInfo,mOldRoomId,mDevInfo.roomId);
                        back();
                    }
                }, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        mProgressDialog.dismiss();
                        // Retry starts a new task. Its onPreExecute shows the dialog again and
                        // resets isOk.
                        new SetGroupAddrTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                });
            }else{
                mProgressDialog = BLProgressDialog.createDialog(mActivity);
            }
        }
        boolean isFloorModeOpen = FloorManageHelper.isFloorModeOpen();
        mTvFloor.setVisibility(isFloorModeOpen ? View.VISIBLE : View.GONE);
        mTvFloor.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                final ArrayList<RoomInfo> floorList = new ArrayList<>();
                StorageHelper.floorQueryAll(floorList);
                FloorPopup floorPopup = new FloorPopup(mActivity, floorList, true, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        RoomInfo selectFloor = floorList.get(position);
                        // The chosen floor is persisted, so later calls to readCurrentFloorRoomId
                        // start from it.
                        StorageHelper.saveCurrentFloorRoomId(selectFloor.getId());
                        mCurrentFloor = selectFloor.getId();
                        reloadData();
                    }
                });
                floorPopup.show(mTvFloor);
            }
        });
    }

    private void reloadData() {
        // Refills mRoomList in place. The adapter and the divider decoration both hold this list,
        // so it must not be replaced with a new instance.
        StorageHelper.roomQueryByFloor(mActivity, mRoomList, mCurrentFloor, mGroup != null);
        // The last argument to roomQueryByFloor is true only when a group is being edited.
        if (FloorManageHelper.isFloorModeOpen()) {
            RoomInfo floor = StorageHelper.roomQueryById(mActivity, mCurrentFloor);
            if (floor != null) {
                mTvFloor.setText(floor.getName());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setListener() {
        setRightOnClickListener(R.string.common_save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if(mDevInfo != null){
                    // Devices matched by checkCameraDevice, or with type 44063, are only stored.
                    // No BLE command is sent.
                    if (MrCommonUtils.checkCameraDevice(mDevInfo) || mDevInfo.getType() == 44063){
                        //直接更新
                        StorageHelper.devUpdate(mDevInfo);
                        back();
                    }else {
                        List<DeviceInfo> devices = new ArrayList<>();
                        // Collects the devices already in the target room so a name clash can be
                        // detected.
                        StorageHelper.devQueryByRoom(mDevInfo.roomId, devices, true);
                        boolean hasDevice = false;
                        for (DeviceInfo device : devices) {
                            // A clash is a device with a different address and the same name
                            // ignoring case, such as "Lamp" and "lamp". The device itself is
                            // excluded by its address.
                            if (device.addr != mDevInfo.addr && device.name.equalsIgnoreCase(mDevInfo.name)) {
                                hasDevice = true;
                            }
                        }
                        if (hasDevice) {
                            EAlertUtils.showSimpleDialog(getString(R.string.alert_device_move_name_conflict), null);
                        } else {
                            new SetGroupAddrTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                        }
                    }
                }else if(mGroup != null){
                    // With auto save on, the screen closes only when groupCreateOrUpdate returns
                    // true. Otherwise it stays open.
                    if(mAutoSave){
                        if(StorageHelper.groupCreateOrUpdate(mGroup)){
                            back();
                        }
                    }else{
                        // With auto save off, the edited group goes back to the caller under
                        // SensorGroupEditActivity's key.
                        Intent intent = new Intent();
                        intent.putExtra(SensorGroupEditActivity.TAG_SENSOR_GROUP_INFO, mGroup);
                        setResult(Activity.RESULT_OK, intent);
                        back();
                    }
                }else if(mIftttInfo != null){
                    // The edited linkage is left in the shared cache. The result intent carries no
                    // data.
                    BLIftttCacheHelper.setCurEditIftttInfo(mIftttInfo);
                    setResult(Activity.RESULT_OK);
                    back();
                }
            }
        });
    }

    /**
     * Used only for device edits. The returned Boolean tells whether sending could proceed, and
     * isOk tells whether the device confirmed. onPostExecute combines the two.
     */
    class SetGroupAddrTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
            // Reset before the background work starts, so a heartbeat from an earlier attempt is
            // not counted.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {

            // Beacon and smart pad types only need a storage update, with no BLE command.
            if (BLEFastconHelper.isBeaconDev(mDevInfo.getType())
                            || BLEFastconHelper.isSmartPad(mDevInfo.getType())) {
                //虚拟设备直接修改房间号
                isOk = true;
                StorageHelper.devUpdate(mDevInfo);
                return true;
            } else if (BLEControlHelper.isSyncBindPanel(mDevInfo.getType())) {
                // Sync-bind panels get a single command with no heartbeat wait. isOk is set
                // straight away, and there is a 1.5 s pause before storing.
                BLEControlHelper.getInstance().controlSetGroupAddr(mDevInfo.addr, mDevInfo.roomId);
                isOk = true;
                SystemClock.sleep(1500);
                StorageHelper.devUpdate(mDevInfo);
                //刷新数据
                StorageHelper.deleteDevSceneByDidAndRoom(mDevInfo);
                NewFixedGroupHelper.refreshRoomGroupAdd(mDevInfo,mOldRoomId,mDevInfo.roomId);
                return true;
            } else if ((BLEFastconHelper.getInstance().isGatewayRemoteDebugMode() && !BLEFastconHelper.getInstance().isGatewayRemoteDebugModeSendBLE())
                            || BLSBleLight.startBleReceiveService()){
                // Up to 5 sends, each followed by up to 9 checks 100 ms apart, so the task gives
                // up after about 4.5 s of polling.
                for(int i = 0; i < 5;i++){
                    boolean control = BLEControlHelper.getInstance().controlSetGroupAddr(mDevInfo.addr, mDevInfo.roomId);
                    if(!control){
                        // A failed send ends the whole task. onPostExecute then only dismisses the
                        // dialog.
                        return false;
                    }
                    // wait up to ~900 ms for the device heartbeat before resending
                    for(int j = 0;j < 9;j++){
                        SystemClock.sleep(100);
                        if (isOk) {
                            StorageHelper.devUpdate(mDevInfo);
                            //刷新数据
                            StorageHelper.deleteDevSceneByDidAndRoom(mDevInfo);
                            NewFixedGroupHelper.refreshRoomGroupAdd(mDevInfo,mOldRoomId,mDevInfo.roomId);
                            return true;
                        }
                    }

                }
                // Reached when no heartbeat arrived in any round. Returning true with isOk still
                // false leads onPostExecute to the failure view.
                return true;
            }else {
                return false;
            }


        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the result is false, the dialog is dismissed and the screen stays. If it is true
            // and isOk is set, the dialog is dismissed and the screen closes. If it is true
            // without isOk, the light dialog shows its fail view with skip and retry; any other
            // dialog is dismissed.
            if(!result){
                mProgressDialog.dismiss();
            }else{
                if (isOk) {
                    mProgressDialog.dismiss();
                    back();
                } else {
                    if(mProgressDialog instanceof ELightProgressDialog){
                        ((ELightProgressDialog)mProgressDialog).showFailView(true);
                    }else{
                        mProgressDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so the room list and floor label reflect changes made elsewhere.
        reloadData();
    }

    /**
     * The room the device was in when the screen opened. It is set in initData.
     */
    private int mOldRoomId;

    @Override
    protected void onPause() {
        super.onPause();
        // The BLE receive service keeps running when this screen was opened from DevAddActivity.
        // Otherwise a delayed stop is requested.
        if(!DevAddActivity.class.getSimpleName().equals(mFromClassName)){
            BLSBleLight.stopBleReceiveServiceDelay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback so heartbeats no longer reach this activity once it is destroyed.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    class MyAdapter extends EBaseRecyclerAdapter<RoomInfo> {

        public MyAdapter() {
            super(mRoomList, R.layout.item_location);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).getName());
            if (mDevInfo != null) {
                // The marker shows on the room whose id equals the edited object's roomId. The
                // same device, group, linkage order applies here.
                holder.setVisible(R.id.tv_state, getItem(position).getId() == mDevInfo.roomId);
            }else if(mGroup != null){
                holder.setVisible(R.id.tv_state, getItem(position).getId() == mGroup.roomId);
            }else if(mIftttInfo != null){
                holder.setVisible(R.id.tv_state, getItem(position).getId() == mIftttInfo.roomId);
            }
        }

    }

}
