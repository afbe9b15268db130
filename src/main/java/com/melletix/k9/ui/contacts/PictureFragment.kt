/*
 * Shows a paged list of picture attachments exchanged with one email address, fetched from the
 * server into a RecyclerView inside a pull-to-refresh layout. initialize wires the adapter and
 * listeners, then calls initData, which sends a filtered request using CURRENT_PAGE as the start
 * offset and merges the reply into mDatas. A refresh resets the offset to zero and replaces the
 * list, while load-more uses the current item count as the offset and appends. mPendingStart holds
 * the offset of the request in flight, so a repeated load-more for the same offset is dropped. The
 * more button on a row opens a bottom sheet that forwards that attachment or opens its message.
 */
package com.melletix.k9.ui.contacts

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.melletix.k9.activity.MessageCompose
import com.melletix.k9.activity.compose.MessageActions
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.AttachmentBean
import com.melletix.k9.mail.store.http.FileCenterBean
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
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import kotlinx.android.synthetic.main.fragment_contact_picture.*

class PictureFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    private var chatWithAddress: String? = null

    private var mAdapter: AttachAdapter? = null

    override fun getContentViewLayoutId(): Int = R.layout.fragment_contact_picture

    private var mSelectedList: MutableList<FileCenterBean> = mutableListOf()

    private var mDatas: MutableList<FileCenterBean> = mutableListOf()
    // -1 means no request is pending; otherwise it is the start offset of the latest request still
    // awaiting a reply.
    private var mPendingStart = -1

    override fun initialize() {
        // Reads the address put there by newInstance; it stays null when the fragment has no
        // arguments.
        chatWithAddress = arguments?.getString("email", "")
        rv_list.layoutManager = LinearLayoutManager(activity)
        rv_list.addItemDecoration(SimpleDividerItemDecoration(context, resources.getColor(R.color.actionBar_background), DensityUtil.dip2px(context, 1f)))
        mAdapter = AttachAdapter(R.layout.item_filecenter, mDatas)
        rv_list.adapter = mAdapter
        // Only iv_more is registered as a child click view, so the when below has a single branch.
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_more -> {
                    showBottomDialog(position)
                }
            }
        }
        // A tap on the row itself opens the download screen for that item in attachment mode.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            FileDownloadActivity.go(requireContext(), mDatas[position], FileCenterActivity.FROM_ATTATCHMENT, "")
        }
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        initData()


    }

    private fun initData() {
        val map = HashMap<String, Any?>()
        val bean = FilterBean()
        bean.chatWithAddress = chatWithAddress
        bean.attType = "pic"
        map["filter"] = bean
        map["skipLockedFolders"] = true
        map["desc"] = true
        map["order"] = "date"
        // The offset is copied into a local so both callbacks compare against this request's
        // offset, not whatever CURRENT_PAGE holds by the time the reply arrives.
        val start = CURRENT_PAGE
        mPendingStart = start
        map["start"] = start
        map["limit"] = PAGE_CAPACITY
        map["returnTotal"] = true
        disposables.add(
            ApiClient.apiService.listAttachments(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    // The marker is cleared only if it still belongs to this request, so a late
                    // reply cannot clear the marker of a newer request.
                    if (mPendingStart == start) mPendingStart = -1
                    // Start 0 means a refresh, so the old rows are dropped; otherwise the page is
                    // appended, e.g. with 20 rows loaded, a request with start 20 adds its rows
                    // after them.
                    if (start == 0) {
                        mDatas.clear()
                        if (it.`var` != null) mDatas.addAll(it.`var`)
                    } else {
                        if (it.`var` != null) mDatas.addAll(it.`var`)
                    }
                    mAdapter?.removeAllFooterView()
                    refreshLayout.setEnableLoadMore(true)
                    // Only a null or empty page ends paging; a short but non-empty page leaves
                    // load-more enabled, and the next request then gets the empty page.
                    if (it.`var` == null || it.`var`.isEmpty()) {
                        mAdapter?.setFooterView(getFooterView())
                        refreshLayout.setEnableLoadMore(false)
                    }

                    // The empty view is set only when no rows exist after the merge.
                    if (mDatas.isEmpty()) {
                        mAdapter?.removeEmptyView()
                        mAdapter?.setEmptyView(R.layout.layout_empty_picture)
                    }
                    mAdapter!!.notifyDataSetChanged()
                }, {
                    // Clearing the marker on failure lets the next load-more retry the same
                    // offset.
                    if (mPendingStart == start) mPendingStart = -1
                    Toast.makeText(
                        activity, getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }, { hideProgress() })
        )
    }

    private fun getFooterView(): View {
        return LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)
    }

    private fun showBottomDialog(position: Int) {
        val listDatas = mutableListOf<DialogBean>()
        listDatas.add(
            DialogBean(
                "action_forward", getString(R.string.action_file_forward),
                R.drawable.ic_file_forward
            )
        )
        listDatas.add(
            DialogBean(
                "action_from", getString(R.string.action_file_from),
                R.drawable.ic_file_from
            )
        )
        // activity!! throws if the fragment is no longer attached.
        val dialog = CustomBottomSheetDialog(activity!!)
        dialog.setData(listDatas)
            .setOnClickListener(object : CustomBottomSheetDialog.OnItemClickListener {
                override fun onItemClick(action: String?) {
                    when (action) {
                        "action_forward" -> {
                            // forward reads mSelectedList, so it is replaced with just the tapped
                            // item first.
                            mSelectedList.clear()
                            mSelectedList.add(mDatas[position])
                            forward()
                        }

                        "action_from" -> MessageActions.actionOpenMessage(
                            activity,
                            mDatas[position].id
                        )
                    }
                    dialog.dismiss()
                }
            }).show()
    }

    // Does nothing when no attachments are selected; otherwise the compose screen receives them as
    // a serialized ForwardBean under message_forward_list.
    private fun forward() {
        val selectedList = this.selectedList
        if (selectedList.isNotEmpty()) {
            val forwardBean = ForwardBean()
            forwardBean.selectedList = selectedList
            startActivity(Intent(activity, MessageCompose::class.java).apply {
                action = "action.COMPOSE"
                putExtra("message_forward_list", (forwardBean as Serializable))
            })
        }
    }

    // Builds a new AttachmentBean for each selected item, copying name, content type, size,
    // message id and part id, and marks each as coming from the attachment list.
    val selectedList: List<AttachmentBean>
        get() {
            val list = mutableListOf<AttachmentBean>()
            if (mSelectedList == null) {
                return list
            }
            for (itemBean in mSelectedList) {
                val attachmentBean = AttachmentBean()
                attachmentBean.name = itemBean.attn
                attachmentBean.contentType = itemBean.attt
                attachmentBean.size = itemBean.attsize
                attachmentBean._mid = itemBean.id
                attachmentBean._part = itemBean.partId
                attachmentBean.from = AttachmentBean.FROM_ATTACHMENTS
                list.add(attachmentBean)
            }
            return list
        }


    // Public entry point that reloads from offset zero, the same path as a pull-to-refresh.
    fun refresh() {
        CURRENT_PAGE = 0
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        CURRENT_PAGE = 0
        initData()
        // The indicator is stopped right after the request is sent, not when the reply arrives.
        if (refreshLayout.getState() == RefreshState.Refreshing) refreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With 20 rows loaded, the first load-more sets mPendingStart to 20; a second one before
        // that reply sees 20 == 20, stops the spinner and returns without a duplicate request.
        if (mPendingStart == mDatas.size) {
            refreshLayout.finishLoadMore()
            return
        }
        // The offset is the number of rows already held, not a page index.
        CURRENT_PAGE = mDatas.size
        initData()
        if (refreshLayout.getState() == RefreshState.Loading) refreshLayout.finishLoadMore()
    }

    companion object {
        @JvmStatic
        fun newInstance(email: String?): PictureFragment {
            val bundle = Bundle()
            bundle.putString("email", email)
            return PictureFragment().apply {
                arguments = bundle
            }
        }
    }
}
