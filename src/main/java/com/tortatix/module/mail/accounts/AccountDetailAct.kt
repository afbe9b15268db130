/*
 * Shows one POP mail account taken from the launching intent, and lets the user rename its sender,
 * open its server settings or delete it. Each resume reloads the POP accounts and replaces the
 * held account with the entry whose username matches, so later actions use the reloaded entry.
 * Deleting is two requests in order: first the account, then its folder by fid. The screen closes
 * once the second request finishes, whatever its outcome. Renaming goes through FieldEditActivity
 * and returns in onActivityResult, which sends the new name only when it differs from the shown
 * one.
 */
package com.tortatix.module.mail.accounts

import android.content.Intent
import android.os.Bundle

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.FieldEditConfig
import com.tortatix.lib.base.model.mail.POPAccountResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.ui.page.FieldEditActivity
import com.tortatix.module.mail.R
import com.tortatix.module.mail.accounts.helper.AccountPresenter

import kotlinx.android.synthetic.main.mail_account_detail_layout.*

class AccountDetailAct : BaseActivity() {
    private lateinit var accountPresenter: AccountPresenter
    // Null when the intent carried no account. In that case delete and rename fall back to id -1
    // and an empty username, and no fid is sent.
    private var popAccount: POPAccountResult.POPAccount? = null
    // Read from the intent and passed on unchanged to the server settings screen.
    private var isModify = false
    // Request code that onActivityResult matches to recognise the name editor's result.
    private val MODIFY_NAME = 200

    override fun getLayoutId(): Int {
        return R.layout.mail_account_detail_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        accountPresenter =
            AccountPresenter(
                mCompositeSubscription
            )
        isModify = intent.getBooleanExtra("pop_account_modify", false)
        popAccount = intent.getSerializableExtra("pop_account_info") as POPAccountResult.POPAccount?
    }

    override fun initView() {
        titleBar.setLeftOnClickListener { finish() }
        llNameLayout.setOnClickListener {
            val intent = Intent(
                this@AccountDetailAct,
                FieldEditActivity::class.java
            )
            // The editor opens with the shown name filled in, limited to one line of up to 200
            // characters.
            val config = FieldEditConfig()
            config.pageTitle = "编辑姓名"
            config.inputTips = "请输入姓名"
            config.inputText = tvSenderName.text.toString()
            config.inputMaxLength = 200
            config.inputMaxLine = 1
            intent.putExtra("page_config", config)
            startActivityForResult(
                intent,
                MODIFY_NAME
            )
            overridePendingTransition(
                R.anim.from_bottom_to_top,
                R.anim.anim_silent
            )
        }

        // Sends the account currently held, which may be the entry swapped in by onResume,
        // together with the modify flag.
        llServerLayout.setOnClickListener {
            ARouter.getInstance()
                .build("/mail/AccountServerSettingAct")
                .withSerializable(
                    "pop_account_info",
                    popAccount
                )
                .withBoolean("pop_account_modify", isModify)
                .withTransition(
                    R.anim.from_bottom_to_top,
                    R.anim.anim_silent
                )
                .navigation(mContext)

        }

        btnDeleteMail.setOnClickListener { onDeleteAccount() }
        // The label takes the name from the intent once; the reload in onResume does not update
        // it.
        tvSenderName.text = popAccount?.name ?: ""
    }

    override fun onResume() {
        super.onResume()
        // The reload swaps in only the first entry with a non-empty username equal to the held
        // one. If nothing is held, the result is null, or nothing matches, popAccount is left as
        // it was.
        accountPresenter.getPOPAccounts(object :
            OnNetResultListener<POPAccountResult> {
            override fun onSuccess(result: POPAccountResult?) {
                super.onSuccess(result)
                if (popAccount == null || result == null) {
                    return
                }
                result.`var`?.let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            if (item != null && item.username.length > 0 && item.username == popAccount?.username) {
                                popAccount = item
                                return
                            }
                        }
                    }
                }
            }
        })
        changeSkin()
    }

    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)
        titleBar.setLeftImageColor(ChangeSkinManager.getInstance().currentSkinThemeBlackColor)
        titleBar.setRightImageColor(ChangeSkinManager.getInstance().currentSkinThemeBlackColor)
    }

    /**
     * 删除邮箱
     */
    private fun onDeleteAccount() {
        // The loading indicator stays up through both the account request and the folder request.
        // It is hidden only on an account failure or when deleteFolder finishes.
        showLoading()
        deleteAccount(object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                super.onSuccess(result)
                // The folder is removed only after the account delete succeeds; on failure the
                // user stays on this screen and sees a retry toast.
                deleteFolder()
            }

            override fun onFailure(e: CustomException?) {
                super.onFailure(e)
                hideLoading()
                showToast("删除失败,请重试")
            }
        })

    }

    // Request body: an ids list with one id (-1 when no account is held), deleteEmailSender set to
    // false, and the username.
    private fun deleteAccount(listener: OnNetResultListener<BaseResult>) {
        val param: MutableMap<String, Any> =
            LinkedHashMap()
        val ids: MutableList<Any> =
            ArrayList()
        ids.add(popAccount?.id ?: -1)
        param["ids"] = ids
        param["deleteEmailSender"] = false
        param["username"] = popAccount?.username ?: ""
        accountPresenter.deletePOPAccounts(
            param,
            listener
        )
    }

    /**
     * 删除文件夹
     */
    private fun deleteFolder() {
        val params: MutableMap<String, Any> =
            LinkedHashMap()
        val ids: MutableList<Any?> =
            ArrayList()
        // With no account held, the ids list is sent empty; otherwise it holds the fid, which may
        // itself be null.
        if (null != popAccount) {
            ids.add(popAccount?.fid)
        }
        params["ids"] = ids
        accountPresenter.deleteFolders(
            params, object :
                OnNetResultListener<BaseResult> {
                override fun onSuccess(result: BaseResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    finish()
                }

                // A folder failure still closes the screen, because the account delete has already
                // succeeded by this point.
                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                    hideLoading()
                    finish()
                }
            })
    }

    // A null or empty name returns before any loading indicator or request. The body's items list
    // holds a single map with the id and the new name.
    private fun updatePOPAccounts(name: String?) {
        if (name.isNullOrEmpty()) return
        showLoading()
        val params: MutableMap<String, Any> =
            LinkedHashMap()
        val items: MutableList<Any> =
            ArrayList()
        val item: MutableMap<String, Any> =
            LinkedHashMap()
        item["id"] = popAccount?.id ?: -1
        item["name"] = name
        items.add(item)
        params["items"] = items
        accountPresenter.updatePOPAccounts(
            params,
            object : OnNetResultListener<BaseResult> {
                override fun onSuccess(result: BaseResult?) {
                    super.onSuccess(result)
                    hideLoading()
                    // The label changes only once the server accepts the name; on failure it keeps
                    // the old text.
                    tvSenderName.text = name
                }

                override fun onFailure(e: CustomException?) {
                    super.onFailure(e)
                    hideLoading()
                }
            })
    }

    // Only the request code is matched, and the returned name decides what happens. A closed
    // editor with no data gives a null name, which updatePOPAccounts ignores, and an unchanged
    // name returns before any request.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MODIFY_NAME -> {
                val name = data?.getStringExtra("input_value")
                if (name == tvSenderName.text.toString()) return
                updatePOPAccounts(name)
            }
        }
    }
}
