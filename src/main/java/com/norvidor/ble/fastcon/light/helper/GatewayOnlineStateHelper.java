/*
 * Polls every stored gateway once a minute, pushes each state to the BLE library, caches it by did
 * and posts an EventBus update. start cancels any running timer, then schedules the first poll
 * after 200 ms and repeats every 60 s; stop cancels it. getCachedGwOnlineState reads the cache
 * without querying, returning -3 for a did not yet polled.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.text.TextUtils;

import cn.com.broadlink.blelight.BLSBleLight;

import com.norvidor.ble.fastcon.light.bean.OtaVersionBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGatewayDelete;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGatewayOnlineStateChange;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class GatewayOnlineStateHelper {

    private static volatile GatewayOnlineStateHelper instance;

    private GatewayOnlineStateHelper() {
    }

    public static GatewayOnlineStateHelper getInstance() {
        if (instance == null) {
            synchronized (DataUploadHelper.class) {
                if (instance == null) {
                    instance = new GatewayOnlineStateHelper();
                }
            }
        }
        return instance;
    }

    private Timer mTimer;
    /**
     * Written by the timer thread and read by getCachedGwOnlineState, and both lock on this
     * helper.
     */
    private HashMap<String, Integer> mGwOnlineStateCache = new HashMap<>();

    public void start(final String reason) {
        // Stopping first means repeated start calls leave only one timer running.
        stop();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<DeviceInfo> deviceInfos = StorageHelper.devQueryGatewayList();
                if (!deviceInfos.isEmpty()) {
                    // When gateways are stored but the saved gateway token has an empty did, a
                    // delete event with null is posted, and the loop still polls every gateway.
                    if (TextUtils.isEmpty(StorageHelper.readGatewayDidToken().did)) {
                        EventBus.getDefault().post(new EventGatewayDelete(null));
                    }
                    for (DeviceInfo device : deviceInfos) {
                        ELogUtils.d("jyq_gateway", reason + ", 111 query->did: " + device.did);
                        // Each gateway is queried one after another on the timer thread, so a slow
                        // query delays the ones after it and the next tick.
                        OtaVersionBean otaVersionBean = GatewayOtaHelper.getInstance().query(device);
                        BLSBleLight.updateOnlineState(device.did, otaVersionBean.state);
                        synchronized (GatewayOnlineStateHelper.this) {
                            if (mGwOnlineStateCache == null) {
                                mGwOnlineStateCache = new HashMap<>();
                            }
                            mGwOnlineStateCache.put(device.did, otaVersionBean.state);
                        }
                        EventBus.getDefault().post(new EventGatewayOnlineStateChange(device, otaVersionBean.state));
                    }
                }
            }
        }, 200, 1000 * 60);
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * -3 means no poll has stored a state for this did yet.
     */
    public synchronized int getCachedGwOnlineState(String did) {
        if (mGwOnlineStateCache == null || !mGwOnlineStateCache.containsKey(did)) {
            return -3;
        }
        return mGwOnlineStateCache.get(did);
    }
}
