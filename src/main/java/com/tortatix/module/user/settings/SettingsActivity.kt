/*
 * Settings hub that shows the cache size, the app version, the masked phone number and the avatar
 * of the default account. Taps on each row lead to other screens, mostly by ARouter path. initData
 * creates SettingPresenter with the shared mCompositeSubscription. initView fills the cache and
 * version labels and then wires the listeners, while onResume reloads the account info and skin
 * colors each time the screen is shown. Several taps first upload an analytics event through
 * DfgaPlatform, and closePage, annotated with RxBus @Subscribe, finishes the activity when it
 * receives a CloseModifyPhonePageEvent.
 */
package com.tortatix.module.user.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.config.EnvConfig
import com.tortatix.lib.base.event.CloseModifyPhonePageEvent
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean
import com.tortatix.lib.base.service.SendMailService
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.DataCleanManager
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.user.R
import com.tortatix.module.user.settings.presenter.SettingPresenter
import com.wpsdk.dfga.sdk.DfgaPlatform

class SettingsActivity : BaseActivity() {

    /**
     * name and email are reloaded from the default account on every onResume and then passed to
     * the avatar builder.
     */
    private var name: String? = null
    private var email: String? = null
    private var settingPresenter: SettingPresenter? = null
    /**
     * Nothing is ever put into this map, so every analytics upload below sends an empty parameter
     * map.
     */
    private val map = HashMap<String, String>()
    private val SENDER_SELECT_CODE = 600
    private var senderList: ArrayList<SenderSelectDialogBean> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.user_activity_settings
    }

    override fun initData(savedInstanceState: Bundle?) {
        settingPresenter = SettingPresenter(mCompositeSubscription)
    }

    override fun initView() {
        // The cache size is computed on the calling thread and formatted for display; the
        // clear-cache handler recomputes it the same way.
        findViewById<TextView>(R.id.tv_cache).text = CommonUtils.getFormatSize(DataCleanManager.calculateCacheSize(this))
        val packageInfo = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
        val versionName = packageInfo.versionName
        // versionName comes from this app's own package info, read with flags 0, and is shown
        // after a fixed prefix.
        findViewById<TextView>(R.id.tv_version).text = "版本 " + versionName
        setListeners()
    }

    @Subscribe
    fun closePage(event: CloseModifyPhonePageEvent) {
        finish()
    }

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context, SettingsActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume lets edits made on screens opened from here, such as a phone
        // change, show up on return.
        refreshAccountInfo()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeBlackColor, findViewById<ImageView>(R.id.iv_left))
    }

    private fun refreshAccountInfo() {
        name = AccountStore.getDefaultAccount().userInfo.name
        email = AccountStore.getDefaultAccount()?.userInfo?.email
        val uid = AccountStore.getDefaultAccount()?.userInfo?.uid
        val phone = AccountStore.getDefaultAccount().userInfo.mobile
        // The raw mobile number is never displayed; only the output of StringUtil.addMaskToPhoneNo
        // is shown.
        findViewById<TextView>(R.id.tv_phone).text = StringUtil.addMaskToPhoneNo(phone)
        // Builds the avatar from name, email and a network icon keyed by uid, with
        // removeCacheWithKey(true) and a default drawable as fallback.
        AvatarViewHelper.with(mContext)
            .level(1)
            .nameAndEmail(name, email)
            .networkIconFromUid(uid)
            .removeCacheWithKey(true)
            .defaultIcon(R.drawable.ic_default_avatar)
            .into(findViewById<AvatarView>(R.id.avatar))
    }

    private fun setListeners() {
        findViewById<RelativeLayout>(R.id.ll_account_manager).setOnClickListener {
            // The analytics event is uploaded before navigation starts, so it is recorded even if
            // the route fails to open.
            DfgaPlatform.getInstance().uploadEvent("mine_set_management_click", map, 1)
            ARouter.getInstance().build("/mail/AccountManageAct").navigation(mContext)
        }

        findViewById<RelativeLayout>(R.id.ll_account_safe).setOnClickListener {
            ARouter.getInstance().build("/user/accountSafeActivity").navigation(mContext)
        }
        findViewById<LinearLayout>(R.id.ll_common).setOnClickListener {
            ARouter.getInstance().build("/user/commonActivity").navigation(mContext)
        }
        findViewById<LinearLayout>(R.id.ll_email_setting).setOnClickListener {
            ARouter.getInstance().build("/user/emailSettingActivity").navigation(mContext)
        }

        findViewById<LinearLayout>(R.id.ll_notification_layout).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_authority_click", map, 1)
            // Unlike the other rows, this one opens its screen directly through
            // NotificationSwitchActivity.launch instead of an ARouter path.
            NotificationSwitchActivity.launch(this@SettingsActivity)
        }
        findViewById<LinearLayout>(R.id.ll_clear_cache_layout).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_clean_click", map, 1)
            // Clears the internal cache and then measures it again, so the label shows what is
            // left before the toast appears.
            DataCleanManager.cleanInternalCache(this)
            findViewById<TextView>(R.id.tv_cache).text = CommonUtils.getFormatSize(DataCleanManager.calculateCacheSize(this))

            showToast("清理完成")
        }
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.ll_modify_phone).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_modifymobile_click", map, 1)
            ARouter.getInstance().build("/user/modifyPhoneActivity").navigation(this@SettingsActivity)
        }
        findViewById<RelativeLayout>(R.id.ll_version_layout).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_us_click", map, 1)
            // This route is opened with navigation() and no context, while the other rows pass the
            // activity.
            ARouter.getInstance().build("/user/aboutUsActivity").navigation()
        }

        // 非线上环境可点击标题进入测试页
        if (EnvConfig.getServerEnv() != 2) {
            // When getServerEnv returns 2, no listener is attached and tapping the title does
            // nothing.
            findViewById<TextView>(R.id.tv_title).setOnClickListener {
                ARouter.getInstance().build("/user/testActivity").navigation(mContext)
            }

        }
    }

    /**
     * Removes only these WMKV keys, covering online state, team, profile, account settings,
     * session entries and account type; any other stored values stay.
     */
    private fun clearData() {
        WMKV.removeValueForKey("key_user_online")

        WMKV.removeValueForKey("key_team_available")
        WMKV.removeValueForKey("key_team_id")
        WMKV.removeValueForKey("kv_user_name")
        WMKV.removeValueForKey("kv_user_mobile")
        WMKV.removeValueForKey("kv_user_uid")
        WMKV.removeValueForKey("kv_user_signature")
        WMKV.removeValueForKey("kv_account_settings")

        WMKV.removeValueForKey("ssid")
        WMKV.removeValueForKey("Coremail.sid")
        WMKV.removeValueForKey("Coremail")
        WMKV.removeValueForKey("key_account_type")
    }

    private fun clearFloatWindow() {
        // Sends the "action_clear_window" action to SendMailService through startService; how the
        // window is cleared is handled by that service.
        val intent = Intent(this@SettingsActivity, SendMailService::class.java)
        intent.action = "action_clear_window"
        startService(intent)
    }
}
