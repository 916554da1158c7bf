package com.dormelin.ppsplayer;

/**
 * Receives the microphone volume while talking to a camera.
 */
public interface CameraPlayerRecordVolumeListener {
    void onCameraPlayerRecordvolume(int volume);
}
