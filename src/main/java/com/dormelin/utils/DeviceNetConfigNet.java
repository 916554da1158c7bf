/*
 * Wraps one native network session with a device for configuration. newConfigurator checks the way
 * and builds the object. start opens the native session and keeps its positive handle in
 * nativeIndex. commonRequest and the three request helpers send commands through that handle.
 * Native replies arrive in commonCallback, which posts them to the main thread and passes them to
 * the registered CommonCallback. stop closes the session and resets the handle, and every path
 * treats a nativeIndex of 0 or less as not connected.
 */
package com.dormelin.utils;

import com.dormelin.ppsplayer.CameraPlayerListener;

public class DeviceNetConfigNet {

    /**
     * The way value is only checked in newConfigurator; both accepted values build an identical
     * object.
     */
    public static final int WAY_HTTP = 0;
    public static final int WAY_TCP = 1;

    public static final String PPS_TCP_IP           = "192.168.0.1";
    public static final int PPS_TCP_PORT            = 8091;

    /**
     * Each response code is its request code plus one, for example 200012 and 200013.
     */
    public static final int PPS_GET_NEAR_WIFI_INFO_REQ  = 200012; // req
    public static final int PPS_GET_NEAR_WIFI_INFO_RSP  = 200013; // rsp
    public static final int PPS_SEND_WIFI_AND_BIND_REQ  = 200014; // req
    public static final int PPS_SEND_WIFI_AND_BIND_RSP  = 200015; // rsp

    public static final int PPS_GET_AP_ERROR_CODE_REQ   = 200016; // req
    public static final int PPS_GET_AP_ERROR_CODE_RSP   = 200017; // rsp


    private CommonCallback callback;
    private String ip;
    private int port;
    /**
     * -1 means no session; only a positive return from the native start is stored here.
     */
    private int nativeIndex = -1;

    public interface StateCallback {
        void onStateChanged(boolean bTimeout);
    }

    public interface CommonCallback {
        void callback(int cmd, int size, String json,byte[] buf);
    }


    /**
     * Throws IllegalArgumentException for any way other than 0 or 1, for example 2, so on return
     * the result is never null.
     */
    public static DeviceNetConfigNet newConfigurator(int way, String ip, int port) {
        DeviceNetConfigNet configurator = null;
        if (way == WAY_HTTP || way == WAY_TCP) {
            configurator = new DeviceNetConfigNet(ip, port);
            configurator.init();
        } else {
            throw new IllegalArgumentException("not support way! " + way);
        }
        return configurator;
    }

    DeviceNetConfigNet(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    // called from native, delivers the result on the main thread
    private void commonCallback(int cmd, int size, String json,byte[] buf) {
        // Replies that arrive while no session is open are dropped before anything is posted.
        if (nativeIndex <= 0) return;

        FenrofenExecutors.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because stop may have run between posting and
                // running; the callback field is read at run time, so the currently registered
                // callback receives the reply.
                if (nativeIndex <= 0) return;
                if (callback != null) {
                    callback.callback(cmd, size, json,buf);
                }
            }
        });
    }

    private void init() {

    }

    public void registerCallback(CommonCallback callback) {
        this.callback = callback;
    }

    public void unregisterCallback(CommonCallback callback) {
        this.callback = null;
    }

    public void start() {
        // Does nothing while a session is open; a native result of 0 or less leaves nativeIndex at
        // -1 without reporting an error, so the caller sees "no connect!" on the next request.
        if (nativeIndex > 0) {
            return;
        }
        int ret = start(ip, port);
        if (ret > 0) {
            nativeIndex = ret;
        }
    }

    public void stop() {
        // nativeIndex is cleared after stop, so a later start on this object opens a new session.
        if (nativeIndex > 0) {
            stop(nativeIndex);
            nativeIndex = -1;
        }
    }

    public void commonRequest(int cmd, byte[] data, int size, CameraPlayerListener listener) {
        if (nativeIndex > 0) {
            // The int returned by the native request is not used here.
            nativeCommonRequest(nativeIndex, cmd, data, size, listener);
        } else if (listener != null) {
            // Without a session the failure is reported synchronously through PPFailureError; with
            // a null listener the request is silently dropped.
            listener.PPFailureError( "no connect!");
        }
    }

    // cmd = PPS_GET_NEAR_WIFI_INFO_REQ, get the wifi list near by device.
    public void requestDeviceWifiList(CameraPlayerListener listener) {
        commonRequest(PPS_GET_NEAR_WIFI_INFO_REQ, null, 0,listener);
    }

    // cmd = PPS_SEND_WIFI_AND_BIND_REQ, bind device by wifi ssid
    public void requestDeviceBind(String bind, CameraPlayerListener listener) {
        // bind is encoded with the platform default charset, and the size passed is that byte
        // array's length; a null bind throws NullPointerException.
        commonRequest(PPS_SEND_WIFI_AND_BIND_REQ, bind.getBytes(), bind.getBytes().length,listener);
    }

    // cmd = PPS_GET_AP_ERROR_CODE_REQ, bind device fail, get the fail code
    public void requestDeviceFail(CameraPlayerListener listener) {
        commonRequest(PPS_GET_AP_ERROR_CODE_REQ, null, 0,listener);
    }


    private native int start(String ip, int port);

    private native int stop(int nativeIndex);

    private native int nativeCommonRequest(int nativeIndex, int cmd, byte[] data, int size, CameraPlayerListener listener);


    static {

        // Loads the same library list in the same order as fenrofenIot and fenrofenLog.
        System.loadLibrary("hv");
        System.loadLibrary("ppr");
        System.loadLibrary("mrav");
        System.loadLibrary("webrtc_apms");
        System.loadLibrary("remix");
        System.loadLibrary("soundtouch");
        System.loadLibrary("ppsaudio");
        System.loadLibrary("gpac");
        System.loadLibrary("faac");
        System.loadLibrary("ppsdk");
        System.loadLibrary("mrplayer");

    }
}
