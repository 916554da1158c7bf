package com.fenrofen.sdk.mqtt;

/**
 * The app's receiver of camera cloud pushes: each message with its msgid, and the notice that
 * the account was signed in elsewhere (msgid 104).
 */
public interface MqttMessageCallback {
    void onMessage(int msgId, String message);

    void onOffsiteLogin(String message);
}
