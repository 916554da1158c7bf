/*
 * Runs an over-the-air firmware update of a mesh light over BLE. startOtaUpdate stops any running
 * update, picks one of two AsyncTask flows by hardware code and runs it on the app's executor.
 * Each flow sends an OTA trigger through BLEFastconHelper, scans for the device by advertised
 * name, connects, pushes firmware from the cached zip, and reports each step to the SimpleCallback
 * as an OtaStepStatus. The background thread polls runningFlag every 100 ms until a stop, a scan
 * timeout, a failure or success clears it, then tears down the connection and scan. The static
 * mUpdateTask holds the one current task.
 */
package com.norvidor.ble.fastcon.light.ui.dev.ota.helper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.ble.BleManager;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.ble.BleOTA;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.ble.Logger;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.event.BleMessageEvent;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.scanner.ExtendedBluetoothDevice;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.util.FileHelper;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.util.ZipHelper;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0919.ble.Device;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0919.fundation.OtaSetting;
import com.norvidor.ble.fastcon.light.ui.dev.ota.type0919.fundation.StatusCode;
import com.norvidor.ble.fastcon.light.util.BLFileUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.ble.observer.ConnectionObserver;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevOtaHelper {

    /**
     * Pairs a step index with its result. In the code, step 0 carries the trigger or connection
     * outcome, steps 1 to 4 carry the stage events, and 5 carries completion. STATE_INIT is sent
     * as the step when a task is stopped. Result code 0 goes with success paths, 1 with failure
     * paths, and -1 with progress text such as "42%".
     */
    public static class OtaStepStatus {
        public static final int STATE_INIT = -1;
        public static final int STATE_SUCC = 0;
        public static final int STATE_FAIL = 1;

        public int           step;
        public BaseResult result;

        public OtaStepStatus(int step, BaseResult result) {
            this.step = step;
            this.result = result;
        }

    }

    /**
     * Uses the external cache dir only when storage is mounted and that dir is non-null, otherwise
     * the internal cache dir. It appends dev_ota/<did> and creates the directory on every call, so
     * callers always get an existing folder. The tasks pass the hardware code as did, so code 6
     * gives ".../dev_ota/6".
     */
    public static String getOtaFilePath(String did) {

        String cachePath = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && EAppUtils.getApp().getExternalCacheDir() != null ? EAppUtils
                .getApp().getExternalCacheDir()
                .getAbsolutePath() : EAppUtils
                .getApp().getCacheDir()
                .getAbsolutePath();

        String filePath = String.format(Locale.ENGLISH, "%s/dev_ota/%s", cachePath, did);
        BLFileUtils.createOrExistsDir(filePath);
        return filePath;
    }

    /**
     * Calling getOtaFilePath first guarantees the parent folder exists. The unzip folder itself is
     * created by the unzip step in readFirmware.
     */
    public static String getOtaUnzipFilePath(String did) {
        String filePath = getOtaFilePath(did);
        return filePath + "/dev_ota_unzip";
    }

    /**
     * Only the path is built here. Nothing creates ota.zip, so the file must already be in place
     * before an update starts.
     */
    public static String getOtaZipFilePath(String did) {
        String filePath = getOtaFilePath(did);
        return filePath + "/ota.zip";
    }

    /**
     * The single running update; a new start or a stop replaces it.
     */
    private static BaseUpdateTask mUpdateTask;

    /**
     * Stops the previous task first, so its wait loop ends and its callback receives STATE_INIT
     * before the new task is chosen.
     */
    public static void startOtaUpdate(DeviceInfo deviceInfo, SimpleCallback<OtaStepStatus> stepCallback) {
        stopOtaUpdate();
        // Hardware code selects the OTA flow of the chip type
        switch (deviceInfo.getHwCode()) {
            case 6:
                mUpdateTask = new UpdateTask0917(deviceInfo, stepCallback);
                break;
            case 7:
                mUpdateTask = new UpdateTask0919(deviceInfo, stepCallback);
                break;
        }
        // For an unmatched hardware code, mUpdateTask is still null after the stop above, so the
        // caller gets an immediate step 0 failure.
        if (mUpdateTask != null) {
            mUpdateTask.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
        } else {
            stepCallback.onCallback(new OtaStepStatus(0, new BaseResult(1, null)));
        }
    }

    /**
     * stopRunning only clears the flag. The task's doInBackground notices on its next 100 ms poll
     * and does its own cleanup, so this returns before the connection is closed.
     */
    public static void stopOtaUpdate() {
        if (mUpdateTask != null) {
            mUpdateTask.stopRunning();
            mUpdateTask = null;
        }
    }

    /**
     * Shared scan, timeout and sleep helpers for both flows. runningFlag is the one switch that
     * every wait loop polls. mIsScanning guards stopScan so the scanner is never stopped twice.
     */
    private abstract static class BaseUpdateTask extends AsyncTask<Void, Void, BaseResult> {

        protected BluetoothAdapter       bleAdapter;
        protected Timer                  scanTimeoutTimer;
        protected ScanCallback           scanCallback;
        protected DeviceInfo             deviceInfo;
        protected SimpleCallback<OtaStepStatus> stepCallback;
        protected boolean mIsScanning = false;
        protected boolean runningFlag = true;

        /**
         * Reports STATE_INIT with failure before clearing the flag. Several failure paths first
         * send their own step failure and then call this, so the callback can see two statuses for
         * one failure.
         */
        protected void stopRunning() {
            stepCallback.onCallback(new OtaStepStatus(OtaStepStatus.STATE_INIT, new BaseResult(1, null)));
            runningFlag = false;
        }

        /**
         * The empty filter list delivers every advertisement. The 1000 ms report delay hands
         * results in batches to onBatchScanResults, which is why both flows match devices there
         * and leave onScanResult empty. setLegacy(false) also includes extended advertisements.
         * The timeout timer starts with the scan.
         */
        protected void startScan() {
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            final ScanSettings            settings = new ScanSettings.Builder()
                    .setLegacy(false)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(1000)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
            final List<ScanFilter> filters = new ArrayList<>();
            scanner.startScan(filters, settings, scanCallback);
            mIsScanning = true;
            startTimer();
        }

        protected void stopScan() {
            if (mIsScanning) {
                BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
                mIsScanning = false;
            }
        }

        /**
         * Cancels any earlier timer before scheduling, so only one timeout is pending. The delay
         * is 5 * 2000 = 10000 ms. A match in the scan callbacks stops both the scan and the timer,
         * so this fires only when no device was found in time; it then reports step 0 failure and
         * stops the task.
         */
        protected void startTimer() {
            if (scanTimeoutTimer != null) {
                scanTimeoutTimer.cancel();
                scanTimeoutTimer = null;
            }
            scanTimeoutTimer = new Timer();
            scanTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mIsScanning) {
                        stopScan();
                        stepCallback.onCallback(new OtaStepStatus(0, new BaseResult(1, null)));
                        stopRunning();
                    }
                }
            }, 5 * 2000);
        }

        protected void stopTimer() {
            if (scanTimeoutTimer != null) {
                scanTimeoutTimer.cancel();
                scanTimeoutTimer = null;
            }
        }

        /**
         * Sleeps in 100 ms slices so a stop cuts the wait short. Integer division sets the slice
         * count: 1000 gives 10 slices, 550 gives 5 (500 ms), and anything below 100 does not sleep
         * at all.
         */
        protected void mSleep(int time) {
            for (int i = 0; i < time / 100; i++) {
                if (!runningFlag) {
                    break;
                }
                SystemClock.sleep(100);
            }
        }

        /**
         * Drops results with no name or with RSSI at or below -90 dBm. The name only needs to
         * contain the filter, so "MESH_AB12" matches a device named with that text plus a prefix
         * or suffix. A null filter always yields null.
         */
        protected ExtendedBluetoothDevice findDevice(ScanResult result, String filter) {
            String     name       = result.getDevice().getName();
            if (name == null || result.getRssi() <= -90) {
                return null;
            }
            if (filter != null && name.contains(filter)) {
                return new ExtendedBluetoothDevice(result);
            }
            return null;
        }

    }

    /**
     * Flow for hardware code 6. BleManager handles the connection and BleOTA the transfer, and
     * BleOTA's progress arrives as EventBus BleMessageEvents handled on the main thread.
     */
    private static class UpdateTask0917 extends BaseUpdateTask {

        protected       BleManager bleManager;
        private BleOTA bleOTA;
        /**
         * False when the device answered under its mesh name and true when under its OTA name. The
         * value is handed to bleOTA.start once the firmware file is open.
         */
        private boolean skipJump = false;

        public UpdateTask0917(DeviceInfo deviceInfo, SimpleCallback<OtaStepStatus> stepCallback) {
            this.deviceInfo = deviceInfo;
            this.stepCallback = stepCallback;
        }

        /**
         * Registers on the main thread before doInBackground runs, so no event is missed. The
         * isRegistered check is there because EventBus throws when the same subscriber registers
         * twice.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        protected BaseResult doInBackground(Void... voids) {
            // BleManager and BleOTA are only built when a Bluetooth service and an enabled adapter
            // exist. Otherwise bleOTA stays null and the task aborts after the trigger below has
            // been sent.
            final BluetoothManager bluetoothManager = (BluetoothManager)
                    EAppUtils.getApp().getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                bleAdapter = bluetoothManager.getAdapter();
                if (bleAdapter != null && bleAdapter.isEnabled()) {
                    bleManager = new BleManager(EAppUtils.getApp());
                    bleManager.setConnectionObserver(new ConnectionObserver() {
                        @Override
                        public void onDeviceConnecting(@NonNull BluetoothDevice bluetoothDevice) {
                            Logger.i(Logger.BLE_TAG, getClass().getName() + " : onDeviceConnecting");
                        }

                        @Override
                        public void onDeviceConnected(@NonNull BluetoothDevice bluetoothDevice) {
                            Logger.i(Logger.BLE_TAG, getClass().getName() + " : onDeviceConnected");
                            // Step 0 success means the GATT link is up; the transfer has not
                            // started yet.
                            stepCallback.onCallback(new OtaStepStatus(0, new BaseResult(0, null)));
                        }

                        @Override
                        public void onDeviceFailedToConnect(@NonNull BluetoothDevice bluetoothDevice, int i) {
                            Logger.i(Logger.BLE_TAG, getClass().getName() + " : onDeviceFailedToConnect");
                            stepCallback.onCallback(new OtaStepStatus(0, new BaseResult(1, null)));
                            stopRunning();
                        }

                        // Fixes the MTU at 23, records the MAC, then opens the cached zip. Event
                        // type 5, logged as the file having opened, then starts the transfer.
                        @Override
                        public void onDeviceReady(@NonNull BluetoothDevice bluetoothDevice) {
                            Logger.i(Logger.BLE_TAG, getClass().getName() + " : onDeviceReady");
                            bleManager.setMTU(23);
                            bleManager.setDeviceMac(bluetoothDevice.getAddress());
                            bleOTA.fileOpen(EAppUtils.getApp(), getOtaZipFilePath(String.valueOf(deviceInfo.getHwCode())));
                        }

                        @Override
                        public void onDeviceDisconnecting(@NonNull BluetoothDevice bluetoothDevice) {
                            Logger.i(Logger.BLE_TAG, getClass().getName() + " : onDeviceDisconnecting -> " +
                                    bluetoothDevice.getName());
                        }

                        // Reconnects only when BleOTA's thread flag is false and the dropped
                        // device carries the mesh name. That name is built from the last four
                        // characters of did upper-cased, so a did ending "ab12" gives "MESH_AB12".
                        @Override
                        public void onDeviceDisconnected(@NonNull BluetoothDevice bluetoothDevice, int i) {
                            final String name = bluetoothDevice.getName();
                            Logger.i(Logger.BLE_TAG, getClass().getName() + " : onDeviceDisconnected -> " +
                                    name);
                            final String meshBLEName = "MESH_" + deviceInfo.did.substring(
                                    deviceInfo.did.length() - 4).toUpperCase(Locale.ENGLISH);
                            if (!bleOTA.getThreadFlag()
                                    && name.equals(meshBLEName)) {
                                Logger.w(Logger.BLE_TAG,
                                        getClass().getName() + " : retry connect -> " + name);
                                bleManager.connect(bluetoothDevice)
                                        .retry(3, 100)
                                        .useAutoConnect(false)
                                        .enqueue();
                            }
                        }

                        public void onDeviceConnectionUpdated(int i, int i1, int i2) {

                        }
                    });
                    bleOTA = new BleOTA(EAppUtils.getApp(), bleManager, bleAdapter,
                            deviceInfo.getHwCode());
                }
            }
            // Sends the OTA trigger over the mesh. On success it waits one second (cut short by a
            // stop) before scanning; on failure it unregisters and reports step 0 failure.
            if (BLEFastconHelper.getInstance().controlTrigOta(deviceInfo.addr, deviceInfo.version, deviceInfo.getType(), false, false)) {
                mSleep(1000);
            } else {
                EventBus.getDefault().unregister(this);
                stepCallback.onCallback(new OtaStepStatus(0, new BaseResult(1, null)));
                return null;
            }
            if (bleOTA == null) {
                EventBus.getDefault().unregister(this);
                stepCallback.onCallback(new OtaStepStatus(0, new BaseResult(1, null)));
                return null;
            }
            scanCallback = new ScanCallback() {
                @SuppressLint("MissingPermission")
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                }

                @SuppressLint("MissingPermission")
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);

                    final String meshBLEName = "MESH_" + deviceInfo.did.substring(
                            deviceInfo.did.length() - 4).toUpperCase(Locale.ENGLISH);

                    // The OTA name uses the last two bytes of the did with the second one incremented
                    byte[] tmp = EConvertUtils.hexStr2Bytes(deviceInfo.did.substring(
                            deviceInfo.did.length() - 4));
                    // Example: a did ending "AB12" gives bytes AB and 12, the second becomes 13,
                    // and the name is "OTA_AB13". Byte arithmetic wraps, so FF becomes 00 with no
                    // carry into the first byte.
                    tmp[1]++;
                    final String otaBLEName = "OTA_" + EConvertUtils.bytes2HexStr(tmp).toUpperCase(
                            Locale.ENGLISH);
                    // For each result the mesh name is tried before the OTA name, and the first
                    // match in the batch wins. Stopping the scan and timer right after connect
                    // keeps the 10 s timeout from failing a task that already found its device.
                    for (ScanResult result : results) {
                        ExtendedBluetoothDevice device = findDevice(result, meshBLEName);
                        if (device != null) {
                            skipJump = false;
                            Logger.i(Logger.BLE_TAG, getClass().getName() + " : onBatchScanResults : " +
                                    meshBLEName);
                            bleManager.connect(device.device)
                                    .retry(3, 100)
                                    .useAutoConnect(false)
                                    .enqueue();
                            stopScan();
                            stopTimer();
                            break;
                        } else {
                            device = findDevice(result, otaBLEName);
                            if (device != null) {
                                skipJump = true;
                                Logger.i(Logger.BLE_TAG, getClass().getName() + " : " +
                                        "onBatchScanResults : " +
                                        otaBLEName);
                                bleManager.connect(device.device)
                                        .retry(3, 100)
                                        .useAutoConnect(false)
                                        .enqueue();
                                stopScan();
                                stopTimer();
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };
            startScan();
            // The background thread just waits here; all progress happens in the BLE and EventBus
            // callbacks until runningFlag is cleared.
            while (runningFlag) {
                SystemClock.sleep(100);
            }
            // Teardown order: stop receiving events, disconnect if still linked, close the
            // manager, stop BleOTA, then drop any leftover timer and scan.
            EventBus.getDefault().unregister(this);
            Logger.w(Logger.BLE_TAG, "升级任务终止");
            if (bleManager.isConnected()) {
                bleManager.disconnect().enqueue();
            }
            bleManager.close();
            bleOTA.stop();
            stopTimer();
            stopScan();
            return null;
        }

        /**
         * Maps BleOTA event types to steps: 13 to 1, 12 to 2, 11 to 3, 10 to 4. Type 7 sends step
         * 3 with the percent text and code -1. Type 4 sends step 5 and clears the flag directly,
         * without the STATE_INIT report. Type 2 stops the task, and type 8 is only logged.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBleMessageEvent(BleMessageEvent event) {

            switch (event.type) {
                case 5:
                    Logger.i(Logger.BLE_TAG, "onBleMessageEvent: OTA文件打开成功");
                    bleOTA.start(skipJump);
                    break;

                case 7:
                    Logger.i(Logger.BLE_TAG, "ota progress : " + event.number);
                    stepCallback.onCallback(new OtaStepStatus(3, new BaseResult(-1, String.format(Locale.ENGLISH, "%d%%", event.number))));
                    break;

                case 4:
                    Logger.i(Logger.BLE_TAG, "onBleMessageEvent: 升级完成");
                    stepCallback.onCallback(new OtaStepStatus(5, new BaseResult(0, null)));
                    runningFlag = false;
                    break;
                case 8:
                    Logger.e(Logger.BLE_TAG, "onBleMessageEvent: 等待重启");
                    break;
                case 2:
                    stopRunning();
                    break;
                case 13:
                    stepCallback.onCallback(new OtaStepStatus(1, new BaseResult(0, null)));
                    break;
                case 12:
                    stepCallback.onCallback(new OtaStepStatus(2, new BaseResult(0, null)));
                    break;
                case 11:
                    stepCallback.onCallback(new OtaStepStatus(3, new BaseResult(0, null)));
                    break;
                case 10:
                    stepCallback.onCallback(new OtaStepStatus(4, new BaseResult(0, null)));
                    break;
            }
        }

        /**
         * Clears the static slot only if this task still owns it, so a newer task started
         * meanwhile is not dropped.
         */
        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult);
            if (DevOtaHelper.mUpdateTask == this) {
                DevOtaHelper.mUpdateTask = null;
            }
        }
    }

    /**
     * Flow for hardware code 7. A Device object connects and runs the OTA, and reports back
     * through mDeviceStateCallback. The firmware is the first .bin found after unzipping the
     * cached zip.
     */
    private static class UpdateTask0919 extends BaseUpdateTask {

        private Device mDevice;

        public UpdateTask0919(DeviceInfo deviceInfo, SimpleCallback<OtaStepStatus> stepCallback) {
            this.deviceInfo = deviceInfo;
            this.stepCallback = stepCallback;
        }

        /**
         * isConnected makes the connect branch run only once per task. isSucceed keeps a
         * disconnect after a successful update from being reported as a failure.
         */
        private boolean isConnected = false;
        private boolean isSucceed = false;

        /**
         * Runs the whole transfer from the connection event: step 0 on connect, step 1 after the
         * firmware is read, then startOta with the bytes.
         */
        public Device.DeviceStateCallback mDeviceStateCallback = new Device.DeviceStateCallback() {
            @Override
            public void onConnectionStateChange(@NonNull Device device, int status) {
                Logger.i(Logger.BLE_TAG, "onConnectionStateChange : " + status);
                if (!isConnected && status == BluetoothProfile.STATE_CONNECTED) {
                    isConnected = true;
                    stepCallback.onCallback(new OtaStepStatus(0, new BaseResult(0, null)));
                    if (readFirmware()) {
                        stepCallback.onCallback(new OtaStepStatus(1, new BaseResult(0, null)));

                        // Setting the ota
                        OtaSetting setting = new OtaSetting();
                        List<BluetoothGattService> services = mDevice.getServices();
                        if (services != null) {
                            for (BluetoothGattService service : services) {
                                Logger.i(Logger.BLE_TAG, "services.uuid : " + service.getUuid());
                            }
                        }
                        setting.setFirmwareData(firmwareData);
                        // The OTA starts only after readFirmware succeeded. If it fails, step 1 is
                        // reported as failed and the task is stopped.
                        mDevice.startOta(setting);
                    } else {
                        stepCallback.onCallback(new OtaStepStatus(1, new BaseResult(1, null)));
                        stopRunning();
                    }
                } else if (!isSucceed && status == BluetoothProfile.STATE_DISCONNECTED) {
                    stepCallback.onCallback(new OtaStepStatus(OtaStepStatus.STATE_INIT, new BaseResult(1, null)));
                    stopRunning();
                }
            }

            @Override
            public void onOtaStateChanged(@NonNull Device device, @NonNull StatusCode statusCode) {
                Logger.i(Logger.BLE_TAG, "onOtaStateChanged : " + statusCode);
                // Only SUCCESS is acted on. Clearing runningFlag directly ends the wait loop
                // without the STATE_INIT report that stopRunning would send.
                if (statusCode == StatusCode.SUCCESS) {
                    isSucceed = true;
                    stepCallback.onCallback(new OtaStepStatus(5, new BaseResult(0, null)));
                    runningFlag = false;
                }
            }

            @Override
            public void onOtaProgressUpdate(int progress) {
                stepCallback.onCallback(new OtaStepStatus(3, new BaseResult(-1, String.format(Locale.ENGLISH, "%d%%", progress))));
                if (progress >= 100) {
                    stepCallback.onCallback(new OtaStepStatus(4, new BaseResult(0, null)));
                }
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("MissingPermission")
        @Override
        protected BaseResult doInBackground(Void... voids) {

            // Sends the trigger three times with a 500 ms pause after each. Any single failure
            // aborts with step 0 failure. This flow does not check the Bluetooth adapter.
            for (int i = 0; i < 3; i++) {
                boolean state = BLEFastconHelper.getInstance()
                        .controlTrigOta(deviceInfo.addr, deviceInfo.version,
                                deviceInfo.getType(), false, false);
                if (!state) {
                    stepCallback.onCallback(new OtaStepStatus(0, new BaseResult(1, null)));
                    return null;
                }
                mSleep(500);
            }

            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);

                    // Unlike the 0917 flow, the last four characters of did are used without
                    // increment, so a did ending "ab12" gives "OTA_AB12".
                    final String otaBLEName = "OTA_" + deviceInfo.did.substring(
                            deviceInfo.did.length() - 4).toUpperCase(Locale.ENGLISH);

                    for (ScanResult result : results) {
                        ExtendedBluetoothDevice device = findDevice(result, otaBLEName);
                        if (device != null) {
                            Logger.i(Logger.BLE_TAG, getClass().getName() + " : onBatchScanResults : " +
                                    otaBLEName);
                            // A new Device is built per match. Its callback is set before connect
                            // so the first state change is not lost.
                            mDevice = new Device(EAppUtils.getApp());
                            mDevice.setDeviceStateCallback(mDeviceStateCallback);

                            mDevice.connect(device.device);
                            stopScan();
                            stopTimer();
                            break;
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                }
            };
            startScan();
            while (runningFlag) {
                SystemClock.sleep(100);
            }
            // Stops any OTA still running on the device once the wait loop ends, whether by
            // success, failure or stop.
            if (mDevice != null) {
                mDevice.stopOta(true);
            }
            Logger.w(Logger.BLE_TAG, "升级任务终止");
            stopTimer();
            stopScan();
            return null;
        }

        @Override
        protected void onPostExecute(BaseResult baseResult) {
            super.onPostExecute(baseResult);
            if (DevOtaHelper.mUpdateTask == this) {
                DevOtaHelper.mUpdateTask = null;
            }
        }

        /**
         * Besides clearing the flag, this tells the device to stop its OTA at once instead of
         * waiting for the loop to exit.
         */
        @Override
        protected void stopRunning() {
            super.stopRunning();
            if (mDevice != null) {
                mDevice.stopOta(true);
            }
        }

        /**
         * Set by readFirmware and handed to OtaSetting before startOta.
         */
        private byte[] firmwareData;

        /**
         * Deletes the old unzip folder first so stale files cannot be picked up, then unzips the
         * cached zip. It takes the first .bin in listing order, sizes the buffer from
         * stream.available() and fills it with one read. It returns false when no .bin exists or
         * any step throws.
         */
        private boolean readFirmware() {
            try {
                String zipFilePath = getOtaZipFilePath(String.valueOf(deviceInfo.getHwCode()));
                String unzipPath = getOtaUnzipFilePath(String.valueOf(deviceInfo.getHwCode()));
                File file = new File(unzipPath);
                if (file.exists()) {
                    FileHelper.deleteRecursive(file);
                }
                ZipHelper.UnZipFolder(zipFilePath, unzipPath);
                for (File listFile : BLFileUtils.listFilesInDir(unzipPath)) {
                    if (listFile.getName().endsWith(".bin")) {
                        Logger.w(Logger.BLE_TAG, "readFirmware: " + listFile.getName());
                        InputStream stream = new FileInputStream(listFile);

                        final byte[] buffer = new byte[stream.available()];
                        stream.read(buffer);
                        stream.close();
                        firmwareData = buffer;
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
