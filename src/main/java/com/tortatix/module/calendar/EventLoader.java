package com.tortatix.module.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.model.calendar.EventListResult;
import com.tortatix.lib.base.model.user.Account;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Looks up the events of a range of days on a background thread, from the calendars the default
 * account holds (UserCalendar), and hands them to the main thread. Only the newest request counts:
 * a request overtaken by a later one ends with its cancel callback. Requests made while the
 * thread is stopped wait until it starts.
 */
public class EventLoader {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedBlockingQueue<LoadRequest> mQueue = new LinkedBlockingQueue<>();
    private final AtomicInteger mSequence = new AtomicInteger();
    private LoaderThread mLoaderThread;

    public EventLoader(Context context) {
    }

    public void startBackgroundThread() {
        if (mLoaderThread == null) {
            mLoaderThread = new LoaderThread();
            mLoaderThread.start();
        }
    }

    public void stopBackgroundThread() {
        if (mLoaderThread != null) {
            mLoaderThread.shutdown();
            mLoaderThread = null;
        }
    }

    /**
     * Fills events with the events of numDays days from the Julian day startDay, then runs
     * successCallback on the main thread; runs cancelCallback instead when a newer request came.
     */
    public void loadEventsInBackground(int numDays, ArrayList<EventListResult.EventInfo> events, int startDay,
                                       Runnable successCallback, Runnable cancelCallback) {
        mQueue.add(new LoadRequest(mSequence.incrementAndGet(), numDays, events, startDay, successCallback, cancelCallback));
    }

    private static class LoadRequest {
        final int id;
        final int numDays;
        final ArrayList<EventListResult.EventInfo> events;
        final int startDay;
        final Runnable successCallback;
        final Runnable cancelCallback;

        LoadRequest(int id, int numDays, ArrayList<EventListResult.EventInfo> events, int startDay,
                    Runnable successCallback, Runnable cancelCallback) {
            this.id = id;
            this.numDays = numDays;
            this.events = events;
            this.startDay = startDay;
            this.successCallback = successCallback;
            this.cancelCallback = cancelCallback;
        }
    }

    private class LoaderThread extends Thread {
        private volatile boolean mStopped;

        LoaderThread() {
            super("EventLoader");
            setDaemon(true);
        }

        void shutdown() {
            mStopped = true;
            interrupt();
        }

        @Override
        public void run() {
            while (!mStopped) {
                LoadRequest request;
                try {
                    request = mQueue.take();
                } catch (InterruptedException e) {
                    break;
                }
                if (request.id != mSequence.get()) {
                    mHandler.post(request.cancelCallback);
                    continue;
                }
                Account account = AccountStore.getDefaultAccount();
                if (account != null) {
                    request.events.addAll(account.getUserCalendar()
                            .searchEvent(request.startDay, request.startDay + request.numDays));
                }
                mHandler.post(request.id == mSequence.get() ? request.successCallback : request.cancelCallback);
            }
        }
    }
}
