/*
 * Shows four task lists in a view pager kept in step with a tab bar, and passes each list
 * operation on to whichever page is showing. initialize reads the "show" and "push_uid" arguments,
 * builds the pages, wires tab and pager selection both ways and opens on index 1. Manager mode
 * locks paging, hides the search bar and tabs, and tells the hosting TeamWorkActivity; revokeTitle
 * undoes this. Each override goes through getCurrentFragment, which indexes fragmentList by the
 * pager's current item, so page order must match the tab titles.
 */
package com.tortatix.module.discovery.teamwork.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.tortatix.lib.base.event.HandlerActivityResultEvent
import com.tortatix.lib.base.event.TeamWorkManagerActionEvent
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.PushMsg
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.teamwork.TeamWorkActivity
import com.tortatix.module.discovery.teamwork.adapter.CommonFragmentPageAdapter
import com.tortatix.module.discovery.teamwork.adapter.TabEntity
import com.tortatix.module.discovery.teamwork.listener.CommonTeamWorkOperateListener
import kotlinx.android.synthetic.main.discovery_fragment_approve.*

import java.util.ArrayList
import java.util.HashSet

class TaskFragment : CommonTeamWorkFragment(), CommonTeamWorkOperateListener {

    /* 是否处于管理状态 */
    private var isManagerMode: Boolean = false

    /* 是否加载依赖进度弹框 */
    private var mTaskShowLoading = false

    var titles = arrayListOf<String>()
    var fragmentList = arrayListOf<Fragment>()
    /**
     * Tab entries built one per title, in the same order as titles and fragmentList.
     */
    private val mTabEntities = ArrayList<CustomTabEntity>()

    /**
     * Stays empty when "push_uid" is absent or stored as null; it is passed to every page and to
     * the search screen.
     */
    private var mPushUid = ""

    override fun getChildLayoutId(): Int {
        return R.layout.discovery_fragment_approve
    }

    override fun getLayoutId(): Int {
        return R.layout.discovery_fragment_approve
    }

    override fun initialize(view: View) {
        if (arguments != null && arguments?.containsKey("show")!!) {
            mTaskShowLoading = arguments?.getBoolean("show")!!
        }
        if (arguments != null && arguments?.containsKey("push_uid")!!) {
            // The elvis keeps the empty default when newInstance stored a null pushUid under this
            // key.
            mPushUid = arguments?.getString("push_uid") ?: ""
        }
        changeSkin()
        titles.add("全部")
        titles.add("待我完成")
        titles.add("我已完成")
        titles.add("我已发起")

        // The order of adds sets the index used by the adapter, the tab bar and
        // getCurrentFragment; a page is added only when newInstance returns non-null.
        var taskFragment = CommonTaskFragment.newInstance(0, false, mPushUid)
        taskFragment?.let { fragmentList.add(it) }
        var taskFragment1 = CommonTaskFragment.newInstance(1, mTaskShowLoading, mPushUid)
        taskFragment1?.let { fragmentList.add(it) }
        var taskFragment2 = CommonTaskFragment.newInstance(2, false, mPushUid)
        taskFragment2?.let { fragmentList.add(it) }
        var taskFragment3 = CommonTaskFragment.newInstance(3, false, mPushUid)
        taskFragment3?.let { fragmentList.add(it) }
        mTabEntities.add(TabEntity(titles[0], 0, 0))
        mTabEntities.add(TabEntity(titles[1], 0, 0))
        mTabEntities.add(TabEntity(titles[2], 0, 0))
        mTabEntities.add(TabEntity(titles[3], 0, 0))

        var fragmentPagerAdapter = CommonFragmentPageAdapter(titles, childFragmentManager, fragmentList)

        view_pager.adapter = fragmentPagerAdapter
        view_pager.overScrollMode = View.OVER_SCROLL_NEVER
        // A limit equal to the title count (4) keeps every page alive, so a page keeps its state
        // when the user switches tabs.
        view_pager.setOffscreenPageLimit(titles.size)
        view_pager.setCurrentItem(0)

        tab_layout.setTabData(mTabEntities)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                view_pager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })

        // This overrides the earlier setCurrentItem(0), so the fragment opens on index 1, the page
        // that got the loading flag.
        var currentItem = 1
        view_pager.setCurrentItem(currentItem)

        // The page listener is not registered yet, so the tab must be set here by hand to match
        // the pager.
        tab_layout.currentTab = currentItem
        view_pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(arg0: Int) {
                // Together with onTabSelect this keeps tab and pager in sync whichever one the
                // user touches.
                tab_layout.currentTab = arg0
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {}
            override fun onPageScrollStateChanged(arg0: Int) {}
        })

        tv_search_hint.text = "搜索任务邮件"
        initListener()
    }

    /**
     * 换肤
     */
    private fun changeSkin() {
        // The current skin's main color is applied only to the selected tab text.
        val color = ChangeSkinManager.getInstance().currentSkinThemeMainColor
        tab_layout.setTextSelectColor(color)
    }

    /**
     * 显示tab头部的点
     */
    fun showItemDot(showDot: Boolean) {
        // The dot goes on tab 1, the same page that opens by default.
        if (showDot) {
            tab_layout.showDot(1)
            tab_layout.setMsgMargin(1, 1f, 1f)
        } else {
            tab_layout.hideMsg(1)
        }
    }

    private fun initListener() {
        tv_manage.setOnClickListener {
            // The count comes from the visible page; with zero items a toast is shown and manager
            // mode is not entered.
            val totalCount = getCurrentFragment().getTotalCount()

            hideDialogEvent()
            if (totalCount <= 0) {
                showToast("您没有可管理的邮件")
                return@setOnClickListener
            } else {
                changeManagerMode(true)
            }
        }

        tv_search_hint.setOnClickListener {
            // The search screen gets from_page 2, the push uid and the activity's PushMsg, which
            // may be null.
            ARouter.getInstance()
                .build("/discovery/TeamWorkSearchMessageActivity")
                .withInt("from_page", 2)
                .withString("uid", mPushUid)
                .withSerializable("push_msg", pushMsg)
                .navigation(mContext)
        }
    }

    /**
     * 撤销搜索 && 我的管理
     */
    fun revokeTitle() {
        // Unlike changeManagerMode(false), this path also tells the activity to leave manager mode
        // but does not notify the current page.
        view_pager.setScroll(true)
        isManagerMode = false
        ll_search_root.visibility = View.VISIBLE
        tab_layout.visibility = View.VISIBLE
        (activity as TeamWorkActivity).changeManagerMode(false)
    }

    /**
     * @return 从 Activity 中获取的 PushMsg
     */
    val pushMsg: PushMsg?
        get() = (activity as TeamWorkActivity).pushMsg

    /**
     * 改变 Manager Mode
     */
    override fun changeManagerMode(isManagerMode: Boolean) {
        // The page is switched first, then local state; only entering the mode notifies the
        // activity here.
        getCurrentFragment().changeManagerMode(isManagerMode)
        this.isManagerMode = isManagerMode

        if (isManagerMode) {
            // Blocking swipes keeps the current page, and so the target of every delegated call,
            // fixed while items are selected.
            view_pager.setScroll(false)
            (activity as TeamWorkActivity).changeManagerMode(true)
            ll_search_root.visibility = View.GONE
            tab_layout.visibility = View.GONE

        } else {
            view_pager.setScroll(true)
            ll_search_root.visibility = View.VISIBLE
            tab_layout.visibility = View.VISIBLE
        }
    }

    /**
     * Forwarded unchanged to the host activity, which must be a TeamWorkActivity or the cast
     * throws.
     */
    fun handlerSelectedCompletedCount(selectCount: Int, totalCount: Int) {
        (activity as TeamWorkActivity).handlerSelectedCompletedCount(selectCount, totalCount)
    }

    fun dispatchSelectMailData(selectMailCount: Int, isManagerMode: Boolean) {
        (activity as TeamWorkActivity).dispatchSelectMailData(selectMailCount, isManagerMode)
    }

    override fun getSelectCount(): Int {
        return getCurrentFragment().getSelectCount()
    }

    override fun getTotalCount(): Int {
        return getCurrentFragment().getTotalCount()
    }

    override fun refreshListAdapter() {
        getCurrentFragment().refreshListAdapter()
    }

    override fun setAllSelected(isSelected: Boolean) {
        getCurrentFragment().setAllSelected(isSelected)
    }

    override fun getSelectedIds(): HashSet<String> {
        return getCurrentFragment().getSelectedIds()
    }

    override fun removeByIds(selectedIds: HashSet<String>) {
        getCurrentFragment().removeByIds(selectedIds)
    }

    override fun teamWorkManagerActionChanged(event: TeamWorkManagerActionEvent) {
        getCurrentFragment().teamWorkManagerActionChanged(event)
    }

    override fun hideDialogEvent() {
        getCurrentFragment().hideDialogEvent()
    }

    override fun handlerActivityResult(data: HandlerActivityResultEvent?) {
        // The current tab index is stamped onto the event before the page sees it; a null event is
        // passed on as null.
        data?.currentTab = view_pager.currentItem
        getCurrentFragment().handlerActivityResult(data)
    }

    private fun getCurrentFragment(): CommonTeamWorkFragment {
        // The item at the pager's index is cast to CommonTaskFragment; an index past the list's
        // end throws.
        return fragmentList[view_pager.currentItem] as CommonTaskFragment
    }

    companion object {

        /**
         * These keys must match what initialize reads; "fragment" is not read in this file.
         */
        fun newInstance(isShowLoading: Boolean, pushUid: String?): TaskFragment {
            val fragment = TaskFragment()
            val args = Bundle()
            args.putString("fragment", "TaskFragment")
            args.putBoolean("show", isShowLoading)
            args.putString("push_uid", pushUid)
            fragment.arguments = args
            return fragment
        }
    }
}
