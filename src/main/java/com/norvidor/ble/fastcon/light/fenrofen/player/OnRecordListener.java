package com.norvidor.ble.fastcon.light.fenrofen.player;

/**
 * Told when recording to a file starts or stops.
 */
public interface OnRecordListener {
    void onRecord(boolean isRecording);
}
