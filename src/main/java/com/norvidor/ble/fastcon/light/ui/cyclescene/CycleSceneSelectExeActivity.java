/*
 * Lets the user choose what a cycle-scene command runs: a device, a fixed group or a room scene,
 * one room at a time. The command arrives as a parcelable extra, or a new one is built with the
 * stored default interval. The chosen room's devices, scenes and groups are loaded into three
 * cached lists, and the selected tab copies one of them into the single list the adapter shows.
 * Picking a scene finishes at once. Picking a device or group first opens a content screen and
 * remembers the pick, and the command is retargeted only when that screen returns OK. The finished
 * command goes back with its edit index as an OK result.
 */
package com.norvidor.ble.fastcon.light.ui.cyclescene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.bean.BLECycleSceneCommand;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentAcActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentCurtainActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentFanActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentLightActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentRelayPanelActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

public class CycleSceneSelectExeActivity extends ETitleActivity {

    /**
     * Extra key for the BLECycleSceneCommand; it is read on entry and written into both places
     * that return an OK result.
     */
    public static final String FLAG_COMMAND = "FLAG_COMMAND";
    /**
     * Extra key for the caller's position of this command; it is sent back unchanged and defaults
     * to 0 when absent.
     */
    public static final String FLAG_INDEX   = "FLAG_INDEX";
    private TextView            mTvDev;
    private TextView            mTvScene;
    private TextView            mTvGroup;
    private TextView            mTvTip;
    private RecyclerView        mRvContent;
    private MyAdapter           mAdapter;
    /**
     * The command being edited; its type (0 device, 1 group, 2 scene) and exeId decide which row
     * is ticked and whether a content screen gets the existing command string.
     */
    private BLECycleSceneCommand mCmdBean;
    private TextView            mTvRoom;
    private ClickTextView       mTvNext;
    /**
     * Room whose contents are listed; it starts as the room with id 0 and is replaced from the
     * room popup.
     */
    private RoomInfo            mCurRoom;
    /**
     * Current tab, using the same codes as the command type, so the tab stays selected across room
     * reloads.
     */
    private int          mTag     = 0;
    /**
     * Per-tab caches rebuilt by loadRoomData; the device and scene lists mix String section
     * headers with the data beans.
     */
    private List<Object> mDevList = new ArrayList<>();
    private List<Object> mSceneList = new ArrayList<>();
    private List<Object> mGroupList = new ArrayList<>();
    /**
     * The one list object the adapter and the divider decoration were built with; every tab change
     * refills it in place from a cache.
     */
    private List<Object> mDataList = new ArrayList<>();
    private int          mEditIndex;
    /**
     * Last device or group tapped; both can be set at once, and onActivityResult reads only the
     * one whose request code comes back OK.
     */
    private DeviceInfo   mPendingDev;
    private FixedGroupInfo mPendingGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setTitle(R.string.gateway_timer_execution_add);
    }

    @Override
    protected void initData() {
        mCmdBean = getIntent().getParcelableExtra(FLAG_COMMAND);
        mEditIndex = getIntent().getIntExtra(FLAG_INDEX, 0);
        if (mCmdBean == null) {
            // With no command passed in, a new bean is used and only its interval is set; its type
            // and exeId keep whatever the bean's constructor gives them.
            mCmdBean = new BLECycleSceneCommand();
            mCmdBean.interval = (short) StorageHelper.readCycleTimerDefaultInterval();
        }
        // loadRoomData reads this room's name and id, so it must not be null by the time initView
        // runs.
        mCurRoom = StorageHelper.roomQueryById(mActivity, 0);
    }

    @Override
    protected void initView() {
        mTvDev = findViewById(R.id.tv_left);
        mTvScene = findViewById(R.id.tv_right);
        mTvGroup = findViewById(R.id.tv_mid);
        mTvTip = findViewById(R.id.tv_tip);
        mTvRoom = findViewById(R.id.tv_room);
        mTvNext = findViewById(R.id.tv_next);
        mRvContent = findViewById(R.id.rv_content);

        mAdapter = new MyAdapter(mDataList);
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),
                mDataList, false, getResources().getColor(R.color.color_divide_line), 1, 0, 1, 1
        ));
        mRvContent.setAdapter(mAdapter);

        // Clicks are dispatched on the adapter's row type, not the command type; header rows reach
        // the default branch and do nothing.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int type) {
                switch (type){
                    case MyAdapter.TYPE_DEV:
                        DeviceInfo deviceInfo = (DeviceInfo) mAdapter.getItem(position);
                        gotoContentActivity(deviceInfo);
                        break;
                    case MyAdapter.TYPE_GROUP:
                        FixedGroupInfo fixedGroupInfo = (FixedGroupInfo) mAdapter.getItem(position);
                        gotoGroupActivity(fixedGroupInfo);
                        break;
                    case MyAdapter.TYPE_SCENE:
                        RoomSceneInfo roomSceneInfo = (RoomSceneInfo) mAdapter.getItem(position);
                        // execution type 2: scene
                        mCmdBean.type = 2;
                        mCmdBean.exeId = roomSceneInfo.sceneId;
                        // A scene is finished here without a content screen, so the command string
                        // is left exactly as it was.
                        Intent intent = new Intent();
                        intent.putExtra(FLAG_COMMAND, mCmdBean);
                        intent.putExtra(FLAG_INDEX, mEditIndex);
                        setResult(RESULT_OK, intent);
                        back();
                        break;
                    default:
                        break;
                }
            }
        });

        // This stores mTag from the command's type while the lists are still empty; loadRoomData
        // then reapplies that tab once they are filled, so a type 1 command opens on the group
        // tab.
        changeSceneTag(mCmdBean.type);
        loadRoomData();
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
            }
        });
        mTvDev.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(0);
            }
        });
        mTvScene.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(2);
            }
        });
        mTvGroup.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(1);
            }
        });
        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                ArrayList<TopMiddlePopup.Bean> beans = new ArrayList<>();
                // Popup rows are built in the same order as roomList, so the clicked position
                // indexes straight into it.
                for (RoomInfo roomInfo : roomList) {
                    beans.add(new TopMiddlePopup.Bean(roomInfo.getName(), roomInfo.getId(), 2));
                }
                TopMiddlePopup popup = new TopMiddlePopup(mActivity, beans, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int type) {
                        // Changing room reloads all three caches and keeps the current tab.
                        mCurRoom = roomList.get(position);
                        loadRoomData();
                    }
                });
                popup.show(mTvRoom);
            }
        });
    }


    /**
     * All three caches are reloaded before changeSceneTag copies one of them, so the visible rows
     * always belong to mCurRoom.
     */
    private void loadRoomData() {
        mTvRoom.setText(mCurRoom.getName());
        loadDev();
        loadScene();
        loadGroup();
        changeSceneTag(mTag);
    }

    // tag: 0 device, 1 group, 2 scene
    private void changeSceneTag(int tag) {
        // mTag is stored even for an unknown value; that value then leaves the highlights, tip and
        // list as they were.
        mTag = tag;
        switch (mTag) {
            case 0:
                mTvDev.setSelected(true);
                mTvScene.setSelected(false);
                mTvGroup.setSelected(false);
                mTvTip.setText(R.string.tip_scene_select_dev);
                setDevAdapter();
                break;
            case 2:
                mTvDev.setSelected(false);
                mTvScene.setSelected(true);
                mTvGroup.setSelected(false);
                mTvTip.setText(R.string.tip_scene_select_scene);
                setSceneAdapter();
                break;
            case 1:
                mTvDev.setSelected(false);
                mTvScene.setSelected(false);
                mTvGroup.setSelected(true);
                mTvTip.setText(R.string.tip_scene_select_group);
                setGroupAdapter();
                break;
            default:
                break;
        }
    }

    private void setSceneAdapter() {
        // The list is cleared and refilled rather than reassigned because the adapter and divider
        // were handed this very object.
        mDataList.clear();
        mDataList.addAll(mSceneList);
        mAdapter.notifyDataSetChanged();
    }

    private void setGroupAdapter() {
        mDataList.clear();
        mDataList.addAll(mGroupList);
        mAdapter.notifyDataSetChanged();
    }


    private void setDevAdapter() {
        mDataList.clear();
        mDataList.addAll(mDevList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only when this device was already the target is its previous command string passed in for
     * editing; otherwise the content screen gets null. Both the type and exeId are compared.
     */
    private void gotoContentActivity(DeviceInfo data) {
        boolean selected = mCmdBean.type == 0 && mCmdBean.exeId == data.addr;
        // The command is retargeted only when the content screen returns OK.
        mPendingDev = data;
        // The type checks run in this order, so a type passing several tests opens the first
        // matching screen; a type passing none opens nothing, though mPendingDev is still set.
        if (BLEControlHelper.isLight(data.getType())) {
            // Device screens use request code 112 and group screens use 114. onActivityResult
            // retargets to the pending device on 112 and to the pending group on 114.
            EActivityStartHelper.build(mActivity, SceneContentLightActivity.class)
                    .withParcelable("FLAG_DATA", data)
                    .withString("FLAG_COMMAND", selected ? mCmdBean.command : null)
                    .withBoolean("FLAG_FROM_COMMAND", true)
                    .navigation(112);
        } else if (BLEFastconHelper.isSocket(data.getType()) || BLEControlHelper.isRelayPanel(data.getType())) {
            EActivityStartHelper.build(mActivity, SceneContentRelayPanelActivity.class)
                    .withParcelable("FLAG_DATA", data)
                    .withString("FLAG_COMMAND", selected ? mCmdBean.command : null)
                    .withBoolean("FLAG_FROM_COMMAND", true)
                    .navigation(112);
        } else if (BLEControlHelper.isCurtain(data.getType())) {
            // Curtains get the whole command bean as a parcelable instead of a string, and get it
            // even when this curtain is not the current target.
            EActivityStartHelper.build(mActivity, SceneContentCurtainActivity.class)
                    .withParcelable("FLAG_DATA", data)
                    .withParcelable("FLAG_COMMAND", mCmdBean)
                    .withBoolean("FLAG_FROM_COMMAND", true)
                    .navigation(112);
        } else if (BLEControlHelper.isAc(data.getType())) {
            EActivityStartHelper.build(mActivity, SceneContentAcActivity.class)
                    .withParcelable("FLAG_DATA", data)
                    .withString("FLAG_COMMAND", selected ? mCmdBean.command : null)
                    .withBoolean("FLAG_FROM_COMMAND", true)
                    .navigation(112);
        } else if (BLEControlHelper.isFan(data.getType())) {
            EActivityStartHelper.build(mActivity, SceneContentFanActivity.class)
                    .withParcelable("FLAG_DATA", data)
                    .withString("FLAG_COMMAND", selected ? mCmdBean.command : null)
                    .withBoolean("FLAG_FROM_COMMAND", true)
                    .navigation(112);
        }
    }

    /**
     * Follows the same pattern as gotoContentActivity, keyed by fixedId. A group whose kind is
     * neither 1 nor 2 opens nothing.
     */
    private void gotoGroupActivity(FixedGroupInfo data) {
        boolean selected = mCmdBean.type == 1 && mCmdBean.exeId == data.fixedId;
        // Set before the kind check, so a group of any other kind still replaces the pending group
        // while opening nothing.
        mPendingGroup = data;
        // group kind 1: light, 2: curtain
        if (data.kind == 1) {
            EActivityStartHelper.build(mActivity, SceneContentLightActivity.class)
                    .withParcelable("FLAG_GROUP", data)
                    .withString("FLAG_COMMAND", selected ? mCmdBean.command : null)
                    .withBoolean("FLAG_FROM_COMMAND", true)
                    .navigation(114);
        } else if (data.kind == 2) {
            EActivityStartHelper.build(mActivity, SceneContentCurtainActivity.class)
                    .withParcelable("FLAG_GROUP", data)
                    .withString("FLAG_COMMAND", selected ? mCmdBean.command : null)
                    .withBoolean("FLAG_FROM_COMMAND", true)
                    .navigation(114);
        }
    }


    private void loadGroup() {
        // The group tab gets no header row, so a room without groups shows an empty list.
        mGroupList.clear();
        mGroupList.addAll(StorageHelper.groupQueryByRoomIdWithoutDefault(mCurRoom.getId()));
    }


    private void loadScene() {
        mSceneList.clear();
        ArrayList<RoomSceneInfo> sceneList = new ArrayList<>();
        StorageHelper.queryRoomSceneByRoomId(mCurRoom.getId(), sceneList);
        // The scene header is added even when the room has no scenes, so this tab always shows at
        // least one row.
        mSceneList.add(getString(R.string.tab_scene));
        mSceneList.addAll(sceneList);

    }


    /**
     * Sorts the room's devices into categories in the order lights, relay panels, curtains,
     * sockets; each non-empty category adds a header string followed by its sorted devices.
     * Example: two lights and one socket give [light header, L1, L2, socket header, S1].
     */
    private void loadDev() {
        mDevList.clear();
        ArrayList<DeviceInfo> devList = new ArrayList<>();
        StorageHelper.devQueryByRoom(mCurRoom.getId(), devList);

        ArrayList<DeviceInfo> devLights = new ArrayList<>();
        ArrayList<DeviceInfo> devPanels = new ArrayList<>();
        ArrayList<DeviceInfo> devCurtains = new ArrayList<>();
        ArrayList<DeviceInfo> devSockets = new ArrayList<>();

        for (DeviceInfo deviceInfo : devList) {
            // Toggle device types are dropped before any category test.
            if (BLEControlHelper.isToggleDevType(deviceInfo.getType())) {
                continue;
            }
            if (BLEControlHelper.isLight(deviceInfo.getType())) {
                devLights.add(deviceInfo);
            } else if (BLEControlHelper.isRelayPanelNorSyncBind(deviceInfo.getType())) {
                devPanels.add(deviceInfo);
            } else if (BLEControlHelper.isCurtain(deviceInfo.getType())) {
                devCurtains.add(deviceInfo);
            } else if (BLEControlHelper.isAc(deviceInfo.getType())) {
                // AC devices are not listed
            } else if (BLEFastconHelper.isSocket(deviceInfo.getType())) {
                // A type that passes none of these tests is dropped, and no header is added for
                // it.
                devSockets.add(deviceInfo);
            }
        }
        // Empty categories add no header, so headers appear only above real rows.
        if (!devLights.isEmpty()) {
            mDevList.add(getString(R.string.dev_type_light));
            StorageHelper.sortDevAll(devLights);
            mDevList.addAll(devLights);
        }
        if (!devPanels.isEmpty()) {
            mDevList.add(getString(R.string.dev_type_panel_relay));
            StorageHelper.sortDevAll(devPanels);
            mDevList.addAll(devPanels);
        }
        if (!devCurtains.isEmpty()) {
            mDevList.add(getString(R.string.device_type_name_curtain));
            StorageHelper.sortDevAll(devCurtains);
            mDevList.addAll(devCurtains);
        }
        if (!devSockets.isEmpty()) {
            mDevList.add(getString(R.string.device_type_name_socket));
            StorageHelper.sortDevAll(devSockets);
            mDevList.addAll(devSockets);
        }
    }


    @Override
    protected int provideLayout() {
        return R.layout.activity_cloud_timer_exe;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data is accepted; a device or group result also retargets. Its FLAG_COMMAND
        // string replaces the command, and a missing extra sets the command to null.
        if(data != null && resultCode == RESULT_OK){
            // The request code picks which pending pick applies. Example: a device tapped and
            // backed out of, then group fixedId 5 returning OK on 114, gives type 1 and exeId 5.
            // Any other request code keeps the type and exeId.
            if (requestCode == 112 && mPendingDev != null) {
                mCmdBean.type = 0;
                mCmdBean.exeId = mPendingDev.addr;
            } else if (requestCode == 114 && mPendingGroup != null) {
                mCmdBean.type = 1;
                mCmdBean.exeId = mPendingGroup.fixedId;
            }
            mCmdBean.command = data.getStringExtra("FLAG_COMMAND");
            Intent intent = new Intent();
            intent.putExtra(FLAG_COMMAND, mCmdBean);
            intent.putExtra(FLAG_INDEX, mEditIndex);
            setResult(RESULT_OK, intent);
            back();
        }
    }

    /**
     * Draws mixed rows: String items become section headers, and bean items become selectable rows
     * with a tick.
     */
    class MyAdapter extends EBaseRecyclerAdapter<Object> {

        /**
         * These row types are adapter-only codes and differ from the command type codes; a device
         * is 1 here but 0 in the command.
         */
        public static final int TYPE_DEV   = 1;
        public static final int TYPE_TITLE = 2;
        public static final int TYPE_SCENE = 3;
        public static final int TYPE_GROUP = 4;

        public MyAdapter(List<Object> data) {
            super(data);
        }

        @Override
        protected int layoutId(int type) {
            // All three bean types share one simple text layout; only headers use the title
            // layout.
            switch (type) {
                case TYPE_TITLE:
                    return R.layout.item_room_detail_title;
                case TYPE_DEV:
                    return R.layout.item_single_text_simple;
                case TYPE_SCENE:
                    return R.layout.item_single_text_simple;
                case TYPE_GROUP:
                    return R.layout.item_single_text_simple;
                default:
                    return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object data = getItem(position);
            if (data instanceof String) {
                return TYPE_TITLE;
            } else if (data instanceof DeviceInfo) {
                return TYPE_DEV;
            } else if (data instanceof FixedGroupInfo) {
                return TYPE_GROUP;
            } else if (data instanceof RoomSceneInfo) {
                return TYPE_SCENE;
            }
            // Anything unrecognised is treated as a header row.
            return TYPE_TITLE;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Object data = getItem(position);
            switch (getItemViewType(position)) {
                case TYPE_TITLE:
                    holder.setText(R.id.tv_hint, (String) data);
                    break;
                case TYPE_DEV:
                    DeviceInfo deviceInfo = (DeviceInfo) data;
                    holder.setText(R.id.tv_name, deviceInfo.name);
                    // The tick icon is passed when exeId equals this device's addr, and 0
                    // otherwise, so a reused row view loses a tick left by an earlier item.
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, mCmdBean.exeId == deviceInfo.addr ? R.mipmap.icon_selected : 0, 0);
                    break;
                case TYPE_SCENE:
                    RoomSceneInfo roomSceneInfo = (RoomSceneInfo) data;
                    holder.setText(R.id.tv_name, roomSceneInfo.name);
                    // Same tick rule, matched against the scene id.
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, mCmdBean.exeId == roomSceneInfo.sceneId ? R.mipmap.icon_selected : 0, 0);
                    break;
                case TYPE_GROUP:
                    FixedGroupInfo fixedGroupInfo = (FixedGroupInfo) data;
                    holder.setText(R.id.tv_name, fixedGroupInfo.name);
                    // Same tick rule, matched against the group's fixedId.
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, mCmdBean.exeId == fixedGroupInfo.fixedId ? R.mipmap.icon_selected : 0, 0);
                    break;
            }
        }
    }
}
