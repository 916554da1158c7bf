package cn.com.broadlink.account.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * Account server answer with the new icon's path.
 */
public class BLModifyUserIconResult extends BLBaseResult {

    public String icon;
}
