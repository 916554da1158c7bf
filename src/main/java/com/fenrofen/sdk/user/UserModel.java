/*
 * Keeps in-memory copies of the logged-in user's records and reads and writes them through a
 * pluggable UserStorage. A getter loads its record from storage only while its cached field is
 * null, so a record that storage cannot supply is looked up again on every call. Save methods put
 * a clone in the cache and write to storage, and remove methods clear cached fields before
 * clearing storage. isLogin builds on getUser, so it reflects storage on the first check.
 */
package com.fenrofen.sdk.user;

import android.content.Context;
import android.text.TextUtils;

import com.fenrofen.sdk.FenrofenSdk;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.FenrofenIotInfo;
import com.fenrofen.sdk.bean.MqttInfo;
import com.fenrofen.sdk.bean.MqttIotInfo;
import com.fenrofen.sdk.bean.RedirectInfo;
import com.fenrofen.sdk.bean.UserInfo;

/**
 * Desc: 用户管理类
 */
public class UserModel {

    private UserStorage mUserStorage;
    private UserInfo user;
    private MqttInfo mqttInfo;
    private MqttIotInfo mqttIotInfo;
    private RedirectInfo redirectInfo;
    private FenrofenIotInfo fenrofenIotInfo;

    public UserModel(Context context, UserStorage storageHandler) {

        mUserStorage = storageHandler;
        // The user and MQTT info are loaded eagerly; the other records wait for their getters.
        getUser();
        getMqtt();
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public UserInfo getUser() {
        if (user == null) {
            this.user = mUserStorage.load();
        }
        return user;
    }

    public MqttInfo getMqtt() {
        if (mqttInfo == null) {
            mqttInfo = mUserStorage.loadMqtt();
        }
        return mqttInfo;
    }

    public MqttIotInfo getMqttIot() {
        if (mqttIotInfo == null) {
            mqttIotInfo = mUserStorage.loadMqttIot();
        }
        return mqttIotInfo;
    }

    public RedirectInfo getRedirectInfo() {
        if (redirectInfo == null) {
            redirectInfo = mUserStorage.loadRedirectInfo();
        }
        return redirectInfo;
    }

    public FenrofenIotInfo getFenrofenIot() {
        if (fenrofenIotInfo == null) {
            fenrofenIotInfo = mUserStorage.loadFenrofenIot();
        }
        return fenrofenIotInfo;
    }

    public void onDestroy() {
    }

    /**
     * 持久化存储用户数据
     *
     * @param user
     */
    public boolean saveUser(UserInfo user) {
        if (user == null) return false;
        // The cache holds a clone, and that same clone is what gets stored, so later edits to the
        // caller's object change neither; a null user returns false without touching storage.
        this.user = (UserInfo) user.clone();
        return mUserStorage.store(this.user);
    }

    public boolean saveUserMqtt(MqttInfo mqttInfo) {
        // mqttInfo must be non-null since clone is called on it; as in saveUser, the cached clone
        // is the object stored.
        this.mqttInfo = (MqttInfo) mqttInfo.clone();
        return mUserStorage.storeMqtt(this.mqttInfo);
    }

    /**
     * Unlike saveUser, the cache gets a clone while storage serializes the caller's own object,
     * and the write result is discarded; the two methods below work the same way.
     */
    public void saveUserMqttIot(MqttIotInfo info) {
        this.mqttIotInfo = (MqttIotInfo) info.clone();
        mUserStorage.storeMqttIot(info);
    }

    public void saveUserRedirectInfo(RedirectInfo redirectInfo) {
        this.redirectInfo = (RedirectInfo) redirectInfo.clone();
        mUserStorage.storeRedirectInfo(redirectInfo);
    }

    public void saveUserFenrofenIot(FenrofenIotInfo fenrofenIotInfo) {
        this.fenrofenIotInfo = (FenrofenIotInfo) fenrofenIotInfo.clone();
        mUserStorage.storeFenrofenIot(fenrofenIotInfo);
    }

    public boolean removeRedirectAndFenrofenIot() {
        // The cached fields are cleared first so the next getters read from storage, which the
        // call below also clears.
        redirectInfo = null;
        fenrofenIotInfo = null;
        return mUserStorage.removeRedirectAndFenrofenIot();
    }

    /**
     * 移除持久化存储的用户数据
     */
    public boolean removeUser() {
        // mqttInfo and mqttIotInfo stay cached, so getMqtt and getMqttIot keep returning them
        // after this call.
        user = null;
        redirectInfo = null;
        fenrofenIotInfo = null;
        return mUserStorage.remove();
    }

    /**
     * 是否有保存当前用户数据
     */
    public boolean isLogin() {
        getUser();
        // Login type 2 also requires MQTT IoT info from FenrofenUser; type 1 and any other type
        // check the user alone: non-empty account, API server and country code, a non-zero user
        // id, and a country code other than "0".
        if (FenrofenSdk.getInstance().getLoginType() == 2) {
            return user != null && !TextUtils.isEmpty(user.getUserAccount()) && user.getUserID() != 0 && !TextUtils.isEmpty(user.getApiServer())
                    && !TextUtils.isEmpty(user.getCountryCode()) && !user.getCountryCode().equals("0")
                    && FenrofenUser.getInstance().getMqttIotInfo() != null;
        }else if (FenrofenSdk.getInstance().getLoginType() == 1) {
            return user != null && !TextUtils.isEmpty(user.getUserAccount()) && user.getUserID() != 0 && !TextUtils.isEmpty(user.getApiServer())
                    && !TextUtils.isEmpty(user.getCountryCode()) && !user.getCountryCode().equals("0");
        } else {
            return user != null && !TextUtils.isEmpty(user.getUserAccount()) && user.getUserID() != 0 && !TextUtils.isEmpty(user.getApiServer())
                    && !TextUtils.isEmpty(user.getCountryCode()) && !user.getCountryCode().equals("0");
        }
    }

    public void setStorageHandler(UserStorage storage) {
        // Cached records are kept, so only records that are still null are read from the new
        // storage.
        mUserStorage = storage;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Replaces the cached user without writing to storage; a later UserModel built on the same
        // storage still loads the stored user unless saveUser is called.
        this.user = userInfo;
    }
}
