package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when the room list changes; needUpload asks for the data to be uploaded.
 */
public class EventRoomListChange {
    public boolean needUpload = true;

    public EventRoomListChange() {
    }

    public EventRoomListChange(boolean needUpload) {
        this.needUpload = needUpload;
    }
}
