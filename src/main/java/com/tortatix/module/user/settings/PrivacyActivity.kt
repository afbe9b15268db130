/*
 * Shows a guide page for the default account in a WebView and repaints the toolbar from the
 * current skin on each resume. initView builds the page URL from the account email and installs a
 * WebViewClient that keeps only that URL inside the WebView. Every other link is handed to an
 * external app.
 */
package com.tortatix.module.user.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.config.ProtocolConfig
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.user.R

import kotlinx.android.synthetic.main.user_activity_privacy.*

class PrivacyActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.user_activity_privacy

    override fun onResume() {
        super.onResume()
        // This runs on every resume so that a skin change made elsewhere shows when the user
        // returns.
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        custom_toolbar.setTitleColor(currentSkinThemeBlackColor)
        custom_toolbar.setLeftImageColor(currentSkinThemeBlackColor)
        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(currentTitleBarBackgroundColor)

    }

    override fun initView() {
        val defaultAccount = AccountStore.getDefaultAccount()
        val email = defaultAccount?.userInfo?.email
        // email is null when there is no default account or it has no user info, and it is passed
        // to getProtocolGuide as is.
        val privatcyUrl = ProtocolConfig.getProtocolGuide(email)
        web_view.webViewClient = object : WebViewClient() {
            // This returns true on both paths, so the WebView never follows a link on its own. The
            // guide URL is reloaded explicitly, and anything else is sent out as ACTION_VIEW.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return if (privatcyUrl.equals(url)) {
                    view.loadUrl(url ?: "")
                    true
                } else {
                    try {
                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        // No installed app can open this link; stay on the guide page.
                    }
                    true

                }

            }
        }
        // This first load does not pass through shouldOverrideUrlLoading; only later navigations
        // do.
        web_view.loadUrl(privatcyUrl)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, PrivacyActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
