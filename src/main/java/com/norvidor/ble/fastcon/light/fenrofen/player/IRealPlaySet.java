package com.norvidor.ble.fastcon.light.fenrofen.player;

/**
 * Listeners and orientation watcher a live player takes from its screen.
 */
public interface IRealPlaySet {
    void setOrientationWatcher(ScreenOrientationWatcher watcher);

    void setRecordListener(OnRecordListener listener);

    void setPreviewListener(OnPreviewListener listener);
}
