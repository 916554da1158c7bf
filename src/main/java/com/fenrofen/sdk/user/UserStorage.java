/*
 * Contract for saving and reading back the logged-in user record and four kinds of link settings.
 * Each kind has its own store and load pair, and every store or remove call returns a boolean.
 */
package com.fenrofen.sdk.user;

import com.fenrofen.sdk.bean.FenrofenIotInfo;
import com.fenrofen.sdk.bean.MqttInfo;
import com.fenrofen.sdk.bean.MqttIotInfo;
import com.fenrofen.sdk.bean.RedirectInfo;
import com.fenrofen.sdk.bean.UserInfo;

/**
 * Persistent store of the logged-in camera account and its link settings.
 */
public interface UserStorage {
    boolean store(UserInfo user);

    UserInfo load();

    MqttInfo loadMqtt();

    MqttIotInfo loadMqttIot();

    RedirectInfo loadRedirectInfo();

    FenrofenIotInfo loadFenrofenIot();

    /**
     * Covers the redirect and FenrofenIot records together in one call.
     */
    boolean removeRedirectAndFenrofenIot();

    boolean remove();

    boolean storeMqtt(MqttInfo mqttInfo);

    boolean storeMqttIot(MqttIotInfo mqttIotInfo);

    boolean storeRedirectInfo(RedirectInfo redirectInfo);

    boolean storeFenrofenIot(FenrofenIotInfo fenrofenIotInfo);
}
