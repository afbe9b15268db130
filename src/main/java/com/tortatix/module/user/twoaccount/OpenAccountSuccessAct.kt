/*
 * Shows the address of a newly opened account and, when the login button is tapped, signs the
 * current default account out and opens the login screen with that address filled in. initData
 * reads the "email" extra and shows it; initView wires the button. The click handler logs the
 * default account out (analytics SDK, server call and device push), then drops it from
 * AccountStore, routes to login and finishes activities based on whether any online accounts
 * remain.
 */
package com.tortatix.module.user.twoaccount

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ActivityStack
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.user.R
import com.tortatix.module.user.login.presenter.SplashPresenter
import com.tortatix.module.user.settings.AccountSafeActivity
import com.wpsdk.dfga.sdk.DfgaPlatform

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 开通帐号成功页面
 */
public class OpenAccountSuccessAct : BaseActivity() {

    private var splashPresenter: SplashPresenter? = null

    /**
     * Address of the account just opened, from the "email" intent extra; when the extra is absent
     * it is null and is shown and passed to the login route as such.
     */
    private var email: String? = ""

    override fun getLayoutId(): Int = R.layout.user_act_open_account_success_layout

    override fun initData(savedInstanceState: Bundle?) {
        splashPresenter = SplashPresenter(mCompositeSubscription)
        val extras: Bundle? = intent.extras
        email = extras?.getString("email")
        findViewById<TextView>(R.id.tvOpenResult).text = "开通帐号: $email"
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        // The account is read and logged out before AccountStore.quitAccount runs, so logout still
        // receives the account that is being left.
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            val account: Account = AccountStore.getDefaultAccount()
            logout(account)
            AccountStore.quitAccount()
            ARouter.getInstance()
                .build("/user/loginActivity")
                .withString("email", email)
                .navigation(mContext)
            // With no online accounts left, the stack is finished via finishActivity; otherwise
            // only the AccountSafeActivity on top is finished.
            val onlineAccountList: List<Account>? = AccountStore.getOnlineAccountList()
            if (onlineAccountList == null || onlineAccountList.isEmpty()) {
                ActivityStack.finishActivity()
            } else {
                ActivityStack.finishActivityOfTopByClass(AccountSafeActivity::class.java)
            }
        }
    }

    private fun logout(account: Account?) {
        DfgaPlatform.getInstance().logout(account?.userInfo?.uid)
        // The server response is ignored in both callbacks; the request runs on the io scheduler
        // and is tracked in mCompositeSubscription.
        val subscribe = ApiClient.createApiService(account)
            .logout()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {

                override fun onSuccess(result: BaseResult) {}

                override fun onFailure(e: CustomException) {
                }
            })
        mCompositeSubscription.add(subscribe)
        mCommonPresenter.pushDevice(account, 3)
    }

    /**
     * Back does nothing here, so the login button is the only way to leave this page.
     */
    override fun onBackPressed() {
    }

}
