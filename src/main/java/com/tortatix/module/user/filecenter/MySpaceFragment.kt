/*
 * Shows one account's personal cloud folder as a list of subfolders and files, and lets the user
 * open, select, search, forward, share, delete and upload entries. The arguments give the folder
 * id and account uid, and initialize builds the list before loading the first page. The first page
 * (currentPage 0) makes blocking folder and file calls on an io thread. Later pages use an async
 * listing whose start offset is the number of file rows already loaded. Typing replaces the list
 * with a name-or-memo search, and most reload triggers re-run either the search or the first-page
 * load depending on searchText. Checked rows are kept in MySpaceFolderActivity.selectList, which
 * outlives each reload.
 */
package com.tortatix.module.user.filecenter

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
import com.hwangjr.rxbus.RxBus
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
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.lib.base.widget.UploadProgressView
import com.tortatix.module.user.R
import com.tortatix.module.user.filecenter.adapter.FilePreviewHelper
import com.tortatix.module.user.filecenter.adapter.MySpaceAdapter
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

class MySpaceFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Sent as "limit" on every file listing request, so one page holds at most 30 files.
     */
    private var pageSize: Int = 30

    /**
     * Zero means the next initData call loads folders plus the first files. Any other value is the
     * listing "start" offset, taken from getCurrentPage. For example, with 4 folders and 30 files
     * loaded, the next load-more sends start 30.
     */
    private var currentPage: Int = 0

    private var mAdapter: MySpaceAdapter? = null

    /**
     * Account whose API service handles every request in this class, resolved in initialize from
     * the uid argument or the default account.
     */
    private var mAccount: Account? = null

    /**
     * Backing list handed to mAdapter by reference, so changing it and then calling
     * notifyDataSetChanged redraws the rows. After a first-page load, folders (folderFlag true)
     * come before files.
     */
    private val mDatas: ArrayList<FileCenterBean> = ArrayList()

    /**
     * Folder id kept as a string and converted with toInt for each request. When it is empty,
     * fetchFirstPage omits it, and the folder id returned by the server then overwrites it.
     */
    private var fid: String? = ""

    /**
     * Name of the folder reported by the server, used only in the empty-list hint.
     */
    private var fName: String? = ""
    /**
     * Passed as the parameter map of the folder-click analytics event; nothing in this class puts
     * entries into it.
     */
    private val map: MutableMap<String,String> = HashMap();
    /**
     * Uid of the account in use, passed on to the folder, download and compose screens.
     */
    private var mUid: String = ""
    /**
     * Inflated once in initialize and reused as the "no more" footer whenever a page or search
     * returns nothing.
     */
    private var footerView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_my_space
    }


    companion object {
        /**
         * Stores the folder id under "k_fid" and the uid under "uid". A null or empty uid makes
         * initialize fall back to the default account.
         */
        @JvmStatic
        fun newInstance(
            fid: String?,
            uid: String?
        ): MySpaceFragment {
            val bundle = Bundle()
            bundle.putString("k_fid", fid)
            bundle.putString("uid", uid)
            val fragment = MySpaceFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Resolves the account first, because every later request builds its API service from
     * mAccount. Views are reached through requireView, so this must run after the view exists.
     * initData is called last so the adapter and mDatas are in place before results arrive.
     */
    override fun initialize(view: View) {
        if (requireArguments().containsKey("k_fid")) {
            fid = requireArguments().getString("k_fid")
        }
        if(arguments?.containsKey("uid")!!){
            val uid:String = arguments?.getString("uid")!!
            if(!TextUtils.isEmpty(uid)){
                mUid = uid
                mAccount = AccountStore.getAccountByUid(mUid)
            }
        }
        //mUid为空时使用默认账户
        if(TextUtils.isEmpty(mUid)){
            // Covers both a missing and an empty uid argument, so mUid and mAccount are never left
            // unset after this block.
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }

        // The text watcher registered here fires only on later edits, by which time mAdapter has
        // been created below.
        setListeners()
        initView()

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(SimpleDividerItemDecoration(activity,resources.getColor(R.color.actionBar_background),DensityUtil.dip2px(activity,1f)))
        mAdapter =
            MySpaceAdapter(
                R.layout.user_item_team_space,
                mDatas
            )
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        // Inflated without a parent; it is attached later as the adapter footer.
        footerView = LayoutInflater.from(activity).inflate(R.layout.footer_view_no_more, null)
        // Only taps on iv_more reach the child-click listener below.
        mAdapter!!.addChildClickViewIds(R.id.iv_more)

        // Folder rows open the folder screen with the uid, folder id and name, using request code
        // 4. File rows go to itemClick, which either toggles selection or opens the download
        // screen.
        mAdapter!!.setOnItemClickListener { _, _, position ->
            if (mDatas[position].folderFlag) {
                DfgaPlatform.getInstance().uploadEvent("mine_filecenter_grwp_myfile_click",map, 1);
                ARouter.getInstance().build("/user/mySpaceFolderActivity")
                    .withString("uid",mUid)
                    .withString("k_fid", mDatas[position].id)
                    .withString("k_fName", mDatas[position].name).navigation(
                    activity,
                    4
                )
            } else {
                itemClick(mDatas[position])
            }
        }
        // The action sheet acts on the row at this position in mDatas.
        mAdapter!!.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_more) {
                showBottomDialog(position)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        // currentPage is still 0 here, so this goes to fetchFolder.
        initData()
    }

    /**
     * Last trimmed query from the search box. While it is non-empty, refresh, load-more, the
     * empty-view tap, delete and bus events all re-run search instead of the folder load.
     */
    private var searchText: String? = null
    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tv_manage).setOnClickListener {
                requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_operate_layout).visibility = View.VISIBLE
                mAdapter?.notifyDataSetChanged()
            }

        val editText = requireView().findViewById<EditText>(R.id.edit_search)
        // Every edit, including clearing the box, runs search. An empty query falls back to
        // reloading the folder.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                search()
            }
        })
    }

    fun managing() {
        requireView().findViewById<TextView>(R.id.tv_manage).visibility = View.GONE
    }

    /**
     * Unchecks every loaded row and brings back the manage button.
     * MySpaceFolderActivity.selectList is not touched here.
     */
    fun manageFinish() {
        selectAll(false)
        requireView().findViewById<TextView>(R.id.tv_manage)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_operate_layout)?.visibility = View.GONE
        mAdapter?.notifyDataSetChanged()
    }

    private fun initView() {
        requireView().findViewById<EditText>(R.id.edit_search).hint = "搜索个人网盘文件"
    }

    /**
     * Selection mode is read from the static flag on MySpaceFolderActivity. In that mode the row's
     * checked state flips and is mirrored into the shared list. Otherwise the file opens in
     * FileDownloadActivity with code 17, an empty string and the uid.
     */
    private fun itemClick(fileCenterBean: FileCenterBean) {
        if (MySpaceFolderActivity.selectFlag) {
            fileCenterBean.checked = !fileCenterBean!!.checked
            mAdapter?.notifyDataSetChanged()
            updateSelectList(fileCenterBean)
        } else {

            FileDownloadActivity.go(requireActivity(), fileCenterBean,
                17,"",mUid)

        }
    }

    /**
     * 保存和移除选择列表
     */
    private fun updateSelectList(fileCenterBean: FileCenterBean) {
        // The contains checks keep duplicates out of selectList. Matching uses List.contains, so
        // it depends on how FileCenterBean defines equality. The event is posted after every
        // toggle, whether or not the list changed.
        if (fileCenterBean.checked) {
            //user_list_item被选中
            if (!MySpaceFolderActivity.selectList.contains(fileCenterBean)) {
                MySpaceFolderActivity.selectList.add(fileCenterBean)
            }
        } else {
            //user_list_item取消选中
            if (MySpaceFolderActivity.selectList.contains(fileCenterBean)) {
                MySpaceFolderActivity.selectList.remove(fileCenterBean)
            }
        }
        RxBus.get().post(SelectListUpdatedEvent())
    }

    /**
     * Builds a one-element list from the row at position, tagged FROM_MY_SPACE. The file id goes
     * into _mid and a missing size becomes 0.
     */
    fun getSelectedList(position: Int): ArrayList<AttachmentBean> {
        val list: ArrayList<AttachmentBean> = ArrayList()
            AttachmentBean().apply {
                name = mDatas[position]?.name
                contentType = mDatas[position]?.contentType
                size = mDatas[position]?.size ?: 0
                _mid = mDatas[position]?.id
                from = AttachmentBean.FROM_MY_SPACE
                list.add(this)
            }
        return list
    }

    /**
     * 刷新后，已选中的项应该被标记起来
     */
    private fun resumeSelectedData() {
        // Only sets checked to true. Rows not found in selectList keep whatever flag they arrived
        // with.
        mDatas?.forEach {
            if (MySpaceFolderActivity.selectList.contains(it)) {
                it.checked = true
            }
        }
    }

    /**
     * Setting currentPage to 0 makes searchFiles replace mDatas rather than append to it. An empty
     * query routes to initData, which then loads the folder again.
     */
    private fun search() {
        val text = requireView().findViewById<EditText>(R.id.edit_search).text.toString().trim()
        searchText = text
        currentPage = 0
        if (!TextUtils.isEmpty(text)) {
            searchFiles(text)
        } else {

            initData()
        }
    }

    /**
     * Runs on an io thread and blocks on two calls. The search returns matching ids, and
     * getFileInfos turns them into file rows. It returns null when the search fails or returns no
     * id list.
     */
    private fun doSearch(keyWord: String): FileCenterModel? {
        //在fid下搜索
        val map = HashMap<String, Any?>()
        map["fid"] = fid?.toInt()
        //是否匹配子文件夹下的文件
        map["recursive"] = true
        //最大返回的匹配文件数量
        map["limit"] = 500
        // With the name and memo conditions below, a file matches if either field contains the
        // keyword.
        map["operator"] = "or"

        // Results always start at the first match, so one search returns at most the 500-entry
        // limit in a single batch.
        map["start"] = 0
        //查询的范围
        val list: ArrayList<CondictionBean> = ArrayList()
        //按照名称
        val condition: CondictionBean =
            CondictionBean("name", "contains", keyWord, true)
        list.add(condition)
        //按照描述
        val conditionBean: CondictionBean =
            CondictionBean("memo", "contains", keyWord, true)
        list.add(conditionBean)
        map["condictions"] = list.toTypedArray<CondictionBean>()

        val apiService = ApiClient.createApiService(mAccount)
        // execute() is synchronous, so this must not run on the main thread. It is called only
        // from the io-scheduled map in searchFiles.
        val response = apiService.searchFilesCall(RequestBodyUtil.getBody(map)).execute().body()
        if (response?.isOk == true) {
            val m = HashMap<String, Any?>()
            response.`var`?.let {
                m["ids"] = it.toTypedArray()
                return ApiClient.createApiService(mAccount).getFileInfosCall(RequestBodyUtil.getBody(m)).execute()
                    .body()
            }
        }

        return null
    }

    /**
     * Holds the running search so that each new keystroke disposes it. A slower, older query then
     * cannot overwrite a newer query's results.
     */
    private var searchDisposable: Disposable? = null

    private fun searchFiles(keyWord: String) {
        searchDisposable?.dispose()
        // subscribeOn(io) runs doSearch off the main thread, and observeOn(main) moves the list
        // updates back to it. In RxJava 3 a null returned from map becomes an error, so a failed
        // search ends in the toast branch.
        val disposable = Observable.just("").map { doSearch(keyWord) }.observeOn(
            AndroidSchedulers.mainThread()
        ).subscribeOn(Schedulers.io()).subscribe({ result ->
            if (result?.isOk == true) {
                val list: MutableList<FileCenterBean>? = result.`var`
                if (list != null) {
                    // search() always resets currentPage to 0 first, so results replace the
                    // current list.
                    if (currentPage == 0) {
                        mDatas.clear()
                    }
                    mDatas.addAll(list)
                }
                mAdapter?.removeAllFooterView()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                // An empty result shows the "no more" footer and disables load-more. Otherwise
                // load-more stays enabled from the line above.
                if (list.isNullOrEmpty()) {
                    mAdapter?.setFooterView(footerView!!)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                }
                if (mDatas.isEmpty()) {
                    // searchText is non-empty on this path, so setEmptyLayout picks the "no search
                    // result" hint.
                    setEmptyLayout()
                }
                resumeSelectedData()
                mAdapter!!.notifyDataSetChanged()
            }
        }, {
            Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show()
        })
        searchDisposable = disposable
        mCompositeSubscription.add(disposable)
    }

    /**
     * @param mode true: 全选； false：取消全选
     */
    fun selectAll(mode: Boolean) {
        mDatas?.forEach {
            it.checked = mode
        }
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Page 0 goes to the blocking folder-plus-files load. Any other value appends the next file
     * page asynchronously.
     */
    private fun initData() {
        if (currentPage == 0) {
            fetchFolder()
        } else {
            fetchData()
        }
    }

    /**
     * Results are collected in a local list on the io thread. mDatas is replaced on the main
     * thread only when fetchFirstPage returns true, so a failure keeps the old rows. The loading
     * indicator is hidden on success, on false and on error.
     */
    private fun fetchFolder() {
        showLoading()
        val datas = ArrayList<FileCenterBean>()
        mCompositeSubscription.add(Observable.just("").map { fetchFirstPage(datas) }.observeOn(
            AndroidSchedulers.mainThread()
        ).subscribeOn(Schedulers.io()).subscribe({
            if (it) {
                mDatas.clear()
                mDatas.addAll(datas)
                mAdapter?.removeAllFooterView()
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                resumeSelectedData()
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
     * Blocking, and called only from the io-scheduled map in fetchFolder. The folder call (with
     * stats true, and fid only when set) replaces fid and fName with the server's folder, so later
     * pages and uploads target that folder. Returns true only when both calls succeed. For
     * example, 3 subfolders and 30 files give 33 entries, with folders at positions 0 to 2.
     */
    private fun fetchFirstPage(datas: ArrayList<FileCenterBean>): Boolean {
        val dataMap = HashMap<String, Any?>()
        dataMap["stats"] = true
        if (!TextUtils.isEmpty(fid)) {
            dataMap["fid"] = fid?.toInt()
        }
        val apiService = ApiClient.createApiService(mAccount)
        val response = apiService.getAllFileFoldersCall(RequestBodyUtil.getBody(dataMap)).execute().body()
        if (response?.isOk == true) {
            val folderData = response.`var`
            fid = folderData.id
            fName = folderData.name
            folderData?.let { folder ->
                folder?.children?.let {
                    for (bean in it) {
                        // Marking children as folders makes item clicks open them and keeps them
                        // out of the getCurrentPage count.
                        bean.folderFlag = true
                    }
                    datas.addAll(folder!!.children)
                }
            }

            val dMap = HashMap<String, Any?>()
            dMap["fid"] = fid?.toInt()
            // This is always 0 here, because only initData with currentPage 0 reaches this method.
            dMap["start"] = currentPage
            dMap["desc"] = true
            dMap["limit"] = pageSize
            val data = ApiClient.createApiService(mAccount).listFilesCall(RequestBodyUtil.getBody(dMap))
                .execute().body()
            if (data?.isOk == true) {
                data?.`var`?.let { datas.addAll(it) }
                return true
            }
        }
        return false
    }

    /**
     * Each action is keyed by a string, which the click handler matches. The sheet closes after
     * any choice. Delete sends only this row's id.
     */
    private fun showBottomDialog(position: Int) {
        val dialogList: ArrayList<DialogBean> = ArrayList()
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
                R.drawable.ic_delete
            )
        )
        dialogList.add(
            DialogBean(
                "action_share",
                getString(R.string.action_file_share),
                R.drawable.ic_dialog_share
            )
        )


        val dialog = CustomBottomSheetDialog(requireActivity())
        dialog.setData(dialogList)
            .setOnClickListener {
                when (it) {
                    "action_share" -> {
                        showShareDialog(position)
                    }
                    "action_forward" -> {
                        forward(position)
                    }
                    "action_delete" -> {
                        val ids: ArrayList<String> = ArrayList()
                        ids.add(mDatas[position].id)
                        deleteFiles(ids)

                    }
                }
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Image names turn on the save-picture option, and other files get the open-with option.
     * WeChat shares the file, while QQ only shows a toast. Every handler closes the dialog after
     * acting.
     */
    private fun showShareDialog(position: Int) {
        val fileInfo = mDatas[position]!!
        val dialogList: ArrayList<DialogBean> = ArrayList()
        dialogList.add(
            DialogBean(
                "weixin",
                "微信",
                R.drawable.ic_share_weixin
            )
        )
        dialogList.add(
            DialogBean(
                "qq",
                "QQ好友",
                R.drawable.ic_share_qq
            )
        )
        val dialog = AttachmentDownloadShareDialog(requireContext())
        val image = FilePreviewHelper.isImage(fileInfo.name)
        dialog.showSavePic(image)
        dialog.showOpenWithOthers(!image)
        if (dialog.isShowing) {
            return
        }
        dialog.setData(dialogList).setOnItemClickListener {
            if ("weixin" == it) {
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
        dialog.setOnOpenListener{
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
     * If no downloaded attachment exists, the helper downloads and saves it (code 17, empty
     * string, account). Otherwise the existing attachment file goes to the album through the
     * permission wrapper.
     */
    private fun saveOnePicture(fileInfo: FileCenterBean) {
        if (!AttachmentUtils.fileExist(mContext, fileInfo.name)) {
            //未下载，先下载再保存
            showToast("正在努力下载中,请稍候...")
            FilePreviewHelper.downloadAndSavePic(
                mContext, 17, fileInfo,
                "",mAccount
            )
        } else {
            val file = AttachmentUtils.makeAttachmentFile(mContext, fileInfo.name)
            val absolutePath = file.absolutePath
            requestPermissionWrapper.savePhoto2Album(absolutePath)
        }
    }

    /**
     * Expects the file in externalCacheDir under its own name. The limit is checked against the
     * server-reported size, not the local file. 10 * 1024 * 1024 is 10,485,760 bytes, so a size of
     * 10,485,761 is refused.
     */
    private fun shareWX(fileInfo: FileCenterBean) {
        val file = File(requireContext().externalCacheDir, fileInfo.name)
        if (!file.exists()) {
            showToast("请下载文件后再分享")
            return
        }
        if (fileInfo.size > 10 * 1024 * 1024) {
            showToast("附件超出限制，请使用其他应用打开")
            return
        }

        ShareUtils.shareWeixinWithFile(
            mContext,
            file.absolutePath, fileInfo.name
        )
    }

    /**
     * Works only when the file is already in externalCacheDir. It is handed to the system share
     * sheet as a Uri parsed from the path.
     */
    private fun printFile(fileInfo: FileCenterBean) {
        val file = File(mContext?.externalCacheDir, fileInfo.name)
        if (!file.exists()) {
            showToast("请下载文件后再打印")
            return
        }
        ShareUtils.shareFileWithSystem(activity, Uri.parse(file.absolutePath))
    }

    /**
     * Builds an ACTION_VIEW intent with read and write grants, a Uri from FileUtil and a MIME type
     * from the path. Any exception, such as no app able to handle the intent, shows the "no
     * viewer" message with the file name.
     */
    private fun previewFile(fileInfo: FileCenterBean){

        try {
            val file = File(mContext.externalCacheDir, fileInfo.name)
            val view = Intent(Intent.ACTION_VIEW)
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            view.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            val uri = FileUtil.getUri(mContext, view, file)
            view.setDataAndType(
                uri,
                FileUtil.getMimeType(file.absolutePath)
            )
            mContext.startActivity(view)
        } catch (e: Exception) {
            val msgView = mContext.getString(
                R.string.message_view_no_viewer,
                fileInfo.name
            )
            showToast(msgView)
            e.printStackTrace()
        }
    }

    /**
     * Opens the compose screen with a one-element attachment list, passed as Serializable under
     * "msg_forward_filecenter", along with the uid under "k_uid".
     */
    private fun forward(position: Int) {
        val selectedAttachments: MutableList<AttachmentBean> =
            getSelectedList(position)
        if (selectedAttachments.isNotEmpty()) {
            val postCard = ARouter.getInstance()
                .build("/mail/composeMessageActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withString("k_uid",mUid)
            postCard.withSerializable("msg_forward_filecenter", selectedAttachments as Serializable)
                .navigation(activity)

        }
    }

    /**
     * Sends the ids as an array. On an OK reply it re-runs the active search, or resets to page 0
     * and reloads the folder. A reply that is not OK shows nothing; only onFailure shows the error
     * toast.
     */
    private fun deleteFiles(ids: ArrayList<String>) {
        val dataMap: HashMap<String, Any> = HashMap()
        dataMap["ids"] = ids.toTypedArray()
        val apiService = ApiClient.createApiService(mAccount)
        mCompositeSubscription.add(
            apiService.deleteFiles(RequestBodyUtil.getBody(dataMap))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<DeleteFileResult>() {
                    override fun onSuccess(t: DeleteFileResult?) {
                        if (t?.isOk == true) {
                            Toast.makeText(
                                activity,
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
                        Toast.makeText(activity, getString(R.string.common_delete_error), Toast.LENGTH_SHORT).show()
                    }

                }))

    }

    /**
     * Appends the next file page, using currentPage as the start offset. For example, after a
     * first page of 30 files it sends start 30 and limit 30.
     */
    private fun fetchData() {
        val dataMap = HashMap<String, Any?>()
        dataMap["fid"] = fid?.toInt()
        dataMap["start"] = currentPage
        dataMap["desc"] = true
        dataMap["limit"] = pageSize
        val apiService = ApiClient.createApiService(mAccount)
        mCompositeSubscription.add(
            apiService.listFiles(RequestBodyUtil.getBody(dataMap))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileCenterModel>() {
                    override fun onSuccess(t: FileCenterModel?) {
                        if (t != null) {
                            if (currentPage == 0) {
                                mDatas.clear()
                                t.`var`?.let { mDatas.addAll(it) }
                            } else {
                                t.`var`?.let { mDatas.addAll(it) }
                            }
                            mAdapter?.removeAllFooterView()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                            // An empty page shows the "no more" footer and disables load-more,
                            // which ends paging until the next reload re-enables it.
                            if (t.`var`.isNullOrEmpty()) {
                                mAdapter?.setFooterView(footerView!!)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                            }
                            if (mDatas.isEmpty()) {
                                setEmptyLayout()
                            }
                            resumeSelectedData()
                            mAdapter!!.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                        Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                    }
                }))
    }
    /**
     * Attached to the empty view. It follows the same rule as refresh: re-run the search if there
     * is a query, otherwise reload from page 0.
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
     * Chooses the hint in a fixed order: an active search shows "no results"; otherwise a known
     * folder name shows the folder-empty text with fName; otherwise the generic hint. Tapping the
     * view reloads.
     */
    private fun setEmptyLayout() {
        val emptyView = getNoDataView(requireView().findViewById(R.id.rv_list), R.layout.base_layout_empty)
        if (!TextUtils.isEmpty(searchText)) {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.file_center_no_search_result_hint)

            emptyView.findViewById<ImageView>(R.id.iv_empty_icon)
                .setImageResource(R.drawable.empty_keyword_search)
        } else if (!TextUtils.isEmpty(fName)) {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint)?.setText(getString(R.string.folder_no_file,fName))
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon)?.setImageResource( R.drawable.ic_file_empty)
        } else {
            emptyView.findViewById<TextView>(R.id.tv_empty_hint).setText(R.string.my_spcace_empty_hint)
            emptyView.findViewById<ImageView>(R.id.iv_empty_icon)
                .setImageResource(R.drawable.ic_file_empty)
        }
        emptyView.setOnClickListener(reloadClickListener)
        mAdapter!!.setEmptyView(emptyView)
    }

    /**
     * Created when the fragment is constructed; saveOnePicture uses it to write images to the
     * album.
     */
    private val requestPermissionWrapper = this.addRequestPermissionWrapper()

    /**
     * Zero-length files are ignored. The adapter header doubles as the in-progress marker, so a
     * second upload is refused while a header is shown. Tapping the progress view cancels the
     * upload registered under that view and removes the header. Either result also removes the
     * header and clears the registration.
     */
    fun uploadFile(file: File) {
        if (file.length() <= 0) return
        if (mAdapter!!.hasHeaderLayout()) {
            Toast.makeText(activity, "不支持同时上传多个文件", Toast.LENGTH_SHORT).show()
            return
        }
        val view =
            LayoutInflater.from(activity)
                .inflate(R.layout.base_layout_upload, null)

        mAdapter!!.removeAllHeaderView()
        mAdapter!!.setHeaderView(view)
        requireView().findViewById<RecyclerView>(R.id.rv_list).smoothScrollToPosition(0)

        val image: ImageView = view.findViewById(R.id.iv_avatar)
        val title: TextView = view.findViewById(R.id.tv_upload_title)
        val size: TextView = view.findViewById(R.id.tv_upload_size)
        val progressView: UploadProgressView = view.findViewById(R.id.upload_view)
        progressView.setOnClickListener {
            RxApiManager.get().cancel(progressView)
            mAdapter!!.removeAllHeaderView()
        }
        image.setImageResource(FileUtil.getFileIconResID(file.name, ""))
        title.text = file.name
        size.text = CommonUtils.getFormatSize(file.length())

        // Removing the empty layout lets the upload header show above an otherwise empty list.
        if (mAdapter!!.hasEmptyView()) {
            //移除空数据布局
            mAdapter!!.removeEmptyView()
        }

        val subscribeWith =
            Observable.just("")
                .map { doUpload(file, progressView) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<FileUploadResult>() {
                    override fun onSuccess(result: FileUploadResult) {
                        if (result.isOk) {
                            // With an empty search box this reloads the folder from page 0, so the
                            // new file appears.
                            search()
                            Toast.makeText(activity, getString(R.string.common_upload_success), Toast.LENGTH_SHORT).show()
                        }else{
                            Toast.makeText(
                                activity,
                                result.errorMessage,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        mAdapter!!.removeAllHeaderView()
                        RxApiManager.get().cancel(progressView)
                    }

                    override fun onFailure(e: CustomException?) {
                        mAdapter!!.removeAllHeaderView()
                        RxApiManager.get().cancel(progressView)
                        Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                    }
                })
        mCompositeSubscription.add(subscribeWith)
        // Registering under progressView lets its click handler cancel this exact subscription.
        RxApiManager.get().add(progressView, subscribeWith)
    }

    /**
     * Three blocking steps run on the io thread: prepare an attachment slot (attachmentId -1,
     * composeId built from fid), send the bytes as the multipart part "files" at offset 0, then
     * move the attachment into the folder. code becomes "S_OK" only after all three succeed. An
     * overflow at prepare sets "FA_OVERFLOW" with its reason; any other failure leaves the default
     * code.
     */
    private fun doUpload(
        file: File,
        progressView: UploadProgressView
    ): FileUploadResult {
        val result = FileUploadResult()
        val apiService = ApiClient.createApiService(mAccount)
        val retMap = HashMap<String, Any>()
        retMap["attachmentId"] = -1
        retMap["composeId"] = "c:nf:" + fid
        retMap["contentType"] = FileUtil.getMimeType(file.absolutePath)
        retMap["inlined"] = false
        retMap["size"] = file.length()
        retMap["fileName"] = file.name
        val preRet = apiService.prepareCall(RequestBodyUtil.getBody(retMap)).execute().body()
        if (preRet?.isOk == true) {
            // The whole file is read into memory, and the counting body reports progress as it is
            // written.
            val fileBody = CountingRequestBody(
                file.readBytes().toRequestBody("application/octet-stream".toMediaType()),
                file
            ) { bytesWrite, contentLength ->
                Log.w("upload", "==>" + bytesWrite + "==>" + contentLength)
                // Converts bytes written into a 0 to 100 percentage. For example, 512,000 of
                // 2,048,000 bytes gives 25.
                progressView.progress = (bytesWrite * 100 / contentLength).toInt()
            }

            val filePart = MultipartBody.Part.createFormData("files", "", fileBody)
            val directDataMap = HashMap<String, Any?>()
            directDataMap["attachmentId"] = preRet.`var`.attachmentId
            directDataMap["offset"] = 0
            directDataMap["composeId"] = "c:nf:" + fid

            val ret = apiService.directDataCall(filePart, directDataMap).execute().body()
            if (ret?.isOk == true) {
                val moveMap = HashMap<String, Any?>()
                moveMap["attachmentId"] = ret.`var`.attachmentId
                moveMap["composeId"] = "c:nf:" + fid
                val moveRet = apiService.moveToNetFolderCall(RequestBodyUtil.getBody(moveMap))
                    .execute().body()
                if (moveRet?.isOk == true) {
                    result.code = "S_OK"

                }
            }
        } else if (preRet?.isOverFlow == true) {
            result.code = "FA_OVERFLOW"
            result.overflowReason = preRet?.overflowReason
        }
        return result
    }

    /**
     * RxBus subscriber for FileCenterEvent. It uses the same search-or-reload rule as
     * pull-to-refresh.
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
     * The reload runs in the background while the refresh animation is finished right away instead
     * of waiting for the result.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (!TextUtils.isEmpty(searchText)) {
            search()
        } else {
            currentPage = 0
            initData()
        }
        if(refreshLayout.state == RefreshState.Refreshing){
            refreshLayout.finishRefresh()
        }
    }

    /**
     * With a query active, the whole search runs again rather than fetching a next page. Otherwise
     * the offset is set to the number of file rows already loaded before fetchData runs.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        if(!TextUtils.isEmpty(searchText)){
            search()
        }else{
            currentPage = getCurrentPage()
            initData()
        }
        if(refreshLayout.state == RefreshState.Loading){
            refreshLayout?.finishLoadMore()
        }
    }

    /**
     * Counts only file rows, because folders come from the folder call and not from the file
     * listing whose offset this feeds. For example, 4 folders and 30 files give 30.
     */
    private fun getCurrentPage():Int{
        var count = 0
        for(bean in mDatas){
            if(!bean.folderFlag){
                ++count
            }
        }
        return count
    }
}
