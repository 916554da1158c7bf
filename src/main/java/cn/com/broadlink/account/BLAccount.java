/*
 * Static entry point for account operations that forwards each call to one shared AccountImpl held
 * in a static field. init creates that instance on first use and must run before anything else.
 * Until then most methods return null, isLoginExpired returns false, and addLoginListener throws
 * NullPointerException. Many wrappers pack loose arguments into the app.account.params holders
 * before forwarding, while the OAuth, destroy, password-check and gender calls pass raw strings
 * straight through. No result is inspected or cached here; whatever AccountImpl returns goes back
 * to the caller.
 */
package cn.com.broadlink.account;

import app.account.http.AccountImpl;
import app.account.params.ContactChangeParams;
import app.account.params.LoginParam;
import app.account.params.ModifyPasswordParam;
import app.account.params.NicknameParam;
import app.account.params.RetrievePasswordParam;
import app.account.params.TokenParam;
import app.account.params.UserInfoParam;
import app.account.params.VerifyCodeParam;

import cn.com.broadlink.account.params.BLRegistParam;
import cn.com.broadlink.account.result.BLBindInfoResult;
import cn.com.broadlink.account.result.BLGetUserInfoResult;
import cn.com.broadlink.account.result.BLGetUserPhoneAndEmailResult;
import cn.com.broadlink.account.result.BLModifyUserIconResult;
import cn.com.broadlink.account.result.BLOauthResult;
import cn.com.broadlink.base.BLAccountLoginListener;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;

import java.io.File;
import java.util.List;

public final class BLAccount {

    /**
     * Shared by all static methods. It is null until init runs and is never reset afterwards.
     */
    private static AccountImpl mAccountImpl = null;

    private BLAccount() {}

    /**
     * Reuses an existing instance, so a second init calls AccountImpl.init again on the same
     * object instead of replacing it.
     */
    public static void init(String appId, String pwd) {
        if (mAccountImpl == null) {
            mAccountImpl = new AccountImpl();
        }

        mAccountImpl.init(appId, pwd);
    }

    /**
     * There is no null check here, so calling this before init throws NullPointerException instead
     * of returning quietly like the other methods.
     */
    public static void addLoginListener(BLAccountLoginListener listener) {
        mAccountImpl.addLoginListener(listener);
    }

    /**
     * Passes registParam and file through untouched, and returns null if init has not run.
     */
    public static BLLoginResult regist(BLRegistParam registParam, File file) {

        if (mAccountImpl != null) {
            return mAccountImpl.regist(registParam, file);
        }
        return null;
    }

    public static BLBaseResult sendRegVCode(String account, String countryCode) {
        if (mAccountImpl != null) {
            return mAccountImpl.sendRegVCode(new VerifyCodeParam(account, countryCode));
        }
        return null;
    }

    /**
     * Sends the same request as the two-argument overload, with countryCode null.
     */
    public static BLBaseResult sendRegVCode(String account) {
        if (mAccountImpl != null) {
            return mAccountImpl.sendRegVCode(new VerifyCodeParam(account));
        }
        return null;
    }

    public static BLBaseResult sendFastLoginVCode(String account, String countryCode) {
        if (mAccountImpl != null) {
            return mAccountImpl.sendFastLoginVCode(new VerifyCodeParam(account, countryCode));
        }
        return null;
    }

    /**
     * Falls back to false before init, so an uninitialised facade reports the login as not
     * expired.
     */
    public static boolean isLoginExpired(int expiredTimeSeconds) {
        if (mAccountImpl != null) {
            return mAccountImpl.isLoginExpired(expiredTimeSeconds);
        }
        return false;
    }

    /**
     * Shortcut for the four-argument form with setPassword false.
     */
    public static BLLoginResult fastLogin(String account, String vCode, String countryCode) {
        return fastLogin(account, vCode, countryCode, false);
    }

    public static BLLoginResult fastLogin(String account, String vCode, String countryCode, boolean setPassword) {
        if (mAccountImpl != null) {
            return mAccountImpl.fastLogin(account, vCode, countryCode, setPassword);
        }
        return null;
    }

    /**
     * Uses the four-argument ContactChangeParams constructor, so nation is stored as newContact
     * and countryCode stays null.
     */
    public static BLBaseResult setFastLoginPassword(String account, String verifyCode, String password, String nation) {
        if (mAccountImpl != null) {
            return mAccountImpl.setFastLoginPassword(new ContactChangeParams(account, verifyCode, password, nation));
        }
        return null;
    }

    public static BLBaseResult sendFastLoginPasswordVCode(String account, String nation) {
        if (mAccountImpl != null) {
            return mAccountImpl.sendFastLoginPasswordVCode(new VerifyCodeParam(account, nation));
        }
        return null;
    }

    /**
     * A null result means init has not run, unless AccountImpl itself returns null.
     */
    public static BLLoginResult isLoginSuccess() {
        if (mAccountImpl != null) {
            return mAccountImpl.isLoginSuccess();
        }
        return null;
    }

    /**
     * Hands an existing result to AccountImpl.localLogin and returns whatever comes back.
     */
    public static BLLoginResult localLogin(BLLoginResult loginResult) {
        if (mAccountImpl != null) {
            return mAccountImpl.localLogin(loginResult);
        }
        return null;
    }

    /**
     * Wraps the credentials in a LoginParam without checking for null or empty values.
     */
    public static BLLoginResult login(String account, String password) {
        if (mAccountImpl != null) {
            return mAccountImpl.login(new LoginParam(account, password));
        }
        return null;
    }

    public static BLLoginResult retrievePassword(String account, String vCode, String password) {
        if (mAccountImpl != null) {
            return mAccountImpl.retrievePassword(new RetrievePasswordParam(account, vCode, password));
        }
        return null;
    }

    /**
     * Retrieval codes have no country-code overload, so VerifyCodeParam is built with countryCode
     * null.
     */
    public static BLBaseResult sendRetrieveVCode(String account) {
        if (mAccountImpl != null) {
            return mAccountImpl.sendRetrieveVCode(new VerifyCodeParam(account));
        }
        return null;
    }

    public static BLBaseResult sendModifyVCode(String account, String countryCode) {
        if (mAccountImpl != null) {
            return mAccountImpl.sendModifyVCode(new VerifyCodeParam(account, countryCode));
        }
        return null;
    }

    public static BLBaseResult sendModifyVCode(String account) {
        if (mAccountImpl != null) {
            return mAccountImpl.sendModifyVCode(new VerifyCodeParam(account));
        }
        return null;
    }

    /**
     * Email changes use the four-argument ContactChangeParams and leave countryCode null.
     * modifyPhone below uses the five-argument form with a country code, and both end in
     * modifyPhoneOrEmail.
     */
    public static BLBaseResult modifyEmail(String email, String vCode, String password, String newEmail) {
        if (mAccountImpl != null) {
            return mAccountImpl.modifyPhoneOrEmail(new ContactChangeParams(email, vCode, password, newEmail));
        }
        return null;
    }

    public static BLBaseResult modifyPhone(String phone, String countryCode, String vCode, String password,
                                           String newPhone) {
        if (mAccountImpl != null) {
            return mAccountImpl.modifyPhoneOrEmail(new ContactChangeParams(phone, countryCode, vCode, password, newPhone));
        }
        return null;
    }

    /**
     * Forwards the raw password string without a holder object.
     */
    public static BLBaseResult checkUserPassword(String password) {
        if (mAccountImpl != null) {
            return mAccountImpl.checkUserPassword(password);
        }
        return null;
    }

    public static BLBaseResult modifyPassword(String oldPassword, String newPassword) {
        if (mAccountImpl != null) {
            return mAccountImpl.modifyPassword(new ModifyPasswordParam(oldPassword, newPassword));
        }
        return null;
    }

    public static BLBaseResult modifyUserNickname(String nickname) {
        if (mAccountImpl != null) {
            return mAccountImpl.modifyUserNickname(new NicknameParam(nickname));
        }
        return null;
    }

    /**
     * Passes a null TokenParam along with the file. The cast fixes the type of the null argument
     * for overload resolution.
     */
    public static BLModifyUserIconResult modifyUserIcon(File picdata) {
        if (mAccountImpl != null) {
            return mAccountImpl.modifyUserIcon((TokenParam) null, picdata);
        }
        return null;
    }

    /**
     * Gender and birthday go through as plain strings, in that order.
     */
    public static BLBaseResult modifyUserGenderBirthday(String textUserGender, String birthday) {
        if (mAccountImpl != null) {
            return mAccountImpl.modifyUserGenderBirthday(textUserGender, birthday);
        }
        return null;
    }

    /**
     * Passes the requested field list to the UserInfoParam constructor as given.
     */
    public static BLGetUserInfoResult getUserInfo(List<String> params) {
        if (mAccountImpl != null) {
            return mAccountImpl.getUserInfo(new UserInfoParam(params));
        }
        return null;
    }

    /**
     * Destroy requests take raw strings. No holder object is built for them.
     */
    public static BLBaseResult sendDestroyCode(String account, String countryCode) {
        if (mAccountImpl != null) {
            return mAccountImpl.sendDestroyCode(account, countryCode);
        }
        return null;
    }

    public static BLBaseResult destroyAccount(String account, String password, String code) {
        if (mAccountImpl != null) {
            return mAccountImpl.destroyAccount(account, password, code);
        }
        return null;
    }

    public static BLGetUserPhoneAndEmailResult getUserPhoneAndEmail() {
        if (mAccountImpl != null) {
            return mAccountImpl.getUserPhoneAndEmail();
        }
        return null;
    }

    /**
     * The six OAuth values are forwarded by position. All are strings, so their order must match
     * AccountImpl.oauthLogin.
     */
    public static BLLoginResult oauthLogin(String oauthId, String openid, String access_token, String refresh_token,
                                           String expires_in, String accountId) {
        if (mAccountImpl != null) {
            return mAccountImpl.oauthLogin(oauthId, openid, access_token, refresh_token, expires_in, accountId);
        }
        return null;
    }

    public static BLLoginResult oauthByIhc(String code) {
        if (mAccountImpl != null) {
            return mAccountImpl.oauthByIhc(code);
        }
        return null;
    }

    public static BLOauthResult queryIhcAccessToken(String clientId, String clientSecret, String code, String appId) {
        if (mAccountImpl != null) {
            return mAccountImpl.queryIhcAccessToken(clientId, clientSecret, code, appId);
        }
        return null;
    }

    /**
     * Forwards the same six values as oauthLogin plus company, again in order.
     */
    public static BLBaseResult bindOauthAccount(String oauthId, String openid, String access_token,
                                                String refresh_token, String expires_in, String accountId,
                                                String company) {
        if (mAccountImpl != null) {
            return mAccountImpl.bindOauthAccount(oauthId, openid, access_token, refresh_token, expires_in, accountId, company);
        }
        return null;
    }

    public static BLBindInfoResult queryOauthBindInfo() {
        if (mAccountImpl != null) {
            return mAccountImpl.queryOauthBindInfo();
        }
        return null;
    }

    public static BLBaseResult unbindOauthAccount(String oauthId, String openid, String access_token) {
        if (mAccountImpl != null) {
            return mAccountImpl.unbindOauthAccount(oauthId, openid, access_token);
        }
        return null;
    }

    /**
     * Argument order here is refresh_token, appId, code. In queryIhcAccessToken, appId comes last
     * instead.
     */
    public static BLOauthResult refreshAccessToken(String refresh_token, String appId, String code) {
        if (mAccountImpl != null) {
            return mAccountImpl.refreshAccessToken(refresh_token, appId, code);
        }
        return null;
    }

    public static BLLoginResult thirdAuth(String usertoken, String localPlatform) {
        if (mAccountImpl != null) {
            return mAccountImpl.thirdAuth(usertoken, localPlatform);
        }
        return null;
    }

    /**
     * Forwards with no arguments, and returns null before init.
     */
    public static BLBaseResult destroyUnBindAccount() {
        if (mAccountImpl != null) {
            return mAccountImpl.destroyUnBindAccount();
        }
        return null;
    }
}
