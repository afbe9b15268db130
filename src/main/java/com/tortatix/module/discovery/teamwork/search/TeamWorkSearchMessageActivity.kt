/*
 * Searches team-work messages as the user types or presses Enter, shows the results in a paged
 * list with pull-to-refresh and load-more, and keeps a short recent-search history in key-value
 * storage under "team_work_recent_search_mail_item". Text changes, Enter, history taps, refresh
 * and load-more all funnel into onSearch, which calls the presenter and, in its callback, either
 * replaces or extends the adapter's list and moves the lastIndex paging cursor. wordList is the
 * same list object the history adapter renders, so editing it and notifying the adapter updates
 * the screen. initData must run before initView because it creates the presenter and both adapters
 * that initView attaches.
 */
package com.tortatix.module.discovery.teamwork.search

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.enums.EnFolderType
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.PushMsg
import com.tortatix.lib.base.model.mail.MessageInfo
import com.tortatix.lib.base.model.mail.TeamWorkMessageListResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.StatusBarUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.teamwork.adapter.TeamWorkRecentSearchHistoryAdapter
import com.tortatix.module.discovery.teamwork.adapter.TeamWorkSearchMessageListAdapter
import com.tortatix.module.discovery.teamwork.help.TeamWorkMessageHelper
import com.tortatix.module.discovery.teamwork.presenter.TeamWorkPresenter
import kotlinx.android.synthetic.main.discovery_activity_search_layout.*
import java.util.ArrayList
import java.util.LinkedList

class TeamWorkSearchMessageActivity : BaseActivity() {
    private lateinit var mTeamWorkPresenter: TeamWorkPresenter

    /**
     * Page code read from the intent (default 1) and passed unchanged as the first argument of
     * every search call.
     */
    private var mFromPage = 1

    /**
     * Backing list of the history adapter; it is filled only by initRecentSearchHistory and
     * emptied by the clear and delete actions.
     */
    private val wordList = LinkedList<String>()

    private var account: Account? = null

    /**
     * Paging cursor sent as the start index of the next search; 0 means a fresh search whose
     * results replace the list, and a positive value means results are appended.
     */
    private var lastIndex = 0

    private var limit = count

    /**
     * Supplies the folder-id parameters built from the account's email for each search.
     */
    private lateinit var helper: TeamWorkMessageHelper

    private lateinit var messageListAdapter: TeamWorkSearchMessageListAdapter

    private lateinit var recentHistoryAdapter: TeamWorkRecentSearchHistoryAdapter

    private val gson = Gson()

    /**
     * Push message from the intent, passed through unchanged to the thread reader on a result
     * click.
     */
    private var msg: PushMsg? = null

    /**
     * Uid handed to the draft editors; filled from the intent or, failing that, from the chosen
     * account.
     */
    private var mPushUid = ""

    companion object {
        /**
         * Page size sent as the limit; a response with fewer rows than this is treated as the last
         * page.
         */
        const val count = 25

        const val K_FROM_PAGE = "from_page"
        const val K_UID = "uid"

        const val K_PUSH_MSG = "push_msg"
    }

    override fun getLayoutId(): Int {
        return R.layout.discovery_activity_search_layout
    }

    /**
     * Resolves which account to search with: the account matching the intent uid if one is found,
     * otherwise the default account, and the uid is then taken from that account when none was
     * supplied.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mFromPage = intent.getIntExtra(K_FROM_PAGE, 1)
        if (intent.hasExtra(K_PUSH_MSG)) {
            msg = intent.getSerializableExtra(K_PUSH_MSG)?.let { it as PushMsg }
        }
        if (intent.hasExtra(K_UID)) {
            mPushUid = intent.getStringExtra(K_UID) ?: ""
            account = AccountStore.getAccountByUid(mPushUid)
        }
        if (account == null) {
            account = AccountStore.getDefaultAccount()
        }
        if (mPushUid.isNullOrEmpty()) {
            mPushUid = account?.userInfo?.uid!!
        }

        mTeamWorkPresenter = TeamWorkPresenter(mCompositeSubscription, mContext, account)
        messageListAdapter = TeamWorkSearchMessageListAdapter(true)
        // Starts the result list empty, with no placeholder row, until the first search or text
        // change.
        messageListAdapter.clearMessageList()
        recentHistoryAdapter = TeamWorkRecentSearchHistoryAdapter(wordList)
    }

    override fun initView() {
        helper = TeamWorkMessageHelper()
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        ChangeSkinManager.getInstance().changeStatusTextColor(this)
        searchMessageRecyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        searchMessageRecyclerView.addItemDecoration(
            SimpleDividerItemDecoration(mContext, Color.parseColor("#f6f7f8"), DensityUtil.dip2px(mContext, 1f))
        )
        searchMessageRecyclerView.adapter = messageListAdapter


        recentRecyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        recentRecyclerView.adapter = recentHistoryAdapter


        //设置不可编辑 A、第一次进入此页面 B、退到后台再回来此页面
        etEditTextLayout.editText.isEnabled = false
        // History is loaded after the adapter is attached so the notify call reaches the visible
        // list.
        initRecentSearchHistory()
        initListener()
    }

    private fun initListener() {
        tvCancel.setOnClickListener {
            finish()
        }
        // Only the key-up of Enter triggers a search; it is consumed even when the text fails the
        // check, while every other key event is passed on.
        etEditTextLayout.editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                val text = etEditTextLayout.editText.text.toString()
                if (StringUtil.isValidBlank(text)) {
                    // Saves the word before searching; it goes to storage only, so the shown
                    // history list does not change until the page is reopened.
                    updateRecentHistory()
                    lastIndex = 0
                    onSearch(text)
                }
                true
            } else false
        }
        etEditTextLayout.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Clearing the box shows the empty placeholder without calling the server; any
                // other text starts a search on every change.
                if (TextUtils.isEmpty(s.toString())) {
                    messageListAdapter.clearMessageList()
                    messageListAdapter.addEmptyMessageInfo()
                    messageListAdapter.notifyDataSetChanged()
                } else {
                    // Every text change starts a new search from the first result.
                    lastIndex = 0
                    onSearch(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMoreData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })

        messageListAdapter.setOnMessageItemClickListener(object : TeamWorkSearchMessageListAdapter.OnMessageItemClickListener {
            override fun onMessageItemClick(message: MessageInfo?, position: Int) {
                // Drafts open in an editor instead of the reader: team-report drafts go to the
                // weekly-report screen, and all other drafts go to the compose screen.
                if (message != null && message.fid == EnFolderType.Draft.id.toLong()) {
                    var routerPath = "/mail/composeMessageActivity"
                    if (message.isTeamReportMail()) {
                        routerPath = "/cooperate/cooperateWeeklyReportActivity"
                    }

                    ARouter.getInstance().build(routerPath)
                            .withString(K_UID, mPushUid)
                            .withSerializable("msg_info", message)
                            .withString("msg_action", "msg_draft")
                            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                            .navigation(mContext)
                    return
                }
                val messageList = messageListAdapter.getMessageList()
                // Collects the ids of every row whose viewType is 0, so the reader gets the whole
                // result list as its navigation set along with the clicked id.
                val idList = mutableListOf<String>()
                for (message in messageList!!) {
                    if (message.viewType == 0) {
                        val msgId = message.id
                        idList.add(msgId)
                    }
                }
                ARouter.getInstance().build("/mail/readThreadActivity")
                        .withSerializable("id", message?.id)
                        .withSerializable("msg_list", idList as ArrayList<String>)
                        .withSerializable(K_PUSH_MSG, msg)
                        .navigation()
            }

        })

        tvClear.setOnClickListener {
            wordList.clear()
            // Writes the empty list as JSON, so the next initRecentSearchHistory finds no words
            // and hides the history controls.
            WMKV.setString("team_work_recent_search_mail_item", gson.toJson(wordList))
            recentHistoryAdapter.notifyDataSetChanged()
            rlClearButtonContainer.visibility = View.GONE
        }
        // Removes the word by value, persists the shortened list and animates only the removed
        // row.
        recentHistoryAdapter.setOnDeleteListener { view, position, s ->
            wordList.remove(s)
            WMKV.setString("team_work_recent_search_mail_item", gson.toJson(wordList))
            if (wordList.isEmpty()) {
                // The clear button container is hidden 300 ms later instead of immediately, once
                // the list is empty.
                searchMessageRecyclerView.postDelayed({
                    rlClearButtonContainer.visibility = View.GONE
                }, 300)
            }
            recentHistoryAdapter.notifyItemRemoved(position)
        }

        // Tapping a history word puts it in the box, hides the history panel and searches it
        // directly.
        recentHistoryAdapter.setOnItemClickListener { view, position, s ->
            etEditTextLayout.setEditText(s)
            llRecentHistoryContainer.visibility = View.GONE
            onSearch(s!!)
        }
    }

    /**
     * Continues from the current lastIndex, so the callback treats the response as a next page and
     * appends it.
     */
    private fun loadMoreData() {
        val text = etEditTextLayout.editText.text.toString()
        onSearch(text)
    }

    private fun refreshData() {
        lastIndex = 0
        onSearch(etEditTextLayout.editText.text.toString())
    }

    /**
     * fromIndex freezes the cursor at request time, so the callback decides between appending and
     * replacing by the request that produced it, even if lastIndex changes before the response
     * arrives.
     */
    private fun onSearch(word: String) {
        val fromIndex = lastIndex
        mTeamWorkPresenter.search(mFromPage, word, lastIndex, limit, helper.getFidsParams(account?.userInfo?.getEmail()), object : OnNetResultListener<TeamWorkMessageListResult> {
            override fun onSuccess(result: TeamWorkMessageListResult?) {
                finishRefreshLayout()
                llRecentHistoryContainer.visibility = View.GONE
                if (result?.`var` != null) {
                    llRecentHistoryContainer.visibility = View.GONE
                    // A non-null body with no data shows the same empty placeholder as a missing
                    // body, unless it answers a load-more, which keeps the shown results.
                    if (result.`var`!!.data.size > 0) {
                        val merged = ArrayList<MessageInfo>()
                        if (fromIndex > 0) messageListAdapter.getMessageList()?.let { merged.addAll(it) }
                        merged.addAll(result.`var`!!.data)
                        messageListAdapter.clearMessageList()
                        messageListAdapter.setMessageList(merged)
                        messageListAdapter.notifyDataSetChanged()
                    } else if (fromIndex == 0) {
                        messageListAdapter.clearMessageList()
                        messageListAdapter.addEmptyMessageInfo()
                        messageListAdapter.notifyDataSetChanged()
                    }
                } else {
                    messageListAdapter.clearMessageList()
                    messageListAdapter.addEmptyMessageInfo()
                    messageListAdapter.notifyDataSetChanged()
                }
                if (result!!.`var` != null) {
                    // A full page of 25 or more rows moves the cursor to the server's lastIndex; a
                    // shorter page disables further load-more.
                    if (result!!.`var`?.data?.size!! >= count) {
                        lastIndex = result!!.`var`?.lastIndex!!
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }

            // On failure the list, the cursor and the load-more state stay as they were; only the
            // spinners stop.
            override fun onFailure(e: CustomException) {
                llRecentHistoryContainer.visibility = View.GONE
                finishRefreshLayout()
            }
        })
    }

    /**
     * Stops whichever indicator is running, so one success or failure path serves both refresh and
     * load-more.
     */
    private fun finishRefreshLayout() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * Keeps at most six words, newest first, without duplicates. Example: stored [a,b,c,d,e,f]
     * plus "g" gives [g,a,b,c,d,e]; searching "c" again leaves the list unchanged.
     */
    private fun updateRecentHistory() {
        val word = etEditTextLayout.editText.text.toString()
        if (!StringUtil.isValidBlank(word)) return
        llRecentHistoryContainer.visibility = View.GONE
        val string = WMKV.getString("team_work_recent_search_mail_item")
        // A stored value that cannot be parsed is logged, and the history is left as it was.
        try {
            var linkedList = gson.fromJson(string, LinkedList::class.java) as LinkedList<String>?
            if (linkedList == null) {
                linkedList = LinkedList()
            }
            if (linkedList.contains(word)) {
                return
            }
            if (linkedList!!.size >= 6) {
                linkedList.removeLast()
            }
            linkedList!!.addFirst(word)
            val json = gson.toJson(linkedList)
            WMKV.setString("team_work_recent_search_mail_item", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * An empty stored value hides the clear button and leaves wordList empty. A parsed non-empty
     * list shows both the history panel and the clear button.
     */
    private fun initRecentSearchHistory() {
        val recentHistory = WMKV.getString("team_work_recent_search_mail_item")
        if (TextUtils.isEmpty(recentHistory)) {
            rlClearButtonContainer.visibility = View.GONE
            return
        }
        try {
            val fromJson = Gson().fromJson(recentHistory, LinkedList::class.java) as LinkedList<String>?
            if (fromJson != null && !fromJson.isEmpty()) {
                wordList.clear()
                wordList.addAll(fromJson)
            } else {
                wordList.clear()
            }
            recentHistoryAdapter.notifyDataSetChanged()
            if (wordList.isNotEmpty()) {
                llRecentHistoryContainer.visibility = View.VISIBLE
                rlClearButtonContainer.visibility = View.VISIBLE
            } else {
                rlClearButtonContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            rlClearButtonContainer.visibility = View.GONE
        }
    }


    override fun onStart() {
        super.onStart()
        // Shows the keyboard each time the screen becomes visible. The box is disabled in initView
        // and onRestart and re-enabled only when the window gains or loses focus.
        showKeyBoard(this, etEditTextLayout.editText)
    }

    override fun onRestart() {
        super.onRestart()
        etEditTextLayout.editText.isEnabled = false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on focus gain and loss alike, so the box stays enabled after the first focus
        // change.
        etEditTextLayout.editText.isEnabled = true
    }

}
