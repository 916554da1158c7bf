/*
 * Runs BLE heartbeat exchanges off the UI thread on the application's shared executor, with an
 * optional progress dialog shown before and closed after. The caller's Callback does the send in
 * onExe on the background thread and gets the outcome in onResult on the UI thread. SendTask
 * registers the library's single heartbeat listener, repeats sends until the target device's
 * address is heard, then clears the listener. Overlapping tasks therefore replace each other's
 * listener. SendNorHeartbeatTask runs onExe once and does not wait for any reply.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.SystemClock;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.view.ELightProgressDialog;

public class BLEHeartBeatTaskHelper {

    /**
     * onExe reports whether the send was issued; in SendTask a false ends the attempts at once
     * with failure.
     */
    public interface Callback {
        boolean onExe();

        void onResult(boolean isOk);
    }

    public static void startReceive() {
        BLSBleLight.startBleReceiveService();
    }

    public static void stopReceive() {
        // The service stop is left to the library's delayed call, but the listener is cleared now,
        // so a running SendTask stops seeing replies.
        BLSBleLight.stopBleReceiveServiceDelay();
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    public static void send(DeviceInfo mDevInfo, Dialog mProgressDialog, Callback callback) {
        new SendTask(mDevInfo, mProgressDialog, callback).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public static void send(DeviceInfo mDevInfo, Dialog mProgressDialog, Callback callback, int sendCnt) {
        new SendTask(mDevInfo, mProgressDialog, callback, sendCnt).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    public static void sendNorHeartbeat(Dialog dialog, Callback callback) {
        new SendNorHeartbeatTask(dialog, callback).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
    }

    private static class SendNorHeartbeatTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog mProgressDialog;
        private Callback callback;

        public SendNorHeartbeatTask(Dialog mProgressDialog, Callback callback) {
            this.mProgressDialog = mProgressDialog;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // With no callback nothing is sent and the task reports success.
            if (callback != null) {
                return callback.onExe();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    private static class SendTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog mProgressDialog;
        private Callback callback;
        private DeviceInfo mDevInfo;
        /**
         * Defaults to 10 attempts. Each attempt waits up to 500 ms, so a device that never answers
         * costs about 5 seconds plus send time.
         */
        private int sendCnt = 10;
        /**
         * Set from the heartbeat listener and read by the background loop; volatile makes the
         * write visible across threads. It is never reset, so each task object runs once.
         */
        private volatile boolean isOk = false;

        public SendTask(DeviceInfo bleDevDTO, Dialog mProgressDialog, Callback callback) {
            mDevInfo = bleDevDTO;
            this.mProgressDialog = mProgressDialog;
            this.callback = callback;
        }

        public SendTask(DeviceInfo bleDevDTO, Dialog mProgressDialog, Callback callback, int sendCnt) {
            mDevInfo = bleDevDTO;
            this.mProgressDialog = mProgressDialog;
            this.callback = callback;
            this.sendCnt = sendCnt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
            BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
                @Override
                public void onCallback(int devAddr, int devType, String ip) {
                    if (mDevInfo != null) {
                        // Only a heartbeat whose address equals the target's counts. With a null
                        // device nothing sets the flag, so every attempt runs and the task fails.
                        if (devAddr == mDevInfo.addr) {
                            isOk = true;
                        }
                    }
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (callback != null) {
                // A null callback or a sendCnt of 0 skips sending and ends in failure.
                for (int i = 0; i < sendCnt; i++) {
                    boolean isSend = callback.onExe();
                    if (isSend) {
                        // wait up to 500 ms for the device's heartbeat reply
                        for (int j = 0; j < 5; j++) {
                            SystemClock.sleep(100);
                            if (isOk) {
                                return true;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure an ELightProgressDialog stays open showing its failure view instead of
            // being dismissed; other dialogs are simply dismissed.
            if (mProgressDialog instanceof ELightProgressDialog && !result) {
                ((ELightProgressDialog) mProgressDialog).showFailView(true);
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
            // The listener is cleared before onResult, so a new send started from onResult can
            // register its own listener without it being wiped afterwards.
            BLSBleLight.setOnHeartBeatCallback(null);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
