package cn.com.broadlink.websocket;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import cn.com.broadlink.websocket.bean.ResultWssUrl;
import cn.com.broadlink.websocket.constant.BLSWebSocketConstants;
import cn.com.broadlink.websocket.constant.BLSWebSocketUrlApi;
import cn.com.broadlink.websocket.manager.BLSWebSocketCallback;
import cn.com.broadlink.websocket.manager.BLSWebSocketClient;

/**
 * Stand-in for the web-socket SDK: asks the app service for the relay address over HTTP and opens
 * one relay link at a time over OkHttp, sending the license, user id and token as headers.
 */
public class BLSWebSocket {

    private static volatile String sLicenseId;
    private static volatile String sUserId;
    private static volatile String sToken;
    private static volatile BLSWebSocketConstants.RELAY_TYPE sRelayType;
    private static volatile OkHttpClient sHttp = new OkHttpClient();
    private static BLSWebSocketClient sClient;

    public static void init(Context context, String licenseId, String domain, String userId, String token,
                            BLSWebSocketConstants.RELAY_TYPE relayType, int timeoutMs) {
        BLSWebSocketUrlApi.setDomain(domain);
        sLicenseId = licenseId;
        sUserId = userId;
        sToken = token;
        sRelayType = relayType;
        sHttp = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /** The relay addresses the service hands out for these parameters; null when the request fails. */
    public static ResultWssUrl getUrl(Map<String, String> params) {
        HttpUrl base = HttpUrl.parse(BLSWebSocketUrlApi.relayUrlApi());
        if (base == null) {
            return null;
        }
        HttpUrl.Builder url = base.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        try (Response response = sHttp.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return JSON.parseObject(response.body().string(), ResultWssUrl.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The open link to the url, or a new one (pings every pingIntervalSec seconds, none for 0). */
    public static synchronized BLSWebSocketClient getLinkSingleton(String url, int pingIntervalSec, BLSWebSocketCallback callback) {
        if (sClient != null && !sClient.isFinished() && sClient.getUrl().equals(HttpUrl.get(toHttp(url)).toString())) {
            return sClient;
        }
        Request request = new Request.Builder().url(url)
                .header("licenseid", String.valueOf(sLicenseId))
                .header("userid", String.valueOf(sUserId))
                .header("token", String.valueOf(sToken))
                .header("relaytype", String.valueOf(sRelayType))
                .build();
        OkHttpClient client = sHttp.newBuilder().pingInterval(pingIntervalSec, TimeUnit.SECONDS).build();
        sClient = new BLSWebSocketClient(client, request, callback);
        return sClient;
    }

    /** Closes the open link, if any. */
    public static synchronized void destroyAllLink() {
        if (sClient != null) {
            sClient.finish();
            sClient = null;
        }
    }

    private static String toHttp(String url) {
        return url.replaceFirst("^(?i)ws:", "http:").replaceFirst("^(?i)wss:", "https:");
    }
}
