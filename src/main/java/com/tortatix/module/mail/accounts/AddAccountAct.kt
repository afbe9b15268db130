/*
 * Lets the user add an external mailbox by entering an address and a password, with a horizontal
 * row of known domains that filters as the address is typed and can fill in the domain part.
 * Pressing add checks both fields and rejects an address equal to the stored user email or to an
 * existing account's username. It then chains three network calls: create the POP account, fetch
 * the POP account list to turn the new ids into folder ids, and flag those folders as POP. Only
 * when all three succeed does it open the success screen and finish; a failure or an empty result
 * hides the loading indicator and stays here. mMailBean and mCurrentDomain are shared by the
 * intent config, domain taps and the manual-setup button.
 */
package com.tortatix.module.mail.accounts

import android.graphics.Color
import com.tortatix.lib.base.listener.OnItemClickListener
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.config.AccountConfig
import com.tortatix.lib.base.config.EmailConfig
import com.tortatix.lib.base.constant.UrlConstant
import com.tortatix.lib.base.dialog.OneTitleOneTipOneButtonDialog
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.CreateAccountResult
import com.tortatix.lib.base.model.mail.POPAccountResult
import com.tortatix.lib.base.model.mail.PopImapConfig
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.SoftKeyBoardListener
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.module.mail.R
import com.tortatix.module.mail.accounts.adapter.DomainListAdapter
import com.tortatix.module.mail.accounts.bean.PopImapItem
import com.tortatix.module.mail.accounts.bean.UpdateAccountFolderItems
import com.tortatix.module.mail.accounts.helper.AccountPresenter
import com.wpsdk.dfga.sdk.DfgaPlatform
import kotlinx.android.synthetic.main.mail_add_account_act.*

/**添加第三方邮箱
 */
class AddAccountAct : BaseActivity() {
    private lateinit var accountPresenter: AccountPresenter
    // Preset provider config, read from the intent's JSON or replaced when a domain is tapped; its
    // domain drives the address hint and the completion done when the field loses focus.
    private var mMailBean: PopImapConfig.MailBean? = null
    // Passed unchanged as the parameters of each uploaded event; the shown code puts no entries in
    // it.
    private val map: MutableMap<String, String> = HashMap()
    private lateinit var softKeyBoardListener: SoftKeyBoardListener
    private lateinit var domainListAdapter: DomainListAdapter
    private val gson = Gson()
    // Domain handed to the manual server-settings screen; set from the intent config, from a
    // tapped domain, or from the typed address when manual setup is pressed, and empty if none of
    // these applied.
    private var mCurrentDomain: String = ""

    override fun getLayoutId(): Int {
        return R.layout.mail_add_account_act
    }

    override fun initWindowFeature() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        // Resize mode shrinks the window above the keyboard instead of letting the keyboard cover
        // the domain row and buttons.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so a skin changed on another screen is applied on return.
        val currentSkinTheme: Int = ChangeSkinManager.getInstance().currentSkinThemeMainColor
        passwordEditLayout.setSuffixTextColor(currentSkinTheme)
        passwordEditLayout.setLineActiveColorOnly(currentSkinTheme)
        addressEditLayout.setLineActiveColor(currentSkinTheme)
    }

    override fun initData(savedInstanceState: Bundle?) {
        accountPresenter = AccountPresenter(mCompositeSubscription)
        // The adapter starts with the full configured domain list.
        domainListAdapter = DomainListAdapter(EmailConfig.getInstance().popImapConfig.`var`)
        softKeyBoardListener = SoftKeyBoardListener(this@AddAccountAct)
        // A null extra makes Gson return null, and malformed JSON throws and is swallowed here;
        // either way mMailBean stays null and mCurrentDomain stays empty.
        try {
            val jsonStr = intent.getStringExtra("configStr")
            mMailBean = gson.fromJson<PopImapConfig.MailBean>(jsonStr, PopImapConfig.MailBean::class.java)
            mMailBean?.let { mailBean ->
                mailBean.domain?.let {
                    mCurrentDomain = mailBean.domain
                }
            }
        } catch (e: Exception) {

        }
    }

    override fun initView() {
        if (mMailBean != null && !TextUtils.isEmpty(mMailBean!!.domain)) {
            addressEditLayout.setEditTextHint("example@${mMailBean?.domain}")
        } else {
            addressEditLayout.setEditTextHint("请输入完整邮箱地址")
        }
        addressEditLayout.isOnce = true
        addressEditLayout.editTextView.textSize = 18F
        addressEditLayout.setHintViewText("邮箱地址")
        addressEditLayout.setHintViewVisibility(View.VISIBLE)
        passwordEditLayout.isOnce = true
        recyclerView.run {
            this.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = domainListAdapter
        }
        initListener()
    }

    private fun initListener() {
        ivLeft.setOnClickListener { view ->
            finish()
        }
        btnAdd.setOnClickListener { view ->
            onAddAccount()
        }
        tvManualConfig.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_other_hand_click", map, 1)
            val email = addressEditLayout.editText
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(StringUtil.getDomainFromEmail(addressEditLayout.editText))) {
                mCurrentDomain = StringUtil.getDomainFromEmail(addressEditLayout.editText)
            }
            ARouter.getInstance()
                .build("/mail/AccountServerSettingAct")
                .withBoolean("k_is_manual", true)
                .withString("k_cur_domain", mCurrentDomain)
                .withString("k_mail_email", addressEditLayout.editText)
                .withString("k_mail_password", passwordEditLayout.editText)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(mContext)
        }
        tvHelp.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_other_help_click", map, 1)
            ARouter.getInstance()
                .build("/common/baseWebViewActivity")
                .withString("k_title", "帮助文档")
                .withString("k_url", UrlConstant.ACCOUNT_HELP_URL)
                .navigation(mContext)
        }
        addressEditLayout.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    ll_domain_list.visibility = View.VISIBLE
                } else {
                    ll_domain_list.visibility = View.GONE
                    val email = addressEditLayout.editText
                    // Only the preset mMailBean domain is used here, not mCurrentDomain, so a
                    // domain taken from typed text is never appended.
                    val domain = mMailBean?.domain ?: ""
                    if (domain.isNullOrEmpty() || email.isNullOrEmpty()) {
                        return
                    }
                    if (!email.contains("@")) {
                        val lastEmail = "$email@${domain}"
                        addressEditLayout.editTextView.setText(lastEmail)
                    }
                }
            }
        })
        addressEditLayout.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An empty field restores the full list without changing its visibility; otherwise
            // only config entries whose domain contains the extracted domain stay. If the helper
            // yields an empty domain, every entry with a non-empty domain matches, since any
            // string contains the empty string.
            override fun afterTextChanged(s: Editable?) {
                val currentStr = s.toString()
                if (currentStr.isEmpty()) {
                    domainListAdapter.addDomainList(EmailConfig.getInstance().popImapConfig.`var`)
                    domainListAdapter.notifyDataSetChanged()
                } else {
                    val domain = StringUtil.getDomainFromEmail(currentStr)
                    val resultsList = arrayListOf<PopImapConfig.MailBean>()
                    val domains = EmailConfig.getInstance().popImapConfig.`var`
                    // With no configured domains there is nothing to offer, so the row is hidden.
                    if (domains == null || domains.isEmpty()) {
                        ll_domain_list.visibility = View.GONE
                        return
                    }
                    for (bean in domains) {
                        if (!bean.domain.isNullOrEmpty() && bean.domain.contains(domain)) {
                            resultsList.add(bean)
                        }
                    }
                    if (resultsList.isEmpty()) {
                        ll_domain_list.visibility = View.GONE
                    } else {
                        ll_domain_list.visibility = View.VISIBLE
                        domainListAdapter.addDomainList(resultsList)
                        domainListAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
        domainListAdapter.onDomainClickListener = OnItemClickListener { view, position, mailBean ->
            mMailBean = mailBean
            val email = addressEditLayout.editText
            val name = mMailBean?.domain ?: ""
            mCurrentDomain = name
            if (name.isNullOrEmpty() || email.isNullOrEmpty()) {
                return@OnItemClickListener
            }
            val index: Int = email.indexOf("@")
            val lastEmail = if (index == -1) {
                email + "@" + mCurrentDomain
            } else {
                email.substring(0, index) + "@" + mCurrentDomain
            }
            addressEditLayout.editTextView.setText(lastEmail)
            // The caret moves to the end so typing continues after the new domain.
            addressEditLayout.editTextView.setSelection(lastEmail.length)
        }
        //软键盘改变的监听
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                // The keyboard appearing shows the row only while the address field has focus; the
                // keyboard hiding always hides it.
                override fun keyBoardShow(height: Int) {
                    //调起软键盘操作
                    if (addressEditLayout.hasFocus()) {
                        ll_domain_list.visibility = View.VISIBLE
                    }
                }

                override fun keyBoardHide(height: Int) {
                    //隐藏软键盘操作
                    ll_domain_list.visibility = View.GONE
                }
            }
        )
    }

    // Runs on every window focus change, gain or loss, so focus returns to the address field and
    // the keyboard is requested each time.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        addressEditLayout.requestFocus()
        showKeyBoard(this@AddAccountAct, addressEditLayout.editTextView)
    }

    /**
     * 添加邮箱账号
     */
    private fun onAddAccount() {
        // Address is checked before password, so only the first missing field shows an error.
        if (TextUtils.isEmpty(addressEditLayout.editText)) {
            addressEditLayout.setErrorText("邮箱地址不能为空")
            addressEditLayout.setErrorViewVisibility(View.VISIBLE)
            return
        }
        if (TextUtils.isEmpty(passwordEditLayout.editText)) {
            passwordEditLayout.setErrorText("密码不能为空")
            passwordEditLayout.setErrorViewVisibility(View.VISIBLE)
            return
        }
        // Exact, case-sensitive comparison against usernames of accounts stored under the default
        // email.
        var isExistEmail = false
        val accountList = AccountConfig.getInstance()
                .getAccountList(AccountStore.getDefaultEmail())
        for (item in accountList) {
            if (item.username == addressEditLayout.editText) {
                isExistEmail = true
            }
        }
        // The signed-in user's own email, read from WMKV, is also treated as already added.
        if (addressEditLayout.editText == WMKV.getString("kv_user_email") || isExistEmail) {
            val dialog = OneTitleOneTipOneButtonDialog(this@AddAccountAct)
            dialog.title("提示")
                .tips("此完美邮箱帐号已登录，请勿重复添加")
                .okText("确定")
                .listener {
                    dialog.dismiss()
                }
                .show()
        } else {
            // Clears both error labels and resets the password line color before the network calls
            // start.
            addressEditLayout.setErrorViewVisibility(View.GONE)
            passwordEditLayout.setErrorViewVisibility(View.GONE)
            passwordEditLayout.setLineColor(Color.parseColor("#5124E8"))
            doCheckPOPAccount()
        }
    }

    // The loading indicator shown here is hidden by every failure or early-return branch below; on
    // full success the activity finishes instead.
    private fun doCheckPOPAccount() {
        hideKeyBoard()
        showLoading()
        doCreatePOPAccounts()
    }

    private fun doCreatePOPAccounts() {
        val params = mutableMapOf<String, Any>()
        val items = mutableListOf<PopImapItem>()
        val address = addressEditLayout.editText
        // Server settings come from the config matching the address, falling back to the default
        // config; if both are null, the server is empty and the port defaults below apply.
        val bean =
            EmailConfig.getInstance().getDomainBeanByEmail(address)
        var mConfigBean = bean
        if (mConfigBean == null) {
            mConfigBean = EmailConfig.getInstance().defaultMailBean
        }
        val item = PopImapItem()
        item.name = ""
        item.username = addressEditLayout.editText
        item.password = passwordEditLayout.editText
        item.server = mConfigBean?.server ?: ""
        // Falls back to 110 only when there is no config at all.
        item.port = mConfigBean?.sslPort ?: 110
        item.folderName = addressEditLayout.editText
        item.ignoreAntispam = false
        item.autoSync = true
        item.leaveOnServer = true
        item.limitDays = 0
        item.useSSL = mConfigBean?.isUseSSL ?: false
        item.smtpHost = mConfigBean?.smtpHost ?: ""
        // The SSL SMTP port is used when the config asks for SMTP over SSL, otherwise the plain
        // port, or 25 without a config; e.g. isSmtpUseSSL true with smtpSSLPort 465 gives 465.
        item.smtpPort = if (mConfigBean != null && mConfigBean.isSmtpUseSSL) mConfigBean.smtpSSLPort else (mConfigBean?.smtpPort ?: 25)
        item.smtpUseSSL = mConfigBean?.isSmtpUseSSL ?: false
        items.add(item)

        // The request carries a list holding this single account under "items".
        params["items"] = items
        accountPresenter.createPOPAccounts(params, object : OnNetResultListener<CreateAccountResult> {
            override fun onFailure(ex: CustomException?) {
                super.onFailure(ex)
                hideLoading()
                // The server's message, when present, is shown under the password field, since a
                // wrong password is a likely cause.
                passwordEditLayout.setErrorText(ex?.msg ?: "添加帐户失败")
                passwordEditLayout.setErrorViewVisibility(View.VISIBLE)
            }

            override fun onSuccess(result: CreateAccountResult?) {
                super.onSuccess(result)
                // Ids of the created accounts; null is passed on and stops the chain in
                // getPopAccounts.
                val idsList = result?.`var`
                getPopAccounts(idsList)
            }
        })
    }

    /**
     * 邮箱服务
     */
    private fun getPopAccounts(idNewList: ArrayList<Int>?) {
        accountPresenter.getPOPAccounts(object : OnNetResultListener<POPAccountResult> {
            override fun onFailure(ex: CustomException?) {
                super.onFailure(ex)
                hideLoading()
            }

            override fun onSuccess(result: POPAccountResult?) {
                super.onSuccess(result)
                // With no listed accounts or no new ids the loading indicator is hidden and the
                // screen stays without any message.
                if (result?.`var` == null || result.`var`!!.isEmpty() || idNewList == null || idNewList.isEmpty()) {
                    hideLoading()
                    return
                }

                // Collects the folder id of each listed account whose id is one of the new ones,
                // in the order the server lists them.
                val fids = mutableListOf<Int>()
                result.`var`!!.forEach {
                    if (idNewList.contains(it.id)) {
                        fids.add(it.fid)
                    }
                }
                updateFolders(fids, idNewList)
            }
        })
    }

    // Folder ids may be empty when none of the new ids appear in the fetched list; the chain then
    // stops here.
    private fun updateFolders(fids: List<Int>, accountIds: ArrayList<Int>?) {
        if (fids.isEmpty()) {
            hideLoading()
            return
        }
        val items = UpdateAccountFolderItems()
        val folderItems = mutableListOf<UpdateAccountFolderItems.FolderItem>()
        fids.forEach {
            val item = UpdateAccountFolderItems.FolderItem()
            val flags = UpdateAccountFolderItems.FolderItemFlag()
            // Each folder is sent with only its POP flag set, its int id widened to Long.
            flags.pop = true
            item.id = it.toLong()
            item.flags = flags
            folderItems.add(item)
        }
        items.items = folderItems
        // Unlike createPOPAccounts, which takes a map, this call receives the body already
        // serialized to a JSON string.
        val params = Gson().toJson(items)
        accountPresenter.updateFolders(params, object : OnNetResultListener<BaseResult> {
            override fun onFailure(ex: CustomException?) {
                super.onFailure(ex)
                hideLoading()
            }

            override fun onSuccess(result: BaseResult?) {
                super.onSuccess(result)
                // The new account ids go to the success screen, and finish removes this screen
                // from the back stack.
                ARouter.getInstance()
                    .build("/mail/AddAccountSuccessAct")
                    .withIntegerArrayList("pop_account_ids", accountIds)
                    .navigation(mContext)
                finish()
            }
        })
    }
}
