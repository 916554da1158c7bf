/*
 * Shows the devices and fixed groups of one room as a two-column grid of tiles, rebuilt from
 * StorageHelper by reloadData, with lights and panels folded into aggregate tiles that open
 * DevAggActivity. A tap sends each tile to a control or detail screen chosen by device type or
 * group kind. A long press renames a device or group after a case-insensitive duplicate check.
 * On/off and curtain buttons inside the tiles send BLE commands through BLEControlHelper. The
 * fragment listens on the default EventBus from onCreate to onDestroy: device and group changes
 * trigger a full reload, while a gateway online-state change rebinds a single tile.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.AggBean;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FlutterHelper;
import com.norvidor.ble.fastcon.light.helper.GatewayOnlineStateHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.NewSyncBindHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLEAcHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLECurtainHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLERelayPanelHelper;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnCameraOpenEvent;
import com.norvidor.ble.fastcon.light.ui.cloudtimer.GatewayMainActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddPreActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevAggActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevBatchCtrlSelectActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGatewayOnlineStateChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.ui.radar.RadarQlmActivity;
import com.norvidor.ble.fastcon.light.ui.radar24g.Radar24gActivity;
import com.norvidor.ble.fastcon.light.ui.sensorgroup.SensorGroupEditActivity;
import com.norvidor.ble.fastcon.light.ui.syncbind.SyncBindDetailActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.EEditAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevRoomFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the room id and onCreate reads it back.
     */
    private static final String ARG_ROOM_ID = "roomId";

    private RecyclerView mRvContent;
    private RelativeLayout mRlContent;
    private RelativeLayout mRvEmpty;
    private Button mBtAdd;
    private MyAdapter mAdapter;
    /**
     * Mixed item list in display order: FixedGroupInfo entries first, then DeviceInfo tiles, then
     * AggBean tiles, and MyAdapter picks each view type from the element's class. The same
     * instance is handed to the adapter and to the grid divider, so reloadData clears and refills
     * it rather than replacing it.
     */
    private ArrayList<Object> mDevList = new ArrayList<>();
    /**
     * Room whose devices and groups are shown; it stays 0 when the fragment was created without
     * arguments. It filters the storage queries and EventDevChange events, and control screens
     * receive it as FLAG_ROOM_ID.
     */
    private int mRoomId;

    /**
     * Passes the room id through fragment arguments, which the framework restores when it
     * recreates the fragment, instead of through a constructor parameter.
     */
    public static DevRoomFragment newInstance(int roomId) {
        DevRoomFragment fragment = new DevRoomFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRoomId = getArguments().getInt(ARG_ROOM_ID);
        }
        // Registered here and unregistered in onDestroy, so events can arrive before onCreateView
        // has built the views; each handler checks isAdded first.
        EventBus.getDefault().register(this);
        ELogUtils.d("jyq_main", "DevRoomFragment--onCreate---> roomId=" + mRoomId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_room, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRvContent = view.findViewById(R.id.rv_content);
        mRlContent = view.findViewById(R.id.rl_content);
        mRvEmpty = view.findViewById(R.id.rv_empty);
        mBtAdd = (Button) view.findViewById(R.id.bt_add);
        mAdapter = new MyAdapter(mDevList);
        // Two columns; the divider below is also built for 2 columns and has to change together
        // with this span count.
        mRvContent.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        //添加有效的分隔
        mRvContent.addItemDecoration(EDividerUtil.getGrid(EAppUtils.getApp(),
                2, mDevList, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 15), 0, 0));
        mRvContent.setAdapter(mAdapter);
        // A pool size of 0 for TYPE_GROUP means group tiles are never kept in the recycled pool,
        // so a group tile that comes back into view is created anew rather than taken from the
        // pool.
        mRvContent.getRecycledViewPool().setMaxRecycledViews(MyAdapter.TYPE_GROUP, 0);

        // Must run after mAdapter is created above, because reloadData ends by calling
        // notifyDataSetChanged on it.
        reloadData();

        // Dispatches by view type. For devices the checks run in order and the first match wins,
        // so a type accepted by several helpers, for example both isQMLight and isLight, opens the
        // earlier screen.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                if (viewType == MyAdapter.TYPE_DEV) {
                    DeviceInfo devInfo = (DeviceInfo) mAdapter.getItem(position);
                    // Exact type codes are compared before the helper predicates. This one opens
                    // DevDetailActivity with the key FLAG_DATA, while the control screens below
                    // take FLAG_DEVICE plus the room id.
                    if (devInfo.getType() == 0xAE3A) {
                        EActivityStartHelper.build(getActivity(), DevDetailActivity.class)
                                .withParcelable("FLAG_DATA", devInfo)
                                .navigation();
                    } else if (BLEFastconHelper.isQMLight(devInfo.getType())) {
                        EActivityStartHelper.build(getActivity(), RadarQlmActivity.class)
                                .withInt("FLAG_ROOM_ID", mRoomId)
                                .withParcelable("FLAG_DEVICE", devInfo)
                                .navigation();
                    } else if (devInfo.getType() == 0xAE4B) {
                        EActivityStartHelper.build(getActivity(), Radar24gActivity.class)
                                .withInt("FLAG_ROOM_ID", mRoomId)
                                .withParcelable("FLAG_DEVICE", devInfo)
                                .navigation();
                    } else if (BLEControlHelper.isLight(devInfo.getType())) {
                        EActivityStartHelper.build(getActivity(), DevCtrlActivity.class)
                                .withInt("FLAG_ROOM_ID", mRoomId)
                                .withParcelable("FLAG_DEVICE", devInfo)
                                .navigation();
                    } else if (BLEControlHelper.isTempExclude(devInfo.getType())) {
                        // For these types the destination depends on StorageHelper.isPhoneB():
                        // GatewayMainActivity when it returns false, DevDetailActivity when it
                        // returns true.
                        if (!StorageHelper.isPhoneB()) {
                            EActivityStartHelper.build(getActivity(), GatewayMainActivity.class)
                                    .withParcelable("FLAG_DEV", devInfo)
                                    .navigation();
                        } else {
                            EActivityStartHelper.build(getActivity(), DevDetailActivity.class)
                                    .withParcelable("FLAG_DATA", devInfo)
                                    .navigation();
                        }
                    } else if (BLEControlHelper.isSyncBindPanel(devInfo.getType())) {
                        //组合按键
                        EActivityStartHelper.build(getActivity(), SyncBindDetailActivity.class)
                                .withParcelable(SyncBindDetailActivity.TAG_DEV, devInfo)
                                .navigation();
                    } else if (44082 == devInfo.getType()) {
                        //摄像头
                        EventBus.getDefault().post(new OnCameraOpenEvent(devInfo));
                    } else if (44313 == devInfo.getType()) {
                        //不处理
                    } else {//flutter页面
                        // Any type not matched above, including an unknown one, falls through to
                        // the Flutter page built from the DeviceInfo.
                        FlutterHelper.gotoFlutterActivity(getActivity(), devInfo);
                    }
                } else if (viewType == MyAdapter.TYPE_GROUP) {
                    FixedGroupInfo fixedGroupInfo = (FixedGroupInfo) mAdapter.getItem(position);
                    // A group for which isRoomGroup is false and whose containDidList is null or
                    // empty opens DevDetailActivity as a plain group; every other group is routed
                    // by kind below.
                    if (!NewFixedGroupHelper.isRoomGroup(fixedGroupInfo)
                            && (fixedGroupInfo.containDidList == null || fixedGroupInfo.containDidList.isEmpty())) {
                        //0.普通分组
                        EActivityStartHelper.build(getActivity(), DevDetailActivity.class)
                                .withParcelable("FLAG_GROUP", fixedGroupInfo)
                                .navigation();
                    } else {
                        // Only kinds 1, 2 and 7 are handled, so any other kind does nothing on
                        // tap. Light groups pass the group's fixedId, not mRoomId, as FLAG_ROOM_ID
                        // together with the group-control flag. Curtain groups open the Flutter
                        // page with a DeviceInfo made from the group's name, its fixedId and type
                        // 43499, the same type MyAdapter uses for curtain group commands.
                        if (fixedGroupInfo.kind == 1) {
                            //1.灯光分组
                            EActivityStartHelper.build(getActivity(), DevCtrlActivity.class)
                                    .withInt("FLAG_ROOM_ID", fixedGroupInfo.fixedId)
                                    .withBoolean("FLAG_IS_GROUP_CONTROL", true)
                                    .navigation();
                        } else if (fixedGroupInfo.kind == 2) {
                            //2.窗帘分组
                            FlutterHelper.gotoFlutterActivity(getActivity(), new DeviceInfo(fixedGroupInfo.name, fixedGroupInfo.fixedId, 43499));
                        } else if (fixedGroupInfo.kind == 7) {
                            //7.24G Group
                            EActivityStartHelper.build(getActivity(), Radar24gActivity.class)
                                    .withInt("FLAG_ROOM_ID", mRoomId)
                                    .withInt("FLAG_ROOM_ID", fixedGroupInfo.fixedId)
                                    .navigation();
                        }
                    }
                } else if (viewType == MyAdapter.TYPE_AGG) {
                    // Aggregate tiles pass the whole AggBean, including its device list, to
                    // DevAggActivity.
                    AggBean aggBean = (AggBean) mAdapter.getItem(position);
                    EActivityStartHelper.build(getActivity(), DevAggActivity.class)
                            .withParcelable("FLAG_DEV", aggBean)
                            .navigation();
                }
            }
        });
        // Only device and group tiles can be renamed; other view types do nothing here, yet the
        // method returns true for every view type.
        mAdapter.setOnItemLongClickListener(new EBaseRecyclerAdapter.OnLongClickListener() {
            @Override
            public boolean onLongClick(int position, int viewType) {
                if (viewType == MyAdapter.TYPE_DEV) {
                    DeviceInfo deviceInfo = (DeviceInfo) mAdapter.getItem(position);
                    // The callback returns false when the entered name is rejected and true once
                    // it has been applied.
                    EEditAlert.show(getActivity(), getString(R.string.common_change_name), deviceInfo.name, "", new SimpleCallback<String>() {
                        @Override
                        public boolean onCallback(String data) {
                            // Null or empty input is rejected with a toast before any storage
                            // access.
                            if (TextUtils.isEmpty(data)) {
                                EToastUtils.show(getString(R.string.toast_name_null));
                                return false;
                            }
                            //同房间内设备重名检查
                            List<DeviceInfo> list = new ArrayList<>();
                            // Uses the room stored on this DeviceInfo rather than mRoomId, and
                            // fills a fresh list.
                            StorageHelper.devQueryByRoom(deviceInfo.roomId, list, true);
                            boolean hasConflict = false;
                            DeviceInfo devAppLocal = null;
                            // One pass does two jobs: it finds the stored copy of this device by
                            // did, and it flags a conflict when any other did in the room already
                            // uses the name, ignoring case. Example: renaming to "desk" while
                            // another device is named "Desk" sets hasConflict, shows the conflict
                            // dialog and changes nothing.
                            for (DeviceInfo devInfo : list) {
                                if (devInfo.did.equals(deviceInfo.did)) {
                                    devAppLocal = devInfo;
                                }
                                if (!devInfo.did.equals(deviceInfo.did) && devInfo.name.equalsIgnoreCase(data)) {
                                    hasConflict = true;
                                }
                            }
                            if (hasConflict) {
                                EAlertUtils.showSimpleDialog(getString(R.string.alert_device_name_conflict), null);
                                return false;
                            }
                            // Both the tile's DeviceInfo and the matching copy from the room query
                            // get the new name. Only the tile's object is written with devUpdate,
                            // and the success toast appears only when that write reports true.
                            deviceInfo.name = data;
                            //重名检查通过，修改名称，并保存
                            if (devAppLocal != null) {
                                devAppLocal.name = data;
                            }
                            if (StorageHelper.devUpdate(deviceInfo)) {
                                EToastUtils.showSuccess();
                            }
                            // True is returned whether or not devUpdate succeeded.
                            return true;
                        }
                    });
                } else if (viewType == MyAdapter.TYPE_GROUP) {
                    FixedGroupInfo fixedGroupInfo = (FixedGroupInfo) mAdapter.getItem(position);
                    EEditAlert.show(getActivity(), getString(R.string.common_change_name), fixedGroupInfo.name, "", new SimpleCallback<String>() {
                        @Override
                        public boolean onCallback(String data) {
                            if (TextUtils.isEmpty(data)) {
                                EToastUtils.show(getString(R.string.toast_name_null));
                                return false;
                            } else {
                                //修改前增加检查重名
                                List<FixedGroupInfo> groupList = StorageHelper.groupQueryAll();
                                // Unlike devices, group names are checked against every stored
                                // group, not only those in this room, and groups are told apart by
                                // fixedId rather than did. Example: a group in another room named
                                // "Hall" blocks renaming this group to "hall".
                                boolean hasSameName = false;
                                for (FixedGroupInfo item : groupList) {
                                    if (item.fixedId != fixedGroupInfo.fixedId && item.name.equalsIgnoreCase(data)) {
                                        hasSameName = true;
                                    }
                                }
                                if (hasSameName) {
                                    EAlertUtils.showSimpleDialog(getString(R.string.alert_room_name_conflict), null);
                                    return false;
                                }
                                // The name is set on the in-memory group before saving, so it
                                // keeps the new value even if groupCreateOrUpdate returns false;
                                // only the success toast depends on that result.
                                fixedGroupInfo.name = data;
                                if (StorageHelper.groupCreateOrUpdate(fixedGroupInfo)) {
                                    EToastUtils.showSuccess();
                                }
                            }
                            return true;
                        }
                    });
                }
                return true;
            }
        });
        // Opens DevAddPreActivity with no extras, so the room id is not passed along.
        mBtAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(getActivity(), DevAddPreActivity.class).navigation();
            }
        });
    }

    /**
     * Shows the empty placeholder and hides the grid container when mDevList has no items, and
     * does the reverse otherwise. It reads mDevList, so it has to run after reloadData has
     * refilled the list.
     */
    private void refreshEmptyView() {
        if (mDevList.isEmpty()) {
            mRvEmpty.setVisibility(View.VISIBLE);
            mRlContent.setVisibility(View.GONE);
        } else {
            mRvEmpty.setVisibility(View.GONE);
            mRlContent.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange event) {
        // Events that arrive while the fragment is not added are ignored.
        if (!isAdded()) {
            return;
        }
        //如果设备修改影响了该页面
        if (event.mDevInfo == null || event.mDevInfo.roomId == mRoomId) {
            // A null mDevInfo reloads unconditionally; otherwise only a device in this room
            // triggers a reload. Example: an event for a device with roomId 3 reloads the fragment
            // for room 3 and is ignored by the one for room 5.
            reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGroupChange event) {
        if (!isAdded()) {
            return;
        }
        // Group changes always reload, whichever room the group belongs to.
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGatewayOnlineStateChange event) {
        ELogUtils.d("jyq_gateway", "222 EventGatewayOnlineStateChange->did: " + event.mDevInfo.did + " state: " + event.state);
        if (!isAdded()) {
            return;
        }
        // Updates only the first top-level DeviceInfo whose did matches, ignoring case, and
        // rebinds that single position instead of reloading everything. Groups, aggregates and
        // devices held inside an AggBean are not visited.
        for (int i = 0; i < mDevList.size(); i++) {
            Object obj = mDevList.get(i);
            if (obj instanceof DeviceInfo) {
                DeviceInfo devInfo = (DeviceInfo) obj;
                if (devInfo.did.equalsIgnoreCase(event.mDevInfo.did)) {
                    // The new state is stored on the DeviceInfo, but setRoomText reads the status
                    // from GatewayOnlineStateHelper's cache, so the rebound tile shows whatever
                    // that cache holds.
                    devInfo.gatewayOnlineState = event.state;
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the whole list from storage on each call. Devices and groups of mRoomId are read,
     * the devices are split into four buckets, and the list is laid out as groups, sync-bind
     * panels, sorted other devices, then a light aggregate and a panel aggregate. Example: one
     * group, two lights, one sync-bind panel, one relay panel and one other device give: group,
     * sync panel, other device, light AggBean holding 2, panel AggBean holding 2.
     */
    private void reloadData() {
        ELogUtils.d("jyq_main", "DevRoomFragment--reloadData---> roomId=" + mRoomId);
        ArrayList<DeviceInfo> devList = new ArrayList<>();
        StorageHelper.devQueryByRoom(mRoomId, devList, true);
        List<FixedGroupInfo> fixedGroupList = StorageHelper.groupQueryByRoomId(mRoomId, true);

        ArrayList<DeviceInfo> syncPanelList = new ArrayList<>();
        ArrayList<DeviceInfo> lightList = new ArrayList<>();
        ArrayList<DeviceInfo> devPanelList = new ArrayList<>();
        ArrayList<DeviceInfo> devNoneList = new ArrayList<>();
        //1.普通设备归类
        for (DeviceInfo item : devList) {
            // The bucket tests run in this order, so a type that is both a light and a sync-bind
            // panel lands only in the light bucket.
            if (BLEControlHelper.isLight(item.getType())) {
                lightList.add(item);
            } else if (BLEControlHelper.isSyncBindPanel(item.getType())) {
                syncPanelList.add(item);
            } else if (BLEControlHelper.isPanel(item.getType()) || BLEControlHelper.isRelayPanel(item.getType())) {
                devPanelList.add(item);
            } else {
                devNoneList.add(item);
            }
        }

        //2.排序并放到列表
        mDevList.clear();
        // Sync-bind panels are placed here as individual tiles and are also copied into
        // devPanelListNew below, so each one appears twice: once on its own and once inside the
        // panel aggregate.
        mDevList.addAll(fixedGroupList);
        mDevList.addAll(syncPanelList);
        //1.1 其他设备
        StorageHelper.sortDev(devNoneList);
        mDevList.addAll(devNoneList);

        //1.2 灯光
        StorageHelper.sortDevAll(lightList);
        //1.3 所有其他开关
        ArrayList<DeviceInfo> devPanelListNew = new ArrayList<>(syncPanelList);
        //非组合按键放到组合按键后面
        StorageHelper.sortDev(devPanelList);
        // Inside the panel aggregate, the non-sync panels sorted by sortDev follow the sync-bind
        // panels, which keep the order the room query returned.
        devPanelListNew.addAll(devPanelList);

        //2,需要处理聚合
        if(!lightList.isEmpty()){
            // An aggregate is added only when its list is non-empty. Types 1 and 6 are the values
            // MyAdapter switches on to pick the aggregate icon.
            mDevList.add(new AggBean(getString(R.string.agg_type_light), 1, lightList));
        }
        if(!devPanelListNew.isEmpty()){
            mDevList.add(new AggBean(getString(R.string.agg_type_panel), 6, devPanelListNew));
        }

        // A full refresh is used because the item count and order may change entirely; the empty
        // view is then updated from the same list.
        mAdapter.notifyDataSetChanged();

        refreshEmptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, since the default bus keeps delivering to a
        // registered subscriber until it is unregistered.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns false until onCreateView has run, because mRvContent is still null then. After that
     * it defers to the RecyclerView, where a negative direction checks upward scrolling and a
     * positive one downward.
     */
    public boolean canScrollVertically(int direction) {
        return mRvContent != null && mRvContent.canScrollVertically(direction);
    }

    /**
     * Device, group and aggregate tiles share item_dev_homepage2, and titles use their own layout.
     * Because three view types share one layout, each bind branch sets the visibility of the
     * shared children it relies on.
     */
    public static class MyAdapter extends EBaseRecyclerAdapter<Object> {

        /**
         * These values act only as keys for getItemViewType, layoutId and the group pool limit set
         * in initView.
         */
        public static final int TYPE_DEV = 1;
        public static final int TYPE_TITLE = 2;
        public static final int TYPE_GROUP = 3;
        public static final int TYPE_AGG = 4;

        /**
         * Chooses the type from the element's class; anything unrecognised, including null, falls
         * back to TYPE_DEV.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof NameValueBean) {
                return TYPE_TITLE;
            } else if (getItem(position) instanceof DeviceInfo) {
                return TYPE_DEV;
            } else if (getItem(position) instanceof FixedGroupInfo) {
                return TYPE_GROUP;
            } else if (getItem(position) instanceof AggBean) {
                return TYPE_AGG;
            } else {
                return TYPE_DEV;
            }
        }

        public MyAdapter(List<Object> list) {
            super(list);
        }

        @Override
        protected int layoutId(int viewType) {
            if (viewType == TYPE_DEV) {
                return R.layout.item_dev_homepage2;
            } else if (viewType == TYPE_GROUP || viewType == TYPE_AGG) {
                return R.layout.item_dev_homepage2;
            } else if (viewType == TYPE_TITLE) {
                return R.layout.item_home_dev_list_title;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int viewType = getItemViewType(position);
            if (viewType == TYPE_DEV) {
                DeviceInfo dev = (DeviceInfo) mBeans.get(position);
                holder.setText(R.id.tv_name, dev.name);
                holder.setImageResource(R.id.iv_type, dev.parseIcon());

                // The on/off row is shown for lights, isInnerAc devices, type 43919 and sync-bind
                // panels, and the curtain row only for curtains. tv_name is used when either row
                // is shown and tv_name2 otherwise, so exactly one of the two name views is
                // visible.
                boolean isLight = BLEControlHelper.isLight(dev.getType())|| BLEControlHelper.isInnerAc(dev)|| 43919 == dev.getType() || BLEControlHelper.isSyncBindPanel(dev.getType());
                boolean isCurtain = BLEControlHelper.isCurtain(dev.getType());
                holder.setVisible(R.id.rl_light, isLight);
                holder.setVisible(R.id.rl_curtain, isCurtain);
                holder.setText(R.id.tv_name2, dev.name);
                holder.setVisible(R.id.tv_name2, !isLight && !isCurtain);
                holder.setVisible(R.id.tv_name, isLight || isCurtain);
                holder.setVisible(R.id.iv_right, false);
                holder.setVisible(R.id.iv_flag_right_bottom, false);

                // Gateway AC tiles override the row chosen above. With cnt above 0, the on/off row
                // is hidden and tv_room shows the ac_gateway_sub_cnt text, for example with 3 for
                // cnt 3. With cnt 0 the row is shown, and whenever cnt is not above 0 setRoomText
                // runs with isWithIcon false.
                if (BLEControlHelper.isGatewayAc(dev)) {
                    holder.setVisible(R.id.rl_light, dev.cnt == 0);
                    if (dev.cnt > 0) {
                        holder.setVisible(R.id.tv_room, true);
                        holder.setVisible(R.id.tv_online, false);
                        holder.setText(R.id.tv_room, EAppUtils.getString(R.string.ac_gateway_sub_cnt, dev.cnt));
                    } else {
                        setRoomText(holder, dev, false);
                    }
                } else {
                    setRoomText(holder, dev, isLight || isCurtain);
                }

                // Follows the same split as the visibility test above. AC-style devices get
                // genCommandWithType(0, 1), with 0 as the second argument in the off handler.
                // Sync-bind panels get a relay panel command for index 0, and every other device
                // gets a light power command.
                holder.setOnClickListener(R.id.tv_on, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        if (BLEControlHelper.isInnerAc(dev) || 43919 == dev.getType()) {
                            BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLEAcHelper.genCommandWithType(0, 1));
                        } else if (BLEControlHelper.isSyncBindPanel(dev.getType())) {
                            BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLERelayPanelHelper.genRelayPanelCommand(0, true));
                        } else {
                            BLEControlHelper.getInstance().controlLightSingle(dev, true);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_off, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        if (BLEControlHelper.isInnerAc(dev) || 43919 == dev.getType()) {
                            BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLEAcHelper.genCommandWithType(0, 0));
                        } else if (BLEControlHelper.isSyncBindPanel(dev.getType())) {
                            BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLERelayPanelHelper.genRelayPanelCommand(0, false));
                        } else {
                            BLEControlHelper.getInstance().controlLightSingle(dev, false);
                        }
                    }
                });
                // The curtain buttons send motor code 2 for close, 1 for open and 3 for pause to
                // the single device address.
                holder.setOnClickListener(R.id.tv_close, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLECurtainHelper.genMotorCommand(2));
                    }
                });
                holder.setOnClickListener(R.id.tv_open, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLECurtainHelper.genMotorCommand(1));
                    }
                });
                holder.setOnClickListener(R.id.tv_pause, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLECurtainHelper.genMotorCommand(3));
                    }
                });
            } else if (viewType == TYPE_GROUP) {
                // Group tiles use the same layout as device tiles. The icon and the visible button
                // row follow kind: 1 shows the light icon and on/off row, 2 the curtain icon and
                // row, and 7 the sensor group icon. Any other kind gets the generic group icon and
                // no buttons.
                FixedGroupInfo group = (FixedGroupInfo) mBeans.get(position);
                holder.setText(R.id.tv_name, group.name);

                int iconRes = R.mipmap.icon_group;
                if (group.kind == 1) {
                    iconRes = R.mipmap.icon_device_cluster_light;
                } else if (group.kind == 2) {
                    iconRes = R.mipmap.icon_device_cluster_curtains;
                } else if (group.kind == 7) {
                    iconRes = R.mipmap.icon_sensor_group;
                }
                holder.setImageResource(R.id.iv_type, iconRes);

                holder.setVisible(R.id.rl_light, group.kind == 1);
                holder.setVisible(R.id.rl_curtain, group.kind == 2);
                holder.setVisible(R.id.tv_name2, false);
                holder.setVisible(R.id.tv_room, false);
                holder.setVisible(R.id.iv_right, false);
                holder.setVisible(R.id.iv_flag_right_bottom, false);

                holder.setOnClickListener(R.id.tv_on, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        // Light group power is addressed by the group's fixedId. The curtain
                        // buttons below go through controlGroup with the same fixedId, type 43499
                        // and the same motor codes as single curtains.
                        BLEControlHelper.getInstance().controlLightGroupPwr(group.fixedId, true);
                    }
                });
                holder.setOnClickListener(R.id.tv_off, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance().controlLightGroupPwr(group.fixedId, false);
                    }
                });
                holder.setOnClickListener(R.id.tv_close, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance().controlGroup(group.fixedId, 43499, BLECurtainHelper.genMotorCommand(2));
                    }
                });
                holder.setOnClickListener(R.id.tv_open, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance().controlGroup(group.fixedId, 43499, BLECurtainHelper.genMotorCommand(1));
                    }
                });
                holder.setOnClickListener(R.id.tv_pause, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance().controlGroup(group.fixedId, 43499, BLECurtainHelper.genMotorCommand(3));
                    }
                });
            } else if (viewType == TYPE_AGG) {
                // A null element is skipped without touching the holder.
                AggBean aggBean = (AggBean) mBeans.get(position);
                if (aggBean == null) {
                    return;
                }
                holder.setText(R.id.tv_name2, aggBean.name);
                holder.setVisible(R.id.tv_name2, true);
                holder.setVisible(R.id.tv_name, false);
                holder.setVisible(R.id.iv_right, true);
                holder.setVisible(R.id.iv_flag_right_bottom, true);
                holder.setVisible(R.id.tv_room, true);
                holder.setVisible(R.id.rl_light, false);
                holder.setVisible(R.id.rl_curtain, false);

                // The subtitle shows how many devices the aggregate holds, e.g. the
                // device_fmt_count text with 4 for four entries. Sync-bind panels are counted here
                // too, since reloadData copies them into the panel aggregate.
                holder.setText(R.id.tv_room, EAppUtils.getString(R.string.device_fmt_count, aggBean.list.size()));
                // Only types 1 and 6, the two that reloadData creates, set an icon here.
                switch (aggBean.type) {
                    case 1:
                        holder.setImageResource(R.id.iv_type, R.mipmap.icon_agg_light);
                        break;
                    case 6:
                        holder.setImageResource(R.id.iv_type, R.mipmap.icon_agg_panel);
                        break;
                }

            } else if (viewType == TYPE_TITLE) {
                // Title rows carry a type code in val. A null val hides the action button;
                // otherwise the value chooses between the sync-bind creator, the sensor group
                // editor and batch control.
                NameValueBean typeTitle = (NameValueBean) mBeans.get(position);
                if (typeTitle == null) {
                    return;
                }
                holder.setText(R.id.tv_title_device, typeTitle.name);
                if (typeTitle.val != null) {
                    holder.setVisible(R.id.tv_batch_ctrl, true);
                    // For these two codes the button appears only when StorageHelper.isPhoneB()
                    // returns false and is hidden otherwise, while the batch control branch below
                    // shows it in both cases. val is cast to Integer, so it has to hold an
                    // Integer.
                    if ((Integer) typeTitle.val == 0xAC1F) {
                        if (!StorageHelper.isPhoneB()) {
                            holder.setVisible(R.id.tv_batch_ctrl, true);
                            holder.setTextViewDrawable(R.id.tv_batch_ctrl, R.mipmap.icon_add_bind, 0, 0, 0);
                            holder.setText(R.id.tv_batch_ctrl, R.string.key_sync_title);
                            holder.setOnClickListener(R.id.tv_batch_ctrl, new OnSingleClickListener() {
                                @Override
                                public void doOnClick(View view) {
                                    NewSyncBindHelper.createAndGoNext();
                                }
                            });
                        } else {
                            holder.setVisible(R.id.tv_batch_ctrl, false);
                        }
                    } else if ((Integer) typeTitle.val == 0xAE4B) {
                        if (!StorageHelper.isPhoneB()) {
                            holder.setVisible(R.id.tv_batch_ctrl, true);
                            holder.setTextViewDrawable(R.id.tv_batch_ctrl, R.mipmap.icon_add_bind, 0, 0, 0);
                            holder.setText(R.id.tv_batch_ctrl, R.string.common_create_group);
                            holder.setOnClickListener(R.id.tv_batch_ctrl, new OnSingleClickListener() {
                                @Override
                                public void doOnClick(View view) {
                                    EActivityStartHelper.build(EAppUtils.getTopActivity(), SensorGroupEditActivity.class)
                                            .navigation();
                                }
                            });
                        } else {
                            holder.setVisible(R.id.tv_batch_ctrl, false);
                        }
                    } else {
                        // Any other code opens DevBatchCtrlSelectActivity from the top activity,
                        // with that code passed as FLAG_DATA.
                        holder.setTextViewDrawable(R.id.tv_batch_ctrl, R.mipmap.icon_batch_ctrl, 0, 0, 0);
                        holder.setText(R.id.tv_batch_ctrl, R.string.device_batch_ctrl);
                        holder.setOnClickListener(R.id.tv_batch_ctrl, new OnSingleClickListener() {
                            @Override
                            public void doOnClick(View view) {
                                EActivityStartHelper.build(EAppUtils.getTopActivity(), DevBatchCtrlSelectActivity.class)
                                        .withInt("FLAG_DATA", (Integer) typeTitle.val)
                                        .navigation();
                            }
                        });
                    }
                } else {
                    holder.setVisible(R.id.tv_batch_ctrl, false);
                }
            }
        }


        /**
         * Only gateways get a status line; every other device hides both tv_room and tv_online.
         * isWithIcon picks the view: true writes to tv_online and hides tv_room, false writes to
         * tv_room and hides tv_online.
         */
        private void setRoomText(EBaseViewHolder holder, DeviceInfo device, boolean isWithIcon) {
            if (BLEControlHelper.isGateway(device)) {
                if (isWithIcon) {//隐藏房间,显示在线状态
                    holder.setVisible(R.id.tv_room, false);
                    holder.setVisible(R.id.tv_online, true);
                    // The state is read from GatewayOnlineStateHelper's cache by did. 0 shows
                    // device_state_online with a green dot, -3 shows device_state_offline and -7
                    // shows device_state_reset, both with a red dot. Any other value hides the
                    // view and clears its drawable.
                    int onlineState = GatewayOnlineStateHelper.getInstance().getCachedGwOnlineState(device.did);
                    switch (onlineState) {
                        case 0: {
                            holder.setText(R.id.tv_online, EAppUtils.getString(R.string.device_state_online));
                            holder.setTextViewDrawable(R.id.tv_online, R.mipmap.icon_green_dot, 0, 0, 0);
                            break;
                        }
                        case -3: {
                            holder.setText(R.id.tv_online, EAppUtils.getString(R.string.device_state_offline));
                            holder.setTextViewDrawable(R.id.tv_online, R.mipmap.icon_red_dot, 0, 0, 0);
                            break;
                        }
                        case -7: {
                            holder.setText(R.id.tv_online, EAppUtils.getString(R.string.device_state_reset));
                            holder.setTextViewDrawable(R.id.tv_online, R.mipmap.icon_red_dot, 0, 0, 0);
                            break;
                        }
                        default: {
                            holder.setVisible(R.id.tv_online, false);
                            holder.setTextViewDrawable(R.id.tv_online, 0, 0, 0, 0);
                            break;
                        }
                    }
                } else {
                    // Same state mapping as the branch above, written into tv_room instead of
                    // tv_online.
                    holder.setVisible(R.id.tv_online, false);
                    holder.setVisible(R.id.tv_room, true);
                    int onlineState = GatewayOnlineStateHelper.getInstance().getCachedGwOnlineState(device.did);
                    switch (onlineState) {
                        case 0: {
                            holder.setText(R.id.tv_room, EAppUtils.getString(R.string.device_state_online));
                            holder.setTextViewDrawable(R.id.tv_room, R.mipmap.icon_green_dot, 0, 0, 0);
                            break;
                        }
                        case -3: {
                            holder.setText(R.id.tv_room, EAppUtils.getString(R.string.device_state_offline));
                            holder.setTextViewDrawable(R.id.tv_room, R.mipmap.icon_red_dot, 0, 0, 0);
                            break;
                        }
                        case -7: {
                            holder.setText(R.id.tv_room, EAppUtils.getString(R.string.device_state_reset));
                            holder.setTextViewDrawable(R.id.tv_room, R.mipmap.icon_red_dot, 0, 0, 0);
                            break;
                        }
                        default: {
                            holder.setVisible(R.id.tv_room, false);
                            holder.setTextViewDrawable(R.id.tv_room, 0, 0, 0, 0);
                            break;
                        }
                    }
                }
            } else {
                holder.setVisible(R.id.tv_room, false);
                holder.setVisible(R.id.tv_online, false);
            }
        }


    }

}
