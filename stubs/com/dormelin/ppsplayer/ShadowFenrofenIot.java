package com.dormelin.ppsplayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the camera's native IoT channel (a native library that can't be had here), as a
 * Robolectric shadow: logs in to the host and port it is given, and for each camera subscribed asks
 * the camera cloud there for its status, which it reports through the callback the native code
 * calls.
 */
@Implements(fenrofenIot.class)
public class ShadowFenrofenIot {

    /** The last status reported for each camera, by serial number: "online" or "offline". */
    static final Map<String, String> STATUS = new ConcurrentHashMap<>();
    private static volatile String sStatusUrl;

    @RealObject
    private fenrofenIot real;

    @Implementation
    protected int iotServerLogin(String iotInfo) {
        JSONObject info = JSON.parseObject(iotInfo);
        sStatusUrl = "http://" + info.getString("host") + ":" + info.getString("port")
                + "/openapi/device/status?accessid=" + info.getString("accessid") + "&deviceid=";
        real.iotResultCallback(fenrofenIot.RES_IOT_LOGIN, iotInfo, 0);
        return 0;
    }

    @Implementation
    protected int iotSubscribeDeviceWithCheckStatus(String deviceId) {
        new Thread(() -> {
            try (InputStream in = new URL(sStatusUrl + deviceId).openStream()) {
                String status = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                STATUS.put(deviceId, JSON.parseObject(status).getString("status"));
                real.iotResultCallback(fenrofenIot.RES_DEVICE_SUBSCRIBE, status, 0);
            } catch (IOException e) {
                real.iotResultCallback(fenrofenIot.RES_ERROR_RECV, String.valueOf(e.getMessage()),
                        fenrofenIot.ConnectCode.ERROR_IOT_SVR_DISCONNECTED);
            }
        }).start();
        return 0;
    }
}
