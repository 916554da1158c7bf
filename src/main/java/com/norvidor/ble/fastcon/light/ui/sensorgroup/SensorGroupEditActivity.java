/*
 * Lets the user build or edit a sensor group, shown as a list with a title row, one row per
 * contained device and a trailing add row. Results from the name, location and device-selection
 * screens come back through onActivityResult and replace mSensorGroup. For an existing group,
 * device changes are stored at once. A new group is stored only through the save action or the
 * exit dialog. Removing a device sends a BLE command through the group's first sensor and then
 * re-sends the removed device's radar settings. Heartbeat receiving runs from initView until
 * onDestroy.
 */
package com.norvidor.ble.fastcon.light.ui.sensorgroup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VRadarSceneBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.BLEHeartBeatTaskHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevLocationActivity;
import com.norvidor.ble.fastcon.light.ui.group.GroupEditNameActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class SensorGroupEditActivity extends ETitleActivity {

    /**
     * Request codes that onActivityResult uses to tell the name, device-selection and location
     * results apart.
     */
    private static final int CODE_CHANGE_NAME = 111;
    public static final int CODE_SELECT_DEV = 112;
    public static final int CODE_SELECT_LOC = 113;
    /**
     * Intent extra keys. TAG_SENSOR_GROUP_INFO is also the key under which the device-selection
     * and location screens return the updated group.
     */
    public static String TAG_SENSOR_GROUP_INFO = "TAG_SENSOR_GROUP_INFO";
    public static String TAG_SENSOR_IS_NEW = "TAG_SENSOR_IS_NEW";

    private TextView mTvName;
    private TextView mTvRoom;
    private RecyclerView mRvContent;

    private LinearLayout mRlName;
    private LinearLayout mRlRoom;

    /**
     * The working group. onActivityResult reassigns it from child-screen results rather than
     * mutating it, so the current state is always read through this field.
     */
    private FixedGroupInfo mSensorGroup;
    /**
     * Controls whether the name and room rows and the save button appear, whether device changes
     * are stored immediately, and whether back may prompt before leaving.
     */
    private boolean mIsNew = false;
    private BLProgressDialog mProgressDialog;

    /**
     * Rebuilt from mSensorGroup on every refreshView.
     */
    private List<DeviceInfo> mSensorListInGroup = new ArrayList<>();
    private MyDevAdapter mAdapter;
    /**
     * This one instance is handed to the adapter and to the divider decoration. refreshView clears
     * and refills it instead of replacing it, so both keep seeing the current rows.
     */
    private List<Bean> mContentList = new ArrayList<>();
    /**
     * JSON snapshot of the group taken at the end of initView. back compares against it to detect
     * unsaved edits.
     */
    private String mOriginGroupInfo = "";

    @Override
    protected void initData() {
        mSensorGroup = getIntent().getParcelableExtra(TAG_SENSOR_GROUP_INFO);
        mIsNew = getIntent().getBooleanExtra(TAG_SENSOR_IS_NEW, false);
        // With no group in the intent, a default group is built for the current room and treated
        // as new, whatever the boolean extra says.
        if (mSensorGroup == null) {
            mSensorGroup = new FixedGroupInfo();
            mSensorGroup.roomId = RoomCacheHelper.getRoomId();
            mSensorGroup.name = getString(R.string.default_sensor_group_name);
            mSensorGroup.kind = 7;
            mIsNew = true;
        }
    }

    /**
     * Row layout after a rebuild: title at position 0, devices at 1..n, add row last. With two
     * devices the list is [title, dev A, dev B, add], so position 1 holds the first device
     * returned by getContainDevList.
     */
    private void refreshView() {
        mSensorListInGroup = NewFixedGroupHelper.getContainDevList(mSensorGroup);
        mContentList.clear();
        mContentList.add(new Bean(MyDevAdapter.TYPE_TITLE_DEV));
        for (DeviceInfo deviceInfo : mSensorListInGroup) {
            mContentList.add(new Bean(MyDevAdapter.TYPE_DEV, deviceInfo));
        }
        mContentList.add(new Bean(MyDevAdapter.TYPE_ADD_DEV));
        // Full rebind, because rows can be added, removed or reordered in one refresh.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        mTvName = findViewById(R.id.tv_name);
        mTvRoom = findViewById(R.id.tv_room);
        mRvContent = findViewById(R.id.rv_panel);
        mRlName = findViewById(R.id.rl_name);
        mRlRoom = findViewById(R.id.rl_room);

        // Shared by all heartbeat sends on this screen.
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        mTvName.setText(mSensorGroup.name);
        // If the room id has no match, the room label keeps its layout default.
        RoomInfo room = BLEControlHelper.getInstance().getRoomById(mSensorGroup.roomId);
        if (room != null) {
            mTvRoom.setText(room.getName());
        }

        mAdapter = new MyDevAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The decoration reads the same row list; the 5 dp spacing is converted to pixels for the
        // current display.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mContentList, true, true,
                0, EConvertUtils.dip2px(EAppUtils.getApp(), 5.0F), 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
        refreshView();
        // The name and room rows, and the screens they open, are reachable only while creating a
        // group.
        mRlName.setVisibility(mIsNew ? View.VISIBLE : View.GONE);
        mRlRoom.setVisibility(mIsNew ? View.VISIBLE : View.GONE);
        BLEControlHelper.getInstance().checkLocationPerm();
        // Taken after all setup, so only later edits (name, room, devices) make the JSON differ.
        mOriginGroupInfo = JSON.toJSONString(mSensorGroup);

        setTitle(mIsNew ? R.string.common_create_group : R.string.group_device_manage);
        BLEHeartBeatTaskHelper.startReceive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLEHeartBeatTaskHelper.stopReceive();
    }

    @Override
    protected void back() {
        // Changes to an existing group are stored as they happen, so there is nothing to confirm
        // on leaving.
        if (!mIsNew) {
            finish();
            return;
        }
        // Compares by serialized content, so a replaced group object with identical fields counts
        // as unchanged.
        if (!JSON.toJSONString(mSensorGroup).equals(mOriginGroupInfo)) {
            EAlertUtils.showSimpleDialog(getString(R.string.alert_exit_sensor_group), R.string.common_save,
                    R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishAfterSave();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel branch undoes the BLE bindings made while the new group
                            // was being built, then leaves without storing it.
                            if (mProgressDialog == null) {
                                mProgressDialog = BLProgressDialog.createDialog(mActivity);
                            }
                            BLEHeartBeatTaskHelper.sendNorHeartbeat(mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {

                                @Override
                                public boolean onExe() {
                                    // No sensors were bound, so nothing needs to be undone
                                    if (mSensorGroup.containDidList.isEmpty()) {
                                        return true;
                                    }
                                    // The first id in containDidList is the main sensor; every
                                    // unbind command goes through its address.
                                    DeviceInfo mainSensor = StorageHelper.devQueryById(mSensorGroup.containDidList.get(0));
                                    if (mainSensor == null) {
                                        // Without the main sensor no unbind can be sent, so the
                                        // stored group is deleted by fixedId and that result is
                                        // reported.
                                        return StorageHelper.groupDelete(mSensorGroup.fixedId);
                                    }
                                    // Unbind every secondary sensor from the main one and restore its own radar settings
                                    for (int i = 1; i < mSensorGroup.containDidList.size(); i++) {
                                        DeviceInfo deviceInfo = StorageHelper.devQueryById(mSensorGroup.containDidList.get(i));
                                        if (deviceInfo == null) {
                                            continue;
                                        }
                                        VRadarSceneBean vRadarSceneBean = deviceInfo.parseExtendInfo().radarScene;
                                        // Falls back to a default scene for the device's room when
                                        // none is stored or its onoff value is above 1.
                                        if (vRadarSceneBean == null || vRadarSceneBean.onoff > 1) {
                                            vRadarSceneBean = new VRadarSceneBean(deviceInfo.roomId);
                                        }
                                        // Each unbind plus radar pair is sent three times with 300
                                        // ms pauses. That is about 1.8 s of sleeping per secondary
                                        // device, so two secondaries take roughly 3.6 s on the
                                        // calling thread.
                                        for (int j = 0; j < 3; j++) {
                                            BLEFastconHelper.getInstance().controlSensorGroupSet(mainSensor.addr, deviceInfo.addr, 1, 60, true, true);
                                            SystemClock.sleep(300);
                                            BLEControlHelper.getInstance().controlSet24gRadarParam(deviceInfo, vRadarSceneBean);
                                            SystemClock.sleep(300);
                                        }
                                    }
                                    return true;
                                }

                                @Override
                                public void onResult(boolean isOk) {
                                    // Finishes whatever isOk reports.
                                    finish();
                                }
                            });
                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    protected void setListener() {
        // Only a new group gets an explicit save button; existing groups are stored from
        // onActivityResult and the delete flow.
        if (mIsNew) {
            setRightOnClickListener(R.string.common_save, new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    finishAfterSave();
                }
            });
        }
        mRlName.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The new name comes back under CODE_CHANGE_NAME as a string in FLAG_DATA.
                EActivityStartHelper.build(mActivity, GroupEditNameActivity.class)
                        .withParcelable("FLAG_DATA", mSensorGroup)
                        .withBoolean("FLAG_AUTO_SAVE", false)
                        .navigation(CODE_CHANGE_NAME);
            }
        });
        mRlRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The updated group comes back under CODE_SELECT_LOC in TAG_SENSOR_GROUP_INFO.
                EActivityStartHelper.build(mActivity, DevLocationActivity.class)
                        .withParcelable("FLAG_GROUP", mSensorGroup)
                        .withBoolean("FLAG_AUTO_SAVE", false)
                        .navigation(CODE_SELECT_LOC);
            }
        });
    }

    /**
     * With devices present, the group is stored and the screen closed only when the main sensor is
     * found in storage; otherwise nothing happens and the screen stays open. With no devices
     * nothing is stored. FLAG_ACTIVITY_CLEAR_TOP brings MainActivity forward and clears the
     * activities above it.
     */
    private void finishAfterSave() {
        if (!mSensorGroup.containDidList.isEmpty()) {
            DeviceInfo mainSensor = StorageHelper.devQueryById(mSensorGroup.containDidList.get(0));
            if (mainSensor != null) {
                // The group id is derived from the main sensor's address
                mSensorGroup.fixedId = mainSensor.addr + 1792;
                StorageHelper.groupCreateOrUpdate(mSensorGroup);
                EActivityStartHelper.build(mActivity, MainActivity.class)
                        .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation();
                finish();
            }
        } else {
            EActivityStartHelper.build(mActivity, MainActivity.class)
                    .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation();
            finish();
        }
    }

    /**
     * Passes the current group in; the edited group returns under CODE_SELECT_DEV.
     */
    private void gotoSelectDevActivity() {
        EActivityStartHelper.build(mActivity, SensorGroupSelectDevActivity.class)
                .withParcelable("FLAG_DATA", mSensorGroup)
                .navigation(CODE_SELECT_DEV);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch ignores resultCode and acts only when a result intent is present.
        if (requestCode == CODE_CHANGE_NAME && data != null) {
            String roomName = data.getStringExtra("FLAG_DATA");
            mSensorGroup.name = roomName;
            mTvName.setText(roomName);
        } else if (requestCode == CODE_SELECT_DEV && data != null) {
            FixedGroupInfo group = data.getParcelableExtra(TAG_SENSOR_GROUP_INFO);
            // Replaces the whole group, so refreshView must follow to rebuild the rows from it.
            mSensorGroup = group;
            refreshView();
            // A new group is not stored here; it waits for the save action or the exit dialog.
            if (!mIsNew) {
                StorageHelper.groupCreateOrUpdate(mSensorGroup);
            }
        } else if (requestCode == CODE_SELECT_LOC && data != null) {
            FixedGroupInfo group = data.getParcelableExtra(TAG_SENSOR_GROUP_INFO);
            mSensorGroup = group;
            // Reads the room from the returned group; the label changes only if that room exists.
            RoomInfo room = BLEControlHelper.getInstance().getRoomById(group.roomId);
            if (room != null) {
                mTvRoom.setText(room.getName());
            }
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_sensor_group_edit;
    }

    /**
     * Row adapter over mContentList; each Bean's type picks both the view type and the layout.
     */
    class MyDevAdapter extends EBaseRecyclerAdapter<Bean> {

        public static final int TYPE_DEV = 1;
        public static final int TYPE_ADD_DEV = 5;
        public static final int TYPE_TITLE_DEV = 3;

        public MyDevAdapter() {
            super(mContentList);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        protected int layoutId(int type) {
            switch (type) {
                case TYPE_DEV:
                    return R.layout.item_sensor_group;
                case TYPE_TITLE_DEV:
                    return R.layout.item_room_detail_title;
                case TYPE_ADD_DEV:
                    return R.layout.item_bottom_scene_add;
            }
            // An unknown type yields layout id 0.
            return 0;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            switch (getItemViewType(position)) {
                case TYPE_ADD_DEV: {
                    holder.setText(R.id.tv_title, getString(R.string.device_add_device));
                    holder.setOnClickListener(R.id.ll_add, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            gotoSelectDevActivity();
                        }
                    });
                }
                break;
                case TYPE_DEV: {
                    // Looks up the live device by did rather than using the Bean's copy, so the
                    // name and room shown reflect current data.
                    DeviceInfo info = BLEControlHelper.getInstance().getDevById(getItem(position).dev.did);
                    if (info != null) {
                        holder.setText(R.id.tv_name, info.name);
                        RoomInfo room = StorageHelper.roomQueryById(null, info.roomId);
                        // A device whose room is not found is shown under the all-devices label.
                        holder.setText(R.id.tv_room, room == null ? getString(R.string.device_room_all) : room.getName());
                        // The first device row is the main sensor, which cannot be removed
                        holder.setVisible(R.id.tv_main_dev, position == 1);
                        holder.setVisible(R.id.iv_del, position != 1);
                        holder.setOnClickListener(R.id.iv_del, new OnSingleClickListener() {
                            @Override
                            public void doOnClick(View v) {
                                // Deletion runs in steps: confirm, send the unbind through the
                                // main sensor, and only if that succeeds re-send the device's
                                // radar settings and drop it from the group. If the main sensor is
                                // not in storage, nothing is sent.
                                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DeviceInfo mainSensor = StorageHelper.devQueryById(mSensorGroup.containDidList.get(0));
                                        if (mainSensor != null) {
                                            BLEHeartBeatTaskHelper.send(mainSensor, mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
                                                @Override
                                                public boolean onExe() {
                                                    // The return value of onExe arrives as isOk in
                                                    // onResult.
                                                    return BLEFastconHelper.getInstance().controlSensorGroupSet(mainSensor.addr, info.addr, 1, 60, true, true);
                                                }

                                                @Override
                                                public void onResult(boolean isOk) {
                                                    if (isOk) {
                                                        BLEHeartBeatTaskHelper.sendNorHeartbeat(mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
                                                            @Override
                                                            public boolean onExe() {
                                                                VRadarSceneBean vRadarSceneBean = info.parseExtendInfo().radarScene;
                                                                // Same default-scene rule as in the exit path: a
                                                                // missing scene or an onoff value above 1 gets a
                                                                // default for the device's room.
                                                                if (vRadarSceneBean == null || vRadarSceneBean.onoff > 1) {
                                                                    vRadarSceneBean = new VRadarSceneBean(info.roomId);
                                                                }
                                                                // Five sends 300 ms apart, about 1.5 s in total.
                                                                for (int i = 0; i < 5; i++) {
                                                                    BLEControlHelper.getInstance().controlSet24gRadarParam(info, vRadarSceneBean);
                                                                    SystemClock.sleep(300);
                                                                }
                                                                return true;
                                                            }

                                                            @Override
                                                            public void onResult(boolean isOk) {
                                                                // Runs whatever isOk reports for the radar step. The
                                                                // device leaves the list here, and the change is
                                                                // stored at once only for an existing group.
                                                                mSensorGroup.containDidList.remove(info.did);
                                                                refreshView();
                                                                if (!mIsNew) {
                                                                    StorageHelper.groupCreateOrUpdate(mSensorGroup);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // The unbind failed, so the group and list are left
                                                        // unchanged.
                                                        EToastUtils.showFail();
                                                    }
                                                }
                                            });

                                        }
                                    }
                                });
                            }
                        });
                    }
                }
                break;
                case TYPE_TITLE_DEV:
                    holder.setText(R.id.tv_hint, getString(R.string.common_device_in_group));
                    break;
            }
        }
    }

    /**
     * One list row: dev is set only for device rows and stays null for the title and add rows.
     */
    static class Bean {
        public DeviceInfo dev;
        public int type;

        public Bean(int type) {
            this.type = type;
        }

        public Bean(int type, DeviceInfo dev) {
            this.type = type;
            this.dev = dev;
        }
    }
}
