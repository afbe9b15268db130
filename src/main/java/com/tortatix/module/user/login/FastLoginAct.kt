/*
 * Lists recently used accounts for quick sign-in, parsed from a JSON string in the launching
 * intent's "k_recent_accounts" extra. initData parses the list, builds the adapter and sets up the
 * RecyclerView. initView then attaches the click handlers, so initData must run first because the
 * item listener is set on the lateinit adapter. Tapping an account opens the login screen with
 * that email. The other buttons open login, registration or the recent-login manager, and the
 * manager receives the same raw JSON.
 */
package com.tortatix.module.user.login

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tortatix.lib.base.model.user.RecentAccountResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.AllPowerfulItemDivider
import com.tortatix.module.user.R
import com.tortatix.module.user.login.adapter.RecentAccountListAdapter
import com.tortatix.module.user.presenter.AppCommonPresenter

class FastLoginAct : BaseActivity() {
    private lateinit var accountListAdapter: RecentAccountListAdapter
    /**
     * Kept unparsed so it can be handed unchanged to the recent-login manager screen.
     */
    private var json: String? = null
    private var appPresenter: AppCommonPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.user_fast_login_layout
    }


    override fun initData(savedInstanceState: Bundle?) {
        // Created with the activity's mCompositeSubscription.
        appPresenter = AppCommonPresenter(mCompositeSubscription)
        json = intent.getStringExtra("k_recent_accounts")
        // A null or empty extra skips parsing and yields an empty list.
        val list: List<RecentAccountResult.RecentAccountBean> = if (!TextUtils.isEmpty(json)) {
            // The TypeToken keeps the generic element type, so Gson builds RecentAccountBean
            // objects rather than generic maps.
            val type = object : TypeToken<List<RecentAccountResult.RecentAccountBean>>() {}.type
            Gson().fromJson<List<RecentAccountResult.RecentAccountBean>>(json, type)
        } else {
            ArrayList()
        }
        // toMutableList gives the adapter a new list that it can change without touching the
        // parsed one.
        accountListAdapter = RecentAccountListAdapter(mContext, list.toMutableList())
        val dividerColor = Color.parseColor("#E6E6E6")
        // Converts 0.5 dp to pixels for the divider thickness, so the line looks the same on every
        // screen density.
        val dividerHeight = DensityUtil.dip2px(mContext, 0.5f)
        val itemDecoration = AllPowerfulItemDivider(dividerColor, dividerHeight, true, true)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = accountListAdapter
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnLoginOtherAccount).setOnClickListener {
            //去登陆页面
            ARouter.getInstance()
                .build("/user/loginActivity")
                .navigation(mContext)
            // Finishing means that coming back from the login screen does not return to this list.
            finish()
        }

        findViewById<TextView>(R.id.tvLoginManager).setOnClickListener {
            ARouter.getInstance()
                .build("/user/recentLoginManageAct")
                .withString("k_recent_accounts", json)
                .navigation(mContext)
        }
        findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            ARouter.getInstance()
                .build("/user/registerInputNameActivity")
                .navigation(mContext)
        }

        // Unlike the other-account button, this leaves the activity open, so Back from login
        // returns to the list. A null bean sends a null email extra.
        accountListAdapter.setOnItemClickListener { _, _, bean ->
            ARouter.getInstance()
                .build("/user/loginActivity")
                .withString("email", bean?.email)
                .navigation(mContext)
        }
    }
}
