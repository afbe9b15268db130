/*
 * Shows a team's shared file space inside FileCenterActivity. After a team-info call confirms that
 * a team exists, it lists the current folder's subfolders and then its files in a paged
 * RecyclerView. From there the user can search, select, forward, share, delete and upload. Every
 * load runs on the io scheduler and is applied on the main thread into mDatas, the single list the
 * adapter renders. fetchFolder builds the first page, fetchData appends later pages using the
 * count of loaded files as the offset, and searchFiles replaces the list with keyword results.
 * Checked items live in mSelectedList, which recordSelected rebuilds and resumeSelectedData
 * reapplies after each reload.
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
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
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
import com.tortatix.module.user.filecenter.netdisc.adapter.MyNetworkDiscAdapter
import com.tortatix.module.user.my.CreateTeamActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.io.Serializable

import kotlinx.android.synthetic.main.user_fragment_my_space.*

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Serves as its own pull-to-refresh and load-more listener. Both callbacks go to search() while a
 * keyword is entered, and to the paged folder/file loaders otherwise.
 */
class MyTeamDiscFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Created when the fragment is constructed. Only saveOnePicture uses it, to save an already
     * cached image into the album.
     */
    private val requestPermissionWrapper = addRequestPermissionWrapper()

    /**
     * Despite its name, this holds an offset rather than a page number. 0 means a full first load
     * through fetchFolder. Any other value is the number of files already loaded, taken from
     * getCurrentPage and sent as "start".
     */
    private var currentPage = 0
    /**
     * Sent as "limit" in every file-list request, so each page asks for up to 30 files.
     */
    private var pageSize = 30

    /**
     * Assigned in initialize by casting the host activity. A host of any other type throws
     * ClassCastException there.
     */
    var fileCenterActivity: FileCenterActivity? = null

    /**
     * The same instance is handed to the adapter in initViews. Loads only clear and refill it and
     * never replace it, so the adapter keeps showing the current contents.
     */
    private var mDatas = ArrayList<FileCenterBean>()
    /**
     * Scratch list of the files (not folders) in mDatas. recordSelected rebuilds it only to
     * compare its size with the selection.
     */
    private var mTempDatas = ArrayList<FileCenterBean>()
    /**
     * Checked items, rebuilt from the check flags by recordSelected. It outlives reloads so that
     * resumeSelectedData can re-check matching items, and it feeds forward() and the delete
     * button.
     */
    private var mSelectedList = ArrayList<FileCenterBean>()

    private var mAdapter: MyNetworkDiscAdapter? = null

    /**
     * Inflated in initViews. It is attached when a page returns no files, at the same time as
     * load-more is switched off.
     */
    private var footerView: View? = null

    /**
     * Read from the "k_uid" argument. Sent as "uid" in every request body, and also given to the
     * adapter and to forwarded attachments.
     */
    private var uid: String = ""

    /**
     * Folder id read from "k_fid". fetchFirstPage overwrites it with the id the server returns, so
     * later pages, search and upload use that resolved folder. It is converted with toInt whenever
     * it is sent.
     */
    var fid: String? = ""
        private set

    /**
     * Folder name returned by fetchFirstPage. setEmptyLayout uses it to name the empty folder.
     */
    private var fName: String = ""

    /**
     * Trimmed search text. While it is non-empty, refresh, load-more, reload, delete and bus
     * events all route through search() instead of initData.
     */
    private var searchText: String? = null

    /**
     * mUid and mAccount pick the account whose API service makes every call. They come from the
     * "uid" argument, or from the default account when that argument is missing or empty.
     */
    private var mUid: String = ""
    private var mAccount: Account? = null

    companion object {
        @JvmStatic
        fun newInstance(uid: String?, fid: String?, mUid: String): MyTeamDiscFragment {
            return MyTeamDiscFragment().apply {
                arguments = Bundle().apply {
                    putString("k_uid", uid)
                    putString("k_fid", fid)
                    putString("uid", mUid)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_my_space
    }

    /**
     * Reads the arguments and resolves the account before wiring listeners. getTeamInfo comes
     * last, because the list itself is only built once the team-info response arrives.
     */
    override fun initialize(view: View) {
        fileCenterActivity = activity as FileCenterActivity
        if (requireArguments().containsKey("k_uid")) {

            // The two-argument getString returns "" when the stored value is null, which keeps uid
            // non-null.
            uid = requireArguments().getString("k_uid", "")
        }
        if (requireArguments().containsKey("k_fid")) {
            fid = requireArguments().getString("k_fid")
        }
        // Uses the passed account uid only when it is present and non-empty. Otherwise the block
        // below falls back to the default account.
        if (arguments != null && arguments!!.containsKey("uid") && !TextUtils.isEmpty(arguments?.getString("uid")!!)) {
            mUid = arguments?.getString("uid")!!
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        if (TextUtils.isEmpty(mUid)) {
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
        setListeners()
        initView()
        getTeamInfo()
    }

    /**
     * RxBus subscriber. It re-queries team info so that the data and empty roots switch, and
     * initViews reloads the list when a team now exists.
     */
    @Subscribe
    public fun refreshTeamSpace(event: RefreshTeamSpaceEvent) {
        getTeamInfo()
    }

    /**
     * Asynchronous call on the io scheduler. A failure is ignored, so the roots keep whatever
     * visibility they already had.
     */
    private fun getTeamInfo() {
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<TeamInfoResult>() {
                    override fun onSuccess(t: TeamInfoResult?) {
                        if (t != null && t.isOk) {
                            dealData(t)
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                    }
                }))
    }

    private fun dealData(t: TeamInfoResult) {
        // A team id greater than 0 counts as having a team. A missing body or an id of 0 shows the
        // empty root with the create-team button instead.
        if (t.`var` != null && t.`var`.teamId > 0) {
            ll_data_root.visibility = View.VISIBLE
            ll_empty_root.visibility = View.GONE
            initViews()
        } else {
            ll_data_root.visibility = View.GONE
            ll_empty_root.visibility = View.VISIBLE
        }
    }

    /**
     * Runs on every successful team-info response, so the adapter is rebuilt and the first page
     * reloaded each time. The itemDecorationCount check keeps repeated calls from stacking more
     * than one divider.
     */
    private fun initViews() {
        rv_list.layoutManager = LinearLayoutManager(activity)
        if (rv_list.itemDecorationCount == 0)
        rv_list.addItemDecoration(SimpleDividerItemDecoration(activity,
                resources.getColor(R.color.actionBar_background),
                DensityUtil.dip2px(activity, 1f)))
        mAdapter = MyNetworkDiscAdapter(R.layout.user_item_team_space, mDatas)
        mAdapter?.setUid(uid)
        mAdapter?.setFrom(2)
        // The admin flag is copied from FileCenterActivity when the adapter is created. Later
        // changes reach it only through the next initViews.
        mAdapter?.setAdmin(FileCenterActivity.isAdmin)
        rv_list.adapter = mAdapter
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)
        mAdapter?.addChildClickViewIds(R.id.iv_more)
        // In managing mode a tap toggles only files (folders stay unchecked) and then recomputes
        // the selection. Outside that mode it opens the folder or the file.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            if (FileCenterActivity.managing) {
                if (!mDatas[position].folderFlag) {
                    mDatas[position].checked = !mDatas[position].checked
                    mAdapter?.notifyDataSetChanged()
                    recordSelected()
                }
            } else {
                clickCommonItem(position)
            }
        }
        // The more icon opens the folder sheet (edit, delete) or the file sheet (forward, delete,
        // share), depending on folderFlag.
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_more) {
                if (mDatas[position].folderFlag) {
                    showFolderBottomDialog(position)
                } else {
                    showBottomDialog(position)
                }
            }
        }
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        initData()
    }

    /**
     * A folder opens the folder activity through ARouter for a result, passing both uids and the
     * folder's id and name. A file goes through itemClick.
     */
    private fun clickCommonItem(position: Int) {
        if (mDatas[position].folderFlag) {
            ARouter.getInstance().build("/user/teamDiscFolderActivity")
                    .withString("uid", mUid)
                    .withString("k_uid", uid)
                    .withString("k_fid", mDatas[position].id)
                    .withString("k_fName", mDatas[position].name)
                    .navigation(activity, 4)
        } else {
            itemClick(mDatas[position])
        }
    }

    private fun setListeners() {
        // Switches the host activity into managing mode and swaps the manage button for the
        // operation bar. The adapter is redrawn so that items can show their check state.
        tv_manage.setOnClickListener {
            fileCenterActivity?.manage(true)
            tv_manage.visibility = View.GONE
            ll_operate_layout.visibility = View.VISIBLE
            mAdapter?.notifyDataSetChanged()
        }

        ll_forward.setOnClickListener {
            forward()
        }
        // Deletion from the operation bar is allowed only for admins. No request is sent when
        // nothing is selected.
        ll_delete.setOnClickListener {
            if (FileCenterActivity.isAdmin) {
                var ids = ArrayList<String>()
                for (item in mSelectedList) {
                    ids.add(item.id)
                }
                if (ids.isNotEmpty()) {
                    deleteFiles(ids)
                }
            }
        }

        val editSearch = edit_search!!
        // Every edit calls search(), which resets the offset. It then runs a keyword search, or
        // goes back to the first page once the box is empty.
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                search()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Opens team creation for the account in mUid. A RefreshTeamSpaceEvent later re-runs
        // getTeamInfo through refreshTeamSpace.
        tv_create_team.setOnClickListener {
            CreateTeamActivity.launch(activity, mUid)
        }

    }

    private fun initView() {
        tv_manage?.visibility = View.VISIBLE
        edit_search.hint = "搜索团队空间文件"
    }

    /**
     * While TeamSpaceFolderActivity.selectFlag is set, a tap toggles the file and syncs it into
     * that activity's shared selectList. Otherwise the file opens in FileDownloadActivity.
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
     * Keeps TeamSpaceFolderActivity.selectList in step with the bean's checked flag without adding
     * duplicates. It then posts SelectListUpdatedEvent so that listeners can react.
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
     * Wraps one file as a single-item attachment list for forward(position), tagged with uid and
     * FROM_TEAM_SPACE.
     */
    private fun getSelectedList(position: Int): ArrayList<AttachmentBean> {
        val list = ArrayList<AttachmentBean>()
        val attachmentBean = AttachmentBean()
        attachmentBean.apply {
            name = mDatas[position].name
            contentType = mDatas[position].contentType
            size = mDatas[position].size
            _mid = mDatas[position].id
            _enfUid = uid
            from = AttachmentBean.FROM_TEAM_SPACE
        }
        list.add(attachmentBean)
        return list
    }

    /**
     * Builds one AttachmentBean per entry of mSelectedList. An empty selection yields an empty
     * list, which makes forward() do nothing.
     */
    private fun getSelectedList(): List<AttachmentBean>? {
        val list: MutableList<AttachmentBean> = ArrayList()
        for (item in mSelectedList) {
            val attachmentBean = AttachmentBean()
            attachmentBean.apply {
                name = item.name
                contentType = item.contentType
                size = item.size
                _mid = item.id
                _enfUid = uid
                from = 2
            }
            list.add(attachmentBean)
        }
        return list
    }


    /**
     * Rebuilds the selection from the checked flags in mDatas. It tells the activity whether every
     * file is checked and dims the delete and forward buttons to match.
     */
    private fun recordSelected() {
        mTempDatas.clear()
        mSelectedList.clear()
        for (item in mDatas) {
            if (item.checked) {
                mSelectedList.add(item)
            }
            if (!item.folderFlag) {
                mTempDatas.add(item)
            }
        }

        // Example: 3 files and 2 folders with 3 files checked gives 3 >= 3, which is all-selected
        // mode. With 2 checked it gives false. With no files at all, 0 >= 0 also reports true.
        if (mSelectedList.size >= mTempDatas.size) {
            fileCenterActivity?.changeMode(true)
        } else {
            fileCenterActivity?.changeMode(false)
        }

        // Delete looks enabled only for an admin with a selection. Forward looks enabled for any
        // selection.
        if (mSelectedList.size > 0) {
            if (FileCenterActivity.isAdmin) {
                tv_delete.alpha = 1f
                iv_delete.alpha = 1f
            } else {
                tv_delete.alpha = 0.3f
                iv_delete.alpha = 0.3f
            }
            tv_forward.alpha = 1f
            iv_forward.alpha = 1f
        } else {
            tv_delete.alpha = 0.3f
            iv_delete.alpha = 0.3f
            tv_forward.alpha = 0.3f
            iv_forward.alpha = 0.3f
        }
    }

    /**
     * Only ever sets checked and never clears it. Reloaded beans are matched against mSelectedList
     * with contains.
     */
    private fun resumeSelectedData() {
        for (item in mDatas) {
            if (mSelectedList.contains(item)) {
                item.checked = true
            }
        }
    }

    private fun search() {
        // toString never returns null, so searchText is always non-null here and the let block
        // always runs. Resetting currentPage to 0 makes an empty query take the full first-page
        // path in initData.
        searchText = edit_search?.text.toString().trim()
        currentPage = 0
        searchText?.let {
            if (!TextUtils.isEmpty(searchText)) {
                searchFiles(it)
            } else {
                initData()
            }
        }
    }

    /**
     * Blocking two-step search, run on the io scheduler by searchFiles. The first call gets the
     * ids of items under fid, searched recursively, whose name or memo contains the keyword, up to
     * 500 from offset 0. The second call turns those ids into file records. It returns null when
     * the first call fails or returns no ids.
     */
    private fun doSearch(keyWord: String): FileCenterModel? {
        val params1: MutableMap<String, Any?> = HashMap()
        params1["uid"] = uid
        // fid is sent as an Int. A non-numeric fid throws here, and searchFiles reports that as a
        // network error toast.
        params1["fid"] = fid?.toInt()
        params1["recursive"] = true
        params1["limit"] = 500
        params1["operator"] = "or"
        params1["start"] = 0
        val condictions: MutableList<CondictionBean> = java.util.ArrayList()
        condictions.add(CondictionBean("name", "contains", keyWord, true))
        condictions.add(CondictionBean("memo", "contains", keyWord, true))
        // The two conditions are combined with the "or" operator above, so a match on either field
        // is enough.
        params1["condictions"] = condictions.toTypedArray()
        val searchResult = ApiClient.createApiService(mAccount).searchFilesCall(RequestBodyUtil.getBody(params1))
                .execute().body()
        if (searchResult != null && searchResult.isOk) {
            val params2: MutableMap<String, Any?> = HashMap()
            if (searchResult.`var` != null) {
                params2["uid"] = uid
                params2["ids"] = searchResult.`var`.toTypedArray()
                return ApiClient.createApiService(mAccount).getFileInfosCall(RequestBodyUtil.getBody(params2)).execute().body()
            }
        }
        return null
    }

    /**
     * Applies keyword results on the main thread. Because search() always resets currentPage
     * first, each call replaces mDatas rather than appending. Loading more during a search re-runs
     * the same search, so results are never paged.
     */
    private fun searchFiles(keyWord: String) {
        mCompositeSubscription.add(Observable.just("").map { doSearch(keyWord) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({ t ->
                    if (t != null && t.isOk) {
                        if (t.`var` != null) {
                            if (currentPage == 0) {
                                mDatas.clear()
                            }
                            mDatas.addAll(t.`var`)
                        }
                        mAdapter?.removeAllFooterView()
                        refreshLayout.setEnableLoadMore(true)
                        // An empty result set shows the no-more footer and disables load-more.
                        if (t.`var` == null || t.`var`.isEmpty()) {
                            mAdapter?.setFooterView(footerView!!)
                            refreshLayout.setEnableLoadMore(false)
                        }

                        if (mDatas.isNullOrEmpty()) {
                            setEmptyLayout()
                        }
                        // Restores earlier check marks on the results. Unlike the other loaders,
                        // recordSelected is not called here.
                        resumeSelectedData()
                        mAdapter?.notifyDataSetChanged()
                    }
                }) {
                    Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Checks or unchecks every file (folders are skipped), then recomputes the selection and
     * button state.
     */
    fun selectAll(mode: Boolean) {
        for (item in mDatas) {
            if (!item.folderFlag) {
                item.checked = mode
            }
        }
        mAdapter?.notifyDataSetChanged()
        recordSelected()
    }

    /**
     * initData branches on currentPage, so this does a full reload only when the offset is 0.
     * Otherwise it fetches the page at the current offset.
     */
    fun refresh() {
        initData()
    }

    /**
     * Only hides the manage button. The operation bar is left as it is.
     */
    fun managing() {
        tv_manage?.visibility = View.GONE
    }

    /**
     * Unchecking everything through selectAll(false) also empties mSelectedList, because
     * recordSelected rebuilds it.
     */
    fun manageFinish() {
        selectAll(false)
        tv_manage?.visibility = View.VISIBLE
        ll_operate_layout?.visibility = View.GONE
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * An offset of 0 reloads folders plus the first page of files. Any other offset fetches just
     * the next file page.
     */
    private fun initData() {
        if (currentPage == 0) {
            fetchFolder()
        } else {
            fetchData()
        }
    }


    /**
     * fetchFirstPage fills a local list on the io scheduler. mDatas is swapped only when that
     * succeeds, so a failed load keeps the old list. The loading indicator is hidden on both the
     * success and the error path.
     */
    private fun fetchFolder() {
        showLoading()

        val datas = ArrayList<FileCenterBean>()
        mCompositeSubscription.add(Observable.just("").map { fetchFirstPage(datas) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({ t ->
                    if (t) {
                        mDatas.clear()
                        mDatas.addAll(datas)
                        mAdapter?.removeAllFooterView()
                        // A fresh first page clears the no-more footer and re-enables load-more,
                        // even when it holds fewer than pageSize files.
                        refreshLayout.setEnableLoadMore(true)
                        resumeSelectedData()
                        recordSelected()
                        mAdapter?.notifyDataSetChanged()
                        if (mDatas.isNullOrEmpty()) {
                            setEmptyLayout()
                        }
                    }
                    hideLoading()
                }) { e: Throwable? ->
                    hideLoading()
                })

    }

    /**
     * Blocking, called by fetchFolder on the io scheduler. It fetches the folder tree with stats,
     * then the first page of files in that folder. It returns true only when both calls succeed
     * and leaves the results in datas with folders first.
     */
    private fun fetchFirstPage(datas: ArrayList<FileCenterBean>): Boolean {
        val params1: MutableMap<String, Any?> = HashMap()
        params1["stats"] = true
        // With an empty fid no folder is sent. The folder the server returns then supplies the fid
        // and name for the file request below.
        if (!TextUtils.isEmpty(fid)) {
            params1["fid"] = fid?.toInt()
        }
        params1["uid"] = uid
        var listResult = ApiClient.createApiService(mAccount).getAllFileFoldersCall(RequestBodyUtil.getBody(params1)).execute().body()
        if (listResult != null && listResult.isOk) {
            // fid is updated before the file list is requested. Example: fid "" and a returned
            // folder id of 12 produce start 0, limit 30, fid 12. A null id keeps the previous fid.
            fid = listResult.`var`?.id ?: fid
            fName = listResult.`var`?.name ?: fName
            if (listResult.`var` != null && listResult.`var`.children != null) {
                val list = listResult.`var`.children
                for (bean in list) {
                    // Marking the children as folders keeps them out of the getCurrentPage offset,
                    // out of selection and out of all-selected counting.
                    bean.folderFlag = true
                }
                datas.addAll(listResult.`var`.children)
            }
            val params: MutableMap<String, Any?> = HashMap()
            params["uid"] = uid
            params["fid"] = fid?.toInt()
            params["start"] = currentPage
            params["desc"] = true
            params["limit"] = pageSize
            val result = ApiClient.createApiService(mAccount).listFilesCall(RequestBodyUtil.getBody(params)).execute().body()
            if (result != null && result.isOk) {
                if (result.`var` != null) {
                    datas.addAll(result.`var`)
                }
                return true
            }
        }

        return false
    }

    private fun showFolderBottomDialog(position: Int) {
        val datas: MutableList<DialogBean> = java.util.ArrayList()
        datas.add(DialogBean(
                "action_edit",
                getString(R.string.action_file_edit),
                R.drawable.icon_tag_edit))

        datas.add(DialogBean(
                "action_delete",
                getString(R.string.action_file_delete),
                R.drawable.ic_dialog_delete,
                "#F56262"))
        val dialog = activity?.let { CustomBottomSheetDialog(it) }
        dialog?.setData(datas)?.setOnClickListener { s ->
            when (s) {
                "action_delete" -> {
                    val ids = java.util.ArrayList<Int>()
                    try {
                        // Folder ids are sent as integers. A non-numeric id is logged and no
                        // delete request is made.
                        val integer = Integer.parseInt(mDatas.get(position).id)
                        ids.add(integer)
                        deleteFolder(ids)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                "action_edit" -> {
                    // Editing is delegated to the host activity with the folder's name and id.
                    fileCenterActivity?.openFolderActivity(mDatas[position].name, mDatas[position].id)
                }
            }
            dialog?.dismiss()
        }?.show()
    }

    private fun showBottomDialog(position: Int) {
        val datas: MutableList<DialogBean> = java.util.ArrayList()
        datas.add(DialogBean(
                "action_forward",
                getString(R.string.action_file_forward),
                R.drawable.ic_file_forward))

        // Delete is offered only when the stored email equals the file's uploader, or to admins.
        // Forward and share are always offered.
        if (WMKV.getString("kv_user_email") == mDatas[position].uploader ||
                FileCenterActivity.isAdmin) {
            datas.add(DialogBean(
                    "action_delete",
                    getString(R.string.action_file_delete),
                    R.drawable.ic_delete))
        }

        datas.add(DialogBean(
                "action_share",
                getString(R.string.action_file_share),
                R.drawable.ic_dialog_share))

        val dialog = activity?.let { CustomBottomSheetDialog(it) }
        dialog?.setData(datas)?.setOnClickListener { s: String? ->
            when (s) {
                "action_share" -> {
                    showShareDialog(position)
                }
                "action_forward" -> {
                    forward(position)
                }
                "action_delete" -> {
                    // A single-file delete goes through the same request and reload path as the
                    // operation bar.
                    val sParams: ArrayList<String> = java.util.ArrayList()
                    sParams.add(mDatas[position].id)
                    deleteFiles(sParams)
                }
            }
            dialog?.dismiss()
        }?.show()
    }

    /**
     * Offers two share targets: the first shares the cached file, while any other choice only
     * shows a toast. Images get a save-picture action, and other files get open-with-others.
     */
    private fun showShareDialog(position: Int) {
        val fileInfo = mDatas[position]
        val datas: MutableList<DialogBean> = java.util.ArrayList()
        datas.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
        datas.add(DialogBean("qq", "QQ好友", R.drawable.ic_share_qq))
        val context = context!!
        val dialog = AttachmentDownloadShareDialog(context)
        val isPic = FilePreviewHelper.isImage(fileInfo.name)
        dialog.showSavePic(isPic)
        dialog.showOpenWithOthers(!isPic)
        if (dialog.isShowing) return
        dialog.setData(datas).setOnItemClickListener { s: String? ->
            if (s == "weixin") {
                shareWX(fileInfo)
            } else {
                showToast("QQ暂不支持文件分享")
            }
            dialog.dismiss()
        }
        dialog.setOnForwardListener { forward(position); dialog.dismiss() }
        dialog.setOnPrintListener { printFile(fileInfo); dialog.dismiss() }
        dialog.setOnOpenListener { previewFile(fileInfo); dialog.dismiss() }
        dialog.setOnSavePicListener { saveOnePicture(fileInfo); dialog.dismiss() }
        dialog.show()
    }

    private fun saveOnePicture(fileInfo: FileCenterBean) {
        // A file not yet in the attachment cache is downloaded and saved by FilePreviewHelper. An
        // existing one is saved straight into the album through the permission wrapper.
        if (!AttachmentUtils.fileExist(mContext, fileInfo.name)) {
            showToast("正在努力下载中,请稍候...")
            FilePreviewHelper.downloadAndSavePic(mContext, 19,
                    fileInfo,
                    "",
                    mAccount)
        } else {
            val file = AttachmentUtils.makeAttachmentFile(mContext, fileInfo.name)
            requestPermissionWrapper.savePhoto2Album(file.absolutePath)
        }
    }

    private fun shareWX(fileInfo: FileCenterBean) {
        // The file is looked up by name in externalCacheDir, so it must already have been
        // downloaded there.
        val file = File(requireContext().externalCacheDir.toString(), fileInfo.name)
        if (!file.exists()) {
            showToast("请下载文件后再分享")
            return
        }
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A larger file is rejected with a toast
        // before any share is attempted.
        if (fileInfo.size > 10 * 1024 * 1024) {
            showToast("附件超出限制，请使用其他应用打开")
            return
        }
        ShareUtils.shareWeixinWithFile(mContext, file.absolutePath, fileInfo.name)
    }

    private fun printFile(fileInfo: FileCenterBean) {
        val file = File(requireContext().externalCacheDir, fileInfo.name)
        if (!file.exists()) {
            showToast("请下载文件后再打印")
            return
        }
        // Hands the cached file's path to the system share flow. A file not yet downloaded only
        // produces a toast.
        ShareUtils.shareFileWithSystem(activity, Uri.parse(file.absolutePath))
    }

    private fun previewFile(fileInfo: FileCenterBean) {
        try {
            val file = File(requireContext().externalCacheDir, fileInfo.name)
            // Opens the cached file in any app that handles its MIME type, granting read and write
            // access to the URI. Any exception, such as no matching viewer, becomes a toast that
            // names the file.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            val fileUri = FileUtil.getUri(mContext, intent, file)
            intent.setDataAndType(fileUri, FileUtil.getMimeType(file.absolutePath))
            mContext.startActivity(intent)
        } catch (e: Exception) {
            val message = mContext.getString(R.string.message_view_no_viewer, fileInfo.name)
            showToast(message)
            e.printStackTrace()
        }
    }

    /**
     * Sets WindowUtils.fromPage and opens the compose screen for mUid, passing the single
     * attachment as a serializable extra.
     */
    private fun forward(position: Int) {
        val dataList = getSelectedList(position)
        if (dataList!!.isNotEmpty()) {
            WindowUtils.fromPage = 103
            ARouter.getInstance()
                    .build("/mail/composeMessageActivity")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .withString("k_uid", mUid)
                    .withSerializable("msg_forward_filecenter", dataList as Serializable)
                    .navigation(activity)
        }
    }

    /**
     * Same route as forward(position), but carries every selected file. It does nothing when the
     * selection is empty.
     */
    private fun forward() {
        val dataList = getSelectedList()
        if (dataList!!.isNotEmpty()) {
            WindowUtils.fromPage = 103
            ARouter.getInstance()
                    .build("/mail/composeMessageActivity")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .withString("k_uid", mUid)
                    .withSerializable("msg_forward_filecenter", dataList as Serializable)
                    .navigation(activity)
        }
    }

    /**
     * The folder ids are sent as a list in an ordered map. On failure the server's message is
     * shown, or a fallback text when that message is empty.
     */
    private fun deleteFolder(ids: List<Int>) {
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["ids"] = ids
        params["uid"] = uid
        mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .deleteNetDiscFolders(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onFailure(e: CustomException) {
                        if (!TextUtils.isEmpty(e.msg)) {
                            showToast(e.msg)
                        } else {
                            showToast("删除文件夹失败，请稍后再试")
                        }
                    }

                    override fun onSuccess(result: BaseResult) {
                        if (result.isOk) {
                            // A successful delete resets the offset and reloads folders plus the
                            // first page, so the removed folder disappears.
                            currentPage = 0
                            initData()
                        }
                    }
                }))
    }


    private fun deleteFiles(ids: ArrayList<String>) {
        val params: MutableMap<String, Any?> = java.util.HashMap()
        params["uid"] = uid
        params["ids"] = ids.toTypedArray()
        mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .deleteFiles(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<DeleteFileResult?>() {
                    override fun onSuccess(t: DeleteFileResult?) {
                        if (t != null && t.isOk) {
                            Toast.makeText(activity, getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
                            // The selection is cleared before reloading, so resumeSelectedData
                            // cannot re-check the deleted files.
                            mSelectedList.clear()
                            // An active search is re-run. Otherwise the list reloads from offset
                            // 0.
                            if (!TextUtils.isEmpty(searchText)) {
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
                }))
    }


    /**
     * Asynchronous load of a single file page at the current offset. It is reached from initData
     * only when the offset is non-zero, so in practice it appends.
     */
    private fun fetchData() {
        val params = java.util.HashMap<String, Any?>()
        params["uid"] = uid
        params["fid"] = fid?.toInt()
        params["start"] = currentPage
        params["desc"] = true
        params["limit"] = pageSize
        mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .listFiles(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileCenterModel?>() {
                    override fun onSuccess(t: FileCenterModel?) {
                        if (t != null) {
                            // Example: 4 folders and 30 files loaded gives an offset of 30, and
                            // the reply is appended after the existing items.
                            if (currentPage == 0) {
                                mDatas.clear()
                                t.`var`?.let { mDatas.addAll(it) }
                            } else {
                                t.`var`?.let { mDatas.addAll(it) }
                            }

                            mAdapter?.removeAllFooterView()
                            refreshLayout.setEnableLoadMore(true)
                            // An empty or missing page means there is nothing more to load, so the
                            // footer is shown and load-more is turned off.
                            if (t.`var` == null || t.`var`.isEmpty()) {
                                mAdapter?.setFooterView(footerView!!)
                                refreshLayout.setEnableLoadMore(false)
                            }
                            if (mDatas.isNullOrEmpty()) {
                                setEmptyLayout()
                            }
                            resumeSelectedData()
                            recordSelected()
                            mAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(e: CustomException) {
                        Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                    }
                }))
    }

    /**
     * Picks the empty-state message: a no-results hint while searching, an empty-folder hint when
     * the folder name is known, and a generic hint otherwise. Tapping the empty view reloads.
     */
    private fun setEmptyLayout() {
        val emptyView = getNoDataView(rv_list, R.layout.base_layout_empty)
        if (!TextUtils.isEmpty(searchText)) {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.file_center_no_search_result_hint)
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.empty_keyword_search)
        } else if (!TextUtils.isEmpty(fName)) {
            emptyView?.findViewById<TextView>(R.id.tv_empty_hint)?.text = getString(R.string.folder_no_file, fName)
            emptyView?.findViewById<ImageView>(R.id.iv_empty_icon)?.setImageResource(R.drawable.ic_file_empty)
        } else {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.my_share_empty_hint)
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.ic_file_empty)
        }
        emptyView.setOnClickListener(reloadClickListener)
        mAdapter?.setEmptyView(emptyView)
    }

    /**
     * Initialized when the fragment is constructed, so it is already set by the time
     * setEmptyLayout uses it. It routes the reload the same way refresh does.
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
     * Shows an upload card as the list header and runs doUpload on the io scheduler. Success
     * re-runs search() to reload the list, and every outcome removes the card.
     */
    fun uploadFile(file: File) {
        // Files that are empty or missing (length 0) are skipped without any message.
        if (file.length() <= 0L) return
        // The presence of a header marks an upload in progress, so a second upload is refused
        // until the header is removed.
        if (mAdapter!=null && mAdapter!!.hasHeaderLayout()) {
            Toast.makeText(activity, "不支持同时上传多个文件", Toast.LENGTH_SHORT).show()
            return
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.base_layout_upload, null)
        mAdapter?.removeAllHeaderView()
        mAdapter?.setHeaderView(view)
        rv_list.smoothScrollToPosition(0)
        val ivAvatar = view.findViewById<ImageView>(R.id.iv_avatar)
        val tvUploadTitle = view.findViewById<TextView>(R.id.tv_upload_title)
        val tvUploadSize = view.findViewById<TextView>(R.id.tv_upload_size)
        val uploadView = view.findViewById<UploadProgressView>(R.id.upload_view)
        // Tapping the progress view cancels the upload registered under this view, then drops the
        // card.
        uploadView.setOnClickListener {
            RxApiManager.get().cancel(uploadView)
            mAdapter?.removeAllHeaderView()
        }
        ivAvatar.setImageResource(FileUtil.getFileIconResID(file.name, ""))
        tvUploadTitle.text = file.name
        tvUploadSize.text = CommonUtils.getFormatSize(file.length())
        // The empty view is removed so that the upload card is visible when the list has no items.
        if (mAdapter != null && mAdapter!!.hasEmptyView()) {
            mAdapter!!.removeEmptyView()
        }
        val disposable = Observable.just("").map {
            doUpload(file, uploadView)
        }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileUploadResult>() {
                    override fun onSuccess(result: FileUploadResult) {
                        if (result.isOk) {
                            search()
                            Toast.makeText(activity, getString(R.string.common_upload_success), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(activity, result.errorMessage, Toast.LENGTH_SHORT).show()
                        }
                        // The registration is cleared after completion so that the view no longer
                        // maps to a finished upload.
                        mAdapter?.removeAllHeaderView()
                        RxApiManager.get().cancel(uploadView)
                    }

                    override fun onFailure(e: CustomException) {
                        mAdapter?.removeAllHeaderView()
                        RxApiManager.get().cancel(uploadView)
                        Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                    }
                })
        mCompositeSubscription.add(disposable)
        // The upload is tracked by both the fragment's composite and RxApiManager, keyed by
        // uploadView, so that the tap handler can cancel it.
        RxApiManager.get().add(uploadView, disposable)
    }

    // Three steps: prepare the attachment, send the bytes, then move it into the net folder.
    private fun doUpload(file: File, uploadProgressView: UploadProgressView): FileUploadResult {
        // Starts with a default result. The code is set to "S_OK" only when all three calls
        // succeed, and to "FA_OVERFLOW" when preparation reports overflow.
        var result = FileUploadResult()
        val apiService = ApiClient.createApiService(mAccount)
        val params = java.util.HashMap<String, Any?>()
        params["uid"] = uid
        params["attachmentId"] = -1
        // The same composeId, built from fid, is sent in all three requests.
        params["composeId"] = "c:nf:$fid"
        params["contentType"] = FileUtil.getMimeType(file.absolutePath)
        params["inlined"] = false
        params["size"] = file.length()
        params["fileName"] = file.name
        val result1 = apiService.prepareCall(RequestBodyUtil.getBody(params)).execute().body()
        if (result1 != null && result1.isOk) {
            // Reads the whole file into memory and wraps it so that each write reports progress.
            // Example: 2,500,000 of 10,000,000 bytes written sets progress to 25.
            var requestFile = file.readBytes().toRequestBody("application/octet-stream".toMediaType())
            val countingRequestBody = CountingRequestBody(
                    requestFile, file,
                    object : CountingRequestBody.Listener {
                        override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                            Log.w("upload", "==>" + bytesWritten + "==>" + contentLength)
                            uploadProgressView.progress = (bytesWritten * 100 / contentLength).toInt()
                        }
                    })
            // Shadows the file parameter with the multipart part, sent under the field name
            // "files" with an empty file name.
            var file = MultipartBody.Part.createFormData("files", "", countingRequestBody)
            val params2 = java.util.HashMap<String, Any?>()
            params2["uid"] = uid
            // The attachment id from the prepare reply addresses the data upload, and the id in
            // the upload reply addresses the move below.
            params2["attachmentId"] = result1.`var`.attachmentId
            params2["offset"] = 0
            params2["composeId"] = "c:nf:$fid"
            val result2 = apiService.directDataCall(file, params2).execute().body()
            if (result2 != null && result2.isOk) {
                val params3 = java.util.HashMap<String, Any?>()
                params3["attachmentId"] = result2.`var`.attachmentId
                params3["composeId"] = "c:nf:$fid"
                params3["uid"] = uid
                val result3 = apiService.moveToNetFolderCall(RequestBodyUtil.getBody(params3)).execute().body()
                if (result3 != null && result3.isOk) {
                    result.code = "S_OK"
                }
            }
        } else if (result1 != null && result1.isOverFlow) {
            result.code = "FA_OVERFLOW"
        }
        return result
    }

    /**
     * RxBus subscriber. It re-runs an active search, or reloads from offset 0.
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
     * Starts the reload and then ends the pull-to-refresh animation at once, without waiting for
     * the request to finish.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            currentPage = 0
            initData()
        }
        if (refreshLayout.state === RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            // The offset is the count of files loaded so far. When no files are loaded it is 0,
            // and initData then does a full first-page reload.
            currentPage = getCurrentPage()
            initData()
        }
        // Ends the load-more animation straight after starting the request.
        if (refreshLayout.state === RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }

    // Offset of the next page: number of files loaded so far, folders not counted.
    private fun getCurrentPage(): Int {
        // Example: 4 folders and 30 files in mDatas return 30.
        var currentPageTemp = 0
        for (fileCenterBean in mDatas) {
            if (!fileCenterBean.folderFlag) {
                currentPageTemp++
            }
        }
        return currentPageTemp
    }


}
