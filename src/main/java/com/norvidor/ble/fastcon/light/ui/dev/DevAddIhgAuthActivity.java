/*
 * Shows a device authorization screen whose next button passes the incoming device, Wi-Fi
 * credentials and config type on to a pairing screen. A device for which isLineIhg() is true goes
 * to DevAddIhgActivity with the SSID and password; any other goes to DevConfigWifiActivity with
 * the device and config type. back() is called after either start.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.os.Bundle;
import android.view.View;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class DevAddIhgAuthActivity extends ETitleActivity {

    private ClickTextView mTvNext;

    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_add_ihg_auth;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ihg_device_auth);
        initView();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mTvNext = (ClickTextView) findViewById(R.id.tv_next);
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The extras are read at click time from this screen's intent; dev must be
                // present, because isLineIhg() is called on it with no null check.
                DeviceInfo dev = getIntent().getParcelableExtra(DevAddIhgActivity.TAG_DEV);
                String cfgType = getIntent().getStringExtra("TAG_CFG_TYPE");
                String ssid = getIntent().getStringExtra(DevAddIhgActivity.TAG_WIFI_SSID);
                String pwd = getIntent().getStringExtra(DevAddIhgActivity.TAG_WIFI_PWD);
                if (dev.isLineIhg()) {
                    EActivityStartHelper.build(mActivity, DevAddIhgActivity.class)
                            .withString(DevAddIhgActivity.TAG_WIFI_SSID, ssid)
                            .withString(DevAddIhgActivity.TAG_WIFI_PWD, pwd)
                            .withParcelable(DevAddIhgActivity.TAG_DEV, dev).navigation();
                }else {
                    // The device goes under the literal "FLAG_DEV", which equals
                    // DevAddIhgActivity.TAG_DEV, and the SSID and password are not passed on.
                    EActivityStartHelper.build(mActivity, DevConfigWifiActivity.class)
                            .withParcelable("FLAG_DEV", dev)
                            .withString("TAG_CFG_TYPE", cfgType)
                            .navigation();
                }
                back();
            }
        });
    }
}
