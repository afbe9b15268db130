/*
 * Shows a team file space as a paged list and lets the user search it, select entries, delete,
 * forward and upload files. Loading runs as a chain: if fid is 0 the root folder id is fetched
 * first, then the folder's subfolders fill mDatas, and then one page of files is appended after
 * them. mDatas is the list the adapter draws, and CURRENT_PAGE is the item offset that decides
 * whether a load replaces it or appends to it. A non-empty searchText sends every refresh, reload
 * and delete through search instead of the folder listing. In manage mode the checked flags on the
 * beans are read back into mSelectedList so selections survive a reload.
 */
package com.melletix.k9.ui.filecenter

import android.content.Intent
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
import com.example.baselib.store.UserInfoStore
import com.melletix.k9.activity.MessageCompose
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.ApiService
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
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.dialog.CustomBottomSheetDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.event.FileCenterEvent
import com.melletix.k9.ui.utils.CommonUtils
import com.melletix.k9.ui.utils.FileUtil
import com.melletix.k9.ui.widget.CustomItemDecoration
import com.melletix.k9.ui.widget.UploadProgressView
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Pull to refresh restarts from offset 0, and load more continues from the number of files already
 * shown. Network replies are delivered on the main thread before they touch mDatas or the adapter.
 */
class TeamSpaceFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Set in initialize by casting the host activity, so this fragment must live inside a
     * FileCenterActivity or the cast throws.
     */
    var fileCenterActivity: FileCenterActivity? = null
    /**
     * Backing list shared with TeamFileAdapter, so changes here need a notifyDataSetChanged call
     * to appear. Subfolders come first, followed by files.
     */
    private var mDatas: ArrayList<FileCenterBean> = ArrayList()
    private var mAdapter: TeamFileAdapter? = null
    /**
     * 0 means the root folder id is not known yet. initData then resolves it through
     * fetchAllFolders before listing anything.
     */
    internal var fid = 0
    /**
     * Read from the arguments and passed on unchanged to TeamFolderActivity when a folder is
     * opened.
     */
    private var from: Int = 0
    private var searchText: String? = null
    /**
     * Snapshot of the checked beans. resumeSelectedData re-marks reloaded beans by contains, so
     * matching depends on how FileCenterBean defines equality.
     */
    private var mSelectedList: ArrayList<FileCenterBean> = ArrayList()
    /**
     * Every request below adds "uid" only when this is non-empty, so an empty value sends requests
     * without it.
     */
    internal var uid = "" //用户的uid
    /**
     * Attached to the empty view so that tapping it reloads the folder from offset 0.
     */
    private val reloadClickListener = View.OnClickListener {
        CURRENT_PAGE = 0
        initData()
    }

    override val contentViewLayoutId: Int
        get() = R.layout.fragment_file_center

    /**
     * Arguments must be set, as newInstance does, because requireArguments throws otherwise.
     */
    override fun initialize() {
        from = requireArguments().getInt(EXTRA_KEY_FROM, 0)
        uid = requireArguments().getString("uid", "")
        fileCenterActivity = activity as FileCenterActivity
        setListeners()
        initView()
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list)
            .addItemDecoration(CustomItemDecoration(activity, RecyclerView.VERTICAL))
        // The adapter holds the same mDatas instance, so it must not be reassigned, only cleared
        // and refilled.
        mAdapter = TeamFileAdapter(R.layout.item_team_space, this.mDatas)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        // Registers iv_more as a child view so the child click listener below receives its taps.
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (!TextUtils.isEmpty(mDatas[position].contentType)) {
                if (FileCenterActivity.managing) {
                    mDatas[position].checked = !mDatas[position].checked
                    mAdapter!!.notifyDataSetChanged()
                    // Recomputed after each toggle so the activity can switch its select-all
                    // state.
                    recordSelected()
                } else {
                    itemClick(mDatas[position])
                }
            }
            // An entry with accessibility set is a folder and opens in its own screen. This check
            // is separate from the file check, so one entry could trigger both.
            if (!TextUtils.isEmpty(mDatas[position].accessibility)) {
                // Cleared first so that the new folder screen starts outside manage mode.
                TeamFolderActivity.managing = false
                TeamFolderActivity.launch(activity, uid, mDatas[position].id, from)
            }
        }
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_more) {
                showBottomDialog(position)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        initData()
    }

    private fun setListeners() {
        // Enters manage mode in the activity, swaps the manage button for the operation bar and
        // redraws the rows so they can show their check state.
        requireView().findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            fileCenterActivity!!.manage(true)
            requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_operate_layout).visibility = View.VISIBLE
            if (mAdapter != null) {
                mAdapter!!.notifyDataSetChanged()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            deleteSelect()
        }
        requireView().findViewById<TextView>(R.id.tv_forward).setOnClickListener {
        }
        // Every edit, including clearing the field, runs a new search or reload immediately.
        requireView().findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                search()
            }

        })
    }

    private fun initView() {
        requireView().findViewById<EditText>(R.id.edit_search).hint = "搜索团队文件"
        requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
    }

    /**
     * FROM_TEAM and uid tell the download screen which space the file belongs to.
     */
    private fun itemClick(fileCenterBean: FileCenterBean) {
        FileDownloadActivity.go(fileCenterActivity!!, fileCenterBean, FileCenterActivity.FROM_TEAM, uid)
    }

    /**
     * Rebuilds the selection from scratch from the checked flags. For example, 3 checked out of 3
     * entries reports select-all as on. An empty list also gives 0 >= 0, which reports it as on.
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
    }

    /**
     * Only sets flags and never clears them, so a bean that reloads checked but is no longer in
     * mSelectedList stays checked.
     */
    private fun resumeSelectedData() {
        for (bean in mDatas) {
            if (mSelectedList.contains(bean)) {
                bean.checked = true
            }
        }
    }

    /**
     * Trimmed text is used, so a field holding only spaces counts as empty and returns to the
     * folder listing.
     */
    private fun search() {
        searchText = requireView().findViewById<EditText>(R.id.edit_search).text.toString().trim()
        // Reset first so that getFileInfos replaces the list rather than appending to it.
        CURRENT_PAGE = 0
        if (!TextUtils.isEmpty(searchText)) {
            searchFiles(searchText.orEmpty())
        } else {
            initData()
        }
    }

    /**
     * Searches recursively below the current fid. Because operator is "or", a file matches when
     * either its name or its memo contains the keyword.
     */
    private fun searchFiles(keyWord: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["fid"] = fid
        map["recursive"] = true
        // One request with start 0 and limit 500. Search results are not paged, and load more
        // simply reruns it.
        map["limit"] = 500
        map["operator"] = "or"
        map["start"] = 0
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        var condictionBeans: MutableList<CondictionBean> = ArrayList()
        condictionBeans.add(CondictionBean("name", "contains", keyWord, true))
        condictionBeans.add(CondictionBean("memo", "contains", keyWord, true))
        map["condictions"] = condictionBeans.toTypedArray()
        disposables.add(ApiClient.getApiService().searchFiles(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ searchFileResult ->
                if (searchFileResult.isOk) {
                    // The search call returns only ids, so a second call fetches the full entries.
                    getFileInfos(searchFileResult.`var`)
                }
            }) { throwable ->
                Toast.makeText(activity, getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * A null id list, or a reply that is not ok, leaves the list unchanged.
     */
    private fun getFileInfos(ids: ArrayList<String>?) {
        if (ids != null) {
            val map: MutableMap<String, Any> = HashMap()
            map["ids"] = ids.toTypedArray()
            if (!TextUtils.isEmpty(uid)) {
                map["uid"] = uid
            }
            disposables.add(ApiClient.getApiService().getFileInfos(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ fileCenterModel ->
                    if (fileCenterModel.isOk) {
                        if (fileCenterModel.`var` != null) {
                            // search always sets the offset to 0 before this call, so results
                            // normally replace folders and files alike.
                            if (CURRENT_PAGE == 0) {
                                mDatas!!.clear()
                            }
                            mDatas!!.addAll(fileCenterModel.`var`!!)
                        }
                        if (mDatas!!.isEmpty()) {
                            setEmptyLayout()
                        }
                        // Re-applies the checks so selections made before the search stay visible
                        // on matching entries.
                        resumeSelectedData()
                        mAdapter!!.notifyDataSetChanged()
                    }
                }, { throwable ->
                    Toast.makeText(activity, getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT).show()
                })
            )
        }
    }

    /**
     * Select all or cancel
     *
     * @param mode
     */
    fun selectAll(mode: Boolean) {
        // Marks every entry, folders included. mSelectedList is then rebuilt from these flags.
        for (bean in mDatas) {
            bean.checked = mode
        }
        mAdapter!!.notifyDataSetChanged()
        recordSelected()
    }

    fun managing() {
        requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
    }

    fun manageFinish() {
        // Only the operation bar is hidden here. The manage button stays hidden.
        if (requireView().findViewById<LinearLayout>(R.id.ll_operate_layout) != null) {
            requireView().findViewById<LinearLayout>(R.id.ll_operate_layout).visibility = View.GONE
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * 根据fid加载文件列表
     * 若fid=0，需要先获取根文件夹fid
     */
    private fun initData() {
        // With no fid yet, the root is resolved first. That path always lists from the start and
        // ignores CURRENT_PAGE.
        if (fid == 0) {
            fetchAllFolders()
        } else {
            if (CURRENT_PAGE == 0) {
                // Cleared and redrawn at once so old rows disappear while the folders load.
                mDatas.clear()
                mAdapter?.notifyDataSetChanged()
                //fetch folder list first
                fetchFolders()
            } else {
                // A non-zero offset means load more, so only the next page of files is appended.
                fetchData()
            }
        }
    }

    /**
     * 获取根文件夹的fid
     */
    private fun fetchAllFolders() {
        // Called without "fid", so the reply is taken as the root folder, and its id becomes fid
        // for all later calls.
        showProgress()
        val map: MutableMap<String, Any> = HashMap()
        map["stats"] = true
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        disposables.add(ApiClient.getApiService().getAllFolders(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ folderResult ->
                hideProgress()
                val folderBean = folderResult.`var`
                fid = folderBean.id!!.toInt()
                // Continues the chain. The progress indicator is shown again there.
                fetchFolders()
            }, { throwable ->
                hideProgress()
                Toast.makeText(activity, getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT).show()
            })
        )
    }

    /**
     * Uses the same endpoint as fetchAllFolders but passes fid, and its children become the
     * subfolder rows at the head of the list.
     */
    private fun fetchFolders() {
        showProgress()
        val map: MutableMap<String, Any> = HashMap()
        map["stats"] = true
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        map["fid"] = fid
        disposables.add(ApiClient.getApiService().getAllFolders(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ folderResult ->
                hideProgress()
                val folderBean = folderResult.`var`
                // fid is overwritten with the id the server returns for this folder.
                fid = folderBean.id!!.toInt()
                // Cleared again, since other calls may have added entries to mDatas while this
                // request was running.
                mDatas.clear()
                if (folderResult.`var` != null && folderResult.`var`.children != null) {
                    mDatas.addAll(folderResult.`var`.children)
                }
                // Files are appended after the subfolders. Because CURRENT_PAGE is 0 on this path,
                // the first page is fetched.
                fetchData()
            }, { throwable ->
                hideProgress()
                Toast.makeText(activity, getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT).show()
            })
        )
    }

    /**
     * Forwarding is always offered. Delete is offered only when the signed-in email equals the
     * entry's uploader.
     */
    private fun showBottomDialog(position: Int) {
        val dialogBeans: MutableList<DialogBean> = ArrayList()
        dialogBeans.add(
            DialogBean(
                "action_forward",
                getString(R.string.action_file_forward),
                R.drawable.ic_file_forward
            )
        )
        val email = UserInfoStore.getEmail()
        if (email == mDatas[position].uploader) {
            dialogBeans.add(
                DialogBean(
                    "action_delete",
                    getString(R.string.action_file_delete),
                    R.drawable.ic_dialog_delete
                )
            )
        }
        val dialog = CustomBottomSheetDialog(activity!!)
        dialog.setData(dialogBeans)
            .setOnClickListener(object : CustomBottomSheetDialog.OnItemClickListener {
                override fun onItemClick(action: String?) {
                    // The action strings must match the ids given to the DialogBeans above.
                    when (action) {
                        "action_forward" -> {
                            forward(position)
                        }
                        "action_delete" -> {
                            val ids = ArrayList<String>()
                            ids.add(mDatas[position].id)
                            deleteFiles(ids)
                        }
                    }
                    // Closes the sheet after any choice, including an action string that matches
                    // no branch.
                    dialog.dismiss()
                }
            })
            .show()
    }

    /**
     * Forward message by share
     */
    fun getSelectedList(position: Int): List<AttachmentBean> {
        //only forward single file
        val bean = mDatas[position]
        val selectedList: MutableList<AttachmentBean> = ArrayList()
        val attachmentBean = AttachmentBean()
        attachmentBean.name = bean.name
        attachmentBean.contentType = bean.contentType
        attachmentBean.size = bean.size
        attachmentBean._mid = bean.id
        attachmentBean._enfUid = uid
        attachmentBean.from = AttachmentBean.FROM_TEAM_SPACE // 标识从网盘转发
        selectedList.add(attachmentBean)
        return selectedList
    }

    private fun forward(position: Int) {
        val selectedList: List<AttachmentBean> = getSelectedList(position)
        // getSelectedList always returns one item, so this check always passes.
        if (selectedList!!.isNotEmpty()) {
            val forwardBean = ForwardBean()
            forwardBean.selectedList = selectedList
            val intent = Intent(activity, MessageCompose::class.java)
            intent.action = "action.COMPOSE"
            // The cast chooses the Serializable overload of putExtra.
            intent.putExtra("message_forward_list", forwardBean as Serializable)
            startActivity(intent)
        }
    }

    /**
     * Collects the ids of all checked entries. Nothing is sent if none are checked.
     */
    private fun deleteSelect() {
        val ids = ArrayList<String>()
        for (bean in mDatas) {
            if (bean.checked) {
                ids.add(bean.id)
            }
        }
        if (ids!!.isNotEmpty()) {
            deleteFiles(ids)
        }
    }

    /**
     * Both the single delete from the sheet and the bulk delete end up here. A successful delete
     * leaves manage mode and reloads whichever view is active.
     */
    private fun deleteFiles(ids: ArrayList<String>) {
        showProgress()
        val map: MutableMap<String, Any> = HashMap()
        map["ids"] = ids.toTypedArray()
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        disposables.add(ApiClient.getApiService().deleteFiles(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ deleteFileResult ->
                if (deleteFileResult.isOk) {
                    // Leaves manage mode first so the reloaded list shows no check boxes.
                    fileCenterActivity?.manage(false)
                    if (!TextUtils.isEmpty(searchText)) {
                        search()
                    } else {
                        CURRENT_PAGE = 0
                        initData()
                    }
                } else {
                    // On a reply that is not ok the list and manage mode stay as they are.
                    // Progress is hidden by the completion action.
                    Toast.makeText(activity, getString(R.string.common_delete_error),
                        Toast.LENGTH_SHORT).show()
                }
            }, { throwable ->
                hideProgress()
                Toast.makeText(activity, getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT).show()
            }, Action { hideProgress() })
        )
    }

    private fun fetchData() {
        showProgress()
        val map: MutableMap<String, Any> = HashMap()
        map["fid"] = fid
        // "start" is an item offset: 0 after a refresh, or the number of files already in mDatas
        // on load more.
        map["start"] = CURRENT_PAGE
        // desc and limit are sent on every page, so the offsets stay consistent across pages only
        // if sorting does not change between calls.
        map["desc"] = true
        map["limit"] = PAGE_CAPACITY
        if (!TextUtils.isEmpty(uid)) {
            map["uid"] = uid
        }
        disposables.add(ApiClient.getApiService().listFiles(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ fileCenterModel ->
                if (fileCenterModel.isOk) {
                    if (fileCenterModel.`var` != null) {
                        mDatas!!.addAll(fileCenterModel.`var`!!)
                    }
                }
                // Checked even when the reply is not ok, so a failed first load shows the empty
                // view.
                if (mDatas!!.isEmpty()) {
                    setEmptyLayout()
                }
                // Newly appended beans get their checks restored before the redraw.
                resumeSelectedData()
                mAdapter!!.notifyDataSetChanged()
            }, { throwable ->
                hideProgress()
                Toast.makeText(activity, getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT).show()
            }, Action {
                hideProgress()
            })
        )
    }

    /**
     * The empty view's text and icon depend on whether a search is active. Tapping it always
     * reloads the folder from offset 0.
     */
    private fun setEmptyLayout() {
        val noDataView = requireView().findViewById<RecyclerView>(R.id.rv_list).getNoDataView(R.layout.layout_empty)
        if (!TextUtils.isEmpty(searchText)) {
            noDataView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.file_center_no_search_result_hint)
            noDataView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.empty_keyword_search)
        } else {
            noDataView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.my_share_empty_hint)
            noDataView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.ic_file_empty)
        }
        mAdapter!!.setEmptyView(noDataView)
        noDataView.setOnClickListener(reloadClickListener)
    }

    /**
     * Uploads one file into the current folder, with a header row in the list showing its
     * progress.
     */
    fun uploadFile(file: File) {
        val apiService: ApiService = ApiClient.getApiService()
        var prepareParams: MutableMap<String, Any> = HashMap()
        prepareParams["fid"] = fid
        prepareParams["size"] = file.length()
        if (!TextUtils.isEmpty(uid)) {
            prepareParams["uid"] = uid
        }
        // Returns before any UI changes, so an empty file is ignored without any message.
        if (file.length() <= 0) //不允许上传空文件
            return
        // The header row acts as an "upload in progress" marker, so a second file is refused while
        // it is present.
        if (mAdapter!!.hasHeaderLayout()) {
            Toast.makeText(activity, "不支持同时上传多个文件", Toast.LENGTH_SHORT).show()
            return
        }
        var headerView = LayoutInflater.from(activity).inflate(R.layout.layout_upload, null)
        // Clears any leftover header before adding a fresh one.
        mAdapter!!.removeAllHeaderView()
        mAdapter!!.setHeaderView(headerView)
        // Scrolls to the top so the new header row can be seen.
        requireView().findViewById<RecyclerView>(R.id.rv_list).smoothScrollToPosition(0)
        val ivUpload = headerView.findViewById<ImageView>(R.id.iv_avatar)
        val tvUpload = headerView.findViewById<TextView>(R.id.tv_upload_title)
        val tvSize = headerView.findViewById<TextView>(R.id.tv_upload_size)
        val progressView = headerView.findViewById<UploadProgressView>(R.id.upload_view)
        ivUpload.setImageResource(FileUtil.getFileIconResID(file.name, ""))
        tvUpload.text = file.name
        tvSize.text = CommonUtils.getFormatSize(file.length())

        // The body streams the file as it is sent.
        val requestBody = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        // Reports bytes as they are written. For example, 512 of 2048 bytes gives 512 * 100 / 2048
        // = 25 percent on the progress bar.
        val countingRequestBody = CountingRequestBody(requestBody, file,
            object : CountingRequestBody.Listener {
                override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                    Log.w("upload", "bytesWritten==>$bytesWritten, contentLength==>$contentLength")
                    progressView.setProgress((bytesWritten * 100 / contentLength).toInt())
                }
            })

        // Four calls run in sequence: a size-limit check, prepare, which returns an attachmentId,
        // a multipart data upload, and a move into the folder. Each step runs only when the
        // previous one was ok.
        disposables.add(apiService.prepareCheckUploadSizeLimit(RequestBodyUtil.getBody(prepareParams))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap(Function<PrepareResult, Observable<PrepareResult>> { result ->
                if (result.isOk) {
                    val params: MutableMap<String, Any> = HashMap()
                    params["attachmentId"] = -1
                    // The same composeId, built from the current fid, is sent to prepare,
                    // directData and moveToNetFolder.
                    params["composeId"] = "c:nf:$fid"
                    params["contentType"] = FileUtil.getMimeType(file.absolutePath)
                    params["inlined"] = false
                    params["size"] = file.length()
                    params["fileName"] = file.name
                    if (!TextUtils.isEmpty(uid)) {
                        params["uid"] = uid
                    }
                    return@Function apiService.prepare(RequestBodyUtil.getBody(params))
                } else {
                    if (result.isOverFlow) {
                        if (activity != null) {
                            // These steps run on an io thread, so the overflow message is posted
                            // to the UI thread.
                            activity!!.runOnUiThread(Runnable {
                                Toast.makeText(
                                    activity,
                                    getString(R.string.upload_overflow_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                            })
                        }
                    }
                    // Emitting nothing ends the chain without an onNext call, so only the
                    // completion action runs and removes the header.
                    return@Function Observable.empty()
                }
            })
            .observeOn(Schedulers.io())
            .flatMap(Function<PrepareResult, Observable<DirectDataResult>> { prepareResult ->
                if (prepareResult.isOk) {
                    var filePart =
                        MultipartBody.Part.createFormData("files", file.name, countingRequestBody)
                    val params: MutableMap<String, Any> = HashMap()
                    // Links the uploaded data to the attachment slot created by prepare.
                    params["attachmentId"] = prepareResult.`var`.attachmentId
                    params["offset"] = 0
                    params["composeId"] = "c:nf:$fid"
                    if (!TextUtils.isEmpty(uid)) {
                        params["uid"] = uid
                    }
                    return@Function apiService.directData(filePart, params)
                } else {
                    if (prepareResult.isOverFlow) {
                        if (activity != null) {
                            activity!!.runOnUiThread(Runnable {
                                Toast.makeText(
                                    activity,
                                    getString(R.string.upload_overflow_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                            })
                        }
                    }
                    return@Function Observable.empty()
                }
            })
            .observeOn(Schedulers.io())
            .flatMap(Function<DirectDataResult, Observable<NetFolderResult>> {
                if (it.isOk) {
                    val params: MutableMap<String, Any> = HashMap()
                    params["attachmentId"] = it.`var`.attachmentId
                    params["composeId"] = "c:nf:$fid"
                    if (!TextUtils.isEmpty(uid)) {
                        params["uid"] = uid
                    }
                    return@Function apiService.moveToNetFolder(RequestBodyUtil.getBody(params))
                } else {
                    // A failed data upload ends the chain silently, like the earlier steps.
                    return@Function Observable.empty()
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ netFolderResult ->
                if (netFolderResult != null && netFolderResult.isOk) {
                    // search reloads either the filtered results or the folder listing from offset
                    // 0, so the new file appears.
                    search()
                    Toast.makeText(activity, getString(R.string.common_upload_success),
                        Toast.LENGTH_SHORT).show()
                }
            }, {
                // On any error in the chain, the header is dropped and a network error message is
                // shown.
                hideProgress()
                mAdapter!!.removeAllHeaderView()
                Toast.makeText(activity, getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT).show()
            }, Action {
                // Runs after success and after any early stop alike, which also clears the
                // in-progress marker.
                hideProgress()
                mAdapter!!.removeAllHeaderView()
            }))
    }


    /**
     * Triggered by a FileCenterEvent on the bus, and reloads the current view the same way a pull
     * to refresh does.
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

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requireActivity().hideKeyboard()
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            CURRENT_PAGE = 0
            initData()
        }
        // The refresh animation is stopped at once rather than when the request finishes.
        if (refreshLayout.state == RefreshState.Refreshing) {
            refreshLayout.finishRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requireActivity().hideKeyboard()
        if (!TextUtils.isEmpty(searchText)) {
            // With an active search, load more reruns the whole search, since search results are
            // not paged.
            search()
        } else {
            // CURRENT_PAGE holds an item offset, not a page number. With 25 files already shown,
            // the next request asks from start 25. The count leaves out the folder entries that
            // fetchFolders put at the head of the list.
            CURRENT_PAGE = mDatas.count { !TextUtils.isEmpty(it.contentType) }
            // When no files are shown the count is 0, so initData takes its page-0 branch and
            // reloads the folders and the first page instead of appending.
            initData()
        }
        // Like refresh, the loading indicator is closed immediately, before the request completes.
        if (refreshLayout.state == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }

    companion object {
        const val EXTRA_KEY_FROM = "from"

        @JvmStatic
        fun newInstance(netDiskId: String, from: Int): TeamSpaceFragment {
            val fragment = TeamSpaceFragment()
            val args = Bundle()
            args.putString("uid", netDiskId)
            args.putInt(EXTRA_KEY_FROM, from)
            fragment.arguments = args
            return fragment
        }
    }
}
