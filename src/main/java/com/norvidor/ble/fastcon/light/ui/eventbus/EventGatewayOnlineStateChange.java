package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

/**
 * Posted when the online state of a gateway has been read from the cloud.
 */
public class EventGatewayOnlineStateChange {
    public DeviceInfo mDevInfo;
    public int state;

    public EventGatewayOnlineStateChange(DeviceInfo devInfo, int state) {
        this.mDevInfo = devInfo;
        this.state = state;
    }
}
