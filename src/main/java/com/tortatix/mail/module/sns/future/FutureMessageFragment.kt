/*
 * Shows a paged feed of FutureBean entries in a RecyclerView inside a pull-to-refresh layout.
 * Pages come from mailFutureList using the lastIndex cursor and are appended to mDatas, which the
 * adapter renders. Pull-to-refresh, the retry button, tab clicks and the account/skin bus event
 * all reset the cursor, the ad flag and the list before fetching again; load-more only fetches
 * when no request is in flight. Row clicks open a more-actions sheet (report, or save as picture),
 * open a share sheet, or expand the row's text. After each successful page, a layout listener
 * attaches an ad banner to row 0, and the banner's load result sets that row's ad flag.
 */
package com.tortatix.mail.module.sns.future

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.dialog.CustomReportDialog
import com.tortatix.lib.base.dialog.CustomShareDialog
import com.tortatix.lib.base.dialog.FutureBottomSheetDialog
import com.tortatix.lib.base.dialog.LargePictureShareDialog
import com.tortatix.lib.base.event.ChangeAccountAndSkinEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.sns.FutureBean
import com.tortatix.lib.base.model.sns.FutureFeedbackResult
import com.tortatix.lib.base.model.sns.FutureListResult
import com.tortatix.lib.base.permission.RequestPermissionWrapper
import com.tortatix.lib.base.permission.addRequestPermissionWrapper
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.lib.base.widget.FutureButton
import com.tortatix.lib.base.widget.FutureFloatView
import com.tortatix.lib.base.widget.adview.AdBannerView
import com.tortatix.mail.module.sns.R
import com.tortatix.mail.module.sns.future.adapter.FutureListAdapter
import com.wpsdk.dfga.sdk.DfgaPlatform
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Acts as its own refresh and load-more listener. initialize wires the list, the adapter click
 * handlers and the refresh layout, then starts the first fetch.
 */
class FutureMessageFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    companion object {
        /**
         * These are compared against the value the bottom sheet passes to its click listener.
         * ACTION_REPORT opens the report dialog directly; any other value goes through the
         * write-permission request first.
         */
        const val ACTION_SAVE = "action_save"
        const val ACTION_REPORT = "action_report"
    }

    /**
     * Empty parameter map sent with every analytics event; nothing in this class puts entries into
     * it.
     */
    private val map = HashMap<String, String>()
    private var mAdapter: FutureListAdapter? = null
    private val mDatas = ArrayList<FutureBean>()
    /**
     * Paging cursor. 0 means the first page; after each successful page it is replaced by the
     * lastIndex the server returned, so the next fetch continues from there.
     */
    private var lastIndex: Int = 0
    /**
     * True from the start of fetchData until either of its callbacks runs. onLoadMore skips
     * fetching while it is set, but the reset paths fetch regardless.
     */
    private var isFetching = false
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private var headerView: View? = null
    private var footerView: View? = null
    /**
     * When true, the next global layout after a successful fetch attaches the ad banner in row 0.
     * It is cleared on first use and set again by each reset.
     */
    private var isGetAdView = true
    private val requestPermissionWrapper = addRequestPermissionWrapper()
    private var futureId = 0 //需要举报的id
    lateinit var futureBottomDialog: FutureBottomSheetDialog
    /**
     * lateinit and only assigned by the more-button click, so onMoreDialogAction must not run
     * before a row's more button has been clicked.
     */
    private lateinit var futureBean: FutureBean
    /**
     * Running sum of vertical scroll deltas since initialize. It is never reset, so it grows with
     * downward scroll and shrinks with upward scroll.
     */
    private var scrolledDistance = 0

    override fun getLayoutId(): Int {
        return R.layout.sns_fragment_future
    }

    override fun initialize(view: View) {
        mAdapter = FutureListAdapter(context, R.layout.sns_item_future_mail, mDatas)
        mLinearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = mLinearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Once the total passes a third of the display height (a 2400 px display gives a
                // threshold of 800 px), every further scroll event calls changeStyle and
                // startCountDown again, not just the first crossing.
                scrolledDistance += dy
                if (scrolledDistance > DeviceUtil.getDisplayHeight(context) / 3) {
                    requireView().findViewById<FutureButton>(R.id.future_button).changeStyle()
                    requireView().findViewById<FutureFloatView>(R.id.future_float_view).startCountDown()
                }

            }
        })
        // Inflated with no parent; it is attached to the list as the adapter's footer only when a
        // page comes back empty.
        footerView = LayoutInflater.from(activity).inflate(R.layout.sns_footer_view_future, null)
        // Each handler uses i as an index into mDatas. Both expand targets set expanded and rebind
        // the whole list, and nothing here sets it back to false.
        mAdapter!!.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.iv_future_more -> {
                    futureBean = mDatas[i]
                    futureId = mDatas[i].id
                    showMoreDialog()
                }
                R.id.iv_future_share -> {
                    showShareDialog(mDatas[i])
                    DfgaPlatform.getInstance().uploadEvent("future_share_click", map, 1)
                }
                R.id.tv_content -> {
                    mDatas[i].expanded = true
                    mAdapter!!.notifyDataSetChanged()
                }
                R.id.ll_expand_layout -> {
                    mDatas[i].expanded = true
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        }
        // Child clicks reach the listener above only for view ids registered here, so any new case
        // in that when needs a matching id.
        mAdapter!!.addChildClickViewIds(R.id.iv_future_more)
        mAdapter!!.addChildClickViewIds(R.id.iv_future_share)
        mAdapter!!.addChildClickViewIds(R.id.tv_content)
        mAdapter!!.addChildClickViewIds(R.id.ll_expand_layout)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableOverScrollBounce(true) //是否启用越界回弹
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableOverScrollDrag(true)//是否启用越界拖动

        requireView().findViewById<FutureButton>(R.id.future_button).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("future_write_click", map, 1)
            ComposeFutureActivity.launch(activity)
        }

        // The share SDK is initialised on every initialize call, before any share click can reach
        // the share helpers below.
        ShareUtils.initWbSdk(activity)
        setListeners()
        // Either fetch callback hides this loading overlay again.
        showLoading()
        fetchData()

        requireView().findViewById<FutureButton>(R.id.future_button).changeIconColor()
        initCardTask()
    }

    /**
     * Reads the task flag and deletes it straight away. The float view is therefore shown only on
     * the first call after the flag was stored as true; later calls, such as each time the
     * fragment is shown again, hide it unless the flag was written again in between.
     */
    private fun initCardTask() {
        val isCompleteTask = WMKV.getBoolean("k_is_card_task", false)
        WMKV.removeValueForKey("k_is_card_task")
        if (isCompleteTask) {
            requireView().findViewById<FutureFloatView>(R.id.future_float_view).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FutureFloatView>(R.id.future_float_view).visibility = View.GONE
        }
    }

    /**
     * Creates a new sheet on each click and stores it in the field, so onMoreDialogAction
     * dismisses the most recently opened sheet. Report dismisses the sheet at once; the other
     * action dismisses it only after permission is granted, so a denied request leaves the sheet
     * open.
     */
    private fun showMoreDialog() {
        futureBottomDialog = FutureBottomSheetDialog(mContext)
        futureBottomDialog.setOnClickListener {
            if (ACTION_REPORT == it) {
                showReportDialog(futureId)
                DfgaPlatform.getInstance().uploadEvent("future_complain_click", map, 1)
                futureBottomDialog.dismiss()
            } else {
                requestPermissionWrapper.requestPermission(RequestPermissionWrapper.WRITE_PERMISSION, object : RequestPermissionWrapper.PermissionGrantedCallBack {
                    override fun onRequestPermissionGranted() {
                        onMoreDialogAction(it)
                    }
                })
            }
        }.show()
    }

    /**
     * Called from the permission callback with the sheet's action. Only ACTION_SAVE does anything
     * besides dismissing, and both lateinit fields set by the more-button click are read here.
     */
    fun onMoreDialogAction(it: String) {
        if (ACTION_SAVE == it) {
            showLargePictureShareDialog(futureBean)
        }
        futureBottomDialog.dismiss()
    }

    /**
     * Hiding cancels the float view's countdown. Showing re-reads the card task flag and restarts
     * the countdown, even if initCardTask has just set the view to GONE.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            requireView().findViewById<FutureFloatView>(R.id.future_float_view).cancelCountDown()
        } else {
            initCardTask()
            requireView().findViewById<FutureFloatView>(R.id.future_float_view).startCountDown()
        }
    }

    /**
     * The icon colour is reapplied on every resume, as well as in initialize and on the skin
     * event.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<FutureButton>(R.id.future_button).changeIconColor()
    }

    /**
     * Bus handler that performs the same reset as onRefresh: cursor to 0, ad flag set, list
     * cleared and load-more re-enabled. It does so without showing the loading overlay.
     */
    @Subscribe
    fun changeAccountAndSkinEvent(event: ChangeAccountAndSkinEvent?) {
        lastIndex = 0
        isGetAdView = true
        mDatas.clear()
        mAdapter?.notifyDataSetChanged()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        fetchData()
        requireView().findViewById<FutureButton>(R.id.future_button).changeIconColor()
    }

    /**
     * autoRefresh puts the layout into its refreshing state, which calls onRefresh to reset the
     * list and fetch again.
     */
    override fun onTabClick(fragment: BaseFragment, tab: Int) {
        requireView().findViewById<RecyclerView>(R.id.rv_list).scrollToPosition(0)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }


    /**
     * Retry shows the loading overlay and resets the cursor, ad flag and list before fetching. It
     * leaves the load-more setting as it was.
     */
    private fun setListeners() {
        requireView().findViewById<Button>(R.id.retry_button).setOnClickListener {
            showLoading()
            lastIndex = 0
            isGetAdView = true
            mDatas.clear()
            mAdapter?.notifyDataSetChanged()
            fetchData()
        }
    }

    /**
     * Appends one page to mDatas. The request runs on the io scheduler and both callbacks run on
     * the main thread. Failure swaps the content for the error container. Success swaps it back
     * even when the result is then rejected.
     */
    private fun fetchData() {
        isFetching = true
        mCompositeSubscription.add(ApiClient.getApiService().mailFutureList(lastIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FutureListResult>() {
                    override fun onFailure(e: CustomException) {
                        isFetching = false
                        hideLoading()
                        requireView().findViewById<RelativeLayout>(R.id.future_layout).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.network_error_container).visibility = View.VISIBLE
                    }

                    override fun onSuccess(result: FutureListResult?) {
                        isFetching = false
                        hideLoading()
                        requireView().findViewById<RelativeLayout>(R.id.future_layout).visibility = View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.network_error_container).visibility = View.GONE
                        // A null, not-ok or var-less result leaves the cursor and list untouched,
                        // so the next load-more sends the same request again.
                        if (result == null || !result.isOk || result.`var` == null) {
                            return
                        }
                        // lastIndex still holds the cursor this request was sent with, so 0 here
                        // means this is a first page.
                        if (lastIndex == 0) {
                            isGetAdView = true
                        }
                        lastIndex = result.`var`.lastIndex
                        mDatas.addAll(result.`var`.data)
                        if (mDatas.isNotEmpty()) {
                            // Statistics are stored only on element 0, as a string, and are
                            // overwritten by each page's value.
                            mDatas[0].mailCount = result.`var`.statistics.toString()
                        }
                        if (mAdapter != null) {
                            // The footer is removed on every page and re-added only when this page
                            // is empty. An empty page also disables load-more until a reset
                            // re-enables it.
                            mAdapter!!.removeAllFooterView()
                        }
                        if (result.`var`.data == null || result.`var`.data.isEmpty()) {
                            if (mAdapter != null) {
                                mAdapter!!.setFooterView(footerView!!)
                            }
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                        }
                        if (mAdapter != null) {
                            mAdapter!!.notifyDataSetChanged()
                        }
                        // Called after every successful page, not just the first.
                        setAdView()
                    }
                })
        )
    }

    /**
     * The condition holds whenever the list is non-empty or the cursor is 0. Each call registers
     * another global layout listener and nothing here removes them; the isGetAdView flag is what
     * limits banner setup to once per reset.
     */
    private fun setAdView() {
        if (lastIndex == 0 || mDatas.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_list).viewTreeObserver.addOnGlobalLayoutListener {
                if (isGetAdView) {
                    // The flag is cleared before the lookup, so if row 0 is not laid out on this
                    // pass (or is only the end-of-list footer), the banner is not set up again
                    // until the next reset.
                    isGetAdView = false
                    val view = mLinearLayoutManager.findViewByPosition(0) ?: return@addOnGlobalLayoutListener
                    val bannerView = view.findViewById<AdBannerView>(R.id.ad_banner) ?: return@addOnGlobalLayoutListener
                    // The banner reports whether its data loaded. The result is written to row 0's
                    // isShowAd and only that row is rebound; if the list was emptied in the
                    // meantime, the result is dropped.
                    bannerView.setDataLoadCallback {
                        if (mDatas.size > 0) {
                            mDatas[0].isShowAd = it
                            mAdapter?.notifyItemChanged(0)
                        }
                    }
                    bannerView.setAutoLoadData(true)
                    bannerView.requestData(true)
                }
            }
        }
    }

    /**
     * finishRefresh runs right after the fetch starts, so the refresh header closes before the new
     * page arrives, and no loading overlay is shown on this path.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        lastIndex = 0
        isGetAdView = true
        mDatas.clear()
        mAdapter?.notifyDataSetChanged()
        refreshLayout.setEnableLoadMore(true)
        fetchData()
        if (refreshLayout.state == RefreshState.Refreshing)
            refreshLayout.finishRefresh()
    }

    /**
     * While a fetch is in flight, the request is skipped but the load-more footer is still
     * finished, so the user can pull again later.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (!isFetching)
            fetchData()
        if (refreshLayout.state == RefreshState.Loading)
            refreshLayout.finishLoadMore()
    }

    /**
     * The report is sent only with non-empty text; confirming with empty text leaves the dialog
     * open.
     */
    private fun showReportDialog(id: Int) {

        val customReportDialog = CustomReportDialog(requireActivity())
        customReportDialog.setTitle("举报").setMessage("请说明举报原因，我们核实后进行处理")
                .setOnClickBottomListener(object : CustomReportDialog.OnClickBottomListener {
                    override fun onPositiveClick(content: String) {
                        if (!TextUtils.isEmpty(content)) {
                            report(content, id)
                            customReportDialog.dismiss()
                        }
                    }

                    override fun onNegtiveClick() {
                        customReportDialog.dismiss()
                    }
                }).show()
    }

    /**
     * The string keys in this list are what the item click listener switches on, so a key changed
     * in one place must be changed in the other. The labels are display text only.
     */
    private fun showShareDialog(futureBean: FutureBean) {
        val list = ArrayList<DialogBean>()
        list.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
        list.add(DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments))
        // 微博
        list.add(DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo))
        // QQ
        list.add(DialogBean("qq", "QQ好友", R.drawable.ic_share_qq))
        // QQ空间
        list.add(DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone))
        // 保存长图
        list.add(DialogBean("picture", "保存长图", R.drawable.ic_share_long_picture))

        CustomShareDialog(requireActivity()).apply {
            setData(list)
            setOnItemClickListener {
                when (it) {
                    "weixin" -> {
                        dismiss()
                        shareWeixin(futureBean)
                    }
                    "weixin_friends" -> {
                        dismiss()
                        shareMoments(futureBean.shareUrl)
                    }
                    "qq" -> {
                        dismiss()
                        shareQQ(futureBean.shareUrl)
                    }
                    "qq_zone" -> {
                        dismiss()
                        shareQZone(futureBean.shareUrl)
                    }
                    "weibo" -> {
                        dismiss()
                        shareWeibo(futureBean.shareUrl)
                    }
                    "picture" -> {
                        dismiss()
                        showLargePictureShareDialog(futureBean)
                    }
                    else -> {
                    }
                }
            }
        }.show()
    }

    /**
     * This share path is the only one that sends subject and content along with the URL; the other
     * link shares pass only shareUrl.
     */
    private fun shareWeixin(futureBean: FutureBean) {
        ShareUtils.shareWeixinWebPage(activity, futureBean.subject, futureBean.content, futureBean.shareUrl)
    }

    private fun shareMoments(url: String) {
        ShareUtils.shareMomentsWithText(activity, url)
    }


    private fun shareQQ(url: String) {
        ShareUtils.shareQQLinkWithText(activity, url)
    }

    private fun shareQZone(url: String) {
        ShareUtils.shareQZoneWithText(activity, url)
    }

    private fun shareWeibo(url: String) {
        ShareUtils.shareWeiboWithText(activity, url)
    }

    /**
     * Offers three targets and shares the bitmap the dialog produces. Tags other than these three
     * are ignored, and the bitmap is nullable as the listener's signature allows.
     */
    private fun showLargePictureShareDialog(futureBean: FutureBean) {

        val list = ArrayList<DialogBean>()
        list.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
        list.add(DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments))
        list.add(DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo))

        LargePictureShareDialog()
                .setData(list)
                .setFutureBean(futureBean)
                .setOnClickListener(object : LargePictureShareDialog.OnItemClickListener {
                    override fun onItemClick(tag: String?, bitmap: Bitmap?) {
                        when (tag) {
                            "weixin" -> {
                                ShareUtils.shareWeixinWithBitmap(activity, bitmap)
                            }
                            "weibo" -> {
                                ShareUtils.shareWeiboWithFile(activity, bitmap)
                            }
                            "weixin_friends" -> {
                                ShareUtils.shareMomentsWithBitmap(activity, bitmap)
                            }
                        }
                    }
                }).show(childFragmentManager, "")
    }


    /**
     * This local map becomes the request body and is separate from the analytics map field of the
     * same name.
     */
    private fun report(content: String, id: Int) {
        val map = HashMap<String, Any>()
        map["content"] = content
        map["id"] = id
        mCompositeSubscription.add(ApiClient.getApiService().mailFutureFeedback(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FutureFeedbackResult>() {

                    // An ok result shows the success toast. Otherwise the server message is shown
                    // if there is one, and nothing is shown if it is empty. Request failures show
                    // a fixed failure toast instead.
                    override fun onSuccess(result: FutureFeedbackResult?) {
                        when {
                            result != null && result.isOk -> {
                                Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show()
                            }
                            !TextUtils.isEmpty(result?.message) -> {
                                Toast.makeText(activity, result?.message, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun onFailure(e: CustomException) {
                        Toast.makeText(activity, "举报失败", Toast.LENGTH_SHORT).show()
                    }
                })
        )
    }
}
