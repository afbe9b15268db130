/*
 * Shows one paged list of team work messages for a given status, loaded through TeamWorkPresenter
 * and drawn by a single adapter. The adapter also holds the selection, the delete ids and a folder
 * id recorded for each message id. Paging is driven by lastIndex and limit: refresh resets
 * lastIndex, load-more reuses the cursor from the last full page, and reloads after an action
 * reuse currentLimit so the visible row count is kept. The parent TaskFragment is told about
 * selection counts, manager mode and the unread dot, and it sends mark, delete and move actions
 * back here. A delete opens a five-second undo bar whose revoke puts each deleted id back in its
 * recorded folder.
 */
package com.tortatix.module.discovery.teamwork.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.MessageListBottomSheetDialog
import com.tortatix.lib.base.dialog.ToastManager
import com.tortatix.lib.base.dialog.bean.DialogBean
import com.tortatix.lib.base.enums.EnFolderType
import com.tortatix.lib.base.event.HandlerActivityResultEvent
import com.tortatix.lib.base.event.RefreshBadgeCountEvent
import com.tortatix.lib.base.event.RefreshDrawerFolderListEvent
import com.tortatix.lib.base.event.RefreshTeamSpaceEvent
import com.tortatix.lib.base.event.TeamWorkManagerActionEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.model.mail.DiscoveryReadAllResult
import com.tortatix.lib.base.model.mail.MessageInfo
import com.tortatix.lib.base.model.mail.TeamWorkMessageListResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.util.NetworkUtil
import com.tortatix.lib.base.util.NumberUtil
import com.tortatix.lib.base.widget.WMRefreshLayout
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.teamwork.adapter.CommonTeamWorkMessageListAdapter
import com.tortatix.module.discovery.teamwork.help.TeamWorkMessageHelper
import com.tortatix.module.discovery.teamwork.listener.CommonTeamWorkOperateListener
import com.tortatix.module.discovery.teamwork.presenter.TeamWorkPresenter

/**
 * Implements CommonTeamWorkOperateListener so the parent can read and change selection, manager
 * mode and rows. It also receives manager actions through teamWorkManagerActionChanged.
 */
class CommonTaskFragment : CommonTeamWorkFragment(), CommonTeamWorkOperateListener {
    /**
     * Built in initialize only after the account is resolved, so any request made before
     * initialize throws for an uninitialized lateinit property.
     */
    private lateinit var mTeamWorkPresenter: TeamWorkPresenter
    private lateinit var helper: TeamWorkMessageHelper

    /**
     * A new dialog is created for every mark action, so the isShowing check is made against a
     * fresh instance.
     */
    private var dialog: MessageListBottomSheetDialog? = null
    private var moveDialog: MessageListBottomSheetDialog? = null

    /**
     * Passed unchanged to the adapter's setTeamType with each list response. Nothing in this class
     * changes it.
     */
    private var mCurrentTeamType = 2
    /**
     * Replaced by the "status" argument when present. It is sent with every list and read-all
     * request, and the value 1 also gates the first spinner and the parent's dot.
     */
    private var status = 1

    /**
     * Sent as the type argument of list and read-all requests. Nothing here changes it.
     */
    private var type = 2
    /**
     * Paging cursor sent with each list request. It takes the server's lastIndex only after a full
     * page and is reset to 0 by refresh and by full reloads.
     */
    private var lastIndex = 0
    /**
     * Row count asked for per request. It starts at count (25) and is set to currentLimit before
     * reloads after an action, then keeps that value for later requests, including load-more.
     */
    private var limit = count
    /**
     * Counts the rows loaded since the last full reload. It becomes the requested limit after a
     * refresh or a plain load and grows by each load-more page. For example, 25 plus two pages of
     * 25 gives 75.
     */
    private var currentLimit = count
    /**
     * Taken from the resolved account's team; the non-null assertion throws if the account has no
     * team info.
     */
    private var teamId = 0

    /**
     * Either the "push_uid" argument or, when that is absent, the resolved account's uid. It is
     * passed to the draft compose screen.
     */
    private var mPushUid = ""

    private var account: Account? = null

    /**
     * Ids of the last delete, kept so the undo button can send each one back to its recorded
     * folder.
     */
    @JvmField
    var ids: List<String>? = null
    /**
     * Set true by every revokeRefreshList reload, not only after an undo. It is set false when a
     * delete starts or an undo fails. While it is true, each plain item click first clears the
     * adapter's folder map and delete ids.
     */
    internal var revokeSuccess = false
    /**
     * Read from the "show" argument. It shows the first-load spinner only when status is 1.
     */
    private var mTaskShowLoading = false
    /**
     * Changed only through changeManagerMode. It decides whether an item click toggles selection
     * or opens the message.
     */
    private var isManagerMode = false


    private var mMessageListAdapter = CommonTeamWorkMessageListAdapter()

    /**
     * Returns the same layout as getLayoutId, so the view ids used below resolve from either
     * getter.
     */
    override fun getChildLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    override fun getLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    /**
     * Order matters here: arguments are read first, then the account is resolved, the presenter is
     * built with that account, the first page is requested, and listeners are attached last.
     */
    override fun initialize(view: View) {
        // The non-null assertion throws when the fragment has no arguments; newInstance always
        // sets all four keys.
        if (arguments?.containsKey("status")!!) {
            status = arguments?.getInt("status")!!
        }
        if (arguments?.containsKey("show")!!) {
            mTaskShowLoading = arguments?.getBoolean("show")!!
        }

        arguments?.let {
            if (it.containsKey("push_uid")) {
                mPushUid = it.getString("push_uid")!!
                // The lookup by push uid may give null, in which case the default account is used
                // below.
                account = AccountStore.getAccountByUid(mPushUid)
            }
        }

        if (account == null) {
            account = AccountStore.getDefaultAccount()
        }

        // Empty only when no "push_uid" argument was given, so the uid then comes from the
        // resolved account.
        if (mPushUid.isEmpty()) {
            mPushUid = account?.userInfo?.uid!!
        }

        teamId = account?.teamInfo?.teamId!!

        helper = TeamWorkMessageHelper()

        val manager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        val animator = DefaultItemAnimator()
        // Rows removed through remove or notifyItemRangeRemoved animate out over 300 ms.
        animator.removeDuration = 300
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = animator
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mMessageListAdapter
        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).setReboundDuration(50)

        // Needs the account resolved above; every list, read-all and update request goes through
        // this presenter.
        mTeamWorkPresenter = TeamWorkPresenter(mCompositeSubscription, mContext, account)

        if (status == 1 && mTaskShowLoading) {
            showLoading(false)
        }

        getMessageList()

        initListener()
    }

    private fun initListener() {
        // Both gestures check the network first. With no connection they only finish the pending
        // refresh or load-more so the spinner stops, and no request is sent.
        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    showToast("网络未连接")
                    refreshLayout.finishRefresh()
                } else {
                    refreshList()
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    showToast("网络未连接")
                    refreshLayout.finishLoadMore()
                } else {
                    loadMoreData()
                }
            }
        })

        // A long press puts the parent in manager mode, selects the pressed row and records that
        // row's folder id under the message id. It dismisses any undo bar without undoing, then
        // returns true to consume the press.
        mMessageListAdapter.setOnMessageLongClickListener(object : CommonTeamWorkMessageListAdapter.OnMessageLongClickListener {
            override fun onLongMessageItemClick(message: MessageInfo?, position: Int): Boolean {
                (parentFragment as TaskFragment).changeManagerMode(true)
                message!!.selected = true
                mMessageListAdapter.selectedIds.add(message.id)
                mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.messageList!![position].fid!!, message.id)

                hideDialogEvent()

                dispatchSelectMailData(mMessageListAdapter.selectCount, true)
                handlerSelectedCompletedCount()
                return true
            }
        })

        mMessageListAdapter.setOnMessageItemClickListener(object : CommonTeamWorkMessageListAdapter.OnMessageItemClickListener {
            override fun onMessageItemClick(message: MessageInfo?, position: Int) {
                handlerClickItem(message, position)
            }
        })

        mMessageListAdapter.setOnSelectListener(object : CommonTeamWorkMessageListAdapter.OnElementClickListener {
            override fun onElementClick(message: MessageInfo?, position: Int) {
                handlerSelectedCompletedCount()
            }
        })

        mMessageListAdapter.setOnItemOpenTeamClickListener(object : CommonTeamWorkMessageListAdapter.OnItemOpenTeamClickListener {
            override fun openTeam() {
                ARouter.getInstance()
                        .build("/user/createTeamActivity")
                        .navigation(mContext)
            }
        })

        // cancel() returns Unit, so the apply block runs, hiding the bar with the exit animation,
        // only when a timer exists. revoke runs in either case.
        requireView().findViewById<TextView>(R.id.tv_revoke).setOnClickListener {
            timer?.cancel()?.apply {
                requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root)?.visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }
            revoke()
        }
    }

    /**
     * RxBus handler that reloads with lastIndex and limit as they stand, without resetting the
     * cursor.
     */
    @Subscribe
    fun refreshTeamList(event: RefreshTeamSpaceEvent) {
        getMessageList()
    }

    /**
     * Sends one request per id, each carrying only ids[i] with the folder recorded for it as the
     * target. Only the callback for the last index acts: it shows the failure toast
     * or reloads the list. Responses for earlier indices are ignored.
     */
    private fun revoke() {
        if (ids != null && ids!!.isNotEmpty()) {
            var size = ids!!.size

            for (i in 0 until size) {
                val fidMap = HashMap<String, Any?>();
                fidMap.apply {
                    // The restore folder is the one the adapter recorded for this id; with no
                    // record the value sent is null.
                    put("fid", mMessageListAdapter.selectedIdMap[ids!![i]])
                }
                val params = HashMap<String, Any?>().apply {
                    put("attrs", fidMap)
                    put("ids", listOf(ids!![i]))
                }

                // Shows the spinner once per id. Only the last index's callback hides it or
                // reloads.
                showLoading(false)
                mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
                    override fun onFailure(e: CustomException) {
                        if (i == ids!!.size - 1) {
                            revokeSuccess = false
                            showToast("撤销失败,请重试")
                            hideLoading()
                        }
                    }

                    override fun onSuccess(result: BaseResult?) {
                        if (result != null && result.isOk) {
                            if (i == ids!!.size - 1) {
                                RxBus.get().post(RefreshDrawerFolderListEvent())
                                RxBus.get().post(RefreshBadgeCountEvent())
                                // The reload clears the rows and asks for currentLimit rows from
                                // index 0, so the rows that were loaded stay visible;
                                // revokeRefreshList also sets revokeSuccess to true.
                                revokeRefreshList()
                            }
                        } else {
                            if (i == ids!!.size - 1) {
                                hideLoading()
                                showToast("撤销失败,请重试")
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Full reload used after an undo, a read-all, a move to a folder that keeps the rows, and when
     * the list becomes empty. For example, after 25 rows plus one page of 25, the request asks for
     * 50 rows from index 0.
     */
    internal fun revokeRefreshList() {
        showLoading(false)
        lastIndex = 0
        revokeSuccess = true
        this.limit = currentLimit
        getMessageList()
    }

    /**
     * In manager mode a click toggles selection. Otherwise it opens a draft in its editor or any
     * other message in the reader.
     */
    private fun handlerClickItem(message: MessageInfo?, position: Int) {
        if (isManagerMode) {
            message!!.selected = !message.selected
            // Deselecting drops the id from selectedIds and from the adapter's records. Selecting
            // also records the row's folder id so a later undo can use it.
            if (mMessageListAdapter.selectedIds.contains(message.id)) {
                mMessageListAdapter.selectedIds.remove(message.id)
                mMessageListAdapter.removeId(message.id)
            } else {
                mMessageListAdapter.selectedIds.add(message.id)
                mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.messageList!![position].fid!!, message.id)
            }
            handlerSelectedCompletedCount()
            // Passes the "checkbox" payload instead of asking for a plain rebind of the row.
            mMessageListAdapter.notifyItemChanged(position, "checkbox")

            dispatchSelectMailData(mMessageListAdapter.selectCount, true)
        } else {
            // revokeSuccess is not reset here, so every plain click clears the stale folder map
            // and delete ids until the next delete sets it false.
            if (revokeSuccess) {
                mMessageListAdapter.clearSelectedFoldId()
                mMessageListAdapter.clearDeleteIds()
                mMessageListAdapter.notifyDataSetChanged()
            }

            // A message counts as a draft when its fid equals the Draft folder id. Team report
            // drafts open the weekly report screen, and other drafts open the compose screen.
            if (message != null && EnFolderType.Draft.id.toLong() == message.fid) {
                val path = if (message.isTeamReportMail) {
                    "/cooperate/cooperateWeeklyReportActivity"
                } else {
                    "/mail/composeMessageActivity"
                }
                ARouter.getInstance().build(path)
                        .withString("uid", mPushUid)
                        .withSerializable("msg_info", message)
                        .withString("msg_action", "msg_draft")
                        .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                        .navigation(context)

            } else {
                val messageList = mMessageListAdapter.messageList
                // ids of the plain message rows only
                val msgId = ArrayList(messageList!!
                        .filter {
                            it.viewType == 0
                        }
                        .map {
                            it.id
                        })

                // Only the local flag and this row change here; no request is sent to mark it
                // read.
                if (message?.flags?.isRead == false) {
                    //把消息设置为已读
                    message.flags?.isRead = true
                    mMessageListAdapter.notifyItemChanged(position)
                }
                ARouter.getInstance()
                        .build("/mail/readThreadActivity")
                        .withSerializable("id", message!!.id)
                        .withSerializable("msg_info", message)
                        .withSerializable("from_receive_list", true)
                        .withSerializable("is_thread_mode", false)
                        .withSerializable("msg_list", msgId)
                        .withSerializable("push_msg", (parentFragment as TaskFragment).pushMsg)
                        .navigation(context)
            }

        }
    }

    /**
     * Each branch either sends its own update request or, when the event is already handled, only
     * changes the local rows.
     */
    override fun teamWorkManagerActionChanged(event: TeamWorkManagerActionEvent) {
        // 1: mark, 2: delete, 3: move to folder
        when (event.actionType) {
            1 -> {
                // With a selection a mark menu is shown; with none, the whole list is marked read
                // through readAll.
                val selectMessageList = mMessageListAdapter.selectedMessage
                if (!selectMessageList.isNullOrEmpty()) {
                    val list = helper.createMarkMessageDialogMenuItems(selectMessageList)
                    dialog = MessageListBottomSheetDialog(activity!!)
                    if (!dialog!!.isShowing) {
                        dialog?.setContentViewHeight(-2)
                        dialog?.setData(list)?.setDialogTitle(getString(R.string.mark_as))?.setOnClickListener { bean ->
                            onMarkDialogItemClicked(bean, selectMessageList)
                            dialog?.dismiss()
                        }?.show()
                    }
                } else {
                    // nothing selected: mark the whole list as read
                    showLoading(false)
                    // Sends the same type, status, teamId and folder parameters as the list
                    // request. When the result's `var` is true the list is reloaded with its row
                    // count kept; otherwise only the spinner is hidden. Failure shows the server's
                    // message.
                    mTeamWorkPresenter.readAll(type, status, teamId, helper.getFidsParams(account?.userInfo?.getEmail()), object : OnNetResultListener<DiscoveryReadAllResult> {
                        override fun onFailure(e: CustomException?) {
                            hideLoading()
                            ToastManager.getInstance(mContext).showToast(e?.msg!!)
                        }

                        override fun onSuccess(result: DiscoveryReadAllResult?) {
                            if (result?.`var`!!) {
                                revokeRefreshList()
                            } else {
                                hideLoading()
                            }
                        }
                    })
                }
            }
            2 -> {
                revokeSuccess = false
                // Already-handled deletes send no update request. The event's ids are stored for
                // undo and removed locally, and unless the removal is complete the undo bar opens.
                if (event.alreadyHandled) {
                    ids = event.ids
                    mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
                    handleAfterActionDoneLogic(event.ids, true)
                    if (!event.isRemoveCompletely) {
                        // Only the first id gets event.foldId as its restore folder here.
                        mMessageListAdapter.setSelectedFoldId(event.foldId!!, event.ids[0])
                        revokeDelete()
                    }
                } else {
                    // The selected ids are stored for undo, then moved to the Deleted folder by an
                    // update request whose success removes the rows and opens the undo bar.
                    ids = mMessageListAdapter.selectIds
                    mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
                    val fidMap = HashMap<String, Any?>();
                    fidMap.apply {
                        put("fid", EnFolderType.Deleted.id)
                    }
                    val params = HashMap<String, Any?>().apply {
                        put("attrs", fidMap)
                        put("ids", ids)
                    }

                    moveSelectMessage(params, "已删除", true)
                }
            }
            3 -> {
                if (event.alreadyHandled) {
                    // An already-handled move still decides row removal from currentMoveFid, which
                    // keeps the value of the last folder picked in this fragment.
                    val ids = event.ids
                    handleAfterActionDoneLogic(ids, false)
                } else {
                    val list = helper.createMoveMenuItems(account)
                    moveDialog = MessageListBottomSheetDialog(activity!!)
                    if (!moveDialog!!.isShowing)
                        moveDialog?.setData(list)?.setDialogTitle("移动至")?.setOnClickListener { bean ->
                            currentMoveFid = bean.id
                            val ids = mMessageListAdapter.selectIds
                            val fidMap = HashMap<String, Any?>();
                            fidMap.apply {
                                put("fid", bean.id)
                            }
                            val params = HashMap<String, Any?>().apply {
                                put("attrs", fidMap)
                                put("ids", ids)
                            }

                            moveSelectMessage(params, bean.title, false)
                            moveDialog?.dismiss()
                        }?.show()
                }
            }
        }
    }

    /**
     * Tags with no match, or a null tag, do nothing.
     */
    private fun onMarkDialogItemClicked(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        when (bean.tag) {
            "make_unread" -> markAsUnread(bean, selectMessageList)
            "make_read" -> markAsRead(bean, selectMessageList)
            "make_flaged" -> markAsRedFlag(bean, selectMessageList)
            "make_unflaged" -> markAsUnRedFlag(bean, selectMessageList)
            "make_tag" -> markAsTag(bean, selectMessageList)
        }
    }

    /**
     * Collects the union of the selected messages' tags; the HashSet drops duplicates. For
     * example, tags a,b and b,c give three entries in no fixed order. The tag picker is then
     * opened with those tags and the selected ids.
     */
    private fun markAsTag(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        if (!selectMessageList.isNullOrEmpty()) {
            val set = HashSet<String>()
            selectMessageList.forEach {
                if (it.tag != null && it.tag.isNotEmpty()) {
                    it.tag.forEach { item ->
                        set.add(item)
                    }
                }
            }
            val list = ArrayList(set)
            val selectIds = mMessageListAdapter.selectIds as ArrayList<String>
            ARouter.getInstance()
                    .build("/mail/selectTagActivity")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .withStringArrayList("tag_list", list)
                    .withStringArrayList("msg_ids", selectIds)
                    .navigation(activity, 110, object : NavigationCallback {
                        override fun onFound(postcard: Postcard) {
                        }

                        override fun onLost(postcard: Postcard) {
                        }

                        override fun onArrival(postcard: Postcard) {
                        }

                        override fun onInterrupt(postcard: Postcard) {
                        }
                    })
        }
    }

    /**
     * Each of the four mark helpers builds attrs shaped as {"flags": {key: value}}. Here the key
     * is "flagged" and the value false.
     */
    private fun markAsUnRedFlag(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        val flags = HashMap<String, Any?>()
        val params = HashMap<String, Any?>()
        params["flags"] = flags
        flags["flagged"] = false

        spliceMarkData(bean, selectMessageList, params)
    }

    private fun markAsRedFlag(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        val flags = HashMap<String, Any?>()
        val params = HashMap<String, Any?>()
        params["flags"] = flags
        flags["flagged"] = true

        spliceMarkData(bean, selectMessageList, params)
    }

    /**
     * Gives attrs {"flags": {"read": true}}.
     */
    private fun markAsRead(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        val flags = HashMap<String, Any?>()
        val params = HashMap<String, Any?>()
        params["flags"] = flags
        flags["read"] = true

        spliceMarkData(bean, selectMessageList, params)
    }

    private fun markAsUnread(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        val flags = HashMap<String, Any?>()
        val params = HashMap<String, Any?>()
        params["flags"] = flags
        flags["read"] = false

        spliceMarkData(bean, selectMessageList, params)
    }

    /**
     * Wraps the attrs with a copy of the selected ids. For example, ids a and b with markAsRead
     * give {"attrs": {"flags": {"read": true}}, "ids": ["a","b"]}. selectedIds is a HashSet, so
     * the id order is not fixed.
     */
    private fun spliceMarkData(bean: DialogBean, selectMessageList: List<MessageInfo>?, attrs: Map<String, Any?>) {
        val list = ArrayList<String>()
        list.addAll(mMessageListAdapter.selectedIds)

        val params = HashMap<String, Any?>()
        params["attrs"] = attrs as Any?
        params["ids"] = list as Any?
        markSelectMessage(params, selectMessageList, bean.tag)
    }

    /**
     * No spinner is shown and manager mode is kept. On success each selected message still in the
     * adapter gets its local flag changed and its row redrawn. A read or unread change posts one
     * badge refresh per message, and other tags change nothing locally.
     */
    private fun markSelectMessage(params: Map<String, Any?>, selectMessageList: List<MessageInfo>?, tag: String?) {
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException) {
                showToast(e.msg)
            }

            override fun onSuccess(result: BaseResult?) {
                if (result != null && result.isOk && !selectMessageList.isNullOrEmpty()) {
                    selectMessageList.forEach { message ->
                        val messagePosition = mMessageListAdapter.getMessagePosition(message)
                        if (messagePosition != -1) {
                            when (tag) {
                                "make_unflaged" -> message.flags.flagged = false
                                "make_flaged" -> message.flags.flagged = true
                                "make_read" -> {
                                    message.flags.read = true
                                    RxBus.get().post(RefreshBadgeCountEvent())
                                }
                                "make_unread" -> {
                                    message.flags.read = false
                                    RxBus.get().post(RefreshBadgeCountEvent())
                                }
                                else -> {
                                }
                            }
                            mMessageListAdapter.notifyItemChanged(messagePosition)
                        }
                    }
                }
            }
        })
    }

    /**
     * Stays 0 until a folder is picked in the move dialog and is never reset afterwards.
     */
    private var currentMoveFid: Int = 0

    /**
     * The ids are read back from params on success. Success removes the rows or reloads, then
     * deletes open the undo bar and moves show the folder name. Failure and a non-ok result show
     * different toasts.
     */
    private fun moveSelectMessage(params: Map<String, Any?>, foldName: String, isDelete: Boolean) {
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException) {
                showToast("移动失败,请重试")
            }

            override fun onSuccess(result: BaseResult?) {
                if (result != null && result.isOk) {
                    val ids = params["ids"] as List<String>
                    handleAfterActionDoneLogic(ids, isDelete)

                    if (isDelete)
                        revokeDelete()
                    else
                        showMessage(foldName)
                } else {
                    showToast("操作失败,请重试")
                }
            }
        })
    }

    /**
     * An empty or null folder name shows no toast.
     */
    private fun showMessage(foldName: String?) {
        if (!TextUtils.isEmpty(foldName)) {
            showToast("邮件已移动到" + foldName)
        }
    }

    /**
     * Leaves manager mode on both the parent's title and this list, then shows the undo bar with a
     * fresh timer.
     */
    private fun revokeDelete() {
        (parentFragment as TaskFragment).revokeTitle()
        changeManagerMode(false)
        countDownTimer(false)
    }

    private var timer: CountDownTimer? = null

    /**
     * When the bar is already visible, the running timer is cancelled and no enter animation
     * replays. In both cases a new five-second timer starts, so a second delete extends the
     * window. For example, deletes at 0 s and 3 s hide the bar at 8 s.
     */
    private fun countDownTimer(close: Boolean) {
        if (close) {
            requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root)?.visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)
        } else {
            if (requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root)?.visibility == View.VISIBLE) {
                timer?.cancel()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root)?.visibility = View.VISIBLE
                startAnimation(R.anim.pop_enter_anim)
            }
            createTimer()
            timer?.start()
        }
    }

    private fun createTimer() {
        // Runs 5000 ms with 1000 ms ticks and ignores the ticks.
        timer = object : CountDownTimer(5000, 1000) {
            override fun onFinish() {
                // Returns early once the fragment's view is gone, because requireView would throw.
                if (view == null) return
                requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root)?.visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
    }

    private fun startAnimation(animRes: Int) {
        val animation = AnimationUtils.loadAnimation(mContext, animRes)
        requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root)?.startAnimation(animation)
    }

    /**
     * Called on a long press so a pending undo bar closes without undoing.
     */
    override fun hideDialogEvent() {
        if (requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root)?.visibility == View.VISIBLE) {
            timer!!.cancel()
            requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root)?.visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)
        }
    }

    /**
     * getSelectIndex gives the adapter positions of the ids, and with none nothing happens. A
     * delete, or a move to Deleted, Draft, Trash or Virus, removes the rows locally. Every other
     * move reloads the list from index 0.
     */
    private fun handleAfterActionDoneLogic(ids: List<String>, isDeleteAction: Boolean) {
        val selectIndex = mMessageListAdapter.getSelectIndex(ids)

        if (selectIndex.isNullOrEmpty())
            return

        if (isDeleteAction
                || currentMoveFid == EnFolderType.Deleted.id
                || currentMoveFid == EnFolderType.Draft.id
                || currentMoveFid == EnFolderType.Trash.id
                || currentMoveFid == EnFolderType.Virus.id) {

            // Computed before removal, because totalCount shrinks once the rows are removed.
            val allSelected = mMessageListAdapter.selectCount == mMessageListAdapter.totalCount
            if (!allSelected) {
                dispatchSelectMailData(0, isManagerMode)
            }

            // One row goes through adapter.remove. Several rows are removed by comparing against
            // the selected messages, and when NumberUtil.isSequence accepts the positions one
            // range from the first to the last is reported. For example, positions 3 and 5 give
            // start 3 and count 3.
            if (selectIndex.size == 1) {
                mMessageListAdapter.remove(selectIndex[0])
            } else {
                val selectedMessage = mMessageListAdapter.selectedMessage
                mMessageListAdapter.messageList!!.let {
                    it.iterator().let { iterator ->
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (selectedMessage!!.contains(next)) {
                                iterator.remove()
                            }
                        }
                    }
                }
                if (NumberUtil.isSequence(selectIndex, 1)) {
                    mMessageListAdapter.notifyItemRangeRemoved(selectIndex[0], selectIndex[selectIndex.size - 1] - selectIndex[0] + 1)
                } else {
                    mMessageListAdapter.notifyDataSetChanged()
                }
            }

            // Leaves manager mode when every row was selected.
            if (allSelected) {
                (parentFragment as TaskFragment).revokeTitle()
                changeManagerMode(false)
            }

            RxBus.get().post(RefreshDrawerFolderListEvent())
            RxBus.get().post(RefreshBadgeCountEvent())
            // An empty list triggers a reload from index 0 with currentLimit rows.
            if (mMessageListAdapter.totalCount == 0) {
                revokeRefreshList()
            }
            handlerSelectedCompletedCount()
        } else {
            revokeRefreshList()
            handlerSelectedCompletedCount()
        }
    }

    private fun handlerSelectedCompletedCount() {
        (parentFragment as TaskFragment).handlerSelectedCompletedCount(mMessageListAdapter.selectCount
                , mMessageListAdapter.totalCount)
    }

    private fun dispatchSelectMailData(selectMailCount: Int, isManagerMode: Boolean) {
        (parentFragment as TaskFragment).dispatchSelectMailData(selectMailCount, isManagerMode)
    }

    /**
     * Resets only the cursor; limit keeps any value a reload after an action gave it.
     */
    private fun refreshList() {
        showLoading(false)
        lastIndex = 0
        getMessageList()
    }

    /**
     * Keeps lastIndex from the last full page, so the request continues where that page ended.
     */
    private fun loadMoreData() {
        showLoading(false)
        getMessageList()
    }

    /**
     * The result branch depends on the refresh layout's state at response time. The callbacks look
     * up views with requireView, so the fragment's view is expected to exist when the response
     * arrives.
     */
    private fun getMessageList() {
        val fidsParams = helper.getFidsParams(account?.userInfo?.getEmail())
        mTeamWorkPresenter.getTeamWorkMessageList(status, type, lastIndex, limit, teamId, fidsParams, object : OnNetResultListener<TeamWorkMessageListResult> {
            override fun onSuccess(result: TeamWorkMessageListResult?) {
                hideLoading()
                val refreshLayout = requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout)
                // The non-null assertion on result throws for a null response.
                mMessageListAdapter.setTeamType(mCurrentTeamType, status, result!!.`var`.hasTeam)
                // The refresh layout's state decides whether the page replaces the list or extends
                // it. Only load-more adds the page size to currentLimit. Both refresh and plain
                // loads set currentLimit to the limit just requested.
                if (refreshLayout.isRefreshing) {
                    currentLimit = limit
                    refreshLayout.finishRefresh()
                    mMessageListAdapter.messageList?.clear()
                    mMessageListAdapter.addMessageList(result.`var`.data)
                    mMessageListAdapter.notifyDataSetChanged()
                } else if (refreshLayout.isLoading) {
                    currentLimit += result.`var`.data.size
                    refreshLayout.finishLoadMore()
                    mMessageListAdapter.setMessageList(result.`var`.data)
                    mMessageListAdapter.notifyDataSetChanged()
                } else {
                    currentLimit = limit
                    mMessageListAdapter.messageList?.clear()
                    mMessageListAdapter.addMessageList(result.`var`.data)
                    mMessageListAdapter.notifyDataSetChanged()
                }
                // The parent's dot is updated on any response while no load-more is pending, and
                // only for status 1. It is shown when the page has rows.
                if (!refreshLayout.isLoading) {
                    if (result.`var` != null) {
                        if (status == 1) {
                            (parentFragment as TaskFragment).showItemDot(result.`var`.data.size > 0)
                        }
                    }
                }
                // A page of 25 or more rows advances the cursor to the server's lastIndex, while a
                // shorter page tells the layout there is no more data. For example, 12 rows stop
                // load-more, and a reload of 75 rows that returns 60 still advances the cursor.
                if (result.`var` != null && result.`var`.data.size >= count) {
                    lastIndex = result.`var`.lastIndex
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }

            // A failed refresh only finishes the refresh. A failed load-more or plain load also
            // clears the parent's dot.
            override fun onFailure(e: CustomException?) {
                hideLoading()
                val refreshLayout = requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout)
                if (refreshLayout.isRefreshing)
                    refreshLayout.finishRefresh()
                else {
                    refreshLayout.finishLoadMore()
                    (parentFragment as TaskFragment).showItemDot(false)
                }
            }
        })
    }

    /**
     * Reloads only when the result's tab matches this list's status. It asks for currentLimit rows
     * from index 0 and leaves revokeSuccess unchanged.
     */
    override fun handlerActivityResult(data: HandlerActivityResultEvent?) {
        data?.let {
            if (status == data.currentTab) {
                lastIndex = 0
                this.limit = currentLimit
                getMessageList()
            }
        }
    }

    /**
     * Leaving manager mode clears every selection and selected id before the full redraw; entering
     * it reports the counts to the parent.
     */
    override fun changeManagerMode(mode: Boolean) {
        isManagerMode = mode
        mMessageListAdapter.setManagerMode(isManagerMode)

        if (isManagerMode) {
            handlerSelectedCompletedCount()
        } else {
            mMessageListAdapter.setAllSelected(false)
            mMessageListAdapter.clearSelectedIds()
        }
        mMessageListAdapter.notifyDataSetChanged()
    }

    override fun getSelectCount(): Int {
        return mMessageListAdapter.selectCount
    }

    override fun getTotalCount(): Int {
        return mMessageListAdapter.totalCount
    }

    override fun refreshListAdapter() {
        mMessageListAdapter.notifyDataSetChanged()
    }

    override fun setAllSelected(selected: Boolean) {
        mMessageListAdapter.setAllSelected(selected)
    }

    override fun getSelectedIds(): HashSet<String> {
        return mMessageListAdapter.selectedIds
    }

    override fun removeByIds(selectedIds: HashSet<String>) {
        mMessageListAdapter.removeByIds(selectedIds)
    }

    companion object {
        const val KV_IS_FIRST_CLICK = "key_is_first_click"
        /**
         * Page size: the first request's limit and the threshold for a full page.
         */
        const val count = 25

        /**
         * Sets every key that initialize reads. The "fragment" key is not read in this class.
         */
        fun newInstance(status: Int, isShowLoading: Boolean, pushUid: String): CommonTaskFragment {
            val args = Bundle()
            args.putString("fragment", "CommonTaskFragment")
            args.putInt("status", status)
            args.putBoolean("show", isShowLoading)
            args.putString("push_uid", pushUid)
            val fragment = CommonTaskFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
