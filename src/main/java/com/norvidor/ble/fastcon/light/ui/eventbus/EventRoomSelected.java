package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.RoomInfo;

/**
 * Posted when a room is selected; fromHashCode is the hash code of the page that selected it.
 */
public class EventRoomSelected {
    public RoomInfo roomInfo;
    public int fromHashCode;

    public EventRoomSelected(RoomInfo roomInfo, int fromHashCode) {
        this.roomInfo = roomInfo;
        this.fromHashCode = fromHashCode;
    }
}
