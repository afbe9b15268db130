/*
 * Hosts a TeamSpaceFragment for one team-space folder and, in select mode, lets the user pick
 * files across nested folder pages that share a static selection. Each instance increments the
 * companion step counter in initData and decrements it in onDestroy, so step 1 marks the root
 * page, whose back control reads as cancel and clears the selection. The finish button, or an OK
 * result from a deeper page opened with REQUEST_PAGE_CODE, returns selectList as attachment JSON,
 * so finishes cascade back up the stack. The toolbar's right icon picks a device file and hands it
 * to the fragment's uploadFile.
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

class TeamSpaceFolderActivity : BaseActivity() {

    // Assigned in initView; onActivityResult depends on it when a file is picked.
    private lateinit var fragment: TeamSpaceFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_my_space_folder
    }

    // Skin colors are re-applied on every resume so both toolbars follow theme changes.
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val blackColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        val otherColor = ChangeSkinManager.getInstance().getCurrentSkinThemeOtherColor()
        custom_toolbar.setTitleColor(blackColor)
        custom_toolbar.setLeftImageColor(blackColor)
        custom_toolbar.setRightImageColor(blackColor)
        val backColor = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor()
        custom_toolbar.setRootDrawable(backColor)


        custom_toolbar_manage.setBackTitleColor(blackColor)
        custom_toolbar_manage.setTitleColor(blackColor)
        custom_toolbar_manage.setRightBtnTextColor(otherColor)
        custom_toolbar_manage.setRootDrawable(backColor)
        custom_toolbar_manage.setLeftImageColor(blackColor)

    }

    private var uid = ""
    private var fid = ""
    private var fName = ""

    override fun initData(savedInstanceState: Bundle?) {
        // Counts live folder pages; this runs before the extras are read, so the first page sees
        // step 1.
        step++
        if (intent.hasExtra("k_uid"))
            uid = intent.getStringExtra("k_uid") ?: ""
        if (intent.hasExtra("k_fid"))
            fid = intent.getStringExtra("k_fid") ?: ""
        if (intent.hasExtra("k_fName"))
            fName = intent.getStringExtra("k_fName") ?: ""
        if (intent.hasExtra("k_select_flag"))
            // selectFlag is static and only overwritten when the extra is present, so a nested
            // page opened without it inherits its parent's mode.
            selectFlag = intent.getBooleanExtra("k_select_flag", false)


        if (intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))) {
            mUid = intent.getStringExtra("uid") ?: ""
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        if (TextUtils.isEmpty(mUid)) {
            mUid = AccountStore.getDefaultAccount().getUserInfo().uid
            mAccount = AccountStore.getDefaultAccount()
        }
    }

    override fun initView() {
        // After recreation the fragment manager already holds the fragment, so it is reused and a
        // new one is added only when none is found, avoiding a second copy.
        val restored = supportFragmentManager.findFragmentById(R.id.content) as? TeamSpaceFragment
        fragment = restored ?: TeamSpaceFragment.newInstance(
            uid,
            fid,
            mUid
        )

        if (restored == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.content, fragment)
                .commitAllowingStateLoss()
        }

        if (selectFlag) {
            custom_toolbar.visibility = View.GONE
            custom_toolbar_manage.setTitleText(fName)
            custom_toolbar_manage.visibility = View.VISIBLE
            custom_toolbar_manage.setRightBtnText("完成")
            // The label shows the shared count, e.g. three selected files give "完成(3)".
            if (selectList.size > 0) {
                custom_toolbar_manage.setRightBtnText("完成(${selectList.size})")
            }
            custom_toolbar_manage.setRightBtnTextColor(R.color.btn_text_blue)
            custom_toolbar_manage.setRightBtnOnClickListener(View.OnClickListener {
                fillDataAndFinish()
            })
            custom_toolbar_manage.setNavigationBackClickListener(View.OnClickListener {
                // Only the root page clears the shared selection on back; deeper pages just finish
                // and leave it to their parent.
                if (step == 1) {
                    selectList.clear()
                    selectFlag = false
                }
                finish()
            })
            if (step == 1) {
                custom_toolbar_manage.setShowNavigationBack(false)
                custom_toolbar_manage.setShowBackTitle(true)
                custom_toolbar_manage.setBackTitle("取消")
            }
        }

        custom_toolbar.setTitleText(fName)
        custom_toolbar.setRightImageClickListener {
            pickFile()
        }
    }


    // Maps each selected file to an attachment tagged as coming from the team space with this
    // page's uid; a null list yields an empty one.
    private fun convertToAttachBeans(selectedList: MutableList<FileCenterBean>?): List<AttachmentBean> {
        val beans = mutableListOf<AttachmentBean>()
        if (selectedList == null) {
            return beans
        }

        for (file in selectedList) {
            var attach = AttachmentBean()
            attach.name = file.name
            attach.contentType = file.contentType
            attach.size = file.size
            attach._mid = file.id
            attach._enfUid = uid
            attach.from = AttachmentBean.FROM_TEAM_SPACE
            beans.add(attach)
        }
        return beans
    }


    override fun onDestroy() {
        super.onDestroy()
        step--
        if (step == 0 && !isChangingConfigurations) {
            selectList.clear()
            selectFlag = false
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    companion object {
        // Number of open folder pages; the shared selection is reset when the last one closes
        @JvmStatic
        var step = 0
        @JvmStatic
        var selectFlag = false
        @JvmStatic
        var selectList: ArrayList<FileCenterBean> = arrayListOf()

        const val REQUEST_FILE_CODE = 3
        const val REQUEST_PAGE_CODE = 4
    }

    private var mAccount: Account? = null
    private var mUid = ""


    private fun pickFile() {
        // Opens the system picker for any openable content of any MIME type.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent, REQUEST_FILE_CODE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked here; a cancelled pick arrives with null data and is skipped.
        if (requestCode == REQUEST_FILE_CODE && data != null && data.data != null) {
            val file = FileUtil.getFileFromUri(
                applicationContext,
                data.data
            )
            fragment.uploadFile(file)
        }

        // A deeper page that finished through fillDataAndFinish returns OK, and this page then
        // finishes with the same shared list.
        if (requestCode == REQUEST_PAGE_CODE && resultCode == Activity.RESULT_OK) {
            fillDataAndFinish()
        }
    }


    private fun fillDataAndFinish() {
        val intent = Intent()
        val gson = Gson()
        // The caller receives the selection as a JSON array under "attachment_list".
        intent.putExtra("attachment_list", gson.toJson(convertToAttachBeans(selectList)))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    // Runs on an RxBus SelectListUpdatedEvent and recomputes the button label the same way
    // initView does.
    @Subscribe
    fun refresh(event: SelectListUpdatedEvent) {
        custom_toolbar_manage.setRightBtnText("完成")
        if (selectList.size > 0) {
            custom_toolbar_manage.setRightBtnText("完成(${selectList.size})")
        }
    }
}
