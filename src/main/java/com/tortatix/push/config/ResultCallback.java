package com.tortatix.push.config;

import com.tortatix.push.bean.StandardBaseResult;

/**
 * Outcome of one push server call, delivered on the main thread. onFail also gets network errors
 * (code {@link com.tortatix.push.ResponseCode#NETWORK_ERROR}).
 */
public interface ResultCallback<T> {
    void onSuccess(StandardBaseResult<T> result);

    void onFail(StandardBaseResult<T> result);
}
