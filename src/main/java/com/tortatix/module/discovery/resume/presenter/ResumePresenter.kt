/*
 * Issues the resume list, delete and rename requests through the API service built for account,
 * and reports each outcome to an OnNetResultListener. Every request runs on the io scheduler and
 * delivers its result on the Android main thread. A response counts as success only when it is
 * non-null and isOk; otherwise the listener gets a fixed CustomException. Each subscription is
 * added to the caller-owned CompositeDisposable, so disposing or clearing it cancels requests
 * still in flight.
 */
package com.tortatix.module.discovery.resume.presenter

import android.content.Context

import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.resume.ResumeListResult
import com.tortatix.lib.base.model.user.Account

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ResumePresenter(
    var mCompositeSubscription: CompositeDisposable,
    var mContext: Context,
    var account: Account?
) {

    fun getResumeList(onNetResultListener: OnNetResultListener<ResumeListResult>) {
        val disposable = ApiClient.createApiService(account)
            .resumeList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<ResumeListResult>() {
                override fun onSuccess(resumeListResult: ResumeListResult?) {
                    // A response that arrives but is not ok is turned into a failure, so onSuccess
                    // only ever receives an ok result.
                    if (resumeListResult != null && resumeListResult.isOk) {
                        onNetResultListener?.onSuccess(resumeListResult)
                    } else {
                        onNetResultListener?.onFailure(CustomException("", "网络连接错误"))
                    }
                }

                override fun onFailure(e: CustomException) {
                    onNetResultListener?.onFailure(e)
                }
            })
        // If the composite has already been disposed, add disposes this subscription at once and
        // no callback follows.
        mCompositeSubscription.add(disposable)
    }

    /**
     * The id is passed directly to the service call, while editResume sends its fields as a
     * request body.
     */
    fun deleteResume(resumeId: String, onNetResultListener: OnNetResultListener<BaseResult>) {
        val disposable = ApiClient.createApiService(account)
            .deleteResume(resumeId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onSuccess(baseResult: BaseResult?) {
                    if (baseResult != null && baseResult.isOk) {
                        onNetResultListener?.onSuccess(baseResult)
                    } else {
                        onNetResultListener?.onFailure(CustomException("", "网络连接错误"))
                    }
                }

                override fun onFailure(e: CustomException) {
                    onNetResultListener?.onFailure(e)
                }
            })
        mCompositeSubscription.add(disposable)
    }

    fun editResume(
        resumeId: String,
        resumeName: String,
        onNetResultListener: OnNetResultListener<BaseResult>
    ) {
        // Both values go into one map that RequestBodyUtil.getBody converts into the body of the
        // edit request.
        val paramMap = mutableMapOf<String, Any>()
        paramMap["resumeId"] = resumeId
        paramMap["name"] = resumeName

        val disposable = ApiClient.createApiService(account)
            .editResume(RequestBodyUtil.getBody(paramMap))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onSuccess(baseResult: BaseResult?) {
                    // The same ok check as the other calls applies, so a rejected rename reaches
                    // onFailure with the fixed exception rather than the server's result.
                    if (baseResult != null && baseResult.isOk) {
                        onNetResultListener?.onSuccess(baseResult)
                    } else {
                        onNetResultListener?.onFailure(CustomException("", "网络连接错误"))
                    }
                }

                override fun onFailure(e: CustomException) {
                    onNetResultListener?.onFailure(e)
                }
            })
        mCompositeSubscription.add(disposable)
    }
}
