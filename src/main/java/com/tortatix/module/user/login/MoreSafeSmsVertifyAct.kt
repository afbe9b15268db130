/*
 * Runs the second login verification step: the screen gets an email and phone from its intent,
 * requests a code for them as soon as the view is built, and submits the six-digit code the user
 * types. initData must run before initView, because the first send in initView uses the presenter,
 * timer and extras set there. A 60-second TimeCount drives the resend label on the code field's
 * suffix view. startCounter and stopCounter arm and reset that label around each request, and
 * onDestroy cancels the timer. On successful verification the returned login data is written to
 * AccountStore and WMKV, the splash screen is told to close through RxBus, and the app navigates
 * to the main mail route in a cleared task.
 */
package com.tortatix.module.user.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.event.FinishSplashActivityEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ActivityStack
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.LoginResult
import com.tortatix.lib.base.safe.RiskManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.EditTextLayout
import com.tortatix.module.user.R
import com.tortatix.module.user.login.presenter.LoginPresenter
import com.wpsdk.dfga.sdk.DfgaPlatform

class MoreSafeSmsVertifyAct : BaseActivity() {

    /**
     * Length of the resend countdown in seconds; it is multiplied by 1000 for the timer and is
     * also TimeCount's starting value.
     */
    private val REMAIN_SECONDS = 60L
    private var mEmail: String? = null
    private var mPhone: String? = null
    /**
     * Created once in initData and reused for every send, so any use before initData throws.
     */
    private lateinit var mTimeCounter: TimeCount
    private lateinit var loginPresenter: LoginPresenter
    /**
     * Suffix view of the code field that acts as the send and resend button and shows the
     * countdown; it is assigned with !!, so a layout without a suffix view throws in initView.
     */
    private lateinit var tvSendCodeButton: TextView
    private var mAccount: Account? = null

    override fun getLayoutId() = R.layout.user_more_safe_sms_verfity_act_layout

    override fun initData(savedInstanceState: Bundle?) {
        loginPresenter = LoginPresenter(mCompositeSubscription)
        // 60 000 ms in total, with a tick every 1000 ms.
        mTimeCounter = TimeCount(REMAIN_SECONDS * 1000, 1000)
        mPhone = intent.getStringExtra("phone")
        mEmail = intent.getStringExtra("email")
        mAccount = AccountStore.getAccountByEmail(mEmail)
    }

    override fun initView() {
        // The phone is inserted by a string template, so a missing extra shows the literal text
        // null.
        findViewById<TextView>(R.id.account_verify_code_subtitle).text =
            "您已设置登录二次验证，请输入安全手机$mPhone" + "和验证码完成验证"
        tvSendCodeButton = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getSuffixTextView()!!
        // Each of the three styling calls picks colors by the email's domain suffix; an email
        // matching none of them keeps the layout defaults.
        updateNextButtonBackground(mEmail)
        updateLineColor(findViewById<EditTextLayout>(R.id.verifyCodeEditText), mEmail)
        updateSendSmsBtnColor(mEmail)

        initListener()

        // Sends a text code (type 0) as soon as the screen opens; nothing is sent if either extra
        // is missing.
        sendSMSCode(0)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            onNext()
        }
        // Requests a voice code; TimeCount makes this view visible once fewer than 30 seconds
        // remain.
        findViewById<TextView>(R.id.tvAudioCode).setOnClickListener {
            sendSMSCode(1)
        }
        tvSendCodeButton.setOnClickListener {
            sendSMSCode(0)
        }

        // Re-checks the code length after every edit so the next button follows the input.
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                validateFields()
            }
        })
    }

    override fun onDestroy() {
        // Stops ticks that would otherwise keep updating the views of a destroyed activity.
        mTimeCounter.cancel()
        super.onDestroy()
    }

    /**
     * codeType 0 asks for a text code and 1 for a voice code; the value is sent as-is in the form
     * and also picks the success toast. Both email and phone must be non-null, otherwise the call
     * does nothing, not even the loading indicator.
     */
    private fun sendSMSCode(codeType: Int) {
        val email = mEmail
        val phone = mPhone
        if (email != null && phone != null) {
            val account = AccountStore.createPreLoginAccount(email)
            showLoading()

            if (codeType == 1) {
                //语音验证码
                mTimeCounter.cancel()
                tvSendCodeButton.isEnabled = true
                tvSendCodeButton.setTextColor(Color.parseColor("#5123E8"))
                startCounter()
            }
            startCounter()
            // A LinkedHashMap keeps the form fields in insertion order: email, mobile, codeType.
            val form: MutableMap<String, Any?> = LinkedHashMap()
            form["email"] = email
            form["mobile"] = phone
            form["codeType"] = codeType
            loginPresenter.secondaryVerificationSMSCode(account, form, object : OnNetResultListener<BaseResult> {
                override fun onSuccess(result: BaseResult?) {
                    hideLoading()
                    // A null result counts as a failure; the counter is reset so the user can
                    // retry at once.
                    if (result == null) {
                        stopCounter()
                        showToast("发送验证码失败,请重试")
                        return
                    }
                    if (result.isOk) {
                        val message: String = when (codeType) {
                            0 -> "验证码已发送到您手机"
                            1 -> "语音验证码获取成功"
                            else -> "验证码已发送到您手机"
                        }
                        showToast(message)
                    } else {
                        // A server refusal also resets the counter, and the server's message is
                        // shown when present, else the generic retry text.
                        stopCounter()

                        if (!TextUtils.isEmpty(result.message)) {
                            showToast(result.message)
                        } else {
                            showToast("发送验证码失败,请重试")
                        }
                    }
                }

                override fun onFailure(e: CustomException?) {
                    hideLoading()
                    stopCounter()
                    // Message priority is the exception's own msg, then the message of its
                    // tempResult, then the generic text; a null exception falls through to the
                    // last.
                    if (e != null && !TextUtils.isEmpty(e.msg)) {
                        showToast(e.msg)
                    } else if (e?.tempResult != null && !TextUtils.isEmpty(e.tempResult?.message)) {
                        showToast(e.tempResult?.message)
                    } else {
                        showToast("发送验证码失败,请重试")
                    }
                }
            })
        }
    }

    /**
     * Submits the phone and the typed code with a pre-login account built from the email. On
     * success it clears the risk values and stores the session; on failure it only shows the
     * exception message and leaves the screen open for another try.
     */
    private fun onNext() {
        val account = AccountStore.createPreLoginAccount(mEmail)
        val form: MutableMap<String, Any?> = java.util.LinkedHashMap()
        form["mobile"] = mPhone
        form["smsCode"] = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getEditText()
        loginPresenter.secondaryVerification(account, form, object : OnNetResultListener<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                super.onSuccess(result)
                hideLoading()
                onClearData()
                try {
                    // result!! throws on a null result, and the catch below handles that
                    // exception.
                    val sid = result!!.sid
                    // Copies the top-level sid into the user info before that user info is stored
                    // on the account.
                    result.`var`.userInfo.sid = sid

                    // An exception anywhere in this block skips the remaining storage steps and is
                    // logged. The navigation below runs only if the account was stored as online.
                    val accountByEmail = AccountStore.getAccountByEmail(mEmail)
                    accountByEmail.setOnline(true)
                    accountByEmail.setPreLogin(false)
                    accountByEmail.setUserInfo(result.`var`.userInfo)
                    AccountStore.setDefaultAccount(accountByEmail)
                    WMKV.setString("Coremail.sid", account.userSession.sid)
                    WMKV.setBoolean("key_user_online", true)
                    WMKV.setString("kv_user_name", result.`var`.userInfo.fullName)
                    WMKV.setString("kv_user_email", result.`var`.userInfo.email)
                    WMKV.setString("kv_user_mobile_email", result.`var`.userInfo.mobileEmail)
                    WMKV.setString("kv_user_uid", result.`var`.userInfo.uid.toString())
                    WMKV.setString("kv_user_mobile", "" + result.`var`.userInfo.mobile)
                    // 设置这个用户的唯一标识
                    DfgaPlatform.getInstance().login(result.`var`.userInfo.uid.toString())
                    ChangeSkinManager.getInstance().changeAccountAndSkin()

                } catch (e: Exception) {
                    Log.e("LoginActivity", e.localizedMessage ?: e.toString(), e)
                    // For example, if setOnline(true) succeeded and a later WMKV or tracking call
                    // threw, the account reads as online and navigation still proceeds.
                    if (AccountStore.getAccountByEmail(mEmail)?.isOnline != true) {
                        showToast("操作失败,请重试")
                        return
                    }
                }
                // Closes the splash screen through the event bus, then opens the main route with
                // NEW_TASK and CLEAR_TASK, so the task's existing activities, login screens
                // included, are cleared.
                RxBus.get().post(FinishSplashActivityEvent())
                ARouter.getInstance().build("/mail/mainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation(mContext)
                ActivityStack.finishActivity()
                finish()
            }

            override fun onFailure(e: CustomException?) {
                super.onFailure(e)
                showToast(e?.msg)
            }

            // Empties the three values held by RiskManager; it runs before the storage steps, so
            // they are cleared even when storage then fails.
            fun onClearData() {
                RiskManager.getInstance().putBlackBoxValue("")
                RiskManager.getInstance().putTransId("")
                RiskManager.getInstance().putSecCode("")
            }
        })
    }

    private fun validateFields() {
        // Only exactly six characters enables the button; five or seven both disable it.
        val valid = findViewById<EditTextLayout>(R.id.verifyCodeEditText).getEditText().length == 6
        findViewById<Button>(R.id.btnNext).isEnabled = valid
        findViewById<Button>(R.id.btnNext).setFocusable(valid);
        // Alpha follows the enabled state: full when enabled, 0.2 when disabled.
        if (findViewById<Button>(R.id.btnNext).isEnabled) {
            findViewById<Button>(R.id.btnNext).alpha = 1.0f
        } else {
            findViewById<Button>(R.id.btnNext).alpha = 0.2f
        }
    }

    private fun updateNextButtonBackground(email: String?) {
        // A null email becomes empty before lowercasing. Suffixes are tested in a fixed order and
        // the first match wins; an empty domain changes nothing.
        val domain = StringUtil.getDomainFromEmail((email ?: "").toLowerCase())
        if (!TextUtils.isEmpty(domain)) {
            if (domain!!.endsWith("88.com")) {
                findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_next_88_bg)
                findViewById<Button>(R.id.btnNext).setTextColor(Color.parseColor("#ffffff"))
            } else if (domain!!.endsWith("111.com")) {
                findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_next_111_bg)
                findViewById<Button>(R.id.btnNext).setTextColor(Color.parseColor("#111112"))
            } else if (domain!!.endsWith("email.cn")) {
                findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_next_email_cn_bg)
                findViewById<Button>(R.id.btnNext).setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    /**
     * Same suffix matching as updateNextButtonBackground; the branches differ only in the active
     * line color, and showNormalLine then draws with the colors just set.
     */
    private fun updateLineColor(editTextLayout: EditTextLayout, mEmail: String?) {
        val domain = StringUtil.getDomainFromEmail((mEmail ?: "").toLowerCase())
        if (!TextUtils.isEmpty(domain)) {
            if (domain!!.endsWith("88.com")) {
                editTextLayout.setLineColorOnly(Color.parseColor("#E6E6E6"))
                editTextLayout.setLineActiveColorOnly(Color.parseColor("#5124e8"))
                editTextLayout.setLineErrorColorOnly(Color.parseColor("#F56262"))
                editTextLayout.showNormalLine()
            } else if (domain!!.endsWith("111.com")) {
                editTextLayout.setLineColorOnly(Color.parseColor("#E6E6E6"))
                editTextLayout.setLineActiveColorOnly(Color.parseColor("#f7d748"))
                editTextLayout.setLineErrorColorOnly(Color.parseColor("#F56262"))
                editTextLayout.showNormalLine()
            } else if (domain!!.endsWith("email.cn")) {
                editTextLayout.setLineColorOnly(Color.parseColor("#E6E6E6"))
                editTextLayout.setLineActiveColorOnly(Color.parseColor("#1e9c6c"))
                editTextLayout.setLineErrorColorOnly(Color.parseColor("#F56262"))
                editTextLayout.showNormalLine()
            }
        }
    }

    /**
     * Colors the suffix send button by the same domain rule.
     */
    private fun updateSendSmsBtnColor(mEmail: String?) {
        val domain = StringUtil.getDomainFromEmail((mEmail ?: "").toLowerCase())
        if (!TextUtils.isEmpty(domain)) {
            if (domain!!.endsWith("88.com")) {
                findViewById<EditTextLayout>(R.id.verifyCodeEditText)
                    .setSuffixTextColor(Color.parseColor("#5124e8"))
            } else if (domain!!.endsWith("111.com")) {
                findViewById<EditTextLayout>(R.id.verifyCodeEditText)
                    .setSuffixTextColor(Color.parseColor("#f7d748"))
            } else if (domain!!.endsWith("email.cn")) {
                findViewById<EditTextLayout>(R.id.verifyCodeEditText)
                    .setSuffixTextColor(Color.parseColor("#1e9c6c"))
            }
        }
    }

    /**
     * Disables and greys the send button while the countdown runs.
     */
    private fun startCounter() {
        tvSendCodeButton.isEnabled = false
        mTimeCounter.start()
        tvSendCodeButton.setTextColor(Color.parseColor("#BCBDC3"))
    }

    /**
     * Returns the button to its retry label and enables it at once; it is used whenever a send
     * fails.
     */
    private fun stopCounter() {
        mTimeCounter.cancel()
        tvSendCodeButton.isEnabled = true
        tvSendCodeButton.text = getText(R.string.account_regist_verify_code_retry)
        tvSendCodeButton.setTextColor(Color.parseColor("#5123E8"))
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Last whole second shown on the label, starting at REMAIN_SECONDS.
         */
        private var remainSeconds = REMAIN_SECONDS

        /**
         * Runs when the full time elapses without a cancel and leaves the same end state as
         * stopCounter.
         */
        override fun onFinish() {
            val textView: TextView = tvSendCodeButton

            textView.setEnabled(true)
            textView.text = getText(R.string.account_regist_verify_code_retry)
            textView.setTextColor(Color.parseColor("#5123E8"))
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates: 29 999 ms left gives 29, which the label shows as 29s
            // and which passes the below-30 check.
            remainSeconds = millisUntilFinished / 1000
            val textView = tvSendCodeButton
            textView.setEnabled(false)
            textView.text = "重新获取" + remainSeconds + "s"

            // Once shown, the voice-code link stays visible; nothing here hides it again.
            if (remainSeconds < 30) {
                findViewById<TextView>(R.id.tvAudioCode).visibility = View.VISIBLE
            }
        }
    }
}
