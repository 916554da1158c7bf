package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

/**
 * Posted when a device is saved (the device) or devices change (null). needUpload asks for the
 * data to be uploaded, needUpdatePush for the push settings to be refreshed.
 */
public class EventDevChange {
    public DeviceInfo mDevInfo;
    public boolean needUpload = true;
    public boolean needUpdatePush;

    public EventDevChange(DeviceInfo devInfo) {
        this.mDevInfo = devInfo;
    }

    public EventDevChange(DeviceInfo devInfo, boolean needUpdatePush) {
        this.mDevInfo = devInfo;
        this.needUpdatePush = needUpdatePush;
    }

    public EventDevChange(DeviceInfo devInfo, boolean needUpload, boolean needUpdatePush) {
        this.mDevInfo = devInfo;
        this.needUpload = needUpload;
        this.needUpdatePush = needUpdatePush;
    }
}
