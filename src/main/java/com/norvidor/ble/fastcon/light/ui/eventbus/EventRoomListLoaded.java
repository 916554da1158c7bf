package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when the room list of the family has been loaded.
 */
public class EventRoomListLoaded {
}
