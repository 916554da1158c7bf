package com.norvidor.ble.fastcon.light.fenrofen.player;

/**
 * Told when SD card playback starts or stops.
 */
public interface OnPlaybackListener {
    void onPlaybackChanged(boolean isPlaying);
}
