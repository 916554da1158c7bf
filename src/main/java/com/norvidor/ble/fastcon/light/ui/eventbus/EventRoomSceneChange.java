package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;

/**
 * Posted when a scene of a room is saved or deleted.
 */
public class EventRoomSceneChange {
    public RoomSceneInfo roomSceneInfo;

    public EventRoomSceneChange(RoomSceneInfo roomSceneInfo) {
        this.roomSceneInfo = roomSceneInfo;
    }
}
