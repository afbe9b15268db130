/*
 * Stores crash and app timing data in one private SharedPreferences file. Every method is static
 * synchronized on this class, so read-then-write updates do not interleave within one process.
 * commit writes synchronously. Missing time keys read as -1, and a missing crash count reads as 0.
 */
package com.brimemex.android.library.crashsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * APP 信息的 SP 实现。
 */

public class SPUtil {
    private static final String FILE_CRASH = "pwrd_crash";
    private static final String KEY_LAST_CRASH_TIME = "lastCrashTime";
    private static final String KEY_APP_INSTALL_TIME = "appIntallTime";
    private static final String KEY_APP_START_TIME = "appStartTime";
    private static final String KEY_TOTAL_CRASH_COUNT = "totalCrashCount";

    public static synchronized long getLastCrashTime(Context context) {
        return getAppTime(context, KEY_LAST_CRASH_TIME);
    }

    public static synchronized void updateLastCrashTime(Context context, long time) {
        SharedPreferences sharePrefs = context.getSharedPreferences(FILE_CRASH, Context.MODE_PRIVATE);
        sharePrefs.edit().putLong(KEY_LAST_CRASH_TIME, time).commit();
    }

    public static synchronized long getAppInstallTime(Context context) {
        return getAppTime(context, KEY_APP_INSTALL_TIME);
    }

    public static synchronized long getAppStartTime(Context context) {
        return getAppTime(context, KEY_APP_START_TIME);
    }

    private static synchronized long getAppTime(Context context, String key) {
        SharedPreferences sharePrefs = context.getSharedPreferences(FILE_CRASH, Context.MODE_PRIVATE);
        return sharePrefs.getLong(key, -1);
    }

    /**
     * Every call overwrites the start time. The install time is written only while its key is
     * missing, because its getter then returns -1, so it keeps the first call's timestamp.
     */
    public static synchronized void updateAppInstallTime(Context context) {
        SharedPreferences sharePrefs = context.getSharedPreferences(FILE_CRASH, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        sharePrefs.edit().putLong(KEY_APP_START_TIME, currentTime).commit();
        if (getAppInstallTime(context) < 0) {
            sharePrefs.edit().putLong(KEY_APP_INSTALL_TIME, currentTime).commit();
        }
    }

    public static synchronized int getTotalCrashCount(Context context) {
        SharedPreferences sharePrefs = context.getSharedPreferences(FILE_CRASH, Context.MODE_PRIVATE);
        return sharePrefs.getInt(KEY_TOTAL_CRASH_COUNT, 0);
    }

    /**
     * Read-then-write increment: a stored 3 becomes 4, and a missing key (read as 0) becomes 1.
     */
    public static synchronized void updateTotalCrashCount(Context context) {
        SharedPreferences sharePrefs = context.getSharedPreferences(FILE_CRASH, Context.MODE_PRIVATE);
        int crashCount = getTotalCrashCount(context);
        sharePrefs.edit().putInt(KEY_TOTAL_CRASH_COUNT, crashCount + 1).commit();
    }

}
