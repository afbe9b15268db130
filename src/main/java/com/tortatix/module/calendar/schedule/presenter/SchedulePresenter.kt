/*
 * Sends calendar requests through the API service built for a given account and turns each reply
 * into a success or failure on an OnNetResultListener. Every method follows the same path: build
 * the call, run it on the IO scheduler, deliver results on the Android main thread, and add the
 * subscription to the shared CompositeDisposable. The owner can dispose that container to cancel
 * pending requests and drop their callbacks when the screen goes away. A reply counts as success
 * only when it is non-null and isOk() returns true. Anything else, including a null body, is
 * reported as a failure carrying a fixed network-error message.
 */
package com.tortatix.module.calendar.schedule.presenter

import android.content.Context

import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.lib.base.model.mail.CreateScheduleResult
import com.tortatix.lib.base.model.user.Account

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SchedulePresenter(
    var mCompositeSubscription: CompositeDisposable,
    var mContext: Context
) {



    /**
     * 获取全部日历列表
     */
    fun getAllCalendarList(
        account: Account?,
        onNetResultListener: OnNetResultListener<CalendarListResult>
    ) {
        // subscribeOn takes effect wherever it sits in the chain, so the request still runs on an
        // IO thread even though observeOn comes first. Both listener callbacks therefore run on
        // the main thread and may touch views.
        mCompositeSubscription.add(ApiClient.createApiService(account).retrieveAllInit()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<CalendarListResult>() {
                override fun onFailure(e: CustomException?) {
                    onNetResultListener?.onFailure(e)
                }

                override fun onSuccess(result: CalendarListResult?) {
                    if (result != null && result.isOk()) {
                        onNetResultListener?.onSuccess(result)
                    } else {
                        onNetResultListener?.onFailure(
                            CustomException(
                                "",
                                "网络连接错误"
                            )
                        )
                    }
                }
            })
        )
    }

    /**
     * 添加日程
     */
    fun addMailEvent(
        account: Account?,
        params: Map<String, Any?>,
        onNetResultListener: OnNetResultListener<CreateScheduleResult>
    ) {
        // The params map is serialized by RequestBodyUtil into the request body before the call is
        // built, so its keys and values become the fields of the new event.
        mCompositeSubscription.add(ApiClient.createApiService(account)
            .addMailEvent(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<CreateScheduleResult>() {
                override fun onFailure(e: CustomException?) {
                    onNetResultListener.onFailure(e)
                }

                override fun onSuccess(result: CreateScheduleResult?) {
                    // A reply whose isOk() is false reaches onFailure with the same generic
                    // message as a missing reply, so the caller cannot tell a refused request from
                    // a connection problem.
                    if (result != null && result.isOk()) {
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
     * 编辑日程
     */
    fun editMailEvent(
        account: Account?,
        id: Long,
        params: Map<String, Any?>,
        onNetResultListener: OnNetResultListener<CreateScheduleResult>
    ) {
        // Follows the same flow as addMailEvent, except that id is passed with the body to
        // putMailEvent to choose which existing event is changed.
        mCompositeSubscription.add(ApiClient.createApiService(account)
            .putMailEvent(id, RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<CreateScheduleResult>() {
                override fun onFailure(e: CustomException?) {
                    onNetResultListener.onFailure(e)
                }

                override fun onSuccess(result: CreateScheduleResult?) {
                    if (result != null && result.isOk()) {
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
