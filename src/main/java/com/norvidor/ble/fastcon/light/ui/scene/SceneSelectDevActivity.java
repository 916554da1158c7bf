/*
 * Lets the user pick a device or fixed group from a room, or from the rooms of the same floor, to
 * add to a room scene; in panel mode it lists panel devices instead, either as scene triggers or,
 * when a sync-bind device is passed in, as sync-bind targets. initData reads the mode extras from
 * the intent. initView builds the list and calls loadRoomData, which rebuilds the device and group
 * lists and copies one of them into mDataList, the list the adapter shows. Tapping a row or the
 * next button opens a follow-up screen chosen by device type or group kind, and onActivityResult
 * passes an OK result back and closes this screen. mDataList is shared by the adapter and the
 * divider decoration, so it is only cleared and refilled, never replaced.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.app.Activity;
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
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.cyclescene.CycleSceneListActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSceneChange;
import com.norvidor.ble.fastcon.light.ui.syncbind.SyncBindSelectPanelKeyActivity;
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

import org.greenrobot.eventbus.EventBus;

public class SceneSelectDevActivity extends ETitleActivity {

    /**
     * Intent extra keys: this screen reads them in initData and also uses FLAG_DATA and
     * FLAG_SYNC_BIND_DEV when it starts the next screens.
     */
    public static final String FLAG_SELECTED_DID_LIST  = "FLAG_SELECTED_DID_LIST";
    public static final String FLAG_IS_PANEL           = "FLAG_IS_PANEL";
    public static final String FLAG_DATA               = "FLAG_DATA";
    public static final String FLAG_SYNC_BIND_DEV     = "FLAG_SYNC_BIND_DEV";

    /**
     * True when the caller wants panel devices; this hides the device/group tabs and changes both
     * the filtering and the target screens.
     */
    private boolean                   mIsPanel;
    private RoomSceneInfo             mRoomSceneInfo;
    private RecyclerView              mRvContent;
    private MyAdapter                 mAdapter;

    /**
     * Device tab content: DeviceInfo rows mixed with String section headers, which the adapter
     * draws as title rows.
     */
    private List<Object>              mDevList     = new ArrayList<>();
    /**
     * The list the adapter and the divider decoration hold; refilled from mDevList or mGroupList
     * whenever the tab or room changes.
     */
    private List<Object>              mDataList    = new ArrayList<>();
    private List<Object>              mGroupList   = new ArrayList<>();

    /**
     * Current tab: 0 shows devices and 1 shows groups; loadRoomData reapplies it after a room
     * change, so the open tab is kept.
     */
    private int                       mTag         = 0;
    private RoomInfo                  mCurRoom;
    /**
     * Device ids the caller already chose; these are left out of the list so the same device
     * cannot be added twice. May be null.
     */
    private ArrayList<String>         mSelectedPanelDidList;
    private TextView                  mTvRoom;
    private TextView                  mTvNext;
    private TextView                  mTvTip;
    private TextView                  mTvDev;
    private TextView                  mTvGroup;
    private LinearLayout              mllTop;
    /**
     * Set only in sync-bind mode; when non-null, panel filtering, row state and navigation all
     * switch to sync-bind rules.
     */
    private DeviceInfo                mSyncBindDev;

    @Override
    protected void initData() {
        mCurRoom = RoomCacheHelper.getSceneRoomInfo();
        mIsPanel = getIntent().getBooleanExtra(FLAG_IS_PANEL, false);
        mSelectedPanelDidList = getIntent().getStringArrayListExtra(FLAG_SELECTED_DID_LIST);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mSyncBindDev = getIntent().getParcelableExtra(FLAG_SYNC_BIND_DEV);
    }

    /**
     * Exact, case-sensitive match against the already-selected ids; a null or empty list returns
     * false.
     */
    private boolean isInSelectedList(String did) {
        if (mSelectedPanelDidList != null && !mSelectedPanelDidList.isEmpty()) {
            for (String s : mSelectedPanelDidList) {
                if (s.equals(did))
                    return true;
            }
        }
        return false;
    }

    /**
     * Substring match: a selected id counts when it contains did anywhere, so a did of "A1"
     * matches a selected "A1_2". Used to hide an AC when a related AC id is already selected.
     */
    private boolean isContainInnerAc(String did) {
        if (mSelectedPanelDidList == null) {
            return false;
        }
        for (String mSelectedDid : mSelectedPanelDidList) {
            if (mSelectedDid.contains(did)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive whole-id match; the caller passes the part of an id before the first "_".
     */
    private boolean isContainGatewayAc(String did) {
        if (mSelectedPanelDidList == null) {
            return false;
        }
        for (String mSelectedDid : mSelectedPanelDidList) {
            if (mSelectedDid.equalsIgnoreCase(did)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run after initView has created mAdapter, because changeSceneTag notifies it. Called on
     * first show and after each room pick.
     */
    private void loadRoomData() {
        mTvRoom.setText(mCurRoom.getName());
        loadDev();
        loadGroup();
        changeSceneTag(mTag);
    }

    /**
     * Rebuilds mDevList for mCurRoom. Panel mode adds a flat list with no headers. Other modes
     * group devices by category under header strings.
     */
    private void loadDev() {
        ArrayList<DeviceInfo> devList = new ArrayList<DeviceInfo>();
        // Fills devList in place with the devices stored for the current room id.
        StorageHelper.devQueryByRoom(mCurRoom.getId(), devList);

        mDevList.clear();

        // The room-or-same-floor check below is applied again to each queried device. A device
        // must also be absent from mSelectedPanelDidList.
        if (mIsPanel) {
            for (DeviceInfo deviceInfo : devList) {
                // Sync-bind mode: only pure relay panels that report sync-bind support are listed.
                if (mSyncBindDev != null) {
                    if (BLEControlHelper.isRelayPanelPure(deviceInfo.getType())) {
                        if (mCurRoom.getId() == deviceInfo.roomId
                                || FloorManageHelper.isSameFloor(deviceInfo.roomId,
                                mCurRoom.getId())) {
                            if (!isInSelectedList(deviceInfo.did)) {
                                if (deviceInfo.supportSyncBind()) {
                                    mDevList.add(deviceInfo);
                                }
                            }
                        }
                    }
                } else {
                    // Scene-trigger mode: any toggle device type qualifies, but a super panel is
                    // listed only when it reports at least one scene slot.
                    if (BLEControlHelper.isToggleDevType(deviceInfo)) {
                        if (mCurRoom.getId() == deviceInfo.roomId
                                || FloorManageHelper.isSameFloor(deviceInfo.roomId,
                                mCurRoom.getId())) {
                            if (!isInSelectedList(deviceInfo.did)) {
                                if (BLEControlHelper.isSupperPanel(deviceInfo)) {
                                    if (deviceInfo.metaPadSupportSceneCnt() > 0) {
                                        mDevList.add(deviceInfo);
                                    }
                                } else {
                                    mDevList.add(deviceInfo);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            ArrayList<DeviceInfo> lightDevs = new ArrayList<>();
            ArrayList<DeviceInfo> togglePanelDevs = new ArrayList<>();
            ArrayList<DeviceInfo> curtainDevs = new ArrayList<>();
            ArrayList<DeviceInfo> acDevs = new ArrayList<>();
            ArrayList<DeviceInfo> homeApplianceDev = new ArrayList<>();
            ArrayList<DeviceInfo> gatewayDevs = new ArrayList<>();
            ArrayList<DeviceInfo> socketDevs = new ArrayList<>();

            // Gateways skip the filters below except the already-selected check, so they are
            // listed whether or not they support room scenes.
            for (DeviceInfo deviceInfo : devList) {
                if (BLEControlHelper.isGateway(deviceInfo.getType())) {
                    if (!isInSelectedList(deviceInfo.did))
                        gatewayDevs.add(deviceInfo);
                    continue;
                }
                // Keep only non-toggle devices that are not yet selected and support room scenes
                if ((!BLEControlHelper.isToggleDevType(deviceInfo.getType())
                        && !isInSelectedList(deviceInfo.did) && deviceInfo.supportRoomSceneMode()
                        ? 0
                        : 1) != 0) {
                    continue;
                }

                // Branch order decides the category: a type is tested as light, then socket, relay
                // panel, curtain and the two AC type values, and a device matching none of these
                // is left out.
                if (BLEControlHelper.isLight(deviceInfo.getType())) {
                    lightDevs.add(deviceInfo);
                } else if (BLEFastconHelper.isSocket(deviceInfo.getType())) {
                    socketDevs.add(deviceInfo);
                } else if (BLEControlHelper.isRelayPanel(deviceInfo.getType())) {
                    togglePanelDevs.add(deviceInfo);
                } else if (BLEControlHelper.isCurtain(deviceInfo.getType())) {
                    curtainDevs.add(deviceInfo);
                } else if (43756 == deviceInfo.getType()) {
                    // Skip an AC whose gateway AC or inner AC has already been selected
                    if (BLEControlHelper.isGatewayAc(deviceInfo)) {
                        if (!isContainInnerAc(deviceInfo.did)) {
                            acDevs.add(deviceInfo);
                        }
                    } else {
                        // Non-gateway ACs are compared by their id prefix before "_", so "G1_3" is
                        // hidden when "g1" or "G1" is already selected.
                        if (!isContainGatewayAc(deviceInfo.did.split("_")[0])) {
                            acDevs.add(deviceInfo);
                        }
                    }
                } else if (43919 == deviceInfo.getType()) {
                    acDevs.add(deviceInfo);
                } else if (BLEControlHelper.isHomeAppliance(deviceInfo.getType())) {
                    homeApplianceDev.add(deviceInfo);
                }
            }

            // Sections are appended in a fixed order, each as a header string and then its sorted
            // devices; an empty category adds neither, so no bare header appears.
            if (!lightDevs.isEmpty()) {
                mDevList.add(getString(R.string.dev_type_light));
                StorageHelper.sortDevAll(lightDevs);
                mDevList.addAll(lightDevs);
            }
            if (!acDevs.isEmpty()) {
                mDevList.add(getString(R.string.device_type_name_thermostat));
                // ACs use their own sort; every other category uses sortDevAll.
                StorageHelper.sortAc(acDevs);
                mDevList.addAll(acDevs);
            }
            if (!togglePanelDevs.isEmpty()) {
                mDevList.add(getString(R.string.dev_type_panel_relay));
                StorageHelper.sortDevAll(togglePanelDevs);
                mDevList.addAll(togglePanelDevs);
            }
            if (!curtainDevs.isEmpty()) {
                mDevList.add(getString(R.string.device_type_name_curtain));
                StorageHelper.sortDevAll(curtainDevs);
                mDevList.addAll(curtainDevs);
            }
            if (!homeApplianceDev.isEmpty()) {
                mDevList.add(getString(R.string.device_type_name_living));
                StorageHelper.sortDevAll(homeApplianceDev);
                mDevList.addAll(homeApplianceDev);
            }
            if (!socketDevs.isEmpty()) {
                mDevList.add(getString(R.string.device_type_name_socket));
                StorageHelper.sortDevAll(socketDevs);
                mDevList.addAll(socketDevs);
            }
            if (!gatewayDevs.isEmpty()) {
                mDevList.add(getString(R.string.device_type_name_gateway));
                StorageHelper.sortDevAll(gatewayDevs);
                mDevList.addAll(gatewayDevs);
            }
        }

    }

    /**
     * Groups come straight from storage for the room id, with no filtering and no headers.
     */
    private void loadGroup() {
        mGroupList.clear();
        mGroupList.addAll(StorageHelper.groupQueryByRoomId(mCurRoom.getId()));
    }

    /**
     * Stores the tag even for values other than 0 and 1, which change nothing else. Tab highlight
     * and tip text change only while the tab bar is visible, that is outside panel mode.
     */
    private void changeSceneTag(int tag) {
        mTag = tag;
        switch (tag) {
            case 0:
                if (mllTop.getVisibility() == View.VISIBLE) {
                    mTvDev.setSelected(true);
                    mTvGroup.setSelected(false);
                    mTvTip.setText(R.string.tip_scene_select_dev);
                }
                // The list content is swapped even when the tab bar is hidden, so panel mode still
                // shows devices through tag 0.
                setDevAdapter();
                break;
            case 1:
                if (mllTop.getVisibility() == View.VISIBLE) {
                    mTvDev.setSelected(false);
                    mTvGroup.setSelected(true);
                    mTvTip.setText(R.string.tip_scene_select_group);
                }
                setGroupAdapter();
                break;
            default:
        }
    }

    /**
     * Copies into the existing mDataList rather than assigning a new list, because the adapter and
     * the divider decoration both kept this list.
     */
    private void setGroupAdapter() {
        mDataList.clear();
        mDataList.addAll(mGroupList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same in-place refill as the group tab, using the device list with its header strings.
     */
    private void setDevAdapter() {
        mDataList.clear();
        mDataList.addAll(mDevList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_select_dev;
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_scene_fixed);
        mTvRoom = findViewById(R.id.tv_room);
        mTvNext = findViewById(R.id.tv_next);
        mTvTip = findViewById(R.id.tv_tip);
        mTvDev = findViewById(R.id.tv_left);
        mTvGroup = findViewById(R.id.tv_right);
        mllTop = findViewById(R.id.ll_tab);
        // Title has three cases: scene-trigger panel, sync-bind panel, or normal device add.
        setTitle(
                mIsPanel ? (mSyncBindDev == null ? getString(R.string.scene_add_triggered_device)
                        : getString(R.string.key_sync_add_device))
                        : getString(R.string.device_add_device));
        // Hiding the tab bar in panel mode leaves the group tab unreachable, so panel mode only
        // ever shows devices.
        mllTop.setVisibility(mIsPanel ? View.GONE : View.VISIBLE);
        mTvTip.setText(mIsPanel
                ? (mSyncBindDev == null ? getString(R.string.tip_scene_select_panel)
                        : getString(R.string.key_sync_add_device_tips))
                : getString(R.string.tip_scene_select_dev));

        mTvRoom.setText(mCurRoom.getName());
        // The adapter is built over mDataList before loadRoomData runs at the end, which fills the
        // list and notifies it.
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(
                EDividerUtil.getDefault(EAppUtils.getApp(), mDataList, false, false,
                        getResources().getColor(R.color.color_divide_line), 2, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);

        // A scene of type 0 turns the next button into a done button and hides back navigation;
        // any other scene, or none, hides the next button, so rows are chosen by tapping them.
        if (mRoomSceneInfo != null && mRoomSceneInfo.type == 0) {
            setBackGone();
            mTvNext.setText(R.string.common_done);

            // A scene already tied to a room (roomId not 0) hides the room picker, so the user
            // cannot switch rooms.
            if (mRoomSceneInfo.roomId != 0) {
                mTvRoom.setVisibility(View.GONE);
            }
        } else {
            mTvNext.setVisibility(View.GONE);
        }

        loadRoomData();
    }

    @Override
    protected void setListener() {
        mTvDev.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(0);
            }
        });

        mTvGroup.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                changeSceneTag(1);
            }
        });

        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Panel mode with a type-0 scene saves the scene, posts the change event and
                // closes on success; a failed save only shows a toast and keeps the screen open.
                if (mIsPanel && mRoomSceneInfo.type == 0) {
                    if (StorageHelper.updateRoomScene(mRoomSceneInfo)) {
                        EventBus.getDefault().post(new EventRoomSceneChange(mRoomSceneInfo));
                        EToastUtils.showSuccess();
                        back();
                    } else {
                        EToastUtils.showFail();
                    }
                } else {
                    // Otherwise only the first adapter selection is used; with nothing selected
                    // the tap does nothing.
                    if (mAdapter.getSelection().isEmpty()) {
                        return;
                    }
                    Object obj = mAdapter.getSelection().get(0);

                    if (obj instanceof DeviceInfo) {
                        DeviceInfo deviceInfo = (DeviceInfo) obj;
                        // A full device is refused here, in the same way its row shows the full
                        // text and ignores taps.
                        if (BLEControlHelper.isDevSceneFull(deviceInfo)) {
                            EToastUtils.show(R.string.device_scene_is_full);
                        } else {
                            gotoContentActivity(deviceInfo);
                        }
                    } else if (obj instanceof FixedGroupInfo) {
                        FixedGroupInfo groupInfo = (FixedGroupInfo) obj;
                        gotoGroupActivity(groupInfo);
                    }
                }
            }
        });

        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                TopMiddlePopup topMiddlePopup;
                // The popup gets one entry per room, in the order returned. The pick callback uses
                // the tapped position to index the same roomList captured here.
                final List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                ArrayList<TopMiddlePopup.Bean> list = new ArrayList<>();
                for (RoomInfo roomInfo : roomList) {
                    list.add(new TopMiddlePopup.Bean(roomInfo.getName(), roomInfo.getId(), 2));
                }
                topMiddlePopup = new TopMiddlePopup(mActivity, list, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        // Switching room rebuilds both lists and keeps the current tab through
                        // mTag.
                        mCurRoom = roomList.get(position);
                        loadRoomData();
                    }
                });
                topMiddlePopup.show(mTvRoom);

            }
        });
    }

    /**
     * Chooses the next screen from the mode and the device type; types that match no branch start
     * nothing.
     */
    private void gotoContentActivity(DeviceInfo deviceInfo) {
        if (mIsPanel) {
            if (mSyncBindDev != null) {
                // Sync-bind hands off to key selection and closes this screen at once, without
                // waiting for a result.
                EActivityStartHelper.build(mActivity, SyncBindSelectPanelKeyActivity.class)
                        .withParcelable(FLAG_DATA, deviceInfo)
                        .withParcelable(FLAG_SYNC_BIND_DEV, mSyncBindDev)
                        .navigation();
                back();
            } else {
                // Scene-trigger panels open the toggle panel screen with request code 113;
                // onActivityResult handles it with the same rules as the other request codes.
                EActivityStartHelper
                        .build(mActivity, SceneTogglePanelActivity.class)
                        .withParcelable(FLAG_DATA, deviceInfo)
                        .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                        .navigation(113);
            }
        } else {
            // Branch order matters: sockets and relay panels share one screen. Gateways open the
            // cycle scene list. All of these use request code 112.
            if (BLEControlHelper.isLight(deviceInfo.getType())) {
                EActivityStartHelper.build(mActivity, SceneContentLightActivity.class).withParcelable(FLAG_DATA, deviceInfo)
                        .withParcelable("FLAG_SCENE", mRoomSceneInfo).navigation(112);
            } else if (BLEFastconHelper.isSocket(deviceInfo.getType()) ||
                    BLEControlHelper.isRelayPanel(deviceInfo.getType())) {
                EActivityStartHelper.build(mActivity, SceneContentRelayPanelActivity.class).withParcelable(FLAG_DATA, deviceInfo)
                        .withParcelable("FLAG_SCENE", mRoomSceneInfo).navigation(112);
            } else if (BLEControlHelper.isCurtain(deviceInfo.getType())) {
                EActivityStartHelper.build(mActivity, SceneContentCurtainActivity.class).withParcelable(FLAG_DATA, deviceInfo)
                        .withParcelable("FLAG_SCENE", mRoomSceneInfo).navigation(112);
            } else if (BLEControlHelper.isAc(deviceInfo.getType())) {
                EActivityStartHelper.build(mActivity, SceneContentAcActivity.class).withParcelable(FLAG_DATA, deviceInfo)
                        .withParcelable("FLAG_SCENE", mRoomSceneInfo).navigation(112);
            } else if (BLEControlHelper.isFan(deviceInfo.getType())) {
                EActivityStartHelper.build(mActivity, SceneContentFanActivity.class).withParcelable(FLAG_DATA, deviceInfo)
                        .withParcelable("FLAG_SCENE", mRoomSceneInfo).navigation(112);
            } else if (BLEControlHelper.isGateway(deviceInfo.getType())) {
                EActivityStartHelper.build(mActivity, CycleSceneListActivity.class).withParcelable(FLAG_DATA, deviceInfo)
                        .withParcelable("FLAG_SCENE", mRoomSceneInfo).navigation(112);
            }
        }
    }

    /**
     * Kind 1 opens the light scene screen and kind 2 the curtain screen, both with request code
     * 114; any other kind does nothing.
     */
    private void gotoGroupActivity(FixedGroupInfo groupInfo) {
        if (groupInfo.kind == 1) {
            EActivityStartHelper.build(mActivity, SceneContentLightActivity.class).withParcelable("FLAG_SCENE", mRoomSceneInfo)
                    .withParcelable("FLAG_GROUP", groupInfo).navigation(114);
        } else if (groupInfo.kind == 2) {
            EActivityStartHelper.build(mActivity, SceneContentCurtainActivity.class).withParcelable("FLAG_SCENE", mRoomSceneInfo)
                    .withParcelable("FLAG_GROUP", groupInfo).navigation(114);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored in panel mode with a type-0 scene, so this screen stays open until
        // done is pressed. In every other case an OK result is passed back unchanged to the
        // caller, and the screen then closes.
        if (!mIsPanel || mRoomSceneInfo.type != 0) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                back();
            }
        }
    }

    /**
     * Shows mDataList as three row kinds: String headers, DeviceInfo rows and FixedGroupInfo rows.
     * The row kind comes from the item's runtime type.
     */
    class MyAdapter extends EBaseRecyclerAdapter<Object> {

        public static final int TYPE_DEV   = 1;
        public static final int TYPE_TITLE = 2;
        /**
         * View type values; group and device rows share one layout but bind differently.
         */
        public static final int TYPE_GROUP = 4;

        public MyAdapter() {
            super(SceneSelectDevActivity.this.mDataList);
        }

        @Override
        protected int layoutId(int viewType) {
            switch (viewType) {
                case TYPE_GROUP:
                case TYPE_DEV:
                    return R.layout.item_single_text_simple;
                case TYPE_TITLE:
                    return R.layout.item_room_detail_title;
                default:
                    // Layout 0 is returned for unknown view types; getItemViewType never produces
                    // one, because it maps unknown items to the title type.
                    return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Strings and any unknown object are both drawn as titles, so onBindViewHolder casts
            // the item to String in the title case.
            Object item = getItem(position);
            if (item instanceof String) {
                return TYPE_TITLE;
            } else if (item instanceof DeviceInfo) {
                return TYPE_DEV;
            } else if (item instanceof FixedGroupInfo) {
                return TYPE_GROUP;
            } else {
                return TYPE_TITLE;
            }
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Object item = getItem(position);
            int layoutId = getItemViewType(position);
            switch (layoutId) {
                case TYPE_TITLE:
                    String name = (String) item;
                    holder.setText(R.id.tv_hint, name);
                    break;
                case TYPE_GROUP:
                    final FixedGroupInfo groupInfo = (FixedGroupInfo) item;
                    holder.setText(R.id.tv_name, groupInfo.name);
                    // The selection icon is drawn at the end of the state text when the adapter
                    // marks this position selected.
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0,
                            isSelected(position) ? R.mipmap.icon_selected : 0,
                            0);
                    // Tapping a group row opens its screen directly, without going through the
                    // selection and next button.
                    holder.setOnClickListener(R.id.rl_content, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            gotoGroupActivity(groupInfo);
                        }
                    });
                    break;
                case TYPE_DEV:
                    final DeviceInfo deviceInfo = (DeviceInfo) item;
                    holder.setText(R.id.tv_name, deviceInfo.name);
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0,
                            isSelected(position) ? R.mipmap.icon_selected : 0,
                            0);
                    // Room label: hidden when the room is unknown or has id 0. When the current
                    // room is itself a floor, the label shows only the room name.
                    RoomInfo roomInfo = BLEControlHelper.getInstance().getRoomById(deviceInfo.roomId);
                    if (roomInfo == null || roomInfo.getId() == 0) {
                        holder.setVisible(R.id.tv_room, false);
                    } else {
                        holder.setVisible(R.id.tv_room, true);
                        if (FloorManageHelper.isFloor(mCurRoom.getId())) {
                            holder.setText(R.id.tv_room, roomInfo.getName());
                        } else {
                            // Otherwise the label shows "floor | room" if the device's room is not
                            // the floor itself, for example "F1 | Kitchen " with a trailing space;
                            // if no floor is found, only the room name is shown.
                            RoomInfo floor = FloorManageHelper.getFloorByRoomId(deviceInfo.roomId);
                            if (floor != null && roomInfo.getId() != floor.getId()) {
                                holder.setText(R.id.tv_room, String.format("%s | %s ", floor.getName(), roomInfo.getName()));
                            } else {
                                holder.setText(R.id.tv_room, roomInfo.getName());
                            }
                        }
                    }

                    // The label and click target depend on the mode. Sync-bind mode checks
                    // sync-bind capacity, and other modes check scene capacity. A full device
                    // shows the state text and has its click listener cleared.
                    if (mSyncBindDev != null) {
                        if (BLEControlHelper.isDevSyncBindFull(deviceInfo)) {
                            holder.setText(R.id.tv_state, R.string.key_sync_bind_full);
                            // The listener is cleared explicitly because rows are recycled:
                            // without this, a reused row could keep the click handler bound for an
                            // earlier, non-full device.
                            holder.itemView.findViewById(R.id.rl_content).setOnClickListener(null);
                        } else {
                            // Clearing the text matters for the same reason: a recycled row may
                            // still show full text from an earlier device.
                            holder.setText(R.id.tv_state, "");
                            holder.setOnClickListener(R.id.rl_content, new OnSingleClickListener() {
                                @Override
                                public void doOnClick(View v) {
                                    gotoContentActivity(deviceInfo);
                                }
                            });
                        }
                    } else {
                        if (BLEControlHelper.isDevSceneFull(deviceInfo)) {
                            holder.setText(R.id.tv_state, R.string.device_scene_is_full);
                            // Same clearing as in sync-bind mode, but here the check is the
                            // device's scene capacity.
                            holder.itemView.findViewById(R.id.rl_content).setOnClickListener(null);
                        } else {
                            holder.setText(R.id.tv_state, "");
                            holder.setOnClickListener(R.id.rl_content, new OnSingleClickListener() {
                                @Override
                                public void doOnClick(View v) {
                                    gotoContentActivity(deviceInfo);
                                }
                            });
                        }
                    }
                    break;
                default:
            }
        }
    }
}
