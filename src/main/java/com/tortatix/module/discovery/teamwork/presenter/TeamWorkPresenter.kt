/*
 * Sends team work message requests through the API service created for the given account. Each
 * request turns a parameter map into a request body, runs on the io scheduler and delivers its
 * result on the main thread to an OnNetResultListener. Every subscription is added to
 * mCompositeSubscription, so a caller that clears or disposes that container drops all pending
 * callbacks. The list, read-all and search calls turn a null or not-ok result into a failure
 * carrying a generic network error. The two update calls pass the result through unchecked.
 */
package com.tortatix.module.discovery.teamwork.presenter

import android.content.Context

import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.http.helper.RxApiManager
import com.tortatix.lib.base.model.mail.DiscoveryReadAllResult
import com.tortatix.lib.base.model.mail.TeamWorkMessageListResult
import com.tortatix.lib.base.model.user.Account

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class TeamWorkPresenter constructor(var mCompositeSubscription: CompositeDisposable, var mContext: Context, var account: Account?){

    /**
     * This key is passed to RxApiManager for every search subscription, so all searches from this
     * presenter share the one tag.
     */
    private var tag = "search_tag"

    /**
     * Pages through messages by lastIndex and limit. The fids list goes into the map as the same
     * object, so changes the caller makes to it before the body is built would be sent.
     */
    fun getTeamWorkMessageList(status: Int, type: Int, lastIndex: Int, limit: Int, teamId : Int, fids : MutableList<Int>, onNetResultListener: OnNetResultListener<TeamWorkMessageListResult>): Unit {
        var map = mutableMapOf<String, Any>()
        map["status"] = status
        map["type"] = type
        map["lastIndex"] = lastIndex
        map["limit"] = limit
        map["teamId"] = teamId
        map["fids"] = fids

        // Because subscribeOn affects the upstream wherever it appears in the chain, the call
        // still runs on io even though observeOn comes first. The callbacks run on the main
        // thread.
        mCompositeSubscription.add(
            ApiClient.createApiService(account).mailCooperation(RequestBodyUtil.getBody<Map<String, Any>>(map))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : ResultCallback<TeamWorkMessageListResult>() {
                        override fun onSuccess(result: TeamWorkMessageListResult?) {
                            // A response that arrives but is null or not ok is reported as a
                            // failure with an empty code, so the listener sees a single error
                            // path.
                            if (null != result && result.isOk()) {
                                onNetResultListener?.onSuccess(result)
                            } else {
                                onNetResultListener?.onFailure(CustomException("", "网络连接错误"))
                            }
                        }

                        // Transport or server errors are forwarded as they are. The exception may
                        // be null, given the nullable parameter.
                        override fun onFailure(e: CustomException?) {
                            onNetResultListener?.onFailure(e)
                        }
                    }))
    }

    /**
     * Params may hold null values. The result, including a null or not-ok one, goes straight to
     * onSuccess, so the caller must check it.
     */
    fun updateMessageInfos(params: Map<String, Any?>, onNetResultListener: OnNetResultListener<BaseResult>): Unit {
        mCompositeSubscription.add(
            ApiClient.createApiService(account).updateMessageInfos(RequestBodyUtil.getBody(params))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : ResultCallback<BaseResult>() {
                        override fun onSuccess(baseResult: BaseResult?) {
                            onNetResultListener?.onSuccess(baseResult)
                        }

                        override fun onFailure(e: CustomException) {
                            onNetResultListener?.onFailure(e)
                        }
                    }))
    }

    /**
     * Calls the same endpoint as updateMessageInfos. The only difference is that the body is built
     * with getBodyForDeferHandler instead of getBody.
     */
    fun updateMessageAfterHandle(params: Map<String, Any?>, onNetResultListener: OnNetResultListener<BaseResult>): Unit {
        mCompositeSubscription.add(
            ApiClient.createApiService(account).updateMessageInfos(RequestBodyUtil.getBodyForDeferHandler(params))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : ResultCallback<BaseResult>() {
                        override fun onSuccess(baseResult: BaseResult?) {
                            onNetResultListener?.onSuccess(baseResult)
                        }

                        override fun onFailure(e: CustomException) {
                            onNetResultListener?.onFailure(e)
                        }
                    }))
    }


    /**
     * 一键已读接口
     */
    fun readAll(type: Int, status: Int, teamId : Int, fids : MutableList<Int>, onNetResultListener: OnNetResultListener<DiscoveryReadAllResult>): Unit {
        // Marks messages as read for the same status, type, teamId and fids filter as the list,
        // with no paging fields.
        var map = mutableMapOf<String, Any>()
        map["status"] = status
        map["type"] = type
        map["teamId"] = teamId
        map["fids"] = fids

        mCompositeSubscription.add(
            ApiClient.createApiService(account).readAll(RequestBodyUtil.getBody<Map<String, Any>>(map))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : ResultCallback<DiscoveryReadAllResult>() {
                        override fun onSuccess(result: DiscoveryReadAllResult?) {
                            // A null or not-ok result is reported as a failure, as in the list
                            // request.
                            if (null != result && result.isOk()) {
                                onNetResultListener?.onSuccess(result)
                            } else {
                                onNetResultListener?.onFailure(CustomException("", "网络连接错误"))
                            }
                        }

                        override fun onFailure(e: CustomException?) {
                            onNetResultListener?.onFailure(e)
                        }
                    }))
    }

    /**
     * 搜索接口
     */
    fun search(type: Int, content: String, lastIndex: Int, limit: Int, fids : MutableList<Int>, onNetResultListener: OnNetResultListener<TeamWorkMessageListResult>): Unit {
        // Search filters by free-text content and fids. It sends no status or teamId, unlike the
        // list request.
        val map = mutableMapOf<String, Any>()
        map["type"] = type
        map["content"] = content
        map["lastIndex"] = lastIndex
        map["limit"] = limit
        map["fids"] = fids
        // The disposable is kept in a variable because it is registered in two places below.
        val subscribeWith = ApiClient.createApiService(account).search(RequestBodyUtil.getBody<Map<String, Any>>(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<TeamWorkMessageListResult>() {
                override fun onSuccess(result: TeamWorkMessageListResult?) {
                    if (null != result && result.isOk()) {
                        onNetResultListener?.onSuccess(result)
                    } else {
                        onNetResultListener?.onFailure(CustomException("", "网络连接错误"))
                    }
                }

                override fun onFailure(e: CustomException?) {
                    onNetResultListener?.onFailure(e)
                }

            })

        mCompositeSubscription.add(subscribeWith)
        // The same subscription is also registered under tag, so it can be reached through
        // RxApiManager as well as through the composite.
        RxApiManager.get().add(tag, subscribeWith)
    }

}
