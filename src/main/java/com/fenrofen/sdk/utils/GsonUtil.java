package com.fenrofen.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * Gson conversions of the SDK's cloud messages.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();
    private static final Gson GSON_NO_ESCAPE = new GsonBuilder().disableHtmlEscaping().create();

    /** Returns null when the text does not fit the class. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** With disableHtmlEscaping, characters such as '=' of Base64 text stay as they are. */
    public static String toJson(Object object, boolean disableHtmlEscaping) {
        return (disableHtmlEscaping ? GSON_NO_ESCAPE : GSON).toJson(object);
    }
}
