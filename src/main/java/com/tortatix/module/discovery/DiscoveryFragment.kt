/*
 * Shows the discovery tab: rows that open other screens through ARouter routes and log a click
 * event, plus team-cooperation and calendar tip texts fetched from the server. initialize,
 * onHiddenChanged and the RxBus subscribers all lead to the same three refreshes: teamwork row
 * visibility, toolbar skin colours and getCount. getCount stores the task and approval counts in
 * fields that the teamwork click handler later forwards. It also posts a ChangeDiscoveryLabelEvent
 * so other listeners learn whether the label should show. helper must exist before the first
 * getCount, because the request reads its fids.
 */
package com.tortatix.module.discovery

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.ChangeAccountAndSkinEvent
import com.tortatix.lib.base.event.ChangeDiscoveryLabelEvent
import com.tortatix.lib.base.event.RefreshCountEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.DiscoveryStatusResult
import com.tortatix.lib.base.ui.BaseFragment
import com.tortatix.lib.base.util.MailUtil
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.discovery.teamwork.TeamWorkActivity
import com.tortatix.module.discovery.teamwork.help.TeamWorkMessageHelper
import com.wpsdk.dfga.sdk.DfgaPlatform
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class DiscoveryFragment : BaseFragment() {
    /**
     * Last task count from a successful getCount; it is reset to 0 when the default account has no
     * team, and is forwarded to TeamWorkActivity on click.
     */
    private var mTaskCount: Int = 0
    private var mApprovalCount: Int = 0
    private lateinit var helper: TeamWorkMessageHelper

    override fun getLayoutId(): Int {
        return R.layout.discovery_fragment_discovery
    }

    override fun initialize(view: View?) {
        // Created first because getCount reads helper.fidsParams, and reading a lateinit helper
        // before this line would throw.
        helper = TeamWorkMessageHelper()
        setListeners()
        getCount()
        judgeTeamWorkShow()
        changeSkin()
    }

    /**
     * Runs only when the default account has teamInfo. Otherwise nothing is requested, and counts
     * and labels are cleared.
     */
    private fun getCount() {
        if (AccountStore.getDefaultAccount() != null &&
                AccountStore.getDefaultAccount().teamInfo != null) {
            val parameter: MutableMap<String, Any> = LinkedHashMap()
            // Appending "" keeps the string form of the id, e.g. teamId 42 is sent as "42".
            parameter["teamId"] = AccountStore.getDefaultAccount().teamInfo.teamId.toString() + ""
            parameter["fids"] = helper.fidsParams
            // subscribeOn(io) runs the request off the main thread, and observeOn(main) makes
            // onSuccess run on the UI thread so it can touch views.
            mCompositeSubscription.add(ApiClient.getApiService().discoveryCount(RequestBodyUtil.getBody(parameter))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : ResultCallback<DiscoveryStatusResult>() {
                        override fun onSuccess(result: DiscoveryStatusResult?) {
                            // Nothing changes unless the result is ok and carries a var payload,
                            // so after a bad reply the earlier counts and tips stay on screen.
                            if (result != null && result.isOk && result.`var` != null) {
                                mTaskCount = result.`var`.taskCount
                                mApprovalCount = result.`var`.approvalCount
                                val ptips = result.`var`.teamCooperationTips
                                val ctips = result.`var`.calendarTips
                                view!!.findViewById<TextView>(R.id.tv_pending).text = ptips
                                view!!.findViewById<TextView>(R.id.tv_calendar).text = ctips
                                val event = ChangeDiscoveryLabelEvent()
                                // The label shows only for a non-empty team-cooperation tip: null
                                // or "" gives false, and calendar tips play no part.
                                event.isShow = !TextUtils.isEmpty(result.`var`.teamCooperationTips)
                                RxBus.get().post(event)
                            }
                        }

                        override fun onFailure(e: CustomException?) {

                        }
                    }))
        } else {
            mTaskCount = 0
            mApprovalCount = 0
            view!!.findViewById<TextView>(R.id.tv_pending).text = ""
            view!!.findViewById<TextView>(R.id.tv_calendar).text = ""
            val event = ChangeDiscoveryLabelEvent()
            event.isShow = false
            RxBus.get().post(event)
        }
    }

    /**
     * Attribute map passed to every click event upload below; this class never adds entries to it.
     */
    private val map: MutableMap<String, String> = HashMap()


    private fun setListeners() {
        // Opens the file center for the default account's uid, with from and requestCode both 0.
        view!!.findViewById<RelativeLayout>(R.id.ll_net_disc_layout).setOnClickListener {
            DfgaPlatform.getInstance().uploadEvent("discover_netdisk_click", map,1)
            ARouter.getInstance().build("/user/fileCenterActivity")
                    .withInt("from", 0)
                    .withString("uid", AccountStore.getDefaultAccount().userInfo.uid)
                    .withInt("requestCode", 0)
                    .navigation()
        }
        view!!.findViewById<RelativeLayout>(R.id.ll_contact_layout).setOnClickListener {
            ARouter.getInstance().build("/user/contactActivity").navigation()
            DfgaPlatform.getInstance().uploadEvent("discover_contacts_click", map,1)
        }
        view!!.findViewById<RelativeLayout>(R.id.ll_memo_layout).setOnClickListener {
            ARouter.getInstance().build("/mail/NoteListAct").navigation(mContext)
            DfgaPlatform.getInstance().uploadEvent("discover_88note_click", map,1)
        }
        view!!.findViewById<RelativeLayout>(R.id.ll_calendar_layout).setOnClickListener {
            ARouter.getInstance().build("/calendar/calendarActivity").navigation(mContext)
            DfgaPlatform.getInstance().uploadEvent("discover_88calendar_click", map,1)
        }
        // Forwards the counts cached by the last getCount. They are 0 before any successful reply,
        // or when the account has no team.
        view!!.findViewById<RelativeLayout>(R.id.ll_teamwork_layout).setOnClickListener {
            ARouter.getInstance().build("/discovery/teamWorkActivity")
                    .withInt(TeamWorkActivity.K_TASK_COUNT, mTaskCount)
                    .withInt(TeamWorkActivity.K_APPROVAL_COUNT, mApprovalCount)
                    .navigation()
            DfgaPlatform.getInstance().uploadEvent("discover_teamwork_click", map,1)
        }
        view!!.findViewById<RelativeLayout>(R.id.ll_resume_layout).setOnClickListener {
            ARouter.getInstance().build("/discovery/ResumeListActivity").navigation(mContext)
        }
    }

    /**
     * Reruns all three refreshes so that row visibility, colours and counts follow the new default
     * account.
     */
    @Subscribe
    fun changeAccountAndSkinEvent(event: ChangeAccountAndSkinEvent?) {
        judgeTeamWorkShow()
        changeSkin()
        getCount()
    }

    /**
     * Refetches counts only; visibility and skin stay as they are.
     */
    @Subscribe
    fun refreshCount(event: RefreshCountEvent) {
        getCount()
    }

    private fun judgeTeamWorkShow() {
        // The row is hidden when MailUtil.is111Email is true for the default account's email and
        // shown otherwise, so switching accounts can flip it either way.
        if (MailUtil.is111Email(AccountStore.getDefaultAccount().userInfo.email)) {
            view!!.findViewById<RelativeLayout>(R.id.ll_teamwork_layout).visibility = View.GONE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.ll_teamwork_layout).visibility = View.VISIBLE
        }
    }

    override fun onTabClick(fragment: BaseFragment?, tab: Int) {
    }

    /**
     * Refreshes only when the fragment becomes visible again; hiding it sends no request.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            changeSkin()
            judgeTeamWorkShow()
            getCount()
        }
    }

    /**
     * Reapplies only the skin; counts are refreshed by initialize, onHiddenChanged and the events.
     */
    override fun onResume() {
        super.onResume()
        changeSkin()
    }

    /**
     * Title text and the right icon take the theme black colour, and the background takes the
     * title bar colour. Both are read again on each call.
     */
    private fun changeSkin(){
        var color = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        view!!.findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(color)
        view!!.findViewById<CustomToolbar>(R.id.custom_toolbar).setRightImageColor(color)
        color = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        view!!.findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(color)
    }
}
