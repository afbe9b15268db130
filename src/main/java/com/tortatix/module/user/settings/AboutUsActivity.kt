/*
 * Shows the about screen: initData makes the privacy and law rows open their own screens and fills
 * the version label. onResume reapplies the current skin's status bar and toolbar colors each time
 * the screen comes to the front, so a skin picked elsewhere shows on return.
 */
package com.tortatix.module.user.settings

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R

class AboutUsActivity : BaseActivity() {

    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_about_us
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<LinearLayout>(R.id.ll_privacy_layout).setOnClickListener {
            PrivacyActivity.launch(this)
        }
        findViewById<LinearLayout>(R.id.ll_law_layout).setOnClickListener {
            LawActivity.launch(this)
        }
        // The label is the hint string, a space, then the installed versionName from
        // PackageManager; a hint of "Version" and a versionName of "2.3.1" give "Version 2.3.1".
        findViewById<TextView>(R.id.tv_version).text = "${resources.getString(R.string.setting_about_us_version_hint)} ${packageManager.getPackageInfo(packageName, 0).versionName}"
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(currentSkinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(currentSkinThemeBlackColor)
        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(currentTitleBarBackgroundColor)
    }
}
