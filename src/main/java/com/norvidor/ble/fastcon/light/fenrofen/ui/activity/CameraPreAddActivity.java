/*
 * Instruction screen in the camera add flow. It reads the Wi-Fi SSID and password from the intent.
 * When Next is tapped it asks the Fenrofen SDK for a token and shows CameraQrCodeDialog built from
 * the token, SSID and password. When the dialog confirms, ScanQrcodeListener starts
 * CameraAddActivity with the token and the same credentials, and cancel does nothing. onDestroy
 * cancels pending SDK requests.
 */
package com.norvidor.ble.fastcon.light.fenrofen.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.fenrofen.ui.dialog.CameraQrCodeDialog;
import com.norvidor.ble.fastcon.light.fenrofen.ui.listener.OnOperationListener;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.callback.IGetTokenCallback;

/**
 * Shows the pairing instructions, then fetches a Fenrofen token and hands it with the Wi-Fi SSID and
 * password to the QR code dialog.
 */
public class CameraPreAddActivity extends ETitleActivity {


    private AppCompatImageView mIvTip;
    private ClickTextView      mBtnNext;

    private String mSsid;
    private String mPassword;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Either extra may be null if the caller did not set it; both are passed on unchanged to
        // the dialog and the next screen.
        mSsid = intent.getStringExtra("INTENT_KEY_SSID");
        mPassword = intent.getStringExtra("INTENT_KEY_PWD");
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_camera_add_tip;
    }

    @Override
    protected void initView() {
        setTitle(R.string.camera_operation_schematic);
        setTitleBackgroundColorRes(R.color.white);
        mIvTip = findViewById(R.id.iv_tip);
        mBtnNext = findViewById(R.id.btn_next);
    }

    @Override
    protected void setListener() {
        mBtnNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                //获取Token
                FenrofenUser.getInstance().getToken(new IGetTokenCallback() {
                    @Override
                    public void onSuccess(String token, int validTime, int type) {
                        // validTime and type from the SDK are not used; only the token goes into
                        // the dialog.
                        CameraQrCodeDialog.getInstance(token, mSsid, mPassword).setOperationListener(new ScanQrcodeListener()).showDialog(getSupportFragmentManager());
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        // On error only a toast is shown, so the user can tap Next again to retry.
                        EToastUtils.show(error);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending Fenrofen SDK requests when the screen is destroyed, including a token
        // request still in flight.
        FenrofenUser.getInstance().cancelAllRequest();
    }

    /**
     * 扫描二维码回调
     */
    private class ScanQrcodeListener implements OnOperationListener {

        @Override
        public void onConfirm(String token) {
            // Forwards the token the dialog reports, with the SSID and password under the same
            // keys this screen reads.
            EActivityStartHelper.build(mActivity, CameraAddActivity.class)
                    .withString("INTENT_KEY_TOKEN", token)
                    .withString("INTENT_KEY_SSID", mSsid)
                    .withString("INTENT_KEY_PWD", mPassword).navigation();
        }

        @Override
        public void onCancel() {
        }
    }
}
