package com.norvidor.ble.fastcon.light.fenrofen.event;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

/**
 * Asks the main screen to open the live view of a camera device.
 */
public class OnCameraOpenEvent {
    public DeviceInfo deviceInfo;

    public OnCameraOpenEvent(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
