package com.norvidor.ble.fastcon.light.ui.radar24g;

import cn.com.broadlink.blelight.bean.BLERadar24GAllInfo;

/**
 * Carries an edited 2.4G radar time-span setting; a null timerAllInfo is ignored.
 */
public class EventRadar24gTimeSpanSettingChanged {
    public BLERadar24GAllInfo timerAllInfo;

    public EventRadar24gTimeSpanSettingChanged(BLERadar24GAllInfo timerAllInfo) {
        this.timerAllInfo = timerAllInfo;
    }
}
