package com.norvidor.ble.fastcon.light.ui.dev.ota.type0917.event;

/**
 * A step of the 0917 firmware update: type says which (see BleOTA), number carries progress.
 */
public class BleMessageEvent {
    public int type;
    public int number;

    public BleMessageEvent(int type, int number) {
        this.type = type;
        this.number = number;
    }
}
