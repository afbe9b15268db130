/*
 * Shows a paged list of messages exchanged with one email address and opens a thread when a row is
 * tapped. The address and an optional uid come from the arguments that newInstance builds. The uid
 * picks the account used for requests, and the default account is used when there is none.
 * initData sends a search request whose start offset is currentPage. Its callback either replaces
 * or extends mDatas, then updates the adapter's footer, its empty view and the refresh layout's
 * load-more switch. Pull-to-refresh and RefreshHistoryEvent reset the offset to 0. Load-more sets
 * the offset to the number of rows already held.
 */
package com.tortatix.module.user.contact

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.RefreshHistoryEvent
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.mail.MessageInfo
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.HistoryMessageResult
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.widget.CustomItemDecoration
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.HistoryMailAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.HashMap

class HistoryMailFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    private var mAdapter: HistoryMailAdapter? = null
    private var email : String = ""
    /**
     * Backing list handed to the adapter at construction; onSuccess mutates this same list and
     * then calls notifyDataSetChanged.
     */
    private var mDatas = arrayListOf<MessageInfo>()
    /**
     * Holds a row offset sent as "start", not a page number: 0 for a reload, otherwise the count
     * of rows already loaded.
     */
    private var currentPage = 0
    private var pageSize = 30
    private var mAccount : Account? = null
    /**
     * Stays "" when no uid argument was given; that value is still forwarded to the thread screen
     * on item click.
     */
    var mUid: String? = ""
    override fun getLayoutId(): Int {
        return R.layout.user_fragment_history_mail
    }

    /**
     * A null or empty "uid" argument leaves mAccount null, so getCurrentAccount later falls back
     * to the default account.
     */
    override fun initialize(view: View?) {
        email = requireArguments().getString("email", "")
        if (!TextUtils.isEmpty(requireArguments().getString("uid"))){
            mUid = requireArguments().getString("uid")
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        initView()
        initData()
    }

    /**
     * Resolves lazily: the first call with no uid-based account caches the default account, so
     * later requests use the same one.
     */
    fun getCurrentAccount(): Account?{
        if (mAccount == null){
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }
    private fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(CustomItemDecoration(activity, LinearLayoutManager.VERTICAL))
        mAdapter = HistoryMailAdapter(R.layout.user_item_history_mail, mDatas, mContext)
        view!!.findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        val fragment = this
        // Passes the tapped row's id plus the ids of every row whose viewType is 0, in list order,
        // so the thread screen can step through them.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val msgList = arrayListOf<String>()
            mDatas.forEach {
                if (it.viewType == 0){
                    msgList.add(it.id!!)
                }
            }
            ARouter.getInstance().build("/mail/readThreadActivity")
                .withString("id", mDatas[position].id)
                .withSerializable("msg_list", msgList)
                .withString("uid", fragment.mUid)
                .navigation()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
    }

    private fun initData(){
        // Searches by date, newest first, for non-draft messages without a failed-recipient flag
        // whose chat address equals email.
        var params : HashMap<String, Any> = HashMap()
        params["fid"] = 0
        params["order"] = "date"
        params["desc"] = true
        var filterObj = JsonObject()
        filterObj.addProperty("chatWithAddress", email)
        var flagsObj = JsonObject()
        flagsObj.addProperty("draft", false)
        flagsObj.addProperty("rcptFailed", false)
        filterObj.add("flags", flagsObj)
        params["filter"] = filterObj
        // Offset and window sizes share pageSize: with 30 rows loaded, a load-more sends start 30
        // and limit 30.
        params["start"] = currentPage
        params["limit"] = pageSize
        params["windowSize"] = pageSize
        params["summaryWindowSize"] = pageSize
        params["returnTag"] = true
        mCompositeSubscription.add(
            com.tortatix.lib.base.http.ApiClient.createApiService(getCurrentAccount())
            .searchMessages(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
                .subscribeWith(object: ResultCallback<HistoryMessageResult>(){
                    override fun onSuccess(data: HistoryMessageResult?) {
                        // A response for offset 0 replaces the whole list; a later page is
                        // appended. A response that is not isOk adds nothing.
                        if (currentPage == 0) {
                            mDatas.clear()
                        }
                        if (data != null && data.isOk){
                            mDatas.addAll(data.`var`)
                        }
                        // Less than a full page sets the no-more footer and turns load-more off;
                        // a full page keeps load-more on.
                        val full = data != null && data.isOk && data.`var`.size >= pageSize
                        // Clearing first keeps footers from stacking, because each response may
                        // add a new one.
                        mAdapter?.removeAllFooterView()
                        if (!full) {
                            mAdapter?.setFooterView(footerView)
                        }
                        this@HistoryMailFragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(full)
                        // Swaps in the empty-history layout only when nothing is held after this
                        // response, for example when a first page comes back empty.
                        if (mDatas.isNotEmpty()) {
                            mAdapter!!.notifyDataSetChanged()
                        } else {
                            mAdapter?.removeEmptyView()
                            mAdapter?.setEmptyView(R.layout.user_layout_empty_history_mail)
                            mAdapter!!.notifyDataSetChanged()
                        }
                    }

                    // A failed request changes nothing, so the list, footer and load-more state
                    // stay as the previous response left them.
                    override fun onFailure(e: CustomException?) {
                    }

                })
        )
    }

    /**
     * Inflates a fresh view on every read, which is why the callback removes old footers before it
     * adds this one.
     */
    private val footerView: View
        get() {
            val footView: View =
                LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)
            return footView
        }

    @Subscribe
    fun refresh(event: RefreshHistoryEvent) {
        currentPage = 0
        initData()
    }

    /**
     * The spinner is finished right after the request is sent, not when the response arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 0
        initData()
        if (refreshLayout.state == RefreshState.Refreshing){
            refreshLayout.finishRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: 60 rows held means the next request starts at 60; the response is appended
        // because the offset is not 0.
        currentPage = mDatas.size
        initData()
        if (refreshLayout.state == RefreshState.Loading){
            refreshLayout.finishLoadMore()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(email: String?, uid: String?): HistoryMailFragment{
            var args=  Bundle()
            args.putSerializable("email", email)
            args.putSerializable("uid", uid)
            var fragment = HistoryMailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
