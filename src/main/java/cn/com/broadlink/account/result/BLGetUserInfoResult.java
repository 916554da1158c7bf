package cn.com.broadlink.account.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * Account server answer with the requested user information fields.
 */
public class BLGetUserInfoResult extends BLBaseResult {

    public String info;
}
