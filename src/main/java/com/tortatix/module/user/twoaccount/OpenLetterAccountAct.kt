/*
 * Lets the user pick a name for a second mailbox under the same domain as the signed-in default
 * account, then checks it and creates it. initView wires the input and button, then derives the
 * domain and theme from the default account and shows an optional tip from GlobalConfig. Each text
 * change re-runs validateFields, which updates the preview label and enables the button. Tapping
 * next chains checkEmail and then addEmailName, opening the success page only when both calls
 * succeed; any failure shows a toast.
 */
package com.tortatix.module.user.twoaccount

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.config.GlobalConfig
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.model.user.CheckEmailResult
import com.tortatix.lib.base.model.user.MobileMetaResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.module.user.R
import com.tortatix.module.user.presenter.UserCommonPresenter
import com.tortatix.module.user.register.RegisterPresenter

/**
 * 开通帐号页面
 */
public class OpenLetterAccountAct : BaseActivity() {

    private lateinit var registerPresenter: RegisterPresenter

    private lateinit var userCommonPresenter: UserCommonPresenter

    override fun getLayoutId(): Int = R.layout.user_act_open_letter_account_layout

    override fun initData(savedInstanceState: Bundle?) {
        userCommonPresenter = UserCommonPresenter(mCompositeSubscription)
        registerPresenter = RegisterPresenter(mCompositeSubscription)
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }
        // Only afterTextChanged acts, so the preview and button state follow every edit.
        findViewById<EditText>(R.id.etLetter).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validateFields()
            }
        })
        findViewById<Button>(R.id.btnNext).setOnClickListener { onNext() }
        // updateBtnAndLine must run before updateGoodNumberTips, because the tip reads the domain
        // that it writes into tvDomainName.
        updateBtnAndLine()
        updateGoodNumberTips()
    }

    /**
     * Takes the domain from the default account's mobileEmail and colours the line, button and tip
     * label for that domain.
     */
    private fun updateBtnAndLine() {
        val defaultAccount = AccountStore.getDefaultAccount()
        var split: List<String>? = null
        defaultAccount?.userInfo?.mobileEmail?.let {
            split = it.split("@")
        }
        if (split != null && (split as List<String>).size == 2) {
            val domain = split!![1]
            findViewById<TextView>(R.id.tvDomainName).text = "@$domain"
            if (domain == "88.com") {
                findViewById<View>(R.id.vLine).setBackgroundColor(Color.parseColor("#5124e8"))
                findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_next_88_bg)
                findViewById<TextView>(R.id.tv_tip_email_value).setBackgroundResource(R.drawable.register_tip_label_bg_88)
            } else if (domain == "111.com") {
                findViewById<View>(R.id.vLine).setBackgroundColor(Color.parseColor("#f7d748"))
                findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_next_111_bg)
                findViewById<TextView>(R.id.tv_tip_email_value).setBackgroundResource(R.drawable.register_tip_label_bg_111)
            } else if (domain == "email.cn") {
                findViewById<View>(R.id.vLine).setBackgroundColor(Color.parseColor("#1e9c6c"))
                findViewById<Button>(R.id.btnNext)
                    .setBackgroundResource(R.drawable.btn_next_email_cn_bg)
                findViewById<TextView>(R.id.tv_tip_email_value).setBackgroundResource(R.drawable.register_tip_label_bg_email_cn)
            }
        }else{
            // When there is no account, no address, or the address does not split into two parts,
            // the 88.com theme is used and tvDomainName keeps its layout text.
            findViewById<View>(R.id.vLine).setBackgroundColor(Color.parseColor("#5124e8"))
            findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.btn_next_88_bg)
            findViewById<TextView>(R.id.tv_tip_email_value).setBackgroundResource(R.drawable.register_tip_label_bg_88)
        }
        // Runs again now that the domain label is set, so the preview and button reflect the real
        // domain.
        validateFields()
    }

    /**
     * The full address is the typed name plus the label text, which already starts with "@".
     */
    private fun onNext() {
        val letter = findViewById<EditText>(R.id.etLetter).text.toString()
        val domain = findViewById<TextView>(R.id.tvDomainName).text.toString()
        userCommonPresenter.checkEmail(
            null,
            letter + domain,
            object : OnNetResultListener<CheckEmailResult> {
                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                    showToast(e?.msg)
                }

                override fun onSuccess(result: CheckEmailResult?) {
                    super.onSuccess(result)
                    // Only an explicit isOK of false counts as an error; a missing var falls
                    // through to isValid.
                    val hasError = result?.`var`?.isOK == false
                    if (hasError) {
                        showToast(result?.`var`?.message)
                    } else {
                        if (result?.isValid()!!) {
                            addEmailName()
                        } else {
                            showToast(result?.`var`?.message)
                        }
                    }
                }
            })
    }

    /**
     * Reads both fields again, so the address created is whatever they hold when the check
     * returns.
     */
    private fun addEmailName() {
        val letter = findViewById<EditText>(R.id.etLetter).text.toString()
        val domain = findViewById<TextView>(R.id.tvDomainName).text.toString()
        registerPresenter.addEmailName(letter + domain, object :
            OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException?) {
                super.onFailure(e)
                showToast(e?.msg)
            }

            override fun onSuccess(result: BaseResult?) {
                super.onSuccess(result)
                // On success the full address goes to the success page as the "email" extra.
                if (result?.isOk() == true) {
                    ARouter.getInstance()
                        .build("/user/OpenAccountSuccessAct")
                        .withString("email", letter + domain)
                        .navigation(mContext)
                } else {
                    showToast(result?.message)
                }
            }
        })
    }

    private fun validateFields() {
        val etLetter = findViewById<EditText>(R.id.etLetter)
        var letter = etLetter.text.toString()
        if (letter.isEmpty()) {
            findViewById<TextView>(R.id.tv_tip_email_value).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_tip_email_value).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tip_email_value).text =
                letter + findViewById<TextView>(R.id.tvDomainName).text
        }

        letter = etLetter.text.toString()
        if (letter.isEmpty()) {
            // 变为不可点击状态
            findViewById<Button>(R.id.btnNext).alpha = 0.3f
            // An empty name dims the button to 0.3 alpha and disables it, so onNext never sends an
            // address with an empty name.
            findViewById<Button>(R.id.btnNext).isEnabled = false
        } else {
            findViewById<Button>(R.id.btnNext).alpha = 1.0f
            findViewById<Button>(R.id.btnNext).isEnabled = true
        }
    }

    /**
     * Shows account_tips only when the domain's MobileMeta entry has havingBeauty set. If
     * mobileMeta is null or the domain is not one of the three, account_tips is left as the layout
     * sets it.
     */
    private fun updateGoodNumberTips() {
        val mobileMeta: MobileMetaResult.MobileMeta? = GlobalConfig.getMobileMeta()
        // Runs once from initView while the input is still empty, so this is just the domain label
        // fed to getDomainFromEmail.
        val domain = findViewById<EditText>(R.id.etLetter).text.toString() + findViewById<TextView>(
            R.id.tvDomainName
        ).text.toString()
        val domainFromEmail = StringUtil.getDomainFromEmail(domain)
        if (mobileMeta != null) {
            if (domainFromEmail == "88.com") {
                if (mobileMeta.w88com != null && mobileMeta.w88com.havingBeauty) {
                    findViewById<TextView>(R.id.account_tips).visibility = View.VISIBLE
                    val domain: String = GlobalConfig.getMobileMeta().w88com.domain
                    val url = "www.$domain"
                    findViewById<TextView>(R.id.account_tips).text = Html.fromHtml(
                        String.format(
                            getString(R.string.regist_account_name_tips),
                            url
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.account_tips).visibility = View.GONE
                }
            } else if (domainFromEmail == "111.com") {
                if (mobileMeta?.w111com?.havingBeauty == true) {
                    findViewById<TextView>(R.id.account_tips).visibility = View.VISIBLE
                    val domain: String = GlobalConfig.getMobileMeta().w111com.domain
                    val url = "www.$domain"
                    findViewById<TextView>(R.id.account_tips).text = Html.fromHtml(
                        String.format(
                            getString(R.string.regist_account_name_tips),
                            url
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.account_tips).visibility = View.GONE
                }
            } else if (domainFromEmail == "email.cn") {
                if (mobileMeta?.wEmailcn?.havingBeauty == true) {
                    findViewById<TextView>(R.id.account_tips).visibility = View.VISIBLE
                    val domain: String = GlobalConfig.getMobileMeta().wEmailcn.domain
                    val url = "www.$domain"
                    findViewById<TextView>(R.id.account_tips).text = Html.fromHtml(
                        String.format(
                            getString(R.string.regist_account_name_tips),
                            url
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.account_tips).visibility = View.GONE
                }
            }
        }
    }
}
