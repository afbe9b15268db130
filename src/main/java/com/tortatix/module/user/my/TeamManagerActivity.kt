/*
 * Shows a tip that points to the team management web console. The console host is picked from the
 * domain of the default account's email, and the host is colored with the current skin's main
 * color. Toolbar colors are reapplied on each resume.
 */
package com.tortatix.module.user.my

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R

/**
 * * 文件描述：团队后台
 */
class TeamManagerActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.user_activity_team_manager
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        // Fallback host used when there is no account, the domain is null, or no branch below
        // matches.
        var manageDomain = "www.mail-one.example"
        val account = AccountStore.getDefaultAccount()
        if (account != null && account.userInfo != null) {
            val domain = StringUtil.getDomainFromEmail(account.userInfo.email)
            when {
                "mail-one.example" == domain || "corp-mail.example" == domain -> manageDomain =
                    "www.mail-one.example"
                "mail-two.example" == domain || "dev.mail-two.example" == domain -> manageDomain =
                    "www.mail-two.example"
                // This branch matches by suffix, so any subdomain also maps to this host, while
                // the two branches above need an exact domain.
                domain != null && domain.endsWith("mail-three.example") -> manageDomain =
                    "www.mail-three.example"
            }
        }
        // Built as HTML so the br tag breaks the line and the font tag colors the host with the
        // skin's color string.
        val tips =
            "电脑登录团队管理后台，完成更多设置<br/>电脑访问地址：<font color='" + ChangeSkinManager.getInstance().currentSkinThemeMainColorString + "'>" + manageDomain + "</font>"
        findViewById<TextView>(R.id.tv_team_tip).text =
            Html.fromHtml(tips)
    }

    override fun onResume() {
        super.onResume()
        changeSkin()
    }

    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)
        val themeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(themeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(themeBlackColor)

        val layoutBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(layoutBackgroundColor)
    }

}
