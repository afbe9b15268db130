/*
 * Shows the default account's calendars grouped under three section headers: my calendars, shared
 * calendars and team calendars. Each onResume fetches the list through GroupPresenter. On success
 * the header lists are reseeded, the entries are sorted into sections by type, and the combined
 * list is handed to GroupListAdapter. Tapping a row toggles its selected flag, and onPause sends
 * every flag back to the server. The toolbar button switches the adapter between normal and manage
 * mode; in manage mode each row offers edit, which opens the edit screen, or delete, which asks
 * through a bottom sheet and then fetches the list again.
 */
package com.tortatix.module.calendar.group

import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomBottomSheetDialog
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.group.adapter.GroupListAdapter
import com.tortatix.module.calendar.group.presenter.GroupPresenter
import kotlinx.android.synthetic.main.activity_group_list.*

/**
 * 日历分组
 */
class GroupListActivity : BaseActivity() {

    // Created in initView, so initListener and every later call must come after it.
    private lateinit var mGroupPresenter: GroupPresenter
    private lateinit var mGroupListAdapter: GroupListAdapter
    // Last successful fetch result, replaced on each success; initCalendarData reads it.
    private var mCalendarListResult: CalendarListResult? = null

    /**
     * 列表展示的全部日历
     */
    var mCalendarList: ArrayList<CalendarListResult.CalendarInfo> = arrayListOf()

    /**
     * 我的日历
     */
    var mMineCalendarList: ArrayList<CalendarListResult.CalendarInfo> = arrayListOf()

    /**
     * 共享日历
     */
    var mShareCalendarList: ArrayList<CalendarListResult.CalendarInfo> = arrayListOf()

    /**
     * 团队日历
     */
    var mTeamCalendarList: ArrayList<CalendarListResult.CalendarInfo> = arrayListOf()

    /**
     * 是否处于编辑状态
     */
    var isEditMode: Boolean = false

    private var mCalendarId: Long = 0

    // The two DELETE_ITEM values are the keys of the bottom sheet items, and the dialog click
    // listeners match the clicked key against them.
    companion object {
        val K_CALENDAR_LIST = "calendar_list"
        val K_CALENDAR_ID = "calendar_id"
        val DELETE_ITEM_ONLY_CALENDAR = "only_calendar"
        val DELETE_ITEM_CALENDAR_AND_SCHEDULE = "calendar_and_schedule"
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than only once means the list is rebuilt after returning from the
        // edit screen or after a delete.
        getCalendarList()
        // 更新view
        ChangeSkinManager.getInstance().setStatusColors(this)
        val skinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        val skinThemeOtherColor = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        val titleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar_manage.setTitleColor(skinThemeBlackColor)
        custom_toolbar_manage.setRightImageColor(skinThemeOtherColor)
        custom_toolbar_manage.setRightBtnTextColor(skinThemeOtherColor)
        custom_toolbar_manage.setBackTitleColor(skinThemeBlackColor)
        custom_toolbar_manage.setLeftImageColor(skinThemeBlackColor)
        custom_toolbar_manage.setRootDrawable(titleBarBackgroundColor)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_group_list
    }

    // Order matters: the adapter must exist before initListener registers callbacks on it, and
    // initTagData seeds the section headers before any fetch result arrives.
    override fun initView() {
        mGroupPresenter = GroupPresenter(mCompositeSubscription, mContext)
        mGroupListAdapter = GroupListAdapter()
        rv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_list.addItemDecoration(SimpleDividerItemDecoration(
                this,
                resources.getColor(R.color.actionBar_background),
                DensityUtil.dip2px(this, 0.5F),
                DensityUtil.dip2px(this, 68f)
        ))

        rv_list.adapter = mGroupListAdapter
        initListener()
        initTagData()
    }

    // The argument is the current mode, not the target, so the mode flips: true leaves manage mode
    // and shows "管理", false enters it and shows "完成".
    private fun changeMode(isEdit: Boolean) {
        if (isEdit) {
            isEditMode = false
            mGroupListAdapter.setEditMode(isEditMode)
            mGroupListAdapter.notifyDataSetChanged()
            custom_toolbar_manage.setRightBtnText("管理")
        } else {
            isEditMode = true
            mGroupListAdapter.setEditMode(isEditMode)
            mGroupListAdapter.notifyDataSetChanged()
            custom_toolbar_manage.setRightBtnText("完成")
        }
    }

    private fun initListener() {
        custom_toolbar_manage.setBackTitleOnClickListener { closeActivity() }
        custom_toolbar_manage.setRightBtnOnClickListener {
            // Passing the current value through changeMode flips the mode on every tap.
            changeMode(isEditMode)
        }
        ll_create_group.setOnClickListener {
            restoreState()
            // When manage mode is on, it is turned off 500 ms later, not before the navigation
            // starts.
            ARouter.getInstance().build("/calendar/groupEditActivity")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                    .navigation(mContext)
        }

        // item的选择
        mGroupListAdapter.setOnMessageItemClickListener { message, position ->
            mGroupListAdapter.getMessageList()!!.forEachIndexed { index, calendarInfo ->
                if (position == index) {
                    // Only the entry at the tapped position flips. The new value reaches the
                    // server only when onPause calls updateGroups, and the next fetch resets it
                    // from commonUse.
                    calendarInfo.isDefaultSelect = !calendarInfo.isDefaultSelect
                }
            }
            mGroupListAdapter.notifyDataSetChanged()
        }

        // item编辑
        mGroupListAdapter.setOnItemEditClickListener { _, _, message ->
            restoreState()
            // Leaves manage mode 500 ms later, while the edit screen opens for this calendar's id.
            editItem(message)
        }

        // item删除
        mGroupListAdapter.setOnItemDeleteClickListener { _, _, message ->
            deleteItem(message)
        }
    }

    /**
     * 还原状态
     */
    private fun restoreState() {
        if (isEditMode) {
            // The runnable reads isEditMode when it runs, so if the mode has already been turned
            // off by then, it switches manage mode back on.
            ll_create_group.postDelayed({
                changeMode(isEditMode)
            }, 500)
        }
    }

    private fun editItem(message: CalendarListResult.CalendarInfo) {
        ARouter.getInstance().build("/calendar/groupEditActivity")
                .withLong(K_CALENDAR_ID, message.id!!)
                .navigation(mContext)
    }

    private fun deleteItem(message: CalendarListResult.CalendarInfo) {
        // Shared calendars get one option, deleting which leaves the share. Personal calendars
        // also get the option to delete the calendar's schedules.
        if (message.isShareCalendar()) {
            showDeleteShareCalendarDialog(message)
        } else {
            showDeletePersonalCalendarDialog(message)
        }
    }

    private fun showDeleteShareCalendarDialog(message: CalendarListResult.CalendarInfo) {
        val dataList = arrayListOf<DialogBean>()
        // The shared dialog only ever calls deleteGroup with true, so schedules are never deleted
        // from here.
        dataList.add(DialogBean(DELETE_ITEM_ONLY_CALENDAR, "删除", R.drawable.icon_tag_delete))
        val dialog = CustomBottomSheetDialog(this)
        dialog.setTitle("删除日历，即代表退出共享日历，确定删除？")
        dialog.setData(dataList).setOnClickListener {
            when (it) {
                // 仅删除日历
                DELETE_ITEM_ONLY_CALENDAR -> {
                    deleteGroup(message.id!!, true)
                }
                else -> {
                }
            }
            dialog.dismiss()
        }.show()
    }

    private fun showDeletePersonalCalendarDialog(message: CalendarListResult.CalendarInfo) {
        val dataList = arrayListOf<DialogBean>()
        dataList.add(DialogBean(DELETE_ITEM_ONLY_CALENDAR, "仅删除日历", R.drawable.icon_tag_delete))
        dataList.add(DialogBean(DELETE_ITEM_CALENDAR_AND_SCHEDULE, "删除日历和日历内的日程", R.drawable.icon_tag_delete))
        val dialog = CustomBottomSheetDialog(this)
        dialog.setTitle("确定要删除当前日历吗？")
        dialog.setData(dataList).setOnClickListener {
            when (it) {
                // 仅删除日历
                DELETE_ITEM_ONLY_CALENDAR -> {
                    // true means delete only the calendar; false below also deletes its schedules.
                    deleteGroup(message.id!!, true)
                }

                // 删除日历和日历内的日程
                DELETE_ITEM_CALENDAR_AND_SCHEDULE -> {
                    deleteGroup(message.id!!, false)
                }

                else -> {
                }
            }
            dialog.dismiss()
        }.show()
    }

    // On success the list is fetched again rather than the row being removed locally, so the
    // sections and the toolbar button are rebuilt from server data.
    private fun deleteGroup(groupId: Long, isOnlyCalendar: Boolean) {
        mGroupPresenter.deleteGroup(groupId, isOnlyCalendar, object : OnNetResultListener<BaseResult> {
            override fun onFailure(e: CustomException?) {
                // Falls back to "删除失败" when the exception or its message is null or empty.
                showToast(if (TextUtils.isEmpty(e?.message)) "删除失败" else e?.message)
            }

            override fun onSuccess(result: BaseResult?) {
                getCalendarList()
            }
        })
    }

    /**
     * 初始化分类数据
     */
    private fun initTagData() {
        // Every fetch must start from this reset; otherwise entries would pile up in the section
        // lists across repeated fetches.
        mMineCalendarList.clear()
        mShareCalendarList.clear()
        mTeamCalendarList.clear()

        val myCalendar = CalendarListResult.CalendarInfo()
        myCalendar.title = "我的日历"
        // calendarType 1 marks header rows, while initCalendarData sets real entries to 0, so the
        // adapter can tell them apart.
        myCalendar.calendarType = 1
        mMineCalendarList.add(myCalendar)

        val shareCalendar = CalendarListResult.CalendarInfo()
        shareCalendar.title = "共享日历"
        shareCalendar.calendarType = 1
        mShareCalendarList.add(shareCalendar)

        val teamCalendar = CalendarListResult.CalendarInfo()
        teamCalendar.title = "团队日历"
        teamCalendar.calendarType = 1
        mTeamCalendarList.add(teamCalendar)
    }

    /**
     * 初始化日历list数据
     */
    private fun initCalendarData() {
        // Sections are appended only past their header. For example, types [0, 2, 5] give my
        // [header, A], team [header, B] and shared [header, C], added in the order my, shared,
        // team: six rows.
        mCalendarListResult?.let { mCalendarListResult ->
            mCalendarListResult.`var`?.let {
                // When the list is null, nothing below runs, so the adapter and the toolbar
                // button keep their previous state.
                run {
                    var isShowEdit = false
                    it.forEach {
                        it.calendarType = 0
                        // 类型 0、1 归入我的日历，2 为团队日历，其余为共享日历
                        if (it.type == 0 || it.type == 1) {
                            mMineCalendarList.add(it)
                        } else if (it.type == 2) {
                            mTeamCalendarList.add(it)
                        } else {
                            mShareCalendarList.add(it)
                        }

                        // One editable calendar is enough to show the manage button; with none the
                        // button is hidden.
                        if (it.canEdit) {
                            isShowEdit = true
                        }
                    }

                    custom_toolbar_manage.setRightBtnShow(isShowEdit)

                    mCalendarList.clear()
                    // Each section list starts with its header, so a size above 1 means it holds
                    // real entries; empty sections are left out, header included.
                    if (mMineCalendarList.size > 1) {
                        mCalendarList.addAll(mMineCalendarList)
                    }
                    if (mShareCalendarList.size > 1) {
                        mCalendarList.addAll(mShareCalendarList)
                    }
                    if (mTeamCalendarList.size > 1) {
                        mCalendarList.addAll(mTeamCalendarList)
                    }

                    // 设置选中状态
                    mCalendarList.forEach {
                        // The header rows pass through this loop too, so their flag also comes
                        // from commonUse.
                        it.isDefaultSelect = it.commonUse == 1
                    }
                    mGroupListAdapter.getMessageList()?.clear()
                    mGroupListAdapter.setMessageList(mCalendarList)
                    mGroupListAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 获取用户的日历列表
     */
    private fun getCalendarList() {
        // Each fetch targets whatever account is the default at that moment.
        showLoading(false)
        try {
            val defaultAccount = AccountStore.getDefaultAccount()
            mGroupPresenter.getAllCalendarList(defaultAccount, object : OnNetResultListener<CalendarListResult?> {
                override fun onFailure(e: CustomException?) {
                    hideLoading()
                    showToast(e?.msg)
                }

                override fun onSuccess(result: CalendarListResult?) {
                    hideLoading()
                    mCalendarListResult = result // 保存数据
                    // 保存日历列表通知
                    AccountStore.getDefaultAccount().userCalendar.updateGroupList(result?.`var`)
                    // The headers are reseeded before the result is sorted into sections, so each
                    // fetch starts again from three header-only lists.
                    initTagData() // 重新初始化数据
                    initCalendarData()
                }
            })
        } catch (ex: Exception) {
            // Only exceptions thrown while starting the request are caught here; asynchronous
            // failures arrive through onFailure.
            ex.printStackTrace()
        }
    }

    /**
     * 更新分组的选中状态
     */
    private fun updateGroups() {
        // With an empty list no request is sent.
        if (mCalendarList.isNotEmpty()) {
            val paramList = ArrayList<GroupSelectStatus>()
            mCalendarList.forEach {
                // Entries with a null id are skipped, so only rows with an id are reported.
                if (it.id != null) {
                    val groupStatus = GroupSelectStatus()
                    groupStatus.left = it.id!!
                    groupStatus.right = if (it.isDefaultSelect) 1 else 0
                    paramList.add(groupStatus)
                }
            }
            val map = mutableMapOf<String, Any>()
            // The server receives an array of id/flag pairs under "commonList".
            map["commonList"] = paramList.toArray()
            // Both callbacks are empty, so a failed update is silently lost and the next fetch
            // shows the server's old state.
            mGroupPresenter.updateGroupStatus(map, object : OnNetResultListener<BaseResult> {
                override fun onFailure(e: CustomException?) {}
                override fun onSuccess(result: BaseResult?) {}
            })
        }
    }

    // This also runs when the edit screen opens, so toggles made before navigating are sent first.
    override fun onPause() {
        super.onPause()
        // 更新分组状态
        updateGroups()
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onBackPressed() {
        closeActivity()
    }

    private fun closeActivity() {
        finish()
    }

    // left holds a calendar id and right its selected flag: 1 when selected, 0 when not.
    private class GroupSelectStatus {
        var left: Long = 0
        var right: Int = 0
    }
}
