/*
 * Sends two recent-login requests through the shared API service: one fetches the recent account
 * list and one deletes a single entry by id. Each result is handed to a caller's listener. Every
 * request runs on the io scheduler and reports back on the Android main thread. Its disposable
 * goes into the CompositeDisposable given to the constructor, so disposing that container cancels
 * calls still in flight.
 */
package com.tortatix.module.user.presenter;

import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.user.RecentAccountResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 文件名：AppCommonPresenter
 * 描述：用于请求app相关的网络接口
 */
public class AppCommonPresenter {

    /**
     * Supplied by the caller and not null-checked here, so a null container only fails with a
     * NullPointerException when the first request is added.
     */
    private CompositeDisposable mCompositeSubscription;

    public AppCommonPresenter(CompositeDisposable compositeSubscription) {
        mCompositeSubscription = compositeSubscription;
    }

    /**
     * 获取最近邮箱登录历史
     */
    public void getRecentLoginAccounts(final OnNetResultListener<RecentAccountResult> listener) {
        // subscribeOn moves the network call to the io scheduler wherever it sits in the chain,
        // and observeOn makes the callbacks run on the main thread. If the container is already
        // disposed, add disposes this subscription at once and no callback fires.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .getRecentAccounts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<RecentAccountResult>() {
                    @Override
                    protected void onFailure(CustomException exception) {
                        // A null listener is allowed; the request is still sent and its outcome is
                        // dropped.
                        if (listener != null) {
                            listener.onFailure(exception);
                        }
                    }

                    @Override
                    protected void onSuccess(RecentAccountResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * 删除最近登录记录
     *
     * @param accountId
     */
    public void deleteAccount(long accountId, final OnNetResultListener<BaseResult> listener) {
        // Same pipeline as getRecentLoginAccounts, with the id passed directly to the service
        // rather than in a request body.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .deleteRecentAccounts(accountId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException exception) {
                        if (listener != null) {
                            listener.onFailure(exception);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }
}
