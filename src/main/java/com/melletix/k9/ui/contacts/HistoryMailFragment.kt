/*
 * Lists the messages exchanged with one email address, newest first and in pages, for the address
 * given to newInstance. initialize reads that address, sets up the list and the pull-to-refresh
 * layout, then sends the first search. The pull-down, the load-more gesture and the refresh event
 * each set CURRENT_PAGE and then call initData. The success handler in initData either replaces or
 * extends mDatas, which is the list the adapter was built with, and then notifies the adapter.
 */
package com.melletix.k9.ui.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melletix.k9.activity.compose.MessageActions
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.HistoryMessage
import com.melletix.k9.mail.store.http.HistoryMessageResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.HistoryMailAdapter
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.event.RefreshHistoryEvent
import com.melletix.k9.ui.widget.CustomItemDecoration
import com.google.gson.JsonObject
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class HistoryMailFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    private var mAdapter: HistoryMailAdapter? = null
    /**
     * Changed only in the success handler of initData, which clears it or appends to it. Item
     * clicks look up rows in it by adapter position.
     */
    private var mDatas: ArrayList<HistoryMessage> = ArrayList()
    private var email = ""

    override fun getContentViewLayoutId(): Int {
        return R.layout.fragment_history_mail
    }

    override fun initialize() {
        // getString with a default returns "" when the key is absent. newInstance writes the
        // address under this same "email" key.
        email = requireArguments().getString("email", "")!!
        initView()
        initData()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(CustomItemDecoration(activity, 1))
        mAdapter = HistoryMailAdapter(R.layout.item_history_mail, mDatas)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // The clicked position indexes mDatas to find the id of the message that is
                // opened.
                MessageActions.actionOpenMessage(this@HistoryMailFragment.activity, mDatas!![i].id)
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
    }

    private fun initData() {
        // Search for non-draft, delivered messages exchanged with this address
        val map: MutableMap<String, Any> = HashMap()
        // The query asks for messages sorted by date with desc set to true. The filter keeps only
        // messages exchanged with email that have neither the draft flag nor the rcptFailed flag
        // set.
        map["fid"] = 0
        map["order"] = "date"
        map["desc"] = true
        val filterObject = JsonObject()
        filterObject.addProperty("chatWithAddress", email)
        val flagsObject = JsonObject()
        flagsObject.addProperty("draft", false)
        flagsObject.addProperty("rcptFailed", false)
        filterObject.add("flags", flagsObject)
        map["filter"] = filterObject
        // CURRENT_PAGE is sent as the start offset, not as a page number. onLoadMore sets it to
        // the number of rows already held, so with 20 rows shown the next request starts at 20.
        // The refresh paths set it to 0.
        map["start"] = CURRENT_PAGE
        map["limit"] = PAGE_CAPACITY
        map["windowSize"] = PAGE_CAPACITY
        map["summaryWindowSize"] = PAGE_CAPACITY
        disposables.add(ApiClient.getApiService().searchMessages(RequestBodyUtil.getBody(map)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(Consumer<HistoryMessageResult> { result: HistoryMessageResult ->

            if (CURRENT_PAGE == 0) {
                // A start of 0 means a fresh load, so the old rows are dropped before the results
                // are added. Any other start appends to the list.
                mDatas?.clear()
            }
            mDatas!!.addAll(result.`var`)

            // When a result holds less than a full page, a "no more" footer is attached and
            // load-more is switched off. Otherwise load-more stays active.
            if (result.`var`.size < PAGE_CAPACITY) {
                mAdapter?.removeAllFooterView()
                mAdapter?.setFooterView(getFooterView())
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
            } else {
                mAdapter?.removeAllFooterView()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
            }
            // This runs after the results are added, so the empty layout appears only when the
            // whole list is empty, not merely this page.
            if (mDatas == null || mDatas!!.isEmpty()) {
                mAdapter?.removeEmptyView()
                mAdapter?.setEmptyView(R.layout.layout_empty_history_mail)
            }
            mAdapter!!.notifyDataSetChanged()
        }, Consumer<Throwable> { e: Throwable? -> Toast.makeText(this@HistoryMailFragment.activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show() }))
    }

    private fun getFooterView(): View {
        // The footer is inflated with a null parent, so the inflater applies no layout params from
        // its root.
        return LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)
    }

    /**
     * Bus handler for RefreshHistoryEvent. It restarts from offset 0 and replaces the list, the
     * same way a pull-down does.
     */
    @Subscribe
    fun refresh(event: RefreshHistoryEvent) {
        CURRENT_PAGE = 0
        initData()
    }

    companion object {
        @JvmStatic
        fun newInstance(email: String): HistoryMailFragment{
            val bundle = Bundle()
            // The address is stored with putSerializable and read in initialize with getString. A
            // String value satisfies both calls, so the lookup finds it.
            bundle.putSerializable("email", email)
            val fragment = HistoryMailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        CURRENT_PAGE = 0
        initData()
        // initData only subscribes and returns. The refresh indicator is therefore finished as
        // soon as the request is sent, before the response updates the list.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The number of rows already loaded becomes the start offset of the next request.
        CURRENT_PAGE = mDatas!!.size

        initData()
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }
}
