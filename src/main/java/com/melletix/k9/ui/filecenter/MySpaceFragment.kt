/*
 * Shows the user's personal-space files from the remote API in a paged list, with keyword search,
 * multi-select management, forwarding into a new message, deletion and single-file upload. Every
 * reload goes through initData or search. initData first resolves the root folder id when fid is
 * still 0, then pages in files with fetchData. search asks for matching ids and turns them into
 * rows through getFileInfos. Both fill mDatas in place and then restore check marks from
 * mSelectedList. Actions that change data (delete, upload, bus events, pull gestures) finish by
 * calling search or initData, so the keyword rule is applied the same way everywhere.
 */
package com.melletix.k9.ui.filecenter

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.melletix.k9.ui.adapter.FileCenterAdapter
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.dialog.CustomBottomSheetDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.event.FileCenterEvent
import com.melletix.k9.ui.utils.CommonUtils
import com.melletix.k9.ui.utils.DensityUtil
import com.melletix.k9.ui.utils.FileUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.melletix.k9.ui.widget.UploadProgressView
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_file_center.*
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Acts as its own refresh and load-more listener for the SmartRefresh layout, and relies on
 * BaseFragment for CURRENT_PAGE, PAGE_CAPACITY, disposables and the progress helpers.
 */
class MySpaceFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Created in initialize; most methods dereference it with !!, so they must not run before
     * initialize.
     */
    private var mAdapter: FileCenterAdapter? = null

    /**
     * The adapter is built with this same list, and the code only clears and refills it in place
     * before calling notifyDataSetChanged.
     */
    private var mDatas = arrayListOf<FileCenterBean>()
    /**
     * Trimmed search-box text. When it is non-empty, every reload branch reruns the keyword search
     * instead of paging the folder.
     */
    private var searchText: String? = null
    /**
     * 0 means the folder is not known yet; fetchAllFolders replaces it with the server's folder
     * id, and later reloads go straight to fetchData.
     */
    var fid = 0;
    /**
     * Inflated once and reused as the "no more" footer when a page comes back empty.
     */
    private var footerView: View? = null
    /**
     * Rebuilt from the beans' checked flags by recordSelected, or replaced by a single row from
     * the bottom dialog; resumeSelectedData uses contains on it to re-check rows after a reload.
     */
    private var mSelectedList: ArrayList<FileCenterBean> = arrayListOf()
    /**
     * Set by casting the host activity, so the fragment must be hosted by FileCenterActivity or
     * initialize throws.
     */
    var fileCenterActivity: FileCenterActivity? = null
    /**
     * Attached to the empty view: tapping it retries the keyword search if one is active,
     * otherwise reloads the folder from offset 0.
     */
    private val reloadClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (!TextUtils.isEmpty(searchText)) {
                search()
            } else {
                CURRENT_PAGE = 0
                initData()
            }
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.fragment_file_center
    }


    /**
     * Order matters: listeners and the adapter must exist before initData, because the response
     * callbacks use mAdapter!! and the synthetic views.
     */
    override fun initialize() {
        fileCenterActivity = activity as FileCenterActivity
        setListeners()
        initView()
        rv_list.layoutManager = LinearLayoutManager(activity)
        // Draws a 1dp divider in the action-bar colour between rows.
        rv_list.addItemDecoration(
            SimpleDividerItemDecoration(
                activity,
                fileCenterActivity!!.getResources().getColor(R.color.actionBar_background),
                DensityUtil.dip2px(activity, 1f)
            )
        )

        mAdapter = FileCenterAdapter(
            R.layout.item_filecenter,
            mDatas,
            FileCenterActivity.FROM_DROPBOX
        )

        rv_list.adapter = mAdapter

        // Inflated without a parent so the same view can be attached as a footer more than once.
        footerView = LayoutInflater.from(activity).inflate(
            R.layout.footer_view_no_more,
            null
        )
        // Registering iv_more is what makes the child-click listener below fire for the row's
        // "more" button.
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        // In management mode a tap toggles the row's check and rebuilds the selection; otherwise
        // the tap opens the file's download screen.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (FileCenterActivity.managing) {
                mDatas[position].checked = !mDatas[position].checked
                mAdapter!!.notifyDataSetChanged()
                recordSelected()
            } else {
                itemClick(mDatas[position])
            }
        }

        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_more) {
                showBottomDialog(position)
            }
        }

        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)


        // First load: resolves the folder if needed, then fetches the first page.
        initData()
    }

    companion object {

        @JvmStatic
        fun newInstance(): MySpaceFragment {
            // No arguments are stored; the Bundle is empty.
            val args = Bundle()
            val fragment = MySpaceFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    private fun setListeners() {
        // Enters management mode: the activity is told first, the manage button is swapped for the
        // operate bar, and the rows are rebound so they reflect the new mode.
        tv_manage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                fileCenterActivity!!.manage(true)
                tv_manage.setVisibility(View.GONE)
                ll_operate_layout.setVisibility(View.VISIBLE)
                if (mAdapter != null) {
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        })

        tv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                deleteSelect()
            }
        })

        tv_forward.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                forward()
            }
        })

        // Every edit reruns search, so each keystroke sends a new request from offset 0; clearing
        // the box falls back to the normal folder listing.
        edit_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                search()
            }
        })
    }

    private fun initView() {
        edit_search.setHint("搜索个人空间文件")
    }

    private fun itemClick(fileCenterBean: FileCenterBean) {
        // Opens the download screen for this bean, tagged as coming from the personal space.
        FileDownloadActivity.go(fileCenterActivity!!, fileCenterBean, FileCenterActivity.FROM_DROPBOX, "")
    }

    /**
     * Converts the current selection into attachments for forwarding, storing the file id in _mid
     * and marking the source as FROM_MY_SPACE; an empty selection gives an empty list, and forward
     * then skips the compose screen.
     */
    fun getSelectedList(): ArrayList<AttachmentBean> {
        val selected: ArrayList<AttachmentBean> = arrayListOf()
        if (mSelectedList == null) return selected
        for (fileCenterBean in mSelectedList) {
            val attachment = AttachmentBean();
            attachment.name = fileCenterBean.name
            attachment.contentType = fileCenterBean.contentType
            attachment.size = fileCenterBean.size
            attachment._mid = fileCenterBean.id
            attachment.from = AttachmentBean.FROM_MY_SPACE
            selected.add(attachment)
        }
        return selected
    }

    /**
     * Rebuilds mSelectedList from the checked flags and tells the activity whether everything is
     * selected. For example, 3 rows with all 3 checked gives changeMode(true) and 2 of 3 gives
     * false. With no rows, 0 >= 0 also gives true.
     */
    private fun recordSelected() {
        mSelectedList.clear()

        for (fileCenterBean in mDatas) {
            if (fileCenterBean.checked) {
                mSelectedList.add(fileCenterBean)
            }
        }
        if (mSelectedList.size >= mDatas.size) {
            fileCenterActivity?.changeMode(true)
        } else {
            fileCenterActivity?.changeMode(false)
        }
    }

    /**
     * Only sets flags, never clears them, and relies on FileCenterBean equality to match the
     * reloaded beans against the stored selection.
     */
    private fun resumeSelectedData() {
        for (fileCenterBean in mDatas) {
            if (mSelectedList.contains(fileCenterBean)) {
                fileCenterBean.checked = true
            }
        }
    }

    /**
     * 搜索
     */
    private fun search() {
        // Resetting the offset to 0 makes getFileInfos replace the list rather than append to it.
        searchText = edit_search.getText().toString().trim()
        CURRENT_PAGE = 0
        if (!TextUtils.isEmpty(searchText)) {
            searchFiles(searchText!!);
        } else {
            initData()
        }
    }

    /**
     * 关键字搜索文件
     */
    private fun searchFiles(keyWord: String) {
        // Makes one unpaged request: up to 500 results, recursive under fid, starting at 0. The
        // response is a list of ids, which getFileInfos turns into full rows.
        val params: MutableMap<String, Any> = mutableMapOf()
        params["fid"] = fid
        params["recursive"] = true
        params["limit"] = 500
        params["operator"] = "or"
        params["start"] = 0
        val conditions: ArrayList<CondictionBean> = arrayListOf()
        // The two conditions are combined with "or", so a file matches when either its name or its
        // memo contains the keyword.
        conditions.add(CondictionBean("name", "contains", keyWord, true))
        conditions.add(CondictionBean("memo", "contains", keyWord, true))

        params["condictions"] = conditions.toTypedArray()
        disposables.add(
            ApiClient.getApiService().searchFiles(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    if (result.isOk()) {
                        getFileInfos(result.`var`)
                    }
                }, {
                    Toast.makeText(
                        activity,
                        getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT
                    ).show()
                })
        )
    }

    /**
     * 根据ID获取文件的详细信息
     */
    private fun getFileInfos(ids: ArrayList<String>?) {
        // A null id list leaves the list and the empty view untouched.
        if (ids != null) {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["ids"] = ids.toTypedArray()
            disposables.add(
                ApiClient.getApiService().getFileInfos(RequestBodyUtil.getBody(params))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ result ->
                        if (result.isOk()) {
                            if (result.`var` != null) {
                                // The search always starts from offset 0, so search results
                                // replace the previous rows.
                                if (CURRENT_PAGE == 0) {
                                    mDatas.clear()
                                }
                                mDatas.addAll(result.`var`!!)
                            }
                            if (mDatas.isEmpty()) {
                                setEmptyLayout()
                            }
                            // Re-checks rows that were selected before the reload, so the
                            // selection survives a search or refresh.
                            resumeSelectedData()
                            mAdapter!!.notifyDataSetChanged()
                        }
                    }, {
                        Toast.makeText(
                            activity,
                            getString(R.string.common_network_error),
                            Toast.LENGTH_SHORT
                        ).show()
                    })
            )
        }
    }

    /**
     * 全选操作
     * @param mode
     */
    fun selectAll(mode: Boolean) {
        // Sets every loaded row to the given state and then lets recordSelected sync mSelectedList
        // and the activity's select-all mode.
        for (fileCenterBean in mDatas) {
            fileCenterBean.checked = mode
        }
        mAdapter!!.notifyDataSetChanged()
        recordSelected()
    }

    /**
     * 管理模式
     */
    fun managing() {
        // Only hides the manage button; the operate bar is left as it is.
        tv_manage.setVisibility(View.GONE)
    }

    /**
     * 管理完成
     */
    fun manageFinish() {
        // Clears all checks, which also empties mSelectedList through recordSelected. The null
        // checks let this run when the fragment's views are not present.
        selectAll(false)
        if (tv_manage != null) {
            tv_manage.setVisibility(View.VISIBLE)
        }
        if (ll_operate_layout != null) {
            ll_operate_layout.setVisibility(View.GONE)
        }
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    private fun initData() {
        // When no folder id is known yet, the folder is resolved first and fetchData follows from
        // its callback.
        if (fid == 0) {
            fetchAllFolders()
        } else {
            fetchData()
        }
    }

    private fun fetchAllFolders() {
        showProgress()
        val params: MutableMap<String, Any> = mutableMapOf()
        // Takes the returned folder's id as fid and then loads the first page of that folder.
        params["stats"] = true
        disposables.add(ApiClient.getApiService().getAllFolders(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                hideProgress()
                fid = result.`var`.id.toInt()
                fetchData()
            }, {
                hideProgress()
                Toast.makeText(
                    activity,
                    getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT
                ).show()
            })
        )
    }

    /**
     * Builds a two-action sheet for one row; the chosen action's key string selects the branch,
     * and the row position is captured when the sheet opens.
     */
    private fun showBottomDialog(position: Int) {
        val dialogList: ArrayList<DialogBean> = arrayListOf()
        dialogList.add(
            DialogBean(
                "action_forward",
                getString(R.string.action_file_forward),
                R.drawable.ic_file_forward
            )
        )
        dialogList.add(
            DialogBean(
                "action_delete",
                getString(R.string.action_file_delete),
                R.drawable.ic_dialog_delete
            )
        )
        val dialog: CustomBottomSheetDialog = CustomBottomSheetDialog(activity!!)
        dialog.setData(dialogList)
            .setOnClickListener(object : CustomBottomSheetDialog.OnItemClickListener {
                override fun onItemClick(s: String?) {
                    when (s) {
                        "action_forward" -> {
                            // Forwards only this row by replacing the whole selection with it.
                            mSelectedList.clear()
                            mSelectedList.add(mDatas[position])
                            forward()
                        }

                        "action_delete" -> {
                            val remove: ArrayList<String> = arrayListOf()
                            // Deletes just this row through the same batch delete call.
                            remove.add(mDatas[position].id)
                            deleteFiles(remove)
                        }
                    }
                    // The sheet is dismissed after either action, and also for an unknown key.
                    dialog.dismiss()
                }
            }).show()
    }

    private fun forward() {
        // Packs the selected attachments into a ForwardBean and opens the compose screen with it.
        // Management mode is left afterwards even when nothing was selected.
        val attachments = getSelectedList();
        if (attachments.isNotEmpty()) {
            val forwardBean = ForwardBean()
            forwardBean.selectedList = attachments
            val intent = Intent(
                activity,
                MessageCompose::class.java
            )
            intent.action = "action.COMPOSE"
            intent.putExtra(
                "message_forward_list",
                forwardBean as Serializable
            )
            startActivity(intent)
        }
        fileCenterActivity?.manage(false)
    }

    /**
     * 删除选中的模块
     */
    private fun deleteSelect() {
        // Collects ids straight from the checked flags in mDatas rather than from mSelectedList;
        // with nothing checked, no request is sent.
        val remove: ArrayList<String> = arrayListOf()
        for (fileCenterBean in mDatas) {
            if (fileCenterBean.checked) {
                remove.add(fileCenterBean.id)
            }
        }
        if (remove.isNotEmpty()) {
            deleteFiles(remove)
        }
    }

    /**
     * 批量删除网盘文件，可删除多个
     * @param ids
     */
    private fun deleteFiles(ids: ArrayList<String>) {
        // On an OK result it shows a toast, leaves management mode and reloads using the same
        // keyword rule as the other reloads. A non-OK result only hides the progress when the
        // stream completes.
        showProgress()
        val params: MutableMap<String, Any> = mutableMapOf()
        params["ids"] = ids.toTypedArray()
        disposables.add(ApiClient.getApiService().deleteFiles(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (result.isOk()) {
                    Toast.makeText(
                        activity,
                        "删除成功",
                        Toast.LENGTH_SHORT
                    ).show()
                    fileCenterActivity?.manage(false)
                    if (!TextUtils.isEmpty(searchText)) {
                        search()
                    } else {
                        CURRENT_PAGE = 0
                        initData()
                    }
                }
            }, {
                hideProgress()
                Toast.makeText(
                    activity,
                    getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT
                ).show()

            }, {
                hideProgress()
            })
        )
    }

    /**
     * The request uses CURRENT_PAGE as an item offset, not a page number. For example, after 20
     * rows are loaded, onLoadMore sets it to 20 and the server is asked for PAGE_CAPACITY items
     * starting at 20, newest first.
     */
    private fun fetchData() {
        showProgress()
        val params: MutableMap<String, Any> = mutableMapOf()
        params["fid"] = fid
        params["start"] = CURRENT_PAGE
        params["desc"] = true
        params["limit"] = PAGE_CAPACITY
        disposables.add(ApiClient.getApiService().listFiles(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result ->
                if (CURRENT_PAGE == 0) {
                    mDatas.clear()
                    mDatas.addAll(result.`var`!!)
                } else {
                    mDatas.addAll(result.`var`!!)
                }
                // The footer is reset on every response. Only an empty page shows "no more" and
                // disables load-more; a short, non-empty page leaves load-more enabled.
                mAdapter?.removeAllFooterView()
                refreshLayout.setEnableLoadMore(true)
                if (result.`var`.isNullOrEmpty()) {
                    mAdapter?.setFooterView(footerView!!)
                    refreshLayout.setEnableLoadMore(false)
                }
                if (mDatas.isEmpty()) {
                    setEmptyLayout()
                }
                resumeSelectedData()
                mAdapter!!.notifyDataSetChanged()

            }, {
                hideProgress()
                Toast.makeText(
                    activity,
                    getString(R.string.common_network_error),
                    Toast.LENGTH_SHORT
                ).show()

            }, {
                hideProgress()
            })
        )

    }

    /**
     * Shows the no-results hint while a keyword is active and the empty-space hint otherwise; in
     * both cases, tapping the view reloads.
     */
    private fun setEmptyLayout() {
        val noDataView: View = getNoDataView(rv_list, R.layout.layout_empty)
        if (!TextUtils.isEmpty(searchText)) {
            noDataView.findViewById<TextView>(R.id.tv_empty_hint)
                .setText(R.string.file_center_no_search_result_hint)
            noDataView.findViewById<ImageView>(R.id.iv_empty_icon)
                .setImageResource(R.drawable.empty_keyword_search)
        } else {
            noDataView.findViewById<TextView>(R.id.tv_empty_hint)
                .setText(R.string.my_spcace_empty_hint)
            noDataView.findViewById<ImageView>(R.id.iv_empty_icon)
                .setImageResource(R.drawable.ic_file_empty)
        }
        noDataView.setOnClickListener(reloadClickListener)
        mAdapter!!.setEmptyView(noDataView)
    }

    /**
     * 直传上传
     */
    fun uploadFile(file: File) {
        val api = ApiClient.getApiService()
        val params: MutableMap<String, Any> = mutableMapOf()
        params["attachmentId"] = -1
        params["composeId"] = "c:nf:$fid"
        params["contentType"] = FileUtil.getMimeType(file.absolutePath)
        params["inlined"] = false
        params["size"] = file.length()
        params["fileName"] = file.name
        // Empty or missing files return without any feedback.
        if (file.length() <= 0L) return;
        // The header view doubles as the "upload in progress" marker, so a second upload is
        // refused while it is shown.
        if (mAdapter!!.hasHeaderLayout()) {
            Toast.makeText(
                getActivity(),
                "不支持同时上传多个文件",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val headerView: View = LayoutInflater.from(activity).inflate(
            R.layout.layout_upload,
            null
        )
        mAdapter!!.removeAllHeaderView()
        mAdapter!!.setHeaderView(headerView)
        // Scrolls to the top so the progress header inserted at position 0 is visible.
        rv_list.smoothScrollToPosition(0)
        val ivAvatar: ImageView = headerView.findViewById(R.id.iv_avatar)
        val tvUploadTitle: TextView = headerView.findViewById(R.id.tv_upload_title)
        val tvUploadSize: TextView = headerView.findViewById(R.id.tv_upload_size)
        val uploadView: UploadProgressView = headerView.findViewById(R.id.upload_view)
        ivAvatar.setImageResource(
            com.melletix.k9.ui.utils.FileUtil.getFileIconResID(
                file.name, ""
            )
        )
        tvUploadTitle.setText(file.name)
        tvUploadSize.setText(CommonUtils.getFormatSize(file.length()))
        val mediaType: MediaType? = "application/octet-stream".toMediaTypeOrNull()
        val content = file.asRequestBody(mediaType)
        val requestBody = CountingRequestBody(
            content,
            file,
            object : CountingRequestBody.Listener {
                override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                    // The multiplication happens in Long before the division; for example, 512 of
                    // 2048 bytes gives 51200 / 2048 = 25 percent.
                    uploadView.setProgress((bytesWritten * 100 / contentLength).toInt())
                }
            }
        )
        // Both flatMaps run on the io scheduler, which is why the overflow toast has to be posted
        // through runOnUiThread.
        disposables.add(api.prepare(RequestBodyUtil.getBody(params))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap(Function { prepareResult: PrepareResult ->
                if (prepareResult.isOk()) {
                    val body =
                        MultipartBody.Part.createFormData("files", file.name, requestBody)
                    val directDataParams: MutableMap<String, Any> = mutableMapOf()
                    directDataParams["attachmentId"] = prepareResult.`var`.attachmentId
                    directDataParams["offset"] = 0
                    directDataParams["composeId"] = "c:nf:$fid"
                    return@Function api.directData(body, directDataParams)
                } else if (prepareResult.isOverFlow()) {
                    (activity)?.runOnUiThread(object : Runnable {
                        override fun run() {
                            Toast.makeText(
                                activity,
                                getString(R.string.upload_overflow_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
                }
                // A prepare that is not OK ends the chain with no item, so only the completion
                // callback runs, and it removes the header.
                Observable.empty<DirectDataResult>()
            })
            .observeOn(Schedulers.io())
            .flatMap(Function { directDataResult: DirectDataResult ->
                if (directDataResult.isOk()) {
                    val moveParams: MutableMap<String, Any> = mutableMapOf()
                    moveParams["attachmentId"] = directDataResult.`var`.attachmentId
                    moveParams["composeId"] = "c:nf:$fid"
                    return@Function api.moveToNetFolder(
                        RequestBodyUtil.getBody(moveParams)
                    )
                }
                // A failed direct upload likewise completes with no item, which skips the success
                // toast and reload.
                Observable.empty<NetFolderResult>()
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<NetFolderResult?> {
                @Override
                override fun accept(netFolderResult: NetFolderResult?) {
                    if (netFolderResult != null && netFolderResult.isOk()) {
                        // Reloads the list (the keyword search, or the folder listing if the box
                        // is empty) so the new file appears.
                        search()
                        Toast.makeText(
                            activity,
                            getString(R.string.common_upload_success), Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }, object : Consumer<Throwable> {
                @Override
                override fun accept(throwable: Throwable) {
                    // On failure the progress header is removed as well, which allows another
                    // upload.
                    hideProgress()
                    mAdapter?.removeAllHeaderView()
                    Toast.makeText(
                        activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT
                    ).show()
                }
            }, object : Action {
                @Override
                @Throws(Exception::class)
                override fun run() {
                    hideProgress()
                    // Removing the header on completion clears the upload-in-progress marker.
                    mAdapter!!.removeAllHeaderView()
                }
            }))
    }


    @Subscribe
    fun refreshList(fileCenterEvent: FileCenterEvent) {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            CURRENT_PAGE = 0
            initData()
        }
    }

    @Override
    override fun onRefresh(refreshlayout: RefreshLayout) {
        hideKeyboard(requireActivity())
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            CURRENT_PAGE = 0
            initData()
        }
        if (refreshlayout.getState() == RefreshState.Refreshing) {
            refreshlayout.finishRefresh()
        }
    }

    @Override
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        hideKeyboard(requireActivity())
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            CURRENT_PAGE = mDatas.size
            initData()
        }
        if (refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore()
        }
    }


}
