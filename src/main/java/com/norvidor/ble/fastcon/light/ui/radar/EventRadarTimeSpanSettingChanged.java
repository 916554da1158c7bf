/*
 * Event carrying an edited timer setting; the activity adopts it only when it is non-null.
 */
package com.norvidor.ble.fastcon.light.ui.radar;

import cn.com.broadlink.blelight.bean.BLEWorkTimerAllInfo;

public class EventRadarTimeSpanSettingChanged {
    public           BLEWorkTimerAllInfo       timerAllInfo;

    public EventRadarTimeSpanSettingChanged(BLEWorkTimerAllInfo timerAllInfo) {
        this.timerAllInfo = timerAllInfo;
    }
}
