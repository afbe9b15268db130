/*
 * Lists the account's resumes in a pull-to-refresh RecyclerView and offers send, rename and delete
 * actions for each row through a bottom sheet. initData picks the account and builds
 * ResumePresenter, which initView needs when it loads the list. The list reloads on pull-down
 * refresh, on RefreshResumeListEvent, when the rename screen returns and after a deletion. Sending
 * reuses a PDF already on disk, or downloads it into the shared file field, after which
 * progressListener builds an attachment and opens the mail compose screen. currentPosition,
 * resumeName and file carry the chosen row between these asynchronous steps, and
 * WindowUtils.fromPage ties later FloatWindowEvent banners to this screen.
 */
package com.tortatix.module.discovery.resume

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomBottomSheetDialog
import com.tortatix.lib.base.dialog.OneTitleOneTipTwoButtonDialog
import com.tortatix.lib.base.dialog.listener.DownloadProgressListener
import com.tortatix.lib.base.event.FloatWindowEvent
import com.tortatix.lib.base.event.RefreshResumeListEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.resume.ResumeListResult
import com.tortatix.lib.base.model.resume.ResumeListResult.ResumeResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.permission.RequestPermissionWrapper
import com.tortatix.lib.base.permission.addRequestPermissionWrapper
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.FileUtils
import com.tortatix.lib.base.util.NetworkUtil
import com.tortatix.lib.base.util.SoundPoolHelper
import com.tortatix.lib.base.util.WindowUtils
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.resume.activity.PreviewResumeActivity
import com.tortatix.module.discovery.resume.activity.UpdateResumeNameActivity
import com.tortatix.module.discovery.resume.adapter.ResumeAdapter
import com.tortatix.module.discovery.resume.presenter.ResumePresenter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import kotlinx.android.synthetic.main.discovery_activity_resume.*
import okhttp3.FormBody
import okhttp3.ResponseBody

class ResumeListActivity : BaseActivity() {

    /**
     * Created as a property initializer, so it exists before any click can reach toResumeDetail.
     */
    private val requestPermissionWrapper: RequestPermissionWrapper = addRequestPermissionWrapper()

    /**
     * Receives the outcome of CommonUtils.writeResponseBodyToDisk, which downLoadResume starts on
     * an io thread; each callback that touches views switches to the main thread first, and all of
     * them act on the file field set by that download.
     */
    private var progressListener = object : DownloadProgressListener {
        override fun onFinish() {
            runOnUiThread {
                hideLoading()
                // On finish, the written file becomes a single attachment for the row at
                // currentPosition; jumpCompose shows a toast instead if the file is missing.
                jumpCompose(getLocalFileAttachments(file))
            }
        }

        // Progress is ignored; the loading view stays until finish, error or cancel.
        override fun onProgress(progress: Long, total: Long) {
        }

        override fun onError() {
            runOnUiThread {
                hideLoading()
                // The partly written file is removed so that sendResume's exists check will not
                // later reuse it as a complete PDF.
                deleteDownloadingFile()
            }
        }

        override fun onCancel() {
            runOnUiThread {
                hideLoading()
                deleteDownloadingFile()
            }
        }

    }

    /**
     * Stays empty unless the launching intent carried a non-empty "uid" extra.
     */
    var uid: String = ""

    /**
     * Passed to ResumePresenter and ApiClient, so the list, delete and PDF requests in this screen
     * all run for this account.
     */
    var account: Account? = null

    lateinit var resumePresenter: ResumePresenter

    /**
     * Row last tapped in the list; it is passed whole to the preview screen.
     */
    private var intentMessage: ResumeResult? = null

    private lateinit var mResumeListAdapter: ResumeAdapter

    /**
     * Created on the first success banner by playSound and released in onDestroy.
     */
    private var soundPoolHelper: SoundPoolHelper? = null
    /**
     * Name of the resume being previewed or sent; jumpCompose forwards it to the compose screen.
     */
    var resumeName: String = ""
    /**
     * Set only by sendResume; after a download finishes, getLocalFileAttachments reads the id and
     * update time of this row.
     */
    var currentPosition: Int = 0

    /**
     * Assigned by downLoadResume before its request starts; deleteDownloadingFile and
     * progressListener read it later.
     */
    lateinit var file: File

    override fun onResume() {
        super.onResume()
        // Skin colors are reapplied on every resume, so a theme changed on another screen takes
        // effect when the user comes back.
        ChangeSkinManager.getInstance().setStatusColors(this)
        var currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        custom_toolbar.setTitleColor(currentSkinThemeBlackColor)
        custom_toolbar.setRightImageColor(currentSkinThemeBlackColor)
        custom_toolbar.setLeftImageColor(currentSkinThemeBlackColor)

        var currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(currentTitleBarBackgroundColor)
    }

    private fun toResumeDetail() {
        // The preview opens only after write permission is granted; if it is refused, no
        // navigation happens.
        requestPermissionWrapper.requestPermission(RequestPermissionWrapper.WRITE_PERMISSION, object :
            RequestPermissionWrapper.PermissionGrantedCallBack {
            override fun onRequestPermissionGranted() {
                ARouter.getInstance().build("/discovery/PreviewResumeActivity")
                    .withString(PreviewResumeActivity.K_RESUME_ID, intentMessage?.id)
                    .withString(PreviewResumeActivity.K_RESUME_NAME, resumeName)
                    .withSerializable(PreviewResumeActivity.K_RESUME_RESULT, intentMessage)
                    .navigation(mContext)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.discovery_activity_resume
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))) {
            uid = intent.getStringExtra("uid") ?: ""
            account = AccountStore.getAccountByUid(uid)
        }
        // Covers both a missing extra and an empty one; in either case the default account is
        // used.
        if (TextUtils.isEmpty(uid)) {
            account = AccountStore.getDefaultAccount()
        }
        // Must exist before initView calls getResumeList.
        resumePresenter = ResumePresenter(mCompositeSubscription, mContext, account)
    }

    override fun initView() {
        mResumeListAdapter = ResumeAdapter()
        val mLinearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLinearLayoutManager
        val itemAnimator = DefaultItemAnimator()
        itemAnimator.removeDuration = 300
        recyclerView.itemAnimator = itemAnimator
        recyclerView.adapter = mResumeListAdapter
        refreshLayout.setReboundDuration(50)
        // Cleared by either callback in getResumeList.
        showLoading(false)
        getResumeList()

        initListener()
    }

    private fun initListener() {
        // Only pull-down refresh is used; each fetch returns the whole list.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            // When offline, the refresh is ended at once so that the spinner does not stay on
            // screen.
            if (!NetworkUtil.isNetworkConnected(mContext)) {
                showToast("网络未连接")
                refreshLayout.finishRefresh()
                return@setOnRefreshListener
            } else {
                getResumeList()
            }
        }
        // The toolbar icon and the create button open the same screen.
        custom_toolbar.setRightImageClickListener {
            ARouter.getInstance().build("/discovery/CreateResumeActivity").navigation(mContext)
        }
        tv_create_resume.setOnClickListener {
            ARouter.getInstance().build("/discovery/CreateResumeActivity").navigation(mContext)
        }

        mResumeListAdapter.setOnSelectListener(object : ResumeAdapter.OnElementClickListener {
            override fun onElementClick(item: ResumeResult?, position: Int) {
                showBottomDialog(position)
            }
        })
        mResumeListAdapter.setOnListItemClickListener(object :
            ResumeAdapter.OnMessageItemClickListener {
            override fun onMessageItemClick(item: ResumeResult?, position: Int) {
                // Reads the row from the adapter's list by position instead of using the item
                // argument.
                resumeName = mResumeListAdapter.getMessageList()?.get(position)?.name!!
                intentMessage = mResumeListAdapter.getMessageList()?.get(position)
                toResumeDetail()
            }
        })
    }

    /**
     * RxBus subscriber: any RefreshResumeListEvent reloads the list.
     */
    @Subscribe
    fun refreshResumeList(event: RefreshResumeListEvent?) {
        getResumeList()
    }

    /**
     * Returns null when the file is null or absent; otherwise returns a one-element list. For
     * example, an existing 2048-byte "CV.pdf" yields one bean with name "CV.pdf", size 2048 and
     * its absolute path as localUri.
     */
    private fun getLocalFileAttachments(file: File?): MutableList<AttachmentBean>? {
        if (file != null && file.exists()) {
            // The resume id and update time come from currentPosition, not from the file, so
            // currentPosition must still point at the row that started the download.
            var resumeId = mResumeListAdapter.getMessageList()?.get(currentPosition)?.id
            var resumeUpdateTime = mResumeListAdapter.getMessageList()?.get(currentPosition)?.updateTime
            val result: MutableList<AttachmentBean> = ArrayList()
            val attachmentBean = AttachmentBean()
            attachmentBean.from = 1
            attachmentBean.contentType = FileUtil.getMimeType(file.absolutePath)
            attachmentBean.name = file.name
            attachmentBean.size = file.length()
            attachmentBean.localUri = file.absolutePath
            attachmentBean.resumeId = resumeId
            attachmentBean.resumeUpdateTime = resumeUpdateTime
            result.add(attachmentBean)
            return result
        }
        return null
    }

    private fun downLoadResume(position: Int) {
        showLoading(false)
        val resumeId = mResumeListAdapter.getMessageList()?.get(position)?.id
        val resumeUpdateTime: Long? = mResumeListAdapter.getMessageList()?.get(position)?.updateTime

        // Stored in the field, not in a local variable, so the listener and deleteDownloadingFile
        // work on this same path once the asynchronous write ends.
        file = FileUtil.createFile(
            mContext,
            resumeId,
            resumeUpdateTime,
            mResumeListAdapter.getMessageList()?.get(position)?.name!! + ".pdf"
        )

        val formBody = FormBody.Builder()
            .add("resumeId", resumeId.toString())
            .add(
                "name",
                mResumeListAdapter.getMessageList()?.get(position)?.name!!
            )
            .build()

        // Both scheduling calls use the io scheduler, so onSuccess writes to disk off the main
        // thread and onFailure must post its UI work back through runOnUiThread.
        ApiClient.createApiService(account).getPdf(formBody)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe(object : ResultCallback<ResponseBody>() {
                override fun onSuccess(data: ResponseBody?) {
                    // The loading view stays visible here; progressListener hides it.
                    CommonUtils.writeResponseBodyToDisk(data, file, progressListener)
                }

                override fun onFailure(e: CustomException?) {
                    runOnUiThread {
                        hideLoading()
                        deleteDownloadingFile()
                        showToast("下载文件失败")
                    }
                }
            })
    }

    private fun deleteDownloadingFile() {
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * On success with rows, the adapter's list is replaced. On a null or empty result, the screen
     * only switches to the empty view and leaves the adapter's old rows behind the hidden
     * container.
     */
    private fun getResumeList() {
        resumePresenter.getResumeList(object : OnNetResultListener<ResumeListResult> {
            override fun onSuccess(item: ResumeListResult?) {
                hideLoading()
                if (item != null && item.`var`.size > 0) {
                    ll_data_root.visibility = View.VISIBLE
                    ll_empty_root.visibility = View.GONE
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                    }
                    // The list is cleared before the add, so a reload does not duplicate rows.
                    mResumeListAdapter.getMessageList()?.clear()
                    mResumeListAdapter.addMessageList(item.`var`)
                    mResumeListAdapter.notifyDataSetChanged()
                } else {
                    ll_data_root.visibility = View.GONE
                    ll_empty_root.visibility = View.VISIBLE
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                    }
                }
            }

            // On failure, the rows already shown stay in place.
            override fun onFailure(e: CustomException?) {
                hideLoading()
                showToast(e?.msg)
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh()
                }
            }
        })
    }

    private fun showBottomDialog(position: Int) {
        // The first argument of each DialogBean is the action key that the click listener below
        // matches; the delete entry also takes a color argument.
        val list: MutableList<DialogBean> = ArrayList()
        list.add(DialogBean(ACTION_SEND_RESUME, "投递简历", R.drawable.ic_vector_mail_normal))
        list.add(DialogBean(ACTION_EDIT_NAME, "修改简历名称", R.drawable.icon_tag_edit))
        list.add(DialogBean(ACTION_DELETE, "删除", R.drawable.ic_dialog_delete, "#F56262"))

        var customBottomSheetLayout: CustomBottomSheetDialog? = null
        customBottomSheetLayout = mContext?.let { CustomBottomSheetDialog(it) }
        customBottomSheetLayout!!.setData(list)
            .setOnClickListener { actionName ->
                when (actionName) {
                    ACTION_SEND_RESUME -> {
                        sendResume(position)
                    }
                    ACTION_EDIT_NAME -> {
                        var resumeId = mResumeListAdapter.getMessageList()?.get(position)?.id!!
                        var resumeName = mResumeListAdapter.getMessageList()?.get(position)?.name!!
                        ARouter.getInstance()
                            .build("/discovery/UpdateResumeNameActivity")
                            .withString(UpdateResumeNameActivity.K_RESUME_ID, resumeId)
                            .withString(UpdateResumeNameActivity.K_RESUME_NAME, resumeName)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                            .navigation(this@ResumeListActivity, K_REQUEST_CODE)
                    }
                    ACTION_DELETE -> {
                        showDeleteResumeDialog(position)
                    }
                }
                // The sheet closes after any choice; delete then continues in its own confirmation
                // dialog.
                customBottomSheetLayout?.dismiss()
            }
            .show()
    }

    private fun sendResume(position: Int) {
        // Recorded so that getLocalFileAttachments can find this row after an asynchronous
        // download.
        currentPosition = position

        resumeName = mResumeListAdapter.getMessageList()?.get(position)?.name!!
        val resumeId = mResumeListAdapter.getMessageList()?.get(position)?.id
        val resumeUpdateTime: Long? = mResumeListAdapter.getMessageList()?.get(position)?.updateTime
        // This local value shadows the file field and is used only to check for a copy already on
        // disk.
        val file = FileUtil.createFile(
            mContext,
            resumeId,
            resumeUpdateTime,
            mResumeListAdapter.getMessageList()?.get(position)?.name!! + ".pdf"
        )
        // A PDF already on disk is attached without a network call; otherwise downLoadResume
        // fetches it, and progressListener continues on to jumpCompose.
        if (file.exists()) {
            jumpCompose(getLocalFileAttachments(file))
        } else {
            downLoadResume(position)
        }
    }


    private fun jumpCompose(attachmentBeanList: List<AttachmentBean>?) {
        // Both a null list and an empty list mean no attachment could be built.
        if (attachmentBeanList == null || attachmentBeanList.isEmpty()) {
            showToast("数据获取失败")
            return
        }
        // Marks this page as the origin of the compose screen, so float window events are handled here
        WindowUtils.fromPage = 107
        // Opens compose with the attachments as a Serializable extra, a fixed action string and
        // resumeName.
        ARouter.getInstance().build("/mail/composeMessageActivity")
            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
            .withSerializable("msg_forward_filecenter", attachmentBeanList as Serializable)
            .withString("msg_action", "msg_resume_list")
            .withString("msg_resume_name", resumeName)
            .navigation(this)
    }

    private fun showDeleteResumeDialog(position: Int) {
        val currentSkinThemeMainColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor()
        val oneTitleOneTipTwoButtonDialog = OneTitleOneTipTwoButtonDialog(this)
        oneTitleOneTipTwoButtonDialog.title("温馨提示")
            .tips("确定删除简历吗？您可以在网页端的回收站里查看近30天已删除的简历")
            .leftText("取消")
            .rightText("删除")
            .leftTextColor(currentSkinThemeMainColor)
            .rightTextColor(currentSkinThemeMainColor)
            .listener({
                // The left button only dismisses the dialog; the right button dismisses it and
                // then starts the deletion.
                oneTitleOneTipTwoButtonDialog.dismiss() },{
                oneTitleOneTipTwoButtonDialog.dismiss()
                deleteItem(position)
            })
            .show()
    }

    private fun deleteItem(position: Int) {
        // Captures the item now; a position outside the list returns without sending a request.
        val item = mResumeListAdapter.getMessageList()?.getOrNull(position) ?: return
        showLoading(false)
        val resumeId = item.id
        resumePresenter.deleteResume(resumeId, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                hideLoading()
                showToast("删除成功")
                // Also removes the local directory that FileUtils.getExternalStorageFile gives for
                // this resume id.
                val externalStorageFile: File? = FileUtils.getExternalStorageFile(item.id)
                FileUtil.deleteDirectory(externalStorageFile?.absolutePath)
                // Looks the row up by item, not by position, because the list may have been
                // reloaded while the request ran; if the item is gone, the index is -1 and no
                // removal happens.
                val index = mResumeListAdapter.getMessageList()?.indexOf(item) ?: -1
                if (index >= 0) {
                    mResumeListAdapter.getMessageList()?.removeAt(index)
                    mResumeListAdapter.notifyItemRemoved(index)
                }
                // The list is refetched anyway, so it matches the server after the local removal.
                getResumeList()
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                showToast(e?.msg)
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code counts, so closing the rename screen without saving still reloads the
        // list.
        if (requestCode == K_REQUEST_CODE) {
            showLoading(false)
            getResumeList()
        }
    }

    @Subscribe()
    fun showFloatWindow(event: FloatWindowEvent) {
        // Only events that arrive after jumpCompose marked this page as the origin are handled.
        if (WindowUtils.fromPage != 107) {
            return
        }
        val type = event.type
        // Each event type maps to one WindowUtils overlay; types 4 and 7 both show the
        // saving-draft window and differ only in the last argument, 1 or 2.
        when (type) {
            1 -> {
                WindowUtils.addSendingWindow(this)
            }
            2 -> {
                WindowUtils.addSuccessWindow(this)
                // The send sound plays only when isNormalModel returns true for this context.
                if (SoundPoolHelper.isNormalModel(mContext)) {
                    playSound(this)
                }
            }
            3 -> {
                WindowUtils.addFailWindow(this)
            }
            4 -> {
                WindowUtils.addSavingDraftWindow(this, event.id, 1)
            }
            5 -> {
                WindowUtils.addSaveDraftSuccessWindow(this, event.id)
            }
            6 -> {
                WindowUtils.addSaveDraftFailWindow(this)
            }
            7 -> {
                WindowUtils.addSavingDraftWindow(this, event.id, 2)
            }
        }
    }

    /**
     * The first call builds the helper and loads the "send" sample, then plays it from the
     * completion listener, because a SoundPool sample cannot play before it has loaded. Later
     * calls play the loaded sample directly.
     */
    private fun playSound(context: Activity) {
        try {
            val existingHelper = soundPoolHelper
            if (existingHelper != null) {
                existingHelper.play("send", false)
                return
            }
            soundPoolHelper = SoundPoolHelper(4, AudioManager.STREAM_MUSIC)
                .setRingtoneType(RingtoneManager.TYPE_ALARM)
                .load(context, "send", com.tortatix.lib.base.R.raw.send)
                .setOnCompleteListener { soundPool, sampleId, status ->
                    soundPoolHelper?.play("send", false)
                }
        } catch (e: Exception) {
            // Failures are only logged; the success banner has already been added.
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        soundPoolHelper?.release()
    }

    companion object {
        /**
         * Keys shared between the items built in showBottomDialog and that sheet's click handler.
         */
        const val ACTION_SEND_RESUME = "action_send_resume"
        const val ACTION_EDIT_NAME = "action_edit_name"
        const val ACTION_DELETE = "action_delete"
        /**
         * Matched in onActivityResult for the result of the rename screen.
         */
        val K_REQUEST_CODE = 1010
    }
}
