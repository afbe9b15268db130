/*
 * Lists the user's accounts and their POP accounts in one list, where the user can switch the
 * default account, open or add accounts, and delete the current account. The adapter's callbacks
 * send each row click to its handler, and onResume reloads the list through AccountPresenter
 * whenever the screen comes back from the add, detail or delete screens. Switching and deleting
 * both change the default account in AccountStore, reload the adapter from AccountConfig and
 * reapply the skin. Deleting runs in this order: confirmation dialog, logout of the removed
 * account, local removal, then either the first remaining online account or a fresh login task.
 */
package com.tortatix.module.mail.accounts

import android.content.Intent
import com.tortatix.lib.base.listener.OnItemClickListener
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.badge.BadgeClient
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.cache.WMKV
import com.tortatix.lib.base.config.AccountConfig
import com.tortatix.lib.base.dialog.CustomSimpleDialog
import com.tortatix.lib.base.event.ChangeSkinEvent
import com.tortatix.lib.base.event.ClosePageEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ActivityStack
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.POPAccountResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.service.SendMailService
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.mail.R
import com.tortatix.module.mail.accounts.adapter.AccountManageListAdapter
import com.tortatix.module.mail.accounts.helper.AccountPresenter
import com.wpsdk.dfga.sdk.DfgaPlatform

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.HashMap

class AccountManageAct : BaseActivity() {

    /**
     * Nothing is put into this map in this class, so every analytics event here is sent with an
     * empty parameter map.
     */
    private val map: MutableMap<String, String> = HashMap()

    private lateinit var mAdapter: AccountManageListAdapter

    private lateinit var accountPresenter: AccountPresenter

    override fun getLayoutId(): Int {
        return R.layout.mail_act_account_manage_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Starts with no data; setAccountList fills it later, from getPOPAccounts or from the
        // switch and delete paths.
        mAdapter = AccountManageListAdapter(null)
        // The presenter gets this activity's mCompositeSubscription, so its requests are added to
        // the same subscription container as the logout call.
        accountPresenter = AccountPresenter(mCompositeSubscription)
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tvManage).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_management_manage_click", map, 1)
            ARouter.getInstance().build("/mail/AccountDeleteAct").navigation(mContext)
        }

        // Adding a POP account and adding a full account open the same selection screen with the
        // same slide-up transition; only the analytics event name differs.
        mAdapter.onAddPopAccountClickListener = OnItemClickListener { view, position, account ->
            DfgaPlatform.getInstance().uploadEvent("mine_set_management_addother_click", map, 1)
            ARouter.getInstance().build("/mail/selectAccountListAct")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(mContext)
        }

        // The clicked row's account is ignored: the dialog and the deletion always target the
        // current default account.
        mAdapter.onLogoutClickListener = OnItemClickListener { view, position, account ->
            showDeleteConfirmDialog()
        }

        // The default is set first, so the account lookup and the list reload below work on the
        // account that was just chosen.
        mAdapter.onTortatixAccountListener = OnItemClickListener { view, position, account ->
            AccountStore.setDefaultAccount(account?.uid)

            // Other pages get the skin change through RxBus, but this screen recolors its own
            // status bar and back arrow directly.
            RxBus.get().post(ChangeSkinEvent(false))
            changeSkin()

            val dstWMAccount = AccountStore.getAccountByUid(account.uid)

            // The adapter then shows the list AccountConfig keeps for the new default's email,
            // which replaces the POP list loaded in onResume until the next resume.
            val accountList = AccountConfig.getInstance().getAccountList(dstWMAccount?.userInfo?.email)
            mAdapter.setAccountList(accountList)
            mAdapter.notifyDataSetChanged()

            showToast("帐号切换成功")
        }

        mAdapter.onPopAccountItemClickListener = OnItemClickListener { view, position, account ->
            ARouter.getInstance().build("/mail/AccountDetailAct")
                .withSerializable("pop_account_info", account)
                .withBoolean("pop_account_modify", true)
                .navigation(mContext)
        }

        mAdapter.onAddTortaTixAccountListener = OnItemClickListener { view, position, account ->
            DfgaPlatform.getInstance().uploadEvent("mine_set_management_addwm_click", map, 1)
            ARouter.getInstance().build("/mail/selectAccountListAct")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(mContext)
        }
    }

    /**
     * 显示删除提示框
     */
    private fun showDeleteConfirmDialog() {
        // The email shown here comes from the default account at the time the dialog opens;
        // deleteCurrentAccount reads the default again when the user confirms.
        val currentAccount = AccountStore.getDefaultAccount()
        val dialog = CustomSimpleDialog(this)
        dialog.setTitle("删除提示")
            .setMessage("确定要删除帐号【" + currentAccount.userInfo.getEmail() + "】吗？")
            .setNegtive(getString(R.string.cancel_action))
            .setPositive(getString(R.string.okay_action))
            .setOnClickBottomListener(object : CustomSimpleDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    // The deletion runs before the dialog is dismissed; if it leads to the login
                    // screen, this activity is finished as well.
                    deleteCurrentAccount()
                    dialog.dismiss()
                }

                override fun onNegtiveClick() {
                    dialog.dismiss()
                }
            }).show()
    }

    /**
     * 删除当前帐号并切换到其他在线帐号，没有则回到登录页
     */
    private fun deleteCurrentAccount() {
        val currentAccount = AccountStore.getDefaultAccount()
        // If there is no default account, confirming does nothing.
        currentAccount?.let { account ->
            // logout gets the removed account itself, so analytics, the server logout and
            // pushDevice act on it and not on the next default. It runs before quitAccount, which
            // drops the account's session, so the server logout still carries that session.
            logout(account)
            AccountStore.quitAccount(account, true)

            showToast("帐号删除成功")

            // The list is read after removal; its first entry becomes the new default, and a null
            // or empty list means the app returns to login.
            val accountList: MutableList<Account>? = AccountStore.getOnlineAccountList()
            if (accountList != null && accountList.size > 0) {
                val bindWMAccount = accountList[0]

                AccountStore.setDefaultAccount(bindWMAccount?.userInfo?.uid)

                val accountListStr = AccountConfig.getInstance().getAccountList(bindWMAccount?.userInfo?.email)
                mAdapter.setAccountList(accountListStr)
                mAdapter.notifyDataSetChanged()

                RxBus.get().post(ChangeSkinEvent())
                changeSkin()
            } else {
                // CLEAR_TASK together with NEW_TASK starts login in a new task and clears the
                // activities already on the back stack.
                ARouter.getInstance()
                    .build("/user/loginActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(mContext)
                // Pages that subscribe to ClosePageEvent receive it after the login screen has
                // been launched.
                RxBus.get().post(ClosePageEvent())
                ActivityStack.finishActivity()
            }
        }
    }

    /**
     * Clears the account's analytics session, the floating window and the launcher badge, then
     * logs out on the server and reports the device, always using the account that was passed in.
     */
    private fun logout(wmAccount: Account?) {
        DfgaPlatform.getInstance().logout(wmAccount?.userInfo?.uid)
        clearFloatWindow()

        // The badge count is reset to 0 and is not restored for the next account here.
        BadgeClient.setBadgeCount(mContext, AccountManageAct::class.java, 0)

        // The server logout runs on io and reports on the main thread; its outcome changes
        // nothing, because the account is removed locally right after. The client takes the
        // session cookie when it is built here. The subscription belongs to mCompositeSubscription.
        mCompositeSubscription.add(ApiClient.createApiService(wmAccount)
            .logout()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<BaseResult>() {
                override fun onSuccess(result: BaseResult) {

                }

                override fun onFailure(e: CustomException) {

                }
            })
        )

        mCommonPresenter.pushDevice(wmAccount, 3)
    }

    /**
     * Sends the "action_clear_window" action to SendMailService; startService starts the service
     * if needed and delivers the intent to it.
     */
    private fun clearFloatWindow() {
        val floatIntent = Intent(this@AccountManageAct, SendMailService::class.java)
        floatIntent.action = "action_clear_window"
        startService(floatIntent)
    }

    /**
     * 清除数据
     */
    private fun clearData() {
        AccountStore.quitAccount()
        WMKV.removeValueForKey("key_user_online")
        WMKV.removeValueForKey("key_team_available")
        WMKV.removeValueForKey("key_team_id")
        WMKV.removeValueForKey("kv_user_name")
        WMKV.removeValueForKey("kv_user_mobile")
        WMKV.removeValueForKey("kv_user_uid")
        WMKV.removeValueForKey("kv_user_signature")
        WMKV.removeValueForKey("kv_account_settings")
        WMKV.removeValueForKey("ssid")
        WMKV.removeValueForKey("Coremail.sid")
        WMKV.removeValueForKey("Coremail")
        WMKV.removeValueForKey("key_account_type")
    }

    /**
     * Reloading on every resume picks up accounts added or changed on the screens this one opens.
     */
    override fun onResume() {
        super.onResume()
        getPOPAccounts()
        changeSkin()
    }

    /**
     * 更改皮肤
     */
    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)
        findViewById<ImageView>(R.id.ivLeft).setColorFilter(ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor())
    }

    /**
     * 获取POP帐号
     */
    private fun getPOPAccounts() {
        // On success the adapter's list is replaced by result.var, or set to null if the result is
        // null; on failure the current list stays unchanged.
        accountPresenter.getPOPAccounts(object : OnNetResultListener<POPAccountResult> {
            override fun onSuccess(result: POPAccountResult?) {
                super.onSuccess(result)
                mAdapter.setAccountList(result?.`var`)
                mAdapter.notifyDataSetChanged()
            }

            override fun onFailure(e: CustomException) {
                super.onFailure(e)
            }
        })
    }
}
