/*
 * Sends the group screen's server requests: loading the calendar list for an account, updating
 * group status, and creating, editing and deleting a group. Each call runs its request on the io
 * scheduler, delivers the outcome on the main thread and hands it to the caller's
 * OnNetResultListener. A response counts as success only when it is non-null and isOk. Otherwise
 * the listener gets onFailure with a new CustomException carrying a fixed network-error message,
 * while failures reported by ResultCallback reach its onFailure as given. Cancellation goes
 * through the CompositeDisposable passed in by the caller.
 */
package com.tortatix.module.calendar.group.presenter

import android.content.Context

import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.lib.base.model.user.Account

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The caller owns mCompositeSubscription and decides when to clear or dispose it; once it is
 * disposed, any later add disposes the new request at once.
 */
class GroupPresenter(
    var mCompositeSubscription: CompositeDisposable,
    var mContext: Context){

    /**
     * 查询日历数据
     */
    fun getAllCalendarList(account: Account, onNetResultListener: OnNetResultListener<CalendarListResult?>) {
        // Every request in this class but updateGroupStatus is added to mCompositeSubscription,
        // so disposing that container cancels it. updateGroupStatus is sent from onPause and must
        // still reach the server after the screen is closed. This call uses a
        // service built for the given account, while the others use the shared
        // ApiClient.apiService.
        val subscribeWith =
            ApiClient.createApiService(account).retrieveAllInit()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<CalendarListResult?>() {

                    // Failures reported by ResultCallback are forwarded unchanged, unlike the
                    // rejected-response case below, which builds its own exception.
                    override fun onFailure(e: CustomException) {
                        onNetResultListener.onFailure(e)
                    }

                    override fun onSuccess(result: CalendarListResult?) {
                        // A null body and a body whose isOk is false are both reported as failure,
                        // so the listener's onSuccess always receives a non-null result.
                        if (result != null && result.isOk) {
                            onNetResultListener.onSuccess(result)
                        } else {
                            onNetResultListener.onFailure(
                                CustomException(
                                    "",
                                    "网络连接错误"
                                )
                            )
                        }
                    }

                })

        mCompositeSubscription.add(subscribeWith)
    }

    /**
     * The returned Disposable is not kept, so the listener may be called after the calling screen
     * is gone and must cope with that.
     */
    fun updateGroupStatus(params:Map<String,Any>,onNetResultListener: OnNetResultListener<BaseResult>){
        // Although subscribeOn comes after observeOn, the request is still made on the io
        // scheduler, and observeOn puts the callbacks on the main thread so listeners can touch
        // views.
        ApiClient.apiService.commonUse(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    onNetResultListener.onFailure(e)
                }

                override fun onSuccess(result: BaseResult?) {
                    if (result != null && result.isOk) {
                        onNetResultListener.onSuccess(result)
                    } else {
                        onNetResultListener.onFailure(
                            CustomException(
                                "",
                                "网络连接错误"
                            )
                        )
                    }
                }
            })
    }

    /**
     * Unlike updateGroupStatus, params may hold null values here, and RequestBodyUtil.getBody
     * decides how they appear in the body.
     */
    fun createGroup(params:Map<String,Any?>,onNetResultListener: OnNetResultListener<BaseResult>){
        mCompositeSubscription.add(ApiClient.apiService.createGroup(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    onNetResultListener.onFailure(e)
                }

                override fun onSuccess(result: BaseResult?) {
                    if (result != null && result.isOk) {
                        onNetResultListener.onSuccess(result)
                    } else {
                        onNetResultListener.onFailure(
                            CustomException(
                                "",
                                "网络连接错误"
                            )
                        )
                    }
                }
            }))
    }

    /**
     * Follows the same flow as createGroup, sent to the updateGroup endpoint and cancelled with
     * the other requests.
     */
    fun updateGroup(params:Map<String,Any?>,onNetResultListener: OnNetResultListener<BaseResult>){
        mCompositeSubscription.add(ApiClient.apiService.updateGroup(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    onNetResultListener.onFailure(e)
                }

                override fun onSuccess(result: BaseResult?) {
                    if (result != null && result.isOk) {
                        onNetResultListener.onSuccess(result)
                    } else {
                        onNetResultListener.onFailure(
                            CustomException(
                                "",
                                "网络连接错误"
                            )
                        )
                    }
                }
            }))
    }

    /**
     * Passes the group id and the transfer flag straight to the service call instead of through a
     * request body, and handles the outcome the same way as the other calls.
     */
    fun deleteGroup(id: Long,transfer:Boolean ,onNetResultListener: OnNetResultListener<BaseResult>){
        mCompositeSubscription.add(ApiClient.apiService.deleteGroup(id,id,transfer)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onFailure(e: CustomException) {
                    onNetResultListener.onFailure(e)
                }

                override fun onSuccess(result: BaseResult?) {
                    if (result != null && result.isOk) {
                        onNetResultListener.onSuccess(result)
                    } else {
                        onNetResultListener.onFailure(
                            CustomException(
                                "",
                                "网络连接错误"
                            )
                        )
                    }
                }
            }))
    }
}
