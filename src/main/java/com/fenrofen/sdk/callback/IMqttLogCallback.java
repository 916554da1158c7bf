package com.fenrofen.sdk.callback;

/**
 * Log of the MQTT link: connect attempts, losses, successes and failures, per iot type.
 */
public interface IMqttLogCallback {
    void startConnect(String clientId, String token, int iotType);

    void connectionLost(String log, int iotType);

    void connectSuccess(String log, int iotType);

    void connectFailed(String token, String log, int iotType);
}
