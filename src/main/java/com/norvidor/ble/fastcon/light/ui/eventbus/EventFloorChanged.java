package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when the current floor changes.
 */
public class EventFloorChanged {
}
