package com.fenrofen.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenrofen.sdk.FenrofenSdk;
import com.fenrofen.sdk.json.BaseJSONObject;

import org.json.JSONArray;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Request helpers of the camera cloud's open API: app credentials, expiry and signatures, device
 * ids and the JSON of the "params" field.
 */
public class SdkUtils {
    /** Seconds a signed request stays valid. */
    private static final long EXPIRE_SECONDS = 600;
    private static final ThreadLocal<String> sLastExpires = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return "";
        }
    };

    /** The app key comes from a setting: meta-data FENROFEN_APP_KEY, or property fenrofen.appkey. */
    public static String getAppkey() {
        return setting("FENROFEN_APP_KEY", "fenrofen.appkey");
    }

    /** The app secret comes from a setting: meta-data FENROFEN_APP_SECRET, or property fenrofen.appsecret. */
    public static String getAppSecret() {
        return setting("FENROFEN_APP_SECRET", "fenrofen.appsecret");
    }

    private static String setting(String metaName, String property) {
        Context context = FenrofenSdk.getInstance().getContext();
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null && meta.get(metaName) != null) {
                    return String.valueOf(meta.get(metaName));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w("SdkUtils", "no package info: " + e);
            }
        }
        return System.getProperty(property, "");
    }

    /**
     * Expiry time in epoch seconds. getSignature signs this value, so a request calls this first
     * and getSignature right after it.
     */
    public static synchronized String getTimeOut() {
        String expires = String.valueOf(System.currentTimeMillis() / 1000 + EXPIRE_SECONDS);
        sLastExpires.set(expires);
        return expires;
    }

    /** HMAC-SHA1 of "action\npath\nexpires" keyed with the access key, as Base64. */
    public static synchronized String getSignature(String path, String action, String accessKey) {
        return sign(action + "\n" + path + "\n" + sLastExpires.get(), accessKey);
    }

    private static String sign(String text, String key) {
        try {
            return BaseUtils.encode(HmacshaUtil.HmacSHA1Encrypt(text, key == null ? "" : key));
        } catch (Exception e) {
            OkLogger.e(e);
            return "";
        }
    }

    /** Device id of a serial number: trimmed and upper-case. */
    public static String formatSn(String sn) {
        return sn == null ? "" : sn.trim().toUpperCase(Locale.US);
    }

    /** RFC 1123 date in GMT, as the Date header carries it. */
    public static String getGmtTime() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /** "FENROFEN accessId:signature", signing action, path, body MD5 and the date. */
    public static String getAuthorization(String body, String accessId, String path, String action, String accessKey) {
        String text = action + "\n" + path + "\n" + Md5.getInstance().encrypt(body) + "\n" + getGmtTime();
        return "FENROFEN " + accessId + ":" + sign(text, accessKey);
    }

    /** As getAuthorization, with the content type of a JSON body in the signed text. */
    public static String getPostAuthorization(String body, String accessId, String path, String action, String accessKey) {
        String text = "POST\n" + Md5.getInstance().encrypt(body) + "\napplication/json\n" + getGmtTime()
                + "\n" + path + "?action=" + action;
        return "FENROFEN " + accessId + ":" + sign(text, accessKey);
    }

    /** {"keys":[...]}: the settings to read; an empty list reads them all. */
    public static String getParamsJson(List keys) {
        BaseJSONObject json = new BaseJSONObject();
        json.put("keys", new JSONArray(keys));
        return json.toString();
    }

    /** As getParamsJson(List), on channel ecIsn of an NVR or base (0 for a camera). */
    public static String getParamsJson(List keys, int ecIsn) {
        BaseJSONObject json = new BaseJSONObject();
        json.put("keys", new JSONArray(keys));
        json.put("ec_isn", ecIsn);
        return json.toString();
    }

    /** {"values":{...},"ec_isn":n}: the settings to write. */
    public static String setParamsJson(BaseJSONObject values, int ecIsn) {
        BaseJSONObject json = new BaseJSONObject();
        json.put("values", values);
        json.put("ec_isn", ecIsn);
        return json.toString();
    }

    /** {"name":"dps","dps":{...}}: the body of a history query. */
    public static String setParamsJsonDp(BaseJSONObject dps) {
        BaseJSONObject json = new BaseJSONObject();
        json.put("name", "dps");
        json.put("dps", dps);
        return json.toString();
    }

    /** {"values":{...}}: the user settings to write. */
    public static String setUserParamsJson(BaseJSONObject values) {
        BaseJSONObject json = new BaseJSONObject();
        json.put("values", values == null ? new BaseJSONObject() : values);
        return json.toString();
    }

    /** {"keys":{...}}: the user settings to read; an empty object reads them all. */
    public static String getUserParamsJson(BaseJSONObject keys) {
        BaseJSONObject json = new BaseJSONObject();
        json.put("keys", keys == null ? new BaseJSONObject() : keys);
        return json.toString();
    }

    /** TLS socket factory of the IOT broker link: the platform's default trust. */
    public static SSLSocketFactory getIotFactory(Context context) {
        try {
            SSLContext ssl = SSLContext.getInstance("TLSv1.2");
            ssl.init(null, null, null);
            return ssl.getSocketFactory();
        } catch (NoSuchAlgorithmException | java.security.KeyManagementException e) {
            OkLogger.e(e);
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }
}
