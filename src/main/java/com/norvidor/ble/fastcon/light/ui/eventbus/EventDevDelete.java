/*
 * Carries the deleted devices to subscribers. The single-device constructor wraps its device in a
 * new one-element list. The list constructor stores the caller's list itself, not a copy.
 */
package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted when devices are deleted, with the deleted devices.
 */
public class EventDevDelete {
    public List<DeviceInfo> devList;

    public EventDevDelete(DeviceInfo devInfo) {
        this.devList = new ArrayList<>();
        this.devList.add(devInfo);
    }

    public EventDevDelete(List<DeviceInfo> devList) {
        this.devList = devList;
    }
}
