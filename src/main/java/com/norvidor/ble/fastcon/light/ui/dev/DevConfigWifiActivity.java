/*
 * Collects the Wi-Fi SSID and password, then hands them to one of three add-device flows chosen by
 * the configuration-type extra. Each time the screen resumes, onResume fills the SSID from the
 * current connection and recalls the password stored for it. A text watcher enables Next only
 * while the SSID is non-empty. On Next, the password is saved under the SSID and Bluetooth is
 * checked. The chosen flow then starts and this screen finishes.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.content.Intent;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.fenrofen.ui.activity.CameraPreAddActivity;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.BLNetworkUtils;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.BLInputTextView;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class DevConfigWifiActivity extends ETitleActivity{

    public static final String TAG_DEV = "FLAG_DEV";

    /**
     * Possible values of the configuration-type extra. IHG and CAMERA pick their own flows; any
     * other value, including none, opens the gateway flow.
     */
    public static final String TAG_CFG_TYPE = "TAG_CFG_TYPE";
    public static final String TAG_CFG_TYPE_BLE = "TAG_CFG_TYPE_BLE";
    public static final String TAG_CFG_TYPE_CAMERA = "TAG_CFG_TYPE_CAMERA";
    public static final String TAG_CFG_TYPE_IHG = "TAG_CFG_TYPE_IHG";

    private EditText          mSsidText;
    private ImageView         mChangeWifi;
    private BLInputTextView   mInputPassword;
    private ClickTextView     mBtnNext;
    private List<ServerInfo>  mServerList = new ArrayList<>();
    private DeviceInfo        mDev;
    private String            mCfgType;

    @Override
    protected void initData() {
        // A snapshot of the helper's server list, copied into this activity's own list.
        mServerList.addAll(ServerHelper.getInstance().getList());

        mDev = getIntent().getParcelableExtra(TAG_DEV);
        mCfgType = getIntent().getStringExtra(TAG_CFG_TYPE);
    }

    /**
     * Runs again when the user returns from the Wi-Fi settings page, so the SSID reflects the
     * current network. When no SSID is found, the fields and the button are left as they were.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String wifiSsid = BLNetworkUtils.wifiSSID(mActivity);
        if (!TextUtils.isEmpty(wifiSsid)) {
            mSsidText.setText(wifiSsid);
            // Enabled here directly as well as by the watcher, so a detected SSID makes Next
            // usable at once.
            mBtnNext.setEnabled(true);
            //获取密码
            String pwd = StorageHelper.readWifiPwdGlobal(wifiSsid);
            if (!TextUtils.isEmpty(pwd)) {
                mInputPassword.setText(pwd);
            }
        }
    }

    @Override
    protected void initView() {
        mSsidText = findViewById(R.id.ssid_text);
        mChangeWifi = findViewById(R.id.change_wifi);
        mInputPassword = findViewById(R.id.input_password);
        mBtnNext = findViewById(R.id.btn_next);

        setTitle(getString(R.string.dev_title_select_net));

        setRegion();

        mSsidText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next stays enabled only while the SSID field has text, whether filled by
                // onResume or typed by the user.
                mBtnNext.setEnabled(!TextUtils.isEmpty(s));
            }
        });
    }

    private void setRegion() {

    }

    @Override
    protected void setListener() {
        mChangeWifi.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Opens the system Wi-Fi settings; onResume reads the newly joined network when
                // the user comes back.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        mBtnNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                String ssid = mSsidText.getText().toString();
                String password = mInputPassword.getText();
                //保存密码
                StorageHelper.saveWifiPwdGlobal(ssid, password);

                // The password has already been saved at this point, so it stays stored even when
                // the Bluetooth check fails and the screen remains open.
                if (!BLEControlHelper.getInstance().checkBluetoothEnable()) {
                    return;
                }

                // Calling equalsIgnoreCase on the constant means a null mCfgType simply fails the
                // test and falls through to the gateway flow.
                if (TAG_CFG_TYPE_IHG.equalsIgnoreCase(mCfgType)) {
                    EActivityStartHelper.build(mActivity, DevAddIhgActivity.class)
                            .withString("TAG_WIFI_SSID", ssid)
                            .withString("TAG_WIFI_PWD", password)
                            .withParcelable(TAG_DEV, mDev)
                            .navigation();
                }else if (TAG_CFG_TYPE_CAMERA.equalsIgnoreCase(mCfgType)) {
                    // The camera flow uses its own extra keys and does not receive the device.
                    EActivityStartHelper.build(mActivity, CameraPreAddActivity.class)
                            .withString("INTENT_KEY_SSID", ssid)
                            .withString("INTENT_KEY_PWD", password)
                            .navigation();
                }else {
                    EActivityStartHelper.build(mActivity, DevAddGatewayActivity.class)
                            .withString("TAG_WIFI_SSID", ssid)
                            .withString("TAG_WIFI_PWD", password)
                            .navigation();
                }

                // Finishing here removes this screen from the back stack, so going back from the
                // next flow skips it.
                finish();
            }
        });
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_smart_config_wifi_info;
    }
}
