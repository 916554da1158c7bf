package com.norvidor.ble.fastcon.light.ui.eventbus;

/**
 * Posted when the scan of the local music files has ended.
 */
public class EventMediaScanFinish {
}
