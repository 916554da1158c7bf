package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;

/**
 * Subscribes (or unsubscribes) this phone to one device's notifications.
 */
public class BLPushParamSubscribeAddOrDel {
    public String userid;
    public String subkey;

    public BLPushParamSubscribeAddOrDel(String subkey) {
        this.userid = BLPushHelper.getInstance().getPushUid();
        this.subkey = subkey;
    }
}
