/*
 * Verifies a code sent to the phone number of the default stored account. On success it binds that
 * number and opens the success screen with an email address built from it. A code request goes out
 * as soon as the view is ready. Every request restarts a 60-second TimeCount, which disables the
 * resend label, counts down in its text and shows the voice-code option once fewer than 30 seconds
 * remain. Any non-empty input enables Next, but onNext still requires exactly six characters
 * before calling bindMobileV2. Both presenters share mCompositeSubscription.
 */
package com.tortatix.module.user.twoaccount

import android.annotation.SuppressLint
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
import com.tortatix.lib.base.cache.AccountStore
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

class OpenPhoneAccountSmsAct : BaseActivity() {
    /**
     * initData overwrites this with the stored account's mobile, or null when there is no default
     * account or it has no user info. That value is masked, sent codes, bound, and used to build
     * the new address.
     */
    private var mPhone: String? = ""
    private lateinit var mTimeCounter: TimeCount
    private lateinit var tvSendSmsButton: TextView
    private lateinit var userCommonPresenter: UserCommonPresenter
    private lateinit var registerPresenter: RegisterPresenter

    override fun getLayoutId(): Int {
        return R.layout.user_act_modify_phone_input_sms
    }

    /**
     * Reapplied on every resume, so a skin change made elsewhere shows here when the user comes
     * back.
     */
    override fun onResume() {
        super.onResume()
        // 修改titlebar背景色
        findViewById<TitleBar>(R.id.titleBar).setRootBackColor(Color.parseColor("#f6f7f8"))
        // 修改颜色
        val currentSkinThemeMainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).setSuffixTextColor(currentSkinThemeMainColor)
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).setLineActiveColorOnly(currentSkinThemeMainColor)
    }

    override fun initData(savedInstanceState: Bundle?) {
        userCommonPresenter = UserCommonPresenter(mCompositeSubscription)
        registerPresenter = RegisterPresenter(mCompositeSubscription)
        // A total of 60000 ms with a 1000 ms interval gives about sixty onTick calls before
        // onFinish.
        mTimeCounter = TimeCount(60000, 1000)
        val account = AccountStore.getDefaultAccount()
        val userInfo = account?.userInfo
        mPhone = if (account == null || userInfo == null) null else userInfo.mobile
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The code field's suffix text view doubles as the resend button. It must be assigned
        // before initListener, sendSmsCode and the timer touch it.
        tvSendSmsButton = findViewById<EditTextLayout>(R.id.verifyCodeEditText).suffixTextView
        val encryptMobileNum = StringUtil.addMaskToPhoneNo(mPhone)
        findViewById<TextView>(R.id.account_tips).text = "已将验证码发送至注册手机$encryptMobileNum"
        initListener()
        // Sends the first code automatically as type 0, which the sendSmsCode doc lists as SMS.
        sendSmsCode(0)
    }

    private fun initListener() {
        tvSendSmsButton.setOnClickListener { v: View? -> sendSmsCode(0) }
        findViewById<Button>(R.id.btnNext).setOnClickListener { v: View? -> onNext() }
        findViewById<TitleBar>(R.id.titleBar)
            .setLeftOnClickListener { v: View? -> finish() }
        // Type 1 requests a voice code. This link is made visible by TimeCount.onTick once under
        // 30 seconds remain.
        findViewById<TextView>(R.id.tvAudioCode).setOnClickListener { v: View? -> sendSmsCode(1) }
        //监听验证码编辑框
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only emptiness is checked here. For example, five characters enable the button,
                // and validateVerifyCode then rejects them on tap.
                findViewById<Button>(R.id.btnNext).isEnabled = !TextUtils.isEmpty(s?.toString())
            }
        })
    }

    /**
     * Validation runs before the loading indicator, so a rejected code shows only the inline
     * error. Both callbacks hide the loading indicator again.
     */
    private fun onNext() {
        if (!validateVerifyCode()) {
            return
        }
        showLoading()
        //获取当前登录的账号
        var account = AccountStore.getDefaultAccount()
        registerPresenter.bindMobileV2(
            account,
            false,
            mPhone,
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).editText,
            object : OnNetResultListener<BaseResult>{
                override fun onSuccess(result: BaseResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    // 开通成功！
                    // 拼装的邮箱名
                    var emailDomain = StringUtil.getDomainFromEmail(AccountStore.getDefaultEmail())
                    // The number is joined with the domain of the default stored email. For
                    // example, phone P and default email user@d give P@d, which is passed under
                    // the "email" key.
                    var newEmailAddr = "$mPhone@$emailDomain"
                    ARouter.getInstance().build("/user/OpenAccountSuccessAct").withString("email", newEmailAddr).navigation(mContext)
                }

                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                    hideLoading()
                    showToast(e?.msg)
                }
            })
    }
    /**
     * @param codeType 0-短信，1-语音
     * @description 发送验证码
     */
    private fun sendSmsCode(codeType: Int) {
        // The countdown starts before the request returns, so the resend label stays disabled for
        // the full period whether sending succeeds or fails.
        showLoading()
        startCounter() //倒计时
        val account = AccountStore.getDefaultAccount()
        registerPresenter.sendSmsCode(
            account,
            mPhone,
            "email_mobile_bind",
            codeType,
            object : OnNetResultListener<BaseResult> {
                override fun onSuccess(objectBaseResult: BaseResult?) {
                    hideLoading()
                    showToast(getString(R.string.code_send_success))
                }
                override fun onFailure(customException: CustomException?) {
                    hideLoading()
                    // Shows the server message when one is present. It falls back to the generic
                    // failure text when the exception is null or its message is empty.
                    if (customException != null && !TextUtils.isEmpty(customException.msg)) {
                        showToast(customException.msg)
                    } else {
                        showToast(getString(R.string.code_send_fail))
                    }
                }
            })
    }

    /**
     * @description 验证验证码格式
     */
    private fun validateVerifyCode(): Boolean {
        val input = findViewById<EditTextLayout>(R.id.verifyCodeEditText).editText
        // Exactly six characters pass, whatever they are; any other length shows the error text
        // and error view.
        val validateVerifyCode = (input.isNotEmpty()) && input.length == 6
        if (!validateVerifyCode) {
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).setErrorViewVisibility(View.VISIBLE)
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).setErrorText(getString(R.string.account_regist_verify_code_error))
        } else {
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).showNormalLine()
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).setErrorViewVisibility(View.INVISIBLE)
        }
        return validateVerifyCode
    }

    /**
     * @description 发送验证码倒计时
     */
    private fun startCounter() { //开始计时
        tvSendSmsButton.isEnabled = false
        // Cancelling first makes start() restart from the full 60 seconds, instead of leaving two
        // timers writing the same label.
        mTimeCounter.cancel()
        mTimeCounter.start()
        tvSendSmsButton.setTextColor(Color.parseColor("#BCBDC3"))
    }

    /**
     * @description 停止计时
     */
    private fun stopCounter() {
        // Resets the label to its retry text with a fixed color, whereas onFinish colors it from
        // the current skin.
        mTimeCounter.cancel()
        tvSendSmsButton.isEnabled = true
        tvSendSmsButton.text = getText(R.string.account_regist_verify_code_retry)
        tvSendSmsButton.setTextColor(Color.parseColor("#5123E8"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer here stops later ticks from writing to the views of a destroyed
        // activity.
        stopCounter()
    }

    /**
     * inner class
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Starts at 60 and can be read from outside, but only onTick assigns it.
         */
        var remainSeconds: Long = 60
            private set

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division rounds down. For example, 29999 ms left gives 29, the first value
            // under 30, which reveals the voice-code link. The first tick shows about 59s.
            remainSeconds = millisUntilFinished / 1000
            tvSendSmsButton.isEnabled = false
            tvSendSmsButton.text = "重新获取" + remainSeconds + "s"
            if (remainSeconds < 30) {
                findViewById<TextView>(R.id.tvAudioCode).visibility = View.VISIBLE
            }
        }
        /**
         * When the countdown ends, the label is re-enabled with its retry text and colored from
         * the current skin.
         */
        override fun onFinish() {
            tvSendSmsButton.isEnabled = true
            tvSendSmsButton.text = getText(R.string.account_regist_verify_code_retry)
            val currentSkinThemeMainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            tvSendSmsButton.setTextColor(currentSkinThemeMainColor)
        }
    }
}
