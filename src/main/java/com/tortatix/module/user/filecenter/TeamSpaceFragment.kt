/*
 * Lists a team's shared files and folders, with searching, paging, a selection mode, a per-row
 * action sheet (forward, delete, share) and single-file uploads. Startup runs in a fixed order.
 * initialize resolves the account, then getTeamInfo asks whether a team exists, and only then does
 * initViews build the adapter and call initData. Listing, searching and uploading all write into
 * mDatas and redraw the one adapter. Selection state lives in TeamSpaceFolderActivity.selectFlag
 * and selectList, so picks survive reloads and are shared with that screen. Blocking Retrofit
 * calls run on the io scheduler inside Observable.map, and results are applied on the main thread.
 */
package com.tortatix.module.user.filecenter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ImageUtils
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.dialog.AttachmentDownloadShareDialog
import com.tortatix.lib.base.dialog.CustomBottomSheetDialog
import com.tortatix.lib.base.event.FileCenterEvent
import com.tortatix.lib.base.event.RefreshTeamSpaceEvent
import com.tortatix.lib.base.event.SelectListUpdatedEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.http.helper.RxApiManager
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.filecenter.CondictionBean
import com.tortatix.lib.base.model.filecenter.CountingRequestBody
import com.tortatix.lib.base.model.filecenter.DeleteFileResult
import com.tortatix.lib.base.model.filecenter.DirectDataResult
import com.tortatix.lib.base.model.filecenter.FileCenterBean
import com.tortatix.lib.base.model.filecenter.FileCenterModel
import com.tortatix.lib.base.model.filecenter.FileUploadResult
import com.tortatix.lib.base.model.filecenter.FolderResult
import com.tortatix.lib.base.model.filecenter.NetFolderResult
import com.tortatix.lib.base.model.filecenter.PrepareResult
import com.tortatix.lib.base.model.filecenter.SearchFileResult
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.util.AttachmentUtils
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.lib.base.widget.UploadProgressView
import com.tortatix.module.user.R
import com.tortatix.module.user.filecenter.adapter.FilePreviewHelper
import com.tortatix.module.user.filecenter.adapter.TeamSpaceAdapter
import com.tortatix.module.user.my.CreateTeamActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Response

/**
 * Handles its own pull-to-refresh and load-more callbacks; both restart either the keyword search
 * or the folder listing, depending on whether the search box holds text.
 */
class TeamSpaceFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Despite the name, sent as the server's "start" offset: 0 means the first load (folders plus
     * first page of files), and later values come from getCurrentPage, which counts loaded files.
     */
    private var currentPage: Int = 0
    private lateinit var footerView: View
    private var mAccount: Account? = null

    private var mAdapter: TeamSpaceAdapter? = null
    private var searchText: String? = null
    /**
     * Sent as "limit" on every file-listing request, so each non-search page asks for at most 30
     * files.
     */
    private var pageSize = 30
    /**
     * Backing list handed to TeamSpaceAdapter by reference, so every clear/addAll here must be
     * followed by a notify call for the rows to change.
     */
    private var mDatas: ArrayList<FileCenterBean> = ArrayList()
    /**
     * Team-side uid from the "k_uid" argument; sent as "uid" in every request body and passed on
     * to the adapter, downloads and forwarded attachments.
     */
    private var uid: String? = ""
    /**
     * Folder id from "k_fid"; fetchFirstPage replaces it with the id the server reports, and later
     * requests turn it into an Int, so it must hold digits by the time paging, searching or
     * uploading runs.
     */
    private var fid: String? = ""
    /**
     * Filled from the server's folder name in fetchFirstPage; used only to word the empty-state
     * hint.
     */
    private var fName: String? = ""
    /**
     * Uid of the signed-in account that opened the screen, as opposed to the team uid above; used
     * to pick mAccount and passed to compose and folder screens.
     */
    private var mUid = ""


    override fun getLayoutId(): Int {
        return R.layout.user_fragment_my_space
    }


    /**
     * Reads the three arguments written by newInstance, then picks the account. An empty or absent
     * "uid" falls back to the default account, so mAccount is set before any API call is built.
     */
    override fun initialize(view: View) {
        if (requireArguments().containsKey("k_uid")) {
            uid = requireArguments().getString("k_uid")
        }

        if (requireArguments().containsKey("k_fid")) {
            fid = requireArguments().getString("k_fid")
        }

        // The !! makes a missing "uid" key throw, so the fragment has to be created with an
        // arguments Bundle, as newInstance does.
        if (arguments?.containsKey("uid")!!) {
            if (!TextUtils.isEmpty(arguments?.getString("uid")!!)) {
                mUid = arguments?.getString("uid")!!
                mAccount = AccountStore.getAccountByUid(mUid)

            }
        }

        // Also covers a uid that AccountStore could not match being ignored only if it was empty;
        // a non-empty unknown uid keeps whatever getAccountByUid returned.
        if (TextUtils.isEmpty(mUid)) {
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
        // Listeners are attached before the adapter exists, which is why their bodies reach
        // mAdapter through ?. and it may still be null at that point.
        setListeners()

        initView()
        getTeamInfo()


    }

    /**
     * Bus hook that re-runs the team lookup, for example after a team has been created elsewhere,
     * so the empty/data layouts and the list are rebuilt.
     */
    @Subscribe
    fun refreshTeamSpace(event: RefreshTeamSpaceEvent) {
        getTeamInfo()
    }

    /**
     * Asks the server for the account's team info and hands a successful result to dealData.
     * Failures are ignored, so both root layouts stay as the XML left them.
     */
    private fun getTeamInfo() {

        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount).teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<TeamInfoResult?>() {
                    override fun onSuccess(t: TeamInfoResult?) {
                        if (t != null && t.isOk()) {
                            dealData(t)
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                    }
                })
        )
    }

    /**
     * A missing payload or a teamId of 0 or less counts as "no team" and shows the empty layout
     * with its create-team button. Any positive id shows the data layout and builds the list.
     */
    private fun dealData(t: TeamInfoResult) {
        if (t.`var` == null || t.`var`.teamId <= 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_data_root).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_empty_root).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_data_root).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_empty_root).visibility =
                View.GONE

            initViews()
        }
    }

    /**
     * Builds the list UI and then triggers the first load. It can run again on every
     * RefreshTeamSpaceEvent, and each run replaces the adapter with a new one over the same
     * mDatas.
     */
    private fun initViews() {

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(requireActivity())
        // Guard so repeated initViews calls do not stack another divider decoration on the
        // RecyclerView each time.
        if (requireView().findViewById<RecyclerView>(R.id.rv_list).itemDecorationCount == 0)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            SimpleDividerItemDecoration(
                requireActivity(),
                resources.getColor(R.color.actionBar_background),
                DensityUtil.dip2px(requireActivity(), 1f)
            )
        )
        // Setting the adapter here, after mDatas may already hold data from a previous run, keeps
        // the existing rows until initData replaces them.
        mAdapter = TeamSpaceAdapter(R.layout.user_item_team_space, mDatas)
        mAdapter?.setUid(uid)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter

        // Footer shown when a load returns no files; it is re-inflated on each initViews run and
        // is lateinit, so it must not be used before the first one.
        footerView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.footer_view_no_more, null)
        mAdapter?.addChildClickViewIds(R.id.iv_more)
        // Folder rows open the folder screen with request code 4, passing both uids plus the
        // folder id and name. File rows go to itemClick, which either toggles selection or opens
        // the download screen.
        mAdapter?.setOnItemClickListener { adapter, view, i ->
            if (mDatas[i].folderFlag) {
                ARouter.getInstance()
                    .build("/user/teamSpaceFolderActivity")
                    .withString("uid", mUid).withString("k_uid", uid)
                    .withString("k_fid", mDatas[i].id)
                    .withString("k_fName", mDatas[i].name)
                    .navigation(requireActivity(), 4)

            } else {
                itemClick(mDatas[i])
            }
        }
        // Only the iv_more view is registered as a child click, so the when has a single branch
        // that opens the row's action sheet.
        mAdapter?.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                R.id.iv_more -> {
                    showBottomDialog(i)
                }
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(this)
        initData()
    }

    /**
     * Wires the manage button, the live search box and the create-team button. The manage button
     * only swaps visibilities and redraws; turning on selection itself is governed by
     * TeamSpaceFolderActivity.selectFlag.
     */
    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_operate_layout).visibility =
                View.VISIBLE
            mAdapter?.notifyDataSetChanged()
        }
        requireView().findViewById<EditText>(R.id.edit_search)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }

                // Every keystroke starts a new search or reload; earlier requests are not
                // cancelled, so responses can arrive in any order.
                override fun afterTextChanged(s: Editable?) {
                    search()
                }
            })
        requireView().findViewById<TextView>(R.id.tv_create_team).setOnClickListener {
            CreateTeamActivity.launch(requireActivity(),mUid)
        }


    }

    private fun initView() {
        requireView().findViewById<EditText>(R.id.edit_search).hint = "搜索团队空间文件"

    }


    /**
     * While TeamSpaceFolderActivity.selectFlag is on, a tap flips the row's checked state and
     * syncs the shared selectList. Otherwise it opens FileDownloadActivity for the file with type
     * 19 and both uids.
     */
    private fun itemClick(fileCenterBean: FileCenterBean) {
        if (TeamSpaceFolderActivity.selectFlag) {
            fileCenterBean.checked = !fileCenterBean.checked
            mAdapter?.notifyDataSetChanged()
            updateSelectList(fileCenterBean)
        } else {
            FileDownloadActivity.go(requireActivity(), fileCenterBean, 19, uid, mUid)
        }
    }

    /**
     * Keeps the shared selectList in step with the bean's checked flag without adding duplicates,
     * then posts SelectListUpdatedEvent so listeners can refresh counts or buttons.
     */
    private fun updateSelectList(fileCenterBean: FileCenterBean) {
        if (fileCenterBean.checked) {
            if (!TeamSpaceFolderActivity.selectList.contains(fileCenterBean)) {
                TeamSpaceFolderActivity.selectList.add(fileCenterBean)
            }
        } else {
            if (TeamSpaceFolderActivity.selectList.contains(fileCenterBean)) {
                TeamSpaceFolderActivity.selectList.remove(fileCenterBean)
            }
        }
        RxBus.get().post(SelectListUpdatedEvent())
    }

    /**
     * Despite the name, it ignores any selection and wraps just the row at position into a
     * one-element list, tagged FROM_TEAM_SPACE with the file id as _mid and the team uid as
     * _enfUid.
     */
    fun getSelectedList(position: Int): ArrayList<AttachmentBean> {
        val list = ArrayList<AttachmentBean>()
        val bean = AttachmentBean()
        bean.name = mDatas[position].name
        bean.contentType = mDatas[position].contentType
        bean.size = mDatas[position].size
        bean._mid = mDatas[position].id
        bean._enfUid = uid
        bean.from = AttachmentBean.FROM_TEAM_SPACE
        list.add(bean)
        return list
    }

    /**
     * Re-applies checks after a reload replaced the beans. Matching relies on selectList.contains,
     * so it depends on how FileCenterBean defines equality.
     */
    private fun resumeSelectedData() {
        for (bean in mDatas) {
            if (TeamSpaceFolderActivity.selectList.contains(bean)) {
                bean.checked = true
            }
        }
    }

    /**
     * Resets the offset, then routes by trimmed text: non-empty runs the server search, and empty
     * (including whitespace only) goes back to the normal folder listing through initData.
     */
    private fun search() {
        searchText = requireView().findViewById<EditText>(R.id.edit_search).text.toString().trim()
        currentPage = 0
        if (!TextUtils.isEmpty(searchText)) {
            searchFiles(searchText!!)
        } else {
            initData()
        }
    }

    /**
     * Runs on a background thread with blocking calls, in two steps. First a recursive search
     * under fid returns matching ids, then getFileInfos turns those ids into beans. It returns
     * null when the search fails or gives no id list.
     */
    private fun doSearch(keyWord: String): FileCenterModel? {
        val params: MutableMap<String, Any?> = HashMap()
        params["uid"] = uid
        params["fid"] = this.fid?.toInt()
        params["recursive"] = true
        params["limit"] = 500
        params["operator"] = "or"
        params["start"] = 0
        val conds = ArrayList<CondictionBean>()
        // The two conditions are joined by the "or" operator above, so a file matches when the
        // keyword appears in its name or in its memo; at most 500 hits are requested.
        conds.add(CondictionBean("name", "contains", keyWord, true))
        conds.add(CondictionBean("memo", "contains", keyWord, true))
        params["condictions"] = conds.toTypedArray()
        val call = ApiClient.createApiService(mAccount).searchFilesCall(
            RequestBodyUtil.getBody(
                params
            )
        )
        // execute() blocks, which is why doSearch may only be called from the io scheduler inside
        // searchFiles.
        val response = call.execute()
        val result: SearchFileResult? = response.body()


        // The second request is only made when the search itself succeeded; its body is returned
        // as-is, so its own success is checked by the caller.
        if (result != null && result.isOk()) {
            val params2: MutableMap<String, Any> = HashMap()
            if (result.`var` != null) {
                params2["ids"] = result.`var`.toTypedArray()
                val call2: Call<FileCenterModel?> =
                    ApiClient.createApiService(mAccount).getFileInfosCall(
                        RequestBodyUtil.getBody(
                            params2
                        )
                    )
                val response2: Response<FileCenterModel?> =
                    call2.execute()
                return response2.body()
            }
        }
        return null
    }

    /**
     * Wraps doSearch in an io-scheduled Observable and applies the result on the main thread.
     * RxJava 3 does not allow map to return null, so a null from doSearch ends in the error
     * consumer and its toast, the same as a network exception.
     */
    private fun searchFiles(keyWord: String) {

        mCompositeSubscription.add(Observable.just("")
            .map {
                doSearch(keyWord)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ model ->
                if (model != null && model.isOk()) {
                    if (model.`var` != null) {
                        // search() always sets currentPage to 0 first, so search results replace
                        // the list rather than being appended.
                        if (currentPage == 0) {
                            mDatas.clear()
                        }
                        mDatas.addAll(model.`var`)
                    }
                    mAdapter?.removeAllFooterView()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .setEnableLoadMore(true)

                    // An empty result shows the "no more" footer and turns off load-more;
                    // otherwise load-more stays enabled from the line above.
                    if (model.`var` == null || model.`var`.isEmpty()) {
                        mAdapter?.setFooterView(footerView)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .setEnableLoadMore(false)
                    }
                    if (mDatas.isEmpty()) {
                        setEmptyLayout()
                    }
                    resumeSelectedData() //恢复已选中的数据
                    mAdapter!!.notifyDataSetChanged()
                }

            }) {
                Toast.makeText(requireActivity(), "网络异常", Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * Flips the checked flag on every loaded row for display; selectList is not touched here.
     */
    fun selectAll(mode: Boolean) {
        for (item in mDatas) {
            item.checked = mode
        }
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Called from outside to hide the manage button once a managing session has started.
     */
    fun managing() {
        requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
    }

    /**
     * Leaves managing mode: clears every checkmark, restores the manage button and hides the
     * operation bar.
     */
    fun manageFinish() {
        selectAll(false)
        requireView().findViewById<TextView>(R.id.tv_manage)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_operate_layout)?.visibility = View.GONE
        mAdapter?.notifyDataSetChanged()
    }


    /**
     * Offset 0 loads folders and the first file page together; any other offset only appends more
     * files.
     */
    private fun initData() {
        if (currentPage == 0) {
            fetchFolder()
        } else {
            fetchData()
        }
    }

    /**
     * Shows the loading indicator, fills a local list off the main thread, and swaps it into
     * mDatas only when both requests succeeded. On failure or error the old rows stay and only the
     * indicator is hidden.
     */
    private fun fetchFolder() {
        showLoading()
        // A separate list is filled so the background thread never touches mDatas while the
        // adapter may be drawing it.
        val datas = ArrayList<FileCenterBean>()
        mCompositeSubscription.add(Observable.just("")
            .map {
                fetchFirstPage(datas)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ b ->
                if (b) {
                    mDatas.clear()
                    mDatas.addAll(datas)
                    mAdapter?.removeAllFooterView()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .setEnableLoadMore(true)
                    resumeSelectedData() //恢复已选中的数据
                    mAdapter?.notifyDataSetChanged()
                    if (mDatas.isEmpty()) {
                        setEmptyLayout()
                    }
                }
                hideLoading()
            }) {
                hideLoading()
            })
    }

    /**
     * Blocking two-step load for the first screen: the folder tree request returns this folder and
     * its child folders, then listFiles returns the first page of files. Folders come first in
     * datas, each marked folderFlag. It returns true only if both requests report ok.
     */
    private fun fetchFirstPage(datas: ArrayList<FileCenterBean>): Boolean {


        val params: MutableMap<String, Any?> = HashMap()
        params["stats"] = true
        // With no fid, the request omits "fid", and the folder the server returns (its id and
        // name) becomes the current folder below.
        if (!TextUtils.isEmpty(this.fid)) {
            params["fid"] = this.fid?.toInt()
        }
        params["uid"] = uid
        val call: Call<FolderResult?> =
            ApiClient.createApiService(mAccount).getAllFileFoldersCall(RequestBodyUtil.getBody(params))
        val response: Response<FolderResult?> = call.execute()
        val result: FolderResult? = response.body()

        if (result != null && result.isOk()) {
            // Keeps the previous value when the server gives none; these writes happen on the io
            // thread.
            this.fid = result.`var`?.id ?: this.fid
            this.fName = result.`var`?.name ?: this.fName
            // Marking children as folders is what later sends their taps to the folder screen and
            // keeps them out of the getCurrentPage count.
            if (result.`var` != null && result.`var`.children != null) {
                for (item in result.`var`.children) {
                    item.folderFlag = true
                }
                datas.addAll(result.`var`.children)
            }

            // Uses the fid just taken from the folder result, and currentPage, which is 0 on this
            // path.
            val params2: MutableMap<String, Any?> = HashMap()
            params2["uid"] = uid
            params2["fid"] = fid?.toInt()
            params2["start"] = currentPage
            params2["desc"] = true
            params2["limit"] = pageSize
            val call2: Call<FileCenterModel?> =
                ApiClient.createApiService(mAccount).listFilesCall(RequestBodyUtil.getBody(params2))
            val response2: Response<FileCenterModel?> = call2.execute()
            val result2: FileCenterModel? = response2.body()
            if (result2 != null && result2.isOk()) {
                if (result2.`var` != null) {
                    datas.addAll(result2.`var`)
                }
                return true
            }
        }
        return false
    }

    /**
     * Forward and share are always offered. Delete is added only when the stored user email equals
     * the file's uploader or FileCenterActivity.isAdmin is true; that flag must be set, since !!
     * throws on null.
     */
    private fun showBottomDialog(position: Int) {
        val list = ArrayList<DialogBean>()
        list.add(
            DialogBean(
                "action_forward",
                getString(R.string.action_file_forward),
                R.drawable.ic_file_forward
            )
        )
        // Example: with stored email "a@x" and uploader "b@x", delete is shown only if isAdmin is
        // true.
        if (WMKV.getString("kv_user_email") == mDatas[position].uploader || FileCenterActivity.isAdmin!!) {
            list.add(
                DialogBean(
                    "action_delete",
                    getString(R.string.action_file_delete),
                    R.drawable.ic_delete
                )
            )
        }
        list.add(
            DialogBean(
                "action_share",
                getString(R.string.action_file_share),
                R.drawable.ic_dialog_share
            )
        )
        // Each choice runs its action and then dismisses the sheet; delete sends a one-id list for
        // this row.
        val dialog = activity?.let { CustomBottomSheetDialog(it) }
        dialog!!.setData(list).setOnClickListener { dialogBean ->
            when (dialogBean) {
                "action_share" -> {
                    showShareDialog(position)
                }
                "action_forward" -> {
                    forward(position)
                }
                "action_delete" -> {
                    val ids = ArrayList<String>()
                    ids.add(mDatas[position].id)
                    deleteFiles(ids)
                }
            }
            dialog.dismiss() //消失
        }.show()
    }

    /**
     * Offers WeChat and QQ targets plus forward, print, open and save-picture actions. Images get
     * save-picture and others get open-with, decided by FilePreviewHelper.isImage on the file
     * name.
     */
    private fun showShareDialog(position: Int) {
        val fileInfo = mDatas[position]

        val mBeans = ArrayList<DialogBean>()

        mBeans.add(
            DialogBean(
                "weixin",
                "微信",
                R.drawable.ic_share_weixin
            )
        )

        mBeans.add(
            DialogBean(
                "qq",
                "QQ好友",
                R.drawable.ic_share_qq
            )
        )
        val dialog = context?.let { AttachmentDownloadShareDialog(it) }

        val isImage = FilePreviewHelper.isImage(fileInfo.name)
        dialog?.showSavePic(isImage)
        dialog?.showOpenWithOthers(!isImage)

        // Returns without wiring or showing when this dialog already reports itself as showing;
        // the !! throws if no context was available to build it.
        if (dialog?.isShowing!!) {
            return
        }

        dialog.setData(mBeans).setOnItemClickListener { mark ->
            if ("weixin".equals(mark)) {
                shareWX(fileInfo)
            } else {
                showToast("QQ暂不支持文件分享")
            }
            dialog.dismiss()
        }
        dialog.setOnForwardListener {
            forward(position)
            dialog.dismiss()
        }
        dialog.setOnPrintListener {
            printFile(fileInfo)
            dialog.dismiss()
        }
        dialog.setOnOpenListener {
            previewFile(fileInfo)
            dialog.dismiss()
        }
        dialog.setOnSavePicListener {
            saveOnePicture(fileInfo)
            dialog.dismiss()
        }
        dialog.show()


    }

    /**
     * If the attachment is not already stored locally, a download-and-save is started (type 19,
     * this account) with a waiting toast. Otherwise the local file is decoded and written to the
     * album as JPEG.
     */
    private fun saveOnePicture(fileInfo: FileCenterBean) {
        if (!AttachmentUtils.fileExist(mContext, fileInfo.name)) {
            showToast("正在努力下载中,请稍候...")
            FilePreviewHelper.downloadAndSavePic(
                mContext,
                19,
                fileInfo,
                "",
                mAccount
            )
        } else {
            val bitmap = BitmapFactory.decodeFile(
                AttachmentUtils.makeAttachmentFile(
                    mContext,
                    fileInfo.name
                ).absolutePath
            )
            // The success toast appears only when save2Album returns a non-null result; a failed
            // decode or save shows nothing.
            if (ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG) != null) {
                showToast("保存成功")
            }
        }
    }


    /**
     * Shares only a copy already present in externalCacheDir under the file's name; otherwise it
     * asks the user to download first.
     */
    private fun shareWX(fileInfo: FileCenterBean) {
        val file = File(requireContext().externalCacheDir, fileInfo.name)
        if (!file.exists()) {
            showToast("请下载文件后再分享")
            return
        }
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, checked against the server-reported
        // size, so a file of 12,000,000 bytes is refused with a toast.
        if (fileInfo.size > 10 * 1024 * 1024) {
            showToast("附件超出限制，请使用其他应用打开")
            return
        }
        ShareUtils.shareWeixinWithFile(mContext, file.absolutePath, fileInfo.name)

    }

    /**
     * Same local-copy requirement as sharing; the file is handed to the system share flow so a
     * print-capable app can be picked.
     */
    private fun printFile(fileInfo: FileCenterBean) {
        val file = File(requireContext().externalCacheDir, fileInfo.name)
        if (!file.exists()) {
            showToast("请下载文件后再打印")
            return
        }
        ShareUtils.shareFileWithSystem(requireActivity(), Uri.parse(file.absolutePath))
    }

    /**
     * Opens the cached copy with any app that handles its MIME type. Any exception, such as no
     * matching viewer (ActivityNotFoundException), ends in a toast naming the file.
     */
    private fun previewFile(fileInfo: FileCenterBean) {

        try {
            val sdFile = File(mContext.externalCacheDir, fileInfo.name)

            //选择系统自带的浏览工具
            val intent = Intent(Intent.ACTION_VIEW)
            // Read and write URI grants let the receiving app use the URI that FileUtil.getUri
            // builds for the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.setDataAndType(
                FileUtil.getUri(
                    mContext,
                    intent,
                    sdFile
                ), FileUtil.getMimeType(sdFile.absolutePath)
            )
            mContext.startActivity(intent)

        } catch (e: Exception) {
            showToast(
                mContext.getString(
                    R.string.message_view_no_viewer, fileInfo.name
                )
            )

            e.printStackTrace()
        }
    }

    /**
     * Opens the compose screen with this row as a file-center attachment under the signed-in uid;
     * getSelectedList always returns one item, so the isNotEmpty check always passes.
     */
    private fun forward(position: Int) {
        val list = getSelectedList(position)
        if (list.isNotEmpty()) {
            val postcard = ARouter.getInstance().build("/mail/composeMessageActivity")
                .withTransition(
                    R.anim.from_bottom_to_top,
                    R.anim.bottom_silent
                )
                .withString("k_uid", mUid)
            postcard.withSerializable("msg_forward_filecenter", list)
                .navigation(getActivity())
        }
    }

    /**
     * Deletes the given ids in the team space. On success it reloads whichever view is active: the
     * search results when search text exists, otherwise the listing from offset 0. Failures are
     * silent.
     */
    private fun deleteFiles(ids: ArrayList<String>) {

        val params: MutableMap<String, Any?> = HashMap()
        params["uid"] = uid
        params["ids"] = ids.toTypedArray()

        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount).deleteFiles(
                RequestBodyUtil.getBody(
                    params
                )
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<DeleteFileResult?>() {
                    override fun onSuccess(t: DeleteFileResult?) {
                        if (t != null && t.isOk()) {
                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.delete_success),
                                Toast.LENGTH_SHORT
                            ).show()
                            if (!TextUtils.isEmpty(searchText)) {
                                search()
                            } else {
                                currentPage = 0
                                initData()
                            }

                        }

                    }

                    override fun onFailure(e: CustomException?) {
                    }
                })
        )


    }

    /**
     * Appends the next page of files after the folders and files already loaded; only initData
     * calls it, and only when currentPage is not 0.
     */
    private fun fetchData() {

        val params: MutableMap<String, Any?> = HashMap()
        params["uid"] = uid
        // fid is parsed here on the calling main thread, before the request is built.
        params["fid"] = fid?.toInt()
        params["start"] = currentPage
        params["desc"] = true
        params["limit"] = pageSize

        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount)
                .listFiles(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileCenterModel?>() {
                    override fun onSuccess(t: FileCenterModel?) {
                        if (t != null) {
                            // Both branches append the page; offset 0 clears first, though
                            // fetchFolder normally handles that case.
                            if (currentPage == 0) {
                                mDatas.clear()
                                t.`var`?.let { mDatas.addAll(it) }
                            } else {
                                t.`var`?.let { mDatas.addAll(it) }
                            }
                            mAdapter?.removeAllFooterView()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableLoadMore(true)

                            // A null or empty page means the end: the footer is shown and
                            // load-more turned off until a later load re-enables it.
                            if (t.`var` == null || t.`var`.isEmpty()) {
                                mAdapter?.setFooterView(footerView)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setEnableLoadMore(false)
                            }
                            if (mDatas.isEmpty()) {
                                setEmptyLayout()
                            }
                            resumeSelectedData() //恢复已选中的数据

                            mAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                        Toast.makeText(
                            requireActivity(), getString(R.string.common_network_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
        )
    }

    /**
     * Builds the adapter's empty view with a hint chosen by context: a search with no results,
     * then an empty named folder, then the generic empty text. Tapping it reloads the same way a
     * refresh does.
     */
    private fun setEmptyLayout() {
        val noDataView = getNoDataView(
            requireView().findViewById<RecyclerView>(R.id.rv_list)!!,
            R.layout.base_layout_empty
        )
        // Search text wins over fName, so an empty search inside a named folder still shows the
        // no-result hint.
        if (!TextUtils.isEmpty(searchText)) {
            noDataView.findViewById<TextView>(R.id.tv_empty_hint)
                .setText(R.string.file_center_no_search_result_hint)
            noDataView.findViewById<ImageView>(R.id.iv_empty_icon)
                .setImageResource(R.drawable.empty_keyword_search)
        } else if (!TextUtils.isEmpty(fName)) {
            noDataView.findViewById<TextView>(R.id.tv_empty_hint)
                ?.text = getString(R.string.folder_no_file, fName)
            noDataView.findViewById<ImageView>(R.id.iv_empty_icon)
                ?.setImageResource(R.drawable.ic_file_empty)
        } else {
            noDataView.findViewById<TextView>(R.id.tv_empty_hint)
                .setText(R.string.my_share_empty_hint)
            noDataView.findViewById<ImageView>(R.id.iv_empty_icon)
                .setImageResource(R.drawable.ic_file_empty)
        }
        noDataView.setOnClickListener(reloadClickListener)
        mAdapter!!.setEmptyView(noDataView)
    }

    /**
     * Shared by the empty view; it repeats the routing used by refresh and bus events: search when
     * text is present, else reload from offset 0.
     */
    private val reloadClickListener =
        View.OnClickListener {
            if (!TextUtils.isEmpty(searchText)) {
                search()
            } else {
                currentPage = 0
                initData()
            }
        }

    /**
     * Uploads one non-empty file into the current folder, showing a progress header above the
     * list. Zero-length files are dropped silently. An existing header means an upload is in
     * progress, so a second one is refused with a toast.
     */
    fun uploadFile(file: File) {
        if (file.length() <= 0) return
        if (mAdapter!!.hasHeaderLayout()) {
            Toast.makeText(requireActivity(), "不支持同时上传多个文件", Toast.LENGTH_SHORT)
                .show()
            return
        }
        val headerView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.base_layout_upload, null)
        mAdapter!!.removeAllHeaderView()
        mAdapter!!.setHeaderView(headerView)

        //弹回第一页
        requireView().findViewById<RecyclerView>(R.id.rv_list).smoothScrollToPosition(0)
        val imageView: ImageView = headerView.findViewById(R.id.iv_avatar)
        val tvTitle: TextView = headerView.findViewById(R.id.tv_upload_title)
        val tvSize: TextView = headerView.findViewById(R.id.tv_upload_size)
        val uploadView =
            headerView.findViewById<UploadProgressView>(R.id.upload_view)

        // Tapping the progress view cancels the request tracked under this view and removes the
        // header, which also unlocks new uploads.
        uploadView.setOnClickListener {
            RxApiManager.get().cancel(uploadView)
            mAdapter!!.removeAllHeaderView()
        }


        imageView.setImageResource(FileUtil.getFileIconResID(file.name, ""))
        tvTitle.text = file.name
        tvSize.text = CommonUtils.getFormatSize(file.length())
        // The empty view is removed so the header row is not hidden behind the "no files" state
        // while uploading.
        if (mAdapter!!.hasEmptyView()) mAdapter!!.removeEmptyView()


        // doUpload runs its blocking calls on io; only its FileUploadResult reaches the main
        // thread.
        val observable = Observable.just("")
            .map {
                doUpload(file, uploadView)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<FileUploadResult>() {
                override fun onSuccess(result: FileUploadResult) {
                    if (result.isOk()) {
                        search()
                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.common_upload_success),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            requireActivity(),
                            result.getErrorMessage(),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    // Success and failure both remove the header and drop the upload from
                    // RxApiManager, so the one-upload lock is released either way.
                    mAdapter!!.removeAllHeaderView()
                    RxApiManager.get().cancel(uploadView)
                }

                override fun onFailure(e: CustomException?) {
                    mAdapter!!.removeAllHeaderView()
                    RxApiManager.get().cancel(uploadView)
                    Toast.makeText(
                        requireActivity(), getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })

        mCompositeSubscription.add(observable)
        // The upload is registered under uploadView as its key, which is what the tap-to-cancel
        // handler uses to find and cancel it.
        RxApiManager.get().add(uploadView, observable)
    }

    /**
     * Blocking three-step upload: prepare reserves an attachment, directData sends the bytes with
     * progress, and moveToNetFolder files the attachment into the folder. The returned code is
     * "S_OK" only when all three report ok, "FA_OVERFLOW" when prepare reports overflow, and
     * otherwise left as a new FileUploadResult has it.
     */
    private fun doUpload(
        file: File,
        uploadView: UploadProgressView
    ): FileUploadResult {
        val result = FileUploadResult()
        val apiService = ApiClient.createApiService(mAccount)
        val params: MutableMap<String, Any?> = HashMap()
        params["uid"] = uid
        // -1 is sent for a new attachment; the real id comes back in prepareResult and is used in
        // the data upload.
        params["attachmentId"] = -1
        params["composeId"] = "c:nf:$fid"
        params["contentType"] = FileUtil.getMimeType(file.absolutePath)
        params["inlined"] = false
        params["size"] = file.length()
        params["fileName"] = file.name
        val call2: Call<PrepareResult?> =
            apiService.prepareCall(RequestBodyUtil.getBody(params))
        val response2: Response<PrepareResult?> = call2.execute()
        val prepareResult: PrepareResult? = response2.body()
        // The whole file is read into memory before sending, so its size is limited by available
        // heap.
        if (prepareResult != null && prepareResult.isOk()) {
            val requestBody: RequestBody =
                file.readBytes().toRequestBody("application/octet-stream".toMediaType())

            // Wraps the body to report bytes written; the callback runs on the upload thread.
            val countingBody = CountingRequestBody(requestBody, file
            ) { bytesWritten, contentLength ->
                Log.w("upload", "==>$bytesWritten==>$contentLength")
                // Percent is bytesWritten * 100 / contentLength with integer division, so 2,500 of
                // 10,000 bytes gives 25.
                uploadView.setProgress(
                    ((bytesWritten * 100 / contentLength).toInt())
                )
            }

            // The form part is named "files" with an empty file name; the real name was already
            // sent in the prepare step.
            val part: MultipartBody.Part =
                MultipartBody.Part.createFormData("files", "", countingBody)
            val par: MutableMap<String, Any?> = HashMap()
            par["uid"] = uid
            par["attachmentId"] = prepareResult.`var`.attachmentId
            par["offset"] = 0
            par["composeId"] = "c:nf:$fid"
            val call3: Call<DirectDataResult?> = apiService.directDataCall(part, par)
            // 执行请求
            val response3: Response<DirectDataResult?> = call3.execute()
            val directDataResult: DirectDataResult? = response3.body()
            // A failed data upload returns early, so moveToNetFolder is never called for it.
            if (directDataResult == null || !directDataResult.isOk()) {
                return result
            }
            val params1: MutableMap<String, Any?> = HashMap()
            params1["attachmentId"] = directDataResult.`var`.attachmentId
            params1["composeId"] = "c:nf:$fid"
            params1["uid"] = uid
            val call4: Call<NetFolderResult?> =
                apiService.moveToNetFolderCall(RequestBodyUtil.getBody(params1))
            val response4: Response<NetFolderResult?> = call4.execute()
            val netFolderResult: NetFolderResult? = response4.body()
            // The move step reuses the same composeId and the attachment id from the data step,
            // not the one from prepare.
            if (netFolderResult != null && netFolderResult.isOk()) {
                result.code = "S_OK"
            }
        } else if (prepareResult != null && prepareResult.isOverFlow()) {
            result.code = "FA_OVERFLOW"
        }

        return result
    }

    /**
     * Stores the team uid as "k_uid", the folder id as "k_fid" and the signed-in user's uid as
     * "uid", the keys initialize reads.
     */
    companion object {
        @JvmStatic
        fun newInstance(uid: String?, fid: String?, userUid: String?): TeamSpaceFragment {
            val args = Bundle()
            args.putString("k_uid", uid)
            args.putString("k_fid", fid)
            args.putString("uid", userUid)
            val fragment = TeamSpaceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Bus hook for file-center changes; reloads the search results or the listing from offset 0
     * with the same routing as a manual refresh.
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
     * Pull-to-refresh restarts the current view from the top.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {


        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            currentPage = 0
            initData()
        }

        // The spinner is finished right after the request is started, not when its response
        // arrives.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    /**
     * Load-more appends the next file page by offset, but with search text present it re-runs the
     * whole search instead, since search results are not paged.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {

        // search() sets currentPage back to 0, so this branch replaces the list rather than
        // appending.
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

    // Start offset of the next page: number of loaded files, folders excluded
    private fun getCurrentPage(): Int {
        // Example: with 4 folders and 30 files loaded, this returns 30, so the next request starts
        // after the 30th file.
        var i = 0
        for (bean in mDatas) {
            if (!bean.folderFlag) {
                i++
            }
        }
        return i
    }

}
