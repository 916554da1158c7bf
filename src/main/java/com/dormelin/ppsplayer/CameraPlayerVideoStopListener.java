package com.dormelin.ppsplayer;

/**
 * Told when a preview or playback stream closes.
 */
public interface CameraPlayerVideoStopListener {
    void onCameraPlayerVideoClosed(int errCode);
}
