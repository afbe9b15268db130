/*
 * Confirmation screen shown after accounts are added. Each time it resumes, it requests the POP
 * account list and asks for a sync of the ids passed in "pop_account_ids", with no listener for
 * either result. Its button opens the main screen in a fresh task.
 */
package com.tortatix.module.mail.accounts

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.manager.ActivityStack
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.mail.R
import com.tortatix.module.mail.accounts.helper.AccountPresenter

import java.util.LinkedHashMap

class AddAccountSuccessAct : BaseActivity() {

    private lateinit var presenter: AccountPresenter

    /**
     * Null when the launch intent has no "pop_account_ids" extra.
     */
    private var accountIds: MutableList<Int?>? = null

    override fun getLayoutId(): Int {
        return R.layout.mail_add_account_success_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        presenter = AccountPresenter(mCompositeSubscription)
        accountIds = intent.getIntegerArrayListExtra("pop_account_ids")
    }

    override fun initView() {
        findViewById<Button>(R.id.btnGoInbox).setOnClickListener {
            ARouter.getInstance().build("/mail/mainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK).navigation(mContext)
            ActivityStack.finishActivity()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        getPOPAccounts()
        // Both calls run on every resume, so returning to this screen repeats the fetch and the
        // sync.
        syncPOPAccounts()
    }

    /**
     * 获取POP帐号
     */
    private fun getPOPAccounts() {
        presenter.getPOPAccounts(null)
    }

    /**
     * 同步POP帐号
     */
    private fun syncPOPAccounts() {
        accountIds?.let {
            // A null or empty id list sends no sync request; the return leaves syncPOPAccounts
            // itself, because let is inline.
            if (it.isEmpty()) {
                return
            }
            val params = LinkedHashMap<String, Any>()
            // The whole id list is sent as one value under the key "ids", for example [3, 7] for
            // two new accounts.
            params["ids"] = it
            presenter.syncPOPAccounts(params, null)
        }
    }
}
