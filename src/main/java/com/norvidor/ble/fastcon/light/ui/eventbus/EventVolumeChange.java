package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when the media volume changes.
 */
public class EventVolumeChange {
}
