/*
 * Shows a paged list of attachments exchanged with one email address and lets the user open,
 * forward or trace each one back to its thread. initialize reads the arguments, wires the
 * RecyclerView and refresh layout, then calls initData. initData asks listAttachments for one page
 * starting at the item offset in CURRENT_PAGE, and onSuccess replaces or extends mDatas. onRefresh
 * resets that offset to 0, while onLoadMore sets it to the number of loaded items. mPendingStart
 * keeps a second load-more from re-requesting an offset that is still in flight.
 */
package com.tortatix.module.user.contact

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.Postcard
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
import kotlin.jvm.JvmStatic

class AttachFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Address the attachment filter is built from, taken from the "email" argument.
     */
    private var chatWithAddress: String? = null
    private var mAccount: Account? = null
    private var mAdapter: AttachAdapter? = null
    /**
     * Holds the single item picked in the bottom sheet, which getSelectedList converts for
     * forwarding.
     */
    private val mSelectedList = ArrayList<FileCenterBean>()
    /**
     * Backing list shared with the adapter, so it must be mutated in place and then followed by
     * notifyDataSetChanged.
     */
    private val mDatas = ArrayList<FileCenterBean>()
    /**
     * Offset of the request still in flight, or -1 when none is pending.
     */
    private var mPendingStart = -1
    var mUid = ""

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_contact_attach
    }

    override fun initialize(view: View) {
        chatWithAddress = arguments?.getString("email", "")
        // A missing or empty uid leaves mAccount null, so getCurrentAccount later falls back to
        // the default account.
        if (!TextUtils.isEmpty(requireArguments().getString("uid"))) {
            mUid = requireArguments().getString("uid")!!
            mAccount = AccountStore.getAccountByUid(mUid)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            SimpleDividerItemDecoration(
                context,
                requireContext().resources.getColor(R.color.actionBar_background),
                DensityUtil.dip2px(context, 1F)
            )
        )
        mAdapter =
            AttachAdapter(R.layout.user_item_filecenter, mDatas).also {
                requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = it
                // Child clicks are only delivered for ids registered here, so the more button
                // needs this call.
                it.addChildClickViewIds(R.id.iv_more)
                it.setOnItemChildClickListener { _, view, position ->
                    if (view.id == R.id.iv_more) {
                        showBottomDialog(position)
                    }
                }
                it.setOnItemClickListener { _, _, position ->
                    val bean = mDatas[position]
                    // Uses the uid of the current account's user info, and the !! throws if that
                    // account or its user info is null.
                    FileDownloadActivity.go(
                        requireContext(),
                        bean,
                        18,
                        "",
                        getCurrentAccount()?.userInfo?.uid!!
                    )
                }

            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        // CURRENT_PAGE lives in the companion object, so it is reset here in case another instance
        // left a non-zero offset.
        CURRENT_PAGE = 0
        initData()

    }

    /**
     * Resolves lazily: if no account was found from the uid, the default account is cached and
     * reused for every request.
     */
    fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    /**
     * Captures CURRENT_PAGE in start so that the callbacks compare against the offset of their own
     * request, not a later one.
     */
    private fun initData() {
        val map: MutableMap<String, Any?> = HashMap()
        val start = CURRENT_PAGE
        mPendingStart = start
        val bean = FilterBean(chatWithAddress)
        map["filter"] = bean
        map["skipLockedFolders"] = true
        map["desc"] = true
        map["order"] = "date"
        map["start"] = start
        map["limit"] = PAGE_CAPACITY
        map["returnTotal"] = true
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // mDatas and the views can be touched.
        mCompositeSubscription.add(
            ApiClient.createApiService(getCurrentAccount())
                .listAttachments(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileCenterModel>() {
                    override fun onSuccess(t: FileCenterModel?) {
                        // Only clears the marker if no newer request has replaced it. For example,
                        // if a load-more at 30 is pending and a refresh at 0 completes first, the
                        // marker stays at 30.
                        if (mPendingStart == start) mPendingStart = -1
                        t?.let {
                            // Offset 0 means a fresh list, so the old rows are dropped. Any other
                            // offset appends, e.g. 30 loaded plus 12 returned gives 42 rows.
                            if (start == 0) {
                                mDatas.clear()
                                mDatas.addAll(it.`var`)
                            } else {
                                mDatas.addAll(it.`var`)
                            }
                            // The no-more footer and disabled load-more are reset on each
                            // response, so a refresh after reaching the end enables paging again.
                            mAdapter?.removeAllFooterView()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableLoadMore(true)
                            // An empty page marks the end, so the footer is shown and load-more is
                            // switched off until the next response.
                            if (it.`var`.isNullOrEmpty()) {
                                mAdapter?.setFooterView(getFooterView())
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setEnableLoadMore(false)
                            }
                            // The empty view is applied only when no rows remain after merging
                            // this response.
                            if (mDatas.isEmpty()) {
                                mAdapter?.removeEmptyView()
                                mAdapter?.setEmptyView(R.layout.user_layout_empty_attach)
                            }
                            mAdapter!!.notifyDataSetChanged()
                        }

                    }

                    // On failure only the pending marker is cleared, and the rows already loaded
                    // stay as they are.
                    override fun onFailure(e: CustomException?) {
                        if (mPendingStart == start) mPendingStart = -1
                    }

                })
        )
    }

    private fun getFooterView(): View {
        return LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)
    }

    /**
     * The position is captured by the dialog's click listener, so both actions act on the row that
     * was tapped.
     */
    private fun showBottomDialog(position: Int) {
        val list: MutableList<DialogBean> = arrayListOf()
        list.add(
            DialogBean(
                "action_forward",
                getString(R.string.action_file_forward),
                R.drawable.ic_file_forward
            )
        )
        list.add(
            DialogBean(
                "action_from",
                getString(R.string.action_file_from),
                R.drawable.ic_file_from
            )
        )
        CustomBottomSheetDialog(requireActivity()).apply {
            setData(list)
                .setOnClickListener {
                    when (it) {
                        "action_forward" -> {
                            // Forwarding always sends exactly this one row, because the earlier
                            // selection is cleared first.
                            mSelectedList.clear()
                            mSelectedList.add(mDatas[position])
                            forward()
                        }
                        "action_from" -> {
                            // Opens the thread view using the row's id, together with this
                            // fragment's uid.
                            ARouter.getInstance().build("/mail/readThreadActivity")
                                .withString("id", mDatas[position].id)
                                .withString("uid", mUid)
                                .navigation()
                        }
                    }
                    this.dismiss()
                }.show()
        }
    }

    /**
     * Does nothing when the converted list is empty. Otherwise it opens the compose screen with
     * the slide transitions and the account uid.
     */
    private fun forward() {
        val selectedList = getSelectedList()
        if (selectedList.isNotEmpty()) {
            val postcard: Postcard =
                ARouter.getInstance().build("/mail/composeMessageActivity")
                    .withTransition(
                        R.anim.from_bottom_to_top,
                        R.anim.bottom_silent
                    )
                    .withString("k_uid", mUid)

            // The converted list is passed as a Serializable extra, so AttachmentBean must itself
            // be serializable for navigation to work.
            postcard.withSerializable(
                "msg_forward_filecenter",
                selectedList as Serializable
            ).navigation(
                activity
            )
        }
    }

    /**
     * Copies each selected FileCenterBean into an AttachmentBean: name, type and size come from
     * attn, attt and attsize, and the message id and part id come from id and partId.
     */
    fun getSelectedList(): List<AttachmentBean?> {
        val list: MutableList<AttachmentBean?> = ArrayList()
        if (mSelectedList == null) {
            return list
        }
        for (bean in mSelectedList) {
            val newBean = AttachmentBean()
            newBean.name = bean.attn
            newBean.contentType = bean.attt
            newBean.size = bean.attsize
            newBean._mid = bean.id
            newBean._part = bean.partId
            newBean.from = 3
            list.add(newBean)
        }
        return list
    }

    /**
     * Reloads from the first item. Unlike onRefresh, it does not touch the refresh indicator.
     */
    fun refresh() {
        CURRENT_PAGE = 0
        initData()
    }

    /**
     * The indicator is finished right after the request is issued, without waiting for the
     * response.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        CURRENT_PAGE = 0
        initData()
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    /**
     * With 30 rows loaded and a request for offset 30 still pending, mDatas.size equals
     * mPendingStart. The call then only stops the spinner, so the same page is not requested
     * twice.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (mPendingStart == mDatas.size) {
            refreshLayout.finishLoadMore()
            return
        }
        // The next offset is the number of rows already loaded, not a page number times
        // PAGE_CAPACITY.
        CURRENT_PAGE = mDatas.size
        initData()
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(email: String?, uid: String?): AttachFragment {
            val args = Bundle().apply {
                putString("email", email)
                // uid is stored through putSerializable, but because the value is a String,
                // initialize can read it back with getString.
                putSerializable("uid", uid)
            }
            return AttachFragment().apply {
                arguments = args
            }
        }

        // Start offset of the next request, counted in items
        var CURRENT_PAGE = 0
        /**
         * Sent as the "limit" of each request, so a full page brings back at most this many items.
         */
        var PAGE_CAPACITY = 30
    }
}
