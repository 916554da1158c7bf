package com.norvidor.ble.fastcon.light.fenrofen.event;

/**
 * Posted when the camera account has logged in, so screens reload the camera list.
 */
public class OnCameraLoginEvent {
    public boolean success;

    public OnCameraLoginEvent(boolean success) {
        this.success = success;
    }
}
