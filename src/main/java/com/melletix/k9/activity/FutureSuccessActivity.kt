/*
 * Shows the confirmation after a future mail is accepted, turning the send time from the intent
 * into year-month-day text. Each resume removes the saved future-mail title and content from
 * shared preferences, so FutureSettingActivity no longer finds them. The compose-again button
 * opens ComposeFutureActivity before finishing, and the other two buttons only finish.
 */
package com.melletix.k9.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.example.baselib.sp.SharedPreferencesUtils
import com.melletix.k9.ui.R
import com.melletix.k9.ui.utils.CommonUtils

import kotlinx.android.synthetic.main.activity_future_success.*

class FutureSuccessActivity : K9Activity() {
    private var sendTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_future_success)

        // Falls back to 0 when the extra is absent.
        sendTime = intent.getLongExtra(EXTRA_SEND_TIME, 0)

        initView()
        setListeners()
    }

    private fun initView() {
        val time = CommonUtils.getTextWithFormat(sendTime, "yyyy年MM月dd日")
        tv_success_tips.text = "你将在" + time + "收到这封信"
    }

    private fun setListeners() {
        tv_finish.setOnClickListener {
            finish()
        }
        tv_compose_again.setOnClickListener {
            ComposeFutureActivity.launch(this)
            finish()
        }
        tv_go_public.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        SharedPreferencesUtils.getInstance().remove("sp_future_title")
        SharedPreferencesUtils.getInstance().remove("sp_future_content")
    }

    companion object {
        private const val EXTRA_SEND_TIME = "send_time"

        @JvmStatic
        fun launch(activity: Activity, sendTime: Long) {
            val intent = Intent(activity, FutureSuccessActivity::class.java)
            intent.putExtra(EXTRA_SEND_TIME, sendTime)
            activity.startActivity(intent)
        }
    }
}
