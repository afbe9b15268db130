package com.tortatix.push.config;

import android.text.TextUtils;

import com.brimemex.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON of the push SDK, with its own (relocated) Gson.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * Null for empty or malformed text.
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
