/*
 * Acts as the process-wide default uncaught exception handler, installed the first time
 * getInstance runs while keeping whatever handler was there before. Each uncaught throwable is
 * wrapped in a JavaError and given to the listener, then the original goes to the previous
 * handler.
 */
package com.brimemex.android.library.crashsdk.javacrash;

public final class JavaErrorHandler implements Thread.UncaughtExceptionHandler {

    public interface ErrorListener {
        void onError(JavaError error);
    }

    /**
     * A listener that throws the JavaError out of uncaughtException, so the previous handler is
     * not reached until another listener is set.
     */
    private static final ErrorListener RETHROW_LISTENER =
            (error) -> {
                throw error;
            };

    private ErrorListener listener = RETHROW_LISTENER;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private static JavaErrorHandler sInstance;

    private JavaErrorHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Delegates to the listener when an uncaught error occurs.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null) {
            JavaError error = JavaError.New(thread, throwable, "", false);
            listener.onError(error);
            if (defaultHandler != null) {
                // The previous handler receives the original throwable, not the JavaError.
                defaultHandler.uncaughtException(thread, throwable);
            }
        } else if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Synchronized so that only one instance is created and installed as the default handler.
     */
    public static synchronized JavaErrorHandler getInstance() {
        if (sInstance == null) {
            sInstance = new JavaErrorHandler();
        }
        return sInstance;
    }

    /**
     * Sets the error listener.
     */
    public JavaErrorHandler setListener(ErrorListener listener) {
        // Passing null restores the rethrowing listener.
        this.listener = listener == null ? RETHROW_LISTENER : listener;
        return this;
    }

}
