/*
 * Lets the user create a new calendar or edit an existing one, covering its name, colour, sharing,
 * members and the role given to members. initData picks the mode from the "calendar_id" extra and
 * loads the cached calendar info and member list, and initView then builds the member list,
 * listeners, form fields and share dialog from that state. The add-member, colour and role screens
 * return through onActivityResult, which updates memberList, mColorName and mSelectRole. The save
 * button turns this state into a request map for GroupPresenter.createGroup or updateGroup, and
 * the screen closes only when that request succeeds.
 */
package com.tortatix.module.calendar.group

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.SenderSelectDialog
import com.tortatix.lib.base.dialog.SeparateBottomSheetDialog
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.NumberUtil
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.group.adapter.GroupMemberListAdapter
import com.tortatix.module.calendar.group.adapter.GroupRoleBean
import com.tortatix.module.calendar.group.presenter.GroupPresenter
import com.tortatix.module.calendar.schedule.SelectParticipantActivity

import kotlinx.android.synthetic.main.activity_create_group.*

import java.io.Serializable
import java.util.ArrayList

class GroupEditActivity : BaseActivity() {

    companion object {
        /**
         * Request codes for the colour and role pickers. The add-member page uses the literal 600
         * instead, and its result is recognised by its extra rather than by this kind of code.
         */
        var REQUEST_CODE_SET_COLOR = 700
        var REQUEST_CODE_SET_ROLE = 800
    }

    /**
     * Sent to the add-member page and replaced by the flag that page returns with the member list.
     */
    var isShowOneself = false
    lateinit var memberListAdapter: GroupMemberListAdapter
    lateinit var groupPresenter: GroupPresenter
    var calendarId: Long = 0

    /**
     * Indexed by role id in onActivityResult, so the order must stay viewer (0), manager (1),
     * editor (2) to match the ids used in setViewData and sent to the role picker.
     */
    private val mRoleList = mutableListOf(
            GroupRoleBean(0, "查看者", "查看所有日程详情", true),
            GroupRoleBean(1, "管理者", "管理日历共享设置，创建及修改所有日程", false),
            GroupRoleBean(2, "编辑者", "创建及修改所有日程", false))

    /**
     * Default swatch colour. It is replaced by calendarInfo.skin in edit mode or by the colour
     * picker, and is sent as "skin" when saving.
     */
    private var mColorName: String = "#53A0B8"
    var isEditMode: Boolean = false

    var calendarInfo = CalendarListResult.CalendarInfo()

    private lateinit var calendarShareDialog: SenderSelectDialog
    private val calendarShareData: MutableList<SenderSelectDialogBean> = mutableListOf()
    /**
     * Share state: it sets the saved "type" (3 when shared, 0 when not) and whether the member
     * rows are visible.
     */
    private var mShare: Boolean = false

    /**
     * In edit mode this becomes the same list instance as calendarInfo.memberList, because `as`
     * casts rather than copies, so edits here also change that object.
     */
    var memberList = ArrayList<CalendarListResult.Member>()
    /**
     * Set in setViewData from the current account and read when saving, so setViewData must run
     * before either save path.
     */
    private lateinit var mOrganizerEmail: String
    /**
     * Role applied to every member except the current user, both when members are added and when
     * the role picker returns.
     */
    private var mSelectRole: Int = 0
    override fun getLayoutId() = R.layout.activity_create_group

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra or 0 means create mode. Any other id loads that calendar from the
        // default account's cache.
        calendarId = intent.getLongExtra("calendar_id", 0)
        isEditMode = (calendarId != 0L)
        if (isEditMode) {
            calendarInfo = AccountStore.getDefaultAccount().userCalendar.getCalendarInfo(calendarId)
            custom_toolbar_manage.setTitleText("编辑日历")
        } else {
            calendarInfo = CalendarListResult.CalendarInfo()
            custom_toolbar_manage.setTitleText("新建日历")
        }
        if (calendarInfo != null && calendarInfo.memberList != null) {
            memberList = calendarInfo.memberList as ArrayList<CalendarListResult.Member>
        }

        groupPresenter = GroupPresenter(mCompositeSubscription, mContext)
    }

    override fun initView() {
        memberListAdapter = GroupMemberListAdapter()
        memberListAdapter.setType(2)
        member_list.layoutManager = LinearLayoutManager(mContext)
        member_list.adapter = memberListAdapter

        // setViewData runs before initShareDialog so that, in edit mode, mShare already holds
        // calendarInfo.isShareCalendar when the dialog's default option is chosen.
        initListener()
        setViewData()
        initShareDialog()
    }

    /**
     * Position 0 is "not shared" and position 1 is "shared". A click sets mShare from the position
     * and refreshes the dependent views.
     */
    private fun initShareDialog() {
        calendarShareDialog = SenderSelectDialog(this)
        val notSharedBean = SenderSelectDialogBean()
        notSharedBean.mail = "不共享"
        notSharedBean.isDefault = !mShare

        val sharedBean = SenderSelectDialogBean()
        sharedBean.mail = "共享"
        sharedBean.isDefault = mShare

        calendarShareData.add(notSharedBean)
        calendarShareData.add(sharedBean)
        calendarShareDialog.addData(calendarShareData)
        calendarShareDialog.setOnClickListener { position ->
            calendar_share.text = calendarShareData[position].mail
            mShare = position != 0
            resetView(mShare)
        }
    }

    private fun resetView(share: Boolean) {
        if (share) {
            calendar_share.text = "共享"
            ll_member_private.visibility = View.VISIBLE
            ll_add_member.visibility = View.VISIBLE
            add_member_split.visibility = View.VISIBLE
            member_list.visibility = View.VISIBLE
        } else {
            calendar_share.text = "不共享"
            ll_member_private.visibility = View.GONE
            ll_add_member.visibility = View.GONE
            add_member_split.visibility = View.GONE
            member_list.visibility = View.GONE
        }
    }

    /**
     * Skin colours are reapplied on every resume, including returns from the picker screens.
     */
    override fun onResume() {
        super.onResume()

        ChangeSkinManager.getInstance().setStatusColors(this)
        val textColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        val themeColor = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        val backgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor

        custom_toolbar_manage.setTitleColor(textColor)
        custom_toolbar_manage.setRightImageColor(themeColor)
        custom_toolbar_manage.setRightBtnTextColor(themeColor)
        custom_toolbar_manage.setBackTitleColor(textColor)
        custom_toolbar_manage.setRootDrawable(backgroundColor)
    }

    /**
     * Fills the form. The current user becomes the organizer and, if there are no members yet, is
     * added as a manager (role 1). In edit mode it also copies the title, colour and share state
     * and works out the member role shown in the label.
     */
    private fun setViewData() {
        iv_color.setColor(Color.parseColor(mColorName))


        val account = getCurrentAccount()
        // The `!!` makes this throw unless a default account with a non-null email and name
        // exists.
        val mEmail = account?.userInfo?.email!!
        val mName = account?.userInfo?.name!!
        mOrganizerEmail = mEmail

        // In edit mode isContainEmail checks calendarInfo.memberList, which is this same list. An
        // empty list therefore always gets the current user inserted at index 0.
        if (memberList != null && memberList.isEmpty() && !isContainEmail(mEmail)) {
            val member = CalendarListResult.Member()
            member.name = mName
            member.email = mEmail
            member.uid = NumberUtil.pauseLong(account?.userInfo?.uid)
            member.role = 1
            memberList.add(0, member)
        }

        // Only edit mode hands memberList to the adapter here. In create mode the adapter is
        // filled only after the add-member page returns.
        if (isEditMode && calendarInfo != null) {
            memberListAdapter.setMemberList(memberList)
            memberListAdapter.notifyDataSetChanged()
            calendar_name.setText(calendarInfo.title)
            iv_color.setColor(Color.parseColor(calendarInfo.skin))
            mColorName = calendarInfo.skin

            mShare = calendarInfo.isShareCalendar
            if (calendarInfo.isShareCalendar) {
                calendar_share.text = "共享"
                ll_member_private.visibility = View.VISIBLE
                ll_add_member.visibility = View.VISIBLE
                add_member_split.visibility = View.VISIBLE
                member_list.visibility = View.VISIBLE
            } else {
                calendar_share.text = "不共享"
                ll_member_private.visibility = View.GONE
                ll_add_member.visibility = View.GONE
                add_member_split.visibility = View.GONE
                member_list.visibility = View.GONE
            }

            // The shown role is taken from a member other than the current user. Example: [me(role
            // 1), bob(role 2)] gives index 0, so mSelectRole = memberList[1].role = 2, which is
            // editor. With me at index 2, memberList[0].role is used. With fewer than two members,
            // mSelectRole keeps its initial 0.
            if (memberList.isNotEmpty() && memberList.size > 1) {
                // position of the current user in the list, 0 if absent
                var index = 0
                for ((i, temp) in memberList.withIndex()) {
                    // Matches the current user by uid, or by email ignoring case.
                    if (NumberUtil.isSameNum(account?.userInfo?.uid, temp.uid) || "${mEmail.toLowerCase()}" == "${temp.email.toLowerCase()}") {
                        index = i
                        break;
                    }
                }
                mSelectRole = if (index == 0) {
                    memberList[1].role
                } else {
                    memberList[0].role
                }

            }

            // Any value other than 0 or 1 is labelled editor.
            val mRoleName = when (mSelectRole) {
                0 -> "查看者"
                1 -> "管理者"
                else -> "编辑者"
            }

            tv_member_private.text = "成员为${mRoleName}"
        }


    }

    /**
     * An empty email returns false. Otherwise it scans calendarInfo.memberList and matches by the
     * current account's uid or by exact, case-sensitive email.
     */
    private fun isContainEmail(email: String): Boolean {
        if(TextUtils.isEmpty(email)) return false

        var isContain = false
        if (calendarInfo.memberList != null && calendarInfo.memberList.isNotEmpty()) {
            for (temp in calendarInfo.memberList ?: emptyList<CalendarListResult.Member>()) {
                if (NumberUtil.isSameNum(getCurrentAccount()?.userInfo?.uid, temp.uid) || email == temp.email) {
                    isContain = true
                }
            }
        }
        return isContain
    }

    private fun getCurrentAccount(): Account? {
        return AccountStore.getDefaultAccount()
    }

    private fun initListener() {
        // The same position is removed from both memberList and the adapter's list, so the two
        // must stay in the same order. onActivityResult keeps them aligned by rebuilding the
        // adapter list from memberList.
        memberListAdapter.setOnClearItemClickListener(object : GroupMemberListAdapter.OnClearItemClickListener {
            override fun onClearItemClick(bean: CalendarListResult.Member, position: Int) {
                memberList.removeAt(position)
                memberListAdapter.getMemberList().removeAt(position)
                memberListAdapter.notifyDataSetChanged()
            }
        })
        // The back button and the system back press both go through the exit confirmation rather
        // than closing at once.
        custom_toolbar_manage.setBackTitleOnClickListener { showExitDialog() }
        custom_toolbar_manage.setRightBtnOnClickListener {
            if (isEditMode) {
                editGroup()
            } else {
                createGroup()
            }
        }
        ll_calendar_share.setOnClickListener { calendarShareDialog.show() }
        ll_add_member.setOnClickListener { openAddMemberPage() }
        ll_group_color.setOnClickListener { setGroupColor() }
        ll_member_private.setOnClickListener { setGroupRole() }
    }

    /**
     * 添加成员
     */
    private fun openAddMemberPage() {

        // Passes the current members and the self-visibility flag. The returned list replaces
        // memberList completely in onActivityResult.
        ARouter.getInstance().build("/calendar/addGroupMemberActivity")
                .withString("k_uid", AccountStore.getDefaultAccount().userInfo.uid)
                .withSerializable(SelectMemberActivity.K_ADDED_PARTICIPANT_LIST, memberList as Serializable)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withSerializable(SelectParticipantActivity.K_SHOW_ONESELF, isShowOneself as Serializable)
                .navigation(this, 600)
    }

    /**
     * 设置分组颜色
     */
    private fun setGroupColor() {
        ARouter.getInstance().build("/calendar/setGroupColorActivity")
                .withString(GroupSetColorActivity.K_COLOR_NAME, mColorName)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(this, REQUEST_CODE_SET_COLOR)
    }

    /**
     * 设置成员角色
     */
    private fun setGroupRole() {
        // Passes the current role so the picker receives it.
        ARouter.getInstance().build("/calendar/setGroupRoleActivity")
                .withInt(GroupSetRoleActivity.K_GROUP_ROLE, mSelectRole)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(this, REQUEST_CODE_SET_ROLE)
    }

    /**
     * An empty or blank name stops the save. Any member uid that is null or not positive is sent
     * as 0 (for example -1 becomes 0). The screen closes only on success, and on failure the
     * server message is shown, or a fallback when it is empty.
     */
    private fun createGroup() {
        if (TextUtils.isEmpty(calendar_name.text.toString().trim())) {
            showToast("请输入日历名称")
            return
        }

        for (temp in memberList) {
            if (temp.uid == null || temp.uid!! <= 0) {
                temp.uid = 0
            }
        }

        val map = mutableMapOf<String, Any?>()
        map["memberList"] = memberList.toTypedArray()
        map["organizerEmail"] = mOrganizerEmail
        map["skin"] = mColorName
        // The emptiness check uses the trimmed text, but the text is sent exactly as typed.
        map["title"] = calendar_name.text.toString()
        map["type"] = if (mShare) 3 else 0
        groupPresenter.createGroup(map, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                closeActivity()
            }

            override fun onFailure(e: CustomException?) {
                showToast(if (TextUtils.isEmpty(e?.msg)) "创建日历失败!" else e?.msg)
            }
        })
    }

    /**
     * Same validation, uid normalisation and fields as createGroup, plus the calendar "id", sent
     * through updateGroup.
     */
    private fun editGroup() {
        if (TextUtils.isEmpty(calendar_name.text.toString().trim())) {
            showToast("请输入日历名称")
            return
        }

        for (temp in memberList) {
            if (temp.uid == null || temp.uid!! <= 0) {
                temp.uid = 0
            }
        }

        val map = mutableMapOf<String, Any?>()
        map["id"] = calendarId
        map["memberList"] = memberList.toTypedArray()
        map["organizerEmail"] = mOrganizerEmail
        map["skin"] = mColorName
        map["title"] = calendar_name.text.toString()
        map["type"] = if (mShare) 3 else 0
        groupPresenter.updateGroup(map, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                closeActivity()
            }

            override fun onFailure(e: CustomException?) {
                showToast(if (TextUtils.isEmpty(e?.message)) "创建日历失败!" else e?.message)
            }
        })
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * The screen finishes with a slide-down exit animation, which pairs with the bottom-to-top
     * animation used when opening the pickers.
     */
    private fun closeActivity() {
        finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    /**
     * Each choice dismisses the sheet, and only "exit" closes the screen, discarding unsaved
     * changes.
     */
    private fun showExitDialog() {
        val dialog = SeparateBottomSheetDialog(this)
        val data: MutableList<DialogBean> = ArrayList()
        data.add(DialogBean("exit", "退出", R.drawable.ic_schedule_exit))
        data.add(DialogBean("continue_edit", "继续编辑", R.drawable.ic_schedule_edit))
        dialog.setTitle("退出后将无法保存，确定退出吗？")
                .setData(data)
                .setOnClickListener { id: String ->
                    if (id == "exit") {
                        closeActivity()
                    } else if (id == "continue_edit") {

                    }
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * The member result is checked first by its extra, whatever the request code. Colour and role
     * results are then matched by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && data.hasExtra("add_participant_list")) {
            val result = data.getStringExtra("add_participant_list")
            val isShowOneself = data.getBooleanExtra("add_participant_show_oneself", false)
            if (!TextUtils.isEmpty(result)) {
                this.isShowOneself = isShowOneself

                val gson = Gson()
                val type: Class<Array<CalendarListResult.Member>> = Array<CalendarListResult.Member>::class.java
                // The returned extra is a JSON array of members, which Gson parses into an array
                // before it replaces memberList.
                val tagModels: Array<CalendarListResult.Member> = gson.fromJson(result, type)
                val mList = tagModels.toList()

                memberList.clear()
                memberList.addAll(mList)

                // Newly added members take the role currently selected, and the current user keeps
                // their own role.
                updateMemberRole(mSelectRole)

                memberListAdapter.getMemberList().clear()
                memberListAdapter.getMemberList().addAll(memberList)
                memberListAdapter.notifyDataSetChanged()
            }
        } else if (requestCode == REQUEST_CODE_SET_COLOR) {
            // A non-empty colour is stored in calendarInfo.skin, the swatch and mColorName, so it
            // is saved and kept if setViewData runs again.
            if (null != data && data.hasExtra(GroupSetColorActivity.K_COLOR_NAME)) {
                val colorName = data.getStringExtra(GroupSetColorActivity.K_COLOR_NAME).toString()
                if (!TextUtils.isEmpty(colorName)) {
                    calendarInfo.skin = colorName
                    iv_color.setColor(Color.parseColor(colorName))
                    mColorName = colorName
                }
            }
        } else if (requestCode == REQUEST_CODE_SET_ROLE) {
            if (null != data && data.hasExtra(GroupSetRoleActivity.K_GROUP_ROLE)) {
                val role = data.getIntExtra(GroupSetRoleActivity.K_GROUP_ROLE, 0)
                mSelectRole = role
                // getOrNull leaves the role name empty when the returned role is outside 0..2.
                tv_member_private.text = "成员为${mRoleList.getOrNull(role)?.name ?: ""}"

                updateMemberRole(role)
            }
        }
    }

    /**
     * Does nothing for an empty list. Otherwise every member that matches the current user neither
     * by uid nor by exact email gets the role. Example: [me(1), a(0), b(0)] with role 2 becomes
     * [me(1), a(2), b(2)].
     */
    private fun updateMemberRole(role: Int) {
        if (memberList.size <= 0) {
            return
        }
        val account = getCurrentAccount()
        val mEmail = account?.userInfo?.email!!
        //更新成员权限
        for (temp in memberList) {
            if (!NumberUtil.isSameNum(account?.userInfo?.uid, temp.uid) && mEmail != temp.email) {
                temp.role = role
            }
        }
    }
}
