/*
 * Lets the user pick one device in a room as the target of an IFTTT rule, either for a device
 * action or for a sensor-state condition. initData reads whichever bean the caller passed and
 * turns on action mode only when the action bean is present. initView builds the list, and
 * loadRoomData fills it for the current room; the room popup reruns that load for another room.
 * Tapping a device writes its id, name and type into the bean. In action mode this then opens a
 * per-type command editor for a result, whose command is stored through BLIftttCacheHelper before
 * returning to IftttDetailActivity. In condition mode it moves on to IftttSensorStateActivity.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.cyclescene.CycleSceneListActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionDevBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionSensorStateBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentAcActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentCurtainActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentFanActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentLightActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentRelayPanelActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class IftttSelectDevActivity extends ETitleActivity {

    private RecyclerView mRvContent;

    /**
     * Rows for the current room built by loadDev, as String headings mixed with DeviceInfo
     * entries; setDevAdapter copies it into mDataList.
     */
    private List<Object> mDevList = new ArrayList<>();

    private List<Object> mGroupList = new ArrayList<>();

    private RoomInfo mCurRoom;

    public static final String FLAG_DEV_ACTION = "FLAG_DEV_ACTION";
    public static final String FLAG_SENSOR_STATE = "FLAG_SENSOR_STATE";

    private IftttActionDevBean mDevAction;
    private IftttConditionSensorStateBean mSensorStateCondition;
    private TextView mTvRoom;
    private TextView mTvNext;
    private TextView mTvTip;

    private MyAdapter mAdapter;

    /**
     * Backing list handed to both the adapter and the divider decoration, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<Object> mDataList = new ArrayList<>();
    /**
     * Chooses between action mode, which lists controllable devices grouped by type, and condition
     * mode, which lists sensors only; it stays false when no action bean was passed.
     */
    private boolean mIsAction = false;
    private LinearLayout mllTop;
    private LinearLayout mLlBottom;

    @Override
    protected void initData() {
        // Starts on the room cached for scene editing; initView reads mCurRoom's name, so this
        // must run before initView.
        mCurRoom = RoomCacheHelper.getSceneRoomInfo();

        mDevAction = getIntent().getParcelableExtra(FLAG_DEV_ACTION);
        mSensorStateCondition = getIntent().getParcelableExtra(FLAG_SENSOR_STATE);

        if (mDevAction != null) {
            mIsAction = true;
        }
    }

    private void loadRoomData() {
        mTvRoom.setText(mCurRoom.getName());
        loadDev();
    }

    /**
     * Queries the room's devices, rebuilds mDevList for the current mode, then pushes it to the
     * adapter through setDevAdapter.
     */
    private void loadDev() {
        ArrayList<DeviceInfo> roomDevBeans = new ArrayList<>();

        StorageHelper.devQueryByRoom(mCurRoom.getId(), roomDevBeans);
        mDevList.clear();

        if (mIsAction) {
            ArrayList<DeviceInfo> lightDevList = new ArrayList<>();
            ArrayList<DeviceInfo> panelRelayDevList = new ArrayList<>();
            ArrayList<DeviceInfo> curtainDevList = new ArrayList<>();
            ArrayList<DeviceInfo> acDevList = new ArrayList<>();
            ArrayList<DeviceInfo> homeApplianceDevList = new ArrayList<>();
            ArrayList<DeviceInfo> socketDeviceList = new ArrayList<>();
            // Each device goes into the first bucket whose check matches, so a type that passes
            // both isLight and isSocket is listed only under lights.
            for (DeviceInfo roomDevBean : roomDevBeans) {
                //只保留非toggle且支持 room scene 的设备
                if (!(BLEControlHelper.isToggleDevType(roomDevBean.getType()) || !roomDevBean.supportRoomSceneMode())) {
                    if (BLEControlHelper.isLight(roomDevBean.getType())) {
                        lightDevList.add(roomDevBean);
                    } else if (BLEFastconHelper.isSocket(roomDevBean.getType())) {
                        socketDeviceList.add(roomDevBean);
                    } else if (BLEControlHelper.isRelayPanel(roomDevBean.getType())) {
                        panelRelayDevList.add(roomDevBean);
                    } else if (BLEControlHelper.isCurtain(roomDevBean.getType())) {
                        curtainDevList.add(roomDevBean);
                    } else if (43756 == roomDevBean.getType()) {
                        acDevList.add(roomDevBean);
                    } else if (43919 == roomDevBean.getType()) {
                        acDevList.add(roomDevBean);
                    } else if (BLEControlHelper.isHomeAppliance(roomDevBean.getType())) {
                        homeApplianceDevList.add(roomDevBean);
                    }
                }

            }
            // Sections appear only when non-empty, in fixed order: light, thermostat, panel relay,
            // curtain, home appliance, socket. Each is a heading string followed by its sorted
            // devices.
            if (!lightDevList.isEmpty()) {
                mDevList.add(getString(R.string.dev_type_light));
                StorageHelper.sortDevAll(lightDevList);
                mDevList.addAll(lightDevList);
            }
            if (!acDevList.isEmpty()) {
                mDevList.add(getString(R.string.device_type_name_thermostat));
                StorageHelper.sortAc(acDevList);
                mDevList.addAll(acDevList);
            }
            if (!panelRelayDevList.isEmpty()) {
                mDevList.add(getString(R.string.dev_type_panel_relay));
                StorageHelper.sortDevAll(panelRelayDevList);
                mDevList.addAll(panelRelayDevList);
            }
            if (!curtainDevList.isEmpty()) {
                mDevList.add(getString(R.string.device_type_name_curtain));
                StorageHelper.sortDevAll(curtainDevList);
                mDevList.addAll(curtainDevList);
            }
            if (!homeApplianceDevList.isEmpty()) {
                mDevList.add(getString(R.string.device_type_name_living));
                StorageHelper.sortDevAll(homeApplianceDevList);
                mDevList.addAll(homeApplianceDevList);
            }

            if (!socketDeviceList.isEmpty()) {
                mDevList.add(getString(R.string.device_type_name_socket));
                StorageHelper.sortDevAll(socketDeviceList);
                mDevList.addAll(socketDeviceList);
            }
        } else {
            // Condition mode adds no headings and does no sorting; sensors keep the order the room
            // query returned.
            for (DeviceInfo roomDevBean : roomDevBeans) {
                if (BLEControlHelper.isSensor(roomDevBean.getType())) {
                    mDevList.add(roomDevBean);
                }
            }
        }
        setDevAdapter();
    }

    private void loadGroup() {
        mGroupList.clear();
        List<FixedGroupInfo> groupBeans = StorageHelper.groupQueryByRoomId(mCurRoom.getId());
        mGroupList.addAll(groupBeans);
    }

    /**
     * Copies rather than aliases mDevList, because the adapter and decoration hold a reference to
     * mDataList itself.
     */
    private void setDevAdapter() {
        mDataList.clear();
        mDataList.addAll(mDevList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_scene_fixed);
        mTvRoom = findViewById(R.id.tv_room);
        mTvNext = findViewById(R.id.tv_next);
        mTvTip = findViewById(R.id.tv_tip);
        mllTop = findViewById(R.id.ll_tab);
        mLlBottom = findViewById(R.id.ll_bottom);
        setTitle(getString(R.string.device_add_device));

        // Both the tab row and the bottom bar of the shared layout are hidden on this screen.
        mllTop.setVisibility(View.GONE);
        mLlBottom.setVisibility(View.GONE);

        mTvRoom.setText(mCurRoom.getName());

        // The adapter must exist before loadRoomData, because setDevAdapter calls
        // notifyDataSetChanged on it.
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The decoration receives mDataList so it can see the current rows when drawing dividers.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mDataList
                , false, false, getResources().getColor(R.color.color_divide_line), 2, 0, 0
                , 0));
        mRvContent.setAdapter(mAdapter);

        loadRoomData();
    }

    @Override
    protected void setListener() {
        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();

                ArrayList<TopMiddlePopup.Bean> list = new ArrayList<>();
                for (RoomInfo roomInfo : roomList) {
                    // Popup entries are built in roomList order, so the tapped position indexes
                    // straight back into roomList.
                    list.add(new TopMiddlePopup.Bean(roomInfo.getName(), roomInfo.getId(), 2));
                }

                new TopMiddlePopup(mActivity, list, new EBaseRecyclerAdapter.OnClickListener() {

                    @Override
                    public void onClick(int position, int id) {
                        // Switching rooms reloads only the device list; a previously set bean is
                        // left as it is until another device is tapped.
                        mCurRoom = roomList.get(position);

                        loadRoomData();
                    }
                }).show(mTvRoom);
            }
        });
    }

    /**
     * Renders mDataList with one view type per row class: String rows as section titles,
     * DeviceInfo rows as selectable devices.
     */
    class MyAdapter extends EBaseRecyclerAdapter<Object> {

        public static final int TYPE_DEV = 1;
        public static final int TYPE_TITLE = 2;
        public static final int TYPE_GROUP = 4;


        public MyAdapter() {
            super(IftttSelectDevActivity.this.mDataList);
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = getItem(position);
            if (obj instanceof String) {
                return TYPE_TITLE;
            } else if (obj instanceof DeviceInfo) {
                return TYPE_DEV;
            } else if (obj instanceof FixedGroupInfo) {
                return TYPE_GROUP;
            }
            // Any other object type falls back to a title row and would be cast to String when
            // bound.
            return TYPE_TITLE;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            Object obj = getItem(position);
            int type = getItemViewType(position);

            switch (type) {
                case TYPE_DEV:
                    DeviceInfo deviceInfo = (DeviceInfo) obj;

                    holder.setText(R.id.tv_name, deviceInfo.name);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0
                            , isSelected(position) ? R.mipmap.icon_selected : 0, 0);
                    RoomInfo roomInfo = BLEControlHelper.getInstance().getRoomById(deviceInfo.roomId);
                    // A device with no room, or with room id 0, shows no room label.
                    if (roomInfo == null || roomInfo.getId() == 0) {
                        holder.setVisible(R.id.tv_room, false);
                    } else {
                        holder.setVisible(R.id.tv_room, true);

                        // When the current room is itself a floor, only the device's room name is
                        // shown. Otherwise the device's floor is looked up, and "Floor | Room" is
                        // shown only when that floor exists and differs from the room; for
                        // example, floor "F1" with room "Kitchen" gives "F1 | Kitchen ".
                        if (FloorManageHelper.isFloor(mCurRoom.getId())) {
                            holder.setText(R.id.tv_room, roomInfo.getName());
                        } else {
                            RoomInfo floor = FloorManageHelper.getFloorByRoomId(deviceInfo.roomId);
                            if (floor == null || roomInfo.getId() == floor.getId()) {
                                holder.setText(R.id.tv_room, roomInfo.getName());
                            } else {
                                holder.setText(R.id.tv_room, String.format("%s | %s "
                                        , floor.getName(), roomInfo.getName()));
                            }
                        }
                    }
                    holder.setOnClickListener(R.id.rl_content, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            gotoContentActivity(deviceInfo);
                        }
                    });
                    break;
                case TYPE_GROUP:
                    break;
                case TYPE_TITLE:
                    holder.setText(R.id.tv_hint, (String) obj);
                    break;
                default:
            }
        }

        @Override
        protected int layoutId(int viewType) {
            // Titles use the room-detail title layout and devices and groups share the single-text
            // layout; any other type yields 0.
            switch (viewType) {
                case TYPE_TITLE:
                    return R.layout.item_room_detail_title;
                case TYPE_DEV:
                case TYPE_GROUP:
                    return R.layout.item_single_text_simple;
            }
            return 0;
        }
    }

    private void gotoContentActivity(DeviceInfo deviceInfo) {
        if (mIsAction) {
            // Fills the shared action bean in place; its type is read again in onActivityResult to
            // build the description.
            mDevAction.did = deviceInfo.did;
            mDevAction.dName = deviceInfo.name;
            mDevAction.type = deviceInfo.getType();

            Intent intent = new Intent();
            // Sends the bean's current command along, so the editor opens with whatever command
            // was already set.
            intent.putExtra("FLAG_COMMAND", mDevAction.cmd);
            intent.putExtra("FLAG_FROM_COMMAND", true);
            intent.putExtra("FLAG_DATA", deviceInfo);

            // Chooses the editor by the first matching type check; socket and relay panel share
            // one editor, and gateways open the cycle scene list.
            if (BLEControlHelper.isLight(deviceInfo.getType())) {
                intent.setClass(mActivity, SceneContentLightActivity.class);
            } else if (BLEFastconHelper.isSocket(deviceInfo.getType()) ||
                    BLEControlHelper.isRelayPanel(deviceInfo.getType())) {
                intent.setClass(mActivity, SceneContentRelayPanelActivity.class);
            } else if (BLEControlHelper.isCurtain(deviceInfo.getType())) {
                intent.setClass(mActivity, SceneContentCurtainActivity.class);
            } else if (BLEControlHelper.isAc(deviceInfo.getType())) {
                intent.setClass(mActivity, SceneContentAcActivity.class);
            } else if (BLEControlHelper.isFan(deviceInfo.getType())) {
                intent.setClass(mActivity, SceneContentFanActivity.class);
            } else if (BLEControlHelper.isGateway(deviceInfo.getType())) {
                intent.setClass(mActivity, CycleSceneListActivity.class);
            }
            // Request code 114 is matched in onActivityResult to store the returned command.
            startActivityForResult(intent, 114);
        } else {
            // Condition mode fills the sensor bean, converting the device type to a pid with
            // EAppUtils.type2Pid.
            mSensorStateCondition.did = deviceInfo.did;
            mSensorStateCondition.dName = deviceInfo.name;
            mSensorStateCondition.pid = EAppUtils.type2Pid(deviceInfo.getType());

            // Sets the state key the sensor-state screen works with for each listed type; any
            // other type keeps the bean's existing ikey.
            switch (deviceInfo.getType()) {
                case 43505:
                    mSensorStateCondition.ikey = "doorsensor_status";
                    break;
                case 43516:
                case 43808:
                    mSensorStateCondition.ikey = "pir_detected";
                    break;
                case 43791:
                    mSensorStateCondition.ikey = "water_detected";
                    break;
                case 44207:
                    mSensorStateCondition.ikey = "alarm";
                    break;
                default:
                    break;
            }

            EActivityStartHelper.build(mActivity, IftttSensorStateActivity.class)
                    .withParcelable("FLAG_DATA", deviceInfo)
                    .withParcelable("FLAG_IFTTT", mSensorStateCondition)
                    .navigation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and results without data; otherwise any OK result returns to
        // the detail screen.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 114) {
                String command = data.getStringExtra("FLAG_COMMAND");
                mDevAction.cmd = command;
                // Derives the display text from the stored device type plus the new command before
                // caching the updated action.
                mDevAction.desc = BLEControlHelper.parseDesc(mDevAction.type, mDevAction.cmd);
                BLIftttCacheHelper.updateAction(mDevAction);
            }
            // CLEAR_TOP brings back the existing detail screen and closes the selection screens
            // stacked above it.
            EActivityStartHelper.build(mActivity, IftttDetailActivity.class).addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_select_dev;
    }
}
