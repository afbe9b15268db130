/*
 * Shows one team-disc folder as a list of subfolders and files, with search, selection,
 * forwarding, sharing, deleting and uploading. After the views exist, initialize reads the
 * arguments, wires the fixed listeners and asks the server for team info. Only when a team exists
 * does initViews build the adapter and start loading. Loading goes through initData: offset zero
 * runs fetchFirstPage on an io thread (folder tree plus first file page), later offsets run
 * fetchData, and a non-empty search box goes through search and doSearch instead. mDatas is the
 * one list the adapter draws, and each item's checked flag holds the selection, which
 * recordSelected copies into mSelectedList and resumeSelectedData puts back after reloads.
 */
package com.tortatix.module.user.filecenter.folder.fragment

import android.content.Intent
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
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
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
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.permission.RequestPermissionWrapper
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
import com.tortatix.module.user.filecenter.TeamSpaceFolderActivity
import com.tortatix.module.user.filecenter.adapter.FilePreviewHelper
import com.tortatix.module.user.filecenter.folder.activity.TeamDiscFolderActivity
import com.tortatix.module.user.filecenter.folder.adapter.TeamDiscFolderAdapter
import com.tortatix.module.user.my.CreateTeamActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Acts as its own refresh and load-more listener, so onRefresh and onLoadMore choose between
 * searching and paging by looking at searchText.
 */
class TeamDiscFolderFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * This is an item offset sent as "start", not a page number. At 0, initData takes the
     * fetchFirstPage path. onLoadMore sets it to the number of files already shown, for example 30
     * after one full page.
     */
    private var currentPage: Int = 0
    /**
     * Inflated in initViews and attached as the adapter footer when a load returns no files. The
     * fetch callbacks use footerView!!, so they rely on initViews having run first.
     */
    private var footerView: View? = null

    /**
     * Set in initialize by casting the host activity. manage, changeMode and openFolderActivity
     * are called on it.
     */
    var fileCenterActivity: TeamDiscFolderActivity? = null

    /**
     * Every ApiClient service is created from this account. It comes from the "uid" argument, or
     * from the default account when that argument is missing or empty.
     */
    private var mAccount: Account? = null
    private var mAdapter: TeamDiscFolderAdapter? = null
    /**
     * The last trimmed keyword. While it is non-empty, refresh, load-more, delete success, RxBus
     * refreshes and the empty-view click all re-run search instead of paging.
     */
    private var searchText: String? = null
    /**
     * Disposed at the start of each search, so a slower earlier search cannot deliver its result
     * after a newer one has started.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Sent as "limit" on every file-list page, both in fetchFirstPage and in fetchData.
     */
    private var pageSize = 30
    /**
     * Rows shown by the adapter. After fetchFirstPage, subfolders (folderFlag true) come first and
     * files follow. Elements are declared nullable, but every reader uses !!.
     */
    private var mDatas: ArrayList<FileCenterBean?> = ArrayList()
    private val requestPermissionWrapper: RequestPermissionWrapper =
        addRequestPermissionWrapper(this)
    /**
     * Scratch list refilled by recordSelected with the non-folder rows. It is used only to count
     * the files that can be selected.
     */
    private var mTempDatas: ArrayList<FileCenterBean?> = ArrayList()
    /**
     * Rows checked in managing mode. forward() and the delete button read it. It is not cleared on
     * reload, which lets resumeSelectedData re-check matching rows.
     */
    private var mSelectedList: java.util.ArrayList<FileCenterBean> = ArrayList()
    /**
     * Value of the "k_uid" argument. It is sent as "uid" in every request body, given to the
     * adapter, and stored as _enfUid on forwarded attachments.
     */
    private var uid = ""

    /**
     * Folder id from "k_fid". It is readable from outside but only written here. fetchFirstPage
     * replaces it with the id of the folder the server returned, and requests convert it with
     * toInt.
     */
    var fid: String? = ""
        private set
    /**
     * Name of the loaded folder, set by fetchFirstPage. It is read only by setEmptyLayout to build
     * the empty-folder hint.
     */
    private var fName = ""
    /**
     * Account uid passed to the sub-folder activity, the compose screen, the download screen and
     * CreateTeamActivity. It is kept separate from uid, which identifies the data owner in request
     * bodies.
     */
    private var mUid: String = ""

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_my_space
    }

    /**
     * Arguments must be read before setListeners and getTeamInfo, because mAccount decides which
     * account the team-info request runs under.
     */
    override fun initialize(v: View) {
        fileCenterActivity = activity as TeamDiscFolderActivity
        // These keys match the ones written by newInstance. A missing key leaves the field at its
        // initial value.
        if (requireArguments().containsKey("k_uid")) {
            uid = requireArguments().getString("k_uid", "")
        }
        if (requireArguments().containsKey("k_fid")) {
            fid = requireArguments().getString("k_fid")
        }
        // An empty "uid" string is treated like a missing one and falls through to the
        // default-account branch below.
        if (arguments?.containsKey("uid") == true) {
            if (!TextUtils.isEmpty(arguments?.getString("uid")!!)) {
                mUid = arguments?.getString("uid")!!
                mAccount = AccountStore.getAccountByUid(mUid)
            }
        }

        if (TextUtils.isEmpty(mUid)) {
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }

        // setListeners and initView only touch views present in the layout. The adapter and list
        // are created later, in dealData, once team info arrives. Until then, mAdapter is null and
        // the listeners' mAdapter?. calls do nothing.
        setListeners()
        initView()
        getTeamInfo()
    }

    /**
     * Receives RefreshTeamSpaceEvent posts from RxBus and re-runs the team check. When a team
     * exists, this rebuilds the adapter and reloads through initData.
     */
    @Subscribe
    fun refreshTeamSpace(refreshTeamSpaceEvent: RefreshTeamSpaceEvent) {
        getTeamInfo()
    }

    /**
     * A failed request or a result that is not ok is ignored. In that case neither root view is
     * toggled and the list is never set up.
     */
    private fun getTeamInfo() {
        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount)
                .teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<TeamInfoResult>() {
                    // Failures are deliberately ignored here, so no error feedback is shown for
                    // the team check.
                    override fun onFailure(e: CustomException) {}
                    override fun onSuccess(t: TeamInfoResult?) {
                        if (t != null) {
                            if (t.isOk) {
                                dealData(t)
                            }
                        }
                    }
                })
        )
    }

    private fun dealData(t: TeamInfoResult) {
        // A null payload or a teamId of 0 or below counts as "no team". It shows the empty root,
        // whose create-team button is wired in setListeners.
        if (t.`var` == null || t.`var`.teamId <= 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_data_root).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_empty_root).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_data_root).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_empty_root).visibility = View.GONE
            initViews()
        }
    }

    /**
     * Can run several times, once per successful team check. Each run creates a new adapter over
     * the same mDatas list and reloads.
     */
    private fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(activity)
        // The count check stops repeated initViews calls from stacking extra one-dip dividers on
        // the same RecyclerView.
        if (requireView().findViewById<RecyclerView>(R.id.rv_list).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_list)
                .addItemDecoration(
                    SimpleDividerItemDecoration(
                        activity,
                        resources.getColor(R.color.actionBar_background),
                        DensityUtil.dip2px(activity, 1f)
                    )
                )
        }
        // The adapter is built over mDatas itself, not a copy. Every change to mDatas must
        // therefore be followed by notifyDataSetChanged.
        mAdapter =
            TeamDiscFolderAdapter(R.layout.user_item_team_space, mDatas)
        mAdapter?.setUid(uid)
        mAdapter?.setFrom(2)
        // The admin flag is read from FileCenterActivity once, when the adapter is built. A later
        // change shows only after initViews runs again.
        mAdapter?.setAdmin(FileCenterActivity.isAdmin)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        footerView = LayoutInflater.from(activity)
            .inflate(R.layout.footer_view_no_more, null)
        mAdapter?.addChildClickViewIds(R.id.iv_more)
        // In managing mode, a tap toggles the checked flag of a file and ignores folders. Outside
        // managing mode, the tap opens a folder or handles a file.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            if (TeamDiscFolderActivity.managing) {
                if (mDatas[position]!!.folderFlag) {
                    return@setOnItemClickListener
                }
                mDatas[position]?.checked = !mDatas[position]!!.checked
                mAdapter?.notifyDataSetChanged()
                // Called after every toggle so that mSelectedList, the activity's all-selected
                // mode and the button alphas match the new checks.
                recordSelected()
            } else {
                clickCommonItem(position)
            }
        }
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_more) {
                // The more button opens a folder menu (edit, delete) or a file menu (forward,
                // optional delete, share), depending on folderFlag.
                if (mDatas[position]!!.folderFlag) {
                    showFolderBottomDialog(position)
                } else {
                    showBottomDialog(position)
                }
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(this)
        // currentPage is still 0 on the first call, so this takes the fetchFirstPage path.
        initData()
    }

    private fun clickCommonItem(position: Int) {
        // Only folders and files are distinguished here. Files go to itemClick, which either
        // toggles picker selection or opens the download screen.
        if (mDatas[position]!!.folderFlag) {
            // Opens the subfolder in a new activity of the same kind, passing both uids and the
            // folder id, with REQUEST_PAGE_CODE.
            ARouter.getInstance().build("/user/teamDiscFolderActivity")
                .withString("uid", mUid)
                .withString("k_uid", uid)
                .withString("k_fid", mDatas[position]!!.id)
                .withString("k_fName", mDatas[position]!!.name)
                .navigation(activity, TeamDiscFolderActivity.REQUEST_PAGE_CODE)
        } else {
            val fileCenterBean = mDatas[position]!!
            itemClick(fileCenterBean)
        }
    }

    /**
     * Runs before any adapter exists. Each handler looks up its views at click time, so they still
     * work after initViews swaps the adapter.
     */
    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            // Managing mode starts in the activity first, and then this fragment hides the manage
            // button and shows the forward/delete bar.
            fileCenterActivity!!.manage(true)
            requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_operate_layout).visibility =
                View.VISIBLE
            mAdapter?.notifyDataSetChanged()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_forward)
            .setOnClickListener { forward() }
        // Delete acts only for admins with a non-empty selection. Other taps do nothing, matching
        // the 0.3 alpha that recordSelected gives the button.
        requireView().findViewById<LinearLayout>(R.id.ll_delete)
            .setOnClickListener {
                if (FileCenterActivity.isAdmin) {
                    val ids = ArrayList<String>()
                    for (bean in mSelectedList) {
                        ids.add(bean.id)
                    }
                    if (ids.isNotEmpty()) {
                        deleteFiles(ids)
                    }
                }
            }
        val editText = requireView().findViewById<EditText>(R.id.edit_search)
        // Every edit, including clearing the box, calls search. Each keystroke therefore cancels
        // the previous search and starts a new request, or reloads the folder when the text is
        // empty.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                search()
            }
        })

        // Reachable from the empty root shown by dealData when the account has no team.
        requireView().findViewById<TextView>(R.id.tv_create_team).setOnClickListener {
            CreateTeamActivity.launch(activity, mUid)
        }
    }

    /**
     * Only prepares the fixed header views. The list content waits for team info.
     */
    private fun initView() {
        val manageView = requireView().findViewById<TextView>(R.id.tv_manage)
        manageView?.visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.edit_search).hint = "搜索团队空间文件"
    }

    private fun itemClick(bean: FileCenterBean) {
        // TeamSpaceFolderActivity.selectFlag marks picker mode. In that mode a tap toggles the
        // file into the shared static selectList instead of opening it.
        if (TeamSpaceFolderActivity.selectFlag) {
            bean.checked = !bean.checked
            mAdapter?.notifyDataSetChanged()
            updateSelectList(bean)
        } else {
            FileDownloadActivity.go(requireActivity(), bean, 19, uid, mUid)
        }
    }

    /**
     * The contains checks stop the same bean from being added twice or removed when absent. The
     * event is posted even when nothing changed, so listeners re-read selectList after every
     * toggle.
     */
    private fun updateSelectList(bean: FileCenterBean) {
        if (bean.checked) {
            if (!TeamSpaceFolderActivity.selectList.contains(bean)) {
                TeamSpaceFolderActivity.selectList.add(bean)
            }
        } else {
            if (TeamSpaceFolderActivity.selectList.contains(bean)) {
                TeamSpaceFolderActivity.selectList.remove(bean)
            }
        }
        RxBus.get().post(SelectListUpdatedEvent())
    }

    /**
     * Wraps one row as a single-item attachment list for forward(position). from is set to
     * FROM_TEAM_SPACE.
     */
    private fun getSelectedList(position: Int): java.util.ArrayList<AttachmentBean?> {
        val attachmentBeans = ArrayList<AttachmentBean?>()
        val bean = AttachmentBean()
        bean.name = mDatas[position]!!.name
        bean.contentType = mDatas[position]!!.contentType
        bean.size = mDatas[position]!!.size
        bean._mid = mDatas[position]!!.id
        bean._enfUid = uid
        bean.from = AttachmentBean.FROM_TEAM_SPACE
        attachmentBeans.add(bean)
        return attachmentBeans
    }

    /**
     * Converts every bean in mSelectedList into an AttachmentBean carrying this uid. An empty
     * selection gives an empty list, and forward() then does nothing.
     */
    private fun getSelectedList(): List<AttachmentBean?> {
        val attachmentBeans = java.util.ArrayList<AttachmentBean?>()
        if (mSelectedList == null) {
            return attachmentBeans
        }
        for (item in mSelectedList) {
            val attachmentBean = AttachmentBean()
            attachmentBean.name = item.name
            attachmentBean.contentType = item.contentType
            attachmentBean.size = item.size
            attachmentBean._mid = item.id
            attachmentBean._enfUid = uid
            attachmentBean.from = 2
            attachmentBeans.add(attachmentBean)
        }
        return attachmentBeans
    }

    /**
     * Rebuilds both lists from the current checks. If mDatas holds 4 files and 2 folders, with all
     * 4 files checked, then 4 >= 4 and the activity gets changeMode(true). With 3 checked, it gets
     * false. With no files at all, 0 >= 0 also gives true.
     */
    private fun recordSelected() {
        mTempDatas.clear()
        mSelectedList.clear()
        for (item in mDatas) {
            // Folders are never checked by selectAll or by item taps, so in practice mSelectedList
            // holds only files.
            if (item!!.checked) {
                mSelectedList.add(item)
            }
            if (!item.folderFlag) {
                mTempDatas.add(item)
            }
        }
        if (mSelectedList.size >= mTempDatas.size) {
            if (fileCenterActivity != null) fileCenterActivity!!.changeMode(true)
        } else {
            if (fileCenterActivity != null) fileCenterActivity!!.changeMode(false)
        }
        if (mSelectedList.size > 0) {
            // Forward becomes fully opaque for anyone with a selection, but delete does so only
            // for admins, matching the click handler in setListeners.
            if (FileCenterActivity.isAdmin) {
                requireView().findViewById<TextView>(R.id.tv_delete).alpha = 1.0f
                requireView().findViewById<ImageView>(R.id.iv_delete).alpha = 1.0f
            } else {
                requireView().findViewById<TextView>(R.id.tv_delete).alpha = 0.3f
                requireView().findViewById<ImageView>(R.id.iv_delete).alpha = 0.3f
            }
            requireView().findViewById<TextView>(R.id.tv_forward).alpha = 1.0f
            requireView().findViewById<ImageView>(R.id.iv_forward).alpha = 1.0f
        } else {
            requireView().findViewById<TextView>(R.id.tv_delete).alpha = 0.3f
            requireView().findViewById<ImageView>(R.id.iv_delete).alpha = 0.3f
            requireView().findViewById<TextView>(R.id.tv_forward).alpha = 0.3f
            requireView().findViewById<ImageView>(R.id.iv_forward).alpha = 0.3f
        }
    }

    /**
     * Re-applies checks to freshly loaded rows. contains uses FileCenterBean.equals, so whether a
     * reloaded item counts as the same row depends on that method.
     */
    private fun resumeSelectedData() {
        for (item in mDatas) {
            if (mSelectedList.contains(item)) {
                item!!.checked = true
            }
        }
    }

    /**
     * Resets currentPage before branching. A cleared box therefore always reloads from the
     * fetchFirstPage path, and a keyword always replaces the list.
     */
    private fun search() {
        val keyWord =
            requireView().findViewById<EditText>(R.id.edit_search).text.toString().trim()
        searchText = keyWord
        searchDisposable?.dispose()
        currentPage = 0
        if (!TextUtils.isEmpty(searchText)) {
            searchFiles(keyWord)
        } else {
            initData()
        }
    }

    /**
     * Runs two blocking calls and must stay off the main thread; searchFiles runs it inside map on
     * Schedulers.io. Step one finds matching ids under this folder, and step two fetches full info
     * for those ids.
     */
    private fun doSearch(keyWord: String): FileCenterModel? {
        val map: MutableMap<String, Any?> = HashMap()
        map["uid"] = uid
        // A fid that is not numeric makes toInt throw here. The exception ends in searchFiles'
        // error callback.
        map["fid"] = fid?.toInt()
        map["recursive"] = true
        map["limit"] = 500
        // With "or", a file matches when either its name or its memo contains the keyword. With
        // recursive true, subfolders are searched too.
        map["operator"] = "or"
        // The search always starts at 0 and asks for at most 500 hits, so load-more during a
        // search simply re-runs this same query.
        map["start"] = 0
        val conds = ArrayList<CondictionBean>()
        conds.add(CondictionBean("name", "contains", keyWord, true))
        conds.add(CondictionBean("memo", "contains", keyWord, true))
        map["condictions"] = conds.toTypedArray()
        val call = ApiClient.createApiService(mAccount)
            .searchFilesCall(RequestBodyUtil.getBody(map))
        val call1 = call.execute()
        val searchFileResult = call1.body()
        if (searchFileResult != null && searchFileResult.isOk) {
            val param = HashMap<String, Any>()
            if (searchFileResult.`var` != null) {
                param["uid"] = uid
                param["ids"] = searchFileResult.`var`.toTypedArray()
                val call2 = ApiClient.createApiService(mAccount)
                    .getFileInfosCall(RequestBodyUtil.getBody(param))
                return call2.execute().body()
            }
        }
        // Returns null when either call fails or the first returns no id list.
        return null
    }

    private fun searchFiles(keyWord: String) {
        // RxJava 3 does not let map emit null. A null from doSearch therefore reaches the error
        // callback and its toast, not the success branch.
        val disposable = Observable.just("")
            .map {
                doSearch(keyWord)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    if (it != null && it.isOk) {
                        if (it.`var` != null) {
                            // search() has just reset currentPage, so this always replaces the
                            // list rather than appending.
                            if (currentPage == 0) {
                                mDatas.clear()
                            }
                            mDatas.addAll(it.`var`)
                        }
                        mAdapter?.removeAllFooterView()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .setEnableLoadMore(true)
                        // An empty result shows the no-more footer and disables load-more. A
                        // non-empty result leaves load-more on, although onLoadMore would only
                        // repeat the search.
                        if (it.`var` == null || it.`var`.isEmpty()) {
                            mAdapter?.setFooterView(footerView!!)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableLoadMore(false)
                        }
                        if (mDatas.isEmpty()) {
                            setEmptyLayout()
                        }
                        // Restores checks for previously selected files that are in the results.
                        // recordSelected is not called here, so the button alphas keep their
                        // previous state.
                        resumeSelectedData()
                        mAdapter?.notifyDataSetChanged()
                    }
                }, {
                    Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show()
                }
            )
        searchDisposable = disposable
        mCompositeSubscription.add(disposable)
    }

    /**
     * Folders are skipped, so "select all" checks only files. recordSelected then updates
     * mSelectedList, the activity mode and the buttons.
     */
    fun selectAll(mode: Boolean) {
        if (mDatas != null) {
            for (bean in mDatas) {
                if (!bean!!.folderFlag) {
                    bean.checked = mode
                }
            }
            mAdapter?.notifyDataSetChanged()
        }
        recordSelected()
    }

    /**
     * Uses the current currentPage, so after a load-more this fetches the page at that offset
     * instead of restarting.
     */
    fun refresh() {
        initData()
    }

    /**
     * Only hides the manage button. Showing the operate bar is done by the tv_manage click
     * handler.
     */
    fun managing() {
        requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
    }

    fun manageFinish() {
        // selectAll(false) unchecks every file and, through recordSelected, empties mSelectedList
        // and dims both buttons before the bar is hidden.
        selectAll(false)
        val manageView = requireView().findViewById<TextView>(R.id.tv_manage)
        manageView?.visibility = View.VISIBLE
        val operateLayout = requireView().findViewById<LinearLayout>(R.id.ll_operate_layout)
        operateLayout?.visibility = View.GONE
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * The single dispatcher for non-search loads. Offset 0 needs the folder tree plus first page,
     * and later offsets need only more files.
     */
    private fun initData() {
        if (currentPage == 0) {
            fetchFolder()
        } else {
            fetchData()
        }
    }

    private fun fetchFolder() {
        // Loading is hidden in both the success and the error callbacks, so the indicator does not
        // stay up after a failed fetch.
        showLoading()
        // Rows are collected into a local list and swapped into mDatas only on the main thread
        // after a fully successful fetch. A failure therefore leaves the current list untouched.
        val datas = ArrayList<FileCenterBean?>()
        val disposable = Observable.just("")
            .map { fetchFirstPage(datas) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result) {
                    mDatas.clear()
                    mDatas.addAll(datas)
                    // Unlike fetchData, this path always re-enables load-more and never adds the
                    // footer, even when no files came back.
                    mAdapter?.removeAllFooterView()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .setEnableLoadMore(true)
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
            })
        mCompositeSubscription.add(disposable)
    }

    /**
     * Runs two blocking calls on the io thread: first the folder with its child folders, then the
     * first page of files in that folder. It returns true only when both succeed.
     */
    private fun fetchFirstPage(datas: ArrayList<FileCenterBean?>): Boolean {
        val param = HashMap<String, Any?>()
        param["stats"] = true
        // With an empty fid, no "fid" is sent, and the folder returned by the server then supplies
        // the id used below.
        if (!TextUtils.isEmpty(fid)) {
            param["fid"] = fid?.toInt()
        }
        param["uid"] = uid


        val call =
            ApiClient.createApiService(mAccount).getAllFileFoldersCall(
                RequestBodyUtil.getBody(param)
            )
        val response = call.execute()
        val result = response.body()
        if (result != null && result.isOk) {
            if (result.`var` != null) {
                // Overwrites fid and fName with the folder the server returned. The files call
                // just below and every later request therefore use this id.
                fid = result.`var`.id
                fName = result.`var`.name
            }
            if (result.`var` != null && result.`var`.children != null) {
                val childList: ArrayList<FileCenterBean?> = result.`var`.children
                // Child folders are flagged as folders so that clicks, menus, selection and offset
                // counting treat them differently from files.
                for (item in childList) {
                    item!!.folderFlag = true
                }
                datas.addAll(result.`var`.children)
            }
            val filesParam = HashMap<String, Any?>()
            filesParam["uid"] = uid
            filesParam["fid"] = fid?.toInt()
            // currentPage is 0 whenever this runs, so the first page starts at offset 0.
            filesParam["start"] = currentPage
            filesParam["desc"] = true
            filesParam["limit"] = pageSize
            val call1 = ApiClient.createApiService(mAccount)
                .listFilesCall(RequestBodyUtil.getBody(filesParam))
            val response1 = call1.execute()
            val fileCenterBean = response1.body()
            if (fileCenterBean != null && fileCenterBean.isOk) {
                if (fileCenterBean.`var` != null) {
                    datas.addAll(fileCenterBean.`var`)
                }
                // If the folder call succeeds but the file call fails, this falls through to
                // false, and none of the collected folders are shown.
                return true
            }
        }
        return false
    }

    /**
     * Offers edit and delete for a folder row. The chosen tag decides the action, and the dialog
     * is dismissed afterwards in every case.
     */
    private fun showFolderBottomDialog(position: Int) {
        val items: ArrayList<DialogBean?> = ArrayList()
        items.add(
            DialogBean(
                "action_edit",
                getString(R.string.action_file_edit),
                R.drawable.icon_tag_edit
            )
        )
        items.add(
            DialogBean(
                "action_delete",
                getString(R.string.action_file_delete),
                R.drawable.ic_dialog_delete,
                "#F56262"
            )
        )
        val bottomDialog = CustomBottomSheetDialog(activity!!)
        bottomDialog.setData(items).setOnClickListener { tag ->
            if (tag == "action_delete") {
                val params = ArrayList<Int>()
                // Folder ids are sent as integers. An id that does not parse is only logged, no
                // request is made, and the dialog still closes.
                try {
                    val targetId = mDatas[position]?.id
                    params.add(targetId!!.toInt())
                    deleteFolder(params)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (tag == "action_edit") {
                // Edit hands the folder's name and id to the host activity rather than handling it
                // in this fragment.
                fileCenterActivity?.openFolderActivity(
                    mDatas[position]!!.name,
                    mDatas[position]!!.id
                )
            }
            bottomDialog.dismiss()
        }.show()
    }

    /**
     * Builds the file menu in the order forward, delete (only when allowed), share.
     */
    private fun showBottomDialog(position: Int) {
        val items: ArrayList<DialogBean?> = ArrayList()
        items.add(
            DialogBean(
                "action_forward",
                getString(R.string.action_file_forward),
                R.drawable.ic_file_forward
            )
        )
        // Delete is offered only when the stored login email equals the file's uploader, or when
        // the user is an admin.
        if (WMKV.getString("kv_user_email") == mDatas[position]?.uploader || FileCenterActivity.isAdmin) {
            items.add(
                DialogBean(
                    "action_delete",
                    getString(R.string.action_file_delete),
                    R.drawable.ic_delete
                )
            )
        }
        items.add(
            DialogBean(
                "action_share",
                getString(R.string.action_file_share),
                R.drawable.ic_dialog_share
            )
        )
        val bottomDialog = CustomBottomSheetDialog(activity!!)
        bottomDialog.setData(items).setOnClickListener { tag ->
            when (tag) {
                "action_share" -> {
                    showShareDialog(position)
                }
                "action_forward" -> {
                    forward(position)
                }
                "action_delete" -> {
                    val fids = ArrayList<String>()
                    fids.add(mDatas[position]!!.id)
                    // Deletes just this one row, without touching mSelectedList.
                    deleteFiles(fids)
                }
            }
            bottomDialog.dismiss()
        }.show()
    }

    /**
     * Share, print, open and save-picture all work on this row's FileCenterBean. Share, print and
     * open need the file to already sit in the external cache under its own name.
     */
    private fun showShareDialog(position: Int) {
        val fileInfo = mDatas[position]
        val items: ArrayList<DialogBean?> = ArrayList()
        items.add(
            DialogBean(
                "weixin",
                "微信",
                R.drawable.ic_share_weixin
            )
        )
        items.add(
            DialogBean(
                "qq",
                "QQ好友",
                R.drawable.ic_share_qq
            )
        )
        val attachmentDownloadShareDialog =
            AttachmentDownloadShareDialog(requireContext())
        // Image files get the save-picture entry. All other files get open-with-other-apps
        // instead.
        val isImage: Boolean = FilePreviewHelper.isImage(fileInfo!!.name)
        attachmentDownloadShareDialog.showSavePic(isImage)
        attachmentDownloadShareDialog.showOpenWithOthers(!isImage)
        if (attachmentDownloadShareDialog.isShowing) {
            return
        }
        attachmentDownloadShareDialog.setData(items).setOnItemClickListener { tag ->
            if (tag == "weixin") {
                shareWX(fileInfo)
            } else {
                showToast("QQ暂不支持文件分享")
            }
            attachmentDownloadShareDialog.dismiss()
        }
        attachmentDownloadShareDialog.setOnForwardListener {
            forward(position)
            attachmentDownloadShareDialog.dismiss()
        }
        attachmentDownloadShareDialog.setOnPrintListener {
            printFile(fileInfo)
            attachmentDownloadShareDialog.dismiss()
        }
        attachmentDownloadShareDialog.setOnOpenListener {
            previewFile(fileInfo)
            attachmentDownloadShareDialog.dismiss()
        }
        attachmentDownloadShareDialog.setOnSavePicListener {
            saveOnePicture(fileInfo)
            attachmentDownloadShareDialog.dismiss()
        }
        attachmentDownloadShareDialog.show()
    }

    /**
     * If the file has not been downloaded yet, this starts a download-and-save and returns.
     * Otherwise it hands the existing local copy to the permission wrapper to save into the album.
     */
    private fun saveOnePicture(fileInfo: FileCenterBean?) {
        if (!AttachmentUtils.fileExist(mContext, fileInfo!!.name)) {
            showToast("正在努力下载中,请稍候...")
            FilePreviewHelper.downloadAndSavePic(
                mContext,
                19,
                fileInfo,
                "",
                mAccount
            )
            return
        }
        val md5Name = AttachmentUtils.makeAttachmentFile(mContext, fileInfo.name)
        requestPermissionWrapper.savePhoto2Album(md5Name.absolutePath)
    }

    /**
     * Returns the file only when its canonical path lies inside baseDir. With a base of /cache,
     * "a.pdf" gives /cache/a.pdf, which is returned, while "../a.pdf" gives /a.pdf, which fails
     * the check and yields null. A null baseDir makes the current working directory the base.
     */
    private fun resolveCacheFile(baseDir: File?, name: String): File? {
        val file = File(baseDir, name)
        val base = (baseDir ?: File("")).canonicalFile
        return if (file.canonicalPath.startsWith(base.path + File.separator)) file else null
    }

    private fun shareWX(fileInfo: FileCenterBean?) {
        val tmpFile = resolveCacheFile(requireContext().externalCacheDir, fileInfo!!.name)
        // A null result (name outside the cache) and a missing file both get the same
        // please-download-first toast.
        if (tmpFile == null || !tmpFile.exists()) {
            showToast("请下载文件后再分享")
            return
        }
        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes. A 12 MB file is refused with a toast,
        // and a 9 MB file goes on to the share call.
        if (fileInfo.size > (10 * 1024 * 1024)) {
            showToast("附件超出限制，请使用其他应用打开")
            return
        }

        ShareUtils.shareWeixinWithFile(mContext, tmpFile.absolutePath, fileInfo.name)
    }

    private fun printFile(fileInfo: FileCenterBean?) {
        val tmpFile = resolveCacheFile(requireContext().externalCacheDir, fileInfo!!.name)
        if (tmpFile == null || !tmpFile.exists()) {
            showToast("请下载文件后再打印")
            return
        }
        // Passes the raw absolute path as the Uri for the system chooser. This runs only after the
        // cache file is confirmed to exist.
        ShareUtils.shareFileWithSystem(activity, Uri.parse(tmpFile.absolutePath))
    }

    /**
     * A name outside the cache makes resolveCacheFile return null. The thrown
     * IllegalArgumentException is caught below, together with a missing viewer app, and both show
     * the same no-viewer toast.
     */
    private fun previewFile(fileInfo: FileCenterBean?) {
        try {
            val tmpFile = resolveCacheFile(mContext.externalCacheDir, fileInfo!!.name)
                ?: throw IllegalArgumentException(fileInfo.name)
            val intent = Intent(Intent.ACTION_VIEW)
            // These flags let the receiving app read and write the Uri that FileUtil.getUri builds
            // for the cache file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.setDataAndType(
                FileUtil.getUri(
                    mContext,
                    intent,
                    tmpFile
                ), FileUtil.getMimeType(tmpFile.absolutePath)
            )
            mContext.startActivity(intent)
        } catch (e: Exception) {
            showToast(mContext.getString(R.string.message_view_no_viewer, fileInfo!!.name))
            e.printStackTrace()
        }
    }

    /**
     * Forwards one row by opening the mail compose screen with that single attachment. It does not
     * depend on the current selection.
     */
    private fun forward(position: Int) {
        val selectedList = getSelectedList(position)
        if (selectedList.isNotEmpty()) {
            // Set before navigation so the compose screen can read it. The same value is used by
            // both forward variants.
            WindowUtils.fromPage = 106
            val postcard: Postcard =
                ARouter.getInstance().build("/mail/composeMessageActivity")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .withString("k_uid", mUid)
            postcard.withSerializable("msg_forward_filecenter", selectedList).navigation(activity)
        }
    }

    /**
     * Forwards all rows in mSelectedList. An empty selection makes the forward button a no-op.
     */
    private fun forward() {
        val selectedList = getSelectedList()
        if (selectedList.isNotEmpty()) {
            WindowUtils.fromPage = 106
            val postcard: Postcard =
                ARouter.getInstance().build("/mail/composeMessageActivity")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .withString("k_uid", mUid)
            postcard.withSerializable("msg_forward_filecenter", selectedList as Serializable)
                .navigation(activity)
        }
    }

    /**
     * On success, the list restarts from the first load. This happens even if a search is active,
     * which leaves the search box text and the shown list out of step until the next edit.
     */
    private fun deleteFolder(ids: List<Int>) {
        val map = LinkedHashMap<String, Any>()
        map["ids"] = ids
        map["uid"] = uid
        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount)
                .deleteNetDiscFolders(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult?>() {
                    override fun onSuccess(t: BaseResult?) {
                        // The result is dereferenced with !!, so a null body would throw inside
                        // the callback.
                        if (t!!.isOk) {
                            currentPage = 0
                            initData()
                        }
                    }

                    override fun onFailure(e: CustomException) {
                        // Server messages are preferred. The fixed fallback text is shown only
                        // when the exception carries none.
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
     * ids are string file ids sent as an array. The same call serves both the multi-select delete
     * bar and the single-file menu.
     */
    private fun deleteFiles(ids: ArrayList<String>) {
        val map: MutableMap<String, Any> = HashMap()
        map["uid"] = uid
        map["ids"] = ids.toTypedArray()
        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount)
                .deleteFiles(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<DeleteFileResult?>() {
                    override fun onSuccess(t: DeleteFileResult?) {
                        if (t != null && t.isOk) {
                            Toast.makeText(
                                activity,
                                getString(R.string.delete_success),
                                Toast.LENGTH_SHORT
                            ).show()
                            // Clearing the selection first keeps resumeSelectedData from
                            // re-checking deleted ids on the reload that follows.
                            mSelectedList.clear()
                            // The reload matches what is on screen: search results are re-queried,
                            // and otherwise the folder restarts from offset 0.
                            if (searchText != null && searchText!!.isNotEmpty()) {
                                search()
                            } else {
                                currentPage = 0
                                initData()
                            }
                        }
                    }

                    override fun onFailure(e: CustomException) {
                        Toast.makeText(activity, getString(R.string.common_delete_error), Toast.LENGTH_SHORT).show()
                    }
                })
        )
    }

    /**
     * Loads one more page of files from offset currentPage and appends it. Folders are not
     * re-fetched here, because they came with the first load.
     */
    private fun fetchData() {
        val map = HashMap<String, Any?>()
        map["uid"] = uid
        map["fid"] = fid?.toInt()
        // For example, with 3 folders and 30 files shown, onLoadMore has set currentPage to 30, so
        // this asks for files 30 to 59.
        map["start"] = currentPage
        map["desc"] = true
        map["limit"] = pageSize
        mCompositeSubscription.add(
            ApiClient.createApiService(mAccount)
                .listFiles(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileCenterModel?>() {
                    override fun onSuccess(t: FileCenterModel?) {
                        if (t != null) {
                            if (currentPage == 0) {
                                mDatas.clear()
                                if (t.`var` != null) mDatas.addAll(t.`var`)
                            } else {
                                if (t.`var` != null) mDatas.addAll(t.`var`)
                            }

                            mAdapter?.removeAllFooterView()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .setEnableLoadMore(true)
                            // An empty page means no more files. The footer is shown and load-more
                            // is turned off until a later load turns it back on.
                            if (t.`var` == null || t.`var`.isEmpty()) {
                                mAdapter?.setFooterView(footerView!!)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setEnableLoadMore(false)
                            }
                            if (mDatas.isEmpty()) {
                                setEmptyLayout()
                            }
                            resumeSelectedData()
                            recordSelected()
                            mAdapter?.notifyDataSetChanged()
                        }
                    }

                    // Failures are silently ignored, and the list stays as it was.
                    override fun onFailure(e: CustomException) {}
                })
        )
    }

    /**
     * Builds the adapter's empty view with one of three hints, in priority order: no search
     * results, empty named folder, or the generic empty text.
     */
    private fun setEmptyLayout() {
        val emptyLayout = getNoDataView(
            requireView().findViewById(R.id.rv_list),
            R.layout.base_layout_empty
        )
        if (!TextUtils.isEmpty(searchText)) {
            emptyLayout.findViewById<TextView>(R.id.tv_empty_hint)
                .setText(R.string.file_center_no_search_result_hint)
            emptyLayout.findViewById<ImageView>(R.id.iv_empty_icon)
                .setImageResource(R.drawable.empty_keyword_search)
        } else if (!TextUtils.isEmpty(fName)) {
            emptyLayout?.findViewById<TextView>(R.id.tv_empty_hint)
                ?.text = getString(R.string.folder_no_file, fName)
            emptyLayout?.findViewById<ImageView>(R.id.iv_empty_icon)
                ?.setImageResource(R.drawable.ic_file_empty)
        } else {
            emptyLayout.findViewById<TextView>(R.id.tv_empty_hint)
                .setText(R.string.my_share_empty_hint)
            emptyLayout.findViewById<ImageView>(R.id.iv_empty_icon)
                .setImageResource(R.drawable.ic_file_empty)
        }
        // Tapping the empty view reloads in the same way as a refresh: it re-searches or restarts
        // from offset 0.
        emptyLayout.setOnClickListener(reloadClickListener)
        mAdapter?.setEmptyView(emptyLayout)
    }

    /**
     * Uploads one file into this folder while showing a header row with icon, name, size and
     * progress. Empty files are ignored.
     */
    fun uploadFile(file: File) {
        if (file.length() <= 0) return
        // The adapter header doubles as the "upload running" marker. While it is present, a second
        // upload is refused with a toast.
        if (mAdapter?.hasHeaderLayout()!!) {
            Toast.makeText(activity, "不支持同时上传多个文件", Toast.LENGTH_SHORT).show()
            return
        }
        val uploadHeadView = LayoutInflater.from(activity).inflate(
            R.layout.base_layout_upload,
            null
        )
        mAdapter?.removeAllHeaderView()
        mAdapter?.setHeaderView(uploadHeadView)
        requireView().findViewById<RecyclerView>(R.id.rv_list).smoothScrollToPosition(0)
        val iv_avatar = uploadHeadView.findViewById<ImageView>(R.id.iv_avatar)
        val tv_upload_title = uploadHeadView.findViewById<TextView>(R.id.tv_upload_title)
        val tv_upload_size = uploadHeadView.findViewById<TextView>(R.id.tv_upload_size)
        val uploadProgressView = uploadHeadView.findViewById<UploadProgressView>(R.id.upload_view)
        // Tapping the progress view cancels the upload registered under this view and removes the
        // header, so a new upload may start.
        uploadProgressView.setOnClickListener {
            RxApiManager.get().cancel(uploadProgressView)
            mAdapter?.removeAllHeaderView()
        }
        iv_avatar?.setImageResource(FileUtil.getFileIconResID(file.name, ""))
        tv_upload_title?.text = file.name
        tv_upload_size?.text = CommonUtils.getFormatSize(file.length())
        // The empty view is removed so that the upload header is visible in an otherwise empty
        // list.
        if (mAdapter?.hasEmptyView()!!) {
            mAdapter?.removeEmptyView()
        }
        // doUpload runs on the io thread, and its FileUploadResult is handled on the main thread
        // by the ResultCallback.
        val disposable = Observable.just("")
            .map {
                doUpload(file, uploadProgressView)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<FileUploadResult>() {
                override fun onSuccess(result: FileUploadResult?) {
                    if (result!!.isOk) {
                        // search() resets the offset and reloads. With an empty box it falls back
                        // to initData, so the new file shows up in the list.
                        search()
                        Toast.makeText(
                            activity,
                            getString(R.string.common_upload_success),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(activity, result.errorMessage, Toast.LENGTH_SHORT).show()
                    }
                    mAdapter?.removeAllHeaderView()
                    // Both outcomes remove the header and unregister the view, which allows the
                    // next upload.
                    RxApiManager.get().cancel(uploadProgressView)
                }

                override fun onFailure(e: CustomException) {
                    mAdapter?.removeAllHeaderView()
                    RxApiManager.get().cancel(uploadProgressView)
                    Toast.makeText(
                        activity,
                        getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        mCompositeSubscription.add(disposable)
        // Registered under the progress view, so the view's click handler can find and cancel this
        // exact subscription.
        RxApiManager.get().add(uploadProgressView, disposable)
    }

    /**
     * A three-step upload made of blocking calls: prepare an attachment slot, send the bytes, then
     * move the attachment into the folder. Each step runs only when the previous one returned ok.
     */
    private fun doUpload(
        file: File,
        uploadProgressView: UploadProgressView
    ): FileUploadResult {
        val result = FileUploadResult()
        val service = ApiClient.createApiService(mAccount)

        val param1 = HashMap<String, Any>()
        param1["uid"] = uid
        param1["attachmentId"] = -1
        // All three steps send the same composeId, built from the current fid, so the server ties
        // them to this folder.
        param1["composeId"] = "c:nf:${this@TeamDiscFolderFragment.fid}"
        param1["contentType"] = FileUtil.getMimeType(file.absolutePath)
        param1["inlined"] = false
        param1["size"] = file.length()
        param1["fileName"] = file.name

        val body1 = service.prepareCall(RequestBodyUtil.getBody(param1)).execute().body()

        if (body1 != null && body1.isOk) {
            // The whole file is read into memory as the request body before sending.
            val requestBody = file.readBytes().toRequestBody("application/octet-stream".toMediaType())
             // Progress is a whole percentage. With 512 KB of a 2 MB body written, 524,288 × 100 /
             // 2,097,152 = 25.
             val bodyProgress = CountingRequestBody(requestBody, file) { bytesWritten, contentLength ->
                Log.w("upload", "==>$bytesWritten==>$contentLength")
                uploadProgressView.setProgress((bytesWritten * 100 / contentLength).toInt())
            }
            //构建表单请求体的Body
            val filePart = MultipartBody.Part.createFormData("files", "", bodyProgress)

            val param2 = HashMap<String, Any>()
            param2["uid"] = uid
            // Step two uses the attachmentId from step one's reply, and step three uses the one
            // from step two's reply.
            param2["attachmentId"] = body1.`var`.attachmentId
            param2["offset"] = 0
            param2["composeId"] = "c:nf:${this@TeamDiscFolderFragment.fid}"
            val body2 = service.directDataCall(filePart, param2).execute().body()

            if (body2 != null && body2.isOk) {

                val param3 = HashMap<String, Any>()
                param3["attachmentId"] = body2.`var`.attachmentId
                param3["composeId"] = "c:nf:${this@TeamDiscFolderFragment.fid}"
                param3["uid"] = uid

                val body3 = service.moveToNetFolderCall(RequestBodyUtil.getBody(param3))
                    .execute().body()

                if (body3 != null && body3.isOk) {
                    result.code = "S_OK"
                    return result
                }
            }
        } else {
            // The overflow code is checked only when step one fails. A failure in step two or step
            // three returns the result without any code set.
            if (body1 != null && body1.isOverFlow) {
                result.code = "FA_OVERFLOW"
                return result
            }
        }
        // Any path that did not set "S_OK" or "FA_OVERFLOW" returns the default FileUploadResult,
        // which uploadFile reports through its isOk check.
        return result
    }

    /**
     * Receives FileCenterEvent posts from RxBus and reloads in the same way as a pull-to-refresh.
     */
    @Subscribe
    fun refreshList(fileCenterEvent: FileCenterEvent?) {
        if (searchText != null && searchText!!.isNotEmpty()) {
            search()
        } else {
            currentPage = 0
            initData()
        }
    }

    /**
     * Pull-to-refresh re-runs the search when there is a keyword. Otherwise it restarts from
     * offset 0.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (searchText != null && searchText!!.isNotEmpty()) {
            search()
        } else {
            currentPage = 0
            initData()
        }
        // The refresh animation is ended right after the load is started, not when its result
        // arrives.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    /**
     * With a keyword, load-more repeats the whole search. Without one, the offset moves past the
     * files already shown.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (searchText != null && searchText!!.isNotEmpty()) {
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
     * Counts only file rows, because folders never come from the paged file-list call. For
     * example, 3 folders and 30 files give 30.
     */
    private fun getCurrentPage(): Int {
        var count = 0
        for (bean in mDatas) {
            if (!bean!!.folderFlag) {
                ++count
            }
        }
        return count
    }

    /**
     * Used as the empty view's click action, with the same search-or-restart choice as onRefresh.
     */
    private val reloadClickListener = View.OnClickListener {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            currentPage = 0
            initData()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(uid: String?, fid: String?, mUserUid: String): TeamDiscFolderFragment {
            val args = Bundle()
            args.putString("k_uid", uid)
            args.putString("k_fid", fid)
            args.putString("uid", mUserUid)
            val fragment = TeamDiscFolderFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
