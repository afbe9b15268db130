package com.tortatix.lib.base.http.helper;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The app-wide pool of running requests, keyed by the object they belong to (an attachment, an
 * upload view...), so a screen can cancel one or all of them.
 */
public class RxApiManager implements RxActionManager<Object> {

    private static final RxApiManager INSTANCE = new RxApiManager();

    private final Map<Object, Disposable> maps = new HashMap<>();

    public static RxApiManager get() {
        return INSTANCE;
    }

    @Override
    public synchronized void add(Object tag, Disposable disposable) {
        maps.put(tag, disposable);
    }

    @Override
    public synchronized void remove(Object tag) {
        maps.remove(tag);
    }

    @Override
    public synchronized void cancel(Object tag) {
        Disposable disposable = maps.remove(tag);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public synchronized void cancelAll() {
        for (Disposable disposable : maps.values()) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        maps.clear();
    }
}
