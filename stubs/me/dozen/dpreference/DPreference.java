// Replacement for me.dozen:dpreference (not on Maven Central): the same calls over one
// SharedPreferences file of the given name; a null string removes the key.
package me.dozen.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Calls go straight to this process's SharedPreferences, unlike DPreference, which routes them
 * through a ContentProvider so that other processes see the same values.
 */
public class DPreference {
    private final SharedPreferences preferences;

    public DPreference(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getPrefString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setPrefString(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public int getPrefInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setPrefInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getPrefLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setPrefLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
