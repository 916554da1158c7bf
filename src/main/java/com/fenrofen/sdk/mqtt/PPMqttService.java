/*
 * Keeps one MQTT link over Paho's MqttAsyncClient. Builder writes the connect options, server URL
 * and client id. build creates the client with in-memory persistence, so nothing queued outlives
 * the process. connect registers a Paho callback that forwards lost links, messages and delivery
 * notices, then starts connecting and reports the result to the same MqttCallBack. subscribe and
 * disconnect act only while the client reports itself connected, and close releases the client.
 */
package com.fenrofen.sdk.mqtt;

import android.content.Context;

import com.fenrofen.sdk.utils.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

import javax.net.SocketFactory;

/**
 * One MQTT link over Paho's async client, built with {@link Builder}; all events go to one
 * {@link MqttCallBack}.
 */
public class PPMqttService {
    private static final String TAG = "PPMqttService";

    /**
     * Every builder setting except the server URL and client id is stored here, and connect hands
     * the options to Paho as they are.
     */
    private final MqttConnectOptions mOptions = new MqttConnectOptions();
    private String mServerUrl;
    private String mClientId;
    private MqttAsyncClient mClient;
    private MqttCallBack mCallBack;

    /**
     * Private, so instances come only from Builder.
     */
    private PPMqttService() {
    }

    /** Collects the link settings; build makes the service. */
    public static class Builder {
        private final PPMqttService service = new PPMqttService();

        public Builder autoReconnect(boolean autoReconnect) {
            service.mOptions.setAutomaticReconnect(autoReconnect);
            return this;
        }

        public Builder clientId(String clientId) {
            service.mClientId = clientId;
            return this;
        }

        public Builder serverUrl(String serverUrl) {
            service.mServerUrl = serverUrl;
            return this;
        }

        public Builder keepAliveInterval(int seconds) {
            service.mOptions.setKeepAliveInterval(seconds);
            return this;
        }

        public Builder userName(String userName) {
            service.mOptions.setUserName(userName);
            return this;
        }

        public Builder passWord(String passWord) {
            // A null password becomes an empty char array instead of being passed to Paho as null.
            service.mOptions.setPassword(passWord == null ? new char[0] : passWord.toCharArray());
            return this;
        }

        public Builder cleanSession(boolean cleanSession) {
            service.mOptions.setCleanSession(cleanSession);
            return this;
        }

        public Builder timeOut(int seconds) {
            service.mOptions.setConnectionTimeout(seconds);
            return this;
        }

        public Builder socketFactory(SocketFactory factory) {
            service.mOptions.setSocketFactory(factory);
            return this;
        }

        public PPMqttService build(Context context) {
            try {
                // The client is created only here, from whatever server URL and client id have
                // been set, so those two must be given before build.
                service.mClient = new MqttAsyncClient(service.mServerUrl, service.mClientId, new MemoryPersistence());
            } catch (MqttException | IllegalArgumentException e) {
                Logger.e(TAG, "client not created: " + e);
            }
            return service;
        }
    }

    /** Connects; a client that could not be made reports connectFailed at once. */
    public void connect(MqttCallBack callBack) {
        mCallBack = callBack;
        if (mClient == null) {
            callBack.connectFailed(null, new MqttException(MqttException.REASON_CODE_CLIENT_EXCEPTION));
            return;
        }
        // The callback is registered before connecting, so a message or a lost link right after
        // the connect completes already has a receiver.
        mClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                mCallBack.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // Payload bytes are decoded as UTF-8, and the message's own QoS is passed on.
                mCallBack.messageArrived(topic, new String(message.getPayload(), StandardCharsets.UTF_8), message.getQos());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                mCallBack.deliveryComplete(token);
            }
        });
        try {
            mClient.connect(mOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    // Success and failure are reported on Paho's threads, not on the caller's
                    // thread.
                    mCallBack.connectSuccess(token);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    mCallBack.connectFailed(token, exception);
                }
            });
        } catch (MqttException | RuntimeException e) {
            // Exceptions thrown at once by connect go to the same connectFailed as asynchronous
            // failures.
            callBack.connectFailed(null, e);
        }
    }

    public boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }

    public void subscribe(String[] topics, int[] qos) {
        // When not connected, the request is dropped without a subscribeFailed call. topics[i] is
        // subscribed at qos[i], so the two arrays must have the same length.
        if (!isConnected()) {
            return;
        }
        try {
            mClient.subscribe(topics, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    if (mCallBack != null) {
                        mCallBack.subscribeSuccess(token);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    if (mCallBack != null) {
                        mCallBack.subscribeFailed(token, exception);
                    }
                }
            });
        } catch (MqttException e) {
            if (mCallBack != null) {
                mCallBack.subscribeFailed(null, e);
            }
        }
    }

    public void disconnect() {
        // Only a connected client is disconnected. The client object is kept, so connect can run
        // again afterwards, whereas close is the final release.
        if (isConnected()) {
            try {
                mClient.disconnect();
            } catch (MqttException e) {
                Logger.e(TAG, "disconnect: " + e);
            }
        }
    }

    public void close() {
        // After close the client cannot connect again. Paho refuses to close a client that is
        // still connected, and that exception is only logged, so disconnect belongs before close.
        if (mClient != null) {
            try {
                mClient.close();
            } catch (MqttException e) {
                Logger.e(TAG, "close: " + e);
            }
        }
    }
}
