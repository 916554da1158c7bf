/*
 * Lets the user pick one device of type 0xAE4B from a chosen room and add it to the sensor group
 * passed in the intent, returning the updated group as the activity result. initData collects
 * every device id already held by any kind-7 group, plus the edited group's own ids, and loadDev
 * lists only the room's devices outside that set. On save, an empty group takes the device
 * directly. Otherwise the group's first member is used as the main sensor: it gets a group-set
 * command, the new device gets a radar parameter five times, and only then does done() append the
 * id and finish. The heartbeat receiver started in initView is stopped in onDestroy.
 */
package com.norvidor.ble.fastcon.light.ui.sensorgroup;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VRadarSceneBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.BLEHeartBeatTaskHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class SensorGroupSelectDevActivity extends ETitleActivity {
    private RecyclerView     mRvContent;
    private TextView         mTvRoom;
    private TextView         mTvNext;
    private TextView         mTvTip;
    private LinearLayout     mllTop;
    private MyAdapter        mAdapter;
    /**
     * The adapter and divider decoration are built on this very list, so it must be changed in
     * place with clear and add; assigning a new list would leave them showing stale data.
     */
    private List<DeviceInfo> mDevList                        = new ArrayList<>();
    /**
     * Ids of devices that may not be offered. Duplicates can occur because the edited group's ids
     * are added after the stored groups, which is harmless since the list is only used with
     * contains.
     */
    private List<String>     mAllSensorGroupContainDevList   = new ArrayList<>();
    private RoomInfo         mCurRoom;
    private FixedGroupInfo   mSensorGroup;
    private BLProgressDialog mProgressDialog;
    public static final String FLAG_DATA = "FLAG_DATA";
    
    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_select_dev;
    }
    
    @Override
    protected void initData() {
        // The screen opens on the room stored under id 0; the room popup can replace it later.
        mCurRoom = StorageHelper.roomQueryById(this, 0);
        // The extra is required: initData reads containDidList from it without a null check.
        mSensorGroup = getIntent().getParcelableExtra(FLAG_DATA);
        mAllSensorGroupContainDevList.clear();
        List<FixedGroupInfo> fixedGroupInfoList = StorageHelper.groupQueryAll();
        for (FixedGroupInfo groupInfo : fixedGroupInfoList) {
            if (groupInfo.kind == 7) {
                mAllSensorGroupContainDevList.addAll(groupInfo.containDidList);
            }
        }
        // The edited group's members, as carried in the intent, are excluded whatever the stored
        // groups hold.
        mAllSensorGroupContainDevList.addAll(mSensorGroup.containDidList);
    }
    
    private void loadRoomData() {
        mTvRoom.setText(mCurRoom.getName());
        loadDev();
    }
    
    private void loadDev() {
        ArrayList<DeviceInfo> devList = new ArrayList<>();
        StorageHelper.devQueryByRoom(mCurRoom.getId(), devList, false);
        mDevList.clear();
        for (DeviceInfo devInfo : devList) {
            // A device is offered only if it has the expected type and is not already in any
            // sensor group or in the edited group.
            if (devInfo.getType() == 0xAE4B && !mAllSensorGroupContainDevList.contains(devInfo.did)) {
                mDevList.add(devInfo);
            }
        }
        // With no candidates the save button is hidden, so the save handler cannot run on an empty
        // list.
        if (mDevList.isEmpty()) {
            mTvNext.setVisibility(View.GONE);
        } else {
            mTvNext.setVisibility(View.VISIBLE);
            mTvNext.setText(R.string.common_save);
        }
        // The adapter reads mDevList directly, so a full refresh is enough after refilling it.
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_scene_fixed);
        mTvRoom = findViewById(R.id.tv_room);
        mTvNext = findViewById(R.id.tv_next);
        mTvTip = findViewById(R.id.tv_tip);
        mllTop = findViewById(R.id.ll_tab);
        
        setTitle(getString(R.string.device_add_device));
        mllTop.setVisibility(View.GONE);
        mTvTip.setText(getString(R.string.tip_scene_select_dev));
        // mCurRoom comes from initData, so initData must run before this method.
        mTvRoom.setText(mCurRoom.getName());
        
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),
                mDevList,
                false,
                false,
                getResources().getColor(R.color.color_divide_line),
                2,
                0,
                0,
                0));
        mRvContent.setAdapter(mAdapter);
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        // Paired with stopReceive in onDestroy.
        BLEHeartBeatTaskHelper.startReceive();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLEHeartBeatTaskHelper.stopReceive();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes devices added through DevAddActivity appear when the
        // user returns.
        loadRoomData();
    }
    
    @Override
    protected void setListener() {
        setRightOnClickListener(R.string.common_to_add, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, DevAddActivity.class).navigation();
            }
        });
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The adapter is in single-select mode, and only the first selected item is used.
                if (mAdapter.getSelection().isEmpty()) {
                    return;
                }
                DeviceInfo item = mAdapter.getSelection().get(0);
                
                // The first device added to an empty group needs no radio commands. Because index
                // 0 is read below, it becomes the main sensor for later additions.
                if (mSensorGroup.containDidList.isEmpty()) {
                    done(item);
                } else {
                    // If the main sensor is not found in storage, no command is sent and the
                    // screen stays open.
                    DeviceInfo mainSensor = StorageHelper.devQueryById(mSensorGroup.containDidList.get(0));
                    if (mainSensor != null) {
                        BLEHeartBeatTaskHelper.send(mainSensor, mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
                            @Override
                            public boolean onExe() {
                                // Passes the main sensor's address first and the new device's
                                // address second.
                                return BLEFastconHelper.getInstance().controlSensorGroupSet(mainSensor.addr, item.addr, 0, 60, true, true);
                            }
                            
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    BLEHeartBeatTaskHelper.sendNorHeartbeat(mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
                                        @Override
                                        public boolean onExe() {
                                            VRadarSceneBean vRadarSceneBean = new VRadarSceneBean();
                                            vRadarSceneBean.onoff = 0x5a;
                                            vRadarSceneBean.delay_time1 = 0;
                                            vRadarSceneBean.delay_time2 = 0;
                                            vRadarSceneBean.mid_sceneId = 0;
                                            vRadarSceneBean.low_sceneId = 0;
                                            // Packs the new device's address into the upper 16
                                            // bits and the main sensor's into the lower 16 bits,
                                            // since << binds tighter than |. For example,
                                            // item.addr 0x12 and mainSensor.addr 0x34 give
                                            // 0x00120034.
                                            vRadarSceneBean.high_sceneId = item.addr << 16 | mainSensor.addr;
                                            // The same parameter is sent five times, 300 ms apart,
                                            // which blocks for about 1.5 s. onExe always returns
                                            // true afterwards.
                                            for (int i = 0; i < 5; i++) {
                                                BLEControlHelper.getInstance().controlSet24gRadarParam(item, vRadarSceneBean, false);
                                                SystemClock.sleep(300);
                                            }
                                            return true;
                                        }
                                        
                                        @Override
                                        public void onResult(boolean result) {
                                            // done runs whatever the result, so the device is
                                            // added once the group-set command has succeeded.
                                            done(item);
                                        }
                                    });
                                } else {
                                    // On failure the group is left unchanged and the user stays on
                                    // this screen.
                                    EToastUtils.showFail();
                                }
                            }
                        });
                    }
                }
            }
        });
        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                ArrayList<TopMiddlePopup.Bean> beanList = new ArrayList<>();
                for (RoomInfo roomInfo : roomList) {
                    beanList.add(new TopMiddlePopup.Bean(roomInfo.getName(), roomInfo.getId(), 2));
                }
                TopMiddlePopup topMiddlePopup = new TopMiddlePopup(mActivity, beanList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int subPosition) {
                        // position indexes roomList, which is valid because beanList was built
                        // from it in the same order.
                        mCurRoom = roomList.get(position);
                        loadRoomData();
                    }
                });
                topMiddlePopup.show(mTvRoom);
            }
        });
    }
    
    /**
     * Appends the id to the group object received in the intent and hands it back under
     * SensorGroupEditActivity's key. Nothing here writes to storage.
     */
    private void done(DeviceInfo item) {
        mSensorGroup.containDidList.add(item.did);
        Intent intent = new Intent();
        intent.putExtra(SensorGroupEditActivity.TAG_SENSOR_GROUP_INFO, mSensorGroup);
        setResult(RESULT_OK, intent);
        back();
    }
    
    /**
     * Backed by mDevList and set to single selection, so the save handler always takes the one
     * chosen row.
     */
    class MyAdapter extends EBaseRecyclerAdapter<DeviceInfo> {
        public MyAdapter() {
            super(mDevList, R.layout.item_single_text_simple);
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
            // Only selected rows get the selected icon; the others get none.
            holder.setTextViewDrawable(R.id.tv_state,
                    0,
                    0,
                    isSelected(position) ?
                            R.mipmap.icon_selected :
                            0,
                    0);
        }
    }
}
