/*
 * Shows picture attachments exchanged with one email address as a paged list with pull-to-refresh
 * and load-more. initialize sets up the list, its click handlers and the refresh layout, then
 * calls initData. initData sends a listing request whose item offset comes from the shared
 * CURRENT_PAGE and whose filter comes from the chat address. A response replaces the rows when the
 * offset is 0 and appends them otherwise, and mPendingStart stops a repeat load-more for the same
 * offset while one is in flight. Each row's menu either forwards that one attachment to the
 * compose screen or opens the mail thread it came from.
 */
package com.tortatix.module.user.contact

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomBottomSheetDialog
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.filecenter.FileCenterBean
import com.tortatix.lib.base.model.filecenter.FileCenterModel
import com.tortatix.lib.base.model.filecenter.FilterBean
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.AttachAdapter
import com.tortatix.module.user.filecenter.FileDownloadActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.Serializable

class PictureFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    private var mAdapter: AttachAdapter? = null
    /**
     * Holds the rows chosen for forwarding; the forward action replaces its contents with a single
     * row before selectedList reads it.
     */
    private var mSelectedList: ArrayList<FileCenterBean> = ArrayList()
    /**
     * Backing list shared with the adapter, so changes show only after notifyDataSetChanged; its
     * size is the offset of the next page.
     */
    private var mDatas: ArrayList<FileCenterBean> = ArrayList()
    /**
     * Offset of the request in flight, or -1 when none is waiting; onLoadMore compares it to skip
     * duplicate page requests.
     */
    private var mPendingStart = -1
    private var chatWithAddress: String? = null
    /**
     * Stays empty unless the arguments carry a non-empty uid, and is passed to the thread screen
     * as it is.
     */
    var mUid: String? = ""
    private var mAccount: Account? = null

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_contact_picture
    }

    override fun initialize(view: View) {
        // A missing email argument falls back to an empty string, which becomes the
        // chatWithAddress filter.
        chatWithAddress = arguments?.getString("email", "")
        if (!TextUtils.isEmpty(requireArguments().getString("uid"))) {
            mUid = requireArguments().getString("uid")
            // With no uid, mAccount stays null and getCurrentAccount later falls back to the
            // default account.
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            SimpleDividerItemDecoration(
                context,
                requireContext().resources.getColor(R.color.actionBar_background), DensityUtil.dip2px(
                    context, 1f
                )
            )
        )
        mAdapter = AttachAdapter(R.layout.user_item_filecenter, mDatas)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        // Only the more icon is registered for child clicks, so the when below has a single
        // branch.
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_more -> {
                    showBottomDialog(position)
                }
            }
        }
        // Tapping a row opens the download screen for that item with the current account's user
        // uid; the !! throws if that uid is null.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            FileDownloadActivity.go(
                requireContext(),
                mDatas[position],
                18,
                "",
                getCurrentAccount()?.userInfo?.uid!!
            )
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(this)
        // CURRENT_PAGE lives in the companion object, so every instance shares it, and it is reset
        // here before the first page.
        CURRENT_PAGE = 0
        initData()
    }

    /**
     * Returns the account found from the uid argument, or caches the default account on the first
     * call so later requests reuse it.
     */
    fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    /**
     * Builds a request for picture attachments sorted by date, newest first, with start as an item
     * offset and PAGE_CAPACITY as the limit.
     */
    private fun initData() {
        val map: MutableMap<String, Any> = HashMap()
        val mFilterBean = FilterBean()
        mFilterBean.chatWithAddress = chatWithAddress
        mFilterBean.attType = "pic"
        map["filter"] = mFilterBean
        map["skipLockedFolders"] = true
        map["desc"] = true
        map["order"] = "date"
        // start is captured per call, so each callback knows which offset it answered even if
        // CURRENT_PAGE changes before the response arrives.
        val start = CURRENT_PAGE
        mPendingStart = start
        map["start"] = start
        map["limit"] = PAGE_CAPACITY
        map["returnTotal"] = true
        mCompositeSubscription.add(
            ApiClient.createApiService(getCurrentAccount())
                .listAttachments(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileCenterModel?>() {
                    override fun onSuccess(t: FileCenterModel?) {
                        // Clears the pending marker only if no newer request has replaced it; for
                        // example, a reply for start 30 leaves it alone after a refresh has set it
                        // to 0.
                        if (mPendingStart == start) mPendingStart = -1
                        if (t != null) {
                            // Offset 0 means a first load or a refresh, so old rows are dropped
                            // first; any other offset appends, so 30 rows plus a page fetched at
                            // start 30 gives 60.
                            if (start == 0) {
                                mDatas.clear()
                                if (t.`var` != null) mDatas.addAll(t.`var`)
                            } else {
                                if (t.`var` != null) mDatas.addAll(t.`var`)
                            }
                            if (mAdapter != null) {
                                // The footer is removed and load-more is re-enabled on every
                                // success, then set back below only if this page came back empty.
                                mAdapter!!.removeAllFooterView()
                            }
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableLoadMore(true)
                            // An empty or null page marks the end, so the no-more footer is shown
                            // and load-more stays off until a later success with rows.
                            if (t.`var` == null || t.`var`.isEmpty()) {
                                if (mAdapter != null) {
                                    mAdapter!!.setFooterView(footerView)
                                }
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setEnableLoadMore(false)
                            }
                            // The empty view is removed before it is set again, so only one
                            // placeholder is attached when no rows are loaded.
                            if (mDatas.isEmpty()) {
                                if (mAdapter != null) {
                                    mAdapter!!.removeEmptyView()
                                }
                                if (mAdapter != null) {
                                    mAdapter!!.setEmptyView(R.layout.user_layout_empty_picture)
                                }
                            }
                            mAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(error: CustomException?) {
                        if (mPendingStart == start) mPendingStart = -1
                    }
                })
        )
    }

    /**
     * Inflates a fresh no-more footer on each access.
     */
    private val footerView: View
        private get() = LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)

    /**
     * Shows a bottom sheet with forward and source actions for the row at position; both read
     * mDatas at tap time, and the sheet closes after either choice.
     */
    private fun showBottomDialog(position: Int) {
        val mData: ArrayList<DialogBean> = ArrayList<DialogBean>()
        mData.add(DialogBean("action_forward", getString(R.string.action_file_forward), R.drawable.ic_file_forward))
        mData.add(DialogBean("action_from", getString(R.string.action_file_from), R.drawable.ic_file_from))
        val builder = activity?.let { CustomBottomSheetDialog(it) }
        builder!!.setData(mData)
            .setOnClickListener {
                if (it == "action_forward") {
                    mSelectedList.clear()
                    // Forwarding works on a one-item selection that replaces any earlier one.
                    mSelectedList.add(mDatas[position])
                    forward()
                } else if (it == "action_from") {
                    val intent = ARouter.getInstance()
                        .build("/mail/readThreadActivity")
                    val bean = mDatas[position]
                    // Opens the thread of the attachment's message, using the item id and the
                    // fragment's uid.
                    intent.withString("id", bean.id)
                        .withString("uid", mUid)
                        .navigation()
                }
                builder.dismiss()
            }.show()
    }

    /**
     * Sends the converted selection to the compose screen as a serializable list, and does nothing
     * when the selection is empty.
     */
    private fun forward() {
        val mailList = selectedList
        if (mailList.isEmpty()) {
            return
        }
        val intent =
            ARouter.getInstance().build("/mail/composeMessageActivity").withTransition(
                R.anim.from_bottom_to_top,
                R.anim.bottom_silent
            )
                .withSerializable("msg_forward_filecenter", mailList as Serializable)
        intent
            .navigation(activity)
    }

    /**
     * Turns each selected row into an AttachmentBean that carries the message id and part id and
     * is marked as coming from attachments.
     */
    val selectedList: List<AttachmentBean>
        get() {
            val mailList = ArrayList<AttachmentBean>()
            if (mSelectedList == null) {
                return mailList
            }
            for (bean in mSelectedList) {
                val mailAttaBean = AttachmentBean()
                mailAttaBean.name = bean.attn
                mailAttaBean.contentType = bean.attt
                mailAttaBean.size = bean.attsize
                mailAttaBean._mid = bean.id
                mailAttaBean._part = bean.partId
                mailAttaBean.from = AttachmentBean.FROM_ATTACHMENTS
                mailList.add(mailAttaBean)
            }
            return mailList
        }

    fun refresh() {
        CURRENT_PAGE = 0
        initData()
    }

    /**
     * Restarts from offset 0; the refresh indicator is finished right after the request is sent,
     * not when the response arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        CURRENT_PAGE = 0
        initData()
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // If a request for the current end offset is still pending, e.g. 30 rows loaded and start
        // 30 in flight, only the spinner is stopped.
        if (mPendingStart == mDatas.size) {
            refreshLayout.finishLoadMore()
            return
        }
        // "start" is an item offset, so the next request begins after the loaded items
        CURRENT_PAGE = mDatas.size
        initData()
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * PAGE_CAPACITY is the request limit, 30 rows per call.
     */
    companion object {
        var CURRENT_PAGE = 0
        var PAGE_CAPACITY = 30
        /**
         * Puts the email and uid into the arguments, which initialize reads back with getString.
         */
        @JvmStatic
        fun newInstance(email: String?, uid: String?): PictureFragment {
            val args = Bundle()
            args.putString("email", email)
            args.putSerializable("uid", uid)
            val fragment = PictureFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
