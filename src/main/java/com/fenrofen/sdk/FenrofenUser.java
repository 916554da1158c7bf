/*
 * Process-wide singleton that holds the camera account: UserModel stores the user and its MQTT
 * settings, and this class adds the selected camera and a lazily made FenrofenDeviceController for
 * it. Login runs in steps: cloud login, saving the user, loading the platform settings into
 * FenrofenSmartSdk, then starting MQTT and the IOT channel, and each step starts only when the one
 * before succeeded. Cloud calls go through UserRequestManager with string callbacks that are
 * parsed here and mapped to the typed callbacks, using -1 and "Return data exception" for
 * unreadable replies. Camera settings are read and written through FenrofenIotManager by the
 * selected camera's serial number, while SD card format and PTZ go through the controller.
 */
package com.fenrofen.sdk;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrofen.sdk.bean.CameraInfo;
import com.fenrofen.sdk.bean.FenrofenDevice;
import com.fenrofen.sdk.bean.MqttIotInfo;
import com.fenrofen.sdk.bean.SDCardInfo;
import com.fenrofen.sdk.bean.UserInfo;
import com.fenrofen.sdk.callback.IDevListCallback;
import com.fenrofen.sdk.callback.IGetDeviceParamsCallback;
import com.fenrofen.sdk.callback.IGetTokenCallback;
import com.fenrofen.sdk.callback.IResultCallback;
import com.fenrofen.sdk.callback.ISDCardFormatCallback;
import com.fenrofen.sdk.callback.ISDCardInfoCallback;
import com.fenrofen.sdk.callback.ISetDeviceParamsCallback;
import com.fenrofen.sdk.callback.IStringResultCallback;
import com.fenrofen.sdk.common.IotConstants;
import com.fenrofen.sdk.common.ServerUrl;
import com.fenrofen.sdk.json.BaseJSONObject;
import com.fenrofen.sdk.listener.FenrofenDeviceListener;
import com.fenrofen.sdk.mqtt.MqttMangerUtils;
import com.fenrofen.sdk.preferences.UserPreferences;
import com.fenrofen.sdk.user.UserModel;
import com.fenrofen.sdk.utils.Logger;
import com.fenrofen.sdk.utils.SdkCacheUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera account of the app: login state and link settings (kept by UserModel), the camera
 * list, the selected camera with its controller, and the camera settings the screens change.
 */
public class FenrofenUser {
    private static final String TAG = "FenrofenUser";
    private static volatile FenrofenUser sInstance;

    /**
     * Stores the user and the MQTT settings through UserPreferences; every user getter and save
     * here goes to it.
     */
    private final UserModel mUserModel;
    /**
     * The selected camera. Null means none, which makes the setting and SD card calls fail with -1
     * and the PTZ calls do nothing.
     */
    private CameraInfo mCameraInfo;
    /**
     * Made on demand by getController for mCameraInfo, and dropped whenever the selection changes
     * or the account logs out.
     */
    private FenrofenDeviceController mController;

    private FenrofenUser(Context context) {
        mUserModel = new UserModel(context, new UserPreferences(context));
    }

    /** Made with the context FenrofenSdk.init stored. */
    public static FenrofenUser getInstance() {
        if (sInstance == null) {
            synchronized (FenrofenUser.class) {
                if (sInstance == null) {
                    sInstance = new FenrofenUser(FenrofenSdk.getInstance().getContext());
                }
            }
        }
        return sInstance;
    }

    public UserInfo getUserInfo() {
        return mUserModel.getUser();
    }

    public MqttIotInfo getMqttIotInfo() {
        return mUserModel.getMqttIot();
    }

    public void saveUser(UserInfo userInfo) {
        mUserModel.saveUser(userInfo);
    }

    public void saveMqttIotInfo(MqttIotInfo info) {
        mUserModel.saveUserMqttIot(info);
    }

    /**
     * Logs the camera account in by the app's user id: the reply holds the user and, under
     * "iot", its MQTT settings. Both are stored and the links are started.
     */
    public void loginByUid(Context context, String uid, IResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("partnerId", FenrofenSmartSdk.partnerId);
        // phoneType is sent as the fixed value "a" with every UID login.
        params.put("phoneType", "a");
        UserRequestManager.getInstance().post(ServerUrl.API_DORMELIN_UID_LOGIN2, params, new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject json;
                UserInfo user;
                try {
                    json = JSON.parseObject(data);
                    // If parseObject returns null, toJavaObject throws NullPointerException, which
                    // the catch turns into the same -1 error as malformed text.
                    user = json.toJavaObject(UserInfo.class);
                } catch (RuntimeException e) {
                    callback.onError(-1, "Return data exception");
                    return;
                }
                // The login time is the current time in milliseconds, as text, stored with the
                // user.
                user.setLoginTime(String.valueOf(System.currentTimeMillis()));
                saveUser(user);
                // Without an "iot" object this login saves no MQTT settings, and connectMqttServer
                // later starts only if UserModel still returns some.
                if (json.getJSONObject("iot") != null) {
                    saveMqttIotInfo(json.getJSONObject("iot").toJavaObject(MqttIotInfo.class));
                }
                // The platform settings (open API server, MQTT host) come with each login.
                getIotInfoV2(new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        // MQTT starts only after the platform settings are in FenrofenSmartSdk,
                        // because FenrofenIotController.login returns false while the MQTT host is
                        // empty. If loading the settings fails, the user stays saved but no link
                        // is started.
                        connectMqttServer(context);
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        callback.onError(errorCode, error);
                    }
                }, 0);
            }

            @Override
            public void onError(int errorCode, String error) {
                callback.onError(errorCode, error);
            }
        });
    }

    /**
     * Tells the cloud, ends the links and forgets the account. The callback follows the cloud's
     * answer; a failed cloud logout still leaves the account forgotten here.
     */
    public void logout(IResultCallback callback) {
        // The local teardown below does not wait for these callbacks, so the account is cleared
        // whatever the cloud answers.
        UserRequestManager.getInstance().post(ServerUrl.API_DORMELIN_LOGOUT_V1, new HashMap<>(), new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String error) {
                Logger.w(TAG, "cloud logout: " + errorCode + " " + error);
                callback.onError(errorCode, error);
            }
        });
        // Teardown order: MQTT link, IOT channel (which also clears statuses and isConnected),
        // stored user, cached camera list, then the selection and its controller.
        MqttMangerUtils.getInstance().disConnectService();
        FenrofenIotController.getInstance().logout();
        mUserModel.removeUser();
        SdkCacheUtil.getInstance().setMyDevices(null);
        mCameraInfo = null;
        mController = null;
    }

    /** Starts the MQTT link of the logged-in account and the IOT channel; nothing without login. */
    public void connectMqttServer(Context context) {
        UserInfo user = getUserInfo();
        MqttIotInfo iot = getMqttIotInfo();
        if (user == null || iot == null) {
            Logger.i(TAG, "connectMqttServer: not logged in");
            return;
        }
        // The MQTT manager gets the Application taken from the given context's application
        // context, together with the user's IOT type and both stored objects.
        MqttMangerUtils.getInstance().addConnectIot(user.getIotType(), user, iot, (Application) context.getApplicationContext());
        // Its boolean result is ignored here, so a false return only means the IOT channel was not
        // started.
        FenrofenIotController.getInstance().login();
    }

    /**
     * Loads the open platform settings (API server, access id and key, MQTT host). The type is
     * sent as it is; 1 marks a refresh after an expired signature.
     */
    public void getIotInfoV2(IResultCallback callback, int type) {
        Map<String, String> params = new HashMap<>();
        // The type goes as decimal text; for example, the 0 from loginByUid becomes "0".
        params.put("type", String.valueOf(type));
        UserRequestManager.getInstance().get(ServerUrl.API_GET_IOT_INFO_V2, params, new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject json;
                try {
                    json = JSON.parseObject(data);
                } catch (RuntimeException e) {
                    callback.onError(-1, "Return data exception");
                    return;
                }
                // parseObject returns null for empty text, so that case gets the same error as
                // malformed text.
                if (json == null) {
                    callback.onError(-1, "Return data exception");
                    return;
                }
                // These are static fields, so every part of the SDK sees the new values at once. A
                // missing key stores null, and a missing aliIotEnable stores 0.
                FenrofenSmartSdk.fenrofenPlatOpenApiServer = json.getString("openApiServer");
                FenrofenSmartSdk.fenrofenPlatAccessId = json.getString("accessId");
                FenrofenSmartSdk.fenrofenPlatAccessKey = json.getString("accessKey");
                FenrofenSmartSdk.fenrofenMqttHost = json.getString("mqttHost");
                FenrofenSmartSdk.fenrofenMqttPort = json.getString("mqttPort");
                FenrofenSmartSdk.fenrofenMqttSignature = json.getString("mqttSignature");
                FenrofenSmartSdk.aliIotEnable = json.getIntValue("aliIotEnable");
                // The IOT manager is cleared and re-initialized only after the fields are written,
                // so it works from the new settings; the callback comes last.
                FenrofenIotManager.getInstance().clearMqttIotInfo();
                FenrofenIotManager.getInstance().init();
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String error) {
                callback.onError(errorCode, error);
            }
        });
    }

    /** New MQTT token of the account: the reply text holds "iotToken" and "loginTime". */
    public void getIotToken(IStringResultCallback callback) {
        // The raw reply text goes to the caller unparsed.
        UserRequestManager.getInstance().get(ServerUrl.API_GET_IOT_TOKEN, new HashMap<>(), callback);
    }

    /** Asks whether the account's session is still valid (the cloud's 1023 check). */
    public void check1023(IStringResultCallback callback) {
        UserRequestManager.getInstance().get(ServerUrl.API_CHECK_1023, new HashMap<>(), callback);
    }

    public void reportError(String code, IStringResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        UserRequestManager.getInstance().post(ServerUrl.API_REPORT_ERROR, params, callback);
    }

    /** Loads the account's cameras, caches them and follows their status. */
    public void getDeviceList(IDevListCallback callback) {
        UserRequestManager.getInstance().get(ServerUrl.API_DORMELIN_GETDEVICE, new HashMap<>(), new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                FenrofenDevice device;
                try {
                    // A parse failure and a null result both end in the -1 error, so the cache is
                    // only ever replaced by a parsed list.
                    device = JSON.parseObject(data, FenrofenDevice.class);
                } catch (RuntimeException e) {
                    device = null;
                }
                if (device == null) {
                    callback.onError(-1, "Return data exception");
                    return;
                }
                List<CameraInfo> all = device.getAllList();
                // The whole list replaces the cache, then every camera's serial number is
                // subscribed; their statuses appear in FenrofenIotController as reports arrive.
                SdkCacheUtil.getInstance().setMyDevices(all);
                for (CameraInfo info : all) {
                    FenrofenIotController.getInstance().subscribeDevice(info.getSnNum());
                }
                // The caller gets the full parsed object, not only the list that was cached.
                callback.onSuccess(device);
            }

            @Override
            public void onError(int errorCode, String error) {
                callback.onError(errorCode, error);
            }
        });
    }

    /** Removes a camera from the account; type tells the cloud how it was shared (2 owned). */
    public void deleteDevice(String deviceId, int type, IResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceID", deviceId);
        // Both values go as form text, and result discards the reply text.
        params.put("type", String.valueOf(type));
        UserRequestManager.getInstance().post(ServerUrl.API_DORMELIN_DELETEBYDEVICEID, params, result(callback));
    }

    public void deleteDeviceBatch(List<String> deviceIds, IResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Ids are joined with commas: ["a","b"] becomes "a,b", and an empty list sends an empty
        // string.
        params.put("deviceIDs", String.join(",", deviceIds));
        UserRequestManager.getInstance().post(ServerUrl.API_DELETE_DEVICE_BATCH, params, result(callback));
    }

    /**
     * Adapts a string callback to IResultCallback by discarding the reply text.
     */
    private static IStringResultCallback result(IResultCallback callback) {
        return new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String error) {
                callback.onError(errorCode, error);
            }
        };
    }

    /** Pairing token for adding a camera, with how long it is valid and its type. */
    public void getToken(IGetTokenCallback callback) {
        UserRequestManager.getInstance().get(ServerUrl.API_DEVICES_ADD_TOKEN, new HashMap<>(), new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject json;
                try {
                    json = JSON.parseObject(data);
                } catch (RuntimeException e) {
                    json = null;
                }
                // A reply without "token" is treated as malformed; validTime and type fall back to
                // 0 when absent, since getIntValue returns 0 for missing keys.
                if (json == null || json.getString("token") == null) {
                    callback.onError(-1, "Return data exception");
                    return;
                }
                callback.onSuccess(json.getString("token"), json.getIntValue("validTime"), json.getIntValue("type"));
            }

            @Override
            public void onError(int errorCode, String error) {
                callback.onError(errorCode, error);
            }
        });
    }

    public void cancelAllRequest() {
        FenrofenSdk.getInstance().cancelAllRequest();
    }

    /** Selects the camera the screens work on; a new camera gets a new controller. */
    public void setCameraInfo(CameraInfo cameraInfo) {
        // The old controller survives only when both the old and the new camera are non-null and
        // equal. Example: selecting the same camera again keeps it, while selecting null or
        // another camera drops it, so getController builds one for the new camera.
        if (mCameraInfo == null || cameraInfo == null || !mCameraInfo.equals(cameraInfo)) {
            mController = null;
        }
        mCameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    /** Controller of the selected camera; null while none is selected. */
    public FenrofenDeviceController getController() {
        // Built lazily from the current selection, so after setCameraInfo drops it, the next call
        // makes a controller with a new player.
        if (mController == null && mCameraInfo != null) {
            mController = new FenrofenDeviceController(mCameraInfo);
        }
        return mController;
    }

    private String sn() {
        // Empty text when no camera is selected; the callers here check the selection before using
        // it.
        return mCameraInfo == null ? "" : mCameraInfo.getSnNum();
    }

    public void getDeviceParams(IGetDeviceParamsCallback callback) {
        if (mCameraInfo == null) {
            callback.onFailed(-1, "no camera selected");
            return;
        }
        FenrofenIotManager.getInstance().getDeviceAllConfig(sn(), false, callback);
    }

    /** Writes property values (IotConstants ids) of the selected camera. */
    private void setParams(ISetDeviceParamsCallback callback, Object... idsAndValues) {
        // Checked once here, so every setter below fails the same way with -1 when no camera is
        // selected.
        if (mCameraInfo == null) {
            callback.onFailed(-1, "no camera selected");
            return;
        }
        BaseJSONObject params = new BaseJSONObject();
        // Arguments alternate id and value, and the i + 1 bound skips a trailing id with no value:
        // (a, 1, b) writes only a = 1. Each id is cast to String, so a non-text id throws
        // ClassCastException.
        for (int i = 0; i + 1 < idsAndValues.length; i += 2) {
            params.put((String) idsAndValues[i], idsAndValues[i + 1]);
        }
        // The reply text is dropped; only success, or the error code and text, reach the caller.
        FenrofenIotManager.getInstance().setDeviceConfig(sn(), params, new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String error) {
                callback.onFailed(errorCode, error);
            }
        });
    }

    public void setLED(int enable, ISetDeviceParamsCallback callback) {
        setParams(callback, IotConstants.ledEnable, enable);
    }

    public void setSleepMode(int mode, ISetDeviceParamsCallback callback) {
        setParams(callback, IotConstants.sleepMode, mode);
    }

    public void setMirror(int enable, ISetDeviceParamsCallback callback) {
        setParams(callback, IotConstants.rotateEnable, enable);
    }

    public void setDayNightMode(int mode, ISetDeviceParamsCallback callback) {
        setParams(callback, IotConstants.dayNightMode, mode);
    }

    public void setFullColorMode(int mode, ISetDeviceParamsCallback callback) {
        setParams(callback, IotConstants.fullColorMode, mode);
    }

    public void setHumanTrack(int enable, ISetDeviceParamsCallback callback) {
        setParams(callback, IotConstants.humanTrackEnable, enable);
    }

    /** SD card recording: 0 off, 1 all day, 2 events only. */
    public void setSdRecordType(int type, ISetDeviceParamsCallback callback) {
        setParams(callback, IotConstants.sdRecordType, type);
    }

    public void setMotionDetection(int enable, int sensitivity, ISetDeviceParamsCallback callback) {
        // Enable and sensitivity are sent together in one request.
        setParams(callback, IotConstants.motionDetEnable, enable, IotConstants.motionDetSensitivity, sensitivity);
    }

    /** SD card status and capacities of the selected camera. */
    public void getSDCardInfo(ISDCardInfoCallback callback) {
        if (mCameraInfo == null) {
            callback.onFailed(-1, "no camera selected");
            return;
        }
        List<String> keys = Arrays.asList(IotConstants.sdStatus, IotConstants.sdCapacity, IotConstants.sdRemainingCapacity);
        // Only the three SD card properties are requested, not the whole configuration.
        FenrofenIotManager.getInstance().getDeviceConfig(sn(), keys, false, new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject json;
                try {
                    json = JSON.parseObject(data);
                } catch (RuntimeException e) {
                    json = null;
                }
                if (json == null) {
                    callback.onFailed(-1, "Return data exception");
                    return;
                }
                SDCardInfo info = new SDCardInfo();
                // A missing status reads as 0 and missing capacities as null, following the
                // getIntValue and getString defaults.
                info.setSdStatus(json.getIntValue(IotConstants.sdStatus));
                info.setSdCapacity(json.getString(IotConstants.sdCapacity));
                info.setSdRemainingCapacity(json.getString(IotConstants.sdRemainingCapacity));
                callback.onSuccess(info);
            }

            @Override
            public void onError(int errorCode, String error) {
                callback.onFailed(errorCode, error);
            }
        });
    }

    public void startSDCardFormat(ISDCardFormatCallback callback) {
        // Formatting goes through the selected camera's player, not through the IOT config calls;
        // getController returns null only when no camera is selected.
        FenrofenDeviceController controller = getController();
        if (controller == null) {
            callback.onFailed(-1, "no camera selected");
            return;
        }
        controller.formatSDCard(new FenrofenDeviceListener() {
            @Override
            public void onSuccess(String msg) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String msg) {
                // The player listener carries only text, so the error code here is always -1.
                callback.onFailed(-1, msg);
            }
        });
    }

    /**
     * Shared by the PTZ calls, which take no caller callback: success is ignored and failures are
     * only logged.
     */
    private static final FenrofenDeviceListener PTZ_LOG = new FenrofenDeviceListener() {
        @Override
        public void onSuccess(String msg) {
        }

        @Override
        public void onFailed(String msg) {
            Logger.w(TAG, "ptz: " + msg);
        }
    };

    public void startPTZControl(String direction) {
        // getController is called twice, but the second call returns the instance the first one
        // made or found.
        if (getController() != null) {
            getController().startPTZ(direction, PTZ_LOG);
        }
    }

    public void stopPTZControl() {
        if (getController() != null) {
            getController().stopPTZ(PTZ_LOG);
        }
    }
}
