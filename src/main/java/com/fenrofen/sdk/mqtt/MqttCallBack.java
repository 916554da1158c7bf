package com.fenrofen.sdk.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Events of one MQTT link: messages, connect and subscribe results, loss of the link.
 */
public interface MqttCallBack {
    void messageArrived(String topic, String msg, int qos);

    void connectionLost(Throwable throwable);

    void connectSuccess(IMqttToken token);

    void connectFailed(IMqttToken token, Throwable throwable);

    void subscribeSuccess(IMqttToken token);

    void subscribeFailed(IMqttToken token, Throwable throwable);

    void deliveryComplete(IMqttDeliveryToken token);
}
