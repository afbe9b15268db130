/*
 * Shows one mail attachment's name, size and type icon, downloads it into the app's external cache
 * directory, and then lets the user open, print, share, save or forward it. initData reads the
 * intent extras, wires the clicks and calls checkDownload. If the file is already cached it is
 * marked as downloaded; otherwise a download starts at once. Plain attachments are fetched by
 * message and part id, while cloud ("trs") attachments first have their key and code checked.
 * currentStatus is the shared state: setButtonStatus changes it together with the button views,
 * download callbacks and the progress listener move it between three values, and share, print and
 * forward read it to refuse work until the file exists.
 */
package com.tortatix.module.mail.read

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.AttachmentDownloadShareDialog
import com.tortatix.lib.base.dialog.listener.DownloadProgressListener
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.http.helper.RxApiManager
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.mail.Attachment
import com.tortatix.lib.base.model.mail.CheckTrsDownloadCodeResult
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.mail.MessageInfo
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.permission.addRequestPermissionWrapper
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.AttachmentUtils
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.MimeUtil
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.ProgressView
import com.tortatix.lib.base.widget.RoundImageView
import com.tortatix.module.mail.R
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap
import okhttp3.ResponseBody

class AttachMentDownloadActivity : BaseActivity() {
	/**
	 * Icon resource chosen in initView from the file name and content type.
	 */
	private var drawableRes: Int = 0
	private lateinit var mAttachment: Attachment
	private lateinit var mMessageInfo: MessageInfo
	/**
	 * Server message id sent by startDownload; empty when the extra is missing.
	 */
	private var mMessageId: String = ""
	/**
	 * Used by saveOnePicture to write the image to the album.
	 */
	private val requestPermissionWrapper = addRequestPermissionWrapper(this)

	//当前下载状态
	private var currentStatus: Int = STATUS_NOT_DOWNLOAD

	/**
	 * Account looked up from the uid extra. It stays null when no uid is passed, and
	 * getCurrentAccount then fills it with the default account.
	 */
	private var mAccount: Account? = null

	/**
	 * Kept so the cancel click can dispose the plain download directly.
	 */
	private var downloadTask: ResultCallback<ResponseBody>? = null

	/**
	 * Target file in the cache directory, set by checkDownload. It is null when the name fails the
	 * directory check. Download writes, sharing, printing and cloud forwarding all use it.
	 */
	var file: File? = null
	/**
	 * Set true only when the progress listener reports a finished write.
	 */
	var hasDownload = false
	private var mUid = ""
	private lateinit var dialog:AttachmentDownloadShareDialog

	/**
	 * Intent extra keys read by initialize, and the three values of currentStatus.
	 */
	companion object {
		const val KEY_FILE_BEAN = "fileBean"
		const val K_MESSAGE_INFO = "message_info"
		const val K_MESSAGE_ID = "message_id"
		const val KEY_UID = "key_uid"

		const val STATUS_NOT_DOWNLOAD = 1
		const val STATUS_DOWNLOADING = 2
		const val STATUS_HAS_DOWNLOAD = 3
	}

	override fun onResume() {
		super.onResume()
		ChangeSkinManager.getInstance().setStatusColors(this)
	}

	override fun getLayoutId() = R.layout.mail_activity_attach_file_download

    /**
     * Order matters: initialize fills the lateinit attachment and message before the listeners or
     * checkDownload read them.
     */
    override fun initData(savedInstanceState: Bundle?) {
		initialize()
		initListeners()
		checkDownload()
    }

	/**
	 * Reads mAttachment, so it needs initialize to have run first; otherwise the lateinit access
	 * throws.
	 */
	override fun initView() {
		findViewById<TextView>(R.id.tv_title).text = mAttachment.fileName
		findViewById<TextView>(R.id.tv_file_name).text = mAttachment.fileName
		// For example, a 1536-byte attachment shows "1.5KB".
		findViewById<TextView>(R.id.tv_file_size).text = getFormatSize(mAttachment.contentLength)

		drawableRes = FileUtil.getFileIconResID(mAttachment.fileName, mAttachment.contentType)

		findViewById<RoundImageView>(R.id.iv_file_type).setImageResource(drawableRes)

	}

	private fun initialize() {
		// A missing attachment or message extra makes these casts to non-null types throw.
		mAttachment = intent.getSerializableExtra(KEY_FILE_BEAN) as Attachment

		mMessageInfo = intent.getSerializableExtra(K_MESSAGE_INFO) as MessageInfo
			mMessageId = intent.getStringExtra(K_MESSAGE_ID) ?: ""
		// The account is looked up only when the uid is non-empty.
		if (intent.hasExtra(KEY_UID) && !TextUtils.isEmpty(intent.getStringExtra(KEY_UID))) {
			mUid = intent.getStringExtra(KEY_UID) ?: ""
			mAccount = AccountStore.getAccountByUid(mUid)
		}
	}

	/**
	 * Falls back to the default account once and caches it, so later requests reuse the same
	 * account.
	 */
	private fun getCurrentAccount(): Account? {
		if (mAccount == null) {
			mAccount = AccountStore.getDefaultAccount()
		}
		return mAccount
	}

	/**
	 * Routed through closeActivity so the back key and the back button share the closing
	 * animation.
	 */
	override fun onBackPressed() {
		closeActivity()
	}

	private fun initListeners() {
		findViewById<TextView>(R.id.tvBackLeft).setOnClickListener { closeActivity() }

		// One button whose action depends on currentStatus.
		findViewById<RelativeLayout>(R.id.rl_download_layout).setOnClickListener {
			when (currentStatus) {
				STATUS_NOT_DOWNLOAD -> {
					// For cloud attachments, checkDownload resolves the cache file again and, if
					// it is absent, checks the code before downloading. Plain attachments start
					// right away.
					if (mAttachment.isTrsAttachment) {
						checkDownload()
					} else {
						startDownload()
						findViewById<ImageView>(R.id.iv_d_icon).visibility = View.VISIBLE
						setButtonStatus(STATUS_DOWNLOADING)
					}
				}

				// downloadTask is only assigned by startDownload. Cloud requests are cancelled
				// through RxApiManager by the attachment key.
				STATUS_DOWNLOADING -> {
					// The button returns to its idle state immediately, without waiting for the
					// requests to report back.
					setButtonStatus(STATUS_NOT_DOWNLOAD)
					downloadTask?.dispose()
					RxApiManager.get().cancel(mAttachment)
				}

				// Opens the cached file in another app.
				STATUS_HAS_DOWNLOAD -> previewFile()
			}
		}

		findViewById<LinearLayout>(R.id.ll_forward).setOnClickListener { forward() }

		findViewById<LinearLayout>(R.id.ll_more).setOnClickListener {
			showMoreDialog()
		}
	}

	/**
	 * A new dialog is built on every call. The save-picture entry is shown only for images, and
	 * open-with-others only for other files.
	 */
	private fun showMoreDialog() {
		val dialogData: MutableList<DialogBean> = ArrayList()
		dialogData.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
		dialogData.add(DialogBean("qq", "QQ好友", R.drawable.ic_share_qq))
		dialog = AttachmentDownloadShareDialog(this)
		val image = isImage(mAttachment.fileName)
		dialog.showSavePic(image)
		dialog.showOpenWithOthers(!image)
		if (dialog.isShowing) {
			return
		}

		// The item id is the first DialogBean argument. Only "weixin" shares; any other id shows a
		// not-supported toast. Each handler closes the dialog through dismiss.
		dialog.setData(dialogData).setOnItemClickListener { s ->
			if (s == "weixin") {
				shareWX()
			} else {
				showToast("QQ暂不支持文件分享")
			}
			dismiss()
		}
		dialog.setOnForwardListener {
			forward()
			dismiss()
		}
		dialog.setOnPrintListener {
			printFile()
			dismiss()
		}
		dialog.setOnOpenListener {
			previewFile()
			dismiss()
		}
		// Unlike the other handlers, this one leaves the dialog open.
		dialog.setOnSavePicListener {
			saveOnePicture()
		}
		dialog.show()
	}
	//判断文件是否是图片文件
	private fun isImage(fileName: String): Boolean {
		// Exact comparison with the three lowercase extensions; an empty format never counts as an
		// image.
		val format = StringUtil.getFormat(fileName)
		return !TextUtils.isEmpty(format)
				&& (format.equals("png")
				|| format.equals("jpeg")
				|| format.equals("jpg"))
	}

	//保存单张图片到相册
	private fun saveOnePicture() {
		// Checks existence through AttachmentUtils rather than currentStatus. If the file is
		// missing it shows a still-downloading toast and stops.
		if (!AttachmentUtils.fileExist(mContext, mAttachment.fileName)) {
			showToast("正在努力下载中,请稍候...")
			return
		}
		val attachmentFile = AttachmentUtils.makeAttachmentFile(mContext, mAttachment.fileName)
		val attachmentPath = attachmentFile.absolutePath
		requestPermissionWrapper.savePhoto2Album(attachmentPath)
	}

	//分享文件到微信
	private fun shareWX() {
		// Guards run in this order: not downloaded, downloading, file missing, then size.
		if (currentStatus == STATUS_NOT_DOWNLOAD) {
			showToast("附件未下载")
			return
		} else if (currentStatus == STATUS_DOWNLOADING) {
			showToast("附件正在下载中")
			return
		} else if (file?.exists() != true) {
			showToast("数据获取失败")
			return
		} else if (mAttachment.contentLength > 10 * 1024 * 1024) {
			showToast("附件超出限制，请使用其他应用打开")
			return
		}
		ShareUtils.shareWeixinWithFile(mContext, file?.absolutePath, mAttachment.fileName)
	}

	/**
	 * Posted to the UI thread. dialog must already exist, which holds because only the dialog's
	 * own listeners call this.
	 */
	private fun dismiss() {
		runOnUiThread { dialog.dismiss() }
	}
	//调用系统打印
	private fun printFile() {
		// Same state and file checks as shareWX, without the size limit.
		if (currentStatus == STATUS_NOT_DOWNLOAD) {
			showToast("附件未下载")
			return
		} else if (currentStatus == STATUS_DOWNLOADING) {
			showToast("附件正在下载中")
			return
		} else if (file?.exists() != true) {
			showToast("数据获取失败")
			return
		}
		ShareUtils.shareFileWithSystem(this, Uri.parse(file?.absolutePath))
	}

	/**
	 * Cloud attachments are forwarded as a local file upload; plain ones refer to the part of the
	 * original message.
	 */
	private fun forward() {
		if (mAttachment.isTrsAttachment) {
			//云附件转发
			dealTrsAttachment()
		} else {
			//普通附件转发
			dealAttachment()
		}
	}
	/**
	 * 普通邮件 附件转发  将参数装载成转发使用的实体类
	 */
	private fun dealAttachment() {
		// Needs no download: compose receives the message id, the part id and mMessageInfo.fid,
		// and refers to the part on the server.
		val attachmentBeanList = ArrayList<AttachmentBean>()
		val attachmentBean = AttachmentBean()
		attachmentBean.name = mAttachment.fileName
		attachmentBean.contentType = mAttachment.contentType
		attachmentBean.size = mAttachment.contentLength
		attachmentBean._mid = mMessageInfo.id
		attachmentBean._part = mAttachment.id.toString() + ""
		attachmentBean._enfUid = mMessageInfo.fid.toString()
		attachmentBean.from = AttachmentBean.FROM_ATTACHMENTS
		attachmentBeanList.add(attachmentBean)
		jumpCompose(attachmentBeanList)
	}
	/**
	 * 云附件的转发
	 * 只有当云文件是已下载 未过期时，才可以转发
	 */
	private fun dealTrsAttachment() {
		// Expiry is checked first, so an expired attachment is refused even when already
		// downloaded.
		if (mAttachment.isExpiry) {
			showToast("云附件已过期")
			return
		} else if (currentStatus == STATUS_NOT_DOWNLOAD) {
			showToast("云附件未下载")
			return
		} else if (currentStatus == STATUS_DOWNLOADING) {
			showToast("云附件正在下载中")
			return
		}
		// Passes null when the file is missing, which jumpCompose turns into a failure toast.
		jumpCompose(getLocalFileAttachments(file))
	}

	private fun jumpCompose(attachmentBeanList: List<AttachmentBean>?) {
		// A null or empty list shows a failure toast instead of navigating.
		if (!attachmentBeanList.isNullOrEmpty()) {
			ARouter.getInstance()
				.build("/mail/composeMessageActivity")
				.withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
				.withSerializable("msg_forward_filecenter", attachmentBeanList as Serializable)
				.navigation(this)
		} else {
			showToast("数据获取失败")
		}
	}

	private fun getLocalFileAttachments(file: File?): List<AttachmentBean>? {
		// Returns null for a missing file. Otherwise it returns one entry whose type and size come
		// from the file on disk.
		if (file == null || !file.exists()) return null

		val attachmentBeanList = ArrayList<AttachmentBean>()
		val attachmentBean = AttachmentBean()
		attachmentBean.from = AttachmentBean.FROM_LOCAL_UPLOAD
		attachmentBean.contentType = FileUtil.getMimeType(file.absolutePath)
		attachmentBean.name = file.name
		attachmentBean.size = file.length()
		attachmentBean.localUri = file.absolutePath
		attachmentBeanList.add(attachmentBean)
		return attachmentBeanList
	}

	private fun checkDownload() {

		// Stored in file before the decision, so every later download writes to this path.
		val target = attachmentCacheFile()
		file = target
		if (target == null) {
			setButtonStatus(STATUS_NOT_DOWNLOAD)
			return
		}
		// An existing file is taken as complete.
		if (target.exists()) {
			setButtonStatus(STATUS_HAS_DOWNLOAD)
		} else autoDownLoad()
	}

	//附件在缓存目录中的文件，文件名只取最后一段，且必须位于缓存目录内
	private fun attachmentCacheFile(): File? {
		val dir = externalCacheDir
		// Only the last path segment of the attachment name is kept; for example, "../../x/a.pdf"
		// becomes "a.pdf" inside the cache directory.
		val target = File(dir, File(mAttachment.fileName).name)
		return try {
			val base = (dir ?: File(".")).canonicalFile
			// The canonical parent must equal the cache directory. A name of ".." resolves above
			// it and yields null, as does any exception from canonicalization. When
			// externalCacheDir is null, both sides resolve against the working directory.
			if (target.canonicalFile.parentFile == base) target else null
		} catch (e: Exception) {
			null
		}
	}

	//自动下载
	private fun autoDownLoad() {
		// Enters the downloading state before any request starts, so the button can also cancel
		// the code check.
		findViewById<ImageView>(R.id.iv_d_icon).visibility = View.VISIBLE
		setButtonStatus(STATUS_DOWNLOADING)
		if (mAttachment.isTrsAttachment) {
			checkTrsDownloadCode()
		} else startDownload()
	}
	//检查云附件校验码
	private fun checkTrsDownloadCode() {
		// Empty map, sent as the request body.
		val map: MutableMap<String, Any> = HashMap()
		val service = ApiClient.createApiService(getCurrentAccount())
		// Both schedulers are io, so callbacks arrive off the main thread and every view change
		// goes through runOnUiThread.
		val subscribe: Disposable = service.checkTrsDownloadCode(mAttachment.key,
			mAttachment.code, RequestBodyUtil.getBody(map))
			.observeOn(Schedulers.io())
			.subscribeOn(Schedulers.io())
			.subscribeWith(object : ResultCallback<CheckTrsDownloadCodeResult>() {
				override fun onFailure(e: CustomException) {
					RxApiManager.get().cancel(mAttachment)
					runOnUiThread { setButtonStatus(STATUS_NOT_DOWNLOAD) }
				}

				override fun onSuccess(checkTrsDownloadCodeResult: CheckTrsDownloadCodeResult) {
					// A successful call whose result is not ok is handled like a failure.
					if (checkTrsDownloadCodeResult.isOk) {
						downloadTrsFile()
					} else {
						RxApiManager.get().cancel(mAttachment)
						runOnUiThread { setButtonStatus(STATUS_NOT_DOWNLOAD) }
					}
				}
			})
		// Registered twice: mCompositeSubscription holds it for this activity, and RxApiManager
		// keyed by mAttachment lets the cancel click find it.
		mCompositeSubscription.add(subscribe)
		RxApiManager.get().add(mAttachment, subscribe)
	}

	//下载云文件
	private fun downloadTrsFile() {
		val service = ApiClient.createApiService(getCurrentAccount())
		val subscribe: Disposable = service.downloadTrsFile(mAttachment.key, mAttachment.code)
			.observeOn(Schedulers.io())
			.subscribeOn(Schedulers.io())
			.subscribeWith(object : ResultCallback<ResponseBody>() {
				override fun onFailure(e: CustomException) {
					RxApiManager.get().cancel(mAttachment)
					runOnUiThread { setButtonStatus(STATUS_NOT_DOWNLOAD) }
				}

				override fun onSuccess(responseBody: ResponseBody) {
					// Writes to the path set by checkDownload, using the declared length as the
					// total for progress.
					CommonUtils.writeResponseBodyToDisk(responseBody, file,
						mAttachment.contentLength, progressListener)
				}
			})
		mCompositeSubscription.add(subscribe)
		RxApiManager.get().add(mAttachment, subscribe)
	}

	//下载
	private fun startDownload() {
		// The attachment id becomes the part id string sent with the message id.
		val attachmentId = mAttachment.id.toString()
		val totalSize = mAttachment.contentLength
		downloadTask = ApiClient.createApiService(getCurrentAccount())
			.getMessageData(mMessageId, attachmentId, "download")
			.observeOn(Schedulers.io())
			.subscribeOn(Schedulers.io())
			.subscribeWith(object : ResultCallback<ResponseBody>() {
				override fun onSuccess(responseBody: ResponseBody) {
					CommonUtils.writeResponseBodyToDisk(responseBody, file, totalSize, progressListener)
				}

				override fun onFailure(e: CustomException) {
					RxApiManager.get().cancel(mAttachment)
					runOnUiThread { setButtonStatus(STATUS_NOT_DOWNLOAD) }
				}
			})
		// Same double registration as the cloud requests.
		mCompositeSubscription.add(downloadTask!!)
		RxApiManager.get().add(mAttachment, downloadTask!!)
	}

	/**
	 * Every callback touches views, and the writer is started from onSuccess on the io scheduler,
	 * so each callback posts to the UI thread.
	 */
	private val progressListener: DownloadProgressListener = object : DownloadProgressListener {
		override fun onFinish() {
			runOnUiThread {
				findViewById<ProgressView>(R.id.pv_view).setProgress(100)
				hasDownload = true
				setButtonStatus(STATUS_HAS_DOWNLOAD)
			}
		}

		override fun onProgress(downloadSize: Long, totalSize: Long) {
			runOnUiThread {
				// An unknown total skips the update and avoids dividing by zero.
				if (totalSize <= 0) return@runOnUiThread
				// For example, 512,000 of 1,024,000 bytes gives 50. Values of 0 and 100 are left
				// to setButtonStatus and onFinish.
				val progress = (downloadSize * 100 / totalSize).toInt()
				if (progress in 1..99) {
					findViewById<ProgressView>(R.id.pv_view).setProgress(progress)
				}
			}
		}

		override fun onError() {
			runOnUiThread {
				setButtonStatus(STATUS_NOT_DOWNLOAD)
				// Removes the partial file; otherwise checkDownload would later treat its mere
				// existence as a finished download.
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
	 * 预览文件
	 */
	private fun previewFile() {
		try {
			// Resolves the target again instead of reading file. A rejected name throws and ends
			// in the no-viewer toast.
			val file = attachmentCacheFile() ?: throw IllegalArgumentException(mAttachment.fileName)
			val intent = Intent(Intent.ACTION_VIEW)
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
			// Cloud attachments get a type derived from the name; plain ones use the content type
			// from the server.
			val mime = if (mAttachment.isTrsAttachment) {
				MimeUtil.getMIMEType(mAttachment.filename)
			} else mAttachment.contentType

			intent.setDataAndType(FileUtil.getUri(mContext, intent, file), mime)
			mContext.startActivity(intent)
		} catch (e: Exception) {
			showToast(mContext.getString(R.string.message_view_no_viewer, mAttachment.getContentType()))
			e.printStackTrace()
		}
	}

	/**
	 * 设置按钮的状态
	 *
	 * @param status 1 未下载  2 正在下载；  3 下载完成
	 */
	private fun setButtonStatus(status: Int) {
		// Stored first, so click handlers see the new state. A value outside the three constants
		// changes only currentStatus.
		currentStatus = status
		when (status) {
			STATUS_NOT_DOWNLOAD -> { //未下载
				findViewById<ProgressView>(R.id.pv_view).setProgress(100)
				findViewById<ImageView>(R.id.iv_d_icon).visibility = View.GONE
				findViewById<TextView>(R.id.tv_download_text).text = "下载文件"
			}
			STATUS_DOWNLOADING -> { //下载中
				findViewById<ProgressView>(R.id.pv_view).setProgress(0)
				findViewById<ImageView>(R.id.iv_d_icon).visibility = View.VISIBLE
				findViewById<TextView>(R.id.tv_download_text).text = "取消下载"
			}
			STATUS_HAS_DOWNLOAD -> { //下载完成
				findViewById<ProgressView>(R.id.pv_view).setProgress(100)
				findViewById<ImageView>(R.id.iv_d_icon).visibility = View.GONE
				findViewById<TextView>(R.id.tv_download_text).text = "用其他应用程序打开"
			}
		}
	}

	private fun deleteDownloadingFile() {
		file?.let {
			if (it.exists()) {
				it.delete()
			}
		}
	}

	/**
	 * 获取文件大小 GB MB KB B
	 */
	private fun getFormatSize(fileSize: Long): String {
		// Dividing by a power of two always terminates, so divide without a scale cannot throw.
		// For example, 1025 bytes gives 1.0009765625, rounded up to "1.01KB". Exactly 10 MB gives
		// 10.00, which stripTrailingZeros turns into 1E+1, and toPlainString prints "10MB".
		val value = BigDecimal(fileSize)
		val gb = BigDecimal(1024 * 1024 * 1024)
		val mb = BigDecimal(1024 * 1024)
		val kb = BigDecimal(1024)
		return if (value >= gb) {
			value.divide(gb).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "GB"
		} else if (value >= mb) {
			value.divide(mb).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "MB"
		} else if (value >= kb) {
			value.divide(kb).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "KB"
		} else fileSize.toString() + "B"
	}

	private fun closeActivity() {
		finish()
		// Applied after finish to replace the default closing animation.
		overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
	}
}
