package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Asks the rhythm page to pause its microphone recording.
 */
public class EventPauseAudioRecord {
}
