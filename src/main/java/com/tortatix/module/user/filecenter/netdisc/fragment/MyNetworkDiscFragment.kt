/*
 * Shows one folder of a user's personal network disc as a refreshable, pageable list of subfolders
 * followed by files, and lets the user search, open, select, forward, share, delete and upload.
 * initialize resolves the account and folder id from the arguments, wires the adapter and the
 * refresh layout, then calls initData; with currentPage at 0 that loads the folder listing plus
 * the first page of files, otherwise it loads only further files. All loaded rows live in mDatas,
 * which the adapter renders directly, and selection is kept both on each row's checked flag and in
 * mSelectedList; recordSelected rebuilds that list from the flags and reports the all-selected
 * state to the hosting FileCenterActivity. Network work runs on the io scheduler and results are
 * applied on the main thread, with every subscription added to mCompositeSubscription. Deleting,
 * uploading, pull-to-refresh, the empty-view tap and the bus event all end either in search or in
 * a reload from offset 0.
 */
package com.tortatix.module.user.filecenter.netdisc.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.AttachmentDownloadShareDialog
import com.tortatix.lib.base.dialog.CustomBottomSheetDialog
import com.tortatix.lib.base.event.FileCenterEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.http.helper.RxApiManager
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.filecenter.CondictionBean
import com.tortatix.lib.base.model.filecenter.CountingRequestBody
import com.tortatix.lib.base.model.filecenter.DeleteFileResult
import com.tortatix.lib.base.model.filecenter.FileCenterBean
import com.tortatix.lib.base.model.filecenter.FileCenterModel
import com.tortatix.lib.base.model.filecenter.FileUploadResult
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.permission.addRequestPermissionWrapper
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.util.AttachmentUtils
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.lib.base.util.WindowUtils
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.lib.base.widget.UploadProgressView
import com.tortatix.module.user.R
import com.tortatix.module.user.filecenter.FileCenterActivity
import com.tortatix.module.user.filecenter.FileDownloadActivity
import com.tortatix.module.user.filecenter.adapter.FilePreviewHelper
import com.tortatix.module.user.filecenter.netdisc.adapter.MyNetworkDiscAdapter
import com.wpsdk.dfga.sdk.DfgaPlatform
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import kotlinx.android.synthetic.main.user_fragment_my_space.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Acts as its own refresh and load-more listener. The host activity must be a FileCenterActivity,
 * because initialize casts activity to it and later calls back into it for manage mode, select-all
 * mode and folder editing.
 */
class MyNetworkDiscFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Created in a property initializer, when the fragment is constructed; saveOnePicture uses it
     * to save an image file to the album.
     */
    private val requestPermissionWrapper = addRequestPermissionWrapper(this)

    /**
     * Assigned in initialize from the host activity; the manage click handler dereferences it with
     * !!, so it relies on initialize having run first.
     */
    var fileCenterActivity: FileCenterActivity? = null
    private var mAdapter: MyNetworkDiscAdapter? = null
    /**
     * Sent as limit on every file listing request; the search request uses its own limit of 500
     * instead.
     */
    private var pageSize = 30
    /**
     * Backing list handed to the adapter in initialize. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the same instance; after a folder load the folder rows
     * (folderFlag set) come before the file rows.
     */
    private var mDatas = arrayListOf<FileCenterBean>()
    /**
     * Scratch list of file rows only, rebuilt by recordSelected to compare the selection count
     * against the number of selectable rows.
     */
    private var mTempDatas = arrayListOf<FileCenterBean>()
    /**
     * Currently checked rows. Delete and multi-forward read from it, and resumeSelectedData uses
     * it to re-check rows after a reload has refilled mDatas.
     */
    private var mSelectedList = arrayListOf<FileCenterBean>()
    /**
     * Inflated once in initialize and reused as the adapter footer whenever a response comes back
     * with no more files.
     */
    private var footerView: View? = null
    /**
     * Trimmed query, or null before the first edit. A non-empty value makes refresh, load-more,
     * the empty-view tap and the bus event rerun the search instead of paging the folder.
     */
    private var searchText: String? = null
    /**
     * Holds a start offset rather than a page number: 0 means a fresh load that includes the
     * folder listing, and load-more sets it to the number of file rows already loaded (see
     * getCurrentPage).
     */
    private var currentPage = 0
    private var mAccount: Account? = null
    /**
     * Folder id as a string, converted with toInt() for requests, so it must hold a decimal
     * integer whenever such a request runs. fetchFirstPage overwrites it with the id the server
     * returns.
     */
    var fid: String? = ""
    /**
     * Name of the current folder as returned by the folder request; setEmptyLayout puts it into
     * the empty-folder hint.
     */
    private var fName = ""
    /**
     * Parameter map passed with the folder-open event in clickCommonItem; nothing in this class
     * puts entries into it.
     */
    private val map = HashMap<String, String>()
    /**
     * Uid of the account whose disc is shown; passed on to the child-folder, download and compose
     * screens.
     */
    private var mUid = ""

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_my_space
    }

    /**
     * Runs setup in a fixed order: resolve the folder and account from the arguments, attach
     * listeners, configure the list and adapter, then load data, because initData needs mAccount,
     * fid and the adapter to be set already.
     */
    override fun initialize(view: View) {
        fileCenterActivity = activity as FileCenterActivity
        // requireArguments throws if the fragment was created without arguments, so creation is
        // expected to go through newInstance or an equivalent Bundle.
        if (requireArguments().containsKey("k_fid")) {
            fid = requireArguments().getString("k_fid")
        }
        // The !! makes a missing arguments Bundle throw here as well; an empty uid string is
        // treated the same as no uid.
        if (arguments?.containsKey("uid")!!) {
            val uid = arguments?.getString("uid")!!
            if (!TextUtils.isEmpty(uid)) {
                mUid = uid
                mAccount = AccountStore.getAccountByUid(uid)
            }
        }
        // Falls back to the default account and its uid when no non-empty uid was passed in.
        if (TextUtils.isEmpty(mUid)) {
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
        setListeners()
        initView()
        rv_list.layoutManager = LinearLayoutManager(activity)
        rv_list.addItemDecoration(SimpleDividerItemDecoration(activity,
            resources.getColor(R.color.actionBar_background), DensityUtil.dip2px(activity, 1F)))
        // The adapter renders mDatas directly, so every later change to that list has to be
        // followed by a notify call.
        mAdapter = MyNetworkDiscAdapter(R.layout.user_item_team_space, mDatas)
        mAdapter!!.setUid("")
        mAdapter?.setFrom(1)
        rv_list.adapter = mAdapter
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)
        // Registers iv_more so its taps reach the child click listener below instead of the row
        // click listener.
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        // In manage mode a tap toggles only file rows and then rebuilds the selection, while
        // folder rows ignore the tap. Outside manage mode the tap opens the folder or the file.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (FileCenterActivity.managing) {
                if (!mDatas[position].folderFlag) {
                    mDatas[position].checked = !mDatas[position].checked
                    mAdapter!!.notifyDataSetChanged()
                    recordSelected()
                }
            } else {
                clickCommonItem(position)
            }
        }
        // The more button picks the folder menu or the file menu from the row's folderFlag.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_more -> {
                    if (mDatas[position].folderFlag) {
                        showFolderBottomDialog(position)
                    } else {
                        showBottomDialog(position)
                    }
                }
            }
        }
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        initData()
    }

    /**
     * A folder row opens another instance of this disc screen through ARouter for the child
     * folder, passing the same uid plus the folder id and name, with request code 4. A file row
     * goes to the download screen.
     */
    private fun clickCommonItem(position: Int) {
        if (mDatas[position].folderFlag) {
            DfgaPlatform.getInstance().uploadEvent("mine_filecenter_grwp_myfile_click", map, 1)
            ARouter.getInstance().build("/user/myNetworkDiscActivity")
                .withString("uid", mUid)
                .withString("k_fid", mDatas[position].id)
                .withString("k_fName", mDatas[position].name)
                .navigation(activity, 4)
        } else {
            itemClick(mDatas[position])
        }
    }

    /**
     * Hooks up the manage button, the delete and forward bar, and the search box.
     */
    private fun setListeners() {
        // Entering manage mode tells the activity, swaps the manage button for the operation bar
        // and redraws the rows so the adapter can show check state.
        tv_manage.setOnClickListener {
            fileCenterActivity!!.manage(true)
            tv_manage.visibility = View.GONE
            ll_operate_layout.visibility = View.VISIBLE
            mAdapter?.notifyDataSetChanged()
        }
        ll_forward.setOnClickListener { forward() }
        // Collects the ids of the selected rows and sends them in one delete request; with nothing
        // selected no request is made.
        ll_delete.setOnClickListener {
            val deleteIds = arrayListOf<String>()
            for (fileCenterBean in mSelectedList) {
                deleteIds.add(fileCenterBean.id)
            }
            if (deleteIds.isNotEmpty()) {
                deleteFiles(deleteIds)
            }
        }
        // Every text change, including each typed character, runs search, which disposes the
        // previous search request before starting a new one.
        edit_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                search()
            }
        })
    }

    private fun initView() {
        tv_manage?.visibility = View.VISIBLE
        edit_search.hint = "搜索个人网盘文件"
    }

    /**
     * Opens the download screen for one file row under the current uid.
     */
    private fun itemClick(fileCenterBean: FileCenterBean) {
        FileDownloadActivity.go(requireActivity(),
            fileCenterBean, 17, "", mUid)
    }

    /**
     * Wraps one row as a single-item attachment list for forwarding. Unlike the no-argument
     * overload, it does not copy partId into _part.
     */
    private fun getSelectedList(position: Int): ArrayList<AttachmentBean> {
        val list = arrayListOf<AttachmentBean>()
        val attachment = AttachmentBean().apply {
            this.name = mDatas[position].name
            this.contentType = mDatas[position].contentType
            this.size = mDatas[position].size
            this._mid = mDatas[position].id
            this.from = AttachmentBean.FROM_MY_SPACE
        }
        list.add(attachment)
        return list
    }

    /**
     * Converts every selected row into an attachment and also copies partId into _part. It returns
     * an empty list when nothing is selected, which makes forward() do nothing.
     */
    private fun getSelectedList(): List<AttachmentBean> {
        val list = arrayListOf<AttachmentBean>()
        for (fileCenterBean in mSelectedList) {
            val attachment = AttachmentBean().apply {
                this.name = fileCenterBean.name
                this.contentType = fileCenterBean.contentType
                this.size = fileCenterBean.size
                this._mid = fileCenterBean.id
                this._part = fileCenterBean.partId
                this.from = AttachmentBean.FROM_MY_SPACE
            }
            list.add(attachment)
        }
        return list
    }

    /**
     * Rebuilds mSelectedList from the checked flags and tells the activity whether the selection
     * covers every file row. For example, 4 files with 4 checked gives true and 4 files with 3
     * checked gives false; with no file rows at all, 0 >= 0 also gives true.
     */
    private fun recordSelected() {
        mTempDatas.clear()
        mSelectedList.clear()
        for (it in mDatas) {
            if (it.checked) {
                mSelectedList.add(it)
            }
            if (!it.folderFlag) {
                mTempDatas.add(it)
            }
        }
        if (mSelectedList.size >= mTempDatas.size) {
            fileCenterActivity?.changeMode(true)
        } else {
            fileCenterActivity?.changeMode(false)
        }
        // Dims the delete and forward controls to 0.3 alpha while nothing is selected. Their click
        // handlers stay attached, but both do nothing on an empty selection.
        if (mSelectedList.size > 0) {
            tv_delete.alpha = 1F
            iv_delete.alpha = 1F
            tv_forward.alpha = 1F
            iv_forward.alpha = 1F
        } else {
            tv_delete.alpha = 0.3F
            iv_delete.alpha = 0.3F
            tv_forward.alpha = 0.3F
            iv_forward.alpha = 0.3F
        }
    }

    /**
     * Reapplies checked flags after rows have been reloaded, matching with contains, so the
     * outcome depends on how FileCenterBean defines equality. It only sets flags to true and never
     * clears them.
     */
    private fun resumeSelectedData() {
        for (fileCenterBean in mDatas) {
            if (mSelectedList.contains(fileCenterBean)) {
                fileCenterBean.checked = true
            }
        }
    }

    /**
     * Reads the trimmed query and resets the offset to 0. A non-empty query runs the full search,
     * and an empty one falls back to loading the folder from the start, which is how clearing the
     * box restores the listing.
     */
    private fun search() {
        searchText = edit_search.text.toString().trim()
        currentPage = 0
        if (!TextUtils.isEmpty(searchText)) {
            searchFiles(searchText!!)
        } else {
            initData()
        }
    }

    /**
     * 搜索所有文件夹
     */
    private fun doSearch(keyWord: String): FileCenterModel? {
        // Makes two blocking calls on the caller's thread. The first recursively searches under
        // fid for rows whose name or memo contains the keyword (conditions joined with or, up to
        // 500 ids from start 0); the second fetches full file info for the returned ids. Returns
        // null if the search fails or returns no id list, and otherwise the body of the info call,
        // which may itself be null.
        val hashMap = HashMap<String, Any?>()
        hashMap["fid"] = fid?.toInt()
        hashMap["recursive"] = true
        hashMap["limit"] = 500
        hashMap["operator"] = "or"
        hashMap["start"] = 0
        val list = arrayListOf<Any>()
        list.add(CondictionBean("name", "contains", keyWord, true))
        list.add(CondictionBean("memo", "contains", keyWord, true))
        hashMap["condictions"] = list.toTypedArray()
        val response = ApiClient.createApiService(mAccount).searchFilesCall(RequestBodyUtil.getBody(hashMap)).execute()
        val searchBody = response.body()
        if (searchBody != null && searchBody.isOk) {
            val map = HashMap<String, Any?>()
            if (searchBody.`var` != null) {
                map["ids"] = searchBody.`var`.toTypedArray()
                return ApiClient.createApiService(mAccount).getFileInfosCall(RequestBodyUtil.getBody(map)).execute().body()
            }
        }
        return null
    }

    /**
     * 搜索所有文件夹
     * fname.contains % searchKey % || memo.contains % searchKey
     */
    private var searchDisposable: Disposable? = null

    private fun searchFiles(searchKey: String) {
        // Disposing the previous search first means only the latest query can write to mDatas,
        // which matters because every keystroke starts a new search.
        searchDisposable?.dispose()
        // doSearch runs on the io scheduler (subscribeOn applies wherever it sits in the chain)
        // and its result is delivered on the main thread. If doSearch returns null, RxJava 3's map
        // turns that into an error, so the error branch shows the network toast.
        val disposable = Observable.just("")
            .map { doSearch(searchKey) }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe({
                // A non-ok result is dropped without a message. Because search always resets
                // currentPage to 0, a successful result replaces the rows rather than appending to
                // them.
                if (it != null && it.isOk) {
                    if (it.`var` != null) {
                        if (currentPage == 0) {
                            mDatas.clear()
                        }
                        mDatas.addAll(it.`var`)
                    }
                    mAdapter?.removeAllFooterView()
                    refreshLayout.setEnableLoadMore(true)
                    // A missing or empty result shows the no-more footer and turns load-more off;
                    // otherwise load-more stays enabled.
                    if (it.`var` == null || it.`var`.isEmpty()) {
                        mAdapter?.setFooterView(footerView!!)
                        refreshLayout.setEnableLoadMore(false)
                    }
                    if (mDatas.isEmpty()) {
                        setEmptyLayout()
                    }
                    // Restores check marks on result rows that are still in mSelectedList.
                    resumeSelectedData()
                    mAdapter!!.notifyDataSetChanged()
                }
            }, {
                Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show()
            })
        // Kept in its own field so the next search can dispose it, and also added to
        // mCompositeSubscription along with the other requests.
        searchDisposable = disposable
        mCompositeSubscription.add(disposable)
    }

    /**
     * Checks or unchecks every file row while leaving folders unchanged, then redraws and
     * recomputes the selection; manageFinish calls it with false.
     */
    fun selectAll(everSelected: Boolean) {
        for (fileCenterBean in mDatas) {
            if (!fileCenterBean.folderFlag) {
                fileCenterBean.checked = everSelected
            }
        }
        mAdapter!!.notifyDataSetChanged()
        recordSelected()
    }

    /**
     * Reloads from the current offset, so when currentPage is not 0 this only fetches further
     * files and skips the folder listing.
     */
    fun refresh() {
        initData()
    }

    /**
     * Hides only the manage button; the operation bar is shown by the tv_manage click handler.
     */
    fun managing() {
        tv_manage?.visibility = View.GONE
    }

    /**
     * Leaves manage mode by clearing every check, then restores the manage button and hides the
     * operation bar.
     */
    fun manageFinish() {
        selectAll(false)
        tv_manage?.visibility = View.VISIBLE
        ll_operate_layout?.visibility = View.GONE
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Dispatches on the offset: 0 loads the folder listing together with the first page of files,
     * and any other value appends one page of files.
     */
    private fun initData() {
        if (currentPage == 0) {
            fetchFolder()
        } else {
            fetchData()
        }
    }

    /**
     * Fills a local list on the io thread and swaps it into mDatas on the main thread only after
     * fetchFirstPage returns true, so this load does not modify mDatas off the main thread. On
     * false or on an error the old rows stay and only the loading indicator is hidden.
     */
    private fun fetchFolder() {
        showLoading()
        val datas = ArrayList<FileCenterBean>()
        mCompositeSubscription.add(Observable.just("").map { fetchFirstPage(datas) }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe({
                // Unlike fetchData, this path clears the footer and re-enables load-more whether
                // or not the folder has any files.
                if (it) {
                    mDatas.clear()
                    mDatas.addAll(datas)
                    mAdapter?.removeAllFooterView()
                    refreshLayout.setEnableLoadMore(true)
                    resumeSelectedData()
                    recordSelected()
                    mAdapter?.notifyDataSetChanged()
                    if (mDatas.isEmpty()) {
                        setEmptyLayout()
                    }
                }
                hideLoading()
            }, {
                hideLoading()
            }))
    }

    /**
     * Blocking two-step load. It fetches the folder with stats and its child folders, marking each
     * child with folderFlag so it renders and behaves as a folder, then lists up to pageSize files
     * from offset currentPage (0 on this path) with desc set. Returns true only when both calls
     * succeed; child folders gathered before a failed second call are discarded by the caller.
     */
    private fun fetchFirstPage(datas: ArrayList<FileCenterBean>): Boolean {
        val hashMap = HashMap<String, Any?>()
        hashMap["stats"] = true
        // Without a fid the key is left out of the request, and the id of the folder returned then
        // becomes fid for later requests.
        if (!TextUtils.isEmpty(fid)) {
            hashMap["fid"] = fid?.toInt()
        }
        val response = ApiClient.createApiService(mAccount).getAllFileFoldersCall(RequestBodyUtil.getBody(hashMap)).execute()
        val folderBody = response.body()
        if (folderBody != null && folderBody.isOk) {
            // fid and fName are overwritten from the response, so later page, search and upload
            // requests use the id the server returned.
            fid = folderBody.`var`.id
            fName = folderBody.`var`.name
            if (folderBody.`var` != null) {
                if (folderBody.`var`.children != null) {
                    for (child in folderBody.`var`.children) {
                        child.folderFlag = true
                    }
                    datas.addAll(folderBody.`var`.children)
                }
            }
            val hashMap2 = HashMap<String, Any?>()
            // Uses the fid just assigned, so the file listing targets the same folder the first
            // call returned.
            hashMap2["fid"] = fid?.toInt()
            hashMap2["start"] = currentPage
            hashMap2["desc"] = true
            hashMap2["limit"] = pageSize
            val response2 = ApiClient.createApiService(mAccount).listFilesCall(RequestBodyUtil.getBody(hashMap2)).execute()
            val body = response2.body()
            if (body != null && body.isOk) {
                if (body.`var` != null) {
                    datas.addAll(body.`var`)
                }
                return true
            }
        }
        return false
    }

    /**
     * Folder menu with edit and delete. Delete converts the row id to Int; a non-numeric id only
     * prints the stack trace and sends no request. Edit hands the folder name and id to the
     * activity, and any choice closes the sheet.
     */
    private fun showFolderBottomDialog(position: Int) {
        val actionList = arrayListOf<DialogBean>()
        actionList.add(DialogBean("action_edit", getString(R.string.action_file_edit),
            R.drawable.icon_tag_edit))
        actionList.add(DialogBean("action_delete", getString(R.string.action_file_delete),
            R.drawable.ic_dialog_delete, "#F56262"))
        val customBottomSheetLayout = activity?.let { CustomBottomSheetDialog(it) }
        customBottomSheetLayout!!.setData(actionList)
            .setOnClickListener { key ->
                when (key) {
                    "action_delete" -> { //删除
                        val deleteList = arrayListOf<Int>()
                        try {
                            deleteList.add(mDatas[position].id.toInt())
                            deleteFolder(deleteList)
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                    "action_edit" -> { //编辑
                        fileCenterActivity?.openFolderActivity(mDatas[position].name, mDatas[position].id)
                    }
                }
                customBottomSheetLayout.dismiss()
            }.show()
    }

    /**
     * File menu with forward, delete and share. Delete sends only this row's id, whatever the
     * current selection holds.
     */
    private fun showBottomDialog(position: Int) {
        val actionList = arrayListOf<DialogBean>()
        actionList.add(DialogBean("action_forward", getString(R.string.action_file_forward),
            R.drawable.ic_file_forward))
        actionList.add(DialogBean("action_delete", getString(R.string.action_file_delete),
            R.drawable.ic_delete))
        actionList.add(DialogBean("action_share", getString(R.string.action_file_share),
            R.drawable.ic_dialog_share))
        val customBottomSheetLayout = activity?.let { CustomBottomSheetDialog(it) }
        customBottomSheetLayout!!.setData(actionList)
            .setOnClickListener { key ->
                when (key) {
                    "action_share" -> {  //分享
                        showShareDialog(position)
                    }
                    "action_forward" -> {    //转发
                        forward(position)
                    }
                    "action_delete" -> {     //删除
                        val deleteList = arrayListOf<String>()
                        deleteList.add(mDatas[position].id)
                        deleteFiles(deleteList)
                    }
                }
                customBottomSheetLayout.dismiss()
            }.show()
    }

    /**
     * Builds the share sheet for one file. Image files, judged by FilePreviewHelper.isImage on the
     * name, get the save-to-album action, and other files get the open-with action. Each action
     * closes the sheet after running; the "weixin" key shares the file and any other key only
     * shows a toast.
     */
    private fun showShareDialog(position: Int) {
        val fileInfo = mDatas[position]
        val actionList = arrayListOf<DialogBean>()
        actionList.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
        actionList.add(DialogBean("qq", "QQ好友", R.drawable.ic_share_qq))
        val shareDialog = context?.let { AttachmentDownloadShareDialog(it) }
        val image = FilePreviewHelper.isImage(fileInfo.name)
        shareDialog?.showSavePic(image)
        shareDialog?.showOpenWithOthers(!image)
        if (shareDialog?.isShowing == true) {
            return
        }
        shareDialog!!.setData(actionList).setOnItemClickListener {
            if (it == "weixin") {
                shareWX(fileInfo)
            } else {
                showToast("QQ暂不支持文件分享")
            }
            shareDialog.dismiss()
        }
        shareDialog.setOnForwardListener {
            forward(position)
            shareDialog.dismiss()
        }
        shareDialog.setOnPrintListener {
            printFile(fileInfo)
            shareDialog.dismiss()
        }
        shareDialog.setOnOpenListener {
            previewFile(fileInfo)
            shareDialog.dismiss()
        }
        shareDialog.setOnSavePicListener {
            saveOnePicture(fileInfo)
            shareDialog.dismiss()
        }
        shareDialog.show()
    }

    /**
     * If the file is not yet in the attachment store under its name, this starts a download that
     * saves the picture and returns. Otherwise it saves the existing file to the album through the
     * permission wrapper.
     */
    private fun saveOnePicture(fileInfo: FileCenterBean) {
        if (!AttachmentUtils.fileExist(mContext, fileInfo.name)) {
            showToast("正在努力下载中,请稍候...")
            FilePreviewHelper.downloadAndSavePic(mContext, 17, fileInfo,
                "", mAccount)
            return
        }
        val shareFile = AttachmentUtils.makeAttachmentFile(mContext, fileInfo.name)

        requestPermissionWrapper.savePhoto2Album(shareFile.absolutePath)
    }

    /**
     * Shares only a file already in the app's external cache under its name and no larger than
     * 1024 * 1024 * 10 = 10,485,760 bytes, so a 12,000,000-byte file is refused with a toast.
     */
    private fun shareWX(fileInfo: FileCenterBean) {
        val shareFile = File(requireContext().externalCacheDir, fileInfo.name)
        if (!shareFile.exists()) {
            showToast("请下载文件后再分享")
            return
        }
        if (fileInfo.size > 1024 * 1024 * 10) {
            showToast("附件超出限制，请使用其他应用打开")
            return
        }
        ShareUtils.shareWeixinWithFile(mContext, shareFile.absolutePath, fileInfo.name)
    }

    /**
     * Requires the file to be in the external cache, then passes its path, parsed as a Uri, to the
     * system share flow through ShareUtils.
     */
    private fun printFile(fileInfo: FileCenterBean) {
        val printFile = File(requireContext().externalCacheDir, fileInfo.name)
        if (!printFile.exists()) {
            showToast("请下载文件后再打印")
            return
        }
        ShareUtils.shareFileWithSystem(activity, Uri.parse(printFile.absolutePath))
    }

    /**
     * Opens the cached copy with an ACTION_VIEW intent that grants read and write access to the
     * Uri from FileUtil.getUri. Any exception, such as no installed app handling the type, becomes
     * a toast naming the file.
     */
    private fun previewFile(fileInfo: FileCenterBean) {
        try {
            val viewFile = File(requireContext().externalCacheDir, fileInfo.name)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.setDataAndType(FileUtil.getUri(mContext, intent, viewFile), FileUtil.getMimeType(viewFile.absolutePath))
            mContext.startActivity(intent)
        } catch (e: Exception) {
            val message = mContext.getString(R.string.message_view_no_viewer, fileInfo.name)
            showToast(message)
            e.printStackTrace()
        }
    }

    /**
     * 转发
     */
    private fun forward(position: Int) {
        // Sets WindowUtils.fromPage before navigating. The compose screen receives the uid and the
        // attachment list as a Serializable extra, and this list always holds exactly one element.
        val attachmentList = getSelectedList(position)
        if (attachmentList.isNotEmpty()) {
            // 直接选点转发
            WindowUtils.fromPage = 103
            ARouter.getInstance().build("/mail/composeMessageActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent).withString("k_uid", mUid)
                .withSerializable("msg_forward_filecenter", attachmentList as Serializable)
                .navigation(activity)
        }
    }

    /**
     * 转发
     */
    private fun forward() {
        // Same navigation as the single-row forward but carries every selected file; does nothing
        // when the selection is empty.
        val attachmentList = getSelectedList()
        if (attachmentList.isNotEmpty()) {
            WindowUtils.fromPage = 103
            ARouter.getInstance().build("/mail/composeMessageActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent).withString("k_uid", mUid)
                .withSerializable("msg_forward_filecenter", attachmentList as Serializable)
                .navigation(activity)
        }
    }

    /**
     * 删除文件夹
     */
    private fun deleteFolder(list: List<Int>) {
        // Sends the folder ids as a list of Ints. An ok result reloads from offset 0 even when
        // search text is present, and the selection is left as it is. A failure shows the server
        // message when there is one and a fixed toast otherwise.
        val hashMap = LinkedHashMap<String, Any?>()
        hashMap["ids"] = list
        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount).deleteNetDiscFolders(RequestBodyUtil.getBody(hashMap))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onSuccess(result: BaseResult) {
                        if (result.isOk) {
                            currentPage = 0
                            initData()
                        }
                    }

                    override fun onFailure(e: CustomException) {
                        if (!TextUtils.isEmpty(e.msg)) {
                            showToast(e.msg)
                        } else {
                            showToast("删除文件夹失败，请稍后再试")
                        }
                    }
                })
        )
    }

    /**
     * 删除文件
     */
    private fun deleteFiles(selectedList: ArrayList<String>) {
        // Sends the ids as an array. On success the selection is cleared, then the current search
        // is rerun or the folder is reloaded from offset 0. Any failure shows one generic toast,
        // and a null or non-ok success result does nothing.
        val hashMap = HashMap<String, Any?>()
        hashMap["ids"] = selectedList.toTypedArray()
        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount).deleteFiles(RequestBodyUtil.getBody(hashMap))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<DeleteFileResult>() {
                    override fun onSuccess(result: DeleteFileResult?) {
                        if (result != null && result.isOk) {
                            Toast.makeText(activity, getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
                            mSelectedList.clear()
                            if (!TextUtils.isEmpty(searchText)) {
                                search()
                            } else {
                                currentPage = 0
                                initData()
                            }
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                        Toast.makeText(activity, getString(R.string.common_delete_error), Toast.LENGTH_SHORT).show()
                    }
                })
        )
    }

    /**
     * Appends one page: up to pageSize files starting at currentPage with desc set, where
     * load-more has set currentPage to the number of file rows already loaded.
     */
    private fun fetchData() {
        val hashMap = HashMap<String, Any?>()
        hashMap["fid"] = fid?.toInt()
        hashMap["start"] = currentPage
        hashMap["desc"] = true
        hashMap["limit"] = pageSize
        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount).listFiles(RequestBodyUtil.getBody(hashMap))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileCenterModel>() {
                    override fun onSuccess(result: FileCenterModel?) {
                        // A null body is ignored. At offset 0 the rows are replaced; otherwise the
                        // page is appended after the folders and files already shown.
                        if (result != null) {
                            if (currentPage == 0) {
                                mDatas.clear()
                                mDatas.addAll(result.`var`)
                            } else {
                                mDatas.addAll(result.`var`)
                            }
                            mAdapter?.removeAllFooterView()
                            refreshLayout.setEnableLoadMore(true)
                            // An empty page means the end has been reached, so the footer is shown
                            // and load-more stays disabled until the next load turns it back on.
                            if (result.`var` == null || result.`var`.isEmpty()) {
                                mAdapter?.setFooterView(footerView!!)
                                refreshLayout.setEnableLoadMore(false)
                            }
                            if (mDatas.isEmpty()) {
                                setEmptyLayout()
                            }
                            resumeSelectedData()
                            recordSelected()
                            mAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                        Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                    }
                })
        )
    }

    /**
     * Chooses the empty-state text and icon in three cases: a search with no hits, an empty folder
     * with a known name, or the generic empty disc. Tapping the empty view reloads through
     * reloadClickListener.
     */
    private fun setEmptyLayout() {
        val emptyView: View = getNoDataView(rv_list, R.layout.base_layout_empty)
        if (!TextUtils.isEmpty(searchText)) {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.file_center_no_search_result_hint)
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.empty_keyword_search)
        } else {
            if (!TextUtils.isEmpty(fName)) {
                emptyView.findViewById<TextView>(R.id.tv_empty_hint)?.text =
                    getString(R.string.folder_no_file, fName)
                emptyView.findViewById<ImageView>(R.id.iv_empty_icon)?.setImageResource(R.drawable.ic_file_empty)
            } else {
                emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.my_spcace_empty_hint)
                emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.ic_file_empty)
            }
        }
        emptyView.setOnClickListener(reloadClickListener)
        mAdapter!!.setEmptyView(emptyView)
    }

    /**
     * Shared reload rule: rerun the search when there is query text, else start the folder over
     * from offset 0. As a property it is initialized when the fragment is constructed, before
     * setEmptyLayout can use it.
     */
    private val reloadClickListener = View.OnClickListener {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            currentPage = 0
            initData()
        }
    }

    /**
     * Ends the refresh animation right after starting the request; the loads are asynchronous and
     * report back through their own callbacks, not through the refresh layout.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            currentPage = 0
            initData()
        }
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    /**
     * With query text, load-more reruns the whole search from offset 0 instead of paging it.
     * Otherwise the next offset is the number of file rows: with 4 folders and 30 files shown, the
     * request starts at 30.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            currentPage = getCurrentPage()
            initData()
        }
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * 已加载的文件数（不含文件夹），作为下一页的起始位置
     */
    private fun getCurrentPage(): Int {
        // Only files are counted because the folders come from the separate folder request and
        // take no place in the file listing's offsets.
        var count = 0
        for (fileCenterBean in mDatas) {
            if (!fileCenterBean.folderFlag) {
                count++
            }
        }
        return count
    }

    /**
     * RxBus subscriber: any FileCenterEvent triggers the same reload rule as pull-to-refresh,
     * whatever the event carries.
     */
    @Subscribe
    fun refreshList(fileCenterEvent: FileCenterEvent) {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            currentPage = 0
            initData()
        }
    }

    /**
     * Starts an upload of one local file. Empty files are ignored, and so are missing ones, since
     * File.length() returns 0 for them. The adapter header doubles as a lock: while a progress
     * header is present, a second upload is refused.
     */
    fun uploadFile(file: File) {
        if (file.length() <= 0) return
        val viewHeader = mAdapter!!.hasHeaderLayout()
        if (viewHeader) {
            Toast.makeText(activity, "不支持同时上传多个文件", Toast.LENGTH_SHORT).show()
            return
        }
        // Inflates a fresh progress header showing the file's icon, name and formatted size, then
        // scrolls to the top so it is visible.
        val header = LayoutInflater.from(activity).inflate(R.layout.base_layout_upload, null)
        mAdapter!!.removeAllHeaderView()
        mAdapter!!.setHeaderView(header)
        rv_list.smoothScrollToPosition(0)

        val ivAvatar = header.findViewById<ImageView>(R.id.iv_avatar)
        val tvTitle = header.findViewById<TextView>(R.id.tv_upload_title)
        val tvSize = header.findViewById<TextView>(R.id.tv_upload_size)
        val uploadProgressView = header.findViewById<UploadProgressView>(R.id.upload_view)
        // Tapping the progress view cancels the upload disposable registered under this view and
        // removes the header, which releases the lock.
        uploadProgressView.setOnClickListener {
            RxApiManager.get().cancel(uploadProgressView)
            mAdapter!!.removeAllHeaderView()
        }
        ivAvatar.setImageResource(FileUtil.getFileIconResID(file.name, ""))
        tvTitle.text = file.name
        tvSize.text = CommonUtils.getFormatSize(file.length())
        // Removes the empty view so it is not shown together with the progress header.
        if (mAdapter!!.hasEmptyView()) {
            mAdapter!!.removeEmptyView()
        }
        // doUpload's blocking calls run on the io scheduler, and the result reaches ResultCallback
        // on the main thread.
        val disposable = Observable.just("").map {
            return@map doUpload(file = file, uploadProgressView = uploadProgressView)
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(object : ResultCallback<FileUploadResult>() {
            // On success, search reloads the list and falls back to the folder listing when there
            // is no query. Both outcomes remove the header and unregister the view from
            // RxApiManager.
            override fun onSuccess(result: FileUploadResult) {
                if (result.isOk) {
                    search()
                    Toast.makeText(activity, getString(R.string.common_upload_success), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, result.errorMessage, Toast.LENGTH_SHORT).show()
                }
                mAdapter!!.removeAllHeaderView()
                RxApiManager.get().cancel(uploadProgressView)
            }

            override fun onFailure(e: CustomException?) {
                mAdapter!!.removeAllHeaderView()
                RxApiManager.get().cancel(uploadProgressView)
                Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
            }
        })
        // Registered with the fragment's subscriptions and with RxApiManager under the progress
        // view, so the view's click handler can cancel this upload.
        mCompositeSubscription.add(disposable)
        RxApiManager.get().add(uploadProgressView, disposable)
    }

    /**
     * Three blocking requests in order: prepare an attachment from the file's size, type and name,
     * upload the bytes to it at offset 0, then move it into folder fid. The code is S_OK only when
     * all three succeed. A prepare rejected as overflow gives FA_OVERFLOW with the server's
     * reason, and any other failure leaves the result at its default.
     */
    private fun doUpload(file: File, uploadProgressView: UploadProgressView): FileUploadResult {
        val result = FileUploadResult()
        val service = ApiClient.createApiService(mAccount)
        val hashMap = HashMap<String, Any?>()
        hashMap["attachmentId"] = -1
        // The same composeId, built from fid, is sent in all three steps so that they refer to one
        // upload.
        hashMap["composeId"] = "c:nf:$fid"
        val fileType = FileUtil.getMimeType(file.absolutePath)
        hashMap["contentType"] = fileType
        hashMap["inlined"] = false
        hashMap["size"] = file.length()
        hashMap["fileName"] = file.name

        val prepareResult = service.prepareCall(RequestBodyUtil.getBody(hashMap)).execute().body()
        if (prepareResult != null && prepareResult.isOk) {
            // The whole file is read into memory before it is sent.
            val requestBody = file.readBytes().toRequestBody("application/octet-stream".toMediaType())
            val countingRequestBody = CountingRequestBody(requestBody, file) { bytesWritten, contentLength ->
                Log.w("upload", "==>$bytesWritten==>$contentLength")
                // Percentage from bytes written: 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                uploadProgressView.setProgress((bytesWritten * 100 / contentLength).toInt())
            }
            val name = MultipartBody.Part.createFormData("files", "", countingRequestBody)
            val hashMap2 = HashMap<String, Any?>()
            // The attachment id from prepare says where the bytes go; the move step then uses the
            // id returned by the upload call.
            hashMap2["attachmentId"] = prepareResult.`var`.attachmentId
            hashMap2["offset"] = 0
            hashMap2["composeId"] = "c:nf:$fid"
            val directResult = service.directDataCall(name, hashMap2).execute().body()
            if (directResult != null && directResult.isOk) {
                //第三步
                val hashMap3 = HashMap<String, Any?>()
                hashMap3["attachmentId"] = directResult.`var`.attachmentId
                hashMap3["composeId"] = "c:nf:$fid"
                val moveResult = service.moveToNetFolderCall(RequestBodyUtil.getBody(hashMap3)).execute().body()
                if (moveResult != null && moveResult.isOk) {
                    result.code = "S_OK"
                }
            }
        } else if (prepareResult != null && prepareResult.isOverFlow) {
            result.code = "FA_OVERFLOW"
            result.overflowReason = prepareResult.overflowReason
        }
        return result
    }

    companion object {
        @JvmStatic
        fun newInstance(fid: String?, uid: String): MyNetworkDiscFragment {
            // Stores fid and uid under the keys initialize reads. A null fid is stored as null and
            // then replaced by the id returned on the first folder load.
            val args = Bundle()
            args.putString("k_fid", fid)
            args.putString("uid", uid)
            val fragment = MyNetworkDiscFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
