/*
 * Lists the default account's custom folders and lets the user create, rename or delete them.
 * Create and rename both open CreateFolderActivity for a result, and the list is then reread from
 * FolderConfig. Delete runs as a chain: a folder holding mail is first emptied through
 * ManagerFolderPresenter, then deleted through AccountPresenter, then the full folder list is
 * fetched again before the row is removed. The loading indicator shown at the start of a delete
 * stays up across these calls, and the step that ends the chain hides it.
 */
package com.tortatix.module.mail.tag

import android.content.Intent
import com.tortatix.lib.base.listener.OnItemClickListener
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.config.FolderConfig
import com.tortatix.lib.base.dialog.DeleteFolderDialog
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.MailFolderResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.mail.R
import com.tortatix.module.mail.accounts.helper.AccountPresenter

class ManagerFolderActivity : BaseActivity() {

    private lateinit var folderManageListAdapter: FolderManageListAdapter
    private lateinit var managerFolderPresenter: ManagerFolderPresenter
    private lateinit var accountPresenter: AccountPresenter
    /**
     * Loaded in initData before initView builds the adapter from it, and reassigned after
     * CreateFolderActivity returns.
     */
    lateinit var folderList: MutableList<MailFolderResult.FolderBean>

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume, so the toolbar follows the current skin colours.
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(currentSkinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(currentSkinThemeBlackColor)
        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(currentTitleBarBackgroundColor)
    }

    override fun getLayoutId(): Int = R.layout.mail_manage_folder_activity

    override fun initData(savedInstanceState: Bundle?) {
        // Both presenters share mCompositeSubscription, so all their requests land in one
        // container.
        managerFolderPresenter = ManagerFolderPresenter(mCompositeSubscription)
        accountPresenter = AccountPresenter(mCompositeSubscription)
        folderList = FolderConfig.getInstance()
            .getCustomizeFolder(AccountStore.getDefaultAccount().getUserInfo().email)
    }

    override fun initView() {
        folderManageListAdapter = FolderManageListAdapter(folderList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = folderManageListAdapter
        initListener()
    }

    private fun initListener() {
        folderManageListAdapter.onDeleteListener = OnItemClickListener { v, position, item ->
            onDeleteFolder(v, position, item)
        }
        folderManageListAdapter.onEditListener = OnItemClickListener { v, position, item ->
            onEditFolder(v, position, item)
        }
        // operate 1: create a new folder
        findViewById<LinearLayout>(R.id.create_folder).setOnClickListener {
            // Empty name and id 0 are passed because there is no folder yet.
            joinCreateFolderActivity(1, "", 0)
        }
    }

    private fun joinCreateFolderActivity(operate: Int, name: String, folderId: Int) {
        // Create and edit both go through this route, and the result comes back to
        // onActivityResult under K_REQUEST_CODE.
        ARouter.getInstance().build("/mail/createFolderActivity")
            .withInt(CreateFolderActivity.K_FOLDER_OPERATE, operate)
            .withString(CreateFolderActivity.K_FOLDER_NAME, name)
            .withInt(CreateFolderActivity.K_FOLDER_ID, folderId)
            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
            .navigation(this, K_REQUEST_CODE)
    }

    // operate 2: edit an existing folder
    private fun onEditFolder(v: View?, position: Int, item: MailFolderResult.FolderBean) {
        joinCreateFolderActivity(2, item.name!!, item.id)
    }

    private fun onDeleteFolder(v: View?, position: Int, item: MailFolderResult.FolderBean?) {
        // A folder counts as holding mail when messageCount is above zero, for example 3. In that
        // case the user must confirm in a dialog, and the folder is emptied first. Folders without
        // stats or with 0 messages are deleted at once with haveLetter false.
        if (item?.stats != null && item.stats?.messageCount!! > 0L) {
            val deleteFolderDialog = DeleteFolderDialog(mContext).apply {
                setDeleteListener {
                    dismiss()
                    showLoading()
                    // 删除文件夹前先清空文件夹
                    managerFolderPresenter.emptyFolder(
                        item.id,
                        EmptyFolderResultListener(this@ManagerFolderActivity, item, position)
                    )
                }
            }
            deleteFolderDialog.show()
        } else {
            showLoading()
            deleteFolder(item, position, false)
        }
    }

    fun deleteFolder(
        item: MailFolderResult.FolderBean?,
        index: Int,
        haveLetter: Boolean
    ) {
        // The delete API takes a list of ids under the key ids. Here the list holds only this
        // folder's id.
        val hashMap = LinkedHashMap<String, Any>()
        val arrayList = ArrayList<Int>()
        arrayList.add(item!!.id)
        hashMap["ids"] = arrayList
        accountPresenter.deleteFolders(
            hashMap,
            DeleteFolderResultListener(item, this, index, haveLetter)
        )
    }

    /**
     * Runs after a successful delete. It refreshes FolderConfig through GetAllFoldersCallback and
     * then removes the row at index from the adapter.
     */
    fun getAllFolders(index: Int, haveLetter: Boolean) {
        managerFolderPresenter.getAllFolders(object : OnNetResultListener<MailFolderResult> {
            override fun onSuccess(result: MailFolderResult?) {
                hideLoading()
                // The row is removed only for an OK result. On failure, loading is hidden and the
                // row stays in the list.
                if (result != null && result.isOk) {
                    // haveLetter is true when the folder was emptied first, so the tip says the
                    // mail was moved to the deleted folder.
                    val tip = if (haveLetter) {
                        "邮件已移动到\"已删除\""
                    } else {
                        "删除成功"
                    }
                    showToast(tip)
                    folderManageListAdapter.folderList.removeAt(index)
                    folderManageListAdapter.notifyItemRemoved(index)
                }
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any result code, including a cancel, so the list is reread from FolderConfig
        // whenever CreateFolderActivity returns.
        if (requestCode == K_REQUEST_CODE) {
            folderList = FolderConfig.getInstance()
                .getCustomizeFolder(AccountStore.getDefaultAccount().getUserInfo().email)
            folderManageListAdapter.addFolderList(folderList)
            folderManageListAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        val K_REQUEST_CODE = 1010
    }
}
