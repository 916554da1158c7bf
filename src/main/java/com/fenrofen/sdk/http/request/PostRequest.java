package com.fenrofen.sdk.http.request;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST request: an upJson text is the body as it is; otherwise the parameters, as JSON when the
 * Content-Type header asks for JSON, else as a form.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String mJson;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        mJson = json;
        return this;
    }

    @Override
    protected okhttp3.Request build() {
        RequestBody body;
        String type = headers.get("Content-Type");
        if (mJson != null) {
            body = RequestBody.create(JSON, mJson);
        } else if (type != null && type.contains("json")) {
            body = RequestBody.create(JSON, new JSONObject(params.urlParamsMap).toString());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        return new okhttp3.Request.Builder().url(url).headers(headers.build()).post(body).build();
    }
}
