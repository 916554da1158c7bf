/*
 * Shows a gateway's feature menu and checks its firmware against the server version. initData
 * reads the DeviceInfo extra and fills mSettingList based on the device type. initView binds that
 * list to the adapter, routes taps to the matching screen, and starts a firmware query for
 * gateways. The query callback may offer an upgrade, which shows mProgressDialog until the OTA
 * helper reports a result. initView reads mDevInfo and mSettingList, so it depends on initData
 * having run first.
 */
package com.norvidor.ble.fastcon.light.ui.cloudtimer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.OtaVersionBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.GatewayOtaHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.cyclescene.CycleSceneListActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevAddIhgAuthActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevDetailActivity;
import com.norvidor.ble.fastcon.light.ui.ftp.FtpActivity;
import com.norvidor.ble.fastcon.light.ui.me.MeVoiceServiceActivity;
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

public class GatewayMainActivity extends ETitleActivity {

    /**
     * Intent extra key under which the caller passes the DeviceInfo; initData reads it without a
     * null check, so a missing extra fails when getType is called.
     */
    public static final String FLAG_DEV = "FLAG_DEV";
    private DeviceInfo          mDevInfo;
    private TextView            mTvTip;
    private RecyclerView        mRvContent;
    private MyAdapter           mAdapter;
    /**
     * Backing list handed to MyAdapter's constructor; it is filled in initData and not changed
     * afterwards in this class.
     */
    private ArrayList<GwItem> mSettingList   = new ArrayList<>();
    /**
     * Shared by doUpgrade, which creates it, and by the version-query callback and
     * doDismissProgressDialog, which close it; it stays null until an upgrade starts.
     */
    private BLProgressDialog    mProgressDialog;
    /**
     * Retry threshold used by doQueryGwFirmwareVersion: at reTryCnt 12 or more, a still-mismatched
     * or failed query counts as final.
     */
    private static final int RETRY_CNT = 12;

    @Override
    protected int provideLayout() {
        return R.layout.activity_recycler;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DEV);
        // Type 43981 gets only the timer and MP3 upload entries; all other types go through the
        // gateway checks below.
        if (mDevInfo.getType() == 43981) {
            mSettingList.add(new GwItem(getString(R.string.device_fun_timer), getString(R.string.gw_main_item_tip_1), R.mipmap.icon_gw_timer));
            mSettingList.add(new GwItem(getString(R.string.ftp_upload_mp3), getString(R.string.gw_main_item_tip_5), R.mipmap.icon_gw_voice));
        } else {
            // The voice, timer and cycle-scene entries all depend on the DeviceInfo overload of
            // isGateway, while the auth entry depends on the type-only overload.
            if (BLEControlHelper.isGateway(mDevInfo)){
                mSettingList.add(new GwItem(getString(R.string.user_third_third_title), getString(R.string.gw_main_item_tip_1), R.mipmap.icon_gw_voice));
            }
            if (BLEControlHelper.isGateway(mDevInfo)) {
                mSettingList.add(new GwItem(getString(R.string.device_fun_timer), getString(R.string.gw_main_item_tip_1), R.mipmap.icon_gw_timer));
                mSettingList.add(new GwItem(getString(R.string.gateway_cycle_scene_title), getString(R.string.gw_main_item_tip_3), R.mipmap.icon_gw_cycler_timer));
            }
            if (!BLEControlHelper.isGateway(mDevInfo.getType())) {
                mSettingList.add(new GwItem(getString(R.string.gateway_auth), getString(R.string.gw_main_item_tip_4), R.mipmap.icon_gw_auth));
            }
        }
    }

    @Override
    protected void initView() {
        setTitle(mDevInfo.name);
        mTvTip = findViewById(R.id.tv_tip);
        mRvContent = findViewById(R.id.rv_content);
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText(R.string.gateway_function_list);
        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // Divider decoration sized from the same list as the adapter, with a 10 dp value converted
        // to pixels for the current screen density.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mSettingList, true, 0, EConvertUtils.dip2px(EAppUtils.getApp(), 10), 0, 5, 5));
        mRvContent.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                // Entries are matched by comparing their displayed name to the same string
                // resources used in initData, so each label must stay unique among the entries.
                GwItem item = mAdapter.getItem(position);
                if (getString(R.string.user_third_third_title).equals(item.name)) {
                    EActivityStartHelper.build(mActivity, MeVoiceServiceActivity.class)
                            .withBoolean("TAG_IS_GATEWAY", true)
                            .withParcelable("FLAG_DATA", mDevInfo)
                            .navigation();
                } else if (getString(R.string.device_fun_timer).equals(item.name)) {
                    EActivityStartHelper.build(mActivity, CloudTimerListActivity.class)
                            .withParcelable("FLAG_DATA", mDevInfo)
                            .navigation();
                } else if (getString(R.string.gateway_cycle_scene_title).equals(item.name)) {
                    EActivityStartHelper.build(mActivity, CycleSceneListActivity.class)
                            .withParcelable("FLAG_DATA", mDevInfo)
                            .navigation();
                } else if (getString(R.string.ftp_upload_mp3).equals(item.name)) {
                    // The FTP upload screen is opened without the device extra, unlike the other
                    // entries.
                    EActivityStartHelper.build(mActivity, FtpActivity.class)
                            .navigation();
                } else if (getString(R.string.gateway_auth).equals(item.name)) {
                    // Opens the auth flow with the device under FLAG_DEV and a fixed IHG config
                    // type string.
                    EActivityStartHelper.build(mActivity, DevAddIhgAuthActivity.class)
                            .withParcelable("FLAG_DEV", mDevInfo)
                            .withString("TAG_CFG_TYPE", "TAG_CFG_TYPE_IHG")
                            .navigation();
                }
            }
        });
        // Only gateways query firmware, passing a null cloudVer and 0 retries, which selects the
        // branch that may offer an upgrade.
        if (mDevInfo != null && BLEControlHelper.isGateway(mDevInfo)) {
            doQueryGwFirmwareVersion(null, 0);
        }
    }

    @Override
    protected void setListener() {
        // The right title-bar menu icon opens the device detail screen for the same device.
        setRightImgOnClickListener(R.mipmap.icon_menu_black, new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                EActivityStartHelper.build(mActivity, DevDetailActivity.class)
                        .withParcelable("FLAG_DATA", mDevInfo)
                        .navigation();
            }
        });
    }

    /**
     * Shows a progress dialog, asks GatewayOtaHelper to flash the firmware from url, and closes
     * the dialog on the reply.
     */
    private void doUpgrade(final String version, String url) {
        mProgressDialog = BLProgressDialog.createDialog(mActivity, R.string.gateway_set_sync);
        mProgressDialog.show();
        GatewayOtaHelper.getInstance().upgradeAsync(mDevInfo, url, new SimpleCallback<String>() {
            @Override
            public boolean onCallback(final String responseBody) {
                // Only a body equal to "success" in any letter case counts as done; any other
                // reply shows the 3001 error toast.
                if (responseBody.equalsIgnoreCase("success")) {
                    // Dialog and toast work is posted to the UI thread because the callback comes
                    // from the async helper.
                    GatewayMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doDismissProgressDialog();
                            EToastUtils.showSuccess();
                        }
                    });
                } else {
                    GatewayMainActivity.this.runOnUiThread(new Runnable() {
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
     * Queries the device firmware and handles the reply on the UI thread. A null cloudVer means a
     * plain check that may offer an upgrade. A non-null cloudVer is compared with the reported
     * version: a match shows success, and reTryCnt at or above RETRY_CNT shows failure. Either
     * result appears only while the progress dialog is open.
     */
    private void doQueryGwFirmwareVersion(final String cloudVer, final int reTryCnt) {
        GatewayOtaHelper.getInstance().queryAsync(mDevInfo, new SimpleCallback<OtaVersionBean>() {
            @Override
            public boolean onCallback(final OtaVersionBean otaVersionBean) {
                GatewayMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (otaVersionBean != null) {
                            // State 0 is the only state that updates mDevInfo.version and runs the
                            // version comparisons.
                            if (otaVersionBean.state == 0) {
                                mDevInfo.version = otaVersionBean.version;
                                if (cloudVer == null) {
                                    try {
                                        // Both versions must parse as integers. For example,
                                        // server "12" against device "10" gives 12 > 10 and offers
                                        // the upgrade, while a value like "1.2" throws and skips
                                        // the dialog.
                                        if (Integer.parseInt(otaVersionBean.serverversion.version) > Integer.parseInt(otaVersionBean.version)) {
                                            EAlertUtils.showSimpleCancelDialog(getString(R.string.alert_firmware_upgrade_tips, otaVersionBean.serverversion.version), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Builds the download URL from the fixed gateway
                                                    // prefix, the current server host and the
                                                    // server-supplied path.
                                                    String url = String.format("https://device-gateway-%s%s", ServerHelper.getInstance().getCurrent().host, otaVersionBean.serverversion.url);
                                                    doUpgrade(otaVersionBean.serverversion.version, url);
                                                }
                                            });
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    // In the plain check, any open dialog is closed whether or not
                                    // an upgrade was offered.
                                    doDismissProgressDialog();
                                } else if (cloudVer.equals(otaVersionBean.version)) {
                                    // Success is reported only while the progress dialog is
                                    // showing, so a late reply with no dialog open has no visible
                                    // effect.
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        EToastUtils.showSuccess();
                                        doDismissProgressDialog();
                                    }
                                } else if (reTryCnt >= RETRY_CNT) {
                                    // 失败
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        EToastUtils.showFail();
                                        doDismissProgressDialog();
                                    }
                                }
                            } else {
                                // A non-zero state closes the dialog only for a plain check or
                                // once the retry limit is reached.
                                if (cloudVer == null || reTryCnt >= RETRY_CNT) {
                                    doDismissProgressDialog();
                                }
                            }
                        } else if (cloudVer == null || reTryCnt >= RETRY_CNT) {
                            // A null reply is handled the same way as a non-zero state.
                            doDismissProgressDialog();
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Null-safe close, because the query path can run before doUpgrade has ever created the
     * dialog.
     */
    private void doDismissProgressDialog () {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * One menu row. Its name is both the shown label and the key the click handler matches on.
     */
    public static class GwItem {
        public String name;
        public String tip;
        public int    icon;

        public GwItem(String name, String tip, int icon) {
            this.name = name;
            this.tip = tip;
            this.icon = icon;
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<GwItem> {

        public MyAdapter () {
            // Hands the activity's mSettingList to the base adapter, which getItem reads by
            // position.
            super(mSettingList, R.layout.item_gateway_main);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            // The base binding runs first, then the name, tip text and icon resource are set on
            // the row views.
            super.onBindViewHolder(holder, position);
            //名字
            holder.setText(R.id.tv_name, getItem(position).name);
            holder.setText(R.id.tv_room, getItem(position).tip);
            holder.setImageResource(R.id.iv_icon, getItem(position).icon);
        }

    }

}
