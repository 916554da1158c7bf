package com.fenrofen.sdk.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject of the SDK's cloud replies: put never throws, and nested objects come back as
 * BaseJSONObject.
 */
public class BaseJSONObject extends JSONObject {

    public BaseJSONObject() {
        super();
    }

    public BaseJSONObject(String json) throws JSONException {
        super(json);
    }

    /** Null when the key is missing or not an object. */
    public BaseJSONObject optBaseJSONObject(String key) {
        JSONObject child = optJSONObject(key);
        if (child == null) {
            return null;
        }
        if (child instanceof BaseJSONObject) {
            return (BaseJSONObject) child;
        }
        try {
            return new BaseJSONObject(child.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /** Empty text when the key is missing, instead of throwing. */
    @Override
    public String getString(String key) {
        return optString(key);
    }

    @Override
    public BaseJSONObject put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            // a NaN or infinite number is left out
        }
        return this;
    }

    @Override
    public BaseJSONObject put(String key, int value) {
        return put(key, (Object) value);
    }

}
