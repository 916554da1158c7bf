/*
 * Wraps the BLAccount cloud calls in Single.fromCallable, so no request runs until subscription,
 * and it runs on whatever scheduler the subscriber applies. The three sign-in calls pass their
 * result through cache, which stores the account name, user id and session in BLAccountCacheHelper
 * only on success. localLogin goes the other way, rebuilding a login result from that cache for
 * BLAccount. accountExist is a plain blocking HTTP request, outside any Single.
 */
package com.norvidor.ble.fastcon.light.ui.login.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.account.http.AccountHttp;
import cn.com.broadlink.account.BLAccount;
import cn.com.broadlink.account.params.BLRegistParam;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;
import io.reactivex.Single;

/**
 * The login screens' account calls: each runs BLAccount off the caller's thread as a Single and
 * keeps a successful sign-in in BLAccountCacheHelper.
 */
public class BLAccountService {

    /**
     * Only accountExist uses this, as the timeout argument of AccountHttp.postJson.
     */
    private static final int TIMEOUT = 10000;

    public Single<BLLoginResult> login(final String account, final String pwd) {
        return Single.fromCallable(new Callable<BLLoginResult>() {
            @Override
            public BLLoginResult call() {
                // An exception from BLAccount reaches the subscriber as the error. A null return
                // does too, because an RxJava 2 Single cannot emit null.
                return cache(account, BLAccount.login(account, pwd));
            }
        });
    }

    public Single<BLLoginResult> fastLogin(final String account, final String countryCode, final String vCode, final boolean setPassword) {
        return Single.fromCallable(new Callable<BLLoginResult>() {
            @Override
            public BLLoginResult call() {
                // BLAccount.fastLogin takes the code before the country code, the reverse of this
                // method's parameter order.
                return cache(account, BLAccount.fastLogin(account, vCode, countryCode, setPassword));
            }
        });
    }

    public Single<BLLoginResult> regist(final BLRegistParam param, final File icon) {
        return Single.fromCallable(new Callable<BLLoginResult>() {
            @Override
            public BLLoginResult call() {
                // The account cached after registration is the phone or e-mail held in the
                // registration parameters.
                return cache(param.getPhoneOrEmail(), BLAccount.regist(param, icon));
            }
        });
    }

    public Single<BLBaseResult> sendFastLoginVCode(final String account, final String countryCode) {
        return Single.fromCallable(new Callable<BLBaseResult>() {
            @Override
            public BLBaseResult call() {
                // Code requests return the server result unchanged and never touch the account
                // cache.
                return BLAccount.sendFastLoginVCode(account, countryCode);
            }
        });
    }

    public Single<BLBaseResult> sendRegVCode(final String account) {
        return Single.fromCallable(new Callable<BLBaseResult>() {
            @Override
            public BLBaseResult call() {
                return BLAccount.sendRegVCode(account);
            }
        });
    }

    public Single<BLBaseResult> sendRetrieveVCode(final String account) {
        return Single.fromCallable(new Callable<BLBaseResult>() {
            @Override
            public BLBaseResult call() {
                return BLAccount.sendRetrieveVCode(account);
            }
        });
    }

    public Single<BLBaseResult> retrievePassword(final String account, final String vCode, final String pwd) {
        return Single.fromCallable(new Callable<BLBaseResult>() {
            @Override
            public BLBaseResult call() {
                return BLAccount.retrievePassword(account, vCode, pwd);
            }
        });
    }

    public Single<BLBaseResult> sendDestoryVCode(final String account) {
        return Single.fromCallable(new Callable<BLBaseResult>() {
            @Override
            public BLBaseResult call() {
                // Unlike sendFastLoginVCode, the country code here is fixed rather than passed in.
                return BLAccount.sendDestroyCode(account, "86");
            }
        });
    }

    public Single<BLBaseResult> deleteAccount(final String account, final String vCode) {
        return Single.fromCallable(new Callable<BLBaseResult>() {
            @Override
            public BLBaseResult call() {
                // Nothing is removed from BLAccountCacheHelper here; clearing the cache after a
                // deletion is left to the caller.
                return BLAccount.destroyAccount(account, null, vCode);
            }
        });
    }

    /**
     * Asks the account service of host (as EBaseApplication addresses it) whether the account is
     * registered there (blocking call); null when it cannot be asked.
     */
    public BLBaseResult accountExist(String host, String companyId, String account) {
        JSONObject body = new JSONObject();
        body.put("account", account);
        Map<String, String> headers = new HashMap<>();
        headers.put("companyid", companyId);
        // The host is put into a fixed https address template, so it must be only the part after
        // "app-service-", with no scheme. A null reply from postJson yields null below.
        String text = AccountHttp.postJson(String.format("https://app-service-%s/account/exist", host), headers, body.toJSONString(), TIMEOUT);
        try {
            return text == null ? null : JSON.parseObject(text, BLBaseResult.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Hands a cached sign-in to BLAccount; false when nobody is signed in.
     */
    public boolean localLogin() {
        BLAccountCacheHelper user = BLAccountCacheHelper.userInfo();
        // isLogin needs both a non-empty user id and a non-empty session, so a signed-out cache
        // that still holds the account name returns false here.
        if (!user.isLogin()) {
            return false;
        }
        // Only the session and user id are handed over; the cached account name is not part of the
        // rebuilt result.
        BLLoginResult result = new BLLoginResult();
        result.setLoginsession(user.getSession());
        result.setUserid(user.getUserId());
        BLAccount.localLogin(result);
        return true;
    }

    private BLLoginResult cache(String account, BLLoginResult result) {
        // A failed or null result is returned untouched and leaves any earlier cached sign-in in
        // place.
        if (result != null && result.succeed()) {
            BLAccountCacheHelper.userInfo().login(account, result.getUserid(), result.getLoginsession());
        }
        return result;
    }
}
