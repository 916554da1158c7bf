/*
 * Sends JSON POSTs, blocking or queued, through one lazily built OkHttp client that other helpers
 * in this package also copy. buildPost and addHeaders assemble each request; bodyOf turns an error
 * status into an IOException and closes the body. The CLOUD_URL interceptor on the shared client
 * can reroute fixed cloud hosts according to a system property.
 */
package com.norvidor.ble.fastcon.light.util.okhttp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * JSON POSTs over one shared OkHttp client. A header object's fields (or a map's entries) become
 * the request's HTTP headers.
 */
public class EOkHttpUtils {
    static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final EOkHttpUtils sInstance = new EOkHttpUtils();
    private OkHttpClient mClient;

    /**
     * When the system property cloud.url is set (a local stand-in of the clouds), sends requests
     * for the fixed cloud hosts (app-service-...) to that base URL, with the same path and query.
     */
    public static final Interceptor CLOUD_URL = chain -> {
        // Read on every request, so setting or clearing the property takes effect without
        // rebuilding the client.
        String base = System.getProperty("cloud.url");
        HttpUrl url = chain.request().url();
        if (base == null || !url.host().startsWith("app-service-")) {
            return chain.proceed(chain.request());
        }
        // Only scheme, host and port come from the base; its path is ignored, so the original path
        // and query are kept. HttpUrl.get throws IllegalArgumentException on a malformed property
        // value.
        HttpUrl to = HttpUrl.get(base);
        url = url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    };

    public interface HttpCallback {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    public static EOkHttpUtils getInstance() {
        return sInstance;
    }

    /**
     * Builds the client once; later calls keep it.
     */
    public synchronized void init() {
        // synchronized plus the null check make concurrent first calls build just one client, with
        // 10 s timeouts.
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(CLOUD_URL)
                    .build();
        }
    }

    /**
     * Every caller path goes through init, so the client exists before use.
     */
    OkHttpClient client() {
        init();
        return mClient;
    }

    static Request buildPost(String url, Object header, String json) {
        // A null json is sent as an empty body rather than failing.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON_TYPE, json == null ? "" : json));
        addHeaders(builder, header);
        return builder.build();
    }

    static void addHeaders(Request.Builder builder, Object header) {
        if (header == null) {
            return;
        }
        // A Map is used as is; any other object is converted by fastjson into its properties.
        // Entries with a null key or value are skipped, the rest become text via String.valueOf,
        // and header() replaces an earlier value of the same name.
        Map<String, Object> fields = header instanceof Map ? castMap(header) : (JSONObject) JSON.toJSON(header);
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object map) {
        return (Map<String, Object>) map;
    }

    /**
     * The body of a successful reply; an error status is thrown as an IOException.
     */
    static String bodyOf(Response response) throws IOException {
        // try-with-resources closes the body on both paths, including the thrown error.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.request().url());
            }
            // After this the body is consumed and closed; it cannot be read again.
            return body != null ? body.string() : null;
        }
    }

    public String postJson(String url, String json) throws IOException {
        return postJson(url, null, json);
    }

    public String postJson(String url, Object header, String json) throws IOException {
        return bodyOf(client().newCall(buildPost(url, header, json)).execute());
    }

    public void postJsonAsync(String url, String json, HttpCallback callback) throws IOException {
        postJsonAsync(url, null, json, callback);
    }

    public void postJsonAsync(String url, Object header, String json, final HttpCallback callback) throws IOException {
        // OkHttp runs these callbacks on its dispatcher thread, not on the main thread.
        client().newCall(buildPost(url, header, json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An IOException thrown from success is routed to failed, so a callback can hear
                // failed after success has started. Closing the response is left to the callback.
                try {
                    callback.success(call, response);
                } catch (IOException e) {
                    callback.failed(call, e);
                }
            }
        });
    }

    /**
     * Reads the reply's JSON body into cls.
     */
    public static <T> T parseObject(Response response, Class<T> cls) throws IOException {
        // Unlike bodyOf, the status is not checked, so the body of an error reply is parsed too.
        ResponseBody body = response.body();
        return body == null ? null : JSON.parseObject(body.string(), cls);
    }
}
