package cn.com.broadlink.base;

/**
 * Replacement for the base SDK's login listener (not served): told of each successful login.
 */
public interface BLAccountLoginListener {

    void onLogin(BLLoginResult result);
}
