package com.fenrofen.sdk.listener;

/**
 * Microphone volume while talking to a camera, or the failure of the talk.
 */
public interface FenrofenDeviceTalkVolumeListener {
    void onTalkVolume(int volume);

    void onFailed(String msg);
}
