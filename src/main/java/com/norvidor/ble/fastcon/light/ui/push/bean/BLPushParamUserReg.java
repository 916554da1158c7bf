/*
 * Gathers what the push service needs to register this phone: user id, push type, token and tag
 * code from the BLPushHelper singleton, plus the stored app language. All are read once, in the
 * constructor, so a token the helper gets later is not in an already built object.
 */
package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;

/**
 * Registers this phone's push channel (type, token, tag code) for the user.
 */
public class BLPushParamUserReg {
    public String userid;
    public String pushtype;
    public String pushtoken;
    public String tagcode;
    public String language;

    public BLPushParamUserReg() {
        BLPushHelper helper = BLPushHelper.getInstance();
        this.userid = helper.getPushUid();
        this.pushtype = helper.getPushType();
        this.pushtoken = helper.getPushToken();
        this.tagcode = helper.getPushTagCode();
        this.language = StorageHelper.readLang();
    }
}
