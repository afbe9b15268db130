/*
 * First step of changing the password: the user asks for a verification code for the default
 * account, types it in, and the code is checked with the server under the purpose
 * "email_change_pwd". On success, the email, mobile and entered code are handed to the
 * set-new-password route. A TimeCount countdown drives the resend control: it disables the
 * control, rewrites its label every second, reveals the voice-code option late in the count, and
 * re-enables it at the end. The presenter and timer created in initData must exist before any
 * click handler runs. The page finishes itself when a CloseModifyPwdPageEvent arrives.
 */
package com.tortatix.module.user.modifypwd

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.CloseModifyPwdPageEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StatusBarUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.EditTextLayout
import com.tortatix.lib.base.widget.TitleBar
import com.tortatix.module.user.R
import com.tortatix.module.user.presenter.UserCommonPresenter

class ModifyPasswordActivity : BaseActivity() {
    private lateinit var userCommonPresenter: UserCommonPresenter
    /**
     * Shared by startCounter, stopCounter and onDestroy; one instance is reused for every send so
     * restarts cancel the previous count.
     */
    private lateinit var mTimeCounter: TimeCount
    /**
     * Suffix view of the code input; it is both the send button and the label the countdown writes
     * into.
     */
    private lateinit var tvSendSmsButton: TextView

    override fun getLayoutId(): Int {
        return R.layout.user_activity_modify_password
    }

    /**
     * Colours are reapplied on every resume so a skin change made on another page shows when the
     * user returns.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TitleBar>(R.id.titleBar).setRootBackColor(Color.parseColor("#ffffff"))
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        val color = ChangeSkinManager.getInstance().currentSkinThemeMainColor
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).setSuffixTextColor(color)
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).setLineActiveColorOnly(color)
        ChangeSkinManager.getInstance().changeStatusTextColor(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        userCommonPresenter = UserCommonPresenter(mCompositeSubscription)
        // 60000 ms total with a 1000 ms interval, so the label counts down from about 59s in
        // one-second steps.
        mTimeCounter = TimeCount(60000, 1000)
    }

    override fun initView() {
        tvSendSmsButton = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getSuffixTextView()
        // The mobile number is shown masked, so the user sees which number receives the code.
        val phone = StringUtil.addMaskToPhoneNo(AccountStore.getDefaultAccount().userInfo.mobile)
        findViewById<TextView>(R.id.account_tips).text = "为保证邮箱帐号的安全，请先完成身份验证\n验证码将发送至：$phone"
        initListener()
    }

    private fun initListener() {

        // 0:短信验证码
        tvSendSmsButton.setOnClickListener {
            sendSmsCode(0)
        }

        findViewById<Button>(R.id.btnNext).setOnClickListener({
            onNext()
        })
        findViewById<TitleBar>(R.id.titleBar).setLeftOnClickListener {
            finish()
        }

        // 1:语音验证码
        findViewById<TextView>(R.id.tvAudioCode).setOnClickListener {
            sendSmsCode(1)
        }
    }


    private fun onNext() {
        // Nothing is sent unless the input passes the local length rule, which also shows the
        // error text on failure.
        if (validateVerifyCode()) {
            val code: String = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getEditText()
            val email = AccountStore.getDefaultAccount().userInfo.email
            val phone = AccountStore.getDefaultAccount().userInfo.mobile
            showLoading()
            // The code is checked against the account's email with the same purpose string used
            // when it was sent.
            userCommonPresenter.checkSmsCode(AccountStore.getDefaultAccount(), email, code, "email_change_pwd", object : OnNetResultListener<BaseResult> {
                override fun onFailure(e: CustomException) {
                    hideLoading()
                    // Server message is preferred; the generic network-error toast covers an empty
                    // message.
                    if (!TextUtils.isEmpty(e.msg)) {
                        showToast(e.msg)
                    } else {
                        showToast("网络异常,请重试")
                    }
                }

                override fun onSuccess(result: BaseResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    // A null result or one that is not ok is treated as a wrong code and stays on
                    // this page.
                    if (result != null && result.isOk()) {
                        // The field is read again here, so an edit made while the request was
                        // pending is what gets forwarded.
                        val codeNew = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getEditText()
                        ARouter.getInstance().build("/user/modifyPasswordSetNewPwdActivity")
                            .withString("email", email)
                            .withString("phone", phone)
                            .withString("smsCode", codeNew)
                            .navigation()
                    } else {
                        showToast("验证码错误")
                    }
                }
            })

        }
    }

    /**
     *  Description: 获取短信验证码或语音验证码
     *  Param:
     *    type: 0:短信验证码 1:语音验证码
     *
     */
    private fun sendSmsCode(type: Int) {
        showLoading()
        // The counter starts before the request returns, so the button is disabled at once; a
        // failed send leaves it disabled until onFinish.
        startCounter()
        val email = AccountStore.getDefaultAccount().userInfo.email
        val phone = AccountStore.getDefaultAccount().userInfo.mobile
        // The code goes to the mobile number; type selects SMS (0) or voice (1).
        userCommonPresenter.sendSmsCode(AccountStore.getDefaultAccount(), phone, "email_change_pwd", type, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException?) {
                hideLoading()
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    showToast(e.msg)
                } else {
                    showToast(getString(R.string.code_send_fail))
                }
            }

            override fun onSuccess(result: BaseResult?) {
                hideLoading()
                showToast(getString(R.string.code_send_success))
            }
        })
    }

    /**
     * 验证验证码规则
     */
    private fun validateVerifyCode(): Boolean {
        var result = false
        val verifyCode = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getEditText()
        // Accepts 4 to 6 characters: "12345" passes, "123" and "1234567" fail.
        if (verifyCode.isNotEmpty() && (verifyCode.length in 4..6)) {
            result = true
        }

        if (!result) {
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).setErrorText(getString(R.string.account_regist_verify_code_error))
        }
        return result
    }

    /**
     * 启动定时器
     */
    private fun startCounter() {
        tvSendSmsButton.isEnabled = false
        // Cancelling first makes a repeated send restart from the full 60 seconds instead of
        // overlapping two counts.
        mTimeCounter.cancel()
        mTimeCounter.start()
        tvSendSmsButton.setTextColor(Color.parseColor("#BCBDC3"))
    }

    /**
     * 停止计时器
     */
    private fun stopCounter() {
        mTimeCounter.cancel()
        tvSendSmsButton.isEnabled = true
        tvSendSmsButton.text = getText(R.string.account_regist_verify_code_retry)
        tvSendSmsButton.setTextColor(Color.parseColor("#5123E8"))
    }

    override fun onDestroy() {
        // Stops pending ticks so they no longer update this page's views after it is destroyed.
        mTimeCounter.cancel()
        super.onDestroy()
    }

    /**
     * 关闭修改密码相关的页面
     */
    @Subscribe
    fun closePage(event: CloseModifyPwdPageEvent) {
        // Posted by the new-password page after a successful change, so this first step leaves the
        // back stack too.
        finish()
    }

    /**
     * 验证码计时器
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * 距离可重发验证码的剩余秒数
         */
        var remainSeconds: Long = 60
            get
            private set

        override fun onTick(l: Long) {
            // Integer division truncates: l = 29500 gives 29, which is under 30 and shows the
            // voice option.
            remainSeconds = l / 1000
            tvSendSmsButton.isEnabled = false
            tvSendSmsButton.text = "重新获取" + remainSeconds + "s"
            if (remainSeconds < 30) {
                findViewById<TextView>(R.id.tvAudioCode).visibility = View.VISIBLE
            }
        }

        override fun onFinish() {
            tvSendSmsButton.isEnabled = true
            tvSendSmsButton.text = getText(R.string.account_regist_verify_code_retry)
            // The enabled colour comes from the current skin rather than the fixed colour used in
            // stopCounter.
            val color = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            tvSendSmsButton.setTextColor(color)
        }
    }
}
