/*
 * Shows the screen after a team is created, with the team name put into the success label and an
 * invite button. `launch` packs the team name and a uid into the intent. `initData` picks the
 * account from that uid or, failing that, from the default account. `initView` then fills in the
 * label, wires the invite button and requests the team info with the account that `initData`
 * chose.
 */
package com.tortatix.module.user.my

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.InviteActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_activity_create_team_success.*

class CreateTeamSuccessActivity : BaseActivity() {
    // Owner uid for this screen; it is also passed on to `InviteActivity` when the invite button
    // is pressed.
    private var mUid: String = ""
    private var mAccount: Account?  = null
    // Filled from the intent in `initView`; it becomes an empty string when the extra is missing,
    // so the label then loses its placeholder with nothing in its place.
    private var teamName: String= ""


    companion object {
        private const val TEAM_NAME = "teamName"

        @JvmStatic
        fun launch(context: Context?, name: String?, uid: String) {
            val intent = Intent(context, CreateTeamSuccessActivity::class.java)
            intent.putExtra(TEAM_NAME, name)
            intent.putExtra("uid", uid)
            context?.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val skinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        custom_toolbar.setLeftImageColor(skinThemeBlackColor)
        val skinThemeWhiteColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(skinThemeWhiteColor)
    }

    // A uid extra that is missing or empty leaves `mUid` blank, which triggers the default-account
    // fallback below.
    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra("uid")) {
            if (!TextUtils.isEmpty(intent.getStringExtra("uid"))) {
                mUid = intent.getStringExtra("uid") ?: ""
                mAccount = AccountStore.getAccountByUid(mUid)
            }
        }
        if (TextUtils.isEmpty(mUid)) {
            // The `!!` throws when there is no default account, so this screen requires someone to
            // be signed in whenever no uid is passed.
            mUid = AccountStore.getDefaultAccount()!!.userInfo.uid
            mAccount = AccountStore.getDefaultAccount()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_create_team_success
    }

    override fun initView() {
        tv_invite.isEnabled = true
        teamName = intent?.getStringExtra(TEAM_NAME) ?: ""
        // The label text carries a "###" placeholder for the team name
        tv_success_label.text = tv_success_label.text.toString().replace("###", "$teamName")
        setListeners()
        getTeamInfo()
    }

    private fun setListeners() {
        tv_invite.setOnClickListener {
            InviteActivity.launch(this, mUid)
        }
    }

    private fun getTeamInfo() {
        // The request runs on the IO scheduler and its callbacks come back on the main thread;
        // adding it to `mCompositeSubscription` ties the subscription to the activity's container.
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<TeamInfoResult>(){
                override fun onSuccess(t: TeamInfoResult?) {
                }

                override fun onFailure(e: CustomException?) {
                }

            })
        )
    }
}
