// Stand-in for the Xiaomi MiPush SDK (not served by any registry here): where the SDK's own log goes.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        logger.setTag("MiPush");
    }

    static void log(String content) {
        if (logger != null) {
            logger.log(content);
        }
    }
}
