package com.norvidor.ble.fastcon.light.ui.eventbus;

import cn.com.broadlink.blelight.bean.BLECycleSceneInfo;

/**
 * Carries the cycle scene edited on a settings screen.
 */
public class EventCycleSceneChange {
    public BLECycleSceneInfo info;

    public EventCycleSceneChange(BLECycleSceneInfo info) {
        this.info = info;
    }
}
