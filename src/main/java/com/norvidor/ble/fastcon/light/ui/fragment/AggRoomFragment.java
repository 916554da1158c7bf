/*
 * Shows the devices of one aggregated group, an AggBean passed in as a parcelable argument, in a
 * two-column grid. onCreate reads the group, and onCreateView calls initView. initView sets the
 * header action by group type, copies the group's devices into the adapter's list and wires the
 * click handlers. A tap opens a screen chosen by device type, a long press renames the device
 * after checking for a name clash in its room, and the add button opens the add-device flow.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.AggBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FlutterHelper;
import com.norvidor.ble.fastcon.light.helper.NewSyncBindHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnCameraOpenEvent;
import com.norvidor.ble.fastcon.light.ui.cloudtimer.GatewayMainActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddPreActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevBatchCtrlSelectActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;
import com.norvidor.ble.fastcon.light.ui.radar.RadarQlmActivity;
import com.norvidor.ble.fastcon.light.ui.radar24g.Radar24gActivity;
import com.norvidor.ble.fastcon.light.ui.syncbind.SyncBindDetailActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.EEditAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 综合分组
 */
public class AggRoomFragment extends Fragment {

    /**
     * Bundle key shared by newInstance, which writes the group, and onCreate, which reads it back.
     */
    private static final String ARG_AGG = "ARG_AGG";

    private RecyclerView              mRvContent;
    private RelativeLayout            mRlContent;
    private RelativeLayout            mRvEmpty;
    private Button                    mBtAdd;
    private TextView                  mTvBatchCtrl;
    private TextView                  mTvTitleDevice;
    /**
     * The adapter is borrowed from DevRoomFragment and holds a reference to mDevList, so changes
     * to that list show up only after notifyDataSetChanged.
     */
    private DevRoomFragment.MyAdapter mAdapter;
    /**
     * The same instance is handed to both the adapter and the grid divider, which is why
     * reloadData clears and refills it instead of assigning a new list.
     */
    private ArrayList<Object>         mDevList = new ArrayList<>();

    /**
     * Stays null if no arguments were set, and initView then fails on mAgg.list, so the fragment
     * must be built with newInstance and a non-null group.
     */
    private AggBean mAgg;

    public static AggRoomFragment newInstance(AggBean param1) {
        AggRoomFragment fragment = new AggRoomFragment();
        Bundle          args     = new Bundle();
        args.putParcelable(ARG_AGG, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAgg = getArguments().getParcelable(ARG_AGG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agg_room, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRvContent = view.findViewById(R.id.rv_content);
        mRlContent = view.findViewById(R.id.rl_content);
        mRvEmpty = view.findViewById(R.id.rv_empty);
        mBtAdd = view.findViewById(R.id.bt_add);
        mTvBatchCtrl = view.findViewById(R.id.tv_batch_ctrl);
        mTvTitleDevice = view.findViewById(R.id.tv_title_device);
        // The count is taken once from mAgg.list when the view is built; it is not updated later.
        mTvTitleDevice.setText(getString(R.string.temp_fmt_dev_cnt, mAgg.list.size()));

        // Type 1 turns the header action into batch control and type 6 into key sync; any other
        // type leaves tv_batch_ctrl as inflated, with no click listener.
        switch (mAgg.type) {
            case 1:
                mTvBatchCtrl.setText(R.string.device_batch_ctrl);
                mTvBatchCtrl.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_batch_ctrl, 0, 0, 0);
                mTvBatchCtrl.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        // Starts from the top activity rather than getActivity(), with FLAG_DATA
                        // set to 1.
                        EActivityStartHelper.build(EAppUtils.getTopActivity(), DevBatchCtrlSelectActivity.class)
                                .withInt("FLAG_DATA", 1)
                                .navigation();
                    }
                });
                break;

            case 6:
                mTvBatchCtrl.setText(R.string.key_sync_title);
                mTvBatchCtrl.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_sync_bind, 0, 0, 0);
                mTvBatchCtrl.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        // NewSyncBindHelper does both the creation and the navigation; this
                        // fragment passes it nothing.
                        NewSyncBindHelper.createAndGoNext();
                    }
                });
                break;
        }

        mAdapter = new DevRoomFragment.MyAdapter(mDevList);
        // 设置布局管理器
        mRvContent.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // 添加分割线
        mRvContent.addItemDecoration(EDividerUtil.getGrid(EAppUtils.getApp(), 2, mDevList, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 15), 0, 0));
        mRvContent.setAdapter(mAdapter);
        // Item view type 3 is never kept in the recycle pool, so each such row gets a fresh view
        // holder.
        mRvContent.getRecycledViewPool().setMaxRecycledViews(3, 0);

        // Runs after the adapter is attached, so the first fill and the empty-state toggle act on
        // views that are ready.
        reloadData();

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int id) {
                // The cast needs every item in mAgg.list to be a DeviceInfo. The checks below are
                // tried in order and the first match wins, so a type caught by an earlier test
                // never reaches a later branch.
                DeviceInfo deviceInfo = (DeviceInfo) mAdapter.getItem(position);
                if (deviceInfo.getType() == 0xAE3A) {
                    EActivityStartHelper.build(getActivity(), DevDetailActivity.class)
                            .withParcelable("FLAG_DATA", deviceInfo)
                            .navigation();
                }
                else if (BLEFastconHelper.isQMLight(deviceInfo.getType())) {
                    // mAgg.roomInfo must be non-null here and in the other branches that pass
                    // FLAG_ROOM_ID.
                    EActivityStartHelper.build(getActivity(), RadarQlmActivity.class)
                            .withInt("FLAG_ROOM_ID", mAgg.roomInfo.getId())
                            .withParcelable("FLAG_DEVICE", deviceInfo)
                            .navigation();
                }
                else if (deviceInfo.getType() == 0xAE4B) {
                    EActivityStartHelper.build(getActivity(), Radar24gActivity.class)
                            .withInt("FLAG_ROOM_ID", mAgg.roomInfo.getId())
                            .withParcelable("FLAG_DEVICE", deviceInfo)
                            .navigation();
                }
                else if (BLEControlHelper.isLight(deviceInfo.getType())) {
                    EActivityStartHelper.build(getActivity(), DevCtrlActivity.class)
                            .withInt("FLAG_ROOM_ID", mAgg.roomInfo.getId())
                            .withParcelable("FLAG_DEVICE", deviceInfo)
                            .navigation();
                }
                else if (BLEControlHelper.isTempExclude(deviceInfo.getType())) {
                    // For this type, StorageHelper.isPhoneB() decides between the gateway screen
                    // and the generic detail screen.
                    if (!StorageHelper.isPhoneB()) {
                        EActivityStartHelper.build(getActivity(), GatewayMainActivity.class)
                                .withParcelable("FLAG_DEV", deviceInfo)
                                .navigation();
                    }
                    else {
                        EActivityStartHelper.build(getActivity(), DevDetailActivity.class)
                                .withParcelable("FLAG_DATA", deviceInfo)
                                .navigation();
                    }
                }
                else if (BLEControlHelper.isSyncBindPanel(deviceInfo.getType())) {
                    EActivityStartHelper.build(getActivity(), SyncBindDetailActivity.class)
                            .withParcelable(SyncBindDetailActivity.TAG_DEV, deviceInfo)
                            .navigation();
                }
                else if (0xAC32 == deviceInfo.getType()) {
                    // This type starts no activity here; it posts an event on the default
                    // EventBus, and a subscriber handles the opening.
                    EventBus.getDefault().post(new OnCameraOpenEvent(deviceInfo));
                }
                else {
                    // 该类型设备不进入 Flutter 页面
                    if (0xAD19 == deviceInfo.getType()) {
                        return;
                    }

                    FlutterHelper.gotoFlutterActivity(getActivity(), deviceInfo);
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new EBaseRecyclerAdapter.OnLongClickListener() {
            @Override
            public boolean onLongClick(int position, int id) {
                DeviceInfo deviceInfo = (DeviceInfo) mAdapter.getItem(position);
                // The rename dialog is prefilled with the device's current name, and its callback
                // returns false to reject the input without saving.
                EEditAlert.show(getActivity(), getString(R.string.common_change_name),
                        deviceInfo.name, "", new SimpleCallback<String>() {
                            @Override
                            public boolean onCallback(String name) {
                                if (TextUtils.isEmpty(name)) {
                                    EToastUtils.show(getString(R.string.toast_name_null));
                                    return false;
                                }

                                List<DeviceInfo> listOld = new ArrayList<>();

                                // Loads the stored devices of the same room, so the clash check
                                // sees the saved names rather than only this group's copies.
                                StorageHelper.devQueryByRoom(deviceInfo.roomId, listOld, true);

                                DeviceInfo       devTemp = null;
                                boolean          bFind   = false;
                                // Keeps the stored copy that has the same did. It marks a clash
                                // only when a different device already has the name, ignoring
                                // case: renaming to "lamp" while another device is "Lamp" is a
                                // clash, but keeping this device's own name is not.
                                for (DeviceInfo item : listOld) {
                                    if (item.did.equals(deviceInfo.did)) {
                                        devTemp = item;
                                    }
                                    if (!item.did.equals(deviceInfo.did) && item.name.equalsIgnoreCase(name)) {
                                        bFind = true;
                                    }
                                }

                                if (bFind) {
                                    EAlertUtils.showSimpleDialog(getString(R.string.alert_device_name_conflict), null);
                                    return false;
                                }

                                // Both the shown object and the stored copy get the new name, so
                                // they agree before the save.
                                deviceInfo.name = name;
                                if (devTemp != null) {
                                    devTemp.name = name;
                                }

                                // A success toast appears only when the update returns true, but
                                // the callback returns true either way.
                                if (StorageHelper.devUpdate(deviceInfo)) {
                                    EToastUtils.showSuccess();
                                }

                                return true;
                            }
                        });
                // Returning true consumes the long press.
                return true;
            }
        });

        mBtAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(getActivity(), DevAddPreActivity.class)
                        .navigation();
            }
        });
    }

    /**
     * mRvEmpty and mRlContent always have opposite visibility, chosen by whether mDevList is
     * empty.
     */
    private void refreshEmptyView() {
        // 显示空的提示
        if (mDevList.isEmpty()) {
            mRvEmpty.setVisibility(View.VISIBLE);
            mRlContent.setVisibility(View.GONE);
        }
        else {
            mRvEmpty.setVisibility(View.GONE);
            mRlContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing and refilling keeps the list instance that the adapter and the divider hold, and
     * the empty view is refreshed after the adapter is notified.
     */
    private void reloadData() {
        mDevList.clear();
        mDevList.addAll(mAgg.list);
        mAdapter.notifyDataSetChanged();
        refreshEmptyView();
    }

}
