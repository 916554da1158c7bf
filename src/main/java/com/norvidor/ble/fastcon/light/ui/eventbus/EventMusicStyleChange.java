package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when the music rhythm style changes.
 */
public class EventMusicStyleChange {
}
