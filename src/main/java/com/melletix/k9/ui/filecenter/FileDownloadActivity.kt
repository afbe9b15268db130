/*
 * Shows one file-center item (a dropbox file, a team file or a mail attachment), downloads it from
 * the server as a zip into the external cache directory, and opens it in a viewer app once it is
 * there. The launcher puts the bean, source type and uid into the intent. initialize reads them,
 * checkDownload derives the zip path and picks the starting button state, and initListeners wires
 * the clicks. A single download button moves through three states held in currentStatus: a click
 * starts a download, a second click cancels it, and a click once downloaded unzips and previews.
 * The more menu offers delete or open-source-message, and forward hands the file to the compose
 * screen.
 */
package com.melletix.k9.ui.filecenter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.example.baselib.store.UserInfoStore
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.activity.MessageCompose
import com.melletix.k9.activity.compose.MessageActions
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.AttachmentBean
import com.melletix.k9.mail.store.http.DeleteFileResult
import com.melletix.k9.mail.store.http.FileCenterBean
import com.melletix.k9.mail.store.http.ForwardBean
import com.melletix.k9.ui.R
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.dialog.HorizontalBottomSheetDialog
import com.melletix.k9.ui.event.FileCenterEvent
import com.melletix.k9.ui.utils.CommonUtils
import com.melletix.k9.ui.utils.DownloadProgressListener
import com.melletix.k9.ui.utils.FileUtil
import com.melletix.k9.ui.utils.PermissionUtils
import com.melletix.k9.ui.widget.CustomToolbar
import com.melletix.k9.ui.widget.ProgressView
import com.melletix.k9.ui.widget.RoundImageView
import com.hwangjr.rxbus.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.math.BigDecimal

import mlxy.utils.MD5

/**
 * Relies on K9Activity for the disposables collection and the showProgress and hideProgress calls
 * used below.
 */
class FileDownloadActivity : K9Activity() {

    /**
     * Handle of the running download, kept so that a click while downloading can dispose it and
     * stop the transfer.
     */
    private var downloadTask: Disposable? = null


    /**
     * Set from the intent in initialize and read with !! from then on. For attachments its id is
     * passed on as the message id, and partId picks the part.
     */
    var fileBean: FileCenterBean? = null

    // Source of the file: 17 and 19 are dropbox files, 18 is a mail attachment
    var from = 0

    /**
     * Set to true by the progress listener's onFinish.
     */
    var hasDownload = false
    var downloading = false

    /**
     * Cache path the download is written to and that preview unzips from. Whether it exists at
     * start decides if the screen opens as already downloaded.
     */
    var zipFile: File? = null

    /**
     * Passed to the pack and delete requests and into forwarded attachments. The delete request
     * includes it only when it is non-empty.
     */
    var uid: String? = ""

    /**
     * Decides what a click on the download button does. Only setButtonStatus changes it, so the
     * label and the click action stay in step.
     */
    private var currentStatus = STATUS_NOT_DOWNLOAD

    /**
     * Storage permissions checked on every resume.
     */
    val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )


    /**
     * initialize must run before checkDownload, because the zip path depends on from and fileBean,
     * which are read from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty builder yields a VM policy with no checks enabled, so this replaces any VM
        // policy set earlier for the whole process.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        setContentView(R.layout.activity_file_download)

        initialize()
        initListeners()
        checkDownload()
    }

    /**
     * Asks for the storage permissions each time the screen comes to the front while any of them
     * is missing.
     */
    override fun onResume() {
        super.onResume()
        if (!PermissionUtils.hasPermissions(this, permissions)) {
            PermissionUtils.reqPermissions(this, permissions)
        }
    }

    /**
     * Names the zip by the MD5 of the file id (dropbox, team) or of the part id (attachment), so
     * the same item maps to the same cache file across visits. from must match one of the three
     * branches, because zipFile is assigned only there and is dereferenced with !! below.
     */
    private fun checkDownload() {
        when (from) {
            FileCenterActivity.FROM_DROPBOX -> {
                zipFile = File(externalCacheDir.toString() + File.separator + MD5.encode(fileBean!!.id) + ".zip")
            }

            FileCenterActivity.FROM_ATTATCHMENT -> {
                zipFile = File(externalCacheDir.toString() + File.separator + MD5.encode(fileBean!!.partId) + ".zip")
            }

            FileCenterActivity.FROM_TEAM -> {
                zipFile = File(externalCacheDir.toString() + File.separator + MD5.encode(fileBean!!.id) + ".zip")
            }
        }

        // A zip already in the cache counts as downloaded, so the user can preview it without
        // fetching again.
        if (zipFile!!.exists()) {
            setButtonStatus(STATUS_HAS_DOWNLOAD)
        } else {
            setButtonStatus(STATUS_NOT_DOWNLOAD)
        }
    }


    /**
     * A missing KEY_FROM extra defaults to dropbox. The cast needs KEY_FILE_BEAN to be present,
     * otherwise it throws.
     */
    private fun initialize() {
        from = intent.getIntExtra(KEY_FROM, FileCenterActivity.FROM_DROPBOX)
        uid = intent.getStringExtra(KEY_UID)

        fileBean = intent.getSerializableExtra(KEY_FILE_BEAN) as FileCenterBean

        // Attachments keep name, size and type in attn, attsize and attt. Every other source uses
        // name, size and contentType.
        when (from) {
            FileCenterActivity.FROM_DROPBOX -> {
                findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleText(fileBean!!.name)
                findViewById<TextView>(R.id.tv_file_name).text = fileBean!!.name
                findViewById<TextView>(R.id.tv_file_size).text = getFormatSize(fileBean!!.size)
                findViewById<RoundImageView>(R.id.iv_file_type)
                        .setImageResource(FileUtil.getFileIconResID(fileBean!!.name, fileBean!!.contentType))
            }

            FileCenterActivity.FROM_ATTATCHMENT -> {
                findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleText(fileBean!!.attn)
                findViewById<TextView>(R.id.tv_file_name).text = fileBean!!.attn
                findViewById<TextView>(R.id.tv_file_size).text = getFormatSize(fileBean!!.attsize)
                findViewById<RoundImageView>(R.id.iv_file_type)
                        .setImageResource(FileUtil.getFileIconResID(fileBean!!.attn, fileBean!!.attt))
            }

            else -> {
                findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleText(fileBean!!.name)
                findViewById<TextView>(R.id.tv_file_name).text = fileBean!!.name
                findViewById<TextView>(R.id.tv_file_size).text = getFormatSize(fileBean!!.size)
                findViewById<RoundImageView>(R.id.iv_file_type)
                        .setImageResource(FileUtil.getFileIconResID(fileBean!!.name, fileBean!!.contentType))
            }

        }

        // For team files the more button is hidden unless the signed-in email equals the uploader,
        // so only the uploader reaches delete from this screen.
        if (UserInfoStore.getEmail() != fileBean?.uploader && from == FileCenterActivity.FROM_TEAM) {
            findViewById<ImageView>(R.id.iv_more).visibility = View.GONE
        }

        findViewById<CustomToolbar>(R.id.custom_toolbar).setNavigationBackColor(Color.parseColor("#f6f7f8"))

    }

    private fun initListeners() {

        findViewById<RelativeLayout>(R.id.rl_download_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // After startDownload returns, the icon is shown and the state is set to
                // downloading. The listener callbacks move the state on later.
                when (currentStatus) {
                    STATUS_NOT_DOWNLOAD -> {
                        startDownload()
                        findViewById<ImageView>(R.id.iv_d_icon).visibility = View.VISIBLE
                        setButtonStatus(STATUS_DOWNLOADING)
                    }

                    // Resets the label first and then disposes the task, which ends the transfer.
                    STATUS_DOWNLOADING -> {
                        setButtonStatus(STATUS_NOT_DOWNLOAD)
                        downloadTask?.dispose()
                    }

                    STATUS_HAS_DOWNLOAD -> {
                        preview()
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showMoreDialog()
            }
        })

        findViewById<ImageView>(R.id.iv_forward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                forward()
            }
        })
    }

    /**
     * Builds the sheet items for each source: delete for dropbox and team, open-source-message for
     * attachments. Each source sees exactly one item.
     */
    private fun showMoreDialog() {
        val list = ArrayList<DialogBean>()

        if (from == FileCenterActivity.FROM_DROPBOX || from == FileCenterActivity.FROM_TEAM) {
            list.add(DialogBean(ACTION_DELETE, "删除", R.drawable.ic_more_delete))
        }

        if (from == FileCenterActivity.FROM_ATTATCHMENT) {
            list.add(DialogBean(ACTION_FROM_EMAIL, "来自邮件", R.drawable.ic_more_from_email))
        }

        val dialog = HorizontalBottomSheetDialog(this)
        dialog.setData(list)
        dialog.setOnClickListener(object : HorizontalBottomSheetDialog.OnItemClickListener {
            override fun onItemClick(action: String?) {
                when (action) {
                    ACTION_DELETE -> {
                        delete()
                    }

                    ACTION_FROM_EMAIL -> {
                        // Opens the message that holds the attachment, using the bean's id as the
                        // message id.
                        MessageActions.actionOpenMessage(this@FileDownloadActivity, fileBean?.id)
                    }

                }
            }
        })
        dialog.show()
    }


    /**
     * Starts compose with a ForwardBean carrying this one file. getSelectedList always returns one
     * entry, so the empty check never skips it.
     */
    private fun forward() {
        val list = getSelectedList()
        if (!list.isEmpty()) {
            var bean = ForwardBean()
            bean.selectedList = list
            val intent = Intent(this, MessageCompose::class.java)
            intent.setAction("action.COMPOSE")
            intent.putExtra("message_forward_list", bean)
            startActivity(intent)
        }
    }

    /**
     * Copies name, type and size from the fields that match the source, plus id, part id, uid and
     * the source code from getForwardFromType.
     */
    private fun getSelectedList(): List<AttachmentBean> {
        val list = ArrayList<AttachmentBean>()

        val bean = AttachmentBean()
        if (from == FileCenterActivity.FROM_DROPBOX) {
            bean.name = fileBean?.name
            bean.contentType = fileBean?.contentType
            bean.size = fileBean!!.size
        } else if (from == FileCenterActivity.FROM_ATTATCHMENT) {
            bean.name = fileBean?.attn
            bean.contentType = fileBean?.attt
            bean.size = fileBean!!.attsize
        } else {
            bean.name = fileBean?.name
            bean.contentType = fileBean?.contentType
            bean.size = fileBean!!.size
        }
        bean._mid = fileBean!!.id
        bean._part = fileBean!!.partId
        bean._enfUid = uid
        bean.from = getForwardFromType()

        list.add(bean)
        return list
    }

    /**
     * Maps the source to the code stored on the forwarded attachment: 2 for dropbox, 3 for
     * attachment, and 4 for team or any other value.
     */
    private fun getForwardFromType(): Int {

        if (from == FileCenterActivity.FROM_DROPBOX) {
            return 2

        } else if (from == FileCenterActivity.FROM_ATTATCHMENT) {
            return 3

        }

        return 4

    }

    /**
     * Only dropbox and team files are deleted. For attachments this does nothing, which matches
     * showMoreDialog never offering them delete.
     */
    private fun delete() {
        if (from == FileCenterActivity.FROM_DROPBOX ||
                from == FileCenterActivity.FROM_TEAM) {
            val ids = ArrayList<String?>()
            ids.add(fileBean!!.id)
            deleteFiles(ids)
        }

    }

    /**
     * Team files are previewed the same way as dropbox files.
     */
    private fun preview() {
        if (from == FileCenterActivity.FROM_DROPBOX || from == FileCenterActivity.FROM_TEAM) {
            previewDropbox()
        } else {
            previewAttachmentFile()
        }
    }

    /**
     * Unzips the cached zip into a file named after the item in the cache directory and opens it
     * with ACTION_VIEW, using a MIME type derived from the path. Any exception, including a
     * rejected name or no app for the type, ends in the toast.
     */
    private fun previewDropbox() {
        try {
            val file = resolveCacheFile(fileBean!!.name)
            CommonUtils.unZipFile(zipFile, file)

            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(FileUtil.getUri(this, intent, file), FileUtil.getMimeType(file.absolutePath))
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            Toast.makeText(this, "系统不支持该格式", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Works like previewDropbox, but uses the attachment name and takes the MIME type directly
     * from attt instead of from the path.
     */
    private fun previewAttachmentFile() {
        try {
            val file = resolveCacheFile(fileBean!!.attn)
            CommonUtils.unZipFile(zipFile, file)

            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(FileUtil.getUri(this, intent, file), fileBean!!.attt)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            Toast.makeText(this, "系统不支持该格式", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Resolves name under the external cache directory and throws IllegalArgumentException if its
     * canonical path falls outside it. For example, "../x" resolves to the parent of the cache
     * directory and fails the prefix check. The trailing separator in the check also rejects a
     * name that resolves to the directory itself.
     */
    private fun resolveCacheFile(name: String?): File {
        val baseDir = File(externalCacheDir.toString())
        val file = File(externalCacheDir.toString() + File.separator + name)
        if (!file.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
            throw java.lang.IllegalArgumentException("Invalid file name: $name")
        }
        return file
    }

    /**
     * The only writer of currentStatus. It also sets the progress view, icon and label to match
     * the new state.
     */
    internal fun setButtonStatus(status: Int) {
        currentStatus = status
        when (status) {

            // Both idle states set progress to 100. The downloading state leaves progress for
            // onProgress to fill.
            STATUS_NOT_DOWNLOAD -> {
                findViewById<ProgressView>(R.id.pv_view).setProgress(100)
                findViewById<ImageView>(R.id.iv_d_icon).visibility = View.GONE
                findViewById<TextView>(R.id.tv_download_text).text = "下载文件"
            }

            // Progress is left as it is here; onProgress updates it as bytes arrive.
            STATUS_DOWNLOADING -> {
                findViewById<ImageView>(R.id.iv_d_icon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_download_text).text = "取消下载"
            }

            STATUS_HAS_DOWNLOAD -> {
                findViewById<ProgressView>(R.id.pv_view).setProgress(100)
                findViewById<ImageView>(R.id.iv_d_icon).visibility = View.GONE
                findViewById<TextView>(R.id.tv_download_text).text = "查看"
            }
        }
    }


    /**
     * Team files use the same pack endpoint as dropbox files.
     */
    private fun startDownload() {
        if (from == FileCenterActivity.FROM_DROPBOX || from == FileCenterActivity.FROM_TEAM) {
            downloadDropBoxFile()
        } else {
            downloadAttachmentFile()
        }
    }

    /**
     * Requests the packed file and writes the body to zipFile on an io thread.
     * writeResponseBodyToDisk reports through progressListener, and the bean's size is passed as
     * the total for the percentage. The task is also added to the activity's disposables, so it is
     * disposed together with them.
     */
    private fun downloadDropBoxFile() {
        val id = fileBean!!.id
        val totalSize = fileBean!!.size
        downloadTask = ApiClient.getApiService().packFiles(id, "utf8", uid)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({ body ->
                    CommonUtils.writeResponseBodyToDisk(body, zipFile, totalSize, progressListener)
                }, { error ->
                    runOnUiThread {
                        // The error callback runs on an io thread, so the toast and the state
                        // change are posted to the UI thread.
                        Toast.makeText(applicationContext, "下载失败", Toast.LENGTH_SHORT).show()
                        setButtonStatus(STATUS_NOT_DOWNLOAD)
                    }
                })
        disposables.add(downloadTask!!)
    }

    /**
     * Attachments are addressed as "<message id>/<part id>" and packed by a separate endpoint. The
     * rest works like downloadDropBoxFile.
     */
    private fun downloadAttachmentFile() {
        val attachmentId = fileBean!!.id + "/" + fileBean!!.partId
        val totalSize = fileBean!!.attsize
        downloadTask = ApiClient.getApiService().packMessage(attachmentId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe({ body ->
                    CommonUtils.writeResponseBodyToDisk(body, zipFile, totalSize, progressListener)
                }, { error ->
                    runOnUiThread {
                        Toast.makeText(applicationContext, "下载失败", Toast.LENGTH_SHORT).show()
                        setButtonStatus(STATUS_NOT_DOWNLOAD)
                    }
                })
        disposables.add(downloadTask!!)
    }


    /**
     * Receives callbacks from writeResponseBodyToDisk off the main thread, so each callback posts
     * its view changes with runOnUiThread.
     */
    private var progressListener = object : DownloadProgressListener {
        override fun onFinish() {
            runOnUiThread {
                findViewById<ProgressView>(R.id.pv_view).setProgress(100)
                hasDownload = true
                setButtonStatus(STATUS_HAS_DOWNLOAD)
            }
        }

        override fun onProgress(downloadSize: Long, totalSize: Long) {
            runOnUiThread {
                if (totalSize > 0) {
                    // Multiplies before dividing so that integer division keeps precision: 512 of
                    // 2048 bytes gives 51200 / 2048 = 25. A total of zero or less skips the update
                    // instead of dividing by zero.
                    val progress = downloadSize * 100 / totalSize
                    findViewById<ProgressView>(R.id.pv_view).setProgress(progress.toInt())
                }
            }
        }

        override fun onError() {
            runOnUiThread {
                Toast.makeText(applicationContext, "下载失败", Toast.LENGTH_SHORT).show()
                setButtonStatus(STATUS_NOT_DOWNLOAD)
            }
        }

        override fun onCancel() {
            runOnUiThread {
                Toast.makeText(applicationContext, "下载取消", Toast.LENGTH_SHORT).show()
                setButtonStatus(STATUS_NOT_DOWNLOAD)
            }
        }
    }

    /**
     * Shows progress, posts the ids and the optional uid as a request body, and handles the result
     * on the main thread. On success it posts FileCenterEvent on RxBus and closes the screen. A
     * rejected result only shows a toast. A network error hides progress and shows a toast, and
     * completion also hides progress.
     */
    private fun deleteFiles(ids: ArrayList<String?>) {
        showProgress()
        val params: MutableMap<String, Any?> = HashMap()
        params["ids"] = ids.toTypedArray()
        if (!TextUtils.isEmpty(uid)) {
            params["uid"] = uid
        }
        disposables.add(ApiClient.getApiService().deleteFiles(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result: DeleteFileResult? ->
                    if (result!!.isOk) {
                        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                        RxBus.get().post(FileCenterEvent())
                        finish()
                    } else {
                        Toast.makeText(this, this.getString(R.string.common_delete_error), Toast.LENGTH_SHORT).show()
                    }
                }, { e: Throwable? ->
                    hideProgress()
                    Toast.makeText(this, this.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                },
                { hideProgress() }))
    }

    /**
     * Picks the largest unit the size reaches, rounds up to two decimals and drops trailing zeros.
     * For example, 1536 gives 1.5KB, 1025 gives 1.0009765625, which rounds up to 1.01KB, and 1000
     * stays 1000B. divide needs no rounding mode here because every divisor is a power of two, so
     * the quotient always terminates.
     */
    private fun getFormatSize(size: Long): String {
        val fileSizeDecimal = BigDecimal(size)
        val GB = BigDecimal(1024 * 1024 * 1024)
        val MB = BigDecimal(1024 * 1024)
        val KB = BigDecimal(1024)

        if (fileSizeDecimal.compareTo(GB) >= 0) {
            return fileSizeDecimal.divide(GB).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "GB"
        } else if (fileSizeDecimal.compareTo(MB) >= 0) {
            return fileSizeDecimal.divide(MB).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "MB"

        } else if (fileSizeDecimal.compareTo(KB) >= 0) {
            return fileSizeDecimal.divide(KB).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "KB"

        }
        return "${size}B"
    }


    /**
     * Intent keys, menu actions and the three download-button states.
     */
    companion object {
        const val TAG = "FileDownloadActivity"

        const val KEY_FILE_BEAN = "fileBean"
        const val KEY_FROM = "key_from"

        const val KEY_UID = "key_uid"

        const val ACTION_DELETE = "action_delete"
        const val ACTION_FROM_EMAIL = "action_from_email"
        const val ACTION_FORWARD = "action_forward"

        /**
         * Values for currentStatus, set only through setButtonStatus.
         */
        const val STATUS_NOT_DOWNLOAD = 1
        const val STATUS_DOWNLOADING = 2
        const val STATUS_HAS_DOWNLOAD = 3


        /**
         * Starts the screen with the bean, source and uid that initialize reads back. The bean
         * goes in as a Serializable extra, matching the cast in initialize.
         */
        @JvmStatic
        fun go(context: Context, fileBean: FileCenterBean, from: Int, uid: String?) {
            val intent = Intent(context, FileDownloadActivity::class.java)
            intent.putExtra(KEY_FILE_BEAN, fileBean)
            intent.putExtra(KEY_FROM, from)
            intent.putExtra(KEY_UID, uid)
            context.startActivity(intent)
        }


    }
}
