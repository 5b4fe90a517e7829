/*
 * Lazily created singleton whose methods read or write one private preferences file of the running
 * Application. The instance holds no state, and every call looks the file up again. Getters
 * without a default return "", 0, 0L or false for a missing key.
 */
package com.jd.cdyjy.vsp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.cdyjy.vsp.BaseApplication;

/**
 * 应用的 SharedPreferences 读写. put* 异步写入 (apply)，commit* 同步写入 (commit).
 */
public class SharePreferenceUtil {

    private static final String PREFERENCE_NAME = "vsp_preferences";

    private static SharePreferenceUtil sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SharePreferenceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SharePreferenceUtil();
        }
        return sInstance;
    }

    /** the preferences of the running Application (Android keeps one object per file) */
    private static SharedPreferences prefs() {
        // Uses the application context rather than a caller's Context, so no Activity is held.
        return BaseApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key gives the empty string, never null, so a missing key and a stored empty
        // value read the same.
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean commitString(String key, String value) {
        // commit writes to disk on the calling thread and returns whether it succeeded; apply
        // returns at once and reports nothing.
        return prefs().edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        // A key stored under another type makes the typed getters throw ClassCastException.
        return prefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean commitLong(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean commitBoolean(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        // The removal is applied asynchronously, like the put methods.
        prefs().edit().remove(key).apply();
    }
}
