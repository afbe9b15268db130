/*
 * Shows a paged list of FutureBean items from the API, with pull-to-refresh, load-more, and
 * per-item report and share dialogs. initialize wires the RecyclerView, adapter, refresh layout
 * and compose button, then loads the first page through fetchData. fetchData requests the page at
 * lastIndex and appends the results to mDatas, which the adapter shares. It then stores the
 * server's lastIndex as the cursor for the next call. An empty page shows the footer and turns off
 * load-more until onRefresh resets the cursor and list. Item child clicks route to expanding an
 * item, reporting it through report, or the share dialogs.
 */
package com.melletix.k9.activity

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.FutureBean
import com.melletix.k9.mail.store.http.FutureFeedbackResult
import com.melletix.k9.mail.store.http.FutureListResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.FutureListAdapter
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.dialog.CustomReportDialog
import com.melletix.k9.ui.dialog.CustomShareDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.dialog.LargePictureShareDialog
import com.melletix.k9.ui.utils.PermissionUtils
import com.melletix.k9.ui.utils.ShareUtils
import com.melletix.k9.ui.widget.FutureButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FutureFragment: BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * initialize finds rv_list, future_button and refreshLayout in this layout through
     * requireView, and fetchData finds tv_mail_count there.
     */
    override fun getContentViewLayoutId() = R.layout.fragment_future

    private var headerView: View? = null
    private var footerView: View? = null
    /**
     * Paging cursor sent to mailFutureList: 0 asks for the first page, onRefresh resets it to 0,
     * and each successful response replaces it with the server's lastIndex.
     */
    private var lastIndex: Int = 0
    /**
     * True while a list request is in flight; both the success and error consumers set it back to
     * false, and onLoadMore checks it so it does not start a second concurrent fetch.
     */
    private var isFetching = false
    /**
     * The adapter receives this same list instance in initialize, so it is changed in place with
     * addAll and clear, each followed by notifyDataSetChanged.
     */
    private var mDatas = ArrayList<FutureBean>()
    private var mAdapter: FutureListAdapter? = null
    /**
     * Running sum of vertical dy from onScrolled: scrolling down adds to it and scrolling back up
     * subtracts.
     */
    private var scrolledDistance = 0
    /**
     * The "picture" share option checks these storage permissions before it opens the long-image
     * dialog.
     */
    private val permissions = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE")

    override fun initialize() {
        mAdapter = FutureListAdapter(R.layout.item_future_mail, mDatas)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //滑动距离随着滑动积累
                scrolledDistance += dy
                //滑动距离超过屏幕高度的三分之一时切换按钮样式
                if (scrolledDistance > DeviceUtils.getDisplayHeight(context) / 3) {
                    requireView().findViewById<FutureButton>(R.id.future_button).changeStyle()
                }
            }
        })
        // The header is attached right away; the footer is only kept here and is attached by
        // fetchData when a page comes back empty.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_view_future, null)
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_view_future, null)
        mAdapter!!.setHeaderView(headerView!!)
        mAdapter!!.setOnItemChildClickListener{ _, view, position ->
            when (view.id) {
                R.id.iv_future_more -> {
                    showReportDialog(mDatas[position].id)
                }
                R.id.iv_future_share -> {
                    showShareDialog(mDatas[position])
                }
                // The content text and the expand area both set expanded to true; nothing in this
                // listener sets it back to false.
                R.id.tv_content -> {
                    mDatas[position].expanded = true
                    mAdapter!!.notifyDataSetChanged()
                }
                R.id.ll_expand_layout -> {
                    mDatas[position].expanded = true
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        }
        // The child click listener above only fires for ids registered here, and these four match
        // its when branches.
        mAdapter!!.addChildClickViewIds(R.id.iv_future_more)
        mAdapter!!.addChildClickViewIds(R.id.iv_future_share)
        mAdapter!!.addChildClickViewIds(R.id.tv_content)
        mAdapter!!.addChildClickViewIds(R.id.ll_expand_layout)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableOverScrollBounce(true)//开启越界回弹功能
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableOverScrollDrag(true)//开启越界拖动功能

        requireView().findViewById<FutureButton>(R.id.future_button).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                ComposeFutureActivity.launch(activity)
            }
        })
        // Loads the first page, since lastIndex is still 0.
        fetchData()
    }

    private fun fetchData() {
        isFetching = true
        // subscribeOn(io) runs the request off the main thread and observeOn(mainThread) lets the
        // consumers touch views; the Disposable goes into disposables.
        disposables.add(ApiClient.getApiService().mailFutureList(lastIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { result: FutureListResult ->
                    isFetching = false
                    // When the result is not ok or var is null, the list and cursor stay unchanged
                    // and no message is shown; only isFetching is reset.
                    if (result.isOk && result.`var` != null) {
                        lastIndex = result.`var`!!.lastIndex
                        requireView().findViewById<TextView>(R.id.tv_mail_count).text = result.`var`!!.statistics.toString();
                        // New items are appended after the existing ones; a null data list adds
                        // nothing.
                        result.`var`!!.data?.let { mDatas.addAll(it) }
                        // The footer is removed on every response so it appears at most once. It
                        // is added back only when this page's data is null or empty, which also
                        // disables load-more.
                        mAdapter?.removeAllFooterView()
                        if (result.`var`!!.data == null || result.`var`!!.data.isEmpty()) {
                            mAdapter?.setFooterView(footerView!!)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                        }
                        mAdapter?.notifyDataSetChanged()
                    }
                }, Consumer {
                    isFetching = false
                    Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                }))
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting the cursor and clearing the list before fetching makes the first page replace
        // the old rows instead of being appended to them.
        lastIndex = 0
        mDatas.clear()
        mAdapter?.notifyDataSetChanged()
        refreshLayout.setEnableLoadMore(true)
        fetchData()
        // The refresh indicator is finished right after the request starts; the list updates
        // later, when the response arrives.
        if (refreshLayout.getState() === RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // If a fetch is already running, no new request is made, but the load-more indicator is
        // still finished below.
        if (!isFetching) {
            fetchData()
        }
        if (refreshLayout.getState() === RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * id is the FutureBean id and is sent as the "id" field of the report.
     */
    private fun showReportDialog(id: Int) {
        var customReportDialog = CustomReportDialog(requireActivity())
        customReportDialog.setTitle("举报")
                .setMessage("请说明举报原因，我们核实后进行处理")
                .setOnClickBottomListener(object : CustomReportDialog.OnClickBottomListener {
                    override fun onPositiveClick(content: String) {
                        // An empty reason sends nothing and leaves the dialog open;
                        // TextUtils.isEmpty treats both null and "" as empty.
                        if (!TextUtils.isEmpty(content)) {
                            hideKeyboard(activity!!)
                            report(content, id)
                            customReportDialog.dismiss()
                        }
                    }

                    override fun onNegtiveClick() {
                        hideKeyboard(activity!!)
                        customReportDialog.dismiss()
                    }

                })
                .show()
    }

    private fun showShareDialog(futureBean: FutureBean) {
        // The first value of each DialogBean is the key that onItemClick matches, the second is
        // the label shown, and the third is the icon.
        var list = listOf(
                DialogBean("weixin", "微信", R.drawable.ic_share_weixin),
                DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments),
                DialogBean("weibo", "微博", R.drawable.ic_share_weibo),
                DialogBean("qq", "QQ好友", R.drawable.ic_share_qq),
                DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone),
                DialogBean("picture", "保存长图", R.drawable.action_save_img)
        )
        var customShareDialog = CustomShareDialog(requireActivity())
        customShareDialog.setData(list)
                .setOnItemClickListener(object : CustomShareDialog.OnItemClickListener {
                    override fun onItemClick(item: String?) {
                        item?.let {
                            when (item) {
                                "weixin" -> {
                                    customShareDialog.dismiss()
                                    shareWeixin(futureBean.shareUrl)
                                }
                                "weixin_friends" -> {
                                    customShareDialog.dismiss()
                                    shareMoments(futureBean.shareUrl)
                                }
                                "qq" -> {
                                    customShareDialog.dismiss()
                                    shareQQ(futureBean.shareUrl)
                                }
                                "qq_zone" -> {
                                    customShareDialog.dismiss()
                                    shareQZone(futureBean.shareUrl)
                                }
                                "weibo" -> {
                                    customShareDialog.dismiss()
                                    shareWeibo(futureBean.shareUrl)
                                }
                                "picture" -> {
                                    // Without the storage permissions, this requests them and
                                    // leaves the dialog open, so the user has to tap again after
                                    // granting. Every other branch dismisses the dialog before
                                    // sharing.
                                    if (!PermissionUtils.hasPermissions(
                                                    activity, this@FutureFragment.permissions)) {
                                        PermissionUtils.reqPermissions(
                                                activity, this@FutureFragment.permissions)
                                    } else {
                                        customShareDialog.dismiss()
                                        showLargePictureShareDialog(futureBean)
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                    }

                })
                .show()
    }

    private fun shareWeixin(url: String?) {
        ShareUtils.shareWeixinWithText(activity, url)
    }

    private fun shareMoments(url: String?) {
        ShareUtils.shareMomentsWithText(activity, url)
    }

    private fun shareQQ(url: String?) {
        ShareUtils.shareQQLinkWithText(activity, url)
    }

    private fun shareQZone(url: String?) {
        ShareUtils.shareQZoneWithText(activity, url)
    }

    private fun shareWeibo(url: String) {
        ShareUtils.shareWeiboWithText(activity, url)
    }

    /**
     * The cast throws when the context is not a MainActivity; its supportFragmentManager is needed
     * to show the dialog fragment.
     */
    private fun showLargePictureShareDialog(futureBean: FutureBean) {
        (getContext() as MainActivity).let {
            var list = arrayListOf(
                    DialogBean("weixin", "微信", R.drawable.ic_share_weixin),
                    DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments),
                    DialogBean("weibo", "微博", R.drawable.ic_share_weibo)
            )
            // The dialog supplies the Bitmap along with the chosen key: Weibo receives it through
            // shareWeiboWithFile, while WeChat and Moments receive it through the bitmap helpers.
            LargePictureShareDialog()
                    .setData(list)
                    .setFutureBean(futureBean)
                    .setOnClickListener(object : LargePictureShareDialog.OnItemClickListener {
                        override fun onItemClick(item: String?, bmp: Bitmap?) {
                            item?.let {
                                when (item) {
                                    "weixin" -> {
                                        ShareUtils.shareWeixinWithBitmap(activity, bmp)
                                    }
                                    "weibo" -> {
                                        ShareUtils.shareWeiboWithFile(activity, bmp)
                                    }
                                    "weixin_friends" -> {
                                        ShareUtils.shareMomentsWithBitmap(activity, bmp)
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    })
                    .show(it.supportFragmentManager, "")
        }
    }

    /**
     * Builds the request body from a map with "content" and "id" keys; the progress indicator
     * stays up until either the success or the error consumer hides it.
     */
    private fun report(content: String, id: Int) {
        showProgress()
        var map = HashMap<String, Any>()
        map["content"] = content
        map["id"] = id// 消息id
        disposables.add(ApiClient.getApiService().mailFutureFeedback(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result: FutureFeedbackResult ->
                    hideProgress()
                    // A failed result with an empty message hides the progress indicator without
                    // showing any toast.
                    if (result.isOk) {
                        Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show()
                    } else if (!TextUtils.isEmpty(result.message)) {
                        Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    hideProgress()
                    Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                }))
    }
}
