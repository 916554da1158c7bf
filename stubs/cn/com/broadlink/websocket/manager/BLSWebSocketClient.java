package cn.com.broadlink.websocket.manager;

import com.alibaba.fastjson.JSON;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import cn.com.broadlink.websocket.bean.ParamWssBase;
import cn.com.broadlink.websocket.bean.ResultWssBase;

/** Stand-in for the web-socket SDK: a relay link over OkHttp's WebSocket, messages as JSON. */
public class BLSWebSocketClient extends WebSocketListener {

    private final String mUrl;
    private final BLSWebSocketCallback mCallback;
    private final WebSocket mWebSocket;
    private volatile boolean mOpen;
    private volatile boolean mFinished;

    public BLSWebSocketClient(OkHttpClient client, Request request, BLSWebSocketCallback callback) {
        mUrl = request.url().toString();
        mCallback = callback;
        mWebSocket = client.newWebSocket(request, this);
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isFinished() {
        return mFinished;
    }

    /** Queues the message; false when the link is not open. */
    public boolean send(ParamWssBase param) {
        return mOpen && !mFinished && mWebSocket.send(JSON.toJSONString(param));
    }

    public void finish() {
        mFinished = true;
        mWebSocket.close(1000, "finish");
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        mOpen = true;
        mCallback.onInit(new ResultWssBase(0, "ok"));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        mCallback.onReceive(JSON.parseObject(text, ResultWssBase.class));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        mOpen = false;
        mFinished = true;
        mCallback.onClose(code, reason, true);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        boolean wasOpen = mOpen;
        mOpen = false;
        mFinished = true;
        if (wasOpen) {
            mCallback.onClose(-1, String.valueOf(t.getMessage()), true);
        } else {
            mCallback.onInit(new ResultWssBase(-1, String.valueOf(t.getMessage())));
        }
    }
}
