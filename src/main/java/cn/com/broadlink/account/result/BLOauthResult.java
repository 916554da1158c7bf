package cn.com.broadlink.account.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * Account server answer with an OAuth access token.
 */
public class BLOauthResult extends BLBaseResult {

    public String access_token;

    public String refresh_token;

    public int expires_in;
}
