/*
 * Second step of changing the password: it receives email, phone and the verified code from the
 * first step and checks the new password locally. It then sends the new password with the code for
 * the stored account matching the email. On success it opens the login route, removes the old
 * local account, and, if other online accounts remain, makes the first of them the default. It
 * then posts CloseModifyPwdPageEvent so the first step closes, and finishes itself.
 */
package com.tortatix.module.user.modifypwd

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.ChangeSkinEvent
import com.tortatix.lib.base.event.CloseModifyPwdPageEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.LogUtil
import com.tortatix.lib.base.util.RegexUtil
import com.tortatix.lib.base.util.StatusBarUtil
import com.tortatix.lib.base.widget.EditTextLayout
import com.tortatix.lib.base.widget.TitleBar
import com.tortatix.module.user.R
import com.tortatix.module.user.presenter.UserCommonPresenter

class ModifyPasswordSetNewPwdActivity : BaseActivity() {

    private lateinit var userCommonPresenter: UserCommonPresenter
    /**
     * All three extras are copied in initData; orEmpty turns a missing extra into an empty string,
     * so these lateinit fields are always initialised.
     */
    private lateinit var mEmail: String
    private lateinit var mSmsCode: String
    private lateinit var mPhone: String

    override fun getLayoutId(): Int {
        return R.layout.user_activity_modify_new_password
    }

    /**
     * Reapplied on each resume so the input's accent colour follows the current skin.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TitleBar>(R.id.titleBar).setRootBackColor(Color.parseColor("#ffffff"))
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        val color = ChangeSkinManager.getInstance().currentSkinThemeMainColor
        findViewById<EditTextLayout>(R.id.passwordEditText).setSuffixTextColor(color)
        findViewById<EditTextLayout>(R.id.passwordEditText).setLineActiveColorOnly(color)
        ChangeSkinManager.getInstance().changeStatusTextColor(this)
    }


    override fun initData(savedInstanceState: Bundle?) {
        userCommonPresenter = UserCommonPresenter(mCompositeSubscription)
        mEmail = intent.getStringExtra("email").orEmpty()
        mSmsCode = intent.getStringExtra("smsCode").orEmpty()
        mPhone = intent.getStringExtra("phone").orEmpty()
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        findViewById<TitleBar>(R.id.titleBar).setLeftOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.next).setOnClickListener {
            onNext()
        }
    }

    private fun onNext() {
        if (validatePassword()) {
            changePassword()
        }
    }

    private fun changePassword() {
        showLoading()
        val password = findViewById<EditTextLayout>(R.id.passwordEditText).getEditText()
        // The account is looked up by the email passed from the first step, not taken from the
        // current default.
        val account = AccountStore.getAccountByEmail(mEmail)
        userCommonPresenter.changePwd(account, mEmail, password, mSmsCode, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException) {
                hideLoading()
                if (!TextUtils.isEmpty(e.msg)) {
                    showToast(e.msg)
                } else {
                    showToast("修改密码失败")
                }
            }

            override fun onSuccess(result: BaseResult?) {
                super.onSuccess(result)
                hideLoading()
                // The path extra tells the login page which page sent the user there.
                ARouter.getInstance().build("/user/loginActivity")
                    .withString("path", "/user/modifyPasswordSetNewPwdActivity")
                    .navigation(mContext)
                // The stored account is removed only after the server has accepted the change.
                deleteAccount(mEmail)
                // The event is posted before finish so the earlier step closes as well and back
                // does not return to it.
                RxBus.get().post(CloseModifyPwdPageEvent())
                finish()
            }
        })
    }

    /**
     * 删除本地的账号
     */
    private fun deleteAccount(email: String) {
        //从本地删除掉旧密码的账号信息
        val account = AccountStore.getAccountByEmail(email)
        // Nothing happens when no stored account matches the email.
        if (account != null) {
            AccountStore.quitAccount(account)

            //删除之后，如果还有其他的可以登录的本地账号，则切换账号
            val onlineAccountList = AccountStore.getOnlineAccountList()
            if (onlineAccountList != null && onlineAccountList.size > 0) {
                // The first online account becomes the default, and ChangeSkinEvent lets
                // skin-dependent screens refresh for it.
                AccountStore.setDefaultAccount(onlineAccountList[0].userInfo.uid)
                LogUtil.e("zh45", "xxx=" + AccountStore.getDefaultAccount().userInfo.email)
                RxBus.get().post(ChangeSkinEvent())
            }
        }
    }

    /**
     * 验证密码合法性
     */
    private fun validatePassword(): Boolean {
        val passWordStr = findViewById<EditTextLayout>(R.id.passwordEditText).getEditText()
        // An invalid password shows the error text and error line and returns false, so
        // changePassword is not called.
        return if (!RegexUtil.isValidPassword(passWordStr)) {
            findViewById<EditTextLayout>(R.id.passwordEditText).setErrorText(getString(R.string.account_setup_basics_password_error))
            findViewById<EditTextLayout>(R.id.passwordEditText).setErrorViewVisibility(View.VISIBLE)
            findViewById<EditTextLayout>(R.id.passwordEditText).showErrorLine()
            false
        } else {
            // INVISIBLE hides the error but keeps its space, so the layout does not jump.
            findViewById<EditTextLayout>(R.id.passwordEditText).setErrorViewVisibility(View.INVISIBLE)
            // The line style follows focus, so a field that still has focus keeps its active
            // underline after validation.
            if (findViewById<EditTextLayout>(R.id.passwordEditText).getEditTextView().isFocused) {
                findViewById<EditTextLayout>(R.id.passwordEditText).showActiveLine()
            } else {
                findViewById<EditTextLayout>(R.id.passwordEditText).showNormalLine()
            }
            true
        }
    }

}
