/*
 * Drives the "mine" tab, which shows the signed-in user's name, mailbox and avatar and links to
 * profile, team, settings and feedback screens. Most of the state comes from `AccountStore`'s
 * default account. `onResume` first draws from the cached user info and then calls `getInfo`,
 * which fetches fresh info from the server and redraws through `refreshView`. Account or skin
 * change events and refresh events re-run parts of the same path. The team entry is shown or
 * hidden by `showMyTeamView`, which only runs on resume and when the fragment is unhidden.
 */
package com.tortatix.module.user.my

import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.ChangeAccountAndSkinEvent
import com.tortatix.lib.base.event.RefreshInfoEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.UserInfoBean
import com.tortatix.lib.base.model.user.UserInfoResult
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.util.MailUtil
import com.tortatix.module.user.R
import com.wpsdk.dfga.sdk.DfgaPlatform

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_fragment_mine.*

class MineFragment : BaseFragment() {
    // Re-read from `AccountStore` on resume, in `initView` and on account change, so it tracks
    // whichever account is currently the default.
    private var mAccount: Account? = null
    private var mUserInfo: UserInfoBean? = null

    // An empty map sent as the parameters of every analytics click event below.
    private val map = hashMapOf<String, String>()

    override fun getLayoutId(): Int = R.layout.user_fragment_mine

    override fun initialize(view: View) {
        setListeners()
        initView()
    }

    // The crown icon appears only for account type 1 or 2; a null account or user info falls into
    // the `INVISIBLE` branch, which keeps the icon's layout space.
    fun initView() {
        mAccount = AccountStore.getDefaultAccount()
        val type = mAccount?.userInfo?.type
        if (type == 1 || type == 2) {
            ivCrown.visibility = View.VISIBLE
        } else {
            ivCrown.visibility = View.INVISIBLE
        }
    }

    private fun showMyTeamView() {
        val email = mAccount?.userInfo?.getEmail()
        // The team entry is removed from the layout (GONE) when `is111Email` accepts the email;
        // any other address, including null, leaves it visible.
        if (MailUtil.is111Email(email)) {
            ll_my_team_layout.visibility = View.GONE
        } else {
            ll_my_team_layout.visibility = View.VISIBLE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Fragments switched with show/hide do not get `onResume`, so the team entry is re-checked
        // here when the tab becomes visible again.
        if (!hidden) showMyTeamView()
    }

    @Subscribe
    fun changeAccountAndSkinEvent(event: ChangeAccountAndSkinEvent) {
        mAccount = AccountStore.getDefaultAccount()
        changeSkin()
        getInfo()
        initView()
    }

    override fun onResume() {
        super.onResume()
        mAccount = AccountStore.getDefaultAccount()
        // The `!!` throws when no default account exists. The cached info is drawn right away, and
        // `getInfo` below replaces it once the server answers.
        val userInfo = AccountStore.getDefaultAccount()!!.userInfo
        refreshView(userInfo)
        getInfo()
        changeSkin()
        showMyTeamView()
    }

    private fun changeSkin() {
        val skinThemeMediumGrayColor =
            ChangeSkinManager.getInstance().currentSkinThemeMediumGrayColor
        ChangeSkinManager.getInstance().changeImageColor(skinThemeMediumGrayColor, iv_arrow)
    }

    private fun setListeners() {
        ll_person_info.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_top_top_click", map, 1)
            ARouter.getInstance().build("/user/profileActivity").navigation()
        }
        ll_my_team_layout.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_myteam_click", map, 1)
            ARouter.getInstance().build("/user/myTeamActivity").navigation()
        }
        ll_my_settings_layout.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_set_click", map, 1)
            ARouter.getInstance().build("/user/settingActivity").navigation()
        }
        ll_my_feedback_layout.setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("mine_complain_click", map, 1)
            feedBackByEmail()
        }

    }

    private fun feedBackByEmail() {
        ARouter.getInstance()
            .build("/mail/composeMessageActivity")
            .withString("msg_action", "msg_feedback")
            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
            .navigation(mContext)
    }

    private fun refreshView(userInfo: UserInfoBean) {
        if (TextUtils.isEmpty(userInfo.fullName)) {
            if (TextUtils.isEmpty(userInfo.email)) {
                tv_name.text = userInfo.mobile
            } else {
                tv_name.text = userInfo.email.substringBefore('@')
            }
        } else {
            tv_name.visibility = View.VISIBLE
            tv_name.text = userInfo.fullName
        }
        // Note that the name logic reads the `email` property while this check reads `getEmail()`.
        // The mail line is hidden when `getEmail()` is empty.
        if (TextUtils.isEmpty(userInfo.getEmail())) {
            tv_mail.visibility = View.GONE
        } else {
            tv_mail.visibility = View.VISIBLE
            tv_mail.text = userInfo.getEmail()
        }
        // The avatar is loaded from the network by uid with its cache entry dropped, so a changed
        // avatar shows up. The builder is also given the name and email, with a default drawable.
        AvatarViewHelper.with(activity)
            .level(4)
            .networkIconFromUid(userInfo.uid)
            .removeCacheWithKey(true)
            .nameAndEmail(userInfo.fullName, userInfo.getEmail())
            .defaultIcon(R.drawable.ic_default_avatar)
            .into(avatarView)
    }

    @Subscribe
    fun refreshInfo(refreshInfoEvent: RefreshInfoEvent): Unit {
        getInfo()
    }

    // The local `map` shadows the analytics field and is sent as an empty request body. The
    // request always uses the current default account.
    private fun getInfo() {
        val map = hashMapOf<String, Any>()
        mCompositeSubscription.add(
            ApiClient.createApiService(AccountStore.getDefaultAccount())
                .getInfo(
                    RequestBodyUtil.getBody(
                        map
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<UserInfoResult>() {
                    override fun onSuccess(t: UserInfoResult?) {
                        // A null result or one that is not OK leaves the screen as it is; failures
                        // also change nothing.
                        if (t != null && t.isOk) {
                            mUserInfo = t.`var`
                            refreshView(t.`var`)
                        }
                    }

                    override fun onFailure(e: CustomException?) {

                    }
                })
        )
    }
}
