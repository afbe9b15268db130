/*
 * Runs the second login check for an account that has it turned on: the user confirms their secure
 * phone and verification code, and can text a user code to a provider number. initData reads the
 * phone and email from the launching Intent. initView shows the hint, styles the buttons by mail
 * domain, wires the listeners and loads the up-link SMS config into two text views. The quick-send
 * button later reads those same text views. onNext sends the mobile and code with a pre-login
 * account. On success it makes the stored account current, saves profile values and opens the main
 * screen in a fresh task.
 */
package com.tortatix.module.user.login

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.event.FinishSplashActivityEvent
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ActivityStack
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.ConfigResult
import com.tortatix.lib.base.model.user.LoginResult
import com.tortatix.lib.base.safe.RiskManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.EditTextLayout
import com.tortatix.module.user.R
import com.tortatix.module.user.login.presenter.LoginPresenter
import com.tortatix.module.user.register.RegisterPresenter
import com.wpsdk.dfga.sdk.DfgaPlatform

import java.util.LinkedHashMap
import java.util.Locale

/**
 * 登录二次短信上行验证
 */
public class MoreSafeUploadSmsAct : BaseActivity() {

    /**
     * Both values come only from the "phone" and "email" Intent extras and are null if those
     * extras are absent. mEmail is the key for every AccountStore lookup on this screen.
     */
    private var mPhone: String? = null
    private var mEmail: String? = null
    private var mAccount: Account? = null

    /**
     * Assigned in initData; using it before that assignment throws.
     */
    private lateinit var loginPresenter: LoginPresenter


    override fun getLayoutId(): Int {
        return R.layout.user_more_upload_sms_verfity_act
    }

    override fun initData(savedInstanceState: Bundle?) {
        loginPresenter = LoginPresenter(mCompositeSubscription)


        mPhone = intent.getStringExtra("phone")
        mEmail = intent.getStringExtra("email")
        mAccount = AccountStore.getAccountByEmail(mEmail)
    }

    override fun initView() {
        val tvNormalTips = findViewById<TextView>(R.id.tvNormalTips)
        // A missing "phone" extra makes string concatenation insert the text "null" into this
        // hint.
        tvNormalTips.text = "您已设置登录二次验证，请输入安全手机" + this.mPhone + "和验证码完成验证"

        // The domain styling is applied once here and not changed afterwards.
        updateNextButtonBackgroundAndTextColor(mEmail)

        initListener()
        // The number to text and the code to send come from the up-link SMS config.
        RegisterPresenter(mCompositeSubscription).getConfig(AccountStore.getDefaultAccount(), "email_mobile_login", object : OnNetResultListener<ConfigResult> {
            override fun onSuccess(result: ConfigResult?) {
                // With a null result or `var`, these safe calls set null text. Quick send would
                // then build an SMS with no recipient and no body.
                findViewById<TextView>(R.id.tvUserCode).text = result?.`var`?.userCode
                findViewById<TextView>(R.id.tvProviderMobile).text = result?.`var`?.providerMobile
            }
        })
    }


    private fun initListener() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }
        // 快速发送短信
        findViewById<TextView>(R.id.tvFastSendSms).setOnClickListener { onFastSendSms() }
        findViewById<Button>(R.id.btnCompleteRegister).setOnClickListener { onNext() }
    }


    private fun onNext() {

        // This pre-login account carries the session for the verification request. Its sid is also
        // the value stored as the current sid after success.
        val preLoginAccount = AccountStore.createPreLoginAccount(mEmail)


        // LinkedHashMap keeps the insertion order, so the request lists mobile before smsCode.
        var params = LinkedHashMap<String, Any?>()
        params["mobile"] = this.mPhone
        val captchaCode = findViewById<EditTextLayout>(R.id.verifyCodeEditText).editText
        params["smsCode"] = captchaCode


        loginPresenter.secondaryVerification(
            preLoginAccount, params,
            object : OnNetResultListener<LoginResult> {

                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                    showToast(e?.msg)
                }

                // The order is: hide loading, reset the risk data, promote the account, then
                // navigate. Navigation is skipped only through the early return in the catch
                // block.
                override fun onSuccess(result: LoginResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    onClearData()
                    // Any exception here, including a null result hitting !!, is caught and
                    // logged. If the account was not stored as online, the user stays on this screen.
                    try {
                        // The sid is written into userInfo before that userInfo is attached to the
                        // stored account, so the account keeps it.
                        val sid = result!!.getSid()
                        result.`var`.userInfo.sid = sid
                        // There is no null check on the lookup result. A missing account ends in
                        // the catch block below.
                        val account = AccountStore.getAccountByEmail(mEmail)
                        account.isOnline = true
                        account.isPreLogin = false
                        account.userInfo = result.`var`.userInfo
                        //设为当前用户
                        AccountStore.setDefaultAccount(account)
                        //当前sid
                        WMKV.setString("Coremail.sid", preLoginAccount.userSession.sid)
                        WMKV.setBoolean("key_user_online", true)
                        WMKV.setString(
                            "kv_user_name",
                            result.`var`.userInfo.fullName
                        )
                        WMKV.setString(
                            "kv_user_email",
                            result.`var`.userInfo.email
                        )
                        WMKV.setString(
                            "kv_user_mobile_email",
                            result.`var`.userInfo.mobileEmail
                        )
                        WMKV.setString(
                            "kv_user_uid",
                            result.`var`.userInfo.uid.toString()
                        )
                        // Prefixing "" turns a null mobile into the string "null" instead of
                        // failing; for example, a null mobile is stored as "null".
                        WMKV.setString(
                            "kv_user_mobile",
                            "" + result.`var`.userInfo.mobile
                        )
                        DfgaPlatform.getInstance().login(result.`var`.userInfo.uid.toString())
                        ChangeSkinManager.getInstance().changeAccountAndSkin()

                    } catch (e: Exception) {
                        Log.e("LoginActivity", e.localizedMessage ?: e.toString(), e)
                        // The store is read again here. If the failure came after the account was
                        // already marked online, the user is still sent on to the main screen.
                        if (AccountStore.getAccountByEmail(mEmail)?.isOnline != true) {
                            showToast("操作失败,请重试")
                            return
                        }
                    }

                    // The event is posted before routing so that a listening splash screen can
                    // close. NEW_TASK together with CLEAR_TASK starts the main screen as the only
                    // task, so Back does not return to login.
                    RxBus.get().post(FinishSplashActivityEvent())
                    ARouter.getInstance()
                        .build("/mail/mainActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation(mContext)
                    ActivityStack.finishActivity()
                    finish()

                }

                // Overwrites the three risk values with empty strings once verification has
                // succeeded.
                fun onClearData() {
                    // 清除风控数据
                    RiskManager.getInstance().putBlackBoxValue("")
                    RiskManager.getInstance().putTransId("")
                    RiskManager.getInstance().putSecCode("")

                }
            })
    }


    /**
     * 快速发送短信
     */
    private fun onFastSendSms() {
        // ACTION_SENDTO with an smsto: URI opens a messaging app. The provider number is the
        // recipient and the config's user code is the prefilled body.
        val uri = Uri.parse("smsto:${findViewById<TextView>(R.id.tvProviderMobile).text}")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", findViewById<TextView>(R.id.tvUserCode).text)
        startActivity(intent)
    }

    /**
     * 根据邮箱域名设置按钮背景和文字颜色
     */
    private fun updateNextButtonBackgroundAndTextColor(email: String?) {
        // A null email becomes "" and then yields an empty domain. The text is lowercased before
        // the domain is taken, so the suffix checks ignore case.
        var lowercaseEmail = email ?: ""

        val domainFromEmail = StringUtil.getDomainFromEmail(lowercaseEmail.lowercase(Locale.getDefault()))
        // The checks use endsWith, so a subdomain of a styled domain gets the same look. Domains
        // matching none of the three keep the layout's default styles.
        if (!TextUtils.isEmpty(domainFromEmail)) {
            if (domainFromEmail.endsWith("88.com")) {
                // 88邮箱的样式
                findViewById<Button>(R.id.btnCompleteRegister).setBackgroundResource(R.drawable.btn_next_88_bg)
                findViewById<Button>(R.id.btnCompleteRegister)
                    .setTextColor(Color.parseColor("#ffffff"))

                findViewById<TextView>(R.id.tvFastSendSms).setBackgroundResource(R.drawable.shape_fast_send_88)
                findViewById<TextView>(R.id.tvFastSendSms)
                    .setTextColor(Color.parseColor("#5124e8"))
            } else if (domainFromEmail.endsWith("111.com")) {
                // 111邮箱的样式
                findViewById<Button>(R.id.btnCompleteRegister)
                    .setBackgroundResource(R.drawable.btn_next_111_bg)
                findViewById<Button>(R.id.btnCompleteRegister)
                    .setTextColor(Color.parseColor("#111112"))

                findViewById<TextView>(R.id.tvFastSendSms)
                    .setBackgroundResource(R.drawable.shape_fast_send_111)
                findViewById<TextView>(R.id.tvFastSendSms)
                    .setTextColor(Color.parseColor("#f7d748"))
            } else if (domainFromEmail.endsWith("email.cn")) {
                // email.cn邮箱的样式
                findViewById<Button>(R.id.btnCompleteRegister)
                    .setBackgroundResource(R.drawable.btn_next_email_cn_bg)
                findViewById<Button>(R.id.btnCompleteRegister)
                    .setTextColor(Color.parseColor("#ffffff"))

                findViewById<TextView>(R.id.tvFastSendSms)
                    .setBackgroundResource(R.drawable.shape_fast_send_email_cn)
                findViewById<TextView>(R.id.tvFastSendSms)
                    .setTextColor(Color.parseColor("#1e9c6c"))
            }
        }
    }

}
