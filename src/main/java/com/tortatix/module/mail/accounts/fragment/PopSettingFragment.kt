/*
 * Lets the user enter or edit a POP3 account's receive and SMTP send settings, then saves them to
 * the server and closes the host activity. initialize reads the fragment arguments into fields and
 * fills the server settings view. The view's complete button calls onCompleteSetting, which checks
 * both addresses before createOrModifyPOPAccounts builds a one-item request. On success the
 * account id goes to syncAccounts, which syncs it and then fetches the POP account list; that
 * fetch finishes the activity whether it succeeds or fails. isModify, read from the arguments,
 * chooses update over create and decides whether the existing id is sent.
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
import kotlinx.android.synthetic.main.mail_pop_setting_fragment_layout.*

class PopSettingFragment : BaseFragment() {
    private var popAccount: POPAccountResult.POPAccount? = null
    // Nullable because the safe call gives null when there are no arguments, and that null is
    // passed on to refreshView as is.
    private var isManual: Boolean? = false
    private var mCurDomain: String = ""
    private var mEmail: String = ""
    private var mPassword: String = ""
    private var isModify = false
    private lateinit var presenter: AccountPresenter
    override fun getLayoutId(): Int = R.layout.mail_pop_setting_fragment_layout

    override fun initialize(view: View) {
        // presenter must be set here, before any click can reach createOrModifyPOPAccounts; the !!
        // throws if the base class subscription is null.
        presenter = AccountPresenter(mCompositeSubscription!!)
        popAccount = arguments?.getSerializable("pop_account_info") as POPAccountResult.POPAccount?
        isManual = arguments?.getBoolean("k_is_manual")
        // With no arguments the safe call yields null and toString turns it into the text "null",
        // not an empty string; the same holds for the email and password below.
        mCurDomain = arguments?.getString("k_cur_domain", "").toString()
        mEmail = arguments?.getString("k_mail_email", "").toString()
        mPassword = arguments?.getString("k_mail_password", "").toString()
        // Falls back to create mode when the key or the whole bundle is missing.
        isModify = arguments?.getBoolean("pop_account_modify", false) ?: false
        server_setting_view.refreshView(mCurDomain, isManual, "pop3", popAccount)
        server_setting_view.refreshEmailAndPassword(mEmail, mPassword)
        server_setting_view.onCompleteSettingClickListener = OnClickListener { onCompleteSetting() }
        val changeSkinManager = ChangeSkinManager.getInstance()
        val switchColor = changeSkinManager.currentSkinThemeMainHexColor
        server_setting_view.changeSwitchButtonColor(switchColor)
    }

    // Loading is shown first, so every early return below must hide it again.
    private fun onCompleteSetting() {
        showLoading()
        val mailAddressStr = server_setting_view.receiveEmail
        val senderMailAddressStr = server_setting_view.senderEmail
        // Only the two addresses are checked; empty passwords, servers or ports are sent as
        // entered.
        if (mailAddressStr.isNullOrEmpty() || senderMailAddressStr.isNullOrEmpty()) {
            hideLoading()
            showToast("请输入帐号")
            return
        }
        createOrModifyPOPAccounts()
    }

    private fun createOrModifyPOPAccounts() {
        val popAccountMap = mutableMapOf<String, Any>()
        val popAccountItems = ArrayList<PopAccountInfo>()
        val popAccountInfo = PopAccountInfo()
        if (isModify) {
            // In modify mode a missing passed-in account sends id -1; in create mode the id keeps
            // PopAccountInfo's default.
            popAccountInfo.id = popAccount?.id ?: -1
        }
        popAccountInfo.type = "pop3"
        popAccountInfo.name = popAccount?.name ?: ""
        popAccountInfo.password = server_setting_view.receivePassword
        popAccountInfo.server = server_setting_view.receiveServer
        popAccountInfo.port = server_setting_view.receivePort
        popAccountInfo.useSSL = server_setting_view.isReceiveUseSSL
        popAccountInfo.username = server_setting_view.receiveEmail

        // Taken from the receive password field, so both servers get the same password.
        popAccountInfo.smtpPassword = server_setting_view.receivePassword
        popAccountInfo.smtpHost = server_setting_view.senderServer
        popAccountInfo.smtpPort = server_setting_view.senderPort
        popAccountInfo.smtpUseSSL = server_setting_view.isSenderUseSSL
        popAccountInfo.limitDays = server_setting_view.getLimitDays()
        popAccountInfo.leaveOnServer = server_setting_view.isLeaveOnSave
        // The filter flag is inverted, so filtering turned on sends ignoreAntispam false.
        popAccountInfo.ignoreAntispam = !server_setting_view.isFilterEmail
        popAccountItems.add(popAccountInfo)
        // The single account is wrapped in a list under "items".
        popAccountMap["items"] = popAccountItems

        if (isModify) {
            // On success syncAccounts is called with no argument, so its default, popAccount?.id,
            // is used.
            presenter.updatePOPAccounts(popAccountMap, object : OnNetResultListener<BaseResult> {
                override fun onFailure(exception: CustomException?) {
                    super.onFailure(exception)
                    hideLoading()
                    showToast(exception?.message)
                }

                override fun onSuccess(result: BaseResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    showToast("设置成功")
                    syncAccounts()
                }
            })
        } else {
            presenter.createPOPAccounts(popAccountMap, object : OnNetResultListener<CreateAccountResult> {
                override fun onFailure(exception: CustomException?) {
                    super.onFailure(exception)
                    hideLoading()
                    showToast(exception?.message)
                }

                override fun onSuccess(result: CreateAccountResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    showToast("设置成功")
                    // Syncs the first id in the result's var list; an empty or missing list gives
                    // null, and syncAccounts then returns without finishing.
                    syncAccounts(result?.`var`?.firstOrNull())
                }
            })
        }
    }

    private fun syncAccounts(accountId: Int? = popAccount?.id) {
        val listData = ArrayList<Int>()
        // A create syncs the id the server returned, a modify the account passed in. Without an
        // id nothing is synced and the activity is not finished, so the screen stays open.
        if (accountId == null)
            return
        listData.add(accountId)
        val map = mutableMapOf<String, Any>()
        map["ids"] = listData
        // A sync failure only calls super; loading is already hidden and the screen stays open. On
        // success the flow goes on to getPOPAccounts.
        presenter.syncPOPAccounts(map, object : OnNetResultListener<BaseResult> {
            override fun onFailure(exception: CustomException?) {
                super.onFailure(exception)
            }

            override fun onSuccess(result: BaseResult?) {
                super.onSuccess(result)
                getPOPAccounts()
            }
        })
    }

    private fun getPOPAccounts() {
        presenter.getPOPAccounts(object : OnNetResultListener<POPAccountResult> {
            override fun onFailure(exception: CustomException?) {
                super.onFailure(exception)
                // Both outcomes finish the host activity; the fetched result is not read here.
                activity?.finish()
            }

            override fun onSuccess(result: POPAccountResult?) {
                super.onSuccess(result)
                activity?.finish()
            }
        })
    }

    companion object {
        /**
         * The bundle is stored as given; initialize reads its keys.
         */
        fun newInstance(args: Bundle?): PopSettingFragment {
            val fragment = PopSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
