/*
 * Does not show timers itself; it only redirects. initView looks up the stored gateway, opens
 * CloudTimerListActivity for it and closes. With no gateway stored, it shows a dialog whose button
 * closes the screen.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.content.DialogInterface;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.cloudtimer.CloudTimerListActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;

/**
 * A device's timers (FLAG_DATA). Timers of mesh devices run on the family gateway, so this
 * opens the gateway's timer list; without a gateway it says one is needed.
 */
public class DevTimerListActivity extends ETitleActivity {

    public static final String FLAG_DATA = "FLAG_DATA";

    private DeviceInfo mDevInfo;

    @Override
    protected int provideLayout() {
        return 0;
    }

    @Override
    protected void initData() {
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        setTitle(R.string.device_fun_timer);
    }

    @Override
    protected void initView() {
        // The lookup runs in initView, so the redirect happens as soon as the screen is set up.
        DeviceInfo gateway = StorageHelper.devQueryGateway();
        if (gateway == null) {
            EAlertUtils.showSimpleDialog(getString(R.string.message_need_gateway_device), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Returns so the screen stays open under the dialog until its button is pressed and
            // finish runs.
            return;
        }
        EActivityStartHelper.build(mActivity, CloudTimerListActivity.class)
                .withParcelable(CloudTimerListActivity.FLAG_DATA, gateway)
                .navigation();
        // Finishing after starting the timer list removes this screen from the back stack, so
        // going back skips it.
        finish();
    }

    @Override
    protected void setListener() {
    }
}
