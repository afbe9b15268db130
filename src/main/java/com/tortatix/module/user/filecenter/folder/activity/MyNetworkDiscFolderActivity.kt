/*
 * Shows one network-disc folder through a fragment and wraps it in two toolbars: a browsing
 * toolbar, and a manage toolbar used both for picking files and for managing the folder. In pick
 * mode the chosen files are kept in the shared static selectList. When the user confirms, the list
 * is converted to attachment beans and returned as JSON, and each nested instance passes that
 * result outward. The static step counter tracks how many instances are alive, so only the
 * outermost one clears the shared selection. Files uploaded through the system picker, and folders
 * created through the router screen, are handed back to the fragment in onActivityResult.
 */
package com.tortatix.module.user.filecenter.folder.activity

import android.app.Activity
import android.content.Intent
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
import com.tortatix.module.user.filecenter.folder.fragment.MyNetworkDiscFolderFragment
import com.tortatix.module.user.filecenter.view.FileCenterPopupWindow
import kotlinx.android.synthetic.main.activity_my_space_folder.*

class MyNetworkDiscFolderActivity : BaseActivity() {
// Assigned in initView. onActivityResult, manage and select all use it, so they must not run
// before initView.
private lateinit var fragment: MyNetworkDiscFolderFragment

// Passed through Integer.parseInt whenever it is non-empty, so a non-empty value must be a decimal
// integer.
private var fid: String = ""
private var fName: String = ""
private var mUid: String = ""
private var mAccount: Account? = null

override fun getLayoutId(): Int {
    return R.layout.activity_my_space_folder
}

override fun onResume() {
    super.onResume()

    // Skin colors are applied again on every resume, so a theme change made on another screen
    // shows up here when the user returns.
    ChangeSkinManager.getInstance().setStatusColors(this)
    val skinBlackColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
    val skinOtherColor = ChangeSkinManager.getInstance().getCurrentSkinThemeOtherColor()
    custom_toolbar.setTitleColor(skinBlackColor)
    custom_toolbar.setLeftImageColor(skinBlackColor)
    custom_toolbar.setRightImageColor(skinBlackColor)
    val topColor = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor()
    custom_toolbar.setRootDrawable(topColor)

    custom_toolbar_manage.setBackTitleColor(skinBlackColor)
    custom_toolbar_manage.setTitleColor(skinBlackColor)
    custom_toolbar_manage.setRightBtnTextColor(skinOtherColor)
    custom_toolbar_manage.setRootDrawable(topColor)
    custom_toolbar_manage.setLeftImageColor(skinBlackColor)
}

override fun initData(savedInstanceState: Bundle?) {
    // Counts live instances: the first folder opened makes it 1, a folder opened from it makes it
    // 2. onDestroy decrements it.
    step++
    if (intent.hasExtra("k_fid")) fid = intent.getStringExtra("k_fid") ?: ""
    if (intent.hasExtra("k_fName")) fName = intent.getStringExtra("k_fName") ?: ""
    if (intent.hasExtra("k_select_flag")) selectFlag = intent.getBooleanExtra("k_select_flag", false)
    // An empty uid extra is ignored, so the check below falls back to the default account.
    if (intent.hasExtra("uid") && !TextUtils.isEmpty(intent.getStringExtra("uid"))) {
        mUid = intent.getStringExtra("uid") ?: ""
        mAccount = AccountStore.getAccountByUid(mUid)
    }

    if (TextUtils.isEmpty(mUid)) {
        mUid = AccountStore.getDefaultAccount().userInfo.uid
        mAccount = AccountStore.getDefaultAccount()
    }
}

override fun initView() {
    // A restored fragment is reused; otherwise a new one is added.
    fragment = supportFragmentManager.findFragmentById(R.id.content) as? MyNetworkDiscFolderFragment
            ?: MyNetworkDiscFolderFragment.newInstance(fid, mUid).also {
                supportFragmentManager.beginTransaction().add(R.id.content, it).commitAllowingStateLoss()
            }
    if (selectFlag) {
        custom_toolbar.visibility = View.GONE
        custom_toolbar_manage.visibility = View.VISIBLE
        custom_toolbar_manage.setTitleText(fName)
        custom_toolbar_manage.setRightBtnText("完成")
        // selectList is shared across nested instances, so files picked in a parent folder still
        // count here; two earlier picks show "完成(2)".
        if (selectList.size > 0) {
            custom_toolbar_manage.setRightBtnText("完成(" + selectList.size + ")")
        }
        custom_toolbar_manage.setRightBtnTextColor(R.color.btn_text_blue)
        custom_toolbar_manage.setRightBtnOnClickListener { fillDataAndFinish() }
        custom_toolbar_manage.setNavigationBackClickListener {
            // Only the outermost instance drops the shared selection when going back; nested
            // instances just finish and keep the picks.
            if (step == 1) {
                selectList.clear()
                selectFlag = false
            }
            finish()
        }
        // The outermost picker shows a cancel text in place of the back arrow, since going back
        // from it discards the selection.
        if (step == 1) {
            custom_toolbar_manage.setShowNavigationBack(false)
            custom_toolbar_manage.setShowBackTitle(true)
            custom_toolbar_manage.setBackTitle("取消")
        }
    }

    custom_toolbar.setTitleText(fName)
    custom_toolbar.setRightImageClickListener { showSelectPopupWindow() }

    // In browse mode the manage toolbar's right button leaves manage mode. It sets mode to false
    // before select(), so the fragment's selection is cleared.
    if (!selectFlag) {
        custom_toolbar_manage.setRightBtnText("完成").setShowNavigationBack(false)
                .setRightBtnOnClickListener {
                    manage(false)
                    mode = false
                    select()
                }
    }
}

private fun showSelectPopupWindow() {
    val popupWindow = FileCenterPopupWindow(this)
    popupWindow.animationStyle = R.style.pop_animation
    popupWindow.setShowTeamMailEntry(true)
    // Anchored at the top-right of the window, 8dp from the right edge and 75dp from the top.
    popupWindow.showAtLocation(custom_toolbar.rightImageBtn,
            Gravity.TOP or Gravity.RIGHT,
            DensityUtil.dip2px(mContext, 8f),
            DensityUtil.dip2px(mContext, 75f))
    popupWindow.setOnItemClickListener { item ->
        when (item) {
            FileCenterPopupWindow.FileCenterMenuItem.MENU_ITEM_UPLOAD_ATTACHMENT -> {
                pickFile()
            }
            FileCenterPopupWindow.FileCenterMenuItem.MENU_ITEM_CREATE_FOLDER -> {
                // Creation needs a folder id. The router screen gets operate code 1 and an empty
                // name, and it reports back under K_REQUEST_CODE.
                if (!TextUtils.isEmpty(fid)) {
                    ARouter.getInstance().build("/user/netDiscCreateFolderActivity")
                            .withString(NetDiscCreateFolderActivity.K_USER_UID, mUid)
                            .withInt(NetDiscCreateFolderActivity.K_FOLDER_OPERATE, 1)
                            .withString(NetDiscCreateFolderActivity.K_FOLDER_NAME, "")
                            .withInt(NetDiscCreateFolderActivity.K_FOLDER_ID, Integer.parseInt(fid))
                            .withString(NetDiscCreateFolderActivity.K_UID, "")
                            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                            .navigation(this, FileCenterActivity.K_REQUEST_CODE)
                }
            }
        }
    }
}

// Same route as folder creation but with operate code 2 and the given name; nothing happens when
// fid is null or empty.
fun openFolderActivity(name: String, fid: String?) {
    if (!TextUtils.isEmpty(fid)) {
        ARouter.getInstance().build("/user/netDiscCreateFolderActivity")
                .withString(NetDiscCreateFolderActivity.K_USER_UID, mUid)
                .withInt(NetDiscCreateFolderActivity.K_FOLDER_OPERATE, 2)
                .withString(NetDiscCreateFolderActivity.K_FOLDER_NAME, name)
                .withInt(NetDiscCreateFolderActivity.K_FOLDER_ID, Integer.parseInt(fid))
                .withString(NetDiscCreateFolderActivity.K_UID, "")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(this, FileCenterActivity.K_REQUEST_CODE)
    }
}

// A null input gives an empty list. Each bean's id becomes _mid, and every entry is tagged
// FROM_MY_SPACE.
private fun convertToAttachBeans(selectedList: List<FileCenterBean>?): List<AttachmentBean> {
    val attachBeans = ArrayList<AttachmentBean>()
    if (selectedList == null) {
        return attachBeans
    }

    for (fileCenterBean in selectedList) {
        val attachmentBean = AttachmentBean()
        attachmentBean.name = fileCenterBean.name
        attachmentBean.contentType = fileCenterBean.contentType
        attachmentBean.size = fileCenterBean.size
        attachmentBean._mid = fileCenterBean.id
        attachmentBean.from = AttachmentBean.FROM_MY_SPACE
        attachBeans.add(attachmentBean)
    }

    return attachBeans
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
}

private fun pickFile() {
    // Any openable document of any MIME type can be picked; the result arrives under
    // REQUEST_FILE_CODE.
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.type = "*/*"

    startActivityForResult(intent, REQUEST_FILE_CODE)
}

override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The content URI is turned into a file and uploaded by the fragment.
    if (requestCode == REQUEST_FILE_CODE && data != null && data.data != null) {
        val file = FileUtil.getFileFromUri(applicationContext, data.data)
        fragment.uploadFile(file)
    }

    // A screen started under REQUEST_PAGE_CODE that returns RESULT_OK makes this instance finish
    // too, with the same shared list, so the result passes up through each level.
    if (requestCode == REQUEST_PAGE_CODE && resultCode == Activity.RESULT_OK) {
        fillDataAndFinish()
    }

    // The fragment reloads only when the folder screen returns a true "refresh" extra.
    if (requestCode == FileCenterActivity.K_REQUEST_CODE && data != null && data.getBooleanExtra("refresh", false))
        fragment.refresh()
}

private fun fillDataAndFinish() {
    val intent = Intent()
    // Serialized under "attachment_list" for the caller to read from the RESULT_OK intent.
    val json = Gson().toJson(convertToAttachBeans(selectList))
    intent.putExtra("attachment_list", json)
    setResult(Activity.RESULT_OK, intent)
    finish()
}

fun manage(managing: Boolean) {
    // Stored statically, so other code can read the manage state without holding this instance.
    MyNetworkDiscFolderActivity.managing = managing
    if (managing) {
        custom_toolbar_manage.visibility = View.VISIBLE
        custom_toolbar.visibility = View.GONE
        custom_toolbar_manage.setTitleText("管理个人网盘")
        showSelectText()
        fragment.managing()
    } else {
        custom_toolbar_manage.visibility = View.GONE
        custom_toolbar.visibility = View.VISIBLE
        fragment.manageFinish()
    }
}

fun showSelectText() {
    custom_toolbar_manage.setShowBackTitle(true)
    custom_toolbar_manage.setBackTitle("全选")
    // Each tap flips mode, switching between select-all and clear-all.
    custom_toolbar_manage.setBackTitleOnClickListener {
        mode = !mode
        select()
    }
}

fun select() {
    custom_toolbar_manage.setBackTitle(if (mode) "取消全选" else "全选")
    // The label and the fragment's selection are both driven by mode, so the two stay in step.
    fragment.selectAll(mode)
}

private var mode = false
// Unlike select(), this updates only the mode and the label and does not tell the fragment to
// change its selection.
fun changeMode(mode: Boolean) {
    this.mode = mode
    custom_toolbar_manage.setBackTitle(if (mode) "取消全选" else "全选")
}

@Subscribe
fun showFloatWindow(event: FloatWindowEvent) {
    // Events are ignored unless WindowUtils.fromPage equals 105.
    if (WindowUtils.fromPage != 105) {
        return
    }

    // Type 1 shows the sending window, 2 shows success and plays a sound in normal ring mode, and
    // 3 shows failure. Any other type does nothing.
    when (event.type) {
        1 -> {
            WindowUtils.addSendingWindow(this)
        }
        2 -> {
            val activity = this@MyNetworkDiscFolderActivity
            WindowUtils.addSuccessWindow(activity)
            if (SoundPoolHelper.isNormalModel(mContext)) {
                playSound(activity)
            }
        }
        3 -> {
            WindowUtils.addFailWindow(this)
        }
    }

}

private var soundPoolHelper: SoundPoolHelper? = null
private fun playSound(context: Activity) {
    try {
        // The helper is kept in a field so the completion listener can reach it, and it plays
        // "send" only once loading has finished. Any exception is printed and swallowed.
        soundPoolHelper = SoundPoolHelper(4, 3).setRingtoneType(4).load(context, "send", com.tortatix.lib.base.R.raw.send)
                .setOnCompleteListener { _, _, _ -> soundPoolHelper?.play("send", false) }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

companion object {
    /**
     * Companion values are shared by every instance and outlive them, which is why step and
     * onDestroy decide when to reset them.
     */
    @JvmField
    var managing = false

    @JvmStatic
    var selectFlag = false

    @JvmStatic
    var step = 0

    @JvmStatic
    var selectList: ArrayList<FileCenterBean> = ArrayList()

    /**
     * Request codes for the file picker and for the nested page, checked in onActivityResult.
     */
    const val REQUEST_FILE_CODE = 3
    const val REQUEST_PAGE_CODE = 4
}
}
