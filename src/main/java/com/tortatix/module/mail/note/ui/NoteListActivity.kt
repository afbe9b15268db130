/*
 * Shows the notes list, rendering it from the local note store and reconciling that store with the
 * server's list. initData draws the cached rows at once. Each onResume, pull-to-refresh or
 * empty-view tap queues NoteIntentService jobs for notes whose content holds images, then fetches
 * the server list. mergeNote then inserts, overwrites or uploads local rows by comparing
 * updateTime and the changed flag, and loadNoteFromLocal redraws the adapter. RefreshNoteEvent
 * handling updates one row and pushes a finished note to the server through syncLocalNote. A long
 * press offers pinning, sharing as text or picture, and deletion; pinning and deletion both end in
 * a local reload.
 */
package com.tortatix.module.mail.note.ui

import android.content.Intent
import com.tortatix.lib.base.listener.OnItemClickListener
import android.graphics.Bitmap
import android.view.View
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomSimpleDialog
import com.tortatix.lib.base.dialog.MessagePictureShareDialog
import com.tortatix.lib.base.event.RefreshNoteEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.mail.MessageBody
import com.tortatix.lib.base.model.mail.MessageContent
import com.tortatix.lib.base.model.mail.note.CreateNoteResult
import com.tortatix.lib.base.model.mail.note.NoteDetailVosBean
import com.tortatix.lib.base.model.mail.note.NoteListResult
import com.tortatix.lib.base.model.mail.note.NoteUpdateResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.JsonContentParseHelper
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.lib.base.widget.WMRefreshLayout
import com.tortatix.lib.localstore.NoteDBStore
import com.tortatix.lib.localstore.entity.NoteEntity
import com.tortatix.lib.localstore.sqlite.NoteDBHelper
import com.tortatix.module.mail.R
import com.tortatix.module.mail.note.NoteHelper
import com.tortatix.module.mail.note.NotePresenter
import com.tortatix.module.mail.note.adapter.NoteListAdapter
import com.tortatix.module.mail.note.dialog.ShareNoteDialog
import com.tortatix.module.mail.note.dialog.TextModeShareDialog
import com.tortatix.module.mail.note.view.NoteOptionPopupWindow
import com.tortatix.module.mail.note.view.NoteRecyclerDivider
import com.tortatix.module.mail.service.NoteIntentService

import java.io.Serializable

/**
 * Screen that lists notes and handles long-press actions, sharing and server sync for them.
 */
class NoteListActivity : BaseActivity() {

    /**
     * Renders the converted note beans; loadNoteFromLocal replaces its whole list on every reload.
     */
    private lateinit var adapter: NoteListAdapter
    private var uiHandler: Handler? = null
    /**
     * Issues the note network calls, tied to mCompositeSubscription from BaseActivity.
     */
    internal lateinit var notePresenter: NotePresenter
    private lateinit var divider: NoteRecyclerDivider
    /**
     * Converts NoteEntity rows into NoteDetailVosBean items for the adapter.
     */
    private lateinit var helper: NoteHelper
    /**
     * Parses note content JSON for image lists and summaries.
     */
    private lateinit var jsonHelper: JsonContentParseHelper
    /**
     * Asks whether to share as text (option 0) or picture (option 1); onShareNote sets its
     * noteBean before showing it.
     */
    private lateinit var shareDialog: ShareNoteDialog
    /**
     * Picks the text share target and reads the summary from the noteBean that onShareNote stored.
     */
    private lateinit var textShareDialog: TextModeShareDialog

    override fun getLayoutId(): Int {
        return R.layout.note_list_act_layout
    }

    /**
     * Builds helper, notePresenter and adapter before loadNoteFromLocal runs at the end, because
     * that method uses all three.
     */
    override fun initData(savedInstanceState: Bundle?) {
        uiHandler = Handler()
        helper = NoteHelper()
        notePresenter = NotePresenter(mCompositeSubscription)

        adapter = NoteListAdapter(mContext);
        jsonHelper = JsonContentParseHelper()

        NoteDBHelper.getInstance(mContext)

        divider = NoteRecyclerDivider()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(divider)

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Prepares the Weibo SDK that shareWeiboWithFile relies on later.
        ShareUtils.initWbSdk(this)

        // Draws cached rows straight away, so the list is filled before any server reply arrives.
        loadNoteFromLocal()

    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_note_add).setOnClickListener { ARouter.getInstance().build("/mail/WriteNoteAct").navigation(mContext) }

        // Pull-to-refresh re-queues image jobs and then refetches; both callbacks in getNoteList
        // call finishRefresh, so the spinner stops on success and on failure.
        findViewById<WMRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            updateLocalImages()
            getNoteList()
        }

        adapter!!.onSearchClickListener = View.OnClickListener { view -> ARouter.getInstance().build("/mail/SearchNoteActivity").navigation(mContext) }
        // The empty view runs the same refresh sequence as pull-to-refresh.
        adapter!!.onEmptyClickListener = View.OnClickListener {
            updateLocalImages()
            getNoteList()
        }
        // Opens the same write screen as the add button, passing the tapped note as a Serializable
        // under the key k_note_item.
        adapter!!.onItemClickListener = OnItemClickListener { view, i, bean ->
            ARouter.getInstance().build("/mail/WriteNoteAct")
                    .withSerializable("k_note_item", bean as Serializable).navigation(mContext)
        }
        // The popup receives the note's top flag along with the activity.
        adapter!!.onLongItemClickListener = OnItemClickListener { view, i, bean ->
            val window = NoteOptionPopupWindow(this@NoteListActivity, bean.top)
            window.animationStyle = R.style.pop_animation

            window.showOnAnchor(view, 2, 0)
            // Menu index 0 toggles pinning, 1 shares and 2 deletes; any other index only dismisses
            // the popup.
            window.onItemClickListener = OnItemClickListener { view1, i1, s ->
                window.dismiss()
                when (i1) {
                    0 -> {
                        onTopNote(bean)
                    }
                    1 -> {
                        onShareNote(bean)
                    }
                    2 -> {
                        onDelete(bean)
                    }
                    else -> {
                    }
                }
            }
        }

        // Runs after the adapter listeners are set; onShareNote needs both dialogs to exist before
        // any long-press menu choice.
        initDialog()

    }

    private fun initDialog() {
        shareDialog = ShareNoteDialog(this)
        // Option 0 leads to the text target chooser and option 1 to the picture share dialog built
        // for the bean the dialog hands back.
        shareDialog!!.listener = OnItemClickListener { view, i, bean ->
            shareDialog!!.dismiss()
            when (i) {
                0 -> {
                    if (!textShareDialog!!.isShowing) {
                        textShareDialog!!.show()
                    }
                }
                1 -> {
                    createPictureShareDialog(bean)
                }
            }
        }

        textShareDialog = TextModeShareDialog(this)
        textShareDialog!!.listener = OnItemClickListener { view, i, s ->
            textShareDialog!!.dismiss()
            // The summary may be null, and it is passed to the share call unchanged.
            val desc = textShareDialog!!.noteBean?.summary
            if (s == TextModeShareDialog.SHARE_TO_WEIXIN) {
                //文字分享到微信
                ShareUtils.shareWeixinWithText(mContext, desc)
            } else if (s == TextModeShareDialog.SHARE_TO_FRIEND) {
                //文字分享到朋友圈
                ShareUtils.shareMomentsWithText(mContext, desc)
            } else if (s == TextModeShareDialog.SHARE_TO_WEIBO) {
                //微博选项同样以文字分享到微信
                ShareUtils.shareWeixinWithText(mContext, desc)
            } else if (s == TextModeShareDialog.SHARE_TO_QQ) {
                //分享文字到QQ
                ShareUtils.shareQQWithText(this, desc)
            } else if (s == TextModeShareDialog.SHARE_TO_QZONE) {
                //分享文字到QZONE空间
                ShareUtils.shareQZoneWithText(this, desc)
            }
        }
    }

    private fun createPictureShareDialog(noteBean: NoteDetailVosBean?) {
        // Each tag here must match a branch in onItemClick below; a tag that matches none makes a
        // tap only dismiss the dialog.
        val shareItemList = ArrayList<DialogBean>()
        val weixinObj = DialogBean("weixin", "微信", R.drawable.ic_share_weixin)
        shareItemList.add(weixinObj)
        val friendsObj = DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments)
        shareItemList.add(friendsObj)
        val weiboObj = DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo)
        shareItemList.add(weiboObj)

        // The picture is drawn by MessagePictureShareDialog for the default account, with the note
        // wrapped as mail content.
        val accountBean = AccountStore.getDefaultAccount()
        val pictureShareDialog = MessagePictureShareDialog(accountBean)
        pictureShareDialog.setData(shareItemList)
        // The note subject becomes the content subject, and the summary becomes the body content
        // placed in the html field.
        val contentObj = MessageContent()
        contentObj.subject = noteBean?.subject
        val bodyObj = MessageBody()
        bodyObj.content = noteBean?.summary
        contentObj.html = bodyObj
        pictureShareDialog.setViewData(contentObj)
        pictureShareDialog.setOnClickListener(object : MessagePictureShareDialog.OnItemClickListener {
            override fun onItemClick(shareTag: String?, largeBitmap: Bitmap?) {
                pictureShareDialog.dismiss()
                when {
                    "weixin" == shareTag -> ShareUtils.shareWeixinWithBitmap(mContext, largeBitmap)
                    "weixin_friends" == shareTag -> ShareUtils.shareMomentsWithBitmap(mContext, largeBitmap)
                    "weibo" == shareTag -> //分享图片到微博
                        shareWeiboWithFile(largeBitmap)
                }
            }
        })
        // Shown as a fragment dialog with an empty tag.
        pictureShareDialog.show(supportFragmentManager, "")
    }

    /**
     * Wraps the Weibo file share used by the picture dialog's weibo tag.
     */
    internal fun shareWeiboWithFile(largeBitmap: Bitmap?) {
        //分享图片到微博
        ShareUtils.shareWeiboWithFile(this, largeBitmap)
    }

    /**
     * 置顶便签
     */

    private fun onTopNote(noteBean: NoteDetailVosBean) {
        showLoading()
        val top: Int
        // Flips the pin state: top 1 becomes 0, and any other value becomes 1, so 0 and 2 both
        // become 1.
        top = if (noteBean.top == 1) {
            0
        } else {
            1
        }
        // On failure only the loading view is hidden and the local row stays unchanged. On success
        // the new top value and the server updateTime are written to the row with this net id, and
        // the list is reloaded even when the result is null.
        notePresenter!!.updateNoteTop(noteBean.id, top, object : OnNetResultListener<NoteUpdateResult> {

            override fun onFailure(e: CustomException) {
                super.onFailure(e)
                hideLoading()
            }

            override fun onSuccess(result: NoteUpdateResult?) {
                super.onSuccess(result)
                hideLoading()
                if (result != null) {
                    val noteUpdateVar = result.`var`
                    if (noteUpdateVar != null) {
                        val updateTime = noteUpdateVar.updateTime
                        NoteDBStore.updateNoteTopAndTimeByNetId(noteBean.id, top, updateTime)
                    }
                }
                loadNoteFromLocal()
            }
        })


    }

    /**
     * 分享便签
     */
    private fun onShareNote(noteBean: NoteDetailVosBean) {
        // Both dialogs get the note, so whichever path the user takes reads the same summary.
        shareDialog!!.noteBean = noteBean
        textShareDialog!!.noteBean = noteBean
        // A null or empty summary leaves nothing to share as text, so it goes straight to the
        // picture share; otherwise the mode chooser opens, guarded against showing twice.
        if (noteBean.summary == null || noteBean.summary!!.length == 0) {
            createPictureShareDialog(noteBean)
        } else {
            if (!shareDialog!!.isShowing) {
                shareDialog!!.show()
            }
        }
    }

    /**
     * 删除便签
     */
    private fun onDelete(noteBean: NoteDetailVosBean) {
        // Confirms before deleting, because the removal cannot be undone.
        val dialog = CustomSimpleDialog(this)
        dialog.setTitle("提示").setMessage("便签彻底删除后将不可恢复?")
                .setOnClickBottomListener(object : CustomSimpleDialog.OnClickBottomListener {
                    override fun onPositiveClick() {
                        dialog.dismiss()
                        // The local row is deleted before the server call. Both callbacks reload
                        // from the local store, so the note disappears even if the server delete
                        // fails.
                        NoteDBStore.deleteNote(mContext, noteBean.localId)
                        notePresenter!!.deleteNote(noteBean.id, object : OnNetResultListener<BaseResult> {
                            override fun onFailure(e: CustomException) {
                                super.onFailure(e)
                                loadNoteFromLocal()
                            }

                            override fun onSuccess(result: BaseResult?) {
                                super.onSuccess(result)
                                loadNoteFromLocal()
                            }
                        })
                    }

                    override fun onNegtiveClick() {
                        dialog.dismiss()
                    }
                }).show()
    }


    /**
     * RxBus handler. It refreshes the matching row's status and, once a job has finished (start is
     * false) and uploaded, syncs the stored note; isLast triggers a full server fetch.
     */
    @Subscribe
    fun refreshNoteEvent(event: RefreshNoteEvent) {
        adapter!!.refreshNoteByLocalId(event.localId, event.start)
        if (!event.start && event.uploadSuccess) {
            val entity = NoteDBStore.getNoteByLocalId(event.localId)
            syncLocalNote(entity)
        }
        if (event.isLast) {
            getNoteList()
        }

    }

    /**
     * Runs on every return to the screen, including back from the write screen, so edits made
     * there are uploaded and merged.
     */
    override fun onResume() {
        super.onResume()
        changeSkin()
        updateLocalImages()
        getNoteList()
    }

    /**
     * Applies the current skin's status colours and tints both toolbar icons with its black
     * colour.
     */
    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)
        findViewById<ImageView>(R.id.iv_back).setColorFilter(ChangeSkinManager.getInstance().currentSkinThemeBlackColor)
        findViewById<ImageView>(R.id.iv_note_add).setColorFilter(ChangeSkinManager.getInstance().currentSkinThemeBlackColor)
    }

    private fun updateLocalImages() {
        // Returns when the store gives no list; null entries and entries with null content are
        // skipped below.
        val list: List<NoteEntity> = NoteDBStore.getNoteList() ?: return
        for ((i, entity) in list.withIndex()) {
            if (entity?.content == null) {
                continue
            }
            val content = entity.content
            val imgList = jsonHelper!!.getImageListFromJson(content)
            if (imgList != null && imgList.size > 0) {
                val intent = Intent(this@NoteListActivity, NoteIntentService::class.java)
                intent.putExtra("entity", entity)
                // isLast is true only for the last index of the whole list, not the last note with
                // images. With three notes where indexes 0 and 2 hold images, index 2 is flagged;
                // if only 0 and 1 hold images, no job is flagged.
                if (i == list.size - 1) {
                    intent.putExtra("isLast", true)
                } else {
                    intent.putExtra("isLast", false)
                }
                startService(intent)
            }
        }
    }

    private fun syncLocalNote(entity: NoteEntity) {
        // A positive netId means the server already has the note, so it is updated; otherwise it
        // is created.
        if (entity.netId > 0) {
            notePresenter!!.updateNote(entity, object : OnNetResultListener<CreateNoteResult> {

                override fun onFailure(e: CustomException) {
                    super.onFailure(e)
                }

                override fun onSuccess(result: CreateNoteResult?) {
                    super.onSuccess(result)
                    if (result != null && result.`var` != null) {
                        // Stores the server id and updateTime on the local row by its local id and
                        // clears changed to 0, so mergeNote treats the row as in sync. On failure
                        // changed stays as it was.
                        NoteDBStore.updateNoteNetIdAndUpdateTime(result.`var`.id, result.`var`.updateTime, entity.id)
                        NoteDBStore.updateNoteChanged(entity.id, 0)
                    }
                }
            })
        } else {
            notePresenter!!.createNote(entity, object : OnNetResultListener<CreateNoteResult> {

                override fun onFailure(e: CustomException) {
                    super.onFailure(e)
                }

                override fun onSuccess(result: CreateNoteResult?) {
                    super.onSuccess(result)
                    if (result != null && result.`var` != null) {
                        NoteDBStore.updateNoteNetIdAndUpdateTime(result.`var`.id, result.`var`.updateTime, entity.id)
                        NoteDBStore.updateNoteChanged(entity.id, 0)
                    }
                }
            })
        }
    }


    /**
     * 更新便签列表
     */
    private fun getNoteList() {
        // Failure falls back to drawing the local rows; success hands the result to mergeNote,
        // which also ends in a local reload.
        notePresenter!!.getNoteList(0, object : OnNetResultListener<NoteListResult> {
            override fun onFailure(e: CustomException) {
                super.onFailure(e)
                findViewById<WMRefreshLayout>(R.id.refreshLayout).finishRefresh()
                loadNoteFromLocal()
            }

            override fun onSuccess(result: NoteListResult?) {
                super.onSuccess(result)
                findViewById<WMRefreshLayout>(R.id.refreshLayout).finishRefresh()
                mergeNote(result)
            }
        })
    }


    /**
     * Matches each server note to a local row by net id. Equal updateTime with changed 0 is
     * skipped, and with changed 1 it is uploaded. A different updateTime with changed 0 overwrites
     * the local row, while changed 1 forks the local edit into a new row. A note with no local row
     * is inserted.
     */
    private fun mergeNote(result: NoteListResult?) {
        // A null or empty server list only redraws local rows; no local row is removed.
        if (result == null || result.`var` == null || result.`var`.noteDetailVos == null || result.`var`.noteDetailVos.isEmpty()) {
            loadNoteFromLocal()
        } else {
            val list = result.`var`.noteDetailVos
            for (noteDetailVosBean in list) {
                val localEntity = NoteDBStore.getNoteByNetId(noteDetailVosBean.id)
                if (localEntity != null) {
                    if (noteDetailVosBean.updateTime == localEntity.updateTime) {
                        if (localEntity.changed == 0) {
                            // 远程获取的便签时间戳与本地便签时间戳一致且本地未修改,跳过不更新
                        } else if (localEntity.changed == 1) {
                            // 远程获取的便签时间戳与本地便签时间戳一致,但本地修改了,需要上传到服务器
                            // 仅当内容中不含本地(file://)图片时才直接上传
                            var hasLocalImage = false
                            val imageList = jsonHelper!!.getImageList(localEntity.content)
                            if (imageList != null && imageList.size > 0) {
                                for (url in imageList) {
                                    if (TextUtils.isEmpty(url)) {
                                        continue
                                    }
                                    if (url.startsWith("file://")) {
                                        hasLocalImage = true
                                        break
                                    }
                                }
                            }
                            if (!hasLocalImage) {
                                notePresenter!!.updateNote(localEntity, object : OnNetResultListener<CreateNoteResult> {
                                    override fun onFailure(e: CustomException) {
                                        // Failures do not call super and leave changed at 1. The
                                        // next merge, if the server time still matches, tries the
                                        // upload again.
                                        if ("EX_NOTE_UPDATE_TIME_CONFLICT" == e.status) {
                                            // 时间戳冲突,暂不处理
                                        }
                                    }

                                    override fun onSuccess(result: CreateNoteResult?) {
                                        super.onSuccess(result)
                                        if (result != null && result.`var` != null) {
                                            NoteDBStore.updateNoteNetIdAndUpdateTime(result.`var`.id, result.`var`.updateTime, localEntity.id)
                                            NoteDBStore.updateNoteChanged(localEntity.id, 0)
                                        }
                                    }
                                })
                            }
                        }
                    } else {
                        // Server copy is newer and there are no local edits: the row takes the
                        // server content, title, time, pin state and thumbnail, its summary is
                        // recomputed from the content, and it is marked unchanged.
                        if (noteDetailVosBean.updateTime != localEntity.updateTime && localEntity.changed == 0) {
                            // 远程获取的便签时间戳与本地便签时间戳不一致但本地并未修改,则更新本地本地便签
                            localEntity.email = AccountStore.getDefaultEmail()
                            localEntity.content = noteDetailVosBean.content
                            localEntity.title = noteDetailVosBean.subject
                            localEntity.updateTime = noteDetailVosBean.updateTime
                            localEntity.summary = jsonHelper!!.getSummary(noteDetailVosBean.content)
                            localEntity.imageUrl = noteDetailVosBean.firstThumbnailUrl
                            localEntity.top = noteDetailVosBean.top
                            localEntity.changed = 0
                            NoteDBStore.updateNote(this, localEntity)
                        } else if (noteDetailVosBean.updateTime != localEntity.updateTime && localEntity.changed == 1) {
                            // 远程获取的便签时间戳与本地便签时间戳不一致且本地也修改了,则创建一条新便签并上传
                            val entity = NoteEntity()
                            entity.title = localEntity.title
                            entity.content = localEntity.content
                            entity.changed = 1
                            entity.imageUrl = localEntity.imageUrl
                            entity.top = localEntity.top
                            entity.summary = localEntity.summary
                            entity.email = localEntity.email
                            entity.updateTime = localEntity.updateTime
                            // The returned local id is needed so the create callback can update
                            // this new row.
                            val id = NoteDBStore.insertNote(this, entity)
                            entity.id = id

                            // 仅当内容中不含本地(file://)图片时才直接上传
                            var hasLocalImage = false
                            val imageList = jsonHelper!!.getImageList(entity.content)
                            if (imageList != null && imageList.size > 0) {
                                for (url in imageList) {
                                    if (TextUtils.isEmpty(url)) {
                                        continue
                                    }
                                    if (url.startsWith("file://")) {
                                        hasLocalImage = true
                                        break
                                    }
                                }
                            }
                            if (!hasLocalImage) {
                                notePresenter!!.createNote(entity, object : OnNetResultListener<CreateNoteResult> {

                                    override fun onFailure(e: CustomException) {
                                        super.onFailure(e)
                                    }

                                    override fun onSuccess(result: CreateNoteResult?) {
                                        super.onSuccess(result)
                                        if (result != null && result.`var` != null) {
                                            NoteDBStore.updateNoteNetIdAndUpdateTime(result.`var`.id, result.`var`.updateTime, entity.id)
                                            NoteDBStore.updateNoteChanged(entity.id, 0)
                                        }
                                    }
                                })
                            }

                            localEntity.email = AccountStore.getDefaultEmail()
                            localEntity.content = noteDetailVosBean.content
                            localEntity.title = noteDetailVosBean.subject
                            localEntity.updateTime = noteDetailVosBean.updateTime
                            // Unlike the overwrite branch above, this one uses the server's
                            // summary field rather than recomputing it from the content.
                            localEntity.summary = noteDetailVosBean.summary
                            localEntity.imageUrl = noteDetailVosBean.firstThumbnailUrl
                            localEntity.top = noteDetailVosBean.top
                            localEntity.changed = 0
                            NoteDBStore.updateNote(this, localEntity)
                        }
                    }
                } else {
                    // 本地没有该条便签,插入
                    val noteEntity = NoteEntity()
                    // New rows keep the server id as netId and start unchanged; updateTime is not
                    // copied here.
                    noteEntity.title = noteDetailVosBean.subject
                    noteEntity.content = noteDetailVosBean.content
                    noteEntity.changed = 0
                    noteEntity.imageUrl = noteDetailVosBean.firstThumbnailUrl
                    noteEntity.top = noteDetailVosBean.top
                    noteEntity.summary = noteDetailVosBean.summary
                    noteEntity.email = AccountStore.getDefaultEmail()
                    noteEntity.netId = noteDetailVosBean.id
                    val id = NoteDBStore.insertNote(this, noteEntity)
                    noteEntity.id = id
                }
            }
            // Redraws after the loop, whichever branches ran.
            loadNoteFromLocal()
        }


    }

    internal fun loadNoteFromLocal() {
        // The same rows also replace all of NoteDBHelper's data; deleteData runs even when the
        // list is null.
        val entityList = NoteDBStore.getNoteList()
        NoteDBHelper.getInstance(mContext).deleteData()
        NoteDBHelper.getInstance(mContext).insertData(entityList)
        val list = ArrayList<NoteDetailVosBean>()
        if (entityList != null) {
            for (entity in entityList) {
                list.add(helper!!.switchToDetailVosBean(entity))
            }
        }
        // The beans go through the presenter's list transform before reaching the adapter, and
        // notifyDataSetChanged redraws every row.
        val shopList = notePresenter!!.transformDataForNoteList(list)
        adapter!!.setNoteList(shopList)
        adapter!!.notifyDataSetChanged()
    }

}
