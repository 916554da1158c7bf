package com.norvidor.ble.fastcon.light.ui.push.bean;

import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;

import java.util.List;

/**
 * Asks for the notification history of the given subscription keys; num picks what is asked
 * for (the sensor type index of the history screen).
 */
public class BLPushParamHistoryQuery {
    public String userid;
    public List<String> sids;
    public int num;

    public BLPushParamHistoryQuery(List<String> sids, int num) {
        this.userid = BLPushHelper.getInstance().getPushUid();
        this.sids = sids;
        this.num = num;
    }
}
