/*
 * Shows and edits the secondary fields of a schedule inside CreateScheduleActivity: reminder,
 * repeat rule, location, description and attachments. The host must call setDefaultResult first.
 * That call builds the three choice dialogs, fills each section from the ScheduleResult and
 * decides which collapsible row is visible. User choices update private fields, and the activity
 * reads them back through getRemind, getRRule, getLocation, getDescription and getAttachmentData.
 * Location and description are edited on a separate page opened through ARouter, and
 * setTypeAndName applies the edited text, while attachment picking and upload go through
 * ScheduleAttachmentHelp.
 */
package com.tortatix.module.calendar.schedule.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.dialog.SenderSelectDialog
import com.tortatix.lib.base.model.calendar.ScheduleResult
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.AddAndEditDataActivity
import com.tortatix.module.calendar.schedule.CreateScheduleActivity
import com.tortatix.module.calendar.schedule.help.ScheduleAttachmentHelp
import com.tortatix.module.calendar.schedule.util.AnimUtil
import kotlinx.android.synthetic.main.schedule_other_view.view.*

import java.io.File

/**
 * Each section comes as a pair: a *_root row showing the current value and a *_item placeholder
 * row. The code swaps them, using 300 ms AnimUtil animations, so that the root row shows when a
 * value is set and the placeholder shows when it is empty.
 */
class ScheduleOtherView : LinearLayout {
    private lateinit var mContext: Context
    /**
     * Same object as mContext. Both constructors cast it, so constructing this view with any other
     * context type throws ClassCastException.
     */
    private lateinit var mCreateScheduleActivity: CreateScheduleActivity

    /**
     * All three dialogs are created in initRemindData, so the click handlers that show them rely
     * on setDefaultResult having run.
     */
    private lateinit var remindDialog: SenderSelectDialog
    private lateinit var allDayRemindDialog: SenderSelectDialog
    private lateinit var repeatDialog: SenderSelectDialog

    /**
     * Both are assigned in setDefaultResult; the getters and attachment methods read them and need
     * that call first.
     */
    private lateinit var attachmentHelper: ScheduleAttachmentHelp
    private lateinit var mScheduleResult: ScheduleResult
    /**
     * Only the value 2 is checked, in initRepeat, where it opens the repeat row even when no rule
     * is set.
     */
    private var mAction: Int = 1
    private var mAccount: Account? = null

    /**
     * Dialog rows built from the label lists below; each row's isDefault flag marks which row is
     * preselected.
     */
    private val remindData: MutableList<SenderSelectDialogBean> = mutableListOf()
    private val allRemindData: MutableList<SenderSelectDialogBean> = mutableListOf()
    private val repeatData: MutableList<SenderSelectDialogBean> = mutableListOf()

    /**
     * Reminder triggers as ISO 8601 durations before the event start, aligned by index with
     * remindList. The empty first entry pairs with remindList[0]. Dialog clicks use the same index
     * into both lists, so the two must keep equal length and order.
     */
    private val remindTriggerList: MutableList<String> = mutableListOf(
            "", "-PT5M", "-PT10M", "-PT15M", "-PT30M", "-PT1H", "-P1D")

    /**
     * All-day triggers, aligned by index with allDayRemindList; initRemind matches them by exact
     * string.
     */
    private val allDayRemindTriggerList: MutableList<String> = mutableListOf("PT8H", "PT9H", "PT10H")

    private val remindList: MutableList<String> =
            mutableListOf("事件发生时提醒", "5分钟前提醒", "10分钟前提醒", "15分钟前提醒", "30分钟前提醒", "1小时前提醒", "1天前提醒")
    private val allDayRemindList: MutableList<String> = mutableListOf("当天8:00提醒", "当天9:00提醒", "当天10:00提醒")
    private val repeatList: MutableList<String> = mutableListOf("不重复", "每天重复", "每周重复", "每月重复")
    /**
     * iCalendar RRULE values aligned by index with repeatList. Index 0 is empty, matching what
     * initRepeat treats as no rule.
     */
    private val repeatRRuleList: MutableList<String> =
            mutableListOf("", "FREQ=DAILY;INTERVAL=1", "FREQ=WEEKLY;INTERVAL=1", "FREQ=MONTHLY;INTERVAL=1")

    private var mOperateType = 1 //地址1 描述2
    private var mLocationName = ""
    private var mDescription = ""
    /**
     * These defaults stay in effect when the loaded result has no alarms. -PT5M and PT9H
     * correspond to remindList[1] and allDayRemindList[1], which are the default names below.
     */
    private var mRemindTrigger = "-PT5M"
    private var mAllDayRemindTrigger = "PT9H"
    private var mRRule = ""
    private var mRemindName = "5分钟前提醒"
    private var mAllDayRemindName = "当天9:00提醒"
    private var mRRuleName = ""

    private var mUid = ""

    /**
     * Lets changeListViewShow set visibility instantly on its first call and animate on every
     * later call.
     */
    var isFirst = true

    constructor(context: Context) : super(context) {
        mContext = context
        mCreateScheduleActivity = context as CreateScheduleActivity
    }

    /**
     * Used when the view is inflated from XML. The layout must be inflated before initListener
     * runs, because the listeners attach to the synthetic child views.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        mCreateScheduleActivity = context as CreateScheduleActivity
        LayoutInflater.from(context).inflate(R.layout.schedule_other_view, this)
        initListener()
    }

    /**
     * Only the label changes here. Both stored triggers are kept, so toggling all-day back and
     * forth restores each earlier choice.
     */
    fun changeAllDaySchedule() {
        if (mCreateScheduleActivity.getAllDaySchedule()) {
            tv_calender_remind_hint.text = mAllDayRemindName
        } else {
            tv_calender_remind_hint.text = mRemindName
        }
    }

    /**
     * Call once before the other public methods, since it creates the attachment helper and the
     * dialogs. initRemindData runs before initView because initRemind and initRepeat mark default
     * rows in the lists it fills.
     */
    fun setDefaultResult(uid: String, account: Account?, result: ScheduleResult, action: Int) {
        mUid = uid
        mAccount = account
        attachmentHelper = ScheduleAttachmentHelp(mCreateScheduleActivity, this, mAccount)
        mAction = action
        mScheduleResult = result
        initRemindData()
        initView()
    }

    private fun initView() {
        initRemind()
        initRepeat()
        initLocation()
        initDescription()
        initAttachment()
    }

    fun getDescription(): String = mDescription

    fun getRRule(): String = mRRule

    fun getLocation(): String = mLocationName

    /**
     * Chooses by the loaded result's allDay flag, not by the activity's current all-day state that
     * changeAllDaySchedule reads.
     */
    fun getRemind(): String {
        return if (mScheduleResult.allDay == 1) {
            mAllDayRemindTrigger
        } else {
            mRemindTrigger
        }
    }

    /**
     * Maps the helper's AttachmentBean items to AttachInfoBean, carrying contentType into type.
     * With no attachments it returns an empty list.
     */
    fun getAttachmentData(): List<ScheduleResult.AttachInfoBean> {
        val list = mutableListOf<ScheduleResult.AttachInfoBean>()
        val attachmentData = attachmentHelper.getAttachmentData()
        if (attachmentData.isNotEmpty()) {
            attachmentData.forEach {
                list.add(ScheduleResult.AttachInfoBean().apply {
                    mid = it.mid
                    url = it.url
                    name = it.name
                    type = it.contentType
                    size = it.size
                })
            }
            return list
        }
        return list
    }

    /**
     * Reverse of the mapping in getAttachmentData. The list view is refreshed only when the result
     * has attachments, so a null or empty attachInfo leaves the helper untouched.
     */
    private fun initAttachment() {
        val attachInfoList = mScheduleResult.attachInfo
        val newList = mutableListOf<AttachmentBean>()
        if (attachInfoList?.isNotEmpty() == true) {
            attachInfoList.forEach {
                newList.add(AttachmentBean().apply {
                    url = it.url
                    name = it.name
                    contentType = it.type
                    size = it.size
                    mid = it.mid
                })
            }
            attachmentHelper.refreshListView(newList)
        }
    }

    private fun initDescription() {
        mDescription = mScheduleResult.description
        tv_calender_description_hint.text = mDescription
        // Only a non-empty description changes visibility; an empty one keeps what the layout
        // declares.
        if (!TextUtils.isEmpty(mDescription)) {
            ll_description_root.visibility = View.VISIBLE
            ll_description_item.visibility = View.GONE
        }
    }

    private fun initLocation() {
        mLocationName = mScheduleResult.location
        tv_calender_location_hint.text = mLocationName
        if (!TextUtils.isEmpty(mLocationName)) {
            ll_location_root.visibility = View.VISIBLE
            ll_location_item.visibility = View.GONE
        }
    }

    private fun initRepeat() {
        mRRule = mScheduleResult.rrule
        // A rule other than the three known ones gets the repeatList[0] label but stays verbatim
        // in mRRule, so getRRule still returns it.
        mRRuleName = when (mRRule) {
            "FREQ=DAILY;INTERVAL=1" -> repeatList[1]
            "FREQ=WEEKLY;INTERVAL=1" -> repeatList[2]
            "FREQ=MONTHLY;INTERVAL=1" -> repeatList[3]
            else -> repeatList[0]
        }
        tv_calender_repeat_hint.text = mRRuleName
        // This loop only sets flags and never clears them. The labels are distinct, so at most one
        // row matches.
        repeatData.forEach {
            if (mRRuleName == it.mail) {
                it.isDefault = true
            }
        }
        // Example: with an empty rrule and mAction 1 the layout's default rows stay, while mAction
        // 2 opens the repeat row even though no rule is set.
        if (TextUtils.isEmpty(mRRule)) {
            if (mAction == 2) {
                ll_repeat_root.visibility = View.VISIBLE
                ll_repeat_item.visibility = View.GONE
            }
        } else {
            ll_repeat_root.visibility = View.VISIBLE
            ll_repeat_item.visibility = View.GONE
        }
    }

    private fun initRemind() {
        // The first alarm's trigger goes into the field for the result's mode. Example: allDay 0
        // with -PT30M sets mRemindTrigger to -PT30M and mRemindName to remindList[4], and
        // setDefaultRemindDialogData then marks remindData[4].
        if (null != mScheduleResult.alarms
                && mScheduleResult.alarms.isNotEmpty()) {
            if (mScheduleResult.allDay == 1) {
                mAllDayRemindTrigger = mScheduleResult.alarms[0].trigger
            } else {
                mRemindTrigger = mScheduleResult.alarms[0].trigger
            }

            // The lookup covers both modes by value. Any unrecognised trigger, including an empty
            // one, falls into else and sets mRemindName to remindList[0].
            when (mScheduleResult.alarms[0].trigger) {
                "-P1D" -> mRemindName = remindList[6]
                "PT8H" -> mAllDayRemindName = allDayRemindList[0]
                "PT9H" -> mAllDayRemindName = allDayRemindList[1]
                "-PT1H" -> mRemindName = remindList[5]
                "-PT5M" -> mRemindName = remindList[1]
                "PT10H" -> mAllDayRemindName = allDayRemindList[2]
                "-PT10M" -> mRemindName = remindList[2]
                "-PT15M" -> mRemindName = remindList[3]
                "-PT30M" -> mRemindName = remindList[4]
                else -> mRemindName = remindList[0]
            }

            setDefaultRemindDialogData()
        } else {
            // Also runs with no alarms, so the dialogs preselect the default names.
            setDefaultRemindDialogData()
        }
        if (mScheduleResult.allDay == 1) {
            tv_calender_remind_hint.text = mAllDayRemindName
        } else {
            tv_calender_remind_hint.text = mRemindName
        }
    }

    /**
     * Assigns every flag, clearing stale ones, so only rows whose text equals the current name are
     * marked.
     */
    private fun setDefaultRemindDialogData() {
        remindData.forEach {
            it.isDefault = mRemindName == it.mail
        }
        allRemindData.forEach {
            it.isDefault = mAllDayRemindName == it.mail
        }
    }

    /**
     * Wraps each label in a SenderSelectDialogBean and installs click handlers that receive the
     * chosen row index.
     */
    private fun initRemindData() {
        remindDialog = SenderSelectDialog(mContext)
        allDayRemindDialog = SenderSelectDialog(mContext)
        repeatDialog = SenderSelectDialog(mContext)

        remindList.forEach {
            val bean = SenderSelectDialogBean()
            bean.mail = it
            remindData.add(bean)
        }

        allDayRemindList.forEach {
            val bean = SenderSelectDialogBean()
            bean.mail = it
            allRemindData.add(bean)
        }

        repeatList.forEach {
            val bean = SenderSelectDialogBean()
            bean.mail = it
            repeatData.add(bean)
        }
        remindDialog.addData(remindData)
        allDayRemindDialog.addData(allRemindData)
        repeatDialog.addData(repeatData)

        // Example: picking row 3 stores -PT15M and remindList[3].
        remindDialog.setOnClickListener {
            mRemindTrigger = remindTriggerList[it]
            mRemindName = remindList[it]
            tv_calender_remind_hint.text = mRemindName
        }

        allDayRemindDialog.setOnClickListener {
            mAllDayRemindTrigger = allDayRemindTriggerList[it]
            mAllDayRemindName = allDayRemindList[it]
            tv_calender_remind_hint.text = mAllDayRemindName
        }

        // Choosing a rule reveals the repeat row and fades out the placeholder. The visibility
        // checks keep an already-shown row from animating again.
        repeatDialog.setOnClickListener {
            mRRule = repeatRRuleList[it]
            mRRuleName = repeatList[it]
            tv_calender_repeat_hint.text = mRRuleName

            if (ll_repeat_root.visibility == View.GONE) {
                AnimUtil.expand(ll_repeat_root, 300)
            }
            if (ll_repeat_item.visibility == View.VISIBLE) {
                AnimUtil.fadeOut(ll_repeat_item, 300)
            }
            scrollDown()
        }
    }

    /**
     * The 500 ms delay outlasts the 300 ms animations started alongside, so the activity scrolls
     * after the rows have expanded.
     */
    private fun scrollDown() {
        ll_calendar_remind_layout.postDelayed({
            mCreateScheduleActivity.scrollDown()
        }, 500)
    }

    /**
     * Location and description open the edit page from both the filled row and the placeholder,
     * passing the current text.
     */
    private fun initListener() {
        ll_location_root.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            joinEditDataPage(1, mLocationName)
        }

        ll_description_root.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            joinEditDataPage(2, mDescription)
        }

        ll_location_item.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            joinEditDataPage(1, mLocationName)
        }

        ll_description_item.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            joinEditDataPage(2, mDescription)
        }

        ll_repeat_item.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            repeatDialog.show()
        }

        // Clears the location locally and swaps back to the placeholder row; no edit page is
        // opened.
        iv_arrow_calender_location.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            mLocationName = ""
            AnimUtil.collapse(ll_location_root, 300)
            AnimUtil.fadeInt(ll_location_item, 300)
        }

        iv_arrow_calender_description.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            mDescription = ""
            AnimUtil.collapse(ll_description_root, 300)
            AnimUtil.fadeInt(ll_description_item, 300)
        }

        iv_arrow_calender_attachment.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            AnimUtil.collapse(ll_attachment_root, 300)
            AnimUtil.fadeInt(ll_attachment_item, 300)
            attachmentHelper.clearData()
        }

        // Resets the repeat choice to index 0, both in the stored rule and in the dialog's
        // selection through changeState(0).
        iv_arrow_calender_repeat.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            mRRuleName = repeatList[0]
            mRRule = ""
            repeatDialog.changeState(0)
            AnimUtil.collapse(ll_repeat_root, 300)
            AnimUtil.fadeInt(ll_repeat_item, 300)
        }

        // Picks the dialog by the activity's current all-day state, matching the label shown by
        // changeAllDaySchedule.
        ll_calendar_remind_layout.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            if (mCreateScheduleActivity.getAllDaySchedule()) {
                allDayRemindDialog.show()
            } else {
                remindDialog.show()
            }
        }
        ll_repeat_root.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            repeatDialog.show()
        }

        ll_attachment_item.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            attachmentHelper.showAttachDialog()
        }

        rl_attachment_root.setOnClickListener {
            mCreateScheduleActivity.hideSoft()
            attachmentHelper.showAttachDialog()
        }
    }

    /**
     * Same steps as the attachment arrow handler, without hiding the soft keyboard.
     */
    fun hindAttachmentView() {
        AnimUtil.collapse(ll_attachment_root, 300)
        AnimUtil.fadeInt(ll_attachment_item, 300)
        attachmentHelper.clearData()
    }

    /**
     * Navigating with request code 400 starts the page for a result, so the answer reaches the
     * activity's onActivityResult under that code. Type 1 is location and 2 is description.
     */
    private fun joinEditDataPage(type: Int, name: String) {
        ARouter.getInstance().build("/calendar/AddAndEditDataActivity")
                .withInt(AddAndEditDataActivity.K_OPERATE_TYPE, type)
                .withString(AddAndEditDataActivity.K_NAME, name)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(mCreateScheduleActivity, 400)
    }

    /**
     * Any type other than 1 is treated as a description. Empty text collapses the row back to the
     * placeholder.
     */
    fun setTypeAndName(type: Int, name: String) {
        mOperateType = type
        if (1 == type) {
            mLocationName = name
            tv_calender_location_hint.text = mLocationName
            operateLocation()
        } else {
            mDescription = name
            tv_calender_description_hint.text = mDescription
            operateDescription()
        }
        scrollDown()
    }

    /**
     * The visibility checks make a repeated call with the same state a no-op instead of replaying
     * the animations.
     */
    private fun operateDescription() {
        if (TextUtils.isEmpty(mDescription)) {
            if (ll_description_root.visibility == View.VISIBLE) {
                AnimUtil.collapse(ll_description_root, 300)
            }

            if (ll_description_item.visibility == View.GONE) {
                AnimUtil.fadeInt(ll_description_item, 300)
            }
        } else {
            if (ll_description_root.visibility == View.GONE) {
                AnimUtil.expand(ll_description_root, 300)
            }

            if (ll_description_item.visibility == View.VISIBLE) {
                AnimUtil.fadeOut(ll_description_item, 300)
            }
        }
    }

    private fun operateLocation() {
        if (TextUtils.isEmpty(mLocationName)) {
            if (ll_location_root.visibility == View.VISIBLE) {
                AnimUtil.collapse(ll_location_root, 300)
            }

            if (ll_location_item.visibility == View.GONE) {
                AnimUtil.fadeInt(ll_location_item, 300)
            }
        } else {
            if (ll_location_root.visibility == View.GONE) {
                AnimUtil.expand(ll_location_root, 300)
            }

            if (ll_location_item.visibility == View.VISIBLE) {
                AnimUtil.fadeOut(ll_location_item, 300)
            }
        }
    }

    /**
     * Uploads the helper's pending attachments. On failure a null or empty message falls back to
     * the default toast text.
     */
    fun onAttachmentAdded() {
        attachmentHelper.uploadFiles(object : ScheduleAttachmentHelp.OnUploadListener {
            override fun onUploadSuccess() {
                scrollDown()
            }

            override fun onUploadFail(msg: String?) {
                attachmentHelper.stopUploadDialog()
                mCreateScheduleActivity
                        .showToast(if (TextUtils.isEmpty(msg)) "上传附件失败,请稍后重试" else msg)
            }
        })
    }

    /**
     * Adds and uploads only when the helper returns camera attachments; a null result does
     * nothing.
     */
    fun setCameraData() {
        if (attachmentHelper.getCameraFileAttachments() != null) {
            attachmentHelper.getCameraFileAttachments()!!.let {
                attachmentHelper.addAttachment(it)
                onAttachmentAdded()
            }
        }
    }

    /**
     * Same flow as setCameraData, for a picked local file.
     */
    fun setFileData(file: File) {
        if (attachmentHelper.getLocalFileAttachments(file) != null) {
            attachmentHelper.getLocalFileAttachments(file)!!.let {
                attachmentHelper.addAttachment(it)
                onAttachmentAdded()
            }
        }
    }

    fun setAttachmentData(list: List<AttachmentBean>) {
        attachmentHelper.addAttachment(list)
        onAttachmentAdded()
    }

    /**
     * Expose the inflated attachment list and count views.
     */
    fun getListView(): RecyclerView {
        return attachments
    }

    fun getTextView(): TextView {
        return tv_count_attachment
    }

    /**
     * Shows the attachment list row when the helper holds attachments and the placeholder row
     * otherwise. On the first call visibility is set directly without animation. isFirst is
     * cleared afterwards whichever branch ran, so later calls animate.
     */
    fun changeListViewShow() {
        if (attachmentHelper.getAttachmentData().isNotEmpty()) {
            if (ll_attachment_root.visibility == View.GONE) {
                if (isFirst) {
                    ll_attachment_root.visibility = View.VISIBLE
                } else {
                    AnimUtil.expand(ll_attachment_root, 300)
                }
            }
            if (ll_attachment_item.visibility == View.VISIBLE) {
                if (isFirst) {
                    ll_attachment_item.visibility = View.GONE
                } else {
                    AnimUtil.fadeOut(ll_attachment_item, 300)
                }
            }
        } else {
            if (ll_attachment_root.visibility == View.VISIBLE) {
                if (isFirst) {
                    ll_attachment_root.visibility = View.GONE
                } else {
                    AnimUtil.collapse(ll_attachment_root, 300)
                }
            }
            if (ll_attachment_item.visibility == View.GONE) {
                if (isFirst) {
                    ll_attachment_item.visibility = View.VISIBLE
                } else {
                    AnimUtil.fadeInt(ll_attachment_item, 300)
                }
            }
        }
        isFirst = false
    }
}
