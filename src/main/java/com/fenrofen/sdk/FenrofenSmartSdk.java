/*
 * Keeps SDK-wide settings in static fields (app key and secret, Android context, partner id,
 * server addresses and feature flags) alongside a lazily built singleton that holds the init mode
 * and a map of service URLs. One init overload records app credentials; the other records a
 * partner id and switches the singleton to mode 1. URLs are looked up by a "type:subType" key in
 * the map that getServerHash hands out for filling. The static block runs once on first class
 * load, before either init can be called.
 */
package com.fenrofen.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

public class FenrofenSmartSdk {
    public static String mAppKey;
    public static String mAppSecret;
    private static Context mContext;
    /**
     * Volatile so a thread that skips the lock in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile FenrofenSmartSdk mInstance;
    public static final String ttid = "a";
    private static HashMap<String, String> mUrlServerHash = new HashMap<>();
    public static String partnerId = "-1";
    public static String apiServer = "";
    public static String logServer = "";
    public static String logServerNew = "";
    public static String logConfig = "";
    public static String audioServer = "";
    public static int supportClient = 0;
    public static int pushPriority = 0;

    public static String fenrofenPlatOpenApiServer = "";       //平台的openapi
    public static String fenrofenPlatDomain = "cloud.example";
    public static String fenrofenPlatSignature = "UHk4V0M5OGdoMzFzakFHa3J3bGtxb1VrTUxMdk5jY0Q";
    public static String fenrofenPlatAccessId = "";
    public static String fenrofenPlatAccessKey = "";
    public static int aliIotEnable = 0;
    public static String fenrofenMqttHost = "";
    public static String fenrofenMqttPort = "";
    public static String fenrofenMqttSignature = "";

    public static int devVersionCache = 7200;  //设备版本信息的缓存 默认两个小时 7200s
    public static boolean isOffsiteLogin = false;

    public static boolean isSupportFenrofenIot = true;  // 是否有接入自己的物联网平台

    private int mInitType = 0; // 初始化方式   0：初始化SDK的方式    1：使用账号用户登录的方式
    public static boolean DEBUG = true;

    static {
        System.setProperty("io.netty.allocator.type", "pooled");
        System.setProperty("io.netty.noUnsafe", "true");
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FenrofenSmartSdk getInstance() {
        if (mInstance == null) {
            synchronized (FenrofenSmartSdk.class) {
                if (mInstance == null) {
                    mInstance = new FenrofenSmartSdk();
                }
            }
        }
        return mInstance;
    }

    // 初始化
    public static void init(Context context, String appKey, String appSecret) {
        mContext = context;
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    // 授权登录后初始化
    public static void init(Context context, int partnerId) {
        mContext = context;
        FenrofenSmartSdk.partnerId = String.valueOf(partnerId);
        FenrofenSmartSdk.getInstance().setInitType(1);
    }

    /**
     * Builds the key as serviceType + ":" + serviceSubType, so ("a", "b") looks up "a:b"; a key
     * never put into the map returns null.
     */
    public String getServerUrl(String serviceType, String serviceSubType) {
        return mUrlServerHash != null ? mUrlServerHash.get(String.format(Locale.CHINA, "%s:%s", serviceType, serviceSubType)) : null;
    }

    public static void addUserServerUrl(String serviceType, String serviceSubType, String url) {

    }

    public static void setDebugMode(boolean debug) {
        DEBUG = debug;
    }

    public static void destroy() {
    }

    public static Context getContext() {
        return mContext;
    }

    public HashMap<String, String> getServerHash() {
        if (mUrlServerHash == null) {
            mUrlServerHash = new HashMap<>();
        }
        return mUrlServerHash;
    }

    public int getInitType() {
        return mInitType;
    }

    public void setInitType(int mInitType) {
        this.mInitType = mInitType;
    }
}
