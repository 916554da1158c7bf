package com.norvidor.ble.fastcon.light.fenrofen.player;

import com.fenrofen.sdk.bean.VideoTimeRecord;

/**
 * Controls laid over the SD card player: time line, play/pause and the state the player reports.
 */
public interface IBackController extends IBackPlayer {
    void associate(IBackPlayer player);

    void addOrientationWatcher(ScreenOrientationWatcher watcher);

    void beginPlayback(VideoTimeRecord record);

    void setPlayState(boolean isPlaying);

    void notifySeekTime(int currentTime);

    void syncRecordState(boolean isRecording);

    void detach();
}
