/*
 * Lets the user choose what a cloud timer runs: a device, a fixed group or a scene in one room. It
 * reads the timer bean from the intent and finds the room from the bean's room id. Three per-room
 * lists are kept, and one of them at a time is copied into the list the adapter shows. Picking a
 * scene writes the target into the bean and returns it at once. Picking a device or group first
 * rewrites the bean and opens a command screen; its result fills in the payload and the bean is
 * returned to the caller.
 */
package com.norvidor.ble.fastcon.light.ui.cloudtimer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.CloudTimerBean;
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

public class CloudTimerSelectExeActivity extends ETitleActivity {

    public static final String FLAG_TIMER = "FLAG_TIMER";
    public static final String FLAG_DEV 	 = "FLAG_DEV";
    /**
     * Request code for the device command screens; the group screens use 114, and onActivityResult
     * treats both the same.
     */
    public static final int SELECT_DEV 	= 112;
    /**
     * Tab codes. They match the bean's type values that the click handlers write (0 device, 1
     * group, 2 scene), so initView can open the tab for the bean's current target with
     * changeSceneTag(mTimerBean.type).
     */
    private static final int TYPE_DEV 	= 0;
    private static final int TYPE_GROUP 	= 1;
    private static final int TYPE_SCENE 	= 2;

    private DeviceInfo  mGateway;
    private TextView    mTvDev;
    private TextView    mTvScene;
    private TextView    mTvTip;
    private TextView    mTvRoom;
    private TextView    mTvGroup;
    private ClickTextView mTvNext;
    private RecyclerView    mRvContent;
    private MyAdapter   mAdapter;
    private RoomInfo    mCurRoom;
    /**
     * Tab shown at present; loadRoomData applies it again after a room change.
     */
    private int         mTag                = TYPE_DEV;
    /**
     * Per-tab caches that mix String header rows with entity rows; mDataList is the only list the
     * adapter and divider hold.
     */
    private List<Object> mDevList            = new ArrayList<>();
    private List<Object> mSceneList          = new ArrayList<>();
    private List<Object> mGroupList          = new ArrayList<>();
    private List<Object> mDataList           = new ArrayList<>();
    private CloudTimerBean mTimerBean;

    @Override
    protected int provideLayout() {
        return R.layout.activity_cloud_timer_exe;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gateway_timer_execution_add);
    }

    @Override
    protected void initData() {
        mTimerBean = getIntent().getParcelableExtra(FLAG_TIMER);
        mGateway = getIntent().getParcelableExtra(FLAG_DEV);
        // initView needs this room to be found, because loadRoomData reads its name and its id.
        mCurRoom   = StorageHelper.roomQueryById(mActivity, mTimerBean.roomId);
    }

    @Override
    protected void initView() {

        mTvDev              = findViewById(R.id.tv_left);
        mTvScene            = findViewById(R.id.tv_right);
        mTvGroup            = findViewById(R.id.tv_mid);
        mTvTip              = findViewById(R.id.tv_tip);
        mTvRoom             = findViewById(R.id.tv_room);
        mTvNext             = findViewById(R.id.tv_next);

        mRvContent          = findViewById(R.id.rv_content);
        mAdapter            = new MyAdapter(mDataList);
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The divider gets the same mDataList instance as the adapter, so the set*Adapter methods
        // change that list in place and never replace it.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mDataList, false, getResources()
            .getColor(R.color.color_divide_line), 1, 0, 1, 1));
        mRvContent.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener(){
            @Override
            public void onClick(int position, int type) {
                // The type here is one of MyAdapter's view-type codes (1, 3, 4), not a tab code;
                // header rows (type 2) hit the default and do nothing.
                switch (type){
                    case MyAdapter.TYPE_DEV:
                        DeviceInfo info = (DeviceInfo) mAdapter.getItem(position);
                        gotoContentActivity(info);
                        break;
                    case MyAdapter.TYPE_SCENE:
                        RoomSceneInfo scene= (RoomSceneInfo) mAdapter.getItem(position);
                        // A scene needs no command screen, so the bean is filled and returned at
                        // once with RESULT_OK.
                        mTimerBean.type = 2;
                        mTimerBean.sceneId = scene.sceneId;
                        mTimerBean.icon = EAppUtils.getMipmapResId(scene.image);
                        mTimerBean.roomId = scene.roomId;
                        Intent intent = new Intent();
                        intent.putExtra(FLAG_TIMER,mTimerBean);
                        setResult(RESULT_OK, intent);
                        back();
                        break;
                    case MyAdapter.TYPE_GROUP:
                        FixedGroupInfo groupInfo = (FixedGroupInfo) mAdapter.getItem(position);
                        gotoGroupActivity(groupInfo);
                        break;
                    default:break;
                }
            }
        });
        // On this first call the caches are still empty and the list shows nothing; loadRoomData
        // below fills them and calls changeSceneTag again. A type outside 0 to 2 is stored in mTag
        // but selects no tab.
        changeSceneTag(mTimerBean.type);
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
                changeSceneTag(TYPE_DEV);
            }
        });

        mTvScene.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(TYPE_SCENE);
            }
        });

        mTvGroup.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(TYPE_GROUP);
            }
        });

        mTvRoom.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void doOnClick(View v) {
                List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                ArrayList<TopMiddlePopup.Bean> dataList = new ArrayList<>();
                for (RoomInfo info : roomList) {
                    // The popup rows are built in roomList order, so the clicked position below
                    // indexes straight back into roomList.
                    dataList.add(new TopMiddlePopup.Bean(info.getName(), info.getId(), 2));
                }
                new TopMiddlePopup(mActivity, dataList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int type) {
                        mCurRoom = roomList.get(position);
                        loadRoomData();
                    }
                }).show(mTvRoom);
            }
        });
    }

    /**
     * All three caches are rebuilt for mCurRoom, then the current tab is applied again. Without
     * that last step the visible list would keep the previous room's rows.
     */
    private void loadRoomData(){
        mTvRoom.setText(mCurRoom.getName());
        loadDev();
        loadScene();
        loadGroup();
        changeSceneTag(mTag);
    }

    /**
     * Sets mTag before the switch, so an unknown type is still remembered. Each known case selects
     * exactly one of the three tab views, sets its hint and copies its cache into the shown list.
     */
    private void changeSceneTag(int type) {
        mTag = type;
        switch (type) {
            case TYPE_DEV: {
                mTvDev.setSelected(true);
                mTvScene.setSelected(false);
                mTvGroup.setSelected(false);
                mTvTip.setText(R.string.tip_scene_select_dev);
                setDevAdapter();
                break;
            }
            case TYPE_SCENE:
                mTvDev.setSelected(false);
                mTvScene.setSelected(true);
                mTvGroup.setSelected(false);
                mTvTip.setText(R.string.tip_scene_select_scene);
                setSceneAdapter();
                break;
            case TYPE_GROUP:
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


    private void setSceneAdapter(){
        mDataList.clear();
        mDataList.addAll(mSceneList);
        mAdapter.notifyDataSetChanged();
    }

    private void setGroupAdapter(){
        mDataList.clear();
        mDataList.addAll(mGroupList);
        mAdapter.notifyDataSetChanged();
    }

    private void setDevAdapter(){
        mDataList.clear();
        mDataList.addAll(mDevList);
        mAdapter.notifyDataSetChanged();
    }

    private void gotoContentActivity(DeviceInfo info){
        // Example: if the bean holds type 0 with devAddr 5, picking address 5 passes its stored
        // payload to the screen, while picking address 7 clears the payload and the screen opens
        // with a null command.
        int addr = info.addr;
        // the stored command is only passed on when the same device is picked again
        boolean isSelected = mTimerBean.type == 0 && mTimerBean.devAddr == addr;
        if (!isSelected) {
            mTimerBean.payload = null;
        }
        // The bean is changed before the content screen returns, so these fields keep the new
        // device even if that screen is cancelled; another target's payload is dropped.
        mTimerBean.icon = info.parseIcon();
        mTimerBean.type = 0;
        mTimerBean.devType = info.getType();
        mTimerBean.devAddr = addr;
        mTimerBean.roomId = info.roomId;
        // The first check that matches picks the screen. Every branch passes the device, the
        // command only when isSelected, FLAG_FROM_COMMAND true and request code SELECT_DEV. A type
        // that matches none of the checks opens no screen, but the bean fields above are set all
        // the same.
        if (BLEControlHelper.isLight(info.getType())) {
            EActivityStartHelper.build(mActivity, SceneContentLightActivity.class)
                .withParcelable("FLAG_DATA", info)
                .withString("FLAG_COMMAND", isSelected ? mTimerBean.payload : null)
                .withBoolean("FLAG_FROM_COMMAND", true)
                .navigation(SELECT_DEV);
        } else if (BLEFastconHelper.isSocket(info.getType()) || BLEControlHelper.isRelayPanel(info.getType())){
            EActivityStartHelper.build(mActivity, SceneContentRelayPanelActivity.class)
                .withParcelable("FLAG_DATA", info)
                .withString("FLAG_COMMAND", isSelected ? mTimerBean.payload : null)
                .withBoolean("FLAG_FROM_COMMAND", true)
                .navigation(SELECT_DEV);
        } else if (BLEControlHelper.isCurtain(info.getType())){
            EActivityStartHelper.build(mActivity, SceneContentCurtainActivity.class)
                .withParcelable("FLAG_DATA", info)
                .withString("FLAG_COMMAND", isSelected ? mTimerBean.payload : null)
                .withBoolean("FLAG_FROM_COMMAND", true)
                .navigation(SELECT_DEV);
        } else if (BLEControlHelper.isAc(info.getType())){
            EActivityStartHelper.build(mActivity, SceneContentAcActivity.class)
                .withParcelable("FLAG_DATA", info)
                .withString("FLAG_COMMAND", isSelected ? mTimerBean.payload : null)
                .withBoolean("FLAG_FROM_COMMAND", true)
                .navigation(SELECT_DEV);
        } else if (BLEControlHelper.isFan(info.getType())){
            EActivityStartHelper.build(mActivity, SceneContentFanActivity.class)
                .withParcelable("FLAG_DATA", info)
                .withString("FLAG_COMMAND", isSelected ? mTimerBean.payload : null)
                .withBoolean("FLAG_FROM_COMMAND", true)
                .navigation(SELECT_DEV);
        }
    }

    private void gotoGroupActivity(FixedGroupInfo info){
        // Same rule as for devices: the stored payload survives only when the bean already targets
        // this group (type 1 with the same fixedId); any other pick clears it before the bean is
        // rewritten.
        boolean isSelected = mTimerBean.type == 1 && mTimerBean.groupId == info.fixedId;
        if (!isSelected) {
            mTimerBean.payload = null;
        }
        mTimerBean.type = 1;
        mTimerBean.groupId = info.fixedId;
        mTimerBean.roomId = info.roomId;
        mTimerBean.groupKind = info.kind;
        // Kind 1 opens the light command screen and kind 2 the curtain screen, each with the group
        // under FLAG_GROUP; any other kind opens nothing.
        if (info.kind == 1) {
            EActivityStartHelper.build(mActivity, SceneContentLightActivity.class)
                .withParcelable("FLAG_GROUP", info)
                .withString("FLAG_COMMAND", isSelected ? mTimerBean.payload : null)
                .withBoolean("FLAG_FROM_COMMAND", true)
                .navigation(114);
        } else if (info.kind == 2){
            EActivityStartHelper.build(mActivity, SceneContentCurtainActivity.class)
                .withParcelable("FLAG_GROUP", info)
                .withString("FLAG_COMMAND", isSelected ? mTimerBean.payload : null)
                .withBoolean("FLAG_FROM_COMMAND", true)
                .navigation(114);
        }
    }

    /**
     * The group list gets no header row, unlike the device and scene lists.
     */
    private void loadGroup() {
        mGroupList.clear();
        List<FixedGroupInfo> groupList = StorageHelper.groupQueryByRoomId(mCurRoom.getId(), false);
        mGroupList.addAll(groupList);
    }

    private void loadScene() {
        mSceneList.clear();
        ArrayList<RoomSceneInfo> sceneInfos = new ArrayList<>();
        StorageHelper.queryRoomSceneByRoomId(mCurRoom.getId(), sceneInfos);
        // The header is added even when the room has no scenes, so an empty room gives a one-row
        // list holding only the title.
        mSceneList.add(getString(R.string.tab_scene));
        mSceneList.addAll(sceneInfos);
    }

    /**
     * Builds the device tab as headed sections. Example: a room with two lights and one socket
     * gives [light header, L1, L2, socket header, S1].
     */
    private void loadDev() {
        mDevList.clear();
        ArrayList<DeviceInfo> devList = new ArrayList<>();
        StorageHelper.devQueryByRoom(mCurRoom.getId(), devList);
        List<DeviceInfo> lightList = new ArrayList<>();
        List<DeviceInfo> panelList = new ArrayList<>();
        List<DeviceInfo> curtainList = new ArrayList<>();
        List<DeviceInfo> acList = new ArrayList<>();
        List<DeviceInfo> socketList = new ArrayList<>();
        for (DeviceInfo dev : devList) {
            // Toggle device types are skipped before any bucket check, so they never appear in the
            // list.
            if (BLEControlHelper.isToggleDevType(dev.getType())) {
                continue;
            }
            // Each device goes into the first bucket whose check matches; a device that matches
            // none of the five checks is left out.
            if (BLEControlHelper.isLight(dev.getType())) {
                lightList.add(dev);
            } else if (BLEControlHelper.isRelayPanelNorSyncBind(dev.getType())) {
                panelList.add(dev);
            } else if (BLEControlHelper.isCurtain(dev.getType())) {
                curtainList.add(dev);
            } else if (BLEControlHelper.isAc(dev.getType())) {
                acList.add(dev);
            }else if (BLEFastconHelper.isSocket(dev.getType())){
                socketList.add(dev);
            }
        }

        // Sections are added in the order light, thermostat, panel, curtain, socket, whatever the
        // check order above. A header is written only for a non-empty bucket, and each bucket is
        // sorted before it is added.
        if (!lightList.isEmpty()) {
            mDevList.add(getString(R.string.dev_type_light));
            StorageHelper.sortDevAll(lightList);
            mDevList.addAll(lightList);
        }
        if (!acList.isEmpty()) {
            mDevList.add(getString(R.string.device_type_name_thermostat));
            // AC devices use their own sort; the other buckets share sortDevAll.
            StorageHelper.sortAc(acList);
            mDevList.addAll(acList);
        }
        if (!panelList.isEmpty()) {
            mDevList.add(getString(R.string.dev_type_panel_relay));
            StorageHelper.sortDevAll(panelList);
            mDevList.addAll(panelList);
        }
        if (!curtainList.isEmpty()) {
            mDevList.add(getString(R.string.device_type_name_curtain));
            StorageHelper.sortDevAll(curtainList);
            mDevList.addAll(curtainList);
        }
        if (!socketList.isEmpty()) {
            mDevList.add(getString(R.string.device_type_name_socket));
            StorageHelper.sortDevAll(socketList);
            mDevList.addAll(socketList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles every request code the same way. A cancelled command screen leaves this screen
        // open. A successful one stores the returned command as the payload, which is null if
        // FLAG_COMMAND is absent, then returns the whole bean and closes this screen.
        if (data != null && resultCode == RESULT_OK) {
            mTimerBean.payload = data.getStringExtra("FLAG_COMMAND");
            Intent intent = new Intent();
            intent.putExtra(FLAG_TIMER, mTimerBean);
            setResult(RESULT_OK, intent);
            back();
        }
    }

    /**
     * View-type codes differ from the activity's tab codes. The title row uses its own layout, and
     * device, scene and group rows share the single-text layout.
     */
    class MyAdapter extends EBaseRecyclerAdapter<Object>{

        public MyAdapter(List<Object> beanList) {
            super(beanList);
        }
        public static final int TYPE_TITLE = 2;
        public static final int TYPE_DEV   = 1;
        public static final int TYPE_SCENE = 3;
        public static final int TYPE_GROUP = 4;

        @Override
        protected int layoutId(int viewType) {
            int itemId = 0;
            switch (viewType){
                case TYPE_TITLE:
                    itemId = R.layout.item_room_detail_title;
                    break;
                case TYPE_DEV:
                case TYPE_SCENE:
                case TYPE_GROUP:
                    itemId = R.layout.item_single_text_simple;
                    break;
                default:
                    break;
            }

            // A view type outside the four codes leaves itemId at 0.
            return itemId;
        }

        @Override
        public int getItemViewType(int position) {
            // Row class decides the view type; Strings are headers.
            Object object = getItem(position);
            if (object instanceof String){
                return TYPE_TITLE;
            } else if (object instanceof DeviceInfo){
                return TYPE_DEV;
            } else if (object instanceof FixedGroupInfo){
                return TYPE_GROUP;
            } else if (object instanceof RoomSceneInfo){
                return TYPE_SCENE;
            }
            return TYPE_TITLE;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Object object = getItem(position);
            switch (getItemViewType(position)){
                case TYPE_DEV:
                    DeviceInfo info = (DeviceInfo) object;
                    holder.setText(R.id.tv_name, info.name);
                    // The check mark is shown when the bean's stored device address equals this
                    // row's address; scene and group rows compare sceneId and groupId the same
                    // way.
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, mTimerBean.devAddr == info.addr ? R.mipmap.icon_selected : 0, 0);
                    break;
                case TYPE_SCENE:
                    RoomSceneInfo scene = (RoomSceneInfo) object;
                    holder.setText(R.id.tv_name, scene.name);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, mTimerBean.sceneId == scene.sceneId ? R.mipmap.icon_selected : 0, 0);
                    break;
                case TYPE_TITLE:
                    holder.setText(R.id.tv_hint, (String) object);
                    break;
                case TYPE_GROUP:
                    FixedGroupInfo group = (FixedGroupInfo) object;
                    holder.setText(R.id.tv_name, group.name);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, mTimerBean.groupId == group.fixedId ? R.mipmap.icon_selected : 0, 0);
                    break;
                default:
                    break;
            }
        }
    }

}
