/*
 * Runs a two-step mail search: searchMessage posts the key and an optional filter to the search
 * endpoint, which returns a list of message ids, and getMessageInfos then posts those ids back to
 * fetch the message details for the caller's listener. Both requests run on the io scheduler,
 * deliver on the Android main thread, and are added to the CompositeDisposable passed in, so its
 * owner can cancel them together. The result window is held in mCurrentPageSize, which grows by
 * one page per addCurrentPageSize and returns to one page on resetCurrentPageSize.
 */
package com.tortatix.module.mail.search;

import android.text.TextUtils;

import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.mail.MessageListResult;
import com.tortatix.lib.base.model.mail.SearchMessageResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMessagePresenter {

    /**
     * Caller-owned container; every request from both methods is added here, so disposing it
     * cancels pending searches.
     */
    private CompositeDisposable mCompositeSubscription;
    /**
     * Used both as the starting window and as the step by which it grows.
     */
    private int DEFAULT_PAGE_SIZE = 20;
    /**
     * Number of results asked for per search; after two addCurrentPageSize calls it is 20 + 20 +
     * 20 = 60.
     */
    private int mCurrentPageSize = DEFAULT_PAGE_SIZE;

    public SearchMessagePresenter(CompositeDisposable mCompositeSubscription) {
        this.mCompositeSubscription = mCompositeSubscription;
    }

    /**
     * Because each search always starts at offset 0, loading more means searching again with a
     * window one page larger, fetching earlier results again as well.
     */
    public void addCurrentPageSize() {
        mCurrentPageSize += DEFAULT_PAGE_SIZE;
    }

    /**
     * 重置页面大小
     */
    public void resetCurrentPageSize() {
        mCurrentPageSize = DEFAULT_PAGE_SIZE;
    }

    public void searchMessage(String key, Map<String, Object> filter, final OnNetResultListener<MessageListResult> listener) {
        // A null or empty key returns without any request, so the listener gets neither a success
        // nor a failure callback.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("recursive", true);
        params.put("order", "receivedDate");
        // summaryWindowSize and limit both follow the current window size.
        params.put("summaryWindowSize", mCurrentPageSize);
        params.put("pattern", key);
        params.put("start", 0);
        params.put("limit", mCurrentPageSize);
        params.put("returnTag", true);
        params.put("fid", 0);
        params.put("desc", true);
        // An empty filter map is treated the same as null and no filter key is sent.
        if (filter != null && !filter.isEmpty()) {
            params.put("filter", filter);
        }

        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().searchMessagesByKey(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<SearchMessageResult>() {
                    @Override
                    protected void onSuccess(SearchMessageResult result) {

                        // No matches are reported as onSuccess(null), so listeners must accept a
                        // null result as an empty search.
                        if (result.getVar() == null || result.getVar().isEmpty()) {
                            // 没有搜索结果
                            if (listener != null) {
                                listener.onSuccess(null);
                            }
                        } else {
                            // 获取搜索到的邮件详细信息
                            getMessageInfos(key, result.getVar(), listener);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                })
        );
    }

    /**
     * 得到搜索结果中的邮件信息
     */
    private void getMessageInfos(String key, List<String> idList, final OnNetResultListener<MessageListResult> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("pattern", key);
        // The window is sized to the number of ids from the first step, for example 20 ids gives
        // 20.
        params.put("summaryWindowSize", idList.size());
        params.put("order", "receivedDate");
        params.put("returnTag", true);
        params.put("desc", true);
        params.put("ids", idList);
        // Failures of this second request reach the same onFailure, so the caller cannot tell
        // which step failed.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().getMessageInfos(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageListResult>() {
                    @Override
                    protected void onSuccess(MessageListResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }
}
