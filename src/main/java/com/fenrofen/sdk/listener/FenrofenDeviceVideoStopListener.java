package com.fenrofen.sdk.listener;

/**
 * Told when a preview or playback stream closes, with the reason.
 */
public interface FenrofenDeviceVideoStopListener {
    void onVideoClosed(int reason);
}
