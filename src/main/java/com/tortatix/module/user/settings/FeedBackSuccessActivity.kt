/*
 * Confirmation screen shown after feedback is sent. On each resume it reapplies the current skin
 * to the status bar and toolbar, and tapping the phone text opens the dialer with a fixed number.
 */
package com.tortatix.module.user.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.user.R

import kotlinx.android.synthetic.main.user_activity_feedback_success.*

class FeedBackSuccessActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, FeedBackSuccessActivity::class.java)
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
        return R.layout.user_activity_feedback_success
    }

    override fun initView() {
        tv_phone.setOnClickListener {
            callPhone("000 5550 0100")
        }
    }

    // ACTION_DIAL only fills the number into the dialer, so the user still places the call and no
    // call permission is needed.
    private fun callPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

}
