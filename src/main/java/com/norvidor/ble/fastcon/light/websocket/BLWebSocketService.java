/*
 * Keeps one relay WebSocket link for the gateways and feeds the BLE packets they push into
 * BLEFastconHelper. Each start command first makes sure the library is initialised. If a client
 * already exists, the subscribe request is sent at once; otherwise the relay URL is fetched on a
 * background executor, the link is opened, and the same request is sent once onInit reports status
 * 0. mWebSocketClient and mIsCreating are shared by onStartCommand, the library callbacks and the
 * send threads. Stopping the service finishes the client in onDestroy.
 */
package com.norvidor.ble.fastcon.light.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import cn.com.broadlink.base.fastjson.BLJSON;
import cn.com.broadlink.base.fastjson.JSONObject;
import cn.com.broadlink.blelight.helper.BLEFastconHelper;
import cn.com.broadlink.blelight.util.EConvertUtils;
import cn.com.broadlink.websocket.BLSWebSocket;
import cn.com.broadlink.websocket.bean.ParamWssBase;
import cn.com.broadlink.websocket.bean.ResultWssBase;
import cn.com.broadlink.websocket.bean.ResultWssUrl;
import cn.com.broadlink.websocket.constant.BLSWebSocketConstants;
import cn.com.broadlink.websocket.constant.BLSWebSocketUrlApi;
import cn.com.broadlink.websocket.manager.BLSWebSocketCallback;
import cn.com.broadlink.websocket.manager.BLSWebSocketClient;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.ServerHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRemoteDebugOpenResult;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;
import com.norvidor.ble.fastcon.light.websocket.data.DataDevPush;
import com.norvidor.ble.fastcon.light.websocket.data.DataDevReceive;
import com.norvidor.ble.fastcon.light.websocket.data.DataDevSubK;
import com.norvidor.ble.fastcon.light.websocket.data.DataResultDevPush;
import com.norvidor.ble.fastcon.light.websocket.data.DataResultDevSubK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 网关WebSocket消息接收服务
 */
public class BLWebSocketService extends Service {

    /**
     * Extra key for the command string. sendCmdData reads it with "" as the default, so a missing
     * value falls to the default branch and sends nothing.
     */
    public static final String INTENT_TYPE = "INTENT_TYPE";

    public static final String TYPE_DEV_PUSH_SUB   = "TYPE_DEV_PUSH_SUB";
    public static final String TYPE_DEV_PUSH_UN_SUB = "TYPE_DEV_PUSH_UN_SUB";

    /**
     * Extra key for an ArrayList of parcelable DataDevPush. If the list is missing, both subscribe
     * branches skip sending.
     */
    public static final String INTENT_DATA_DEV_PUSH = "INTENT_DATA_DEV_PUSH";

    private static final String TAG = "BLWebSocketService";

    /**
     * Set in doCreateLink and cleared in destroyWebSocketClient. Whether it is null decides in
     * onStartCommand between sending directly and building a new link; doSendData checks it again
     * before every try.
     */
    private BLSWebSocketClient mWebSocketClient;

    /**
     * Blocks a second link build while one is in progress. It is set in createWebSocketClient and
     * doCreateLink, cleared only in onInit, and volatile so the callback's write is seen by later
     * start commands.
     */
    private volatile boolean mIsCreating = false;

    public BLWebSocketService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is what closes the link when BLWebSocketHelper.stopService stops the service.
        destroyWebSocketClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Initialises the library only while no domain is set, using the current server host and
        // the stored gateway did/token. doCreateLink repeats the same init before every new link.
        if(BLSWebSocketUrlApi.getDomain() == null) {
            ServerInfo current = ServerHelper.getInstance().getCurrent();
            String serverHost = String.format("https://app-service-%s", current.host);
            CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
            BLSWebSocket.init(EAppUtils.getApp(), current.licenseId, serverHost, didTokenBean.did, didTokenBean.token, BLSWebSocketConstants.RELAY_TYPE.SHARE, 10 * 1000);
        }
        // A null intent, as delivered on a sticky restart, carries no command, so nothing is sent.
        if(intent == null) {
            Log.w(TAG, "intent is null.");
            return Service.START_NOT_STICKY;
        }
        Bundle extras = intent.getExtras();
        // Without a client, the extras are carried through link creation and replayed from onInit.
        if(mWebSocketClient != null) {
            sendCmdData(extras);
        } else {
            createWebSocketClient(extras);
        }

        return super.onStartCommand(intent, START_STICKY, startId);
    }

    public void sendCmdData(Bundle extras) {

        if(extras == null) {
            return;
        }

        ArrayList<DataDevPush> dataPushList =	extras.getParcelableArrayList(BLWebSocketService.INTENT_DATA_DEV_PUSH);
        String orderType = extras.getString(BLWebSocketService.INTENT_TYPE, "");

        // Any other type, including the "" default, is ignored.
        switch (orderType) {
            case TYPE_DEV_PUSH_SUB:
                // 关注网关消息
                if(dataPushList != null) {
                    sendEndpointData(dataPushList, true);
                }
                break;
            case TYPE_DEV_PUSH_UN_SUB:
                // 取消关注网关消息
                if(dataPushList != null) {
                    sendEndpointData(dataPushList, false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 每次要重新把 WebSocketUrl 通过 HTTP 请求一次
     */
    private void createWebSocketClient(Bundle extras) {
        // 正在创建一个请求，需要等一下
        if (mIsCreating) {
            Log.w(TAG, "A link is creating already, try later.");
            return;
        }
        mIsCreating = true;

        // The URL lookup is an HTTP call, so it runs on the app executor. onPostExecute then opens
        // the link on the main thread with the original extras.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                ServerInfo current = ServerHelper.getInstance().getCurrent();
                String defUrl = String.format("wss://app-relay-%s:29990/appsync/apprelay/relayconnect", current.host);
                String relayUrl = defUrl;
                Map<String, String> map = new HashMap<String, String>();
                map.put("language", "zh-cn");
                map.put("licenseid", current.licenseId);
                map.put("companyid", current.companyId);
                map.put("scopetype", "familyidtoken");
                // familyid and userid both take the stored gateway did.
                map.put("familyid", StorageHelper.readGatewayDidToken().did);
                map.put("token", StorageHelper.readGatewayDidToken().token);
                map.put("userid", StorageHelper.readGatewayDidToken().did);
                ResultWssUrl resultWssUrl = BLSWebSocket.getUrl(map);
                if ((resultWssUrl != null) && resultWssUrl.isUrlAvailable()) {
                    // Only the first URL of the returned result is used.
                    relayUrl = resultWssUrl.getFullUrl(0);
                    Log.w(TAG, "getUrl from http: " + relayUrl);
                }
                return relayUrl;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                doCreateLink(extras, s);
            }
        }.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);


    }

    private void doCreateLink(final Bundle extras, String relayUrl) {
        ServerInfo current = ServerHelper.getInstance().getCurrent();
        String serverHost = String.format("https://app-service-%s", current.host);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        BLSWebSocket.init(EAppUtils.getApp(), current.licenseId, serverHost, didTokenBean.did, didTokenBean.token, BLSWebSocketConstants.RELAY_TYPE.SHARE, 10 * 1000);
        Log.d(TAG, "getUrl: " + relayUrl);
        // Stays true until the onInit callback, so start commands arriving meanwhile are dropped
        // by createWebSocketClient.
        mIsCreating = true;
        mWebSocketClient = BLSWebSocket.getLinkSingleton(relayUrl, 0, new BLSWebSocketCallback() {
            @Override
            public void onInit(ResultWssBase result) {
                mIsCreating = false;
                // Every init result, success or not, is posted on EventBus with its status and
                // message. Only status 0 goes on to send the pending command.
                EventBus.getDefault().post(new EventRemoteDebugOpenResult(new BaseResult(result.getStatus(), result.getMsg())));
                if (result.getStatus() == 0) {
                    sendCmdData(extras);
                }
            }

            @Override
            public void onReceive(ResultWssBase resultWssBase) {
                if (resultWssBase == null) {
                    return;
                }
                try {
                    // 处理设备主动消息
                    if (resultWssBase.getMsgtype().equalsIgnoreCase("push") && resultWssBase.getTopic().equals("devpush")) {
                        DataResultDevPush resultDevPush = BLJSON.parseObject(resultWssBase.getData().toString(), DataResultDevPush.class);
                        if (resultDevPush != null) {
                            DataDevReceive receive = resultDevPush.parseData();
                            if (receive != null && receive.fcble != null) {
                                // 处理网关推送过来的BLE数据
                                byte[] parse = EEncryptUtils.base64DecodeByte(receive.fcble);
                                List<String> parseList = new ArrayList<>();
                                Log.w(TAG, String.format("receive data parse < %s", EConvertUtils.bytes2HexStr(parse)));
                                try {
                                    // 每个包以一个长度字节开头
                                    for (int i = 0; i < parse.length; ) {
                                        int currentPackageLen = parse[i] & 0xFF;
                                        // A length byte not smaller than the whole buffer's length
                                        // stops splitting. Packages already collected are still
                                        // dispatched.
                                        if (currentPackageLen >= parse.length) {
                                            break;
                                        }
                                        i += 1;
                                        byte[] currentPackage = Arrays.copyOfRange(parse, i, i + currentPackageLen);
                                        i += currentPackageLen;
                                        parseList.add(EConvertUtils.bytes2HexStr(currentPackage));
                                    }
                                } catch (Exception e) {
                                    // On an exception, the packages split so far are still handed
                                    // on below.
                                    Log.w(TAG, String.format("receive data parse fail: %s", EConvertUtils.bytes2HexStr(parse)));
                                    e.printStackTrace();
                                }
                                for (String ele : parseList) {
                                    // Each package is passed, with the gateway did from the push,
                                    // to BLEFastconHelper.
                                    BLEFastconHelper.getInstance().parseReceivePackage(receive.did, EConvertUtils.hexStr2Bytes(ele));
                                }
                            } else {
                                Log.w(TAG, String.format("receive data parse fail: %s", JSON.toJSONString(resultDevPush)));
                            }
                        }
                    }

                    // 处理sublink主动消息
                    if (resultWssBase.getMsgtype().equalsIgnoreCase("subk")) {
                        DataResultDevSubK resultDevSubK = BLJSON.parseObject(resultWssBase.getData().toString(), DataResultDevSubK.class);
                        if (resultDevSubK.devList != null && !resultDevSubK.devList.isEmpty()) {
                            for (DataDevSubK item : resultDevSubK.devList) {
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the handler, including a null msgtype or topic, is logged
                    // and kept inside the callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Only logs; the client field and mIsCreating are left unchanged.
                Log.w(TAG, "onClose --> finish");
            }
        });
    }

    private void destroyWebSocketClient() {
        Log.w(TAG, "destroyWebSocketClient");
        // Nulling the field makes a later start command build a fresh link.
        if (mWebSocketClient != null) {
            mWebSocketClient.finish();
            mWebSocketClient = null;
        }
    }

    // 关注 或者 取消关注网关推送的子设备消息
    private void sendEndpointData(List<DataDevPush> dataPushList, boolean isSub) {
        // Sends {"devList":[...]} under topic "devpush" as "sub" or "unsub". With no client the
        // request is neither sent nor queued.
        try {
            if (mWebSocketClient != null) {
                JSONObject data = new JSONObject();
                data.put("devList", dataPushList);
                ParamWssBase paramWssBase = new ParamWssBase("devpush", isSub ? "sub" : "unsub", data);
                // Up to 4 send attempts.
                doSendData(paramWssBase, 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each request gets its own thread. It tries up to reTryCnt times and stops at the first send
     * that returns true, sleeping 2000 ms after each failure, so 4 failed tries take about 8 s.
     * The client is re-checked on every try, so sending stops once the client is destroyed.
     */
    private void doSendData(final ParamWssBase paramWssBase, final int reTryCnt) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < reTryCnt; i++) {
                        // The log shows the attempt index and message id to match retries of one
                        // request.
                        Log.i(TAG, String.format("[%d]send[%s]: %s", i, paramWssBase.getMessageid(), BLJSON.toJSONString(paramWssBase)));
                        if (mWebSocketClient != null && mWebSocketClient.send(paramWssBase)) {
                            // success
                            break;
                        }
                        SystemClock.sleep(2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
