/*
 * Wraps the private gallery_locker_prefs SharedPreferences with typed getters and setters by key.
 * getInstance builds a new wrapper on every call, but all wrappers read the same file, so a value
 * set through one is seen through another. Setters use apply, which changes memory at once and
 * writes to disk in the background.
 */
package com.obleria.imagevideosafelocker.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept in one SharedPreferences file.
 */
public class EPreferences {
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_IS_FIRST_TIME = "is_first_time";
    public static final String KEY_RECOVERY_ANS = "recovery_ans";

    private static final String PREF_NAME = "gallery_locker_prefs";

    private final SharedPreferences prefs;

    private EPreferences(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static EPreferences getInstance(Context context) {
        // This is not a singleton: each call makes a fresh wrapper, and the platform caches the
        // underlying SharedPreferences by name.
        return new EPreferences(context);
    }

    public String getPreferencesStr(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getPreferencesInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getPreferencesBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setPreferencesStr(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setPreferencesInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setPreferencesBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Tells a key that is stored apart from one that would only return the default.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
