/*
 * Shows one team-disc folder through a single fragment and switches its two toolbars between three
 * modes: browsing, bulk management, and picking files to return as attachments. initData reads the
 * folder, title, account and select flag from the intent, and initView then attaches or reuses the
 * fragment and wires the buttons. The selection state (selectFlag, step, selectList) lives in the
 * companion object, so every stacked instance of this activity shares one list, and step counts
 * the live instances. onActivityResult sends picker, nested-page and folder-dialog results to the
 * fragment or to fillDataAndFinish, which returns the shared list as JSON.
 */
package com.tortatix.module.user.filecenter.folder.activity

import android.app.Activity
import android.content.Intent
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.FloatWindowEvent
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.filecenter.FileCenterBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.SoundPoolHelper
import com.tortatix.lib.base.util.WindowUtils
import com.tortatix.module.user.R
import com.tortatix.module.user.filecenter.FileCenterActivity
import com.tortatix.module.user.filecenter.NetDiscCreateFolderActivity
import com.tortatix.module.user.filecenter.folder.fragment.TeamDiscFolderFragment
import com.tortatix.module.user.filecenter.view.FileCenterPopupWindow
import kotlinx.android.synthetic.main.activity_my_space_folder.*

class TeamDiscFolderActivity : BaseActivity() {
    // Assigned in initView, so onActivityResult, manage and select must not run before initView.
    private lateinit var fragment: TeamDiscFolderFragment
    private var uid: String=""
    // Parsed with toInt when a folder dialog is opened, so it must hold decimal digits when
    // non-empty.
    private var fid:String=""
    private var fName: String=""
    private var mAccount: Account?=null
    // Falls back to the default account's uid when the "uid" extra is absent or empty.
    private var mUid:String=""
    // True while select-all is on; the back-title tap toggles it and leaving management resets it
    // to false.
    private var mode = false

    override fun getLayoutId(): Int {
        return R.layout.activity_my_space_folder

    }
    // Skin colors are reapplied on every resume, so a theme changed on another screen shows when
    // the user returns here.
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val textColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        val textColorLight =
            ChangeSkinManager.getInstance().getCurrentSkinThemeOtherColor()
        custom_toolbar.setTitleColor(textColor)
        custom_toolbar.setLeftImageColor(textColor)
        custom_toolbar.setRightImageColor(textColor)
        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance()
            .getCurrentTitleBarBackgroundColor()
        custom_toolbar.setRootDrawable(currentTitleBarBackgroundColor)
        custom_toolbar_manage.setBackTitleColor(textColor)
        custom_toolbar_manage.setTitleColor(textColor)
        custom_toolbar_manage.setRightBtnTextColor(textColorLight)
        custom_toolbar_manage.setRootDrawable(currentTitleBarBackgroundColor)
        custom_toolbar_manage.setLeftImageColor(textColor)
    }
    override fun initData(savedInstanceState: Bundle?) {
        // Counts live instances; onDestroy decrements it, and only the root picking screen sees
        // step == 1.
        step++
        if(intent.hasExtra("k_uid")){
            uid=intent.getStringExtra("k_uid")?:""
        }
         if (intent.hasExtra("k_fid")){
                fid=intent.getStringExtra("k_fid")?:""


        }
        if(intent.hasExtra("k_fName")){
            fName=intent.getStringExtra("k_fName")?:""
        }
        // Only written when the extra is present; otherwise the shared value left by an earlier
        // instance stays in effect.
        if(intent.hasExtra("k_select_flag")){
            selectFlag=intent.getBooleanExtra("k_select_flag",false)
        }

        if (intent.hasExtra("uid") && !TextUtils.isEmpty(
                intent.getStringExtra(
                    "uid"
                )
            )
        ) {
            mUid = intent.getStringExtra("uid") ?: ""
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        // Covers both a missing and an empty "uid" extra, so mUid and mAccount always end up set.
        if (TextUtils.isEmpty(mUid)){
            mUid=AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
    }

    override fun initView() {
        // After recreation the fragment manager has already restored the fragment, and reusing it
        // avoids adding a second one to R.id.content.
        val restored = supportFragmentManager.findFragmentById(R.id.content) as? TeamDiscFolderFragment
        fragment= restored ?: TeamDiscFolderFragment.newInstance(uid, fid, mUid)
        if (restored == null) {
            supportFragmentManager.beginTransaction().add(R.id.content,fragment).
                    commitAllowingStateLoss()
        }
        // In picking mode the manage toolbar replaces the normal toolbar for the whole life of the
        // screen.
        if(selectFlag){
            custom_toolbar.visibility= View.GONE
            custom_toolbar_manage.setTitleText(fName)
            custom_toolbar_manage.visibility= View.VISIBLE
            custom_toolbar_manage.setRightBtnText("完成")
            // The count is read once when the view is built; for example, three shared selections
            // show "完成(3)".
            if (selectList.size>0){
                custom_toolbar_manage.setRightBtnText("完成("+selectList.size+")")
            }
            custom_toolbar_manage.setRightBtnTextColor(R.color.btn_text_blue)

            custom_toolbar_manage.setRightBtnOnClickListener {
                fillDataAndFinish()
            }
            custom_toolbar_manage.setNavigationBackClickListener {
                // Backing out of the root picking screen cancels the whole pick, so the shared
                // list is cleared; deeper screens just finish and keep what was chosen.
                if(step==1){
                    selectList.clear()
                    selectFlag=false
                }
              finish()
            }
            // The root screen shows a "取消" text button instead of a back arrow.
            if (step==1){
                custom_toolbar_manage.setShowNavigationBack(false)
                custom_toolbar_manage.setShowBackTitle(true)
                custom_toolbar_manage.setBackTitle("取消")
            }


        }
        custom_toolbar.setTitleText(fName)
        custom_toolbar.setRightImageClickListener { selectOperate() }
        // Outside picking, the manage toolbar's done button leaves management, resets select-all
        // and calls select(), which passes false to the fragment's selectAll.
        if (!selectFlag) {
            custom_toolbar_manage.setRightBtnText("完成")
                .setShowNavigationBack(false)
                .setRightBtnOnClickListener {
                manage(false)
                mode=false
                select()
            }
        }
    }

    private fun selectOperate(){
        // Admins get the popup menu; everyone else goes straight to the system file picker.
        if (FileCenterActivity.isAdmin){
            showSelectPopupWindow()
        }else{
            pickFile()//上传附件
        }
    }
    private fun showSelectPopupWindow() {
        val window = FileCenterPopupWindow(this)
        window.animationStyle = R.style.pop_animation
        window.setShowTeamMailEntry(true)
        // Anchored top-right of the window, with offsets converted from dp to pixels.
        window.showAtLocation(custom_toolbar.rightImageBtn, Gravity.TOP or Gravity.RIGHT, DensityUtil.dip2px(mContext, 8f), DensityUtil.dip2px(mContext, 75f))
        window.setOnItemClickListener { menuItem ->
            when (menuItem) {
                FileCenterPopupWindow.FileCenterMenuItem.MENU_ITEM_UPLOAD_ATTACHMENT -> //上传附件
                    pickFile()
                FileCenterPopupWindow.FileCenterMenuItem.MENU_ITEM_CREATE_FOLDER -> //添加文件夹
                    if (!TextUtils.isEmpty(fid)){
                        ARouter.getInstance()
                            .build("/user/netDiscCreateFolderActivity")
                            .withString(NetDiscCreateFolderActivity.K_USER_UID, mUid)
                            .withInt(
                                NetDiscCreateFolderActivity.K_FOLDER_OPERATE,
                                1
                            )
                            .withString(
                                NetDiscCreateFolderActivity.K_FOLDER_NAME,
                                ""
                            )
                            .withInt(
                                NetDiscCreateFolderActivity.K_FOLDER_ID,
                                fid.toInt()
                            )
                            .withString(
                                NetDiscCreateFolderActivity.K_UID,
                                uid
                            )
                            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                            .navigation(
                                this,
                                FileCenterActivity.K_REQUEST_CODE
                            )
                }
                else->{}
            }

        }
    }

    // Opens the same folder dialog with operation code 2 and the given name, and does nothing when
    // fid is null or empty.
    fun openFolderActivity(name:String,fid:String?){
        if (!TextUtils.isEmpty(fid)){
            ARouter.getInstance()
                .build("/user/netDiscCreateFolderActivity")
                .withString(
                    NetDiscCreateFolderActivity.K_USER_UID,
                    mUid
                )
                .withInt(
                    NetDiscCreateFolderActivity.K_FOLDER_OPERATE,
                    2
                )
                .withString(
                    NetDiscCreateFolderActivity.K_FOLDER_NAME,
                    name
                )
                .withInt(
                    NetDiscCreateFolderActivity.K_FOLDER_ID,
                    fid?.toInt()!!
                )
                .withString(
                    NetDiscCreateFolderActivity.K_UID,
                    uid
                )
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(
                    this,
                    FileCenterActivity.K_REQUEST_CODE
                )
        }
    }
    // A null list gives an empty result; each bean's id becomes _mid, this screen's uid becomes
    // _enfUid, and every item is marked as coming from the team space.
    private fun convertToAttachBeans(selectedList: MutableList<FileCenterBean>?): MutableList<AttachmentBean?> {
        val retList: MutableList<AttachmentBean?> =
            ArrayList()
        if (selectedList == null) {
            return retList
        }
        for (selected in selectedList) {
            val attach =
                AttachmentBean()
            attach.name = selected.name
            attach.contentType = selected.contentType
            attach.size = selected.size
            attach._mid = selected.id
            attach._enfUid = uid
            attach.from= AttachmentBean.FROM_TEAM_SPACE
            retList.add(attach)
        }
        return retList
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing happens only when the last instance goes away for good; a rotation drops step
        // to 0 and the recreated instance raises it again, so the selection survives.
        step--
        if (step==0 && !isChangingConfigurations){
            selectList.clear()
            selectFlag=false
        }
    }

    override fun finish() {
        super.finish()
    }

    private fun pickFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent,
            TeamDiscFolderActivity.REQUEST_FILE_CODE
        )
    }

    // The three request codes are checked independently, and the fragment is used directly, so it
    // must already be set.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result carrying a content Uri counts; it is turned into a file and uploaded into
        // the current folder.
        if (requestCode ==TeamDiscFolderActivity.REQUEST_FILE_CODE &&data!=null && data.data != null) {
            val uri: Uri? = data.data
            val fileFromUri = FileUtil.getFileFromUri(applicationContext, uri)
            fragment.uploadFile(fileFromUri)
        }
        // A nested page that finished with RESULT_OK means the pick is complete, so this screen
        // also returns the same shared list, and the result passes down the stack.
        if (requestCode == TeamDiscFolderActivity.REQUEST_PAGE_CODE ) {
            if (resultCode==Activity.RESULT_OK){

                fillDataAndFinish()
            }

        }
        // The folder dialog asks for a reload by setting the "refresh" extra to true.
        if (requestCode == FileCenterActivity.K_REQUEST_CODE && data != null && data.getBooleanExtra(
                "refresh", false)){

            fragment.refresh()
        }
    }
    private fun fillDataAndFinish() {
        val intent = Intent()
        intent.putExtra(
            "attachment_list",
            Gson().toJson(convertToAttachBeans(selectList))
        )
        // The list is sent as JSON under "attachment_list".
        setResult(Activity.RESULT_OK, intent)
        // finish() leads to onDestroy, which clears the shared list once the last instance is
        // gone.
        finish()
    }

    // The flag is stored in the companion so it is shared; entering management swaps to the manage
    // toolbar and tells the fragment, and leaving swaps back.
    fun manage(managing: Boolean){
        TeamDiscFolderActivity.managing=managing
        if (managing){
            custom_toolbar_manage.visibility= View.VISIBLE
            custom_toolbar.visibility=View.GONE
            custom_toolbar_manage.setTitleText("管理团队网盘")
            showSelectText()
            fragment.managing()
        }else{
            custom_toolbar_manage.visibility= View.GONE
            custom_toolbar.visibility= View.VISIBLE
            fragment.manageFinish()
        }

    }

    // In management, the back-title slot becomes the select-all toggle.
    fun showSelectText(){
        custom_toolbar_manage.setShowBackTitle(true)
        custom_toolbar_manage.setBackTitle("全选")
        custom_toolbar_manage.setBackTitleOnClickListener{
            mode=!mode
            select()
        }
    }

    fun select(){
        // The label names the next action: while mode is true it reads "取消全选"; the fragment then
        // selects or clears all items to match.
        custom_toolbar_manage.setBackTitle(if(mode) "取消全选" else "全选")
        fragment.selectAll(mode)
    }

    // Updates only the flag and label, without calling the fragment's selectAll as select() does.
    fun  changeMode(mode:Boolean){
        this.mode=mode
        custom_toolbar_manage.setBackTitle(if(this.mode) "取消全选" else "全选")
    }

    private var soundPoolHelper: SoundPoolHelper? = null
    // Builds a new helper on each call, loads the "send" sound, and plays it once loading
    // completes; any exception is only printed.
    private fun playSound(context: Activity) {
        try {
            soundPoolHelper = SoundPoolHelper(4, AudioManager.STREAM_MUSIC)
                .setRingtoneType(4)
                .load(
                    context,
                    "send",
                    com.tortatix.lib.base.R.raw.send
                )
                .setOnCompleteListener { soundPool: SoundPool?, sampleId: Int, status: Int ->
                    //加载完成后播放声音
                    soundPoolHelper?.play("send", false)
                }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // RxBus handler; it acts only when WindowUtils.fromPage is 106, showing the sending, success
    // or failure window for types 1, 2 and 3 and ignoring other types.
    @Subscribe
    fun showFloatWindow(event: FloatWindowEvent){
        if (WindowUtils.fromPage!=106)
            return
        when(event.type){
            1->{
                WindowUtils.addSendingWindow(this)
            }
            2->{
                WindowUtils.addSuccessWindow(this)
                // The sound plays only for a success event, and only when
                // SoundPoolHelper.isNormalModel returns true.
                if (SoundPoolHelper.isNormalModel(mContext)) {
                    playSound(this)
                }
            }
            3 ->{
                WindowUtils.addFailWindow(this)
            }
        }
    }

    companion object{
        /**
         * Request code for the system file picker; 4 marks a nested page that may finish the pick.
         */
        const val REQUEST_FILE_CODE=3

        const val REQUEST_PAGE_CODE=4
        /**
         * Companion fields are shared by all instances and live as long as the process, so any
         * stale value persists until reset.
         */
        @JvmField
        var managing=false
        @JvmStatic
        var selectFlag=false
        @JvmStatic
        var step=0
        @JvmStatic
        var selectList: ArrayList<FileCenterBean> = arrayListOf()
    }

}
