package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

/**
 * Posted when a gateway is deleted; null when no gateway is left on record.
 */
public class EventGatewayDelete {
    public DeviceInfo mDevInfo;

    public EventGatewayDelete(DeviceInfo mDevInfo) {
        this.mDevInfo = mDevInfo;
    }
}
