/*
 * Continues the delete flow once a folder that held mail has been emptied. Success goes on to
 * delete the folder with haveLetter set to true, which selects the moved-mail tip later. Failure
 * ends loading and shows the error.
 */
package com.tortatix.module.mail.tag

import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.model.mail.MailFolderResult

class EmptyFolderResultListener(
    private val activity: ManagerFolderActivity,
    private val item: MailFolderResult.FolderBean,
    private val position: Int
) :
    OnNetResultListener<BaseResult> {
    override fun onSuccess(result: BaseResult?) {
        super.onSuccess(result)
        activity.deleteFolder(item, position, true)
    }

    override fun onFailure(e: CustomException?) {
        super.onFailure(e)
        activity.hideLoading()
        activity.showToast(e?.msg)
    }
}
