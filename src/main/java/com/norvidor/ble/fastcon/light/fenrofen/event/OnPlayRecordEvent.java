package com.norvidor.ble.fastcon.light.fenrofen.event;

import com.fenrofen.sdk.bean.VideoTimeRecord;

/**
 * A recording tapped in the SD card history list, to be played.
 */
public class OnPlayRecordEvent {
    public VideoTimeRecord mRecordFile;

    public OnPlayRecordEvent(VideoTimeRecord recordFile) {
        this.mRecordFile = recordFile;
    }
}
