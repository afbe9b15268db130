/*
 * Sends requests to fetch, delete or act on an agenda item for a given account and passes each
 * outcome to an optional listener on the Android main thread. Each method builds a service from
 * ApiClient for the account and runs the call on the io scheduler. A ResultCallback forwards its
 * onSuccess and onFailure to the listener. Every subscription goes into the shared
 * CompositeDisposable from the constructor, so its owner can cancel all pending requests at once.
 */
package com.tortatix.module.calendar.detail

import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.calendar.ScheduleDetailResult
import com.tortatix.lib.base.model.user.Account

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The caller owns this container. Once it has been disposed, RxJava disposes anything added
 * afterwards at once, so later requests never report back.
 */
class AgendaDetailPresenter(var mCompositeSubscription: CompositeDisposable) {

    fun getAgendaDetail(account: Account?, id: Long, listener: OnNetResultListener<ScheduleDetailResult>?) {
        // subscribeOn applies wherever it sits in the chain, so the request runs on io while
        // observeOn moves both callbacks to the main thread.
        mCompositeSubscription.add(ApiClient.createApiService(account).getAgendaDetail(id)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<ScheduleDetailResult>() {
                    override fun onSuccess(result: ScheduleDetailResult) {
                        // If the listener is null, the result is dropped without notice. The same
                        // holds for every callback in this class.
                        listener?.onSuccess(result)
                    }

                    override fun onFailure(e: CustomException) {
                        listener?.onFailure(e)
                    }
        }))
    }

    /**
     * 删除日程
     */
    fun deleteAgenda(account: Account?, id: Long?, mode: Int, isSendEmail: Boolean,
                     operateStartTime: Long?, listener: OnNetResultListener<BaseResult>?) {
        // id and operateStartTime may be null and go into the map as given. RequestBodyUtil then
        // turns the map into the request body.
        val map = mutableMapOf<String, Any?>().apply {
            put("id", id)
            put("operateStartTime", operateStartTime)
            put("mode", mode)
            put("isSendEmail", isSendEmail)
        }
        mCompositeSubscription.add(ApiClient.createApiService(account)
                .deleteAgenda(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onFailure(e: CustomException) {
                        listener?.onFailure(e)
                    }

                    override fun onSuccess(result: BaseResult) {
                        listener?.onSuccess(result)
                    }
                }))
    }

    /**
     * 对日程执行操作
     */
    fun operationAgenda(account: Account?, eventId: Long, action: Int,
                        listener: OnNetResultListener<BaseResult>?) {
        // eventId and action are passed through unchecked.
        mCompositeSubscription.add(ApiClient.createApiService(account)
                .operatorAgendaDetail(eventId, action)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onFailure(e: CustomException) {
                        listener?.onFailure(e)
                    }

                    override fun onSuccess(result: BaseResult) {
                        listener?.onSuccess(result)
                    }

                }))
    }
}
