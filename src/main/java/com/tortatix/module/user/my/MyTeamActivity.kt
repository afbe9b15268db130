/*
 * Shows the signed-in user's team screen. On every resume it reapplies the skin colors to the
 * toolbar and requests team info on an IO thread, with the result delivered on the main thread. A
 * successful response is stored in teamBean. refreshView then fills the name, number, manager
 * arrow and authorization label from it, and switchView chooses between the team layout and the
 * create-team layout. The click handlers set in initView read teamBean and the cached id and name
 * at click time, so they act on the latest response. A name edited in the rename screen comes back
 * through onActivityResult and only updates the shown text.
 */
package com.tortatix.module.user.my

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.ContactActivity
import com.tortatix.module.user.contact.InviteActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * * 文件描述：我的团队
 */
class MyTeamActivity : BaseActivity() {

    /**
     * Copied from teamBean in refreshView and passed to the rename screen with the cached name, so
     * it edits the current team.
     */
    private var mTeamId = 0
    private var mTeamName = ""
    /**
     * Latest team returned by the server; it stays null until the first successful response, so
     * the name row ignores clicks before then.
     */
    private var teamBean: TeamInfoResult.TeamBean? = null

    override fun getLayoutId(): Int {
        return R.layout.user_activity_my_team
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        setListeners()
        findViewById<TextView>(R.id.tv_create).isEnabled = true
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume keeps the screen in line with the server after returning from
        // any screen opened here.
        getTeamInfo()
        changeSkin()
    }

    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)
        val themeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(themeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(themeBlackColor)

        val layoutBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(layoutBackgroundColor)
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_create).setOnClickListener {
            CreateTeamActivity.launch(this, AccountStore.getDefaultAccount()?.userInfo?.uid!!)
        }
        findViewById<RelativeLayout>(R.id.rl_team_name).setOnClickListener {
            // Only role 1 may rename; for other roles, or before team info arrives, the click does
            // nothing. The result returns to onActivityResult under REQ_CODE_EDIT_NAME.
            if (null != teamBean && teamBean?.role == 1) {
                ARouter.getInstance().build("/user/createTeamNameActivity")
                    .withString(CreateTeamNameActivity.K_TEAM_NAME, mTeamName)
                    .withInt(CreateTeamNameActivity.K_TEAM_ID, mTeamId)
                    .withTransition(
                        R.anim.from_bottom_to_top,
                        R.anim.bottom_silent
                    )
                    .navigation(this, REQ_CODE_EDIT_NAME)
            }
        }
        // Both help-style rows open the shared web view screen, passing a fixed companion URL
        // under the k_url key.
        findViewById<RelativeLayout>(R.id.rl_team_certification).setOnClickListener {
            ARouter.getInstance().build("/common/baseWebViewActivity")
                .withString("k_url", Companion.teamAuthenticatedUrl).navigation()
        }
        findViewById<RelativeLayout>(R.id.rl_help).setOnClickListener {
            ARouter.getInstance().build("/common/baseWebViewActivity")
                .withString("k_url", Companion.helpDocumentUrl).navigation()
        }
        findViewById<RelativeLayout>(R.id.rl_invite).setOnClickListener {
            InviteActivity.launch(this, AccountStore.getDefaultAccount()?.userInfo?.uid!!)
        }
        findViewById<RelativeLayout>(R.id.rl_contact).setOnClickListener {
            ARouter.getInstance().build("/user/contactActivity")
                .withBoolean(ContactActivity.getK_DEFAULT_TEAM_CONTACT(), true).navigation()
        }
        findViewById<RelativeLayout>(R.id.rl_manage).setOnClickListener {
            ARouter.getInstance().build("/user/teamManagerActivity").navigation()
        }
    }


    private fun refreshView() {
        if (null == teamBean) return
        // teamId is cached for the rename request, and a null name becomes an empty string so the
        // editor always receives a string.
        mTeamId = teamBean?.teamId!!
        mTeamName = teamBean?.teamName ?: ""
        findViewById<TextView>(R.id.tv_team_name).text = teamBean?.teamName
        findViewById<TextView>(R.id.tv_number).text = teamBean?.teamIdStr
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the arrow
        // shows.
        if (teamBean!!.role == 1) {
            findViewById<ImageView>(R.id.iv_manager_arrow).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_manager_arrow).visibility = View.INVISIBLE
        }
        //认证状态1:未认证;2:通过;3:审核中;4:拒绝
        findViewById<LinearLayout>(R.id.ll_auth_label).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_auth_icon).visibility = View.VISIBLE
        // authStatus selects text, color, icon and background together; a value outside 1 to 4
        // leaves these views as they were, still made visible above.
        when (teamBean!!.authStatus) {
            1 -> {
                findViewById<TextView>(R.id.tv_team_auth).text = "未认证"
                findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_no_auth))
                findViewById<ImageView>(R.id.iv_auth_icon).setImageResource(R.drawable.ic_my_team_not_auth)
                findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_no)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_team_auth).text = "已认证"
                findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_is_pass))
                findViewById<ImageView>(R.id.iv_auth_icon).setImageResource(R.drawable.ic_my_team_verified)
                findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_pass)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_team_auth).text = "审核中"
                findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_is_verify))
                findViewById<ImageView>(R.id.iv_auth_icon).setImageResource(R.drawable.ic_my_team_is_verify)
                findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_verify)
            }
            4 -> {
                findViewById<TextView>(R.id.tv_team_auth).text = "认证失败"
                findViewById<TextView>(R.id.tv_team_auth).setTextColor(resources.getColor(R.color.label_no_auth))
                findViewById<ImageView>(R.id.iv_auth_icon).setImageResource(R.drawable.ic_my_team_not_auth)
                findViewById<LinearLayout>(R.id.ll_auth_label).background = getDrawable(R.drawable.shape_auth_no)
            }
        }
    }

    private fun switchView() {
        // A team counts as present only when teamId is above zero, so a response with teamId 0
        // shows the create layout even though refreshView already filled the team views.
        if (null != teamBean && teamBean?.teamId!! > 0) {
            //有团队
            findViewById<LinearLayout>(R.id.my_team_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.create_layout).visibility = View.GONE
        } else {
            //无团队
            findViewById<LinearLayout>(R.id.my_team_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.create_layout).visibility = View.VISIBLE
        }
    }

    private fun getTeamInfo() {
        // The request runs on the io scheduler and the callbacks run on the main thread, so the
        // view updates below are made on the UI thread.
        val disposable = ApiClient.getApiService().teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<TeamInfoResult>() {
                // On failure the previous teamBean and views stay unchanged.
                override fun onFailure(e: CustomException) {
                    hideLoading()
                }

                override fun onSuccess(t: TeamInfoResult?) {
                    hideLoading()
                    // A null or not-ok response also leaves the screen as it was.
                    if (null != t && t.isOk) {
                        teamBean = t.`var`
                        refreshView()
                        switchView()
                    }
                }
            })
        // Kept in mCompositeSubscription along with the activity's other subscriptions.
        mCompositeSubscription.add(disposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the shown text changes; mTeamName keeps the old value until the reload in the
        // following onResume replaces teamBean.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_EDIT_NAME) {
            if (data != null) {
                val teamName = data.getStringExtra("input_value")
                findViewById<TextView>(R.id.tv_team_name).text = teamName
            }
        }
    }

    companion object {

        /**
         * Request code matched in onActivityResult to recognize results from the rename screen.
         */
        const val REQ_CODE_EDIT_NAME = 800

        //团队认证地址
        const val teamAuthenticatedUrl = "https://m.mail-one.example/help/10021000068.html?nohd#no--hd"

        //帮助文档地址
        const val helpDocumentUrl = "https://m.mail-one.example/help/?t=21&nohd#no--hd"

        /**
         * Starts the screen with no extras; with a null context nothing is started.
         */
        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context, MyTeamActivity::class.java)

            context?.startActivity(intent)
        }
    }

}
