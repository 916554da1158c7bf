package com.norvidor.ble.fastcon.light.ui.login.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvidor.ble.fastcon.light.util.EAppUtils;

/**
 * Cache of the signed-in cloud account (account name, user id, session) kept in preferences,
 * plus the camera account's login state.
 */
public class BLAccountCacheHelper {

    private static final String PREF_NAME   = "pref_account_cache";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SESSION = "session";

    private static volatile BLAccountCacheHelper instance;

    private boolean mMrLoginState = false;

    private BLAccountCacheHelper() {
    }

    public static BLAccountCacheHelper userInfo() {
        if (instance == null) {
            synchronized (BLAccountCacheHelper.class) {
                if (instance == null) {
                    instance = new BLAccountCacheHelper();
                }
            }
        }
        return instance;
    }

    private SharedPreferences pref() {
        return EAppUtils.getApp().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a successful sign-in.
     */
    public void login(String account, String userId, String session) {
        pref().edit().putString(KEY_ACCOUNT, account).putString(KEY_USER_ID, userId).putString(KEY_SESSION, session).apply();
    }

    public String getAccount() {
        return pref().getString(KEY_ACCOUNT, null);
    }

    public String getUserId() {
        return pref().getString(KEY_USER_ID, null);
    }

    public String getSession() {
        return pref().getString(KEY_SESSION, null);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getSession());
    }

    /**
     * Signs out: the session goes, the account name stays to prefill the login form.
     */
    public void loginOut() {
        pref().edit().remove(KEY_USER_ID).remove(KEY_SESSION).apply();
    }

    /**
     * The account was deleted: nothing of it stays.
     */
    public void unregister() {
        pref().edit().clear().apply();
    }

    public boolean getMrLoginState() {
        return mMrLoginState;
    }

    public void setMrLoginState(boolean state) {
        mMrLoginState = state;
    }
}
