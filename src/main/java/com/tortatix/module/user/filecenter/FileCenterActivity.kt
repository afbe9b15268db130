/*
 * Runs a file center screen whose ViewPager holds an attachments page, a personal net disk page
 * and, unless MailUtil.is111Email matches the account email, a team net disk page, under two
 * toolbars that swap when manage mode is entered or left. initData resolves the account and wires
 * the toolbars, then getTeamInfo requests team info, and its callback calls initTab to build
 * fragments, adapter and indicator before handleFrom applies the launch source. The browse
 * toolbar's right icon opens a popup or the system file picker; a picked file goes to the current
 * disc page's uploadFile, and results from the folder screen refresh a page. When launched as a
 * picker, the manage toolbar's done button checks the total size and returns the selected
 * attachments as JSON. The companion fields are static state shared across instances, and
 * onDestroy resets part of it.
 */
package com.tortatix.module.user.filecenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.ToastManager
import com.tortatix.lib.base.event.FloatWindowEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.permission.RequestPermissionWrapper
import com.tortatix.lib.base.permission.addRequestPermissionWrapper
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.CommonUtil
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.MailUtil
import com.tortatix.lib.base.util.SoundPoolHelper
import com.tortatix.lib.base.util.WindowUtils
import com.tortatix.lib.base.widget.CustomColorTitleView
import com.tortatix.module.user.R
import com.tortatix.module.user.filecenter.netdisc.fragment.MyNetworkDiscFragment
import com.tortatix.module.user.filecenter.netdisc.fragment.MyTeamDiscFragment
import com.tortatix.module.user.filecenter.view.FileCenterPopupWindow
import com.wpsdk.dfga.sdk.DfgaPlatform
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.user_activity_file_center.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class FileCenterActivity : BaseActivity() {

    companion object {
        @JvmField
        var managing = false
        @JvmField
        var isAdmin = false
        @JvmField
        var onSelectedListener: OnSelectedListener? = null

        @JvmStatic
        fun launch(activity: Activity?, from: Int, onSelectedListener: OnSelectedListener) {
            // The listener is stored on the class rather than in the Intent, and it is stored even
            // when activity is null, in which case nothing is started.
            this.onSelectedListener = onSelectedListener
            val intent = Intent(activity, FileCenterActivity::class.java)
            // The source code travels as "k_from", which initData reads first, while the ARouter
            // injector reads "from".
            intent.putExtra("k_from", from)
            activity?.apply {
                startActivity(intent)
                overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
            }
        }

        /**
         * Request code for the system file picker; K_REQUEST_CODE is for the folder create or
         * rename screen, and onActivityResult branches on these two codes.
         */
        const val REQUEST_FILE_CODE = 1

        const val KEY_FID = "key_fid"
        const val ACTION_SHARE = "action_share"
        const val ACTION_EDIT = "action_edit"
        const val ACTION_DELETE = "action_delete"
        const val ACTION_FORWARD = "action_forward"
        const val ACTION_FROM = "action_from"
        val K_REQUEST_CODE = 1011
    }

    private var myTeamDiscFragment: MyTeamDiscFragment? = null
    private var myNetworkDiscFragment: MyNetworkDiscFragment? = null
    private var attachmentFragment: AttachmentFragment? = null
    @JvmField
    var from: Int = 0
    /**
     * True means "select all" is applied; the manage toolbar's back title flips it, and select()
     * pushes it to the current page.
     */
    private var mode: Boolean = false
    /**
     * Bytes the caller already holds, read from "k_attachment_size"; checkSelectAttachmentSize
     * adds the new selection to it.
     */
    private var selectedAttachmentSize: Long = 0
    private var soundPoolHelper: SoundPoolHelper? = null
    /**
     * Set by initTab; stays null when the team request fails, and onPageSelected then hides the
     * upload icon on the team page.
     */
    var mTeamBean: TeamInfoResult.TeamBean? = null
    private val map = HashMap<String, String>()
    /**
     * fragments and titles are index-aligned with page positions: 0 attachments, 1 personal disk,
     * 2 team disk. They are filled only in initTab.
     */
    private var fragments = ArrayList<androidx.fragment.app.Fragment>()
    private var titles = ArrayList<String>()
    private var mAccount: Account? = null
    /**
     * Team net disk id, taken from the team info; empty without a team. The team page passes it as
     * K_UID to the folder screen, while the personal page passes "".
     */
    private var uid = ""
    /**
     * Uid of the account the screen works for, from the "uid" extra or else from the default
     * account.
     */
    private var mUserUid = ""
    private val requestPermissionWrapper = addRequestPermissionWrapper(this)

    /**
     * Skin colours are reapplied on each resume, so a theme change made elsewhere shows when the
     * user returns.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val titleColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        val otherColor = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        custom_toolbar.setTitleColor(titleColor)
        custom_toolbar.setLeftImageColor(titleColor)
        custom_toolbar.setRightImageColor(titleColor)
        val currentTitleBarBackgroundColor =
            ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(currentTitleBarBackgroundColor)

        custom_toolbar_manage.setBackTitleColor(titleColor)
        custom_toolbar_manage.setTitleColor(titleColor)
        custom_toolbar_manage.setRightBtnTextColor(otherColor)
        custom_toolbar_manage.setRootDrawable(currentTitleBarBackgroundColor)
        custom_toolbar_manage.setLeftImageColor(titleColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fills from with the generated injector before the base onCreate runs.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_file_center
    }

    override fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        // Prefers "k_from", which launch sets, and falls back to the value injected from "from". 0
        // means plain browsing; 17, 18 and 19 open straight into manage mode on a page.
        from = intent.getIntExtra("k_from", from)
        selectedAttachmentSize = intent.getLongExtra("k_attachment_size", 0)

        if (intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))) {
            mUserUid = intent.getStringExtra("uid") ?: ""
            mAccount = AccountStore.getAccountByUid(mUserUid)
        }
        //无值时获取默认的账户
        if (TextUtils.isEmpty(mUserUid)) {
            mUserUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
        initToolbar()

        // Tabs are not built here: the request callback builds them once the team role and disk id
        // are known.
        getTeamInfo()

        // Runs before initTab, so only the view changes apply; the fragment references are still
        // null and their ?. calls do nothing.
        manage(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static admin flag and listener so a later instance starts without them.
        isAdmin = false
        onSelectedListener = null
        if (null != soundPoolHelper) {
            soundPoolHelper?.release()
        }
    }

    private fun initToolbar() {

        // Done button. When browsing (from 0) it leaves manage mode and forces mode to false so
        // select() clears the current page's selection. As a picker it returns the selection only
        // if the size check passes.
        custom_toolbar_manage
            .setRightBtnTextColor(R.color.btn_text_blue)
            .setRightBtnText("完成")
            .setShowNavigationBack(false)
            .setRightBtnOnClickListener {
                if (from == 0) {
                    manage(false)
                    mode = false
                    select()
                } else {
                    if (checkSelectAttachmentSize()) {
                        onAttachmentSelected()
                    }
                }
            }

        // The right icon starts hidden; onPageSelected shows it on page 1, and on page 2 only when
        // there is a team.
        custom_toolbar.setShowRightImage(false)
        custom_toolbar.setRightImageClickListener { selectOperate() }
    }

    private fun selectOperate() {
        // The personal page always gets the popup. The team or attachments page gets it only for
        // an admin (role 1); anyone else goes straight to file picking. Example: team page with
        // role 0 leads to requestPickFilePermission.
        if (view_pager.currentItem == 1) {
            showSelectPopupWindow()
        } else if (isAdmin) {
            showSelectPopupWindow()
        } else {
            requestPickFilePermission()
        }
    }

    private fun showSelectPopupWindow() {
        val mPopupWindow = FileCenterPopupWindow(this)
        mPopupWindow.animationStyle = R.style.pop_animation
        mPopupWindow.setShowTeamMailEntry(true)
        // Anchored at the top-right of the window, 8dp from the right edge and 75dp from the top.
        mPopupWindow.showAtLocation(
            custom_toolbar.getRightImageBtn(), Gravity.TOP or Gravity.RIGHT,
            DensityUtil.dip2px(mContext, 8f), DensityUtil.dip2px(mContext, 75f)
        )
        mPopupWindow.setOnItemClickListener(object : FileCenterPopupWindow.OnItemClickListener {

            override fun onItemClickListener(item: FileCenterPopupWindow.FileCenterMenuItem?) {
                when (item) {

                    FileCenterPopupWindow.FileCenterMenuItem.MENU_ITEM_UPLOAD_ATTACHMENT -> requestPickFilePermission()
                    FileCenterPopupWindow.FileCenterMenuItem.MENU_ITEM_CREATE_FOLDER -> {
                        // fid is the folder currently open in that page's fragment. The personal
                        // page sends an empty disk uid; the team page sends the team disk id.
                        var fid: String?
                        var uidCreate = uid
                        if (view_pager.currentItem == 1) {
                            fid = myNetworkDiscFragment?.fid
                            uidCreate = ""
                        } else {
                            fid = myTeamDiscFragment?.fid
                        }
                        // Nothing opens when fid is null or empty. fid must be numeric, because
                        // toInt throws NumberFormatException otherwise.
                        if (!TextUtils.isEmpty(fid)) {
                            // Operate code 1 creates a folder with an empty name; the result comes
                            // back under K_REQUEST_CODE.
                            ARouter.getInstance().build("/user/netDiscCreateFolderActivity")
                                .withString(NetDiscCreateFolderActivity.K_USER_UID, mUserUid)
                                .withInt(NetDiscCreateFolderActivity.K_FOLDER_OPERATE, 1)
                                .withString(NetDiscCreateFolderActivity.K_FOLDER_NAME, "")
                                .withInt(NetDiscCreateFolderActivity.K_FOLDER_ID, fid?.toInt()!!)
                                .withString(NetDiscCreateFolderActivity.K_UID, uidCreate)
                                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                                .navigation(this@FileCenterActivity, K_REQUEST_CODE)
                        }
                    }
                    else -> {

                    }
                }

            }
        })
    }

    /**
     * 打开 重命名，新建文件夹页面
     */
    fun openFolderActivity(name: String, fid: String?) {
        // Picks the disk uid the same way the create menu does. Operate code 2, together with the
        // current name, is what separates rename from create.
        val uidCreate = if (view_pager.currentItem == 1) {
            ""
        } else uid
        if (!TextUtils.isEmpty(fid)) {
            ARouter.getInstance().build("/user/netDiscCreateFolderActivity")
                .withString(NetDiscCreateFolderActivity.K_USER_UID, mUserUid)
                .withInt(NetDiscCreateFolderActivity.K_FOLDER_OPERATE, 2)
                .withString(NetDiscCreateFolderActivity.K_FOLDER_NAME, name)
                .withInt(NetDiscCreateFolderActivity.K_FOLDER_ID, fid?.toInt()!!)
                .withString(NetDiscCreateFolderActivity.K_UID, uidCreate)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(this@FileCenterActivity, K_REQUEST_CODE)
        }
    }


    private fun onAttachmentSelected() {
        // Serialises the selection to JSON under "attachment_list" with RESULT_OK. The exit
        // animation reverses launch's slide-in.
        val intent = Intent()
        val result = Gson().toJson(getSelectBean())
        intent.putExtra("attachment_list", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    /**
     * Adds up the bytes of the attachments page's selection; attachmentFragment must exist, so
     * this needs initTab to have run.
     */
    private fun checkSelectAttachmentSize(): Boolean {
        var size: Long = 0
        val selectList = attachmentFragment!!.getSelectedList()
        for (bean in selectList) {
            size += bean.size
        }

        // 上限 49.2MB
        return if (selectedAttachmentSize + size <= 51589939.2) {
            true
        } else {
            ToastManager.getInstance(this).showToastInCenter("上传或选择的普通附件总大小不能超过49.2MB，当前大小" + CommonUtil.getFormatSize(size + selectedAttachmentSize))
            false
        }
    }

    private fun getSelectBean(): ArrayList<AttachmentBean> {
        val beanList = ArrayList<AttachmentBean>()
        // Only source 18 returns items. Any other non-zero source passes the size check and
        // returns an empty list, which serialises to "[]".
        if (from == 18) {
            beanList.addAll(attachmentFragment!!.getSelectedList())
        }
        return beanList
    }

    fun changeMode(mode: Boolean) {
        // Updates the flag and the label without touching the fragments, unlike select().
        this.mode = mode
        custom_toolbar_manage.setBackTitle(if (mode) "取消全选" else "全选")
    }

    private fun initTab(teamBean: TeamInfoResult.TeamBean?) {
        // A positive teamId with role 1 gets the menu icon; anyone else gets the direct-upload
        // icon.
        if (teamBean != null && teamBean!!.teamId > 0 && teamBean!!.role == 1) {
            custom_toolbar.setRightImageRes(R.drawable.icon_discovery_select)
        } else {
            custom_toolbar.setRightImageRes(R.drawable.ic_file_upload)
        }
        mTeamBean = teamBean

        myNetworkDiscFragment = MyNetworkDiscFragment.newInstance("", mUserUid)
        attachmentFragment = AttachmentFragment.newInstance(mUserUid)
        fragments.add(attachmentFragment!!)
        fragments.add(myNetworkDiscFragment!!)
        titles.add("附件")
        titles.add("个人网盘")
        // With a 111-type email there is no team page, so only pages 0 and 1 exist and
        // myTeamDiscFragment stays null.
        if (!MailUtil.is111Email((mAccount ?: AccountStore.getDefaultAccount()).userInfo.email)) {
            //111 邮箱不显示团队网盘
            titles.add("团队网盘")
            // With a team, uid becomes the disk id and role 1 sets the static isAdmin. Without
            // one, the team page gets an empty disk id.
            if (teamBean != null && teamBean.teamId > 0) {
                uid = teamBean.netDiskId
                myTeamDiscFragment =
                    MyTeamDiscFragment.newInstance(teamBean.netDiskId, "", mUserUid)
                if (teamBean.role == 1) {
                    isAdmin = true
                }
            } else {
                uid = ""
                myTeamDiscFragment = MyTeamDiscFragment.newInstance("", "", mUserUid)
            }
            fragments.add(myTeamDiscFragment!!)

        }

        // The adapter and listener read fragments and titles when called, so they must be set only
        // after those lists are filled above.
        view_pager.adapter = viewPagerAdapter
        view_pager.addOnPageChangeListener(onPageChangeListener)
        // A limit of 3 covers every page, so switching never tears down a fragment that this
        // activity still references.
        view_pager.offscreenPageLimit = 3
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = commonNavigatorAdapter
        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, view_pager)
        // Opens on the personal disk; handleFrom may then move to another page.
        view_pager.currentItem = 1
        handleFrom()
    }

    private fun handleFrom() {
        // 17 opens the personal page, 18 the attachments page and 19 the team page, each in manage
        // mode. Any other value leaves page 1 in browse mode.
        when (from) {
            17 -> {
                custom_toolbar_manage.setTitleText("个人网盘")
                view_pager.currentItem = 1
                manage(true)
            }
            18 -> {
                custom_toolbar_manage.setTitleText("附件")
                view_pager.currentItem = 0
                manage(true)
            }
            19 -> {
                custom_toolbar_manage.setTitleText("团队网盘")
                view_pager.currentItem = 2
                manage(true)
            }
        }
    }

    private fun requestPickFilePermission() {
        // pickFile runs only from the granted callback.
        requestPermissionWrapper.requestPermission(
            RequestPermissionWrapper.WRITE_PERMISSION,
            object : RequestPermissionWrapper.PermissionGrantedCallBack {
                override fun onRequestPermissionGranted() {
                    pickFile()
                }
            })
    }

    private fun pickFile() {
        // Reports a per-page analytics event; the attachments page reports none.
        if (1 == view_pager.currentItem) {
            DfgaPlatform.getInstance()
                .uploadEvent("mine_filecenter_personalwp_upload_click", map, 1)
        } else if (2 == view_pager.currentItem) {
            DfgaPlatform.getInstance().uploadEvent("mine_filecenter_teamwp_upload_click", map, 1)
        }
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a
        // stream, of any MIME type.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)

        intent.type = "*/*"//选择任意类型文件
        startActivityForResult(intent, REQUEST_FILE_CODE)

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_FILE_CODE -> {
                // A cancelled pick, or a result without a URI, ends here.
                if (data == null || data.data == null) return
                uploadFile(FileUtil.getFileFromUri(applicationContext, data.data))
            }
            K_REQUEST_CODE -> {
                // The folder screen sets "refresh" to ask for a reload. Page 1 refreshes the
                // personal disk; any other page refreshes the team disk.
                if (data != null && data.getBooleanExtra("refresh", false)) {
                    //刷新列表
                    if (view_pager.currentItem == 1) {
                        myNetworkDiscFragment?.refresh()
                    } else {
                        myTeamDiscFragment?.refresh()
                    }
                }
            }
        }
    }

    private fun uploadFile(file: File) {
        // Only the disc pages accept uploads; on page 0 the file is ignored.
        when (view_pager.currentItem) {
            1 -> myNetworkDiscFragment?.uploadFile(file)
            2 -> myTeamDiscFragment?.uploadFile(file)
        }
    }

    private val viewPagerAdapter: FragmentStatePagerAdapter =
        object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

    private val onPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Hides the soft keyboard on every scroll, so a keyboard opened on one page does
                // not stay over the next.
                hideKeyboard(this@FileCenterActivity)
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        custom_toolbar.setShowRightImage(false)
                        custom_toolbar_manage.setShowBackTitle(true)
                    }

                    1 -> {
                        custom_toolbar.setShowRightImage(true)
                        custom_toolbar_manage.setShowBackTitle(true)
                    }
                    2 -> {
                        // The team page offers the icon only when a team with a positive id
                        // exists, and it hides select-all and back navigation.
                        if (mTeamBean != null && mTeamBean?.teamId!! > 0) {
                            custom_toolbar.setShowRightImage(true)
                        } else {
                            custom_toolbar.setShowRightImage(false)
                        }

                        custom_toolbar_manage.setShowBackTitle(false)
                        custom_toolbar_manage.setShowNavigationBack(false)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }

    private fun select() {
        // mode true shows "取消全选", false shows "全选". Only the current page's fragment is told to
        // select or deselect.
        custom_toolbar_manage.setBackTitle(if (mode) "取消全选" else "全选")
        when (view_pager.currentItem) {
            0 -> attachmentFragment?.selectAll(mode)
            1 -> myNetworkDiscFragment?.selectAll(mode)
            2 -> myTeamDiscFragment?.selectAll(mode)
        }
    }

    fun manage(managing: Boolean) {
        // Stores the flag statically. Entering manage mode hides the tabs and turns off swiping,
        // so the page stays fixed. Only the current page's fragment is notified.
        FileCenterActivity.managing = managing
        if (managing) {
            magic_indicator.visibility = View.GONE
            view_pager.setScroll(false)
            custom_toolbar_manage.visibility = View.VISIBLE
            custom_toolbar.visibility = View.GONE
            val titleText = when (view_pager.currentItem) {
                0 -> "管理附件"
                1 -> "管理个人网盘"
                2 -> "管理团队网盘"
                else -> ""
            }
            custom_toolbar_manage.setTitleText(titleText)
            showSelectText()
            when (view_pager.currentItem) {
                0 -> attachmentFragment?.managing()
                1 -> myNetworkDiscFragment?.managing()
                2 -> myTeamDiscFragment?.managing()
            }
        } else {
            magic_indicator.visibility = View.VISIBLE
            view_pager.setScroll(true)
            custom_toolbar_manage.visibility = View.GONE
            custom_toolbar.visibility = View.VISIBLE
            when (view_pager.currentItem) {
                0 -> attachmentFragment?.manageFinish()
                1 -> myNetworkDiscFragment?.manageFinish()
                2 -> myTeamDiscFragment?.manageFinish()
            }
        }
    }

    private fun showSelectText() {
        // Each tap on the back title flips mode and applies it through select().
        custom_toolbar_manage.setShowBackTitle(true)
        custom_toolbar_manage.setBackTitle("全选")
        custom_toolbar_manage.setBackTitleOnClickListener {
            mode = !mode
            select()
        }
    }

    private val commonNavigatorAdapter = object : CommonNavigatorAdapter() {

        // One title per entry in titles; tapping a title jumps to its page.
        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            val titleView = CustomColorTitleView(context)
            titleView.setNormalColor(resources.getColor(R.color.tab_text_color))
            titleView.setSelectedColor(resources.getColor(R.color.dialog_title))
            titleView.text = titles[index]
            titleView.setOnClickListener { view_pager.currentItem = index }
            return titleView
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getIndicator(context: Context?): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            // The line is 24dp wide with a 1.5dp corner radius. MODE_EXACTLY uses this width
            // instead of the title's width.
            indicator.lineWidth = DensityUtil.dip2px(applicationContext, 24f).toFloat()
            indicator.roundRadius = DensityUtil.dip2px(applicationContext, 1.5f).toFloat()
            var currentSkinThemeMainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            indicator.setColors(currentSkinThemeMainColor)
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            return indicator
        }
    }

    private fun getTeamInfo() {
        // The request runs on io and delivers on the main thread. On failure the tabs are still
        // built with a null team, so the attachments and personal pages appear.
        showLoading()
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<TeamInfoResult>() {
                override fun onFailure(e: CustomException) {
                    hideLoading()
                    initTab(null)
                }

                override fun onSuccess(teamInfoResult: TeamInfoResult?) {
                    hideLoading()
                    if (null != teamInfoResult && teamInfoResult.isOk) {
                        initTab(teamInfoResult.`var`)
                    }
                }
            })
        )
    }


    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val v = activity.window.decorView
        // Uses the decor view's window token, so the keyboard closes whichever view has focus.
        imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
    }

    /**
     * Bus subscriber for float window events. It acts only in browse mode (from 0) and when
     * WindowUtils.fromPage equals 103. Type 1 shows the sending window, 2 the success window plus
     * a sound, and 3 the failure window.
     */
    @Subscribe
    fun showFloatWindow(event: FloatWindowEvent) {
        // 根据来源页判断是否是文件中心发送的邮件
        if (from != 0) return
        if (WindowUtils.fromPage != 103) return
        when (event.type) {
            1 -> {
                WindowUtils.addSendingWindow(this)

            }
            2 -> {
                //添加完成页面
                WindowUtils.addSuccessWindow(this)

                //播放声音
                if (SoundPoolHelper.isNormalModel(mContext)) {
                    playSound(this)
                }

            }
            3 -> {
                WindowUtils.addFailWindow(this)

            }
        }
    }

    private fun playSound(context: Activity) {
        try {
            // Releases any earlier helper first, so repeated sends do not leave old ones loaded.
            // The sound plays from the load-complete listener, meaning only after loading
            // finishes. Exceptions are printed and swallowed.
            soundPoolHelper?.release()
            soundPoolHelper = SoundPoolHelper(4, 3)
                .setRingtoneType(4)
                .load(context, "send", com.tortatix.lib.base.R.raw.send)
                .setOnCompleteListener { _, _, _ ->
                    soundPoolHelper?.play("send", false)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Callback type that launch stores statically; it receives the chosen attachments.
     */
    interface OnSelectedListener {
        fun onSelected(list: List<AttachmentBean>)
    }

}
