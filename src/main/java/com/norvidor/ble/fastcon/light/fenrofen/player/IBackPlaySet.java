package com.norvidor.ble.fastcon.light.fenrofen.player;

/**
 * Listeners and orientation watcher an SD card player takes from its screen.
 */
public interface IBackPlaySet {
    void setOrientationWatcher(ScreenOrientationWatcher watcher);

    void setRecordListener(OnRecordListener listener);

    void setPlaybackListener(OnPlaybackListener listener);
}
