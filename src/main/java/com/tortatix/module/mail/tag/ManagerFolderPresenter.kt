/*
 * Issues the folder network calls for the manage-folder screen. Each method builds a request body
 * and runs the call on the IO scheduler. It delivers results on the main thread through a callback
 * class that forwards to the given listener. It also adds the subscription to the
 * CompositeDisposable passed in by the caller.
 */
package com.tortatix.module.mail.tag

import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.model.mail.MailFolderResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ManagerFolderPresenter(var mCompositeSubscription: CompositeDisposable) {

    fun emptyFolder(id: Int, listener: OnNetResultListener<BaseResult>) {
        val prams = mutableMapOf<String, Any>()
        prams["id"] = id
        mCompositeSubscription.add(
            ApiClient.apiService.emptyFolder(RequestBodyUtil.getBody(prams))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(EmptyFolderCallback(listener))
        )
    }

    fun getAllFolders(listener: OnNetResultListener<MailFolderResult>) {
        val prams = mutableMapOf<String, Any>()
        // Asks for stats, threads and flush. The stored list is later read by the activity, whose
        // delete check relies on each folder's stats.
        prams["stats"] = true
        prams["threads"] = true
        prams["flush"] = true
        mCompositeSubscription.add(
            ApiClient.apiService.getAllMailFolders(RequestBodyUtil.getBody(prams))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(GetAllFoldersCallback(listener))
        )
    }

    /**
     * Sends the caller's JSON string as the body as it is. A null listener means the result is
     * ignored.
     */
    fun updateFolders(json: String, listener: OnNetResultListener<BaseResult>?) {
        mCompositeSubscription.add(
            ApiClient.apiService.updateFolders(RequestBodyUtil.getBodyFromJson(json))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(UpdateFoldersCallback(listener))
        )
    }

}
