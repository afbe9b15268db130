package com.tortatix.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's blocking vendor calls off the caller's thread, one after another on a single
 * background thread.
 */
public class AsyncExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "push-async");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
