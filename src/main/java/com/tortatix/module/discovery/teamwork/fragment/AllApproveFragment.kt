/*
 * Shows a paged list of team-work messages in a RecyclerView and lets the user select rows to
 * mark, tag, move or delete them. TeamWorkPresenter fetches each page with fixed status, type and
 * team filters. Selection state lives in the adapter: selected ids, a map from id to the folder id
 * it came from, and delete ids. Every selection change is reported to the parent ApproveFragment,
 * which this fragment casts to and so must be hosted by. A delete stores the removed ids and shows
 * a revoke bar for five seconds, and tapping revoke sends each id back to its recorded folder and
 * reloads. Paging is driven by lastIndex, which refreshList resets and getMessageList advances
 * after each full page. Successful mark, move and delete requests update the adapter in place and
 * post RxBus events so folder lists and badge counts elsewhere refresh.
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

class AllApproveFragment : CommonTeamWorkFragment(), CommonTeamWorkOperateListener {

    /**
     * status and type are sent unchanged with every list request; nothing in this class reassigns
     * them.
     */
    private var status: Int = 0
    private var type: Int = 1
    /**
     * Offset of the next page: refreshList sets it to 0 and getMessageList adds the size of each
     * full page, so after two full pages of 10 it is 20.
     */
    private var lastIndex: Int = 0
    /**
     * Page size sent with each request; the end-of-list check in getMessageList compares against a
     * literal 10, not against this field.
     */
    private var limit: Int = 10
    /**
     * Read once from the default account when the fragment instance is created, and not reassigned
     * afterwards.
     */
    private var teamId: Int = AccountStore.getDefaultAccount().teamInfo.teamId
    /**
     * Supplies the folder-id request parameter and the mark and move menus; it is created in
     * initialize, so those uses must come after that call.
     */
    private lateinit var helper: TeamWorkMessageHelper
    private var dialog: MessageListBottomSheetDialog? = null
    private var moveDialog: MessageListBottomSheetDialog? = null
    /**
     * Folder chosen in the most recent move dialog, 0 until one is picked;
     * handleAfterActionDoneLogic compares it with the Deleted folder to choose between reloading
     * and removing rows in place.
     */
    private var currentMoveFid = 0
    private var mMessageListAdapter = CommonTeamWorkMessageListAdapter()
    /**
     * Set in initialize; any list, mark, move or revoke request made before that throws because
     * the property is lateinit.
     */
    private lateinit var mTeamWorkPresenter: TeamWorkPresenter
    private var account: Account? = null

    /**
     * Selection mode: while true, a tap toggles a row's selection instead of opening it.
     */
    private var isManagerMode = false
    /**
     * Set by the revoke callbacks; while true, the next normal tap clears the adapter's folder and
     * delete bookkeeping before opening a message.
     */
    var revokeSuccess = false
    /**
     * Five-second countdown that hides the revoke bar; a new one is created every time the bar is
     * shown or restarted.
     */
    private var timer: CountDownTimer? = null
    /**
     * Ids of the last deleted messages, set by the delete action and read by revoke to know which
     * messages to restore.
     */
    var ids: List<String>? = null

    /**
     * Both layout hooks return the same layout resource.
     */
    override fun getLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    override fun getChildLayoutId(): Int {
        return R.layout.discovery_fragment_wait_approve
    }

    /**
     * Configures the list, builds the presenter from the default account, loads the first page and
     * only then attaches the listeners.
     */
    override fun initialize(view: View) {
        helper = TeamWorkMessageHelper()
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        val defaultItemAnimator = DefaultItemAnimator()
        // Removal animations last 300 ms, so rows dropped through notifyItemRangeRemoved or
        // adapter removal visibly collapse.
        defaultItemAnimator.removeDuration = 300
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = defaultItemAnimator
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mMessageListAdapter
        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).setReboundDuration(50)
        this.account = AccountStore.getDefaultAccount()
        mTeamWorkPresenter = TeamWorkPresenter(mCompositeSubscription, mContext, account)
        // This first load runs while the refresh layout is neither refreshing nor loading, so
        // getMessageList takes its plain branch and replaces the list.
        this.getMessageList()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // When offline, the pull gesture is finished at once so the indicator does not
                // stay stuck, and no request is sent.
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    showToast("网络未连接")
                    refreshLayout.finishRefresh()
                    return
                }
                refreshList()
            }

            // Load-more continues from the current lastIndex; the offline check mirrors the
            // refresh case.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    showToast("网络未连接")
                    refreshLayout.finishLoadMore()
                    return
                }
                loadMoreData()
            }
        })
        // A long press enters selection mode through the parent, selects the pressed row and
        // records its folder id so a later revoke knows where to restore it; the parent must be an
        // ApproveFragment or the cast throws.
        mMessageListAdapter.setOnMessageLongClickListener(object : CommonTeamWorkMessageListAdapter.OnMessageLongClickListener {
            override fun onLongMessageItemClick(messageInfo: MessageInfo?, position: Int): Boolean {
                (parentFragment as ApproveFragment).changeManagerMode(true)
                messageInfo!!.selected = true
                mMessageListAdapter.selectedIds.add(messageInfo.id)
                // The folder id comes from the adapter's list entry at this position; the !!
                // operators throw if the list, that entry's fid or the message id is null.
                mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.messageList?.get(position)?.fid!!, messageInfo.id!!)
                // Starting a new selection hides any revoke bar still counting down from an
                // earlier delete.
                hideDialogEvent()
                dispatchSelectMailData(mMessageListAdapter.selectCount, true)
                handlerSelectedCompletedCount()
                return true
            }
        })

        mMessageListAdapter.setOnMessageItemClickListener(object : CommonTeamWorkMessageListAdapter.OnMessageItemClickListener {
            override fun onMessageItemClick(messageInfo: MessageInfo?, position: Int) {
                handlerClickItem(messageInfo, position)
            }
        })

        mMessageListAdapter.setOnSelectListener(object : CommonTeamWorkMessageListAdapter.OnElementClickListener {
            override fun onElementClick(messageInfo: MessageInfo?, position: Int) {
                handlerSelectedCompletedCount()
            }
        })

        // The timer is cancelled and the bar hidden before revoking, so onFinish cannot run its
        // exit animation a second time; revoke still runs when no timer exists.
        requireView().findViewById<TextView>(R.id.tv_revoke).setOnClickListener {
            if (timer != null){
                timer!!.cancel()
                requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }
            revoke()
        }
    }

    /**
     * Sends one update per id in ids, each carrying only that id and the folder id recorded
     * for that id by setSelectedFoldId. Only the callback whose index is the last one reports a
     * result; the others do nothing. On success the list is reloaded, which also clears the
     * loading indicator.
     */
    private fun revoke() {
        if (!ids.isNullOrEmpty()) {
            for (i in ids!!.indices) {
                val attrs = HashMap<String, Any?>()
                // Looks up the folder recorded for this id when it was selected or deleted; an id
                // with no recorded folder sends a null fid.
                attrs["fid"] = mMessageListAdapter.selectedIdMap.get(ids!![i])
                val action = HashMap<String, Any>()
                action["attrs"] = attrs
                action["ids"] = listOf(ids!![i])

                // Called once per id, while only the final callback clears the indicator or
                // reloads the list.
                showLoading(false)

                mTeamWorkPresenter.updateMessageInfos(action, object : OnNetResultListener<BaseResult>{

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
                                // Tells other screens to reload folder lists and badge counts,
                                // since restored messages change both.
                                RxBus.get().post(RefreshDrawerFolderListEvent())
                                RxBus.get().post(RefreshBadgeCountEvent())
                                revokeSuccess = true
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
     * In selection mode a tap toggles the row and keeps selectedIds and the id-to-folder map in
     * step, so deselecting a row removes it from both; outside selection mode the tap opens the
     * message.
     */
    private fun handlerClickItem(messageInfo: MessageInfo?, position: Int) {
      if (isManagerMode) {
            messageInfo!!.selected = !messageInfo.selected
            if (mMessageListAdapter.selectedIds.contains(messageInfo.id)) {
                mMessageListAdapter.selectedIds.remove(messageInfo.id)
                mMessageListAdapter.removeId(messageInfo.id)
            } else {
                mMessageListAdapter.selectedIds.add(messageInfo.id)
                mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.messageList!!.get(position).fid, messageInfo.id!!)
            }

            handlerSelectedCompletedCount()
            // Passes "checkbox" as the change payload, so the adapter can rebind just that part of
            // the row instead of the whole item.
            mMessageListAdapter.notifyItemChanged(position, "checkbox")
            dispatchSelectMailData(mMessageListAdapter.selectCount, true)

        } else {
            // After a successful revoke, the first normal tap clears the folder map and delete ids
            // left over from the delete.
            if (revokeSuccess) {
                mMessageListAdapter.clearSelectedFoldId()
                mMessageListAdapter.clearDeleteIds()
                mMessageListAdapter.notifyDataSetChanged()
            }
            // Drafts open in an editor rather than the reader: the weekly-report editor for team
            // report mail, otherwise the compose screen.
            if (messageInfo != null && EnFolderType.Draft.id.toLong() == messageInfo.fid) {
                ARouter.getInstance().build(if (messageInfo.isTeamReportMail) "/cooperate/cooperateWeeklyReportActivity" else "/mail/composeMessageActivity").withSerializable("msg_info", messageInfo).withString("msg_action", "msg_draft").withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                        .navigation(context)
            } else {
                val showMessageList = mMessageListAdapter.messageList
                // Collects ids of rows with viewType 0, in list order, so the reader can page
                // through the same messages; rows of other view types are skipped.
                val ids = ArrayList<String>()
                for (item in showMessageList!!) {
                    if (item.viewType == 0) {
                        ids.add(item.id!!)
                    }
                }
                // An unread message is marked read locally before opening, so its row already
                // looks read on return; no server request is made here.
                var unread = messageInfo?.flags?.isRead == false
                if (unread) {
                    messageInfo?.flags?.isRead = true
                    mMessageListAdapter.notifyItemChanged(position)
                }
                // Opened for a result with request code 110, the same code the tag picker uses.
                ARouter.getInstance().build("/mail/readThreadActivity").withSerializable("id", messageInfo!!.id).withSerializable("msg_info", messageInfo).withSerializable("from_receive_list", true)
                        .withSerializable("is_thread_mode", false).withSerializable("msg_list", ids)
                        .navigation(activity, 110)
            }
        }
    }

    /**
     * actionType 1 opens the mark menu, 2 deletes and 3 moves; any other value does nothing.
     */
    override fun teamWorkManagerActionChanged(event: TeamWorkManagerActionEvent) {
        val actionType = event.actionType
        if (actionType == 1) {
            val selectMessageList = mMessageListAdapter.selectedMessage
            // The mark menu only opens when at least one message is selected.
            if (selectMessageList?.size ?: 0 > 0) {
                val menus = helper.createMarkMessageDialogMenuItems(selectMessageList)
                dialog = MessageListBottomSheetDialog(activity!!)
                if (!dialog?.isShowing!!) {
                    dialog?.setContentViewHeight(-2)
                    dialog?.setData(menus)?.setDialogTitle(getString(R.string.mark_as))?.setOnClickListener {
                        onMarkDialogItemClicked(it, selectMessageList)
                        dialog?.dismiss()
                    }?.show()
                }
            }
        } else if (actionType == 2) {
            // For an already-handled delete the ids come from the event and only the list is
            // updated. The revoke bar is shown only when the delete was from the receive list and
            // not permanent, and only the first id's folder is recorded for restore.
            if (event.alreadyHandled) {
                ids = event.ids
                mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
                handleAfterActionDoneLogic(event.ids, true)
                if (!event.isRemoveCompletely && event.isFromReceiveDelete){
                    mMessageListAdapter.setSelectedFoldId(event.foldId, event.ids[0])
                    revokeDelete()
                }
                return
            }
            // Otherwise a delete is a move of every selected id into the Deleted folder, sent with
            // isDelete true so the revoke bar follows.
            ids = mMessageListAdapter.selectIds
            mMessageListAdapter.setDeleteIds(ids as MutableList<String>)
            val attrs: HashMap<String, Any> = HashMap()
            attrs["fid"] = EnFolderType.Deleted.id
            val action = HashMap<String, Any?>()
            action["attrs"] = attrs
            action["ids"] = ids
            moveSelectMessage(action, "已删除", true)
        } else if (actionType == 3) {
            // An already-handled move only updates the list; no dialog is shown.
            if (event.alreadyHandled) {
                handleAfterActionDoneLogic(event.ids, false)
                return
            }
            val moveMenus = helper.createMoveMenuItems(AccountStore.getDefaultAccount())
            moveDialog = MessageListBottomSheetDialog(activity!!)
            if (!moveDialog?.isShowing!!) {
                moveDialog?.setData(moveMenus)?.setDialogTitle("移动至")?.setOnClickListener {
                    // The chosen folder is stored before the request so handleAfterActionDoneLogic
                    // sees it when the response arrives.
                    currentMoveFid = it.id
                    val selectIds = mMessageListAdapter.selectIds
                    val attrs = HashMap<String, Any>()
                    attrs["fid"] = it.id
                    val action = HashMap<String, Any?>()
                    action["attrs"] = attrs
                    action["ids"] = selectIds
                    val dialogTitle = it.title
                    moveSelectMessage(action, dialogTitle, false)
                    moveDialog?.dismiss()

                }?.show()
            }
        }
    }

    /**
     * Routes each mark menu item by its tag; a tag matching none of these does nothing.
     */
    private fun onMarkDialogItemClicked(item: DialogBean, selectMessageList: List<MessageInfo>?) {
        if ("make_unread" == item.tag) {
            markAsUnread(item, selectMessageList)
        } else if ("make_read" == item.tag) {
            markAsRead(item, selectMessageList)
        } else if ("make_flaged" == item.tag) {
            markAsRedFlag(item, selectMessageList)
        } else if ("make_unflaged" == item.tag) {
            markAsUnRedFlag(item, selectMessageList)
        } else if ("make_tag" == item.tag) {
            markAsTag(item, selectMessageList)
        }
    }

    /**
     * Gathers every tag found on the selected messages into a set, so duplicates collapse and
     * order is not preserved. It then opens the tag picker with those tags and the selected ids;
     * the navigation callbacks are empty, so the outcome of navigation triggers nothing here.
     */
    private fun markAsTag(item: DialogBean, selectMessageList: List<MessageInfo>?) {
        if (selectMessageList != null && !selectMessageList.isEmpty()) {
            val selectContainsTags = HashSet<String?>()
            for (i in selectMessageList.indices) {
                if (selectMessageList[i].tag != null && !selectMessageList[i].tag.isEmpty()) {
                    for (string in selectMessageList[i].tag) {
                        selectContainsTags.add(string)
                    }
                }
            }
            val selectTags = ArrayList(selectContainsTags)
            // The cast is needed because withStringArrayList takes an ArrayList; it throws if the
            // adapter returns another list type.
            val selectIds = mMessageListAdapter.selectIds as ArrayList<String>
            ARouter.getInstance().build("/mail/selectTagActivity").withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent).withStringArrayList("tag_list", selectTags).withStringArrayList("msg_ids", selectIds)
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
     * Each mark helper builds an attrs map with one flag under "flags"; for example, markAsRead
     * yields {"flags": {"read": true}}, which spliceMarkData wraps with the selected ids.
     */
    private fun markAsUnRedFlag(item: DialogBean, selectMessageList: List<MessageInfo>?) {
        val map: MutableMap<String, Any> = HashMap()
        val flagMap: MutableMap<String, Any> = HashMap()
        map["flags"] = flagMap
        flagMap["flagged"] = false
        spliceMarkData(item, selectMessageList, map)
    }

    private fun markAsRedFlag(item: DialogBean, selectMessageList: List<MessageInfo>?) {
        val map: MutableMap<String, Any> = HashMap()
        val flagMap: MutableMap<String, Any> = HashMap()
        map["flags"] = flagMap
        flagMap["flagged"] = true
        spliceMarkData(item, selectMessageList, map)
    }

    private fun markAsRead(item: DialogBean, selectMessageList: List<MessageInfo>?) {
        val map: MutableMap<String, Any> = HashMap()
        val flagMap: MutableMap<String, Any> = HashMap()
        map["flags"] = flagMap
        flagMap["read"] = true
        spliceMarkData(item, selectMessageList, map)
    }

    private fun markAsUnread(item: DialogBean, selectMessageList: List<MessageInfo>?) {
        val map: MutableMap<String, Any> = HashMap()
        val flagMap: MutableMap<String, Any> = HashMap()
        map["flags"] = flagMap
        flagMap["read"] = false
        spliceMarkData(item, selectMessageList, map)
    }

    /**
     * Copies selectedIds into a new list, so later selection changes do not alter the request
     * body; the body takes the form {"attrs": attrs, "ids": [...]}, and the item is only used for
     * its tag.
     */
    private fun spliceMarkData(item: DialogBean, selectMessageList: List<MessageInfo>?, attrs: MutableMap<String, Any>) {
        val list: MutableList<String> = ArrayList()
        list.addAll(mMessageListAdapter.selectedIds)

        val actionMap: MutableMap<String, Any> = HashMap()
        actionMap["attrs"] = attrs
        actionMap["ids"] = list
        markSelectMessage(actionMap, selectMessageList, item.tag)
    }

    /**
     * On success each selected message still found in the list has its flag changed locally and
     * its row redrawn; a message whose position is -1 is skipped. Read changes post a badge
     * refresh once per message, and on failure the server's message is shown.
     */
    private fun markSelectMessage(params: Map<String, Any?>, selectMessageList: List<MessageInfo>?, tag: String?) {
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException) {
                showToast(e.msg)
            }

            override fun onSuccess(result: BaseResult?) {
                if (result != null && result.isOk && !selectMessageList.isNullOrEmpty()) {
                    for (item in selectMessageList) {
                        val position = mMessageListAdapter.getMessagePosition(item)
                        if (position != -1) {
                            when (tag) {
                                "make_unflaged" -> {
                                    item.flags.flagged = false
                                }
                                "make_flaged" -> {
                                    item.flags.flagged = true
                                }
                                "make_read" -> {
                                    item.flags.read = true
                                    RxBus.get().post(RefreshBadgeCountEvent())
                                }
                                "make_unread" -> {
                                    item.flags.read = false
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
     * On success the moved ids are removed or reloaded through handleAfterActionDoneLogic, a
     * delete also shows the revoke bar, and both cases toast the target folder name.
     */
    private fun moveSelectMessage(params: Map<String, Any?>, foldName: String?, isDelete: Boolean) {
        mTeamWorkPresenter.updateMessageInfos(params, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException) {
                showToast("移动失败,请重试")
            }

            override fun onSuccess(result: BaseResult?) {
                if (result != null && result.isOk) {
                    // The ids list is read back from the request body that each caller built with
                    // a list under "ids".
                    handleAfterActionDoneLogic(params["ids"] as List<String>, isDelete)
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

        })
    }

    /**
     * Nothing is shown when the folder name is null or empty.
     */
    private fun showMessage(foldName: String?) {
        if (!TextUtils.isEmpty(foldName)) {
            showToast("邮件已移动到$foldName")
        }
    }

    /**
     * Leaves selection mode in both the parent title and this list, then shows or restarts the
     * revoke bar.
     */
    private fun revokeDelete() {
        (parentFragment as ApproveFragment).revokeTitle()
        changeManagerMode(false)
        countDownTimer(false)
    }

    /**
     * With false, the bar slides in if hidden, or keeps showing without re-animating if already
     * visible, after cancelling the old timer; either way a fresh five-second timer starts. For
     * example, two deletes three seconds apart keep the bar up until five seconds after the
     * second. With true, the bar is hidden.
     */
    private fun countDownTimer(isRevoke: Boolean) {
        if (isRevoke) {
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

    /**
     * Counts 5000 ms in 1000 ms ticks with an empty onTick, so only onFinish matters.
     */
    private fun createTimer() {
        timer = object : CountDownTimer(5 * 1000.toLong(), 1000.toLong()) {
            override fun onFinish() {
                // The fragment's view may be gone when the timer ends, and requireView would then
                // throw.
                if (view == null) return
                requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility = View.GONE
                startAnimation(R.anim.pop_exit_anim)
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
    }

    private fun startAnimation(id: Int) {
        val animation = AnimationUtils.loadAnimation(mContext, id)
        requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).startAnimation(animation)
    }

    /**
     * timer is not null here because the bar only becomes visible through countDownTimer, which
     * creates the timer in the same call.
     */
    override fun hideDialogEvent() {
        if (requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility == View.VISIBLE) {
            timer!!.cancel()
            requireView().findViewById<RelativeLayout>(R.id.rl_revoke_root).visibility = View.GONE
            startAnimation(R.anim.pop_exit_anim)
        }

    }

    /**
     * Maps the ids to list positions and does nothing when none are found. A move to a folder
     * other than Deleted reloads the list; a delete, or a move into Deleted, removes the rows in
     * place.
     */
    private fun handleAfterActionDoneLogic(ids: List<String>, isDelete: Boolean) {
        val selectIndex = mMessageListAdapter.getSelectIndex(ids)
        if (!selectIndex.isNullOrEmpty()) {
            if (!isDelete && currentMoveFid != EnFolderType.Deleted.id) {
                refreshList()
                handlerSelectedCompletedCount()
            } else {
                var isSelectAll = false
                // Checked before any row is removed: when every row was selected, selection mode
                // is left afterwards; otherwise the parent is told the selection is now empty.
                if (mMessageListAdapter.selectCount == mMessageListAdapter.totalCount) {
                    isSelectAll = true
                } else {
                    dispatchSelectMailData(0, isManagerMode)
                }
                // A single index goes through the adapter's remove. Several indices are dropped
                // from the list by membership in the selected messages.
                if (selectIndex.size == 1) {
                    mMessageListAdapter.remove(selectIndex[0])
                } else {
                    val messageList = mMessageListAdapter.selectedMessage
                    val iterator = mMessageListAdapter.messageList!!.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (messageList?.contains(next)!!) {
                            iterator.remove()
                        }
                    }
                    // When NumberUtil.isSequence accepts the indices, one range from the first to
                    // the last is notified, so indices 3, 4 and 5 give start 3 and count 3;
                    // otherwise the whole list redraws.
                    if (NumberUtil.isSequence(selectIndex, 1)) {
                        val firstIndex = selectIndex[0]
                        val endIndex = selectIndex[selectIndex.size - 1]
                        mMessageListAdapter.notifyItemRangeRemoved(firstIndex, endIndex - firstIndex + 1)
                    } else {
                        mMessageListAdapter.notifyDataSetChanged()
                    }
                }
                if (isSelectAll) {
                    (parentFragment as ApproveFragment).revokeTitle()
                    changeManagerMode(false)
                }
                RxBus.get().post(RefreshDrawerFolderListEvent())
                RxBus.get().post(RefreshBadgeCountEvent())
                // An emptied list is reloaded from offset 0 so the next messages appear.
                if (mMessageListAdapter.totalCount == 0) {
                    refreshList()
                }

                handlerSelectedCompletedCount()
            }
        }
    }

    /**
     * Reports the current selected and total counts to the parent.
     */
    private fun handlerSelectedCompletedCount() {
        val selectCount = mMessageListAdapter.selectCount
        val totalCount = mMessageListAdapter.totalCount
        (parentFragment as ApproveFragment).handlerSelectedCompletedCount(selectCount, totalCount)
    }

    private fun dispatchSelectMailData(selectMailCount: Int, isManagerMode: Boolean) {
        (parentFragment as ApproveFragment).dispatchSelectMailData(selectMailCount, isManagerMode)
    }

    /**
     * Resets the offset before loading; the refresh layout's state then decides whether
     * getMessageList replaces or hands over the page.
     */
    internal fun refreshList() {
        lastIndex = 0
        getMessageList()
    }

    private fun loadMoreData() {
        getMessageList()
    }

    /**
     * Each response is handled according to the refresh layout's state. A pull-to-refresh clears
     * the list and adds the page, and a load-more passes the page to setMessageList. Any other
     * call, such as the first load or a programmatic refresh, clears the list and adds the page.
     */
    private fun getMessageList() {
        showLoading()
        val fidsParams = helper.fidsParams

        mTeamWorkPresenter.getTeamWorkMessageList(status, type, lastIndex, limit, teamId, fidsParams, object : OnNetResultListener<TeamWorkMessageListResult> {
            override fun onSuccess(result: TeamWorkMessageListResult?) {
                hideLoading()
                if (requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                    requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    mMessageListAdapter.messageList?.clear()
                    // The !! throws when the result or its data is null.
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
                // A page of 10 or more rows means more may follow. lastIndex advances by the size
                // of the returned list, so the next request starts after it. A shorter page marks
                // the end, so load-more stops.
                if (result?.`var`?.data != null && result.`var`?.data?.size!! >= 10) {
                    lastIndex += result.`var`?.data?.size!!
                } else {
                    requireView().findViewById<WMRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            }

            // On failure only the active indicator stops; the list and lastIndex stay as they
            // were, so a retry asks for the same page.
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

    override fun getTotalCount(): Int {
        return mMessageListAdapter.totalCount
    }

    override fun refreshListAdapter() {
        mMessageListAdapter.notifyDataSetChanged()
    }

    override fun getSelectCount(): Int {
        return mMessageListAdapter.selectCount
    }

    override fun setAllSelected(isSelectAll: Boolean) {
        mMessageListAdapter.setAllSelected(isSelectAll)
    }

    /**
     * Entering selection mode reports the counts to the parent; leaving it unselects every row and
     * clears the selected ids; either way the whole list redraws.
     */
    override fun changeManagerMode(manager: Boolean) {
        isManagerMode = manager
        mMessageListAdapter.setManagerMode(manager)
        if (isManagerMode) {
            handlerSelectedCompletedCount()
        } else {
            mMessageListAdapter.setAllSelected(false)
            mMessageListAdapter.clearSelectedIds()
        }
        mMessageListAdapter.notifyDataSetChanged()
    }

    /**
     * Applies the same tag list to each message found by id, skipping ids not in the list; the
     * list always redraws, even when data is null.
     */
    override fun handlerActivityResult(data: HandlerActivityResultEvent?) {
        if (mMessageListAdapter != null) {
            if (data != null) {
                val ids = data.ids
                val tags = data.tags
                if (!ids.isNullOrEmpty()) {
                    for (item in ids) {
                        mMessageListAdapter.getMessageById(item)?.setTag(tags)
                    }
                } else {
                    for (item in ids.orEmpty()) {
                        mMessageListAdapter.getMessageById(item)?.setTag(tags)
                    }
                }
            }
            mMessageListAdapter.notifyDataSetChanged()
        }
    }

    override fun getSelectedIds(): HashSet<String> {
        return mMessageListAdapter.selectedIds
    }

    override fun removeByIds(selectedIds: HashSet<String>) {
        mMessageListAdapter.removeByIds(selectedIds)
    }

    /**
     * newInstance returns a fresh fragment; the bundle it fills is not attached to it.
     */
    companion object {
        const val KV_IS_FIRST_CLICK = "key_is_first_click"
        fun newInstance(): AllApproveFragment {
            val arguments = Bundle()
            arguments.putString("fragment", "AllApproveFragment")
            return AllApproveFragment()
        }

    }
}
