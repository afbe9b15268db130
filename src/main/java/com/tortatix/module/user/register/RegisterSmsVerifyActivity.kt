/*
 * Drives the screen where a user sends an SMS from their phone and then taps "next" to finish
 * either registering an email account or recovering accounts tied to that phone. On each resume,
 * getConfig fetches the SMS recipient and body text, falling back to fixed values. The "next" tap
 * either registers through RegisterPresenter or looks up accounts through forgetEmail. A
 * successful registration goes on to getMeta, which stores session and user fields before opening
 * the completion screen. A "Reject" or "Review" failure goes to risk setup and a slider dialog
 * instead, whose success callback runs the whole submit again.
 */
package com.tortatix.module.user.register

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.config.ProtocolConfig
import com.tortatix.lib.base.dialog.SliderCertificationDialog
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.ConfigResult
import com.tortatix.lib.base.model.user.FindAccountResult
import com.tortatix.lib.base.model.user.InitRiskResult
import com.tortatix.lib.base.model.user.MetaInfoResult
import com.tortatix.lib.base.model.user.RegisterResult
import com.tortatix.lib.base.safe.RiskManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.TitleBar
import com.tortatix.module.user.R
import com.tortatix.module.user.login.presenter.LoginPresenter
import com.tortatix.module.user.login.presenter.SplashPresenter
import com.wpsdk.dfga.sdk.DfgaPlatform

class RegisterSmsVerifyActivity : BaseActivity() {

    /**
     * All three presenters are built in initData on the same mCompositeSubscription from
     * BaseActivity, so their requests share one subscription container.
     */
    private lateinit var registerPresenter: RegisterPresenter
    private lateinit var loginPresenter: LoginPresenter
    private lateinit var splashPresenter: SplashPresenter

    /**
     * Assigned only in showSliderCertificationDialog. Each call replaces it with a new dialog, and
     * the callbacks set there refer to whichever instance the field holds when they run.
     */
    private lateinit var sliderCertificationDialog: SliderCertificationDialog

    // 如果接口没有返回，就使用如下的返回
    private val userCode = "8888"
    /**
     * These fallbacks are written when getConfig fails or its response carries no var.
     */
    private val providerMobile = "1069000000000"

    /**
     * Read once from intent extras and never changed. They may be null, are passed unchanged to
     * the presenters, and are forwarded to the next screen.
     */
    private var phone: String? = null
    private var email: String? = null
    private var password: String? = null
    /**
     * Looked up once by email in initData. getMeta, doInitRiskParamsRequest and
     * getAccountForFindAccount (outside find mode) dereference it with !!, so the registration
     * path depends on it being non-null.
     */
    private var account: Account? = null
    /**
     * Selects the whole flow: the config action and account in getConfig, the submit path in
     * registerV2, and whether the protocol row is shown.
     */
    private var isFindAccount = false  // 是否为找回账号 true-是 false-否

    override fun getLayoutId() = R.layout.user_activity_sms_verify

    override fun initData(savedInstanceState: Bundle?) {
        registerPresenter = RegisterPresenter(mCompositeSubscription)
        loginPresenter = LoginPresenter(mCompositeSubscription)
        splashPresenter = SplashPresenter(mCompositeSubscription)

        phone = intent.getStringExtra("phone")
        email = intent.getStringExtra("email")
        password = intent.getStringExtra("password")
        isFindAccount = intent.getBooleanExtra("find_account", false)
        // 优先从 AccountStore 获取一次，然后直接使用保存的 account
        account = AccountStore.getAccountByEmail(email)
        // Runs during initData, so it styles the buttons from the email extra before initView sets
        // up the listeners.
        updateNextButtonBackgroundAndTextColor(email)
        if (isFindAccount) {
            // In find-account mode the protocol row is hidden. registerV2 still checks ck_box in
            // both modes.
            findViewById<LinearLayout>(R.id.ll_protocol_container).visibility = View.GONE
        }
    }

    override fun initView() {
        findViewById<Button>(R.id.btnCompleteRegister).setOnClickListener { registerV2() }
        findViewById<TextView>(R.id.tvFastSendSms).setOnClickListener { onFastSendSms() }
        findViewById<TitleBar>(R.id.titleBar).setLeftOnClickListener { finish() }
        // Each protocol link opens the shared web view route. The title is taken from the label's
        // current text, which the branches below may overwrite, and the URL is chosen by
        // ProtocolConfig from the email.
        findViewById<TextView>(R.id.tvProtocol).setOnClickListener {
            ARouter.getInstance()
                .build("/common/baseWebViewActivity")
                .withString("k_title", findViewById<TextView>(R.id.tvProtocol).text.toString())
                .withString("k_url", ProtocolConfig.getServiceProtocol(email))
                .navigation(mContext)
        }
        findViewById<TextView>(R.id.tvProtocolGuide).setOnClickListener {
            ARouter.getInstance()
                .build("/common/baseWebViewActivity")
                .withString("k_title", findViewById<TextView>(R.id.tvProtocolGuide).text.toString())
                .withString("k_url", ProtocolConfig.getProtocolGuide(email))
                .navigation(mContext)
        }
        // This compares the domain exactly, without lowercasing.
        // updateNextButtonBackgroundAndTextColor lowercases it and uses endsWith, so a domain in
        // different case may match there but not here. Any unmatched domain falls to the else
        // branch, which sets the same colors and label as 88.com.
        if ("88.com" == StringUtil.getDomainFromEmail(email)) {
            findViewById<TextView>(R.id.tvProtocol).setTextColor(Color.parseColor("#5124e8"))
            findViewById<TextView>(R.id.tvProtocol).text = " 88服务专款"
            findViewById<TextView>(R.id.tvProtocolGuide).setTextColor(Color.parseColor("#5124e8"))
        } else if ("111.com" == StringUtil.getDomainFromEmail(email)) {
            findViewById<TextView>(R.id.tvProtocol).setTextColor(Color.parseColor("#f7d748"))
            findViewById<TextView>(R.id.tvProtocol).text = " 111服务专款"
            findViewById<TextView>(R.id.tvProtocolGuide).setTextColor(Color.parseColor("#f7d748"))
        } else if ("email.cn" == StringUtil.getDomainFromEmail(email)) {
            findViewById<TextView>(R.id.tvProtocol).setTextColor(Color.parseColor("#1e9c6c"))
            findViewById<TextView>(R.id.tvProtocol).text = " email服务专款"
            findViewById<TextView>(R.id.tvProtocolGuide).setTextColor(Color.parseColor("#1e9c6c"))
        } else {
            findViewById<TextView>(R.id.tvProtocol).setTextColor(Color.parseColor("#5124e8"))
            findViewById<TextView>(R.id.tvProtocol).text = " 88服务专款"
            findViewById<TextView>(R.id.tvProtocolGuide).setTextColor(Color.parseColor("#5124e8"))
        }
        // The hint shows the phone number masked by StringUtil.addMaskToPhoneNo.
        findViewById<TextView>(R.id.tvNormalTips).text = "请先用安全手机 ${StringUtil.addMaskToPhoneNo(phone)} 发送短信，然后点“下一步”按钮"
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back from the messaging app refreshes the SMS
        // code and recipient shown on screen.
        getConfig()
        findViewById<TitleBar>(R.id.titleBar).setRootBackColor(Color.parseColor("#ffffff"))
    }

    /**
     * 修改 “下一步” 按钮的背景和字体色
     */
    private fun updateNextButtonBackgroundAndTextColor(email: String?) {
        // A null email becomes "" before the domain is extracted. An empty domain returns early,
        // leaving the layout's default button styling.
        val domain = StringUtil.getDomainFromEmail((email ?: "").toLowerCase())
        if (TextUtils.isEmpty(domain)) {
            return
        }
        when {
            domain.endsWith("88.com") -> {
                findViewById<Button>(R.id.btnCompleteRegister).setBackgroundResource(R.drawable.btn_next_88_bg)
                findViewById<Button>(R.id.btnCompleteRegister).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tvFastSendSms).setBackgroundResource(R.drawable.shape_fast_send_88)
                findViewById<TextView>(R.id.tvFastSendSms).setTextColor(Color.parseColor("#5124e8"))
            }
            domain.endsWith("111.com") -> {
                findViewById<Button>(R.id.btnCompleteRegister).setBackgroundResource(R.drawable.btn_next_111_bg)
                findViewById<Button>(R.id.btnCompleteRegister).setTextColor(Color.parseColor("#111112"))
                findViewById<TextView>(R.id.tvFastSendSms).setBackgroundResource(R.drawable.shape_fast_send_111)
                findViewById<TextView>(R.id.tvFastSendSms).setTextColor(Color.parseColor("#f7d748"))
            }
            domain.endsWith("email.cn") -> {
                findViewById<Button>(R.id.btnCompleteRegister).setBackgroundResource(R.drawable.btn_next_email_cn_bg)
                findViewById<Button>(R.id.btnCompleteRegister).setTextColor(Color.parseColor("#ffffff"))
                findViewById<TextView>(R.id.tvFastSendSms).setBackgroundResource(R.drawable.shape_fast_send_email_cn)
                findViewById<TextView>(R.id.tvFastSendSms).setTextColor(Color.parseColor("#1e9c6c"))
            }
        }
    }

    /**
     * 打开系统短信界面：以服务号码为收件人，用户码为短信内容
     */
    private fun onFastSendSms() {
        // The recipient and body are read from the TextViews rather than from fields. They hold
        // whatever getConfig last wrote: server values or the fallbacks.
        val uri = Uri.parse("smsto:" + findViewById<TextView>(R.id.tvProviderMobile).text)
        // ACTION_SENDTO with a smsto: URI opens the messaging app addressed to that number, and
        // the "sms_body" extra fills in the message text.
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", findViewById<TextView>(R.id.tvUserCode).text)
        startActivity(intent)
    }

    /**
     * This is also called again from the slider dialog's success callback, so the checkbox check
     * and the mode choice are repeated on that resubmit.
     */
    private fun registerV2() {
        if (!findViewById<CheckBox>(R.id.ck_box).isChecked) {
            showToast("请先阅读并同意下方协议")
            return
        }
        // 找回账号或注册
        if(isFindAccount) {
            onFindAccount()
        } else {
            onRegister()
        }
    }

    private fun onRegister() {
        showLoading()
        // 用户注册
        registerPresenter.registerV2(account, phone, email,
            password, object : OnNetResultListener<RegisterResult> {
                // A null result and a non-ok result both end the request here with a toast. On
                // success the loading indicator stays visible, because getMeta's callbacks hide
                // it.
                override fun onSuccess(result: RegisterResult?) {
                    super.onSuccess(result)
                    if (null == result) {
                        hideLoading()
                        showToast("注册失败")
                    } else if (result.isOk) {

                        //注册成功  上报注册
                        DfgaPlatform.getInstance().login(result.`var`.userInfo.uid.toString())

                        // 获取客户端的元数据
                        getMeta(result.`var`?.canBindMobile)

                    } else {
                        hideLoading()
                        if (!TextUtils.isEmpty(result.message)) {
                            showToast(result.message)
                        } else {
                            showToast("注册失败")
                        }
                    }

                }

                // 进入这里，可能是：异常、或是注册结果失败
                override fun onFailure(e: CustomException?) {
                    // Only a CustomException that carries tempResult with code "Reject" or
                    // "Review" goes into the risk flow. The transId is the toString of
                    // tempResult's var. Loading is not hidden on this path, because
                    // doInitRiskParamsRequest's callbacks do that.
                    val tempResult = e?.tempResult
                    if (null != tempResult) {
                        if (hasRisk(tempResult.code)) {
                            // 保存 transId
                            val transId = tempResult.`var`?.toString()
                            RiskManager.getInstance().putTransId(transId)
                            // 进入风控验证码流程
                            doInitRiskParamsRequest(account)
                            return
                        }
                    }

                    hideLoading()
                    showToast(e?.msg)
                    // Unlike onFindAccount, this sets the error text but does not change
                    // tvErrorTips visibility.
                    findViewById<TextView>(R.id.tvErrorTips).text = e?.msg
                }
            })
    }

    /**
     * 找回账号
     */
    private fun onFindAccount() {
        showLoading()
        registerPresenter.forgetEmail(phone,
            object : OnNetResultListener<FindAccountResult> {
                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                    hideLoading()
                    findViewById<TextView>(R.id.tvErrorTips).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvErrorTips).text = e?.msg
                }

                override fun onSuccess(result: FindAccountResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    findViewById<TextView>(R.id.tvErrorTips).visibility = View.GONE
                    // The account list and phone go to the query screen. If result is null, the
                    // list extra is null.
                    ARouter.getInstance().build("/user/QueryAccountListAct")
                        .withStringArrayList("account_list", result?.`var`)
                        .withString("phone", phone)
                        .navigation(mContext)
                }
            })
    }

    /**
     * 获取客户端的元数据
     */
    private fun getMeta(canBindMobile: Boolean?) {
        // Runs only after a successful registration. hideLoading is called first in both
        // callbacks, which ends the indicator left on by onRegister.
        splashPresenter.getMetaInfo<Any>(account!!, object : OnNetResultListener<MetaInfoResult> {
            override fun onSuccess(result: MetaInfoResult?) {
                hideLoading()
                // On success, the new sid is written into the in-memory account and also saved as
                // "Coremail.sid" in WMKV. Email, name, uid and mobile email are saved too, the
                // user is marked online, and only then does navigation happen.
                if (null != result && result.isOk) {
                    // 更新 account 中的 sid 值
                    account?.userSession?.sid = result.`var`.userInfo.sid
                    // 将用户基本信息保存到本地（存放于 Account 中）
                    AccountStore.updateUserInfo(account, result.`var`.userInfo)
                    WMKV.setString("kv_user_email", result.`var`.userInfo.email)
                    WMKV.setString("kv_user_name", result.`var`.userInfo.fullName)
                    WMKV.setString("kv_user_uid", result.`var`.userInfo.uid)
                    // 把获取到的元数据信息中的邮箱(mobileemail)也存到 WMKV 中去
                    WMKV.setString("kv_user_mobile_email", result.`var`.userInfo.mobileEmail)
                    // 把 元数据接口返回的sid 也存到 WMKV 中去，用于发送接口请求时的 sid 字段传值
                    WMKV.setString("Coremail.sid", result.`var`.userInfo.sid)
                    // 标记用户在线，进入注册成功页面
                    WMKV.setBoolean("key_user_online", true)
                    val postcard = ARouter.getInstance()
                        .build("/user/registerCompleteActivity")
                        .withString("phone", phone)
                        .withString("email", email)
                    // canBindMobile 是否绑定手机（true:绑定 false:不绑定）
                    postcard.withBoolean("can_bind_mobile", canBindMobile ?: true)
                        .withString("password", password)
                        .navigation()
                } else {
                    // Reached when result is null or not ok. Loading was already hidden at the top
                    // of onSuccess.
                    showToast("注册失败")
                }
            }

            override fun onFailure(e: CustomException) {
                hideLoading()
                if (!TextUtils.isEmpty(e.msg)) {
                    showToast(e.msg)
                } else {
                    showToast("注册失败")
                }
            }
        })
    }

    /**
     * 初始化风控参数
     */
    private fun doInitRiskParamsRequest(account: Account?) {
        // This needs a non-null account because of the !!. Both callbacks hide the loading
        // indicator that onRegister left showing.
        loginPresenter.doInitRiskParamsRequest(
            account!!,
            object : LoginPresenter.OnRiskResultListener {
                override fun onFailure(e: CustomException) {
                    hideLoading()
                    if (!TextUtils.isEmpty(e.msg)) {
                        showToast(e.msg)
                    } else {
                        showToast("获取风控参数失败")
                    }
                }

                override fun onSuccess(result: InitRiskResult) {
                    hideLoading()
                    // The ticket is stored in RiskManager only when the response is ok and carries
                    // a var. The transId was stored earlier in onRegister's onFailure, so
                    // RiskManager holds both before the dialog appears.
                    if (result.isOk && null != result.`var`) {
                        RiskManager.getInstance().putTicket(result.`var`.capTicket)
                        //弹出滑块验证码dialog
                        showSliderCertificationDialog(result)
                    } else {
                        showToast(result.message)
                    }
                }
            })
    }

    /**
     * 弹出滑块验证码
     */
    private fun showSliderCertificationDialog(result: InitRiskResult) {
        sliderCertificationDialog = SliderCertificationDialog(this, result.`var`)
        // After the slider passes, the dialog is marked as second-called and registerV2 runs
        // again, which starts a new registration request. The dialog is dismissed only after that
        // request is started.
        sliderCertificationDialog.setOnCapTicketCallback {
            sliderCertificationDialog.setSecondCalled(true)
            // 滑块验证通过后重新提交
            registerV2()
            sliderCertificationDialog.dismiss()
        }
        sliderCertificationDialog.setOnHideListener {
            sliderCertificationDialog.dismiss()
        }
        sliderCertificationDialog.show()
    }

    private fun getConfig() {
        // The action string sent to the server depends on the mode: "email_list_account" for
        // account lookup and "email_reg" for registration.
        val action = if (isFindAccount) "email_list_account"
        else "email_reg"
        registerPresenter.getConfig(getAccountForFindAccount(), action,
            object : OnNetResultListener<ConfigResult> {
                override fun onSuccess(result: ConfigResult?) {
                    super.onSuccess(result)
                    // Each field falls back separately, so a response that has a var but is
                    // missing only userCode still shows the server's providerMobile.
                    findViewById<TextView>(R.id.tvUserCode).text = result?.`var`?.userCode ?: userCode
                    findViewById<TextView>(R.id.tvProviderMobile).text = result?.`var`?.providerMobile ?: providerMobile
                }

                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                    // 若不成功，使用以上默认的数据
                    findViewById<TextView>(R.id.tvUserCode).text = userCode
                    findViewById<TextView>(R.id.tvProviderMobile).text = providerMobile
                }
            })
    }

    /**
     * 是否有风险
     *
     * @return true: 有风险 false: 无风险
     */
    private fun hasRisk(code: String): Boolean {
        // The comparison is exact and case-sensitive. Any other code, including null-like strings,
        // counts as no risk.
        return "Reject" == code || "Review" == code
    }

    /**
     * 返回用于获取配置的 account：找回账号时使用新建的 Account
     */
    private fun getAccountForFindAccount(): Account =
        if (isFindAccount) {
            // In find-account mode a new empty Account is used, because no stored account is
            // needed to fetch the lookup config.
            Account()
        } else {
            account!!
        }

}
