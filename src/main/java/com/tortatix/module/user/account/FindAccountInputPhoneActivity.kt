/*
 * Collects a phone number for account recovery and, once it passes RegexUtil.isValidPhone, routes
 * to the SMS verification screen with a find_account flag. Validation runs in two places. On every
 * text change, validateFields only toggles the Next button. On tap, validatePhone also drives the
 * input's error text and underline.
 */
package com.tortatix.module.user.account

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.RegexUtil
import com.tortatix.module.user.R
import com.tortatix.module.user.presenter.UserCommonPresenter
import kotlinx.android.synthetic.main.user_act_find_account_input_phone_layout.*

class FindAccountInputPhoneActivity : BaseActivity() {

    private var userCommonPresenter: UserCommonPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.user_act_find_account_input_phone_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The presenter shares the base activity's subscription container.
        userCommonPresenter = UserCommonPresenter(mCompositeSubscription)
    }

    override fun initView() {
        titleBar.setRootBackColor(Color.parseColor("#ffffff"))
        // This runs once before any listener exists, so the button starts disabled when the field
        // is empty or prefilled with an invalid number.
        validateFields()
        initListener()
    }

    private fun initListener() {
        titleBar.setLeftOnClickListener { finish() }
        btnNext.setOnClickListener { onNext() }
        phoneNoEditLayout.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button is re-evaluated after each edit, so its state follows the trimmed
                // text as it is typed.
                validateFields();
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun onNext() {
        // The button is already disabled while the number is invalid, but this check also shows
        // the error state under the field.
        if (validatePhone()) {
            // The trimmed number is passed on, with find_account set to true for the target
            // screen.
            ARouter.getInstance().build("/user/registerSmsVerifyActivity")
                    .withString("phone",phoneNoEditLayout.editText.trim())
                    .withBoolean("find_account",true)
                    .navigation(mContext)
        }
    }

    private fun validatePhone(): Boolean {
        // Trimming means leading or trailing spaces never count against the number.
        val validPhone = RegexUtil.isValidPhone(phoneNoEditLayout.editText.trim())
        if (!validPhone) {
            phoneNoEditLayout.setErrorText(getString(R.string.account_setup_basics_phone_error))
            phoneNoEditLayout.setErrorViewVisibility(View.VISIBLE)
            phoneNoEditLayout.showErrorLine()
        } else {
            // INVISIBLE rather than GONE keeps the error row's space, so the layout does not jump
            // when the error clears.
            phoneNoEditLayout.setErrorViewVisibility(View.INVISIBLE)
            phoneNoEditLayout.showNormalLine()
        }
        return validPhone
    }

    private fun validateFields(): Boolean {
        val validPhone = RegexUtil.isValidPhone(phoneNoEditLayout.editText.trim())
        if (validPhone) {
            btnNext.isEnabled = true
            btnNext.isFocusable = true
            // A valid number gives full opacity and white text. An invalid one gives 0.3 alpha and
            // light grey text, and the button also loses focusability.
            btnNext.alpha = 1f
            btnNext.setTextColor(Color.parseColor("#ffffff"))
        } else {
            btnNext.isEnabled = false
            btnNext.isFocusable = false
            btnNext.alpha = 0.3f
            btnNext.setTextColor(Color.parseColor("#E6E6E6"))
        }
        return validPhone
    }

    private fun  updateNextButtonBackground(){
    }

}
