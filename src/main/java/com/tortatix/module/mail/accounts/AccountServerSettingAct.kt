/*
 * Hosts the manual server settings screen, with one tab for POP and one for IMAP settings
 * fragments. initData reads the launch extras and builds one Bundle, and both fragments are
 * created from it once and kept. Switching tabs replaces the container with the same fragment
 * instances and swaps the button backgrounds. The screen opens on the POP tab.
 */
package com.tortatix.module.mail.accounts

import android.os.Bundle
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.constant.UrlConstant
import com.tortatix.lib.base.model.mail.POPAccountResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.mail.R
import com.tortatix.module.mail.accounts.fragment.ImapSettingFragment
import com.tortatix.module.mail.accounts.fragment.PopSettingFragment
import com.wpsdk.dfga.sdk.DfgaPlatform

import java.util.HashMap

class AccountServerSettingAct : BaseActivity() {

    private val map: MutableMap<String, String> = HashMap()

    /**
     * Present when an existing account is being edited; it is also the fallback source of the
     * email address.
     */
    private var popAccount: POPAccountResult.POPAccount? = null

    private lateinit var popFragment: PopSettingFragment

    private lateinit var imapFragment: ImapSettingFragment

    private var isModify = false

    override fun getLayoutId(): Int {
        return R.layout.mail_account_server_setting
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Null when no account was passed.
        popAccount = intent.getSerializableExtra("pop_account_info") as POPAccountResult.POPAccount?
        val isManual = intent.getBooleanExtra("k_is_manual", false)
        // A missing domain is passed on as an empty string, not null.
        val curDomain = intent.getStringExtra("k_cur_domain") ?: ""
        isModify = intent.getBooleanExtra("pop_account_modify", false)
        val password = intent.getStringExtra("k_mail_password")

        val bundle = Bundle().apply {
            putSerializable("pop_account_info", popAccount)
            putBoolean("k_is_manual", isManual)
            putString("k_cur_domain", curDomain)
            // The explicit email extra wins; otherwise the account's username is used, and if both
            // are missing the value is null.
            putString("k_mail_email", intent.getStringExtra("k_mail_email") ?: popAccount?.username)
            putString("k_mail_password", password)
            putBoolean("pop_account_modify", isModify)
        }
        // Both fragments exist before any tab is shown, so a tab switch never rebuilds one.
        popFragment = PopSettingFragment.newInstance(bundle)
        imapFragment = ImapSettingFragment.newInstance(bundle)
    }

    override fun initView() {
        // popFragment must already be set here, because reading an unset lateinit property throws.
        tabSelected(0)

        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvPop).setOnClickListener {
            tabSelected(0)
        }

        findViewById<TextView>(R.id.tvImap).setOnClickListener {
            tabSelected(1)
        }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            finish()
            // The transition is set right after finish so the closing screen slides down instead
            // of using the default animation.
            overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
        }

        findViewById<TextView>(R.id.tvHelper).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_other_hand_help_click", map, 1)
            ARouter.getInstance().build("/common/baseWebViewActivity")
                .withString("k_title", "帮助文档")
                .withString("k_url", UrlConstant.ACCOUNT_HELP_URL)
                .navigation(mContext)
        }
    }

    /**
     * 修改选中样式
     */
    private fun tabSelected(selectedIndex: Int) {
        // Index 0 selects POP; any other value selects IMAP.
        if (selectedIndex == 0) {
            findViewById<TextView>(R.id.tvPop).setBackgroundResource(R.drawable.pop_btn_selected)
            findViewById<TextView>(R.id.tvImap).setBackgroundResource(R.drawable.imap_btn_normal)

            // commitAllowingStateLoss still commits after state has been saved, but this swap can
            // be lost if the activity is later restored.
            supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, popFragment)
                .commitAllowingStateLoss()
        } else {
            findViewById<TextView>(R.id.tvImap).setBackgroundResource(R.drawable.imap_btn_selected)
            findViewById<TextView>(R.id.tvPop).setBackgroundResource(R.drawable.pop_btn_normal)
            supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayout, imapFragment)
                .commitAllowingStateLoss()
        }
    }
}
