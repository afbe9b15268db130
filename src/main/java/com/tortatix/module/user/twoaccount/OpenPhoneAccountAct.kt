/*
 * Collects a phone number for opening a phone-based account and passes it on to the SMS
 * verification screen. The email from the launch intent only picks the Next button's background
 * and text color and the input line colors, by matching its lowercased domain against three
 * suffixes. When the domain is empty, the layout keeps its defaults. Every text edit and every
 * window focus change re-runs a regex check that enables or dims Next. Pressing Next checks again,
 * then either shows an inline error or routes on with the trimmed number.
 */
package com.tortatix.module.user.twoaccount

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.RegexUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.EditTextLayout
import com.tortatix.module.user.R

class OpenPhoneAccountAct : BaseActivity() {
    /**
     * Taken from the "email" extra and null when that extra is absent; used only for styling,
     * never sent on.
     */
    private var mEmail: String? = null
    override fun getLayoutId(): Int {
        return R.layout.user_act_open_phone_account_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        mEmail = intent.getStringExtra("email")
    }

    override fun initView() {
        // Styling reads mEmail, so initData must have run first. A null email becomes an empty
        // string, and the resulting domain decides whether styling happens at all.
        updateNextButtonBackground(mEmail)
        val emailEditTextLayout  = findViewById<EditTextLayout>(R.id.phoneNoEditLayout)
        updateLineColor(emailEditTextLayout, mEmail)
        initListener()
    }

    private fun initListener() {
        val phoneNoEditLayout = findViewById<EditTextLayout>(R.id.phoneNoEditLayout)
        // Button enablement is recomputed after every edit, so it follows the text without waiting
        // for Next.
        phoneNoEditLayout.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                validateFields()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Focus switches between the active and normal line, so an error line shown by
        // validatePhone is replaced on the next focus change.
        phoneNoEditLayout.setOnFocusChangeListener { v, hasFocus: Boolean ->
            if (hasFocus) {
                findViewById<EditTextLayout>(R.id.phoneNoEditLayout).showActiveLine()
            } else {
                findViewById<EditTextLayout>(R.id.phoneNoEditLayout).showNormalLine()
            }
        }
        findViewById<TextView>(R.id.btnNext).setOnClickListener { v: View? -> onNext() }
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { v: View? -> finish() }
    }

    /**
     * Routing happens only when validatePhone passes; the value sent under the "phone" key is the
     * trimmed field text.
     */
    private fun onNext() {
        if (validatePhone()) {
            ARouter.getInstance()
                .build("/user/OpenPhoneAccountSmsAct")
                .withString(
                    "phone",
                    findViewById<EditTextLayout>(R.id.phoneNoEditLayout).editText.trim()).navigation(
                    mContext
                )
        }
    }

    /**
     * Unlike validateFields, this also sets the error text, error view and error line, so the
     * error appears only after Next is tapped, not while typing.
     */
    private fun validatePhone(): Boolean {
        val input =  findViewById<EditTextLayout>(R.id.phoneNoEditLayout).editText
        val validatePhone = RegexUtil.isValidPhone(input)
        if (!validatePhone) {
            findViewById<EditTextLayout>(R.id.phoneNoEditLayout).setErrorText(getString(R.string.account_setup_basics_phone_error))
            findViewById<EditTextLayout>(R.id.phoneNoEditLayout).setErrorViewVisibility(View.VISIBLE)
            findViewById<EditTextLayout>(R.id.phoneNoEditLayout).showErrorLine()
        } else {
            findViewById<EditTextLayout>(R.id.phoneNoEditLayout).setErrorViewVisibility(View.INVISIBLE)
            findViewById<EditTextLayout>(R.id.phoneNoEditLayout).showNormalLine()
        }
        return validatePhone
    }

    /**
     * Enabled and focusable both follow the regex result. Alpha is then read back from isEnabled:
     * a valid number gives 1.0, anything else 0.3.
     */
    private fun validateFields() {
        val emailNoEditText =  findViewById<EditTextLayout>(R.id.phoneNoEditLayout).editText
        val validatePhone = RegexUtil.isValidPhone(emailNoEditText)
        findViewById<TextView>(R.id.btnNext).isEnabled = validatePhone
        findViewById<TextView>(R.id.btnNext).isFocusable = validatePhone
        if (findViewById<TextView>(R.id.btnNext).isEnabled) {
            findViewById<TextView>(R.id.btnNext).alpha = 1.0f
        } else {
            findViewById<TextView>(R.id.btnNext).alpha = 0.3f
        }
    }

    /**
     * The suffixes are tried in order and the first one the domain ends with wins. The branches
     * differ only in the active line color. A domain that matches none leaves the field's line
     * colors as the layout set them.
     */
    private fun updateLineColor(emailEditTextLayout: EditTextLayout, email: String?) {
        val emailDomain = StringUtil.getDomainFromEmail((email ?: "").toLowerCase())
        if (TextUtils.isEmpty(emailDomain)) {
            return
        }
        if (emailDomain.endsWith("88.com")) {
            emailEditTextLayout.setLineColorOnly(Color.parseColor("#E6E6E6"))
            emailEditTextLayout.setLineActiveColorOnly(Color.parseColor("#5124e8"))
            emailEditTextLayout.setLineErrorColorOnly(Color.parseColor("#F56262"))
            emailEditTextLayout.showNormalLine()
        } else if (emailDomain.endsWith("111.com")) {
            emailEditTextLayout.setLineColorOnly(Color.parseColor("#E6E6E6"))
            emailEditTextLayout.setLineActiveColorOnly(Color.parseColor("#f7d748"))
            emailEditTextLayout.setLineErrorColorOnly(Color.parseColor("#F56262"))
            emailEditTextLayout.showNormalLine()
        } else if (emailDomain.endsWith("email.cn")) {
            emailEditTextLayout.setLineColorOnly(Color.parseColor("#E6E6E6"))
            emailEditTextLayout.setLineActiveColorOnly(Color.parseColor("#1e9c6c"))
            emailEditTextLayout.setLineErrorColorOnly(Color.parseColor("#F56262"))
            emailEditTextLayout.showNormalLine()
        }
    }

    /**
     * Uses the same suffix order as updateLineColor. Each branch sets a matching background
     * drawable and text color, and an unmatched domain keeps the layout's button styling.
     */
    private fun updateNextButtonBackground(email: String?) {
        val emailDomain = StringUtil.getDomainFromEmail((email ?: "").toLowerCase())
        if (TextUtils.isEmpty(emailDomain)) {
            return
        }
        if (emailDomain.endsWith("88.com")) {
            findViewById<TextView>(R.id.btnNext).setBackgroundResource(R.drawable.btn_next_88_bg)
            findViewById<TextView>(R.id.btnNext).setTextColor(Color.parseColor("#FFFFFF"))
        } else if (emailDomain.endsWith("111.com")) {
            findViewById<TextView>(R.id.btnNext).setBackgroundResource(R.drawable.btn_next_111_bg)
            findViewById<TextView>(R.id.btnNext).setTextColor(Color.parseColor("#111112"))
        } else if (emailDomain.endsWith("email.cn")) {
            findViewById<TextView>(R.id.btnNext).setBackgroundResource(R.drawable.btn_next_email_cn_bg)
            findViewById<TextView>(R.id.btnNext).setTextColor(Color.parseColor("#FFFFFF"))
        }
    }

    /**
     * This runs both when the window gains focus and when it loses it, so the button state is
     * correct as soon as the window shows, before any edit.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        validateFields()
    }
}
