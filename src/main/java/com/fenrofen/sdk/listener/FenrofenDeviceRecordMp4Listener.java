package com.fenrofen.sdk.listener;

/**
 * Told when an MP4 recording ends by itself; a positive code is a finished file.
 */
public interface FenrofenDeviceRecordMp4Listener {
    void RecordMp4Interrupt(int code);
}
