/*
 * Screen with only a skinned toolbar: initView and initData do nothing, and onResume reapplies the
 * status bar and toolbar colours each time the screen returns.
 */
package com.tortatix.module.discovery.resume.activity

import android.os.Bundle
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.discovery.R

class CreateResumeActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.discovery_activity_create_resume
    }

    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onResume() {
        super.onResume()
        changeSkin()
    }

    /**
     * Colours are read from ChangeSkinManager on each call, so a skin changed elsewhere shows
     * after resuming.
     */
    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)
        val color = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(color)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(color)
        val titleBarColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(titleBarColor)
    }
}
