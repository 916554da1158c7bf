/*
 * Keeps one shared set of MQTT connections for the logged-in user, with three independent
 * channels: type 1 (the Ali service, built on PPMqttService), type 2 (AWS IoT through
 * AWSMqttService) and type 3 (the Fenrofen service, also on PPMqttService). A caller enters
 * through addConnectIot, which builds a client, resets that channel's retry counters and posts a
 * connect runnable to that channel's Handler. The runnable calls connect with a shared callback
 * object, and each callback schedules the next step. Success subscribes to topics, failure or loss
 * schedules a delayed retry, and lost links may first refresh the token or run check1023. Incoming
 * messages pass through messageArrived, which drops stale ones and forwards the rest to the SDK
 * callback. The isLoginOut flag, set by disConnectService() or by a "104" message, blocks every
 * retry path until a later build or a successful connect clears it.
 */
package com.fenrofen.sdk.mqtt;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.fenrofen.sdk.FenrofenSdk;
import com.fenrofen.sdk.FenrofenSmartSdk;
import com.fenrofen.sdk.FenrofenUser;
import com.fenrofen.sdk.bean.MqttInfo;
import com.fenrofen.sdk.bean.MqttIotInfo;
import com.fenrofen.sdk.bean.UserInfo;
import com.fenrofen.sdk.callback.IMqttLogCallback;
import com.fenrofen.sdk.callback.IStringResultCallback;
import com.fenrofen.sdk.json.BaseJSONObject;
import com.fenrofen.sdk.utils.BaseUtils;
import com.fenrofen.sdk.utils.HmacshaUtil;
import com.fenrofen.sdk.utils.Logger;
import com.fenrofen.sdk.utils.OkLogger;
import com.fenrofen.sdk.utils.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. Its fields hold per-channel state that the
 * Handler runnables and the MQTT callbacks read and write, so each channel's flags, counters and
 * Handler move together.
 */
public class MqttMangerUtils {

    /**
     * Topic template for the deprecated Ali and AWS paths, filled with product key and device
     * name, so "pk1" and "dev1" give "/point/set/pk1/dev1/+". In MQTT the trailing "+" matches any
     * single topic level.
     */
    private String MQTT_TOPIC_FORMAT = "/point/set/%s/%s/+";
    /**
     * The field is volatile so the double-checked locking in getInstance never hands another
     * thread a reference to a half-built object.
     */
    private static volatile MqttMangerUtils instance;
    /**
     * Kept so that callbacks running later, such as the token refresh and the delayed rebuild
     * after a "(32111)" failure, can rebuild a client without a caller passing the Application
     * again.
     */
    private Application mContext;
    /**
     * The type 1 client. It is set to null on every teardown, and the runnables and reconnect
     * checks test for null, so a dropped client stops its retry chain.
     */
    private PPMqttService mMqttService;
    /**
     * The type 2 client. Its teardown calls disconnect but not close, unlike the two PPMqttService
     * clients.
     */
    private AWSMqttService mAWSMqttService;
    /**
     * The type 3 client, built only by buildFenrofenMqttIotService.
     */
    private PPMqttService mFenrofenMqttService;
    /**
     * Read by the deprecated connect and connectAWS callbacks to choose their topic. A null value
     * makes them use the per-user "fenrofen/app/" topic.
     */
    private MqttInfo mqttInfo;
    /**
     * Optional listener. Every use checks it for null first, so leaving it unset only turns off
     * the extra connection logging.
     */
    private IMqttLogCallback logCallback;

    /**
     * The user from the most recent build. The build methods write it, but most callbacks read the
     * live user from FenrofenUser instead.
     */
    private UserInfo userInfo;
    /**
     * Connection details from the most recent build, read by the runnables for logging and by the
     * type 1 and type 2 success callbacks for their subscribe topic.
     */
    private MqttIotInfo mqttIotInfo;

    /**
     * For each channel, Connected and Connecting gate both addConnectIot and the reConnect
     * methods: a new attempt starts only when both are false. Every failure callback clears both
     * flags before it asks for a retry, or the retry would be refused.
     */
    private boolean isAliConnected = false;//MQTT是否连接成功
    private boolean isAliConnecting = false;//MQTT是否正在连接中
    private boolean isAWSConnected = false;//MQTT是否连接成功
    private boolean isAWSConnecting = false;//MQTT是否正在连接中
    private boolean isFenrofenConnected = false;//MQTT是否连接成功
    private boolean isFenrofenConnecting = false;//MQTT是否正在连接中

    /**
     * A true value makes that channel's connectFailed return at once. The type 1 and type 3
     * callbacks set it on a "(32111)" failure and clear it on success or in the rebuild posted 60
     * s later. isAWSFatalError is only ever cleared.
     */
    private boolean isAliFatalError = false;//授权错误(32111)--停止连接--1分钟后重新连接
    private boolean isAWSFatalError = false;
    private boolean isFenrofenFatalError = false;

    //重连时间
    private int AliReconnectDelay = 3;
    /**
     * Each of the three delays is in seconds, starts at 3, and grows by one on each connect
     * attempt until it reaches 60. So with no success in between, retries come after 4, 5, 6 …
     * seconds and then every 60 s.
     */
    private int AWSReconnectDelay = 3;
    private int FenrofenReconnectDelay = 3;

    /**
     * These count connect attempts since the last resetNum. The reConnect methods retry only while
     * a count is below the matching maximum.
     */
    private int AliReconnectSum = 0;
    private int AWSReconnectSum = 0;
    private int FenrofenReconnectSum = 0;

    /**
     * The maximums start at Integer.MAX_VALUE, and resetNum sets them back to that value, so in
     * practice the counts never stop retries.
     */
    private int AliReconnectMax = Integer.MAX_VALUE;
    private int AWSReconnectMax = Integer.MAX_VALUE;
    private int FenrofenReconnectMax = Integer.MAX_VALUE;

    /**
     * A true value blocks every reconnect path and stops messageArrived forwarding.
     * disConnectService() and a "104" message set it; the build methods and every connectSuccess
     * clear it.
     */
    private boolean isLoginOut = false;//已经异地登陆了

    //阿里MQTT 延时连接
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false leaves the message to normal dispatch. These Handlers only ever
            // receive posted Runnables, and a Runnable is run directly without reaching this
            // callback. Each Handler uses the Looper of the thread that first calls getInstance,
            // so that thread must have one.
            return false;
        }
    });

    //AWS MQTT 延时连接
    private Handler handlerAWS = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    //Fenrofen MQTT 延时连接
    private Handler handlerFenrofen = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * The first null check avoids locking once the instance exists. The second one, inside the
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static MqttMangerUtils getInstance() {
        if (instance == null) {
            synchronized (MqttMangerUtils.class) {
                if (instance == null) {
                    instance = new MqttMangerUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 1 means the Ali service, 2 AWS, and any other value Fenrofen. Returns false whenever no user is
     * logged in, whatever the link state.
     */
    public boolean isConnected(int iotType) {
        // The live user from FenrofenUser is read, not the field cached at build time, so logging
        // out makes this return false even while a client still reports a connection.
        UserInfo userInfo = FenrofenUser.getInstance().getUserInfo();
        boolean connected = false;
        if (userInfo != null) {
            if (iotType == 1) {
                if (mMqttService != null && mMqttService.isConnected()) {
                    connected = true;
                }
            } else if (iotType == 2) {
                if (mAWSMqttService != null && mAWSMqttService.isConnected()) {
                    connected = true;
                }
            } else {
                if (mFenrofenMqttService != null && mFenrofenMqttService.isConnected()) {
                    connected = true;
                }
            }
        }
        return connected;
    }

    public boolean isLoginOut() {
        return isLoginOut;
    }

    @Deprecated
    private void buildMqttService(UserInfo info, MqttInfo mqttInfo, Application application) {
        // Closes any earlier type 1 client before replacing it, so at most one deprecated client
        // holds the connection.
        if (mMqttService != null) {
            mMqttService.close();
        }
        this.mContext = application;
        this.mqttInfo = mqttInfo;
        String clientId, userName, passWord, serverUrl, randomStr;
        int port = 8883;
        // Both branches append the random suffix to the client id, so two builds seldom collide on
        // the broker.
        randomStr = getRandomString();
        // With no MqttInfo, the credentials come from the user. The password is the HMAC-SHA1 of
        // "clientId-time-suffix" keyed by the user token, passed through BaseUtils.encode. If
        // signing throws, the password becomes an empty string and the build still goes on.
        if (mqttInfo == null) {
            clientId = info.getClientID() + "-" + randomStr;
            userName = info.getClientID() + "-" + System.currentTimeMillis() + "-" + randomStr;
            String registerId = info.getClientID() + "-" + System.currentTimeMillis() + "-" + randomStr;
            try {
                passWord = BaseUtils.encode(HmacshaUtil.HmacSHA1Encrypt(registerId, info.getUserToken()));
            } catch (Exception e) {
                OkLogger.e(e);
                passWord = "";
            }
            serverUrl = "ssl://" + "mqtts.example" + ":" + port;
            mMqttService = new PPMqttService.Builder()
                    .autoReconnect(true)
                    .clientId(clientId)
                    .serverUrl(serverUrl)
                    .keepAliveInterval(60)
                    .userName(userName)
                    .passWord(passWord)
                    .cleanSession(false)
                    .timeOut(20)
                    .build(application);
        } else {
            // With MqttInfo, the client id and user name are "iot-dev/<productKey>/<deviceName>".
            // The password is signed over "productKey|deviceName" with the IoT secret.
            clientId = String.format("iot-dev/%s/%s", mqttInfo.getProductKey(), mqttInfo.getDeviceName());
            userName = clientId;
            try {
                String registerId = mqttInfo.getProductKey() + "|" + mqttInfo.getDeviceName();
                passWord = BaseUtils.encode(HmacshaUtil.HmacSHA1Encrypt(registerId, mqttInfo.getIotSecret()));
            } catch (Exception e) {
                OkLogger.e(e);
                passWord = "";
            }
            // Port 8883 stays in place when the TLS port string is missing or not a number,
            // because the parse error is swallowed.
            try {
                port = Integer.valueOf(mqttInfo.getTlsport());
            } catch (Exception e) {
            }
            serverUrl = "ssl://" + mqttInfo.getHostname() + ":" + port;
            mMqttService = new PPMqttService.Builder()
                    .autoReconnect(true)
                    .clientId(clientId + randomStr)
                    .serverUrl(serverUrl)
                    .keepAliveInterval(Integer.valueOf(mqttInfo.getKeepalive()))
                    .userName(userName)
                    .passWord(passWord)
                    .cleanSession(false)
                    .timeOut(20)
                    .build(application);
        }
        // Connects at once. This deprecated path has no retry counters and relies on the client's
        // own autoReconnect(true).
        connect();
    }

    @Deprecated
    private void buildAWSMqttService(UserInfo info, MqttInfo mqttInfo, Application application) {
        // This path reads its endpoint and Cognito settings from the mqttIotInfo field, not from
        // the MqttInfo argument, so a caller must have set that field first. Nothing is built when
        // mqttInfo is null.
        this.mContext = application;
        this.mqttInfo = mqttInfo;
        String clientId, randomStr;
        randomStr = getRandomString();
        if (mqttInfo != null) {
            clientId = mqttInfo.getClientid() + "-" + randomStr;
            mAWSMqttService = new AWSMqttService.Builder()
                    .autoReconnect(true)
                    .clientId(clientId)
                    .endpoint(mqttIotInfo.getEndpoint())
                    .cognitoPoolId(mqttIotInfo.getCognitoPoolId())
                    .cognitoRegion(mqttIotInfo.getCognitoRegion())
                    .iotPolicyName(mqttIotInfo.getIotPolicyName())
                    .keepAliveInterval(15)
                    .cleanSession(false)
                    .timeOut(30)
                    .build(application);

            connectAWS();
        }
    }

    /**
     * Rebuilds the type 1 client from MqttIotInfo. The port defaults to 1883 when the port string
     * is missing or not a number; the URL always uses the ssl scheme with the socket factory from
     * SdkUtils.getIotFactory.
     */
    private void buildMqttIotService(UserInfo userInfo, MqttIotInfo mqttIotInfo, Application application) {
        this.userInfo = userInfo;
        this.mContext = application;
        this.mqttIotInfo = mqttIotInfo;
        int port = 1883;
        try {
            port = Integer.valueOf(mqttIotInfo.getPort());
        } catch (Exception e) {
        }
        // Auto-reconnect is off because the retries in this class (delays, counters, check1023 and
        // the token refresh) take over that job.
        mMqttService = new PPMqttService.Builder()
                .autoReconnect(false)
                .clientId(mqttIotInfo.getClientId())
                .serverUrl("ssl://" + mqttIotInfo.getHost() + ":" + port)
                .keepAliveInterval(300)
                .userName(mqttIotInfo.getIotId())
                .passWord(mqttIotInfo.getIotToken())
                .cleanSession(false)
                .timeOut(20)
                .socketFactory(SdkUtils.getIotFactory(application))
                .build(application);

        Logger.i("tag", "mqttIot服务--重新创建mqttService--User: " + userInfo.getUserAccount() + "--" + userInfo.getUserID()
                + "; Host: " + mqttIotInfo.getHost() + "; Port: " + port + "; ClientId: " + mqttIotInfo.getClientId());
        // Clearing isLoginOut here is what lets a later failure schedule retries again after a
        // logout or a "104" message.
        isLoginOut = false;
        //重置连接参数
        resetNum(1);

        // resetNum must run before connectIot so the first attempt starts from delay 3 and count
        // 0.
        connectIot();
    }

    /**
     * The client id ends in "@@@" plus the build time in milliseconds, so each rebuild gets a new
     * id.
     */
    private void buildAWSMqttIotService(UserInfo userInfo, MqttIotInfo mqttIotInfo, Application application) {
        this.userInfo = userInfo;
        this.mContext = application;
        this.mqttIotInfo = mqttIotInfo;
        mAWSMqttService = new AWSMqttService.Builder()
                .autoReconnect(false)
                .clientId(mqttIotInfo.getAwsClientId() + "@@@" + System.currentTimeMillis())
                .endpoint(mqttIotInfo.getEndpoint())
                .cognitoPoolId(mqttIotInfo.getCognitoPoolId())
                .cognitoRegion(mqttIotInfo.getCognitoRegion())
                .iotPolicyName(mqttIotInfo.getIotPolicyName())
                .keepAliveInterval(15)
                .cleanSession(false)
                .timeOut(30)
                .readyListener(new AWSMqttService.AWSReadyListener() {
                    @Override
                    public void ready() {
                        connectAWSIot();
                    }
                })
                .build(application);
        // Must come after build. It starts the client setup that later calls ready() and so opens
        // the connection.
        mAWSMqttService.initAWSMobileClient();
        Logger.i("tag", "mqttIot服务--重新创建--AWS mqttService");
        isLoginOut = false;
        //重置连接参数
        resetNum(2);
    }

    /**
     * Rebuilds the type 3 client from the static host, port, access id and signature held in
     * FenrofenSmartSdk, with the user ID as client id. The mqttIotInfo argument is only stored.
     */
    private void buildFenrofenMqttIotService(UserInfo userInfo, MqttIotInfo mqttIotInfo, Application application) {
        this.userInfo = userInfo;
        this.mContext = application;
        this.mqttIotInfo = mqttIotInfo;
        try {
            BaseUtils.encode(HmacshaUtil.HmacSHA1Encrypt(FenrofenSmartSdk.fenrofenPlatAccessId, FenrofenSmartSdk.fenrofenPlatAccessKey));
        } catch (Exception e) {
            Logger.e(getClass().getName(), e.getMessage());
        }
        // cleanSession(true) makes the broker drop earlier subscriptions, which is why
        // connectSuccess subscribes again on every connect.
        mFenrofenMqttService = new PPMqttService.Builder()
                .autoReconnect(false)
                .clientId(String.valueOf(userInfo.getUserID()))
                .serverUrl("ssl://" + FenrofenSmartSdk.fenrofenMqttHost + ":" + FenrofenSmartSdk.fenrofenMqttPort)
                .keepAliveInterval(300)
                .userName(FenrofenSmartSdk.fenrofenPlatAccessId)
                .passWord(FenrofenSmartSdk.fenrofenMqttSignature)
                .cleanSession(true)
                .timeOut(20)
                .socketFactory((SSLSocketFactory) SSLSocketFactory.getDefault())
                .build(application);

        Logger.i("tag", "fenrofen mqttIot服务--重新创建mqttService--User: " + userInfo.getUserAccount()
                + "; clientId: " + userInfo.getUserID()
                + "; userName: " + FenrofenSmartSdk.fenrofenPlatAccessId
                + "; Host: " + FenrofenSmartSdk.fenrofenMqttHost + "; Port: " + FenrofenSmartSdk.fenrofenMqttPort);
        isLoginOut = false;
        //重置连接参数
        resetNum(3);

        connectFenrofenIot();
    }

    /**
     * 重置重连参数
     */
    private void resetNum(int iotType) {
        // Types 1 and 2 are matched exactly; any other value resets the type 3 channel.
        if (iotType == 1) {
            AliReconnectSum = 0;
            AliReconnectDelay = 3;
            AliReconnectMax = Integer.MAX_VALUE;
        } else if (iotType == 2) {
            AWSReconnectSum = 0;
            AWSReconnectDelay = 3;
            AWSReconnectMax = Integer.MAX_VALUE;
        } else {
            FenrofenReconnectSum = 0;
            FenrofenReconnectDelay = 3;
            FenrofenReconnectMax = Integer.MAX_VALUE;
        }
    }

    /**
     * 连接mqtt服务
     */
    @Deprecated
    private void connect() {
        // Legacy type 1 connect. Only messages and a subscribe on success are handled; the empty
        // failure and loss callbacks leave recovery to the client's auto-reconnect.
        mMqttService.connect(new MqttCallBack() {
            @Override
            public void messageArrived(String topic, String msg, int qos) {
                Logger.i("tag", "mqtt服务--消息：" + msg);
                MqttMangerUtils.this.messageArrived(1, topic, msg);
            }

            @Override
            public void connectionLost(Throwable throwable) {
            }

            @Override
            public void connectSuccess(IMqttToken iMqttToken) {
                // The single topic is subscribed at QoS 2. The topic is "fenrofen/app/<clientID>"
                // when there is no MqttInfo, and otherwise the MQTT_TOPIC_FORMAT topic.
                int[] qos = {2};
                String[] topic;
                if (mqttInfo == null) {
                    // Reads the live user, which must still exist when the connection succeeds.
                    topic = new String[]{"fenrofen/app/" + FenrofenUser.getInstance().getUserInfo().getClientID()};
                } else {
                    topic = new String[]{String.format(MQTT_TOPIC_FORMAT, mqttInfo.getProductKey(), mqttInfo.getDeviceName())};
                }
                mMqttService.subscribe(topic, qos);
                Logger.i("tag", "mqtt服务连接成功：" + topic[0]);
            }

            @Override
            public void connectFailed(IMqttToken iMqttToken, Throwable throwable) {
                Logger.i("tag", "mqtt服务连接失败：");
            }

            @Override
            public void subscribeSuccess(IMqttToken iMqttToken) {

            }

            @Override
            public void subscribeFailed(IMqttToken iMqttToken, Throwable throwable) {

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }
        });
    }

    /**
     * 连接AWSmqtt服务
     */
    @Deprecated
    private void connectAWS() {
        // Legacy AWS connect, the same as connect() but with one topic string at AWS QoS 1.
        mAWSMqttService.connect(new MqttCallBack() {
            @Override
            public void messageArrived(String topic, String msg, int qos) {
                Logger.i("tag", "AWS mqtt服务--消息：" + msg);
                MqttMangerUtils.this.messageArrived(2, topic, msg);
            }

            @Override
            public void connectionLost(Throwable throwable) {
            }

            @Override
            public void connectSuccess(IMqttToken iMqttToken) {
                String topic = "";
                if (mqttInfo == null) {
                    topic = "fenrofen/app/" + FenrofenUser.getInstance().getUserInfo().getClientID();
                } else {
                    topic = String.format(MQTT_TOPIC_FORMAT, mqttInfo.getProductKey(), mqttInfo.getDeviceName());
                }
                mAWSMqttService.subscribe(topic, AWSIotMqttQos.QOS1);
                Logger.i("tag", "AWS mqtt服务连接成功：" + topic);
            }

            @Override
            public void connectFailed(IMqttToken iMqttToken, Throwable throwable) {
                Logger.i("tag", "AWS mqtt服务连接失败：");
            }

            @Override
            public void subscribeSuccess(IMqttToken iMqttToken) {

            }

            @Override
            public void subscribeFailed(IMqttToken iMqttToken, Throwable throwable) {

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }
        });
    }

    /**
     * 连接到物联网平台
     */
    private void connectIot() {
        // Starts a connect attempt at once. Clearing the Handler first drops any pending retry, so
        // only one attempt is queued. Nothing happens if the client is missing or already
        // connected.
        if (mMqttService != null && !mMqttService.isConnected()) {
            handler.removeCallbacksAndMessages(null);
            isAliConnecting = true;
            Logger.i("tag", "mqttIot服务--connectIot");
            handler.postDelayed(connectIotRunnable, 0);
        }
    }

    /**
     * 连接到物联网平台
     */
    private void connectAWSIot() {
        // Called from the AWS ready listener. Works the same way as connectIot, on the AWS
        // Handler.
        if (mAWSMqttService != null && !mAWSMqttService.isConnected()) {
            handlerAWS.removeCallbacksAndMessages(null);
            isAWSConnecting = true;
            Logger.i("tag", "mqttIot服务--AWS connectIot");
            handlerAWS.postDelayed(connectAWSIotRunnable, 0);
        }
    }

    /**
     * 连接到Meari物联网平台
     */
    private void connectFenrofenIot() {
        // Called at the end of the type 3 build. Works the same way as connectIot, on the type 3
        // Handler.
        if (mFenrofenMqttService != null && !mFenrofenMqttService.isConnected()) {
            handlerFenrofen.removeCallbacksAndMessages(null);
            isFenrofenConnecting = true;
            Logger.i("tag", "fenrofen mqttIot服务--connectIot");
            handlerFenrofen.postDelayed(connectFenrofenIotRunnable, 0);
        }
    }

    /**
     * 重连mqtt服务
     */
    private void reConnectIot(int delay) {
        // A retry is scheduled only if no attempt is running, the link is down, the user is still
        // logged in, the client exists and the count is below the maximum. The delay is in
        // seconds, so a delay of 5 posts connectIotRunnable 5000 ms later.
        if (!(isAliConnecting || isAliConnected || isLoginOut)) {
            if (mMqttService != null && !mMqttService.isConnected() && AliReconnectSum < AliReconnectMax) {
                handler.removeCallbacksAndMessages(null);
                isAliConnecting = true;
                Logger.i("tag", "mqttIot服务--reConnectIot");
                handler.postDelayed(connectIotRunnable, delay * 1000);
            }
        }
    }

    /**
     * AWS重连mqtt服务
     */
    private void reConnectAWSIot(int delay) {
        // Same rule as reConnectIot, applied to the AWS flags, counters and Handler.
        if (!(isAWSConnecting || isAWSConnected || isLoginOut)) {
            if (mAWSMqttService != null && !mAWSMqttService.isConnected() && AWSReconnectSum < AWSReconnectMax) {
                handlerAWS.removeCallbacksAndMessages(null);
                isAWSConnecting = true;
                Logger.i("tag", "AWSmqttIot服务--reConnectIot");
                handlerAWS.postDelayed(connectAWSIotRunnable, delay * 1000);
            }
        }
    }

    /**
     * Meari重连mqtt服务
     */
    private void reConnectFenrofenIot(int delay) {
        // Same rule as reConnectIot, applied to the type 3 flags, counters and Handler.
        if (!(isFenrofenConnecting || isFenrofenConnected || isLoginOut)) {
            if (mFenrofenMqttService != null && !mFenrofenMqttService.isConnected() && FenrofenReconnectSum < FenrofenReconnectMax) {
                handlerFenrofen.removeCallbacksAndMessages(null);
                isFenrofenConnecting = true;
                Logger.i("tag", "fenrofen mqttIot服务--reConnectIot");
                handlerFenrofen.postDelayed(connectFenrofenIotRunnable, delay * 1000);
            }
        }
    }

    /**
     * 更新Mqtt Token
     */
    private void refreshIotToken(int iotType) {
        // Fetches a new IoT token and, on success, tears down the type 1 and type 2 clients,
        // stores the token and a new login time, then rebuilds. The new login time also makes
        // messageArrived drop any push sent before the refresh.
        FenrofenUser.getInstance().getIotToken(new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.i("tag", "mqttIot服务--刷新token成功: " + data);
                //清空handler
                handler.removeCallbacksAndMessages(null);
                handlerAWS.removeCallbacksAndMessages(null);
                if (mMqttService != null) {
                    mMqttService.disconnect();
                    mMqttService.close();
                    mMqttService = null;
                }
                if (mAWSMqttService != null) {
                    mAWSMqttService.disconnect();
                    mAWSMqttService = null;
                }
                try {
                    // The reply is parsed as JSON; a missing "iotToken" key gives an empty string.
                    // A parse failure is only printed and leaves both clients torn down with no
                    // retry.
                    BaseJSONObject jsonObject = new BaseJSONObject(data);
                    String iotToken = jsonObject.optString("iotToken");
                    UserInfo userInfo = FenrofenUser.getInstance().getUserInfo();
                    MqttIotInfo mqttIotInfo = FenrofenUser.getInstance().getMqttIotInfo();
                    // With no stored user or connection info, the method returns after the
                    // teardown and nothing is rebuilt.
                    if (userInfo == null || mqttIotInfo == null) {
                        return;
                    } else {
                        mqttIotInfo.setIotToken(iotToken);
                        //更新LoginTime
                        long loginTime = System.currentTimeMillis();
                        // The login time is stored as a decimal millisecond string, the format
                        // isExpired and messageArrived parse back.
                        if (loginTime > 0) {
                            userInfo.setLoginTime(loginTime + "");
                        }
                        //保存到Sp
                        FenrofenUser.getInstance().saveMqttIotInfo(mqttIotInfo);
                        FenrofenUser.getInstance().saveUser(userInfo);
                        // The rebuild follows the user's stored iotType, not the type passed in,
                        // and any value other than 2 rebuilds the type 1 channel.
                        if (userInfo.getIotType() == 2) {
                            buildAWSMqttIotService(userInfo, mqttIotInfo, mContext);
                        } else {
                            buildMqttIotService(userInfo, mqttIotInfo, mContext);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Logger.i("tag", "mqttIot服务--刷新token失败-code: " + errorCode + "; error: " + error);
                // Error code 1023 ends the chain with no retry. Other errors retry type 2 when
                // iotType is 2, and type 1 for every other value.
                if (errorCode == 1023) {
                    return;
                }
                if (iotType == 2) {
                    if (AWSReconnectSum < AWSReconnectMax) {
                        reConnectAWSIot(AWSReconnectDelay);
                    }
                } else {
                    if (AliReconnectSum < AliReconnectMax) {
                        reConnectIot(AliReconnectDelay);
                    }
                }
            }
        });
    }

    /**
     * 检测是否异地登陆
     */
    private void check1023(int iotType) {
        // Asks the server, through FenrofenUser.check1023, whether the session is still valid, and
        // decides the recovery from the reply. Types 1 and 3 are handled; for any other type a
        // reply does nothing.
        FenrofenUser.getInstance().check1023(new IStringResultCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.i("tag", "mqttIot服务--check1023成功: " + data + " iotType" + iotType);
                // For type 1 a successful check only schedules a normal retry, with the current
                // delay.
                if (iotType == 1) {
                    reConnectIot(AliReconnectDelay);
                } else if (iotType == 3) {
                    // For the Fenrofen service, a successful check discards the old client and builds
                    // a new one, which also resets its counters and delay.
                    disConnectService(3);
                    MqttIotInfo mqttIotInfo = FenrofenUser.getInstance().getMqttIotInfo();
                    UserInfo userInfo = FenrofenUser.getInstance().getUserInfo();
                    if (userInfo != null) {
                        buildFenrofenMqttIotService(userInfo, mqttIotInfo, mContext);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                Logger.i("tag", "mqttIot服务--check1023-errorCode: " + errorCode + "; errorMsg: " + error + " iotType" + iotType);
                // Error code 1023 clears isLoginOut and stops, with no retry scheduled.
                if (errorCode == 1023) {
                    isLoginOut = false;
                    return;
                }
                // Other errors retry the same channel, but only while it is idle and under its
                // maximum.
                if (iotType == 1) {
                    if (!isAliConnected && !isAliConnecting && AliReconnectSum < AliReconnectMax) {
                        reConnectIot(AliReconnectDelay);
                    }
                } else if (iotType == 3) {
                    if (!isFenrofenConnected && !isFenrofenConnecting && FenrofenReconnectSum < FenrofenReconnectMax) {
                        reConnectFenrofenIot(FenrofenReconnectDelay);
                    }
                }
            }
        });
    }

    /**
     * 桥接 返回104--异地登陆
     */
    public void messageArrived(int iotType, String msg) {
        // Entry point for messages built in this class rather than received; it forwards them with
        // an empty topic to the private messageArrived.
        Logger.i("tag", "mqttIot服务--接口返回；错误的 (4)--异地登录104");
        messageArrived(iotType, "", msg);
    }

    /**
     * 返回Mqtt消息
     */
    private void messageArrived(int iotType, String topic, String msg) {
        // Filters and forwards one message to the SDK callback. The iotType and topic arguments
        // take no part in the handling here.
        try {
            BaseJSONObject jsonObject = new BaseJSONObject(msg);
            // Payloads may be wrapped as {"msg": {...}}; the inner object is used when present.
            if (jsonObject.has("msg")) {
                jsonObject = jsonObject.optBaseJSONObject("msg");
            }
            UserInfo userInfo = FenrofenUser.getInstance().getUserInfo();
            // A missing "t" counts as 0, so with a stored login time such a message is dropped. A
            // push with t=900 is dropped when the login time is "1000", and one with t=1000
            // passes.
            long pushMsgTime = jsonObject.optLong("t", 0);
            if (userInfo == null || userInfo.getLoginTime() == null) {
            } else {
                // A non-numeric stored login time throws NumberFormatException, which the catch
                // below absorbs, so the message is not forwarded.
                if (pushMsgTime < Long.valueOf(FenrofenUser.getInstance().getUserInfo().getLoginTime())) {
                    return;
                }
            }
            // Once isLoginOut is true, nothing more reaches the SDK callback until a build or a
            // successful connect clears it.
            if (!isLoginOut) {
                // optString turns a numeric msgid into text, so both 104 and "104" match. The
                // message sets isLoginOut, which stops all retries, and gains the fields
                // "invalidtype", "invalidtime" (t formatted as a date) and an empty "url".
                if (jsonObject.optString("msgid").equals("104")) {
                    Logger.i("tag", "mqttIot服务--异地登录104");
                    isLoginOut = true;
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                    String invalidtime = simpleDateFormat.format(pushMsgTime);
                    jsonObject.put("invalidtype", "MQTT返回");
                    jsonObject.put("invalidtime", invalidtime);
                    jsonObject.put("url", "");
                }
                // The "104" message itself is still forwarded, because isLoginOut is tested before
                // it is set.
                FenrofenSdk.getInstance().getCallback().messageArrived(jsonObject.toString());
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开mqtt服务--总
     */
    public void disConnectService() {
        // Setting isLoginOut first makes every callback that fires during the teardown return
        // without scheduling a retry. The Handlers are then cleared so no queued attempt or 60 s
        // rebuild runs.
        isLoginOut = true;
        //清空handler
        handler.removeCallbacksAndMessages(null);
        handlerAWS.removeCallbacksAndMessages(null);
        handlerFenrofen.removeCallbacksAndMessages(null);
        if (mMqttService != null) {
            isAliConnected = false;
            isAliConnecting = false;
            Logger.i("tag", "mqttIot服务--退出登录：");
            mMqttService.disconnect();
            mMqttService.close();
            mMqttService = null;
        }
        if (mAWSMqttService != null) {
            isAWSConnected = false;
            isAWSConnecting = false;
            Logger.i("tag", "AWSmqttIot服务--退出登录：");
            mAWSMqttService.disconnect();
            mAWSMqttService = null;
        }
        if (mFenrofenMqttService != null) {
            isFenrofenConnected = false;
            isFenrofenConnecting = false;
            Logger.i("tag", "fenrofen mqttIot服务--退出登录：");
            mFenrofenMqttService.disconnect();
            mFenrofenMqttService.close();
            mFenrofenMqttService = null;
        }
    }

    /**
     * 断开mqtt服务
     */
    public void disConnectService(int iotType) {
        // Tears down one channel without touching isLoginOut, so the other channels go on
        // retrying. Types 1 and 2 are matched exactly, and any other value tears down type 3.
        if (iotType == 1) {
            //清空handler
            handler.removeCallbacksAndMessages(null);
            if (mMqttService != null) {
                isAliConnected = false;
                isAliConnecting = false;
                Logger.i("tag", "mqttIot服务--退出登录：");
                mMqttService.disconnect();
                mMqttService.close();
                mMqttService = null;
            }
        } else if (iotType == 2) {
            //清空handler
            handlerAWS.removeCallbacksAndMessages(null);
            if (mAWSMqttService != null) {
                isAWSConnected = false;
                isAWSConnecting = false;
                Logger.i("tag", "AWSmqttIot服务--退出登录：");
                mAWSMqttService.disconnect();
                mAWSMqttService = null;
            }
        } else {
            //清空handler
            handlerFenrofen.removeCallbacksAndMessages(null);
            if (mFenrofenMqttService != null) {
                isFenrofenConnected = false;
                isFenrofenConnecting = false;
                Logger.i("tag", "fenrofen mqttIot服务--退出登录：");
                mFenrofenMqttService.disconnect();
                mFenrofenMqttService.close();
                mFenrofenMqttService = null;
            }
        }
    }

    /**
     * 外部连接入口
     */
    @Deprecated
    public void addConnect(int iotType, UserInfo info, MqttInfo mqttInfo, Application application) {
        // Deprecated entry point. It handles types 1 and 2 only, and any other value does nothing.
        if (iotType == 1) {
            buildMqttService(info, mqttInfo, application);
        } else if (iotType == 2) {
            buildAWSMqttService(info, mqttInfo, application);
        }
    }

    /**
     * 连接入口
     *
     * @param iotType     平台类型
     * @param userInfo    用户信息
     */
    public synchronized void addConnectIot(int iotType, UserInfo userInfo, MqttIotInfo mqttIotInfo, Application application) {
        // Ignored until a user is stored in FenrofenUser. The class is locked so that two callers
        // cannot build the same channel at once.
        if (FenrofenUser.getInstance().getUserInfo() == null) {
            return;
        }
        if (iotType == 1) {
            // A call made while that channel is already connecting or connected does nothing, so
            // calling again is harmless. Otherwise any stale client is torn down first.
            if (!isAliConnecting && !isAliConnected) {
                if (mMqttService != null) {
                    Logger.i("tag", "mqttIot服务--连接入口--先置空--iotType: " + iotType);
                    mMqttService.disconnect();
                    mMqttService.close();
                    mMqttService = null;
                }
                Logger.i("tag", "mqttIot服务--连接入口--iotType: " + iotType);
                // Marked as connecting before the build so that callbacks arriving during the
                // build will not start a second attempt.
                isAliConnecting = true;
                buildMqttIotService(userInfo, mqttIotInfo, application);
            }
        } else if (iotType == 2) {
            if (!isAWSConnecting && !isAWSConnected) {
                if (mAWSMqttService != null) {
                    Logger.i("tag", "mqttIot服务--连接入口--先置空--iotType: " + iotType);
                    mAWSMqttService.disconnect();
                    mAWSMqttService = null;
                }
                Logger.i("tag", "mqttIot服务--连接入口--iotType: " + iotType);
                isAWSConnecting = true;
                buildAWSMqttIotService(userInfo, mqttIotInfo, application);
            }
        } else {
            if (!isFenrofenConnecting && !isFenrofenConnected) {
                if (mFenrofenMqttService != null) {
                    Logger.i("tag", "fenrofen mqttIot服务--连接入口--先置空--iotType: " + iotType);
                    mFenrofenMqttService.disconnect();
                    mFenrofenMqttService.close();
                    mFenrofenMqttService = null;
                }
                Logger.i("tag", "fenrofen mqttIot服务--连接入口--iotType: " + iotType);
                isFenrofenConnecting = true;
                buildFenrofenMqttIotService(userInfo, mqttIotInfo, application);
            }
        }
    }

    /**
     * The listener is read on each use, so a later call replaces it and null turns logging off.
     */
    public void setLogCallBack(IMqttLogCallback callBack) {
        this.logCallback = callBack;
    }

    /**
     * 获取阿里连接
     */
    public PPMqttService getConnection() {
        // May return null after any teardown or before the first build.
        return mMqttService;
    }

    /**
     * 获取AWS连接
     */
    public AWSMqttService getAWSConnection() {
        return mAWSMqttService;
    }

    /**
     * 获取Meari连接
     */
    public PPMqttService getFenrofenConnection() {
        return mFenrofenMqttService;
    }

    private String getRandomString() {
        // Gives "/" plus four random decimal digits, such as "/0427". Math.random()*10 lies in [0,
        // 10) and the int cast keeps one digit from 0 to 9.
        String str = "/";
        for (int i = 0; i < 4; i++) {
            str = str + String.valueOf((int) (Math.random() * 10.0));
        }
        return str;
    }

    /**
     * 检测是否超过设定的天数
     */
    private boolean isExpired() {
        // Compares the stored login time with now. A null, "", "0" or missing user counts as not
        // expired.
        UserInfo userInfo = FenrofenUser.getInstance().getUserInfo();
        if (userInfo != null) {
            String loginTimeString = userInfo.getLoginTime();
            if (loginTimeString != null && !loginTimeString.equals("") && !loginTimeString.equals("0")) {
                long loginTime = Long.valueOf(loginTimeString);
                long curTime = System.currentTimeMillis() - loginTime;
                // 60*60*1000*24*6 = 518,400,000 ms, six days; it fits in an int, and at that age
                // or more the token is treated as expired.
                if (curTime >= 60 * 60 * 1000 * 24 * 6) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 连接阿里iot runnable
     */
    private Runnable connectIotRunnable = new Runnable() {
        @Override
        public void run() {
            // A teardown between posting and running leaves the client null, and the attempt is
            // skipped.
            if (mMqttService == null) {
                return;
            }
            // The logging falls back to empty client id and token when no connection info is
            // stored.
            if (logCallback != null) {
                String clientId = "", token = "";
                if (mqttIotInfo != null) {
                    clientId = mqttIotInfo.getClientId();
                    token = mqttIotInfo.getIotToken();
                }
                logCallback.startConnect(clientId, token, 1);
            }
            Logger.i("tag", "mqttIot服务--开始连接：第" + AliReconnectSum + "次");
            // Counting and delay growth happen per attempt, before the result is known, so a
            // failure later reschedules with the larger delay. Example: the first attempt moves
            // the delay from 3 to 4, and a failure then retries in 4 s.
            AliReconnectSum++;
            if (AliReconnectDelay < 60) {
                AliReconnectDelay++;
            }
            // A synchronous throw is routed into connectFailed(null, null). With no throwable it
            // skips the special cases and goes to the normal retry.
            try {
                mMqttService.connect(mqttCallBack);
            } catch (Exception e) {
                mqttCallBack.connectFailed(null, null);
            }
        }
    };

    /**
     * 阿里回调..
     */
    private MqttCallBack mqttCallBack = new MqttCallBack() {
        // Shared type 1 callback, used for every attempt made by connectIotRunnable.
        @Override
        public void messageArrived(String topic, String msg, int qos) {
            Logger.i("tag", "mqttIot服务--消息：" + msg);
            MqttMangerUtils.this.messageArrived(1, topic, msg);
        }

        @Override
        public void connectionLost(Throwable throwable) {
            if (logCallback != null) {
                String log = "";
                if (throwable != null) {
                    log = "1.toString: " + throwable.toString()
                            + "; 2.Message: " + throwable.getMessage()
                            + "; 3.LocalizedMessage: " + throwable.getLocalizedMessage();
                }
                logCallback.connectionLost(log, 1);
            }
            if (throwable == null) {
                Logger.i("tag", "mqttIot服务--断开连接：arg0为空：");
            } else {
                Logger.i("tag", "mqttIot服务--断开连接：" + throwable.toString());
            }
            // Only Connected is cleared, so the check below will not start recovery while another
            // attempt is marked as connecting.
            isAliConnected = false;
            if (isLoginOut) {
                return;
            }
            // After six days a lost link fetches a new token and rebuilds. Otherwise check1023
            // decides whether to retry.
            if (isExpired()) {
                //超过了设定天数，token过期，需要重连
                Logger.i("tag", "mqttIot服务--断开连接：超过5天，重新获取token重连");
                refreshIotToken(1);
            } else {
                if (!isAliConnected && !isAliConnecting && AliReconnectSum < AliReconnectMax) {
                    check1023(1);
                }
            }
        }

        @Override
        public void connectSuccess(IMqttToken iMqttToken) {
            if (logCallback != null) {
                String log = "";
                if (iMqttToken != null) {
                    log = iMqttToken.toString();
                }
                logCallback.connectSuccess(log, 1);
            }
            if (iMqttToken != null) {
                Logger.i("tag", "mqttIot服务--连接成功：" + iMqttToken.toString());
            } else {
                Logger.i("tag", "mqttIot服务--连接成功：");
            }
            // Success clears the fatal flag and isLoginOut, resets the counters and delay to 0 and
            // 3, and drops any queued retry.
            isAliConnected = true;
            isAliConnecting = false;
            isAliFatalError = false;
            isLoginOut = false;
            //重置连接参数
            resetNum(1);
            //清空handler
            handler.removeCallbacksAndMessages(null);
            // Subscribes at QoS 2 to the topic given in the stored connection info. mqttIotInfo
            // must be non-null here.
            if (mMqttService != null) {
                String[] topic = {mqttIotInfo.getSubTopic()};
                int[] qos = {2};
                mMqttService.subscribe(topic, qos);
            }
        }

        @Override
        public void connectFailed(IMqttToken iMqttToken, Throwable throwable) {
            // isAliFatalError is set by the "(32111)" branch below and cleared in connectSuccess
            // or by the delayed rebuild. While it is set, every failure report is ignored, including the
            // logging.
            if (isAliFatalError) {
                //授权错误后不继续连接
                return;
            }
            // Both the logging and the plain log accept a null token and a null throwable, which
            // the runnable passes when connect throws.
            if (logCallback != null) {
                String token = "", log = "";
                if (iMqttToken != null) {
                    token = iMqttToken.toString();
                }
                if (throwable != null) {
                    log = "1.toString: " + throwable.toString()
                            + "; 2.Message: " + throwable.getMessage()
                            + "; 3.LocalizedMessage: " + throwable.getLocalizedMessage();
                }
                logCallback.connectFailed(token, log, 1);
            }
            Logger.i("tag", "mqttIot服务--连接失败：object: " +
                    (iMqttToken == null ? "" : iMqttToken.toString()) +
                    "; msg: " + (throwable == null ? "" : throwable.toString()));
            // Both flags are cleared before the branches below, because reConnectIot refuses while
            // either is set.
            isAliConnected = false;
            isAliConnecting = false;
            if (isLoginOut) {
                return;
            }
            // A failure whose text contains "(4)" is turned into a synthetic message with msgid
            // 104 and t set to now. messageArrived then sets isLoginOut and forwards it, so no
            // retry is scheduled.
            if (throwable != null && throwable.toString().contains("(4)")) {
                BaseJSONObject jsonObject = new BaseJSONObject();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                long pushMsgTime = System.currentTimeMillis();
                String invalidtime = simpleDateFormat.format(pushMsgTime);
                jsonObject.put("msgid", 104);
                jsonObject.put("invalidtype", "错误的用户名或密码 (4)");
                jsonObject.put("invalidtime", invalidtime);
                jsonObject.put("t", pushMsgTime + "");
                // Because t is the current time, the message is never older than the stored login
                // time and is not dropped.
                MqttMangerUtils.getInstance().messageArrived(1, jsonObject.toString());
            } else if (throwable != null && throwable.toString().contains("(32111)")) {
                /**
                 * 授权错误--停止连接--1分钟后重新连接
                 */
                isAliFatalError = true;
                //清空handler
                handler.removeCallbacksAndMessages(null);
                // The client is disconnected, closed and dropped, so connectIotRunnable
                // and the reconnect checks see null and stop. The rebuild below is posted to the
                // same handler 60 s later. Any removeCallbacksAndMessages on that handler before
                // then, such as one from disConnectService, cancels the rebuild.
                if (mMqttService != null) {
                    mMqttService.disconnect();
                    mMqttService.close();
                    mMqttService = null;
                }
                // The rebuild reads the user and info again from FenrofenUser, and does nothing if
                // either is gone by then, leaving the fatal flag set.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo userInfo = FenrofenUser.getInstance().getUserInfo();
                        MqttIotInfo mqttIotInfo = FenrofenUser.getInstance().getMqttIotInfo();
                        if (userInfo != null && mqttIotInfo != null) {
                            isAliFatalError = false;
                            buildMqttIotService(userInfo, mqttIotInfo, mContext);
                        }
                    }
                }, 60 * 1000);
            } else {
                // Any other failure retries with the current delay while under the maximum.
                if (!isAliConnected && !isAliConnecting && AliReconnectSum < AliReconnectMax) {
                    reConnectIot(AliReconnectDelay);
                }
            }
        }

        @Override
        public void subscribeSuccess(IMqttToken iMqttToken) {
            // Logs the topic from the stored info and reads mqttIotInfo without a null check.
            Logger.i("tag", "mqttIot服务--订阅成功：" + mqttIotInfo.getSubTopic());
        }

        @Override
        public void subscribeFailed(IMqttToken iMqttToken, Throwable throwable) {
            Logger.i("tag", "mqttIot服务--订阅失败：" + mqttIotInfo.getSubTopic());
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

        }
    };

    /**
     * 连接AWSiot runnable
     */
    private Runnable connectAWSIotRunnable = new Runnable() {
        @Override
        public void run() {
            // A teardown between posting and running leaves the client null, and the attempt is
            // skipped.
            if (mAWSMqttService == null) {
                return;
            }
            // The startConnect log reports the type 1 client id from the stored info, not the AWS
            // client id used by this connection.
            if (logCallback != null) {
                String clientId = "", token = "";
                if (mqttIotInfo != null) {
                    clientId = mqttIotInfo.getClientId();
                    token = mqttIotInfo.getIotToken();
                }
                logCallback.startConnect(clientId, token, 2);
            }
            Logger.i("tag", "AWSmqttIot服务--开始连接：第" + AWSReconnectSum + "次");
            // Same counting and delay growth as the type 1 runnable. There is no try/catch here,
            // so a synchronous throw from connect escapes this Handler callback.
            AWSReconnectSum++;
            if (AWSReconnectDelay < 60) {
                AWSReconnectDelay++;
            }
            // A new callback object is created on each attempt, unlike the shared objects used by
            // types 1 and 3.
            mAWSMqttService.connect(new MqttCallBack() {
                @Override
                public void messageArrived(String topic, String msg, int i) {
                    Logger.i("tag", "AWSmqttIot服务--消息：" + msg);
                    MqttMangerUtils.this.messageArrived(2, topic, msg);
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    if (logCallback != null) {
                        String log = "";
                        if (throwable != null) {
                            log = "1.toString: " + throwable.toString()
                                    + "; 2.Message: " + throwable.getMessage()
                                    + "; 3.LocalizedMessage: " + throwable.getLocalizedMessage();
                        }
                        logCallback.connectionLost(log, 2);
                    }
                    if (throwable == null) {
                        Logger.i("tag", "AWSmqttIot服务--断开连接：arg0为空：");
                    } else {
                        Logger.i("tag", "AWSmqttIot服务--断开连接：" + throwable.toString());
                    }
                    // Both flags are cleared, so the retry check below can always pass while under
                    // the maximum.
                    isAWSConnected = false;
                    isAWSConnecting = false;
                    if (isLoginOut) {
                        return;
                    }
                    // The six-day rule matches type 1, but a non-expired loss retries directly
                    // without check1023.
                    if (isExpired()) {
                        //超过了设定天数，token过期，需要重连
                        Logger.i("tag", "AWSmqttIot服务--断开连接：超过5天，重新获取token重连");
                        refreshIotToken(2);
                    } else {
                        if (!isAWSConnected && !isAWSConnecting && AWSReconnectSum < AWSReconnectMax) {
                            reConnectAWSIot(AWSReconnectDelay);
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

                }

                @Override
                public void connectSuccess(IMqttToken iMqttToken) {
                    if (logCallback != null) {
                        logCallback.connectSuccess("", 2);
                    }
                    Logger.i("tag", "AWSmqttIot服务--连接成功：");
                    // Success resets the same set of state as type 1: flags, counters and delay,
                    // and queued retries.
                    isAWSConnected = true;
                    isAWSConnecting = false;
                    isAWSFatalError = false;
                    isLoginOut = false;
                    //重置连接参数
                    resetNum(2);
                    //清空handler
                    handlerAWS.removeCallbacksAndMessages(null);
                    if (mAWSMqttService != null) {
                        // Subscribes to the AWS topic at QoS 1; mqttIotInfo must be non-null here.
                        String topic = mqttIotInfo.getAwsSubTopic();
                        mAWSMqttService.subscribe(topic, AWSIotMqttQos.QOS1);
                    }
                }

                @Override
                public void connectFailed(IMqttToken iMqttToken, Throwable throwable) {
                    // Every AWS failure retries with the current delay unless logged out, with no
                    // special cases and no logging.
                    isAWSConnected = false;
                    isAWSConnecting = false;
                    if (isLoginOut) {
                        return;
                    }
                    reConnectAWSIot(AWSReconnectDelay);
                }

                @Override
                public void subscribeSuccess(IMqttToken iMqttToken) {
                    // The log prints the type 1 topic field, while the subscription used
                    // getAwsSubTopic.
                    Logger.i("tag", "AWSmqttIot服务--订阅成功：" + mqttIotInfo.getSubTopic());
                }

                @Override
                public void subscribeFailed(IMqttToken iMqttToken, Throwable throwable) {
                    Logger.i("tag", "AWSmqttIot服务--订阅失败：" + mqttIotInfo.getSubTopic());
                }
            });
        }
    };

    /**
     * 连接Meari mqtt平台 runnable
     */
    private Runnable connectFenrofenIotRunnable = new Runnable() {
        @Override
        public void run() {
            // A teardown between posting and running leaves the client null, and the attempt is
            // skipped.
            if (mFenrofenMqttService == null) {
                return;
            }
            if (logCallback != null) {
                String clientId = "", token = "";
                if (mqttIotInfo != null) {
                    clientId = mqttIotInfo.getClientId();
                    token = mqttIotInfo.getIotToken();
                }
                logCallback.startConnect(clientId, token, 3);
            }
            Logger.i("tag", "fenrofen mqttIot服务--开始连接：第" + FenrofenReconnectSum + "次");
            FenrofenReconnectSum++;
            if (FenrofenReconnectDelay < 60) {
                FenrofenReconnectDelay++;
            }
            try {
                // As in the type 1 runnable, a synchronous throw becomes connectFailed(null, null)
                // and so a normal retry.
                mFenrofenMqttService.connect(fenrofenMqttCallBack);
            } catch (Exception e) {
                fenrofenMqttCallBack.connectFailed(null, null);
            }
        }
    };

    /**
     * Time in ms of the last error report from the "(5)" branch. The initial 0 lets the first such
     * failure report at once.
     */
    private long lastReportError = 0;
    /**
     * Meari平台回调..
     */
    private MqttCallBack fenrofenMqttCallBack = new MqttCallBack() {
        // Shared type 3 callback, used for every attempt made by connectFenrofenIotRunnable.
        @Override
        public void messageArrived(String topic, String msg, int qos) {
            Logger.i("tag", "fenrofen mqttIot服务--消息：" + topic + " " + msg);
            // A message on the presence/disconnected topic is handled as a dropped link. If the
            // channel is idle and under its maximum, check1023(3) then decides between a rebuild
            // and a retry.
            if (topic.contains("presence/disconnected")) {
                isFenrofenConnected = false;
                if (isLoginOut) {
                    return;
                }
                if (!isFenrofenConnected && !isFenrofenConnecting && FenrofenReconnectSum < FenrofenReconnectMax) {
                    check1023(3);
                }
            } else {
                // Other messages forward only params.result as a type 3 message. A payload without
                // that path is dropped silently.
                try {
                    JSONObject jsonObject = new BaseJSONObject(msg);
                    jsonObject = jsonObject.getJSONObject("params").getJSONObject("result");
                    MqttMangerUtils.this.messageArrived(3, topic, jsonObject.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void connectionLost(Throwable throwable) {
            if (logCallback != null) {
                String log = "";
                if (throwable != null) {
                    log = "fenrofen 1.toString: " + throwable.toString()
                            + "; 2.Message: " + throwable.getMessage()
                            + "; 3.LocalizedMessage: " + throwable.getLocalizedMessage();
                }
                logCallback.connectionLost(log, 3);
            }
            if (throwable == null) {
                Logger.i("tag", "fenrofen mqttIot服务--断开连接：arg0为空：");
            } else {
                Logger.i("tag", "fenrofen mqttIot服务--断开连接：" + throwable.toString());
            }
            // As with type 1, only Connected is cleared, so recovery is skipped while an attempt
            // is marked as connecting. There is no six-day token check on this channel.
            isFenrofenConnected = false;
            if (isLoginOut) {
                return;
            }
            if (!isFenrofenConnecting && !isFenrofenConnected && FenrofenReconnectSum < FenrofenReconnectMax) {
                reConnectFenrofenIot(FenrofenReconnectDelay);
            }
        }

        @Override
        public void connectSuccess(IMqttToken iMqttToken) {
            if (logCallback != null) {
                String log = "";
                if (iMqttToken != null) {
                    log = iMqttToken.toString();
                }
                logCallback.connectSuccess(log, 3);
            }
            if (iMqttToken != null) {
                Logger.i("tag", "fenrofen mqttIot服务--连接成功：" + iMqttToken.toString());
            } else {
                Logger.i("tag", "fenrofen mqttIot服务--连接成功：");
            }
            // Success resets flags, counters, delay and queued retries, as for the other channels.
            isFenrofenConnected = true;
            isFenrofenConnecting = false;
            isFenrofenFatalError = false;
            isLoginOut = false;
            //重置连接参数
            resetNum(3);
            //清空handler
            handlerFenrofen.removeCallbacksAndMessages(null);
            // Subscribes again on each success, which cleanSession(true) needs. Both topics use
            // QoS 2 and are built from the live user ID; no user means no subscribe.
            if (mFenrofenMqttService != null && FenrofenUser.getInstance().getUserInfo() != null) {
                long userId = FenrofenUser.getInstance().getUserInfo().getUserID();
                // For user 42 this gives "$bsssvr/iot/42/42/event/update/accepted" and
                // "$bsssvr/iot/presence/disconnected/42".
                String[] topic = {"$bsssvr/iot/" + userId + "/" + userId + "/event/update/accepted",
                        "$bsssvr/iot/presence/disconnected/" + userId};
                int[] qos = {2, 2};
                mFenrofenMqttService.subscribe(topic, qos);
            }
        }

        @Override
        public void connectFailed(IMqttToken iMqttToken, Throwable throwable) {
            // While the fatal flag is set, every failure is ignored until success or the 60 s
            // rebuild clears it.
            if (isFenrofenFatalError) {
                //授权错误后不继续连接
                return;
            }
            if (logCallback != null) {
                String token = "", log = "";
                if (iMqttToken != null) {
                    token = iMqttToken.toString();
                }
                if (throwable != null) {
                    log = "1.toString: " + throwable.toString()
                            + "; 2.Message: " + throwable.getMessage()
                            + "; 3.LocalizedMessage: " + throwable.getLocalizedMessage();
                }
                logCallback.connectFailed(token, log, 3);
            }
            Logger.i("tag", "fenrofen mqttIot服务--连接失败：object: " +
                    (iMqttToken == null ? "" : iMqttToken.toString()) +
                    "; msg: " + (throwable == null ? "" : throwable.toString()));
            isFenrofenConnected = false;
            isFenrofenConnecting = false;
            if (isLoginOut) {
                return;
            }
            // The "(4)" case builds the same synthetic 104 message as type 1 and passes type 1 to
            // messageArrived; that argument does not change the handling. isLoginOut then blocks
            // further retries.
            if (throwable != null && throwable.toString().contains("(4)")) {
                BaseJSONObject jsonObject = new BaseJSONObject();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                long pushMsgTime = System.currentTimeMillis();
                String invalidtime = simpleDateFormat.format(pushMsgTime);
                jsonObject.put("msgid", 104);
                jsonObject.put("invalidtype", "错误的用户名或密码 (4)");
                jsonObject.put("invalidtime", invalidtime);
                jsonObject.put("t", pushMsgTime + "");
                MqttMangerUtils.getInstance().messageArrived(1, jsonObject.toString());
            } else if (throwable != null && throwable.toString().contains("(32111)")) {
                /**
                 * 授权错误--停止连接--1分钟后重新连接
                 */
                isFenrofenFatalError = true;
                //清空handler
                handlerFenrofen.removeCallbacksAndMessages(null);
                if (mFenrofenMqttService != null) {
                    mFenrofenMqttService.disconnect();
                    mFenrofenMqttService.close();
                    mFenrofenMqttService = null;
                }
                // Posted on the type 3 Handler, so disConnectService or another clear of that
                // Handler within 60 s cancels the rebuild.
                handlerFenrofen.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo userInfo = FenrofenUser.getInstance().getUserInfo();
                        MqttIotInfo mqttIotInfo = FenrofenUser.getInstance().getMqttIotInfo();
                        if (userInfo != null && mqttIotInfo != null) {
                            isFenrofenFatalError = false;
                            buildFenrofenMqttIotService(userInfo, mqttIotInfo, mContext);
                        }
                    }
                }, 60 * 1000);
            } else if (throwable != null && throwable.toString().contains("(5)")) {
                // Reports error "001" at most once per 10 s. Failures at 0 s, 4 s and 12 s report
                // at 0 s and 12 s. This branch schedules no retry.
                if(System.currentTimeMillis()-lastReportError>10000){
                    lastReportError = System.currentTimeMillis();
                    FenrofenUser.getInstance().reportError("001", new IStringResultCallback() {
                        @Override
                        public void onSuccess(String data) {

                        }

                        @Override
                        public void onError(int errorCode, String error) {

                        }
                    });
                }
            } else {
                // Any other failure retries with the current delay while idle and under the
                // maximum.
                if (!isFenrofenConnecting && !isFenrofenConnected && FenrofenReconnectSum < FenrofenReconnectMax) {
                    reConnectFenrofenIot(FenrofenReconnectDelay);
                }
            }
        }

        @Override
        public void subscribeSuccess(IMqttToken iMqttToken) {
            // Logs only the first of the two topics, rebuilt from the live user ID.
            if (FenrofenUser.getInstance().getUserInfo() != null) {
                long userId = FenrofenUser.getInstance().getUserInfo().getUserID();
                String subTopic = "$bsssvr/iot/" + userId + "/" + userId + "/event/update/accepted";
                Logger.i("tag", "fenrofen mqttIot服务--订阅成功：" + subTopic);
            }
        }

        @Override
        public void subscribeFailed(IMqttToken iMqttToken, Throwable throwable) {
            // Logs the stored type 1 topic field, not the topics this client subscribed to, and
            // reads mqttIotInfo without a null check.
            Logger.i("tag", "fenrofen mqttIot服务--订阅失败：" + mqttIotInfo.getSubTopic());
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

        }
    };
}
