/*
 * A LinearLayout that edits a schedule's start and end times, with an all-day switch that swaps
 * between a date-and-time picker and a date-only picker, each embedded in its own scroll
 * container. The host must be a CreateScheduleActivity. It loads the view through
 * setScheduleResult, which sets the switch from the record's allDay flag and then loads both
 * dates, rounding them up to half hours. It reads results back through startDate, endDate,
 * getAllDaySchedule and compareEndAndStartData. Tapping the start or end row expands a shared
 * picker panel and records which endpoint it edits in isClickStartTime and isClickEndTime; every
 * picker change flows through changeTime into mStartDate or mEndDate, the labels and both pickers,
 * after which the end row is recolored when the end precedes the start.
 */
package com.tortatix.module.calendar.schedule.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.calendar.ScheduleResult
import com.tortatix.lib.base.util.DateTimeUtil
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils
import com.tortatix.lib.base.widget.MyConflictScrollView
import com.tortatix.lib.base.widget.SwitchButton
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.CreateScheduleActivity
import com.tortatix.module.calendar.schedule.util.AnimUtil

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class TimeSelectView : LinearLayout {
    private var mStartDate: Date? = null
    private var mEndDate: Date? = null
    private lateinit var mContext: Context
    /**
     * Which endpoint the expanded picker edits; the click handlers never leave both this and
     * isClickEndTime set, and both false means the panel is collapsed or has not been opened yet.
     */
    private var isClickStartTime = false
    private var isClickEndTime = false
    private lateinit var mCreateScheduleActivity: CreateScheduleActivity
    /**
     * Duration in milliseconds handed to AnimUtil when the picker panel expands or collapses.
     */
    private var mShortAnimationDuration = 300
    private lateinit var mScheduleResult: ScheduleResult
    /**
     * 1 takes the start from the time passed to setScheduleResult and derives the end from it; any
     * other value loads both ends from the ScheduleResult's dtstart and dtend.
     */
    private var mAction = 1
    /**
     * Built in initView and used by changeDateAndTime, so initView must run before
     * setScheduleResult or any all-day toggle touches them.
     */
    lateinit var mShowAction: Animation
    lateinit var mDateShowAction: Animation
    lateinit var mHiddenAction: Animation
    lateinit var mDateHiddenAction: Animation
    /**
     * Time picker inside fl_schedule_root and date-only picker inside fl_schedule_all_day_root;
     * either is null when initTimePicker caught an exception, which is why every use goes through
     * ?.
     */
    private var mTimePickerView : TimePickerView? = null
    private var mAllDayTimePickerView: TimePickerView? = null

    /**
     * Delegates to the two-argument constructor, which already inflates the layout, wires the
     * listeners and builds both pickers; the cast throws ClassCastException for any host other
     * than CreateScheduleActivity.
     */
    constructor(context: Context) : this(context, null) {
        mContext = context
        mCreateScheduleActivity = context as CreateScheduleActivity
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflating first is required: every findViewById here and in initView and initListener
        // looks up children of schedule_time_select.
        LayoutInflater.from(context).inflate(R.layout.schedule_time_select, this)
        mContext = context
        mCreateScheduleActivity = context as CreateScheduleActivity
        initView()
        initListener()
        // Both pickers are built up front; initAllDay and the switch listener later decide which
        // of the two containers is visible.
        var mFlRoot = findViewById<MyConflictScrollView>(R.id.fl_schedule_root)
        mTimePickerView = initTimePicker(false,mFlRoot)
        var mAllDayFlRoot = findViewById<MyConflictScrollView>(R.id.fl_schedule_all_day_root)
        mAllDayTimePickerView = initTimePicker(true,mAllDayFlRoot)
    }

    /**
     * Reads the switch itself, so the result follows the user's toggles rather than the allDay
     * field of the loaded ScheduleResult.
     */
    fun getAllDaySchedule(): Boolean{
        return findViewById<SwitchButton>(R.id.switchButton).isOpened
    }

    val startDate: Date? get() = mStartDate

    val endDate: Date? get() = mEndDate

    /**
     * mAction and mScheduleResult are stored first because initAllDay and initStartAndEndDate read
     * them. This must run before the user can trigger a date comparison, since compareDate and
     * compareAllDayDate dereference both dates with !!.
     */
    fun setScheduleResult(result: ScheduleResult,action: Int,mStartTime: Long, mEndTime: Long) {
        mAction = action
        mScheduleResult = result
        initAllDay()
        initStartAndEndDate(mStartTime, mEndTime)
    }

    /**
     * Each timestamp is round-tripped through a yyyy-MM-dd HH:mm:ss string, which cuts it to that
     * pattern's precision. Any exception is printed and swallowed, leaving the dates as they were,
     * which is null on first load.
     */
    private fun initStartAndEndDate(mStartTime: Long, mEndTime: Long) {
        try {
            if (mAction == 1) {
                // A start time of zero or below means none was given, so the current time is used
                // instead.
                if (mStartTime > 0){
                    val startDateString = DateTimeUtil.getTimeString(mStartTime, "yyyy-MM-dd HH:mm:ss")
                    mStartDate = DateTimeUtils.stringToDate(startDateString, "yyyy-MM-dd HH:mm:ss")
                    // A getMM result of -1 also falls back to the current time.
                    if (DateTimeUtils.getMM(mStartDate) == -1) {
                        mStartDate = Date(System.currentTimeMillis())
                    }
                    // setTime rounds the start and puts the end one hour after it.
                    setTime()
                }else{
                    mStartDate = Date(System.currentTimeMillis())
                    setTime()
                }
            } else {
                // Editing path: both ends come from the stored record and are rounded separately;
                // the end is not re-derived from the start.
                val startDateString =
                    DateTimeUtil.getTimeString(mScheduleResult.dtstart, "yyyy-MM-dd HH:mm:ss")
                mStartDate = DateTimeUtils.stringToDate(startDateString, "yyyy-MM-dd HH:mm:ss")

                val endDateString =
                    DateTimeUtil.getTimeString(mScheduleResult.dtend, "yyyy-MM-dd HH:mm:ss")
                mEndDate = DateTimeUtils.stringToDate(endDateString, "yyyy-MM-dd HH:mm:ss")

                // Rounds up to the next half hour. Minute 0 or 30 is kept; otherwise 30 − mm or 60
                // − mm minutes are added, so 10:17 gets 13 (giving 10:30) and 10:45 gets 15
                // (giving 11:00). A minute of -1 leaves the date unrounded.
                var mm = DateTimeUtils.getMM(mStartDate)
                if (mm != -1) {
                    if (mm == 0 || mm == 30) {
                        mStartDate = mStartDate
                    } else if (mm < 30) {
                        mStartDate = DateTimeUtils.getNextMinute(mStartDate, 30 - mm)
                    } else {
                        mStartDate = DateTimeUtils.getNextMinute(mStartDate, 60 - mm)
                    }
                }
                mm = DateTimeUtils.getMM(mEndDate)
                if (mm != -1) {
                    if (mm == 0 || mm == 30) {
                        mEndDate = mEndDate
                    } else if (mm < 30) {
                        mEndDate = DateTimeUtils.getNextMinute(mEndDate, 30 - mm)
                    } else {
                        mEndDate = DateTimeUtils.getNextMinute(mEndDate, 60 - mm)
                    }
                }
                // Refreshes the start labels (1), then the end labels (2).
                setStartAndEndTime(1)
                setStartAndEndTime(2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initAllDay() {
        // allDay equal to 1 shows only the date-only picker container; any other value shows only
        // the time picker container.
        if (mScheduleResult.allDay == 1) {
            findViewById<MyConflictScrollView>(R.id.fl_schedule_root).visibility = View.GONE
            findViewById<MyConflictScrollView>(R.id.fl_schedule_all_day_root).visibility = View.VISIBLE
        } else {
            findViewById<MyConflictScrollView>(R.id.fl_schedule_root).visibility = View.VISIBLE
            findViewById<MyConflictScrollView>(R.id.fl_schedule_all_day_root).visibility = View.GONE
        }
        // The switch is set before changeDateAndTime, which reads isOpened to decide whether the
        // time labels are hidden.
        findViewById<SwitchButton>(R.id.switchButton).toggleSwitch(mScheduleResult.allDay == 1)
        changeDateAndTime()
    }

    /**
     * Rounds mStartDate up to a half hour the same way as initStartAndEndDate, then always sets
     * the end exactly 60 minutes after the rounded start: 14:40 becomes 15:00 to 16:00. When getMM
     * gives -1, neither the dates nor the labels change.
     */
    private fun setTime() {
        try {
            var mm = DateTimeUtils.getMM(mStartDate)
            if (mm != -1) {
                if (mm == 0 || mm == 30) {
                    mStartDate = mStartDate
                } else if (mm < 30) {
                    mStartDate = DateTimeUtils.getNextMinute(mStartDate, 30 - mm)
                } else {
                    mStartDate = DateTimeUtils.getNextMinute(mStartDate, 60 - mm)
                }
                mEndDate = DateTimeUtils.getNextMinute(mStartDate, 60)
                setStartAndEndTime(1)
                setStartAndEndTime(2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // type: 1 start time, otherwise end time
    private fun setStartAndEndTime(type: Int) {
        // The date label joins the month and day from DateTimeUtil with a fixed label when the
        // date is today, or with the weekday of that date otherwise.
        if (type == 1) {
            var dateStr = if (DateTimeUtil.isToDay(DateTimeUtils.dateToLong(mStartDate))) "今天" else DateTimeUtil.getWeekDay(
                DateTimeUtils.dateToString(mStartDate, "yyyy-MM-dd"))
            var mm = DateTimeUtils.getMM(mStartDate)
            // Minute 0 is padded to "00" and any other minute is printed as is, so 30 gives "30";
            // hours below 10 get a leading zero, so 9:00 shows as 09:00.
            var mmStr = if (mm != 0) "$mm" else "00"
            var hh = DateTimeUtils.getHH(mStartDate)
            var hhStr = if (hh < 10) "0$hh" else "$hh"
            findViewById<TextView>(R.id.tv_start_date).text = "${DateTimeUtil.getMonth(mStartDate)}${DateTimeUtil.getDay(mStartDate)} $dateStr"
            findViewById<TextView>(R.id.tv_start_time).text = "$hhStr:$mmStr"
        } else {
            var dateStr = if (DateTimeUtil.isToDay(DateTimeUtils.dateToLong(mEndDate))) "今天" else DateTimeUtil.getWeekDay(
                DateTimeUtils.dateToString(mEndDate, "yyyy-MM-dd"))
            var mm = DateTimeUtils.getMM(mEndDate)
            var mmStr = if (mm != 0) "$mm" else "00"
            var hh = DateTimeUtils.getHH(mEndDate)
            var hhStr = if (hh < 10) "0$hh" else "$hh"
            findViewById<TextView>(R.id.tv_end_date).text = "${DateTimeUtil.getMonth(mEndDate)}${DateTimeUtil.getDay(mEndDate)} $dateStr"
            findViewById<TextView>(R.id.tv_end_time).text = "$hhStr:$mmStr"
        }
    }

    /**
     * Switch on: the time labels slide up out of view and are hidden, and the date labels grow to
     * 17sp with a slight upward nudge. Switch off: the time labels slide in from above at 17sp and
     * the dates shrink to 13sp.
     */
    private fun changeDateAndTime() {
        if (findViewById<SwitchButton>(R.id.switchButton).isOpened) {
            findViewById<TextView>(R.id.tv_start_time).startAnimation(mHiddenAction)
            findViewById<TextView>(R.id.tv_start_time).visibility = View.GONE
            findViewById<TextView>(R.id.tv_start_time).textSize = 13f
            findViewById<TextView>(R.id.tv_start_date).textSize = 17f
            findViewById<TextView>(R.id.tv_start_date).startAnimation(mDateHiddenAction)
            findViewById<TextView>(R.id.tv_end_time).startAnimation(mHiddenAction)
            findViewById<TextView>(R.id.tv_end_time).visibility = View.GONE
            findViewById<TextView>(R.id.tv_end_time).textSize = 13f
            findViewById<TextView>(R.id.tv_end_date).textSize = 17f
            findViewById<TextView>(R.id.tv_end_date).startAnimation(mDateHiddenAction)
        } else {
            findViewById<TextView>(R.id.tv_start_time).startAnimation(mShowAction)
            findViewById<TextView>(R.id.tv_start_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_start_time).textSize = 17f
            findViewById<TextView>(R.id.tv_start_date).textSize = 13f
            findViewById<TextView>(R.id.tv_start_date).startAnimation(mDateShowAction)
            findViewById<TextView>(R.id.tv_end_time).startAnimation(mShowAction)
            findViewById<TextView>(R.id.tv_end_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_end_time).textSize = 17f
            findViewById<TextView>(R.id.tv_end_date).textSize = 13f
            findViewById<TextView>(R.id.tv_end_date).startAnimation(mDateShowAction)
        }

    }

    /**
     * Builds one embedded picker. Minutes are limited to 0 and 30, the range runs from the start
     * of 1970 through the last day of 2038, and the picker opens on the current time. Returns null
     * if building throws.
     */
    private fun initTimePicker(isAllDay: Boolean,root : ViewGroup) : TimePickerView? {
        try {
            val minute = ArrayList<Int>()
            minute.add(0)
            minute.add(30)

            var startDate = Calendar.getInstance()
            startDate.time = Date()
            var selectedDates = Calendar.getInstance()
            // Calendar months are zero-based, so 0 here is January and 11 below is December.
            selectedDates.set(1970, 0, 1)
            var endDates = Calendar.getInstance()
            endDates.set(2038, 11, 31)
            // Six flags in the same order as the six labels set below. All-day shows only the
            // first three and the other mode shows the first five; the last is never shown.
            val type: BooleanArray = if (isAllDay) {
                booleanArrayOf(true, true, true, false, false, false)
            } else {
                booleanArrayOf(true, true, true, true, true, false)
            }


            // Both the final selection and every scroll change go through changeTime, so the
            // labels update live while the wheels move.
            var pick = OnTimeSelectListener { date, v ->
                changeTime(date)
            }
            var timeListener = OnTimeSelectChangeListener { date -> changeTime(date) }
            // Empty: the custom layout needs no extra wiring.
            var customListener = CustomListener { }

            // isDialog(false) together with setDecorView(root) and show(root, false) embeds the
            // wheels in the given container instead of a dialog; outside taps and, below, the back
            // key cannot dismiss it.
            var timePickerView =
                TimePickerBuilder(mContext, pick).setTimeSelectChangeListener(timeListener)
                .setType(type).isDialog(false).setLayoutRes(R.layout.base_pickerview_custom_time_view, customListener)
                .setContentTextSize(18).setLabel("年", "月", "日", "时", "分", "秒")
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(2.0f).setDate(startDate)
                .setRangDate(selectedDates, endDates)
                .setDecorView(root).isAlphaGradient(false)
                .setOutSideCancelable(false).isCyclic(true).setMinuteList(minute).build()
            timePickerView.setKeyBackCancelable(false)
            timePickerView.show(root,false)

            return timePickerView
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Applies a picker date to whichever endpoint is being edited. When neither flag is set the
     * date is ignored and only the end highlight is refreshed.
     */
    private fun changeTime(date : Date) {
        if (isClickStartTime) {
            mStartDate = date
            if (findViewById<SwitchButton>(R.id.switchButton).isOpened) {
                mEndDate = mStartDate
            }
            // setTime rounds the new start and replaces the end with the start plus one hour, so
            // picking a start always resets the end.
            setTime()
            // Both pickers are moved to the same date so the chosen value shows in whichever one
            // the all-day switch displays.
            mTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mStartDate))
            mAllDayTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mStartDate))
        }
        if (isClickEndTime) {
            // The end is kept exactly as picked; nothing is rounded and the start is left alone.
            mEndDate = date
            setStartAndEndTime(2)
            mTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mEndDate))
            mAllDayTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mEndDate))
        }
        // Runs after the dates change so the end highlight reflects their new order.
        setEndTimeBackGround()
    }

    private fun initView() {
        // The switch is tinted with the skin's main color once, at construction.
        val color = ChangeSkinManager.getInstance().currentSkinThemeMainHexColor

        findViewById<SwitchButton>(R.id.switchButton).setColor(color, color)
        // Time labels slide from one full height of their own above into place over 300 ms, while
        // date labels move only 1.5% of their height over 500 ms. The hidden pair below runs the
        // same moves in reverse.
        this.mShowAction =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f)
        this.mDateShowAction =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.015f, Animation.RELATIVE_TO_SELF, 0f)
        mShowAction.duration = 300
        mDateShowAction.duration = 500
        this.mHiddenAction =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f)
        this.mDateHiddenAction =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.015f)
        mHiddenAction.duration = 300
        mDateHiddenAction.duration = 500

    }

    private fun initListener() {
        // Each toggle swaps the visible picker container, restyles the labels, recomputes the end
        // highlight for the new comparison mode (day only or full timestamp) and notifies the
        // activity.
        findViewById<SwitchButton>(R.id.switchButton).setOnStateChangedListener(object :
            SwitchButton.OnStateChangedListener {
            override fun toggleToOn(button: SwitchButton?) {
                button?.toggleSwitch(true)
                findViewById<MyConflictScrollView>(R.id.fl_schedule_root).visibility = View.GONE
                findViewById<MyConflictScrollView>(R.id.fl_schedule_all_day_root).visibility = View.VISIBLE
                changeDateAndTime()
                setEndTimeBackGround()
                mCreateScheduleActivity.changeAllDaySchedule()
            }

            override fun toggleToOff(button: SwitchButton?) {
                button?.toggleSwitch(false)
                findViewById<MyConflictScrollView>(R.id.fl_schedule_root).visibility = View.VISIBLE
                findViewById<MyConflictScrollView>(R.id.fl_schedule_all_day_root).visibility = View.GONE
                changeDateAndTime()
                setEndTimeBackGround()
                mCreateScheduleActivity.changeAllDaySchedule()
            }
        })

        // 点击开始时间
        findViewById<RelativeLayout>(R.id.rl_start_time).setOnClickListener {
            // Hides the keyboard first. From the end state, the panel either stays open and is
            // retargeted to the start, or expands for it. From the start state or neither, a tap
            // collapses an open panel and clears both flags; otherwise it expands the panel for
            // the start.
            mCreateScheduleActivity.hideSoft()
            if (isClickEndTime) {
                // 1. 当前是结束时间状态, 切换到开始时间
                if (findViewById<LinearLayout>(R.id.ll_pick_view_root).visibility == View.VISIBLE){
                    mTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mStartDate))
                    mAllDayTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mStartDate))
                    findViewById<ImageView>(R.id.iv_segmentation).visibility = View.GONE
                    isClickStartTime = true
                    isClickEndTime = false
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ad_item_view_bg)
                    findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.ic_time_select_blue_left)
                    // changeTimeColor(1) paints the end labels #111112, so
                    // checkAndChangeEndDateColor must run after it to turn them red again when the
                    // end precedes the start.
                    changeBackgroundColor(findViewById(R.id.iv_start))
                    changeTimeColor(1)
                    checkAndChangeEndDateColor()
                }else{
                    mTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mStartDate))
                    mAllDayTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mStartDate))
                    isClickStartTime = true
                    isClickEndTime = false
                    findViewById<ImageView>(R.id.iv_segmentation).visibility = View.GONE
                    AnimUtil.expand(findViewById<LinearLayout>(R.id.ll_pick_view_root), mShortAnimationDuration)
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ad_item_view_bg)
                    findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.ic_time_select_blue_left)
                    changeBackgroundColor(findViewById(R.id.iv_start))
                    changeTimeColor(1)
                    checkAndChangeEndDateColor()
                }
            } else {
                // 2.如果处于开始状态
                // 收合
                if (findViewById<LinearLayout>(R.id.ll_pick_view_root).visibility == View.VISIBLE) {
                    isClickStartTime = false
                    isClickEndTime = false
                    findViewById<ImageView>(R.id.iv_segmentation).visibility = View.VISIBLE
                    // Collapsing clears both flags, so later picker callbacks change no date until
                    // a row is tapped again.
                    AnimUtil.collapse(findViewById<LinearLayout>(R.id.ll_pick_view_root), mShortAnimationDuration)
                    findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.ad_item_view_bg)
                    changeTimeColor(3)
                    checkAndChangeEndDateColor()
                }else{
                    mTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mStartDate))
                    mAllDayTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mStartDate))
                    isClickStartTime = true
                    isClickEndTime = false
                    findViewById<ImageView>(R.id.iv_segmentation).visibility = View.GONE
                    AnimUtil.expand(findViewById<LinearLayout>(R.id.ll_pick_view_root), mShortAnimationDuration)
                    findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.ic_time_select_blue_left)
                    changeBackgroundColor(findViewById(R.id.iv_start))
                    changeTimeColor(1)
                    checkAndChangeEndDateColor()
                }
            }
        }

        // 点击结束时间
        findViewById<RelativeLayout>(R.id.rl_end_time).setOnClickListener {
            // Mirror of the start row: a tap retargets or expands the panel for the end, or
            // collapses it when the end is already selected or neither is.
            mCreateScheduleActivity.hideSoft()
            if (isClickStartTime) {
                // 1.当前是开始时间状态, 切换到结束时间
                if(findViewById<LinearLayout>(R.id.ll_pick_view_root).visibility == View.VISIBLE) {
                    mTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mEndDate))
                    mAllDayTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mEndDate))
                    isClickStartTime = false
                    isClickEndTime = true
                    findViewById<ImageView>(R.id.iv_segmentation).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.ad_item_view_bg)
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ic_time_select_blue_right)
                    changeBackgroundColor(findViewById(R.id.iv_end))
                    // The end labels are left #ffffff here, and setEndTimeBackGround at the end of
                    // this listener then picks the end highlight image.
                    changeTimeColor(2)
                }else{
                    mTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mEndDate))
                    mAllDayTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mEndDate))
                    isClickStartTime = false
                    isClickEndTime = true
                    findViewById<ImageView>(R.id.iv_segmentation).visibility = View.GONE
                    AnimUtil.expand(findViewById<LinearLayout>(R.id.ll_pick_view_root), mShortAnimationDuration)
                    findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.ad_item_view_bg)
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ic_time_select_blue_right)
                    changeBackgroundColor(findViewById(R.id.iv_end))
                    changeTimeColor(2)
                }
            } else {
                // 2.如果处于结束状态, 收合
                if (findViewById<LinearLayout>(R.id.ll_pick_view_root).visibility == View.VISIBLE) {
                    isClickStartTime = false
                    isClickEndTime = false
                    findViewById<ImageView>(R.id.iv_segmentation).visibility = View.VISIBLE
                    AnimUtil.collapse(findViewById<LinearLayout>(R.id.ll_pick_view_root), mShortAnimationDuration)
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ad_item_view_bg)
                    changeTimeColor(3)
                }else {
                    mTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mEndDate))
                    mAllDayTimePickerView?.setDate(DateTimeUtils.dataToCalendar(mEndDate))
                    isClickStartTime = false
                    isClickEndTime = true
                    findViewById<ImageView>(R.id.iv_segmentation).visibility = View.GONE
                    AnimUtil.expand(findViewById<LinearLayout>(R.id.ll_pick_view_root), mShortAnimationDuration)
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ic_time_select_blue_right)
                    changeBackgroundColor(findViewById(R.id.iv_end))
                    changeTimeColor(2)
                }
            }
            // With the end selected this chooses the highlight drawable; after a collapse it
            // recolors the end labels instead.
            setEndTimeBackGround()
        }
    }

    /**
     * While the end is being edited, the end row's image becomes the red variant tinted #F93637
     * when the end precedes the start in the current mode, or the blue variant tinted with the
     * skin color otherwise. With the end not selected, only the end label colors are rechecked.
     */
    private fun setEndTimeBackGround() {
        if (isClickEndTime) {
            if (findViewById<SwitchButton>(R.id.switchButton).isOpened) {
                if (compareAllDayDate()) {
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ic_time_select_red_right)
                    ChangeSkinManager.getInstance().changeImageColor(Color.parseColor("#F93637"),findViewById(R.id.iv_end))
                } else {
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ic_time_select_blue_right)
                    changeBackgroundColor(findViewById(R.id.iv_end))
                }
            } else {
                if (compareDate()) {
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ic_time_select_red_right)
                    ChangeSkinManager.getInstance().changeImageColor(Color.parseColor("#F93637"),findViewById(R.id.iv_end))
                } else {
                    findViewById<ImageView>(R.id.iv_end).setImageResource(R.drawable.ic_time_select_blue_right)
                    changeBackgroundColor(findViewById(R.id.iv_end))
                }
            }
        }else{
            checkAndChangeEndDateColor()
        }
    }

    /**
     * Paints the end labels #F93637 when the end precedes the start, by day if all-day and by full
     * time otherwise, or #111112 if not. This overwrites any selection coloring set by
     * changeTimeColor.
     */
    private fun checkAndChangeEndDateColor() {
        var redColor = Color.parseColor("#F93637")
        var titleColor = Color.parseColor("#111112")
        if (findViewById<SwitchButton>(R.id.switchButton).isOpened) {
            if (compareAllDayDate()) {
                findViewById<TextView>(R.id.tv_end_time).setTextColor(redColor)
                findViewById<TextView>(R.id.tv_end_date).setTextColor(redColor)
            } else {
                findViewById<TextView>(R.id.tv_end_time).setTextColor(titleColor)
                findViewById<TextView>(R.id.tv_end_date).setTextColor(titleColor)
            }
        } else {
            if (compareDate()) {
                findViewById<TextView>(R.id.tv_end_time).setTextColor(redColor)
                findViewById<TextView>(R.id.tv_end_date).setTextColor(redColor)
            } else {
                findViewById<TextView>(R.id.tv_end_time).setTextColor(titleColor)
                findViewById<TextView>(R.id.tv_end_date).setTextColor(titleColor)
            }
        }
    }

    /**
     * Compares calendar days only: identical yyyy-MM-dd strings give false, and otherwise both
     * dates are parsed back to day starts, with true meaning the end day is earlier. A start at
     * 23:00 and an end at 01:00 on the same day give false here but true in compareDate. Both
     * dates must be non-null.
     */
    private fun compareAllDayDate(): Boolean{
        if (DateTimeUtils.isSame(DateTimeUtils.dateToString(mStartDate!!,"yyyy-MM-dd"),DateTimeUtils.dateToString(mEndDate!!,"yyyy-MM-dd"))){
            return false
        }else {
            val startDateString = DateTimeUtils.dateToString(mStartDate,"yyyy-MM-dd")
            val startDate = DateTimeUtils.stringToDate(startDateString,"yyyy-MM-dd")

            val endDateString = DateTimeUtils.dateToString(mEndDate,"yyyy-MM-dd")
            val endDate = DateTimeUtils.stringToDate(endDateString,"yyyy-MM-dd")

            return endDate!!.time < startDate!!.time
        }

    }

    /**
     * Compares full timestamps to the second: identical strings give false, and otherwise the
     * result is true when the end is earlier. For example, a start at 10:30 and an end at 10:00 on
     * the same day give true.
     */
    private fun compareDate(): Boolean {
        if (DateTimeUtils.isSame(DateTimeUtils.dateToString(mStartDate!!,"yyyy-MM-dd HH:mm:ss"),DateTimeUtils.dateToString(mEndDate!!,"yyyy-MM-dd HH:mm:ss"))){
            return false
        }else{
            return mEndDate!!.time < mStartDate!!.time
        }
    }

    /**
     * Public check in the switch's current mode; true means the end lies before the start.
     */
    fun compareEndAndStartData(): Boolean{
        return if (findViewById<SwitchButton>(R.id.switchButton).isOpened) {
            compareAllDayDate()
        } else {
            compareDate()
        }
    }

    /**
     * Tints the given image with the skin's main color; this is used for the selected row's
     * highlight.
     */
    private fun changeBackgroundColor(view: ImageView) {
        var mColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
        ChangeSkinManager.getInstance().changeImageColor(mColor,view)
    }

    // type: 1表示开始时间选中，2.表示结束时间，3.表示都不选中
    private fun changeTimeColor(type: Int) {
        // The selected row gets #ffffff and the rest #111112; the clock icon always follows the
        // start row's color.
        var titleColor = Color.parseColor("#ffffff")
        var startDateColot = Color.parseColor("#111112")

        when(type){
            1 -> {
                findViewById<TextView>(R.id.tv_start_time).setTextColor(titleColor)
                findViewById<TextView>(R.id.tv_start_date).setTextColor(titleColor)
                ChangeSkinManager.getInstance().changeImageColor(titleColor,findViewById(R.id.iv_clock))
                findViewById<TextView>(R.id.tv_end_time).setTextColor(startDateColot)
                findViewById<TextView>(R.id.tv_end_date).setTextColor(startDateColot)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_start_time).setTextColor(startDateColot)
                findViewById<TextView>(R.id.tv_start_date).setTextColor(startDateColot)
                ChangeSkinManager.getInstance().changeImageColor(startDateColot,findViewById(R.id.iv_clock))
                findViewById<TextView>(R.id.tv_end_time).setTextColor(titleColor)
                findViewById<TextView>(R.id.tv_end_date).setTextColor(titleColor)
            }
            else -> {
                findViewById<TextView>(R.id.tv_start_time).setTextColor(startDateColot)
                findViewById<TextView>(R.id.tv_start_date).setTextColor(startDateColot)
                ChangeSkinManager.getInstance().changeImageColor(startDateColot,findViewById(R.id.iv_clock))
                findViewById<TextView>(R.id.tv_end_time).setTextColor(startDateColot)
                findViewById<TextView>(R.id.tv_end_date).setTextColor(startDateColot)
            }
        }
    }

}
