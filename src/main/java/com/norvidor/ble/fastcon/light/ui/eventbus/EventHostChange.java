package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when the cloud server (region) changes.
 */
public class EventHostChange {
}
