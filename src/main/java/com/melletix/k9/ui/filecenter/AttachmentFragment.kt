/*
 * Shows the user's mail attachments as a paged list fetched from the server, with a search box, a
 * multi-select managing mode and a forward action that opens the compose screen. The first load
 * requests all folders to get a folder id, stores it in fid and then lists attachments. Later
 * loads skip the folder request. The request offset CURRENT_PAGE counts items, not pages: refresh,
 * search, reload taps and bus events reset it to 0, while load-more sets it to the number of items
 * already loaded. Selection lives in each bean's checked flag and is mirrored in mSelectedList,
 * which forward() turns into AttachmentBean objects. The host must be a FileCenterActivity, which
 * is told when managing mode changes and when every loaded item is selected.
 */
package com.melletix.k9.ui.filecenter

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melletix.k9.activity.MessageCompose
import com.melletix.k9.activity.compose.MessageActions
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.AttachmentBean
import com.melletix.k9.mail.store.http.FileCenterBean
import com.melletix.k9.mail.store.http.FileCenterModel
import com.melletix.k9.mail.store.http.FilterBean
import com.melletix.k9.mail.store.http.FolderResult
import com.melletix.k9.mail.store.http.ForwardBean
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.FileCenterAdapter
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.dialog.CustomBottomSheetDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.event.FileCenterEvent
import com.melletix.k9.ui.widget.CustomItemDecoration
import com.hwangjr.rxbus.annotation.Subscribe
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Registers itself as both the pull-to-refresh and the load-more listener of the
 * SmartRefreshLayout.
 */
class AttachmentFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    private var mAdapter: FileCenterAdapter? = null
    private var footerView: View? = null
    var fileCenterActivity: FileCenterActivity? = null
    private var searchText: String? = null
    /**
     * While this is 0, initData runs the folder request first; it stays at the id set by
     * fetchAllFolders for the fragment's lifetime.
     */
    private var fid = 0
    /**
     * The adapter receives this list when it is built; the code changes its contents and then
     * calls notifyDataSetChanged.
     */
    private var mDatas = ArrayList<FileCenterBean>()
    /**
     * Normally rebuilt from the checked flags by recordSelected; the bottom dialog's forward
     * action replaces it with a single row.
     */
    private var mSelectedList = ArrayList<FileCenterBean>()
    /**
     * The list request in flight. It is disposed before a new one starts, so a late response
     * cannot overwrite a newer page or search.
     */
    private var listDisposable: Disposable? = null

    override fun getContentViewLayoutId(): Int {
        return R.layout.fragment_file_center
    }

    override fun initialize() {
        // The cast throws if the fragment is hosted by any other activity.
        fileCenterActivity = activity as FileCenterActivity
        setListeners()
        initView()
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(CustomItemDecoration(activity, 1))
        // Inflated once and reused whenever a page comes back empty.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)

        mAdapter = FileCenterAdapter(R.layout.item_filecenter, mDatas, FileCenterActivity.FROM_ATTATCHMENT)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        // In managing mode a tap toggles the row's checked flag and resyncs the selection;
        // otherwise it opens the download screen for that file.
        mAdapter!!.setOnItemClickListener(OnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            if (FileCenterActivity.managing) {
                mDatas[position].checked = !mDatas[position].checked
                mAdapter!!.notifyDataSetChanged()
                recordSelected()
            } else {
                itemClick(mDatas[position])
            }
        })
        // Fires only for iv_more, because that id was registered as a child click view just above.
        mAdapter!!.setOnItemChildClickListener { _: BaseQuickAdapter<*, *>?, view: View, position: Int ->
            if (view.id == R.id.iv_more) {
                showBottomDialog(position)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        // Runs last, so the adapter and the refresh listeners exist before any response arrives.
        initData()
    }

    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            fileCenterActivity!!.manage(true)
            requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_operate_layout).visibility = View.VISIBLE
            mAdapter?.notifyDataSetChanged()
        }
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener { }
        requireView().findViewById<TextView>(R.id.tv_forward).setOnClickListener { forward() }
        // Every edit, including each keystroke, restarts the search from offset 0; fetchData
        // disposes the previous list request.
        requireView().findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                search()
            }
        })
    }

    private fun initView() {
        requireView().findViewById<EditText>(R.id.edit_search).hint = "搜索附件文件"
        requireView().findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
    }

    private fun itemClick(fileCenterBean: FileCenterBean) {
        FileDownloadActivity.go(fileCenterActivity!!, fileCenterBean, FileCenterActivity.FROM_ATTATCHMENT, "")
    }

    /**
     * Builds a new AttachmentBean for each selected row, copying the name, content type, size,
     * message id and part id, and marks it as coming from attachments. Returns an empty list when
     * nothing is selected.
     */
    val selectedList: List<AttachmentBean?>
        get() {
            val attachments = ArrayList<AttachmentBean?>()
            for (fileCenterBean in mSelectedList) {
                val bean = AttachmentBean()
                bean.name = fileCenterBean.attn
                bean.contentType = fileCenterBean.attt
                bean.size = fileCenterBean.attsize
                bean._mid = fileCenterBean.id
                bean._part = fileCenterBean.partId
                bean.from = AttachmentBean.FROM_ATTACHMENTS
                attachments.add(bean)
            }
            return attachments
        }

    /**
     * Rebuilds the selection from the checked flags and reports whether every loaded row is
     * selected. For example, with 5 loaded and 5 checked, changeMode(true) is called; with 4
     * checked it is changeMode(false). An empty list also counts as all selected because 0 >= 0.
     */
    private fun recordSelected() {
        mSelectedList.clear()
        for (bean in mDatas) {
            if (bean.checked) {
                mSelectedList.add(bean)
            }
        }
        if (mSelectedList.size >= mDatas.size) {
            if (fileCenterActivity != null) {
                fileCenterActivity!!.changeMode(true)
            }
        } else {
            if (fileCenterActivity != null) {
                fileCenterActivity!!.changeMode(false)
            }
        }
    }

    /**
     * After new data arrives, re-checks rows already in mSelectedList; the match uses
     * FileCenterBean's equals.
     */
    private fun resumeSelectedData() {
        for (fileCenterBean in mDatas) {
            if (mSelectedList.contains(fileCenterBean)) {
                fileCenterBean.checked = true
            }
        }
    }

    /**
     * Clears the visible rows first so stale results vanish while the filtered request runs.
     */
    private fun search() {
        searchText = requireView().findViewById<EditText>(R.id.edit_search).text.toString().trim()
        mDatas.clear()
        mAdapter!!.notifyDataSetChanged()
        CURRENT_PAGE = 0
        initData()
    }

    fun selectAll(isSelectAll: Boolean) {
        for (fileCenterBean in mDatas) {
            fileCenterBean.checked = isSelectAll
        }
        mAdapter!!.notifyDataSetChanged()
        recordSelected()
    }

    fun managing() {
        requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
    }

    /**
     * Unchecking all also empties mSelectedList and reports the not-all state before the manage
     * controls are swapped back.
     */
    fun manageFinish() {
        selectAll(false)
        requireView().findViewById<TextView>(R.id.tv_manage)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_operate_layout)?.visibility = View.GONE
        mAdapter?.notifyDataSetChanged()
    }

    private fun initData() {
        if (fid == 0) {
            fetchAllFolders()
        } else {
            fetchData()
        }
    }

    private fun fetchAllFolders() {
        showProgress()
        val param: MutableMap<String?, Any?> = HashMap()
        param["stats"] = true
        // The request runs on the io scheduler and delivers its result on the main thread; a null
        // id fails the !! check.
        disposables.add(ApiClient.apiService.getAllFolders(RequestBodyUtil.getBody(param)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ folderResult: FolderResult ->
            hideProgress()
            fid = folderResult.`var`.id!!.toInt()
            fetchData()
        }, { e: Throwable? ->
            hideProgress()
            Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
        }))
    }

    /**
     * Forward replaces any multi-selection with just this row and reuses forward(); the checked
     * flags of other rows are left as they are.
     */
    private fun showBottomDialog(position: Int) {
        val list: MutableList<DialogBean> = ArrayList()
        list.add(DialogBean("action_forward", getString(R.string.action_file_forward), R.drawable.ic_file_forward))
        list.add(DialogBean("action_from", getString(R.string.action_file_from), R.drawable.ic_file_from))
        val dialog = CustomBottomSheetDialog(activity!!)
        dialog.setData(list)
                .setOnClickListener { action: String? ->
                    when (action) {
                        "action_forward" -> {
                            mSelectedList.clear()
                            mSelectedList.add(mDatas[position])
                            forward()
                        }
                        "action_from" -> {
                            // Opens the message the attachment belongs to, using the row's id.
                            MessageActions.actionOpenMessage(activity, mDatas[position].id)
                        }
                    }
                    // Closes the sheet after any choice, including unknown actions.
                    dialog.dismiss()
                }.show()
    }

    /**
     * Does nothing when nothing is selected. Otherwise it passes the attachments to compose inside
     * a ForwardBean extra and then leaves managing mode.
     */
    private fun forward() {
        val attachments = selectedList
        if (attachments.isNotEmpty()) {
            val forwardBean = ForwardBean()
            forwardBean.selectedList = attachments
            val intent = Intent(activity, MessageCompose::class.java)
            intent.action = "action.COMPOSE"
            intent.putExtra("message_forward_list", forwardBean)
            startActivity(intent)
            fileCenterActivity?.manage(false)
        }
    }

    private fun fetchData() {
        showProgress()
        val param: MutableMap<String?, Any?> = HashMap()
        // A blank or whitespace-only query sends no filter, so the full list is requested.
        if (!TextUtils.isEmpty(searchText)) {
            val filterBean = FilterBean("", searchText)
            param["filter"] = filterBean
        }
        param["skipLockedFolders"] = true
        param["desc"] = true
        param["order"] = "date"
        // start is an item offset: with 20 rows loaded, load-more sends start 20 and asks for
        // PAGE_CAPACITY more.
        param["start"] = CURRENT_PAGE
        param["limit"] = PAGE_CAPACITY
        param["returnTotal"] = true
        listDisposable?.dispose()
        listDisposable = ApiClient.apiService.listAttachments(RequestBodyUtil.getBody(param)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ fileCenterModel: FileCenterModel ->
            if (CURRENT_PAGE == 0) {
                mDatas.clear()
                if (fileCenterModel.`var` != null) mDatas.addAll(fileCenterModel.`var`)
            } else {
                if (fileCenterModel.`var` != null) mDatas.addAll(fileCenterModel.`var`)
            }
            // The footer is cleared and load-more re-enabled on every response; an empty or null
            // page then restores the footer and turns load-more off.
            mAdapter?.removeAllFooterView()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
            if (fileCenterModel.`var` == null || fileCenterModel.`var`.isEmpty()) {
                mAdapter?.setFooterView(footerView!!)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
            }
            // The empty view is set only when the whole list is empty, not merely the latest page.
            if (mDatas.isEmpty()) {
                setEmptyLayout()
            }
            resumeSelectedData()
            mAdapter!!.notifyDataSetChanged()
        }, { e: Throwable? ->
            hideProgress()
            Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
        }) {
            hideProgress()
        }
        // Also kept in the shared disposables container alongside listDisposable.
        disposables.add(listDisposable!!)
    }

    /**
     * Receives FileCenterEvent from the event bus and reloads from the first page.
     */
    @Subscribe
    fun refreshList(fileCenterEvent: FileCenterEvent) {
        CURRENT_PAGE = 0
        initData()
    }

    /**
     * Chooses the no-results hint and icon when a search is active, otherwise the no-attachments
     * ones. Tapping the view reloads from offset 0.
     */
    private fun setEmptyLayout() {
        val emptyView = getNoDataView(requireView().findViewById(R.id.rv_list), R.layout.layout_empty)
        if (!TextUtils.isEmpty(searchText)) {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.file_center_no_search_result_hint)
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.empty_keyword_search)
        } else {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.my_attachment_empty_hint)
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.ic_empty_attachment)
        }
        emptyView.setOnClickListener(reloadClickListener)
        mAdapter!!.setEmptyView(emptyView)
    }

    private val reloadClickListener = View.OnClickListener {
        CURRENT_PAGE = 0
        initData()
    }

    /**
     * finishRefresh is called right after starting the request, so the refresh animation ends
     * before the response arrives.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        hideKeyboard(requireActivity())
        CURRENT_PAGE = 0
        initData()
        if (refreshLayout.state == RefreshState.Refreshing) refreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        hideKeyboard(requireActivity())
        // For example, with 40 rows loaded the next request starts at item 40.
        CURRENT_PAGE = mDatas.size
        initData()
        // As with refresh, the loading indicator is finished at once instead of when the page
        // arrives.
        if (refreshLayout.state == RefreshState.Loading) refreshLayout.finishLoadMore()
    }

    companion object {
        const val REQUEST_FILE_CODE = 1

        /**
         * Attaches an empty argument bundle; the fragment reads no arguments.
         */
        @JvmStatic
        fun newInstance(): AttachmentFragment {
            val fragment = AttachmentFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
