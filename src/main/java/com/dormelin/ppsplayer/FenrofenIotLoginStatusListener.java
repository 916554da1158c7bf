package com.dormelin.ppsplayer;

/**
 * Receives the login status codes of the IOT channel.
 */
public interface FenrofenIotLoginStatusListener {
    void onFenrofenIotLoginStatusListener(int status);
}
