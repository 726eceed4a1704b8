/*
 * The two-argument overloads delegate with FobApp's context, so they throw NullPointerException
 * until the host sets it.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordevio.core.FobApp;

/**
 * SharedPreferences file "fob_share_data"; the value's type (String, Integer, Long, Float, Boolean)
 * picks the store and read calls, so get's default decides the type read back.
 */
public class SharePreferenceUtils {
    public static final String FILE_NAME = "fob_share_data";

    public static void put(String key, Object value) {
        put(FobApp.getContext(), key, value);
    }

    public static Object get(String key, Object defaultValue) {
        return get(FobApp.getContext(), key, defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Types are tested in this order; anything else, such as a Double 2.5, is stored as the
        // String "2.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value becomes putString(key, null), which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Reading with a default of a different type than was stored throws ClassCastException:
        // after put("k", 5), get("k", 5L) fails.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A null default returns null when the key is missing.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
