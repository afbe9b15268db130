/*
 * Shows one account's mail attachments as a paged, searchable list inside FileCenterActivity, and
 * lets the user select, forward, share, print, open or save them. initialize resolves the account
 * and wires the RecyclerView and refresh layout. initData then loads the folder list once to get a
 * nonzero fid, and every later page request goes to listAttachments. mDatas backs the adapter and
 * holds the checked flags, while mSelectedList is rebuilt from those flags or replaced by one row
 * for per-item actions. Search, pull-to-refresh, load-more, the empty view and FileCenterEvent all
 * reset the offset and call initData again.
 */
package com.tortatix.module.user.filecenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.AttachmentDownloadShareDialog
import com.tortatix.lib.base.dialog.CustomBottomSheetDialog
import com.tortatix.lib.base.event.FileCenterEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.filecenter.FileCenterBean
import com.tortatix.lib.base.model.filecenter.FileCenterModel
import com.tortatix.lib.base.model.filecenter.FilterBean
import com.tortatix.lib.base.model.filecenter.FolderResult
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.permission.RequestPermissionWrapper
import com.tortatix.lib.base.permission.addRequestPermissionWrapper
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.util.AttachmentUtils
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.lib.base.util.WindowUtils
import com.tortatix.lib.base.widget.CustomItemDecoration
import com.tortatix.module.user.R
import com.tortatix.module.user.filecenter.adapter.FileCenterAdapter
import com.tortatix.module.user.filecenter.adapter.FilePreviewHelper
import com.wpsdk.dfga.sdk.DfgaPlatform

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.io.Serializable

import kotlin.jvm.JvmStatic

class AttachmentFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Trimmed text of the search box. When it is non-empty, fetchData sends it as a filter and
     * setEmptyLayout shows the no-search-result hint.
     */
    private var searchText: String? = null

    private var mAdapter: FileCenterAdapter? = null
    /**
     * Rows shown by the adapter. The adapter is built around this same list, so it is cleared and
     * filled in place and never reassigned.
     */
    private var mDatas: ArrayList<FileCenterBean> = arrayListOf()
    /**
     * Rows picked for forwarding. recordSelected rebuilds it from the checked flags, while the
     * bottom-sheet and share-dialog forward actions overwrite it with a single row.
     */
    private var mSelectedList: ArrayList<FileCenterBean> = arrayListOf()
    /**
     * The list request in flight. fetchData disposes it before starting another, so at most one
     * list request from this fragment is live at a time.
     */
    private var listDisposable: Disposable? = null
    private var mUid = ""
    private var mAccount: Account? = null
    private var footerView: View? = null
    /**
     * Zero until fetchAllFolders succeeds. initData uses it only to decide whether the folder call
     * is still needed; it isn't sent with the list request.
     */
    private var fid = 0
    var fileCenterActivity: FileCenterActivity? = null
    private val map = HashMap<String, String>()
    private val requestPermissionWrapper = addRequestPermissionWrapper(this)

    companion object {
        const val REQUEST_FILE_CODE = 1
        // Item offset sent as "start", not a page number, since load-more sets it to the number of
        // rows already shown. It lives in the companion object, so every instance of this fragment
        // shares it.
        private var CURRENT_PAGE = 0
        private var PAGE_CAPACITY = 30

        @JvmStatic
        fun newInstance(uid: String): AttachmentFragment {
            val fragment = AttachmentFragment()
            val args = Bundle()
            args.putString("uid", uid)
            fragment.arguments = args
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_file_center
    }

    override fun initialize(view: View) {
        // The host must be a FileCenterActivity, because the cast throws otherwise.
        this.fileCenterActivity = activity as FileCenterActivity

        if (arguments?.containsKey("uid")!! && !TextUtils.isEmpty(arguments?.getString("uid")!!)) {
            mUid = arguments?.getString("uid")!!
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        // Falls back to the default account when no uid argument was given or it was empty, so
        // mUid and mAccount are set before any request.
        if (TextUtils.isEmpty(mUid)) {
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
        setListeners()
        initView()
        this.requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(requireActivity())
        this.requireView().findViewById<RecyclerView>(R.id.rv_list)
            .addItemDecoration(CustomItemDecoration(requireActivity(), 1))
        // Inflated once and reused as the "no more" footer whenever a page comes back empty.
        footerView = LayoutInflater.from(requireActivity()).inflate(R.layout.footer_view_no_more, null)
        mAdapter = FileCenterAdapter(R.layout.user_item_filecenter, mDatas, 18)
        this.requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        // In manage mode a tap toggles the row's checked flag and recomputes the selection.
        // Otherwise it opens the download screen for that file.
        mAdapter!!.setOnItemClickListener { _, _, position ->
            if (FileCenterActivity.managing) {
                mDatas[position].run {
                    this.checked = !mDatas[position].checked
                }
                mAdapter!!.notifyDataSetChanged()
                recordSelected()
            } else {
                itemClick(mDatas[position])
            }
        }
        // Only the more icon is registered as a child click id, so this branch runs for it alone
        // and opens the per-row action sheet.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_more) {
                showBottomDialog(position)
            }
        }
        this.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        this.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        // Loading starts only after the adapter and listeners exist, because the response writes
        // into mDatas and the refresh layout.
        initData()
    }

    private fun setListeners() {
        // Enters manage mode. The activity is told first, then the manage button is hidden, the
        // operate bar is shown and the rows are redrawn so they show their check state.
        this.requireView().findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_filecenter_file_manage_click", map, 1)
            fileCenterActivity!!.manage(true)
            this.requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
            this.requireView().findViewById<LinearLayout>(R.id.ll_operate_layout).visibility = View.VISIBLE
            mAdapter?.notifyDataSetChanged()
        }

        this.requireView().findViewById<LinearLayout>(R.id.ll_operate_layout).setOnClickListener { forward() }

        this.requireView().findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs on every edit, so each keystroke restarts the search from offset zero. The
            // earlier request is disposed inside fetchData.
            override fun afterTextChanged(s: Editable?) {
                search()
            }

        })
    }

    private fun initView() {
        this.requireView().findViewById<EditText>(R.id.edit_search).hint = "搜索附件文件"
    }

    private fun itemClick(fileCenterBean: FileCenterBean) {
        // Passes the account uid so the download screen works with the same account as this list.
        FileDownloadActivity.go(fileCenterActivity!!, fileCenterBean, 18, "", mUid)
    }

    /**
     * Converts each selected row into an AttachmentBean carrying name, type, size, message id and
     * part id, marked as coming from attachments. The result keeps the order of mSelectedList.
     */
    fun getSelectedList(): List<AttachmentBean> {
        val list = ArrayList<AttachmentBean>()
        for (bean in mSelectedList) {
            val item = AttachmentBean()
            item.name = bean.attn
            item.contentType = bean.attt
            item.size = bean.attsize
            item._mid = bean.id
            item._part = bean.partId
            item.from = AttachmentBean.FROM_ATTACHMENTS
            list.add(item)
        }
        return list
    }

    /**
     * Recomputes the selection from the checked flags, in mDatas order. With all rows checked the
     * activity switches to its all-selected mode, and an empty list also counts as all selected
     * because 0 >= 0. The forward icon and label are dimmed to 0.3 alpha while nothing is
     * selected.
     */
    private fun recordSelected() {
        mSelectedList.clear()
        for (bean in mDatas) {
            if (bean.checked) {
                mSelectedList.add(bean)
            }
        }
        if (mSelectedList.size >= mDatas.size) {
            fileCenterActivity?.changeMode(true)
        } else {
            fileCenterActivity?.changeMode(false)
        }

        if (mSelectedList.size > 0) {
            this.requireView().findViewById<ImageView>(R.id.iv_forward).alpha = 1.0f
            this.requireView().findViewById<TextView>(R.id.tv_forward).alpha = 1.0f
        } else {
            this.requireView().findViewById<ImageView>(R.id.iv_forward).alpha = 0.3f
            this.requireView().findViewById<TextView>(R.id.tv_forward).alpha = 0.3f
        }
    }

    /**
     * After a reload, re-checks rows that are still in mSelectedList. The match uses equals, so
     * whether newly fetched objects match depends on how FileCenterBean defines equality.
     */
    private fun resumeSelectedData() {
        for (bean in mDatas) {
            if (mSelectedList.contains(bean)) {
                bean.checked = true
            }
        }
    }

    private fun search() {
        // The list is cleared and redrawn before the request, so old results don't stay visible
        // under a new query.
        searchText = this.requireView().findViewById<EditText>(R.id.edit_search).text.toString().trim()
        mDatas.clear()
        mAdapter!!.notifyDataSetChanged()
        CURRENT_PAGE = 0
        this.initData()
    }

    /**
     * Sets every loaded row to the given state. Rows on pages not yet loaded are unaffected.
     */
    fun selectAll(mode: Boolean) {
        for (bean in mDatas) {
            bean.checked = mode
        }
        mAdapter!!.notifyDataSetChanged()
        recordSelected()
    }

    fun managing() {
        this.requireView().findViewById<TextView>(R.id.tv_manage)?.visibility = View.GONE
    }

    /**
     * Leaves manage mode. Clearing all checks also empties mSelectedList through recordSelected,
     * and the manage button comes back.
     */
    fun manageFinish() {
        selectAll(false)
        this.requireView().findViewById<TextView>(R.id.tv_manage)?.visibility = View.VISIBLE
        this.requireView().findViewById<LinearLayout>(R.id.ll_operate_layout)?.visibility = View.GONE
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * A fid of zero means the folder call hasn't succeeded yet. If that call fails or returns a
     * not-ok result, fid stays zero, no list loads, and the next initData tries the folder call
     * again.
     */
    private fun initData() {
        if (fid == 0) {
            fetchAllFolders()
        } else {
            fetchData()
        }
    }

    private fun fetchAllFolders() {
        val params: MutableMap<String, Any?> = HashMap()
        params["stats"] = true
        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount)
                .getAllFileFolders(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FolderResult>() {
                    override fun onSuccess(result: FolderResult?) {
                        if (result != null && result.isOk) {
                            // Storing the id lets later reloads go straight to fetchData.
                            fid = result.`var`.id.toInt()
                            fetchData()
                        }
                    }

                    override fun onFailure(ex: CustomException?) {

                    }
                }))
    }

    //显示bottomSheet
    private fun showBottomDialog(position: Int) {
        val menuList = ArrayList<DialogBean>().apply {
            // 转发
            this.add(
                DialogBean(
                    "action_forward",
                    getString(R.string.action_file_forward),
                    R.drawable.ic_file_forward
                )
            )
            // 查看来源
            this.add(
                DialogBean(
                    "action_from",
                    getString(R.string.action_file_from),
                    R.drawable.ic_file_from
                )
            )
            // 分享
            this.add(
                DialogBean(
                    "action_share",
                    getString(R.string.action_file_share),
                    R.drawable.ic_dialog_share
                )
            )
        }
        var customBottomSheetLayout = CustomBottomSheetDialog(requireActivity())

        customBottomSheetLayout.setData(menuList)
            .setOnClickListener {
                // Each key matches an id given to DialogBean above, and the sheet is dismissed
                // after any choice.
                when (it) {
                    "action_from" -> {
                        // Opens the thread this attachment came from, passing the row's id as the
                        // message id.
                        ARouter.getInstance().build("/mail/readThreadActivity").withString("uid", mUid)
                            .withString("id", mDatas[position].id).navigation()
                    }
                    "action_forward" -> {
                        // Forwards just this row, replacing any selection made in manage mode.
                        mSelectedList.clear()
                        mSelectedList.add(mDatas[position])
                        forward()
                    }
                    "action_share" -> {
                        showShareDialog(mDatas[position])
                    }
                }
                customBottomSheetLayout.dismiss()
            }.show()
    }

    /**
     * Does nothing when the selection is empty. Otherwise it opens compose under the account's
     * uid, with the converted list passed as a Serializable extra.
     */
    private fun forward() {
        val selectedList = getSelectedList()
        if (!selectedList.isEmpty()) {
            WindowUtils.fromPage = 103
            ARouter.getInstance().build("/mail/composeMessageActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withString("uid", mUid)
                .withSerializable("msg_forward_filecenter", selectedList as Serializable)
                .navigation(activity)
        }
    }

    private fun showShareDialog(fileInfo: FileCenterBean) {
        val options = ArrayList<DialogBean>().apply {
            // 微信
            this.add(
                DialogBean(
                    "weixin", "微信", R.drawable.ic_share_weixin
                )
            )
            // QQ
            this.add(
                DialogBean(
                    "qq", "QQ好友", R.drawable.ic_share_qq
                )
            )
        }
        val dialog = AttachmentDownloadShareDialog(requireContext())
        FileUtil.getFileIconResID(fileInfo.attn, fileInfo.attt)
        // Images get the save-picture action and other files get open-with-other-apps. The choice
        // rests on the file name alone.
        val isImage = FilePreviewHelper.isImage(fileInfo.attn)
        dialog.showSavePic(isImage)
        // 其他应用打开
        dialog.showOpenWithOthers(!isImage)
        if (dialog.isShowing) {
            return
        }
        dialog.setData(
            options
        ).setOnItemClickListener { option ->
            when (option) {
                "weixin" -> {
                    // Sharing to WeChat waits for the write permission. Any other option, here
                    // only QQ, just shows a message.
                    requestPermissionWrapper.requestPermission(
                        RequestPermissionWrapper.WRITE_PERMISSION,
                        object : RequestPermissionWrapper.PermissionGrantedCallBack {
                            override fun onRequestPermissionGranted() {
                                shareWX(fileInfo)
                            }

                        })
                }
                else -> {
                    showToast("QQ暂不支持文件分享")
                }
            }
            dialog.dismiss()
        }
        // Forward, print, open and save each close the dialog right after starting their work.
        // Print and open first wait for the write permission.
        dialog.setOnForwardListener {
            mSelectedList.clear()
            mSelectedList.add(fileInfo)
            forward()
            dialog.dismiss()
        }
        dialog.setOnPrintListener {
            requestPermissionWrapper.requestPermission(
                RequestPermissionWrapper.WRITE_PERMISSION,
                object : RequestPermissionWrapper.PermissionGrantedCallBack {
                    override fun onRequestPermissionGranted() {
                        printFile(fileInfo)
                    }

                })
            dialog.dismiss()
        }
        dialog.setOnOpenListener {
            requestPermissionWrapper.requestPermission(
                RequestPermissionWrapper.WRITE_PERMISSION,
                object : RequestPermissionWrapper.PermissionGrantedCallBack {
                    override fun onRequestPermissionGranted() {
                        previewFile(fileInfo)
                    }

                })
            dialog.dismiss()
        }
        dialog.setOnSavePicListener {
            saveOnePicture(fileInfo)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 只保存一张图片
     */
    private fun saveOnePicture(fileInfo: FileCenterBean) {
        // If the file isn't on disk yet, the helper downloads and saves it. Otherwise the existing
        // local file goes straight to the album.
        if (!AttachmentUtils.fileExist(mContext, fileInfo.attn)) {
            showToast("正在努力下载中,请稍候...")
            FilePreviewHelper.downloadAndSavePic(mContext, 18, fileInfo, "", mAccount)
        } else {
            val from = AttachmentUtils.makeAttachmentFile(mContext, fileInfo.attn)
            requestPermissionWrapper.savePhoto2Album(from.absolutePath)
        }
    }

    /**
     * 微信分享
     */
    fun shareWX(fileInfo: FileCenterBean) {
        // The file must already be in the external cache. A missing file, or a name that resolves
        // outside the cache, stops here with a message.
        val file = attachmentCacheFile(requireContext(), fileInfo.attn)
        if (file == null || !file.exists()) {
            showToast("请下载文件后再分享")
            return
        }
        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes, so a 12,000,000-byte file is refused
        // here.
        if (fileInfo.attsize > 1024 * 1024 * 10) {
            showToast("附件超出限制，请使用其他应用打开")
            return
        }
        ShareUtils.shareWeixinWithFile(mContext, file.absolutePath, fileInfo.attn)
    }

    /**
     * 打印
     */
    fun printFile(fileInfo: FileCenterBean) {
        val file = attachmentCacheFile(requireContext(), fileInfo.attn)
        if (file == null || !file.exists()) {
            showToast("请下载文件后再打印")
            return
        }
        ShareUtils.shareFileWithSystem(activity, Uri.parse(file.absolutePath));
    }

    /**
     * 打开
     */
    fun previewFile(fileInfo: FileCenterBean) {
        try {
            // A name that resolves outside the cache directory makes this return without any
            // message.
            val file = attachmentCacheFile(mContext, fileInfo.attn) ?: return
            val intent = Intent(Intent.ACTION_VIEW)
            // FLAG_GRANT_READ_URI_PERMISSION    读取操作
            // FLAG_GRANT_WRITE_URI_PERMISSION   写入操作
            // 授予临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.setDataAndType(FileUtil.getUri(mContext, intent, file), fileInfo.attt)
            mContext.startActivity(intent)
        } catch (e: Exception) {
            showToast(mContext.getString(R.string.message_view_no_viewer, fileInfo.attt))
            e.printStackTrace()
        }
    }

    /**
     * Resolves name inside the external cache directory and returns null when its canonical path
     * escapes it. For cache /c, "a.pdf" gives /c/a.pdf and is kept, while "../a.pdf" gives /a.pdf
     * and is rejected. Appending the separator keeps a sibling such as /c2/a.pdf from passing the
     * prefix test. Without an external cache dir, both paths resolve against the working
     * directory.
     */
    private fun attachmentCacheFile(context: Context, name: String): File? {
        val baseDir = context.externalCacheDir
        val file = File(baseDir, name)
        val basePath = (baseDir ?: File("")).canonicalPath
        return if (file.canonicalPath.startsWith(basePath + File.separator)) file else null
    }

    private fun fetchData() {
        val params: MutableMap<String, Any?> = HashMap()

        if (!TextUtils.isEmpty(searchText)) {
            val filterParams = FilterBean("", searchText)
            params["filter"] = filterParams
        }
        params["skipLockedFolders"] = true
        params["desc"] = true
        params["order"] = "date"
        params["start"] = CURRENT_PAGE
        // Offset and query are captured so that a response arriving after the user has paged,
        // refreshed or typed again is dropped instead of mixing into the list.
        val requestStart = CURRENT_PAGE
        val requestText = searchText
        params["limit"] = PAGE_CAPACITY
        params["returnTotal"] = true
        listDisposable?.dispose()
        listDisposable = ApiClient.createApiService(mAccount)
                .listAttachments(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileCenterModel>() {
                    override fun onSuccess(result: FileCenterModel?) {
                        if (result != null && requestStart == CURRENT_PAGE && requestText == searchText) {
                            // Offset zero replaces the list, and any other offset appends to it.
                            if (CURRENT_PAGE == 0) {
                                mDatas.clear()
                                result.`var`?.let { mDatas.addAll(it) }
                            } else {
                                result.`var`?.let { mDatas.addAll(it) }
                            }
                            // Load-more is re-enabled on each accepted page. It is turned off,
                            // with the footer shown, only when a page is null or empty. A short
                            // page, such as 12 of 30, keeps load-more on, and the next request is
                            // the one that returns empty.
                            mAdapter?.removeAllFooterView()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                            if (result.`var` == null || result.`var`.isEmpty()) {
                                mAdapter?.setFooterView(footerView!!)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setEnableLoadMore(false)
                            }
                            // This can only be true when even the first page had no rows, and it
                            // is the only place the empty view is set.
                            if (mDatas.isEmpty()) {
                                setEmptyLayout()
                            }
                            resumeSelectedData()
                            mAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(ex: CustomException?) {
                    }
                })
        mCompositeSubscription.add(listDisposable!!)
    }

    /**
     * Reloads from offset zero when a FileCenterEvent is posted on the bus. The current query
     * stays.
     */
    @Subscribe
    fun refreshList(fileCenterEvent: FileCenterEvent) {
        CURRENT_PAGE = 0
        initData()
    }

    private fun setEmptyLayout() {
        val emptyView = getNoDataView(this.requireView().findViewById<RecyclerView>(R.id.rv_list), R.layout.base_layout_empty)
        if (!TextUtils.isEmpty(searchText)) {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.file_center_no_search_result_hint)
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.empty_keyword_search)
        } else {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.my_attachment_empty_hint)
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource((R.drawable.ic_file_empty))
        }
        emptyView.setOnClickListener(reloadClickListener)
        mAdapter!!.setEmptyView(emptyView)
    }

    /**
     * Tapping the empty view retries from offset zero with the current query.
     */
    private val reloadClickListener = View.OnClickListener {
        CURRENT_PAGE = 0
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        hideKeyboard(requireActivity())
        CURRENT_PAGE = 0
        initData()
        // The indicator is finished right after the request starts, so it doesn't wait for the
        // response.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        hideKeyboard(requireActivity())
        // The number of rows already shown becomes the next offset. With 30 loaded, the request
        // asks for items 30 to 59.
        CURRENT_PAGE = mDatas.size
        initData()
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //获取当前窗体视图
        val view = activity.window.decorView
        // Hides the soft keyboard using the decor view's token, so no focused view is needed.
        imm.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }
}
