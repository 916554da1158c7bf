package com.norvidor.ble.fastcon.light.fenrofen.logic;

import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.callback.IResultCallback;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.fenrofen.event.OnCameraLoginEvent;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.login.logic.BLAccountCacheHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Logs the camera account in and out. The camera account belongs to the app account and its
 * current family; its state is kept in BLAccountCacheHelper's camera login flag.
 */
public class MrLoginHelper {
    private static final String TAG = "MrLoginHelper";
    private static final MrLoginHelper INSTANCE = new MrLoginHelper();
    private boolean mLogging;

    public static MrLoginHelper getInstance() {
        return INSTANCE;
    }

    /** Id of the camera account: app user id and family key. */
    private static String cameraUid() {
        FamilyBean family = StorageHelper.readCurrentFamilyGlobal();
        String familyKey = family == null || family.key == null ? "" : family.key;
        return BLAccountCacheHelper.userInfo().getUserId() + "_" + familyKey;
    }

    /** Does nothing without an app login or while a login runs; posts OnCameraLoginEvent after. */
    public void loginMr() {
        if (!BLAccountCacheHelper.userInfo().isLogin() || mLogging) {
            return;
        }
        mLogging = true;
        FenrofenUser.getInstance().loginByUid(EAppUtils.getApp(), cameraUid(), new IResultCallback() {
            @Override
            public void onSuccess() {
                mLogging = false;
                BLAccountCacheHelper.userInfo().setMrLoginState(true);
                EventBus.getDefault().post(new OnCameraLoginEvent(true));
            }

            @Override
            public void onError(int errorCode, String error) {
                mLogging = false;
                ELogUtils.w(TAG, "camera login failed: " + errorCode + " " + error);
                BLAccountCacheHelper.userInfo().setMrLoginState(false);
            }
        });
    }

    /** Logs out and tells the callback 0 once the account is forgotten. */
    public void logoutMr(SimpleCallback<Integer> callback) {
        FenrofenUser.getInstance().logout(new IResultCallback() {
            @Override
            public void onSuccess() {
                BLAccountCacheHelper.userInfo().setMrLoginState(false);
                if (callback != null) {
                    callback.onCallback(0);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                BLAccountCacheHelper.userInfo().setMrLoginState(false);
                if (callback != null) {
                    callback.onCallback(errorCode);
                }
            }
        });
    }
}
