package com.tortatix.lib.base.cache;

import com.tencent.mmkv.MMKV;

/**
 * The app's key-value store: user, session, settings and cache values kept across restarts in
 * MMKV's default store. Missing keys read as "", false or 0 unless a default is given.
 */
public class WMKV {

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return MMKV.defaultMMKV().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        MMKV.defaultMMKV().putString(key, value);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return MMKV.defaultMMKV().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        MMKV.defaultMMKV().putBoolean(key, value);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return MMKV.defaultMMKV().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        MMKV.defaultMMKV().putInt(key, value);
    }

    public static void removeValueForKey(String key) {
        MMKV.defaultMMKV().removeValueForKey(key);
    }
}
