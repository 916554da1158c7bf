package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.RoomInfo;

/**
 * Posted when a room is saved.
 */
public class EventRoomChange {
    public RoomInfo mRoomInfo;

    public EventRoomChange(RoomInfo mRoomInfo) {
        this.mRoomInfo = mRoomInfo;
    }
}
