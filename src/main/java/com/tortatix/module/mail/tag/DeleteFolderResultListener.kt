/*
 * Handles the server reply to a folder deletion started by ManagerFolderActivity.deleteFolder. An
 * OK result posts the folder id on RxBus and reloads the folder list. Any other result ends the
 * loading state with a toast.
 */
package com.tortatix.module.mail.tag

import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.event.ChangeFolderInboxEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.model.mail.MailFolderResult

class DeleteFolderResultListener(
    private val item: MailFolderResult.FolderBean?,
    private val activity: ManagerFolderActivity,
    private val index: Int,
    private val haveLetter: Boolean
) :
    OnNetResultListener<BaseResult> {
    override fun onSuccess(result: BaseResult?) {
        if (result != null && result.isOk) {
            RxBus.get().post(ChangeFolderInboxEvent(item!!.id))
            // Loading is left on here. getAllFolders hides it and uses index and haveLetter to
            // remove the row and pick the tip.
            activity.getAllFolders(index, haveLetter)
        } else {
            activity.hideLoading()
            activity.showToast("删除文件夹失败，请重试")
        }
    }

    override fun onFailure(e: CustomException?) {
        activity.hideLoading()
        activity.showToast(e?.msg)
    }
}
