/*
 * Shows the signed-in accounts in a list and lets the user remove one or add another. initData
 * must run before initView, because initView attaches the delete listener to the adapter that
 * initData creates. A delete tap logs an analytics event and then asks for confirmation in a
 * dialog. Only after confirmation does it call the account's logout endpoint. Only when that call
 * succeeds is the account dropped from AccountStore and the screen routed by how many accounts the
 * adapter held. Skin colours are reapplied on every resume and after a delete that leaves other
 * accounts.
 */
package com.tortatix.module.mail.accounts

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomTipsDialog
import com.tortatix.lib.base.event.ChangeSkinEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ActivityStack
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.AllPowerfulItemDivider
import com.tortatix.module.mail.R
import com.tortatix.module.mail.accounts.adapter.AccountDeleteListAdapter
import com.wpsdk.dfga.sdk.DfgaPlatform

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.HashMap

import kotlinx.android.synthetic.main.mail_account_delete_layout.*

class AccountDeleteAct : BaseActivity() {

    private lateinit var adapter: AccountDeleteListAdapter
    // Event parameters passed unchanged to each analytics upload on this screen; nothing is ever
    // put into it.
    private val map: Map<String, String> = HashMap()
    override fun getLayoutId(): Int {
        return R.layout.mail_account_delete_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        adapter =
            AccountDeleteListAdapter(
                mContext
            )
        // Rows are separated by a 1dp line in this colour; DensityUtil turns the 1dp into pixels
        // for the current screen.
        val colors = Color.parseColor("#F5F6FA")
        val dividerHeight = DensityUtil.dip2px(mContext, 1f)
        val itemDivider =
            AllPowerfulItemDivider(
                colors,
                dividerHeight,
                false,
                true
            )
        recyclerView.addItemDecoration(itemDivider)
        recyclerView.layoutManager =
            LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
    }

    override fun initView() {
        // A row's delete tap removes nothing directly; it always goes through the confirmation
        // dialog in doDeleteAccount first.
        adapter.onDeleteListener = (object :
            OnItemClickListener<Account> {
            override fun onItemClick(
                v: View,
                position: Int,
                model: Account
            ) {
                DfgaPlatform.getInstance()
                    .uploadEvent("mine_set_management_manage_delete_click", map, 1)
                doDeleteAccount(model)
            }

        })

        ivLeft.setOnClickListener {
            finish()
        }
        ll_add_container.setOnClickListener {
            //点击添加账号
            DfgaPlatform.getInstance()
                .uploadEvent("mine_set_management_manage_addwm_click", map, 1)
            // Opens login with this screen's route as the "path" extra, using a bottom-up slide
            // transition.
            ARouter.getInstance()
                .build("/user/loginActivity")
                .withString("path", "/mail/AccountDeleteAct")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(mContext)
        }
    }

    // Nothing is sent until the user confirms; cancel only closes the dialog, while confirm closes
    // it and then starts the logout request.
    private fun doDeleteAccount(model: Account) {
        CustomTipsDialog(this).apply {
            setTipsText("将会从此设备删除该邮箱，且清除本地数据")
            setCancelClickListener { dismiss() }
            setDeleteClickListener {
                dismiss()
                onDeleteAccount(model)
            }
            show()
        }
    }

    /**
     * 删除账号
     */
    private fun onDeleteAccount(model: Account) {
        showLoading()
        // The API service is built for the account being removed. The request runs on the io
        // scheduler, and results arrive on the main thread, where the adapter and views are
        // changed. The subscription is held in mCompositeSubscription.
        mCompositeSubscription.add(
            ApiClient.createApiService(model)
                .logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<BaseResult>() {
                    override fun onSuccess(result: BaseResult) {
                        hideLoading()
                        AccountStore.quitAccount(model)
                        showToast("帐号成功删除")
                        //删除之后，判断本地账号是否还有；
                        when (val accountSize = adapter.accountList.size) {
                            // With no rows in the adapter, login opens in a new task that clears
                            // the existing back stack.
                            0 -> {//如果处于删除状态，全部账号被删除；需要重新登录或者注册帐号
                                ARouter.getInstance()
                                    .build("/user/loginActivity")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .navigation(mContext)
                            }

                            1 -> {//如果是只剩下一个账号，删除之后需要重新登录；
                                adapter.accountList.remove(model)
                                ARouter.getInstance()
                                    .build("/user/loginActivity")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .navigation(mContext)
                                ActivityStack.finishActivity()
                            }

                            else -> {   //此时处于多账号阶段，如果删除某一个账号之后，应该跳转至第一个账号；保存在本地作为默认账号
                                // Example: with A, B and C listed and B deleted, accountSize is 3.
                                // B is removed, A's uid becomes the default account, and the skin
                                // is reapplied here. ChangeSkinEvent is posted for other
                                // subscribers, and the list redraws with A and C.
                                if (accountSize > 1) {
                                    adapter.accountList.remove(model)
                                    val first = adapter.accountList[0]
                                    AccountStore.setDefaultAccount(first.getUserInfo().uid)
                                    changeSkin()
                                    RxBus.get().post(ChangeSkinEvent())
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }

                    // On failure the account stays in AccountStore and in the list; only the
                    // loading indicator is cleared.
                    override fun onFailure(e: CustomException) {
                        hideLoading()
                    }
                })
        )
    }

    // Reapplying here keeps the status bar and back icon in step with the current skin each time
    // this screen returns to the foreground.
    override fun onResume() {
        super.onResume()
        changeSkin()
    }

    // Sets the status bar colours for this activity and tints the back arrow with the current
    // skin's black colour.
    private fun changeSkin() {
        ChangeSkinManager.getInstance().apply {
            setStatusColors(this@AccountDeleteAct)
            val currentSkinThemeBlackColor = currentSkinThemeBlackColor
            changeImageColor(currentSkinThemeBlackColor, ivLeft)
        }
    }
}
