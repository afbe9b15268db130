/*
 * Shows one folder of a team file space as a list of subfolders followed by files, and lets the
 * user open, search, upload, forward and delete them, or tick files in a selection mode and hand
 * them back as attachments. Loading runs as a chain of requests: when uid or fid is still unknown,
 * team info supplies uid and the folder tree supplies fid, then fetchFolders fills the list with
 * subfolders and fetchData appends a page of files. Search replaces that chain with a keyword
 * search that returns ids, followed by a lookup of their details. Opening a subfolder starts
 * another instance of this screen, and all instances share the companion's selection list, mode
 * flag, listener and instance count. Each request is added to disposables, and its result is
 * handled on the main thread.
 */
package com.melletix.k9.ui.filecenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.baselib.store.UserInfoStore
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.activity.MessageCompose
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.AttachmentBean
import com.melletix.k9.mail.store.http.CondictionBean
import com.melletix.k9.mail.store.http.DirectDataResult
import com.melletix.k9.mail.store.http.FileCenterBean
import com.melletix.k9.mail.store.http.ForwardBean
import com.melletix.k9.mail.store.http.NetFolderResult
import com.melletix.k9.mail.store.http.PrepareResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.TeamFileAdapter
import com.melletix.k9.ui.dialog.CustomBottomSheetDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.event.FileCenterEvent
import com.melletix.k9.ui.utils.FileUtil
import com.melletix.k9.ui.widget.CustomItemDecoration
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.Serializable

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_team_folder.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Takes the pull-to-refresh and load-more callbacks itself; both are registered with refreshLayout
 * in initialize.
 */
class TeamFolderActivity : K9Activity(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Adapter over mDatas; it is created in initialize, so every later use with !! depends on
     * initialize having run.
     */
    private var mAdapter: TeamFileAdapter? = null
    /**
     * The rows shown, folders first and then files. The loaders clear and refill this same list
     * and then notify the adapter, so the adapter keeps one list object for its whole life.
     */
    private var mDatas = ArrayList<FileCenterBean>()
    /**
     * Team space id, sent as "uid" with every request when non-empty; an empty or null value makes
     * initData fetch it first.
     */
    internal var uid: String? = ""
    /**
     * Trimmed text of the search box from the last search call. When it is non-empty, refresh,
     * load-more, delete, upload and events rerun the search instead of paging the folder.
     */
    private var searchText: String? = null
    /**
     * Folder id; 0 means not known yet, which sends initData through fetchUidAndFid. fetchFolders
     * overwrites it with the id the server returns.
     */
    internal var fid: Int? = 0
    /**
     * Folder name from the last fetchFolders reply; setEmptyLayout puts it into the empty-list
     * hint.
     */
    private var fName: String = ""
    /**
     * 0 shows the plain toolbar with an upload button; any other value shows the toolbar whose
     * done button hands back the selection.
     */
    private var from: Int? = 0 //来源
    /**
     * Tapping the empty-list view restarts loading from the first page.
     */
    private val reloadClickListener = View.OnClickListener {
        CURRENT_PAGE = 0
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_folder)
        initialize()
        // instanceCount counts open instances and must stay paired with the decrement in onDestroy.
        instanceCount++
    }

    override fun onResume() {
        super.onResume()
        // The shared selection may have changed in a nested folder instance, so the count on the
        // done button is refreshed whenever this screen returns to the front.
        custom_toolbar_manage.setRightBtnText("完成(${mSelectedList.size})")
    }

    override fun onDestroy() {
        super.onDestroy()
        instanceCount--
    }

    fun initialize() {
        // Missing extras leave uid null and fid 0 (the getIntExtra default), and either one makes
        // initData look the ids up.
        uid = intent?.getStringExtra(EXTRA_KEY_UID)
        fid = intent?.getIntExtra(EXTRA_KEY_FID, 0)
        from = intent?.getIntExtra(EXTRA_KEY_FROM, 0)
        setListeners()
        initToolbar()
        initView()
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.addItemDecoration(CustomItemDecoration(this, LinearLayoutManager.VERTICAL))
        mAdapter = TeamFileAdapter(R.layout.item_team_space, mDatas)
        rv_list.adapter = mAdapter
        // Only the more icon in each row reports child clicks, and it opens the action sheet for
        // that row.
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        mAdapter!!.setOnItemClickListener { _, _, position ->
            if (!TextUtils.isEmpty(mDatas[position].contentType)) {
                if (managing) {
                    mDatas[position].checked = !mDatas[position].checked
                    mAdapter!!.notifyDataSetChanged()
                    recordSelected()
                } else {
                    itemClick(mDatas[position])
                }

            }
            // A non-empty accessibility marks a folder. It opens in a new instance with the same
            // uid and source, and that raises instanceCount.
            if (!TextUtils.isEmpty(mDatas[position].accessibility)) {
                launch(this, uid, mDatas[position].id, from)
            }
        }
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_more) {
                showBottomDialog(position)
            }
        }
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        initData()
    }

    private fun initToolbar() {
        // The toolbar depends on from alone: 0 gives browsing with upload, anything else gives
        // selection with a done button.
        if (from == 0) {
            custom_toolbar_manage.visibility = View.GONE
            custom_toolbar.visibility = View.VISIBLE
            // The right image opens the system file picker, and the chosen file is uploaded in
            // onActivityResult.
            custom_toolbar.setRightImageClickListener {
                pickFile()
            }
        } else {
            custom_toolbar_manage.visibility = View.VISIBLE
            custom_toolbar.visibility = View.GONE
            // The done button first shows a plain label; recordSelected and onResume later replace
            // it with the label that carries the selection count in brackets.
            custom_toolbar_manage.setShowBackTitle(false).setShowNavigationBack(true).setRightBtnTextColor(R.color.btn_text_blue)
                    .setRightBtnText("完成").setRightBtnOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Only the instance counted by instanceCount as 1 delivers the shared selection
                            // and clears it; a nested folder instance just closes and leaves the
                            // selection in place for the first one.
                            if (onSelectedListener != null && instanceCount == 1) {
                                onSelectedListener?.onSelected(convertToAttachBeans(mSelectedList))
                                mSelectedList.clear()
                            }
                            finish()
                            overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
                        }
                    })
        }

    }

    private fun setListeners() {
        tv_delete.setOnClickListener { deleteSelect() }
        tv_forward.setOnClickListener {

        }
        // Every edit reruns search at once, so each keystroke sends a request. Emptying the box
        // falls back to loading the folder.
        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                search()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun initView() {
        edit_search.hint = "搜索团队文件"
        tv_manage.visibility = View.GONE
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        hideKeyboard(this)
        // With a search active, refresh reruns it; otherwise the folder reloads from page 0.
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            CURRENT_PAGE = 0
            initData()
        }
        // The spinner is stopped as soon as the request has been started, not when its result
        // arrives.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        hideKeyboard(this)
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            // The next page starts after every file already held, folders not counted, e.g. 30
            // files in mDatas sends start = 30 with limit TOTAL_PAGE. In search mode the whole
            // search is rerun instead, since searchFiles always asks from 0.
            CURRENT_PAGE = mDatas.count { TextUtils.isEmpty(it.accessibility) }
            initData()
        }
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }


    /**
     * Files open in the download screen with the team source and the current uid.
     */
    private fun itemClick(fileCenterBean: FileCenterBean) {
        FileDownloadActivity.go(this, fileCenterBean, FileCenterActivity.FROM_TEAM, uid)
    }

    /**
     * Maps each picked file to an attachment bean that carries its id in _mid, the team uid in
     * _enfUid and the team space source. A null list gives an empty result.
     */
    private fun convertToAttachBeans(selectedList: MutableList<FileCenterBean>?): MutableList<AttachmentBean> {
        val beans: MutableList<AttachmentBean> = ArrayList()
        selectedList?.apply {
            for (i in indices) {
                val bean = AttachmentBean()
                bean.name = this[i].name
                bean.contentType = this[i].contentType
                bean.size = this[i].size
                bean._mid = this[i].id
                bean._enfUid = uid
                bean.from = AttachmentBean.FROM_TEAM_SPACE
                beans.add(bean)
            }
        }
        return beans
    }

    /**
     * Brings mSelectedList in line with the checked flags of the rows shown now. Checked rows are
     * added once, unchecked rows are removed, and entries from other folders stay. contains and
     * remove compare through FileCenterBean's equals, so matching a reloaded bean rests on that
     * method.
     */
    private fun recordSelected() {
        for (i in mDatas.indices) {
            if (mDatas[i].checked) {
                if (!mSelectedList.contains(mDatas[i])) {
                    mSelectedList.add(mDatas[i])
                }
            } else {
                if (mSelectedList.contains(mDatas[i])) {
                    mSelectedList.remove(mDatas[i])
                }
            }
        }
        custom_toolbar_manage.setRightBtnText("完成(${mSelectedList.size})")
    }

    /**
     * Beans from a reload arrive unchecked, so this re-ticks every row found in the shared
     * selection. It only sets flags and never clears them.
     */
    private fun resumeSelectedData() {
        mDatas.forEach {
            if (mSelectedList.contains(it)) {
                it.checked = true
            }
        }
    }

    /**
     * Every search starts at page 0, so its result replaces the list. An empty box returns to
     * normal folder loading.
     */
    private fun search() {
        searchText = edit_search.text.toString().trim()
        CURRENT_PAGE = 0
        if (!TextUtils.isEmpty(searchText)) {
            searchFiles(searchText!!)
        } else {
            initData()
        }
    }

    /**
     * Searches fid and everything below it (recursive) for a name or a memo containing the
     * keyword; with operator "or" either match is enough. It asks for up to 500 hits from position
     * 0. The reply holds only ids, which getFileInfos turns into rows, and a reply with isOk false
     * is dropped without a message.
     */
    private fun searchFiles(keyWord: String) {
        val map = hashMapOf<String, Any?>()
        map["fid"] = fid
        map["recursive"] = true
        map["limit"] = 500
        map["operator"] = "or"
        map["start"] = 0
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        val condictions: MutableList<CondictionBean> = mutableListOf()
        condictions.add(CondictionBean("name", "contains", keyWord, true))
        condictions.add(CondictionBean("memo", "contains", keyWord, true))
        map["condictions"] = condictions.toTypedArray()
        disposables.add(ApiClient.getApiService().searchFiles(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            if (it.isOk) {
                                getFileInfos(it.`var`)
                            }
                        },
                        {
                            Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                        }
                ))
    }

    /**
     * Fetches full beans for the ids a search returned. With CURRENT_PAGE 0, as search sets it,
     * the list is replaced; otherwise the beans are appended. A null id list sends no request.
     */
    private fun getFileInfos(ids: ArrayList<String>?) {
        if (ids != null) {
            val map = hashMapOf<String, Any?>()
            map["ids"] = ids.toTypedArray()
            if (!TextUtils.isEmpty(uid)) {
                map["uid"] = uid
            }
            // fid is sent unless it equals 0.
            if (fid == null || fid != 0) {
                map["fid"] = fid
            }
            disposables.add(ApiClient.getApiService().getFileInfos(RequestBodyUtil.getBody(map))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            {
                                if (it.isOk) {
                                    if (it.`var` != null) {
                                        // Clearing happens only after the reply arrives, so the
                                        // old rows stay visible while the request runs.
                                        if (CURRENT_PAGE == 0) {
                                            mDatas.clear()
                                        }
                                        mDatas.addAll(it.`var`)
                                    }
                                    if (mDatas.isEmpty()) {
                                        setEmptyLayout()
                                    }
                                    resumeSelectedData()
                                    mAdapter!!.notifyDataSetChanged()
                                }
                            },
                            {
                                Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                            }
                    ))
        }
    }

    /**
     * Chooses the load path. Missing ids start the lookup chain teaminfo, fetchFid, fetchFolders,
     * fetchData. Page 0 reloads folders and then files, and any later offset only appends files.
     */
    private fun initData() {
        if (fid == 0 || TextUtils.isEmpty(uid)) {
            fetchUidAndFid()
        } else {
            if (CURRENT_PAGE == 0) {
                fetchFolders()
            } else {
                fetchData()
            }
        }
    }

    /**
     * Asks for the folder tree without a fid, takes the returned folder's id as fid and then loads
     * that folder. In this code it is reached only from fetchUidAndFid.
     */
    private fun fetchFid() {
        val map = hashMapOf<String, Any?>()
        map["stats"] = true
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        disposables.add(ApiClient.getApiService().getAllFolders(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            hideProgress()
                            // The reply gives the id as text, and it is converted to Int here.
                            fid = it.`var`.id.toInt()
                            fetchFolders()
                        },
                        {
                            hideProgress()
                            Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                        }

                ))
    }

    /**
     * Reads the team info to get netDiskId, which becomes uid for every later request, and then
     * goes on to fetchFid. A reply with isOk false ends the chain without a message.
     */
    private fun fetchUidAndFid() {
        disposables.add(ApiClient.getApiService().teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            hideProgress()
                            if (it.isOk) {
                                uid = it.`var`.netDiskId
                                fetchFid()
                            }
                        },
                        {
                            hideProgress()
                            Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                        }
                ))
    }

    /**
     * Loads folder fid with stats. The reply describes the folder itself: its id and name replace
     * fid, fName and both titles, and its children are the subfolders listed first.
     */
    private fun fetchFolders() {
        val map = hashMapOf<String, Any?>()
        map["stats"] = true
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        map["fid"] = fid
        disposables.add(ApiClient.getApiService().getAllFolders(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            hideProgress()
                            // Subfolders go into the list first, then fetchData appends files
                            // after them. Both land in mDatas; a later load-more offset counts
                            // only the files.
                            mDatas.clear()
                            if (it.`var` != null) {
                                fid = it.`var`.id.toInt()
                                fName = it.`var`.name
                                custom_toolbar.setTitleText(it.`var`.name)
                                custom_toolbar_manage.setTitleText(it.`var`.name)

                                if (it.`var`.children != null) {
                                    mDatas.addAll(it.`var`.children)
                                }
                            }
                            // fetchData runs even when the folder reply was empty, so files still
                            // load.
                            fetchData()
                        },
                        {
                            hideProgress()
                            Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                        }

                ))
    }

    /**
     * Builds the action sheet for one row. Forward is always offered, and delete only when the
     * signed-in email equals the row's uploader. The position is captured when the sheet opens and
     * read again when an action is chosen.
     */
    private fun showBottomDialog(position: Int) {
        val data = arrayListOf<DialogBean>()
        data.add(DialogBean("action_forward", getString(R.string.action_file_forward), R.drawable.ic_file_forward))
        if (UserInfoStore.getEmail() == mDatas[position].uploader) {
            data.add(DialogBean("action_delete", getString(R.string.action_file_delete), R.drawable.ic_dialog_delete))
        }
        val dialog = CustomBottomSheetDialog(this)
        dialog
                .setData(data)
                .setOnClickListener(object : CustomBottomSheetDialog.OnItemClickListener {
                    override fun onItemClick(action: String?) {
                        when (action) {
                            "action_forward" -> {
                                forward(position)
                            }
                            "action_delete" -> {
                                // A single-row delete goes through the same request as the
                                // multi-select delete.
                                val fileIds = arrayListOf<String>()
                                fileIds.add(mDatas[position].id)
                                deleteFiles(fileIds)
                            }
                        }
                        dialog.dismiss()
                    }
                })
                .show()
    }

    /**
     * Wraps one row as a list of one attachment bean, mapped the same way as in
     * convertToAttachBeans, for forwarding.
     */
    fun getSelectedList(position: Int): MutableList<AttachmentBean> {
        val data = mDatas[position]
        val selectedList: MutableList<AttachmentBean> = ArrayList()
        val bean = AttachmentBean()
        bean.name = data.name
        bean.contentType = data.contentType
        bean.size = data.size
        bean._mid = data.id
        bean._enfUid = uid
        bean.from = AttachmentBean.FROM_TEAM_SPACE
        selectedList.add(bean)
        return selectedList
    }

    /**
     * Opens the compose screen with the row attached; the list travels in a ForwardBean passed as
     * a Serializable extra under "message_forward_list".
     */
    private fun forward(position: Int) {
        val selectedList = getSelectedList(position)
        if (selectedList.isNotEmpty()) {
            val bean = ForwardBean()
            bean.selectedList = selectedList
            val i = Intent(this, MessageCompose::class.java)
            i.action = "action.COMPOSE"
            i.putExtra("message_forward_list", bean as Serializable)
            startActivity(i)
        }
    }

    /**
     * Deletes only the rows ticked in the current list; ticks kept in mSelectedList for other
     * folders are not included. No request is sent when no row is ticked.
     */
    private fun deleteSelect() {
        val ids: ArrayList<String> = arrayListOf()
        mDatas.forEach {
            if (it.checked) {
                ids.add(it.id)
            }
        }
        if (ids.isNotEmpty()) {
            deleteFiles(ids)
        }
    }

    /**
     * Shows progress and asks the server to delete the ids. On success the view reloads the search
     * or page 0, and a reply with isOk false shows the delete error. Progress is hidden on
     * completion or on error.
     */
    private fun deleteFiles(ids: ArrayList<String>) {
        showProgress()
        val map = hashMapOf<String, Any?>()
        map["ids"] = ids.toTypedArray()
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        disposables.add(ApiClient.getApiService().deleteFiles(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            if (it.isOk) {
                                if (!TextUtils.isEmpty(searchText)) {
                                    search()
                                } else {
                                    CURRENT_PAGE = 0
                                    initData()
                                }
                            } else {
                                Toast.makeText(this, getString(R.string.common_delete_error), Toast.LENGTH_SHORT).show()
                            }
                        },
                        {
                            hideProgress()
                            Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                        },
                        {
                            hideProgress()
                        }
                ))
    }


    /**
     * Appends one page of files from folder fid, with desc set, starting at CURRENT_PAGE and
     * holding at most TOTAL_PAGE entries. It only adds rows, so for a fresh load fetchFolders must
     * clear the list first.
     */
    private fun fetchData() {
        val map = hashMapOf<String, Any?>()
        map["fid"] = fid
        map["start"] = CURRENT_PAGE
        map["desc"] = true
        map["limit"] = TOTAL_PAGE
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        disposables.add(ApiClient.getApiService().listFiles(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            if (it.isOk && it.`var` != null) {
                                mDatas.addAll(it.`var`)
                            }
                            // The empty view is set only when nothing at all is listed after the
                            // append, folders included.
                            if (mDatas.isEmpty()) {
                                setEmptyLayout()
                            }
                            resumeSelectedData()
                            mAdapter!!.notifyDataSetChanged()
                        },
                        {
                            Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                        },
                        {
                            hideProgress()
                        }
                ))
    }

    /**
     * Picks the empty-state text and icon: a no-result hint while a search is active, otherwise a
     * hint naming fName when it is known, or else a generic hint.
     */
    private fun setEmptyLayout() {
        val emptyView = getNoDataView(rv_list)
        if (!TextUtils.isEmpty(searchText)) {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.file_center_no_search_result_hint)
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.empty_keyword_search)
        } else {
            if (!TextUtils.isEmpty(fName)) {
                emptyView.findViewById<TextView>(R.id.tv_empty_hint).text = getString(R.string.folder_no_file, fName)
                emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.ic_file_empty)
            } else {
                emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.current_folder_no_file)
                emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.ic_file_empty)
            }
        }
        emptyView.setOnClickListener(reloadClickListener)
        mAdapter!!.setEmptyView(emptyView)
    }


    /**
     * Uploads a file into folder fid in four requests chained with flatMap: a size-limit check,
     * prepare (which returns an attachmentId), directData (which sends the file as multipart part
     * "files"), and moveToNetFolder (which places the attachment in the folder). Each step after
     * the first runs only if the previous reply is ok. Otherwise the chain emits nothing and
     * completes, so only hideProgress runs and no success toast appears.
     */
    fun uploadFile(file: File) {
        showProgress()
        val api = ApiClient.getApiService()
        val map = hashMapOf<String, Any?>()
        map["fid"] = fid
        map["size"] = file.length()
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        // The body streams the file as it is sent. CountingRequestBody only logs the progress.
        val requestBody = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        val countingRequestBody = CountingRequestBody(requestBody, file, object : CountingRequestBody.Listener {
            override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                Log.w("upload", "bytesWritten==>$bytesWritten, contentLength==>$contentLength")
            }
        })
        // Size check, then prepare, upload the data and move the attachment into the folder
        disposables.add(api.prepareCheckUploadSizeLimit(RequestBodyUtil.getBody(map))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    if (it.isOk) {
                        val params = hashMapOf<String, Any?>()
                        // The prepare request names the file and gives its size. composeId is
                        // built from fid, and the same string is sent again in the two later
                        // steps.
                        params["attachmentId"] = -1
                        params["composeId"] = "c:nf:$fid"
                        params["contentType"] = ""
                        params["inlined"] = false
                        params["size"] = file.length()
                        params["fileName"] = file.name
                        if (!TextUtils.isEmpty(uid)) {
                            params["uid"] = uid
                        }
                        api.prepare(RequestBodyUtil.getBody(params))
                    } else {
                        if (it.isOverFlow) {
                            // This part runs on an io thread, so the overflow toast is posted to
                            // the UI thread.
                            runOnUiThread {
                                Toast.makeText(this@TeamFolderActivity, getString(R.string.upload_overflow_error), Toast.LENGTH_SHORT)
                                        .show()
                            }
                        }
                        Observable.empty<PrepareResult>()
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    if (it.isOk) {
                        val multiPart = MultipartBody.Part.createFormData("files", file.name, countingRequestBody)
                        val params = hashMapOf<String, Any?>()
                        // The attachmentId from prepare links the data upload to that prepared
                        // entry, and the file is sent whole from offset 0.
                        params["attachmentId"] = it.`var`.attachmentId
                        params["offset"] = 0
                        params["composeId"] = "c:nf:$fid"
                        if (!TextUtils.isEmpty(uid)) {
                            params["uid"] = uid
                        }
                        api.directData(multiPart, params)
                    } else {
                        if (it.isOverFlow) {
                            runOnUiThread {
                                Toast.makeText(this@TeamFolderActivity, getString(R.string.upload_overflow_error), Toast.LENGTH_SHORT)
                                        .show()
                            }
                        }
                        Observable.empty<DirectDataResult>()
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    if (it.isOk) {
                        val params = hashMapOf<String, Any?>()
                        // The move request uses the attachmentId returned by directData.
                        params["attachmentId"] = it.`var`.attachmentId
                        params["composeId"] = "c:nf:$fid"
                        if (!TextUtils.isEmpty(uid)) {
                            params["uid"] = uid
                        }
                        api.moveToNetFolder(RequestBodyUtil.getBody(params))
                    } else {
                        Observable.empty<NetFolderResult>()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it != null) {
                                if (it.isOk) {
                                    // A successful move reruns search, which reloads either the
                                    // page-0 list or the search result, so the new file appears.
                                    search()
                                    mAdapter!!.removeAllHeaderView()
                                    Toast.makeText(this, getString(R.string.common_upload_success), Toast.LENGTH_SHORT).show()
                                    hideProgress()
                                }
                            }
                        },
                        {
                            hideProgress()
                            Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                        },
                        {
                            hideProgress()
                        }
                ))
    }

    /**
     * Receives FileCenterEvent posts through RxBus and reloads the current view the same way a
     * pull-to-refresh does.
     */
    @Subscribe
    fun refreshList(fileCenterEvent: FileCenterEvent) {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            CURRENT_PAGE = 0
            initData()
        }
    }

    /**
     * Opens the system picker for any openable content; the result comes back under
     * REQUEST_FILE_CODE.
     */
    private fun pickFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"//任意类型，任意后缀
        startActivityForResult(intent, REQUEST_FILE_CODE)
    }

    /**
     * A returned content uri is resolved to a file path with FileUtil.getPath, and that file is
     * uploaded at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            data.data?.let {
                val path = FileUtil.getPath(this, it)
                Log.w("path", "path==$path")
                uploadFile(File(path))
            }
        }
    }

    companion object {
        /**
         * Request code for the file picker started in pickFile.
         */
        const val REQUEST_FILE_CODE = 3
        @JvmStatic
        var mSelectedList: MutableList<FileCenterBean> = arrayListOf()
        const val EXTRA_KEY_UID = "uid"
        const val EXTRA_KEY_FID = "fid"
        const val EXTRA_KEY_FROM = "from"
        @JvmField
        var managing: Boolean = false
        // Number of open instances; the selection is handed over only from the first one
        @JvmStatic
        var instanceCount = 0
        @JvmField
        var onSelectedListener: OnSelectedListener? = null

        /**
         * Opens a subfolder with the given uid and source. id must be a decimal number string,
         * because toInt throws NumberFormatException otherwise. A null activity starts nothing.
         */
        fun launch(activity: Context?, uid: String?, id: String, from: Int?) {
            val intent = Intent(activity, TeamFolderActivity::class.java)
            intent.putExtra(EXTRA_KEY_UID, uid)
            intent.putExtra(EXTRA_KEY_FID, id.toInt())
            intent.putExtra(EXTRA_KEY_FROM, from)
            activity?.startActivity(intent)
        }

        @JvmStatic
        fun launch(activity: Context?, onSelectedListener: OnSelectedListener) {
            this.onSelectedListener = onSelectedListener
            managing = true
            val intent = Intent(activity, TeamFolderActivity::class.java)
            intent.putExtra(EXTRA_KEY_UID, "")
            intent.putExtra(EXTRA_KEY_FID, 0)
            intent.putExtra(EXTRA_KEY_FROM, FileCenterActivity.FROM_TEAM)
            activity?.startActivity(intent)
            (activity as Activity).overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
        }
    }


    /**
     * Callback that receives the chosen files as attachment beans when the done button is pressed.
     */
    interface OnSelectedListener {
        fun onSelected(list: List<AttachmentBean>)
    }
}
