package com.tortatix.push.util;

import android.content.Context;

import com.tortatix.push.Constants;

/**
 * The push SDK's log, written through the crash SDK's logger under {@link Constants#LOG_TAG}.
 * debug, info and log print only while debug mode is on; warnings and errors always print. The
 * debug switch is kept in the SDK's settings once a context is known.
 */
public class Logger {
    private static final com.brimemex.android.library.crashsdk.logger.Logger LOG =
            com.brimemex.android.library.crashsdk.logger.Logger.forTag(Constants.LOG_TAG);
    private static boolean debug = false;
    private static Context context;

    public static void setContext(Context context) {
        Logger.context = context.getApplicationContext();
        debug = Logger.context.getSharedPreferences(Constants.PREFERENCE_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean(Constants.PREFERENCE_KEY_SHOW_DEBUG_LOG, debug);
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
        if (context != null) {
            context.getSharedPreferences(Constants.PREFERENCE_SETTINGS, Context.MODE_PRIVATE).edit()
                    .putBoolean(Constants.PREFERENCE_KEY_SHOW_DEBUG_LOG, debug).apply();
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(String message) {
        if (debug) LOG.debug(message);
    }

    public static void info(String message) {
        if (debug) LOG.debug(message);
    }

    public static void log(String message) {
        if (debug) LOG.debug(message);
    }

    public static void warn(String message) {
        LOG.warn(message);
    }

    public static void error(String message) {
        LOG.error(message);
    }
}
