package com.fenrofen.sdk.listener;

/**
 * Told when a playback seek has completed.
 */
public interface FenrofenDeviceVideoSeekListener {
    void onVideoSeek();
}
