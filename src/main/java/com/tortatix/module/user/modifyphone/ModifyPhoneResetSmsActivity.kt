/*
 * Final step of changing the phone number: it sends a verification code to the new number and then
 * submits the change. The user can ask for a code by SMS (type 0) or voice (type 1). Each request
 * starts a 60-second TimeCount that locks the resend control, and the voice option appears once
 * fewer than 30 seconds remain. When a 6-character code is entered, changeMobile sends the old
 * number, the old code, the new number and the new code. On success it updates the cached default
 * account, posts CloseModifyPhonePageEvent so earlier steps close, and restarts the settings
 * screen in a cleared task. onDestroy cancels the timer.
 */
package com.tortatix.module.user.modifyphone

import android.content.Intent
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
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.event.CloseModifyPhonePageEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.EditTextLayout
import com.tortatix.lib.base.widget.TitleBar
import com.tortatix.module.user.R
import com.tortatix.module.user.presenter.UserCommonPresenter
import com.tortatix.module.user.register.RegisterPresenter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ModifyPhoneResetSmsActivity :BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.user_modify_phone_reset_sms
    }

    override fun onResume() {
        super.onResume()
        findViewById<TitleBar>(R.id.titleBar).setRootBackColor(Color.parseColor("#f6f7f8"))
        val currentSkinThemeMainColor =
            ChangeSkinManager.getInstance().currentSkinThemeMainColor
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).setSuffixTextColor(
            currentSkinThemeMainColor)
        findViewById<EditTextLayout>(R.id.verifyCodeEditText).setLineActiveColorOnly(
            currentSkinThemeMainColor
        )
    }

    override fun onDestroy() {
        // The guard stops the lateinit access from throwing UninitializedPropertyAccessException
        // if the activity is destroyed before initData has set the timer.
        if (::mTimeCounter.isInitialized) {
            mTimeCounter.cancel()
        }
        super.onDestroy()
    }

    private var mobile:String?=null
    private var smsCode: String?=null
    /**
     * newMobile is the number being switched to; codes are requested for it, while mobile and
     * smsCode come from the earlier step.
     */
    private var newMobile:String?=null
    private lateinit var userCommonPresenter: UserCommonPresenter
    private lateinit var registerPresenter: RegisterPresenter
    private lateinit var tvSendSmsButton: TextView
    private lateinit var mTimeCounter: TimeCount
    override fun initData(savedInstanceState: Bundle?) {
        mobile = intent.getStringExtra("phone")
        smsCode = intent.getStringExtra("smsCode")
        newMobile = intent.getStringExtra("new_phone")
        userCommonPresenter = UserCommonPresenter(mCompositeSubscription)
        registerPresenter = RegisterPresenter(mCompositeSubscription)
        // The timer runs for 60000 ms with a tick every 1000 ms. It is created once and reused,
        // because startCounter cancels it and starts it again.
        mTimeCounter = TimeCount(60000, 1000)
    }

    override fun initView() {
        // The send-code control is the input layout's suffix text view; startCounter and the
        // TimeCount callbacks all change this reference.
        tvSendSmsButton = findViewById<EditTextLayout>(R.id.verifyCodeEditText).suffixTextView
        tvSendSmsButton.setOnClickListener {
            sendSmsCode(0) }
        findViewById<TitleBar>(R.id.titleBar).setLeftOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            onNext()
        }
        findViewById<TextView>(R.id.tvAudioCode).setOnClickListener {
            sendSmsCode(1)
        }

        findViewById<EditTextLayout>(R.id.verifyCodeEditText).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Next only tracks whether the field is non-empty; validateSms checks the exact length
            // on tap.
            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(R.id.btnNext).isEnabled = !TextUtils.isEmpty(s?.toString())
            }

        })
    }

    private fun onNext() {
        if (validateSms()) {
            changeMobile()
        }
    }

    /**
     * 发送验证码
     *
     *
     * type:0 短信   1语音
     */
    private fun sendSmsCode(type: Int) {
        showLoading()
        // The countdown starts before the server answers, so the resend control stays locked for
        // the full period even if sending fails.
        startCounter()
        // The code is requested for newMobile under the "email_change_mobile" scene, on behalf of
        // the stored default account.
        registerPresenter.sendSmsCode(AccountStore.getDefaultAccount(), newMobile, "email_change_mobile", type,
            object : OnNetResultListener<BaseResult> {
                override fun onSuccess(baseModel: BaseResult?) {
                    hideLoading()
                    showToast(getString(R.string.code_send_success))
                }

                // The server's message is shown when present; otherwise a generic send-failure
                // string is shown.
                override fun onFailure(e: CustomException?) {
                    hideLoading()
                    if (e != null && !TextUtils.isEmpty(e.msg)) {
                        showToast(e!!.msg)
                    } else {
                        showToast(getString(R.string.code_send_fail))
                    }
                }
            })
    }

    /**
     * 验证验证码
     */
    private fun validateSms(): Boolean {
        val smsCode :String?= findViewById<EditTextLayout>(R.id.verifyCodeEditText).editText
        // The code must be exactly 6 characters: empty text fails through isEmpty, and "12345"
        // fails on length.
        val valid = !TextUtils.isEmpty(smsCode) && smsCode!!.length == 6
        if (!valid){
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).errorViewVisibility = View.VISIBLE
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).errorText = getString(R.string.account_regist_verify_code_error)
        }else{
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).showNormalLine()
            findViewById<EditTextLayout>(R.id.verifyCodeEditText).errorViewVisibility = View.INVISIBLE
        }
        return valid
    }

    private fun changeMobile() {
        showLoading()
        // This local smsCode hides the field, so this.smsCode is the code from the earlier step
        // and the local is the code just typed; the arguments go old number, old code, new number,
        // new code.
        val smsCode :String?= findViewById<EditTextLayout>(R.id.verifyCodeEditText).editText
        userCommonPresenter.changeMobile(mobile,this.smsCode,newMobile,smsCode,object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                super.onSuccess(result)
                hideLoading()
                showToast("修改手机号成功")
                val defaultAccount = AccountStore.getDefaultAccount()
                // The cached account's mobile is updated so that stored data matches the server;
                // the !! throws if no default account is stored.
                defaultAccount!!.userInfo.mobile = newMobile
                AccountStore.setDefaultAccount(defaultAccount)
                // Posting the event before navigating lets subscribers such as
                // ModifyPhoneNewPhoneAct finish themselves.
                RxBus.get().post(CloseModifyPhonePageEvent())
                ARouter.getInstance()
                    .build("/user/settingActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation(mContext)
                finish()
            }

            override fun onFailure(e: CustomException?) {
                // The server's message is shown when present; otherwise a fixed network-error text
                // is shown.
                super.onFailure(e)
                hideLoading()
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    showToast(
                        e.msg
                    )
                } else {
                    showToast("网络异常,请重试")
                }
            }

        })
    }

    private fun logout(){
        // This sends a logout request tied to mCompositeSubscription; both callbacks ignore the
        // outcome.
        mCompositeSubscription.add(
            ApiClient.getApiService().logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onSuccess(result: BaseResult) {
                    }

                    override fun onFailure(e: CustomException) {
                    }
                })
        )
    }

    private fun clearData(){
        // Removes the cached session, user profile, team and account-setting entries from WMKV,
        // one key at a time.
        WMKV.removeValueForKey("key_user_online")
        WMKV.removeValueForKey("key_team_available")
        WMKV.removeValueForKey("key_team_id")
        WMKV.removeValueForKey("kv_user_name")
        WMKV.removeValueForKey("kv_user_mobile")
        WMKV.removeValueForKey("kv_user_uid")
        WMKV.removeValueForKey("kv_user_signature")
        WMKV.removeValueForKey("kv_account_settings")
        WMKV.removeValueForKey("ssid")
        WMKV.removeValueForKey("Coremail.sid")
        WMKV.removeValueForKey("Coremail")
        WMKV.removeValueForKey("key_account_type")
    }

    /**
     * TimeCount is an inner class so it can reach the activity's views and resources.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * remainSeconds holds 60 until the first tick replaces it.
         */
        var remainSeconds: Long = 60
            private set

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the value, so 59400 ms gives 59 and the label reads the
            // fixed prefix followed by "59s".
            remainSeconds = millisUntilFinished / 1000
            tvSendSmsButton.isEnabled = false
            tvSendSmsButton.text = "重新获取" + remainSeconds.toString() + "s"
            // For example, 29800 ms floors to 29 and the voice-code option appears; nothing in
            // this class hides it again.
            if (remainSeconds < 30){
                findViewById<TextView>(R.id.tvAudioCode).visibility = View.VISIBLE
            }
        }

        override fun onFinish() {
            // When the countdown ends, the control is enabled again, the retry text is restored,
            // and the current theme color returns in place of the grey set by startCounter.
            tvSendSmsButton.isEnabled = true
            tvSendSmsButton.text = getText(R.string.account_regist_verify_code_retry)
            val colorPrimary = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            tvSendSmsButton.setTextColor(colorPrimary)
        }

    }

    private fun startCounter() {
        tvSendSmsButton.isEnabled = false
        // Cancelling first means only one countdown runs at a time, and each tap restarts it from
        // the full 60 seconds.
        mTimeCounter.cancel()
        mTimeCounter.start()
        tvSendSmsButton.setTextColor(Color.parseColor("#BCBDC3"))
    }

    private fun stopCounter() {
        mTimeCounter.cancel()
        // This unlocks the control at once with a fixed color, unlike onFinish, which uses the
        // theme color.
        tvSendSmsButton.isEnabled = true
        tvSendSmsButton.text = getText(R.string.account_regist_verify_code_retry)
        tvSendSmsButton.setTextColor(Color.parseColor("#5123E8"))
    }
}
