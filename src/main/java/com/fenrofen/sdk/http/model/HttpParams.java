/*
 * Holds request parameters as text in insertion order.
 */
package com.fenrofen.sdk.http.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered request parameters; values are kept as text.
 */
public class HttpParams {
    /**
     * A repeated key overwrites its value but keeps its first position.
     */
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    /**
     * Stores the int as decimal text, so put("n", 5) stores "5".
     */
    public void put(String key, int value) {
        urlParamsMap.put(key, String.valueOf(value));
    }

    public void put(Map<String, String> params) {
        // A null map adds nothing.
        if (params != null) {
            urlParamsMap.putAll(params);
        }
    }

    @Override
    public String toString() {
        return urlParamsMap.toString();
    }
}
