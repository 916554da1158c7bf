package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when an automation of the room roomId has been saved or deleted.
 */
public class EventIftttChanged {
    public int roomId;

    public EventIftttChanged(int roomId) {
        this.roomId = roomId;
    }
}
