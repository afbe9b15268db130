/*
 * Shows the attachments filtered by one email address as a paged list with pull-to-refresh.
 * initialize reads the address from the arguments that newInstance set, builds the list and its
 * listeners, and starts the first load. onRefresh and onLoadMore each set the start offset and
 * call initData, which sends a request and then, on the main thread, either replaces or extends
 * the shared mDatas list that the adapter shows. mPendingStart records the offset of the request
 * in flight, so a repeated load-more for the same offset is dropped. Each item's menu offers
 * forwarding it into a new message or opening the message it came from.
 */
package com.melletix.k9.ui.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melletix.k9.activity.MessageCompose
import com.melletix.k9.activity.compose.MessageActions
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.AttachmentBean
import com.melletix.k9.mail.store.http.FileCenterBean
import com.melletix.k9.mail.store.http.FileCenterModel
import com.melletix.k9.mail.store.http.FilterBean
import com.melletix.k9.mail.store.http.ForwardBean
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.AttachAdapter
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.dialog.CustomBottomSheetDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.filecenter.FileCenterActivity
import com.melletix.k9.ui.filecenter.FileDownloadActivity
import com.melletix.k9.ui.utils.DensityUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import kotlin.jvm.JvmStatic

class AttachFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Address read from the "email" argument; it becomes the request filter.
     */
    private var chatWithAddress: String? = null
    private var mDatas: ArrayList<FileCenterBean> = ArrayList()
    /**
     * Start offset of the request still waiting for its result, or -1 when there is none;
     * onLoadMore compares it with mDatas.size.
     */
    private var mPendingStart = -1
    /**
     * Holds the items to forward; the forward menu action fills it with a single item.
     */
    private var mSelectedList: ArrayList<FileCenterBean> = ArrayList()
    private var mAdapter: AttachAdapter? = null

    override val contentViewLayoutId: Int
        protected get() = R.layout.fragment_contact_attach

    override fun initialize() {
        if (arguments != null) {
            // Bundle returns the "" default when the key is absent or was stored as null, so a
            // null address from newInstance becomes "".
            chatWithAddress = arguments!!.getString("email", "")
        }
        requireView().findViewById<RecyclerView>(R.id.rv_list).setLayoutManager(
            LinearLayoutManager(
                getActivity()
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            SimpleDividerItemDecoration(
                getContext(),
                requireContext().resources.getColor(R.color.actionBar_background),
                DensityUtil.dip2px(
                    getContext(), 1f
                )
            )
        )
        // The adapter shares the mDatas list, so initData changes that list in place and then
        // notifies the adapter.
        mAdapter = AttachAdapter(R.layout.item_filecenter, mDatas)
        requireView().findViewById<RecyclerView>(R.id.rv_list).setAdapter(mAdapter)
        // Only iv_more clicks reach the child listener, where they open the per-item menu; clicks
        // elsewhere on the row open the download screen.
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        mAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.iv_more) {
                    showBottomDialog(position)
                }
            }
        })
        mAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                FileDownloadActivity.go(requireContext(), mDatas[position], FileCenterActivity.FROM_ATTATCHMENT, "")
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(this)
        // The first load uses CURRENT_PAGE, which starts at 0, so it replaces the list.
        initData()
    }

    private fun initData() {
        val params: MutableMap<String, Any> = HashMap()
        params["filter"] = FilterBean(chatWithAddress)
        // Requests items filtered by the address, newest first by date, with the total count,
        // skipping locked folders.
        params["skipLockedFolders"] = true
        params["desc"] = true
        params["order"] = "date"
        // start is captured per call, so each callback checks against the offset of its own
        // request even if a later call has changed CURRENT_PAGE or mPendingStart.
        val start = CURRENT_PAGE
        mPendingStart = start
        params["start"] = start
        params["limit"] = PAGE_CAPACITY
        params["returnTotal"] = true
        disposables.add(
            ApiClient.apiService
                .listAttachments(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<FileCenterModel> {
                    override fun accept(fileCenterModel: FileCenterModel) {
                        // Clears the pending marker only if no newer request has replaced it.
                        if (mPendingStart == start) mPendingStart = -1
                        // Offset 0 means a refresh, so the list is replaced; any other offset
                        // appends the page, e.g. start 30 with 30 new items leaves 60.
                        if (start == 0) {
                            mDatas.clear()
                            if (fileCenterModel.`var` != null) mDatas.addAll(fileCenterModel.`var`)
                        } else {
                            if (fileCenterModel.`var` != null) mDatas.addAll(fileCenterModel.`var`)
                        }
                        if (mAdapter != null) {
                            // Resets the end-of-list state before the new page is judged.
                            mAdapter!!.removeAllFooterView()
                        }
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .setEnableLoadMore(true)
                        // An empty or missing page means there are no more items: the no-more
                        // footer is shown and load-more stays off until the next successful
                        // response turns it back on.
                        if (fileCenterModel.`var` == null || fileCenterModel.`var`.isEmpty()) {
                            if (mAdapter != null) {
                                mAdapter!!.setFooterView(footerView)
                            }
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableLoadMore(false)
                        }
                        // The empty view is shown only when the whole list is empty, not merely
                        // the latest page.
                        if (mDatas.isEmpty()) {
                            if (mAdapter != null) {
                                mAdapter!!.removeEmptyView()
                            }
                            if (mAdapter != null) {
                                mAdapter!!.setEmptyView(R.layout.layout_empty_attach)
                            }
                        }
                        mAdapter!!.notifyDataSetChanged()
                    }
                }, object : Consumer<Throwable?> {
                    override fun accept(throwable: Throwable?) {
                        // On failure the list is left unchanged, so a later load-more asks again
                        // from the same offset.
                        if (mPendingStart == start) mPendingStart = -1
                        Toast.makeText(
                            activity, getString(R.string.common_network_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }, object : Action {
                    public override fun run() {
                        // Completion action; hideProgress in BaseFragment has an empty body.
                        hideProgress()
                    }
                })
        )
    }

    private val footerView: View
        /**
         * Inflates a new footer, with no parent, each time this property is read.
         */
        private get() = LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)

    private fun showBottomDialog(position: Int) {
        val list = ArrayList<DialogBean>()
        list.add(
            DialogBean(
                "action_forward", getString(R.string.action_file_forward),
                R.drawable.ic_file_forward
            )
        )
        list.add(
            DialogBean(
                "action_from", getString(R.string.action_file_from),
                R.drawable.ic_file_from
            )
        )
        val customBottomSheetLayout = CustomBottomSheetDialog(
            activity!!
        )
        customBottomSheetLayout.setData(list)
            .setOnClickListener(object : CustomBottomSheetDialog.OnItemClickListener {
                public override fun onItemClick(key: String?) {
                    // These keys must match those given to the DialogBean entries above; the
                    // dialog is dismissed after any key.
                    when (key) {
                        "action_forward" -> {
                            mSelectedList.clear()
                            // Forwards only the tapped item, replacing any earlier selection.
                            mSelectedList.add(mDatas.get(position))
                            forward()
                        }
                        "action_from" -> {
                            // Opens the message the attachment belongs to, by its id.
                            MessageActions.actionOpenMessage(
                                activity,
                                mDatas[position].id
                            )
                        }
                        else -> {}
                    }
                    customBottomSheetLayout.dismiss()
                }
            }).show()
    }

    private fun forward() {
        val list = selectedList
        // Nothing is started when the selection is empty.
        if (!list.isEmpty()) {
            val bean =
                ForwardBean()
            bean.selectedList = list
            val intent = Intent(activity, MessageCompose::class.java)
            intent.action = "action.COMPOSE"
            // The selection goes to the compose screen as a Serializable under
            // "message_forward_list", with the action "action.COMPOSE".
            intent.putExtra("message_forward_list", bean as Serializable)
            startActivity(intent)
        }
    }

    /**
     * Maps each selected item to an AttachmentBean: attn to name, attt to contentType, attsize to
     * size, id to _mid, partId to _part, and marks the source as attachments.
     */
    val selectedList: List<AttachmentBean>
        get() {
            val list = ArrayList<AttachmentBean>()
            if (mSelectedList == null) {
                return list
            }
            for (i in mSelectedList) {
                val file = AttachmentBean()
                file.name = i.attn
                file.contentType = i.attt
                file.size = i.attsize
                file._mid = i.id
                file._part = i.partId
                file.from = AttachmentBean.FROM_ATTACHMENTS
                list.add(file)
            }
            return list
        }

    fun refresh() {
        // Reloads from offset 0, which replaces the list.
        CURRENT_PAGE = 0
        initData()
    }

    //刷新
    override fun onRefresh(refreshLayout: RefreshLayout) {
        CURRENT_PAGE = 0
        initData()
        if (refreshLayout.state == RefreshState.Refreshing) {
            // The refresh indicator is finished right after the request is sent, not when the
            // response arrives.
            refreshLayout.finishRefresh()
        }
    }

    //加载更多
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // A request for this same offset is still pending, so the duplicate is dropped; e.g. with
        // 30 items loaded and offset 30 in flight, a second load-more returns at once.
        if (mPendingStart == mDatas.size) {
            refreshLayout.finishLoadMore()
            return
        }
        // The next offset is the number of items already loaded, so a 30-item list asks for items
        // from 30 with limit 30.
        CURRENT_PAGE = mDatas.size
        initData()
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(address: String?): AttachFragment {
            val bundle = Bundle()
            // The address is stored under "email", where initialize reads it back.
            bundle.putString("email", address)
            val fragment =
                AttachFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
