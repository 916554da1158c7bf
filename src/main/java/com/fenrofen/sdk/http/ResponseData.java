package com.fenrofen.sdk.http;

import com.fenrofen.sdk.json.BaseJSONObject;

import org.json.JSONException;

/**
 * Reply of one cloud request: its URL, text, the text as JSON (null when it is not an object),
 * and the error id and reason the cloud put in it.
 */
public class ResponseData {
    private final String url;
    private final String result;
    private final int httpCode;
    private BaseJSONObject jsonResult;

    public ResponseData(String url, int httpCode, String result) {
        this.url = url;
        this.httpCode = httpCode;
        this.result = result;
        if (result != null) {
            try {
                jsonResult = new BaseJSONObject(result);
            } catch (JSONException e) {
                jsonResult = null;
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public String getResult() {
        return result;
    }

    public BaseJSONObject getJsonResult() {
        return jsonResult;
    }

    /** The cloud's errid, else the HTTP status. */
    public int getResultCode() {
        if (jsonResult != null && jsonResult.has("errid")) {
            return jsonResult.optInt("errid");
        }
        return httpCode;
    }

    /** The cloud's reason, else its message, else the reply text. */
    public String getErrorMessage() {
        if (jsonResult != null) {
            String reason = jsonResult.optString("reason", jsonResult.optString("message", ""));
            if (!reason.isEmpty()) {
                return reason;
            }
        }
        return result;
    }
}
