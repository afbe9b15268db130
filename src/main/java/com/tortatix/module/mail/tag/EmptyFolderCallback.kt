/*
 * Adapts the raw empty-folder response to an OnNetResultListener. A response that arrives but is
 * not OK becomes a failure carrying the server's code and message, so the listener sees success
 * only for OK results.
 */
package com.tortatix.module.mail.tag

import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.ResultCallback

class EmptyFolderCallback(private val listener: OnNetResultListener<BaseResult>) :
    ResultCallback<BaseResult>() {

    override fun onSuccess(baseResult: BaseResult) {
        if (baseResult.isOk) {
            listener.onSuccess(baseResult)
        } else {
            listener.onFailure(CustomException(baseResult.code, baseResult.message))
        }
    }

    override fun onFailure(e: CustomException) {
        listener.onFailure(e)
    }
}
