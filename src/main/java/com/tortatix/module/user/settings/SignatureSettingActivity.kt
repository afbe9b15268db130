/*
 * Lets the user choose how outgoing mail is signed: no signature, a plain mobile text signature,
 * or a PC (HTML) signature. It stores the choice in the default account's userInfo. On view setup
 * it loads the user config, which gives the mode and the mobile text. It then fetches the
 * signature list and picks one of three HTML sources for the PC option: a default non-team
 * signature, the team signature fetched by team id, or any non-team signature with content. That
 * choice is rendered in the SignatureWebView. Row clicks only change local state in
 * enableMobileSign; leaving the screen sends the mode to the server and then writes the matching
 * prepared strings into the account.
 */
package com.tortatix.module.user.settings

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.GetSignaturesResult
import com.tortatix.lib.base.model.mail.TeamSignaturesResult
import com.tortatix.lib.base.model.user.UserConfigResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.MessageTextUtils
import com.tortatix.lib.base.util.WebViewUtil
import com.tortatix.lib.base.widget.webview.SignatureWebView
import com.tortatix.module.user.R
import com.tortatix.module.user.settings.presenter.SettingPresenter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class SignatureSettingActivity : BaseActivity() {


    private lateinit var settingPresenter: SettingPresenter
    /**
     * Selected mode: 0 means no signature, 1 mobile, 2 PC. changeStatus maps any other value,
     * including null, to 2. This is the only value updateSignature sends to the server.
     */
    private var enableMobileSign = 0
    /**
     * Raw mobile text shown in tv_signature_content and handed to the editor; mobileSignature and
     * feedBackMobileSignatureHtmlContent are always rebuilt from it.
     */
    private var mobileSignatureString = ""
    /**
     * Reset to true at the start of each team fetch and set false only when the team response is
     * ok and carries non-empty signHtml.
     */
    var isTeamSignatureEmpty = true
    private var mobileSignature = ""
    /**
     * Wrapped HTML for the PC option. It stays "" when no signature in the list or team response
     * has content, so choosing mode 2 then writes an empty signature.
     */
    private var pcSignature = ""
    var feedBackMobileSignatureHtmlContent=""
    var feedBackPcSignatureHtmlContent=""
    /**
     * Unwrapped signature HTML that showTeamSignature wraps and loads; cleared at the start of
     * every filterSignature pass.
     */
    var signatureHtmlContent=""

    /**
     * Skin is reapplied on every resume, so the status bar and back icon follow a theme changed
     * while this screen was in the background.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)

        val color = ChangeSkinManager.getInstance().currentSkinThemeBlackColor

        // 图标
        ChangeSkinManager.getInstance().changeImageColor(color,findViewById<ImageView>(R.id.iv_left))
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_signature_setting
    }

    /**
     * The presenter shares mCompositeSubscription, the same container getTeamSignature adds its
     * direct API request to.
     */
    override fun initData(savedInstanceState: Bundle?) {
        settingPresenter = SettingPresenter(mCompositeSubscription)
    }

    /**
     * The web view is configured for the default account before any HTML is loaded; userConfig
     * starts the chain of loads that fills it.
     */
    override fun initView() {
        findViewById<SignatureWebView>(R.id.wb_team_signature).configure(AccountStore.getDefaultAccount())
        initListener()
        userConfig()
    }


    /**
     * The three option rows only switch the local mode through changeStatus; nothing reaches the
     * server until the back arrow or back press.
     */
    private fun initListener() {
        val iv_left = findViewById<ImageView>(R.id.iv_left)
        iv_left.setOnClickListener {
            updateSignature()
        }
        findViewById<LinearLayout>(R.id.ll_no_signature_root).setOnClickListener() {
            changeStatus(0)
        }
        findViewById<LinearLayout>(R.id.ll_mobile_signature_root).setOnClickListener() {
            changeStatus(1)
        }
        findViewById<LinearLayout>(R.id.ll_pc_signature_root).setOnClickListener() {
            changeStatus(2)
        }
        // Opens the editor with the current mobile text; the edited text comes back through
        // onActivityResult under K_REQUEST_CODE.
        findViewById<RelativeLayout>(R.id.rl_mobile_signature).setOnClickListener {
            ARouter.getInstance().build("/user/editMobileSignatureActivity")
                    .withString(EditMobileSignatureActivity.K_MOBILE_SIGNATURE_CONTENT, mobileSignatureString)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(this, K_REQUEST_CODE)
        }
    }


    /**
     * super is not called here; updateSignature finishes the activity after the server call
     * returns.
     */
    override fun onBackPressed() {
        updateSignature()
    }

    /**
     * Only the mode is sent; the signature texts themselves are written locally in saveSignature.
     */
    private fun updateSignature() {
        showLoading()
        val params: MutableMap<String, Any> = mutableMapOf()
        params["enableMobileSign"] = enableMobileSign
        // Failure also leads to saveSignature, so the local choice is applied and the screen
        // closes even when the server update fails.
        settingPresenter.updateUserConfig(params, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                saveSignature()
            }

            override fun onFailure(e: CustomException?) {
                saveSignature()
            }
        })
    }


    /**
     * Rewrites the account fields from the current values rather than trusting what changeStatus
     * wrote earlier. This picks up mobile text edited after the option was chosen and PC HTML that
     * arrived after mode 2 was selected.
     */
    private fun saveSignature() {
        hideLoading()
        if (enableMobileSign == 0) {
            // 不使用签名
            AccountStore.getDefaultAccount().userInfo.signature = ""
            AccountStore.getDefaultAccount().userInfo.feedBackSignature = ""
        } else if (enableMobileSign == 1) {
            // 保存使用手机签名
            AccountStore.getDefaultAccount().userInfo.signature = mobileSignature
            AccountStore.getDefaultAccount().userInfo.feedBackSignature=feedBackMobileSignatureHtmlContent
        } else {
            // 保存使用PC签名
            AccountStore.getDefaultAccount().userInfo.signature = pcSignature
            AccountStore.getDefaultAccount().userInfo.feedBackSignature=feedBackPcSignatureHtmlContent
        }
        finish()
    }

    /**
     * Example: the config returns enableMobileSign 1 and mobileSign "Sent from phone". The text is
     * shown, the mobile strings are built from it, and mode 1 is selected. A null result leaves
     * both values null, giving empty mobile strings and mode 2.
     */
    private fun userConfig() {
        settingPresenter.userConfig(object : OnNetResultListener<UserConfigResult> {
            override fun onSuccess(result: UserConfigResult?) {
                val status = result?.`var`?.enableMobileSign
                val mobileSign = result?.`var`?.mobileSign
                if (!TextUtils.isEmpty(mobileSign)) {
                    mobileSignatureString = mobileSign!!
                    mobileSignature = MessageTextUtils.assembleEmptyMessageWithSignature(mobileSignatureString)
                    feedBackMobileSignatureHtmlContent= MessageTextUtils.assembleFeedBackMessageWithSignature(mobileSignatureString)
                } else {
                    mobileSignatureString = ""
                    mobileSignature = MessageTextUtils.assembleEmptyMessageWithSignature("")
                    feedBackMobileSignatureHtmlContent=MessageTextUtils.assembleFeedBackMessageWithSignature("")
                }
                findViewById<TextView>(R.id.tv_signature_content).text = mobileSignatureString

                // The list fetch is asynchronous, so changeStatus below runs first. In mode 2 it
                // may write a still-empty pcSignature, which saveSignature later refreshes.
                getUserSignatures()
                changeStatus(status)
            }

            // On failure no signature list is fetched and no option row is marked;
            // enableMobileSign keeps its initial 0.
            override fun onFailure(e: CustomException?) {
                showToast(e?.msg)
            }
        })
    }

    private fun getUserSignatures() {
        settingPresenter.getUserSignatures(object : OnNetResultListener<GetSignaturesResult> {
            override fun onSuccess(result: GetSignaturesResult?) {
                filterSignature(result)
            }

            override fun onFailure(e: CustomException?) {
                showToast(e?.msg)
            }
        })
    }

    /**
     * Picks the PC signature in priority order. First is a default non-team entry with content;
     * the loop keeps the last such match. Next is the team signature, when the list has a team
     * entry with content. Last is the first non-team entry with content. Example: for [A default
     * empty, B "x", TEAM "t"] no default qualifies and TEAM has content, so the team path runs.
     * Without TEAM's content, B is used.
     */
    private fun filterSignature(result: GetSignaturesResult?) {
        signatureHtmlContent= ""
        // 默认的非团队签名
        var content: GetSignaturesResult.Signature? = null

        result!!.`var`.forEach {
            if (it.isDefault && it.id != GetSignaturesResult.TEAM_SIGNATURE_ID) {
                if (!TextUtils.isEmpty(it.content)) {
                        content = it
                }
            }
        }
        //没有默认的非团队签名且团队签名有内容时，显示团队签名
        val isTeamSignatureShow=content==null
                &&result!!.`var`.find { it.id == GetSignaturesResult.TEAM_SIGNATURE_ID&&!TextUtils.isEmpty(it.content) }!=null
        if (isTeamSignatureShow) {
            getTeamSignature(result)
            //如果默认签名没有，非默认签名有。可以赋值给签名设置，不用赋值给 团队签名
        } else {
            // No default qualified, so any non-team signature with content is used.
            if (content == null) {
                content = result.`var`.find { it.id != GetSignaturesResult.TEAM_SIGNATURE_ID&&!TextUtils.isEmpty(it.content) }
            }
            if (content != null ) {
                if (!TextUtils.isEmpty(content!!.content)) {
                    // content需要使用signatureHtmlContent动态展示
                    signatureHtmlContent = MessageTextUtils.assembleTeamMessageWithSignature(content!!.content)
                 // pcSignature and its feedback form are wrapped for the account here. The web
                 // view gets signatureHtmlContent, which showTeamSignature wraps separately.
                 pcSignature = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), MessageTextUtils.assembleTeamMessageWithSignature(content!!.content), true)
                 feedBackPcSignatureHtmlContent = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), MessageTextUtils.assembleFeedBackMessageWithSignature(content!!.content), true)
                    showTeamSignature(signatureHtmlContent)
                }
            }
        }
    }

    /**
     * The team request runs on the io scheduler, and its callbacks run on the main thread, where
     * the fields and views are touched.
     */
    private fun getTeamSignature(result: GetSignaturesResult?) {
        isTeamSignatureEmpty = true
        val teamId = AccountStore.getDefaultAccount().teamInfo.teamId
        mCompositeSubscription.add(ApiClient.getApiService().teamSign(teamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<TeamSignaturesResult>() {
                    override fun onSuccess(teamSignaturesResult: TeamSignaturesResult) {
                        // The PC fields are replaced only when the response is ok, var is present
                        // and signHtml is non-empty. Here pcSignature is built with
                        // assembleEmptyMessageWithSignature, while the other paths use
                        // assembleTeamMessageWithSignature.
                        if (teamSignaturesResult.isOk && teamSignaturesResult.`var` != null) {
                            if (!TextUtils.isEmpty(teamSignaturesResult.`var`.signHtml)) {
                                isTeamSignatureEmpty = false

                                pcSignature = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), MessageTextUtils.assembleEmptyMessageWithSignature(teamSignaturesResult.`var`.signHtml), true)
                                feedBackPcSignatureHtmlContent = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), MessageTextUtils.assembleFeedBackMessageWithSignature(teamSignaturesResult.`var`.signHtml), true)
                                // content需要使用动态展示
                                signatureHtmlContent = MessageTextUtils.assembleTeamMessageWithSignature(teamSignaturesResult.`var`.signHtml)
                            } else {
                                isTeamSignatureEmpty = true
                            }
                        } else {
                            isTeamSignatureEmpty = true
                        }
                        // Success and failure both end in saveTeamSignature, which falls back to a
                        // non-team signature when the team one is empty.
                        saveTeamSignature(signatureHtmlContent, isTeamSignatureEmpty, result)
                    }

                    override fun onFailure(e: CustomException?) {
                        isTeamSignatureEmpty = true
                        saveTeamSignature(signatureHtmlContent, isTeamSignatureEmpty, result)
                    }
                }))
    }

    /**
     * When the team signature is empty, the first non-team entry with content is used. If there is
     * none, nothing is shown and pcSignature keeps its earlier value. signatureContent is used
     * only when the team signature has content.
     */
    private fun saveTeamSignature(signatureContent: String, isTeamSignatureEmpty: Boolean, result: GetSignaturesResult?) {
        if (isTeamSignatureEmpty) {
            var content = result!!.`var`.find { it.id != GetSignaturesResult.TEAM_SIGNATURE_ID && !TextUtils.isEmpty(it.content) }?.content ?: ""

            if (!TextUtils.isEmpty(content)) {
                signatureHtmlContent = MessageTextUtils.assembleTeamMessageWithSignature(content)
                pcSignature = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), MessageTextUtils.assembleTeamMessageWithSignature(content), true)
                feedBackPcSignatureHtmlContent = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), MessageTextUtils.assembleFeedBackMessageWithSignature(content), true)
                // content需要使用动态展示
                showTeamSignature(signatureHtmlContent)
            }
        } else {
            // content需要使用动态展示
            showTeamSignature(signatureContent)
        }
    }

    /**
     * Wraps the HTML for the default account before loading it, matching how pcSignature is built.
     */
    private fun showTeamSignature(conTentHtml:String) {
        val contentStr = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), conTentHtml, true)
        findViewById<SignatureWebView>(R.id.wb_team_signature).loadHtmlContent(contentStr)

    }

    /**
     * Marks the chosen row's checkbox in the theme main colour and greys the other two. It
     * immediately writes the matching strings into the account and records the mode in
     * enableMobileSign.
     */
    private fun changeStatus(status: Int?) {
       val themeColor=ChangeSkinManager.getInstance().currentSkinThemeMainColor

        val otherColor = Color.parseColor("#BCBDC3")
        if (status == 0) {
            findViewById<ImageView>(R.id.iv_no_signature)!!.setImageResource(R.drawable.icon_signature_checkbox_selected)
            findViewById<ImageView>(R.id.iv_mobile_signature)!!.setImageResource(R.drawable.icon_signature_checkbox_normal)
            findViewById<ImageView>(R.id.iv_pc_signature)!!.setImageResource(R.drawable.icon_signature_checkbox_normal)
            ChangeSkinManager.getInstance().changeImageColor(themeColor,findViewById<ImageView>(R.id.iv_no_signature))
            ChangeSkinManager.getInstance().changeImageColor(otherColor,findViewById<ImageView>(R.id.iv_mobile_signature),findViewById<ImageView>(R.id.iv_pc_signature))
            AccountStore.getDefaultAccount().userInfo.signature = ""
            AccountStore.getDefaultAccount().userInfo.feedBackSignature = ""
            enableMobileSign = 0
        } else if (status == 1) {
            findViewById<ImageView>(R.id.iv_no_signature)!!.setImageResource(R.drawable.icon_signature_checkbox_normal)
            findViewById<ImageView>(R.id.iv_mobile_signature)!!.setImageResource(R.drawable.icon_signature_checkbox_selected)
            findViewById<ImageView>(R.id.iv_pc_signature)!!.setImageResource(R.drawable.icon_signature_checkbox_normal)
            ChangeSkinManager.getInstance().changeImageColor(themeColor,findViewById<ImageView>(R.id.iv_mobile_signature))
            ChangeSkinManager.getInstance().changeImageColor(otherColor,findViewById<ImageView>(R.id.iv_no_signature),findViewById<ImageView>(R.id.iv_pc_signature))
            AccountStore.getDefaultAccount().userInfo.signature = mobileSignature
            AccountStore.getDefaultAccount().userInfo.feedBackSignature = feedBackMobileSignatureHtmlContent
            enableMobileSign = 1
        } else {
            findViewById<ImageView>(R.id.iv_no_signature)!!.setImageResource(R.drawable.icon_signature_checkbox_normal)
            findViewById<ImageView>(R.id.iv_mobile_signature)!!.setImageResource(R.drawable.icon_signature_checkbox_normal)
            findViewById<ImageView>(R.id.iv_pc_signature)!!.setImageResource(R.drawable.icon_signature_checkbox_selected)
            ChangeSkinManager.getInstance().changeImageColor(themeColor,findViewById<ImageView>(R.id.iv_pc_signature))
            ChangeSkinManager.getInstance().changeImageColor(otherColor,findViewById<ImageView>(R.id.iv_no_signature),findViewById<ImageView>(R.id.iv_mobile_signature))
            AccountStore.getDefaultAccount().userInfo.signature = pcSignature
            AccountStore.getDefaultAccount().userInfo.feedBackSignature = feedBackPcSignatureHtmlContent
            enableMobileSign = 2
        }
    }

    /**
     * A null intent leaves everything unchanged. The text is read before the request-code check,
     * but only K_REQUEST_CODE refreshes the label and the derived mobile strings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data != null) {
            mobileSignatureString = data.getStringExtra(K_SIGNATURE_CONTENT) ?: ""
            if (requestCode == K_REQUEST_CODE) {
                findViewById<TextView>(R.id.tv_signature_content).text = mobileSignatureString
                // Empty text still yields the assembled message for "", not a blank string, so the
                // mobile option always has a built value.
                mobileSignature = if (TextUtils.isEmpty(mobileSignatureString)) {
                    MessageTextUtils.assembleEmptyMessageWithSignature("")
                } else {
                    MessageTextUtils.assembleEmptyMessageWithSignature(mobileSignatureString)
                }
                feedBackMobileSignatureHtmlContent = if (TextUtils.isEmpty(mobileSignatureString)) {
                    MessageTextUtils.assembleFeedBackMessageWithSignature("")
                } else {
                    MessageTextUtils.assembleFeedBackMessageWithSignature(mobileSignatureString)
                }
            }
        }
    }

    companion object {

        /**
         * Request code used when launching the mobile signature editor and checked when its result
         * returns.
         */
        val K_REQUEST_CODE = 1111
        /**
         * Extra key under which the editor returns the edited mobile text.
         */
        val K_SIGNATURE_CONTENT = "signature_content"
    }


}
