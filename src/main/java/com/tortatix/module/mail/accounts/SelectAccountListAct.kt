/*
 * Shows a list of mail account types the user can add, and sends a tap to the right screen.
 * initData builds the list and creates the adapter. The three built-in domains come first,
 * followed by any entries from EmailConfig's popImapConfig. initView then attaches the adapter, so
 * initData has to run first. A tap on a built-in domain opens the login route. Any other entry is
 * logged as an analytics event and handed to the add-account route as JSON.
 */
package com.tortatix.module.mail.accounts

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.config.EmailConfig
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.mail.PopImapConfig.MailBean
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.mail.R
import com.tortatix.module.mail.accounts.adapter.SelectAccountListAdapter
import com.wpsdk.dfga.sdk.DfgaPlatform

class SelectAccountListAct : BaseActivity() {

    private lateinit var mAdapter: SelectAccountListAdapter
    private var from: String? = null//来源

    /**
     * Shared parameter map passed with every event upload in buriedPoint.
     */
    private val map: MutableMap<String, String> = mutableMapOf()
    /**
     * Created on first use, which is the first tap on an entry outside the built-in domains.
     */
    private val gson by lazy{Gson()}

    override fun getLayoutId(): Int {
        return R.layout.mail_act_select_account_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        from = intent.getStringExtra("from")

        // Built-in entries are added before the config list, with viewType 0, so they always lead
        // the list whatever the config holds.
        val dataList = mutableListOf<MailBean>()
        dataList.add(MailBean().apply {
            defaultType = "pop3"
            displayable = true
            domain = "88.com"
            viewType = 0
        })
        dataList.add(MailBean().apply {
            defaultType = "pop3"
            displayable = true
            domain = "111.com"
            viewType = 0
        })
        dataList.add(MailBean().apply {
            defaultType = "pop3"
            displayable = true
            domain = "email.cn"
            viewType = 0
        })
        // When the config or its list is null, only the three built-in entries are shown.
        // Otherwise the config entries are appended after them in their own order.
        if (EmailConfig.getInstance().popImapConfig?.`var` != null) {
            val list: MutableList<MailBean> = EmailConfig.getInstance().popImapConfig?.`var`!!
            dataList.addAll(list)
        }
        // Assigned here because initView reads mAdapter, and reading an uninitialized lateinit
        // would throw.
        mAdapter = SelectAccountListAdapter(dataList)
    }

    override fun initView() {
        val act = this
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        findViewById<TextView>(R.id.tvCancel).setOnClickListener { act.finish() }

        mAdapter.onItemClickListener = (object : OnItemClickListener<MailBean> {
            override fun onItemClick(view: View, position: Int, item: MailBean) {
                // Matches the same three domains added in initData, so a config entry with one of
                // those domains also takes this branch.
                if ("88.com" == item.domain || "111.com" == item.domain || "email.cn" == item.domain) {
                    // Blocks adding once 20 online accounts exist. With 19 accounts the tap still
                    // goes on to the login route.
                    if (AccountStore.getOnlineAccountList().size >= 20) {
                        act.runOnUiThread {
                            act.showToast("最多可添加20个帐号哦")
                        }
                    } else {
                        // Built-in domains skip the add-account form and go through the login
                        // route instead.
                        ARouter.getInstance().build("/user/loginActivity").withString("path", "/mail/mainActivity").navigation(act.mContext)
                    }
                } else
                {
                    // The event is uploaded before navigating, once for each tap on a non-built-in
                    // entry.
                    act.buriedPoint(item)

                    // The whole MailBean is serialized with Gson, so the add-account screen gets
                    // all of the entry's fields in one string extra.
                    val configStr = act.gson.toJson(item)
                    ARouter.getInstance().build("/mail/addAccountAct").withString("configStr",configStr).navigation(act.mContext)
                }
            }
        })

    }

    /**
     * Maps the tapped domain to an event name, and exactly one event is uploaded per call. A null
     * item or any unlisted domain falls through to the other-click event.
     */
    private fun buriedPoint(item: MailBean?) {
        when{
            "88.com" == item?.domain ->{ DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_88_click", map, 1) }
            "qq.com" == item?.domain ->{ DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_qq_click", map, 1) }
            "163.com" == item?.domain ->{ DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_163_click", map, 1) }
            "126.com" == item?.domain ->{ DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_126_click", map, 1) }
            "gmail.com" == item?.domain ->{ DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_gmail_click", map, 1) }
            "outlook.com" == item?.domain ->{ DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_outlook_click", map, 1) }
            else -> DfgaPlatform.getInstance().uploadEvent("mine_top_addmail_other_click", map, 1)
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the custom exit animation replaces the default one. This also
        // applies when the screen is closed with the cancel button.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }
}
