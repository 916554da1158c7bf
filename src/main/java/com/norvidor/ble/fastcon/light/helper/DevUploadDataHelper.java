/*
 * Listens for one device's status after starting a BLE scan. Beacon devices push data that is
 * cached by address. Other devices are polled by a timer until the first status reply; that reply
 * is cached by device id, stops the polling and is passed to the caller's callback. stopListen
 * unregisters both SDK callbacks and stops the timer, while cached data stays available to
 * getDevCache.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.util.Log;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.interfaces.OnDevStateCallback;
import cn.com.broadlink.blelight.interfaces.OnDevUploadCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.dev.BLECampLampHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DevUploadDataHelper {

    private static volatile DevUploadDataHelper instance;

    /**
     * Keyed by address string for beacon uploads and by device id for status replies; entries are
     * replaced but never removed.
     */
    private final Map<String, String> mCacheData = new HashMap<>();

    private Timer mQueryDevStateTimer;

    /**
     * Polling ends 30000 ms (30 seconds) after the latest startListen call.
     */
    private final long mTimeout = 30000;

    private long mTimeStamp = 0;

    private SimpleCallback<String> mDevStatusCallback;

    private DevUploadDataHelper() {
    }

    public static DevUploadDataHelper getInstance() {
        if (instance == null) {
            synchronized (DevUploadDataHelper.class) {
                if (instance == null) {
                    instance = new DevUploadDataHelper();
                }
            }
        }
        return instance;
    }


    /**
     * A null device is ignored. Each call resets the start time and replaces the caller's
     * callback, so only the latest listener is notified.
     */
    public void startListen(DeviceInfo dev, SimpleCallback<String> devStatusCallback) {
        if (dev == null) {
            return;
        }

        mTimeStamp = System.currentTimeMillis();

        mDevStatusCallback = devStatusCallback;

        BLEFastconHelper.getInstance().startScanBLEDevices();

        if (BLEFastconHelper.isBeaconDev(dev.getType())) {
            BLEFastconHelper.getInstance().setOnDevUploadCallback(new OnDevUploadCallback() {
                @Override
                public void onCallback(String addr, String data) {
                    mCacheData.put(addr, data);
                }
            });
        } else {
            Log.w("jyq_dev_status", String.format(Locale.ENGLISH, "start listen[addr=%d]", dev.addr));
            BLEFastconHelper.getInstance().setOnDevStateCallback(new OnDevStateCallback() {
                @Override
                public void onCallback(int ucastSn, int devState, byte[] data) {

                    Log.w("jyq_dev_status", String.format(Locale.ENGLISH, "onCallback[addr=%d]: %s", ucastSn, EConvertUtils.bytes2HexStr(data)));

                    // The reply is handled once: the timer stops and the SDK callback is
                    // unregistered before the caller is notified.
                    mCacheData.put(dev.did, EConvertUtils.bytes2HexStr(data));

                    stopTimer();
                    BLEFastconHelper.getInstance().setOnDevStateCallback(null);

                    if (mDevStatusCallback != null) {
                        mDevStatusCallback.onCallback(EConvertUtils.bytes2HexStr(data));
                    }
                }
            });
            startTimer(dev);
        }
    }


    public void stopListen() {
        Log.i("jyq_dev_status", "stopListen");
        BLEFastconHelper.getInstance().startCloseBLETimer();
        BLEFastconHelper.getInstance().setOnDevUploadCallback(null);
        BLEFastconHelper.getInstance().setOnDevStateCallback(null);
        stopTimer();
    }

    private void startTimer(DeviceInfo dev) {

        stopTimer();

        mQueryDevStateTimer = new Timer();
        // Runs first after 100 ms, then every 800 ms: polls at 100, 900, ..., 29700 ms make about
        // 38 before the 30-second check stops the timer.
        mQueryDevStateTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (System.currentTimeMillis() - mTimeStamp > mTimeout) {
                    stopTimer();
                    return;
                }

                // Type 0xADC3 is queried with BLECampLampHelper's status command; other types use
                // the generic status query.
                if (dev.getType() == 0xADC3) {
                    BLSBleLight.controlWithDevice(dev.addr, BLECampLampHelper.getStatus());
                } else {
                    BLEFastconHelper.getInstance().queryDeviceStatusWithAddrs(new int[]{dev.addr}, (byte) 0x0F);
                }
                Log.i("jyq_dev_status", String.format(Locale.ENGLISH, "queryDeviceStatusWithAddrs[addr=%d]", dev.addr));
            }
        }, 100, 800);
    }


    private void stopTimer() {
        if (mQueryDevStateTimer != null) {
            mQueryDevStateTimer.cancel();
            mQueryDevStateTimer = null;
        }
    }

    /**
     * Returns the cached hex for a device id or address, or null when nothing has been cached for
     * it.
     */
    public String getDevCache(String did) {
        if (mCacheData != null) {
            return mCacheData.get(did);
        }

        return "";
    }
}
