/*
 * Shows the recently used accounts handed over in the "k_recent_accounts" JSON extra and lets the
 * user remove them from the device. initData turns the JSON into beans and gives a mutable copy to
 * RecentManageAccountListAdapter. initListener then wires the adapter's clear taps to a
 * confirmation dialog. A confirmed delete goes to AppCommonPresenter by account id, and the local
 * row is removed only when the server reports success.
 */
package com.tortatix.module.user.login

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tortatix.lib.base.dialog.OneTitleOneTipTwoButtonDialog
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.model.user.RecentAccountResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.AllPowerfulItemDivider
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.module.user.R
import com.tortatix.module.user.login.adapter.RecentManageAccountListAdapter
import com.tortatix.module.user.presenter.AppCommonPresenter

/*
 *   最近登录过账号管理页面
 */
class RecentLoginManageAct : BaseActivity() {
    /**
     * Holds the only mutable list of accounts on this page, so deletes and the emptiness check
     * both go through it.
     */
    private lateinit var adapter: RecentManageAccountListAdapter
    private lateinit var appPresenter: AppCommonPresenter

    override fun getLayoutId(): Int {
        return R.layout.user_recent_login_manage_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Built from the activity's subscription container, so the delete request in
        // onDeleteAccount is tied to it.
        appPresenter = AppCommonPresenter(mCompositeSubscription)

        val json = intent.getStringExtra("k_recent_accounts")
        var recentAccounts: List<RecentAccountResult.RecentAccountBean> = ArrayList()

        // A missing or empty extra skips parsing, which leaves recentAccounts as an empty list, so
        // the page shows no rows.
        if(!TextUtils.isEmpty(json)){
            // A TypeToken is needed because List's element type is erased at runtime, and Gson
            // needs it to build RecentAccountBean objects instead of maps.
            val type = object :TypeToken<List<RecentAccountResult.RecentAccountBean>>(){}.type
            recentAccounts = Gson().fromJson<List<RecentAccountResult.RecentAccountBean>>(json,type)
        }

        adapter = RecentManageAccountListAdapter(mContext,recentAccounts.toMutableList())
        val dividerColor = Color.parseColor("#E6E6E6")
        // The 0.5 dp divider height is converted to pixels for the current screen density.
        val decoration= AllPowerfulItemDivider(dividerColor, DensityUtil.dip2px(mContext,0.5f), true, true)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter

    }

    override fun initView() {
        // initListener assigns to the lateinit adapter, so it throws
        // UninitializedPropertyAccessException if it runs before initData has set it.
        initListener()

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            ARouter.getInstance().build("/user/registerInputNameActivity").navigation(mContext)
            // Finishing after navigating keeps this page off the back stack.
            finish()
        }
        // A clear tap only opens a dialog: the left button just closes it, and only the right
        // button calls onDeleteAccount.
        adapter.onDeleteAccountListener=OnItemClickListener { view, position, data ->
            val dialog= OneTitleOneTipTwoButtonDialog(mContext)
            dialog.leftText("取消").
                rightText("确定").
                title("清除登录痕迹").
                tips("确定帐号从设备中删除？").
                listener({
                    dialog.dismiss()
                },{
                    dialog.dismiss()
                    onDeleteAccount(data)
                })
                .show()

        }

    }

    private fun onDeleteAccount(account: RecentAccountResult.RecentAccountBean?) {
        if(account==null) return
        showLoading()
        // The server delete runs first, and the local list is left untouched until onSuccess.
        appPresenter.deleteAccount(account.id,object :OnNetResultListener<BaseResult>{
            override fun onFailure(e: CustomException?) {
                super.onFailure(e)
                hideLoading()
                // On failure the loading state ends and the error message is shown, and the row
                // stays in the list.
                showToast(e?.msg)
            }

            override fun onSuccess(result: BaseResult?) {
                super.onSuccess(result)
                hideLoading()
                // Removes the row whose id matches the deleted account.
                adapter!!.deleteAccountById(account.id)
                // No account left to manage: go back to the login page
                if(adapter!!.accountList.isEmpty()){
                    ARouter.getInstance().build("/user/loginActivity").navigation(mContext)
                    finish()
                }
            }
        })
    }

}
