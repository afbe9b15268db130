package com.brimemex.android.library.crashsdk.anr;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What an ANR is reported as: an Error without a stack of its own whose cause chain holds one
 * frame per captured thread, the main thread first, so a printed trace shows where the main
 * thread was stuck and what the other threads were doing.
 */
public final class ANRError extends Error {

    private static final long serialVersionUID = 1L;

    /**
     * How long the main thread had not answered, in ms.
     */
    public final long duration;

    private ANRError(Throwable threads, long duration) {
        super("Application Not Responding for at least " + duration + " ms.", threads);
        this.duration = duration;
    }

    /**
     * The main thread and every other thread whose name starts with prefix; threads with an empty
     * stack only when withEmptyStacks is true.
     */
    static ANRError New(long duration, String prefix, boolean withEmptyStacks) {
        Thread mainThread = Looper.getMainLooper().getThread();
        List<Map.Entry<Thread, StackTraceElement[]>> others = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread != mainThread && thread.getName().startsWith(prefix)
                    && (withEmptyStacks || entry.getValue().length > 0)) {
                others.add(entry);
            }
        }
        // Built from the inside out: the last frame made becomes the outermost cause.
        Throwable chain = null;
        for (Map.Entry<Thread, StackTraceElement[]> entry : others) {
            chain = new ThreadFrame(entry.getKey(), entry.getValue(), chain);
        }
        chain = new ThreadFrame(mainThread, mainThread.getStackTrace(), chain);
        return new ANRError(chain, duration);
    }

    /**
     * Only the main thread.
     */
    static ANRError NewMainOnly(long duration) {
        Thread mainThread = Looper.getMainLooper().getThread();
        return new ANRError(new ThreadFrame(mainThread, mainThread.getStackTrace(), null), duration);
    }

    @Override
    public Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    /**
     * One thread's name, state and stack as a link of the cause chain.
     */
    private static final class ThreadFrame extends Throwable {
        ThreadFrame(Thread thread, StackTraceElement[] stack, Throwable next) {
            super(thread.getName() + " (state = " + thread.getState() + ")", next);
            setStackTrace(stack);
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }
}
