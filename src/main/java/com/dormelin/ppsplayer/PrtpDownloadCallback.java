package com.dormelin.ppsplayer;

/**
 * Receives the chunks of a source downloaded from a camera, then success or failure.
 */
public interface PrtpDownloadCallback {
    void onStart();

    void onDataCallback(int progress, byte[] data);

    void onSuccess();

    void onFail(int code, String msg);
}
