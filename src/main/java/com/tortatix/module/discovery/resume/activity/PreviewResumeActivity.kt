/*
 * Shows one resume as a PDF, downloading it first when no local copy exists, and offers sharing,
 * mailing, renaming, printing and deletion of that copy. initData reads the account and resume
 * from the intent and builds the presenter. initView wires the buttons and title, then calls
 * judgeFileExit, which either renders the file or fetches it from the server. The download's
 * writer reports to progressListener, which renders the file on finish or deletes the partial file
 * on error or cancel. Every action rebuilds the local path from resume id, update time and
 * resumeName and refuses to act until that file exists. A rename comes back through
 * onActivityResult, which renames the file on disk and then updates resumeName so that later
 * lookups match. FloatWindowEvent handling stays inert until jumpCompose sets WindowUtils.fromPage
 * to 108.
 */
package com.tortatix.module.discovery.resume.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomBottomSheetDialog
import com.tortatix.lib.base.dialog.CustomShareDialog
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
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.FileUtils
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.lib.base.util.SoundPoolHelper
import com.tortatix.lib.base.util.WindowUtils
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.resume.presenter.ResumePresenter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import okhttp3.FormBody
import okhttp3.ResponseBody

/**
 * Serves as its own page-change, load-complete and page-error listener for the PDF view, and all
 * three callbacks are empty.
 */
class PreviewResumeActivity : BaseActivity(), OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    /**
     * Built at the end of initData with the resolved account and used only for the delete request.
     */
    lateinit var resumePresenter: ResumePresenter
    /**
     * Taken from the uid extra, or the default account when there is none. It is passed to both
     * the presenter and ApiClient.
     */
    var account: Account? = null

    /**
     * The resume comes from the K_RESUME_RESULT extra. Its id and updateTime, together with
     * resumeName, locate the local PDF.
     */
    var resumeResult: ResumeListResult.ResumeResult? = null
    /**
     * Set by judgeFileExit. It is the path the download writes to, the one previewDpf renders and
     * the one deleteDownloadingFile removes.
     */
    lateinit var file: File
    /**
     * Reassigned by each fileExit check and read only inside it.
     */
    lateinit var operateFile: File
    /**
     * Start page for the viewer. Nothing changes it, so rendering always opens at page 0.
     */
    var pageNumber: Int = 0
    var uid: String = ""

    /**
     * Every local path ends in "<resumeName>.pdf", so this must match the name of the file on
     * disk. It changes only after a confirmed rename.
     */
    var resumeName: String = ""

    override fun getLayoutId(): Int = R.layout.discovery_activity_preview_resume

    override fun initData(savedInstanceState: Bundle?) {
        // The uid is used only when it is present and non-empty. If getAccountByUid finds nothing,
        // account stays null.
        if (intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))) {
            uid = intent.getStringExtra("uid") ?: ""
            account = AccountStore.getAccountByUid(uid)
        }
        if (TextUtils.isEmpty(uid)) {
            account = AccountStore.getDefaultAccount()
        }

        // Without this extra, resumeResult stays null. The cast and name!! throw if the extra has
        // another type or has no name.
        if (intent.hasExtra(K_RESUME_RESULT)) {
            resumeResult = intent.getSerializableExtra(K_RESUME_RESULT) as ResumeListResult.ResumeResult
            resumeName = resumeResult!!.name!!
        }
        // Must run after the account is resolved, because the presenter keeps the account it is
        // given.
        this.resumePresenter = ResumePresenter(this.mCompositeSubscription, this.mContext, this.account)
    }

    override fun initView() {
        // Listeners and title come first. The file check runs last because it may start a download
        // and show loading.
        initListener()
        initTitle()
        judgeFileExit()
    }

    private fun initListener() {
        // All three buttons are guarded by fileExit, so each one only shows a toast until the PDF
        // is on disk.
        findViewById<LinearLayout>(R.id.action_bar_export).setOnClickListener {
            if (!fileExit()) return@setOnClickListener
            showShareDialog()
        }
        findViewById<LinearLayout>(R.id.action_bar_send).setOnClickListener {
            if (!fileExit()) return@setOnClickListener
            sendResume()
        }
        findViewById<LinearLayout>(R.id.action_bar_more).setOnClickListener {
            if (!fileExit()) return@setOnClickListener
            showBottomDialog()
        }
    }

    private fun showShareDialog() {
        val dialogs = mutableListOf<DialogBean>()
        dialogs.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
        dialogs.add(DialogBean("local_file", "本地文件", R.drawable.ic_share_local_file))
        val dialog = CustomShareDialog(mContext)
        // Branches match the key strings given to DialogBean above. A new entry needs a matching
        // branch, or tapping it does nothing.
        dialog.setData(dialogs).setOnItemClickListener { key ->
            when (key) {
                "weixin" -> {
                    dialog.dismiss()
                    shareWeixin()
                }
                "local_file" -> {
                    dialog.dismiss()
                    previewFile()
                }
            }
        }.show()
    }

    /**
     * Hands the local PDF to another app through ACTION_VIEW with URI read and write grants. If
     * building the URI or starting the activity throws, a toast naming the file is shown instead.
     */
    private fun previewFile() {
        try {
            // Returns silently when no resume was passed in.
            val resumeResult = this.resumeResult ?: return
            val file = FileUtil.createFile(mContext, resumeResult.id, resumeResult.updateTime, "$resumeName.pdf")
            val intent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                setDataAndType(FileUtil.getUri(mContext, this, file), "application/pdf")
            }
            mContext.startActivity(intent)
        } catch (e: Exception) {
            val message = mContext.getString(R.string.message_view_no_viewer, "$resumeName.pdf")
            showToast(message)
            e.printStackTrace()
        }
    }

    private fun shareWeixin() {
        val resumeResult = this.resumeResult ?: return
        val file = FileUtil.createFile(mContext, resumeResult.id, resumeResult.updateTime, "$resumeName.pdf")
        if (!file.exists()) {
            showToast("请下载文件后再分享")
            return
        }
        // 10 * 1024 * 1024 = 10,485,760 bytes. A file larger than that, as FileUtil.getFileSize
        // reports it, is refused with a toast instead of being shared.
        if (FileUtil.getFileSize(file) > 10 * 1024 * 1024) {
            showToast("附件超出限制，请使用其他应用打开")
            return
        }

        ShareUtils.shareWeixinWithFile(mContext, file.absolutePath, "$resumeName.pdf")
    }

    private fun showBottomDialog() {
        val dialogs = mutableListOf<DialogBean>()
        dialogs.add(
            DialogBean(
                ACTION_EDIT_NAME,
                "修改简历名称",
                R.drawable.icon_tag_edit
            )
        )
        dialogs.add(
            DialogBean(
                ACTION_PRINT_RESUME,
                "打印",
                R.drawable.action_print
            )
        )
        dialogs.add(
            DialogBean(
                ACTION_DELETE,
                "删除",
                R.drawable.ic_dialog_delete,
                "#F56262"
            )
        )

        // mContext?.let yields null when mContext is null, and the !! below then throws.
        val customBottomSheetDialog = mContext?.let { CustomBottomSheetDialog(it) }
        customBottomSheetDialog!!
            .setData(dialogs)
            .setOnClickListener { key ->
                when (key) {
                    ACTION_EDIT_NAME -> {
                        // Throws if there is no resume or no id.
                        val resumeId = resumeResult?.id!!
                        // Started for a result with K_REQUEST_CODE. The new name is handled in
                        // onActivityResult.
                        ARouter.getInstance().build("/discovery/UpdateResumeNameActivity")
                            .withString(UpdateResumeNameActivity.K_RESUME_ID, resumeId)
                            .withString(UpdateResumeNameActivity.K_RESUME_NAME, resumeName)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                            .navigation(this@PreviewResumeActivity, K_REQUEST_CODE)
                    }
                    ACTION_PRINT_RESUME -> {
                        printResume()
                    }
                    ACTION_DELETE -> {
                        showDeleteResumeDialog()
                    }
                }
                // The sheet is dismissed after any key, including ones no branch matches.
                customBottomSheetDialog.dismiss()
            }.show()

    }

    /**
     * Opens the PDF through ACTION_VIEW in a new task without URI grant flags. Any exception,
     * including when no app can handle the PDF, shows an unsupported-format toast.
     */
    private fun printResume() {
        try {
            val file = FileUtil.createFile(
                mContext,
                resumeResult?.id,
                resumeResult?.updateTime,
                "$resumeName.pdf"
            )

            val intent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setDataAndType(FileUtil.getUri(this@PreviewResumeActivity, this, file), "application/pdf")
            }
            mContext.startActivity(intent)
        } catch (e : Exception) {
            e.printStackTrace()
            showToast("系统不支持该格式")
        }
    }

    /**
     * 删除简历
     */
    private fun showDeleteResumeDialog() {
        // Both dialog buttons use the current skin's main colour.
        val primaryColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor

        val confirmDialog = OneTitleOneTipTwoButtonDialog(this@PreviewResumeActivity)
        confirmDialog
            .title("温馨提示")
            .tips("确定删除简历吗？您可以在网页端的回收站里查看近30天已删除的简历")
            .leftText("取消")
            .rightText("删除")
            .leftTextColor(primaryColor)
            .rightTextColor(primaryColor)
            .listener(
                { confirmDialog.dismiss() },
                {
                    // The right-hand button confirms. The dialog is closed before the request
                    // starts.
                    confirmDialog.dismiss()
                    deleteItem()
                }
            )
            .show()
    }

    /**
     * 删除
     */
    private fun deleteItem() {
        showLoading(false)
        val resumeId = resumeResult?.id
        if (resumeId == null) return
        // On success, this removes the resume's local folder, tells list screens to refresh and
        // closes this screen. On failure, it only hides loading and shows the exception's message.
        resumePresenter.deleteResume(resumeId, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult) {
                hideLoading()
                showToast("删除成功")
                // By the layout used in onActivityResult, copies sit under "<id>/<updateTime>/",
                // so deleting the id folder removes every cached version of this resume.
                val file = FileUtils.getExternalStorageFile(resumeId)
                FileUtil.deleteDirectory(file?.absolutePath)
                RxBus.get().post(RefreshResumeListEvent())
                finish()
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                showToast(e?.msg)
            }

        })
    }

    /**
     * 发送简历
     */
    private fun sendResume() {
        // Builds one attachment from the local PDF and opens the compose screen. A missing file
        // does nothing here, and the send button has already checked for it through fileExit.
        val file = FileUtil.createFile(
            mContext,
            resumeResult?.id,
            resumeResult?.updateTime,
            "$resumeName.pdf"
        )
        if (file.exists()) {
            //发邮件，直接跳转写邮件界面
            jumpCompose(getLocalFileAttachments(file))
        }
    }

    private fun jumpCompose(attachmentBeanList: List<AttachmentBean>?) {
        // A null or empty list shows a data-failure toast and does not navigate.
        if (attachmentBeanList == null || attachmentBeanList.isEmpty()) {
            showToast("数据获取失败")
            return
        }
        // Lets showFloatWindow react to FloatWindowEvent, which it ignores for any other value.
        WindowUtils.fromPage = 108
        // 跳转写邮件页面
        ARouter.getInstance().build("/mail/composeMessageActivity")
            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
            .run {
                // The list from getLocalFileAttachments is created by mutableListOf, an ArrayList,
                // so this cast to Serializable holds.
                withSerializable("msg_forward_filecenter", attachmentBeanList as Serializable)
                withString("msg_action", "msg_resume_preview")
                withString("msg_resume_name", resumeName)
                navigation(this@PreviewResumeActivity)
            }
    }

    /**
     * Returns null for a missing file. Otherwise it returns a one-element list describing the
     * local file: its MIME type, name, length and absolute path, plus the resume id and update
     * time.
     */
    private fun getLocalFileAttachments(file: File?): List<AttachmentBean>? {
        if (file == null || !file.exists()) return null
        val resumeId = resumeResult?.id
        val resumeUpdateTime = resumeResult?.updateTime

        val attachments = mutableListOf<AttachmentBean>()

        val attachment = AttachmentBean()
        attachment.from = 1
        attachment.contentType = FileUtil.getMimeType(file.absolutePath)
        attachment.name = file.name
        attachment.size = file.length()
        attachment.localUri = file.absolutePath
        attachment.resumeId = resumeId
        attachment.resumeUpdateTime = resumeUpdateTime
        attachments.add(attachment)

        return attachments
    }

    /**
     * 文件不存在则 return
     */
    private fun fileExit(): Boolean {
        // The path is rebuilt from the current resumeName, so after a rename this looks for the
        // renamed file.
        val file = FileUtil.createFile(
            mContext,
            resumeResult?.id,
            resumeResult?.updateTime,
            "$resumeName.pdf"
        )
        operateFile = file
        if (!operateFile.exists()) {
            showToast("文件下载失败")
            return false
        }
        return true
    }

    private fun judgeFileExit() {
        file = FileUtil.createFile(
            mContext,
            resumeResult?.id,
            resumeResult?.updateTime,
            "$resumeName.pdf"
        )
        // An existing file is rendered at once. Otherwise the viewer is hidden and loading stays
        // up until progressListener or onFailure hides it.
        if (file.exists()) {
            previewDpf()
        } else {
            findViewById<PDFView>(R.id.pdfView).visibility = View.GONE
            showLoading(false)
            // The form fields are resumeId and name. name!! requires both resumeResult and its
            // name to be non-null.
            val resumeId = FormBody.Builder().add("resumeId", resumeResult?.id.toString()).add("name", resumeResult?.name!!).build()
            // Both observeOn and subscribeOn use the io scheduler, so the callbacks run off the
            // main thread. That is why the UI work below goes through runOnUiThread.
            ApiClient.createApiService(account).getPdf(resumeId)
                .observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .subscribe(object: ResultCallback<ResponseBody>(){
                    override fun onSuccess(result: ResponseBody?) {
                        // The write happens on the io thread. The outcome arrives through
                        // progressListener.
                        CommonUtils.writeResponseBodyToDisk(result, file, progressListener)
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
    }

    /**
     * Every callback except onProgress moves to the UI thread. Error and cancel delete the partial
     * file, so judgeFileExit finds nothing on the next visit and downloads again instead of
     * rendering a truncated PDF.
     */
    private var progressListener = object : DownloadProgressListener {
        override fun onProgress(downloadSize: Long, totalSize: Long) {

        }

        override fun onFinish() {
            runOnUiThread {
                hideLoading()
                previewDpf()
            }
        }

        override fun onError() {
            runOnUiThread {
                hideLoading()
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
     * Reads from file, so judgeFileExit must have set it first. The viewer renders annotations,
     * spaces pages by 10 and attaches a scroll handle, with this activity as the page, load and
     * error listener.
     */
    private fun previewDpf() {
        findViewById<PDFView>(R.id.pdfView).visibility = View.VISIBLE
        findViewById<PDFView>(R.id.pdfView).fromFile(file)
            .defaultPage(pageNumber)
            .onPageChange(this).enableAnnotationRendering(true)
            .onLoad(this)
            .scrollHandle(DefaultScrollHandle(this))
            .spacing(10).onPageError(this).load()
    }

    /**
     * 绘制标题
     */
    private fun initTitle() {
        // Called again after a rename so the toolbar shows the new name.
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleText(resumeName)
    }

    override fun loadComplete(nbPages: Int) {

    }

    override fun onPageChanged(page: Int, pageCount: Int) {

    }

    override fun onPageError(page: Int, t: Throwable?) {
    }

    /**
     * 删除正在下载的附件
     */
    private fun deleteDownloadingFile() {
        // Removes whatever the download wrote to file, complete or not.
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Handles event types 1 to 7 by showing the matching WindowUtils window, and any other type
     * does nothing. Types 4 and 7 both show the saving-draft window and differ only in the last
     * argument, 1 or 2.
     */
    @Subscribe
    fun showFloatWindow(event: FloatWindowEvent) {
        if (WindowUtils.fromPage != 108) {
            return
        }
        when (event.type) {
            1 -> {
                WindowUtils.addSendingWindow(this)
            }
            2 -> {
                WindowUtils.addSuccessWindow(this)
                // Sound plays only for type 2, and only when SoundPoolHelper.isNormalModel returns
                // true.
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
     * Created by the first playSound call and released in onDestroy.
     */
    private var soundPoolHelper: SoundPoolHelper? = null

    private fun playSound(context: Activity) {
        try {
            // Once the helper exists, later calls play the cached "send" sound and return at once.
            // The first call instead plays it from the completion listener after loading.
            soundPoolHelper?.let { it.play("send", false); return }
            soundPoolHelper = SoundPoolHelper(4, 3).setRingtoneType(4).load(context, "send", com.tortatix.lib.base.R.raw.send)
                .setOnCompleteListener { soundPool, i, i2 -> soundPoolHelper?.play("send", false) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        soundPoolHelper?.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on K_REQUEST_CODE results whose resume_update_name_flag is true and that carry
        // resume_update_name.
        if (requestCode == K_REQUEST_CODE) {
            if (data == null) return
            if (data.hasExtra("resume_update_name_flag") && data.getBooleanExtra("resume_update_name_flag", false)) {
                if (data.hasExtra("resume_update_name")) {
                    val resumeId = resumeResult?.id
                    val resumeUpdateTime = resumeResult?.updateTime
                    val newName = data.getStringExtra("resume_update_name")
                    // Path of the file under the old name, "<id>/<updateTime>/<oldName>.pdf". For
                    // example, id r1, update time 5 and name CV give r1/5/CV.pdf. fixFileName must
                    // run before resumeName changes, because the old name is needed to find the
                    // file.
                    val formerPath = FileUtils.getExternalStorageFile("$resumeId${File.separator}$resumeUpdateTime${File.separator}$resumeName.pdf")
                    FileUtil.fixFileName(formerPath?.absolutePath, newName)
                    // From here on, every createFile lookup in this screen uses the new name.
                    resumeName = newName ?: ""

                    initTitle()
                    // Lets list screens refresh so they show the new name.
                    RxBus.get().post(RefreshResumeListEvent())
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra key under which initData expects the resume.
         */
        val K_RESUME_RESULT = "resume_result"

        /**
         * 删除操作
         */
        const val ACTION_DELETE = "action_delete"

        /**
         * 修改简历名称
         */
        const val ACTION_EDIT_NAME = "action_edit_name"

        /**
         * 打印简历
         */
        const val ACTION_PRINT_RESUME = "action_print_resume"

        /**
         * 修改简历名称
         */
        val K_REQUEST_CODE = 1011

        val K_RESUME_ID = "resume_id"
        val K_RESUME_NAME = "resume_name"
    }
}
