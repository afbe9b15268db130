/*
 * Contract for keeping RxJava Disposables under tags, so that one tag or all of them can be
 * cancelled.
 */
package com.tortatix.lib.base.http.helper;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * @Description: RxJava,RxAndroid 任务取消池
 */

public interface RxActionManager<T> {

    void add(T tag, Disposable disposable);

    void cancel(T tag);

    void cancelAll();

    void remove(T tag);
}
