/*
 * Shows the server's contact list with an alphabetic index bar, sticky section headers, dividers
 * and pull-to-refresh. initialize wires the RecyclerView, adapters and decorations around a
 * still-null mDatas, then calls getContactsData. getContactsData posts a search request on an IO
 * thread and, back on the main thread, stores the result in mDatas, caches it in ContactStore and
 * calls refreshView. refreshView pushes that same list into the index bar, adapter and decoration
 * and toggles the empty state. Pull-to-refresh and RefreshContactEvent both rerun the fetch, so
 * refreshView must only run after initialize has set the adapters and decoration it dereferences.
 */
package com.melletix.k9.ui.contacts

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.ContactBean
import com.melletix.k9.mail.store.http.OrderBean
import com.melletix.k9.mail.store.http.SearchContactResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.ContactAdapter
import com.melletix.k9.ui.adapter.HeaderRecyclerAndFooterWrapperAdapter
import com.melletix.k9.ui.adapter.ViewHolder
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.base.ContactStore
import com.melletix.k9.ui.event.RefreshContactEvent
import com.melletix.k9.ui.groupcontacts.GroupActivity
import com.melletix.k9.ui.utils.DensityUtil
import com.melletix.k9.ui.widget.RecycleViewDivider
import com.hwangjr.rxbus.annotation.Subscribe
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ContactsFragment : BaseFragment(), OnRefreshListener {
    /**
     * Null until the first successful fetch. Each result replaces the list rather than changing
     * it, and the click listener indexes it by adapter position.
     */
    private var mDatas: ArrayList<ContactBean>? = null
    private var mAdapter: ContactAdapter? = null
    private var mHeaderAdapter: HeaderRecyclerAndFooterWrapperAdapter? = null
    private var mDecoration: SuspensionDecoration? = null
    private var mManager: LinearLayoutManager? = null

    override fun getContentViewLayoutId(): Int {
        return R.layout.fragment_contacts
    }

    override fun initialize() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)

        //使用indexBar
        mManager = LinearLayoutManager(activity)
        rv.layoutManager = mManager

        mAdapter = ContactAdapter(R.layout.item_contact_personal, mDatas)
        // Wraps the contact adapter so header rows can sit above the contacts. Each header's bound
        // object is cast to a String for its name label.
        mHeaderAdapter = object : HeaderRecyclerAndFooterWrapperAdapter(mAdapter) {
            override fun onBindHeaderHolder(holder: ViewHolder, headerPos: Int, layoutId: Int, o: Any?) {

                holder.setText(R.id.tv_name, o as String?)



            }

        }
        // Reads mDatas by position, which only lines up because refreshView hands the adapter this
        // same list.
        mAdapter!!.setOnItemClickListener { _, _, position ->
            ContactDetailActivity.launch(
                this@ContactsFragment.activity,
                mDatas!![position].name,
                mDatas!![position].email
            )
        }
        requireView().findViewById<LinearLayout>(R.id.ll_my_group).setOnClickListener {
            GroupActivity.launch(activity)
        }


        // rvList and rvList2 are the same view as rv, found by the same id.
        val rvList = requireView().findViewById<RecyclerView>(R.id.rv)
        rvList.adapter = mHeaderAdapter
        val rvList2 = requireView().findViewById<RecyclerView>(R.id.rv)
        // The header count is read once here, while the index bar gets it again on every
        // refreshView.
        mDecoration =
            SuspensionDecoration(activity, mDatas).setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
        rvList2.addItemDecoration(mDecoration!!)
        requireView().findViewById<RecyclerView>(R.id.rv)
            .addItemDecoration(
                RecycleViewDivider(
                    context,
                    LinearLayoutManager.VERTICAL,
                    DensityUtil.dip2px(context, .5f),
                    resources.getColor(R.color.actionBar_background)
                )
            )
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        // Only pull-down refresh is used; loading more is turned off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableOverScrollBounce(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableOverScrollDrag(true)

        getContactsData()

    }

    private fun getContactsData() {
        showProgress()
        val searchContactRequest = HashMap<String, Any>()
        val attrs = mutableListOf<String>()
        attrs.add("id")
        attrs.add("FN")
        attrs.add("EMAIL;PREF")
        attrs.add("TEL;CELL;VOICE")
        attrs.add("groups")
        attrs.add("TEL;HOME;VOICE")

        val orders = mutableListOf<OrderBean>()
        // Requests that the results be ordered by the FN attribute.
        orders.add(OrderBean("FN", false))

        searchContactRequest["returnAttrs"] = attrs.toTypedArray()
        searchContactRequest["operator"] = "or"
        searchContactRequest["orders"] = orders.toTypedArray()

        // The request runs on the IO scheduler and results arrive on the main thread. The
        // subscription is kept in disposables.
        disposables.add(ApiClient.getApiService()
            .searchContacts(RequestBodyUtil.getBody(searchContactRequest))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer { searchResult: SearchContactResult? ->
                hideProgress()
                // A result that is not ok only hides the progress. The old list stays and no
                // message is shown. A null result throws here, so RxJava routes it to the error
                // consumer and the network toast appears.
                if (searchResult!!.isOk) {
                    mDatas = searchResult.`var`
                    ContactStore.cachedContact(searchResult.`var`)
                    // Catching here stops a failure in refreshView from reaching the error
                    // consumer and showing a false network-error toast.
                    try {
                        refreshView()
                    } catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }, Consumer {
                hideProgress()
                Toast.makeText(
                    activity,
                    getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT
                ).show()
            })
        )
    }

    private fun refreshView() {

        requireView().findViewById<IndexBar>(R.id.indexBar).setmPressedShowTextView(requireView().findViewById(R.id.tvSideBarHint))//设置HintTextView
            .setNeedRealIndex(false)
            .setmLayoutManager(mManager) //设置RecyclerView的LayoutManager
        // The index bar is given the data source and the header count, then redrawn.
        requireView().findViewById<IndexBar>(R.id.indexBar).setmSourceDatas(mDatas) //设置数据源
            .setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
            .invalidate()
        // If the server's list is null, this throws after the index bar was updated. The throw is
        // caught in getContactsData, so the visibility toggles below never run.
        mAdapter!!.setNewInstance(mDatas!!)
        mHeaderAdapter!!.notifyDataSetChanged()
        mDecoration!!.setmDatas(mDatas)

        // An empty or null list hides the index bar and shows the empty layout. A non-empty list
        // does the reverse.
        if (mDatas.isNullOrEmpty()) {
            requireView().findViewById<IndexBar>(R.id.indexBar).visibility = View.GONE
        } else {
            requireView().findViewById<IndexBar>(R.id.indexBar).visibility = View.VISIBLE
        }

        if (mDatas.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.layout_personal_empty).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.layout_personal_empty).visibility =
                View.GONE
        }
    }

    /**
     * Each RefreshContactEvent received from the bus triggers a full refetch.
     */
    @Subscribe
    fun refreshContact(event: RefreshContactEvent) {
        getContactsData()
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        getContactsData()
        // The fetch is asynchronous, so the refresh header is closed right away, before data
        // arrives. showProgress covers the wait.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ContactsFragment {
            // The arguments are an empty Bundle; nothing is read from them.
            val args = Bundle()
            val fragment = ContactsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
