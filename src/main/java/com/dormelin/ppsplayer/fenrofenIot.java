/*
 * A single Java object bridges the native IoT SDK. Calls go out through the native login, logout,
 * reconnect, subscribe and device-parameter methods, and results come back when native code calls
 * iotResultCallback or iotLoginSatusCallback. iotResultCallback hands every event to the instance
 * listener first. It then writes a level-1 banner for each known RES_* type, and for the login,
 * logout, disconnect and start-login types it also passes that type to the static login-status
 * listener. The static initializer loads the native libraries when the class initializes.
 * toErrorStr turns a ConnectCode value into readable text.
 */
package com.dormelin.ppsplayer;

import com.dormelin.listener.FenrofenIotListener;

/**
 *
 * MEAR IOT SDK JNI
 */
public class fenrofenIot {
    /**
     * Tag used by every fenrofenLog.print call in iotResultCallback, so all IoT banners and
     * messages can be filtered together in the native log.
     */
    static final String TAG = "mrsdk-iot-java";

    // Error code
    public interface ConnectCode {
        /**
         * The codes run from -24 to -19, and toErrorStr maps each of them to text; no other code
         * here is mapped.
         */
        int ERROR_IOT_DEVICE_CONNECT_FULL           = -24;      // device connections full
        int ERROR_IOT_DEVICE_OPEN_TIMEOUT           = -23;      // device open timeout
        int ERROR_IOT_DEVICE_STATUS_NOT_ONLINE      = -22;      // device status not online
        int ERROR_IOT_DEVICE_STATUS_NULL            = -21;      // device status null
        int ERROR_IOT_SVR_DISCONNECTED              = -20;      // iot server disconnected
        int ERROR_IOT_DEVICE_NOT_SUBSCRIBED         = -19;		// device not subscribed
    }

    /**
     * These take the values 14 to 16, and none of them equals a RES_* value, so they are never
     * matched by a case in iotResultCallback.
     */
    public static final int DEVICE_P2P_START_AWAKE = 14;// start connect device (must awake device)
    public static final int DEVICE_P2P_START_CONNECT = 15; // start connect device
    public static final int DEVICE_P2P_START_PREVIEW = 16; // start preview
    /**
     * RES_* values are the types iotResultCallback switches on. Type 12 has no constant and falls
     * to default.
     */
    public static final int RES_IOT_LOGIN = 1;
    public static final int RES_IOT_LOGOUT = 2;
    public static final int RES_DEVICE_SUBSCRIBE = 3;
    public static final int RES_DATA_RECV = 4;
    public static final int RES_ERROR_RECV = 5;
    public static final int RES_NOTIFY_RECV = 6;
    public static final int RES_DEVICE_P2P_CONNECT = 7;
    public static final int RES_DEVICE_P2P_CLOSE = 8;
    public static final int RES_REQUEST_RECV = 9;
    public static final int RES_RESPONSE_RECV = 10;
    public static final int RES_IOT_DISCONNECT = 11;
    public static final int RES_IOT_START_LOGIN = 13;
    /**
     * Declared static and public, so it holds one class-wide value rather than one per instance.
     */
    public static int login_and_subscribe = 0;//iot login result and subscribe result

    /**
     * Set through setFenrofenIotListener; it receives every callback type, including types the
     * switch below does not list.
     */
    private FenrofenIotListener fenrofenIotListener;
    /**
     * Static, so the setter below writes one field shared across the class; being public, it can
     * also be assigned directly without the setter.
     */
    public static FenrofenIotLoginStatusListener fenrofenIotLoginStatusListener;
    private static fenrofenIot instance = null;

    /**
     * Private, so getInstance is the only way to obtain an object and every native callback lands
     * on that one instance.
     */
    private fenrofenIot() {
    }

    /**
     * The object is created on the first call, and every later call returns that same object, so
     * listeners set on it stay in place.
     */
    public static fenrofenIot getInstance() {
        if (null == instance) {
            instance = new fenrofenIot();
        }
        return instance;
    }

    /**
     * Replaces any earlier listener; passing null stops the raw forwarding in iotResultCallback.
     */
    public void setFenrofenIotListener(FenrofenIotListener fenrofenIotListener) {
        this.fenrofenIotListener = fenrofenIotListener;
    }

    /**
     * Although this is an instance method, it writes the static field, so the listener applies
     * class-wide.
     */
    public void setFenrofenIotLoginStatusListener(FenrofenIotLoginStatusListener fenrofenIotLoginStatusListener) {
        fenrofenIot.fenrofenIotLoginStatusListener = fenrofenIotLoginStatusListener;
    }

    /**
     * SDK jni callback func
     */
    void iotResultCallback(int type, String message, int errCode) {
        // The raw type, message and errCode go to this listener before any logging, so it sees
        // every event unfiltered, even when the log level hides the banners below.
        if (null != fenrofenIotListener) {
            fenrofenIotListener.onReceived(type, message, errCode);
        }
        switch (type) {
            case RES_IOT_LOGIN:
                // All banners use level 1, and fenrofenLog.print forwards a call only when the
                // level is at least printlevel; for example, after setlevel(2) none of these lines
                // is written.
                fenrofenLog.getInstance().print(1, TAG, "test---IOT_LOGIN");
                fenrofenLog.getInstance().print(1, TAG, "===================RES_IOT_LOGIN===================\n");
                // The message text is logged only for a positive errCode; for 0 or a negative
                // errCode only the two banner lines appear.
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);

                if (fenrofenIotLoginStatusListener != null) {
                    // Only the type constant is passed, not errCode or message, so a caller that
                    // needs the outcome of the login must read it through fenrofenIotListener.
                    fenrofenIotLoginStatusListener.onFenrofenIotLoginStatusListener(RES_IOT_LOGIN);
                }
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_IOT_LOGOUT:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_IOT_LOGOUT===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                if (fenrofenIotLoginStatusListener != null) {
                    fenrofenIotLoginStatusListener.onFenrofenIotLoginStatusListener(RES_IOT_LOGOUT);
                }
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            // Subscribe, data, error, notify, P2P, request and response events are only logged
            // here; none of them reaches the login-status listener.
            case RES_DEVICE_SUBSCRIBE:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_DEVICE_SUBSCRIBE===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_DATA_RECV:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_DATA_RECV===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_ERROR_RECV:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_ERROR_RECV===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_NOTIFY_RECV:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_NOTIFY_RECV===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_DEVICE_P2P_CONNECT:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_DEVICE_P2P_CONNECT===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_DEVICE_P2P_CLOSE:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_DEVICE_P2P_CLOSE===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_REQUEST_RECV:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_REQUEST_RECV===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_RESPONSE_RECV:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_RESPONSE_RECV===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_IOT_DISCONNECT:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_IOT_DISCONNECT===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                // Disconnect goes to the same listener as login and logout, which lets it track
                // the session state from types 1, 2, 11 and 13.
                if (fenrofenIotLoginStatusListener != null) {
                    fenrofenIotLoginStatusListener.onFenrofenIotLoginStatusListener(RES_IOT_DISCONNECT);
                }
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;
            case RES_IOT_START_LOGIN:
                fenrofenLog.getInstance().print(1, TAG, "===================RES_IOT_START_LOGIN===================\n");
                if (errCode > 0)
                    fenrofenLog.getInstance().print(1, TAG, message);
                if (fenrofenIotLoginStatusListener != null) {
                    fenrofenIotLoginStatusListener.onFenrofenIotLoginStatusListener(RES_IOT_START_LOGIN);
                }
                fenrofenLog.getInstance().print(1, TAG, "===================================================\n");
                break;

            // Unlisted types, such as 12, were already handed to fenrofenIotListener above, so there
            // is nothing left to do.
            default:
                break;

        }
    }

    /**
     * SDK jni callback func
     */
    public void iotLoginSatusCallback(int status) {
        // The native status value is passed on unchanged, to the same listener that
        // iotResultCallback feeds with RES_* types, so the listener can receive values from both
        // paths.
        if (fenrofenIotLoginStatusListener != null) {
            fenrofenIotLoginStatusListener.onFenrofenIotLoginStatusListener(status);
        }
    }


    // server login
    public native int iotServerLogin(String iotInfo);

    public native int iotServerLogout();

    public native int iotReconnectServer();

    // subscribe device
    public native int iotSubscribeDeviceWithCheckStatus(String deviceId);

    /**
     * Returns a String built on the native side; nothing is logged or checked here.
     */
    public native String iotPrintAllDevices();

    public native int iotSetDeviceParams(String params);

    public native int iotGetDeviceParams(String params);

    static {
        // fenrofenLog and DeviceNetConfigNet load the same list in the same order, so keep the three
        // in step. A library that is already loaded is not loaded twice, so whichever class
        // initializes first does the work.
        System.loadLibrary("hv");
        // Loading happens once per process, before the first native call on this class.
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

    /**
     * convert error code to string
     * @param errCode error code
     * @return errorStr on return
     */
    public static String toErrorStr(int errCode) {
        // The switch has no default, so any code outside the six ConnectCode values, for example 0
        // or -18, returns this initial null and callers must check for it.
        String errorStr = null;

        switch (errCode) {
            // Each case compares against a compile-time constant from ConnectCode, so a new code
            // needs both a constant and a case here before it yields text.
            case fenrofenIot.ConnectCode.ERROR_IOT_SVR_DISCONNECTED:
                errorStr = "iot server disconnected";
                break;
            case fenrofenIot.ConnectCode.ERROR_IOT_DEVICE_STATUS_NULL:
                errorStr = "device status null";
                break;
            case fenrofenIot.ConnectCode.ERROR_IOT_DEVICE_STATUS_NOT_ONLINE:
                errorStr = "device status not online";
                break;
            case fenrofenIot.ConnectCode.ERROR_IOT_DEVICE_OPEN_TIMEOUT:
                errorStr = "device connect timeout";
                break;
            case fenrofenIot.ConnectCode.ERROR_IOT_DEVICE_NOT_SUBSCRIBED:
                errorStr = "device not subscribed";
                break;
            case fenrofenIot.ConnectCode.ERROR_IOT_DEVICE_CONNECT_FULL:
                errorStr = "device connections full";
                break;
        }

        return errorStr;
    }
}
