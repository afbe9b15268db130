/*
 * Success screen whose single button routes to the splash screen and closes itself; it reads no
 * extras.
 */
package com.tortatix.module.user.modifyphone

import android.os.Bundle
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.user.R

class ModifyPhoneSuccessAct:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.user_modify_phone_success
    }
    override fun initView() {
        findViewById<Button>(R.id.next).setOnClickListener {

            ARouter.getInstance()
                .build("/user/splashActivity")
                .navigation(mContext)
            // Finishing here removes the success screen so that Back does not return to it.
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }
}
