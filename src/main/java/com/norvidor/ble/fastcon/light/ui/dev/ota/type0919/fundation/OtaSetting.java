package com.norvidor.ble.fastcon.light.ui.dev.ota.type0919.fundation;

/**
 * What a 0919 firmware update sends: the firmware bytes.
 */
public class OtaSetting {
    private byte[] firmwareData;

    public void setFirmwareData(byte[] firmwareData) {
        this.firmwareData = firmwareData;
    }

    public byte[] getFirmwareData() {
        return firmwareData;
    }
}
