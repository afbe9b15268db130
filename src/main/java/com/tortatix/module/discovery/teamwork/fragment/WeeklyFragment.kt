/*
 * Hosts one CommonWeeklyFragment in a pager, passes the team-work operate calls down to it, and
 * sends selection counts and manager-mode changes up to TeamWorkActivity. initialize reads the
 * "show" and "push_uid" arguments that newInstance writes. It then builds the one-page adapter,
 * hides the tab strip, and wires the manage button and the search hint. Entering manager mode
 * switches the list and the activity and hides the search row here; revokeTitle brings the row
 * back and clears the activity's mode. Every forwarded call goes through currentFragment, so
 * initialize must have filled fragmentList first.
 */
package com.tortatix.module.discovery.teamwork.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.tablayout.CommonTabLayout
import com.tortatix.lib.base.event.HandlerActivityResultEvent
import com.tortatix.lib.base.event.TeamWorkManagerActionEvent
import com.tortatix.lib.base.model.common.PushMsg
import com.tortatix.lib.base.widget.CustomViewPager
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.teamwork.TeamWorkActivity
import com.tortatix.module.discovery.teamwork.adapter.CommonFragmentPageAdapter
import com.tortatix.module.discovery.teamwork.listener.CommonTeamWorkOperateListener

/**
 * The weekly-report page of team work: one list of all the team's report mails (a
 * CommonWeeklyFragment), with the search entry and the manage button above it. The calls of
 * TeamWorkActivity go on to that list.
 */
class WeeklyFragment : CommonTeamWorkFragment(), CommonTeamWorkOperateListener {

    /**
     * Holds exactly one page after initialize; currentFragment reads index 0, so a forwarded call
     * made before initialize throws IndexOutOfBoundsException.
     */
    private val fragmentList = arrayListOf<androidx.fragment.app.Fragment>()
    private var mWeeklyShowLoading = false
    /**
     * Stays empty when the argument is missing or null; it goes to the list and, as "uid", to the
     * search screen.
     */
    private var mPushUid = ""

    override fun getChildLayoutId(): Int {
        return R.layout.discovery_fragment_approve
    }

    override fun getLayoutId(): Int {
        return R.layout.discovery_fragment_approve
    }

    override fun initialize(view: View?) {
        // The keys match those newInstance writes; a fragment built without arguments keeps
        // loading off and an empty uid.
        if (arguments != null) {
            mWeeklyShowLoading = requireArguments().getBoolean("show", false)
            mPushUid = requireArguments().getString("push_uid") ?: ""
        }
        fragmentList.add(CommonWeeklyFragment.newInstance(0, mWeeklyShowLoading, mPushUid))
        requireView().findViewById<CustomViewPager>(R.id.view_pager).adapter =
            CommonFragmentPageAdapter(arrayListOf("全部"), childFragmentManager, fragmentList)
        // A single list needs no tabs.
        requireView().findViewById<CommonTabLayout>(R.id.tab_layout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_search_hint).text = "搜索周报邮件"

        // The manage click first closes any open dialog of the list, then shows a toast instead
        // when the list has no mails, so manager mode never starts on an empty list.
        requireView().findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            hideDialogEvent()
            if (currentFragment.getTotalCount() <= 0) {
                showToast("您没有可管理的邮件")
                return@setOnClickListener
            }
            changeManagerMode(true)
        }
        requireView().findViewById<TextView>(R.id.tv_search_hint).setOnClickListener {
            // Opens the search screen with from_page 3, the push uid and the activity's current
            // push message, which may be null.
            ARouter.getInstance()
                .build("/discovery/TeamWorkSearchMessageActivity")
                .withInt("from_page", 3)
                .withString("uid", mPushUid)
                .withSerializable("push_msg", pushMsg)
                .navigation(mContext)
        }
    }

    /**
     * Leaves manager mode here and tells the activity; the list has left it already.
     */
    fun revokeTitle() {
        requireView().findViewById<LinearLayout>(R.id.ll_search_root).visibility = View.VISIBLE
        (activity as TeamWorkActivity).changeManagerMode(false)
    }

    val pushMsg: PushMsg?
        get() = (activity as TeamWorkActivity).pushMsg

    /**
     * The list switches first. Entering the mode also tells the activity, but leaving only shows
     * the search row again; revokeTitle is the call here that sends false to the activity.
     */
    override fun changeManagerMode(mode: Boolean) {
        currentFragment.changeManagerMode(mode)
        if (mode) {
            (activity as TeamWorkActivity).changeManagerMode(true)
            requireView().findViewById<LinearLayout>(R.id.ll_search_root).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_search_root).visibility = View.VISIBLE
        }
    }

    fun handlerSelectedCompletedCount(selectCount: Int, totalCount: Int) {
        (activity as TeamWorkActivity).handlerSelectedCompletedCount(selectCount, totalCount)
    }

    fun dispatchSelectMailData(selectMailCount: Int, isManagerMode: Boolean) {
        (activity as TeamWorkActivity).dispatchSelectMailData(selectMailCount, isManagerMode)
    }

    override fun getSelectCount(): Int {
        return currentFragment.getSelectCount()
    }

    override fun getTotalCount(): Int {
        return currentFragment.getTotalCount()
    }

    override fun refreshListAdapter() {
        currentFragment.refreshListAdapter()
    }

    override fun setAllSelected(selected: Boolean) {
        currentFragment.setAllSelected(selected)
    }

    override fun getSelectedIds(): HashSet<String> {
        return currentFragment.getSelectedIds()
    }

    override fun removeByIds(selectedIds: HashSet<String>) {
        currentFragment.removeByIds(selectedIds)
    }

    override fun teamWorkManagerActionChanged(event: TeamWorkManagerActionEvent) {
        currentFragment.teamWorkManagerActionChanged(event)
    }

    override fun hideDialogEvent() {
        currentFragment.hideDialogEvent()
    }

    override fun handlerActivityResult(data: HandlerActivityResultEvent?) {
        // The tab is set to 0 because the single list sits at index 0; a null event goes on to the
        // list unchanged.
        data?.currentTab = 0
        currentFragment.handlerActivityResult(data)
    }

    /**
     * The cast to CommonWeeklyFragment ties every forwarded call to that type.
     */
    private val currentFragment: CommonTeamWorkFragment
        get() = fragmentList[0] as CommonWeeklyFragment

    companion object {
        /**
         * A null pushUid is stored as null, and initialize reads it back as an empty string.
         */
        fun newInstance(isShowLoading: Boolean, pushUid: String?): WeeklyFragment {
            val fragment = WeeklyFragment()
            val args = Bundle()
            args.putString("fragment", "WeeklyFragment")
            args.putBoolean("show", isShowLoading)
            args.putString("push_uid", pushUid)
            fragment.arguments = args
            return fragment
        }
    }
}
