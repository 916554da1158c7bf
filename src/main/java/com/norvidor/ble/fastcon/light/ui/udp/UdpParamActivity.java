/*
 * Edits and saves the UDP gateway parameters for one device in the mode chosen by the caller: mode
 * 1 (server) takes a port and a share port, and mode 2 (client) takes a port and an IP address.
 * Save validates the input, shows a progress dialog, then either sends the config over BLE through
 * the heartbeat helper and stores it in the device's extend info, or uploads it with
 * DataUploadHelper and falls back to BLE if the upload fails. On success, the edited UdpInfo is
 * returned as the activity result. The heartbeat receiver is started in initData and stopped in
 * onDestroy.
 */
package com.norvidor.ble.fastcon.light.ui.udp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.bean.VLanGwBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.BLEHeartBeatTaskHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper.UdpInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLELanGwUdpCfgHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.BLRegexUtils;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class UdpParamActivity extends ETitleActivity {
    /**
     * Intent key for the DeviceInfo; a missing value finishes the activity in initData.
     */
    public static final String FLAG_DATA     = "FLAG_DATA";
    /**
     * Key used both for the incoming UdpInfo and for the one returned in the result intent.
     */
    public static final String FLAG_UDP_INFO = "FLAG_UDP_INFO";
    private DeviceInfo mDevInfo;
    private LinearLayout  mLlServer;
    private EditText      mEtPort;
    private LinearLayout  mLlServerShare;
    private EditText      mEtPortShare;
    private LinearLayout  mLlClient;
    private EditText      mEtAddress;
    private Dialog        mProgressDialog;
    private UdpInfo       mUdpInfo;

    @Override
    protected int provideLayout() {
        return R.layout.activity_udp_param;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        // The UdpInfo is required: initView reads it without a null check, and the caller in this
        // package always supplies one with its mode already set.
        mUdpInfo = getIntent().getParcelableExtra(FLAG_UDP_INFO);
        if (mDevInfo == null) {
            finish();
            return;
        }
        // Replaces the parcelled device with the instance BLEControlHelper holds for the same did.
        mDevInfo = BLEControlHelper.getInstance().getDevById(mDevInfo.did);
        // Started for the whole lifetime of the screen, and paired with stopReceive in onDestroy.
        BLEHeartBeatTaskHelper.startReceive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLEHeartBeatTaskHelper.stopReceive();
    }

    @Override
    protected void initView() {

        mLlServer = (LinearLayout) findViewById(R.id.ll_server);
        mEtPort = (EditText) findViewById(R.id.tv_server);
        mLlServerShare = (LinearLayout) findViewById(R.id.ll_server_share);
        mEtPortShare = (EditText) findViewById(R.id.tv_server_share);
        mLlClient = (LinearLayout) findViewById(R.id.ll_client);
        mEtAddress = (EditText) findViewById(R.id.tv_client);

        mEtAddress.setText(mUdpInfo.address);
        // The port is filled in only when it is positive, so a default of 0 leaves the field
        // empty; the share port is always shown, even when it is 0.
        if (mUdpInfo.port > 0) {
            mEtPort.setText(String.valueOf(mUdpInfo.port));
        }
        mEtPortShare.setText(String.valueOf(mUdpInfo.sharePort));
        // Hiding the share-port row in mode 2 also makes save skip the share-port parse, which
        // checks that row's visibility.
        switch (mUdpInfo.mode) {
            case 1:
                setTitle(R.string.udp_as_server);
                mLlClient.setVisibility(View.GONE);
                break;
            case 2:
                setTitle(R.string.udp_as_client);
                mLlServerShare.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void setListener() {
        setRightOnClickListener(R.string.common_save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The port must parse and lie in 8000 to 65535: "8080" passes, while "7999",
                // "70000" and "abc" open the port error dialog. The parsed value is written to
                // mUdpInfo before the range check.
                if (TextUtils.isEmpty(mEtPort.getText())) {
                    onPortInputError();
                    return;
                }
                try {
                    mUdpInfo.port = Integer.parseInt(mEtPort.getText().toString());
                    if (mUdpInfo.port < 8000 || mUdpInfo.port > 65535) {
                        onPortInputError();
                        return;
                    }
                } catch (NumberFormatException ne) {
                    onPortInputError();
                    return;
                }
                // Only client mode reads the address field; in mode 1, address keeps whatever
                // value was passed in.
                if (mUdpInfo.mode == 2) {
                    if (!BLRegexUtils.isIP(mEtAddress.getText())) {
                        EToastUtils.show(R.string.udp_error_ip_input_error);
                        return;
                    }
                    mUdpInfo.address = mEtAddress.getText().toString();
                }
                // The share port goes through the same 8000 to 65535 check and is parsed only when
                // its row is visible, i.e. not in mode 2.
                if (mLlServerShare.getVisibility() == View.VISIBLE) {
                    try {
                        mUdpInfo.sharePort = Integer.parseInt(mEtPortShare.getText().toString());
                        if (mUdpInfo.sharePort < 8000 || mUdpInfo.sharePort > 65535) {
                            onPortInputError();
                            return;
                        }
                    } catch (NumberFormatException ne) {
                        onPortInputError();
                        return;
                    }
                }
                mProgressDialog = BLProgressDialog.createDialog(mActivity);
                mProgressDialog.show();
                // This device type is configured directly over BLE and the result is stored locally
                if (mDevInfo.getType() == 44602) {
                    // onExe builds the payload from the mode: the server payload carries the port
                    // and share port, and the client payload carries the port and address. Any
                    // other mode returns false without sending.
                    BLEHeartBeatTaskHelper.send(mDevInfo, mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
                        @Override
                        public boolean onExe() {
                            switch (mUdpInfo.mode) {
                                case 1:
                                    return BLEControlHelper.getInstance().controlDevSingle(mDevInfo.addr, BLELanGwUdpCfgHelper.serverMode(mUdpInfo.port, mUdpInfo.sharePort));
                                case 2:
                                    return BLEControlHelper.getInstance().controlDevSingle(mDevInfo.addr, BLELanGwUdpCfgHelper.clientMode(mUdpInfo.port, mUdpInfo.address));
                                default:
                                    return false;
                            }
                        }

                        @Override
                        public void onResult(final boolean isSuccess) {
                            // On failure, nothing is stored and the screen stays open.
                            if (!isSuccess) {
                                return;
                            }
                            // A new VLanGwBean replaces any earlier gateway entry, then
                            // modifyExtend and devUpdate persist it; UdpMainActivity reads this
                            // entry for non-gateway devices after reloading from storage.
                            DevExtendInfoBean extendInfo = mDevInfo.parseExtendInfo();
                            extendInfo.gateway = new VLanGwBean();
                            extendInfo.gateway.address = mUdpInfo.address;
                            extendInfo.gateway.port = mUdpInfo.port;
                            extendInfo.gateway.mode = mUdpInfo.mode;
                            extendInfo.gateway.sharePort = mUdpInfo.sharePort;
                            mDevInfo.modifyExtend(extendInfo);
                            StorageHelper.devUpdate(mDevInfo, false);
                            onSuccess();
                        }
                    }, 3);
                } else {
                    // The upload path closes the dialog itself on success; on failure, it hands
                    // the still-open dialog to the heartbeat helper.
                    DataUploadHelper.getInstance().uploadUdpInfoToGateway(mDevInfo, mUdpInfo, new SimpleCallback<BaseResult>() {
                        @Override
                        public boolean onCallback(final BaseResult result) {
                            if (BaseResult.isSuccess(result)){
                                if (mProgressDialog != null){
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                                onSuccess();
                            }else {
                                BLEHeartBeatTaskHelper.send(mDevInfo, mProgressDialog, new BLEHeartBeatTaskHelper.Callback() {
                                    @Override
                                    public boolean onExe() {
                                        // Fallback over BLE: the mode, the port and the address
                                        // converted to an int by EAppUtils.ipToInt are sent to the
                                        // device's mesh address.
                                        return BLSBleLight.controlSetGatewayUdpParam(mDevInfo.addr, mUdpInfo.mode, mUdpInfo.port, EAppUtils.ipToInt(mUdpInfo.address));
                                    }

                                    @Override
                                    public void onResult(boolean isSuccess) {
                                        if (isSuccess) {
                                            onSuccess();
                                        }else {
                                            // The error text comes from the failed upload result,
                                            // not from the BLE attempt.
                                            EToastUtils.show(EAppUtils.getErrStr(result));
                                        }
                                    }
                                });
                            }
                            return true;
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns RESULT_OK with the edited UdpInfo; the caller in this package ignores the extra and
     * queries again instead.
     */
    private void onSuccess() {
        EToastUtils.showSuccess();
        Intent data = new Intent();
        data.putExtra(FLAG_UDP_INFO,mUdpInfo);
        setResult(RESULT_OK,data);
        back();
    }

    /**
     * The error dialog is shared by both port fields, and dismissing it moves focus back to the
     * main port field.
     */
    private void onPortInputError() {
        EAlertUtils.showSimpleDialog(getString(R.string.udp_error_port_invalid), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEtPort.requestFocus();
            }
        });
    }
}
