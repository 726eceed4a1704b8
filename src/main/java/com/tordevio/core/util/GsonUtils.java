/*
 * One Gson instance serves all calls; toJson(null) gives "null", and fromJson throws
 * JsonSyntaxException on malformed text.
 */
package com.tordevio.core.util;

import com.google.gson.Gson;

/**
 * One shared Gson; fromJson gives null for null or empty text.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }
}
