/*
 * Process-wide singleton that starts the SDK and holds shared settings. Each init overload first
 * sets up MMKV storage. It then stores the context and wires the MqttMessageHandler singleton as
 * both the MQTT callback holder and the IMessageCallback, and initializes FenrofenSmartSdk and
 * FenrofenUser. Audio and ZXing setup run on a background thread, so init returns before they
 * finish. A broadcast receiver is registered once per application context, and
 * FenrofenIotController is created last. The setters mirror server URLs, the debug flag and IOT
 * options into static fields of other classes, so they affect all later requests.
 */
package com.fenrofen.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.fenrofen.sdk.callback.IMessageCallback;
import com.fenrofen.sdk.http.OkGo;
import com.fenrofen.sdk.mqtt.MqttMessageCallback;
import com.fenrofen.sdk.mqtt.MqttMessageHandler;
import com.fenrofen.sdk.receiver.FenrofenReceiver;
import com.fenrofen.sdk.utils.SdkUtils;
import com.fenrofen.sdk.zxing.ZXingLibrary;
import com.dormelin.DeviceSdkContext;
import com.dormelin.ppsplayer.FenrofenIotLoginStatusListener;
import com.dormelin.ppsplayer.Memng;
import com.tencent.mmkv.MMKV;
import com.vc.audio.MwAudioListener;
import com.vc.audio.MwAudioSdk;

public class FenrofenSdk {
    /**
     * Only changed through setDebug, which also forwards the value to Memng and DeviceSdkContext.
     */
    private boolean isDebug =false;
    private Context mContext;
    private IMessageCallback mCallback;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FenrofenSdk mInstance;
    /**
     * Application context the receiver was last registered on, compared in initFenrofenReceiver to
     * avoid duplicate registrations.
     */
    private static Context mReceiverContext;
    private MqttMessageHandler mqttMessageHandler;
    /**
     * Starts at 2 and changes only through setLoginType.
     */
    private int loginType=2;
    private String configApiServer="";
    private String configLogServer="";

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static FenrofenSdk getInstance(){
        if (mInstance == null) {
            synchronized (FenrofenSdk.class) {
                if (mInstance == null) {
                    mInstance = new FenrofenSdk();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reads the key and secret from SdkUtils instead of taking them as arguments.
     */
    public static void init(Context context, MqttMessageCallback callback){

        // MMKV is initialized before the other setup steps in each overload.
        MMKV.initialize(context);

        FenrofenSdk.getInstance().setContext(context);
        FenrofenSdk.getInstance().setMqttMessageHandler(MqttMessageHandler.getInstance());
        FenrofenSdk.getInstance().getMqttMessageHandler().setMqttMessageCallback(callback);
        // The handler itself is registered as the IMessageCallback, so messages reach the
        // MqttMessageCallback set on the line above.
        FenrofenSdk.getInstance().setCallback(getInstance().getMqttMessageHandler());
        String appkey = SdkUtils.getAppkey();
        String appSecret = SdkUtils.getAppSecret();
        FenrofenSmartSdk.init(context, appkey, appSecret);
        FenrofenUser.getInstance();
        // The check runs after FenrofenSmartSdk.init. An empty key or secret throws here and skips
        // audio, receiver and IOT setup.
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(appSecret)) {
            throw new RuntimeException("appkey and appSecret cannot be null ");
        }
        // Both listener methods are empty, so success or failure of the audio setup is never
        // reported to the caller.
        new Thread(() -> {
            MwAudioSdk.sdkInit(context, new MwAudioListener() {
                @Override
                public void PPFailureError(int i, String s) {

                }

                @Override
                public void PPSuccessHandler(String s) {

                }

            });
            ZXingLibrary.initDisplayOpinion(context);
        }).start();
        // Listens for screen on/off and connectivity changes on the application context, once per application.
        initFenrofenReceiver(context);

        //初始化IOT信息
        FenrofenIotController.getInstance();

    }

    /**
     * Same sequence as the first overload, but with a caller-supplied key and secret.
     */
    public static void init(Context context,String appKey,String appSecret,MqttMessageCallback callback){

        MMKV.initialize(context);

        FenrofenSdk.getInstance().setContext(context);
        FenrofenSdk.getInstance().setMqttMessageHandler(MqttMessageHandler.getInstance());
        FenrofenSdk.getInstance().getMqttMessageHandler().setMqttMessageCallback(callback);
        FenrofenSdk.getInstance().setCallback(getInstance().getMqttMessageHandler());

        FenrofenSmartSdk.init(context, appKey, appSecret);
        FenrofenUser.getInstance();
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            throw new RuntimeException("appkey and appSecret cannot be null ");
        }
        new Thread(() -> {
            MwAudioSdk.sdkInit(context, new MwAudioListener() {
                @Override
                public void PPFailureError(int i, String s) {

                }

                @Override
                public void PPSuccessHandler(String s) {

                }

            });
            ZXingLibrary.initDisplayOpinion(context);
        }).start();
        initFenrofenReceiver(context);

        //初始化IOT信息
        FenrofenIotController.getInstance();

    }

    /**
     * Initializes FenrofenSmartSdk by appType and has no key or secret check, so this overload
     * never throws that RuntimeException.
     */
    public static void init(Context context,int appType, MqttMessageCallback callback){
        MMKV.initialize(context);

        FenrofenSdk.getInstance().setContext(context);
        FenrofenSdk.getInstance().setMqttMessageHandler(MqttMessageHandler.getInstance());
        FenrofenSdk.getInstance().getMqttMessageHandler().setMqttMessageCallback(callback);
        FenrofenSdk.getInstance().setCallback(getInstance().getMqttMessageHandler());

        FenrofenSmartSdk.init(context, appType);
        FenrofenUser.getInstance();

        new Thread(() -> {
            MwAudioSdk.sdkInit(context, new MwAudioListener() {
                @Override
                public void PPFailureError(int i, String s) {

                }

                @Override
                public void PPSuccessHandler(String s) {

                }

            });
            ZXingLibrary.initDisplayOpinion(context);
        }).start();
        initFenrofenReceiver(context);
        //初始化IOT信息
        FenrofenIotController.getInstance();
    }

    private static void initFenrofenReceiver(Context context){
        // Using the application context means calls from different activities of one app count as
        // the same registration.
        Context appContext = context.getApplicationContext();
        // This compares references only, so a second call with the same application does nothing.
        if (appContext == mReceiverContext) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        FenrofenReceiver myReceiver = new FenrofenReceiver();
        appContext.registerReceiver(myReceiver, filter);
        // Recorded only after a successful registerReceiver, so a throw there leaves the next init
        // free to retry.
        mReceiverContext = appContext;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
        Memng.setDebug(debug);
        DeviceSdkContext.getInstance().setDebug(debug);
    }

    /**
     * Sets the primary and retry URLs to the same value without an empty check, and leaves
     * FenrofenSmartSdk.apiServer unchanged, unlike setConfigApiServer.
     */
    public void setPrivateCloudUrl(String apiUrl){
        UserRequestManager.apiUrl = apiUrl;
        UserRequestManager.apiUrlRetry = apiUrl;
    }

    public IMessageCallback getCallback() {
        return mCallback;
    }

    public void setCallback(IMessageCallback callback) {
        mCallback = callback;
    }

    public MqttMessageHandler getMqttMessageHandler() {
        return mqttMessageHandler;
    }

    public void setMqttMessageHandler(MqttMessageHandler mqttMessageHandler) {
        this.mqttMessageHandler = mqttMessageHandler;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        // The context is stored as given, so init keeps the caller's context, while only the
        // receiver uses the application context.
        mContext = context;
        DeviceSdkContext.getInstance().setContext(mContext);
    }

    public void setSpeakerOn(boolean enable){
        // The empty listener means the result of switching the speaker is ignored.
        MwAudioSdk.setPlayoutSpeaker(enable, new MwAudioListener() {
            @Override
            public void PPFailureError(int i, String s) {

            }

            @Override
            public void PPSuccessHandler(String s) {

            }

        });
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void cancelRequestByTag(Object tag){
        // A null tag is ignored instead of being passed to OkGo.
        if (tag==null){
            return;
        }
        OkGo.getInstance().cancelTag(tag);
    }

    public void cancelAllRequest(){
        OkGo.getInstance().cancelAll();
    }

    public String getConfigApiServer() {
        return configApiServer;
    }

    /**
     * An empty server is still stored here and in FenrofenSmartSdk.apiServer, but it leaves the
     * request URLs unchanged.
     */
    public void setConfigApiServer(String server) {
        configApiServer = server;
        FenrofenSmartSdk.apiServer = server;
        if (!TextUtils.isEmpty(server)) {
            UserRequestManager.apiUrl = server;
            UserRequestManager.apiUrlRetry = server;
        }
    }

    public String getConfigLogServer() {
        return configLogServer;
    }

    public void setConfigLogServer(String configLogServer) {
        // Also mirrored into FenrofenSmartSdk.logServer, with no empty check.
        this.configLogServer = configLogServer;
        FenrofenSmartSdk.logServer = configLogServer;
    }

    public void setSupportFenrofenIot(boolean supportFenrofenIot) {
        // Only stores the flag; FenrofenIotController is still created in every init overload.
        FenrofenSmartSdk.isSupportFenrofenIot=supportFenrofenIot;
    }

    public void setFenrofenIotLoginStatusListener(FenrofenIotLoginStatusListener listener){
        // Forwards to the FenrofenIotController singleton, creating it if init has not run.
        FenrofenIotController.getInstance().setFenrofenIotLoginStatusListener(listener);
    }

}
