package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when the music play list has been replaced.
 */
public class EventMusicPlayListChange {
}
