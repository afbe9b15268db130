/*
 * Shows the current account's contacts as a scrollable list with group headers and a side index,
 * loaded from the server. initialize builds the RecyclerView chain (ContactAdapter inside a header
 * wrapper, plus a suspension decoration and a divider) while mDatas is still null, then calls
 * getContactsData. That request runs on the io scheduler and delivers on the main thread, where
 * onSuccess stores the list in mDatas, saves it to AccountStore, and calls refreshView.
 * refreshView hands the same list to the index bar, adapter and decoration, and sets visibility.
 * Bus events and tab clicks go back through the fetch.
 */
package com.tortatix.module.user.contact

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.ChangeAccountAndSkinEvent
import com.tortatix.lib.base.event.RefreshContactEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.contact.OrderBean
import com.tortatix.lib.base.model.user.SearchContactResult
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.lib.base.widget.indexbarview.IndexBar.widget.IndexBar
import com.tortatix.lib.base.widget.indexbarview.suspension.SuspensionDecoration
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.ContactAdapter
import com.tortatix.module.user.contact.adapter.HeaderRecyclerAndFooterWrapperAdapter
import com.tortatix.module.user.contact.adapter.ViewHolder

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.JvmStatic

class PersonalFragment : BaseFragment(), OnRefreshListener {

    /**
     * Wrapped by mHeaderAdapter, so the RecyclerView never holds this adapter directly.
     */
    private var mAdapter: ContactAdapter? = null

    /**
     * Kept so refreshView can give the index bar the same layout manager the list scrolls with.
     */
    private var mManager: LinearLayoutManager? = null
    /**
     * 数据源
     */
    private var mDatas: ArrayList<ContactBean>? = null

    /**
     * 分组
     */
    private var mHeaderAdapter: HeaderRecyclerAndFooterWrapperAdapter? = null
    /**
     * Kept so refreshView can swap in new data without adding a second decoration.
     */
    private var mDecoration: SuspensionDecoration? = null

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_contacts
    }

    companion object {
        @JvmStatic
        fun newInstance(): PersonalFragment {
            val args = Bundle()
            val fragment = PersonalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Runs with mDatas still null, so the adapter and decoration start empty until getContactsData
     * succeeds.
     */
    override fun initialize(view: View?) {
        requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(activity).also { mManager = it }
        //初始化适配器

        mAdapter = ContactAdapter(R.layout.user_item_contact_personal, mDatas)
        mHeaderAdapter =
            object : HeaderRecyclerAndFooterWrapperAdapter(mAdapter) {
                override fun onBindHeaderHolder(
                    holder: ViewHolder,
                    headerPos: Int,
                    layoutId: Int,
                    o: Any?,
                ) {
                    // The header object is cast to a nullable String and shown as the header's
                    // name text.
                    holder.setText(R.id.tv_name, o as String?)
                }
            }
        // The position is used as an index into mDatas, so mDatas must stay in the same order as
        // the adapter's list, or the wrong contact's name and email are sent.
        mAdapter!!.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            ARouter.getInstance().build("/user/contactDetailActivity").withString("name",
                mDatas!![position].name)
                .withString("email", mDatas!![position].email).navigation()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_my_group).setOnClickListener {
            ARouter.getInstance().build("/user/groupActivity").navigation()
        }
        requireView().findViewById<RecyclerView>(R.id.rv).adapter = mHeaderAdapter
        // Gets the wrapper's header count so group labels line up with the real rows.
        requireView().findViewById<RecyclerView>(R.id.rv)
            .addItemDecoration(SuspensionDecoration(activity, mDatas)
                .setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
                .also { mDecoration = it })
        // The two dip2px calls convert 0.5 dp and 68 dp to pixels for the device density.
        requireView().findViewById<RecyclerView>(R.id.rv)
            .addItemDecoration(SimpleDividerItemDecoration(context,
                resources.getColor(R.color.actionBar_background),
                DensityUtil.dip2px(context, 0.5f),
                DensityUtil.dip2px(context, 68f)))

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        // Pull-to-refresh only; load-more is turned off because the whole list arrives in one
        // request.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableOverScrollBounce(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableOverScrollDrag(true)
        getContactsData()
    }

    /**
     * Skips the call when the index bar view isn't found in the layout.
     */
    fun changeIndexColor() {
        if (requireView().findViewById<IndexBar>(R.id.indexBar) != null) {
            requireView().findViewById<IndexBar>(R.id.indexBar).changeIndexColor()
        }
    }

    /**
     * Asks the server for the listed attributes, with "or" as the operator and one FN order entry,
     * for the account that is the default at call time.
     */
    private fun getContactsData() {
        val params: MutableMap<String, Any?> = HashMap()
        val returnAttr = ArrayList<String>()
        val account = AccountStore.getDefaultAccount()
        returnAttr.add("id")
        returnAttr.add("FN")
        returnAttr.add("EMAIL;PREF")
        returnAttr.add("TEL;CELL;VOICE")
        returnAttr.add("groups")
        returnAttr.add("TEL;HOME;VOICE")
        val orders = ArrayList<OrderBean>()
        orders.add(OrderBean("FN", false))
        params["returnAttrs"] = returnAttr.toTypedArray()
        params["operator"] = "or"
        params["orders"] = orders.toTypedArray()
        // subscribeOn runs the request on the io scheduler; observeOn sends the callbacks to the
        // main thread, where refreshView may touch views.
        val response = ApiClient.createApiService(account).searchContacts(
            RequestBodyUtil.getBody(params)
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<SearchContactResult>() {
                override fun onSuccess(result: SearchContactResult?) {
                    // A null or non-ok result, and any onFailure, leave mDatas and the views as
                    // they were.
                    if (null != result && result.isOk) {
                        mDatas = result.`var`
                        //更新账号的联系人
                        AccountStore.updateAccountContacts(account, result.`var`)
                        // refreshView calls requireView, which throws if the view is gone by the
                        // time the response arrives; the catch only prints the trace.
                        try {
                            refreshView()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(exception: CustomException?) {
                }
            })
        // Kept in the inherited composite with the fragment's other subscriptions.
        mCompositeSubscription.add(response)
    }

    /**
     * Needs mDatas already set, because every call here reads that field.
     */
    private fun refreshView() {

        requireView().findViewById<IndexBar>(R.id.indexBar)
            .setmPressedShowTextView(requireView().findViewById<TextView>(R.id.tvSideBarHint))
            .setNeedRealIndex(false)
            .setmLayoutManager(mManager)
        // The index bar gets the header count so it can offset the position it scrolls to.
        requireView().findViewById<IndexBar>(R.id.indexBar)
            .setmSourceDatas(mDatas)
            .setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
            .invalidate()
        mAdapter!!.setNewInstance(mDatas)
        mHeaderAdapter!!.notifyDataSetChanged()
        mDecoration!!.setmDatas(mDatas)

        if (mDatas.isNullOrEmpty()) {
            requireView().findViewById<IndexBar>(R.id.indexBar).visibility = View.GONE
        } else {
            // The index bar shows only for 30 or more contacts: 29 gives GONE, 30 gives VISIBLE.
            if (mDatas?.size!! >= 30) {
                requireView().findViewById<IndexBar>(R.id.indexBar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<IndexBar>(R.id.indexBar).visibility = View.GONE
            }
        }

        // When the list is empty, the empty layout shows and the group row can't be clicked.
        if (mDatas.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.layout_personal_empty).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_my_group).isClickable = false
        } else {
            requireView().findViewById<View>(R.id.layout_personal_empty).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_my_group).isClickable = true
        }
    }

    /**
     * Any RefreshContactEvent on the bus triggers a full refetch.
     */
    @Subscribe
    fun refreshContact(event: RefreshContactEvent) {
        getContactsData()
    }

    /**
     * A change of account or skin refetches, so the list follows the new default account.
     */
    @Subscribe
    fun changeAccountAndSkinEvent(event: ChangeAccountAndSkinEvent?) {
        getContactsData()
    }

    /**
     * A tab click goes through onRefresh, so it refetches only when the list is empty.
     */
    override fun onTabClick(fragment: BaseFragment?, tab: Int) {
        onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout))
    }

    /**
     * Fetches again only when there is no data yet; with a loaded list, a pull just ends the
     * spinner.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (mDatas == null || mDatas!!.size == 0) {
            getContactsData()
        }
        // finishRefresh runs right away and doesn't wait for the network result; a call from
        // onTabClick skips it when the layout isn't refreshing.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }
}
