/*
 * Shows one file from the file center or one mail attachment, downloads it into the app's external
 * cache, and lets the user view, forward, share, print or delete it. initData calls initialize,
 * which reads the launch extras and picks the bean fields that match the source code in from. It
 * then wires the click handlers and calls checkDownload, which resolves the cache file and either
 * marks it as present or starts a download at once. Downloads run on IO threads and report to
 * progressListener, which moves to the UI thread and calls setButtonStatus. currentStatus then
 * decides what a tap on the download button does.
 */
package com.tortatix.module.user.filecenter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.dialog.AttachmentDownloadShareDialog
import com.tortatix.lib.base.dialog.listener.DownloadProgressListener
import com.tortatix.lib.base.event.FileCenterEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.filecenter.DeleteFileResult
import com.tortatix.lib.base.model.filecenter.FileCenterBean
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.permission.RequestPermissionWrapper
import com.tortatix.lib.base.permission.addRequestPermissionWrapper
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.AttachmentUtils
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.module.user.R
import com.tortatix.module.user.filecenter.adapter.FilePreviewHelper

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.user_activity_file_download.*

import java.io.File
import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

class FileDownloadActivity : BaseActivity() {
    /**
     * Folder uid, read from KEY_UID. When it is not empty it is added to download and delete
     * requests and copied into forwarded beans as _enfUid.
     */
    var uid: String? = ""
    var from = 0
    var fileBean: FileCenterBean? = null
    var isImage = false
    var file: File? = null
    private var mAccount: Account? = null
    /**
     * Only setButtonStatus writes this. The download button's click listener branches on it.
     */
    private var currentStatus = STATUS_NOT_DOWNLOAD
    var hasDownload = false
    var downloading = false
    /**
     * Account uid, read from the plain "uid" extra. If that extra is missing or empty, it falls
     * back to the default account's uid. It is passed on to the compose and read-thread routes.
     */
    private var mUid : String =  ""
    /**
     * Holds the running download subscription, so a tap during download can dispose it.
     */
    private var downloadTask: Disposable? = null
    private val requestPermissionWrapper = addRequestPermissionWrapper()

    companion object {
        const val KEY_FROM = "key_from"
        const val KEY_UID = "key_uid"
        const val KEY_FILE_BEAN = "fileBean"

        const val ACTION_FROM_EMAIL = "action_from_email"
        const val ACTION_FORWARD = "action_forward"
        const val ACTION_DELETE = "action_delete"
        const val STATUS_NOT_DOWNLOAD = 1
        const val STATUS_DOWNLOADING = 2
        const val STATUS_HAS_DOWNLOAD = 3
        const val TAG = "FileDownloadActivity"

        @JvmStatic
        fun go(context: Context, fileBean: FileCenterBean, from: Int,foldUid : String?, userUid :String) {
            val intent = Intent(context, FileDownloadActivity::class.java)
            intent.putExtra(KEY_FILE_BEAN, fileBean)
            intent.putExtra(KEY_FROM, from)
            intent.putExtra(KEY_UID, foldUid)
            intent.putExtra("uid", userUid)
            context.startActivity(intent)
        }
    }

    override fun initView() {
    }

    /**
     * The order matters: initialize sets from, fileBean and the accounts, which checkDownload
     * needs to build the cache file and to choose which request to send.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initialize()
        initListeners()
        checkDownload()
    }
    override fun getLayoutId(): Int {
        return R.layout.user_activity_file_download
    }
    /**
     * Skin colours are applied again on every resume, so a theme change made on another screen
     * shows up when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        custom_toolbar.setTitleColor(currentSkinThemeBlackColor)
        custom_toolbar.setLeftImageColor(currentSkinThemeBlackColor)
        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(currentTitleBarBackgroundColor)
    }
    /**
     * 检查文件是否下载
     */
    private fun checkDownload() {
        // 18 为邮件附件，17、19 为网盘文件
        if (from == 17) {
            // Each source names its cache file after a different bean field: attachments use attn,
            // and the other sources use name. If from is not 17, 18 or 19, file is never set.
            file = cacheFile(externalCacheDir, fileBean?.name ?: "")
        } else if (from == 18) {
            file = cacheFile(externalCacheDir, fileBean?.attn ?: "")
        } else if (from == 19) {
            file = cacheFile(externalCacheDir, fileBean?.name ?: "")
        }
        // If a file already exists under that name, it counts as downloaded and no request is
        // sent. If not, the download starts without waiting for a tap.
        if (file!!.exists()) {
            setButtonStatus(STATUS_HAS_DOWNLOAD)
            refreshFileTypeIconForImage()
        } else {
            autoDownLoad()
        }
    }

    /**
     * Resolves name inside dir, but only keeps the result when its canonical path starts with
     * dir's canonical path followed by a separator. For example, "a.pdf" stays as dir/a.pdf, while
     * "../x" resolves outside dir and falls back to its last part, dir/x. A leaf of "." or ".."
     * has its dots replaced, so ".." becomes "__". When dir is null, the working directory's
     * canonical path is used as the base.
     */
    private fun cacheFile(dir: File?, name: String?): File {
        val target = File(dir, name)
        val basePath = (dir ?: File("")).canonicalPath
        if (target.canonicalPath.startsWith(basePath + File.separator)) {
            return target
        }
        val leaf = File(name).name
        return File(dir, if (leaf == "." || leaf == "..") leaf.replace('.', '_') else leaf)
    }

    private fun refreshFileTypeIconForImage() {
        if (isImage) {
            // Replaces the generic type icon with the downloaded image itself. For that reason it
            // is only called once file exists.
            Glide.with(this).load(file!!.absolutePath).into(iv_file_type)
        }
    }

    private fun initialize() {
        // The source defaults to 17 when the extra is missing. The file bean extra must be
        // present, because the non-null cast throws otherwise.
        from = intent.getIntExtra(KEY_FROM, 17)
        uid = intent.getStringExtra(KEY_UID)
        fileBean = intent.getSerializableExtra(KEY_FILE_BEAN) as FileCenterBean
        if (intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))) {
            mUid = intent.getStringExtra("uid")?:""
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        if (mUid.isEmpty()){
            mUid = AccountStore.getDefaultAccount()?.userInfo?.uid!!
            mAccount = AccountStore.getDefaultAccount()
        }
        //初始化UI界面
        if (from == 17) {
            // Netdisk files (17 and the else branch) read name, size and contentType, while mail
            // attachments (18) read attn, attsize and attt. The same split appears again in share
            // and selectedList.
            isImage = FilePreviewHelper.isImage(fileBean?.name)
            custom_toolbar.setTitleText(fileBean!!.name)
            tv_more.text = "删除"
            tv_more.setTextColor(resources.getColor(R.color.dialog_title))
            iv_more.setImageResource(R.drawable.ic_delete)
            tv_file_name.text = fileBean!!.name
            tv_file_size.text = getFormatSize(fileBean!!.size)
            iv_file_type.setImageResource(FileUtil.getFileIconResID(fileBean!!.name, fileBean!!.contentType))
        } else if (from == 18) {
            custom_toolbar.setTitleText(fileBean!!.attn)
            isImage = FilePreviewHelper.isImage(fileBean?.attn)
            tv_more.text = "来自邮件"
            tv_more.setTextColor(resources.getColor(R.color.dialog_title))
            iv_more.setImageResource(R.drawable.ic_file_from)
            tv_file_name.text = fileBean!!.attn
            tv_file_size.text = getFormatSize(fileBean!!.attsize)
            iv_file_type.setImageResource(FileUtil.getFileIconResID(fileBean!!.attn, fileBean!!.attt))
        } else {
            custom_toolbar.setTitleText(fileBean!!.name)
            isImage = FilePreviewHelper.isImage(fileBean?.name)
            val currentAccount = WMKV.getString("kv_user_email")
            // A shared file shows the delete action only when the stored email matches the
            // uploader or when FileCenterActivity.isAdmin is true. Otherwise the whole more area
            // is hidden.
            if (currentAccount != fileBean?.uploader) { //不相同
                if (!FileCenterActivity.isAdmin!!) { // 隐藏删除按钮
                    ll_more.visibility = View.GONE
                } else { //显示删除按钮
                    tv_more.text = "删除"
                    tv_more.setTextColor(resources.getColor(R.color.dialog_title))
                    iv_more.setImageResource(R.drawable.ic_delete)
                }
            } else { //相同
                tv_more.text = "删除"
                tv_more.setTextColor(resources.getColor(R.color.dialog_title))
                iv_more.setImageResource(R.drawable.ic_delete)
            }
            tv_file_name.text = fileBean!!.name
            tv_file_size.text = getFormatSize(fileBean!!.size)
            iv_file_type.setImageResource(FileUtil.getFileIconResID(fileBean!!.name, fileBean!!.contentType))
        }
        val currentAccount = WMKV.getString("kv_user_email", "")
        if (from == 17
                || from == 18) {
            // 其他两个 ,默认显示
            iv_more.visibility = View.VISIBLE
        }
        // For shared files the more icon is made visible only for the uploader or an admin. This
        // uses the same test as the delete-label branch above.
        if (from == 19) { //如果是共享的,判断是否是本人, 本人或管理员可以查看
            if (currentAccount == fileBean?.uploader || FileCenterActivity.isAdmin!!) {
                iv_more.visibility = View.VISIBLE
            }
        }
        custom_toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"))
    }

    /**
     * 自动下载
     */
    private fun autoDownLoad() {
        // The download is started before the status switches to downloading, so that downloadTask
        // is already set if the user taps cancel right away.
        startDownload()
        iv_d_icon.visibility = View.VISIBLE //设置下载icon
        setButtonStatus(STATUS_DOWNLOADING)
    }

    private fun initListeners() {
        rl_download_layout.setOnClickListener {
            // A tap moves the state along: not downloaded starts a download, downloading cancels
            // it by disposing downloadTask, and downloaded opens a preview.
            if (currentStatus == STATUS_NOT_DOWNLOAD) {
                startDownload()
                iv_d_icon.visibility = View.VISIBLE //设置下载icon
                setButtonStatus(STATUS_DOWNLOADING)
            } else if (currentStatus == STATUS_DOWNLOADING) {
                setButtonStatus(STATUS_NOT_DOWNLOAD)
                downloadTask?.dispose()
            } else if (currentStatus == STATUS_HAS_DOWNLOAD) {
                preview()
            }
        }
        ll_more.setOnClickListener { performMoreAction() }
        ll_forward.setOnClickListener { forward() }
        ll_share.setOnClickListener { share() }
    }

    /**
     * 删除,或打开来源邮件
     */
    private fun performMoreAction() {
        // Sources 17 and 19 delete the file. Source 18 opens the mail the attachment came from,
        // using the account uid and the bean id.
        if (from == 17) {
            delete()
        } else if (from == 19) {
            delete()
        } else if (from == 18) {
            ARouter.getInstance()
                    .build("/mail/readThreadActivity")
                    .withString("uid", mUid)
                    .withString("id", fileBean?.id)
                    .navigation()
        }
    }

    /**
     * Sends a one-item attachment list to the compose screen as a Serializable extra. The list is
     * built as an ArrayList, which is serializable.
     */
    private fun forward() {
        val selectedList = selectedList
        if (!selectedList.isEmpty()) {
            val context = ARouter.getInstance()
                    .build("/mail/composeMessageActivity")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .withString("k_uid", mUid)
            context.withSerializable("msg_forward_filecenter",selectedList as Serializable)
                    .navigation(this)
        }
    }

    private fun share() {
        val items: MutableList<DialogBean> = ArrayList()
        items.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
        items.add(DialogBean("qq", "QQ好友", R.drawable.ic_share_qq))
        val fileName: String
        val fileSize: Long
        // The name and size used for sharing follow the same source split as in initialize. These
        // are the values given to the share, print and open callbacks.
        if (from == 18) {
            fileName = fileBean!!.attn
            fileSize = fileBean!!.attsize
        } else {
            fileName = fileBean!!.name
            fileSize = fileBean!!.size
        }
        val attachmentDownloadShareDialog = AttachmentDownloadShareDialog(this)
        val image = FilePreviewHelper.isImage(fileName)
        // Images get a save-picture action, and all other files get an open-with-other-apps
        // action. Exactly one of the two is shown.
        attachmentDownloadShareDialog.showSavePic(image)
        attachmentDownloadShareDialog.showOpenWithOthers(!image)
        if (!attachmentDownloadShareDialog.isShowing) {
            // The WeChat action runs only after the write permission is granted. The QQ action
            // only shows a toast. The dialog closes in both cases.
            attachmentDownloadShareDialog.setData(items).setOnItemClickListener { name: String? ->
                if (name == "weixin") {
                    requestPermissionWrapper.requestPermission(RequestPermissionWrapper.WRITE_PERMISSION, object : RequestPermissionWrapper.PermissionGrantedCallBack {
                        override fun onRequestPermissionGranted() {
                            shareWX(fileName, fileSize)
                        }
                    })
                } else {
                    showToast("QQ暂不支持文件分享")
                }
                attachmentDownloadShareDialog.dismiss()
            }
            attachmentDownloadShareDialog.setOnForwardListener {
                forward()
                attachmentDownloadShareDialog.dismiss()
            }
            attachmentDownloadShareDialog.setOnPrintListener {
                requestPermissionWrapper.requestPermission(RequestPermissionWrapper.WRITE_PERMISSION, object : RequestPermissionWrapper.PermissionGrantedCallBack {
                    override fun onRequestPermissionGranted() {
                        printFile(fileName)
                    }
                })
                attachmentDownloadShareDialog.dismiss()
            }
            attachmentDownloadShareDialog.setOnOpenListener {
                requestPermissionWrapper.requestPermission(RequestPermissionWrapper.WRITE_PERMISSION, object : RequestPermissionWrapper.PermissionGrantedCallBack {
                    override fun onRequestPermissionGranted() {
                        previewFile(fileName)
                    }
                })
                attachmentDownloadShareDialog.dismiss()
            }
            attachmentDownloadShareDialog.setOnSavePicListener {
                saveOnePicture(fileName)
                attachmentDownloadShareDialog.dismiss()
            }
            attachmentDownloadShareDialog.show()
        }
    }

    /**
     * This checks where AttachmentUtils stores files, not the cache file used by this screen. If
     * no file is there, a helper downloads and saves the picture. If there is one, it goes to the
     * album.
     */
    private fun saveOnePicture(fileName: String) {
        if (!AttachmentUtils.fileExist(mContext, fileName)) {
            showToast("正在努力下载中,请稍候...")
            FilePreviewHelper.downloadAndSavePic(mContext, from, fileBean, "", mAccount)
        } else {
            val file = AttachmentUtils.makeAttachmentFile(mContext, fileName)
            val filePath = file.absolutePath
            requestPermissionWrapper.savePhoto2Album(filePath)
        }
    }

    /**
     * Needs the cached copy first. The limit uses the bean's reported size, not the length of the
     * file on disk: 10 * 1024 * 1024 = 10485760 bytes, so a file of 10485761 bytes is refused.
     */
    fun shareWX(fileName: String, size: Long) {
        val file = cacheFile(mContext?.externalCacheDir, fileName)
        if (!file.exists()) {
            showToast("请下载文件后再分享")
            return
        }
        if (size > 10 * 1024 * 1024) {
            showToast("附件超出限制，请使用其他应用打开")
            return
        }
        ShareUtils.shareWeixinWithFile(mContext, file.absolutePath, fileName)
    }

    fun printFile(fileName: String) {
        val file = cacheFile(mContext?.externalCacheDir, fileName)
        if (!file.exists()) {
            showToast("请下载文件后再打印")
            return
        }
        // The absolute path is passed to Uri.parse as is, so the URI has no scheme, not even file.
        ShareUtils.shareFileWithSystem(this, Uri.parse(file.absolutePath))
    }

    /**
     * Opens the cached copy in an external viewer with read and write URI grants. Any failure,
     * including having no app that can handle the type, shows the no-viewer message with the file
     * name.
     */
    fun previewFile(fileName: String?) {
        try {
            val file = cacheFile(mContext.externalCacheDir, fileName)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.setDataAndType(FileUtil.getUri(mContext, intent, file), FileUtil.getMimeType(file.absolutePath))
            mContext.startActivity(intent)
        } catch (e: Exception) {
            val message = mContext.getString(R.string.message_view_no_viewer, fileName)
            showToast(message)
            e.printStackTrace()
        }
    }

    /**
     * Always builds a list of exactly one AttachmentBean. Its message id, part id and folder uid
     * come from fileBean and uid, and its from value comes from forwardFromType.
     */
    private val selectedList: List<AttachmentBean>
        private get() {
            val list: MutableList<AttachmentBean> = ArrayList()
            val bean = AttachmentBean()
            if (from == 17) {
                bean.name = fileBean!!.name
                bean.contentType = fileBean!!.contentType
                bean.size = fileBean!!.size
            } else if (from == 18) {
                bean.name = fileBean!!.attn
                bean.contentType = fileBean!!.attt
                bean.size = fileBean!!.attsize
            } else {
                bean.name = fileBean!!.name
                bean.contentType = fileBean!!.contentType
                bean.size = fileBean!!.size
            }
            bean._mid = fileBean!!.id
            bean._part = fileBean!!.partId
            bean._enfUid = uid
            bean.from = forwardFromType
            list.add(bean)
            return list
        }
    private val forwardFromType: Int
        /**
         * Maps the source code to the bean's from value: 17 gives 2, 18 gives 3, and anything else
         * gives 4.
         */
        private get() = if (from == 17) {
            2
        } else if (from == 18) {
            3
        } else {
            4
        }

    /**
     * 删除
     */
    private fun delete() {
        // Only netdisk sources can be deleted. The single id is wrapped in a list so it can use
        // the batch delete request.
        if (from == 17 || from == 19) {
            val list: MutableList<String?> = ArrayList()
            list.add(fileBean!!.id)
            deleteFiles(list as ArrayList<String>)
        }
    }

    /**
     * Netdisk previews work out the MIME type from the file path. Attachment previews use the
     * attachment's declared type attt.
     */
    private fun preview() {
        if (from == 19 || from == 17) {
            previewDropbox()
        } else {
            previewAttachmentFile()
        }
    }

    //文件来自网盘
    private fun previewDropbox() {
        //预览
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val data = FileUtil.getUri(this, intent, file)
            intent.setDataAndType(data, FileUtil.getMimeType(file?.absolutePath))
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "系统不支持该格式", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    //附件来自邮件
    private fun previewAttachmentFile() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val data = FileUtil.getUri(this, intent, file)
            intent.setDataAndType(data, fileBean!!.attt)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "系统不支持该格式", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Keeps currentStatus and the UI in step. Both the not-downloaded and the downloaded states
     * fill the progress view to 100, and only the label tells them apart.
     */
    private fun setButtonStatus(status: Int) {
        currentStatus = status
        if (status == STATUS_NOT_DOWNLOAD) {
            pv_view.setProgress(100)
            iv_d_icon.visibility = View.GONE
            tv_download_text.text = "下载文件"
        } else if (status == STATUS_DOWNLOADING) {
            pv_view.setProgress(0)
            iv_d_icon.visibility = View.VISIBLE
            tv_download_text.text = "取消下载"
        } else if (status == STATUS_HAS_DOWNLOAD) {
            pv_view.setProgress(100)
            iv_d_icon.visibility = View.GONE
            tv_download_text.text = "查看"
        }
    }

    private fun startDownload() {
        // The choice of request follows the same source split as preview. Both requests write into
        // file, so checkDownload must have set it first.
        if (from == 19 || from == 17) {
            downloadDropBoxFile()
        } else {
            downloadAttachmentFile()
        }
    }

    /**
     * 网盘
     */
    private fun downloadDropBoxFile() {
        val map = HashMap<String, Any>() //文件下载
        val id = fileBean!!.id
        map["mid"] = id
        map["mode"] = "download"
        if (!TextUtils.isEmpty(uid)) {
            // 共享文件下载需要uid
            map["uid"] = uid!!
        }
        // The request and its result both run on IO threads, so the body is written to disk off
        // the main thread. Because of this, progressListener has to post its UI changes itself.
        downloadTask = ApiClient.createApiService(mAccount)
                .getFileData(map)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<ResponseBody>() {
                    override fun onSuccess(responseBody: ResponseBody) {
                        // download success
                        CommonUtils.writeResponseBodyToDisk(responseBody, file, progressListener)
                    }

                    override fun onFailure(e: CustomException) {
                        progressListener.onError()
                    }
                }) as Disposable
        mCompositeSubscription!!.add(downloadTask!!)
    }

    /**
     * 附件来自邮件
     */
    private fun downloadAttachmentFile() {
        val partId = fileBean!!.partId
        val attSize = fileBean!!.attsize
        val id = fileBean!!.id
        downloadTask = ApiClient.createApiService(mAccount)
                .getMessageData(id, partId, "download")
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<ResponseBody>() {
                    override fun onSuccess(t: ResponseBody) {
                        // Unlike the netdisk path, the attachment's declared size is passed as the
                        // expected total. This size feeds the progress calculation.
                        CommonUtils.writeResponseBodyToDisk(t, file, attSize, progressListener)
                    }

                    override fun onFailure(e: CustomException) {
                        progressListener.onError()
                    }
                }) as Disposable
        mCompositeSubscription!!.add(downloadTask!!)
    }

    /**
     * 网盘批量删除文件
     *
     * @param ids
     */
    private fun deleteFiles(ids: ArrayList<String>) {
        // The ids go into the request as an array under "ids". The folder uid is added only when
        // it is not empty.
        val map = mutableMapOf<String,Any>()
        map.put("ids",ids.toArray())
        if (!TextUtils.isEmpty(uid)) {
            // 共享文件删除要求uid
            map.put("uid", uid!!)
        }
        mCompositeSubscription!!.add(ApiClient.createApiService(mAccount)
                .deleteFiles(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<DeleteFileResult>() {
                    override fun onSuccess(result: DeleteFileResult?) {
                        // On a successful result, the screen shows a toast, posts a
                        // FileCenterEvent on RxBus and closes. A null or not-ok result, or a
                        // failure, leaves the screen open with no message.
                        if (result != null && result.isOk) {
                            Toast.makeText(this@FileDownloadActivity, getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
                            RxBus.get().post(FileCenterEvent())
                            finish()
                        }
                    }

                    override fun onFailure(e: CustomException) {}
                }) as Disposable)
    }

    /**
     * Called from the IO thread that writes the file. Each callback uses runOnUiThread before it
     * touches views or state.
     */
    private var progressListener: DownloadProgressListener = object : DownloadProgressListener {
        override fun onFinish() {
            runOnUiThread {
                pv_view.setProgress(100)
                hasDownload = true
                setButtonStatus(STATUS_HAS_DOWNLOAD)
                refreshFileTypeIconForImage()
            }
        }

        override fun onProgress(downloadSize: Long, totalSize: Long) {
            runOnUiThread {
                // The guard skips updates when the total is unknown or zero, which also avoids
                // dividing by zero. Otherwise the percentage uses integer division, so 512 of 2048
                // bytes gives 25.
                if (totalSize <= 0) return@runOnUiThread
                val progress = downloadSize * 100 / totalSize
                pv_view.setProgress(progress.toInt())
            }
        }

        // A failed or cancelled download resets the button and removes the partial file. Without
        // this, checkDownload would treat the partial file as complete on the next launch.
        override fun onError() {
            runOnUiThread {
                Toast.makeText(applicationContext, "下载失败", Toast.LENGTH_SHORT).show()
                setButtonStatus(STATUS_NOT_DOWNLOAD)
                deleteDownloadingFile()
            }
        }

        override fun onCancel() {
            runOnUiThread {
                setButtonStatus(STATUS_NOT_DOWNLOAD)
                deleteDownloadingFile()
            }
        }
    }

    /**
     * 删除下载到一半的文件
     */
    private fun deleteDownloadingFile() {
        if (file == null) return
        if (file!!.exists()) file!!.delete()
    }

    /**
     * Picks the largest unit the size reaches, rounds up to two decimals, and drops trailing
     * zeros. For example, 1536 gives "1.5KB", 1025 gives 1.0009765625 rounded up to "1.01KB", and
     * 1000 gives "1000B". Each divisor is a power of two, so divide without a MathContext always
     * ends and does not throw.
     */
    private fun getFormatSize(size: Long): String {
        val sizeDecimal = BigDecimal(size)
        val gb = BigDecimal(1073741824) //1024 * 1024 * 1024
        val mb = BigDecimal(1048576)
        val kb = BigDecimal(1024)
        return if (sizeDecimal.compareTo(gb) >= 0) {
            // toPlainString is needed because stripTrailingZeros turns a value such as 10.00 into
            // 1E+1. toPlainString prints it as "10" instead.
            sizeDecimal.divide(gb).setScale(2, BigDecimal.ROUND_UP)
                    .stripTrailingZeros()
                    .toPlainString() + "GB"
        } else if (sizeDecimal.compareTo(mb) >= 0) {
            sizeDecimal.divide(mb).setScale(2, BigDecimal.ROUND_UP)
                    .stripTrailingZeros()
                    .toPlainString() + "MB"
        } else if (sizeDecimal.compareTo(kb) >= 0) {
            sizeDecimal.divide(kb).setScale(2, BigDecimal.ROUND_UP)
                    .stripTrailingZeros()
                    .toPlainString() + "KB"
        } else {
            sizeDecimal.toString() + "B"
        }
    }
}
