/*
 * Lets a user who signed in by phone choose which bound mail accounts to enter. The "k_ticket"
 * Intent extra is the only input. Each onResume lists the ticket's emails into the adapter, all
 * preselected. Next sends the ticket and the selected emails; on success every returned entry
 * becomes a stored account with its own session, and the first one becomes the default. It then
 * saves the list and opens the main screen in a cleared task, while a failure only shows a toast.
 */
package com.tortatix.module.user.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.event.FinishSplashActivityEvent
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ActivityStack
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.ChooseEmailLoginResult
import com.tortatix.lib.base.model.user.UserSession
import com.tortatix.lib.base.model.user.listEmailsByTicketResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.AllPowerfulItemDivider
import com.tortatix.module.user.R
import com.tortatix.module.user.login.adapter.ListBindEmailAdapter
import com.tortatix.module.user.login.presenter.LoginPresenter

import java.util.LinkedHashMap

/**
 * 手机号绑定多账号
 */
public class PhoneBindAccountAct : BaseActivity() {

    /**
     * Read from "k_ticket". onNext asserts it non-null, so without the extra the Next button
     * throws.
     */
    private var ticket: String? = null

    private lateinit var loginPresenter: LoginPresenter

    private lateinit var adapter: ListBindEmailAdapter

    override fun getLayoutId(): Int {
        return R.layout.user_act_phone_bind_account_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        loginPresenter = LoginPresenter(mCompositeSubscription)

        ticket = intent.getStringExtra("k_ticket")

        // The adapter starts with no data. listEmailsByTicket fills it on every resume.
        adapter = ListBindEmailAdapter(mContext, null)
    }

    override fun initView() {

        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            onNext()
        }

        // Draws a 0.5dp divider, converted to pixels for this device, between rows.
        val itemDecoration = AllPowerfulItemDivider(
            Color.parseColor("#E6E6E6"),
            DensityUtil.dip2px(mContext, 0.5f), true, true
        )
        this.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        this.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun onNext() {
        this.showLoading()

        var params = LinkedHashMap<String, Any>()
        params["ticket"] = ticket!!
        params["saveTime"] = 1
        // Sends only the rows the adapter reports as selected. Every row starts selected, so by
        // default the request covers all listed emails.
        params["emails"] = adapter.getSelectedEmails()

        loginPresenter.chooseEmailForCaptchaLogin(
            params,
            object : OnNetResultListener<ChooseEmailLoginResult> {

                override fun onFailure(e: CustomException?) {
                    this@PhoneBindAccountAct.hideLoading()
                    showToast(e?.msg)
                }

                override fun onSuccess(result: ChooseEmailLoginResult?) {
                    this@PhoneBindAccountAct.hideLoading()

                    // A null or empty list skips account creation but still falls through to the
                    // navigation below.
                    val emailVoList = result?.`var`
                    if (result != null && emailVoList != null && emailVoList.isNotEmpty()) {
                        WMKV.setBoolean("key_user_online", true)

                        // index makes only the first entry the default. For example, with three
                        // emails the first is set as default and current, and the other two get
                        // setDefault(false).
                        var index = 0
                        emailVoList.forEach { emailVoBean ->
                            val preLoginAccount =
                                AccountStore.createPreLoginAccount(emailVoBean.userInfo.email)

                            preLoginAccount.userInfo.fullName = emailVoBean.userInfo.fullName
                            preLoginAccount.userInfo.email = emailVoBean.userInfo.email
                            preLoginAccount.userInfo.mobileEmail = emailVoBean.userInfo.mobileEmail
                            // uid is converted to a string for userInfo, while mobile is copied
                            // unchanged.
                            preLoginAccount.userInfo.uid = emailVoBean.userInfo.uid.toString()
                            preLoginAccount.userInfo.mobile = emailVoBean.userInfo.mobile

                            // A fresh UserSession replaces the pre-login one and holds the sid and
                            // ssid returned for this email.
                            preLoginAccount.userSession = UserSession()
                            preLoginAccount.userSession.sid = emailVoBean.sid
                            preLoginAccount.userSession.ssid = emailVoBean.ssid

                            preLoginAccount.setPreLogin(false)
                            preLoginAccount.setDefault(false)
                            if (index == 0) {
                                preLoginAccount.setDefault(true)
                                // 设为当前用户
                                AccountStore.setDefaultAccount(preLoginAccount)
                            }

                            index++
                        }
                        // Runs once after the loop, so the list is saved with all accounts created
                        // above.
                        AccountStore.saveAccountList()

                        ChangeSkinManager.getInstance().changeAccountAndSkin()
                    }
                    RxBus.get().post(FinishSplashActivityEvent())
                    ARouter.getInstance()
                        .build("/mail/mainActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation(mContext)
                    ActivityStack.finishActivity()
                    finish()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Re-fetching on each resume refreshes the list whenever the screen comes back to the
        // foreground.
        listEmailsByTicket()
    }

    private fun listEmailsByTicket() {
        loginPresenter.listEmailsByTicket(ticket,
            object : OnNetResultListener<listEmailsByTicketResult> {

                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                }

                override fun onSuccess(result: listEmailsByTicketResult?) {
                    super.onSuccess(result)

                    // Clearing first prevents repeated resumes from duplicating rows. Every email
                    // is re-marked as selected, so boxes the user unticked are ticked again after
                    // a resume.
                    adapter.accountList.clear()
                    result?.`var`?.emails?.forEach {
                        it.selected = true
                        adapter.accountList.add(it)
                    }
                    adapter.notifyDataSetChanged()
                }
            })
    }
}
