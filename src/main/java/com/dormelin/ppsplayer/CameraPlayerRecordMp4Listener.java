package com.dormelin.ppsplayer;

/**
 * Told when an MP4 recording ends by itself; a positive code is a finished file.
 */
public interface CameraPlayerRecordMp4Listener {
    void RecordMp4Interrupt(int code);
}
