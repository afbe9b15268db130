/*
 * Shows one status's team-work messages as a paged list and runs the batch actions on them: mark,
 * tag, move and delete, with a five-second undo bar after each delete. initialize reads the
 * arguments and resolves the account and team, then builds the RecyclerView and the presenter and
 * fetches the first page. Paging state lives in lastIndex, limit and currentLimit; currentLimit
 * lets any full reload fetch, in one request, as many rows as were on screen. Selection and the
 * id-to-folder records live in the adapter. The parent WeeklyFragment sends action events into
 * teamWorkManagerActionChanged and is called back through casts of parentFragment for titles,
 * counts and manager mode. ids carries the last deleted ids from a delete to revoke.
 */
package com.tortatix.module.discovery.teamwork.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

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

import kotlinx.android.synthetic.main.discovery_fragment_wait_approve.*

class CommonWeeklyFragment() : CommonTeamWorkFragment(), CommonTeamWorkOperateListener {

    // Sent with every list fetch and with readAll; it keeps 0 when the "status" argument is
    // absent.
    private var status = 0
    // When true, initialize shows the loading state before the first fetch; it comes from the
    // "show" argument.
    private var mWeeklyShowLoading = false

    // Ids of the messages in the latest delete, set by action 2; revoke walks this list to send
    // each message back to its recorded folder.
    var ids: List<String>? = null

    // Created in initialize; each network call in this class goes through it, so nothing may call
    // the presenter before initialize has run.
    private lateinit var mTeamWorkPresenter: TeamWorkPresenter

    // A new timer is built by createTimer each time the undo bar is shown, and it stays null until
    // the first delete. The bar is made visible only in countDownTimer, right before a timer is
    // created, so hideDialogEvent's timer!! runs only after one exists.
    private var timer: CountDownTimer? = null
    // Target folder of the last move chosen in the move dialog. handleAfterActionDoneLogic uses it
    // to choose between reloading and removing rows, and an already-handled move event reuses
    // whatever value it holds from before.
    private var currentMoveFid = 0

    // 协同类型
    private var mCurrentTeamType = 3
    // Passed as the type of both the list fetch and readAll; nothing in this class changes it from
    // 3.
    private var type = 3
    // Paging cursor sent with each fetch. It advances only when a page holds at least count items,
    // and it goes back to 0 on pull-to-refresh, revokeRefreshList and handlerActivityResult.
    private var lastIndex = 0

    // 每页默认加载25封邮件
    private var limit = 25
    // Rows currently loaded, so a full reload can ask for all of them at once. Example: the first
    // page sets it to 25, a load-more returning 25 raises it to 50, and revokeRefreshList then
    // sets limit to 50 and fetches from index 0, so one request brings all 50 rows back. limit
    // keeps that value afterwards, so later pages also ask for 50.
    private var currentLimit = 25


    // 批量操作相关属性
    private var moveDialog: MessageListBottomSheetDialog? = null
    // Changed only through changeManagerMode; handlerClickItem reads it to choose between toggling
    // a row's selection and opening the message.
    private var isManagerMode: Boolean = false

    // Builds the menu items for the mark and move dialogs and the fids parameter for fetches and
    // readAll.
    private lateinit var helper: TeamWorkMessageHelper

    // Resolved in initialize from the push uid, or else the default account; it also supplies the
    // email used for the fids parameter.
    private var account: Account? = null
    // Read from the account's team info in initialize and sent with fetches and readAll.
    private var teamId = 0

    // Holds the list rows and all selection state: selectedIds, the id-to-folder map used by
    // revoke, and the ids of deleted rows.
    private var mMessageListAdapter = CommonTeamWorkMessageListAdapter()

    // Uid taken from the "push_uid" argument, or else the account's uid; it is passed to the draft
    // editor.
    private var mPushUid = ""

    // A fresh mark dialog is built each time action 1 runs with a selection.
    private var dialog: MessageListBottomSheetDialog? = null
    // 是否撤销成功
    var revokeSuccess: Boolean = false

    // Both layout getters return the same layout.
    override fun getLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    // Same layout as getLayoutId.
    override fun getChildLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    // Arguments are read first, because the account and team id depend on them and the presenter
    // needs the account. The list is fetched before initListener runs, so the first response finds
    // the layout neither refreshing nor loading and takes the plain-load branch.
    override fun initialize(view: View?) {
        // Expects arguments to be set, as newInstance does with all three keys; the !! throws when
        // they are null.
        if (arguments?.containsKey("status")!!) {
            status = arguments?.getInt("status")!!
        }
        // Only turns the initial loading state on; the fetch itself runs either way.
        if (arguments?.containsKey("show")!!) {
            mWeeklyShowLoading = arguments?.getBoolean("show")!!
        }
        // A uid unknown to AccountStore leaves account null, and the default account is used
        // below.
        if (arguments != null && arguments?.containsKey("push_uid")!!) {
            mPushUid = arguments?.getString("push_uid")!!
            account = AccountStore.getAccountByUid(mPushUid)
        }

        // 没有指定账户时使用默认账户
        if (account == null) {
            // Used whenever no account matched the push uid.
            account = AccountStore.getDefaultAccount()
        }
        // An empty push uid, for example newInstance called with "", is replaced by the resolved
        // account's uid; after that the team id is read from the account, which must carry team
        // info.
        if (mPushUid.isEmpty()) {
            // 默认账号信息初始化
            mPushUid = account?.userInfo?.uid!!
        }

        // 默认账号信息初始化
        teamId = account?.teamInfo?.teamId!!

        // The helper is built here, after the account is known and before the first
        // getMessageList, which uses it.
        helper = TeamWorkMessageHelper()

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        val itemAnimator = DefaultItemAnimator()
        // Gives the animation for a single row removal done through mMessageListAdapter.remove in
        // handleAfterActionDoneLogic.
        itemAnimator.removeDuration = 300
        recyclerView.itemAnimator = itemAnimator
        recyclerView.adapter = mMessageListAdapter
        refreshLayout.setReboundDuration(50)

        // Requests share the base fragment's mCompositeSubscription and are bound to the resolved
        // account.
        mTeamWorkPresenter = TeamWorkPresenter(mCompositeSubscription, mContext, account)

        if (mWeeklyShowLoading) {
            showLoading(false)
        }

        getMessageList()
        initListener()
    }

    private fun initListener() {
        // Both gestures check connectivity first. When offline they finish the gesture themselves,
        // because no response will come to end it.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    // refreshList resets the cursor to the first page; loadMoreData keeps the
                    // cursor and asks for the next page.
                    refreshList()
                } else {
                    showToast("网络未连接")
                    refreshLayout.finishRefresh()
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (NetworkUtil.isNetworkConnected(mContext)) {
                    loadMoreData()
                } else {
                    showToast("网络未连接")
                    refreshLayout.finishLoadMore()
                }
            }
        })

        // A long press enters manager mode through the parent, which must be a WeeklyFragment for
        // the cast to hold. It then selects the pressed row and records the row's folder.
        mMessageListAdapter.setOnMessageLongClickListener(object :
            CommonTeamWorkMessageListAdapter.OnMessageLongClickListener {
            override fun onLongMessageItemClick(message: MessageInfo?, position: Int): Boolean {
                (parentFragment as WeeklyFragment).changeManagerMode(true)
                message!!.selected = true
                mMessageListAdapter.selectedIds.add(message.id)
                // The folder recorded for this id is the target that revoke uses if the message is
                // later deleted and the delete is undone.
                mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.messageList!![position].fid!!, message.id)
                // 隐藏正在撤销的Dialog
                hideDialogEvent()
                // The header count comes from the adapter's selectCount, which now includes this
                // row.
                dispatchSelectMailData(mMessageListAdapter.selectCount, true)
                handlerSelectedCompletedCount()
                return true
            }
        })

        mMessageListAdapter.setOnMessageItemClickListener(object :
            CommonTeamWorkMessageListAdapter.OnMessageItemClickListener {
            override fun onMessageItemClick(message: MessageInfo?, position: Int) {
                handlerClickItem(message, position)
            }
        })

        // Tapping a row's select control only refreshes the selected and total counts shown by the
        // parent.
        mMessageListAdapter.setOnSelectListener(object : CommonTeamWorkMessageListAdapter.OnElementClickListener {
            override fun onElementClick(message: MessageInfo?, position: Int) {
                handlerSelectedCompletedCount()
            }
        })

        mMessageListAdapter.setOnItemOpenTeamClickListener(object :
            CommonTeamWorkMessageListAdapter.OnItemOpenTeamClickListener {
            override fun openTeam() {
                // 跳转到开启协同界面
                ARouter.getInstance().build("/user/createTeamActivity")
                    .navigation(mContext)
            }
        })

        // A tap on undo stops any running countdown and hides the bar with the exit animation,
        // then calls revoke. revoke is still called when no timer exists.
        tv_revoke.setOnClickListener {
            timer?.let {
                it.cancel()
                rl_revoke_root?.visibility = View.GONE
                this@CommonWeeklyFragment.startAnimation(R.anim.pop_exit_anim)
            }
            // 撤销操作
            revoke()
        }
    }

    /**
     * 收到协同空间刷新事件时重新拉取列表
     */
    @Subscribe
    fun refreshTeamList(event: RefreshTeamSpaceEvent) {
        // Fetches with whatever lastIndex and limit are current at that moment, without resetting
        // them.
        getMessageList()
    }

    /**
     * 撤销删除,把邮件移回原文件夹
     */
    private fun revoke() {
        // Each pass sends only the i-th id, with the folder recorded for that id as the
        // target fid. Only the callback whose index is the last one gives feedback; the others are
        // ignored, so the outcome shown depends on whichever request reports last.
        ids?.let {
            // Each id gets its own request. For example, ids [a, b] with recorded folders a→1 and
            // b→3 send {attrs:{fid:1}, ids:[a]} and then {attrs:{fid:3}, ids:[b]}.
            val size = ids!!.size
            for (i in 0 until size) {
                val attrs = HashMap<String, Any?>()
                // The folder comes from the adapter's selectedIdMap; an id with no entry sends a
                // null fid.
                attrs["fid"] = mMessageListAdapter.selectedIdMap[ids!![i]]

                val params = HashMap<String, Any>()
                params["attrs"] = attrs
                params["ids"] = listOf(ids!![i])

                // Called once per id, before each request.
                showLoading(false)
                mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
                    override fun onFailure(e: CustomException) {
                        // The index check compares with the list's current size, so only the last
                        // id's callback reports anything.
                        if (i == ids!!.size - 1) {
                            revokeSuccess=false
                            showToast("撤销失败,请重试")
                            hideLoading()
                        }
                    }

                    override fun onSuccess(result: BaseResult?) {
                        if (result != null && result.isOk) {
                            if (i == ids!!.size - 1) {
                                RxBus.get().post(RefreshDrawerFolderListEvent())
                                RxBus.get().post(RefreshBadgeCountEvent())
                                // Reloads every loaded row from index 0 and sets revokeSuccess, so
                                // restored messages reappear in place.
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
     * 撤销成功刷新列表
     */
    internal fun revokeRefreshList() {

        // Shared full reload, also used after a successful readAll and when the list becomes
        // empty. It fetches currentLimit rows from the start, so the list keeps its length.
        showLoading(false)
        lastIndex = 0
        // Lets the next plain row tap clear the folder and delete records left over from the
        // undone delete.
        revokeSuccess = true
        limit = currentLimit
        getMessageList()
    }

    /**
     * 处理RecyclerView的Item点击事件
     * @param message MessageInfo?
     * @param position Int
     */
    private fun handlerClickItem(message: MessageInfo?, position: Int) {
        // In manager mode a tap toggles selection. The row's selected flag, selectedIds and the
        // folder record change together, so all three stay in step.
        if (isManagerMode) {
            message!!.selected = !message.selected

            if (mMessageListAdapter.selectedIds.contains(message.id)) {
                mMessageListAdapter.selectedIds.remove(message.id)
                // Dropping the id also drops its folder record, so revoke no longer sees it.
                mMessageListAdapter.removeId(message.id)
            } else {
                mMessageListAdapter.selectedIds.add(message.id)
                mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.messageList!![position].fid!!, message.id)
            }

            handlerSelectedCompletedCount()
            // The "checkbox" payload lets the adapter redraw only that part of the row.
            mMessageListAdapter.notifyItemChanged(position, "checkbox")
            dispatchSelectMailData(mMessageListAdapter.selectCount, true)
        } else {
            // 撤销成功后清除已记录的选中和删除信息
            if (revokeSuccess) {
                mMessageListAdapter.clearSelectedFoldId()
                mMessageListAdapter.clearDeleteIds()
                mMessageListAdapter.notifyDataSetChanged()
            }
            // Drafts open in an editor rather than the reader: team report drafts go to the weekly
            // report screen, all others go to compose.
            if (message != null && EnFolderType.Draft.id.toLong() == message.fid) {
                var routeUrl = ""
                routeUrl = if (message.isTeamReportMail()) {
                    "/cooperate/cooperateWeeklyReportActivity"
                } else {
                    "/mail/composeMessageActivity"
                }
                ARouter.getInstance().build(routeUrl)
                    .withString("uid", mPushUid)
                    .withSerializable("msg_info", message)
                    .withString("msg_action", "msg_draft")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(context)
            } else {
                // Only rows of viewType 0 are collected, in list order, and passed as msg_list
                // together with the opened message.
                val messageList = mMessageListAdapter.messageList
                val messageIds = ArrayList<String>()

                for (i in messageList!!.indices) {
                    val messageInfo = messageList[i]
                    if (messageInfo.viewType == 0) {
                        messageIds.add(messageInfo.id)
                    }
                }

                // The row is marked read on the device and redrawn before the reader opens.
                if (message?.flags?.isRead() == false) {
                    message?.flags?.setRead(true)
                    // 刷新单个条目
                    mMessageListAdapter.notifyItemChanged(position)
                }
                ARouter.getInstance().build("/mail/readThreadActivity")
                    .withSerializable("id", message!!.id)
                    .withSerializable("msg_info", message)
                    .withSerializable("from_receive_list", true)
                    .withSerializable("is_thread_mode", false)
                    .withSerializable("msg_list", messageIds)
                    .withSerializable("push_msg", (parentFragment as WeeklyFragment).pushMsg)
                    .navigation(context)
            }
        }
    }


    // actionType 1 marks, 2 deletes and 3 moves; any other value does nothing.
    override fun teamWorkManagerActionChanged(event: TeamWorkManagerActionEvent) {
        when (event.actionType) {
            // 处理标记为的逻辑
            1 -> {
                val selectMessageList = mMessageListAdapter.selectedMessage
                // A null selection counts as empty and leads to the mark-all-read branch.
                val size = selectMessageList?.size ?: 0
                if (size > 0) {
                    // 有选中邮件时弹出标记菜单
                    val list = helper.createMarkMessageDialogMenuItems(selectMessageList)
                    dialog = MessageListBottomSheetDialog(activity!!)
                    if (dialog!!.isShowing) {
                        return
                    }
                    dialog?.setContentViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    dialog?.setData(list)
                        ?.setDialogTitle(getString(R.string.mark_as))
                        ?.setOnClickListener {
                            // The handler gets the selection captured when the dialog opened, not
                            // the selection at the time of the tap.
                            onMarkDialogItemClicked(it, selectMessageList)
                            dialog?.dismiss()
                        }
                        ?.show()
                } else {
                    // 如果没有选中任何邮件,就标记全部已读
                    showLoading(false)
                    // With nothing selected, every message for this type, status and team is
                    // marked read on the server.
                    val fidsParams = helper.getFidsParams(account?.userInfo?.getEmail())
                    mTeamWorkPresenter.readAll(type, status, teamId, fidsParams, object : OnNetResultListener<DiscoveryReadAllResult> {
                        override fun onSuccess(result: DiscoveryReadAllResult?) {
                            // A true var triggers the full reload, which keeps the loading state
                            // up until the fetch ends; otherwise loading is simply hidden.
                            if (result?.`var`!!){
                                revokeRefreshList()
                                return
                            }
                            hideLoading()
                        }

                        override fun onFailure(e: CustomException?) {
                            hideLoading()
                            ToastManager.getInstance(mContext).showToast(e?.msg!!)
                        }
                    })
                }
            }

            // 处理删除的逻辑
            2 -> {
                // A new delete ends the state left by a successful undo, so row taps stop clearing
                // records.
                revokeSuccess = false
                // alreadyHandled means the delete already happened elsewhere, and only the rows
                // here need updating. When isRemoveCompletely is false, the first id's folder is
                // recorded and the undo bar is shown.
                if (event.alreadyHandled) {
                    // 如果是点击撤销了或者是直接删除的,都直接移除此条目
                    ids = event.ids
                    mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
                    handleAfterActionDoneLogic(event.ids, true)
                    // 点击撤销需要重新把这个条目添加到选中的集合
                    if (!event.isRemoveCompletely) {
                        mMessageListAdapter.setSelectedFoldId(event.foldId, event.ids[0])
                        revokeDelete()
                    }
                } else {
                    // Otherwise the selected ids are kept in ids for undo and moved to the Deleted
                    // folder.
                    val ids = mMessageListAdapter.selectIds
                    this.ids = ids
                    mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
                    val attrs = HashMap<String, Any>()
                    attrs["fid"] = EnFolderType.Deleted.id
                    val params = HashMap<String, Any?>()
                    params["attrs"] = attrs
                    params["ids"] = this.ids
                    // Because isDelete is true, success shows the undo bar instead of the move
                    // toast, so the folder name is not displayed.
                    moveSelectMessage(params, "已删除", true)
                }
            }

            // 处理移动的逻辑
            3 -> {
                // The rows were already moved elsewhere; the reload-or-remove choice in
                // handleAfterActionDoneLogic uses the currentMoveFid left over from the last move.
                if (event.alreadyHandled) {
                    val ids = event.ids
                    handleAfterActionDoneLogic(ids, false)
                } else {
                    val list = helper.createMoveMenuItems(account)
                    moveDialog = MessageListBottomSheetDialog(activity!!)
                    if (moveDialog!!.isShowing) {
                        return
                    }
                    moveDialog?.setData(list)
                        ?.setDialogTitle("移动至")
                        ?.setOnClickListener {
                            // Set before the request so that handleAfterActionDoneLogic sees the
                            // target folder when the success callback arrives.
                            currentMoveFid = it.id
                            val selectIds = mMessageListAdapter.selectIds

                            val attrs = HashMap<String, Any?>()
                            attrs["fid"] = it.id

                            val params = HashMap<String, Any?>()
                            params["attrs"] = attrs
                            params["ids"] = selectIds

                            // The item title is used only for the success toast.
                            moveSelectMessage(params, it.title, false)
                            moveDialog?.dismiss()
                        }
                        ?.show()
                }
            }
        }
    }

    // Routes the chosen menu tag to its action; a tag not listed here does nothing.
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
     * 标记为标签
     * @param bean DialogBean
     * @param selectMessageList List<MessageInfo>?
     */
    private fun markAsTag(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        // Gathers the union of the tags on the selected messages, with duplicates dropped by the
        // set. For example, tags [x, y] and [y] give {x, y}. It then opens tag selection with
        // request code 110.
        if (!selectMessageList.isNullOrEmpty()) {
            val set = HashSet<String>()
            for (i in selectMessageList.indices) {
                val messageInfo = selectMessageList[i]
                if (messageInfo.tag != null && messageInfo.tag.isNotEmpty()) {
                    for (j in messageInfo.tag.indices) {
                        val tag = messageInfo.tag[j]
                        set.add(tag)
                    }
                }
            }

            val list = ArrayList(set)
            // The cast expects the adapter's selectIds to be an ArrayList, as withStringArrayList
            // requires.
            val selectIds = mMessageListAdapter.selectIds as ArrayList<String>

            ARouter.getInstance().build("/mail/selectTagActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withStringArrayList("tag_list", list)
                .withStringArrayList("msg_ids", selectIds)
                .navigation(activity, 110, object : NavigationCallback {
                    // All four navigation callbacks are left empty.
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
     * 标记为消除红旗
     */
    private fun markAsUnRedFlag(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        // Builds {"flags": {"flagged": false}} for the selected ids.
        val flags = HashMap<String, Any>()
        flags["flagged"] = false

        val attrs = HashMap<String, Any>()
        attrs["flags"] = flags

        spliceMarkData(bean, selectMessageList, attrs)
    }

    /**
     * 标记为添加红旗
     */
    private fun markAsRedFlag(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        // Builds {"flags": {"flagged": true}}.
        val flags = HashMap<String, Any>()
        flags["flagged"] = true

        val attrs = HashMap<String, Any>()
        attrs["flags"] = flags

        spliceMarkData(bean, selectMessageList, attrs)
    }

    /**
     * 标记为已读
     */
    private fun markAsRead(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        // Builds {"flags": {"read": true}}.
        val flags = HashMap<String, Any>()
        flags["read"] = true

        val attrs = HashMap<String, Any>()
        attrs["flags"] = flags

        spliceMarkData(bean, selectMessageList, attrs)
    }

    /**
     * 标记为未读
     */
    private fun markAsUnread(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        // Builds {"flags": {"read": false}}.
        val flags = HashMap<String, Any>()
        flags["read"] = false

        val attrs = HashMap<String, Any>()
        attrs["flags"] = flags

        spliceMarkData(bean, selectMessageList, attrs)
    }

    /**
     * 拼接数据
     * @param bean DialogBean
     * @param selectMessageList List<MessageInfo>?
     * @param attrs Map<String, Any>
     */
    private fun spliceMarkData(bean: DialogBean, selectMessageList: List<MessageInfo>?, attrs: Map<String, Any>) {
        // The ids come from the live selectedIds set, while the message list passed on is only
        // used afterwards to update rows on the device. Example params: {"attrs": {"flags":
        // {"read": true}}, "ids": [id1, id2]}.
        val list = ArrayList<String>()
        list.addAll(mMessageListAdapter.selectedIds)

        val params = HashMap<String, Any>()
        params["attrs"] = attrs
        params["ids"] = list

        markSelectMessage(params, selectMessageList, bean.tag)
    }

    /**
     * 标记和取消标记操作
     * @param params Map<String, Any>
     * @param selectMessageList List<MessageInfo>?
     */
    private fun markSelectMessage(params: Map<String, Any>, selectMessageList: List<MessageInfo>?, tag: String?) {
        // On success, each selected message still in the list gets its flag changed on the device
        // and its row redrawn. Messages whose position is -1 are skipped.
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                if (result != null && result.isOk && !selectMessageList.isNullOrEmpty()) {
                    for (i in selectMessageList.indices) {
                        val messageInfo = selectMessageList[i]
                        val position = mMessageListAdapter.getMessagePosition(messageInfo)
                        if (-1 != position) {

                            when (tag) {
                                "make_unflaged" -> messageInfo.flags.flagged = false

                                "make_flaged" -> messageInfo.flags.flagged = true

                                "make_read" -> {
                                    messageInfo.flags.read = true
                                    // 标记为已读或者未读之后发送消息给RxBus去刷新Drawer顶层的未读数和Tab界面的未读数目
                                    RxBus.get().post(RefreshBadgeCountEvent())
                                }

                                "make_unread" -> {
                                    messageInfo.flags.read = false
                                    RxBus.get().post(RefreshBadgeCountEvent())
                                }

                            }
                            mMessageListAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }

            override fun onFailure(e: CustomException) {
                showToast(e.msg)
            }
        })
    }

    /**
     * 移动选中邮件的逻辑
     * @param params Map<String, Any?>
     * @param isDelete 是否是删除事件
     */
    private fun moveSelectMessage(params: Map<String, Any?>, foldName: String, isDelete: Boolean) {
        // On success the rows are removed or the list reloaded using the ids read back from
        // params, so the change on the device matches the ids that were sent.
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                if (result != null && result.isOk) {
                    handleAfterActionDoneLogic(params["ids"] as List<String>, isDelete)
                    if (isDelete) {
                        revokeDelete()
                    } else {
                        showMessage(foldName)
                    }
                } else {
                    showToast("操作失败,请重试")
                }
            }

            override fun onFailure(e: CustomException) {
                showToast("移动失败,请重试")
            }
        })
    }

    /**
     * 删除和移动成功之后,删除界面元素
     * @param ids List<String>
     * @param isDelete Boolean
     */
    private fun handleAfterActionDoneLogic(ids: List<String>, isDelete: Boolean) {
        // Finds the rows of the given ids; when none are in the list, nothing changes.
        val indexes = mMessageListAdapter.getSelectIndex(ids)
        if (indexes.isNullOrEmpty()) {
            return
        }

        // 重新拉取数据的逻辑
        if (!isDelete && (currentMoveFid != EnFolderType.Deleted.id && currentMoveFid != EnFolderType.Draft.id && currentMoveFid != EnFolderType.Trash.id && currentMoveFid != EnFolderType.Virus.id)) {
            // 移动到普通文件夹的情况不能直接移除条目,必须重新拉取数据
            revokeRefreshList()
            handlerSelectedCompletedCount()
            return
        }

        var isRefreshWholeLayout = false

        // When every row is selected, the parent's title must be restored; otherwise the header's
        // selected count is set to 0.
        if (mMessageListAdapter.selectCount == mMessageListAdapter.totalCount) {
            // 全选的情况需要刷新外部的大标头
            isRefreshWholeLayout = true
        } else {
            // 移动或者删除后需要清空Header选中的信息
            dispatchSelectMailData(0, isManagerMode)
        }
        // item条目移除的逻辑
        if (indexes.size == 1) {
            // 如果只操作删除一个,就单独刷新
            mMessageListAdapter.remove(indexes[0])
        } else {
            // Several rows are removed from the list by checking each one against the selected
            // messages, before the adapter is told about the change.
            val messageInfoList = mMessageListAdapter.selectedMessage
            val list = mMessageListAdapter.messageList

            val iterator = list!!.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (messageInfoList!!.contains(next)) {
                    iterator.remove()
                }
            }

            // A run of indexes is reported as one range from the first index to the last. For
            // example, indexes 3, 4, 5 give notifyItemRangeRemoved(3, 3); any other set redraws
            // the whole list.
            if (NumberUtil.isSequence(indexes, 1)) {
                // 如果是有序的列表,按照范围刷新
                val start = indexes[0]
                val end = indexes[indexes.size - 1]
                mMessageListAdapter.notifyItemRangeRemoved(start, end - start + 1)
            } else {
                mMessageListAdapter.notifyDataSetChanged()
            }
        }

        // After removing every selected row, the parent's title is restored and manager mode ends,
        // which also clears the selection.
        if (isRefreshWholeLayout) {
            // 全选时恢复标题并退出管理模式
            (parentFragment as WeeklyFragment).revokeTitle()
            changeManagerMode(false)
        }

        // 然后需要刷新到父Fragment和刷新最顶部的Drawer显示未读邮件数目
        RxBus.get().post(RefreshDrawerFolderListEvent())
        RxBus.get().post(RefreshBadgeCountEvent())
        // An emptied list is refetched from the start rather than left blank.
        if (mMessageListAdapter.totalCount == 0) {
            // 列表为空时重新拉取数据
            revokeRefreshList()
        }
        // Runs last, so the parent sees the counts after all removals.
        handlerSelectedCompletedCount()
    }

    /**
     * 处理移动成功的提示
     * @param foldName String
     */
    private fun showMessage(foldName: String?) {
        // A null or empty folder name shows no toast.
        if (!TextUtils.isEmpty(foldName)) {
            showToast("邮件已移动到$foldName")
        }
    }

    /**
     * 选择状态数目变化
     */
    private fun handlerSelectedCompletedCount() {
        (parentFragment as WeeklyFragment).handlerSelectedCompletedCount(
            mMessageListAdapter.selectCount,
            mMessageListAdapter.totalCount
        )
    }

    /**
     * 交给WeeklyFragment父控件去更新大标头的选中数量
     * @param selectMailCount Int
     */
    private fun dispatchSelectMailData(selectMailCount: Int, isManagerMode: Boolean) {
        (parentFragment as WeeklyFragment).dispatchSelectMailData(selectMailCount, isManagerMode)
    }

    /**
     * 下拉刷新重新拉取数据
     */
    private fun refreshList() {
        // 下拉刷新重新加载数据,重置当前加载的页码
        showLoading(false)
        // Resets the cursor so the response, handled in the refreshing branch, replaces the list
        // with the first page.
        lastIndex = 0
        getMessageList()
    }

    /**
     * 上拉加载更多数据
     */
    private fun loadMoreData() {
        // Keeps lastIndex, so the request continues from where the last page ended.
        showLoading(false)
        getMessageList()
    }

    /**
     * 请求服务器数据
     */
    private fun getMessageList() {
        // A single request serves first load, refresh, load-more and reload. The branch that
        // handles the response depends on the refresh layout's state when the response arrives.
        val fidsParams = helper.getFidsParams(account?.userInfo?.getEmail())
        mTeamWorkPresenter.getTeamWorkMessageList(status, type, lastIndex, limit, teamId, fidsParams,
            object : OnNetResultListener<TeamWorkMessageListResult> {
                override fun onSuccess(result: TeamWorkMessageListResult?) {
                    hideLoading()
                    if (!result!!.`var`!!.hasTeam) {
                        // 显示启动协同墙页面
                        mMessageListAdapter.setTeamType(mCurrentTeamType, status, false)
                    } else {
                        mMessageListAdapter.setTeamType(mCurrentTeamType, status, true)
                    }
                    // The layout is looked up again through the fragment's view, which must still
                    // exist when the response arrives.
                    val refreshLayout = view!!.findViewById<WMRefreshLayout>(R.id.refreshLayout)
                    if (refreshLayout.isRefreshing) {
                        // After a refresh only the first page is on screen, so the size used for
                        // later full reloads becomes the page size just requested.
                        currentLimit = limit
                        refreshLayout.finishRefresh()
                        mMessageListAdapter.messageList?.clear()
                        mMessageListAdapter.addMessageList(result.`var`!!.data!!)
                        mMessageListAdapter.notifyDataSetChanged()
                    } else if (refreshLayout.isLoading) {
                        // Load-more adds the page size to the loaded count. For example, 25
                        // already loaded plus a page of 25 gives 50.
                        currentLimit += result.`var`!!.data!!.size
                        refreshLayout.finishLoadMore()
                        mMessageListAdapter.setMessageList(result.`var`!!.data!!)
                        mMessageListAdapter.notifyDataSetChanged()
                    } else {
                        // A plain load, such as the first fetch or a reload, replaces the list,
                        // and the loaded count becomes the size that was requested.
                        currentLimit = limit
                        mMessageListAdapter.messageList?.clear()
                        mMessageListAdapter.addMessageList(result.`var`!!.data!!)
                        mMessageListAdapter.notifyDataSetChanged()
                    }
                    // Page size is checked against count (25), not against limit. For example, a
                    // page of 18 rows stops further loading, while a full page moves the cursor to
                    // the server's lastIndex.
                    if (result.`var` == null || result.`var`!!.data!!.size < count) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        lastIndex = result.`var`!!.lastIndex
                    }
                }

                // On failure the list is left as it was and only the active gesture is finished.
                override fun onFailure(e: CustomException?) {
                    hideLoading()
                    val refreshLayout = view!!.findViewById<WMRefreshLayout>(R.id.refreshLayout)
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }
            })
    }

    /**
     * 页面返回结果后重新拉取列表
     * @param data HandlerActivityResultEvent
     */
    override fun handlerActivityResult(data: HandlerActivityResultEvent?) {
        // Same full reload as revokeRefreshList, but it shows no loading state and does not set
        // revokeSuccess.
        lastIndex = 0
        limit = currentLimit
        getMessageList()
    }

    /**
     * 改变适配器的显示状态
     * @param mode Boolean
     */
    override fun changeManagerMode(mode: Boolean) {
        // Entering manager mode reports the counts to the parent; leaving it unselects every row
        // and clears selectedIds. Both paths redraw the whole list.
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

    // Reads the selected count straight from the adapter.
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

    // Returns the adapter's selectedIds property.
    override fun getSelectedIds(): HashSet<String> {
        return mMessageListAdapter.selectedIds
    }

    override fun removeByIds(selectedIds: HashSet<String>) {
        mMessageListAdapter.removeByIds(selectedIds)
    }

    /**
     * 隐藏正在展示的撤销操作
     */
    override fun hideDialogEvent() {
        // Acts only while the undo bar is visible: it stops the countdown and hides the bar.
        if (rl_revoke_root?.visibility == View.VISIBLE) {
            timer!!.cancel()
            rl_revoke_root?.visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)
        }
    }

    /**
     * 提示用户撤销点击事件
     */
    private fun revokeDelete() {
        // Leaving manager mode clears the selection, but not the folder records that revoke needs.
        // The undo bar then starts its countdown.
        val weeklyFragment = parentFragment as WeeklyFragment
        weeklyFragment.revokeTitle()
        changeManagerMode(false)
        countDownTimer(false)
    }

    /**
     * alreadyRevoked 为 true，表示已经进行了撤销操作
     * @param alreadyRevoked Boolean
     */
    private fun countDownTimer(alreadyRevoked: Boolean) {
        // With alreadyRevoked true the bar is hidden at once. With false, a bar that is already
        // visible only has its countdown restarted, without the enter animation, so back-to-back
        // deletes keep the bar up for five seconds after the last one.
        if (alreadyRevoked) {
            rl_revoke_root?.visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)
        } else {
            if (rl_revoke_root?.visibility == View.VISIBLE) {
                timer?.cancel()
            } else {
                rl_revoke_root?.visibility = View.VISIBLE
                startAnimation(R.anim.pop_enter_anim)
            }

            createTimer()
            timer?.start()
        }
    }

    /**
     * 创建计时器
     */
    private fun createTimer() {
        // Runs 5000 ms with 1000 ms ticks that do nothing; when it finishes, the bar hides with
        // the exit animation.
        timer = object : CountDownTimer(5 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                rl_revoke_root?.visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }
        }
    }

    /**
     * 开始动画
     * @param animResId Int
     */
    private fun startAnimation(animResId: Int) {
        // Loads the animation again on each call and plays it on the undo bar when the bar exists.
        val animation = AnimationUtils.loadAnimation(mContext, animResId)
        rl_revoke_root?.startAnimation(animation)
    }

    companion object {

        const val KV_IS_FIRST_CLICK = "key_is_first_click"
        /**
         * Page-size threshold that getMessageList compares with the returned rows to detect the
         * last page.
         */
        private var count = 25

        /**
         * Puts the "status", "show" and "push_uid" keys that initialize reads; initialize does not
         * read the "fragment" key.
         */
        fun newInstance(status: Int, isShowLoading: Boolean, pushUid: String): CommonWeeklyFragment {
            val bundle = Bundle()
            bundle.putString("fragment", "CommonWeeklyFragment")
            bundle.putInt("status", status)
            bundle.putBoolean("show", isShowLoading)
            bundle.putString("push_uid", pushUid)
            val commonWeeklyFragment = CommonWeeklyFragment()
            commonWeeklyFragment.arguments = bundle
            return commonWeeklyFragment
        }
    }
}
