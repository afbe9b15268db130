/*
 * Builds an Error whose cause chain carries stack snapshots of several threads for crash reports.
 * New gathers the matching threads, the main thread and the crashing thread into a map ordered by
 * a comparator. It then links each entry into a ThreadFrame whose cause is the previous frame, and
 * the last one linked becomes the JavaError's cause. Both JavaError and ThreadFrame override
 * fillInStackTrace, so reported stacks come from the snapshots and not from where the objects are
 * created.
 */
package com.brimemex.android.library.crashsdk.javacrash;

import android.os.Looper;

import com.brimemex.android.library.crashsdk.logger.Logger;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public final class JavaError extends Error {

    private static final long serialVersionUID = 1L;

    private static Logger LOG = Logger.forTag("JavaError");

    private JavaError(String message, final ThreadSnapshot.ThreadFrame thread) {
        // The message becomes "SDK-JavaError:" plus throwable.toString(), and the frame chain
        // becomes the cause.
        super("SDK-JavaError:" + message, thread);
    }

    static JavaError New(final Thread xceptionThread, final Throwable throwable,
                         final String sdkThreadName, boolean formatThreadName) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        // The map is iterated in ascending order, so the entry that compares greatest is linked
        // last and ends up directly beneath the JavaError in the printed chain.
        final Map<Thread, StackTraceElement[]> traces =
                new TreeMap<>(new Comparator<Thread>() {
                    @Override public int compare(Thread a, Thread b) {
                        if (a == b) {
                            return 0;
                        }

                        // Let the offending thread take precedence so its stack is at the top.
                        if (xceptionThread != null && (a == xceptionThread || b == xceptionThread)) {
                            return 1;
                        }

                        // Next priority to the main thread.
                        if (a == mainThread) {
                            return 1;
                        }
                        if (b == mainThread) {
                            return -1;
                        }

                        // Otherwise order reverse alphabetically by name.
                        int byName = b.getName().compareTo(a.getName());
                        // TreeMap treats compare == 0 as the same key, so equal names fall back to
                        // thread id, higher ids first, to keep distinct threads apart.
                        return byName != 0 ? byName : Long.compare(b.getId(), a.getId());
                    }
                });

        // Collect the other threads whose names match the prefix; unless requested, skip
        // threads with an empty stack.
            Map<Thread, StackTraceElement[]> allTraces = Thread.getAllStackTraces();

        for (Map.Entry<Thread, StackTraceElement[]> entry : allTraces.entrySet()) {
            LOG.debug("Thread："+entry.getKey().getName());
            // Threads are excluded by name equal to the crashing thread's name, not by identity;
            // formatThreadName true also keeps threads whose stack is empty.
            if (!entry.getKey().getName().equals(xceptionThread.getName())
                    && entry.getKey().getName().startsWith(sdkThreadName)
                    && (formatThreadName || entry.getValue().length > 0)) {
                traces.put(entry.getKey(), entry.getValue());
            }
        }
        final boolean crashingThreadIsMainThread = xceptionThread == mainThread;
        // The main thread is added with its live stack only when it is not the crasher and the
        // filter did not already pick it.
        if (!crashingThreadIsMainThread && !traces.containsKey(mainThread)) {
            traces.put(mainThread, mainThread.getStackTrace());
        }
        // The crashing thread uses the throwable's stack, which shows where it was thrown rather
        // than where the thread is now.
        traces.put(xceptionThread, throwable.getStackTrace());

        // Chain all stacks together as a linked list of Throwables.
        ThreadSnapshot.ThreadFrame trace = null;
        for (Map.Entry<Thread, StackTraceElement[]> thread : traces.entrySet()) {
            // Map order A, B, C produces the chain C -> B -> A, each frame reporting its own
            // snapshot's name and stack.
            trace = new ThreadSnapshot(describeThread(thread.getKey()), thread.getValue()).new ThreadFrame(trace);
        }
        return new JavaError(throwable.toString(), trace);
    }

    /**
     * Replaces the captured stack trace with an empty one.
     */
    @Override public Throwable fillInStackTrace() {
        // Leaves the JavaError with no frames of its own, so all stack data sits in the causes.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    private static String describeThread(Thread thread) {
        // Produces for example "main (state = RUNNABLE)".
        return thread.getName() +
                " (state = " + thread.getState() + ")";
    }

    private static class ThreadSnapshot implements Serializable {
        private final StackTraceElement[] mStackTrace;
        private final String mName;

        private ThreadSnapshot(String name, StackTraceElement[] stackTrace) {
            mName = name;
            mStackTrace = stackTrace;
        }

        private class ThreadFrame extends Throwable {
            private ThreadFrame(ThreadFrame used) {
                // The enclosing snapshot's name becomes this frame's message.
                super(mName, used);
            }

            @Override public Throwable fillInStackTrace() {
                // Throwable's constructor calls this, so each frame gets its snapshot's stack as
                // it is built; the snapshot's fields are already set by then.
                setStackTrace(mStackTrace);
                return this;
            }
        }
    }
}
