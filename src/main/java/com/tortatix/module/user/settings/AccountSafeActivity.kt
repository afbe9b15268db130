/*
 * Runs the account security screen, where each row first uploads a DfgaPlatform click event and
 * then either opens another screen through an ARouter path or shows the account-deletion notice.
 * The back arrow is tinted with the skin color on every resume. An RxBus CloseModifyPwdPageEvent
 * closes the screen, so the password change flow can dismiss this page as well.
 */
package com.tortatix.module.user.settings

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.ResetDialog
import com.tortatix.lib.base.event.CloseModifyPwdPageEvent
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.user.R
import com.wpsdk.dfga.sdk.DfgaPlatform

class AccountSafeActivity : BaseActivity() {

    /**
     * Parameter map sent with every click event here; nothing in this class adds entries to it.
     */
    private val map: MutableMap<String, String> = HashMap()

    override fun initView() {
        setListener()
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_account_manager
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)

        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor


        ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeBlackColor, findViewById<ImageView>(R.id.iv_left))
    }

    /**
     * Runs when RxBus delivers a CloseModifyPwdPageEvent and closes this screen.
     */
    @Subscribe
    fun closePage(event: CloseModifyPwdPageEvent) {
        finish()
    }

    private fun setListener() {

        findViewById<RelativeLayout>(R.id.ll_two_account).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_double_click", map, 1)
            ARouter.getInstance().build("/user/multiAccountActivity").navigation()
        }

        //邮箱修改密码
        findViewById<RelativeLayout>(R.id.ll_modify_password).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_modifypassword_click", map, 1)
            ARouter.getInstance().build("/user/modifyPasswordActivity").navigation(this)
        }

        //帐号注销
        findViewById<LinearLayout>(R.id.tv_reset).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_delete_click", map, 1)
            showResetDialog()
        }
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
    }

    /**
     * Builds the deletion notice from the default account's email; a missing account or userInfo
     * gives an empty string, which matches no suffix and falls to the default site address.
     */
    private fun showResetDialog() {
        //判断邮箱后缀
        val account = AccountStore.getDefaultAccount()
        val emailType = if (account != null && account.userInfo != null) account.userInfo!!.email else ""
        val def = "www.88.com"
        val email = "email.cn"
        // Suffixes are tried in order and the first match wins.
        val url = if (emailType.endsWith("88.com")) def else
            if (emailType.endsWith("111.com")) "www.111.com" else
                if (emailType.endsWith(email)) "www.email.cn" else def

        val notice = "注销后您将无法使用此邮箱，且您的数据会被彻底删除。如需注销请使用PC浏览器打开"

        // Notice, address and append are joined with no separators, so the address sits inside one
        // running sentence.
        val content = "$notice$url$append"

        val dialog = ResetDialog(this)
        dialog.setTitle("注销帐号")
        dialog.setMessage(content)
        dialog.setPositive("知道了")
        dialog.show()
    }


}

private const val append = "前往【设置】提交注销申请。"
