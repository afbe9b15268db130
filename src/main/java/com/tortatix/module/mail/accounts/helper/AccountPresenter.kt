/*
 * Sends this module's mail-account and folder requests to the server through ApiClient.apiService
 * and passes each outcome to an OnNetResultListener supplied by the caller. Every method follows
 * the same path: its arguments become a request body, the call is subscribed on the io scheduler,
 * and results are observed on the Android main thread. A ResultCallback then forwards onFailure or
 * onSuccess to the listener. Each subscription is added to the CompositeDisposable passed in by
 * the owner, so disposing or clearing that composite cancels any request still in flight. Only the
 * account-list fetch also writes shared state, caching the returned list in AccountConfig under
 * the default email.
 */
package com.tortatix.module.mail.accounts.helper

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.config.AccountConfig
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.mail.CreateAccountResult
import com.tortatix.lib.base.model.mail.POPAccountResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The caller owns the composite and decides when to dispose or clear it; this class only adds to
 * it and never disposes it, so callbacks can still reach listeners until the owner does.
 */
class AccountPresenter(//用于管理观察者
    private val mCompositeSubscription: CompositeDisposable) {
    /**
     * 检查添加的邮箱账户是否是有效的
     *
     * @param params
     * @param listener
     */
    fun checkPOPAccount(params: Map<String, Any?>, listener: OnNetResultListener<BaseResult>) {
        // RequestBodyUtil.getBody turns the params map into the request body. subscribeOn(io)
        // applies wherever it sits in the chain, so the network call runs off the main thread,
        // while observeOn makes the callbacks below run on the main thread.
        mCompositeSubscription.add(ApiClient.apiService
            .checkPOPAccount(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    // The CustomException handed in by ResultCallback is passed on unchanged, with
                    // no retry.
                    listener.onFailure(e)
                }

                override fun onSuccess(result: BaseResult) {
                    listener.onSuccess(result)
                }
            }))
    }

    /**
     * 创建邮箱账户
     *
     * @param params
     * @param listener
     */
    fun createPOPAccounts(
        params: Map<String, Any?>,
        listener: OnNetResultListener<CreateAccountResult>
    ) {
        // Same request pattern as checkPOPAccount, but the success type is CreateAccountResult, so
        // the listener receives the server's creation result rather than a bare BaseResult.
        mCompositeSubscription.add(ApiClient.apiService
            .createPOPAccounts(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<CreateAccountResult>() {
                override fun onFailure(e: CustomException) {
                    listener.onFailure(e)
                }

                override fun onSuccess(result: CreateAccountResult) {
                    listener.onSuccess(result)
                }
            }))
    }

    /**
     * 获取云邮账号列表
     *
     * @param listener
     */
    fun getPOPAccounts(listener: OnNetResultListener<POPAccountResult>?) {
        val params: MutableMap<String?, Any?> = LinkedHashMap()
        params["stats"] = true
        // The stats flag is passed straight to getPOPAccounts as true. The listener is optional
        // here, so a caller can use this method only to refresh the cached account list.
        mCompositeSubscription.add(ApiClient.apiService.getPOPAccounts(true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<POPAccountResult>() {
                override fun onFailure(e: CustomException) {
                    // With a null listener a failure is dropped without notice, and the cached
                    // list stays as it was.
                    if (null != listener) {
                        listener.onFailure(e)
                    }
                }

                override fun onSuccess(result: POPAccountResult) {
                    // 缓存默认邮箱下的账号列表
                    AccountConfig.getInstance().setAccountList(AccountStore.getDefaultEmail(), result.`var`)
                    if (null != listener) {
                        // The listener receives the same result object whose var field was just
                        // cached.
                        listener.onSuccess(result)
                    }
                }
            })
        )
    }

    /**
     * 更新邮箱账户
     *
     * @param params
     * @param listener
     */
    fun updatePOPAccounts(
        params: Map<String, Any?>,
        listener: OnNetResultListener<BaseResult>
    ) {
        // The body is built from params the same way as for account creation, and success carries
        // only a BaseResult.
        mCompositeSubscription.add(ApiClient.apiService
            .updatePOPAccounts(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    if (null != listener) {
                        listener.onFailure(e)
                    }
                }

                override fun onSuccess(result: BaseResult) {
                    if (null != listener) {
                        listener.onSuccess(result)
                    }
                }
            }))
    }

    /**
     * 删除邮箱账户
     *
     * @param params
     * @param listener
     */
    fun deletePOPAccounts(
        params: Map<String, Any?>,
        listener: OnNetResultListener<BaseResult>?
    ) {
        // Deletion takes a nullable listener, so a caller may fire it without handling the result;
        // the null checks in both callbacks cover that case.
        mCompositeSubscription.add(ApiClient.apiService
            .deletePOPAccounts(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    if (null != listener) {
                        listener.onFailure(e)
                    }
                }

                override fun onSuccess(result: BaseResult) {
                    if (null != listener) {
                        listener.onSuccess(result)
                    }
                }
            }))
    }

    /**
     * 同步邮箱账户
     *
     * @param params
     * @param listener
     */
    fun syncPOPAccounts(
        params: Map<String, Any?>,
        listener: OnNetResultListener<BaseResult>?
    ) {
        // Sync follows the delete pattern: optional listener and BaseResult on success. It does
        // not touch AccountConfig; in this class the cached list changes only through
        // getPOPAccounts.
        mCompositeSubscription.add(ApiClient.apiService
            .syncPOPAccounts(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    if (null != listener) {
                        listener.onFailure(e)
                    }
                }

                override fun onSuccess(result: BaseResult) {
                    if (null != listener) {
                        listener.onSuccess(result)
                    }
                }
            }
            )
        )
    }

    //******************* 以下是对文件夹的操作 begin *************
    /**
     * 修改/移动文件夹(json)
     * json:
     * [{
     * "accountId": "MXWebEfolder_332030160",
     * "displayName": "测试文件夹11",
     * "folderId": "e5e76b8b-023a-4fee-2fde-6a3236daf6d5",
     * "keepLatestMsgCount": 1000,
     * "parent": "0"
     * }]
     *
     * @param json
     *  以json字符串上传
     * @param listener
     */
    fun updateFolders(
        json: String,
        listener: OnNetResultListener<BaseResult>?
    ) {
        // Unlike the account methods, the body comes from a JSON string through getBodyFromJson,
        // so the caller serializes the folder array itself, shaped like the sample above, before
        // calling.
        mCompositeSubscription.add(ApiClient.apiService
            .updateFolders(RequestBodyUtil.getBodyFromJson(json))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    if (null != listener) {
                        listener.onFailure(e)
                    }
                }

                override fun onSuccess(result: BaseResult) {
                    if (null != listener) {
                        listener.onSuccess(result)
                    }
                }
            }))
    }

    /**
     * 删除文件夹
     *
     * @param param
     * @param listener
     */
    fun deleteFolders(
        param: MutableMap<String, Any>,
        listener: OnNetResultListener<BaseResult>?
    ) {
        // Folder deletion goes back to a map body built with getBody; here the map's values are
        // typed non-null Any, unlike the Any? of the account methods.
        mCompositeSubscription.add(ApiClient.apiService
            .deleteFolders(RequestBodyUtil.getBody(param))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    if (null != listener) {
                        listener.onFailure(e)
                    }
                }

                override fun onSuccess(result: BaseResult) {
                    if (null != listener) {
                        listener.onSuccess(result)
                    }
                }
            })
        )
    } //******************* 以上是对文件夹的操作 end *************

}
