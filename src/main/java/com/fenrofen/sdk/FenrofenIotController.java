/*
 * Keeps one process-wide bridge to the native fenrofenIot singleton. The constructor registers
 * this object for both its data and login-status callbacks, so status reports start to be recorded
 * once getInstance has been called. login builds a JSON text from the stored user and the
 * FenrofenSmartSdk platform fields. onReceived parses status reports into a concurrent map, and
 * the login-status callback keeps the static isConnected flag and forwards every status to one
 * optional app listener; logout clears both the flag and the map.
 */
package com.fenrofen.sdk;

import com.alibaba.fastjson.JSONObject;
import com.dormelin.listener.FenrofenIotListener;
import com.dormelin.ppsplayer.FenrofenIotLoginStatusListener;
import com.dormelin.ppsplayer.fenrofenIot;
import com.fenrofen.sdk.bean.UserInfo;
import com.fenrofen.sdk.utils.Logger;
import com.fenrofen.sdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Login to the vendor IOT channel and the online status of the user's cameras that it reports
 * (device id to status, 1 online).
 */
public class FenrofenIotController implements FenrofenIotListener, FenrofenIotLoginStatusListener {
    private static final String TAG = "FenrofenIotController";
    /**
     * Static and volatile so any thread reads the latest value; only the login-status callback and
     * logout change it.
     */
    public static volatile boolean isConnected;

    private static volatile FenrofenIotController sInstance;
    /**
     * A concurrent map, so callback writes and queryDeviceStatus reads need no lock; it rejects
     * null keys and values.
     */
    private final Map<String, Integer> mDeviceStatus = new ConcurrentHashMap<>();
    /**
     * Holds only one app listener: a later set replaces it, and null stops forwarding.
     */
    private FenrofenIotLoginStatusListener mLoginStatusListener;

    private FenrofenIotController() {
        fenrofenIot iot = fenrofenIot.getInstance();
        iot.setFenrofenIotListener(this);
        iot.setFenrofenIotLoginStatusListener(this);
    }

    /**
     * Double-checked locking; the volatile field makes a reader outside the lock see a fully built
     * instance.
     */
    public static FenrofenIotController getInstance() {
        if (sInstance == null) {
            synchronized (FenrofenIotController.class) {
                if (sInstance == null) {
                    sInstance = new FenrofenIotController();
                }
            }
        }
        return sInstance;
    }

    public void setFenrofenIotLoginStatusListener(FenrofenIotLoginStatusListener listener) {
        mLoginStatusListener = listener;
    }

    /** Logs in with the platform settings and the logged-in user; false when either is missing. */
    public boolean login() {
        UserInfo user = FenrofenUser.getInstance().getUserInfo();
        // isSupportFenrofenIot and the MQTT host are platform settings, so login returns false
        // until those have been loaded.
        if (user == null || !FenrofenSmartSdk.isSupportFenrofenIot || FenrofenSmartSdk.fenrofenMqttHost.isEmpty()) {
            return false;
        }
        JSONObject info = new JSONObject();
        info.put("userid", user.getUserID());
        info.put("accessid", FenrofenSmartSdk.fenrofenPlatAccessId);
        info.put("signature", FenrofenSmartSdk.fenrofenMqttSignature);
        info.put("host", FenrofenSmartSdk.fenrofenMqttHost);
        info.put("port", FenrofenSmartSdk.fenrofenMqttPort);
        int ret = fenrofenIot.getInstance().iotServerLogin(info.toJSONString());
        Logger.i(TAG, "iot login: " + ret);
        // Any non-negative native result counts as started; isConnected is not set here, only by
        // the status callback.
        return ret >= 0;
    }

    public void reconnect() {
        // A negative reconnect result falls back to a full login with the current settings.
        if (fenrofenIot.getInstance().iotReconnectServer() < 0) {
            login();
        }
    }

    public void logout() {
        fenrofenIot.getInstance().iotServerLogout();
        isConnected = false;
        mDeviceStatus.clear();
    }

    /** Asks the channel to follow a camera's status. */
    public void subscribeDevice(String sn) {
        fenrofenIot.getInstance().iotSubscribeDeviceWithCheckStatus(SdkUtils.formatSn(sn));
    }

    /** A copy of the statuses known so far. */
    public Map<String, Integer> queryDeviceStatus() {
        // A copy, so callers neither see later updates nor change the live map.
        return new HashMap<>(mDeviceStatus);
    }

    /** "online" 1, "offline" 0, "sleep" 2, or the number the text holds; -1 when unknown. */
    public static int parseStatus(String status) {
        if (status == null) {
            return -1;
        }
        // Example: " Online " trims and lowercases to "online" and gives 1; "3" misses every case
        // and parses to 3; "busy" throws NumberFormatException and gives -1.
        switch (status.trim().toLowerCase(Locale.ROOT)) {
            case "online":
                return 1;
            case "offline":
                return 0;
            case "sleep":
                return 2;
            default:
                try {
                    return Integer.parseInt(status.trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
        }
    }

    /** Status reports carry a JSON text with "deviceid" and "status". */
    @Override
    public void onReceived(int type, String message, int errCode) {
        // Only notify, subscribe and data replies are read; other types are ignored.
        if (type != fenrofenIot.RES_NOTIFY_RECV && type != fenrofenIot.RES_DEVICE_SUBSCRIBE
                && type != fenrofenIot.RES_DATA_RECV) {
            return;
        }
        try {
            JSONObject json = JSONObject.parseObject(message);
            // A null deviceid value makes the concurrent map throw NullPointerException, which is
            // caught below and logged like non-JSON text.
            if (json != null && json.containsKey("deviceid") && json.containsKey("status")) {
                mDeviceStatus.put(json.getString("deviceid"), parseStatus(json.getString("status")));
            }
        } catch (RuntimeException e) {
            Logger.w(TAG, "not a status: " + message);
        }
    }

    /** 1 logged in; 2 logged out and 11 disconnected end the link. */
    @Override
    public void onFenrofenIotLoginStatusListener(int status) {
        // Other statuses leave isConnected as it was but are still forwarded.
        if (status == fenrofenIot.RES_IOT_LOGIN) {
            isConnected = true;
        } else if (status == fenrofenIot.RES_IOT_LOGOUT || status == fenrofenIot.RES_IOT_DISCONNECT) {
            isConnected = false;
        }
        if (mLoginStatusListener != null) {
            mLoginStatusListener.onFenrofenIotLoginStatusListener(status);
        }
    }
}
