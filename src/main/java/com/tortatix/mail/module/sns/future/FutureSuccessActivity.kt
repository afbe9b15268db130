/*
 * Confirmation screen shown once a future letter has been scheduled. launch puts the send time
 * into the intent; initView reads it back, formats it as a year-month-day date for the tips text
 * and wires the three buttons. Each onResume blanks the default account's stored future-letter
 * title and content, stores the account again, and styles the status bar.
 */
package com.tortatix.mail.module.sns.future

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.CommonUtils
import com.tortatix.lib.base.util.StatusBarUtil
import com.tortatix.mail.module.sns.R

/**
 * 设置成功
 */
class FutureSuccessActivity : BaseActivity() {
    /**
     * Holds 0 if the intent lacks EXTRA_SEND_TIME, because that is the default passed to
     * getLongExtra.
     */
    private var sendTime = 0L

    companion object {
        private const val EXTRA_SEND_TIME = "send_time"

        @JvmStatic
        fun launch(activity: Activity, sendTime: Long) {
            val intent = Intent(activity, FutureSuccessActivity::class.java)
            intent.putExtra(EXTRA_SEND_TIME, sendTime)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.sns_activity_future_success
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        sendTime = intent.getLongExtra(EXTRA_SEND_TIME, 0)
        setListeners()
        // The formatted date is built from sendTime alone, so whatever value the caller passed, 0
        // included, is what the user sees.
        val time = CommonUtils.getTextWithFormat(sendTime,"yyyy年MM月dd日")
        findViewById<TextView>(R.id.tv_success_tips).text = "你将在${time}收到这封信"
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_compose_again).setOnClickListener {
            // The compose screen is started before this one finishes, so the new screen is not
            // left stacked under this confirmation.
            ComposeFutureActivity.launch(this@FutureSuccessActivity)
            finish()
        }
        findViewById<TextView>(R.id.tv_go_public).setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the draft fields are blanked each time the
        // screen comes back to the front.
        AccountStore.getDefaultAccount().futureContentInfo.title = ""
        AccountStore.getDefaultAccount().futureContentInfo.content = ""
        // The account is passed back to setDefaultAccount after both fields are changed, so the
        // store receives the blanked title and content.
        AccountStore.setDefaultAccount(AccountStore.getDefaultAccount())
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        ChangeSkinManager.getInstance().changeStatusTextColor(this)
    }
}
