package com.tortatix.lib.base.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the device's vendor system apart.
 */
public class ModelUtil {

    /**
     * True on Huawei's EMUI, which sets the system property ro.build.version.emui.
     */
    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
