/*
 * Shows one device's UDP gateway setting, either as a server port or as a client "address: port",
 * and lets the user edit it in either mode or clear it. For a gateway, initView starts the
 * heartbeat receiver and a background family-info upload, and doQuery asks the gateway for its
 * current UdpInfo behind a progress dialog. For any other device, the setting is read from the
 * device's stored extend info, and the delete entry is hidden. The server and client rows set
 * mUdpInfo.mode and pass it, with the device, to UdpParamActivity. When that screen returns, the
 * device is reloaded from storage and queried again.
 */
package com.norvidor.ble.fastcon.light.ui.udp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.BLEHeartBeatTaskHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper.UdpInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.Locale;

public class UdpMainActivity extends ETitleActivity {
    /**
     * Intent key for the DeviceInfo parcelable the caller must supply; without it initData
     * finishes the activity.
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    /**
     * Request code for UdpParamActivity; onActivityResult checks neither this nor the result code,
     * so any return triggers a reload and a new query.
     */
    public static final int CODE_SETTING = 101;
    private DeviceInfo mDevInfo;
    private LinearLayout  mLlServer;
    private TextView      mTvServer;
    private LinearLayout  mLlClient;
    private TextView      mTvClient;
    private Dialog        mProgressDialog;
    /**
     * The setting currently shown; for a gateway it stays as it was until a query returns a
     * non-null UdpInfo, and the row handlers create one if it is null.
     */
    private UdpInfo       mUdpInfo;
    private TextView mTvDelete;

    @Override
    protected int provideLayout() {
        return R.layout.activity_udp_main;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        // The return stops the lookup below from reading did on a null device.
        if (mDevInfo == null) {
            finish();
            return;
        }
        // Swaps the parcelled copy for the instance BLEControlHelper holds for the same did, so
        // later reads use that helper's copy.
        mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
    }

    /**
     * Runs on a new thread so the gateway upload does not block the UI thread; it uploads only
     * while the device's isChanged flag is false.
     */
    private void checkAndUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mDevInfo.isChanged){
                    DataUploadHelper.getInstance().uploadFamilyInfoToGateway(mDevInfo);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called whether or not initView started the receiver, which it does only for gateways.
        BLEHeartBeatTaskHelper.stopReceive();
    }

    @Override
    protected void initView() {

        setTitle(getString(R.string.udp_title));

        mLlServer = (LinearLayout) findViewById(R.id.ll_server);
        mTvServer = (TextView) findViewById(R.id.tv_server);
        mLlClient = (LinearLayout) findViewById(R.id.ll_client);
        mTvClient = (TextView) findViewById(R.id.tv_client);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        // Gateways keep the delete entry and fetch their setting remotely; other devices hide
        // delete and rely on locally stored extend info.
        if (BLEControlHelper.isGateway(mDevInfo)){
            BLEHeartBeatTaskHelper.startReceive();
            checkAndUpload();
        }else {
            mTvDelete.setVisibility(View.GONE);
        }
        doQuery();
    }

    private void doQuery() {
        if (BLEControlHelper.isGateway(mDevInfo)){
            // The dialog is shown before the async query, and the callback dismisses it and nulls
            // the field so it is not dismissed twice.
            mProgressDialog = BLProgressDialog.createDialog(mActivity);
            mProgressDialog.show();
            DataUploadHelper.getInstance().queryUdpInfo(mDevInfo, new SimpleCallback<UdpInfo>() {
                @Override
                public boolean onCallback(final UdpInfo udpInfo) {
                    if (mProgressDialog != null){
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    // A null result leaves both mUdpInfo and the views unchanged; only the view
                    // update is posted to the UI thread, because refreshView touches views.
                    if (udpInfo != null){
                        mUdpInfo = udpInfo;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshView(udpInfo);
                            }
                        });
                    }
                    return true;
                }
            });

        }else {
            // A fresh UdpInfo is built on each call; if the extend info has no gateway entry, its
            // fields keep UdpInfo's defaults.
            mUdpInfo = new UdpInfo();
            DevExtendInfoBean devExtendInfoBean = mDevInfo.parseExtendInfo();
            if (devExtendInfoBean.gateway != null){
               mUdpInfo.address = devExtendInfoBean.gateway.address;
               mUdpInfo.port = devExtendInfoBean.gateway.port;
               mUdpInfo.mode = devExtendInfoBean.gateway.mode;
               mUdpInfo.sharePort = devExtendInfoBean.gateway.sharePort;
            }
            refreshView(mUdpInfo);
        }

    }

    private void refreshView(UdpInfo info) {
        switch (info.mode) {
            case 1:
                mLlClient.setEnabled(true);
                mLlServer.setEnabled(true);
                mTvServer.setText(String.format(Locale.ENGLISH, "%d", info.port));
                mTvClient.setText(null);
                break;
            case 2:
                mLlClient.setEnabled(true);
                mLlServer.setEnabled(true);
                mTvClient.setText(String.format(Locale.ENGLISH, "%s: %d", info.address, info.port));
                mTvServer.setText(null);
                break;
        }
    }

    @Override
    protected void setListener() {
        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EAlertUtils.showSimpleCancelDialog(getString(R.string.udp_tip_delete_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uploading a null config clears the gateway's UDP setting
                        mUdpInfo = null;
                        mProgressDialog = BLProgressDialog.createDialog(mActivity);
                        mProgressDialog.show();
                        DataUploadHelper.getInstance().uploadUdpInfoToGateway(mDevInfo, mUdpInfo, new SimpleCallback<BaseResult>() {
                            @Override
                            public boolean onCallback(final BaseResult result) {
                                // On a successful upload, the dialog is closed here; the fallback
                                // below instead passes the dialog to the heartbeat helper.
                                if (BaseResult.isSuccess(result)){
                                    if (mProgressDialog != null){
                                        mProgressDialog.dismiss();
                                        mProgressDialog = null;
                                    }
                                    EToastUtils.showSuccess();
                                    back();
                                }else {
                                    // When the upload fails, the clear is retried over BLE by
                                    // sending controlSetGatewayUdpParam to the device's mesh
                                    // address through the heartbeat helper.
                                    BLEHeartBeatTaskHelper.send(mDevInfo, mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
                                        @Override
                                        public boolean onExe() {
                                            return BLEFastconHelper.getInstance().controlSetGatewayUdpParam(0, mDevInfo.addr, 0, 0, 0, true);
                                        }

                                        @Override
                                        public void onResult(boolean isSuccess) {
                                            if (isSuccess) {
                                                EToastUtils.showSuccess();
                                                back();
                                            }else {
                                                // The toast reports the error from the failed upload
                                                // result, not from the BLE attempt.
                                                EToastUtils.show(EAppUtils.getErrStr(result));
                                            }
                                        }
                                    });
                                }
                                return true;
                            }
                        });
                    }
                });
            }
        });
        mLlServer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Creating a UdpInfo when none exists ensures UdpParamActivity, which dereferences
                // it in initView, always receives one; the mode set here picks which fields that
                // screen shows.
                if (mUdpInfo == null){
                    mUdpInfo = new UdpInfo();
                }
                mUdpInfo.mode = 1;
                EActivityStartHelper.build(mActivity, UdpParamActivity.class)
                        .withParcelable(UdpParamActivity.FLAG_DATA, mDevInfo)
                        .withParcelable(UdpParamActivity.FLAG_UDP_INFO, mUdpInfo)
                        .navigation(CODE_SETTING);
            }
        });
        mLlClient.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Same as the server row, but mode 2 makes UdpParamActivity show the address field
                // and hide the share port.
                if (mUdpInfo == null){
                    mUdpInfo = new UdpInfo();
                }
                mUdpInfo.mode = 2;
                EActivityStartHelper.build(mActivity, UdpParamActivity.class)
                        .withParcelable(UdpParamActivity.FLAG_DATA, mDevInfo)
                        .withParcelable(UdpParamActivity.FLAG_UDP_INFO, mUdpInfo)
                        .navigation(CODE_SETTING);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The device is reloaded from StorageHelper because UdpParamActivity saves its changes
        // with StorageHelper.devUpdate, which the extend-info path in doQuery reads.
        mDevInfo = StorageHelper.devQueryById(mDevInfo.did);
        doQuery();
    }
}
