/*
 * Sends each account request to the account service and turns its answer into a result object.
 * Most public methods name a path and a body and hand them to post, which serialises the body with
 * fastjson, adds headers, posts through AccountHttp and parses the reply; registration with a file
 * and icon change use a multipart post instead. The headers come from init and from the current
 * login. Login-type answers pass through login(BLLoginResult), which keeps a succeeded result as
 * the session, stamps its time and tells each listener. Later requests then carry that session,
 * and isLoginExpired measures its age.
 */
package app.account.http;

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
import cn.com.broadlink.base.BLApiUrls;
import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLLoginResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account calls behind BLAccount: each one posts its parameters as encrypted JSON to the
 * account service (BLApiUrls.Account) through AccountHttp and reads the answer. A successful login
 * keeps the session, which later calls carry, and tells the login listeners.
 */
public final class AccountImpl {

    /**
     * Passed as the timeout to each AccountHttp call: 30 * 1000 = 30000.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Copy-on-write, so login() can walk the list while another thread adds a listener. Nothing
     * here removes listeners, and adding one twice makes it called twice.
     */
    private final List<BLAccountLoginListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Sent as the companyid header, and mPwd as licenseid, on every request; both stay null until
     * init runs.
     */
    private String mAppId;
    private String mPwd;
    /**
     * Last succeeded login. Nothing here clears it, so isLoginExpired reports expiry only before
     * the first login or once the session's age passes the limit.
     */
    private BLLoginResult mLogin;
    /**
     * Wall-clock milliseconds at which mLogin was last set.
     */
    private long mLoginTime;

    /**
     * Should run before the first request. Calling it again changes the headers of every later
     * request.
     */
    public void init(String appId, String pwd) {
        mAppId = appId;
        mPwd = pwd;
    }

    public void addLoginListener(BLAccountLoginListener listener) {
        mListeners.add(listener);
    }

    /**
     * Without a file the param goes as a plain JSON post; with one it is the text part of a
     * multipart post. Either way a succeeded answer becomes the session.
     */
    public BLLoginResult regist(BLRegistParam param, File file) {
        return login(file == null ? post("regist", param, BLLoginResult.class)
                : parse(AccountHttp.postMultipart(url("regist"), headers(), JSON.toJSONString(param), file, TIMEOUT),
                BLLoginResult.class));
    }

    public BLBaseResult sendRegVCode(VerifyCodeParam param) {
        return post("regcode", param, BLBaseResult.class);
    }

    public BLBaseResult sendFastLoginVCode(VerifyCodeParam param) {
        return post("fastlogincode", param, BLBaseResult.class);
    }

    /**
     * The seconds are multiplied as a long, so large limits do not overflow int; 3,000,000 s gives
     * 3e9 ms. The test is strict: for a limit of 60, the session is expired at 60001 ms after
     * login but not at 60000.
     */
    public boolean isLoginExpired(int expiredTimeSeconds) {
        return mLogin == null || System.currentTimeMillis() - mLoginTime > expiredTimeSeconds * 1000L;
    }

    public BLLoginResult fastLogin(String account, String vCode, String countryCode, boolean setPassword) {
        // The body keys keep this order, and setpassword is sent as a JSON boolean, not a string.
        return login(post("fastlogin", json("account", account, "code", vCode, "countrycode", countryCode,
                "setpassword", setPassword), BLLoginResult.class));
    }

    public BLBaseResult setFastLoginPassword(ContactChangeParams param) {
        return post("fastloginpassword", param, BLBaseResult.class);
    }

    public BLBaseResult sendFastLoginPasswordVCode(VerifyCodeParam param) {
        return post("fastloginpasswordcode", param, BLBaseResult.class);
    }

    /**
     * Returns the kept session, or null before any succeeded login; no request is made.
     */
    public BLLoginResult isLoginSuccess() {
        return mLogin;
    }

    /**
     * Takes a session kept from an earlier run as the current login, without asking the server.
     */
    public BLLoginResult localLogin(BLLoginResult loginResult) {
        // The session is kept only when succeed() is true. Listeners fire as they do for a server
        // login, and the login time resets to now, so expiry counts from this call.
        return login(loginResult);
    }

    public BLLoginResult login(LoginParam param) {
        return login(post("login", param, BLLoginResult.class));
    }

    public BLLoginResult retrievePassword(RetrievePasswordParam param) {
        // A succeeded answer here also becomes the session and notifies the listeners.
        return login(post("retrievepassword", param, BLLoginResult.class));
    }

    public BLBaseResult sendRetrieveVCode(VerifyCodeParam param) {
        return post("retrievecode", param, BLBaseResult.class);
    }

    public BLBaseResult sendModifyVCode(VerifyCodeParam param) {
        return post("modifycode", param, BLBaseResult.class);
    }

    public BLBaseResult modifyPhoneOrEmail(ContactChangeParams param) {
        return post("modifycontact", param, BLBaseResult.class);
    }

    public BLBaseResult checkUserPassword(String password) {
        return post("checkpassword", json("password", password), BLBaseResult.class);
    }

    public BLBaseResult modifyPassword(ModifyPasswordParam param) {
        return post("modifypassword", param, BLBaseResult.class);
    }

    public BLBaseResult modifyUserNickname(NicknameParam param) {
        return post("modifynickname", param, BLBaseResult.class);
    }

    public BLModifyUserIconResult modifyUserIcon(TokenParam param, File picdata) {
        // A null param is replaced by an empty TokenParam, so the text part is still a JSON
        // object. The answer is not passed to login().
        String text = JSON.toJSONString(param == null ? new TokenParam() : param);
        return parse(AccountHttp.postMultipart(url("modifyicon"), headers(), text, picdata, TIMEOUT),
                BLModifyUserIconResult.class);
    }

    public BLBaseResult modifyUserGenderBirthday(String gender, String birthday) {
        // The gender is sent under the key "sex".
        return post("modifygenderbirthday", json("sex", gender, "birthday", birthday), BLBaseResult.class);
    }

    public BLGetUserInfoResult getUserInfo(UserInfoParam param) {
        return post("userinfo", param, BLGetUserInfoResult.class);
    }

    public BLBaseResult sendDestroyCode(String account, String countryCode) {
        return post("destroycode", json("account", account, "countrycode", countryCode), BLBaseResult.class);
    }

    public BLBaseResult destroyAccount(String account, String password, String code) {
        return post("destroy", json("account", account, "password", password, "code", code), BLBaseResult.class);
    }

    public BLGetUserPhoneAndEmailResult getUserPhoneAndEmail() {
        // An empty JSONObject serialises to {}, so the server gets an empty object as the body.
        return post("phoneandemail", new JSONObject(), BLGetUserPhoneAndEmailResult.class);
    }

    public BLLoginResult oauthLogin(String oauthId, String openid, String accessToken, String refreshToken,
                                    String expiresIn, String accountId) {
        return login(post("oauthlogin", oauth(oauthId, openid, accessToken, refreshToken, expiresIn, accountId),
                BLLoginResult.class));
    }

    public BLLoginResult oauthByIhc(String code) {
        return login(post("oauthbyihc", json("code", code), BLLoginResult.class));
    }

    public BLOauthResult queryIhcAccessToken(String clientId, String clientSecret, String code, String appId) {
        return post("ihcaccesstoken", json("client_id", clientId, "client_secret", clientSecret, "code", code,
                "appid", appId), BLOauthResult.class);
    }

    public BLBaseResult bindOauthAccount(String oauthId, String openid, String accessToken, String refreshToken,
                                         String expiresIn, String accountId, String company) {
        JSONObject body = oauth(oauthId, openid, accessToken, refreshToken, expiresIn, accountId);
        // Same six fields as oauthLogin, with company added last.
        body.put("company", company);
        return post("bindoauth", body, BLBaseResult.class);
    }

    public BLBindInfoResult queryOauthBindInfo() {
        return post("oauthbindinfo", new JSONObject(), BLBindInfoResult.class);
    }

    public BLBaseResult unbindOauthAccount(String oauthId, String openid, String accessToken) {
        return post("unbindoauth", json("oauthid", oauthId, "openid", openid, "access_token", accessToken),
                BLBaseResult.class);
    }

    public BLOauthResult refreshAccessToken(String refreshToken, String appId, String code) {
        return post("refreshaccesstoken", json("refresh_token", refreshToken, "appid", appId, "code", code),
                BLOauthResult.class);
    }

    public BLLoginResult thirdAuth(String usertoken, String localPlatform) {
        return login(post("thirdauth", json("usertoken", usertoken, "platform", localPlatform), BLLoginResult.class));
    }

    public BLBaseResult destroyUnBindAccount() {
        return post("destroyunbind", new JSONObject(), BLBaseResult.class);
    }

    /**
     * Shared body of oauthLogin and bindOauthAccount, with its keys in this order.
     */
    private static JSONObject oauth(String oauthId, String openid, String accessToken, String refreshToken,
                                    String expiresIn, String accountId) {
        return json("oauthid", oauthId, "openid", openid, "access_token", accessToken,
                "refresh_token", refreshToken, "expires_in", expiresIn, "accountid", accountId);
    }

    /**
     * Arguments alternate key and value, and the keys must be Strings. An odd count fails at
     * pairs[i + 1] with an index error. JSONObject(true) keeps insertion order, so json("a", 1,
     * "b", 2) serialises to {"a":1,"b":2}.
     */
    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private <T extends BLBaseResult> T post(String path, Object body, Class<T> cls) {
        // The headers are rebuilt on each call, so a login made between two calls is carried by
        // the next one.
        return parse(AccountHttp.postJson(url(path), headers(), JSON.toJSONString(body), TIMEOUT), cls);
    }

    /**
     * Null when the server could not be reached or did not answer in JSON.
     */
    private static <T extends BLBaseResult> T parse(String text, Class<T> cls) {
        try {
            // Any runtime failure while parsing, such as malformed text, also yields null. Callers
            // must therefore check for null before calling succeed().
            return text == null ? null : JSON.parseObject(text, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String url(String path) {
        // For example, "login" becomes the account base URL followed by "/account/login".
        return BLApiUrls.Account.getUrlBase() + "/account/" + path;
    }

    private Map<String, String> headers() {
        // A fresh map per call. The userid and loginsession headers are added only after a
        // succeeded login.
        Map<String, String> headers = new HashMap<>();
        headers.put("companyid", mAppId);
        headers.put("licenseid", mPwd);
        if (mLogin != null) {
            headers.put("userid", mLogin.getUserid());
            headers.put("loginsession", mLogin.getLoginsession());
        }
        return headers;
    }

    private BLLoginResult login(BLLoginResult result) {
        // Null or failed results pass through unchanged and leave any earlier session in place.
        // Listeners run synchronously on the calling thread, in the order they were added, before
        // the result is returned.
        if (result != null && result.succeed()) {
            mLogin = result;
            mLoginTime = System.currentTimeMillis();
            for (BLAccountLoginListener listener : mListeners) {
                listener.onLogin(result);
            }
        }
        return result;
    }
}
