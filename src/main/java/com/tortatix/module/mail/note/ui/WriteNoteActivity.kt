package com.tortatix.module.mail.note.ui

import android.Manifest
import com.tortatix.lib.base.listener.OnItemClickListener
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomSimpleDialog
import com.tortatix.lib.base.dialog.MessagePictureShareDialog
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.mail.MessageBody
import com.tortatix.lib.base.model.mail.MessageContent
import com.tortatix.lib.base.model.mail.note.CreateNoteResult
import com.tortatix.lib.base.model.mail.note.NoteDetailVosBean
import com.tortatix.lib.base.model.mail.note.NoteUpdateResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.BitmapUtil
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.JsonContentParseHelper
import com.tortatix.lib.base.util.LogUtil
import com.tortatix.lib.base.util.RegexUtil
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.lib.base.util.SoftKeyBoardListener
import com.tortatix.lib.base.widget.richeditor.RichEditor
import com.tortatix.lib.base.widget.richeditor.WriteNoteToolBarUtil
import com.tortatix.lib.localstore.NoteDBStore
import com.tortatix.lib.localstore.entity.NoteEntity
import com.tortatix.module.mail.R
import com.tortatix.module.mail.note.JsRequestBridge
import com.tortatix.module.mail.note.JsResponseBridge
import com.tortatix.module.mail.note.NoteHelper
import com.tortatix.module.mail.note.NotePresenter
import com.tortatix.module.mail.note.OnGetJsonBean
import com.tortatix.module.mail.note.OnUpdateBean
import com.tortatix.module.mail.note.command.BoldCommand
import com.tortatix.module.mail.note.command.BulletListCommand
import com.tortatix.module.mail.note.command.ColorCommand
import com.tortatix.module.mail.note.command.Command
import com.tortatix.module.mail.note.command.FontSizeCommand
import com.tortatix.module.mail.note.command.GetHtmlCommand
import com.tortatix.module.mail.note.command.GetJsonCommand
import com.tortatix.module.mail.note.command.InsertImageCommand
import com.tortatix.module.mail.note.command.OrderedListCommand
import com.tortatix.module.mail.note.command.UpdateContentCommand
import com.tortatix.module.mail.note.command.UpdateTimeCommand
import com.tortatix.module.mail.note.command.response.OnResponseCommand
import com.tortatix.module.mail.note.dialog.MoreNoteItemDialog
import com.tortatix.module.mail.note.dialog.ShareNoteDialog
import com.tortatix.module.mail.note.dialog.TextModeShareDialog
import kotlinx.android.synthetic.main.mail_write_note_act.*
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date
import kotlin.concurrent.thread
import org.json.JSONObject

class WriteNoteActivity : BaseActivity() {

    /**
     * Reused to map JSON replies from the page onto OnUpdateBean and OnGetJsonBean.
     */
    private val gson = Gson()

    /**
     * Turns the note's JSON content into the derived fields: title, summary, first image URL, and
     * plain text for sharing.
     */
    private val jsonHelper = JsonContentParseHelper()

    /**
     * Assigned in initWebView and registered as the page's "request" object; it forwards every
     * call to onJsRequestCallback.
     */
    private lateinit var jsRequest: JsRequestBridge

    /**
     * Assigned in initWebView and registered as the page's "response" object; it forwards every
     * call to onJsResponseCallback.
     */
    private lateinit var jsResponse: JsResponseBridge

    /**
     * Only assigned once the page has finished loading (initRichTextToolbar), so it cannot be used
     * before onPageFinished.
     */
    private lateinit var bottomToolBarUtil: WriteNoteToolBarUtil

    /**
     * The note being edited. It is set by createNoteEntity, and its id is the local database row
     * id that later NoteDBStore updates use. The content handlers and onTopNote change it in
     * place.
     */
    var currentNoteEntity: NoteEntity? = null

    private var helper: NoteHelper? = null

    private var uiHandler: Handler? = null

    /**
     * Note passed in through the "k_note_item" extra. When it is null, the screen starts a
     * brand-new note. It decides which path createNoteEntity and updateContent take, and its
     * content is the baseline that the changed flag is compared against.
     */
    private var noteDetailBean : NoteDetailVosBean? = null

    private lateinit var shareDialog: ShareNoteDialog
    private lateinit var textShareDialog: TextModeShareDialog

    /**
     * Trimmed title taken from the 20002 reply; onSwitchMail sends it as the mail subject.
     */
    var mTitle: String? = null

    /**
     * Built in initDialog before createNoteEntity has run, so its entity is refreshed through
     * currentEntity each time before it is used.
     */
    lateinit var moreNoteDialog: MoreNoteItemDialog
    
    lateinit var presenter: NotePresenter

    /**
     * Request codes matched in onActivityResult. SELECT_PHOTOS is the one the image picker is
     * launched with.
     */
    companion object {
        private val CAMERA_CODE = 1
        private val GALLERY_CODE = 2
        private val CROP_PICTURE = 3
        private val REQ_CODE_CAMERA = 4
        private val SELECT_PHOTOS = 100
        private val BASE64_PREFIX = "data:image/png;base64,"
    }

    override fun getLayoutId() = R.layout.mail_write_note_act

    private lateinit var cameraFile: File

    /**
     * Runs before the view setup: the presenter and noteDetailBean that initView's steps rely on
     * are created here.
     */
    override fun initData(savedInstanceState: Bundle?) {
        helper = NoteHelper()
        presenter = NotePresenter(mCompositeSubscription)
        // The cast gives null when the extra is absent, which selects the new-note path.
        noteDetailBean = intent.getSerializableExtra("k_note_item") as NoteDetailVosBean?
        ShareUtils.initWbSdk(this)
    }

    /**
     * The page loads asynchronously, and bridge callbacks are posted to the UI thread.
     * createNoteEntity therefore finishes inside this call before any page request (such as
     * GetInitContent, which reads currentNoteEntity) is handled.
     */
    override fun initView() {
        initDialog()
        initWebView()
        initListener()
        createNoteEntity()
    }

    private fun initDialog() {
        uiHandler = Handler()
        textShareDialog = TextModeShareDialog(this)
        // Converts the stored JSON content to plain text and hands it to the share method that
        // matches the tapped tag. Tags that match no branch do nothing.
        textShareDialog.listener = OnItemClickListener { dialog, pos, tag ->
            textShareDialog.dismiss()
            val text = jsonHelper.getContent(currentNoteEntity?.content, false)
            if (tag == TextModeShareDialog.SHARE_TO_WEIXIN) {
                ShareUtils.shareWeixinWithText(mContext, text)
            } else if (tag == TextModeShareDialog.SHARE_TO_FRIEND) {
                ShareUtils.shareMomentsWithText(mContext, text)
            } else if (tag == TextModeShareDialog.SHARE_TO_WEIBO) {
                ShareUtils.shareWeiboWithText(this, text)
            } else if (tag == TextModeShareDialog.SHARE_TO_QQ) {
                ShareUtils.shareQQWithText(this, text)
            }
        }
        shareDialog = ShareNoteDialog(this)
        // Position 0 opens the text-share dialog, guarded so it is not shown twice; position 1
        // builds the picture-share dialog.
        shareDialog.listener = OnItemClickListener { dialog, pos, tag ->
            when (pos) {
                0 -> {
                    shareDialog.dismiss()
                    if (!textShareDialog.isShowing) {
                        textShareDialog.show()
                    }
                }
                1 -> {
                    shareDialog.dismiss()
                    createPictureShareDialog()
                }
            }
        }
        moreNoteDialog = MoreNoteItemDialog(this, currentNoteEntity)
        // Refreshes the dialog's entity first. Then position 0 toggles the pin, 1 opens sharing, 2
        // asks the page for its JSON tagged 20002 (handled in onJsResponseCallback), and 3 asks to
        // delete.
        moreNoteDialog.menuListener = OnItemClickListener { dialog, pos, tag ->
            moreNoteDialog.currentEntity = currentNoteEntity
            moreNoteDialog.dismiss()
            when (pos) {
                0 -> onTopNote()
                1 -> onShare()
                2 -> registerHandler(GetJsonCommand(20002), null)
                3 -> onDeleteNote()
            }
        }
        moreNoteDialog.cancelListener = View.OnClickListener {
            moreNoteDialog.dismiss()
        }
    }

    /**
     * Offers three picture targets. The dialog gets the note title as subject and its summary as
     * body to render, and it hands back a bitmap together with the chosen tag.
     */
    private fun createPictureShareDialog() {
        val list: ArrayList<DialogBean> = ArrayList()
        list.add(DialogBean("weixin","微信", R.drawable.ic_share_weixin))
        list.add(DialogBean("weixin_friends","朋友圈", R.drawable.ic_share_moments))
        list.add(DialogBean("weibo","新浪微博", R.drawable.ic_share_weibo))
        val account = AccountStore.getDefaultAccount()
        val dialog = MessagePictureShareDialog(account)
        dialog.setData(list)
        val content = MessageContent()
        content.subject = currentNoteEntity?.title
        content.html = MessageBody().apply { this.content = currentNoteEntity?.summary }
        dialog.setViewData(content)
        dialog.setOnClickListener(object : MessagePictureShareDialog.OnItemClickListener {
            override fun onItemClick(tag: String?, largeBitmap: Bitmap?) {
                dialog.dismiss()
                when (tag) {
                    "weixin" -> ShareUtils.shareWeixinWithBitmap(mContext, largeBitmap)
                    "weixin_friends" -> ShareUtils.shareMomentsWithBitmap(mContext, largeBitmap)
                    "weibo" -> shareWeiboWithFile(largeBitmap)
                }
            }
        })
        dialog.show(this.supportFragmentManager, "")
    }

    /**
     * Public entry to the file-based picture share, taking the bitmap produced by the picture
     * dialog.
     */
    fun shareWeiboWithFile(largeBitmap: Bitmap?) {
        ShareUtils.shareWeiboWithFile(this, largeBitmap)
    }

    /**
     * Dismisses the menu again, which is harmless when the menu is already closed, and shows the
     * share chooser only if it is not already visible.
     */
    private fun onShare() {
        moreNoteDialog.dismiss()
        if (!shareDialog.isShowing) {
            shareDialog.show()
        }
    }

    /**
     * Opens the compose screen with this note's HTML. If the HTML contains local images, they are
     * uploaded first on a background thread, and each local URL is swapped for the URL the upload
     * returns. Otherwise navigation happens right away.
     */
    private fun onSwitchMail(content: String?) {
        val imageUrls = RegexUtil.getImageUrlsFromHtml(content)
        if (!imageUrls.isNullOrEmpty()) {
            // only images stored on the device need to be uploaded before composing
            val localImageList = imageUrls.filter {
                it.startsWith("file://") && isImageFile(it.substring(7))
            }
            // presenter.uploadPicture returns the remote URL directly, so the loop blocks until
            // each upload returns; that is why it runs on a worker thread.
            thread {
                var updatedContent : String? = content
                localImageList.forEach {
                    val filePath = it.substring(7)
                    val netUrl = presenter.uploadPicture(File(filePath))
                    // String.replace swaps every occurrence of that local URL, so an image used
                    // twice only needs one upload.
                    if (content != null) updatedContent = updatedContent?.replace(it, netUrl)
                }
                // Navigation has to happen back on the UI thread once every upload has returned.
                runOnUiThread {
                    ARouter.getInstance().build("/mail/composeMessageActivity")
                            .withString("msg_html_subject", mTitle)
                            .withString("msg_html_string", updatedContent)
                            .withString("msg_action", "msg_note_to_mail")
                            .navigation(mContext)
                }
            }
        } else {
            // Both branches end with msg_action equal to "msg_note_to_mail". withString writes
            // into a Bundle, where a later put with the same key replaces the earlier one.
            ARouter.getInstance().build("/mail/composeMessageActivity")
                    .withString("msg_html_subject", mTitle)
                    .withString("msg_html_string", content)
                    .withString("msg_action", "msg_pending")
                    .withString("msg_action", "msg_note_to_mail")
                    .navigation(mContext)
        }
    }

    /**
     * Toggles the pin. If the entity's top is 1, both the entity and the local variable become 0;
     * otherwise they become 1. For example, top=1 becomes 0 and top=0 becomes 1. The local row is
     * written first, and then the server is updated according to whether the note already has a
     * server id.
     */
    private fun onTopNote() {
        moreNoteDialog.dismiss()
        var top = 1
        if (currentNoteEntity != null && currentNoteEntity?.top == 1) {
            top = 0
            currentNoteEntity?.top = 0
        } else {
            currentNoteEntity?.top = 1
        }
        LogUtil.e("zh8877", "top=$top")
        currentNoteEntity?.run {
            NoteDBStore.updateNoteTop(id, top)
        }
        // Needs a non-null currentNoteEntity and netId, because both are dereferenced with !!. A
        // positive netId means the server already knows this note.
        if (currentNoteEntity?.netId!! > 0) {
            presenter.updateNoteTop(currentNoteEntity?.netId!!, top, object : OnNetResultListener<NoteUpdateResult> {
                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                }
                override fun onSuccess(result: NoteUpdateResult?) {
                    super.onSuccess(result)
                    result?.`var`?.run {
                        // The server's note id is converted to Long to find the local row by
                        // netId, and the server's updateTime is stored alongside the new pin
                        // value.
                        NoteDBStore.updateNoteTopAndTimeByNetId(result.`var`.id.toLong(), top, updateTime)
                    }
                }
            })
        } else if (currentNoteEntity != null) {
            // No server id yet. If the local row is missing, the whole note is created on the
            // server. Otherwise the row's pin is rewritten only if it still differs from the new
            // value.
            val noteByLocalId = NoteDBStore.getNoteByLocalId(currentNoteEntity!!.id)
            if (noteByLocalId == null) {
                presenter.createNote(currentNoteEntity, object : OnNetResultListener<CreateNoteResult> {
                    override fun onFailure(e: CustomException?) {
                        super.onFailure(e)
                    }

                    override fun onSuccess(result: CreateNoteResult?) {
                        super.onSuccess(result)
                    }
                })
            } else {
                if (noteByLocalId.top != top) {
                    NoteDBStore.updateNoteTop(noteByLocalId.id, top)
                }
            }
        }
    }

    /**
     * Confirms before deleting. The listener closes over dialog so it can dismiss it. On confirm,
     * the local row is removed first and then the server delete is sent. The activity finishes
     * whether the server call succeeds or fails.
     */
    private fun onDeleteNote() {
        lateinit var dialog : CustomSimpleDialog
        dialog = CustomSimpleDialog(this)
        dialog.setTitle("提示").setMessage("便签彻底删除后将不可恢复?")
                .setOnClickBottomListener(object : CustomSimpleDialog.OnClickBottomListener{
                    override fun onPositiveClick() {
                        dialog.dismiss()
                        moreNoteDialog.dismiss()
                        // Needs a non-null currentNoteEntity; the row is removed by its local id.
                        NoteDBStore.deleteNote(mContext, currentNoteEntity!!.id)
                        currentNoteEntity?.run { 
                            val netId = currentNoteEntity?.netId
                            // Needs a non-null netId; the server delete uses the server id, not
                            // the local row id.
                            presenter.deleteNote(netId!!,object : OnNetResultListener<BaseResult> {
                                override fun onFailure(e: CustomException?) {
                                    super.onFailure(e)
                                    finish()
                                }

                                override fun onSuccess(result: BaseResult?) {
                                    super.onSuccess(result)
                                    finish()
                                }
                            })
                        }
                        
                    }

                    override fun onNegtiveClick() {
                        dialog.dismiss()
                    }
                }).show()
    }

    /**
     * Back asks the page for its JSON. Save hides itself and requests JSON tagged 20000, whose
     * reply persists and uploads without closing the screen. Save becomes visible again whenever
     * the soft keyboard appears.
     */
    private fun initListener() {
        iv_back.setOnClickListener {
            doHandleBack()
        }
        tv_save.setOnClickListener {
            tv_save.visibility = View.INVISIBLE
            registerHandler(GetJsonCommand(20000), null)
        }
        iv_more.setOnClickListener {
            onMoreClicked()
        }
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener{
            override fun keyBoardShow(height: Int) {
                tv_save.visibility = View.VISIBLE
            }

            override fun keyBoardHide(height: Int) {
                
            }
        })
    }

    /**
     * Loads the bundled editor page and wires it up. File access is enabled so the page can
     * reference local files, and the two bridge objects become the global "request" and "response"
     * objects that the page calls.
     */
    private fun initWebView() {
        WebView.setWebContentsDebuggingEnabled(false)
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //扩大比例的缩放
        webView.settings.useWideViewPort = true
        //自适应屏幕
        webView.settings.loadWithOverviewMode = true
        //启用文件访问
        webView.settings.allowFileAccess = true
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.visibility = View.VISIBLE
        // The load is asynchronous, so no command can be evaluated until onPageFinished has run.
        webView.loadUrl("file:///android_asset/dist/index.html")

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Commands sent before this point would have no editor page to run in, so toolbar
                // setup waits for the page to finish loading.
                initHandler()
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                var response: WebResourceResponse? = null
                if (request != null && request.url != null && request.url.toString() != null) {
                    val url = request.url.toString()
                    if (url.startsWith("file://") && isImageFile(request.url.path)) {
                        val imagePath = request.url.path
                        val fileInputStream: FileInputStream = FileInputStream(imagePath)
                        LogUtil.e("zh9911", "url=$imagePath")
                        response = WebResourceResponse("image/jpg", "UTF-8", fileInputStream)
                    } else {
                        response = super.shouldInterceptRequest(view, request)
                    }
                } else {
                    response = super.shouldInterceptRequest(view, request)
                }
                return response
            }
        }

        // The name argument passed to these lambdas is ignored by both callbacks; dispatch is
        // based on the JSON content alone.
        jsRequest = JsRequestBridge { name, content -> onJsRequestCallback(name, content) }
        jsResponse = JsResponseBridge { name, content -> onJsResponseCallback(name, content) }

        webView.addJavascriptInterface(jsRequest, "request")
        webView.addJavascriptInterface(jsResponse, "response")
    }

    private fun initHandler() {
        initRichTextToolbar()
    }

    /**
     * Decodes only the bounds (inJustDecodeBounds), so no pixel memory is allocated. A non-null
     * outMimeType means BitmapFactory recognised the format. A null or empty path, a directory, or
     * a missing file returns false.
     */
    private fun isImageFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        if (!file.isFile) return false
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, options)
        return options.outMimeType != null
    }

    /**
     * Runs the command's string form as script in the page. Callers here pass a null callback, so
     * results come back through the response bridge instead. WebView calls belong on the UI
     * thread, which is where every caller here runs.
     */
    private fun registerHandler(command: Command, callback: ValueCallback<String>?) {
        webView.evaluateJavascript(command.toString(), callback)
    }

    /**
     * Removes the title bar, resizes the layout when the keyboard is open, and asks for the
     * keyboard to be visible from the start.
     */
    override fun initWindowFeature() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Sends the time and content update commands first, then attaches the bottom toolbar to the
     * WebView. Every toolbar tap is routed to onRichEditorItemClick.
     */
    private fun initRichTextToolbar() {
        registerHandler(UpdateTimeCommand(), null)
        registerHandler(UpdateContentCommand(), null)
        bottomToolBarUtil = WriteNoteToolBarUtil(this)
        bottomToolBarUtil.attachToolbarItemListener2Editor(webView, toolbar_bottom) { view, type ->
            onRichEditorItemClick(view, type)
        }
    }

    /**
     * Does not call super, so pressing back only asks the page for its JSON. The screen closes
     * only if a later reply path calls finish().
     */
    override fun onBackPressed() {
        doHandleBack()
    }

    private fun onMoreClicked() {
        // The dialog was built before the entity existed, so it is handed the current one on every
        // open.
        moreNoteDialog.currentEntity = currentNoteEntity
        moreNoteDialog.show()
    }

    /**
     * Picks the note to edit. A passed-in note that already has a local row is reused. A passed-in
     * note without a row is copied from the bean and inserted. With no bean, a blank note is
     * inserted at once, so a row exists even if nothing is typed.
     */
    private fun createNoteEntity() {
        if (noteDetailBean != null) {
            // Needs a non-null localId on the passed-in bean.
            val localId = noteDetailBean?.localId!!
            val entity = NoteDBStore.getNoteByLocalId(localId)
            if (entity != null) {
                currentNoteEntity = entity
            } else {
                val noteEntity = NoteEntity()
                currentNoteEntity = noteEntity
                noteEntity?.run {
                    netId = noteDetailBean?.id ?: 0
                    // A null or empty subject becomes the default title string.
                    title = if (noteDetailBean?.subject.isNullOrEmpty()) "无标题" else noteDetailBean?.subject
                    summary = noteDetailBean?.summary
                    // The bean's updateTime is kept only when it is positive; 0 falls back to the
                    // current time in milliseconds.
                    if (noteDetailBean?.updateTime!! > 0) {
                        updateTime = noteDetailBean?.updateTime!!
                    } else {
                        updateTime = Date().time
                    }
                    content = noteDetailBean?.content
                    imageUrl = noteDetailBean?.firstThumbnailUrl
                    top = noteDetailBean?.top ?: 0
                    email = AccountStore.getDefaultEmail()
                    // changed starts at 1 on both inserted paths; onContentChanged recomputes it
                    // on the first content update.
                    changed = 1
                }
                // insertNote returns the new row id, which is copied onto the entity so that later
                // updates by id hit this row.
                val id = NoteDBStore.insertNote(mContext,noteEntity)
                currentNoteEntity!!.id = id
            }
        } else {
            val noteEntity = NoteEntity()
            noteEntity?.run {
                updateTime = Date().time
                title = "无标题"
                email = AccountStore.getDefaultEmail()
                changed = 1
            }
            val id = NoteDBStore.insertNote(mContext, noteEntity)
            currentNoteEntity = noteEntity
            currentNoteEntity!!.id = id
        }
    }

    /**
     * JavaScript interface calls arrive on a WebView background thread, so handling is posted to
     * the UI thread. OnUpdate persists the reported content. GetInitContent answers with the
     * stored content and opens the keyboard. After every request, the save and more controls are
     * re-enabled or greyed out to match the note's state.
     */
    private fun onJsRequestCallback(name: String, content: String) {
        runOnUiThread {
            val json = JSONObject(content)
            if (json.has("name") && "OnUpdate" == json.get("name")) {
                val updateBean = gson.fromJson<OnUpdateBean>(content, OnUpdateBean::class.java)
                onContentChanged(updateBean)
            } else if (json.has("name") && "GetInitContent" == json.get("name")) {
                // The page's request id is echoed back in OnResponseCommand so the page can match
                // the reply. It defaults to 0 when absent.
                val id = if (json.has("id")) json.getInt("id") else 0
                var content = currentNoteEntity?.content
                // A note with no content yet is answered with an empty string instead of null.
                if (content.isNullOrEmpty()) content = ""
                try {
                    registerHandler(OnResponseCommand(id, content), null)
                    webView.requestFocus(View.FOCUS_DOWN)
                    showSoftKeyboard()
                } catch (e: Exception) {

                }
            }
            // The default title counts as empty here. For example, the default title, an empty
            // summary and no image disables save and more. A summary of "abc" enables them.
            var title = currentNoteEntity?.title
            if (title == "无标题" || title.isNullOrEmpty()) title = ""
            var summary = currentNoteEntity?.summary
            if (summary.isNullOrEmpty()) summary = ""
            val shouldSaveCheck = title + summary
            if (shouldSaveCheck.isEmpty() && currentNoteEntity?.imageUrl.isNullOrEmpty()) {
                tv_save.isEnabled = false
                tv_save.setTextColor(Color.parseColor("#BCBDC3"))
                iv_more.isEnabled = false
                iv_more.setImageResource(R.drawable.note_more_bar_grey)
            } else {
                tv_save.isEnabled = true
                tv_save.setTextColor(Color.parseColor("#111112"))
                iv_more.isEnabled = true
                iv_more.setImageResource(R.drawable.note_more_bar_black)
            }
        }
    }

    /**
     * Page replies are told apart by id. 20001 persists and syncs, then finishes after the network
     * result. 20000 hides the keyboard, persists and syncs, and stays open. 20003 passes
     * data.content to onSwitchMail. 20002 stores the derived title in mTitle and then asks for
     * HTML. Malformed replies are caught and ignored.
     */
    private fun onJsResponseCallback(name: String, content: String) {
        runOnUiThread {
            try {
                val json = JSONObject(content)
                if (json.has("id") && json.getInt("id") == 20001) {
                    saveContentToLocal(content)
                    updateContent(true)
                } else if (json.has("id") && json.getInt("id") == 20000) {
                    hideKeyBoard()
                    saveContentToLocal(content)
                    updateContent(false)
                } else if (json.has("id") && json.getInt("id") == 20003) {
                    if (json.has("data") && json.get("data") is JSONObject) {
                        if (json.getJSONObject("data").has("content")) {
                            val content = json.getJSONObject("data").getString("content")
                            onSwitchMail(content)
                        }
                    }
                } else if (json.has("id") && json.getInt("id") == 20002) {
                    // Already on the UI thread here, so runOnUiThread runs this block immediately.
                    runOnUiThread {
                        val data = JSONObject(content)
                        if (data.has("data")) {
                            val getJsonBean = gson.fromJson<OnGetJsonBean>(content, OnGetJsonBean::class.java)
                            // The title is derived from the reply's JSON content and trimmed
                            // before being used as the mail subject.
                            var titleContent: String? = jsonHelper.getTitle(getJsonBean.data.content)
                            titleContent = titleContent?.trim()
                            mTitle = titleContent
                            registerHandler(GetHtmlCommand(), null)
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Only replies that carry a "data" field are persisted; they go through the OnGetJsonBean
     * overload of onContentChanged.
     */
    private fun saveContentToLocal(content: String) {
        val data = JSONObject(content)
        if (data.has("data")) {
            val getJsonBean = gson.fromJson<OnGetJsonBean>(content, OnGetJsonBean::class.java)
            onContentChanged(getJsonBean)
        }
    }

    /**
     * Pushes the note to the server. A note started here is updated if its local row already has a
     * server id, and created otherwise. A passed-in note is always updated. With exit true the
     * activity finishes on both success and failure, so leaving never waits for a successful sync.
     */
    private fun updateContent(exit: Boolean) {
        if (noteDetailBean == null) {
            currentNoteEntity?.let {
                val noteByLocalId = NoteDBStore.getNoteByLocalId(it.id)
                // netId is read from the database row, not from the entity, because a successful
                // create writes the new server id only to the row. A second save in the same
                // session then finds that id and updates.
                if (noteByLocalId != null && noteByLocalId.netId > 0) {
                    presenter.updateNote(currentNoteEntity, object : OnNetResultListener<CreateNoteResult> {
                        override fun onFailure(e: CustomException?) {
                            super.onFailure(e)
                            if (exit) {
                                finish()
                            }
                        }

                        override fun onSuccess(result: CreateNoteResult?) {
                            super.onSuccess(result)
                            result?.`var`?.run {
                                // Needs the result's id and updateTime to be non-null; the
                                // server's updateTime is stored for the note with that server id.
                                NoteDBStore.updateNoteUpdateTime(result?.`var`?.id!!, result?.`var`?.updateTime!!)
                            }
                            if (exit) {
                                finish()
                            }
                        }
                    })
                } else {
                    presenter.createNote(currentNoteEntity, object : OnNetResultListener<CreateNoteResult> {
                        override fun onFailure(e: CustomException?) {
                            super.onFailure(e)
                            if (exit) {
                                finish()
                            }
                        }

                        override fun onSuccess(result: CreateNoteResult?) {
                            super.onSuccess(result)
                            result?.`var`?.run {
                                // Stores the server's id and updateTime on the local row keyed by
                                // the entity's local id, which links the row to the server note.
                                currentNoteEntity?.let { entity ->
                                    NoteDBStore.updateNoteNetIdAndUpdateTime(result?.`var`?.id!!, result?.`var`?.updateTime!!, entity.id)
                                }
                            }
                            if (exit) {
                                finish()
                            }
                        }
                    })

                }
            }
        } else {
            presenter.updateNote(currentNoteEntity, object : OnNetResultListener<CreateNoteResult> {
                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                    if (exit) {
                        finish()
                    }
                }

                override fun onSuccess(result: CreateNoteResult?) {
                    super.onSuccess(result)
                    result?.`var`?.run {
                        NoteDBStore.updateNoteUpdateTime(result?.`var`?.id!!, result?.`var`?.updateTime!!)
                    }
                    if (exit) {
                        finish()
                    }
                }
            })
        }
    }
    
    /**
     * Handles live edit reports. It copies the JSON and derives the title, summary and first image
     * from it. changed is 1 only when the passed-in note had content and the new content differs.
     * For example, opened as "A" and now "B" gives 1, while back to "A" or a new note gives 0. The
     * whole entity is then written.
     */
    private fun onContentChanged(updateBean: OnUpdateBean) {
        currentNoteEntity?.content = updateBean.param.json
        var title = jsonHelper.getTitle(updateBean.param.json)
        // Only an empty title is replaced by the default; the JSON-reply overload also trims and
        // replaces null.
        if (title == "") title = "无标题"
        currentNoteEntity?.title = title
        currentNoteEntity?.summary = jsonHelper.getSummary(updateBean.param.json)
        currentNoteEntity?.imageUrl = jsonHelper.getFirstImageUrl(updateBean.param.json)
        currentNoteEntity?.email = AccountStore.getDefaultEmail()
        if (noteDetailBean?.content != null && noteDetailBean?.content != currentNoteEntity?.content) {
            currentNoteEntity?.changed = 1
        } else {
            currentNoteEntity?.changed = 0
        }
        NoteDBStore.updateNote(mContext, currentNoteEntity)
    }

    /**
     * Same derivation for explicit JSON replies, with the title trimmed. For example, "  Hi "
     * becomes "Hi", and "   " becomes "" and then the default title. The row is then updated field
     * by field.
     */
    private fun onContentChanged(getJsonBean: OnGetJsonBean) {
        currentNoteEntity?.content = getJsonBean.data.content
        var title = jsonHelper.getTitle(getJsonBean.data.content)
        title = title?.trim()
        if (title == "" || title == null) title = "无标题"
        currentNoteEntity?.title = title
        currentNoteEntity?.summary = jsonHelper.getSummary(getJsonBean.data.content)
        currentNoteEntity?.imageUrl = jsonHelper.getFirstImageUrl(getJsonBean.data.content)
        currentNoteEntity?.email = AccountStore.getDefaultEmail()
        if (noteDetailBean?.content != null && noteDetailBean?.content != currentNoteEntity?.content) {
            currentNoteEntity?.changed = 1
        } else {
            currentNoteEntity?.changed = 0
        }
        // The Long row id is narrowed to Int for this call, and 0 is used when there is no entity.
        // changed!! needs a non-null entity.
        NoteDBStore.updateNoteItem(mContext,currentNoteEntity?.id?.toInt() ?: 0,
                currentNoteEntity?.title,
                getJsonBean.data.content,
                currentNoteEntity?.summary,
                currentNoteEntity?.imageUrl,
                currentNoteEntity?.changed!!)
    }
    
    /**
     * Uses the command's default id, so the reply is routed by whatever id GetJsonCommand sets.
     */
    private fun doHandleBack() {
        registerHandler(GetJsonCommand(), null)
    }

    /**
     * Maps each toolbar button to a page command. The three sizes send 14, 17 and 24, and each
     * colour sends its hex string. Insert image opens the picker instead. A null or unlisted type
     * does nothing.
     */
    private fun onRichEditorItemClick(view: View?, type: RichEditor.NoteType?) {
        when (type) {
            RichEditor.NoteType.BOLD -> {
                registerHandler(BoldCommand(), null)
            }
            RichEditor.NoteType.FONT_SIZE_SMALL -> {
                val command = FontSizeCommand()
                command.setFontSize(14)
                registerHandler(command, null)
            }
            RichEditor.NoteType.FONT_SIZE_NORMAL -> {
                val command = FontSizeCommand()
                command.setFontSize(17)
                registerHandler(command, null)
            }
            RichEditor.NoteType.FONT_SIZE_BIG -> {
                val command = FontSizeCommand()
                command.setFontSize(24)
                registerHandler(command, null)
            }
            RichEditor.NoteType.COLOR_BLACK -> {
                val command = ColorCommand()
                command.setColor("#111112")
                registerHandler(command, null)
            }
            RichEditor.NoteType.COLOR_GREY -> {
                val command = ColorCommand()
                command.setColor("#767a7f")
                registerHandler(command, null)
            }
            RichEditor.NoteType.COLOR_RED -> {
                val command = ColorCommand()
                command.setColor("#F56262")
                registerHandler(command, null)
            }
            RichEditor.NoteType.COLOR_BLUE -> {
                val command = ColorCommand()
                command.setColor("#2B90FF")
                registerHandler(command, null)
            }
            RichEditor.NoteType.COLOR_GREEN -> {
                val command = ColorCommand()
                command.setColor("#1e9c6c")
                registerHandler(command, null)
            }
            RichEditor.NoteType.INSERT_IMAGE -> {
                onInsertImageClick()
            }
            RichEditor.NoteType.LIST_UNORDER -> {
                registerHandler(BulletListCommand(), null)
            }
            RichEditor.NoteType.LIST_ORDER -> {
                registerHandler(OrderedListCommand(), null)
            }
            else -> {
            }
        }
    }

    private fun onInsertImageClick() {
        showChoosePortraitDialog()
    }

    /**
     * Opens the photo picker with request code SELECT_PHOTOS; the chosen files come back in the
     * last branch of onActivityResult.
     */
    private fun showChoosePortraitDialog() {
        ARouter.getInstance().build("/mail/choosePhotoActivity")
                .withInt("k_from", 21)
                .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                .navigation(this,SELECT_PHOTOS)
    }

    var permissions = arrayOf(Manifest.permission.CAMERA)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CAMERA_CODE) {
            try {
                if (cameraFile.exists()) {
                    // Reads the EXIF rotation before the file is overwritten, since the rewritten
                    // JPEG no longer carries the original orientation data.
                    var degree: Int = FileUtil.readPictureDegree(cameraFile.getAbsolutePath())
                    var fileInputStream: FileInputStream = FileInputStream(cameraFile);
                    var bm: Bitmap = BitmapFactory.decodeStream(fileInputStream)
                    fileInputStream.close()
                    // A positive degree means the pixels must be rotated so the saved JPEG
                    // displays upright.
                    if (degree > 0) {
                        bm = FileUtil.rotaingImageView(degree, bm)
                    }
                    var bufferedOutputStream: BufferedOutputStream = BufferedOutputStream(FileOutputStream(cameraFile))
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream)
                    bufferedOutputStream.flush()
                    bufferedOutputStream.close()
                    // Frees the pixel memory once the bitmap is written; bm is not used after
                    // this.
                    bm.recycle()
                    val command = InsertImageCommand()
                    command.setImage("file://" + cameraFile, "")
                    registerHandler(command, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == GALLERY_CODE) {
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    try {
                        // The decoded gallery image goes through BitmapUtil.scaleBitmap with 800
                        // before compression, and the result overwrites cameraFile.
                        val bitmap = BitmapUtil.scaleBitmap(MediaStore.Images.Media.getBitmap(contentResolver, uri), 800)
                        val bufferedOutputStream = BufferedOutputStream(FileOutputStream(cameraFile))
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bufferedOutputStream)
                        bufferedOutputStream.flush()
                        bufferedOutputStream.close()
                        bitmap.recycle()

                        val command = InsertImageCommand()
                        command.setImage("file://" + cameraFile, "")
                        registerHandler(command, null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        } else if (resultCode == RESULT_OK && requestCode == 69) {

        } else if (resultCode == RESULT_OK && requestCode == SELECT_PHOTOS) {
            // The picker returns its selection as a JSON array string of AttachmentBean.
            val resourceJson = data?.getStringExtra("attachment_list")
            // 附件清空
            if (TextUtils.isEmpty(resourceJson)) {
                return
            }
            try {
                // Gson parses the array directly. Each entry's localUri becomes its own
                // InsertImageCommand, and parse errors are ignored.
                val list: Array<AttachmentBean> = Gson().fromJson<Array<AttachmentBean>>(resourceJson, Array<AttachmentBean>::class.java)
                for (item in list) {
                    val command = InsertImageCommand()
                    command.setImage("file://" + item.localUri, "")
                    registerHandler(command, null)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Called after the initial content is sent. toggleSoftInput flips the keyboard's visibility
     * rather than forcing it open.
     */
    fun showSoftKeyboard() {
        val imm: InputMethodManager = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
