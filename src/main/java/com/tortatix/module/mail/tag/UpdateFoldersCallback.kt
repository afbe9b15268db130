/*
 * Forwards the update-folders response to an optional listener without checking whether the result
 * is OK. A null listener drops both success and failure.
 */
package com.tortatix.module.mail.tag

import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.ResultCallback

class UpdateFoldersCallback(private val listener: OnNetResultListener<BaseResult>?) :
    ResultCallback<BaseResult>() {
    override fun onFailure(e: CustomException) {
        listener?.onFailure(e)
    }

    override fun onSuccess(result: BaseResult) {
        listener?.onSuccess(result)
    }
}
