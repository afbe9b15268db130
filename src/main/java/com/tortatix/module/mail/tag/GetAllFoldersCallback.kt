/*
 * Receives the full folder list from the server and stores it in FolderConfig under the default
 * account's email, then passes the result to the listener. A response without a folder list is
 * reported as a failure instead.
 */
package com.tortatix.module.mail.tag

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.config.FolderConfig
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.mail.MailFolderResult

class GetAllFoldersCallback(private val listener: OnNetResultListener<MailFolderResult>) :
    ResultCallback<MailFolderResult>() {

    override fun onSuccess(mailFolderResult: MailFolderResult) {
        if (mailFolderResult.`var` != null) {
            // With no default account or no user info, the list is stored under an empty email
            // key.
            val defaultAccount = AccountStore.getDefaultAccount()
            val email = if (defaultAccount != null && defaultAccount.getUserInfo() != null) {
                defaultAccount.getUserInfo().email
            } else {
                ""
            }
            FolderConfig.getInstance().setFolderList(email, mailFolderResult.`var`)
            listener?.onSuccess(mailFolderResult)
        } else {
            onFailure(CustomException("", "获取文件夹失败"))
        }
    }

    override fun onFailure(e: CustomException) {
        listener.onFailure(e)
    }
}
