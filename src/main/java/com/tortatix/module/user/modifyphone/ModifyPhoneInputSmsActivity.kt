/*
 * Verifies the account's current mobile number before a phone change. The user requests an SMS or
 * voice code and types it in, and the server checks the code. On success the activity moves to the
 * new-phone screen, passing email, phone and code. Sending starts a 60-second TimeCount that
 * disables and relabels the send button and reveals the voice-code link once fewer than 30 seconds
 * remain. Both presenters share mCompositeSubscription, and the page finishes when a
 * CloseModifyPhonePageEvent reaches closePage.
 */
package com.tortatix.module.user.modifyphone

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.CloseModifyPhonePageEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.EditTextLayout
import com.tortatix.lib.base.widget.TitleBar
import com.tortatix.module.user.R
import com.tortatix.module.user.presenter.UserCommonPresenter
import com.tortatix.module.user.register.RegisterPresenter

class ModifyPhoneInputSmsActivity : BaseActivity() {
    private lateinit var userCommonPresenter: UserCommonPresenter
    private lateinit var registerPresenter: RegisterPresenter
    private lateinit var tvSendSmsButton : TextView

    /**
     * It is created once in initData and reused, because startCounter restarts this same instance
     * on every send.
     */
    private lateinit var mTimeCounter : TimeCount

    override fun getLayoutId(): Int {
        return R.layout.user_act_modify_phone_input_sms
    }

    override fun onResume() {
        super.onResume()
        //皮肤颜色
        findViewById<TitleBar>(R.id.titleBar).setRootBackColor(Color.parseColor("#f6f7f8"))
        val currentSkinThemeMainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).setSuffixTextColor(currentSkinThemeMainColor)
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).setLineActiveColorOnly(currentSkinThemeMainColor)
    }

    override fun onDestroy() {
        // Reading an unassigned lateinit throws, so the check guards a destroy that comes before
        // initData. Cancelling stops later ticks from writing to views of a destroyed activity.
        if (::mTimeCounter.isInitialized) {
            mTimeCounter.cancel()
        }
        super.onDestroy()
    }

    override fun initData(savedInstanceState: Bundle?) {
        userCommonPresenter = UserCommonPresenter(mCompositeSubscription)
        registerPresenter = RegisterPresenter(mCompositeSubscription)
        //一分钟倒计时
        mTimeCounter = TimeCount(60 * 1000L, 1000L)
    }

    override fun initView() {
        // The send button is the suffix text view of the code field, not a separate view.
        // startCounter, stopCounter and TimeCount all change this reference.
        tvSendSmsButton = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getSuffixTextView()
        val mobile = AccountStore.getDefaultAccount().userInfo.mobile
        val containMobileText = StringUtil.addMaskToPhoneNo(mobile)
        findViewById<TextView>(R.id.account_tips).text = "为保证邮箱帐号的安全，请先完成身份验证\n验证码将发送至：$containMobileText"
        initListener()
    }

    @Subscribe
    fun closePage(event: CloseModifyPhonePageEvent){
        finish()
    }

    private fun initListener() {
        tvSendSmsButton.setOnClickListener {//获取验证码
            sendSmsCode(0)
        }
        findViewById<Button>(R.id.btnNext).setOnClickListener {//下一步点击事件
            onNext()
        }
        findViewById<TitleBar>(R.id.titleBar).setLeftOnClickListener{
            finish()
        }
        // Text and voice requests both go through sendSmsCode, so either one restarts the shared
        // countdown.
        findViewById<TextView>(R.id.tvAudioCode).setOnClickListener{//获取语音验证码数据
            sendSmsCode(1)
        }

        findViewById<EditTextLayout>(R.id.verifyCodeEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // This only checks that the field is not empty, while the six-character rule waits
                // for validateVerifyCode. For example, "123" enables the button but fails on
                // click.
                findViewById<Button>(R.id.btnNext).isEnabled = !TextUtils.isEmpty(editable?.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    private fun onNext() {
        // A failed local check shows the inline error and sends no request.
        if (validateVerifyCode()) {
            val account = AccountStore.getDefaultAccount()
            val smsCode = findViewById<EditTextLayout>(R.id.verifyCodeEditText).editText
            val email = account.userInfo.email
            val phoneNum = account.userInfo.mobile

            showLoading()
            // The code is checked under the scene "email_mobile_valid", the same scene sendSmsCode
            // uses to request it.
            userCommonPresenter.checkSmsCode(account,
                    email,
                    smsCode,
                    "email_mobile_valid", object : OnNetResultListener<BaseResult> {
                override fun onFailure(e: CustomException?) {
                    hideLoading()
                    if (!TextUtils.isEmpty(e?.msg)) {
                        showToast(e?.msg)
                    } else {
                        showToast("网络异常,请重试")
                    }
                }

                override fun onSuccess(result: BaseResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    // A null or not-ok result counts as a wrong code. On success the entered code
                    // goes on to the new-phone screen under the key "smsCode".
                    if (result != null && result.isOk) {
                        ARouter.getInstance()
                                .build("/user/modifyPhoneNewPhoneAct")
                                .withString("email", email)
                                .withString("phone", phoneNum)
                                .withString("smsCode", smsCode)
                                .navigation();
                    } else {
                        showToast("验证码错误")
                    }
                }
            })
        }

    }

    private fun sendSmsCode(codeType: Int) {//发送验证码
        showLoading()
        // The countdown starts before the request is sent, and neither callback stops it.
        startCounter()
        val account = AccountStore.getDefaultAccount()
        val phoneNum = account.userInfo.mobile
        // codeType comes straight from the click handlers: 0 from the send button, 1 from the
        // voice-code link.
        registerPresenter.sendSmsCode(account,
                phoneNum,
                "email_mobile_valid",
                codeType,
                object : OnNetResultListener<BaseResult>{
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
                } )
    }

    private fun validateVerifyCode(): Boolean {// 验证码校验
        // Only exactly six characters pass. Both "12345" and "1234567" fail and show the error
        // text; a pass restores the normal line and hides the error view.
        var flag = false
        val verifyCodeStr = findViewById<EditTextLayout>(R.id.verifyCodeEditText).editText
        if (verifyCodeStr.isNotEmpty()) {
            if (verifyCodeStr.length == 6) {
                flag = true
            }
        }

        if (!flag) {
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).setErrorViewVisibility(View.VISIBLE)
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).setErrorText(getString(R.string.account_regist_verify_code_error))
        } else {
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).showNormalLine()
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).setErrorViewVisibility(View.INVISIBLE)
        }
        return flag
    }

    private fun startCounter() {
        tvSendSmsButton.isEnabled = false
        // Cancelling first makes a repeat send restart from the full 60 seconds.
        mTimeCounter.cancel()
        mTimeCounter.start()
        tvSendSmsButton.setTextColor(Color.parseColor("#BCBDC3"))
    }


    private fun stopCounter() {
        // This ends the countdown early and re-enables the button with a fixed color. onFinish
        // uses the skin's main color instead.
        mTimeCounter.cancel()
        tvSendSmsButton.isEnabled = true
        tvSendSmsButton.setText(getText(R.string.account_regist_verify_code_retry))
        tvSendSmsButton.setTextColor(Color.parseColor("#5123E8"))
    }


    /**
     * As an inner class it can reach the activity's send button and findViewById from its
     * callbacks.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * It starts at 60 and only onTick changes it; the private setter keeps writes inside this
         * class.
         */
        var remainSeconds: Long = 60L
            private set

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 29,600 ms left gives 29. That is below 30 and reveals
            // the voice-code link, and nothing in this class hides it again.
            remainSeconds = millisUntilFinished / 1000
            tvSendSmsButton.isEnabled = false
            tvSendSmsButton.text = "重新获取$remainSeconds" + "s"
            //30秒后显示语音验证码
            if (remainSeconds < 30) {
                findViewById<TextView>(R.id.tvAudioCode).visibility = View.VISIBLE
            }
        }

        override fun onFinish() {
            // This restores the send button when the full countdown runs out without being
            // cancelled.
            tvSendSmsButton.isEnabled = true
            tvSendSmsButton.text = getText(R.string.account_regist_verify_code_retry)
            tvSendSmsButton.setTextColor(ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor())
        }
    }
}
