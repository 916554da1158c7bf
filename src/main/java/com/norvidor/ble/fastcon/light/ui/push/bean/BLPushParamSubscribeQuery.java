package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;

/**
 * Asks which notifications this phone is subscribed to.
 */
public class BLPushParamSubscribeQuery {
    public String userid;

    public BLPushParamSubscribeQuery() {
        this.userid = BLPushHelper.getInstance().getPushUid();
    }
}
