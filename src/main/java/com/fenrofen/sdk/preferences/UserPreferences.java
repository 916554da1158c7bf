/*
 * Persists the logged-in user's records in a private SharedPreferences file. Each record is
 * serialized to a JSON string with fastjson under its own key: the user, the MQTT info, the MQTT
 * IoT info, the redirect info and the IoT info. Store methods write one or two keys in a single
 * editor and return the result of a synchronous commit. Load methods read one key back and parse
 * it, returning null when the key is absent or parsing fails. Loading a user that has an API
 * server and a token also copies its server settings into static fields of FenrofenSmartSdk, so
 * load is the step that restores those settings.
 */
package com.fenrofen.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenrofen.sdk.FenrofenSmartSdk;
import com.fenrofen.sdk.bean.FenrofenIotInfo;
import com.fenrofen.sdk.bean.MqttInfo;
import com.fenrofen.sdk.bean.MqttIotInfo;
import com.fenrofen.sdk.bean.RedirectInfo;
import com.fenrofen.sdk.bean.UserInfo;
import com.fenrofen.sdk.user.UserStorage;

public class UserPreferences implements UserStorage {
    /**
     * Null when the constructor got a null context; every method below dereferences it, so a
     * non-null context is a precondition for using this object.
     */
    private SharedPreferences mSharedPreferences;

    public UserPreferences(Context context) {
        if (context != null) {
            mSharedPreferences = context.getSharedPreferences("FENROFEN_USER", Context.MODE_PRIVATE);
        }
    }

    /**
     * Writes the user and the MQTT info in one editor, so both keys land in the same commit;
     * commit returns false if the write fails.
     */
    public boolean store(UserInfo user, MqttInfo mqttInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_info", JSON.toJSONString(user));
        editor.putString("user_mqtt", JSON.toJSONString(mqttInfo));
        return editor.commit();
    }

    @Override
    public boolean store(UserInfo user) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_info", JSON.toJSONString(user));
        return editor.commit();
    }

    @Override
    public UserInfo load() {
        UserInfo user = null;
        // A missing key leaves user null, and the method returns null without touching the SDK
        // settings.
        String userStr = mSharedPreferences.getString("user_info",null);
        if (userStr != null) {
            try {
                user = JSON.parseObject(userStr,UserInfo.class);
            } catch (Exception ex) {
                // On malformed JSON user is still null here, so null is returned and the SDK
                // settings are left alone.
                return user;
            }
            // Restore the SDK server settings of the stored user; failures here keep the loaded user
            try {
                if (user != null)
                {
                    // Both an API server and a token are required; a stored user lacking either is
                    // still returned, but the SDK's static partner, API and log server fields keep
                    // their current values.
                    if (!TextUtils.isEmpty(user.getApiServer())
                            && !TextUtils.isEmpty(user.getUserToken())) {
                        FenrofenSmartSdk.partnerId = user.getPartnerId();
                        FenrofenSmartSdk.apiServer = user.getApiServer();
                        FenrofenSmartSdk.logServer = user.getLogServer();
                        FenrofenSmartSdk.addUserServerUrl(user.getCountryCode(), user.getUserAccount(),user.getApiServer());
                    }
                }
            } catch (Exception ex) {
            }
        }
        return user;
    }

    @Override
    public MqttInfo loadMqtt() {
        MqttInfo info = null;
        String mqttInfoStr = mSharedPreferences.getString("user_mqtt",null);
        // Unlike the loaders below, this one only skips a missing key, so an empty string still
        // goes to the parser; any parse exception is printed and null is returned.
        if (mqttInfoStr != null) {
            try {
                info = JSON.parseObject(mqttInfoStr,MqttInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    @Override
    public MqttIotInfo loadMqttIot() {
        MqttIotInfo info = null;
        String mqttInfoStr = mSharedPreferences.getString("user_mqtt_iot",null);
        // Absent or empty values skip parsing and return null; a parse failure is printed and also
        // returns null.
        if (mqttInfoStr != null && !mqttInfoStr.equals("")) {
            try {
                info = JSON.parseObject(mqttInfoStr,MqttIotInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    @Override
    public RedirectInfo loadRedirectInfo() {
        RedirectInfo info = null;
        String redirectInfoStr = mSharedPreferences.getString("user_redirect_info",null);
        if (redirectInfoStr != null && !redirectInfoStr.equals("")) {
            try {
                info = JSON.parseObject(redirectInfoStr,RedirectInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    @Override
    public FenrofenIotInfo loadFenrofenIot() {
        FenrofenIotInfo info = null;
        String fenrofenIotStr = mSharedPreferences.getString("user_fenrofen_iot",null);
        if (fenrofenIotStr != null && !fenrofenIotStr.equals("")) {
            try {
                info = JSON.parseObject(fenrofenIotStr,FenrofenIotInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    @Override
    public boolean removeRedirectAndFenrofenIot() {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // In one commit this clears the redirect info, the MQTT info and the IoT info; putting
        // null on a key has the same effect as removing it, and user_info and user_mqtt_iot are
        // kept.
        editor.putString("user_redirect_info", null);
        editor.putString("user_mqtt", null);
        editor.remove("user_redirect_info");
        editor.remove("user_fenrofen_iot");

        return editor.commit();
    }

    @Override
    public boolean remove() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Clears the user, redirect, IoT and MQTT keys in one commit; of the keys this class
        // writes, user_mqtt_iot is the one left, so loadMqttIot still returns its value
        // afterwards.
        editor.putString("user_info", null);
        editor.putString("user_redirect_info", null);
        editor.putString("user_fenrofen_iot", null);
        editor.putString("user_mqtt", null);
        editor.remove("user_info");
        editor.remove("user_redirect_info");
        editor.remove("user_fenrofen_iot");
        return editor.commit();
    }

    @Override
    public boolean storeMqtt(MqttInfo mqttInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_mqtt", JSON.toJSONString(mqttInfo));
        return editor.commit();
    }

    @Override
    public boolean storeMqttIot(MqttIotInfo mqttIotInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_mqtt_iot", JSON.toJSONString(mqttIotInfo));
        return editor.commit();
    }

    @Override
    public boolean storeRedirectInfo(RedirectInfo redirectInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_redirect_info", JSON.toJSONString(redirectInfo));
        return editor.commit();
    }

    @Override
    public boolean storeFenrofenIot(FenrofenIotInfo redirectInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_fenrofen_iot", JSON.toJSONString(redirectInfo));
        return editor.commit();
    }
}
