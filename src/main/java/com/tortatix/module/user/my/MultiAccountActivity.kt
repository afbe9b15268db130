/*
 * Shows which mailboxes the signed-in user has opened, a letter mailbox and a phone-number
 * mailbox, with links to open the ones that are missing. `onResume` recolours the back icon and
 * calls `getInfo` each time, so returning from either opening screen reloads the server's user
 * info. `refreshView` draws each mailbox row from that info and shows the web-flow section only
 * when both mailboxes exist. `initView` sets the domain text from the default account's email and
 * wires the click handlers.
 */
package com.tortatix.module.user.my

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.UserInfoBean
import com.tortatix.lib.base.model.user.UserInfoResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.MailUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.module.user.R
import com.tortatix.module.user.login.presenter.SplashPresenter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_activity_multi_account.*

import java.util.HashMap

class MultiAccountActivity : BaseActivity() {
    /**
     * Built in `initData` with the activity's subscription container.
     */
    private var splashPresenter: SplashPresenter? = null
    override fun initData(savedInstanceState: Bundle?) {
        splashPresenter = SplashPresenter(mCompositeSubscription)
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val skinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        ChangeSkinManager.getInstance().changeImageColor(skinThemeBlackColor, iv_left)
        getInfo()
    }

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context, MultiAccountActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_multi_account
    }

    override fun initView() {
        // The `!!` throws if no default account exists. The domain URL comes from the default
        // account's email and is shown as step 1 of the web flow text.
        val domainUrl = MailUtil.getCurrentEmailDomainUrl(AccountStore.getDefaultAccount()!!.userInfo.getEmail())
        tv_url.text = "1. 访问${domainUrl}"
        iv_left.setOnClickListener { finish() }
        // The "open" label is only visible when the letter mailbox is missing (see `refreshView`),
        // so in practice this click handler only acts in that state.
        tv_account_label.setOnClickListener {
            ARouter.getInstance().build("/user/OpenLetterAccountAct")
                .navigation(mContext)
        }
        tv_phone_account_label.setOnClickListener {
            ARouter.getInstance().build("/user/OpenPhoneAccountSmsAct")
                .navigation(mContext)
        }
    }

    private fun refreshView(userInfo: UserInfoBean?) {
        // These two flags stay false unless the matching mailbox is present, and together they
        // decide the web-flow section below.
        var openLetterAccount = false
        var openPhoneAccount = false
        if (null != userInfo) {
            // Present: the address is shown bold in the dark colour and the "open" label is
            // hidden. Missing: a grey placeholder is shown with a bold green "open now" label.
            if (!TextUtils.isEmpty(userInfo.email)) {
                tv_account.setTextColor(Color.parseColor("#111112"))
                tv_account.paint.isFakeBoldText = true
                tv_account.text = userInfo.email
                tv_account.visibility = View.VISIBLE
                tv_account_label.visibility = View.GONE
                openLetterAccount = true
            } else {
                tv_account.visibility = View.VISIBLE
                tv_account.text = "未开通字母邮箱"
                tv_account.paint.isFakeBoldText = false
                tv_account.setTextColor(Color.parseColor("#767A7F"))
                tv_account_label.visibility = View.VISIBLE
                tv_account_label.setTextColor(Color.parseColor("#43B148"))
                tv_account_label.paint.isFakeBoldText = true
                tv_account_label.text = "立即开通"
            }
            if (!TextUtils.isEmpty(userInfo.mobileEmail)) {
                tv_phone_account.visibility = View.VISIBLE
                tv_phone_account.setTextColor(Color.parseColor("#111112"))
                tv_phone_account.paint.isFakeBoldText = true
                // The phone mailbox is shown through `StringUtil.addMaskToMobileEmail` rather than
                // in full.
                tv_phone_account.text = StringUtil.addMaskToMobileEmail(userInfo.mobileEmail)
                tv_phone_account_label.visibility = View.GONE
                openPhoneAccount = true
            } else {
                tv_phone_account.visibility = View.VISIBLE
                tv_phone_account.text = "未绑定手机号邮箱"
                tv_phone_account.paint.isFakeBoldText = false
                tv_phone_account.setTextColor(Color.parseColor("#767A7F"))
                tv_phone_account_label.visibility = View.VISIBLE
                tv_phone_account_label.setTextColor(Color.parseColor("#43B148"))
                tv_phone_account_label.paint.isFakeBoldText = true
                tv_phone_account_label.text = "立即开通"
            }
        } else {
            // This null branch is overwritten by the check below anyway, since both flags are
            // false when there is no info.
            ll_web_flow_container.visibility = View.GONE
        }
        // For example, a letter email with no phone mailbox hides the section; only both present
        // shows it.
        if (openLetterAccount && openPhoneAccount) {
            ll_web_flow_container.visibility = View.VISIBLE
        } else {
            ll_web_flow_container.visibility = View.GONE
        }
    }

    /**
     * The loading indicator is hidden on both success and failure, so it is not left on screen.
     * This call uses `getApiService()` with no explicit account, unlike `MineFragment`.
     */
    private fun getInfo() {
        showLoading()
        val map = HashMap<String, Any>()
        mCompositeSubscription.add(ApiClient.getApiService().getInfo(RequestBodyUtil.getBody(map))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<UserInfoResult>() {
                override fun onSuccess(t: UserInfoResult) {
                    hideLoading()
                    // A result that is not OK hides the loader but leaves the rows as they were
                    // drawn before.
                    if (t.isOk) {
                        refreshView(t.`var`)
                    }
                }

                override fun onFailure(e: CustomException?) {
                    hideLoading()
                }
            })
        )
    }
}
