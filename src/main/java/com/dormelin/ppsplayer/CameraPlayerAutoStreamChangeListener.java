package com.dormelin.ppsplayer;

/**
 * Told when the player switched the stream level by itself.
 */
public interface CameraPlayerAutoStreamChangeListener {
    void onStreamChange(int level);
}
