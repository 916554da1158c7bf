/*
 * Offers the request helpers of EOkHttpUtils with a timeout chosen per call: client(seconds)
 * copies the shared client, keeping its interceptors, and sets all three timeouts. Headers and
 * POST bodies are built by EOkHttpUtils's package helpers, and POST replies go through its bodyOf.
 * get returns the raw Response for the caller to read and close.
 */
package com.norvidor.ble.fastcon.light.util.okhttp;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP calls with a timeout (in seconds) chosen per call. A header object's fields (or a map's
 * entries) become the request's HTTP headers.
 */
public class EOkHttpUtilsV2 {
    private static final EOkHttpUtilsV2 sInstance = new EOkHttpUtilsV2();

    public interface HttpCallback {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    public static EOkHttpUtilsV2 getInstance() {
        return sInstance;
    }

    /**
     * A new client object per call; newBuilder shares the connection pool and dispatcher with the
     * shared client. In OkHttp a timeout of 0 means no timeout.
     */
    private OkHttpClient client(int timeoutSeconds) {
        return EOkHttpUtils.getInstance().client().newBuilder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * GET url with params added to its query; the reply, or null when the call fails.
     */
    public Response get(String url, int timeoutSeconds, Object header, Map<String, String> params) {
        try {
            // HttpUrl.get throws on a malformed URL; the catch turns that into a null result, the
            // same as a network failure.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // addQueryParameter encodes names and values; a null value adds the name
                    // alone.
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Request.Builder builder = new Request.Builder().url(urlBuilder.build()).get();
            EOkHttpUtils.addHeaders(builder, header);
            // The status is not checked here; the caller must check it and close the response.
            return client(timeoutSeconds).newCall(builder.build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String postJson(String url, int timeoutSeconds, Object header, String json) throws IOException {
        // Error statuses become an IOException via bodyOf, as in EOkHttpUtils.postJson.
        return EOkHttpUtils.bodyOf(client(timeoutSeconds).newCall(EOkHttpUtils.buildPost(url, header, json)).execute());
    }

    public void postJsonAsync(String url, int timeoutSeconds, Object header, String json, final HttpCallback callback) throws IOException {
        client(timeoutSeconds).newCall(EOkHttpUtils.buildPost(url, header, json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in EOkHttpUtils, an IOException thrown from success is passed to failed.
                try {
                    callback.success(call, response);
                } catch (IOException e) {
                    callback.failed(call, e);
                }
            }
        });
    }
}
