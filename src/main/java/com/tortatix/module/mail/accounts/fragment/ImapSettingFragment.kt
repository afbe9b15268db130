/*
 * Lets the user enter IMAP receive and SMTP send settings for a mail account and saves them to the
 * server. initialize reads the arguments and fills the ServerSettingView. Its completion click
 * shows loading and sends one account, as an update or a create depending on isModify. On success,
 * a sync request for that account's id follows, then a reload of the account list, and either
 * outcome of the reload finishes the host activity. Every server call goes through the presenter
 * built in initialize, so initialize must run before any click.
 */
package com.tortatix.module.mail.accounts.fragment

import android.os.Bundle
import android.view.View.OnClickListener
import android.view.View

import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.CreateAccountResult
import com.tortatix.lib.base.model.mail.POPAccountResult
import com.tortatix.lib.base.model.mail.PopAccountInfo
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.module.mail.R
import com.tortatix.module.mail.accounts.helper.AccountPresenter
import com.tortatix.module.mail.accounts.view.ServerSettingView

class ImapSettingFragment : BaseFragment() {
    private lateinit var presenter: AccountPresenter

    override fun getLayoutId() = R.layout.mail_imap_setting_fragment_layout

    private var curDomain: String = ""
    /**
     * Nullable because arguments?.getBoolean yields null when no arguments were passed. It reaches
     * refreshView unchanged.
     */
    private var isManual: Boolean? = false
    private var popAccount: POPAccountResult.POPAccount? = null
    /**
     * Decides both whether the existing id is sent and whether the update or the create endpoint
     * is called.
     */
    private var isModify: Boolean = false

    private var email: String = ""
    private var password: String = ""

    companion object {
        /**
         * initialize reads the keys pop_account_info, k_is_manual, k_cur_domain, k_mail_email,
         * k_mail_password and pop_account_modify. A null bundle leaves the strings empty, isModify
         * false, and popAccount and isManual null.
         */
        fun newInstance(bundle: Bundle?): ImapSettingFragment {
            return ImapSettingFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun initialize(root: View?) {
        presenter = AccountPresenter(mCompositeSubscription)

        // Null when no account was passed in; then name is sent as "" and a create syncs the id
        // the server returns.
        popAccount = arguments?.getSerializable("pop_account_info") as POPAccountResult.POPAccount?

        isManual = arguments?.getBoolean("k_is_manual")

        // The Elvis fallback covers missing arguments and the getString default covers a missing
        // key, so each string ends up non-null.
        curDomain = arguments?.getString("k_cur_domain", "") ?: ""
        email = arguments?.getString("k_mail_email", "") ?: ""
        password = arguments?.getString("k_mail_password", "") ?: ""
        isModify = arguments?.getBoolean("pop_account_modify", false) ?: false

        // Passes the type string "imap", the same value that is sent as the account type on save.
        requireView().findViewById<ServerSettingView>(R.id.server_setting_view).refreshView(
                curDomain, isManual, "imap", popAccount
        )

        requireView().findViewById<ServerSettingView>(R.id.server_setting_view).refreshEmailAndPassword(email, password)

        requireView().findViewById<ServerSettingView>(R.id.server_setting_view).onCompleteSettingClickListener = OnClickListener {
            onCompleteSetting()
        }

        // Tints the view's switch buttons with the current skin's main color.
        val mainHexColor = ChangeSkinManager.getInstance().currentSkinThemeMainHexColor
        requireView().findViewById<ServerSettingView>(R.id.server_setting_view).changeSwitchButtonColor(mainHexColor)
    }

    private fun onCompleteSetting() {
        // Every callback in createOrModifyPOPAccounts hides this loading again, on success and on
        // failure.
        showLoading()
        createOrModifyPOPAccounts()
    }

    /**
     * 创建pop账户
     * 修改pop账户
     */
    private fun createOrModifyPOPAccounts() {
        val map = mutableMapOf<String, Any>()
        val items = mutableListOf<PopAccountInfo>()
        val popAccountInfo = PopAccountInfo()

        if (isModify) {
            // In modify mode, a missing account or id gives -1. A create sends no id set here.
            popAccountInfo.id = popAccount?.id ?: -1
        }

        popAccountInfo.type = "imap"
        popAccountInfo.name = popAccount?.name ?: ""

        // The receive-side fields are read from the view at tap time, so they reflect the user's
        // latest edits.
        popAccountInfo.password = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).receivePassword
        popAccountInfo.server = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).receiveServer
        popAccountInfo.port = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).receivePort
        popAccountInfo.useSSL = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).isReceiveUseSSL
        popAccountInfo.username = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).findViewById<ServerSettingView>(R.id.server_setting_view).receiveEmail

        popAccountInfo.smtpPassword = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).receivePassword
        popAccountInfo.smtpHost = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).senderServer
        popAccountInfo.smtpPort = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).senderPort
        popAccountInfo.smtpUseSSL = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).isSenderUseSSL

        popAccountInfo.limitDays = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).getLimitDays()
        popAccountInfo.leaveOnServer = requireView().findViewById<ServerSettingView>(R.id.server_setting_view).isLeaveOnSave
        // Inverted: with the filter switch on, ignoreAntispam is false.
        popAccountInfo.ignoreAntispam = !requireView().findViewById<ServerSettingView>(R.id.server_setting_view).isFilterEmail

        items.add(popAccountInfo)

        // The body is {"items": [info]}, a one-account list for both endpoints.
        map["items"] = items

        if (isModify) {
            presenter.updatePOPAccounts(map, object : OnNetResultListener<BaseResult> {
                override fun onSuccess(result: BaseResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    showToast("设置成功")
                    // Called without an argument, so the id comes from the passed-in account.
                    syncAccounts()
                }

                override fun onFailure(ex: CustomException?) {
                    super.onFailure(ex)
                    hideLoading()
                    showToast(ex?.message)
                }
            })
        } else {
            presenter.createPOPAccounts(map, object : OnNetResultListener<CreateAccountResult> {
                override fun onFailure(ex: CustomException?) {
                    super.onFailure(ex)
                    hideLoading()
                    showToast(ex?.message)
                }

                override fun onSuccess(result: CreateAccountResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    showToast("设置成功")
                    // Takes the first id in the create result's `var` list. An empty or missing
                    // list passes null explicitly, which does not fall back to the default
                    // parameter.
                    syncAccounts(result?.`var`?.firstOrNull())
                }
            })
        }
    }

    /**
     * 同步pop账户
     */
    private fun syncAccounts(accountId: Int? = popAccount?.id) {
        // A create passes the id the server returned, a modify uses the passed-in account. Without
        // an id no sync, no account reload and no finish follow the success toast. The request is
        // {"ids": [id]} for that one account.
        accountId?.let {
            val accountIds = mutableListOf<Int>()
            accountIds.add(it)

            val map = mutableMapOf<String, Any>()
            map["ids"] = accountIds

            presenter.syncPOPAccounts(map, object : OnNetResultListener<BaseResult> {
                // A failed sync only calls the base handler, so no reload follows and the screen
                // stays open.
                override fun onFailure(ex: CustomException?) {
                    super.onFailure(ex)
                }

                override fun onSuccess(result: BaseResult?) {
                    super.onSuccess(result)
                    getPOPAccounts()
                }
            })
        }
    }

    /**
     * 获取pop账户
     */
    private fun getPOPAccounts() {
        // The returned list is not used here. Success and failure both finish the activity, and a
        // detached fragment has no activity to finish.
        presenter.getPOPAccounts(object : OnNetResultListener<POPAccountResult> {
            override fun onFailure(ex: CustomException?) {
                super.onFailure(ex)
                activity?.finish()
            }

            override fun onSuccess(result: POPAccountResult?) {
                super.onSuccess(result)
                activity?.finish()
            }
        })
    }
}
