/*
 * Shows a paged list of team-work messages loaded through TeamWorkPresenter and lets the user
 * select rows and mark, tag, move, delete or undo a delete on them. getMessageList fills
 * CommonTeamWorkMessageListAdapter, and the adapter holds all selection state: the selected ids
 * and the folder id recorded for each id. Actions come from the parent ApproveFragment as
 * TeamWorkManagerActionEvent. Each action sends an updateMessageInfos request, and on success
 * handleAfterActionDoneLogic either reloads the list or removes rows locally, then reports the new
 * counts back to the parent. After a delete, a banner offers undo for five seconds, and revoke()
 * sends each deleted id back to its recorded folder. initialize must run first, because the
 * presenter and helper are lateinit and every network path uses them.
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
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.teamwork.adapter.CommonTeamWorkMessageListAdapter
import com.tortatix.module.discovery.teamwork.help.TeamWorkMessageHelper
import com.tortatix.module.discovery.teamwork.listener.CommonTeamWorkOperateListener
import com.tortatix.module.discovery.teamwork.presenter.TeamWorkPresenter
import kotlinx.android.synthetic.main.discovery_fragment_wait_approve.*
import java.io.Serializable

class HaveApprovedFragment : CommonTeamWorkFragment(), CommonTeamWorkOperateListener {

    /**
     * Set in initialize from the default account and handed to the presenter; not read anywhere
     * else here.
     */
    private var account: Account? = null
    /**
     * Built in initialize; reaching any request path before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mTeamWorkPresenter: TeamWorkPresenter
    /**
     * Sent unchanged with every list request together with type; nothing in this class changes
     * either value.
     */
    private var status: Int = 2
    private var type: Int = 1
    /**
     * Offset of the next page. refreshList resets it to 0, and getMessageList advances it by the
     * size of each full page.
     */
    private var lastIndex = 0
    /**
     * Page size sent with each list request.
     */
    private var limit = 10
    /**
     * Read from the default account when the fragment object is constructed, not when the view is
     * created.
     */
    private var teamId = AccountStore.getDefaultAccount().teamInfo.teamId
    /**
     * Mark-as dialog, built anew for each mark action from the current selection.
     */
    private var dialog: MessageListBottomSheetDialog? = null
    /**
     * Supplies the mark and move menu items and the fid filter sent with each list request.
     */
    private lateinit var helper: TeamWorkMessageHelper
    private var moveDialog: MessageListBottomSheetDialog? = null
    /**
     * Folder chosen in the last move dialog. handleAfterActionDoneLogic compares it with the
     * Deleted folder id to choose between reloading and removing rows. It stays 0 until a move
     * target is picked.
     */
    private var currentMoveFid = 0
    /**
     * Owns the loaded messages plus selection bookkeeping: selectedIds, the per-id folder map
     * (selectedIdMap) and the delete ids.
     */
    private var mMessageListAdapter = CommonTeamWorkMessageListAdapter()
    /**
     * Set only by changeManagerMode. It decides whether a tap toggles selection or opens the
     * message.
     */
    private var isManagerMode = false
    /**
     * Countdown for the undo banner; null until the first delete shows the banner.
     */
    private var timer: CountDownTimer? = null
    /**
     * Ids of the last deletion. Written by delete actions and read by revoke() to send each id
     * back.
     */
    var ids: List<String>? = null

    /**
     * 是否执行了撤销操作
     */
    var revokeSuccess = false

    companion object {
        const val KV_IS_FIRST_CLICK = "key_is_first_click"
        fun newInstance(): HaveApprovedFragment {
            val fragment = HaveApprovedFragment()
            Bundle().apply {
                putString("fragment", "HaveApprovedFragment")
            }
            return fragment
        }
    }

    /**
     * Both layout hooks return the same layout. Its views (recyclerView, refreshLayout,
     * rl_revoke_root, tv_revoke) are reached through the synthetic imports.
     */
    override fun getChildLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    override fun getLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    /**
     * The order matters: helper and presenter must exist before getMessageList reads
     * helper.fidsParams and calls the presenter. The first load runs before listeners are
     * attached, so neither refresh nor load-more is active yet.
     */
    override fun initialize(view: View?) {
        helper = TeamWorkMessageHelper()
        recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        val itemAnimator = DefaultItemAnimator()
        // Gives removed rows a 300 ms exit animation, which handleAfterActionDoneLogic relies on
        // when it notifies removals.
        itemAnimator.removeDuration = 300
        recyclerView.itemAnimator = itemAnimator
        recyclerView.adapter = mMessageListAdapter
        refreshLayout.setReboundDuration(50)

        account = AccountStore.getDefaultAccount()
        mTeamWorkPresenter = TeamWorkPresenter(mCompositeSubscription, mContext, account)
        // Neither refreshing nor loading at this point, so the result takes the branch that clears
        // and refills the list.
        getMessageList()
        initListener()
    }


    private fun initListener() {
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Offline pulls still have to call finishRefresh or finishLoadMore. Otherwise the
                // header or footer stays in its busy state.
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    showToast("网络未连接")
                    refreshLayout.finishRefresh()
                    return
                } else {
                    // Restarts paging from offset 0.
                    refreshList()
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    showToast("网络未连接")
                    refreshLayout.finishLoadMore()
                    return
                } else {
                    // Keeps lastIndex, so the request asks for rows after those already loaded.
                    loadMoreData()
                }
            }
        })

        // A long press switches the parent into manager mode and selects the pressed row. It also
        // records the row's fid under its id, which later undo or move requests read back.
        mMessageListAdapter.setOnMessageLongClickListener(object :
            CommonTeamWorkMessageListAdapter.OnMessageLongClickListener {
            override fun onLongMessageItemClick(message: MessageInfo?, position: Int): Boolean {
                (parentFragment as ApproveFragment).changeManagerMode(true)
                message!!.selected = true
                mMessageListAdapter.selectedIds.add(message.id)
                mMessageListAdapter.setSelectedFoldId(
                    mMessageListAdapter.messageList?.get(position)?.fid!!,
                    message.id
                )
                // Starting a new selection dismisses any pending undo banner, so undo cannot
                // target a stale deletion.
                hideDialogEvent()
                // Reports the new selection count to the parent, then the selected/total pair.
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

        mMessageListAdapter.setOnSelectListener(object :
            CommonTeamWorkMessageListAdapter.OnElementClickListener {
            override fun onElementClick(message: MessageInfo?, position: Int) {
                handlerSelectedCompletedCount()
            }
        })

        // Tapping undo stops the countdown and hides the banner, but only if a timer exists.
        // revoke() runs either way.
        tv_revoke.setOnClickListener {
            timer?.let {
                timer?.cancel()
                rl_revoke_root.visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }
            revoke()
        }
    }

    /**
     * Sends one update per id in ids, each carrying only that id with the fid recorded for it at
     * selection time. Only the callback of the last request (i == ids.size - 1)
     * reports the result or hides loading; earlier callbacks are ignored.
     */
    private fun revoke() {
        ids?.let {
            if (it.isEmpty()) {
                return
            }
            for (i in ids!!.indices) {
                // The fid comes from the folder recorded for this id when it was selected or
                // deleted. It is null when nothing was recorded, which is why the map allows
                // nulls.
                val attrs: MutableMap<String, Any?> = HashMap()
                attrs["fid"] = mMessageListAdapter.selectedIdMap[ids!![i]]
                val paramsDraft: MutableMap<String, Any> = HashMap()
                paramsDraft["attrs"] = attrs
                paramsDraft["ids"] = listOf(ids!![i])
                // A loading indicator is requested per id. Only the callback for the last index
                // hides it, directly or through refreshList's load.
                showLoading(false)
                mTeamWorkPresenter.updateMessageInfos(
                    paramsDraft,
                    object : OnNetResultListener<BaseResult> {
                        override fun onFailure(e: CustomException) {
                            // i is captured per loop pass. For ids [a, b, c], only a callback with
                            // i == 2 reports anything.
                            if (i == ids!!.size - 1) {
                                revokeSuccess = false
                                showToast("撤销失败,请重试")
                                hideLoading()
                            }
                        }

                        override fun onSuccess(result: BaseResult?) {
                            if (result?.isOk == true) {
                                if (i == ids!!.size - 1) {
                                    RxBus.get().post(RefreshDrawerFolderListEvent())
                                    RxBus.get().post(RefreshBadgeCountEvent())
                                    revokeSuccess = true
                                    // Reloads from offset 0, so the restored messages reappear.
                                    // That load's success hides the loading indicator.
                                    refreshList()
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
     * In manager mode a tap toggles selection. Otherwise it opens the message: drafts open in an
     * editor, all others in the reader.
     */
    private fun handlerClickItem(message: MessageInfo?, position: Int) {
        if (isManagerMode) {
            message!!.selected = !message.selected
            // Membership in selectedIds decides the direction of the toggle. Removing also drops
            // the id's recorded folder through removeId.
            if (mMessageListAdapter.selectedIds.contains(message.id)) {
                mMessageListAdapter.selectedIds.remove(message.id)
                mMessageListAdapter.removeId(message.id)
            } else {
                mMessageListAdapter.selectedIds.add(message.id)
                mMessageListAdapter.setSelectedFoldId(
                    mMessageListAdapter.messageList!![position].fid,
                    message.id
                )
            }
            handlerSelectedCompletedCount()
            // The "checkbox" payload lets the adapter do a partial rebind of that row.
            mMessageListAdapter.notifyItemChanged(position, "checkbox")
            dispatchSelectMailData(mMessageListAdapter.selectCount, true)
        } else {
            // After an undo, the fid map and delete ids kept for it are cleared before navigating.
            // revokeSuccess itself is left as it is.
            if (revokeSuccess) {
                mMessageListAdapter.clearSelectedFoldId()
                mMessageListAdapter.clearDeleteIds()
                mMessageListAdapter.notifyDataSetChanged()
            }
            // A draft-folder message reopens in the compose screen, or in the weekly report screen
            // when isTeamReportMail() is true, with action "msg_draft".
            if (message != null && EnFolderType.Draft.id.toLong() == message.fid) {
                var path = "/mail/composeMessageActivity"
                if (message.isTeamReportMail()) {
                    path = "/cooperate/cooperateWeeklyReportActivity"
                }
                ARouter.getInstance().build(path)
                    .withSerializable("msg_info", message)
                    .withString("msg_action", "msg_draft")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(context)
            } else {
                // Only rows with viewType 0 go into msg_list, so the reader receives the ids of
                // message rows and no other row type.
                val messageIds: MutableList<String> = mutableListOf()
                mMessageListAdapter.messageList!!.forEach {
                    if (it.viewType == 0) {
                        messageIds.add(it.id)
                    }
                }

                // True when the message was unread. It is flagged read locally and the row is
                // rebound before the reader opens.
                val isItemRead = message?.flags?.isRead == false
                if (isItemRead) {
                    message?.flags?.isRead = true
                    mMessageListAdapter.notifyItemChanged(position)
                }
                val postcard = ARouter.getInstance().build("/mail/readThreadActivity")
                postcard.withSerializable(
                    "id",
                    message!!.id
                ).withSerializable("msg_info", message)
                    .withSerializable("from_receive_list", true)
                    .withSerializable("is_thread_mode", false)
                    .withSerializable("msg_list", messageIds as Serializable)
                    .navigation(activity, 110)
            }
        }
    }

    /**
     * actionType 1 shows the mark dialog, 3 the move dialog, and 2 deletes by moving to the
     * Deleted folder. alreadyHandled means another screen already performed the action, so only
     * local state is updated.
     */
    override fun teamWorkManagerActionChanged(event: TeamWorkManagerActionEvent) {
        when (event.actionType) {
            1 -> {
                val selectedMessages = mMessageListAdapter.selectedMessage
                // With nothing selected, the mark dialog is not shown.
                if ((selectedMessages?.size ?: 0) <= 0) {
                    return
                }

                val menuItems =
                    helper.createMarkMessageDialogMenuItems(selectedMessages)
                // A fresh dialog is built per event. Its click handler applies the chosen mark to
                // the messages captured above and closes the dialog.
                dialog = MessageListBottomSheetDialog(activity!!)
                if (!dialog!!.isShowing) {
                    dialog?.setContentViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    dialog?.setData(
                        menuItems
                    )?.setDialogTitle(getString(R.string.mark_as))?.setOnClickListener {
                        onMarkDialogItemClicked(it, selectedMessages)
                        dialog?.dismiss()
                    }?.show()
                }
            }
            3 -> {
                // 如果已经处理过,就相当于是一个回调,需要更新adapter中相关的数据
                if (event.alreadyHandled) {
                    // Passing false sends this through the non-delete path: unless the last move
                    // target was the Deleted folder, the list is reloaded.
                    handleAfterActionDoneLogic(event.ids, false)
                    return
                }

                val menuItems = helper.createMoveMenuItems(AccountStore.getDefaultAccount())
                moveDialog = MessageListBottomSheetDialog(activity!!)
                if (!moveDialog!!.isShowing) {
                    moveDialog?.setData(menuItems)?.setDialogTitle("移动至")?.setOnClickListener {
                        // The chosen folder is stored before the request, so
                        // handleAfterActionDoneLogic can tell a move to Deleted from other moves.
                        // The request sends all selected ids with that fid.
                        currentMoveFid = it.id
                        val ids = mMessageListAdapter.selectIds
                        val attrs: MutableMap<String, Any> = HashMap()
                        attrs["fid"] = it.id
                        val paramsDraft: MutableMap<String, Any> = HashMap()
                        paramsDraft["attrs"] = attrs
                        paramsDraft["ids"] = ids!!
                        val folderName = it.title
                        moveSelectMessage(paramsDraft, folderName, false)
                        moveDialog?.dismiss()
                    }?.show()
                }
            }
            2 -> {
                if (event.alreadyHandled) {
                    // Keeps the deleted ids for undo and removes their rows. For a non-permanent
                    // delete from the receive list, the event's folder is recorded for the first
                    // id only, and the undo banner starts.
                    ids = event.ids
                    mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
                    handleAfterActionDoneLogic(event.ids, true)
                    if (!event.isRemoveCompletely && event.isFromReceiveDelete) {
                        mMessageListAdapter.setSelectedFoldId(
                            event.foldId.toLong(),
                            event.ids[0]
                        )
                        revokeDelete()
                    }
                    return
                }
                // Deleting from this list means moving the selection to the Deleted folder.
                // isDelete true makes the success path show the undo banner.
                ids = mMessageListAdapter.selectIds
                mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
                val attrs: MutableMap<String, Any> = HashMap()
                attrs["fid"] = EnFolderType.Deleted.id
                val paramsDraft: MutableMap<String, Any> = HashMap()
                paramsDraft["attrs"] = attrs
                paramsDraft["ids"] = ids!!
                moveSelectMessage(paramsDraft, "已删除", true)
            }
        }
    }

    /**
     * Dispatches on the menu item's tag. A null bean or an unknown tag does nothing.
     */
    private fun onMarkDialogItemClicked(bean: DialogBean?, selectedMessages: List<MessageInfo>?) {
        when {
            "make_unread" == bean?.tag -> {
                markAsUnread(bean, selectedMessages)
            }
            "make_read" == bean?.tag -> {
                markAsRead(bean, selectedMessages)
            }
            "make_flaged" == bean?.tag -> {
                markAsRedFlag(bean, selectedMessages)
            }
            "make_unflaged" == bean?.tag -> {
                markAsUnRedFlag(bean, selectedMessages)
            }
            "make_tag" == bean?.tag -> {
                markAsTag(bean, selectedMessages)
            }
        }
    }

    /**
     * Collects the union of the selected messages' tags, then opens the tag picker with those tags
     * and the selected ids. The navigation callbacks are all empty.
     */
    private fun markAsTag(bean: DialogBean?, selectedMessages: List<MessageInfo>?) {
        if (selectedMessages == null || selectedMessages.isEmpty()) {
            return
        }
        // A HashSet removes duplicates: tags [x, y] and [y] give [x, y], in no fixed order.
        val tags = HashSet<String>()
        selectedMessages.forEach { it ->
            if (it.tag != null && !it.tag.isEmpty())
                it.tag.forEach {
                    tags.add(it)
                }
        }
        val tagList = tags.toTypedArray().toMutableList()

        // This cast requires selectIds to be an ArrayList at runtime; any other list type throws
        // ClassCastException.
        val messageIds =
            mMessageListAdapter.selectIds as ArrayList<String>
        ARouter.getInstance()
            .build("/mail/selectTagActivity")
            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
            .withStringArrayList("tag_list", tagList as ArrayList<String>?)
            .withStringArrayList("msg_ids", messageIds as ArrayList<String>?)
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

    /**
     * Each mark builder nests one flag as attrs = {flags: {key: value}}, here {flagged: false}.
     * Filling flags after storing it in attrs works because the map is held by reference.
     */
    private fun markAsUnRedFlag(bean: DialogBean?, selectedMessages: List<MessageInfo>?) {
        val flags = mutableMapOf<String, Any>()
        val attrs = mutableMapOf<String, Any>()
        attrs["flags"] = flags
        flags["flagged"] = false
        spliceMarkData(bean, selectedMessages, attrs)
    }

    private fun markAsRedFlag(bean: DialogBean?, selectedMessages: List<MessageInfo>?) {
        val flags = mutableMapOf<String, Any>()
        val attrs = mutableMapOf<String, Any>()
        attrs["flags"] = flags
        flags["flagged"] = true
        spliceMarkData(bean, selectedMessages, attrs)
    }

    private fun markAsRead(bean: DialogBean?, selectedMessages: List<MessageInfo>?) {
        val flags = mutableMapOf<String, Any>()
        val attrs = mutableMapOf<String, Any>()
        attrs["flags"] = flags
        flags["read"] = true
        spliceMarkData(bean, selectedMessages, attrs)
    }

    private fun markAsUnread(bean: DialogBean?, selectedMessages: List<MessageInfo>?) {
        val flags = mutableMapOf<String, Any>()
        val attrs = mutableMapOf<String, Any>()
        attrs["flags"] = flags
        flags["read"] = false
        spliceMarkData(bean, selectedMessages, attrs)
    }

    private fun spliceMarkData(
        bean: DialogBean?,
        selectedMessages: List<MessageInfo>?,
        attrs: MutableMap<String, Any>
    ) {
        // Copies selectedIds into a new list, so the request does not hold the adapter's set. bean
        // is used only for its tag.
        val ids = mutableListOf<String>()
        ids.addAll(mMessageListAdapter.selectedIds)
        val paramsDraft: MutableMap<String, Any> = HashMap()
        paramsDraft["attrs"] = attrs
        paramsDraft["ids"] = ids
        markSelectMessage(paramsDraft, selectedMessages, bean?.tag)
    }

    /**
     * On success the flags are changed locally, but only for messages still present in the adapter
     * (position not -1). Read changes also post RefreshBadgeCountEvent, because they change unread
     * counts, while flag changes do not. Selection and manager mode stay as they are.
     */
    private fun markSelectMessage(
        params: MutableMap<String, Any>,
        selectMessageList: List<MessageInfo>?,
        tag: String?
    ) {
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException) {
                showToast(e.msg)
            }

            override fun onSuccess(result: BaseResult?) {
                if (result?.isOk != true) {
                    showToast("操作失败,请重试")
                    return
                }
                if (null != selectMessageList && selectMessageList.isNotEmpty()) {
                    selectMessageList.forEach {
                        val position = mMessageListAdapter.getMessagePosition(it)
                        if (position != -1) {
                            when (tag) {
                                "make_flaged" -> {
                                    it.flags.flagged = true
                                }
                                "make_unflaged" -> {
                                    it.flags.flagged = false
                                }
                                "make_unread" -> {
                                    it.flags.read = false
                                    RxBus.get().post(RefreshBadgeCountEvent())
                                }
                                "make_read" -> {
                                    it.flags.read = true
                                    RxBus.get().post(RefreshBadgeCountEvent())
                                }
                            }
                            mMessageListAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }

        })
    }

    /**
     * A move or delete counts as done only when the result isOk. Then the same ids drive
     * handleAfterActionDoneLogic. A delete also starts the undo banner, and both cases show the
     * target folder name.
     */
    private fun moveSelectMessage(
        params: MutableMap<String, Any>,
        foldName: String,
        isDelete: Boolean
    ) {
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException) {
                showToast("移动失败,请重试")
            }

            override fun onSuccess(result: BaseResult?) {
                if (result?.isOk == true) {
                    // The ids are read back from the request map, so the local update covers
                    // exactly the ids that were sent.
                    handleAfterActionDoneLogic(params["ids"] as List<String>, isDelete)
                    if (isDelete) {
                        revokeDelete()
                        showMessage(foldName)
                    } else {
                        showMessage(foldName)
                    }
                } else {
                    // 更新失败
                    showToast("操作失败,请重试")
                }
            }
        })
    }

    /**
     * A null or empty folder name shows no toast.
     */
    private fun showMessage(foldName: String?) {
        if (!TextUtils.isEmpty(foldName)) {
            showToast("邮件已移动到$foldName")
        }
    }

    /**
     * Resets the parent's title, leaves manager mode (clearing the selection), then shows the undo
     * banner with a fresh countdown.
     */
    private fun revokeDelete() {
        (parentFragment as ApproveFragment).revokeTitle()
        changeManagerMode(false)
        countDownTimer(false)
    }

    /**
     * A second delete while the banner is visible cancels the old timer without replaying the
     * enter animation. The banner then hides 5 s after the latest delete: deletes 3 s apart keep
     * it up for 8 s in total.
     */
    private fun countDownTimer(cancel: Boolean) {
        if (cancel) {
            rl_revoke_root.visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)
        } else {
            if (rl_revoke_root.visibility == View.VISIBLE) {
                timer?.cancel()
            } else {
                rl_revoke_root.visibility = View.VISIBLE
                startAnimation(R.anim.pop_enter_anim)
            }
            createTimer()
            timer?.start()
        }
    }

    private fun createTimer() {
        // Runs for 5000 ms with 1000 ms ticks. Ticks do nothing; only onFinish hides the banner.
        timer = object : CountDownTimer(5000, 1000) {
            override fun onFinish() {
                rl_revoke_root.visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
    }

    private fun startAnimation(i: Int) {
        val animation = AnimationUtils.loadAnimation(mContext, i)
        rl_revoke_root.startAnimation(animation)
    }

    /**
     * Cancelling first keeps onFinish from touching rl_revoke_root after the view is gone.
     */
    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * The !! relies on the banner having been shown through countDownTimer, which creates the
     * timer before starting it.
     */
    override fun hideDialogEvent() {
        if (rl_revoke_root.visibility == View.VISIBLE) {
            timer!!.cancel()
            rl_revoke_root.visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)
        }
    }

    /**
     * getSelectIndex turns ids into adapter positions, and with none found nothing happens. A move
     * to a folder other than Deleted reloads the list. A delete, or a move to Deleted, removes
     * rows locally, updates the parent and posts folder and badge refresh events.
     */
    private fun handleAfterActionDoneLogic(ids: List<String>, isDelete: Boolean) {
        val idIndexList = mMessageListAdapter.getSelectIndex(ids)
        if (idIndexList != null && idIndexList.isNotEmpty()) {
            val selectAll: Boolean
            if (!isDelete && (currentMoveFid != EnFolderType.Deleted.id)) {
                refreshList()
                handlerSelectedCompletedCount()
            } else {
                // Computed before any removal, since removal changes both counts. It tells whether
                // every loaded row was selected.
                selectAll = mMessageListAdapter.selectCount == mMessageListAdapter.totalCount
                if (!selectAll) {
                    dispatchSelectMailData(0, isManagerMode)
                }
                // A single position is removed through the adapter. Several positions are removed
                // by walking messageList and dropping every message in the current selection.
                if (idIndexList.size == 1) {
                    mMessageListAdapter.remove(idIndexList[0])
                } else {
                    val selectedMessages = mMessageListAdapter.selectedMessage
                    val iterator = mMessageListAdapter.messageList!!.iterator()
                    while (iterator.hasNext()) {
                        val messageInfo = iterator.next()
                        if (selectedMessages?.contains(messageInfo)!!) {
                            iterator.remove()
                        }
                    }
                    // When NumberUtil.isSequence accepts the positions with argument 1, one range
                    // notification covers first to last: [2, 3, 4] gives notifyItemRangeRemoved(2,
                    // 3).
                    if (NumberUtil.isSequence(idIndexList, 1)) {
                        mMessageListAdapter.notifyItemRangeRemoved(
                            idIndexList[0],
                            idIndexList[idIndexList.size - 1] - (idIndexList[0]) + 1
                        )
                    } else { // 如果索引不是顺序的，全局刷新
                        mMessageListAdapter.notifyDataSetChanged()
                    }
                }
                // Removing every loaded row also ends manager mode and resets the parent's title.
                if (selectAll) {
                    (parentFragment as ApproveFragment).revokeTitle()
                    changeManagerMode(false)
                }
                RxBus.get().post(RefreshDrawerFolderListEvent())
                RxBus.get().post(RefreshBadgeCountEvent())
                // If the list is now empty, the next page is requested from offset 0.
                if (mMessageListAdapter.totalCount == 0) {
                    refreshList()
                }
                handlerSelectedCompletedCount()
            }
        }
    }

    /**
     * Every parent call casts to ApproveFragment. Any other parent, including none, makes the cast
     * throw.
     */
    private fun handlerSelectedCompletedCount() {
        (parentFragment as ApproveFragment).handlerSelectedCompletedCount(
            mMessageListAdapter.selectCount, mMessageListAdapter.totalCount
        )
    }

    private fun dispatchSelectMailData(selectMailCount: Int, managerMode: Boolean) {
        (parentFragment as ApproveFragment).dispatchSelectMailData(selectMailCount, managerMode)
    }

    /**
     * Resets paging to offset 0 and reloads. Whether the result replaces the list depends on
     * refreshLayout's state at callback time.
     */
    fun refreshList() {
        lastIndex = 0
        getMessageList()
    }

    private fun loadMoreData() {
        getMessageList()
    }

    /**
     * One request serves three cases. During a pull-to-refresh the list is cleared and refilled.
     * During load-more the page goes to setMessageList without clearing. Otherwise (first load,
     * reloads after actions) the list is cleared and refilled.
     */
    private fun getMessageList() {
        showLoading()
        mTeamWorkPresenter.getTeamWorkMessageList(status, type, lastIndex, limit,
            teamId, helper.fidsParams,
            object : OnNetResultListener<TeamWorkMessageListResult> {
                override fun onSuccess(result: TeamWorkMessageListResult?) {
                    hideLoading()
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                        mMessageListAdapter.messageList?.clear()
                        result?.`var`?.data?.let { mMessageListAdapter.addMessageList(it) }
                        mMessageListAdapter.notifyDataSetChanged()
                    } else if (refreshLayout.isLoading) {
                        refreshLayout.finishLoadMore()
                        result?.`var`?.data?.let { mMessageListAdapter.setMessageList(it) }
                        mMessageListAdapter.notifyDataSetChanged()
                    } else {
                        mMessageListAdapter.messageList?.clear()
                        result?.`var`?.data?.let { mMessageListAdapter.addMessageList(it) }
                        mMessageListAdapter.notifyDataSetChanged()
                    }

                    // A null data list also ends paging.
                    if (result?.`var`?.data != null) {
                        val messages = result.`var`?.data
                        if (messages!!.size >= 10) {
                            // The next page starts after the rows loaded so far, so a full page of
                            // 10 rows advances lastIndex by 10. A page shorter than 10 ends paging.
                            lastIndex += messages.size
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }

                // On failure, loading is hidden and the active gesture is finished. Any
                // non-refreshing state falls through to finishLoadMore.
                override fun onFailure(e: CustomException?) {
                    hideLoading()
                    if (refreshLayout.isRefreshing) {
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                }
            })
    }

    /**
     * Gives every message whose id is listed the same tags list. Ids not found in the adapter are
     * skipped. The full list is redrawn even when data is null.
     */
    override fun handlerActivityResult(data: HandlerActivityResultEvent?) {
        if (mMessageListAdapter != null) {
            if (data != null) {
                val ids = data.ids
                val tags = data.tags
                if (ids != null && ids.isNotEmpty()) {
                    ids.forEach {
                        mMessageListAdapter.getMessageById(it)?.tag = tags
                    }
                }
            }
            mMessageListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Entering manager mode reports the counts to the parent. Leaving it deselects everything and
     * clears selectedIds. A full rebind is needed so every row shows or hides its checkbox.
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

    /**
     * This override and the following ones forward selection queries and changes from the parent
     * straight to the adapter.
     */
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
