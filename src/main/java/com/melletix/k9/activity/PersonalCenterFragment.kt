/*
 * Shows the signed-in user's name, email and avatar, and turns taps on the menu rows into launches
 * of other screens. getInfo fetches the profile on every onResume and whenever refreshInfo
 * receives a RefreshInfoEvent. A successful reply is cached in mUserInfo and then drawn by
 * refreshView. setUserVisibleHint reuses that cache to redraw the avatar when the fragment becomes
 * visible, so it draws nothing before the first successful fetch. setListeners runs from
 * initialize and, like every view lookup here, goes through requireView, so it needs the content
 * view to exist already.
 */
package com.melletix.k9.activity

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.example.baselib.store.UserInfoStore
import com.example.baselib.widget.AvatarView
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.UserInfo
import com.melletix.k9.mail.store.http.UserInfoResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.base.BaseFragment
import com.melletix.k9.ui.contacts.MultiAccountActivity
import com.melletix.k9.ui.contacts.MyTeamActivity
import com.melletix.k9.ui.event.RefreshInfoEvent
import com.melletix.k9.ui.filecenter.FileCenterActivity
import com.melletix.k9.ui.settings.SettingsActivity
import com.melletix.k9.ui.settings.account.ProfileActivity
import com.melletix.k9.util.AvatarViewHelper
import com.hwangjr.rxbus.annotation.Subscribe

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class PersonalCenterFragment : BaseFragment() {
    /**
     * Last successful profile reply. It stays null until getInfo first succeeds, which keeps
     * setUserVisibleHint from drawing.
     */
    private var mUserInfo: UserInfo? = null

    override val contentViewLayoutId: Int
        get() = R.layout.fragment_mine

    override fun initialize() {
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        getInfo()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // setUserVisibleHint can be called before the view exists, and requireView would throw
        // then, hence the view check.
        if (isVisibleToUser && mUserInfo != null && view != null) {
            // Uses the same avatar builder chain as refreshView, so the avatar drawn on becoming
            // visible matches the one drawn after a fetch.
            AvatarViewHelper.with(activity).level(4).networkIconFromEmail(mUserInfo?.email).removeCacheWithKey(true)
                    .nameAndEmail(mUserInfo?.name, mUserInfo?.email).defaultIcon(R.drawable.ic_default_avatar)
                    .into<AvatarView>(requireView().findViewById<AvatarView>(R.id.avatarView)!!)
        }

        super.setUserVisibleHint(isVisibleToUser)
    }

    private fun setListeners() {
        // Each row only opens another screen and passes no user data; the file center is opened
        // with two zero arguments.
        requireView().findViewById<LinearLayout>(R.id.ll_profile_layout)!!.setOnClickListener {
            ProfileActivity.launch(activity)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_my_team_layout)!!.setOnClickListener {
            MyTeamActivity.launch(activity)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_my_account_layout)!!.setOnClickListener {
            MultiAccountActivity.launch(activity)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_my_filecenter_layout)!!.setOnClickListener {
            FileCenterActivity.launch(activity, 0, 0)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_my_settings_layout)!!.setOnClickListener {
            SettingsActivity.launch(activity)
        }
    }

    private fun refreshView(userInfo: UserInfo) {
        if (TextUtils.isEmpty(userInfo.name)) {
            requireView().findViewById<TextView>(R.id.tv_name)!!.text = userInfo.email.orEmpty().substringBefore('@')
        } else {
            requireView().findViewById<TextView>(R.id.tv_name)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_name)!!.text = userInfo.name
        }
        // An empty email hides the row completely instead of leaving a blank line.
        if (TextUtils.isEmpty(userInfo.email)) {
            requireView().findViewById<TextView>(R.id.tv_mail)!!.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_mail)!!.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_mail)!!.text = userInfo.email
        }

        AvatarViewHelper.with(activity).level(4).networkIconFromEmail(userInfo.email).removeCacheWithKey(true)
                .nameAndEmail(userInfo.name, userInfo.email).defaultIcon(R.drawable.ic_default_avatar)
                .into<AvatarView>(requireView().findViewById<AvatarView>(R.id.avatarView)!!)
        // Stores the name, even an empty one, in UserInfoStore after the views are updated.
        UserInfoStore.setUserFullName(userInfo.name)
    }

    /**
     * RxBus subscriber. The event's contents are ignored, and any RefreshInfoEvent just triggers a
     * fresh fetch.
     */
    @Subscribe
    fun refreshInfo(refreshInfoEvent: RefreshInfoEvent) {
        getInfo()
    }

    private fun getInfo() {
        // An empty map, so the request body carries no parameters.
        val map = HashMap<String, Any>()
        // The request runs on the io scheduler and the reply is observed on the main thread, so
        // refreshView can touch views. The subscription is kept in disposables. A reply that is
        // not ok is ignored silently; only a thrown error shows the network-error toast.
        disposables.add(
                ApiClient.getApiService().getInfo(RequestBodyUtil.getBody(map)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(Consumer<UserInfoResult> { result ->
                    if (result.isOk) {
                        // Cached before rendering so setUserVisibleHint can redraw from it later.
                        mUserInfo = result.`var`
                        refreshView(result.`var`!!)
                    }
                }, Consumer { throwable ->
                    Toast.makeText(activity, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
                }))
    }
}
