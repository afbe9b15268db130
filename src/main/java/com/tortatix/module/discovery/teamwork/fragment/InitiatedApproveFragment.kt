/*
 * Shows a paged list of approval messages from TeamWorkPresenter.getTeamWorkMessageList and lets
 * the user select messages to mark, tag, move or delete them. A long press enters manager mode,
 * and the adapter then keeps the selected ids and the folder id of each one, which later requests
 * read. Mark, move and delete all go through updateMessageInfos with an "attrs" and "ids" map.
 * Deleting shows a five-second undo bar, and tapping it sends the stored folder ids back. The
 * parent must be an ApproveFragment, because counts and mode changes are pushed to it through
 * casts that throw otherwise.
 */
package com.tortatix.module.discovery.teamwork.fragment

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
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
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.MessageListBottomSheetDialog
import com.tortatix.lib.base.dialog.bean.DialogBean
import com.tortatix.lib.base.enums.EnFolderType
import com.tortatix.lib.base.event.HandlerActivityResultEvent
import com.tortatix.lib.base.event.RefreshBadgeCountEvent
import com.tortatix.lib.base.event.RefreshDrawerFolderListEvent
import com.tortatix.lib.base.event.TeamWorkManagerActionEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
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
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * 工作台-我发起的审批-列表界面
 * A simple [Fragment] subclass.
 * Use the [InitiatedApproveFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class InitiatedApproveFragment : CommonTeamWorkFragment(), CommonTeamWorkOperateListener {

    companion object {
        const val KV_IS_FIRST_CLICK = "key_is_first_click"

        /**
         * Builds the fragment with a "fragment" argument that holds the class name as a string.
         */
        fun newInstance() =
            InitiatedApproveFragment().apply {
                arguments = Bundle().apply {
                    putString("fragment", "InitiatedApproveFragment")
                }
            }
    }

    /**
     * Kept only so the move dialog's click handler can dismiss it. A new dialog is built each time
     * an unhandled move action arrives.
     */
    private var moveDialog: MessageListBottomSheetDialog? = null
    /**
     * type, status, limit and lastIndex are passed to getTeamWorkMessageList in the order status,
     * type, lastIndex, limit.
     */
    private var type = 1 //列表分类
    /**
     * Page size sent with each list request. getMessageList decides whether more pages exist by
     * comparing the page size with the literal 10, so changing this value alone does not change
     * that test.
     */
    private var limit = 10 //每次获取邮件数量
    private var status = 3 //审批类型
    private lateinit var account: Account
    /**
     * Read when the fragment object is created, while account is read later in initialize. Both
     * come from AccountStore.getDefaultAccount().
     */
    private var teamId = AccountStore.getDefaultAccount().teamInfo.teamId //当前账号所在团队id
    private var isManagerMode = false //是否是管理模式
    /**
     * Holds the shown list, the selected ids, the id-to-folder map used by revoke and the pending
     * delete ids. Every action here reads its selection from this adapter.
     */
    private var mMessageListAdapter = CommonTeamWorkMessageListAdapter()
    /**
     * Offset of the next page. refreshList resets it to 0, and each page of at least 10 rows
     * advances it by the page size.
     */
    private var lastIndex = 0 //获取邮件列表最后位置的索引
    private lateinit var helper: TeamWorkMessageHelper
    private var dialog: MessageListBottomSheetDialog? = null
    /**
     * Five-second countdown that hides the undo bar. countDownTimer replaces it every time the bar
     * is shown or extended.
     */
    private var timer: CountDownTimer? = null

    /**
     * Ids of the last deleted messages. revoke reads them to send one restore request per id.
     */
    internal var ids: List<String>? = null
    /**
     * Folder id picked in the move dialog, 0 until a move is chosen. handleAfterActionDoneLogic
     * treats a move into the Deleted folder like a delete.
     */
    private var currentMoveFid = 0

    private lateinit var mTeamWorkPresenter: TeamWorkPresenter
    /**
     * Set after the last undo request succeeds. The next normal item tap then clears the adapter's
     * stored folder ids and delete ids.
     */
    internal var revokeSuccess = false

    override fun getChildLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    override fun getLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    /**
     * helper and mTeamWorkPresenter must exist before getMessageList runs, because it reads
     * helper.fidsParams and calls the presenter. That is why the list is loaded only after both
     * are assigned.
     */
    override fun initialize(view: View) {
        helper = TeamWorkMessageHelper()
        val llm = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = llm
        val animator = DefaultItemAnimator()
        // Removal animations last 300 ms. This applies to the row removals that
        // handleAfterActionDoneLogic announces.
        animator.removeDuration = 300
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = animator
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mMessageListAdapter
        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).setReboundDuration(50)
        account = AccountStore.getDefaultAccount()
        mTeamWorkPresenter = TeamWorkPresenter(mCompositeSubscription, mContext, account)
        getMessageList()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // With no network, the spinner is stopped and no request is sent, so lastIndex
                    // and the shown list stay as they were.
                    if (!NetworkUtil.isNetworkConnected(mContext)) {
                        showToast("网络未连接")
                        refreshLayout.finishRefresh()
                        return
                    }
                    // Goes through refreshList, so the offset drops to 0 and the first page is
                    // requested again.
                    refreshList()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    if (!NetworkUtil.isNetworkConnected(mContext)) {
                        showToast("网络未连接")
                        refreshLayout.finishLoadMore()
                        return
                    }
                    // Keeps lastIndex, so the request asks for the page after the rows already
                    // loaded.
                    loadMoreData()
                }

            })
        // A long press turns on manager mode through the parent, selects the pressed message and
        // records its folder id under its id for a later undo. The row at position must have a
        // non-null fid. It then hides any undo bar and reports the new counts.
        mMessageListAdapter.setOnMessageLongClickListener(object : CommonTeamWorkMessageListAdapter.OnMessageLongClickListener {
            override fun onLongMessageItemClick(message: MessageInfo?, position: Int): Boolean {
                val approveFragment = parentFragment as ApproveFragment
                approveFragment.changeManagerMode(true)
                message!!.selected = true
                mMessageListAdapter.selectedIds.add(message.id)
                mMessageListAdapter.setSelectedFoldId(
                    mMessageListAdapter.messageList?.get(position)?.fid!!, message.id
                )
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
        // Tapping undo stops the countdown and hides the bar with the exit animation before the
        // restore requests go out. When no timer exists, the bar is left as it is and revoke still
        // runs.
        requireView().findViewById<TextView>(R.id.tv_revoke).setOnClickListener {
            if (timer != null) {
                timer!!.cancel()
                requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }
            revoke()
        }
    }

    /**
     * 撤销删除
     */
    private fun revoke() {
        // One update request is sent per id in ids. Each request carries only that id, with
        // the fid stored for that id in selectedIdMap. Only the callback whose index is the last
        // one refreshes the list, posts the folder and badge events, or shows the failure toast,
        // so earlier callbacks change nothing on screen.
        if (ids != null && ids!!.isNotEmpty()) {
            for (index in ids!!.indices) {
                val attrs = HashMap<String, Any?>()
                // The fid comes from selectedIdMap, which setSelectedFoldId filled when the
                // message was selected, so each message is sent back to the folder recorded for
                // it.
                attrs["fid"] = mMessageListAdapter.selectedIdMap[ids!![index]]
                val params = HashMap<String, Any?>()
                params["attrs"] = attrs
                params["ids"] = listOf(ids!![index])
                // Called once per id. Loading is closed by hideLoading on the last failing
                // callback, or by getMessageList after refreshList on success.
                showLoading(false)
                mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
                    override fun onSuccess(result: BaseResult?) {
                        if (result != null && result.isOk()) {
                            // index is captured for each loop pass, so every callback knows which
                            // id it belongs to. Only the id at the last position triggers the
                            // refresh.
                            if (index == ids!!.size - 1) {
                                RxBus.get().post(RefreshDrawerFolderListEvent())
                                RxBus.get().post(RefreshBadgeCountEvent())
                                revokeSuccess = true
                                refreshList()
                            }
                        } else {
                            if (index == ids!!.size - 1) {
                                hideLoading()
                                showToast("撤销失败,请重试")
                            }
                        }
                    }

                    override fun onFailure(e: CustomException) {
                        if (index == ids!!.size - 1) {
                            revokeSuccess = false
                            showToast("撤销失败,请重试")
                            hideLoading()
                        }
                    }

                })
            }
        }
    }

    /**
     * In manager mode, a tap toggles the message's selection. Otherwise it opens the draft editor
     * for messages in the Draft folder, or the reading screen for any other message.
     */
    private fun handlerClickItem(message: MessageInfo?, position: Int) {
        if (isManagerMode) {
            message!!.selected = !message.selected
            // selectedIds and the adapter's id-to-folder map are kept in step. Deselecting drops
            // the id from both, and selecting adds the id and records the row's fid.
            if (mMessageListAdapter.selectedIds.contains(message.id)) {
                mMessageListAdapter.selectedIds.remove(message.id)
                mMessageListAdapter.removeId(message.id)
            } else {
                mMessageListAdapter.selectedIds.add(message.id)
                mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.messageList!![position].fid!!, message.id!!)
            }
            handlerSelectedCompletedCount()
            mMessageListAdapter.notifyItemChanged(position, "checkbox")// 通知刷新指定ID的recycleView的item
            dispatchSelectMailData(mMessageListAdapter.selectCount, true)
        } else {
            // After a successful undo, stale folder ids and delete ids are cleared once before
            // navigating, and the whole list is redrawn.
            if (revokeSuccess) {
                mMessageListAdapter.clearSelectedFoldId()
                mMessageListAdapter.clearDeleteIds()
                mMessageListAdapter.notifyDataSetChanged()
            }
            // 跳转到写邮件页面并携带参数
            if (message != null && message.fid == EnFolderType.Draft.getId().toLong()) {
                // Drafts of team reports open the weekly report screen, and every other draft
                // opens the compose screen. Both get the message and the action "msg_draft".
                val router = if (message.isTeamReportMail()) {
                    "/cooperate/cooperateWeeklyReportActivity"
                } else {
                    "/mail/composeMessageActivity"
                }
                ARouter.getInstance()
                    .build(router)
                    .withSerializable("msg_info", message)
                    .withString("msg_action", "msg_draft")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent) // 自定义动画
                    .navigation(context)
            } else {
                // 跳转到邮件详情页面
                val msgList = mMessageListAdapter.messageList
                // Collects the ids of rows whose viewType is 0 and passes them as msg_list. Rows
                // of any other view type are left out.
                val arrayList = ArrayList<String>()
                for (msgInfo in msgList!!) {
                    if (msgInfo.viewType == 0) {
                        arrayList.add(msgInfo.id)
                    }
                }
                // 未读小红点进入后首次进入邮件详情
                val flags = message?.flags
                // Marks the message as read only in memory and redraws its row before opening it.
                // No update request is sent from here.
                if (flags != null && !flags.isRead()) { //没有阅读过
                    flags.setRead(true)
                    mMessageListAdapter.notifyItemChanged(position)
                }
                ARouter.getInstance().build("/mail/readThreadActivity").apply {
                    withSerializable("id", message!!.id)
                    withSerializable("msg_info", message)
                    withSerializable("from_receive_list", true)
                    withSerializable("is_thread_mode", false)
                    withSerializable("msg_list", arrayList)
                }.navigation(activity, 110)
            }
        }
    }

    /**
     * actionType 1 opens the mark dialog, 2 deletes and 3 moves. Any other value is ignored.
     */
    override fun teamWorkManagerActionChanged(event: TeamWorkManagerActionEvent) {
        if (event.actionType == 1) {// 标记为
            val selectMessageList = mMessageListAdapter.selectedMessage
            if ((selectMessageList?.size ?: 0) > 0) {
                val list = helper.createMarkMessageDialogMenuItems(selectMessageList)
                // 构建标记为的底部对话框
                dialog = MessageListBottomSheetDialog(activity as Context)
                if (!dialog!!.isShowing) {
                    dialog?.setContentViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    dialog?.setData(list)
                        ?.setDialogTitle(getString(R.string.mark_as))
                        ?.setOnClickListener { item ->
                            onMarkDialogItemClicked(item, selectMessageList)
                            dialog?.dismiss()
                        }?.show()
                }
            }
        } else if (event.actionType == 2) {//删除
            // alreadyHandled means the request was done elsewhere, so only the list is updated. A
            // non-permanent delete coming from the receive list also records the folder id of the
            // first id and offers undo.
            if (event.alreadyHandled) {
                ids = event.ids
                mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
                // The rows are removed before revokeDelete leaves manager mode, because leaving it
                // clears the adapter's selection, which the multi-row removal still reads.
                handleAfterActionDoneLogic(ids!!, isDelete = true)
                if (!event.isRemoveCompletely && event.isFromReceiveDelete) { // 判断是否为文件夹删除,非彻底删除
                    mMessageListAdapter.setSelectedFoldId(event.foldId!!.toLong(), event.ids[0])
                    revokeDelete()
                }
            } else {
                // Not yet handled, so the selected ids are moved to the Deleted folder. The list
                // update and the undo bar follow only after a successful response.
                ids = mMessageListAdapter.selectIds
                mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
                val flodId = EnFolderType.Deleted.getId() //移动到已删除
                val attr = HashMap<String, Any?>()
                attr["fid"] = flodId
                val paramsDelete = HashMap<String, Any?>()
                paramsDelete["attrs"] = attr
                paramsDelete["ids"] = ids
                moveSelectMessage(paramsDelete, "已删除", true)
            }
        } else if (event.actionType == 3) {// 移动到
            if (event.alreadyHandled) {                   // 是否已处理
                // Whether the rows are removed locally or the list is reloaded depends on
                // currentMoveFid, which a move done elsewhere does not set.
                handleAfterActionDoneLogic(event.ids, false)
            } else {
                val moveList = helper.createMoveMenuItems(AccountStore.getDefaultAccount())
                // 构建移动到的底部对话框
                moveDialog = MessageListBottomSheetDialog(activity as Context)
                if (!moveDialog!!.isShowing) {
                    moveDialog?.setData(moveList)
                        ?.setDialogTitle("移动至")
                        ?.setOnClickListener { item ->
                            // 移动到某个文件夹
                            currentMoveFid = item.id.toInt()
                            val ids = mMessageListAdapter.selectIds
                            val attr = HashMap<String, Any?>()
                            attr["fid"] = item.id
                            val paramsMove = HashMap<String, Any?>()
                            paramsMove["attrs"] = attr
                            paramsMove["ids"] = ids
                            moveSelectMessage(paramsMove, item.title, false)
                            moveDialog?.dismiss()
                        }?.show()
                }
            }
        }
    }

    /**
     * 点击标记项，根据数据状态标记或还原标记
     */
    private fun onMarkDialogItemClicked(item: DialogBean?, selectMessageList: List<MessageInfo>?) {
        // Dispatches on the clicked item's tag. A null item or any other tag does nothing.
        if (item?.tag == "make_unread") {
            markAsUnread(item, selectMessageList)
        } else if (item?.tag == "make_read") {
            markAsRead(item, selectMessageList)
        } else if (item?.tag == "make_flaged") {
            markAsRedFlag(item, selectMessageList)
        } else if (item?.tag == "make_unflaged") {
            markAsUnRedFlag(item, selectMessageList)
        } else if (item?.tag == "make_tag") {
            markAsTag(item, selectMessageList)
        }
    }

    /**
     * Gathers the union of the selected messages' existing tags, for example ["a"] and ["a","b"]
     * give {a,b}. It opens the tag picker with those tags and the selected ids, using request code
     * 110.
     */
    private fun markAsTag(item: DialogBean?, selectMessageList: List<MessageInfo>?) {
        if (selectMessageList != null && selectMessageList.isNotEmpty()) {
            val set = HashSet<String>()
            for (msg in selectMessageList) {
                if (msg.tag != null && msg.tag.isNotEmpty()) {
                    msg.tag.forEach {
                        set.add(it)
                    }
                }
            }
            val tagIds = ArrayList<String>(set)
            val msgIds = mMessageListAdapter.selectIds as ArrayList<String>
            ARouter.getInstance().build("/mail/selectTagActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withStringArrayList("tag_list", tagIds)
                .withStringArrayList("msg_ids", msgIds)
                .navigation(activity, 110, object : NavigationCallback {
                    override fun onFound(postcard: Postcard) {}

                    override fun onLost(postcard: Postcard) {}
                    override fun onArrival(postcard: Postcard) {}

                    override fun onInterrupt(postcard: Postcard) {}
                })
        }
    }

    /**
     * 移除红旗标记
     */
    private fun markAsUnRedFlag(item: DialogBean?, selectMessageList: List<MessageInfo>?) {
        // Builds {"flags": {"flagged": false}}. spliceMarkData wraps it as attrs, and the three
        // builders below differ only in the flag key and value.
        val params = HashMap<String, Any?>()
        val flags = HashMap<String, Any?>()
        params["flags"] = flags
        flags["flagged"] = false
        spliceMarkData(item, selectMessageList, params)
    }

    /**
     * 标记为红旗
     */
    private fun markAsRedFlag(item: DialogBean?, selectMessageList: List<MessageInfo>?) {
        val params = HashMap<String, Any?>()
        val flags = HashMap<String, Any?>()
        params["flags"] = flags
        flags["flagged"] = true
        spliceMarkData(item, selectMessageList, params)
    }

    /**
     * 标记为已读
     */
    private fun markAsRead(item: DialogBean?, selectMessageList: List<MessageInfo>?) {
        val params = HashMap<String, Any?>()
        val flags = HashMap<String, Any?>()
        params["flags"] = flags
        flags["read"] = true
        spliceMarkData(item, selectMessageList, params)
    }

    /**
     * 标记为未读
     */
    private fun markAsUnread(item: DialogBean?, selectMessageList: List<MessageInfo>?) {
        val params = HashMap<String, Any?>()
        val flags = HashMap<String, Any?>()
        params["flags"] = flags
        flags["read"] = false
        spliceMarkData(item, selectMessageList, params)
    }

    /**
     * 拼接标记数据
     */
    private fun spliceMarkData(
        item: DialogBean?,
        selectMessageList: List<MessageInfo>?,
        attrs: Map<String, Any?>
    ) {
        // Copies selectedIds into a new list before the request. markAsRead, for example, ends up
        // sending {"attrs": {"flags": {"read": true}}, "ids": [the selected ids]}.
        val ids = ArrayList<String>()
        ids.addAll(mMessageListAdapter.selectedIds)
        val params = HashMap<String, Any?>()
        params["attrs"] = attrs
        params["ids"] = ids
        // item is non-null here, since onMarkDialogItemClicked reaches this only after item?.tag
        // matched a literal.
        markSelectMessage(params, selectMessageList, item!!.tag)
    }

    /**
     * On a successful response, the new flag is applied locally only to messages still in the
     * adapter (position not -1), and each such row is redrawn. On failure, the server's message is
     * shown.
     */
    private fun markSelectMessage(
        params: Map<String, Any?>,
        selectMessageList: List<MessageInfo>?,
        tag: String?
    ) {
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                if (result != null && result.isOk() && selectMessageList != null && selectMessageList.isNotEmpty()) {
                    for (msgInfo in selectMessageList) {
                        val position = mMessageListAdapter.getMessagePosition(msgInfo)
                        if (position != -1) {
                            if (tag != null) {
                                when (tag) {
                                    "make_unflaged" -> msgInfo.flags!!.flagged = false
                                    "make_flaged" -> msgInfo.flags!!.flagged = true
                                    "make_read" -> {
                                        msgInfo.flags!!.read = true
                                        // Posted once per updated message, so selecting five
                                        // messages posts five badge refresh events.
                                        RxBus.get().post(RefreshBadgeCountEvent())
                                    }
                                    "make_unread" -> {
                                        msgInfo.flags!!.read = false
                                        RxBus.get().post(RefreshBadgeCountEvent())
                                    }
                                }
                            }
                            mMessageListAdapter.notifyItemChanged(
                                position
                            )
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
     * After an OK result, the ids are read back from params, the list is updated and a toast names
     * the folder. Deletes also leave manager mode and start the undo countdown. A non-OK result
     * and a failed request show different toasts.
     */
    private fun moveSelectMessage(params: Map<String, Any?>, foldName: String, isDelete: Boolean) {
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                if (result != null && result.isOk()) {
                    val ids = params["ids"] as List<String>
                    handleAfterActionDoneLogic(ids, isDelete)
                    if (isDelete) {
                        revokeDelete()
                        showMessage(foldName)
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
     * 显示toast
     */
    private fun showMessage(foldName: String) {
        // An empty folder name shows no toast.
        if (!TextUtils.isEmpty(foldName)) {
            showToast("邮件已移动到$foldName")
        }
    }

    /**
     * 退出管理模式并显示撤销删除倒计时
     */
    private fun revokeDelete() {
        // Resets the parent's title, leaves manager mode (clearing the selection) and then starts
        // or extends the undo countdown.
        val approveFragment = parentFragment as ApproveFragment
        approveFragment.revokeTitle()
        changeManagerMode(false)
        countDownTimer(false)
    }

    /**
     * With true, it only hides the bar. With false, a bar that is already visible has its old
     * timer cancelled and gets a fresh five seconds without replaying the enter animation, so a
     * second delete with 2 s left restarts at 5 s.
     */
    private fun countDownTimer(alreadyRevoked: Boolean) {
        if (alreadyRevoked) {
            requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)

        } else {
            if (requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility == View.VISIBLE) {
                timer?.cancel()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility = View.VISIBLE
                startAnimation(R.anim.pop_enter_anim)
            }
            createTimer()
            timer?.start()
        }
    }

    private fun createTimer() {
        // Runs 5 * 1000 = 5000 ms with one-second ticks that do nothing. Only onFinish acts.
        timer = object : CountDownTimer(5 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // The fragment's view can be gone when the countdown ends, and requireView would
                // then throw.
                if (view == null) return
                requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }

        }
    }

    /**
     * Plays the animation on the undo bar only. Callers set the bar's visibility themselves.
     */
    private fun startAnimation(animId: Int) {
        val animation = AnimationUtils.loadAnimation(mContext, animId)
        requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).startAnimation(animation)
    }

    override fun hideDialogEvent() {
        // The bar becomes visible only in countDownTimer, which creates the timer right after, so
        // timer is set whenever this branch runs.
        if (requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility == View.VISIBLE) {
            timer!!.cancel()
            requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)
        }
    }

    /**
     * Finds the adapter positions of ids and does nothing if none are shown. Deletes and moves
     * into Deleted remove the rows locally, and moves to other folders reload the list.
     */
    private fun handleAfterActionDoneLogic(ids: List<String>, isDelete: Boolean) {
        val positions = mMessageListAdapter.getSelectIndex(ids)
        if (positions.isNullOrEmpty()) return
        if (isDelete || currentMoveFid == EnFolderType.Deleted.getId().toInt()) { //更新处理删除和移动到已删除
            // This is computed before any row is removed, because removal changes totalCount. Only
            // a full selection leaves manager mode.
            val isAllSelectState: Boolean = mMessageListAdapter.selectCount == mMessageListAdapter.totalCount
            //如果不是全选状态，则重置选中数量
            if (!isAllSelectState) {
                dispatchSelectMailData(0, isManagerMode)
            }
            // A single row goes through adapter.remove. Several rows are removed by matching the
            // adapter's selected messages instead of ids, and the removal is then announced as a
            // range when the positions form a sequence.
            if (positions.size == 1) {
                mMessageListAdapter.remove(positions[0])
            } else {
                val selectedMessage = mMessageListAdapter.selectedMessage
                val iterator = mMessageListAdapter.messageList!!.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (selectedMessage?.contains(next)!!) {
                        iterator.remove()
                    }
                }
                if (NumberUtil.isSequence(positions, 1)) {
                    // The count is last minus first plus one, so positions 2, 3 and 4 give
                    // notifyItemRangeRemoved(2, 3).
                    mMessageListAdapter.notifyItemRangeRemoved(
                        positions[0],
                        (positions[positions.size - 1] - positions[0] + 1)
                    )
                } else {
                    mMessageListAdapter.notifyDataSetChanged()
                }
            }
            if (isAllSelectState) {
                val approveFragment = parentFragment as ApproveFragment
                approveFragment.revokeTitle()
                changeManagerMode(false)
            }
            RxBus.get().post(RefreshDrawerFolderListEvent()) // 刷新文件夹名字和未读邮件小红点
            RxBus.get().post(RefreshBadgeCountEvent()) // 刷新主页未读数角标
        } else {// 移到其他文件夹，直接刷新列表
            refreshList()
            handlerSelectedCompletedCount()
            return
        }
        // Once every row has been removed locally, the list is reloaded from offset 0 to fetch
        // what remains on the server.
        if (mMessageListAdapter.totalCount == 0) {
            refreshList()
        }
        handlerSelectedCompletedCount()
    }

    /**
     * Sends the current selected and total counts to the parent ApproveFragment.
     */
    private fun handlerSelectedCompletedCount() {
        val approveFragment = parentFragment as ApproveFragment
        approveFragment.handlerSelectedCompletedCount(
            mMessageListAdapter.selectCount,
            mMessageListAdapter.totalCount
        )
    }

    private fun dispatchSelectMailData(selectMailCount: Int, isManagerMode: Boolean) {
        val approveFragment = parentFragment as ApproveFragment
        approveFragment.dispatchSelectMailData(selectMailCount, isManagerMode)
    }

    /**
     * Resetting the offset first makes getMessageList request the first page.
     */
    internal fun refreshList() {
        lastIndex = 0
        getMessageList()
    }

    private fun loadMoreData() {
        getMessageList()
    }

    /**
     * Where the page goes depends on the refresh layout's state. A pull refresh, or a load with no
     * indicator active, clears the list and adds the page. A load-more passes the page to
     * setMessageList without clearing first.
     */
    private fun getMessageList() {
        showLoading()
        mTeamWorkPresenter.getTeamWorkMessageList(
            status, type, lastIndex, limit, teamId,
            helper.fidsParams,
            object : OnNetResultListener<TeamWorkMessageListResult> {
                override fun onSuccess(result: TeamWorkMessageListResult?) {
                    hideLoading()
                    if (requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        mMessageListAdapter.messageList?.clear()
                        mMessageListAdapter.addMessageList(result?.`var`?.data!!)
                        mMessageListAdapter.notifyDataSetChanged()
                    } else if (requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).isLoading) {
                        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        mMessageListAdapter.setMessageList(result?.`var`?.data!!)
                        mMessageListAdapter.notifyDataSetChanged()
                    } else {
                        mMessageListAdapter.messageList?.clear()
                        mMessageListAdapter.addMessageList(result?.`var`?.data!!)
                        mMessageListAdapter.notifyDataSetChanged()
                    }
                    // A full page moves the offset, so 0 plus 10 rows gives 10. A page of 7 rows
                    // leaves the offset unchanged and marks that no more data remains.
                    if (result!!.`var` != null && result.`var`!!.data!!.size >= 10) {
                        lastIndex += result.`var`!!.data!!.size
                    } else {
                        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                }

                // Only the active indicator is stopped. lastIndex is unchanged, so the next load
                // asks for the same page again.
                override fun onFailure(e: CustomException?) {
                    hideLoading()
                    if (requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                }

            })
    }

    /**
     * 为标记添加标签
     */
    override fun handlerActivityResult(data: HandlerActivityResultEvent?) {
        if (mMessageListAdapter != null) {
            if (data != null) {
                val ids = data.ids
                val tags = data.tags
                // Sets the event's tags on each listed message still found in the adapter by id.
                // The whole list is then redrawn once.
                if (ids != null && ids.isNotEmpty()) {
                    ids.forEach { id ->
                        val messageById = mMessageListAdapter.getMessageById(id)
                        messageById?.setTag(tags)
                    }
                } else {
                    ids?.forEach { id ->
                        val messageById = mMessageListAdapter.getMessageById(id)
                        messageById?.setTag(tags)
                    }
                }
            }
            mMessageListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Entering manager mode reports counts to the parent. Leaving it clears every selection flag
     * and selected id, and both cases redraw the whole list.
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


}
