/*
 * Hosts three team-work tabs (weekly reports, tasks and approvals) in a pager with a sliding tab
 * strip. Intent extras choose which tab opens first and which account uid the tabs load for, and a
 * popup lets the user start a new item. initView depends on initData having run first, because the
 * loading flags and pushUid it sets are passed into the fragment factories. A manager mode swaps
 * the tab strip for a selection toolbar and a bottom action bar. Selection counts go into
 * TeamWorkHomeModel, whose selectMailData observer enables or disables the bar buttons, and
 * toolbar, bar and bus actions are forwarded to the fragment the pager is showing.
 */
package com.tortatix.module.discovery.teamwork

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.tablayout.SlidingTabLayout
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomSimpleDialog
import com.tortatix.lib.base.event.HandlerActivityResultEvent
import com.tortatix.lib.base.event.HomeManagerActionEvent
import com.tortatix.lib.base.event.RefreshCountEvent
import com.tortatix.lib.base.event.TeamWorkManagerActionEvent
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.PushMsg
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.lib.base.widget.CustomViewPager
import com.tortatix.module.discovery.R
import com.tortatix.module.discovery.teamwork.adapter.CommonFragmentPageAdapter
import com.tortatix.module.discovery.teamwork.fragment.ApproveFragment
import com.tortatix.module.discovery.teamwork.fragment.CommonTeamWorkFragment
import com.tortatix.module.discovery.teamwork.fragment.TaskFragment
import com.tortatix.module.discovery.teamwork.fragment.WeeklyFragment
import com.tortatix.module.discovery.teamwork.view.ComposePopupWindow
import com.tortatix.module.discovery.teamwork.viewmodel.TeamWorkHomeModel
import com.wpsdk.dfga.sdk.DfgaPlatform
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Hosts the three tabs and manager mode, and keeps the pager, tab strip, toolbar and action bar
 * consistent with the current selection state.
 */
class TeamWorkActivity : BaseActivity() {
    /**
     * Resolved in initData, first from a type-3 push message's uid and otherwise from the default
     * account; onCompose reads its isTeamAvailable.
     */
    private var account: Account? = null
    /**
     * Mirrors the mode last set by changeManagerMode and is passed on when selection counts are
     * dispatched from handlerSelectedCompletedCount.
     */
    private var isManagerMode = false
    /**
     * Pending-approval count read from the K_APPROVAL_COUNT extra; it decides the first tab when
     * no tasks are pending.
     */
    private var mApprovalCount = 0
    /**
     * At most one of the three loading flags is set true in initData, and only the fragment of the
     * first tab shown receives true.
     */
    private var mApprovalShowLoading = false
    /**
     * Pending-task count read from the K_TASK_COUNT extra; it takes priority over approvals when
     * choosing the first tab.
     */
    private var mTaskCount = 0
    private var mTaskShowLoading = false
    private lateinit var mTeamWorkHomeModel: TeamWorkHomeModel
    private var mWeeklyShowLoading = false
    /**
     * Passed as the parameter map to every analytics upload in goToComposeMessage; nothing in this
     * class adds entries, so it stays empty here.
     */
    var map: MutableMap<String, String> = HashMap()

    /**
     * Tab titles, in the same order as fragmentList; the index of each must match its pager
     * position.
     */
    var titles = ArrayList<String>()
    /**
     * Pager pages in fixed order: weekly, task, approval. currentFragment casts by position, so
     * this order must not change.
     */
    var fragmentList = ArrayList<Fragment>()
    private var msg: PushMsg? = null
    /**
     * Starts as "", so initData's empty check replaces it with the account uid when no type-3 push
     * supplied one. It is passed to each fragment and to compose routes as "uid".
     */
    private var pushUid: String? = ""
    /**
     * Exposes the push message read from the intent, or null if there was none.
     */
    val pushMsg: PushMsg?
        get() = msg

    override fun getLayoutId(): Int {
        return R.layout.discovery_activity_teamwork
    }

    override fun onResume() {
        super.onResume()
        // Skin colors are reapplied on every resume, so a theme changed elsewhere shows up when
        // the user returns. The black theme color goes to text and icons, the other color goes to
        // accents, and the title bar value is used as a drawable resource id.
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        val currentTitleBarBackgroundColor =
            ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        val currentSkinThemeOtherColor = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        ChangeSkinManager.getInstance()
            .changeImageColor(currentSkinThemeBlackColor, findViewById(R.id.iv_back))
        ChangeSkinManager.getInstance()
            .changeImageColor(currentSkinThemeBlackColor, findViewById(R.id.iv_select))
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setTitleColor(
            currentSkinThemeBlackColor
        )
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightImageColor(
            currentSkinThemeOtherColor
        )
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnTextColor(
            currentSkinThemeOtherColor
        )
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleColor(
            currentSkinThemeBlackColor
        )
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRootDrawable(
            currentTitleBarBackgroundColor
        )
        // currentTitleBarBackgroundColor is resolved here as a drawable resource, the same value
        // handed to setRootDrawable above.
        findViewById<SlidingTabLayout>(R.id.root_tab_layout).setBackground(
            mContext.resources.getDrawable(currentTitleBarBackgroundColor)
        )
        findViewById<SlidingTabLayout>(R.id.root_tab_layout).setTextUnselectColor(
            currentSkinThemeBlackColor
        )
        findViewById<SlidingTabLayout>(R.id.root_tab_layout).setTextSelectColor(
            currentSkinThemeBlackColor
        )
        // Both the selected and unselected tab text use the black color, so only the indicator
        // marks the active tab.
        findViewById<SlidingTabLayout>(R.id.root_tab_layout).setIndicatorColor(
            currentSkinThemeOtherColor
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Scoped to this activity, so the selectMailData observer and dispatchSelectMailData calls
        // share one model instance.
        mTeamWorkHomeModel = ViewModelProvider(this).get(
            TeamWorkHomeModel::class.java
        )
        // Only a push message of type 3 pins the account to the message's uid; any other type
        // leaves account null, so the default account is used.
        if (intent.hasExtra("push_msg")) {
            msg = intent.getSerializableExtra("push_msg") as PushMsg
            if (msg!!.type == 3) {
                pushUid = if (msg != null) msg!!.uid else null
                account = AccountStore.getAccountByUid(pushUid)
            }
        }

        if (account == null) {
            account = AccountStore.getDefaultAccount()
        }
        // Covers both the no-push case (pushUid still "") and the type-3 case where the uid was
        // null. pushUid stays null if no account or user info exists.
        if (pushUid == null || pushUid!!.isEmpty()) {
            pushUid =
                if (account != null && account!!.userInfo != null) account!!.userInfo.uid else null
        }
        if (intent.hasExtra(K_TASK_COUNT)) {
            mTaskCount = intent.getIntExtra(K_TASK_COUNT, 0)
        }
        if (intent.hasExtra(K_APPROVAL_COUNT)) {
            mApprovalCount = intent.getIntExtra(K_APPROVAL_COUNT, 0)
        }

        // The priority is tasks, then approvals, then weekly. For example, taskCount 0 and
        // approvalCount 2 sets only mApprovalShowLoading, and initView then opens tab 2.
        if (mTaskCount > 0) {
            mTaskShowLoading = true
        } else if (mApprovalCount > 0) {
            mApprovalShowLoading = true
        } else {
            mWeeklyShowLoading = true
        }
    }

    override fun initView() {
        // The added order must match fragmentList and the positions checked in currentFragment: 0
        // weekly, 1 task, 2 approval.
        titles.add("周报")
        titles.add("任务")
        titles.add("审批")

        val weeklyFragment = WeeklyFragment.newInstance(mWeeklyShowLoading, pushUid)
        val taskFragment = TaskFragment.newInstance(mTaskShowLoading, pushUid)
        val approveFragment = ApproveFragment.newInstance(mApprovalShowLoading, pushUid)
        fragmentList.add(weeklyFragment!!)
        fragmentList.add(taskFragment!!)
        fragmentList.add(approveFragment!!)

        val adapter = CommonFragmentPageAdapter(titles, supportFragmentManager, fragmentList)
        findViewById<CustomViewPager>(R.id.root_view_pager).adapter = adapter
        findViewById<CustomViewPager>(R.id.root_view_pager).overScrollMode =
            View.OVER_SCROLL_NEVER
        // Set to titles.size (3), so every page is kept alive; the fragments returned by
        // currentFragment then always have their views and selection state.
        findViewById<CustomViewPager>(R.id.root_view_pager).offscreenPageLimit = titles.size
        // Uses the same priority as initData, so the tab opened first is the one that was told to
        // show loading.
        if (mTaskCount > 0) {
            findViewById<CustomViewPager>(R.id.root_view_pager).currentItem = 1
        } else if (mApprovalCount > 0) {
            findViewById<CustomViewPager>(R.id.root_view_pager).currentItem = 2
        } else {
            findViewById<CustomViewPager>(R.id.root_view_pager).currentItem = 0
        }

        // Bound after the adapter and current item are set, so the strip starts with the right tab
        // highlighted.
        findViewById<SlidingTabLayout>(R.id.root_tab_layout).setViewPager(
            findViewById<CustomViewPager>(
                R.id.root_view_pager
            )
        )
        findViewById<CustomViewPager>(R.id.root_view_pager).setOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}
            }
        )
        // Must follow the setup above, because the listeners use mTeamWorkHomeModel, the pager and
        // the fragment list.
        initListener()
    }

    private fun initListener() {
        // The action bar is hidden only when data exists and manager mode is off; null data falls
        // through to the visible branch.
        mTeamWorkHomeModel.selectMailData.observe(this) { selectMailData ->
            if (selectMailData != null && !selectMailData.isManagerMode) {
                findViewById<LinearLayout>(R.id.ll_operate_layout).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_operate_layout).visibility = View.VISIBLE
                val currentSkinThemeMainColor =
                    ChangeSkinManager.getInstance().currentSkinThemeMainColor
                val currentSkinThemeAlphaMainColor =
                    ChangeSkinManager.getInstance().currentSkinThemeAlphaMainColor
                // With a selection, delete and move are enabled and the read button marks the
                // selected mails. With zero selected, delete and move are dimmed and disabled, but
                // the read button stays enabled as mark-all-read.
                if (selectMailData?.selectMailCount!! > 0) {
                    findViewById<TextView>(R.id.tv_delete).isEnabled = true
                    findViewById<TextView>(R.id.tv_move).isEnabled = true
                    findViewById<TextView>(R.id.tv_delete).setTextColor(Color.parseColor("#EA3323"))
                    findViewById<TextView>(R.id.tv_move).setTextColor(currentSkinThemeMainColor)
                    findViewById<TextView>(R.id.tv_read).text = "标记邮件"
                    findViewById<TextView>(R.id.tv_read).isEnabled = true
                    findViewById<TextView>(R.id.tv_read).setTextColor(currentSkinThemeMainColor)
                } else {
                    findViewById<TextView>(R.id.tv_delete).isEnabled = false
                    findViewById<TextView>(R.id.tv_move).isEnabled = false
                    findViewById<TextView>(R.id.tv_delete).setTextColor(Color.parseColor("#4cEA3323"))
                    findViewById<TextView>(R.id.tv_move).setTextColor(
                        currentSkinThemeAlphaMainColor
                    )
                    findViewById<TextView>(R.id.tv_read).text = "全标已读"
                    findViewById<TextView>(R.id.tv_read).isEnabled = true
                    findViewById<TextView>(R.id.tv_read).setTextColor(currentSkinThemeMainColor)
                }
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View? ->
            onBackPressed()
        }
        // Toggles select-all. If every item is already selected (at least one), all are cleared;
        // otherwise all are selected. For example, 5 of 5 selected clears to 0, sets the label to
        // 全选 and shows the right button as plain 完成. The fragment is recounted afterwards, so the
        // button and model reflect the new state.
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleOnClickListener { v: View? ->
            val selectCount = currentFragment.getSelectCount()
            val totalCount = currentFragment.getTotalCount()
            if (selectCount > 0 && selectCount == totalCount) {
                findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitle("全选")
                currentFragment.setAllSelected(false)
            } else {
                findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitle("取消全选")
                currentFragment.setAllSelected(true)
            }
            val newSelectCount = currentFragment.getSelectCount()
            if (newSelectCount > 0) {
                findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnText(
                    "完成(" + newSelectCount + ")"
                )
            } else {
                findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnText("完成")
            }
            currentFragment.refreshListAdapter()
            mTeamWorkHomeModel.dispatchSelectMailData(newSelectCount, true)
        }
        // Exits manager mode in the fragment first, then restores the tab strip and pager swiping
        // here.
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnOnClickListener { v: View? ->
            currentFragment.changeManagerMode(false)
            changeManagerMode(false)
        }
        // The three bar buttons only build an action event; the current fragment performs the
        // move, delete or mark.
        findViewById<TextView>(R.id.tv_move).setOnClickListener { v: View? -> onManagerBarMove() }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener { v: View? ->
            onManagerBarDelete()
        }
        findViewById<TextView>(R.id.tv_read).setOnClickListener { v: View? -> onManagerBarMark() }
        findViewById<ImageView>(R.id.iv_select).setOnClickListener { v: View? ->
            goToComposeMessage()
        }
    }

    /**
     * The back arrow also routes here, so each exit posts RefreshCountEvent before finishing,
     * letting bus subscribers recount.
     */
    override fun onBackPressed() {
        RxBus.get().post(RefreshCountEvent())
        finish()
    }

    /**
     * Shows the compose menu anchored top-right, offset 8dp and 75dp converted to pixels. Each
     * menu item logs its analytics event and then opens its route through onCompose; other items
     * do nothing.
     */
    private fun goToComposeMessage() {
        val pop = ComposePopupWindow(this)
        pop.animationStyle = R.style.pop_animation
        pop.setShowTeamMailEntry(true)
        pop.showAtLocation(
            findViewById<View>(R.id.iv_select), Gravity.TOP or Gravity.RIGHT,
            DensityUtil.dip2px(mContext, 8f), DensityUtil.dip2px(mContext, 75f)
        )
        pop.setOnItemClickListener { item: ComposePopupWindow.ComposeMenuItem? ->
            when (item) {
                ComposePopupWindow.ComposeMenuItem.MENU_ITEM_WEEK_REPORT -> {
                    DfgaPlatform.getInstance().uploadEvent(
                        "mail_up_plus_weekreport_click",
                        map,
                        2
                    )
                    onCompose("/cooperate/cooperateWeeklyReportActivity")
                }
                ComposePopupWindow.ComposeMenuItem.MENU_ITEM_TASK -> {
                    DfgaPlatform.getInstance().uploadEvent(
                        "mail_up_plus_assignment_click",
                        map,
                        2
                    )
                    onCompose("/cooperate/cooperateTaskActivity")
                }
                ComposePopupWindow.ComposeMenuItem.MENU_ITEM_COMMON_APPROVAL -> {
                    DfgaPlatform.getInstance().uploadEvent(
                        "mail_up_plus_approve_click",
                        map,
                        2
                    )
                    onCompose("/cooperate/cooperateCommonApprovalActivity")
                }
                else -> {}
            }
        }
    }

    /**
     * A team-available account navigates straight to the route, with pushUid as "uid" and a
     * bottom-up transition. Otherwise a confirmation dialog appears, where the positive button
     * dismisses and navigates the same way and the negative button only dismisses.
     */
    private fun onCompose(action: String) {
        val isAvailable = account?.isTeamAvailable
        if (isAvailable!!) {
            ARouter.getInstance().build(action).withString("uid", pushUid)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(mContext)
        } else {
            val dialog = CustomSimpleDialog(mContext)
            dialog.setMessage("该邮件为团队邮件，你未创建或加入任何团队，是否继续编辑？")
                .setOnClickBottomListener(object : CustomSimpleDialog.OnClickBottomListener {
                    override fun onPositiveClick() {
                        dialog.dismiss()
                        ARouter.getInstance().build(action).withString("uid", pushUid)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                            .navigation(mContext)
                    }

                    override fun onNegtiveClick() {
                        dialog.dismiss()
                    }
                })
                .show()
        }
    }

    private fun onManagerBarMark() {
        currentFragment.teamWorkManagerActionChanged(TeamWorkManagerActionEvent(TeamWorkManagerActionEvent.EVENT_MARK_MESSAGE))
    }

    private fun onManagerBarDelete() {
        currentFragment.teamWorkManagerActionChanged(TeamWorkManagerActionEvent(TeamWorkManagerActionEvent.EVENT_DELETE_MESSAGE))
    }

    private fun onManagerBarMove() {
        currentFragment.teamWorkManagerActionChanged(TeamWorkManagerActionEvent(TeamWorkManagerActionEvent.EVENT_MOVE_MESSAGE))
    }

    /**
     * Bus handler that converts a HomeManagerActionEvent into a TeamWorkManagerActionEvent by
     * copying its action type, ids, folder id and handled flag, then hands it to the visible
     * fragment.
     */
    @Subscribe
    fun homeManagerActionChanged(homeManagerActionEvent: HomeManagerActionEvent) {
        val teamWorkManagerActionEvent = TeamWorkManagerActionEvent(TeamWorkManagerActionEvent.EVENT_MOVE_MESSAGE)
        teamWorkManagerActionEvent.actionType = homeManagerActionEvent.actionType
        teamWorkManagerActionEvent.ids = homeManagerActionEvent.ids
        teamWorkManagerActionEvent.foldId = homeManagerActionEvent.foldId
        teamWorkManagerActionEvent.alreadyHandled = homeManagerActionEvent.alreadyHandled
        currentFragment.teamWorkManagerActionChanged(teamWorkManagerActionEvent)
    }

    /**
     * true locks pager swiping, hides the tab strip, shows the selection toolbar and action bar,
     * and publishes the fragment's current count; false reverses each step. The dispatch also
     * triggers the selectMailData observer, which sets the action bar visibility again.
     */
    fun changeManagerMode(mode: Boolean) {
        if (mode) {
            findViewById<CustomViewPager>(R.id.root_view_pager).setScroll(false)
            isManagerMode = true
            findViewById<RelativeLayout>(R.id.rl_slide_root).visibility =
                View.GONE
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_operate_layout).visibility =
                View.VISIBLE
            mTeamWorkHomeModel.dispatchSelectMailData(currentFragment.getSelectCount(), true)
        } else {
            findViewById<CustomViewPager>(R.id.root_view_pager).setScroll(true)
            isManagerMode = false
            findViewById<RelativeLayout>(R.id.rl_slide_root).visibility =
                View.VISIBLE
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.ll_operate_layout).visibility =
                View.GONE
            mTeamWorkHomeModel.dispatchSelectMailData(currentFragment.getSelectCount(), false)
        }
    }

    /**
     * Called with the fragment's counts after a selection change. The back title offers select-all
     * or deselect-all depending on whether every item is selected. The model receives the
     * fragment's fresh count together with the stored isManagerMode.
     */
    fun handlerSelectedCompletedCount(selectCount: Int, totalCount: Int) {
        if (selectCount == totalCount) {
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitle("取消全选")
        } else {
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitle("全选")
        }
        val newSelectCount = currentFragment.getSelectCount()
        if (newSelectCount > 0) {
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnText("完成($selectCount)")
        } else {
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnText("完成")
        }
        mTeamWorkHomeModel.dispatchSelectMailData(newSelectCount, isManagerMode)
    }

    /**
     * Lets fragments publish a selection count and mode straight to the shared model without going
     * through the toolbar logic.
     */
    fun dispatchSelectMailData(selectMailCount: Int, isManagerMode: Boolean) {
        mTeamWorkHomeModel.dispatchSelectMailData(selectMailCount, isManagerMode)
    }

    /**
     * Maps the pager position to its fragment: 0 is weekly, 1 is task, and any other position is
     * approval. The casts hold only while fragmentList keeps the order set in initView.
     */
    private val currentFragment: CommonTeamWorkFragment
        get() {
            val fragment: CommonTeamWorkFragment
            fragment = when (findViewById<CustomViewPager>(R.id.root_view_pager).currentItem) {
                0 -> {
                    fragmentList[findViewById<CustomViewPager>(R.id.root_view_pager).currentItem] as WeeklyFragment
                }
                1 -> {
                    fragmentList[findViewById<CustomViewPager>(R.id.root_view_pager).currentItem] as TaskFragment
                }
                else -> {
                    fragmentList[findViewById<CustomViewPager>(R.id.root_view_pager).currentItem] as ApproveFragment
                }
            }
            return fragment
        }

    /**
     * Forwards activity-result events from the bus to whichever fragment the pager is showing.
     */
    @Subscribe
    fun handlerActivityResultEvent(handlerActivityResultEvent: HandlerActivityResultEvent) {
        currentFragment.handlerActivityResult(handlerActivityResultEvent)
    }

    /**
     * Intent extra keys read in initData; callers set them to pick the first tab and the one that
     * shows loading.
     */
    companion object {
        val K_TASK_COUNT = "task_count"
        val K_APPROVAL_COUNT = "approval_count"
    }
}
