/*
 * Shows one tab of team-work approval mail as a paged list for one account and handles refresh,
 * load-more, selection, marking, moving and deleting with a timed undo bar. initialize resolves
 * the account from the arguments, builds the helper and presenter, then calls getMessageList,
 * which every load goes through and which fills the adapter according to the refresh layout's
 * state. The adapter holds the rows and all selection state, and each change is pushed to the
 * parent fragment, which must be an ApproveFragment or the casts throw. A delete moves the
 * selected ids to the Deleted folder, removes their rows and shows the undo bar for five seconds;
 * the undo sends each id back to its recorded folder and reloads from the top.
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
import kotlinx.android.synthetic.main.discovery_fragment_wait_approve.*

/**
 * 团队办公
 * 审批邮件列表
 */
@Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")
class CommonApproveFragment : CommonTeamWorkFragment(), CommonTeamWorkOperateListener {

    // Stays 1 in this class and is only handed to setTeamType together with status and hasTeam.
    private var mCurrentTeamType = 1
    // Read from the "status" argument and sent with every list and read-all request; 1 also
    // enables the first-load spinner and the parent's red dot, and it is compared with
    // HandlerActivityResultEvent.currentTab.
    private var status = 1

    // Sent unchanged with list and read-all requests; nothing in this class reassigns it.
    private var type = 1
    // Page size of the next request and the threshold for advancing lastIndex. Refresh and
    // load-more set it to 10, while a reload after undo or an activity result sets it to
    // currentLimit so that one request brings back as many rows as were shown.
    private var limit = count
    // Server cursor for the next request. 0 restarts from the top, and it only moves when a
    // response carries at least the requested limit of items.
    private var lastIndex = 0
    // Owns the rows and every piece of selection state (selected ids, recorded folder ids, delete
    // ids) that the handlers below read and change.
    private var mMessageListAdapter = CommonTeamWorkMessageListAdapter()
    // Created in initialize; any request that runs before initialize fails because the property is
    // not yet set.
    private lateinit var mTeamWorkPresenter: TeamWorkPresenter

    // Changed only in changeManagerMode; it decides whether a tap toggles selection or opens the
    // message.
    private var isManagerMode = false
    // Taken from the "show" argument and used only to decide whether the first load shows a
    // spinner.
    private var mApprovalShowLoading = false

    // Team of the resolved account, sent with list and read-all requests.
    private var teamId = 0
    // Uid of the account whose mail is shown. It comes from "push_uid", or from the resolved
    // account when that argument is missing or empty, and it is passed to the compose and report
    // screens.
    private var mPushUid = ""
    // Account resolved from the push uid, or the default account when none matches. The presenter,
    // the folder parameters and the move menu all use it.
    private var account: Account? = null

    override fun getLayoutId(): Int = R.layout.discovery_fragment_wait_approve

    override fun getChildLayoutId(): Int = R.layout.discovery_fragment_wait_approve

    // Order matters here: arguments, then the account fallback, then teamId, then helper and
    // presenter, and only then getMessageList, because that call reads helper, presenter, teamId
    // and account. arguments!! means the fragment must be created with a bundle, as newInstance
    // does.
    override fun initialize(view: View) {
        arguments!!.let {
            if (it.containsKey("status")) {
                status = it.getInt("status")
            }
            if (it.containsKey("show")) {
                mApprovalShowLoading = it.getBoolean("show")
            }
            if (it.containsKey("push_uid")) {
                // An empty "push_uid" still passes containsKey, so mPushUid stays empty until the
                // check below fills it from whichever account was resolved.
                mPushUid = it.getString("push_uid")!!
                account = AccountStore.getAccountByUid(mPushUid)
            }
        }
        // When the uid is unknown to AccountStore, or no uid was passed, the default account is
        // used; the !! calls below require it to have user and team info.
        if (account == null) {
            account = AccountStore.getDefaultAccount()
        }
        if (mPushUid.isEmpty()) {
            mPushUid = account!!.userInfo!!.uid!!
        }
        teamId = account!!.teamInfo.teamId
        helper = TeamWorkMessageHelper()
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val itemAnimator = DefaultItemAnimator()
        // Gives row removals from remove and notifyItemRangeRemoved a 300 ms animation.
        itemAnimator.removeDuration = 300
        recyclerView.itemAnimator = itemAnimator
        recyclerView.adapter = mMessageListAdapter
        refreshLayout.setReboundDuration(50)
        mTeamWorkPresenter = TeamWorkPresenter(mCompositeSubscription, mContext, account)
        // Only the first tab (status 1) shows a spinner on its first load, and only when the
        // caller asked for it.
        if (status == 1 && mApprovalShowLoading) {
            showLoading(false)
        }
        getMessageList()
        initListener()
    }

    // Builds the folder parameters and the mark and move menus; it is assigned in initialize
    // before the first request.
    private lateinit var helper: TeamWorkMessageHelper

    private fun initListener() {
        // When offline, each branch must finish the spinner itself, otherwise the layout would
        // stay in the refreshing or loading state that getMessageList branches on.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (NetworkUtil.isNetworkConnected(mContext)) {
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
        // A long press enters manager mode through the parent and selects the pressed message. It
        // records the id together with the row's folder id, hides any undo bar, and pushes the new
        // counts to the parent.
        mMessageListAdapter.setOnMessageLongClickListener(object : CommonTeamWorkMessageListAdapter.OnMessageLongClickListener {
            override fun onLongMessageItemClick(message: MessageInfo?, position: Int): Boolean {
                (parentFragment as ApproveFragment).changeManagerMode(true)
                message!!.selected = true
                mMessageListAdapter.selectedIds.add(message.id)
                // fid!! throws for a row without a folder id; the recorded folder is what a later
                // undo sends back for this id.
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
        // A tap on the selection element only re-sends the selected and total counts to the
        // parent.
        mMessageListAdapter.setOnSelectListener(object : CommonTeamWorkMessageListAdapter.OnElementClickListener {
            override fun onElementClick(message: MessageInfo?, position: Int) {
                handlerSelectedCompletedCount()
            }
        })
        mMessageListAdapter.setOnItemOpenTeamClickListener(object : CommonTeamWorkMessageListAdapter.OnItemOpenTeamClickListener {
            override fun openTeam() {
                ARouter.getInstance().build("/user/createTeamActivity").navigation(mContext)
            }
        })

        // Tapping undo stops the countdown and hides the bar before the revoke requests go out, so
        // onFinish cannot hide it again later.
        tv_revoke.setOnClickListener {
            if (timer != null) {
                timer!!.cancel()
                rl_revoke_root?.visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }
            revoke()
        }
    }

    // Reloads with the current lastIndex and limit; this handler does not reset either one.
    @Subscribe
    fun refreshTeamList(event: RefreshTeamSpaceEvent) {
        getMessageList()
    }

    // Ids of the most recent delete, kept so that undo knows what to move back. It is set by
    // actionType 2.
    private var ids: List<String>? = null
    // Sends one request per id. Each request carries that id and the folder recorded for it.
    // Only the callback for the last id refreshes the list or reports failure; callbacks
    // for earlier ids are ignored. With ids null nothing is sent.
    private fun revoke() {
        // Example: for ids ["a","b","c"], three requests are sent and only the callback with i ==
        // 2 acts, whatever order the responses come back in. Every iteration shows the spinner,
        // and the last callback hides it, directly on failure or through the reload on success.
        ids?.forEachIndexed { i, s ->
            val attr = HashMap<String, Any?>()
            // The map allows null values, so an id with no recorded folder is put with fid null.
            attr["fid"] = mMessageListAdapter.selectedIdMap[s]
            val revokeParams = HashMap<String, Any>()
            revokeParams["attrs"] = attr
            revokeParams["ids"] = listOf(s)
            showLoading(false)
            mTeamWorkPresenter.updateMessageInfos(revokeParams, object : OnNetResultListener<BaseResult> {
                override fun onSuccess(result: BaseResult?) {
                    if (result?.isOk == true) {
                        // 请求结束，刷新列表
                        if (i == ids!!.size - 1) {
                            RxBus.get().post(RefreshDrawerFolderListEvent())
                            RxBus.get().post(RefreshBadgeCountEvent())
                            revokeRefreshList()
                        }
                    } else {
                        if (i == ids!!.size - 1) {
                            hideLoading()
                            val err = "撤销失败,请重试"
                            showToast(err)
                        }
                    }
                }

                override fun onFailure(e: CustomException) {
                    if (i == ids!!.size - 1) {
                        revokeSuccess = false
                        val err = "撤销失败,请重试"
                        showToast(err)
                        hideLoading()
                    }
                }
            })
        }
    }

    // Set true by revokeRefreshList, which also runs after read-all, after moves to ordinary
    // folders and when the list becomes empty. Set false when a delete starts or the last undo
    // request fails. While it is true, the next normal tap clears the adapter's recorded folder
    // ids and delete ids.
    private var revokeSuccess = false
    // Reloads from the top with enough rows to cover what was shown. Example: after one load-more
    // that returned 10 rows, currentLimit is 25 + 10 = 35, so the request is lastIndex 0 with
    // limit 35, and the plain-load branch keeps currentLimit at max(25, 35) = 35.
    fun revokeRefreshList() {
        showLoading(false)
        lastIndex = 0
        revokeSuccess = true
        limit = currentLimit
        getMessageList()
    }

    // In manager mode a tap toggles the message's selection and its recorded id. It then updates
    // the parent and redraws the row with the "checkbox" payload so the adapter can rebind just
    // that part. Outside manager mode the message is opened.
    private fun handlerClickItem(message: MessageInfo?, position: Int) {
        if (isManagerMode) {
            // A null message throws here, since manager mode needs one to toggle.
            message!!.selected = !message.selected
            if (mMessageListAdapter.selectedIds.contains(message.id)) {
                mMessageListAdapter.selectedIds.remove(message.id)
                mMessageListAdapter.removeId(message.id)
            } else {
                mMessageListAdapter.selectedIds.add(message.id)
                mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.messageList!![position].fid!!, message.id)
            }
            handlerSelectedCompletedCount()
            mMessageListAdapter.notifyItemChanged(position, "checkbox")
            dispatchSelectMailData(mMessageListAdapter.selectCount, true)
        } else {
            //撤回操作不清空添加的邮件id
            if (revokeSuccess) {
                mMessageListAdapter.clearSelectedFoldId()
                mMessageListAdapter.clearDeleteIds()
                mMessageListAdapter.notifyDataSetChanged()
            }
            // Drafts, recognised by a fid equal to the Draft folder id, reopen in an editor with
            // the "msg_draft" action. Team report mail goes to the weekly report screen;
            // everything else goes to compose.
            if (message != null && EnFolderType.Draft.id.toLong() == message.fid) {
                //跳转到写信页面
                val route = if (message.isTeamReportMail) {
                    //协同办公写周报
                    "/cooperate/cooperateWeeklyReportActivity"
                } else {
                    //写信
                    "/mail/composeMessageActivity"
                }
                ARouter.getInstance()
                        .build(route)
                        .withString("uid", mPushUid)
                        .withSerializable("msg_info", message)
                        .withString("msg_action", "msg_draft")
                        .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                        .navigation(context)
            } else {
                // The reader receives the ids of every row with viewType 0, in list order; rows of
                // any other view type are left out.
                val list = mMessageListAdapter.messageList!!
                val mailIds = ArrayList<String>()
                for (item in list) {
                    if (item.viewType == 0) {
                        mailIds.add(item.id)
                    }
                }
                // The read flag is set only on the local copy and the row redrawn; no request is
                // sent from here.
                message?.flags?.let {
                    if (!it.isRead) {
                        it.isRead = true
                        mMessageListAdapter.notifyItemChanged(position)
                    }
                }
                ARouter.getInstance()
                        .build("/mail/readThreadActivity")
                        .withSerializable("id", message!!.id)
                        .withSerializable("msg_info", message)
                        // 表明是从收件列表过来的
                        .withSerializable("from_receive_list", true)
                        .withSerializable("is_thread_mode", false)
                        .withSerializable("msg_list", mailIds)
                        .withSerializable("push_msg", (parentFragment as ApproveFragment).pushMsg)
                        .navigation(context)
            }
        }
    }

    /**
     * 处理管理模式下的标记、删除、移动操作
     */
    override fun teamWorkManagerActionChanged(event: TeamWorkManagerActionEvent) {
        // Action 1 marks, 2 deletes and 3 moves; any other actionType is ignored.
        when (event.actionType) {
            1 -> {
                val teamWorkMessageSelected = mMessageListAdapter.selectedMessage
                // With nothing selected, every message matching this tab's type, status, team and
                // folders is marked read on the server. A true result reloads from the top and a
                // false result only hides the spinner; the !! calls throw on a null result or null
                // var.
                if (teamWorkMessageSelected == null || teamWorkMessageSelected.isEmpty()) {
                    showLoading(false)
                    val fidsParams = helper.getFidsParams(account?.userInfo?.email)
                    mTeamWorkPresenter.readAll(this.type, this.status, this.teamId, fidsParams, object : OnNetResultListener<DiscoveryReadAllResult> {
                        override fun onFailure(e: CustomException?) {
                            hideLoading()
                            ToastManager.getInstance(mContext).showToast(e?.msg!!)
                        }

                        override fun onSuccess(result: DiscoveryReadAllResult?) {
                            if (result!!.`var`!!) {
                                revokeRefreshList()
                            } else {
                                hideLoading()
                            }
                        }
                    })
                } else {
                    // With a selection, a bottom sheet lists the mark options built from the
                    // selected messages. A click runs onMarkDialogItemClicked with the selection
                    // captured when the menu opened, then closes the dialog.
                    val list = helper.createMarkMessageDialogMenuItems(teamWorkMessageSelected)
                    dialog = MessageListBottomSheetDialog(activity!!).apply {
                        if (!isShowing) {
                            // 底部项目选择弹窗高度自适应
                            setContentViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            setData(list).setDialogTitle(getString(R.string.mark_as)).setOnClickListener { bean ->
                                onMarkDialogItemClicked(bean, teamWorkMessageSelected)
                                dialog?.dismiss()
                            }.show()
                        }
                    }
                }
            }
            2 -> {
                // Cleared so that a tap during the undo window does not wipe the folder ids
                // recorded for this delete.
                revokeSuccess = false
                // alreadyHandled means the server call has already happened, so only the list is
                // updated here. Unless the mail was removed completely, event.foldId is recorded
                // for the first id and the undo bar is started.
                if (event.alreadyHandled) {
                    ids = event.ids
                    mMessageListAdapter.setDeleteIds(event.ids)
                    handleAfterActionDoneLogic(event.ids, true)
                    if (!event.isRemoveCompletely) {
                        mMessageListAdapter.setSelectedFoldId(event.foldId!!, event.ids[0])
                        revokeDelete()
                    }
                } else {
                    // Otherwise the selected ids are moved to the Deleted folder. On success,
                    // moveSelectMessage removes their rows and starts the undo bar because
                    // isDelete is true.
                    ids = mMessageListAdapter.selectIds
                    mMessageListAdapter.setDeleteIds(ids!!)
                    val attrs = HashMap<String, Any>()
                    attrs["fid"] = EnFolderType.Deleted.id
                    val moveParams = HashMap<String, Any>()
                    moveParams["attrs"] = attrs
                    moveParams["ids"] = ids!!
                    moveSelectMessage(moveParams, "已删除", true)
                }
            }
            3 -> {
                // For an already handled move only the rows are updated. Otherwise the chosen
                // folder id is stored in currentMoveFid before the request, because
                // handleAfterActionDoneLogic reads it to choose between reloading and removing
                // rows.
                if (event.alreadyHandled) {
                    handleAfterActionDoneLogic(event.ids, false)
                } else {
                    //取出移动menu弹窗
                    val menuItems = helper.createMoveMenuItems(account)
                    moveDialog = MessageListBottomSheetDialog(activity!!)
                    moveDialog!!.apply {
                        if (!isShowing) {
                            moveDialog!!.setData(menuItems)
                                    .setDialogTitle("移动至")
                                    .setOnClickListener {
                                        currentMoveFid = it.id
                                        val forwardSelectedId = mMessageListAdapter.selectIds
                                        //封装请求参数
                                        val attrs = HashMap<String, Any>()
                                        attrs["fid"] = it.id
                                        val moveParams = HashMap<String, Any>()
                                        moveParams["attrs"] = attrs
                                        moveParams["ids"] = forwardSelectedId!!
                                        moveSelectMessage(moveParams, it.title, false)
                                        moveDialog?.dismiss()
                                    }
                                    .show()
                        }
                    }
                }
            }
        }
    }

    private var moveDialog: MessageListBottomSheetDialog? = null
    private var dialog: MessageListBottomSheetDialog? = null
    // The tag strings must match those built into the menu and those checked in markSelectMessage;
    // an unknown tag does nothing.
    private fun onMarkDialogItemClicked(bean: DialogBean, selectMessageList: List<MessageInfo>) {
        if (bean.tag == "make_unread") {
            markAsUnread(bean, selectMessageList)
        } else if (bean.tag == "make_read") {
            markAsRead(bean, selectMessageList)
        } else if (bean.tag == "make_flaged") {
            markAsRedFlag(bean, selectMessageList)
        } else if (bean.tag == "make_unflaged") {
            markAsUnRedFlag(bean, selectMessageList)
        } else if (bean.tag == "make_tag") {
            markAsTag(bean, selectMessageList)
        }
    }

    companion object {
        const val KV_IS_FIRST_CLICK = "key_is_first_click"
        /**
         * Page size of the first load.
         */
        const val count = 25

        /**
         * The keys written here ("status", "show", "push_uid") are the ones initialize reads;
         * "fragment" is not read in this class.
         */
        fun newInstance(status: Int, isShowLoading: Boolean, pushUid: String): CommonApproveFragment {
            val fragment = CommonApproveFragment()
            val bundle = Bundle()
            bundle.putString("fragment", "CommonApproveFragment")
            bundle.putInt("status", status)
            bundle.putBoolean("show", isShowLoading)
            bundle.putString("push_uid", pushUid)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * 设置标记所有信息
     */
    private fun markAsTag(bean: DialogBean, selectMessageList: List<MessageInfo>?) {
        // Collects the union of the selected messages' tags, with duplicates removed. Example: {a,
        // b} and {b, c} give a, b, c in no fixed order. The tag screen opens with request code
        // 110. The cast needs the adapter's selectIds to be an ArrayList, and any other List type
        // throws.
        if (selectMessageList == null || selectMessageList.isEmpty()) return
        val tagList = HashSet<String>()
        selectMessageList.forEach {
            if (it.tag != null && it.tag.isNotEmpty()) {
                for (tagStr in it.tag) {
                    tagList.add(tagStr)
                }
            }
        }

        val selectedTagList = ArrayList<String>(tagList)
        val selectIds = mMessageListAdapter.selectIds as ArrayList<String>
        ARouter.getInstance().build("/mail/selectTagActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withStringArrayList("tag_list", selectedTagList)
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

    // The four mark helpers differ only in the single flag they put, building {"flags": {key:
    // value}} for spliceMarkData.
    private fun markAsUnRedFlag(bean: DialogBean, selectMessageList: List<MessageInfo>) {
        val flags = HashMap<String, Any>()
        flags["flagged"] = false
        val attrs = HashMap<String, Any>()
        attrs["flags"] = flags
        spliceMarkData(bean, selectMessageList, attrs)
    }

    private fun markAsRedFlag(bean: DialogBean, selectMessageList: List<MessageInfo>) {
        val flags = HashMap<String, Any>()
        flags["flagged"] = true
        val attrs = HashMap<String, Any>()
        attrs["flags"] = flags
        spliceMarkData(bean, selectMessageList, attrs)
    }

    private fun markAsRead(bean: DialogBean, selectMessageList: List<MessageInfo>) {
        val flags = HashMap<String, Any>()
        flags["read"] = true
        val attrs = HashMap<String, Any>()
        attrs["flags"] = flags
        spliceMarkData(bean, selectMessageList, attrs)
    }

    private fun markAsUnread(bean: DialogBean, selectMessageList: List<MessageInfo>) {
        val flags = HashMap<String, Any>()
        flags["read"] = false
        val attrs = HashMap<String, Any>()
        attrs["flags"] = flags
        spliceMarkData(bean, selectMessageList, attrs)
    }

    /**
     * 标记发送的参数
     */
    private fun spliceMarkData(bean: DialogBean, selectMessageList: List<MessageInfo>, attrs: HashMap<String, Any>) {
        // The selected ids are copied into a new list, so later selection changes do not alter the
        // request body.
        val forwardSelectedId = ArrayList<String>()
        forwardSelectedId.addAll(mMessageListAdapter.selectedIds)
        val updateParams = HashMap<String, Any>()
        updateParams["attrs"] = attrs
        updateParams["ids"] = forwardSelectedId
        markSelectMessage(updateParams, selectMessageList, bean.tag)
    }

    /**
     * 标记接口请求
     */
    private fun markSelectMessage(updateParams: HashMap<String, Any>, selectMessageList: List<MessageInfo>?, tag: String?) {
        //标记接口请求
        mTeamWorkPresenter.updateMessageInfos(updateParams, object : OnNetResultListener<BaseResult> {
            // On an ok result, only messages still found in the adapter (position not -1) get
            // their local flags changed and their rows redrawn. Read and unread post one badge
            // refresh per message. A tag of "make_tag" changes nothing here.
            override fun onSuccess(result: BaseResult?) {
                if (result?.isOk != true) {
                    showToast("操作失败,请重试")
                    return
                }
                if (selectMessageList == null || selectMessageList.isEmpty()) {
                    return
                }
                selectMessageList.forEach {
                    val position = mMessageListAdapter.getMessagePosition(it)
                    if (position != -1) {
                        when (tag) {
                            "make_unflaged" -> {
                                it.flags.flagged = false
                            }
                            "make_flaged" -> {
                                it.flags.flagged = true
                            }
                            "make_read" -> {
                                it.flags.read = true
                                RxBus.get().post(RefreshBadgeCountEvent())
                            }
                            "make_unread" -> {
                                it.flags.read = false
                                RxBus.get().post(RefreshBadgeCountEvent())
                            }
                        }
                        mMessageListAdapter.notifyItemChanged(position)
                    }
                }
            }

            override fun onFailure(e: CustomException) {
                showToast(e.msg)
            }
        })
    }

    /**
     * 扔到垃圾箱、移动
     */
    private fun moveSelectMessage(moveParams: HashMap<String, Any>, name: String, isDelete: Boolean) {
        //发送移动请求
        mTeamWorkPresenter.updateMessageInfos(moveParams, object : OnNetResultListener<BaseResult> {
            // On an ok result, the rows for the ids sent are removed. A delete then starts the
            // undo bar, while a move shows the folder name. A not-ok result or a failure only
            // shows a toast and leaves the selection as it was.
            override fun onSuccess(result: BaseResult?) {
                val isOk = result?.isOk
                if (isOk == true) {
                    // 请求成功
                    @Suppress("UNCHECKED_CAST")
                    handleAfterActionDoneLogic(moveParams["ids"] as List<String>, isDelete)
                    if (isDelete) {
                        //撤回操作
                        revokeDelete()
                    } else {
                        //其他操作
                        showMessage(name)
                    }
                } else {
                    showToast("操作失败,请重试")
                }
            }

            override fun onFailure(e: CustomException) {
                val errMessage = "移动失败,请重试"
                showToast(errMessage)
            }
        })
    }

    // Nothing is shown when the folder name is null or empty.
    private fun showMessage(msg: String) {
        if (TextUtils.isEmpty(msg)) {
            return
        }
        showToast("邮件已移动到$msg")
    }

    // Folder id last picked in the move menu, 0 until then; it is read only when isDelete is
    // false.
    private var currentMoveFid = 0

    /**
     * 撤回控制
     */
    private fun revokeDelete() {
        (parentFragment as ApproveFragment).revokeTitle()
        // Leaving manager mode clears the adapter's selection; the undo bar then starts its
        // five-second countdown.
        changeManagerMode(false)
        countDownTimer(false)
    }

    /**
     * 控制撤销栏的显示与倒计时
     * @param refresh 为 true 时直接隐藏撤销栏
     */
    private fun countDownTimer(refresh: Boolean) {
        // If the bar is already visible, as with a second delete within five seconds, the running
        // timer is cancelled and the bar stays without replaying the enter animation. Either way a
        // new timer is created and started, so the countdown restarts from five seconds.
        if (refresh) {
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

    private var timer: CountDownTimer? = null
    /**
     * 创建倒计时
     */
    private fun createTimer() {
        // Runs 5000 ms and ticks every 1000 ms; the ticks are ignored, and onFinish hides the bar
        // with the exit animation.
        timer = object : CountDownTimer(5000, 1000) {
            override fun onFinish() {
                rl_revoke_root?.visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }

            override fun onTick(millisUntilFinished: Long) {
            }

        }
    }

    /**
     * 展示动画
     */
    private fun startAnimation(anim: Int) {
        // The animation is loaded again on every call; the ?. skips it when the bar view is null.
        val startAnim = AnimationUtils.loadAnimation(mContext, anim)
        rl_revoke_root?.startAnimation(startAnim)
    }

    override fun hideDialogEvent() {
        if (rl_revoke_root?.visibility == View.VISIBLE) {
            // The bar only becomes visible in countDownTimer, which then creates a timer, so timer
            // is set whenever this branch runs.
            timer!!.cancel()
            rl_revoke_root?.visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)
        }
    }

    /**
     * 根据移动请求完成之后处理
     */
    private fun handleAfterActionDoneLogic(ids: List<String>, isDelete: Boolean) {
        // Nothing happens when none of the ids maps to a row index. A move to any folder other
        // than Deleted, Draft, Trash or Virus reloads from the top instead of removing rows one by
        // one.
        val selectIndexList = mMessageListAdapter.getSelectIndex(ids) ?: return
        if (selectIndexList.isEmpty()) return
        val isSelectedAll: Boolean
        if (!isDelete && currentMoveFid != EnFolderType.Deleted.id && currentMoveFid != EnFolderType.Draft.id && currentMoveFid != EnFolderType.Trash.id && currentMoveFid != EnFolderType.Virus.id) {
            // 移动到普通文件夹时直接刷新列表
            revokeRefreshList()
            handlerSelectedCompletedCount()
            return
        } else {
            // Computed before any row is removed. If not every row was selected, the parent is
            // told that none are selected while manager mode stays on.
            isSelectedAll = mMessageListAdapter.selectCount == mMessageListAdapter.totalCount
            if (!isSelectedAll) {
                dispatchSelectMailData(0, isManagerMode)
            }
        }
        // One index is removed through the adapter. For several, every message in the adapter's
        // selected list is removed from messageList, and a null selected list throws.
        if (selectIndexList.size == 1) {
            mMessageListAdapter.remove(selectIndexList[0])
        } else {
            val selectedMessage = mMessageListAdapter.selectedMessage
            val iterator = mMessageListAdapter.messageList!!.iterator()
            while (iterator.hasNext()) {
                if (selectedMessage?.contains(iterator.next())!!) {
                    iterator.remove()
                }
            }
            // When NumberUtil.isSequence(selectIndexList, 1) holds, the removal is reported as one
            // range. Example: [3, 4, 5] gives start 3 and itemCount 5 - 3 + 1 = 3; otherwise the
            // whole list is redrawn.
            if (NumberUtil.isSequence(selectIndexList, 1)) {
                val start = selectIndexList[0]
                val itemCount = selectIndexList[selectIndexList.size - 1] - start + 1
                mMessageListAdapter.notifyItemRangeRemoved(selectIndexList[0], itemCount)
            } else {
                mMessageListAdapter.notifyDataSetChanged()
            }
        }

        // When every row was selected, the parent's title is restored and manager mode ends, which
        // also clears the selection.
        if (isSelectedAll) {
            (parentFragment as ApproveFragment).revokeTitle()
            changeManagerMode(false)
        }

        RxBus.get().post(RefreshDrawerFolderListEvent())
        RxBus.get().post(RefreshBadgeCountEvent())

        // An emptied list triggers a reload from the top, so the next page can fill the screen.
        if(mMessageListAdapter.totalCount==0)revokeRefreshList()
        handlerSelectedCompletedCount()
    }

    /**
     * 更新选中完成数量
     */
    private fun handlerSelectedCompletedCount() {
        (parentFragment as ApproveFragment).handlerSelectedCompletedCount(mMessageListAdapter.selectCount, mMessageListAdapter.totalCount)
    }

    private fun dispatchSelectMailData(selectMailCount: Int, isManagerMode: Boolean) {
        (parentFragment as ApproveFragment).dispatchSelectMailData(selectMailCount, isManagerMode)
    }

    /**
     * 刷新邮件
     */
    private fun refreshList() {
        // Refresh asks for 10 rows from the top, but a successful refresh still sets currentLimit
        // to 25.
        showLoading(false)
        lastIndex = 0
        limit = 10
        getMessageList()
    }

    /**
     * 加载更多邮件
     */
    private fun loadMoreData() {
        // lastIndex is kept, so the next 10 rows follow the last cursor, and the getMessageList
        // branch for isLoading adds them through setMessageList.
        limit = 10
        showLoading(false)
        getMessageList()
    }

    // Row count that a reload from the top should request. It is reset to 25 on refresh, set to at
    // least 25 on a plain load, and grown by the page size on load-more.
    private var currentLimit = count
    /**
     * 请求邮件列表数据
     */
    private fun getMessageList() {
        val fidsParams = helper.getFidsParams(account?.userInfo?.email)
        mTeamWorkPresenter.getTeamWorkMessageList(this.status, this.type, lastIndex, limit, teamId, fidsParams, object : OnNetResultListener<TeamWorkMessageListResult> {
            override fun onSuccess(result: TeamWorkMessageListResult?) {
                // result?.var!! throws when the result or its var is null, after the spinner has
                // already been hidden.
                hideLoading()
                val hasTeam = result?.`var`!!.hasTeam
                mMessageListAdapter.setTeamType(mCurrentTeamType, status, hasTeam)
                // The branch follows the refresh layout's state. Refresh replaces the list and
                // resets currentLimit to 25; a plain load replaces it and sets currentLimit to the
                // requested limit, at least 25. Load-more hands the page to
                // setMessageList and grows currentLimit by the page size.
                if (refreshLayout.isRefreshing) {
                    currentLimit = count
                    refreshLayout.finishRefresh()
                    mMessageListAdapter.messageList?.clear()
                    mMessageListAdapter.addMessageList(result?.`var`!!.data!!)
                    mMessageListAdapter.notifyDataSetChanged()
                } else if (refreshLayout.isLoading) {
                    currentLimit += result?.`var`!!.data!!.size
                    refreshLayout.finishLoadMore()
                    mMessageListAdapter.setMessageList(result?.`var`!!.data!!)
                    mMessageListAdapter.notifyDataSetChanged()
                } else {
                    currentLimit = maxOf(count, limit)
                    mMessageListAdapter.messageList?.clear()
                    mMessageListAdapter.addMessageList(result?.`var`!!.data!!)
                    mMessageListAdapter.notifyDataSetChanged()
                }
                if (!refreshLayout.isLoading) {
                    //待办已读红点显示
                    if (result?.`var` != null && status == 1) {
                        // Only tab 1 and only non-load-more responses update the parent's red dot:
                        // a non-empty page shows it and an empty page hides it.
                        if (result!!.`var`!!.data!!.size > 0) {
                            (parentFragment as ApproveFragment).showItemDot(true)
                        } else {
                            (parentFragment as ApproveFragment).showItemDot(false)
                        }
                    }
                }
                // The cursor only advances when the page holds at least the requested limit of
                // items. A shorter page ends load-more for this list.
                if (result?.`var` != null && result!!.`var`!!.data!!.size >= limit) {
                    // Example: with limit 10, a page of 10 rows moves lastIndex to the server's
                    // value, while a page of 7 leaves it unchanged and ends load-more.
                    lastIndex = result.`var`!!.lastIndex!!
                } else {
                    // This also runs after refreshes and plain loads. A first load that asks for
                    // 25 and gets 12 ends load-more straight away.
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                // Outside a refresh, the load-more is finished and the red dot cleared, and this
                // includes plain loads that were neither refreshing nor loading.
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh()
                } else {
                    refreshLayout.finishLoadMore()
                    (parentFragment as ApproveFragment).showItemDot(false)
                }
            }
        })
    }

    override fun handlerActivityResult(event: HandlerActivityResultEvent?) {
        // Only the tab whose status matches the event reloads, from the top with currentLimit
        // rows.
        if (event != null && status == event.currentTab) {
            lastIndex = 0
            limit = currentLimit
            getMessageList()
        }
    }

    // Leaving manager mode deselects everything and clears the selected ids in the adapter; every
    // call redraws all rows.
    override fun changeManagerMode(isManagerMode: Boolean) {
        this.isManagerMode = isManagerMode
        mMessageListAdapter.setManagerMode(this.isManagerMode)
        if (this.isManagerMode) {
            handlerSelectedCompletedCount()
        } else {
            mMessageListAdapter.setAllSelected(false)
            mMessageListAdapter.clearSelectedIds()
        }
        mMessageListAdapter.notifyDataSetChanged()
    }

    // These overrides only delegate to the adapter, which holds the selection and row counts.
    override fun getSelectCount(): Int {
        return mMessageListAdapter.selectCount
    }

    override fun getTotalCount(): Int {
        return mMessageListAdapter.totalCount
    }

    override fun refreshListAdapter() {
        mMessageListAdapter.notifyDataSetChanged()
    }

    override fun setAllSelected(isAllSelected: Boolean) {
        mMessageListAdapter.setAllSelected(isAllSelected)
    }

    override fun getSelectedIds(): HashSet<String> {
        return mMessageListAdapter.selectedIds
    }

    override fun removeByIds(selectedIds: HashSet<String>) {
        mMessageListAdapter.removeByIds(selectedIds)
    }
}
