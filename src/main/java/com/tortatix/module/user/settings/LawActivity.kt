/*
 * Shows the service protocol page in a WebView. ProtocolConfig picks the URL from the default
 * account's email, which is null when there is no account or user info. The WebViewClient keeps
 * navigation to that one URL inside the view and hands every other link to an external app. Resume
 * reapplies the skin.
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

import kotlinx.android.synthetic.main.user_activity_law.*

class LawActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, LawActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val skinTextColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        custom_toolbar.setTitleColor(skinTextColor)
        custom_toolbar.setLeftImageColor(skinTextColor)
        val resource = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor()
        custom_toolbar.setRootDrawable(resource)
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_law
    }

    override fun initView() {
        val account = AccountStore.getDefaultAccount()
        // Computed once; the client compares links against this same value.
        val privacyUrl = ProtocolConfig.getServiceProtocol(account?.getUserInfo()?.email)
        web_view.webViewClient = object : WebViewClient() {
            // Only the protocol page loads in place; any other link opens externally
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                when {
                    // Equality is an exact string match, so the same page with a different query
                    // or fragment is treated as an outside link.
                    privacyUrl == url -> {
                        view.loadUrl(url ?: "")
                        return true
                    }
                    else -> {
                        try {
                            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                            // No installed app handles this link; stay on the current page
                        }
                        // Returning true in both branches stops the WebView's own load, so a page
                        // in this view changes only through the explicit loadUrl above.
                        return true
                    }
                }
            }
        }
        web_view.loadUrl(privacyUrl)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }
}
