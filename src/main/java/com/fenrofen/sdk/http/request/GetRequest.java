/*
 * Builds an OkHttp GET from the shared request state: each collected parameter is added to the
 * URL's query string, and the collected headers are copied over.
 */
package com.fenrofen.sdk.http.request;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * GET request: the parameters go into the query string.
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request build() {
        // HttpUrl.get throws IllegalArgumentException for a URL that does not parse, and execute
        // catches that.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return new okhttp3.Request.Builder().url(builder.build()).headers(headers.build()).get().build();
    }
}
