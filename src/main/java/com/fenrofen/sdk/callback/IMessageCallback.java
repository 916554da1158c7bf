package com.fenrofen.sdk.callback;

/**
 * Receives each message pushed over MQTT, as JSON text.
 */
public interface IMessageCallback {
    void messageArrived(String message);
}
