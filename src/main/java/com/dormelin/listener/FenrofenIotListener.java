package com.dormelin.listener;

/**
 * Receives every result the IOT channel reports, before login status handling.
 */
public interface FenrofenIotListener {
    void onReceived(int type, String message, int errCode);
}
