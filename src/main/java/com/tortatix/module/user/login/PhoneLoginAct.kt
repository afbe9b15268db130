/*
 * Runs a phone-number login screen: the user enters a mobile number, asks for an SMS or voice
 * code, then logs in with that code. Both code buttons first ask the presenter whether the number
 * may use captcha login. smsType 0 sends a code through sendSmsCode, and smsType 2 routes to a
 * separate verify screen. A Reject or Review response to a send starts a risk-init request and a
 * slider dialog, whose callback resends with the same codeType using ticket, secCode and transId
 * read from RiskManager. A successful login stores the account and session in AccountStore and
 * WMKV, then opens the mail main screen in a fresh task, while the TimeCount timer locks the send
 * button between requests.
 */
package com.tortatix.module.user.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.dialog.SliderCertificationDialog
import com.tortatix.lib.base.event.FinishSplashActivityEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ActivityStack
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.CheckMobileForCaptchaLoginResult
import com.tortatix.lib.base.model.user.InitRiskResult
import com.tortatix.lib.base.model.user.UserSession
import com.tortatix.lib.base.model.user.loginWithCaptchaResult
import com.tortatix.lib.base.safe.RiskManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.EditTextLayout
import com.tortatix.module.user.R
import com.tortatix.module.user.login.presenter.LoginPresenter
import com.tortatix.module.user.register.RegisterPresenter
import com.wpsdk.dfga.sdk.DfgaPlatform

/**
 * 手机号码登录
 */
class PhoneLoginAct: BaseActivity() {
    /**
     * Suffix text view of the verification-code field, used as the send-code button; its enabled
     * state, label and colour are changed by startCounter, stopCounter, onAudioCode and TimeCount.
     */
    private lateinit var tvSendSmsButton: TextView
    /**
     * Created in initData; onDestroy checks isInitialized before cancelling it, so destroying the
     * activity before initData does not throw.
     */
    private lateinit var mTimeCounter: TimeCount
    private lateinit var loginPresenter: LoginPresenter
    private lateinit var registerPrestener: RegisterPresenter
    /**
     * Kept as a field so the cap-ticket and hide callbacks can dismiss the same instance; each
     * showSliderCertificationDialog call replaces it.
     */
    private var sliderCertificationDialog: SliderCertificationDialog? = null

    override fun getLayoutId() : Int {
        return R.layout.user_phone_login_act_layout
    }

    override fun onDestroy() {
        // Cancelling stops further onTick calls, which would otherwise keep writing to the views
        // of a destroyed activity.
        if (::mTimeCounter.isInitialized) {
            mTimeCounter.cancel()
        }
        super.onDestroy()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Both presenters get mCompositeSubscription, so their requests are registered with the
        // activity's subscription container.
        loginPresenter = LoginPresenter(mCompositeSubscription)
        registerPrestener = RegisterPresenter(mCompositeSubscription)
        // 60,000 ms in total with a tick every 1,000 ms, which gives about sixty one-second
        // updates of the button label.
        mTimeCounter = TimeCount(60 * 1000L,1000L)
    }

    override fun initView() {
        // The send button is not a separate view; it is taken from the code field's
        // EditTextLayout, so it must be fetched before its click listener is set below.
        tvSendSmsButton = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getSuffixTextView()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            finish();
        }
        findViewById<TextView>(R.id.tvEmailLogin).setOnClickListener{
            // Opens the email login route without finishing this activity, so back returns here.
            ARouter.getInstance().build("/user/loginActivity").navigation(mContext)
        }

        findViewById<Button>(R.id.btnNext).setOnClickListener{
            onLogin()
        }

        tvSendSmsButton.setOnClickListener {
            onSendSmsCode()
        }

        findViewById<TextView>(R.id.tvAudioCode).setOnClickListener {
            onAudioCode()
        }

    }

    /**
     * Voice-code path: it cancels any running countdown and re-enables the send button first, then
     * follows the same check as onSendSmsCode but sends with codeType 1 instead of 0.
     */
    private fun onAudioCode() {
        mTimeCounter.cancel()
        tvSendSmsButton.isEnabled = true
        tvSendSmsButton.setTextColor(Color.parseColor("#5123E8"))

        var phoneEditLayout = findViewById<EditTextLayout>(R.id.phoneEditLayout).getEditText()
        // An empty number stops here with a toast, and no request is made.
        if(phoneEditLayout.isNullOrEmpty()){
            showToast("手机号不能为空")
            return
        }

        loginPresenter.checkMobileForCaptchaLogin(phoneEditLayout, object : OnNetResultListener<CheckMobileForCaptchaLoginResult> {
            override fun onFailure(e: CustomException?) {
                showToast(e?.msg)
            }

            override fun onSuccess(result: CheckMobileForCaptchaLoginResult?) {
                // A null result, a result that is not ok, or one without a var payload only shows
                // the message; nothing is sent.
                if (result == null || !result.isOk() || result.`var` == null) {
                    showToast(result?.message)
                    return
                }
                // smsType 0 sends a code from this screen, smsType 2 hands the number to
                // LoginSmsVerifyAct, and any other value does nothing.
                if (result.`var`.smsType == 0) {
                    sendSmsCode(1)
                } else if (result.`var`.smsType == 2) {
                    ARouter.getInstance().build("/user/LoginSmsVerifyAct")
                        .withString("phone",phoneEditLayout)
                        .navigation(mContext)
                }

            }


        })
    }

    /**
     * Text-SMS path: it uses codeType 0 and, unlike onAudioCode, leaves the current countdown
     * state untouched before checking.
     */
    private fun onSendSmsCode() {
        var phoneEditLayout = findViewById<EditTextLayout>(R.id.phoneEditLayout).getEditText()
        if(phoneEditLayout.isNullOrEmpty()){
            showToast("手机号不能为空")
            return
        }

        loginPresenter.checkMobileForCaptchaLogin(phoneEditLayout, object: OnNetResultListener<CheckMobileForCaptchaLoginResult> {
            override fun onFailure(e: CustomException?) {
                showToast(e?.msg)
            }

            override fun onSuccess(result: CheckMobileForCaptchaLoginResult?) {
                if (result == null || !result.isOk() || result.`var` == null) {
                    showToast(result?.message)
                    return
                }
                if (result.`var`.smsType == 0) {
                    sendSmsCode(0)
                } else if (result.`var`.smsType == 2) {
                    ARouter.getInstance().build("/user/LoginSmsVerifyAct")
                        .withString("phone",phoneEditLayout)
                        .navigation(mContext)
                }

            }
        })
    }

    /**
     * Starts the countdown before the request goes out, so the send button is already disabled
     * while loading. A failed non-risk request stops the countdown so the code can be asked again.
     */
    private fun sendSmsCode(codeType: Int) {
        showLoading()
        startCounter()
        val params: MutableMap<String,Any?> = mutableMapOf()
        params["mobile"] = findViewById<EditTextLayout>(R.id.phoneEditLayout).getEditText()
        params["codeType"] = codeType
        // The three risk values are added only when all are non-empty; if any one is missing, none
        // of them is sent.
        val secCode = RiskManager.getInstance().getSecCode()
        val ticket = RiskManager.getInstance().getTicket()
        val transId = RiskManager.getInstance().getTransId()
        if (!TextUtils.isEmpty(secCode) && !TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(transId)) {
            params["secCode"] = secCode
            params["capTicket"] = ticket
            params["transId"] = transId
        }
        loginPresenter.sendCaptchaForLogin(params,object :OnNetResultListener<BaseResult>{
            override fun onFailure(e: CustomException?) {
                hideLoading()
                val tempResult = e?.tempResult
                // A Reject or Review code means risk verification is needed: var is saved as
                // transId and the risk-init request starts, with loading hidden and the countdown
                // still running.
                if (tempResult != null) {
                    val code = tempResult.code
                    if (hasRisk(code)) {
                        val `var` = tempResult.`var`
                        RiskManager.getInstance().putTransId(`var`?.toString())
                        doInitRiskParamsRequest(AccountStore.getDefaultAccount(), codeType)
                        return
                    }
                }
                // Any other failure clears the risk values, stops the countdown and re-enables the
                // button, so the user can request again.
                onClearData()
                hideLoading()
                stopCounter()
                showToast(e?.msg)
            }

            // On success the countdown keeps running until onFinish re-enables the button.
            override fun onSuccess(result: BaseResult?) {
                onClearData()
                hideLoading()
            }


            // Clears the black-box value, transId and secCode, but not the ticket; the next
            // risk-init success overwrites the ticket.
            private fun onClearData() {
                RiskManager.getInstance().putBlackBoxValue("")
                RiskManager.getInstance().putTransId("")
                RiskManager.getInstance().putSecCode("")
            }
        })
    }

    /**
     * Sends mobile, smsCode and saveTime 1; onLogin has already checked that both fields are
     * non-empty.
     */
    private fun loginWithCaptcha() {
        val params: MutableMap<String,Any?> = mutableMapOf()
        params["mobile"] = findViewById<EditTextLayout>(R.id.phoneEditLayout).getEditText()
        params["smsCode"] = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getEditText()
        params["saveTime"] = 1

        loginPresenter.loginWithCaptcha(params, object :OnNetResultListener<loginWithCaptchaResult>{
            override fun onFailure(e: CustomException?) {
                if (e?.tempResult != null) {
                    // FA_NEED_TO_CHOSE_EMAIL opens the bind-account screen with tempResult.var as
                    // k_ticket; the cast expects that value to be a String or null.
                    if ("FA_NEED_TO_CHOSE_EMAIL" == e.tempResult.code) {
                        ARouter.getInstance()
                            .build("/user/PhoneBindAccountAct")
                            .withString("k_ticket",e.tempResult?.`var` as String?)
                            .navigation(mContext)
                    } else {
                        showToast(e.msg)
                    }
                }else{
                    showToast(e?.msg)
                }
            }

            override fun onSuccess(result: loginWithCaptchaResult?) {
                hideLoading()
                onClearData()
                // 保存数据
                try {
                    // The account is built from the returned email and marked online and default.
                    // Any exception in this block, including from the !! on result, is only
                    // logged, and the navigation below still runs.
                    val account: Account = AccountStore.createAccount(result?.`var`?.userInfo?.email)
                    account.setUserInfo(result?.`var`?.userInfo)
                    account.setPreLogin(false)
                    account.setOnline(true)
                    account.setDefault(true)
                    account.userSession = UserSession()
                    account.userSession.sid = result?.`var`?.sid
                    account.userSession.setSsid(result?.`var`?.ssid)
                    // 当前登录账号绑定sid
                    account.getUserInfo().sid = result?.`var`?.sid
                    AccountStore.setDefaultAccount(account)

                    // Persists the sid, online flag and user fields under fixed WMKV keys, so
                    // other screens can read them.
                    WMKV.setString("Coremail.sid", account.userSession.sid)
                    WMKV.setBoolean("key_user_online", true)
                    WMKV.setString("kv_user_name", result!!.`var`.userInfo.fullName)
                    WMKV.setString("kv_user_email", result.`var`.userInfo.email)
                    WMKV.setString("kv_user_mobile_email", result.`var`.userInfo.mobileEmail)
                    WMKV.setString("kv_user_uid", result.`var`.userInfo.uid.toString())
                    // String concatenation turns the mobile into text, so a null mobile is stored
                    // as the text null.
                    WMKV.setString("kv_user_mobile", "" + result.`var`.userInfo.mobile)

                    DfgaPlatform.getInstance().login(result.`var`.userInfo.uid.toString())

                    // 切换公共样式
                    ChangeSkinManager.getInstance().changeAccountAndSkin()
                } catch (e: java.lang.Exception) {
                    Log.e("LoginActivity", e.getLocalizedMessage())
                }

                // Posts an event on RxBus so a subscribed splash activity can finish itself.
                RxBus.get().post(FinishSplashActivityEvent())

                // NEW_TASK together with CLEAR_TASK starts the main mail screen as the root of a
                // new task and clears the activities already in that task.
                ARouter.getInstance().build("/mail/mainActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation(mContext)
                ActivityStack.finishActivity()

                finish()
            }

            private fun onClearData() {
                RiskManager.getInstance().putBlackBoxValue("")
                RiskManager.getInstance().putTransId("")
                RiskManager.getInstance().putSecCode("")
            }
        })
    }

    /**
     * codeType is passed through unchanged, so the resend after the slider uses the same channel,
     * SMS (0) or voice (1), that first hit the risk check.
     */
    private fun doInitRiskParamsRequest(account: Account, codeType: Int) {
        loginPresenter.doInitRiskParamsRequest(account, object: LoginPresenter.OnRiskResultListener{
            override fun onFailure(e: CustomException) {
                hideLoading()
                showToast(e.msg)
            }

            override fun onSuccess(result: InitRiskResult) {
                hideLoading()
                if (!result.isOk() || result.`var` == null) {
                    showToast(result.message)
                    return
                }
                // The ticket is stored before the dialog opens, so sendSmsCode can read it
                // together with transId and secCode on the retry.
                RiskManager.getInstance().putTicket(result.`var`.capTicket)
                showSliderCertificationDialog(codeType, result)
            }
        })
    }

    /**
     * When the dialog delivers a cap ticket, it is marked second-called, the send is retried with
     * the same type, which starts the countdown again, and the dialog is dismissed; hiding it only
     * dismisses it.
     */
    private fun showSliderCertificationDialog(type: Int, result: InitRiskResult) {
        sliderCertificationDialog = SliderCertificationDialog(this,result.`var`)
        sliderCertificationDialog!!.setOnCapTicketCallback {
            sliderCertificationDialog?.setSecondCalled(true)
            sendSmsCode(type)
            sliderCertificationDialog?.dismiss()
        }
        sliderCertificationDialog?.setOnHideListener {
            sliderCertificationDialog?.dismiss()
        }

        sliderCertificationDialog?.show()
    }

    /**
     * Only the exact codes Reject and Review count as risk; null or any other code takes the
     * normal failure path.
     */
    private fun hasRisk(code: String?): Boolean {
        return "Reject" == code || "Review" == code
    }

    private fun startCounter() {
        // The button is disabled before the timer starts, so a second tap cannot send again before
        // the first onTick.
        tvSendSmsButton.isEnabled = false
        mTimeCounter.start()
        tvSendSmsButton.setTextColor(Color.parseColor("#BCBDC3"))
    }

    private fun stopCounter() {
        // Cancels the timer and restores the retry label and enabled colour that onFinish would
        // otherwise set.
        mTimeCounter.cancel()
        tvSendSmsButton.isEnabled = true
        tvSendSmsButton.setText(getText(R.string.account_regist_verify_code_retry))
        tvSendSmsButton.setTextColor(Color.parseColor("#5123E8"))
    }

    /**
     * Checks the phone number first and the code second, showing a toast for the first empty field
     * only.
     */
    private fun onLogin() {
        val phone = findViewById<EditTextLayout>(R.id.phoneEditLayout).getEditText()
        if (phone.isNullOrEmpty()) {
            showToast("手机号不能为空");
            return
        }
        val verifyCode = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getEditText();
        if (verifyCode.isNullOrEmpty()) {
            showToast("验证码不能为空");
            return
        }

        loginWithCaptcha()
    }



    /**
     * Inner class, so onTick and onFinish can reach tvSendSmsButton and findViewById of the
     * activity.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Starts at 60 before the first tick, then takes the value computed on each tick.
         */
        private var remainSeconds = 60L
        override fun onTick(millisUntilFinished: Long) {
            // Integer division rounds down, so 29,500 ms left gives 29 and a label ending in 29s.
            remainSeconds = millisUntilFinished / 1000
            tvSendSmsButton.isEnabled = false
            tvSendSmsButton.setText("重新获取" + remainSeconds + "s")
            // From 30 seconds left the voice-code link becomes visible and stays visible; neither
            // onFinish nor stopCounter hides it.
            if (remainSeconds <= 30 && findViewById<TextView>(R.id.tvAudioCode).visibility != View.VISIBLE) {
                findViewById<TextView>(R.id.tvAudioCode).visibility = View.VISIBLE
            }
        }

        /**
         * When the timer runs out, the button is re-enabled with the retry label and the enabled
         * colour.
         */
        override fun onFinish() {
            tvSendSmsButton.isEnabled = true
            tvSendSmsButton.setText(getText(R.string.account_regist_verify_code_retry))
            tvSendSmsButton.setTextColor(Color.parseColor("#5123E8"))
        }

        /**
         * Returns the value from the last tick; onFinish and cancel leave it unchanged.
         */
        fun getRemainSeconds(): Long {
            return remainSeconds
        }
    }
}
