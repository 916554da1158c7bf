/*
 * Shows a device's identifying parameters as a list of name/value rows and can copy them to the
 * clipboard as JSON. initData resolves the device from the intent and fills the shared row list.
 * Camera devices get their rows later from the camera SDK's parameter query; other devices get
 * rows at once from the stored DeviceInfo, with a version row that may be clickable. initView
 * binds that list to the adapter and, for gateways, queries the gateway firmware, which rewrites
 * the version row and may offer an upgrade through doUpgrade. The upgrade and query paths share
 * one progress dialog field.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.OtaVersionBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.GatewayOtaHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.fenrofen.logic.MrCommonUtils;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.EEditAlert;
import com.norvidor.ble.fastcon.light.view.OnMultiClickListener;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.bean.DeviceParams;
import com.fenrofen.sdk.callback.IGetDeviceParamsCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity's list rows live in mInfoList. The adapter reads mInfoList directly, so each change
 * to the list must be followed by a notify call on the UI thread.
 */
public class DevParamInfoActivity extends ETitleActivity {

    /**
     * Intent extra keys. At least one of the two must carry a Parcelable, or the screen closes in
     * initData.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_GROUP = "FLAG_GROUP";

    /**
     * Retry threshold for the gateway version query. Once reTryCnt reaches 12 with the version
     * still not matching, the progress dialog is closed.
     */
    private static final int    RETRY_CNT = 12;

    private RecyclerView mRvContent;
    private MyAdapter    mAdapter;

    private DeviceInfo      mDevInfo;
    private FixedGroupInfo  mGroup;
    private BLProgressDialog mProgressDialog;
    private TextView        mTvCopy;

    /**
     * Shared by the adapter and by both row-building paths. Its order matters: in the non-camera
     * path, index 4 is the version row that doQueryGwFirmwareVersion rewrites.
     */
    private List<DevSettingBean> mInfoList = new ArrayList<DevSettingBean>();

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_param;
    }

    @Override
    protected void initData() {
        // Either extra may be absent. A group alone gives no rows here, because every row below
        // comes from mDevInfo.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mGroup = getIntent().getParcelableExtra(FLAG_GROUP);
        if (mGroup == null && mDevInfo == null) {
            finish();
            return;
        }
        if (mDevInfo != null) {
            // Replaces the parcelled copy with the helper's current record for the same did. If
            // the helper has no such device, mDevInfo becomes null and the list stays empty.
            mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
        }
        if(mDevInfo != null){
             // Camera rows arrive asynchronously. Each SDK callback posts its work to the UI
             // thread before touching mInfoList and mAdapter, since mAdapter exists only after
             // initView.
             if(MrCommonUtils.checkCameraDevice(mDevInfo)){
                 FenrofenUser.getInstance().getDeviceParams( new IGetDeviceParamsCallback() {
                     @Override
                     public void onSuccess(DeviceParams result) {
                         runOnUiThread(() -> {
                             CameraInfo info = FenrofenUser.getInstance().getCameraInfo();
                             mInfoList.add(new DevSettingBean(getString(R.string.device_mac), result.getMac()));
                             mInfoList.add(new DevSettingBean(getString(R.string.device_did), MrCommonUtils.generaDid(info)));
                             mInfoList.add(new DevSettingBean(getString(R.string.device_type), String.valueOf(mDevInfo.getType())));
                             mInfoList.add(new DevSettingBean(getString(R.string.camera_info_virtual_id), info.getDeviceID()));
                             mInfoList.add(new DevSettingBean(getString(R.string.common_time_zone), result.getTimeZone()));
                             mInfoList.add(new DevSettingBean(getString(R.string.gateway_cloud_sync), info.getFirmID()));
                             mInfoList.add(new DevSettingBean(getString(R.string.device_version), info.getDeviceVersionID()));
                             mInfoList.add(new DevSettingBean(getString(R.string.device_wfii_name), result.getWifiName()));
                             mInfoList.add(new DevSettingBean(getString(R.string.device_addr), result.getIp()));
                             // Formats the Wi-Fi strength as a percentage string, e.g. 55 becomes
                             // "55%". Locale.ENGLISH keeps the digits ASCII.
                             mInfoList.add(new DevSettingBean(getString(R.string.common_signal_rssi), String.format(Locale.ENGLISH,"%d%%",result.getWifiStrength())));
                             mAdapter.notifyDataSetChanged();
                         });
                     }

                     @Override
                     public void onFailed(int code, String msg) {
                         // On a failed parameter query, only the four rows that come from the
                         // cached CameraInfo and the device record are shown. MAC, time zone,
                         // Wi-Fi name, address and signal are omitted.
                         runOnUiThread(() -> {
                         CameraInfo info = FenrofenUser.getInstance().getCameraInfo();
                         mInfoList.add(new DevSettingBean(getString(R.string.device_did), MrCommonUtils.generaDid(info)));
                         mInfoList.add(new DevSettingBean(getString(R.string.device_type), String.valueOf(mDevInfo.getType())));
                         mInfoList.add(new DevSettingBean(getString(R.string.gateway_cloud_sync), info.getFirmID()));
                         mInfoList.add(new DevSettingBean(getString(R.string.device_version), info.getDeviceVersionID()));
                         mAdapter.notifyDataSetChanged();
                         });
                     }
                 });
             }else {
                 // The non-camera rows are added in a fixed order: MAC, did, type, address,
                 // version. That order puts the version row at index 4.
                 mInfoList.add(new DevSettingBean(getString(R.string.device_mac), EAppUtils.did2Mac(mDevInfo.did)));
                 // type 10058 reports the Wi-Fi did instead of the BLE did
                 mInfoList.add(new DevSettingBean(getString(R.string.device_did), EAppUtils.shortDid2Long(10058 == mDevInfo.getType() ? mDevInfo.wifiDid : mDevInfo.did)));
                 mInfoList.add(new DevSettingBean(getString(R.string.device_type), String.valueOf(mDevInfo.getType())));
                 mInfoList.add(new DevSettingBean(getString(R.string.device_addr), String.valueOf(mDevInfo.addr)));
                 // Stays null for devices that are neither gateways nor OTA-capable. A null
                 // listener makes the version row non-clickable and hides its arrow.
                 View.OnClickListener onClickListener = null;
                 // Gateways get an OnMultiClickListener built with 10, which opens a URL input
                 // dialog. An empty input is ignored; any other text starts doUpgrade with no
                 // version.
                 if (BLEControlHelper.isGateway(mDevInfo)) {
                     onClickListener = new OnMultiClickListener(10) {
                         @Override
                         public void doOnClick(View v) {
                             EEditAlert.show(mActivity, getString(R.string.gateway_set_sync), null, getString(R.string.firmware_upgrade_input_url), new SimpleCallback<String>() {
                                 @Override
                                 public boolean onCallback(String url) {
                                     if (!TextUtils.isEmpty(url)) {
                                         doUpgrade(null, url);
                                     }
                                     return true;
                                 }
                             });
                         }
                     };
                 } else if (mDevInfo.supportOta()) {
                     // OTA-capable non-gateway devices open DevOtaVersionActivity, passing the
                     // current device under the same FLAG_DATA key.
                     onClickListener = new OnSingleClickListener() {
                         @Override
                         public void doOnClick(View v) {
                             EActivityStartHelper.build(mActivity,DevOtaVersionActivity.class).withParcelable(FLAG_DATA, mDevInfo).navigation();
                         }
                     };
                 }
                 mInfoList.add(new DevSettingBean(getString(R.string.device_version), String.valueOf(mDevInfo.version), onClickListener));
             }
        }
    }

    @Override
    protected void initView() {
        setTitleBackgroundColorRes(R.color.white);
        setTitle(R.string.device_detail);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mTvCopy = (TextView) findViewById(R.id.tv_copy);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // The divider utility is handed the same mInfoList instance the adapter displays.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mInfoList, false, getResources().getColor(R.color.color_divide_line), 2, 0, 15, 0));
        mRvContent.setAdapter(mAdapter);

        // Reads mDevInfo, which initData sets, so initData must have run before this for gateways
        // to be queried. The first query passes no cloud version and retry count 0.
        if (mDevInfo != null && BLEControlHelper.isGateway(mDevInfo)) {
            doQueryGwFirmwareVersion(null, 0);
        }
    }

    /**
     * Shows a progress dialog, then asks the gateway helper to upgrade from url. The version
     * argument is not read here.
     */
    private void doUpgrade(String version, String url) {
        mProgressDialog = BLProgressDialog.createDialog(mActivity, R.string.gateway_set_sync);
        mProgressDialog.show();
        GatewayOtaHelper.getInstance().upgradeAsync(mDevInfo, url, new SimpleCallback<String>() {
            @Override
            public boolean onCallback(String state) {
                // The state is compared case-insensitively with "success"; any other state,
                // including a failure text, shows error 3001. Both outcomes are posted to the UI
                // thread, because they dismiss the dialog and show a toast.
                if (state.equalsIgnoreCase("success")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doDismissProgressDialog();
                            EToastUtils.showSuccess();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doDismissProgressDialog();
                            EToastUtils.show(R.string.common_error_3001);
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * When cloudVer is null, this is a plain version read that may prompt for a cloud upgrade.
     * When cloudVer is given, it checks whether the gateway now reports that version, using
     * reTryCnt to decide when to give up.
     */
    private void doQueryGwFirmwareVersion(final String cloudVer, final int reTryCnt) {
        GatewayOtaHelper.getInstance().queryAsync(mDevInfo, new SimpleCallback<OtaVersionBean>() {
            @Override
            public boolean onCallback(final OtaVersionBean otaVersionBean) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result or a non-zero state counts as a failed query. The dialog
                        // is closed only on a plain read or once the retry limit is reached.
                        if (otaVersionBean != null) {
                            if (otaVersionBean.state == 0) {
                                // Overwrites the version row built by initData and refreshes only
                                // that row. It also updates the in-memory device version.
                                mInfoList.get(4).value = otaVersionBean.version;
                                mAdapter.notifyItemChanged(4);
                                mDevInfo.version = otaVersionBean.version;

                                if (cloudVer == null) {
                                    try {
                                        // Compares the server and device versions as integers. For
                                        // example, server "105" against device "104" prompts an
                                        // upgrade; equal or lower versions do not. Non-numeric
                                        // text throws NumberFormatException, which is caught and
                                        // skips the prompt.
                                        if (Integer.parseInt(otaVersionBean.serverversion.version) > Integer.parseInt(otaVersionBean.version)) {
                                            EAlertUtils.showSimpleCancelDialog(getString(R.string.alert_firmware_upgrade_tips, otaVersionBean.serverversion.version), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String url = String.format("https://device-gateway-%s%s", ServerHelper.getInstance().getCurrent().host, otaVersionBean.serverversion.url);
                                                    doUpgrade(otaVersionBean.serverversion.version, url);
                                                }
                                            });
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs whether or not an upgrade was offered, so a dialog left
                                    // from an earlier step is closed after a plain read.
                                    doDismissProgressDialog();
                                } else {
                                    // A match with the expected cloud version counts as success
                                    // only while the progress dialog is still showing. This keeps
                                    // a late reply from toasting twice.
                                    if (cloudVer.equals(otaVersionBean.version)) {
                                        if(mProgressDialog != null && mProgressDialog.isShowing()){
                                            EToastUtils.showSuccess();
                                            doDismissProgressDialog();
                                        }
                                    } else {
                                        // A mismatch below the retry limit leaves the dialog open;
                                        // a mismatch at 12 or more shows a failure.
                                        if (reTryCnt >= RETRY_CNT && mProgressDialog != null && mProgressDialog.isShowing()) {
                                            EToastUtils.showFail();
                                            doDismissProgressDialog();
                                        }
                                    }
                                }
                            } else {
                                if (cloudVer == null || reTryCnt >= RETRY_CNT) {
                                    doDismissProgressDialog();
                                }
                            }
                        } else {
                            if (cloudVer == null || reTryCnt >= RETRY_CNT) {
                                doDismissProgressDialog();
                            }
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Safe to call before any dialog was created; dismissing an already dismissed dialog is left
     * to BLProgressDialog.
     */
    private void doDismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void setListener() {
        mTvCopy.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mDevInfo == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                // Every copied JSON starts with the room name and room id. The room lookup's
                // result is dereferenced directly, so the device's roomId must resolve to a stored
                // room.
                jsonObject.put(getString(R.string.scene_room), StorageHelper.roomQueryById(null, mDevInfo.roomId).getName());
                jsonObject.put(getString(R.string.common_room) + "Id", mDevInfo.roomId);
                // The camera copy waits for a fresh parameter query and then adds to the same JSON
                // object. The success branch writes the clipboard from the UI thread; the failure
                // branch writes it from the callback's own thread, with only the cached fields.
                if (MrCommonUtils.checkCameraDevice(mDevInfo)) {
                    FenrofenUser.getInstance().getDeviceParams(new IGetDeviceParamsCallback() {
                        @Override
                        public void onSuccess(DeviceParams result) {
                            runOnUiThread(() -> {
                                CameraInfo info = FenrofenUser.getInstance().getCameraInfo();
                                jsonObject.put(getString(R.string.common_room) + "Id", mDevInfo.roomId);
                                jsonObject.put(getString(R.string.device_mac), result.getMac());
                                jsonObject.put(getString(R.string.device_did), MrCommonUtils.generaDid(info));
                                jsonObject.put(getString(R.string.device_type), String.valueOf(mDevInfo.getType()));
                                jsonObject.put(getString(R.string.camera_info_virtual_id), info.getDeviceID());
                                jsonObject.put(getString(R.string.common_time_zone), result.getTimeZone());
                                jsonObject.put(getString(R.string.gateway_cloud_sync), info.getFirmID());
                                jsonObject.put(getString(R.string.device_version), info.getDeviceVersionID());
                                jsonObject.put(getString(R.string.device_wfii_name), result.getWifiName());
                                jsonObject.put(getString(R.string.device_addr), result.getIp());
                                jsonObject.put(getString(R.string.common_signal_rssi), String.format(Locale.ENGLISH,"%d%%",result.getWifiStrength()));
                                putTextIntoClip(JSON.toJSONString(jsonObject, true));
                            });
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            CameraInfo info = FenrofenUser.getInstance().getCameraInfo();
                            jsonObject.put(getString(R.string.device_did), MrCommonUtils.generaDid(info));
                            jsonObject.put(getString(R.string.device_type), String.valueOf(mDevInfo.getType()));
                            jsonObject.put(getString(R.string.gateway_cloud_sync), info.getFirmID());
                            jsonObject.put(getString(R.string.device_version), info.getDeviceVersionID());
                            putTextIntoClip(JSON.toJSONString(jsonObject, true));
                        }
                    });
                }else {
                    // Non-camera copies use the stored record. The keys "Did" and "Mac" are fixed
                    // English strings, while the other keys are localized resource texts.
                    jsonObject.put(getString(R.string.device_version), mDevInfo.version);
                    jsonObject.put(getString(R.string.device_addr), mDevInfo.addr);
                    jsonObject.put("Did", EAppUtils.shortDid2Long(mDevInfo.did));
                    jsonObject.put("Mac", EAppUtils.did2Mac(mDevInfo.did));
                    jsonObject.put(getString(R.string.device_name), mDevInfo.name);
                    jsonObject.put(getString(R.string.device_type), mDevInfo.getType());
                    putTextIntoClip(JSON.toJSONString(jsonObject, true));
                }
            }
        });
    }

    /**
     * Puts the text on the clipboard as plain text, labelled with the app name, and confirms with
     * a toast. The callers pass fastjson's pretty-printed output.
     */
    public void putTextIntoClip(String info){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getString(R.string.app_name), info);
        clipboard.setPrimaryClip(clip);
        EToastUtils.show(getString(R.string.common_copy_success));
    }
    /**
     * Reads mBeans, which the constructor sets from mInfoList, so notifying this adapter reflects
     * direct edits to mInfoList.
     */
    class MyAdapter extends EBaseRecyclerAdapter<DevSettingBean> {
        public MyAdapter() {
            super(mInfoList, R.layout.item_single_text_simple);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            holder.setText(R.id.tv_name, mBeans.get(position).name);
            holder.setText(R.id.tv_state, mBeans.get(position).value);

            TextView tv_name = (TextView) holder.get(R.id.tv_name);
            TextView tv_state = (TextView) holder.get(R.id.tv_state);
            // Drawables are reset on each bind because row views are recycled. Only rows with a
            // listener get the right arrow.
            tv_name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            tv_state.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, mBeans.get(position).clickListener != null ? R.mipmap.icon_arrow_right_gray : 0, 0);

            // The click listener is attached to the whole row container, not only to the value
            // text.
            if (mBeans.get(position).clickListener != null) {
                holder.setOnClickListener(R.id.rl_content, mBeans.get(position).clickListener);
            }
        }
    }

    /**
     * One list row: a label, a display value, and an optional click handler that also decides
     * whether the arrow is shown.
     */
    static class DevSettingBean {


        public DevSettingBean(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public DevSettingBean(String name, String value, View.OnClickListener clickListener) {
            this.name = name;
            this.value = value;
            this.clickListener = clickListener;
        }

        public String name;
        public String value;
        public View.OnClickListener clickListener;

        @Override
        public String toString() {
            // Renders as "label: value" followed by a newline, for example "Type: 10058\n".
            return  name + ": " + value + '\n';
        }
    }
}
