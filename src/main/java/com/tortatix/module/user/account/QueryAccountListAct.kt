/*
 * Lists the accounts linked to a phone number, taken from the phone and account_list intent
 * extras. initData turns the names into QueryAccountBean rows and wires the adapter, divider and
 * layout manager. initView then attaches click handlers, and it relies on initData having run
 * first because adapter is lateinit. Tapping a row opens login with that name as the email. The
 * other button opens a blank login and closes this screen.
 */
package com.tortatix.module.user.account

import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.AllPowerfulItemDivider
import com.tortatix.module.user.R
import com.tortatix.module.user.account.adapter.QueryAccountListAdapter
import com.tortatix.module.user.account.bean.QueryAccountBean
import kotlinx.android.synthetic.main.user_query_account_list_layout.*

class QueryAccountListAct : BaseActivity() {

    private lateinit var adapter:QueryAccountListAdapter

    override fun getLayoutId(): Int {
        return R.layout.user_query_account_list_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        val phone = intent.getStringExtra("phone")
        tv_relevance_tips.text = phone+"已关联以下邮箱帐号："
        // A missing extra becomes an empty list, so the screen shows no rows instead of failing.
        val accountList = intent.getStringArrayListExtra("account_list")?:ArrayList()
        adapter = QueryAccountListAdapter(mContext,toMutableList(accountList))
        // The divider is 0.5dp converted to pixels for the screen density.
        val itemDecoration = AllPowerfulItemDivider(Color.parseColor("#E6E6E6"),DensityUtil.dip2px(mContext,0.5f),true,true)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
    }

    override  fun initView() {
        ivLeft.setOnClickListener { finish() }
        adapter.setOnItemClickListener { view, position, data ->
            ARouter.getInstance().build("/user/loginActivity")
                    .withString("email",data?.name)
                    .navigation(mContext)
        }
        btnLoginOtherAccount.setOnClickListener {
            ARouter.getInstance().build("/user/loginActivity")
                    .navigation(mContext)
            // Only this path finishes the activity; tapping a row leaves this screen on the back
            // stack.
            finish()
        }
    }

    private fun toMutableList(data:ArrayList<String>?): List<QueryAccountBean> {
        // Null or empty input yields an empty list. Otherwise each string becomes one bean with
        // its name set, keeping the order.
        if (data.isNullOrEmpty()) return ArrayList<QueryAccountBean>()
        val list: MutableList<QueryAccountBean> = ArrayList()
        for (name in data){
            val accountBean = QueryAccountBean()
            accountBean.name = name
            list.add(accountBean)
        }
        return list
    }
}
