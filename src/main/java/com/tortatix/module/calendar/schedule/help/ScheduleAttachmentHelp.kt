/*
 * Manages the attachment strip of the schedule-creation screen: a horizontal RecyclerView over
 * mData, a chooser for file, camera, photo and video sources, and a per-item sheet with delete,
 * download and preview actions. Local files reach the class through addAttachment, which stages
 * them in mTempUploadData. uploadFiles then fetches the folder id on an IO thread if fid is still
 * empty, uploads each staged local file in turn, and on the main thread appends the uploaded ones
 * to mData and reports to the OnUploadListener. Downloads go through
 * AttachmentUtils.checkFilePassword with a per-bean progress listener that draws into the row's
 * ProgressView. cameraFile carries the photo path from takePicture to getCameraFileAttachments.
 */
package com.tortatix.module.calendar.schedule.help

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.dialog.AttachmentSheetDialog
import com.tortatix.lib.base.dialog.ScheduleChooseAttachmentDialog
import com.tortatix.lib.base.dialog.listener.AttachmentProgressListener
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.helper.RxApiManager
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.filecenter.ProcessResult
import com.tortatix.lib.base.model.filecenter.UploadResult
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.util.AttachmentUtils
import com.tortatix.lib.base.util.CommonUtil
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.PermissionUtil
import com.tortatix.lib.base.util.ScheduleLocalUploadUtils
import com.tortatix.lib.base.widget.ProgressView
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.CreateScheduleActivity
import com.tortatix.module.calendar.schedule.adapter.ScheduleAttachmentAdapter
import com.tortatix.module.calendar.schedule.view.ScheduleOtherView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.io.IOException

/**
 * The activity hosts every dialog, permission request, activity result and loading view;
 * mOtherView supplies the list view and the count label; mAccount may be null and is passed as is
 * to the upload, download and preview calls.
 */
class ScheduleAttachmentHelp(private val mCreateScheduleActivity: CreateScheduleActivity,
                             private val mOtherView: ScheduleOtherView, private val mAccount: Account?) {

    /**
     * Assigned by initAttachmentView from init, so it is ready before any public method runs.
     */
    private lateinit var mAttachmentAdapter: ScheduleAttachmentAdapter
    /**
     * Kept so that rows can be looked up by adapter position for progress drawing; set in init and
     * not cleared afterwards.
     */
    private var attachmentManager: LinearLayoutManager? = null

    /**
     * Keys of the sheet entries built in showSheetDialog and matched in its click listener.
     */
    val ACTION_DELETE = "action_delete"
    val ACTION_INSERT = "action_insert"
    val ACTION_DOWNLOAD = "action_download"
    val ACTION_PREVIEW = "action_preview"

    /**
     * Request code for the camera permission request made when takePicture finds the permission
     * missing.
     */
    val REQ_CODE_CAMERA = 1

    val ATTACHMENT_SIZE = 5.15899392E7
    /**
     * List backing the adapter; each change made here is followed by a notify call so the strip
     * redraws.
     */
    private val mData = ArrayList<AttachmentBean>()
    /**
     * Staging list for the next upload; addAttachment replaces its contents instead of appending.
     * Only entries with from == 1 and uploadSuccess false are sent.
     */
    private val mTempUploadData = ArrayList<AttachmentBean>()
    /**
     * Percent added per uploaded file, by integer division: with 3 staged files it is 33, so the
     * label reads 33%, 66%, 99%.
     */
    private var process = 0
    /**
     * Beans uploaded by the current run; doUpload appends them to mData when the run ends, whether
     * it succeeded or not.
     */
    private val mUploadedData = ArrayList<AttachmentBean>()

    private var mOnUploadListener: OnUploadListener? = null
    /**
     * Folder id from getPersonalSpaceId. While it is empty, prepareUpload looks it up first; once
     * set, later uploads skip the lookup.
     */
    var fid = ""
    /**
     * Passed with fid to the upload call; built as "c:nf:" followed by the same id.
     */
    var composeId = ""
    private var mScheduleChooseAttachmentDialog: ScheduleChooseAttachmentDialog? = null
    /**
     * Set by takePicture before the camera starts and read by getCameraFileAttachments after it
     * returns.
     */
    private var cameraFile:File? = null


    init {
        initAttachmentView()
    }

    // Each download has its own listener that holds its bean, because deleting an earlier
    // attachment moves the position the download started at. A bean deleted meanwhile has index
    // -1, for which no row view is found and no row is redrawn.
    private fun progressListener(bean: AttachmentBean) = object : AttachmentProgressListener {
        override fun onProgress(position: Int, downloadSize: Long, totalSize: Long) {
            // Integer percent, e.g. 512 of 2048 bytes gives 25.
            val progress = ((downloadSize * 100) / totalSize).toInt()
            mCreateScheduleActivity.runOnUiThread {
                // Only 1..99 is drawn; the end state is left to onFinish, which hides the bar and
                // restores the size text.
                if (progress in 1..99) {
                    // A row scrolled out of view has no view, so that update is skipped.
                    val view = attachmentManager!!.findViewByPosition(mData.indexOf(bean)) ?: return@runOnUiThread
                    val mPvView: ProgressView = view.findViewById(R.id.pv_view)
                    mPvView.setProgress(progress)
                    val mTextView: TextView = view.findViewById(R.id.schedule_attachment_size)
                    mTextView.text = CommonUtils.getFormatSize(downloadSize) + "/" + CommonUtils.getFormatSize(totalSize)
                }
            }
        }

        override fun onFinish(position: Int, isContinue: Boolean) {
            // Cleared before posting to the UI thread, so a tap on the row after this point opens
            // the sheet instead of cancelling.
            bean.isDownloading = false
            mCreateScheduleActivity.runOnUiThread {
                hideDownloadProgressView(bean)
                // Redraws the row so it reflects the finished download; skipped when the bean has
                // been removed from mData.
                if (mData.indexOf(bean) >= 0) mAttachmentAdapter.notifyItemChanged(mData.indexOf(bean))
            }
        }

        override fun onError(position: Int, isContinue: Boolean) {
            bean.isDownloading = false
            // On error the file at externalCacheDir/bean.name is removed, as deleteFile does for
            // cancel below.
            deleteFile(bean)
            mCreateScheduleActivity.runOnUiThread {
                hideDownloadProgressView(bean)
            }
        }

        override fun onCancel(position: Int, isContinue: Boolean) {
            bean.isDownloading = false
            deleteFile(bean)
            mCreateScheduleActivity.runOnUiThread {
                hideDownloadProgressView(bean)
            }
        }
    }


    @SuppressLint("CheckResult")
    private fun initAttachmentView() {
        mAttachmentAdapter = ScheduleAttachmentAdapter(R.layout.schedule_item_attachment, mData)
        // A tap on a row that is downloading cancels that download through RxApiManager, keyed by
        // the bean; any other tap opens the action sheet.
        mAttachmentAdapter.setOnItemClickListener { _, _, position ->
            val bean = mData[position]
            if (bean.isDownloading) {
                RxApiManager.get().cancel(bean)
                bean.isDownloading = false
            } else {
                showSheetDialog(position)
            }
        }
        // Horizontal strip; this manager is the one later asked for row views by position.
        attachmentManager = LinearLayoutManager(mCreateScheduleActivity, LinearLayoutManager.HORIZONTAL, false)
        mOtherView!!.getListView().layoutManager = attachmentManager
        mOtherView!!.getListView().adapter = mAttachmentAdapter
    }

    @SuppressLint("CheckResult")
    fun showAttachDialog() {
        mScheduleChooseAttachmentDialog = ScheduleChooseAttachmentDialog(mCreateScheduleActivity)
        mScheduleChooseAttachmentDialog?.setOnClickListener {
            // The file picker answers under request code 100, the camera under 200 and both media
            // routes under 500, all to the activity; an unknown key falls back to the photo route.
            when (it) {
                "add_file" -> pickFile()
                "add_take" -> takePicture()
                "add_picture" -> ARouter.getInstance().build("/mail/choosePhotoActivity")
                        .withInt("k_from", 21)
                        .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                        .navigation(mCreateScheduleActivity, 500)
                "add_video" -> ARouter.getInstance().build("/mail/chooseVideoActivity")
                        .withInt("k_from", 20)
                        .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                        .navigation(mCreateScheduleActivity, 500)
                else -> ARouter.getInstance().build("/mail/choosePhotoActivity")
                        .withInt("k_from", 21)
                        .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                        .navigation(mCreateScheduleActivity, 500)
            }
        }

        // Photos picked inside the dialog itself are staged through addAttachment, replacing any
        // earlier staging, and mOtherView is told an attachment was added.
        mScheduleChooseAttachmentDialog?.setOnSelectPhotoListener {
            it?.let {
                addAttachment(it)
                mOtherView.onAttachmentAdded()
            }
        }
        mScheduleChooseAttachmentDialog?.showDialog()
    }

    /**
     * Returns the live list, not a copy; changes made by a caller are not followed by an adapter
     * notify.
     */
    fun getAttachmentData(): ArrayList<AttachmentBean> {
        return mData
    }

    /**
     * Stages files for uploadFiles without touching mData, so they do not show in the strip until
     * an upload run appends them.
     */
    fun addAttachment(data: List<AttachmentBean>) {
        mTempUploadData.clear()
        mTempUploadData.addAll(data)
        storeAttachment()
    }

    /**
     * Appends to the shown list, then scrolls to the last item so new entries are visible, and
     * updates the count label and the visibility of the strip.
     */
    fun refreshListView(data: List<AttachmentBean>) {
        mData.addAll(data)

        storeAttachment()
        mAttachmentAdapter.notifyDataSetChanged()
        if (mData.isNotEmpty()) {
            mOtherView!!.getListView().scrollToPosition(mData.size - 1)
        }
        //更新文件数量
        updateAttachmentCountAndSize()
        mOtherView!!.changeListViewShow()
    }

    /**
     * Empties the shown, uploaded and staged lists; fid and composeId are kept, so a later upload
     * skips the folder lookup.
     */
    fun clearData() {
        mAttachmentAdapter.data.clear()
        mData.clear()
        mUploadedData.clear()
        mTempUploadData.clear()
        mAttachmentAdapter.notifyDataSetChanged()
        updateAttachmentCountAndSize()
    }

    /**
     * 在存储空间选择文件
     */
    private fun pickFile() {
        // Any openable document type; the result goes to the activity under request code 100.
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")

        mCreateScheduleActivity.startActivityForResult(photoPickerIntent, 100)
    }

    /**
     * 拍摄照片
     */
    private fun takePicture() {
        // When the permission is missing it is requested and the method returns; nothing here
        // starts the camera after it is granted.
        val permissions = arrayOf(Manifest.permission.CAMERA)
        if (!PermissionUtil.hasPermissions(mCreateScheduleActivity, *permissions)) {
            PermissionUtil.reqPermission(mCreateScheduleActivity, permissions, REQ_CODE_CAMERA)
            return
        }
        // Named by the current time in the external cache dir; an existing file of that name is
        // removed first.
        cameraFile = File(mCreateScheduleActivity.externalCacheDir, "${System.currentTimeMillis()}.jpeg")
        if (cameraFile!!.exists()) {
            cameraFile!!.delete()
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera app writes through a FileProvider content URI; the authority must match a
        // provider declared in the app manifest.
        val mUri = FileProvider.getUriForFile(mCreateScheduleActivity, "com.tortatix.mail.fileprovider", cameraFile!!)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
        mCreateScheduleActivity.startActivityForResult(intent, 200)
    }

    private fun showSheetDialog(position: Int) {
        val bean = mData[position]
        // Delete is always offered; download is offered when the local file is missing and preview
        // when it exists.
        val exist = AttachmentUtils.fileExist(mCreateScheduleActivity, bean)

        val dialog = AttachmentSheetDialog(mCreateScheduleActivity)
        val data = ArrayList<DialogBean>()
        val delete = DialogBean(ACTION_DELETE, "删除", R.drawable.ic_attachment_delete)
        val download = DialogBean(ACTION_DOWNLOAD, "下载", R.drawable.ic_attachment_download)
        val preview = DialogBean(ACTION_PREVIEW, "预览", R.drawable.ic_attachment_preview)
        data.add(delete)
        if (!exist) {
            data.add(download)
        } else {
            data.add(preview)
        }
        dialog.setTitle(bean.name + " (" + CommonUtil.getFormatSize(bean.size) + ")")
        dialog.setData(data)
        dialog.setOnClickListener { action ->
            when {
                action == ACTION_DELETE -> {
                    dialog.dismiss()
                    // position was captured when the sheet opened and is used as the index to
                    // remove.
                    mData.removeAt(position)
                    storeAttachment()
                    mAttachmentAdapter.notifyDataSetChanged()
                    //更新文件数量
                    updateAttachmentCountAndSize()
                    // Once the last attachment is gone, the whole attachment area is hidden.
                    if (mData.size == 0) {
                        mOtherView!!.hindAttachmentView()
                    }
                }
                action == ACTION_DOWNLOAD -> {
                    dialog.dismiss()
                    // Guards against starting a second download of the same bean.
                    if (!bean.isDownloading) {
                        bean.isDownloading = true
                        download(mCreateScheduleActivity, bean, position)
                    }
                }
                action == ACTION_PREVIEW -> {
                    dialog.dismiss()
                    preview(position)
                }
            }
        }
        dialog.show()
    }

    private fun updateAttachmentCountAndSize() {
        AttachmentUtils.getAllAttachmentBeanSize(mData)
        // Label shows the number of attachments in mData.
        mOtherView.getTextView().text = "(共${mData.size}个)"
    }

    private fun preview(position: Int) {
        val attachmentBean = mData[position]

        // Image types open in the in-app preview as a one-item list at index 0; other types go to
        // an external viewer.
        if (attachmentBean.contentType.contains("image")) {
            val attachments = ArrayList<AttachmentBean>()
            attachments.add(attachmentBean)

            ARouter.getInstance().build("/mail/attachPreviewActivity")
                    .withString("uid", mAccount?.userInfo?.uid)
                    .withSerializable("msg_attach_list", attachments)
                    .withSerializable("msg_attach_position", 0)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation()
        } else {
            previewFile(attachmentBean)
        }
    }

    private fun previewFile(attachmentBean: AttachmentBean) {
        try {
            // Any exception here, including no installed app accepting the intent, ends in a toast
            // instead of a crash.
            val file = AttachmentUtils.makeAttachmentBeanFile(mCreateScheduleActivity, attachmentBean)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri = FileUtil.getUri(mCreateScheduleActivity, intent, file)
            intent.setDataAndType(uri, attachmentBean.contentType)
            mCreateScheduleActivity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mCreateScheduleActivity, "系统不支持该格式", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Blocking network call, so it runs only inside prepareUpload's IO map. On success it sets fid
     * and composeId and returns true, e.g. id 42 gives fid "42" and composeId "c:nf:42". On
     * failure it hides the loading view, shows the server message and calls onUploadFail on the UI
     * thread, then returns false.
     */
    private fun getPersonalSpaceId(): Boolean {
        val params = HashMap<String, Any>()
        params["stats"] = true
        // execute() is synchronous; an IOException thrown here reaches the error callback in
        // prepareUpload.
        val response = ApiClient.getApiService().getAllFileFoldersCall(RequestBodyUtil.getBody(params)).execute()
        val result = response.body()
        return if (result?.isOk() == true && result.`var` != null) {
            fid = result.`var`.id
            composeId = "c:nf:" + result.`var`.id
            true
        } else {
            mCreateScheduleActivity.runOnUiThread {
                mCreateScheduleActivity.hideLoading()
                mCreateScheduleActivity.showToast(result?.message)
                mOnUploadListener?.onUploadFail(result?.message)
            }
            false
        }
    }

    /**
     * Files must be staged by addAttachment first; the listener is kept and receives the outcome
     * of this run.
     */
    fun uploadFiles(onUploadListener: OnUploadListener) {
        mOnUploadListener = onUploadListener
        prepareUpload()
    }

    @SuppressLint("CheckResult")
    private fun prepareUpload() {
        // 不允许添加可执行文件
        if (AttachmentUtils.hasExeFiles(mTempUploadData)) {
            mCreateScheduleActivity.hideLoading()
            mOnUploadListener?.onUploadFail("不允许添加可执行文件")
            return
        }

        // See the example on process: 100 divided by the number of staged files.
        process = 100 / mTempUploadData.size
        mCreateScheduleActivity.showLoading(false, "正在上传...0%")

        if (!TextUtils.isEmpty(fid)) {
            doUpload()
        } else {
            // subscribeOn moves the blocking lookup to an IO thread; observeOn brings the boolean
            // back to the main thread.
            Observable.just("")
                    .map { getPersonalSpaceId() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // When the lookup fails nothing more happens here; getPersonalSpaceId has
                        // already hidden the loading view, shown the message and told the listener.
                        if (it) {
                            doUpload()
                        }
                    }, {
                        // Reached when the lookup throws, e.g. a network failure in execute().
                        mCreateScheduleActivity.hideLoading()
                        mOnUploadListener?.onUploadFail("网络不给力，请稍后重试")
                    })
        }
    }

    @SuppressLint("CheckResult")
    private fun doUpload() {
        // Cleared per run so the list holds only the files uploaded by this run.
        mUploadedData.clear()
        // startUpload runs on an IO thread; the callbacks below run on the main thread.
        Observable.just("")
                .map { startUpload() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Files that did upload are added to the strip even when a later one failed.
                    stopUploadDialog()
                    refreshListView(mUploadedData)
                    if (it.isOk()) {
                        mCreateScheduleActivity.hideLoading()
                        storeAttachment()
                        mOnUploadListener?.onUploadSuccess()
                    } else {
                        mCreateScheduleActivity.hideLoading()
                        // Counts staged local files still not uploaded: with 3 staged and the
                        // second failing, the first is marked done, so 2 are reported.
                        mOnUploadListener?.onUploadFail("上传失败${mTempUploadData.count { it.from == 1 && !it.uploadSuccess }}个附件")
                    }
                }, {
                    refreshListView(mUploadedData)
                    stopUploadDialog()
                    mCreateScheduleActivity.hideLoading()
                    mOnUploadListener?.onUploadFail("上传失败${mTempUploadData.count { it.from == 1 && !it.uploadSuccess }}个附件")
                })
    }

    /**
     * Uploads one file at a time and stops at the first failure, returning its code and message;
     * the result stays "S_OK" only if no upload failed. Beans already marked uploadSuccess are
     * skipped, so a new run sends only the remainder.
     */
    private fun startUpload(): ProcessResult {
        val processResult = ProcessResult()
        processResult.code = "S_OK"
        for (bean in mTempUploadData) {
            if (bean.from == 1 && !bean.uploadSuccess) {
                val result = uploadBean(bean)
                if (result.isOk()) {
                    mUploadedData.add(bean)
                    // Label update is posted to the UI thread because this loop runs on the IO
                    // thread.
                    mCreateScheduleActivity.runOnUiThread { mCreateScheduleActivity.showLoading(false, "正在上传..." + mUploadedData.size * process + "%") }
                    processResult.code = "S_OK"
                } else {
                    processResult.code = result.code
                    processResult.message = result.message
                    break
                }
            }
        }
        return processResult
    }

    /**
     * On success the server id, url and file id are copied into the bean and it is marked uploaded
     * so later runs skip it. An IOException becomes a NETWORK_ERROR result; other exceptions reach
     * doUpload's error callback.
     */
    private fun uploadBean(attachmentBean: AttachmentBean): UploadResult {
        val file = File(attachmentBean.localUri)
        return try {
            val result = ScheduleLocalUploadUtils.uploadFileForSchedule(mAccount, fid, composeId, file, file.name,
                    FileUtil.getMimeType(attachmentBean.localUri))
            if (result.isOk) {
                attachmentBean.uploadSuccess = true
                attachmentBean.type = "upload"
                attachmentBean.id = result.id.toString()
                attachmentBean.url = result.url
                attachmentBean.mid = result.file_id
            }
            result
        } catch (e: IOException) {
            e.printStackTrace()
            val uploadResult = UploadResult()
            uploadResult.code = "NETWORK_ERROR"
            uploadResult.message = "网络不给力，请稍后重试"
            uploadResult
        }
    }

    //下载文件
    private fun download(mCreateScheduleActivity: CreateScheduleActivity, attachmentBean: AttachmentBean, position: Int) {
        // Shows the row's progress bar before the download starts, using the position at which the
        // sheet was opened.
        val view = attachmentManager!!.findViewByPosition(position)
        val mPvView: ProgressView = view!!.findViewById(R.id.pv_view)
        mPvView.setRound(4)
        mPvView.visibility = View.VISIBLE
        // If the call reports a failure, the bar is hidden again; progress and completion arrive
        // through the per-bean listener.
        AttachmentUtils.checkFilePassword(mAccount, mCreateScheduleActivity, attachmentBean, position, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException) {
                hideDownloadProgressView(attachmentBean)
            }
        }, progressListener(attachmentBean))
    }

    //隐藏下载进度
    private fun hideDownloadProgressView(bean: AttachmentBean) {
        // Looked up by the bean's current index, so a row moved by a deletion is still found; a
        // row that is gone or off screen is skipped.
        val view = attachmentManager!!.findViewByPosition(mData.indexOf(bean)) ?: return
        val mPvView: ProgressView = view.findViewById(R.id.pv_view)
        mPvView.visibility = View.GONE
        val mTextView: TextView = view.findViewById(R.id.schedule_attachment_size)
        // Restores the size text that onProgress replaced with downloaded/total.
        mTextView.text = CommonUtils.getFormatSize(bean.size)
    }

    private fun deleteFile(bean: AttachmentBean) {
        // Path is the external cache dir plus the attachment name.
        val file = File(mCreateScheduleActivity.externalCacheDir, bean.name)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * 读取单个文件
     */
    fun getLocalFileAttachments(file: File?): ArrayList<AttachmentBean>? {
        // Wraps one existing local file as a single-item list with from = 1, the marker
        // startUpload uploads; returns null when the file is null or missing.
        if (file != null && file.exists()) {
            val attachments = ArrayList<AttachmentBean>()
            val attachmentBean = AttachmentBean()
            attachmentBean.from = 1
            attachmentBean.contentType = FileUtil.getMimeType(file.absolutePath)
            attachmentBean.name = file.name
            attachmentBean.size = file.length()
            attachmentBean.localUri = file.absolutePath
            attachments.add(attachmentBean)
            return attachments
        }
        return null;
    }

    fun getCameraFileAttachments():ArrayList<AttachmentBean>? {
        // A zero length means the camera wrote nothing, e.g. the capture was cancelled, and null
        // is returned.
        if (cameraFile != null && cameraFile!!.length() > 0) {
            val attachments = ArrayList<AttachmentBean>()
            val attachmentBean = AttachmentBean()
            attachmentBean.from = 1
            attachmentBean.contentType = FileUtil.getMimeType(cameraFile!!.absolutePath)
            attachmentBean.name = cameraFile!!.name
            attachmentBean.size = cameraFile!!.length()
            attachmentBean.localUri = cameraFile!!.absolutePath
            attachments.add(attachmentBean)
            return attachments
        }
        return null
    }

    fun stopUploadDialog() {
        // Posted to the UI thread, so it can be called from any thread.
        mCreateScheduleActivity.runOnUiThread { mCreateScheduleActivity.hideLoading() }
    }

    private fun storeAttachment() {
    }

    /**
     * Outcome of one uploadFiles run; the failure message may be null when the server result
     * carried none.
     */
    interface OnUploadListener {
        fun onUploadSuccess()

        fun onUploadFail(msg: String?)
    }
}
