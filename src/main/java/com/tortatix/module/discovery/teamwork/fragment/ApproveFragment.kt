/*
 * Shows four approval mail lists in a view pager, one CommonApproveFragment per page, with a
 * CommonTabLayout kept in sync with it. initialize reads the loading flag and the push uid that
 * newInstance stored, then builds the titles, pages and tabs in one shared order. Every
 * CommonTeamWorkOperateListener call is forwarded to the page at the pager's current item.
 * Entering manager mode locks paging, hides search and tabs, and notifies the hosting
 * TeamWorkActivity. The fragment must be hosted by that activity.
 */
package com.tortatix.module.discovery.teamwork.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.tortatix.lib.base.event.HandlerActivityResultEvent
import com.tortatix.lib.base.event.TeamWorkManagerActionEvent
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.PushMsg
import com.tortatix.lib.base.widget.CustomViewPager
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.teamwork.TeamWorkActivity
import com.tortatix.module.discovery.teamwork.adapter.CommonFragmentPageAdapter
import com.tortatix.module.discovery.teamwork.adapter.TabEntity
import com.tortatix.module.discovery.teamwork.listener.CommonTeamWorkOperateListener

/**
 * @className ApproveFragment
 */
class ApproveFragment : CommonTeamWorkFragment(), CommonTeamWorkOperateListener {
    private var isManagerMode = false
    /**
     * Given only to page 1, the page selected at start; the other pages get false.
     */
    private var mApprovalShowLoading = false
    var titles = arrayListOf<String>()
    var fragmentList = arrayListOf<Fragment>()
    private var mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * Passed to every page and to the search screen; empty when no push uid was supplied.
     */
    private var mPushUid: String = ""

    companion object {
        /**
         * The "show" and "push_uid" keys are read back in initialize; pushUid may be null.
         */
        fun newInstance(isShowLoading: Boolean, pushUid: String?): ApproveFragment {
            val fragment = ApproveFragment()
            val args = Bundle()
            args.putString("fragment", "ApproveFragment")
            args.putBoolean("show", isShowLoading)
            args.putString("push_uid", pushUid)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getChildLayoutId(): Int = R.layout.discovery_fragment_approve

    override fun getLayoutId(): Int = R.layout.discovery_fragment_approve

    /**
     * Needs the fragment's view, because changeSkin and every lookup below use requireView. The
     * lists are appended to and not cleared, so each call adds four entries.
     */
    override fun initialize(view: View?) {
        if (arguments != null) {
            if (arguments!!.containsKey("show")) {
                mApprovalShowLoading = arguments!!.getBoolean("show")
            }
        }
        if (arguments != null) {
            if (arguments!!.containsKey("push_uid")) {
                // newInstance may store a null String, in which case mPushUid falls back to empty.
                mPushUid = arguments!!.getString("push_uid") ?: ""
            }
        }

        changeSkin()

        // This order fixes the page indexes: 0 all, 1 awaiting my approval, 2 approved by me, 3
        // submitted by me. The same index is passed to CommonApproveFragment.newInstance.
        titles.add("全部")
        titles.add("待我审批")
        titles.add("我已审批")
        titles.add("我已提交")

        val approvalFragment = CommonApproveFragment.newInstance(0, false, mPushUid)
        if (approvalFragment != null) {
            this.fragmentList.add(approvalFragment)
        }
        val approvalFragment1 =
            CommonApproveFragment.newInstance(1, mApprovalShowLoading, mPushUid)
        if (approvalFragment1 != null) {
            this.fragmentList.add(approvalFragment1)
        }
        val approvalFragment2 = CommonApproveFragment.newInstance(2, false, mPushUid)
        if (approvalFragment2 != null) {
            this.fragmentList.add(approvalFragment2)
        }
        val approvalFragment3 = CommonApproveFragment.newInstance(3, false, mPushUid)
        if (approvalFragment3 != null) {
            this.fragmentList.add(approvalFragment3)
        }

        // The tabs are built from the same titles in the same order, so tab index n always matches
        // page index n.
        mTabEntities.add(TabEntity(titles[0], 0, 0))
        mTabEntities.add(TabEntity(titles[1], 0, 0))
        mTabEntities.add(TabEntity(titles[2], 0, 0))
        mTabEntities.add(TabEntity(titles[3], 0, 0))

        val fragmentManager = childFragmentManager
        // The child manager is used because the pages are nested inside this fragment.
        val adapter = CommonFragmentPageAdapter(titles, fragmentManager, fragmentList)
        requireView().findViewById<CustomViewPager>(R.id.view_pager).adapter = adapter

        requireView().findViewById<CustomViewPager>(R.id.view_pager).overScrollMode = View.OVER_SCROLL_NEVER
        // titles.size is 4, so from any page the other three are within the limit, and every page
        // stays created while the user switches tabs.
        requireView().findViewById<CustomViewPager>(R.id.view_pager).offscreenPageLimit = titles.size

        requireView().findViewById<CustomViewPager>(R.id.view_pager).currentItem = 0

        requireView().findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(mTabEntities)

        requireView().findViewById<CommonTabLayout>(R.id.tab_layout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                // Tapping a tab moves the pager, and onPageSelected below moves the tab on a
                // swipe, so the two stay in step both ways.
                override fun onTabSelect(position: Int) {
                    requireView().findViewById<CustomViewPager>(R.id.view_pager).currentItem =
                        position
                }

                override fun onTabReselect(position: Int) {

                }
            })

        // The page change listener is attached only after this line, so setting the page does not
        // update the tab, and the tab is set to 1 on the next line by hand.
        requireView().findViewById<CustomViewPager>(R.id.view_pager).currentItem = 1
        requireView().findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = 1

        requireView().findViewById<CustomViewPager>(R.id.view_pager)
            .setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    arg0: Int,
                    arg1: Float,
                    arg2: Int
                ) {
                }

                override fun onPageSelected(arg0: Int) {
                    requireView().findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = arg0
                }

                override fun onPageScrollStateChanged(arg0: Int) {

                }
            })

        // Sets the search hint to "search approval mail".
        requireView().findViewById<TextView>(R.id.tv_search_hint).text = "搜索审批邮件"

        initListener()
    }

    /**
     * Colours the selected tab text with the current skin's main colour. It reads the view, so it
     * can run only once the view exists.
     */
    private fun changeSkin() {
        val currentMainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor

        requireView().findViewById<CommonTabLayout>(R.id.tab_layout)
            .setTextSelectColor(currentMainColor)
    }

    /**
     * Index 1 is the "awaiting my approval" tab, so the dot marks only that tab.
     */
    fun showItemDot(showDot: Boolean) {
        if (showDot) {
            requireView().findViewById<CommonTabLayout>(R.id.tab_layout).showDot(1)
            requireView().findViewById<CommonTabLayout>(R.id.tab_layout).setMsgMargin(1, 1f, 1f)
        } else {
            requireView().findViewById<CommonTabLayout>(R.id.tab_layout).hideMsg(1)
        }
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_manage)
            .setOnClickListener {
                //管理之前先判断当前是否有邮件数据，如果没有，提示用户
                val totalCount = currentFragment.getTotalCount()
                // Open dialogs are closed before the count check, so they close even when the
                // toast is shown and manager mode is not entered.
                hideDialogEvent()
                if (totalCount <= 0) {
                    showToast("您没有可管理的邮件")
                    return@setOnClickListener
                }

                changeManagerMode(true)
            }
        requireView().findViewById<TextView>(R.id.tv_search_hint)
            .setOnClickListener {
                // Opens the search screen with from_page 1, the push uid and the host activity's
                // push message.
                ARouter.getInstance()
                    .build("/discovery/TeamWorkSearchMessageActivity")
                    .withInt("from_page", 1)
                    .withString("uid", mPushUid)
                    .withSerializable("push_msg", pushMsg)
                    .navigation(mContext)
            }
    }

    /**
     * Leaves manager mode only on this fragment's side: paging, search and tabs come back and the
     * activity is told false, but the current page's changeManagerMode is not called.
     */
    fun revokeTitle() {
        requireView().findViewById<CustomViewPager>(R.id.view_pager).setScroll(true)
        isManagerMode = false
        requireView().findViewById<LinearLayout>(R.id.ll_search_root).visibility = View.VISIBLE
        requireView().findViewById<CommonTabLayout>(R.id.tab_layout).visibility = View.VISIBLE
        (activity as TeamWorkActivity).changeManagerMode(false)
    }

    /**
     * Read from the hosting activity on each access; the cast throws if the host is not a
     * TeamWorkActivity.
     */
    val pushMsg: PushMsg?
        get() {
            return (activity as TeamWorkActivity).pushMsg
        }

    /**
     * The current page switches first, then this fragment's UI follows. Only entering the mode
     * notifies TeamWorkActivity, because leaving it through revokeTitle notifies the activity
     * there.
     */
    override fun changeManagerMode(mode: Boolean) {
        currentFragment.changeManagerMode(mode)
        isManagerMode = mode
        if (mode) {
            requireView().findViewById<CustomViewPager>(R.id.view_pager).setScroll(false)
            (activity as TeamWorkActivity).changeManagerMode(true)
            requireView().findViewById<LinearLayout>(R.id.ll_search_root).visibility = View.GONE
            requireView().findViewById<CommonTabLayout>(R.id.tab_layout).visibility = View.GONE
        } else {
            requireView().findViewById<CustomViewPager>(R.id.view_pager).setScroll(true)
            requireView().findViewById<LinearLayout>(R.id.ll_search_root).visibility = View.VISIBLE
            requireView().findViewById<CommonTabLayout>(R.id.tab_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Passes the selection counts straight on to the hosting activity.
     */
    fun handlerSelectedCompletedCount(selectCount: Int, totalCount: Int) {
        (activity as TeamWorkActivity).handlerSelectedCompletedCount(selectCount, totalCount)
    }

    fun dispatchSelectMailData(selectMailCount: Int, isManagerMode: Boolean) {
        (activity as TeamWorkActivity).dispatchSelectMailData(selectMailCount, isManagerMode)
    }

    /**
     * This method and the overrides after it act only on the page under view, so switching tabs
     * changes which list they affect.
     */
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
        // The event is stamped with the pager's current index, 0 to 3, before the page gets it; a
        // null event is passed on as null.
        data?.currentTab = requireView().findViewById<CustomViewPager>(R.id.view_pager).currentItem
        currentFragment.handlerActivityResult(data)
    }

    /**
     * The pager index is used to look up fragmentList, so this relies on the pages being added in
     * the same order as the tabs and titles.
     */
    private val currentFragment: CommonTeamWorkFragment
        get() {
            val currentTab = requireView().findViewById<CustomViewPager>(R.id.view_pager).currentItem
            return fragmentList[currentTab] as CommonApproveFragment
        }
}
