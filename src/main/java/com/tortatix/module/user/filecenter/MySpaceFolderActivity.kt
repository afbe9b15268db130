/*
 * Shows one folder of the user's personal cloud space by hosting MySpaceFragment, and also serves
 * as one level of a stacked file picker. The companion object holds picker state shared by every
 * open instance: the selected files, whether picking is on, and step, the nesting depth, which
 * initData raises and onDestroy lowers. In picking mode, the done button turns the shared
 * selection into attachment beans and returns them as JSON. A level that gets RESULT_OK on
 * REQUEST_PAGE_CODE does the same, passing the result upward. The toolbar's right image opens the
 * system file chooser and uploads the chosen file through the fragment.
 */
package com.tortatix.module.user.filecenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.SelectListUpdatedEvent
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.filecenter.FileCenterBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.module.user.R
import kotlinx.android.synthetic.main.activity_my_space_folder.*

/**
 * 个人云空间文件夹
 */
class MySpaceFolderActivity : BaseActivity() {

    private var fid = ""
    private var fName = ""
    private var mUid = ""
    private var mAccount: Account? = null
    private lateinit var fragment : MySpaceFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_my_space_folder
    }

    // Skin colors are reapplied on every resume, so both toolbars reflect a skin changed while
    // this screen was hidden.
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)

        val currentSkinThemeBlackColor: Int = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        val currentSkinThemeOtherColor: Int = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor //导航栏背景


        custom_toolbar.setTitleColor(currentSkinThemeBlackColor)
        custom_toolbar.setLeftImageColor(currentSkinThemeBlackColor)
        custom_toolbar.setRightImageColor(currentSkinThemeBlackColor)
        custom_toolbar.setRootDrawable(currentTitleBarBackgroundColor)

        custom_toolbar_manage.setBackTitleColor(currentSkinThemeBlackColor)
        custom_toolbar_manage.setTitleColor(currentSkinThemeBlackColor)
        custom_toolbar_manage.setRightBtnTextColor(currentSkinThemeOtherColor)
        custom_toolbar_manage.setRootDrawable(currentTitleBarBackgroundColor)
        custom_toolbar_manage.setLeftImageColor(currentSkinThemeBlackColor)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Counted first, so that initView can tell the root level (step 1) from deeper ones.
        step += 1
        if (intent.hasExtra("k_fid")) {
            fid = intent.getStringExtra("k_fid") ?: ""
        }
        if (intent.hasExtra("k_fName")) {
            fName = intent.getStringExtra("k_fName") ?: ""
        }

        if (intent.hasExtra("k_select_flag")) {
            selectFlag = intent.getBooleanExtra("k_select_flag", false) //是否是选择文件状态
        }

        // An empty uid extra counts as absent; the account is looked up only for a non-empty uid.
        if (intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))){
            mUid = intent.getStringExtra("uid") ?: ""
            mAccount = AccountStore.getAccountByUid(mUid)
        }

        // Without a usable uid extra, the default account and its uid are used.
        if (TextUtils.isEmpty(mUid)) {
            mUid = AccountStore.getDefaultAccount().userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
    }


    override fun initView() {
        // After recreation the fragment already sits in R.id.content and is reused; a new one is
        // added only when none is found, which avoids a second copy.
        val restored = supportFragmentManager.findFragmentById(R.id.content) as? MySpaceFragment
        fragment = restored ?: MySpaceFragment.newInstance(fid, mUid)
        if (restored == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.content, fragment)
                .commitAllowingStateLoss()
        }

        if (selectFlag) { //选择状态,显示完成按钮
            custom_toolbar.visibility = View.GONE
            custom_toolbar_manage.visibility = View.VISIBLE
            custom_toolbar_manage.setTitleText(fName)
            custom_toolbar_manage.setRightBtnText("完成")
            // The label gains the count of shared selections; for example, three selected files
            // give 完成(3).
            if (selectList.size > 0) {
                custom_toolbar_manage.setRightBtnText("完成(" + selectList.size + ")")
            }

            custom_toolbar_manage.setRightBtnTextColor(R.color.btn_text_blue)
            custom_toolbar_manage.setRightBtnOnClickListener { v: View? ->
                fillDataAndFinish()
            }

            // Back at the root level cancels the whole pick by clearing the shared selection; at
            // deeper levels it only closes this folder and keeps the selection.
            custom_toolbar_manage.setNavigationBackClickListener { v: View? ->
                if (step == 1) {
                    selectList.clear()
                    selectFlag = false
                }
                finish()
            }
            // The root level shows a text back title in place of the navigation arrow.
            if (step == 1) {
                custom_toolbar_manage.setShowNavigationBack(false)
                custom_toolbar_manage.setShowBackTitle(true)
                custom_toolbar_manage.setBackTitle("取消")
            }
        }
        custom_toolbar.setTitleText(fName)
        custom_toolbar.setRightImageClickListener { pickFile() }
    }

    // Copies name, type and size, maps id to _mid and tags each bean as coming from personal
    // space; null input gives an empty list.
    private fun convertToAttachBeans(selectedList: List<FileCenterBean>?): List<AttachmentBean> {
        val attachmentBeans = ArrayList<AttachmentBean>()
        if (selectedList == null) return attachmentBeans

        for (fileBean in selectedList) {
            val bean = AttachmentBean()
            bean.name = fileBean.name
            bean.contentType = fileBean.contentType
            bean.size = fileBean.size
            bean._mid = fileBean.id
            bean.from = AttachmentBean.FROM_MY_SPACE
            attachmentBeans.add(bean)
        }

        return attachmentBeans
    }

    override fun onDestroy() {
        super.onDestroy()
        // The last instance to close clears the shared state. A configuration change is excluded
        // because the recreated instance raises step again in initData, so the selection survives.
        step--
        if (step == 0 && !isChangingConfigurations) {
            selectList.clear()
            selectFlag = false
        }
    }

    override fun finish() {
        super.finish()
        // Every finish path, including result delivery, uses this exit animation.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    //文件选择
    private fun pickFile() {
        // Any openable file of any MIME type may be chosen; the result arrives under
        // REQUEST_FILE_CODE.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent, REQUEST_FILE_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a returned intent carrying a uri is uploaded; the uri is turned into a file and
        // handed to the fragment.
        if (requestCode == REQUEST_FILE_CODE && data != null && data.data != null) {
            val file = FileUtil.getFileFromUri(applicationContext, data.data!!)
            fragment.uploadFile(file)
        }

        // A deeper level returned a result, so this level returns the same shared selection and
        // closes, unwinding the stack level by level.
        if (requestCode == REQUEST_PAGE_CODE && resultCode == Activity.RESULT_OK) {
            fillDataAndFinish()
        }
    }


    //选择完成，填充数据，然后finsh
    private fun fillDataAndFinish() {
        val intent = Intent()
        // Reads the shared list, so the result holds picks made at every level.
        val attachmentBeans = convertToAttachBeans(selectList)
        intent.putExtra("attachment_list", Gson().toJson(attachmentBeans))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    //选择文件刷新界面
    @Subscribe
    fun refresh(event: SelectListUpdatedEvent) {
        // Redraws the done label with the current count whenever the shared selection changes.
        custom_toolbar_manage.setRightBtnText("完成")
        if (selectList.size > 0) {
            custom_toolbar_manage.setRightBtnText("完成(" + selectList.size + ")")
        }
    }


    companion object {
        const val REQUEST_FILE_CODE = 3
        const val REQUEST_PAGE_CODE = 4
        /**
         * Files picked across all folder levels; cleared when the root level cancels or the last
         * level is destroyed.
         */
        @JvmStatic
        var selectList: ArrayList<FileCenterBean> = arrayListOf()
        @JvmStatic
        var selectFlag = false
        /**
         * Nesting depth of open folder screens, where 1 is the root.
         */
        @JvmStatic
        var step = 0 //判断是第几层
    }
}
