package cn.com.broadlink.account.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * Account server answer with the OAuth accounts bound to the user.
 */
public class BLBindInfoResult extends BLBaseResult {

    public String bindinfo;
}
