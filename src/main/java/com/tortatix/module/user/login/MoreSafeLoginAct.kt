/*
 * Runs the second login step for accounts with secondary verification: the user types the security
 * phone number, the server checks it, and the app moves on to an SMS screen. initData reads the
 * "phone" and "email" extras and builds the presenter. initView uses those values, so it relies on
 * initData having run first. The email's domain picks the colours of the next button and the field
 * underline. Each edit re-checks whether the next button is enabled, and tapping it sends the
 * number through the presenter, whose smsType result picks the route.
 */
package com.tortatix.module.user.login

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.MoreSafeCheckPhoneResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.RegexUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.module.user.R
import com.tortatix.module.user.login.presenter.LoginPresenter
import kotlinx.android.synthetic.main.user_act_more_safe_act_layout.*
import java.util.LinkedHashMap

class MoreSafeLoginAct : BaseActivity() {
    /**
     * Set only from the "phone" extra and used only in the title prompt.
     */
    private var mPhone: String? = null
    /**
     * From the "email" extra. It drives the colour styling, builds the pre-login account and is
     * passed on to whichever screen comes next.
     */
    private var mEmail: String? = null
    private lateinit var loginPresenter: LoginPresenter
    override fun getLayoutId(): Int {
        return R.layout.user_act_more_safe_act_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The presenter gets this activity's mCompositeSubscription, so its requests share that
        // subscription container.
        loginPresenter = LoginPresenter(mCompositeSubscription)
        mPhone = intent.getStringExtra("phone")
        mEmail = intent.getStringExtra("email")
    }

    override fun initView() {
        findViewById<TextView>(R.id.input_phone_title).text = "您已设置登录二次验证，请输入安全手机" + mPhone + "和验证码完成验证"
        updateNextButtonBackground(mEmail)
        updateLineColor(mEmail)
        initListener()
        showKeyBoard(this, phoneNoEditLayout.editTextView)
    }

    override fun onResume() {
        super.onResume()
        titleBar.setRootBackColor(Color.parseColor("#ffffff"))
    }

    private fun updateNextButtonBackground(email: String?) {
        val lowerEmail = (email ?: "").toLowerCase()
        val domain = StringUtil.getDomainFromEmail(lowerEmail)
        if (!TextUtils.isEmpty(domain)) {
            if (domain.endsWith("88.com"))
            {
                btnNext.setBackgroundResource(R.drawable.btn_next_88_bg)
                btnNext.setTextColor(Color.parseColor("#FFFFFF"))
            } else if(domain.endsWith("111.com")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_111_bg)
                btnNext.setTextColor(Color.parseColor("#111112"))
            } else if(domain.endsWith("email.cn")){
                btnNext.setBackgroundResource(R.drawable.btn_next_email_cn_bg)
                btnNext.setTextColor(Color.parseColor("#FFFFFF"))
            }
        }
    }

    /**
     * This uses the same suffix tests as updateNextButtonBackground, so the button and underline
     * always get the same brand. Only the active colour differs between branches. showNormalLine
     * redraws the line so the new idle colour appears at once.
     */
    private fun updateLineColor(email: String?) {
        val lowerEmail = (email ?: "").toLowerCase()
        val domain = StringUtil.getDomainFromEmail(lowerEmail)
        if (!TextUtils.isEmpty(domain)) {
            if (domain.endsWith("88.com"))
            {
                phoneNoEditLayout.setLineColorOnly(Color.parseColor("#E6E6E6"))
                phoneNoEditLayout.setLineActiveColorOnly(Color.parseColor("#5124e8"))
                phoneNoEditLayout.setLineErrorColorOnly(Color.parseColor("#F56262"))
                phoneNoEditLayout.showNormalLine()
            } else if(domain.endsWith("111.com")) {
                phoneNoEditLayout.setLineColorOnly(Color.parseColor("#E6E6E6"))
                phoneNoEditLayout.setLineActiveColorOnly(Color.parseColor("#f7d748"))
                phoneNoEditLayout.setLineErrorColorOnly(Color.parseColor("#F56262"))
                phoneNoEditLayout.showNormalLine()
            } else if(domain.endsWith("email.cn")){
                phoneNoEditLayout.setLineColorOnly(Color.parseColor("#E6E6E6"))
                phoneNoEditLayout.setLineActiveColorOnly(Color.parseColor("#1e9c6c"))
                phoneNoEditLayout.setLineErrorColorOnly(Color.parseColor("#F56262"))
                phoneNoEditLayout.showNormalLine()
            }
        }
    }

    /**
     * Focus is requested at once, but the keyboard is shown 200 ms later from a posted task, and
     * the caret is then moved to the end of any text. The window's soft-input mode also asks for a
     * visible keyboard with a resizing layout.
     */
    override fun showKeyBoard(activity: Activity, editText: EditText) {
        editText.setFocusable(true)
        editText.setFocusableInTouchMode(true)
        editText.requestFocus()
        // Handler() with no argument binds to the calling thread's looper, which is the main
        // thread here.
        Handler().postDelayed({
            val inputManager = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(editText, 0)
            editText.setSelection(editText.text.length)
        }, 200L)
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    private fun initListener() {
        titleBar.setLeftOnClickListener {
            finish()
        }
        btnNext.setOnClickListener {
            onNext()
        }
        phoneNoEditLayout.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Every edit re-runs validateFields, so the button state follows the current text.
            override fun afterTextChanged(s: Editable) {
                validateFields()
            }
        })

        // The underline shows the active colour only while the field has focus.
        phoneNoEditLayout.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                phoneNoEditLayout.showActiveLine()
            } else {
                phoneNoEditLayout.showNormalLine()
            }
        }
    }



    /**
     * Enabled and focusable always take the same value. A disabled button is dimmed to 0.3 alpha.
     * No error text is shown here; that happens only in validatePhone when next is tapped.
     */
    private fun validateFields() {
        val validPhone = RegexUtil.isValidPhone(phoneNoEditLayout.editText)
        btnNext.setEnabled(validPhone)
        btnNext.setFocusable(validPhone)
        if (btnNext.isEnabled()) {
            btnNext.alpha = 1F
        } else {
            btnNext.alpha = 0.3F
        }
    }

    private fun validatePhone(): Boolean {
        val phone = phoneNoEditLayout.editText
        val valid = RegexUtil.isValidPhone(phone)
        if (!valid) {
            phoneNoEditLayout.setErrorText(getString(R.string.account_setup_basics_phone_error))
            phoneNoEditLayout.setErrorViewVisibility(View.VISIBLE)
            phoneNoEditLayout.showErrorLine()
        } else {
            // INVISIBLE rather than GONE keeps the error view's space, so the layout does not jump
            // when the error clears.
            phoneNoEditLayout.setErrorViewVisibility(View.INVISIBLE)
            phoneNoEditLayout.showNormalLine()
        }
        return valid
    }

    private fun onNext() {
        val phone = phoneNoEditLayout.editText
        // An empty field short-circuits the check, so validatePhone does not run and no error line
        // appears. Only the toast is shown.
        if (phone == "" || !validatePhone()) {
            showToast("请输入合法的手机号")
            return
        }
        val account: Account = AccountStore.createPreLoginAccount(mEmail)
        // The request body holds a single "mobile" entry.
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["mobile"] = phone
        loginPresenter.appSecondaryVerificationCheckMobile(account, params, object : OnNetResultListener<MoreSafeCheckPhoneResult?> {
            override fun onSuccess(result: MoreSafeCheckPhoneResult?) {
                // smsType is null if either the result or its `var` is null.
                val smsType = result?.`var`?.smsType
                // A value of 0 opens the SMS verify screen and 1 opens the upload screen. Anything
                // else, including null, falls through to the network-error toast. The phone is
                // read again from the field when the callback runs.
                if (smsType != null && smsType == 0) {
                    ARouter.getInstance().build("/user/MoreSafeSmsVertifyAct")
                             .withString("phone", phoneNoEditLayout.editText)
                             .withString("email", mEmail)
                             .navigation(mContext)
                } else if (smsType!=null&&smsType == 1){
                    ARouter.getInstance().build("/user/MoreSafeUploadSmsAct")
                            .withString("phone", phoneNoEditLayout.editText)
                            .withString("email", mEmail)
                            .navigation(mContext)
                }else{
                    showToast("网络错误，请稍后重试")
                }
            }

            override fun onFailure(e: CustomException?) {
                // The base handling runs first, and then the exception's msg is toasted.
                super.onFailure(e)
                showToast(e?.msg)
            }
        })
    }


}
