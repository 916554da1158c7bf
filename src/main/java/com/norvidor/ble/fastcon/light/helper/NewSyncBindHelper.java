/*
 * Creates a new sync-bind device record off the UI thread and then opens its detail screen.
 * createAndGoNext starts CreateTask on the app's shared executor. onPreExecute shows a progress
 * dialog on the top activity. doInBackground builds, addresses and stores a DeviceInfo.
 * onPostExecute closes the dialog and either shows a toast or navigates with the device flagged as
 * new. The dialog field links the first and last of these steps.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.os.AsyncTask;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.ui.syncbind.SyncBindDetailActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;

import java.util.Locale;

public class NewSyncBindHelper {

    public static void createAndGoNext() {
        new CreateTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    private static class CreateTask extends AsyncTask<Void, Void, DeviceInfo> {

        private BLProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = BLProgressDialog.createDialog(EAppUtils.getTopActivity());
            progressDialog.show();
        }

        @Override
        protected DeviceInfo doInBackground(Void... voids) {
            DeviceInfo deviceInfo = new DeviceInfo();
            // The device id is the current time in whole seconds, zero-padded to 12 digits, so
            // 123456789 seconds gives "000123456789".
            deviceInfo.did = String.format(Locale.ENGLISH, "%012d", System.currentTimeMillis() / 1000L);
            // substring(8, 12) takes the last four digits of the 12-digit id, so the name ends in
            // "6789" for the example above.
            deviceInfo.name = String.format(Locale.ENGLISH, "%s %s", EAppUtils.getString(R.string.key_sync_title), deviceInfo.did.substring(8, 12));
            deviceInfo.setType(44063);
            deviceInfo.addr = BLSBleLight.generateOneDeviceAddr(false);
            deviceInfo.roomId = RoomCacheHelper.getRoomId();
            // A non-positive address counts as a failure, so the helper is initialised and one
            // more address is requested.
            if (deviceInfo.addr <= 0) {
                BLEControlHelper.getInstance().init();
                deviceInfo.addr = BLSBleLight.generateOneDeviceAddr(false);
            }
            // Only a record with a valid address is stored. A null result makes onPostExecute show
            // the "full" toast instead of navigating.
            if (deviceInfo.addr > 0) {
                StorageHelper.devCreateOrUpdate(deviceInfo);
                return deviceInfo;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(DeviceInfo deviceInfo) {
            super.onPostExecute(deviceInfo);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (deviceInfo == null) {
                EToastUtils.show(R.string.key_sync_bind_full);
            } else {
                EActivityStartHelper.build(EAppUtils.getTopActivity(), SyncBindDetailActivity.class)
                        .withParcelable(SyncBindDetailActivity.TAG_DEV, deviceInfo)
                        .withBoolean(SyncBindDetailActivity.TAG_NEW, true)
                        .navigation();
            }
        }
    }
}
