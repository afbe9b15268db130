/*
 * Lets the user log in by sending an SMS from their secure phone and then tapping the next button.
 * On every resume, getConfig fills the SMS body and recipient views from the server or from
 * fallback fields, and onFastSendSms reads those views to open an SMS composer. The next button
 * sends the phone number from the intent to loginPresenter. On success it saves the account and
 * session, then opens the main screen. On failure it either shows a toast or routes to account
 * binding with a ticket. All three presenters share the activity's mCompositeSubscription.
 */
package com.tortatix.module.user.login

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Button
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
import com.tortatix.lib.base.model.user.UserSession
import com.tortatix.lib.base.model.user.loginWithCaptchaResult
import com.tortatix.lib.base.safe.RiskManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.LogUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.TitleBar
import com.tortatix.module.user.R
import com.tortatix.module.user.login.presenter.LoginPresenter
import com.tortatix.module.user.login.presenter.SplashPresenter
import com.tortatix.module.user.register.RegisterPresenter
import com.wpsdk.dfga.sdk.DfgaPlatform
import java.util.LinkedHashMap

/**
 * 短信验证登录页：用安全手机发送短信后，点击“下一步”按钮登录
 */
class LoginSmsVerifyAct : BaseActivity() {

    // 获取配置失败时使用的默认值
    private val userCode = "8888"
    private val providerMobile = "1069000000000"

    /**
     * Secure phone number taken from the "phone" intent extra. initView shows it masked, and
     * loginWithCaptcha needs it to be non-null.
     */
    private var phone: String? = null
    /**
     * Built in initData, so these must not be used before it runs. registerPresenter serves
     * getConfig and loginPresenter serves loginWithCaptcha.
     */
    private lateinit var registerPresenter: RegisterPresenter
    private lateinit var loginPresenter: LoginPresenter
    private lateinit var splashPresenter: SplashPresenter

    override fun getLayoutId(): Int {
        return R.layout.user_act_login_sms_verify_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        registerPresenter = RegisterPresenter(mCompositeSubscription)
        loginPresenter = LoginPresenter(mCompositeSubscription)
        splashPresenter = SplashPresenter(mCompositeSubscription)

        phone = intent.getStringExtra("phone")
    }

    override fun initView() {
        findViewById<Button>(R.id.btnCompleteRegister).setOnClickListener { login() }
        findViewById<TextView>(R.id.tvFastSendSms).setOnClickListener { onFastSendSms() }
        findViewById<TitleBar>(R.id.titleBar).setLeftOnClickListener { finish() }
        // A null email becomes an empty string before the domain is extracted. When no domain
        // comes back, the button and quick-send styles from the layout stay unchanged.
        updateNextButtonBackgroundAndTextColor(null)
        findViewById<TextView>(R.id.tvNormalTips).text = "请先用安全手机 " +
                StringUtil.addMaskToPhoneNo(phone) +
                " 发送短信，然后点“下一步”按钮"
    }

    /**
     * getConfig runs on every resume, so the SMS number and body are fetched again each time the
     * user returns, for example from the SMS app that onFastSendSms opened.
     */
    override fun onResume() {
        super.onResume()
        getConfig()
        findViewById<TitleBar>(R.id.titleBar).setRootBackColor(Color.parseColor("#ffffff"))
    }

    /**
     * 根据邮箱更新背景图和文字颜色
     */
    private fun updateNextButtonBackgroundAndTextColor(email: String?) {
        val domain = (email ?: "").lowercase()// 三个域名都是小写,这里防止用户输入大写字母
            .run { StringUtil.getDomainFromEmail(this) }

        if (!TextUtils.isEmpty(domain)) {
            // The suffixes are checked in order with endsWith, so the first match wins. For
            // example, "mail.88.com" gets the 88 styling, and a domain that matches none keeps the
            // existing styling.
            if (domain.endsWith("88.com")) {
                findViewById<Button>(R.id.btnCompleteRegister).setBackgroundResource(R.drawable.btn_next_88_bg)
                findViewById<Button>(R.id.btnCompleteRegister).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tvFastSendSms).setBackgroundResource(R.drawable.shape_fast_send_88)
                findViewById<TextView>(R.id.tvFastSendSms).setTextColor(Color.parseColor("#5124e8"))
            } else if (domain.endsWith("111.com")) {
                findViewById<Button>(R.id.btnCompleteRegister).setBackgroundResource(R.drawable.btn_next_111_bg)
                findViewById<Button>(R.id.btnCompleteRegister).setTextColor(Color.parseColor("#111112"))
                findViewById<TextView>(R.id.tvFastSendSms).setBackgroundResource(R.drawable.shape_fast_send_111)
                findViewById<TextView>(R.id.tvFastSendSms).setTextColor(Color.parseColor("#f7d748"))
            } else if (domain.endsWith("email.cn")) {
                findViewById<Button>(R.id.btnCompleteRegister).setBackgroundResource(R.drawable.btn_next_email_cn_bg)
                findViewById<Button>(R.id.btnCompleteRegister).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tvFastSendSms).setBackgroundResource(R.drawable.shape_fast_send_email_cn)
                findViewById<TextView>(R.id.tvFastSendSms).setTextColor(Color.parseColor("#1e9c6c"))
            }
        }
    }

    /**
     * 快捷发送短信
     */
    private fun onFastSendSms() {
        // The recipient and body are read from the views that getConfig fills. A tap before
        // getConfig finishes sends whatever text those views hold at that moment.
        val smsToUri = Uri.parse("smsto:" + findViewById<TextView>(R.id.tvProviderMobile).text)
        val intent = Intent(Intent.ACTION_SENDTO, smsToUri)
        // ACTION_SENDTO with an smsto: Uri opens an SMS composer addressed to that number, and
        // sms_body prefills the message text.
        intent.putExtra("sms_body", findViewById<TextView>(R.id.tvUserCode).text)
        startActivity(intent)
    }

    private fun login() {
        loginWithCaptcha()
    }

    private fun loginWithCaptcha() {
        val map = LinkedHashMap<String, Any>()
        // phone!! throws if the activity was started without the "phone" extra. saveTime is always
        // sent as 1.
        map["mobile"] = phone!!
        map["saveTime"] = 1

        loginPresenter.loginWithCaptcha(map, object : OnNetResultListener<loginWithCaptchaResult> {
            override fun onSuccess(result: loginWithCaptchaResult?) {
                LogUtil.e("zh3322", "onSuccess...")
                // A successful login clears the stored black box value, transaction id and
                // security code, then saves the account and opens the main screen as
                // PhoneLoginAct does.
                onClearData()
                try {
                    // Creates the account keyed by the returned email. The same sid is copied into
                    // both the new UserSession and the user info before the account becomes the
                    // default.
                    val account: Account = AccountStore.createAccount(result?.`var`?.userInfo?.email)
                    account.setUserInfo(result?.`var`?.userInfo)
                    account.setPreLogin(false)
                    account.setOnline(true)
                    account.setDefault(true)
                    account.userSession = UserSession()
                    account.userSession.sid = result?.`var`?.sid
                    account.userSession.setSsid(result?.`var`?.ssid)
                    account.getUserInfo().sid = result?.`var`?.sid
                    AccountStore.setDefaultAccount(account)

                    // Mirrors the session and profile into WMKV keys. result!! and the non-null
                    // chain below throw into the catch if the response lacks var or userInfo.
                    WMKV.setString("Coremail.sid", account.userSession.sid)
                    WMKV.setBoolean("key_user_online", true)
                    WMKV.setString("kv_user_name", result!!.`var`.userInfo.fullName)
                    WMKV.setString("kv_user_email", result.`var`.userInfo.email)
                    WMKV.setString("kv_user_mobile_email", result.`var`.userInfo.mobileEmail)
                    WMKV.setString("kv_user_uid", result.`var`.userInfo.uid.toString())
                    // Concatenating with "" turns the mobile into a string, which gives "null"
                    // when the mobile is null.
                    WMKV.setString("kv_user_mobile", "" + result.`var`.userInfo.mobile)
                    DfgaPlatform.getInstance().login(result.`var`.userInfo.uid.toString())
                    ChangeSkinManager.getInstance().changeAccountAndSkin()
                } catch (e: java.lang.Exception) {
                    Log.e("LoginActivity", e.getLocalizedMessage())
                }
                // Posting FinishSplashActivityEvent on RxBus lets a subscribed splash screen close
                // itself. NEW_TASK | CLEAR_TASK then starts the main activity in a fresh task, and
                // the two finish calls close the remaining login screens.
                RxBus.get().post(FinishSplashActivityEvent())
                ARouter.getInstance().build("/mail/mainActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation(mContext)
                ActivityStack.finishActivity()
                finish()
            }

            override fun onFailure(e: CustomException?) {
                // Every failure other than FA_NEED_TO_CHOSE_EMAIL shows a toast. Only FA_NEED_TO_CHOSE_EMAIL leads on,
                // passing tempResult.var as k_ticket.
                if (e?.tempResult != null) {
                    // The ticket is cast to String?, so a var of another type throws
                    // ClassCastException when the route is built.
                    if (e!!.tempResult.code == "FA_NEED_TO_CHOSE_EMAIL") {
                        ARouter.getInstance().build("/user/PhoneBindAccountAct")
                                .withString("k_ticket", e!!.tempResult.`var` as String?)// 把ticket传到PhoneBindAccountAct
                                .navigation(mContext)
                    } else {
                        showToast(e?.msg)// 弹Toast
                    }
                } else {
                    showToast(e?.msg)// 弹Toast
                }
            }

            fun onClearData() {
                RiskManager.getInstance().putBlackBoxValue("")
                RiskManager.getInstance().putTransId("")
                RiskManager.getInstance().putSecCode("")
            }
        })
    }

    private fun getConfig() {
        // Requests the "email_mobile_login" config for the current default account. userCode
        // becomes the SMS body and providerMobile the recipient read by onFastSendSms.
        registerPresenter.getConfig(AccountStore.getDefaultAccount(), "email_mobile_login", object : OnNetResultListener<ConfigResult> {
            override fun onSuccess(result: ConfigResult?) {
                super.onSuccess(result)
                // A null result or var takes the same fallbacks as onFailure.
                findViewById<TextView>(R.id.tvUserCode).text = result?.`var`?.userCode ?: userCode
                findViewById<TextView>(R.id.tvProviderMobile).text = result?.`var`?.providerMobile ?: providerMobile
            }

            // On failure both views get the fallback fields, so the quick-send button still has a
            // number and a body to send.
            override fun onFailure(e: CustomException?) {
                super.onFailure(e)
                findViewById<TextView>(R.id.tvUserCode).text = userCode
                findViewById<TextView>(R.id.tvProviderMobile).text = providerMobile
            }
        })
    }
}
