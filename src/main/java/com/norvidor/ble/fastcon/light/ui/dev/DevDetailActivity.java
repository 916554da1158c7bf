/*
 * Shows the detail screen for either one device or one fixed group, chosen by which parcelable
 * extra arrives, and routes each row to a name, location, parameter, UDP, replace or
 * group-management screen. initData resolves the shown item, initView hides delete and replace per
 * caller and role, refreshView fills the shared views, and setListener wires the click actions.
 * refreshView runs again whenever a matching EventBus change arrives. Deletion branches into
 * camera removal, a sensor-group radar reset over heartbeat, a radio group removal or a plain
 * local delete, and all end at MainActivity. Data sync drives UdpShareLanGwHelper, with
 * mProgressDialog shared between its callbacks and the fail callback that onDestroy clears.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.SimpleCallback;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.VLanGwBean;
import com.norvidor.ble.fastcon.light.bean.VRadarSceneBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.BLEHeartBeatTaskHelper;
import com.norvidor.ble.fastcon.light.helper.NewFixedGroupHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrCommonUtils;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.ui.group.GroupDetailActivity;
import com.norvidor.ble.fastcon.light.ui.group.GroupMainDevActivity;
import com.norvidor.ble.fastcon.light.ui.replace.ReplaceSelectDevActivity;
import com.norvidor.ble.fastcon.light.ui.sensorgroup.SensorGroupEditActivity;
import com.norvidor.ble.fastcon.light.ui.share.BeanFoundRes;
import com.norvidor.ble.fastcon.light.ui.share.BeanShareDataRes;
import com.norvidor.ble.fastcon.light.ui.share.UdpShareLanGwHelper;
import com.norvidor.ble.fastcon.light.ui.udp.UdpMainActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.websocket.BLWebSocketHelper;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.callback.IResultCallback;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于展示设备详情，或者分组详情。
 */
public class DevDetailActivity extends ETitleActivity {

    /**
     * FLAG_DATA carries a DeviceInfo into this screen, and it is also the key used when passing
     * either a device or a group on to DevParamInfoActivity, GroupDetailActivity,
     * GroupMainDevActivity and others. FLAG_GROUP carries a FixedGroupInfo.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_GROUP = "FLAG_GROUP";
    /**
     * FLAG_FROM holds the caller's class name: the value "DevAddActivity" hides delete and
     * replace, and the value is forwarded to DevLocationActivity. FLAG_SHOW_DELETE is read with a
     * default of true, so an absent extra keeps delete visible.
     */
    public static final String FLAG_FROM = "FLAG_FROM";
    public static final String FLAG_SHOW_DELETE = "FLAG_SHOW_DELETE";

    /**
     * Only one of these two is expected to be set. refreshView tests mDevInfo first, so if both
     * extras arrive the device is shown.
     */
    private DeviceInfo mDevInfo;
    private FixedGroupInfo mGroup;
    private String mFromClassName;

    private RecyclerView mRvContent;
    private TextView mTvDelete;
    private TextView mTvReplace;
    private TextView mTvName;
    private TextView mTvLocation;
    private TextView mTvGid;
    private TextView mTvGidTitle;
    private ImageView mIvIcon, mIvIconEdit;
    private TextView mTvNameTitle;
    private LinearLayout mLlName, mLlLocation, mLlGid;
    private LinearLayout mLlGroupDevManage;
    private LinearLayout mLlGroupMainDev;
    private LinearLayout mLlUdp, mLlSyncData;

    /**
     * Shared by the sensor-group delete and the UDP sync. The sync path replaces it with a fresh
     * dialog each time, and the share fail callback dismisses whichever dialog it holds.
     */
    private BLProgressDialog mProgressDialog;

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBackgroundColorRes(R.color.white);
        // Paired with the unregister in onDestroy; while registered, the two onEvent handlers keep
        // the shown item current.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mGroup = getIntent().getParcelableExtra(FLAG_GROUP);
        // With neither extra there is nothing to show, so the activity finishes; refreshView
        // repeats this check.
        if (mGroup == null && mDevInfo == null) {
            finish();
            return;
        }
        if (mDevInfo != null) {
            // Swaps the parceled copy for the one BLEControlHelper holds under the same did, so
            // the screen reflects the helper's current state rather than the caller's snapshot.
            mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
        }
        mFromClassName = getIntent().getStringExtra(FLAG_FROM);
    }

    @Override
    protected void initView() {
        mTvName = findViewById(R.id.tv_name);
        mRvContent = findViewById(R.id.rv_content);
        mTvDelete = findViewById(R.id.tv_delete);
        mTvReplace = findViewById(R.id.tv_replace);
        mTvName = findViewById(R.id.tv_name);
        mTvLocation = findViewById(R.id.tv_ver_server);
        mLlName = findViewById(R.id.ll_name);
        mLlLocation = findViewById(R.id.ll_location);
        mTvNameTitle = findViewById(R.id.tv_name_title);
        mTvGidTitle = findViewById(R.id.tv_title_gid);
        mLlGid = findViewById(R.id.ll_gid);
        mTvGid = findViewById(R.id.tv_gid);
        mLlGroupDevManage = findViewById(R.id.ll_group_dev_manage);
        mLlGroupMainDev = findViewById(R.id.ll_group_main_dev);
        mIvIcon = findViewById(R.id.iv_icon);
        mLlUdp = findViewById(R.id.ll_udp);
        mLlSyncData = findViewById(R.id.ll_share_data);
        mIvIconEdit = findViewById(R.id.iv_edit_icon);

        //B端、房间分组、内置空调隐藏删除和更换
        boolean fromDevTruncate = mGroup != null && NewFixedGroupHelper.isRoomGroup(mGroup);
        // Evaluated for groups too, where mDevInfo is null.
        boolean isInnerAc = BLEControlHelper.isInnerAc(mDevInfo);
        boolean isFromDevAdd = "DevAddActivity".equals(mFromClassName);
        //设备添加页跳转或调用方要求时隐藏删除
        boolean intentShowDelete = getIntent().getBooleanExtra(DevDetailActivity.FLAG_SHOW_DELETE, true);
        // Any single condition hides both delete and replace. Later code only ever hides replace
        // further and never makes either visible again, so this decision holds for the life of the
        // screen.
        if (StorageHelper.isPhoneB() || isFromDevAdd || !intentShowDelete || fromDevTruncate || isInnerAc) {
            mTvDelete.setVisibility(View.GONE);
            mTvReplace.setVisibility(View.GONE);
        }

        refreshView();
    }

    /**
     * Fills the shared header views from whichever item is set. It runs from initView and again
     * after each matching change event, so every call reassigns texts, icons and listeners instead
     * of adding to them. The group branch relabels the name, id and delete texts for group use.
     */
    private void refreshView() {
        if (mGroup == null && mDevInfo == null) {
            finish();
            return;
        }

        if (mDevInfo != null) {
            setTitle(R.string.device_detail);
            mIvIcon.setImageResource(mDevInfo.parseIcon());
            // Only light devices get the icon-edit marker. For other types the listener below is
            // set to null, which also clears a listener left by an earlier refresh.
            mIvIconEdit.setVisibility(BLEControlHelper.isLight(mDevInfo.getType()) ? View.VISIBLE : View.GONE);
            mIvIcon.setOnClickListener(BLEControlHelper.isLight(mDevInfo.getType()) ? new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // Request code 111; the chosen icon comes back through onActivityResult.
                    EActivityStartHelper.build(mActivity, DevLightIconEditActivity.class).navigation(111);
                }
            } : null);
            mTvName.setText(mDevInfo.name);
            RoomInfo room = StorageHelper.roomQueryById(mActivity, mDevInfo.roomId);
            // When no room matches roomId, the location text keeps its previous content, which is
            // either the layout default or a room set by an earlier refresh.
            if (room != null) {
                mTvLocation.setText(room.getName());
            }

            // Only the device branch gives the id row a listener. In the group branch the row has
            // none and its drawable is cleared.
            mLlGid.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    if (mDevInfo != null) {
                        EActivityStartHelper.build(mActivity, DevParamInfoActivity.class)
                                .withParcelable(FLAG_DATA, mDevInfo)
                                .navigation();
                    } else {
                        EActivityStartHelper.build(mActivity, DevParamInfoActivity.class)
                                .withParcelable(FLAG_GROUP, mGroup)
                                .navigation();
                    }
                }
            });

            //非灯不显示更换设备
            if (!BLEControlHelper.isLight(mDevInfo.getType())) {
                // Replace is offered only for lights; for other device types it is hidden even
                // when initView left it visible.
                mTvReplace.setVisibility(View.GONE);
            }

        } else {
            mTvReplace.setVisibility(View.GONE);
            setTitle(R.string.common_group_detail);
            mIvIcon.setImageResource(mGroup.parseIcon());
            mTvNameTitle.setText(R.string.common_room_name);
            mTvGidTitle.setText(R.string.group_id);
            mTvDelete.setText(R.string.common_delete_group);
            // The group id row shows fixedId as a plain decimal number.
            mTvGid.setText(String.valueOf(mGroup.fixedId));
            // Removing the compound drawables matches the row having no click action for groups.
            mTvGid.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            mTvName.setText(mGroup.name);
            RoomInfo room = StorageHelper.roomQueryById(mActivity, mGroup.roomId);
            if (room != null) {
                mTvLocation.setText(room.getName());
            }

            // Room groups get neither management row. These rows are only ever made visible here,
            // so for room groups and devices they keep their layout visibility.
            if (!NewFixedGroupHelper.isRoomGroup(mGroup)) {
                mLlGroupDevManage.setVisibility(View.VISIBLE);
                mLlGroupDevManage.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        // kind 7：传感器分组
                        if (mGroup.kind == 7) {
                            // Kind 7 groups open SensorGroupEditActivity under its own extra key;
                            // every other kind opens GroupDetailActivity with FLAG_DATA.
                            EActivityStartHelper.build(mActivity, SensorGroupEditActivity.class)
                                    .withParcelable(SensorGroupEditActivity.TAG_SENSOR_GROUP_INFO, mGroup)
                                    .navigation();
                        } else {
                            EActivityStartHelper.build(mActivity, GroupDetailActivity.class)
                                    .withParcelable(FLAG_DATA, mGroup)
                                    .navigation();
                        }
                    }
                });

                // The main-device row is offered for non-room groups of any kind except 7.
                if (mGroup.kind != 7) {
                    mLlGroupMainDev.setVisibility(View.VISIBLE);
                    mLlGroupMainDev.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View v) {
                            EActivityStartHelper.build(mActivity, GroupMainDevActivity.class)
                                    .withParcelable(FLAG_DATA, mGroup)
                                    .navigation();
                        }
                    });
                }

            }

        }
    }

    /**
     * Wires click actions after the views are filled. The UDP and sync rows exist only for a
     * device, and never on the B role.
     */
    @Override
    protected void setListener() {

        //B端不显示udp
        if (mDevInfo != null && !StorageHelper.isPhoneB() &&
                (BLEControlHelper.isGateway(mDevInfo) || (44602 == mDevInfo.getType()))) {
            // Gateways and type 44602 devices both get the UDP entry, which passes the device to
            // UdpMainActivity.
            mLlUdp.setVisibility(View.VISIBLE);
            mLlUdp.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    //跳转udp对应的界面
                    EActivityStartHelper.build(mActivity, UdpMainActivity.class)
                            .withParcelable(FLAG_DATA, mDevInfo)
                            .navigation();
                }
            });
            //同步设备数据入口
            if (44602 == mDevInfo.getType()) {
                // Only type 44602 gets the sync row, which starts foundUpdTarget.
                mLlSyncData.setVisibility(View.VISIBLE);
                mLlSyncData.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        foundUpdTarget();
                    }
                });

            }


        }

        mLlName.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mDevInfo != null) {
                    EActivityStartHelper.build(mActivity, DevEditNameActivity.class)
                            .withParcelable(FLAG_DATA, mDevInfo)
                            .navigation();
                } else {
                    EActivityStartHelper.build(mActivity, DevEditNameActivity.class)
                            .withParcelable(FLAG_GROUP, mGroup)
                            .navigation();
                }
            }
        });

        boolean isGwAc = BLEControlHelper.isGatewayAc(mDevInfo);
        // Location can be changed for non-room groups, and for devices that are not a gateway AC,
        // not a gateway and not type 44602. For example, a room group gives false on the left side
        // and has no device on the right, so the row gets no listener and loses its drawable.
        boolean enableChangeLocation = (mGroup != null && !NewFixedGroupHelper.isRoomGroup(mGroup)) || (mDevInfo != null && !isGwAc && !BLEControlHelper.isGateway(mDevInfo.getType()) && (44602 != mDevInfo.getType()));
        if (!StorageHelper.isPhoneB() && enableChangeLocation) {
            mLlLocation.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // Navigation happens only when checkLocationPerm returns true; otherwise the
                    // tap does nothing here.
                    if (BLEControlHelper.getInstance().checkLocationPerm()) {
                        if (mDevInfo != null) {
                            EActivityStartHelper.build(mActivity, DevLocationActivity.class)
                                    .withParcelable(FLAG_DATA, mDevInfo)
                                    .withString(FLAG_FROM, mFromClassName)
                                    .navigation();
                        } else {
                            EActivityStartHelper.build(mActivity, DevLocationActivity.class)
                                    .withParcelable(FLAG_GROUP, mGroup)
                                    .withString(FLAG_FROM, mFromClassName)
                                    .navigation();
                        }
                    }
                }
            });
        } else {
            // Without a listener the row drops its compound drawables, which marks it as
            // read-only.
            mTvLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Always wired, but it is reachable only while initView and refreshView leave the row
        // visible.
        mTvReplace.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EActivityStartHelper.build(mActivity, ReplaceSelectDevActivity.class)
                        .withParcelable(FLAG_DATA, mDevInfo)
                        .navigation();
            }
        });

        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The prompt tests mGroup rather than mDevInfo, so a group gets the group wording.
                String tip = getString(mGroup != null ? R.string.common_sure_to_delete_group : R.string.device_tip_delete);
                EAlertUtils.showSimpleDialog(tip, R.string.common_sure, R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDevInfo != null) {
                            // Camera devices go through deleteCamera, which deletes the local
                            // record only after remote success. Every other device is deleted
                            // locally right away.
                            if (MrCommonUtils.checkCameraDevice(mDevInfo)) {
                                deleteCamera();
                            } else {
                                StorageHelper.devDelete(mDevInfo);
                                // When the deleted device was a gateway and storage then holds no
                                // gateway, remote debug mode is switched off and
                                // sendDevPush(false) is sent.
                                if (BLEControlHelper.isGateway(mDevInfo.getType()) && StorageHelper.devQueryGateway() == null) {
                                    BLEFastconHelper.getInstance().setGatewayRemoteDebugMode(false);
                                    BLWebSocketHelper.sendDevPush(false);
                                }
                                // Navigation does not depend on what devDelete returned.
                                EActivityStartHelper.build(mActivity, MainActivity.class).navigation();
                            }
                        } else {
                            //删除传感器分组Group,主传感器不存在时直接删除
                            if (mGroup.kind == 7) {
                                // Created lazily and reused across taps; foundUpdTarget may
                                // already have replaced it with its own dialog.
                                if (mProgressDialog == null) {
                                    mProgressDialog = BLProgressDialog.createDialog(mActivity);
                                }
                                // The first entry of containDidList is taken as the main sensor.
                                // If it no longer resolves, the group is deleted locally with no
                                // radio traffic, and navigation follows only when groupDelete
                                // returns true.
                                DeviceInfo mainSensorInfo = StorageHelper.devQueryById(mGroup.containDidList.get(0));
                                if (mainSensorInfo == null) {
                                    if (StorageHelper.groupDelete(mGroup.fixedId)) {
                                        EActivityStartHelper.build(mActivity, MainActivity.class).navigation();
                                    }
                                    return;
                                }
                                // onExe blocks with SystemClock.sleep: each resolvable member
                                // after the first takes three rounds of 300 ms plus 300 ms. For
                                // example, a group of four ids whose three members all resolve
                                // sleeps about 3 × 3 × 0.6 = 5.4 seconds before onResult.
                                BLEHeartBeatTaskHelper.sendNorHeartbeat(mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
                                    @Override
                                    public boolean onExe() {
                                        // 逐个处理非主radar传感器
                                        for (int i = 1; i < mGroup.containDidList.size(); ++i) {
                                            DeviceInfo devInfo = StorageHelper.devQueryById(mGroup.containDidList.get(i));
                                            if (devInfo != null) {
                                                // 恢复默认雷达参数
                                                VRadarSceneBean sceneBean = devInfo.parseExtendInfo().radarScene;
                                                // A missing stored scene, or one whose onoff is
                                                // above 1, is replaced by a default VRadarSceneBean
                                                // for the member's room before it is sent.
                                                if (sceneBean == null || sceneBean.onoff > 1) {
                                                    sceneBean = new VRadarSceneBean(devInfo.roomId);
                                                }
                                                for (int j = 0; j < 3; ++j) {
                                                    // Each round sends the group-set command addressed
                                                    // from the main sensor to this member, then the
                                                    // member's radar parameters, with a pause after
                                                    // each.
                                                    BLEFastconHelper.getInstance().controlSensorGroupSet(mainSensorInfo.addr, devInfo.addr, 1, 60, true, true);
                                                    SystemClock.sleep(300);
                                                    BLEControlHelper.getInstance().controlSet24gRadarParam(devInfo, sceneBean, false);
                                                    SystemClock.sleep(300);
                                                }
                                            }
                                        }
                                        // onExe returns true however many members were reached.
                                        return true;
                                    }

                                    @Override
                                    public void onResult(boolean isSuc) {
                                        // isSuc is not consulted; the group is deleted locally
                                        // either way, and navigation follows only when groupDelete
                                        // returns true.
                                        if (StorageHelper.groupDelete(mGroup.fixedId)) {
                                            EActivityStartHelper.build(mActivity, MainActivity.class).navigation();
                                        }
                                    }
                                });
                            } else {
                                // The array is sized and filled from the devices that
                                // getContainDevList returns; ids that no longer resolve are left out.
                                ArrayList<DeviceInfo> containDevList = NewFixedGroupHelper.getContainDevList(mGroup);
                                // The array is filled in the list's order and then sorted. For
                                // example, addresses {12, 5, 9} become {5, 9, 12} before the call
                                // below.
                                int[] addrList = new int[containDevList.size()];
                                for (int i = 0; i < containDevList.size(); i++) {
                                    addrList[i] = containDevList.get(i).addr;
                                }
                                //升序排列
                                Arrays.sort(addrList);

                                // The same sorted array is passed for both address arguments. A
                                // return of -1 leaves the group in place with no dialog. Any other
                                // value is passed on to toastShow.
                                // With no member left to tell, nothing is sent and the group is only
                                // deleted locally.
                                int ret = addrList.length == 0 ? 0 : BLSBleLight.removeFixGroupWithGroupId(mGroup.fixedId, addrList, addrList);
                                if (ret != -1) {
                                    // A new loading dialog is shown and ret is passed as the last
                                    // argument to toastShow. Its callback ignores status and
                                    // deletes the group locally, navigating only when groupDelete
                                    // returns true.
                                    BLProgressDialog loading = BLProgressDialog.createDialog(mActivity, R.string.common_loading);
                                    loading.show();
                                    loading.toastShow(null, R.mipmap.icon_success, new SimpleCallback<Boolean>() {
                                        @Override
                                        public void onCallback(Boolean status) {
                                            if (StorageHelper.groupDelete(mGroup.fixedId)) {
                                                EActivityStartHelper.build(mActivity, MainActivity.class).navigation();
                                            }
                                        }
                                    }, ret);
                                }
                            }
                        }
                    }
                }, null);
            }
        });
    }

    /**
     * Cameras are removed through FenrofenUser first. The local record is deleted only on success; on
     * error it stays and the message is shown.
     */
    private void deleteCamera() {
        final BLProgressDialog progressDialog = BLProgressDialog.createDialog(this);
        progressDialog.show();
        // The camera did comes from MrCommonUtils and is sent with the value 2. Both callbacks
        // post to the UI thread before touching the dialog or the views.
        FenrofenUser.getInstance().deleteDevice(MrCommonUtils.getCameraDid(mDevInfo), 2, new IResultCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        StorageHelper.devDelete(mDevInfo);
                        EActivityStartHelper.build(mActivity, MainActivity.class).navigation();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        EToastUtils.show(error);
                    }
                });
            }
        });
    }

    /**
     * Devices are matched by did, ignoring case. The event's object replaces mDevInfo, so later
     * clicks pass on the updated copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange eventDevChange) {
        if (eventDevChange != null && eventDevChange.mDevInfo != null
                && mDevInfo != null && mDevInfo.did.equalsIgnoreCase(eventDevChange.mDevInfo.did)) {
            mDevInfo = eventDevChange.mDevInfo;
            refreshView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGroupChange eventGroupChange) {
        // Only an event for the shown group, matched by fixedId, replaces mGroup. Group events
        // are ignored while no group is shown.
        if (eventGroupChange != null && eventGroupChange.mGroupInfo != null
                && mGroup != null && mGroup.fixedId == eventGroupChange.mGroupInfo.fixedId) {
            mGroup = eventGroupChange.mGroupInfo;
            refreshView();
        }
    }

    /**
     * Any returned data, whatever the request or result code, is treated as an icon choice.
     * TAG_ICON is stored in iconRes and saved through devUpdate, and the icon view is reloaded.
     * Groups are left unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String imageInfo = data.getStringExtra("TAG_ICON");
            if (mDevInfo != null) {
                mDevInfo.iconRes = imageInfo;
                StorageHelper.devUpdate(mDevInfo);
                mIvIcon.setImageResource(mDevInfo.parseIcon());
            }
        }
    }

    /**
     * Installs timeout and failure handlers on the shared helper. Each dismisses mProgressDialog
     * if it is set and shows the matching message. The handler is cleared once share data returns
     * and again in onDestroy.
     */
    protected void registerFailCallback() {
        UdpShareLanGwHelper.getInstance().setShareFailCallback(new UdpShareLanGwHelper.ShareFailCallback() {
            @Override
            public void onTimeout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.share_timeout), null);
                    }
                });
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        EAlertUtils.showSimpleDialog(EAppUtils.getString(R.string.share_fail), null);
                    }
                });
            }
        });
    }

    /**
     * The order matters: the dialog is shown first so its cancel can stop the helper, and the
     * helper is initialised on the gateway's sharePort before the fail callback is registered and
     * the search starts. Without stored gateway info, a default VLanGwBean supplies the port.
     */
    private void foundUpdTarget() {
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
        mProgressDialog.setCancelCallback(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UdpShareLanGwHelper.getInstance().stopEverything();
            }
        });
        mProgressDialog.show(getString(R.string.device_hint_scanning));
        VLanGwBean vLanGwBean = mDevInfo.parseExtendInfo().gateway;
        if (vLanGwBean == null) {
            vLanGwBean = new VLanGwBean();
        }

        UdpShareLanGwHelper.getInstance().init(vLanGwBean.sharePort);
        registerFailCallback();
        UdpShareLanGwHelper.getInstance().sendFindDev(new UdpShareLanGwHelper.DevFoundCallback() {
            @Override
            public void onDevFound(BeanFoundRes beanFoundRes) {
                // A found device is accepted only when its mac appears inside this device's did;
                // other replies are ignored. On a match the dialog text changes and the share-data
                // request is sent.
                if (mDevInfo.did.contains(beanFoundRes.mac)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setMessage(getString(R.string.common_synchronizing));
                        }
                    });
                    UdpShareLanGwHelper.getInstance().sendShareData(new UdpShareLanGwHelper.ShareDataCallback() {
                        @Override
                        public void onShareDataRes(BeanShareDataRes res) {
                            // Clearing the fail callback once data returns means the timeout and
                            // fail handlers no longer act on this dialog.
                            UdpShareLanGwHelper.getInstance().setShareFailCallback(null);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The success toast passes no callback, so the screen stays
                                    // open after syncing.
                                    mProgressDialog.toastShow(getString(R.string.share_sync_success), R.mipmap.icon_success, null);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // The helper is a shared instance, so its fail callback is cleared here to stop it from
        // referring to this finished activity.
        UdpShareLanGwHelper.getInstance().setShareFailCallback(null);

    }

}
