/*
 * A settings panel on the schedule create and edit screen that picks the calendar group, whether
 * details are public, whether the event shows busy or free, and whether it is shared with the
 * team. The host context must be a CreateScheduleActivity, because both constructors cast to it.
 * setScheduleResult seeds the state from a ScheduleResult, builds the three choice dialogs, paints
 * the defaults, then fetches the calendar list asynchronously to resolve the group name and
 * colour. Dialog clicks write mVisibility, mTransp and mShare, which the host reads back through
 * the getters, and setCalendarGroup applies a group picked on the list screen.
 */
package com.tortatix.module.calendar.schedule.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.dialog.SenderSelectDialog
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.lib.base.model.calendar.ScheduleResult
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.CalendarListActivity
import com.tortatix.module.calendar.schedule.CreateScheduleActivity
import com.tortatix.module.calendar.schedule.util.AnimUtil
import com.tortatix.module.calendar.schedule.widget.PointView

/**
 * 创建，修改日程时日程设置
 */
class ScheduleSettingView : LinearLayout {
    /**
     * Assigned only in setScheduleResult; initView reads it, so initView cannot run before that
     * call.
     */
    private lateinit var mScheduleResult: ScheduleResult
    /**
     * The three dialogs are created in initCalendarSettingDialog, called from setScheduleResult;
     * the row listeners call show() on them, so tapping a row before setScheduleResult hits an
     * uninitialized lateinit.
     */
    private lateinit var scheduleDetailDialog: SenderSelectDialog
    private lateinit var scheduleBusyDialog: SenderSelectDialog
    private lateinit var scheduleShareDialog: SenderSelectDialog
    /**
     * Option lists kept in dialog order, since the click handlers and changeState map positions to
     * values: index 0 is public and index 1 is private here.
     */
    private val scheduleDetailData = mutableListOf<SenderSelectDialogBean>()
    /**
     * For busy, index 0 is busy (OPAQUE) and index 1 is free (TRANSPARENT); for share, index 0 is
     * not shared and index 1 is shared.
     */
    private val scheduleBusyData = mutableListOf<SenderSelectDialogBean>()
    private val scheduleShareData = mutableListOf<SenderSelectDialogBean>()

    /**
     * Fade-out time in milliseconds for the "more" row; the matching expand uses a fixed 300.
     */
    private var mShortAnimationDuration = 400

    private lateinit var mContext: Context
    private lateinit var mCreateScheduleActivity: CreateScheduleActivity
    private var mCalendarListResult: CalendarListResult = CalendarListResult()

    /**
     * 1 means details are public and 0 means private.
     */
    private var mVisibility = 0
    /**
     * Either "OPAQUE" (busy) or "TRANSPARENT" (free).
     */
    private var mTransp = "OPAQUE"
    private var mShare = false
    /**
     * Holds -1 until setScheduleResult copies result.calendarId; it may be replaced by the first
     * type 1 group when no listed group matches.
     */
    private var mCalendarId = -1L
    private var mCalendarName = ""
    private var mCalendarSkin = ""
    /**
     * False while the current group has type 2, which makes the details row ignore taps.
     */
    private var isCanSelectShareItem = true
    private var mUid = ""
    private var mAccount: Account? = null
    /**
     * initView treats 1 as creating a new schedule.
     */
    var mAction = 1
        set(value) {
            field = value
        }


    /**
     * Unlike the attribute constructor, this one neither inflates the layout nor registers the row
     * listeners.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        mCreateScheduleActivity = mContext as CreateScheduleActivity
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        mCreateScheduleActivity = mContext as CreateScheduleActivity
        // The layout is inflated before initListener, which looks up the child rows by id.
        LayoutInflater.from(mContext).inflate(R.layout.schedule_setting_view, this)
        initListener()
    }

    private fun initCalendarSettingDialog() {
        // 日程详情（不公开/公开）
        scheduleDetailDialog = SenderSelectDialog(mContext)
        // 是否忙碌（忙碌/空闲）
        scheduleBusyDialog = SenderSelectDialog(mContext)
        // 共享组织（不共享/共享）
        scheduleShareDialog = SenderSelectDialog(mContext)

        //日程详情数据
        val detailPrivateBean = SenderSelectDialogBean()
        detailPrivateBean.mail = "不公开日程详情"
        detailPrivateBean.isDefault = true
        val detailPublicBean = SenderSelectDialogBean()
        detailPublicBean.mail = "公开日程详情"
        // Public is added first, so position 0 is public and position 1 is private.
        scheduleDetailData.add(detailPublicBean)
        scheduleDetailData.add(detailPrivateBean)

        //是否忙碌显示数据
        val busyBean = SenderSelectDialogBean()
        busyBean.mail = "对外显示忙碌"
        busyBean.isDefault = true
        val freeBean = SenderSelectDialogBean()
        freeBean.mail = "对外显示空闲"
        scheduleBusyData.add(busyBean)
        scheduleBusyData.add(freeBean)

        //共享组织数据
        val teamNotSharedBean = SenderSelectDialogBean()
        teamNotSharedBean.mail = "不共享到团队"
        teamNotSharedBean.isDefault = true
        val teamSharedBean = SenderSelectDialogBean()
        teamSharedBean.mail = "共享到团队"
        scheduleShareData.add(teamNotSharedBean)
        scheduleShareData.add(teamSharedBean)

        scheduleDetailDialog.addData(scheduleDetailData)
        scheduleBusyDialog.addData(scheduleBusyData)
        scheduleShareDialog.addData(scheduleShareData)

        //点击事件监听
        scheduleDetailDialog.setOnClickListener { position ->
            mVisibility = if (position == 0) 1 else 0
            // Position 0 (public) set mVisibility to 1 and any other position set it to 0; the
            // hint then shows the chosen label.
            findViewById<TextView>(R.id.tv_calender_open_hint).text = scheduleDetailData[position].mail
        }

        scheduleBusyDialog.setOnClickListener { position ->
            findViewById<TextView>(R.id.tv_calender_busy_hint).text = scheduleBusyData[position].mail
            // Position 0 maps to OPAQUE and position 1 to TRANSPARENT, matching the order of
            // scheduleBusyData.
            mTransp = if (position == 0) "OPAQUE" else "TRANSPARENT"
        }

        scheduleShareDialog.setOnClickListener { position ->
            findViewById<TextView>(R.id.tv_calender_share_hint).text = scheduleShareData[position].mail
            // Position 0 means not shared, so any other position turns sharing on.
            mShare = position != 0
        }
    }

    private fun initListener() {

        // Tapping "more" hides the keyboard, fades out this row and expands the hidden settings
        // block.
        findViewById<RelativeLayout>(R.id.ll_more_layout).setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            AnimUtil.fadeOut(findViewById<RelativeLayout>(R.id.ll_more_layout), mShortAnimationDuration)
            AnimUtil.expand(findViewById<LinearLayout>(R.id.ll_setting_root), 300)
        }

        // Opens the calendar list screen with the loaded list, uid and current id; the choice
        // comes back to the host activity under request code 300.
        findViewById<RelativeLayout>(R.id.ll_calendar_group_layout).setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            //日历分组选择
            ARouter.getInstance().build("/calendar/calendarListActivity")
                    .withSerializable(CalendarListActivity.K_CALENDAR_LIST, mCalendarListResult)
                    .withString("k_uid", mUid)
                    .withLong(CalendarListActivity.K_CALENDAR_ID,mCalendarId)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(mCreateScheduleActivity, 300)
        }

        findViewById<RelativeLayout>(R.id.ll_calendar_open_layout).setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            // Blocked while the group has type 2, because public details are then forced.
            if (isCanSelectShareItem) {
                scheduleDetailDialog.show()
            }
        }

        findViewById<RelativeLayout>(R.id.ll_calendar_busy_layout).setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            scheduleBusyDialog.show()
        }

        findViewById<RelativeLayout>(R.id.ll_calendar_share_layout).setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            scheduleShareDialog.show()
        }

    }

    /**
     * 获取所有日历组
     */
    fun getCalendarList() {
        // The try only catches exceptions thrown while issuing the request; network errors arrive
        // through onFailure.
        try {
            mCreateScheduleActivity.mSchedulePresenter.getAllCalendarList(mAccount, object : OnNetResultListener<CalendarListResult> {
                override fun onFailure(e: CustomException) {
                    mCreateScheduleActivity.showCorrectPageView(false)
                }

                override fun onSuccess(result: CalendarListResult?) {
                    // A null or not-ok result marks the page as incomplete.
                    if (result != null && result.isOk) {
                        mCalendarListResult = result
                        setCalendarGroupDefaultName()
                        mCreateScheduleActivity.showCorrectPageView(true)
                    } else {
                        mCreateScheduleActivity.showCorrectPageView(false)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 设置日历组显示默认名字
     */
    private fun setCalendarGroupDefaultName() {
        // A null or empty list leaves the current name, skin and open state unchanged.
        val infos = mCalendarListResult.`var`
        if (infos != null && infos!!.size > 0) {
            var isHasCurrentCalendarGroup = false
            // Overwritten by the type of the matched group and passed to changeOpenStatus.
            var type = 1
            //寻找日历分组默认显示
            for (i in infos!!.indices) {
                val info = infos!![i]
                if (info != null) {
                    if (null != info.id && info.id == mCalendarId) {
                        mCalendarName = info.title
                        mCalendarSkin = info.skin
                        type=info.type
                        isHasCurrentCalendarGroup = true
                    }
                }
            }
            //没有则寻找系统默认日历分组显示
            if (!isHasCurrentCalendarGroup) {
                var isFindDefaultGroup = false
                for (i in infos!!.indices) {
                    val info = infos!![i]
                    if (info != null) {
                        if (1 == info.type) {
                            mCalendarId = info.id
                            mCalendarName = info.title
                            mCalendarSkin = info.skin
                            setCalendarShowContent()
                            isFindDefaultGroup = true
                            break
                        }
                    }
                }
                //都没有找到日历分组显示，则日历分组显示不完全
                if (!isFindDefaultGroup) {
                    mCreateScheduleActivity.showCorrectPageView(false)
                }
                // Returns before changeOpenStatus, so the fallback path leaves
                // isCanSelectShareItem and the arrow as they were.
                return
            }
            setCalendarShowContent()
            //根据日历类型改变公开日程详情UI
            changeOpenStatus(type)
        }
    }

    /**
     * 根据日历类型改变公开日程详情UI
     * @param type
     */
    private fun changeOpenStatus(type: Int) {
        // Type 2 forces public details: it locks the row, hides its arrow, sets mVisibility to 1
        // and selects index 0 (public) in the dialog.
        if (2 == type) {
            isCanSelectShareItem = false
            findViewById<ImageView>(R.id.iv_arrow_calender_open).visibility = View.INVISIBLE
            mVisibility = 1
            findViewById<TextView>(R.id.tv_calender_open_hint).text = scheduleDetailData[0].mail
            scheduleDetailDialog.changeState(0)
        } else {
            isCanSelectShareItem = true
            findViewById<ImageView>(R.id.iv_arrow_calender_open).visibility = View.VISIBLE
        }
    }

    /**
     * These getters return the latest dialog choices or the defaults set by initView.
     */
    fun getCalendarId(): Long {
        return mCalendarId
    }

    fun getScheduleVisibility(): Int {
        return mVisibility
    }

    fun getScheduleTransp(): String {
        return mTransp
    }

    fun getScheduleShare(): Boolean {
        return mShare
    }

    /**
     * @param action   创建或者修改日程的行为
     * @param uid      需要操作的用户uid
     * @param account  需要操作的用户
     * @param result   日程基类信息
     */
    fun setScheduleResult(action: Int, uid: String, account: Account?, result: ScheduleResult) {
        // The order matters: the dialogs must exist before initView, whose setDefaultSelectData
        // calls changeState on them. getCalendarList runs last because its callback may call
        // changeOpenStatus, which also uses scheduleDetailDialog.
        mAction = action
        mUid = uid
        mAccount = account
        mScheduleResult = result

        mCalendarId = result.calendarId

        initCalendarSettingDialog()
        initView()
        getCalendarList()
    }

    /**
     * Applies a group chosen on the list screen: it updates the lock on the details row first,
     * then repaints the dot and the name.
     */
    fun setCalendarGroup(calendarInfo : CalendarListResult.CalendarInfo) {
        mCalendarId = calendarInfo.id
        mCalendarName = calendarInfo.title
        mCalendarSkin = calendarInfo.skin
        //根据日历类型改变公开日程详情UI
        val type=calendarInfo.type
        changeOpenStatus(type)
        setCalendarShowContent()
    }

    /**
     * 显示当前日历组的颜色和名称
     */
    private fun setCalendarShowContent() {
        // An empty skin falls back to a fixed colour; a non-empty skin goes to Color.parseColor,
        // which throws IllegalArgumentException on a string it cannot parse.
        if (TextUtils.isEmpty(mCalendarSkin)) {
            findViewById<PointView>(R.id.tv_label_circle).setColor(Color.parseColor("#5124e8"))
        } else {
            findViewById<PointView>(R.id.tv_label_circle).setColor(Color.parseColor(mCalendarSkin))
        }
        findViewById<TextView>(R.id.tv_add_participant_hint).text = mCalendarName
    }

    /**
     * 初始化界面显示
     */
    private fun initView() {
        mShare = mScheduleResult.share
        // Requires transp to be non-null, or the assertion throws.
        mTransp = mScheduleResult.transp!!
        // Creating a schedule always starts with private details; editing keeps the stored
        // visibility.
        mVisibility = if (mAction == 1) 0 else mScheduleResult.visibility
        setDefaultSelectData()
        val teamId = mAccount?.teamInfo?.teamId
        // The share row is shown only when the account has a team id above 0; a null account, team
        // or id hides it.
        if (teamId != null && teamId > 0) {
            findViewById<RelativeLayout>(R.id.ll_calendar_share_layout).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.ll_calendar_share_layout).visibility = View.GONE
        }
    }

    /**
     * 设置默认值
     */
    private fun setDefaultSelectData() {
        // The changeState index follows list order: visibility 0 selects index 1 (private), and
        // any other value selects index 0 (public).
        if (mVisibility == 0) {
            scheduleDetailDialog.changeState(1)
            findViewById<TextView>(R.id.tv_calender_open_hint).text = "不公开日程详情"
        } else {
            scheduleDetailDialog.changeState(0)
            findViewById<TextView>(R.id.tv_calender_open_hint).text = "公开日程详情"
        }

        // Any transp other than "TRANSPARENT" is treated as busy.
        if (mTransp == "TRANSPARENT") {
            scheduleBusyDialog.changeState(1)
            findViewById<TextView>(R.id.tv_calender_busy_hint).text = "对外显示空闲"
        } else {
            scheduleBusyDialog.changeState(0)
            findViewById<TextView>(R.id.tv_calender_busy_hint).text = "对外显示忙碌"
        }

        // Not shared selects index 0, and shared selects index 1.
        if (!mShare) {
            scheduleShareDialog.changeState(0)
            findViewById<TextView>(R.id.tv_calender_share_hint).text = "不共享到团队"
        } else {
            scheduleShareDialog.changeState(1)
            findViewById<TextView>(R.id.tv_calender_share_hint).text = "共享到团队"
        }
    }

}
