/*
 * Shows one folder of a user's network disc as a list with subfolders first and files after, and
 * lets the user search, select, delete, forward, share, print, open and upload files. Network work
 * runs on Schedulers.io, either as synchronous execute().body() calls inside an Observable.map or
 * as observable api calls, and results are delivered on the main thread. There, mDatas, the list
 * the adapter shows, is replaced or extended and the adapter is notified. mSelectedList and
 * mTempDatas are rebuilt from the checked and folderFlag fields of mDatas by recordSelected. Most
 * reload paths make the same choice: a non-empty searchText reruns search, otherwise currentPage
 * goes back to 0 and initData runs. The hosting MyNetworkDiscFolderActivity drives manage mode
 * through selectAll, managing and manageFinish, and is told about select-all changes through
 * changeMode.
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
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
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
import com.tortatix.lib.base.http.ApiService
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
import com.tortatix.module.user.filecenter.FileDownloadActivity
import com.tortatix.module.user.filecenter.adapter.FilePreviewHelper
import com.tortatix.module.user.filecenter.folder.activity.MyNetworkDiscFolderActivity
import com.tortatix.module.user.filecenter.folder.adapter.MyNetworkDiscFolderAdapter
import com.wpsdk.dfga.sdk.DfgaPlatform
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
 * Implements both SmartRefreshLayout listeners itself, so the pull-down and pull-up gestures
 * registered in initialize arrive in onRefresh and onLoadMore.
 */
class MyNetworkDiscFolderFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Inflated once in initialize and set as the adapter footer when a response brings no files,
     * marking the end of the list.
     */
    private var footerView: View? = null
    private var mAdapter: MyNetworkDiscFolderAdapter? = null

    /**
     * Trimmed text of the search box as of the last search call; an empty value means browse mode,
     * and it decides every reload path between search and initData.
     */
    private var searchText: String? = null
    /**
     * Handle of the running search, kept so that the next search call can dispose it before
     * starting another request.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Holds an item offset that is sent as start, not a page index. At 0, folders are loaded
     * together with the first files; onLoadMore sets it to the number of files already shown.
     */
    private var currentPage = 0
    /**
     * Number of files requested per listFiles call, used as limit both for the first page and for
     * later pages.
     */
    private var pageSize = 30

    /**
     * Backing list shared with the adapter; after a fetchFolder load, folders (folderFlag true)
     * come before files.
     */
    private val mDatas = ArrayList<FileCenterBean>()
    /**
     * Rebuilt by recordSelected from every non-folder entry of mDatas; it is only compared with
     * the selection count.
     */
    private var mTempDatas = ArrayList<FileCenterBean>()//暂存区（不包含文件夹）

    /**
     * Checked files, rebuilt from mDatas by recordSelected and used by multi-forward and
     * multi-delete; it is cleared after a successful file delete.
     */
    private var mSelectedList = ArrayList<FileCenterBean>()//记录已选择的文件
    /**
     * Set in initialize by casting the host activity, so the fragment must be attached to a
     * MyNetworkDiscFolderActivity.
     */
    var fileCenterActivity: MyNetworkDiscFolderActivity? = null

    /**
     * Id of the shown folder kept as a string and converted with toInt for requests;
     * fetchFirstPage overwrites it with the id the server returns.
     */
    private var fid: String? = ""
    /**
     * Filled by fetchFirstPage from the server reply and used by setEmptyLayout for the
     * empty-folder hint.
     */
    private var fName: String? = ""//当前列表对应的文件夹名称
    /**
     * Parameter map passed with the analytics event on folder clicks; nothing in this class puts
     * entries into it.
     */
    private val map: MutableMap<String, String> = HashMap()
    /**
     * Account whose api service builds every request here; initialize resolves it from the uid
     * argument or the default account.
     */
    private var mAccount: Account? = null

    private var mUid = ""
    /**
     * Created in a field initializer from this fragment; saveOnePicture uses it to store an
     * already downloaded image into the album.
     */
    private val requestPermissionWrapper = addRequestPermissionWrapper(this)

    companion object {
        @JvmStatic
        fun newInstance(fid: String?, uid: String): MyNetworkDiscFolderFragment {
            val bundle = Bundle()
            bundle.putString("k_fid", fid)
            bundle.putString("uid", uid)
            val fragment = MyNetworkDiscFolderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_my_space
    }

    override fun initialize(view: View) {
        fileCenterActivity = activity as MyNetworkDiscFolderActivity
        if (requireArguments().containsKey("k_fid")) {
            fid = requireArguments().getString("k_fid")
        }
        // A non-empty uid argument selects that account; otherwise the next block falls back to
        // the default account and its uid.
        if (arguments?.containsKey("uid")!! && !TextUtils.isEmpty(arguments?.getString("uid")!!)) {
            mUid = arguments?.getString("uid")!!
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        if (TextUtils.isEmpty(mUid)) {
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
        // Listeners are attached before mAdapter exists; they read mAdapter only when triggered,
        // which happens after it is set below.
        setListeners()
        initView()
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            SimpleDividerItemDecoration(activity,
                resources.getColor(R.color.actionBar_background),
                DensityUtil.dip2px(activity, 1f))
        )
        // The adapter holds mDatas itself, so every change to mDatas in this class is followed by
        // a notify call on the adapter.
        mAdapter = MyNetworkDiscFolderAdapter(R.layout.user_item_team_space, mDatas).apply { setUid("") }
        mAdapter?.setFrom(1)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)
        // Registers iv_more so that taps on it go to the child click listener below instead of the
        // item click listener.
        mAdapter!!.addChildClickViewIds(R.id.iv_more)
        mAdapter!!.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int ->
            if (MyNetworkDiscFolderActivity.managing) {
                if (!mDatas[i].folderFlag) {
                    mDatas[i].checked = !mDatas[i].checked
                    mAdapter!!.notifyDataSetChanged()
                    recordSelected()
                }
            } else {//点击事件，直接跳转，判断是不是文件夹类型
                clickCommonItem(i)
            }
        }
        // The more button opens the folder menu (edit, delete) or the file menu (forward, delete,
        // share), chosen by folderFlag.
        mAdapter!!.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int ->
            when (view!!.id) {
                R.id.iv_more -> {
                    if (mDatas[i].folderFlag) {//文件夹弹出的基础弹框
                        showFolderBottomDialog(i)
                    } else { //文件: 转发 || 删除 || 分享
                        showBottomDialog(i)
                    }
                }
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        // currentPage is still 0 here, so this loads folders and the first file page through
        // fetchFolder.
        initData()
    }

    /**
     * A folder opens a new folder screen for the same uid with the folder's id and name, expects a
     * result on REQUEST_PAGE_CODE and records an analytics event. A file opens the download screen
     * through itemClick.
     */
    private fun clickCommonItem(position: Int) {
        if (mDatas[position].folderFlag) {
            DfgaPlatform.getInstance().uploadEvent("mine_filecenter_grwp_myfile_click", map, 1)
            ARouter.getInstance().build("/user/myNetworkDiscActivity")
                .withString("uid", mUid)
                .withString("k_fid", mDatas[position].id)
                .withString("k_fName", mDatas[position].name)
                .navigation(activity, MyNetworkDiscFolderActivity.REQUEST_PAGE_CODE)
        } else {
            itemClick(mDatas[position])
        }
    }

    private fun setListeners() {
        // Entering manage mode: the activity switches through manage(true), the manage button
        // hides, the operate bar shows, and the rows redraw.
        requireView().findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            fileCenterActivity!!.manage(true)
            requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_operate_layout).visibility = View.VISIBLE
            mAdapter?.notifyDataSetChanged()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_forward).setOnClickListener { forward() }
        // Deletes every selected file in one request; with nothing selected the tap sends nothing.
        requireView().findViewById<LinearLayout>(R.id.ll_delete).setOnClickListener {
            val ids = ArrayList<String>()
            for (`object` in mSelectedList) {
                ids.add(`object`.id)
            }
            if (ids.isNotEmpty()) {
                deleteFiles(ids)
            }
        }
        val editText: EditText = requireView().findViewById(R.id.edit_search)
        // Every text change runs search, which disposes the previous request first, so only the
        // response to the latest text can update the list.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                search()
            }
        })
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_manage)?.visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.edit_search).hint = "搜索个人网盘文件"
    }

    /**
     * Opens the download screen for one file with the same code 17 that saveOnePicture passes to
     * the download helper, and with the current uid.
     */
    private fun itemClick(fileCenterBean: FileCenterBean) {
        FileDownloadActivity.go(requireActivity(), fileCenterBean, 17, "", mUid)
    }

    /**
     * Wraps the single row at position as a one-element attachment list for forwarding; unlike the
     * no-argument version, it does not copy partId.
     */
    private fun getSelectedList(position: Int): ArrayList<AttachmentBean> {
        val selectedList = ArrayList<AttachmentBean>()
        val bean = AttachmentBean()
        bean.name = mDatas[position].name
        bean.contentType = mDatas[position].contentType
        bean.size = mDatas[position].size
        bean._mid = mDatas[position].id
        bean.from = AttachmentBean.FROM_MY_SPACE
        selectedList.add(bean)
        return selectedList
    }

    /**
     * Converts every file in mSelectedList, in selection order, into an attachment for
     * multi-forward; an empty selection gives an empty list, and forward() then does nothing.
     */
    private fun getSelectedList(): List<AttachmentBean?> {
        val selectedList = ArrayList<AttachmentBean?>()
        val size = mSelectedList.size
        for (i in 0 until size) {
            val bean = AttachmentBean()
            bean.name = mSelectedList[i].name
            bean.contentType = mSelectedList[i].contentType
            bean.size = mSelectedList[i].size
            bean._mid = mSelectedList[i].id
            bean._part = mSelectedList[i].partId
            bean.from = AttachmentBean.FROM_MY_SPACE
            selectedList.add(bean)
        }
        return selectedList
    }

    /**
     * 校准已选择的数据
     */
    private fun recordSelected() {
        // Both lists are cleared and rebuilt from scratch, so they always mirror the current
        // checked and folderFlag values of mDatas.
        mTempDatas.clear()
        mSelectedList.clear()
        for (`object` in mDatas) {
            if (`object`.checked) {
                mSelectedList.add(`object`)
            }
            if (!`object`.folderFlag) {
                mTempDatas.add(`object`)
            }
        }
        //判断是否全选
        if (mSelectedList.size >= mTempDatas.size) {
            // Example: with 3 files and 3 checked, 3 >= 3 reports select-all. With no files at
            // all, 0 >= 0 also reports select-all.
            fileCenterActivity?.changeMode(true)
        } else {
            fileCenterActivity?.changeMode(false)
        }
        //删除、转发按钮的可用状态
        if (mSelectedList.size > 0) {
            requireView().findViewById<TextView>(R.id.tv_delete).alpha = 1f
            requireView().findViewById<ImageView>(R.id.iv_delete).alpha = 1f
            requireView().findViewById<TextView>(R.id.tv_forward).alpha = 1f
            requireView().findViewById<ImageView>(R.id.iv_forward).alpha = 1f
        } else {
            // Only the alpha changes here. The delete click listener skips an empty selection on
            // its own, and forward() skips an empty list.
            requireView().findViewById<TextView>(R.id.tv_delete).alpha = 0.3f
            requireView().findViewById<ImageView>(R.id.iv_delete).alpha = 0.3f
            requireView().findViewById<TextView>(R.id.tv_forward).alpha = 0.3f
            requireView().findViewById<ImageView>(R.id.iv_forward).alpha = 0.3f
        }
    }

    /**
     * After a reload, re-applies checked flags by testing each bean with mSelectedList.contains,
     * which depends on FileCenterBean equality; it only sets flags and never clears them.
     */
    private fun resumeSelectedData() {
        for (bean in mDatas) {
            if (mSelectedList.contains(bean)) {
                bean.checked = true
            }
        }
    }

    /**
     * An empty search text falls back to initData, now at offset 0; otherwise searchFiles runs.
     * currentPage is reset first, so the result replaces the rows instead of appending to them.
     */
    private fun search() {
        searchText = requireView().findViewById<EditText>(R.id.edit_search).text.toString().trim()
        currentPage = 0
        // Disposing the previous search keeps an earlier, slower response from overwriting the
        // rows of a newer one.
        searchDisposable?.dispose()
        if (!TextUtils.isEmpty(searchText)) {
            searchFiles(searchText)
        } else {
            initData()
        }
    }

    private fun searchFiles(keyWord: String?) {
        val call: Observable<FileCenterModel?> = Observable.just("" as String?)
            .map<FileCenterModel?> {
                // Runs on the io thread in two steps. The search asks recursively below fid for
                // names or memos containing the keyword, at most 500 matches from offset 0, and
                // returns only ids; the second call turns those ids into full file records.
                val map = HashMap<String, Any?>()
                // fid goes through toInt, so a non-numeric fid throws inside map and ends in the
                // error callback's toast.
                map["fid"] = fid?.toInt()
                map["recursive"] = true
                map["limit"] = 500
                map["operator"] = "or"
                map["start"] = 0
                val conditions: MutableList<CondictionBean> = ArrayList()
                conditions.add(CondictionBean("name", "contains", keyWord, true))
                conditions.add(CondictionBean("memo", "contains", keyWord, true))

                map["condictions"] = conditions.toTypedArray()

                val result = ApiClient.createApiService(mAccount).searchFilesCall(RequestBodyUtil.getBody(map)).execute().body()
                // In RxJava 3, a null returned from map is signalled as an error. So a failed
                // search, a missing id list or a null body from the second call all end in the
                // error toast, not in the success branch.
                if (result == null || !result.isOk) {
                    return@map null
                } else {
                    val map2 = HashMap<String, Any>()
                    if (result.`var` != null) {
                        map2["ids"] = result.`var`!!.toTypedArray()
                        return@map ApiClient.createApiService(mAccount).getFileInfosCall(RequestBodyUtil.getBody(map2)).execute().body()
                    } else {
                        return@map null
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        // On the main thread a successful result replaces mDatas, because currentPage is 0 after
        // every search call. When no files come back, it shows the end footer and disables
        // load-more, then restores checked flags.
        searchDisposable = call.subscribe({ t ->
            if (t != null && t.isOk) {
                if (t.`var` != null) {
                    if (currentPage == 0) {
                        mDatas.clear()
                    }
                    mDatas.addAll(t.`var`!!)
                }
                mAdapter?.removeAllFooterView()

                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                if (t.`var` == null || t.`var`!!.isEmpty()) {
                    mAdapter?.setFooterView(footerView!!)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                }
                if (mDatas.isEmpty()) {
                    setEmptyLayout()
                }
                resumeSelectedData()
                mAdapter!!.notifyDataSetChanged()
            }
        }, { t ->
            Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show()
        }
        )
        // Added to mCompositeSubscription alongside the fragment's other requests, besides being
        // kept in searchDisposable for the next search.
        mCompositeSubscription.add(searchDisposable!!)
    }

    /**
     * Public reload for the host. It runs initData with whatever currentPage holds, so a non-zero
     * offset fetches a file page instead of the folders.
     */
    fun refresh() {
        initData()
    }

    /**
     * Sets checked on every file to mode and leaves folders as they are, then redraws and
     * recomputes the selection; manageFinish calls it with false to clear all checks.
     */
    fun selectAll(mode: Boolean) {
        for (bean in mDatas) {
            if (!bean.folderFlag) {
                bean.checked = mode
            }
        }
        mAdapter?.notifyDataSetChanged()
        recordSelected()
    }

    /**
     * Hides only the manage button; the operate bar is not touched here.
     */
    fun managing() {
        requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
    }

    /**
     * Clears all checks through selectAll(false) before restoring the manage button and hiding the
     * operate bar.
     */
    fun manageFinish() {
        selectAll(false)
        requireView().findViewById<TextView>(R.id.tv_manage)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_operate_layout)?.visibility = View.GONE
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * At offset 0, folders are reloaded together with the first files through fetchFolder; any
     * other offset appends only the next file page through fetchData.
     */
    private fun initData() {
        if (currentPage == 0) {
            fetchFolder()
        } else {
            fetchData()
        }
    }

    /**
     * 获取文件夹和第一页的文件数据
     */
    private fun fetchFolder() {
        // Collects rows into a local list on the io thread and swaps them into mDatas only when
        // fetchFirstPage returns true. A false result or an error leaves the current rows and
        // selection untouched, and the loading indicator hides either way.
        showLoading()
        val datas = ArrayList<FileCenterBean>()
        mCompositeSubscription.add(Observable.just("" as String?)
            .map<Boolean> { fetchFirstPage(datas) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ t ->
                if (t) {
                    mDatas.clear()
                    mDatas.addAll(datas)
                    mAdapter?.removeAllFooterView()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    resumeSelectedData()
                    // recordSelected runs after resumeSelectedData, so the select-all state and
                    // button alpha reflect the restored flags.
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
     * Blocking; fetchFolder calls it on the io thread. It asks for the folder with stats, then
     * lists that folder's files, and fills datas with folders first and files after. It returns
     * false when either call fails, and datas may then already hold folders, which the caller
     * discards.
     */
    private fun fetchFirstPage(datas: ArrayList<FileCenterBean>): Boolean {
        val map = HashMap<String, Any?>()
        map["stats"] = true
        // With an empty fid the key is left out, and the folder the server returns becomes the
        // current one through the assignments below.
        if (!TextUtils.isEmpty(fid)) {
            map["fid"] = fid?.toInt()
        }
        val result = ApiClient.createApiService(mAccount).getAllFileFoldersCall(RequestBodyUtil.getBody(map)).execute().body()

        if (result == null || !result.isOk) {
            return false
        } else {
            // The returned id and name replace fid and fName, which later paging, search, upload
            // and the empty hint all use.
            fid = result.`var`!!.id
            fName = result.`var`!!.name
            //更新文件夹
            // Folders are flagged and placed first, and the files page is appended after them.
            // Offsets and the select-all check both rely on the folder flag.
            if (result.`var` != null && result.`var`!!.children != null) {
                for (bean in result.`var`!!.children) {
                    bean.folderFlag = true
                }
                datas.addAll(result.`var`!!.children)
            }
            //访问文件列表
            val map2 = HashMap<String, Any?>()
            map2["fid"] = fid?.toInt()
            // start is currentPage, which is always 0 on this path because initData calls
            // fetchFolder only at offset 0.
            map2["start"] = currentPage
            map2["desc"] = true
            map2["limit"] = pageSize
            val model = ApiClient.createApiService(mAccount).listFilesCall(RequestBodyUtil.getBody(map2)).execute().body()

            return if (model == null || !model.isOk) {
                false
            } else {
                //更新文件
                if (model.`var` != null) {
                    datas.addAll(model.`var`!!)
                }
                true
            }
        }
    }

    /**
     * 点击一条后，展示列表
     */
    private fun showFolderBottomDialog(position: Int) {
        // Folder menu with edit and delete. Delete sends the id as an Int; a non-numeric id is
        // caught and no request goes out. Edit hands the folder's name and id to the activity's
        // openFolderActivity. The dialog is dismissed after any action.
        val list = ArrayList<DialogBean>()
        list.add(DialogBean("action_edit", getString(R.string.action_file_edit), R.drawable.icon_tag_edit))
        list.add(DialogBean("action_delete", getString(R.string.action_file_delete), R.drawable.ic_dialog_delete, "#F56262"))
        val dialog = activity?.let { CustomBottomSheetDialog(it) }
        dialog!!.setData(list).setOnClickListener { action: String? ->
            if (action == "action_delete") {
                val ids: ArrayList<Int> = ArrayList()
                try {
                    ids.add(mDatas[position].id.toInt())
                    deleteFolder(ids)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            } else if (action == "action_edit") {
                fileCenterActivity?.openFolderActivity(mDatas[position].name, mDatas[position].id)
            }
            dialog.dismiss()
        }.show()
    }

    /**
     * 点击一条后，展示列表
     */
    private fun showBottomDialog(position: Int) {
        // File menu: delete sends a one-id request, share opens showShareDialog, and forward opens
        // mail compose with this file. An unknown action only dismisses the menu.
        val list = ArrayList<DialogBean>()
        list.add(DialogBean("action_forward", getString(R.string.action_file_forward), R.drawable.ic_file_forward))
        list.add(DialogBean("action_delete", getString(R.string.action_file_delete), R.drawable.ic_delete))
        list.add(DialogBean("action_share", getString(R.string.action_file_share), R.drawable.ic_dialog_share))
        val dialog = activity?.let { CustomBottomSheetDialog(it) }
        dialog!!.setData(list).setOnClickListener { action: String? ->
            when (action) {
                "action_delete" -> {
                    val ids: ArrayList<String> = ArrayList()
                    ids.add(mDatas[position].id)
                    deleteFiles(ids)
                }
                "action_share" -> {
                    showShareDialog(position)
                }
                "action_forward" -> {
                    forward(position)
                }
            }
            dialog.dismiss()
        }.show()
    }

    /**
     * Images get a save-to-album entry and all other files an open-with entry, chosen from the
     * file name. Each handler captures the row's bean or position at the time the dialog is built.
     */
    private fun showShareDialog(position: Int) {
        val fileInfo = mDatas[position]
        val list = ArrayList<DialogBean>()
        list.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
        list.add(DialogBean("qq", "QQ好友", R.drawable.ic_share_qq))

        val dialog = context?.let { AttachmentDownloadShareDialog(it) }

        //图片可保存到相册，其他文件可用其他应用打开
        val isImage = FilePreviewHelper.isImage(fileInfo.name)
        dialog?.showSavePic(isImage)
        dialog?.showOpenWithOthers(!isImage)
        if (dialog!!.isShowing) return //防止重复点击弹出两个

        // Only the weixin entry shares; any other platform shows a not-supported toast.
        dialog.setData(list).setOnItemClickListener { platform: String? ->
            if (platform == "weixin") {
                shareWX(fileInfo)
            } else {
                showToast("QQ暂不支持文件分享")
            }
            dialog.dismiss()
        }
        dialog.setOnForwardListener(View.OnClickListener {
            forward(position)
            dialog.dismiss()
        })
        dialog.setOnPrintListener(View.OnClickListener {
            printFile(fileInfo)
            dialog.dismiss()
        })
        dialog.setOnOpenListener(View.OnClickListener {
            previewFile(fileInfo)
            dialog.dismiss()
        })
        dialog.setOnSavePicListener(View.OnClickListener {
            saveOnePicture(fileInfo)
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Without a local copy, it hands download and save to FilePreviewHelper.downloadAndSavePic
     * with the account; with one, it saves that file to the album through the permission wrapper.
     */
    private fun saveOnePicture(fileInfo: FileCenterBean) {
        if (!AttachmentUtils.fileExist(mContext, fileInfo.name)) {
            showToast("正在努力下载中,请稍候...")
            FilePreviewHelper.downloadAndSavePic(mContext, 17, fileInfo, "", mAccount)
        } else {
            val file = AttachmentUtils.makeAttachmentFile(mContext, fileInfo.name)
            requestPermissionWrapper.savePhoto2Album(file.absolutePath)
        }
    }

    /**
     * Shares only a copy that already sits in externalCacheDir under the file's name. The limit is
     * checked on the size field: 10 * 1024 * 1024 = 10485760 bytes, so a file of exactly 10485760
     * bytes still passes.
     */
    private fun shareWX(fileInfo: FileCenterBean) {
        val file = File(requireContext().externalCacheDir, fileInfo.name)
        when {
            !file.exists() -> {
                showToast("请下载文件后再分享")
            }
            fileInfo.size > 10 * 1024 * 1024 -> {
                showToast("附件超出限制，请使用其他应用打开")
            }
            else -> {
                ShareUtils.shareWeixinWithFile(mContext, file.absolutePath, fileInfo.name)
            }
        }
    }

    /**
     * Passes the cached copy to ShareUtils.shareFileWithSystem as a Uri parsed from the plain
     * path; without a cached copy, it only shows a toast.
     */
    private fun printFile(fileInfo: FileCenterBean) {
        val file = File(mContext?.externalCacheDir, fileInfo.name)
        if (!file.exists()) {
            showToast("请下载文件后再打印")
        } else {
            ShareUtils.shareFileWithSystem(activity, Uri.parse(file.absolutePath))
        }
    }

    /**
     * Opens the cached copy with an ACTION_VIEW intent typed by its MIME type. Any exception, such
     * as no app handling the type, shows a toast naming the file.
     */
    private fun previewFile(fileInfo: FileCenterBean) {
        try {
            val file = File(mContext.externalCacheDir, fileInfo.name)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.setDataAndType(FileUtil.getUri(mContext, intent, file), FileUtil.getMimeType(file.absolutePath))
            mContext.startActivity(intent)
        } catch (e: Exception) {
            val message = mContext.getString(R.string.message_view_no_viewer, fileInfo.name)
            showToast(message)
            e.printStackTrace()
        }
    }


    /**
     * Forwards one row: WindowUtils.fromPage is set to 105 before routing to mail compose. The
     * route gets the uid and the attachment list as a Serializable extra.
     */
    private fun forward(position: Int) {
        //先将数据转换为附件
        val selectedList = getSelectedList(position)
        if (selectedList.isNotEmpty()) {
            //添加转发标记
            WindowUtils.fromPage = 105
            ARouter.getInstance().build("/mail/composeMessageActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withString("k_uid", mUid)
                .apply { withSerializable("msg_forward_filecenter", selectedList as Serializable) }
                .navigation(activity)
        }

    }


    /**
     * Same routing as the single-row version, but with every selected file, including its partId.
     */
    private fun forward() {
        val selectedList = getSelectedList()
        if (selectedList.isNotEmpty()) {
            //添加转发标记
            WindowUtils.fromPage = 105
            ARouter.getInstance().build("/mail/composeMessageActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withString("k_uid", mUid)
                .apply { withSerializable("msg_forward_filecenter", selectedList as Serializable) }
                .navigation(activity)
        }
    }


    /**
     * Ids go out as a list of Int. When the result is ok, the list reloads from offset 0
     * regardless of searchText. On failure, the server message is shown, or a fallback toast when
     * the message is empty.
     */
    private fun deleteFolder(ids: List<Int>) {
        val map = LinkedHashMap<String, Any>()
        map["ids"] = ids
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).deleteNetDiscFolders(RequestBodyUtil.getBody(map))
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
                        currentPage = 0
                        initData()
                    }
                }
            }))
    }


    /**
     * Ids go out as an array under ids. On success, the selection is cleared and the list reloads
     * through search or initData depending on searchText; a result that is not ok changes nothing.
     */
    private fun deleteFiles(ids: ArrayList<String>) {
        val map = HashMap<String, Any>()
        map["ids"] = ids.toArray()
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).deleteFiles(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<DeleteFileResult?>() {
                override fun onFailure(e: CustomException?) {
                    showToast(e?.msg?.takeIf { it.isNotEmpty() } ?: "删除文件失败，请稍后再试")
                }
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
            }))
    }

    /**
     * Appends the next file page while paging, with start set to the offset chosen by onLoadMore.
     * The footer is removed on every response and set again only when the page is empty, in which
     * case load-more is also turned off.
     */
    private fun fetchData() {
        val map = HashMap<String, Any?>()
        map["fid"] = fid?.toInt()
        map["start"] = currentPage
        map["desc"] = true
        map["limit"] = pageSize
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).listFiles(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<FileCenterModel?>() {
                // A failed page only shows a toast; currentPage keeps the offset that was
                // requested.
                override fun onFailure(e: CustomException?) {
                    Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                }
                override fun onSuccess(result: FileCenterModel?) {
                    if (result != null) {
                        if (currentPage == 0) {
                            mDatas.clear()
                        }
                        if (result.`var` != null) {
                            mDatas.addAll(result.`var`!!)
                        }
                        mAdapter?.removeAllFooterView()

                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                        if (result.`var` == null || result.`var`!!.isEmpty()) {
                            mAdapter?.setFooterView(footerView!!)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                        }

                        if (mDatas.isEmpty()) {
                            setEmptyLayout()
                        }
                        resumeSelectedData()
                        recordSelected()
                        mAdapter!!.notifyDataSetChanged()
                    }
                }
            }))
    }

    /**
     * Tapping the empty view retries the same way a pull-down refresh does.
     */
    private val reloadClickListener: View.OnClickListener = View.OnClickListener {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            currentPage = 0
            initData()
        }
    }

    /**
     * Hint priority: an active search first, then a known folder name, then the generic empty
     * hint. The view retries on tap and becomes the adapter's empty view.
     */
    private fun setEmptyLayout() {
        val view: View = getNoDataView(requireView().findViewById<RecyclerView>(R.id.rv_list), R.layout.base_layout_empty)
        if (!TextUtils.isEmpty(searchText)) {
            view.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.file_center_no_search_result_hint)
            view.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.empty_keyword_search)
        } else if (!TextUtils.isEmpty(fName)) {
            view.findViewById<TextView>(R.id.tv_empty_hint)?.text = getString(R.string.folder_no_file, fName)
            view.findViewById<ImageView>(R.id.iv_empty_icon)?.setImageResource(R.drawable.ic_file_empty)
        } else {
            view.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.my_spcace_empty_hint)
            view.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.ic_file_empty)
        }
        view.setOnClickListener(reloadClickListener)
        mAdapter!!.setEmptyView(view)
    }

    /**
     * 上传文件
     */
    fun uploadFile(file: File) {
        // File.length() is 0 for an empty file and also for a missing one, so both are ignored.
        if (file.length() <= 0) return
        //已有上传中的头部时，不允许再次上传
        if (mAdapter!!.hasHeaderLayout()) {
            Toast.makeText(activity, "不支持同时上传多个文件", Toast.LENGTH_SHORT).show()
            return
        }
        // The list header is the single upload slot. It is set here and removed on success, on
        // failure, or when the progress view is tapped; a tap also cancels the request registered
        // in RxApiManager under that view.
        val uploadView = LayoutInflater.from(activity).inflate(R.layout.base_layout_upload, null)
        mAdapter!!.removeAllHeaderView()
        mAdapter!!.setHeaderView(uploadView)
        requireView().findViewById<RecyclerView>(R.id.rv_list).smoothScrollToPosition(0)
        val iv_avatar = uploadView.findViewById<ImageView>(R.id.iv_avatar)
        val tv_upload_title = uploadView.findViewById<TextView>(R.id.tv_upload_title)
        val tv_upload_size = uploadView.findViewById<TextView>(R.id.tv_upload_size)
        val upload_view = uploadView.findViewById<UploadProgressView>(R.id.upload_view)
        upload_view.setOnClickListener {
            RxApiManager.get().cancel(upload_view)
            mAdapter!!.removeAllHeaderView()
        }
        iv_avatar.setImageResource(FileUtil.getFileIconResID(file.name, ""))
        tv_upload_title.text = file.name
        tv_upload_size.text = CommonUtils.getFormatSize(file.length())
        // The empty view is removed so the upload header shows even in a list that had no rows.
        if (mAdapter!!.hasEmptyView()) {
            mAdapter!!.removeEmptyView()
        }

        // doUpload runs on the io thread. Its returned result reaches onSuccess, where isOk picks
        // either a reload plus success toast or the result's error message.
        val subscribe: Disposable = Observable.just("" as String?)
            .map { s -> doUpload(file, upload_view) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<FileUploadResult>() {
                override fun onFailure(e: CustomException?) {
                    mAdapter!!.removeAllHeaderView()
                    RxApiManager.get().cancel(upload_view)
                    Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(result: FileUploadResult) {
                    if (result.isOk) {
                        // search() reloads the list: with no search text it goes through initData
                        // at offset 0, otherwise it reruns the search, so the new file can appear.
                        search()
                        Toast.makeText(activity, getString(R.string.common_upload_success), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(activity, result.errorMessage, Toast.LENGTH_SHORT).show()
                    }
                    mAdapter!!.removeAllHeaderView()
                    RxApiManager.get().cancel(upload_view)
                }
            })
        mCompositeSubscription.add(subscribe)
        // Registered under upload_view, so a tap on the progress view cancels exactly this
        // subscription.
        RxApiManager.get().add(upload_view, subscribe)
    }

    /**
     * Three blocking calls in order. prepare announces name, size and MIME type under a compose id
     * built from fid; directData sends the bytes as a multipart part with progress;
     * moveToNetFolder moves the uploaded attachment into the folder. code becomes S_OK only when
     * all three succeed, an overflow reply from prepare gives FA_OVERFLOW with its reason, and any
     * other failure returns the object without setting code.
     */
    private fun doUpload(file: File, uploadProgressView: UploadProgressView): FileUploadResult {
        val fileUploadResult = FileUploadResult()
        val service: ApiService = ApiClient.createApiService(mAccount)
        //准备文件上传
        val map1 = HashMap<String, Any>()
        map1["attachmentId"] = -1
        map1["composeId"] = "c:nf:$fid"
        val mimeType = FileUtil.getMimeType(file.absolutePath)
        map1["contentType"] = mimeType
        map1["inlined"] = false
        map1["size"] = file.length()
        map1["fileName"] = file.name
        val result = service.prepareCall(RequestBodyUtil.getBody(map1)).execute().body()

        if (result != null && result.isOk) {
            // The whole file is read into memory before it is sent.
            val requestFile = file.readBytes().toRequestBody("application/octet-stream".toMediaType())
            //添加进度回调
            val countingRequestBody = CountingRequestBody(requestFile, file) { bytesWritten, contentLength ->
                Log.w("upload", "==>$bytesWritten==>$contentLength")
                // Percent is bytesWritten * 100 / contentLength; for example, 512 of 2048 bytes gives
                // 25. uploadFile returns early on zero-length files, so contentLength is not zero
                // here.
                uploadProgressView.setProgress((bytesWritten * 100 / contentLength).toInt())
            }
            // The part is named files with an empty file name. map2 carries the attachment id from
            // prepare and offset 0, so the file goes out in one request.
            val body = MultipartBody.Part.createFormData("files", "", countingRequestBody)
            //开始上传
            val map2 = HashMap<String, Any>()
            map2["attachmentId"] = result.`var`!!.attachmentId
            map2["offset"] = 0
            map2["composeId"] = "c:nf:$fid"
            val result2 = service.directDataCall(body, map2).execute().body()
            if (result2 != null && result2.isOk) {
                //转移到网盘
                val map3 = HashMap<String, Any>()
                map3["attachmentId"] = result2.`var`!!.attachmentId
                map3["composeId"] = "c:nf:$fid"
                val result3 = service.moveToNetFolderCall(RequestBodyUtil.getBody(map3)).execute().body()
                if (result3 != null && result3.isOk) {
                    fileUploadResult.code = "S_OK"
                }
            }
        } else if (result != null && result.isOverFlow) {
            fileUploadResult.code = "FA_OVERFLOW"
            fileUploadResult.overflowReason = result.overflowReason
        }
        return fileUploadResult
    }


    /**
     * RxBus handler: any FileCenterEvent reloads the list the same way as a pull-down refresh.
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
     * finishRefresh runs right away, before the asynchronous reload returns. The pull-down
     * indicator closes at once, while fetchFolder shows its own loading indicator.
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
     * With a search active, this reruns the search from offset 0 instead of paging. Otherwise the
     * offset becomes the number of files already shown, and the loading indicator is closed at
     * once.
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
     * Counts only non-folder rows, because the file list offset does not include folders. Example:
     * 4 folders and 30 files give 30, so fetchData asks for start 30 with limit 30.
     */
    private fun getCurrentPage(): Int {
        var result = 0
        for (fileCenterBean in mDatas) {
            if (!fileCenterBean.folderFlag) {
                result++
            }
        }
        return result
    }
}
