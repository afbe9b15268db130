package com.tortatix.lib.base.http;

import java.io.IOException;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Observer for ApiService calls: each result goes to onSuccess, and every error reaches
 * onFailure as a CustomException (a CustomException from ResponseConverter as it is, a transport
 * error as NETWORK_ERROR, anything else with its own message). Disposing it drops the callbacks.
 */
public abstract class ResultCallback<T> extends DisposableObserver<T> {

    private static final String NETWORK_ERROR_MESSAGE = "网络不给力，请稍后重试";

    protected abstract void onSuccess(T t);

    protected abstract void onFailure(CustomException e);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFailure(toCustomException(e));
    }

    @Override
    public void onComplete() {
    }

    static CustomException toCustomException(Throwable e) {
        if (e instanceof CustomException) {
            return (CustomException) e;
        }
        if (e instanceof IOException) {
            return new CustomException(HttpConstants.HTTP_NETWORK_ERROR, NETWORK_ERROR_MESSAGE);
        }
        CustomException exception = new CustomException("", e.getMessage());
        exception.initCause(e);
        return exception;
    }
}
