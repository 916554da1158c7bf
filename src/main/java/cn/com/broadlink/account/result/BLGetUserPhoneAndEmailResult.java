package cn.com.broadlink.account.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * Account server answer with the user's phone and email.
 */
public class BLGetUserPhoneAndEmailResult extends BLBaseResult {

    public String phone;

    public String email;
}
