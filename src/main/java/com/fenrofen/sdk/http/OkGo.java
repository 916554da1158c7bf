/*
 * Gives the SDK one OkHttp client with fixed timeouts through a lazily built singleton. Static get
 * and post create a new request builder for each URL without touching that instance. Cancelling by
 * tag or cancelling all acts on that client's dispatcher, over both queued and running calls.
 */
package com.fenrofen.sdk.http;

import com.fenrofen.sdk.http.request.GetRequest;
import com.fenrofen.sdk.http.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry of the SDK's HTTP client: builds GET and POST requests over one shared OkHttp client and
 * cancels them by tag.
 */
public class OkGo {
    private static volatile OkGo sInstance;
    /**
     * Shared by every request: 15 s to connect and 30 s each to read and write.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Double-checked locking on a volatile field, so only one client is ever built.
     */
    public static OkGo getInstance() {
        if (sInstance == null) {
            synchronized (OkGo.class) {
                if (sInstance == null) {
                    sInstance = new OkGo();
                }
            }
        }
        return sInstance;
    }

    /**
     * A new builder on every call; no state is kept between requests.
     */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    /**
     * tag must not be null; queued calls are cancelled before running ones, and matching uses the
     * tag's equals.
     */
    public void cancelTag(Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels every queued and running call on this client, whatever its tag.
     */
    public void cancelAll() {
        mClient.dispatcher().cancelAll();
    }
}
