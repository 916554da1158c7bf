/*
 * Holds the URL, parameters and headers that GET and POST requests share, and runs them.
 * Subclasses turn this state into an OkHttp request in build. execute sends that request
 * asynchronously on the shared OkGo client. Every outcome reaches the StringCallback through
 * deliver, with null data and -1 as the code on any failure.
 */
package com.fenrofen.sdk.http.request;

import com.fenrofen.sdk.http.OkGo;
import com.fenrofen.sdk.http.ResponseData;
import com.fenrofen.sdk.http.StringCallback;
import com.fenrofen.sdk.http.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Common part of GET and POST requests: URL, parameters, headers and running the call.
 */
public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final okhttp3.Headers.Builder headers = new okhttp3.Headers.Builder();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map) {
        params.put(map);
        // The cast holds because R is the subclass's own type, so chained calls keep returning a
        // GetRequest or a PostRequest.
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams httpParams) {
        params.put(httpParams.urlParamsMap);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            // set replaces any earlier value under the same header name instead of adding a second
            // header.
            headers.set(e.getKey(), e.getValue());
        }
        return (R) this;
    }

    protected abstract okhttp3.Request build();

    /** Runs the call; a URL that does not parse or a failed call gives the callback null data. */
    public void execute(StringCallback callback) {
        okhttp3.Request request;
        try {
            request = build();
        } catch (IllegalArgumentException e) {
            callback.deliver(null, -1);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.deliver(null, -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // string() reads the whole body. On a read error the response is closed here
                    // so its connection is released before the failure is delivered.
                    body = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    response.close();
                    callback.deliver(null, -1);
                    return;
                }
                // The code is the HTTP status as received, so a 404 or 500 still delivers a
                // ResponseData with its body. Only transport or read failures give -1.
                callback.deliver(new ResponseData(call.request().url().toString(), response.code(), body), response.code());
            }
        });
    }
}
