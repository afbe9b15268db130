/*
 * Shows the attendees of a schedule being created inside CreateScheduleActivity as a wrapping row
 * of short names, and opens the participant picker when tapped. setParticipantList must run first:
 * it stores the uid and account, builds the adapter through initView, merges the given attendees
 * with the current account, and picks between the list and the hint text. setAddedParticipantJson
 * replaces the whole list from a JSON array and renders it again. Rendering goes from attendees to
 * tempParticipantList display names to the adapter's groupList, which is capped at five names plus
 * a "+n" entry.
 */
package com.tortatix.module.calendar.schedule.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.tortatix.lib.base.model.calendar.ScheduleResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.CreateScheduleActivity
import com.tortatix.module.calendar.schedule.SelectParticipantActivity
import com.tortatix.module.calendar.schedule.adapter.ParticipantAdapter
import kotlinx.android.synthetic.main.schedule_add_participant.view.*

class AddParticipantView: LinearLayout {
    // False when the current account is the only attendee; showParticipant reads it to choose
    // between list and hint, and it is passed on to the picker.
    private var isShowOneself = false
    // Returned as-is by getParticipantList and sent to the picker, so callers holding it see every
    // later change.
    private val mAddedParticipantList = arrayListOf<ScheduleResult.AttendeesBean>()

    private lateinit var mCreateScheduleActivity: CreateScheduleActivity
    private lateinit var participantListAdapter: ParticipantAdapter

    private val participantList = mutableListOf<String>()
    // Display names built by addEmail, cleared and rebuilt on each addParticipantData call.
    private val tempParticipantList = mutableListOf<String>()

    private lateinit var mContext: Context
    private var mAccount: Account? = null
    private var mUid: String = ""
    private lateinit var currentAccountEmail: String
    private lateinit var currentAccountName: String

    constructor(context: Context) : super(context){
        mContext = context
        // The cast requires the view to live inside CreateScheduleActivity; any other context
        // throws ClassCastException.
        mCreateScheduleActivity = context as CreateScheduleActivity
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        mContext = context
        mCreateScheduleActivity = context as CreateScheduleActivity
        // The layout is inflated before initListener so the synthetic view references exist when
        // listeners are attached.
        LayoutInflater.from(context).inflate(R.layout.schedule_add_participant, this)
        initListener()
    }

    fun getParticipantList() : List<ScheduleResult.AttendeesBean>{
        return mAddedParticipantList
    }

    fun setParticipantList(uid : String, account: Account?, list : List<ScheduleResult.AttendeesBean>) {
        mUid = uid
        mAccount = account
        // Each !! throws NullPointerException if the account, its userInfo, or the email or name
        // is null.
        currentAccountEmail = account?.userInfo?.email!!
        currentAccountName = mAccount?.userInfo?.name!!
        // The list is not cleared first, so a second call appends the given attendees again.
        initView()
        mAddedParticipantList.addAll(list)
        // The current account is added with role "1" only when its email is not already present.
        // For example, an empty input list leaves just the account.
        if (!isContainEmail(currentAccountEmail)){
            val attendeesBean = ScheduleResult.AttendeesBean()
            attendeesBean.cn = currentAccountName
            attendeesBean.email = currentAccountEmail
            attendeesBean.uid = mAccount?.userInfo?.uid
            attendeesBean.role = "1"
            mAddedParticipantList.add(attendeesBean)
        }

        // Example: only the current account gives the hint and isShowOneself false; any second
        // attendee shows the list.
        if (mAddedParticipantList.size == 1 && mAddedParticipantList[0].email == currentAccountEmail){
            isShowOneself = false
            tv_add_participant_hint.visibility = View.VISIBLE
            rv_list.visibility = View.GONE
        }else{
            isShowOneself = true
            tv_add_participant_hint.visibility = View.GONE
            rv_list.visibility = View.VISIBLE
            // The render is posted 100 ms later through the hint view's handler.
            tv_add_participant_hint.postDelayed({ addParticipantData(mAddedParticipantList)},100)
        }
    }

    private fun initListener() {
        // All three touch targets hide the soft keyboard and open the same picker.
        fl_layout.setOnClickListener{
            mCreateScheduleActivity.hideSoft()
            joinAddParticipant()
        }

        ll_add_participant_layout.setOnClickListener { v ->
            mCreateScheduleActivity.hideSoft()
            joinAddParticipant()
        }

        // A finger lift on the list is forwarded as a click on fl_layout. Returning false leaves
        // the event to the RecyclerView as well.
        rv_list.setOnTouchListener { v, event ->
            mCreateScheduleActivity.hideSoft()
            if (event != null && event.action == MotionEvent.ACTION_UP){
                fl_layout.performClick()
            }
            false
        }
    }

    /**
     * 是否已经包含了当前邮箱
     */
    private fun isContainEmail(email : String?) : Boolean{
        // A null or empty email never counts as present. Matching is exact, case-sensitive string
        // equality.
        if (TextUtils.isEmpty(email)) return false
        if (mAddedParticipantList.size <= 0) return false
        for (item in mAddedParticipantList){
            if (email == item.email){
                return true
            }
        }
        return false
    }

    /**
     * 进入添加参与人界面
     */
    private fun joinAddParticipant(){
        // Navigating with the activity and request code 600 starts the picker for a result, so the
        // result comes back to CreateScheduleActivity.
        ARouter.getInstance().build("/calendar/selectParticipantActivity")
                .withString("k_uid", mUid)
                .withSerializable(SelectParticipantActivity.K_ADDED_PARTICIPANT_LIST, mAddedParticipantList)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withSerializable(SelectParticipantActivity.K_SHOW_ONESELF, isShowOneself)
                .navigation(mCreateScheduleActivity, 600)
    }

    private fun initView() {
        // Any exception here is only printed, and participantListAdapter may then stay
        // uninitialised.
        try {
            participantListAdapter = ParticipantAdapter(mContext)
            val flexboxLayoutManager: FlexboxLayoutManager = FlexboxLayoutManager(mContext)
            //方向 是否换行
            flexboxLayoutManager.flexWrap =
                FlexWrap.WRAP
            // Names flow left to right and wrap onto new rows, starting at the left edge.
            flexboxLayoutManager.flexDirection = FlexDirection.ROW
            flexboxLayoutManager.alignItems = AlignItems.STRETCH
            flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
            rv_list.layoutManager = flexboxLayoutManager
            participantListAdapter.addGroupList(participantList)
            rv_list.adapter = participantListAdapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setAddedParticipantJson(json : String, showOneself : Boolean){
        this.isShowOneself = showOneself
        // The JSON must be an array of attendee objects. It replaces the current list entirely,
        // and isShowOneself comes from the caller instead of being recomputed.
        val array = Gson().fromJson(json, Array<ScheduleResult.AttendeesBean>::class.java)
        val adds = array.toList()
        mAddedParticipantList.clear()
        mAddedParticipantList.addAll(adds)
        addParticipantData(mAddedParticipantList)
    }

    private fun addParticipantData(attendeesList : MutableList<ScheduleResult.AttendeesBean>) {
        if (attendeesList.isNotEmpty()){
            tempParticipantList.clear()
            for (item in attendeesList){
                // Shows cn when the email is in the account's contacts and cn is non-empty,
                // otherwise the email. The !! throws if mAccount or userContact is null.
                if (mAccount?.userContact?.isExistInContacts(item.email)!! && !TextUtils.isEmpty(item.cn)){
                    addEmail(item.cn)
                }else{
                    addEmail(item.email)
                }
            }

            showParticipant()
        }
    }

    private fun addEmail(email: String?) {
        // Non-empty values go through StringUtil.getUserNameFromEmail. Empty or null ones become
        // "", so each attendee still takes one slot.
        if (!TextUtils.isEmpty(email)){
            val userNameFromEmail = StringUtil.getUserNameFromEmail(email)
            tempParticipantList.add(userNameFromEmail)
        }else{
            tempParticipantList.add(email ?: "")
        }

    }

    private fun showParticipant() {
        if (tempParticipantList.isNotEmpty()) {
            val size = tempParticipantList.size
            // Example: eight names give the first five plus "+3", six adapter entries; five or
            // fewer are shown unchanged.
            if (size <= 5) {
                participantListAdapter.groupList.clear()
                participantListAdapter.addGroupList(tempParticipantList)
            } else {
                participantListAdapter.groupList.clear()
                var i = 0
                for (item in tempParticipantList) {
                    if (i < 5) {
                        participantListAdapter.groupList.add(item)
                    }
                    i++
                }
                val s = "+" + (tempParticipantList.size - 5)
                participantListAdapter.groupList.add(s)
            }
            participantListAdapter.groupList

            // The adapter is notified only in the shown state; otherwise the hint replaces the
            // list.
            if (isShowOneself){
                tv_add_participant_hint.visibility = View.GONE
                rv_list.visibility = View.VISIBLE
                //更新适配器页面
                participantListAdapter.notifyDataSetChanged()
            }else{
                tv_add_participant_hint.visibility = View.VISIBLE
                rv_list.visibility = View.GONE
            }
        }else{
            tv_add_participant_hint.visibility = View.VISIBLE
            rv_list.visibility = View.GONE
        }
    }
}
