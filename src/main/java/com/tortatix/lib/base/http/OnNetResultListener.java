/*
 * Callback pair for the result of a network call; both methods do nothing by default, so callers
 * override only what they need.
 */
package com.tortatix.lib.base.http;

public interface OnNetResultListener<T> {

    default void onSuccess(T result) {

    }

    default void onFailure(CustomException exception) {

    }

}
