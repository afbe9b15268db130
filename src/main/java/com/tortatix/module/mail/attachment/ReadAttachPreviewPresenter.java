/*
 * Issues two network calls for an attachment identified by its key and code: one checks a download
 * code, and the other fetches the file body. Results go to the caller's OnNetResultListener. Each
 * subscription is added to the CompositeDisposable supplied by the owner, so disposing it ends
 * pending requests.
 */
package com.tortatix.module.mail.attachment;

import android.content.Context;

import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.http.helper.RxApiManager;
import com.tortatix.lib.base.model.mail.Attachment;
import com.tortatix.lib.base.model.mail.CheckTrsDownloadCodeResult;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.ResponseBody;

public class ReadAttachPreviewPresenter {

    /**
     * Owned by the caller. This class only adds to it.
     */
    CompositeDisposable mCompositeSubscription;
    Context mContext;

    public ReadAttachPreviewPresenter(CompositeDisposable mCompositeSubscription, Context mContext) {
        this.mCompositeSubscription = mCompositeSubscription;
        this.mContext = mContext;
    }

    public void checkTrsDownloadCode(final Attachment attachment, final OnNetResultListener listener){
        HashMap<String,Object> params = new HashMap<>();
        // Sends an empty parameter map as the request body. Both subscribe and observe run on the
        // io scheduler, so listener callbacks arrive off the main thread.
        Disposable subscription = ApiClient.INSTANCE.getApiService().checkTrsDownloadCode(attachment.key,attachment.code, RequestBodyUtil.getBody(params))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CheckTrsDownloadCodeResult>() {

                    @Override
                    protected void onSuccess(CheckTrsDownloadCodeResult response) {
                        // A response that is not ok reaches neither onSuccess nor onFailure of the
                        // listener.
                        if (response.isOk()) {
                            if(listener!=null){
                                listener.onSuccess(response);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        listener.onFailure(e);
                    }

                });

        mCompositeSubscription.add(subscription);
    }

    public void downloadTrsFile(final Attachment attachment,final OnNetResultListener listener){
        // Same threading as checkTrsDownloadCode. The raw ResponseBody is handed to the listener,
        // and reading it is left to the caller.
        Disposable subscription = ApiClient.INSTANCE.getApiService().downloadTrsFile(attachment.key,attachment.code)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ResponseBody>() {

                    @Override
                    protected void onFailure(CustomException e) {
                        listener.onFailure(e);
                    }

                    @Override
                    protected void onSuccess(ResponseBody response) {
                        listener.onSuccess(response);
                    }
                });

        mCompositeSubscription.add(subscription);
        // Also registered with RxApiManager keyed by the attachment, so a per-attachment cancel
        // can stop this download without disposing the whole composite.
        RxApiManager.get().add(attachment, subscription);
    }
}
