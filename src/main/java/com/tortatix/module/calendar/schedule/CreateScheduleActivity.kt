/*
 * Creates a new calendar schedule or edits an existing one, depending on the action extra.
 * initData reads the extras, and initView passes the loaded schedule, account and preset times to
 * five section views. The activity then reads the edited values back from those views to build the
 * request. On submit, organizeData checks the times and puts each field into a params map. In edit
 * mode it first runs compareDataChange against the loaded schedule, and the isDataChange flag this
 * sets decides whether the send-email dialog appears before the presenter is called.
 * onActivityResult sends results from picker screens back into the matching section view.
 */
package com.tortatix.module.calendar.schedule

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import com.google.gson.Gson
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.ResetDialog
import com.tortatix.lib.base.dialog.SeparateBottomSheetDialog
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.lib.base.model.calendar.ScheduleResult
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.mail.CreateScheduleResult
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DateTimeUtil
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.lib.base.util.FileUtil
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.presenter.SchedulePresenter
import com.tortatix.module.calendar.schedule.view.AddParticipantView
import com.tortatix.module.calendar.schedule.view.AddSubjectView
import com.tortatix.module.calendar.schedule.view.ScheduleOtherView
import com.tortatix.module.calendar.schedule.view.ScheduleSettingView
import com.tortatix.module.calendar.schedule.view.TimeSelectView
import java.util.Locale

/**
 * @Description:新建/修改日程页
 */
class CreateScheduleActivity : BaseActivity() {
    /**
     * Mode flag: 1 means create, and any other value is treated as edit by initView and
     * operateSchedule. It is read from K_ACTION and defaults to 1.
     */
    private var action = 1

    /**
     * The loaded schedule in edit mode. It is the baseline for compareDataChange and the source of
     * id, alarms, type and timezone for the update request. In create mode it stays an empty
     * ScheduleResult.
     */
    private var mScheduleResult = ScheduleResult()
    /**
     * When a schedule is passed in, this field is reassigned to the schedule's own attendees list,
     * so both names refer to the same list object.
     */
    private var mAddedParticipantList = ArrayList<ScheduleResult.AttendeesBean>()

    /**
     * Assigned in getLayoutId, so it must not be used before that call.
     */
    lateinit var mSchedulePresenter: SchedulePresenter

    /**
     * Set from k_uid when that extra is non-empty; otherwise getCurrentAccount fills it with the
     * default account the first time it is asked.
     */
    private var mAccount: Account? = null
    /**
     * Set only by compareDataChange in edit mode. When true, operateEditSchedule asks whether to
     * email participants before saving.
     */
    var isDataChange:Boolean = false

    /**
     * Preset times from the start_time and end_time extras, or 0 when absent. They are handed to
     * TimeSelectView only; organizeData uses local values with the same names.
     */
    var startTime = 0L
    var endTime = 0L
    private var mUid = ""

    /**
     * Reapplies the current skin colors to the status bar and toolbar on every resume, so a theme
     * change made elsewhere shows when the user returns.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val mainBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        val mainOtherColor = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        val mCurrentTitleBarBackgroundColor =
            ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setTitleColor(mainBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightImageColor(mainOtherColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnTextColor(mainOtherColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleColor(mainBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage)
            .setRootDrawable(mCurrentTitleBarBackgroundColor)
    }

    override fun getLayoutId(): Int {
        // The presenter is built as a side effect of supplying the layout, using the subscription
        // holder and context from BaseActivity.
        mSchedulePresenter = SchedulePresenter(mCompositeSubscription, mContext)
        return R.layout.activity_create_schedule
    }

    /**
     * Every extra is optional; a missing one leaves the field default set in its declaration.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra(K_ACTION)) {
            action = intent.getIntExtra(K_ACTION, 1)
        }
        if (intent.hasExtra(K_SCHEDULE_RESULT)) {
            val data = intent.getSerializableExtra(K_SCHEDULE_RESULT)
            if (data != null) {
                // The cast assumes the serializable extra is a ScheduleResult; any other type
                // throws here.
                mScheduleResult = data as ScheduleResult
                mAddedParticipantList = mScheduleResult.attendees
            }
        }
        if (intent.hasExtra("start_time")) {
            startTime = intent.getLongExtra("start_time", 0)
        }
        if (intent.hasExtra("end_time")) {
            endTime = intent.getLongExtra("end_time", 0)
        }
        // A null or empty k_uid is ignored, so mUid stays empty and the account comes from the
        // default.
        if (intent != null && intent.hasExtra("k_uid") && !TextUtils.isEmpty(intent.getStringExtra("k_uid"))) {
            mUid = intent.getStringExtra("k_uid")!!
            mAccount = AccountStore.getAccountByUid(mUid)
        }
    }

    /**
     * Sets the title from the mode, then hands each section view the same schedule, account and
     * mode so it can show either defaults or existing values.
     */
    override fun initView() {
        if (1 == action) {
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setTitleText("新建日程")
        } else {
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setTitleText("修改日程")
        }
        findViewById<AddSubjectView>(R.id.schedule_add_subject_view)
            .setSubjectName(action, mScheduleResult.summary)
        findViewById<TimeSelectView>(R.id.schedule_time_select_view)
            .setScheduleResult(mScheduleResult, action, startTime, endTime)
        findViewById<AddParticipantView>(R.id.schedule_add_participant_view)
            .setParticipantList(mUid, getCurrentAccount(), mAddedParticipantList)
        findViewById<ScheduleSettingView>(R.id.schedule_setting_view)
            .setScheduleResult(action, mUid, getCurrentAccount(), mScheduleResult)
        findViewById<ScheduleOtherView>(R.id.schedule_other_view)
            .setDefaultResult(mUid, getCurrentAccount(), mScheduleResult, action)
        initListener()
    }

    /**
     * Toolbar back closes directly when creating, but asks for confirmation when editing. The
     * right button submits, and retry reloads the calendar list after the error page has been
     * shown.
     */
    private fun initListener() {
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleOnClickListener {
            if (action == 1) {
                closeActivity()
            } else {
                showExitDialog()
            }
        }
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnOnClickListener {
            organizeData()
        }
        findViewById<Button>(R.id.retry_button).setOnClickListener {
            findViewById<ScheduleSettingView>(R.id.schedule_setting_view).getCalendarList()
        }
    }

    fun hideSoft(){
        // retry_button is only the view passed to DeviceUtil.hideSoft for closing the keyboard.
        DeviceUtil.hideSoft(mContext,findViewById<Button>(R.id.retry_button))
    }

    /**
     * Caches the default account on first use, so later calls return the same account even if the
     * default changes.
     */
    private fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    /**
     * Exit confirmation for edit mode. Choosing continue-edit only dismisses the sheet and keeps
     * all entered data.
     */
    private fun showExitDialog() {
        val dialog = SeparateBottomSheetDialog(this)
        val data = ArrayList<DialogBean>()
        data.add(DialogBean(ITEM_ACTION_EXIT, "退出", R.drawable.ic_schedule_exit))
        data.add(DialogBean(ITEM_ACTION_CONTINUE_EDIT, "继续编辑", R.drawable.ic_schedule_edit))
        dialog.setTitle("退出后将无法保存，确定退出吗？")
            .setData(data)
            .setOnClickListener {
                when (it) {
                    ITEM_ACTION_EXIT -> {
                        closeActivity()
                    }
                    ITEM_ACTION_CONTINUE_EDIT -> {

                    }
                }
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Compares each editable field with the loaded schedule in a fixed order and stops at the
     * first difference found, setting isDataChange. If nothing differs, the flag keeps its
     * previous value.
     */
    private fun compareDataChange() {
        if (mScheduleResult.summary != findViewById<AddSubjectView>(R.id.schedule_add_subject_view).getSubjectName()) {
            isDataChange = true
            return
        }
        // Both times are compared as minute-precision strings, so seconds are ignored: a stored
        // 09:30:45 and a picked 09:30 count as the same.
        if (!DateTimeUtils.isSame(DateTimeUtil.getTime(mScheduleResult.dtstart), DateTimeUtils.dateToString(findViewById<TimeSelectView>(R.id.schedule_time_select_view).startDate,"yyyy-MM-dd HH:mm"))){
            isDataChange = true
            return
        }
        if (!DateTimeUtils.isSame(DateTimeUtil.getTime(mScheduleResult.dtend), DateTimeUtils.dateToString(findViewById<TimeSelectView>(R.id.schedule_time_select_view).endDate,"yyyy-MM-dd HH:mm"))){
            isDataChange = true
            return
        }
        if(mScheduleResult.attendees !=null){
            if (mScheduleResult.attendees.size != findViewById<AddParticipantView>(R.id.schedule_add_participant_view).getParticipantList().size){
                isDataChange = true
                return
            } else {
                val participantList = ArrayList<String>()
                for (bean in findViewById<AddParticipantView>(R.id.schedule_add_participant_view).getParticipantList()) {
                    participantList.add(bean.email.lowercase(Locale.getDefault()))
                }
                for (bean in mScheduleResult.attendees) {
                    if (!participantList.contains(bean.email.lowercase(Locale.getDefault()))) {
                        isDataChange = true
                        break
                    }
                }
            }
        }
        if (mScheduleResult.calendarId != findViewById<ScheduleSettingView>(R.id.schedule_setting_view).getCalendarId()){
            isDataChange = true
            return
        }
        if (mScheduleResult.visibility != findViewById<ScheduleSettingView>(R.id.schedule_setting_view).getScheduleVisibility()){
            isDataChange = true
            return
        }
        if (mScheduleResult.transp != findViewById<ScheduleSettingView>(R.id.schedule_setting_view).getScheduleTransp()){
            isDataChange = true
            return
        }
        if (mScheduleResult.share != findViewById<ScheduleSettingView>(R.id.schedule_setting_view).getScheduleShare()){
            isDataChange = true
            return
        }
        // Only the first alarm's trigger is compared, and only when the loaded schedule has at
        // least one alarm.
        if (mScheduleResult.alarms != null && mScheduleResult.alarms.size > 0){
            if (mScheduleResult.alarms[0].trigger != findViewById<ScheduleOtherView>(R.id.schedule_other_view).getRemind()){
                isDataChange = true
                return
            }
        }
        if (mScheduleResult.location != findViewById<ScheduleOtherView>(R.id.schedule_other_view).getLocation()){
            isDataChange = true
            return
        }
        if (mScheduleResult.rrule != findViewById<ScheduleOtherView>(R.id.schedule_other_view).getRRule()){
            isDataChange = true
            return
        }
        // Attachments are matched by url after a size check. When the loaded schedule has no
        // attachInfo, any attachment in the view counts as a change.
        if (mScheduleResult.attachInfo != null){
            if (mScheduleResult.attachInfo.size != findViewById<ScheduleOtherView>(R.id.schedule_other_view).getAttachmentData().size){
                isDataChange = true
                return
            } else {
                val attachmentContentList = ArrayList<String>()
                for (bean in findViewById<ScheduleOtherView>(R.id.schedule_other_view).getAttachmentData()){
                    attachmentContentList.add(bean.url)
                }
                for (bean in mScheduleResult.attachInfo) {
                    if (!attachmentContentList.contains(bean.url)) {
                        isDataChange = true
                        break
                    }
                }
            }
        } else {
            if (findViewById<ScheduleOtherView>(R.id.schedule_other_view).getAttachmentData().isNotEmpty()){
                isDataChange = true
                return
            }
        }
        if (mScheduleResult.description != findViewById<ScheduleOtherView>(R.id.schedule_other_view).getDescription()){
            isDataChange = true
            return
        }
    }

    /**
     * Stops with a warning when TimeSelectView reports an end/start problem. Otherwise it builds
     * the request map from the section views, adds the edit-only fields, and routes to the edit or
     * create flow.
     */
    private fun organizeData() {
        if (findViewById<TimeSelectView>(R.id.schedule_time_select_view).compareEndAndStartData()){
            showRemindDialog()
            return
        }
        if (action == 2){
            compareDataChange()
        }
        val subjectName = findViewById<AddSubjectView>(R.id.schedule_add_subject_view).getSubjectName()
        val params = mutableMapOf<String, Any?>()
        // An empty subject is sent with the default "新建日程" title instead of an empty summary.
        if (TextUtils.isEmpty(subjectName)) {
            params["summary"] = "新建日程"
        } else {
            params["summary"] = subjectName
        }
        val startTime: Long
        val endTime: Long
        val allDay: Int
        // Each date is formatted and parsed back to cut off its finer parts. All-day events keep
        // only the day, so 2024-05-03 14:37 becomes midnight of that day. Timed events keep
        // minutes, so 14:37:52 becomes 14:37:00.
        if (findViewById<TimeSelectView>(R.id.schedule_time_select_view).getAllDaySchedule()){
            startTime = DateTimeUtils.dateToLong(DateTimeUtils.stringToDate(DateTimeUtils.dateToString(findViewById<TimeSelectView>(R.id.schedule_time_select_view).startDate,"yyyy-MM-dd"),"yyyy-MM-dd"))
            endTime = DateTimeUtils.dateToLong(DateTimeUtils.stringToDate(DateTimeUtils.dateToString(findViewById<TimeSelectView>(R.id.schedule_time_select_view).endDate,"yyyy-MM-dd"),"yyyy-MM-dd"))
            allDay = 1
        } else {
            startTime = DateTimeUtils.dateToLong(DateTimeUtils.stringToDate(DateTimeUtils.dateToString(findViewById<TimeSelectView>(R.id.schedule_time_select_view).startDate,"yyyy-MM-dd HH:mm"),"yyyy-MM-dd HH:mm"))
            endTime = DateTimeUtils.dateToLong(DateTimeUtils.stringToDate(DateTimeUtils.dateToString(findViewById<TimeSelectView>(R.id.schedule_time_select_view).endDate,"yyyy-MM-dd HH:mm"),"yyyy-MM-dd HH:mm"))
            allDay = 0
        }
        params["dtstart"] = startTime
        params["dtend"] = endTime
        params["allDay"] = allDay
        params["attendees"] = findViewById<AddParticipantView>(R.id.schedule_add_participant_view).getParticipantList()
        params["calendarId"] = findViewById<ScheduleSettingView>(R.id.schedule_setting_view).getCalendarId()
        params["visibility"] =
            findViewById<ScheduleSettingView>(R.id.schedule_setting_view).getScheduleVisibility()
        params["transp"] = findViewById<ScheduleSettingView>(R.id.schedule_setting_view).getScheduleTransp()
        // share is sent only when the account has team info with a teamId above 0; otherwise the
        // key is left out.
        if (getCurrentAccount() != null && getCurrentAccount()?.teamInfo != null && getCurrentAccount()?.teamInfo!!.teamId > 0) {
            params["share"] = findViewById<ScheduleSettingView>(R.id.schedule_setting_view).getScheduleShare()
        }
        // Creating always sends one new DISPLAY alarm with the chosen remind trigger. Editing
        // changes the first existing alarm in place and sends only that one. If the loaded
        // schedule had no alarms, no alarms key is sent.
        val remindList = ArrayList<ScheduleResult.AlarmsBean>()
        if (action == 1) {
            val remindBean = ScheduleResult.AlarmsBean()
            remindBean.action = "DISPLAY"
            remindBean.trigger = findViewById<ScheduleOtherView>(R.id.schedule_other_view).getRemind()
            remindList.add(remindBean)
            params["alarms"] = remindList
        } else {
            if (mScheduleResult.alarms != null && mScheduleResult.alarms.size > 0) {
                mScheduleResult.alarms[0].trigger = findViewById<ScheduleOtherView>(R.id.schedule_other_view).getRemind()
                remindList.add(mScheduleResult.alarms[0])
                params["alarms"] = remindList
            }
        }
        params["location"] = findViewById<ScheduleOtherView>(R.id.schedule_other_view).getLocation()
        params["rrule"] = findViewById<ScheduleOtherView>(R.id.schedule_other_view).getRRule()
        params["attachInfo"] = findViewById<ScheduleOtherView>(R.id.schedule_other_view).getAttachmentData()
        params["description"] = findViewById<ScheduleOtherView>(R.id.schedule_other_view).getDescription()

        // Edit requests carry type, timezone, cancelShare and feiShuMeetingUrl over from the
        // loaded schedule. A null timezone or url is passed on as null.
        if (action == 2) {
            params["type"] = mScheduleResult.type
            val timezone: String? = mScheduleResult.timezone
            params["timezone"] = timezone
            params["isSendEmail"] = mScheduleResult.cancelShare
            val feiShuMeetingUrl: String? = mScheduleResult.feiShuMeetingUrl
            params["feiShuMeetingUrl"] = feiShuMeetingUrl
            operateEditSchedule(params)
        } else {
            // When the only participant's email equals the default account's email, the request
            // goes out with isSendEmail false and no dialog. Any other participant list triggers
            // the send-email prompt.
            val addParticipantList = findViewById<AddParticipantView>(R.id.schedule_add_participant_view).getParticipantList()
            if (addParticipantList != null && addParticipantList.size == 1 && addParticipantList[0].email == AccountStore.getDefaultEmail()){
                params["isSendEmail"] = false
                operateSchedule(params)
            } else {
                showSendEmailDialog(params)
            }
        }
    }

    /**
     * Informs the user about an invalid end time; it has only a positive button, and the form is
     * left unchanged.
     */
    private fun showRemindDialog(){
        val dialog = ResetDialog(this)
        dialog.setTitle("提醒")
        dialog.setMessage("结束时间不能早于开始时间")
        dialog.setPositive("知道了")
        dialog.show()
    }

    /**
     * An unchanged edit saves without asking. In that case isSendEmail keeps the loaded schedule's
     * cancelShare value set in organizeData.
     */
    private fun operateEditSchedule(params: MutableMap<String, Any?>) {
        if (isDataChange){
            showSendEmailDialog(params)
        } else {
            operateSchedule(params)
        }
    }

    /**
     * The send and don't-send choices override isSendEmail before submitting. Continue-edit sends
     * nothing, and the map is dropped because the next submit builds a new one.
     */
    private fun showSendEmailDialog(params: MutableMap<String, Any?>) {
        val dialog = SeparateBottomSheetDialog(this)
        val data = ArrayList<DialogBean>()
        data.add(DialogBean(ITEM_ACTION_SEND_EMAIL, "发送", R.drawable.ic_schedule_send))
        data.add(DialogBean(ITEM_ACTION_NO_SEND_EMAIL, "不发送", R.drawable.ic_schedule_no_send))
        data.add(DialogBean(ITEM_ACTION_CONTINUE_EDIT, "继续编辑", R.drawable.ic_schedule_edit))
        dialog.setTitle("要向参与者发送电子邮件邀请吗？")
                .setData(data)
                .setOnClickListener {
                    when (it) {
                        ITEM_ACTION_SEND_EMAIL -> {
                            params["isSendEmail"] = true
                            operateSchedule(params)
                        }
                        ITEM_ACTION_NO_SEND_EMAIL -> {
                            params["isSendEmail"] = false
                            operateSchedule(params)
                        }
                        ITEM_ACTION_CONTINUE_EDIT -> {

                        }
                    }
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Shows loading before the request. Each listener in the two callees hides it on both success
     * and failure.
     */
    private fun operateSchedule(params: MutableMap<String, Any?>) {
        showLoading(false)
        if (action == 1){
            createSchedule(params)
        } else {
            updateSchedule(params)
        }
    }

    /**
     * Updates the event with the loaded schedule's id. Failure shows the error message and keeps
     * the form open; success closes the screen.
     */
    private fun updateSchedule(params: MutableMap<String, Any?>) {
        mSchedulePresenter.editMailEvent(getCurrentAccount(), mScheduleResult.id, params, object : OnNetResultListener<CreateScheduleResult>{
            override fun onFailure(e: CustomException?) {
                hideLoading()
                showToast(e?.msg)
            }

            override fun onSuccess(result: CreateScheduleResult?) {
                hideLoading()
                closeActivity()
            }

        })
    }

    /**
     * Same flow as updateSchedule, but without an event id, through the presenter's add call.
     */
    private fun createSchedule(params: MutableMap<String, Any?>) {
        mSchedulePresenter.addMailEvent(getCurrentAccount(), params, object : OnNetResultListener<CreateScheduleResult> {
            override fun onFailure(e: CustomException?) {
                hideLoading()
                showToast(e?.msg)
            }

            override fun onSuccess(result: CreateScheduleResult?) {
                hideLoading()
                closeActivity()
            }
        })
    }

    fun getAllDaySchedule(): Boolean {
        // Lets code outside this activity read the time section's all-day state.
        return findViewById<TimeSelectView>(R.id.schedule_time_select_view).getAllDaySchedule()
    }

    fun scrollDown() {
        // Scrolls the form's ScrollView to its bottom.
        findViewById<ScrollView>(R.id.sl_view).fullScroll(ScrollView.FOCUS_DOWN)
    }

    fun changeAllDaySchedule(){
        // Forwards an all-day change to the other-settings section.
        findViewById<ScheduleOtherView>(R.id.schedule_other_view).changeAllDaySchedule()
    }

    /**
     * 显示正确页面视图
     */
    fun showCorrectPageView(isContent: Boolean) {
        // Switches between the form and the error layout. The submit button is enabled only while
        // the form shows, and its text color is set the same way in both cases.
        val mainOtherColor = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        if (isContent) {
            findViewById<ScrollView>(R.id.sl_view).visibility = View.VISIBLE
            findViewById<View>(R.id.rl_error_root).visibility = View.GONE
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnEnable(true)
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnTextColor(mainOtherColor)
        } else {
            findViewById<ScrollView>(R.id.sl_view).visibility = View.GONE
            findViewById<View>(R.id.rl_error_root).visibility = View.VISIBLE
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnEnable(false)
            findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnTextColor(mainOtherColor)
        }
    }

    /**
     * System back always closes at once, even in edit mode, unlike the toolbar back button.
     */
    override fun onBackPressed() {
        closeActivity()
    }

    private fun closeActivity(){
        // finish comes before the transition override so that the close uses the slide-down
        // animation.
        finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    /**
     * The participant extra is handled for any request code and result code. The other results are
     * matched by request code alone, without checking resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && data.hasExtra("add_participant_list")) {
            val json = data.getStringExtra("add_participant_list") ?: ""
            val isShowOneself = data.getBooleanExtra("add_participant_show_oneself", false)
            if (!TextUtils.isEmpty(json)) {
                findViewById<AddParticipantView>(R.id.schedule_add_participant_view)
                    .setAddedParticipantJson(json, isShowOneself)
            }
        }
        // A picked calendar replaces the calendar group; the cast assumes the extra is a
        // CalendarInfo.
        if (requestCode == 300) {
            if (data != null && data.hasExtra("calendar_info")) {
                val calendarInfo =
                    data.getSerializableExtra("calendar_info") as CalendarListResult.CalendarInfo
                findViewById<ScheduleSettingView>(R.id.schedule_setting_view)
                    .setCalendarGroup(calendarInfo)
            }

        }
        // With no extras, type falls back to 1 and name to an empty string before being passed to
        // the other-settings view.
        if(requestCode == 400){
            val type: Int
            val name: String
            if (data != null) {
                type = if (data.hasExtra(AddAndEditDataActivity.K_OPERATE_TYPE)) {
                    data.getIntExtra(AddAndEditDataActivity.K_OPERATE_TYPE, 1)
                } else {
                    1
                }
                name = if (data.hasExtra(AddAndEditDataActivity.K_NAME)) {
                    data.getStringExtra(AddAndEditDataActivity.K_NAME) ?: ""
                } else {
                    ""
                }
                findViewById<ScheduleOtherView>(R.id.schedule_other_view).setTypeAndName(type,name)
            }
        }
        // The attachment list arrives as a JSON array string and is parsed with Gson; an empty or
        // missing string leaves the attachments unchanged.
        if(requestCode == 500){
            val attachmentList = data?.getStringExtra("attachment_list")
            if (!TextUtils.isEmpty(attachmentList)) {
                val attachmentArray =
                    Gson().fromJson(attachmentList, Array<AttachmentBean>::class.java)
                val mAttachmentList: List<AttachmentBean> = listOf(*attachmentArray)
                findViewById<ScheduleOtherView>(R.id.schedule_other_view).setAttachmentData(mAttachmentList)
            }
        }
        if (requestCode == 200){
            // Runs for this request code even when data is null, so the view is told to load the
            // camera result whenever the camera screen returns.
            findViewById<ScheduleOtherView>(R.id.schedule_other_view).setCameraData()
        }
        // A picked file's content Uri is turned into a file by FileUtil and passed to the view. A
        // result without a Uri is ignored.
        if(requestCode == 100){
            if (data != null) {
                if (data.data != null){
                    val file = FileUtil.getFileFromUri(getApplicationContext(), data.data)
                    findViewById<ScheduleOtherView>(R.id.schedule_other_view).setFileData(file)
                }
            }
        }
    }

    /**
     * Intent keys and item ids for the bottom sheets. The item ids only have to differ from each
     * other, because the click listeners compare against them.
     */
    companion object {
        val K_SCHEDULE_RESULT = "schedule_result"
        val K_ACTION = "action"
        const val ITEM_ACTION_EXIT = "exit"
        const val ITEM_ACTION_CONTINUE_EDIT = "continue_edit"
        const val ITEM_ACTION_SEND_EMAIL = "send_email"
        const val ITEM_ACTION_NO_SEND_EMAIL = "no_send_email"
    }
}
