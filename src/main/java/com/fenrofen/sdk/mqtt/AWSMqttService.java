/*
 * Keeps one MQTT link to AWS IoT that signs in with Cognito credentials. Builder fills in the
 * settings. initAWSMobileClient must then run, and its ready listener fire, before connect,
 * because connect uses the credentials provider that initAWSMobileClient creates. connect maps the
 * AWS manager's status changes onto MqttCallBack calls, using mConnected to tell a lost link from
 * a failed connect. subscribe and disconnect act on the manager only once connect has created it.
 */
package com.fenrofen.sdk.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttSubscriptionStatusCallback;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.AttachPolicyRequest;
import com.fenrofen.sdk.utils.Logger;

import java.nio.charset.StandardCharsets;

/**
 * One MQTT link to AWS IoT with Cognito credentials, built with {@link Builder}; events go to a
 * {@link MqttCallBack} like those of {@link PPMqttService}.
 */
public class AWSMqttService {
    private static final String TAG = "AWSMqttService";

    /** Told once the Cognito identity is known and its policy attached, so connect may run. */
    public interface AWSReadyListener {
        void ready();
    }

    private Context mContext;
    private boolean mAutoReconnect;
    private String mClientId;
    private String mEndpoint;
    private String mCognitoPoolId;
    private String mCognitoRegion;
    private String mIotPolicyName;
    /**
     * Passed to the manager's setKeepAlive; it is 15 unless the builder sets another value.
     */
    private int mKeepAlive = 15;
    private boolean mCleanSession;
    private int mTimeOut = 30;
    private AWSReadyListener mReadyListener;
    private CognitoCachingCredentialsProvider mCredentials;
    private AWSIotMqttManager mManager;
    private MqttCallBack mCallBack;
    /**
     * Volatile because it is written from the manager's status callback and read by isConnected
     * from any thread. It also records whether a link was up before a ConnectionLost status
     * arrives.
     */
    private volatile boolean mConnected;

    /** Collects the link settings; build makes the service. */
    public static class Builder {
        /**
         * Each builder fills a single service instance, so calling build twice returns the same
         * object.
         */
        private final AWSMqttService s = new AWSMqttService();

        public Builder autoReconnect(boolean v) {
            s.mAutoReconnect = v;
            return this;
        }

        public Builder clientId(String v) {
            s.mClientId = v;
            return this;
        }

        public Builder endpoint(String v) {
            s.mEndpoint = v;
            return this;
        }

        public Builder cognitoPoolId(String v) {
            s.mCognitoPoolId = v;
            return this;
        }

        public Builder cognitoRegion(String v) {
            s.mCognitoRegion = v;
            return this;
        }

        public Builder iotPolicyName(String v) {
            s.mIotPolicyName = v;
            return this;
        }

        public Builder keepAliveInterval(int v) {
            s.mKeepAlive = v;
            return this;
        }

        public Builder cleanSession(boolean v) {
            s.mCleanSession = v;
            return this;
        }

        public Builder timeOut(int v) {
            s.mTimeOut = v;
            return this;
        }

        public Builder readyListener(AWSReadyListener v) {
            s.mReadyListener = v;
            return this;
        }

        public AWSMqttService build(Context context) {
            s.mContext = context;
            return s;
        }
    }

    /**
     * Gets the Cognito identity and attaches the IoT policy to it off the main thread, then tells
     * the ready listener on the main thread. Failures are logged and the listener is not told.
     */
    public void initAWSMobileClient() {
        new Thread(() -> {
            try {
                // Regions.fromName throws IllegalArgumentException for an unknown region name.
                // Like any other failure in this block, it is only logged, and ready is never
                // called.
                Regions regions = Regions.fromName(mCognitoRegion);
                mCredentials = new CognitoCachingCredentialsProvider(mContext, mCognitoPoolId, regions);
                // getIdentityId can make a network call to Cognito when no identity is cached,
                // which is why this block runs on its own thread.
                String identityId = mCredentials.getIdentityId();
                AWSIotClient iotClient = new AWSIotClient(mCredentials);
                iotClient.setRegion(Region.getRegion(regions));
                // The policy is attached before ready is posted, so a connect started from ready
                // runs after the attach has returned.
                iotClient.attachPolicy(new AttachPolicyRequest().withPolicyName(mIotPolicyName).withTarget(identityId));
                if (mReadyListener != null) {
                    // The listener runs on the main thread, not on this worker thread.
                    new Handler(Looper.getMainLooper()).post(mReadyListener::ready);
                }
            } catch (Exception e) {
                Logger.e(TAG, "init failed: " + e);
            }
        }).start();
    }

    public void connect(MqttCallBack callBack) {
        // Stored first because the status callback and subscribe report through this field, not
        // through the parameter.
        mCallBack = callBack;
        try {
            mManager = new AWSIotMqttManager(mClientId, mEndpoint);
            mManager.setAutoReconnect(mAutoReconnect);
            mManager.setKeepAlive(mKeepAlive);
            mManager.setCleanSession(mCleanSession);
            mManager.connect(mCredentials, (status, throwable) -> {
                // Only Connected and ConnectionLost are mapped; any other status produces no
                // callback.
                if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                    mConnected = true;
                    mCallBack.connectSuccess(null);
                } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost) {
                    // Connected followed by ConnectionLost gives connectionLost. A ConnectionLost
                    // with no Connected before it gives connectFailed.
                    boolean was = mConnected;
                    mConnected = false;
                    if (was) {
                        mCallBack.connectionLost(throwable);
                    } else {
                        mCallBack.connectFailed(null, throwable);
                    }
                }
            });
        } catch (Exception e) {
            mConnected = false;
            // Exceptions thrown while creating or starting the manager reach the same
            // connectFailed as asynchronous failures.
            callBack.connectFailed(null, e);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void subscribe(String topic, AWSIotMqttQos qos) {
        // Before connect there is no manager, so the call is dropped without a subscribeFailed
        // callback.
        if (mManager == null) {
            return;
        }
        try {
            mManager.subscribeToTopic(topic, qos, new AWSIotMqttSubscriptionStatusCallback() {
                @Override
                public void onSuccess() {
                    mCallBack.subscribeSuccess(null);
                }

                @Override
                public void onFailure(Throwable exception) {
                    mCallBack.subscribeFailed(null, exception);
                }
            }, (t, data) -> mCallBack.messageArrived(t, new String(data, StandardCharsets.UTF_8), qos == AWSIotMqttQos.QOS1 ? 1 : 0));
        } catch (Exception e) {
            mCallBack.subscribeFailed(null, e);
        }
    }

    public void disconnect() {
        // Cleared first so isConnected reports false even when the manager's disconnect throws.
        mConnected = false;
        if (mManager != null) {
            try {
                mManager.disconnect();
            } catch (Exception e) {
                Logger.e(TAG, "disconnect: " + e);
            }
        }
    }
}
