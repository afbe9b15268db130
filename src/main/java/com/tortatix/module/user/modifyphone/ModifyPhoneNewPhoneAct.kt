/*
 * Second step of changing the account's phone number: it takes the current number and verification
 * code from intent extras, lets the user type a new number, and checks it with the server before
 * moving on. The Next button is enabled while the field is non-empty, and a tap first runs the
 * local length check in validatePhone, then the server check in checkPhone. A success routes to
 * the SMS reset screen and passes along all three values. The screen finishes itself when a
 * CloseModifyPhonePageEvent reaches closePage.
 */
package com.tortatix.module.user.modifyphone

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.event.CloseModifyPhonePageEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.CheckMobileResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.EditTextLayout
import com.tortatix.lib.base.widget.TitleBar
import com.tortatix.module.user.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.HashMap

class ModifyPhoneNewPhoneAct:BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.user_modify_phone_set_new_phone
    }

    /**
     * Skin colors are applied again on every resume, so a theme change made on another screen
     * shows up when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TitleBar>(R.id.titleBar).setRootBackColor(Color.parseColor("#f6f7f8"))
        val currentSkinThemeMainColor =
            ChangeSkinManager.getInstance().currentSkinThemeMainColor
        findViewById<EditTextLayout>(R.id.phoneEditLayout).setSuffixTextColor(
            currentSkinThemeMainColor)
        findViewById<EditTextLayout>(R.id.phoneEditLayout).setLineActiveColorOnly(
            currentSkinThemeMainColor
        )
    }

    /**
     * ModifyPhoneResetSmsActivity posts this event after the number has been changed, so this
     * earlier step leaves the back stack.
     */
    @Subscribe
    fun closePage(event: CloseModifyPhonePageEvent){
        finish()
    }

    /**
     * mobile and smsCode are not used on this screen; they are only forwarded in checkPhone's
     * success callback.
     */
    private var mobile:String?=null
    private var smsCode: String?=null
    override fun initData(savedInstanceState: Bundle?) {
        mobile = intent.getStringExtra("phone")
        smsCode = intent.getStringExtra("smsCode")
    }

    override fun initView() {
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            onNext()
        }
        findViewById<TitleBar>(R.id.titleBar).setLeftOnClickListener {
            finish()
        }

        findViewById<EditTextLayout>(R.id.phoneEditLayout).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // This only checks that the field is non-empty; the length is checked on tap, so
            // typing "123" enables Next but the tap then shows the error.
            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(R.id.btnNext).isEnabled = !TextUtils.isEmpty(s?.toString())
            }

        })
    }

    private fun onNext() {
        if (validatePhone()) {
            val phone = findViewById<EditTextLayout>(R.id.phoneEditLayout).editText
            // validatePhone has just confirmed the text is non-null and 11 characters long, so the
            // !! here cannot throw.
            checkPhone(phone!!)
        }
    }

    private fun validatePhone(): Boolean {
        val phone = findViewById<EditTextLayout>(R.id.phoneEditLayout).editText
        // Only the length is tested: "1380013800" (10 chars) fails, while any 11-character string
        // passes whatever its characters are.
        val valid = phone != null && phone!!.length == 11
        if (!valid){
            findViewById<EditTextLayout>(R.id.phoneEditLayout).errorViewVisibility = View.VISIBLE
            findViewById<EditTextLayout>(R.id.phoneEditLayout).errorText = getString(R.string.account_regist_verify_code_error)
        }else{
            findViewById<EditTextLayout>(R.id.phoneEditLayout).showNormalLine()
            findViewById<EditTextLayout>(R.id.phoneEditLayout).errorViewVisibility = View.INVISIBLE
        }
        return valid
    }

    private fun checkPhone(mobileNumber:String) {
        showLoading()
        // The request body is a single-entry map {"mobile": number}, turned into a body by
        // RequestBodyUtil.
        val map: MutableMap<String, Any> = HashMap()
        map["mobile"] = mobileNumber
        // The call runs on the IO scheduler and its callbacks come back on the main thread; adding
        // the disposable to mCompositeSubscription ties the request to this activity's
        // subscription container.
        mCompositeSubscription.add(
            ApiClient.getApiService().checkMobileV2(
                RequestBodyUtil.getBody(map)
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<CheckMobileResult>() {
                    // The result's content is not inspected, so any success moves on, and the new
                    // number is read from the field again rather than taken from mobileNumber.
                    override fun onSuccess(result: CheckMobileResult) {
                        hideLoading()
                        ARouter.getInstance()
                            .build("/user/modifyPhoneResetSmsActivity")
                            .withString("phone", mobile)
                            .withString("smsCode", smsCode)
                            .withString("new_phone",findViewById<EditTextLayout>(R.id.phoneEditLayout).editText)
                            .navigation(mContext)
                    }

                    // A message is chosen in this order: the exception's msg, then
                    // tempResult.message, then a fixed fallback text.
                    override fun onFailure(e: CustomException) {
                        hideLoading()
                        if (!TextUtils.isEmpty(e.msg)) {
                            showToast(e.msg)
                        } else if (e.tempResult != null && !TextUtils.isEmpty(e.tempResult.message)) {
                            showToast(e.tempResult.message)
                        } else {
                            showToast("未知错误")
                        }
                    }
                })
        )
    }
}
