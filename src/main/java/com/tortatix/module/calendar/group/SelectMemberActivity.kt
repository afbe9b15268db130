/*
 * Lets the user build a list of participants, starting from a member list passed in the launching
 * intent, and hands the result back as JSON. initData reads the intent extras. initView sets up
 * two RecyclerView adapters, puts the current account's user at the head of the list if absent,
 * and calls initShowPage to decide whether the added-members section shows. Typing in the search
 * box swaps that section for matching contacts from the account's contact store. Tapping a match,
 * confirming a typed email, or returning from the contact picker (request code 100) appends
 * members, and isContainEmail filters out duplicates by email. Confirming with an empty box
 * returns the adapter's member list through setResult and closes.
 */
package com.tortatix.module.calendar.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.lib.base.model.common.MailAddress
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.lib.base.util.NumberUtil
import com.tortatix.lib.base.util.RegexUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.group.adapter.GroupMemberListAdapter
import com.tortatix.module.calendar.group.adapter.GroupSearchMemberAdapter

/**
 * 选择参与人界面
 */
class SelectMemberActivity : BaseActivity() {
    /**
     * 已添加联系人列表Adapter
     */
    private lateinit var mAddedParticipantAdapter: GroupMemberListAdapter
    /**
     * 选择联系人列表Adapter
     */
    private lateinit var mSelectParticipantAdapter: GroupSearchMemberAdapter
    /**
     * 已添加联系人列表
     */
    private var mAddedParticipantList: ArrayList<CalendarListResult.Member> = arrayListOf() // 外部数据源
    /**
     * Account the screen works for: set in initData from the k_uid extra when that is non-empty,
     * otherwise filled lazily by getCurrentAccount with the default account.
     */
    private var mAccount: Account? = null
    /**
     * Holds the k_uid extra and stays empty when the intent carries none, which leaves the choice
     * of account to getCurrentAccount.
     */
    private var mUid: String = ""
    /**
     * 当前用户的邮箱
     */
    private lateinit var currentAccountEmail:String

    /**
     * 当前用户的姓名
     */
    private lateinit var currentAccountName:String
    /**
     * 是否展示自己
     */
    private var isShowOneself: Boolean = false

    /**
     * Scratch buffer for members converted from the contact picker's result; it is cleared and
     * refilled on each request-code-100 result before being merged into the adapter's list.
     */
    var list:ArrayList<CalendarListResult.Member> = arrayListOf()

    /**
     * Runs on every resume and reads the current skin values each time, so the status bar and
     * toolbar use whatever skin is current when the screen comes back.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val skinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        val skinThemeOtherColor = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        val titleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setTitleColor(skinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightImageColor(skinThemeOtherColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnTextColor(skinThemeOtherColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleColor(skinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRootDrawable(titleBarBackgroundColor)

    }
    override fun getLayoutId(): Int {
        return R.layout.activity_select_group_member
    }

    /**
     * Reads the launch extras before initView runs: the starting member list, the show-oneself
     * flag (default false) and an optional account uid. The list stays empty when the extra is
     * missing. The serializable extra is cast without a check, so callers must pass an ArrayList
     * of CalendarListResult.Member under K_ADDED_PARTICIPANT_LIST.
     */
    override fun initData(savedInstanceState: Bundle?) {
        //获取ArrayList
        if (intent.hasExtra(K_ADDED_PARTICIPANT_LIST)) {
            @Suppress("DEPRECATION")
            (intent.getSerializableExtra(K_ADDED_PARTICIPANT_LIST)).apply {
                mAddedParticipantList = this as java.util.ArrayList<CalendarListResult.Member>
            }
        }
        //是否展示自己
        if (intent.hasExtra(K_SHOW_ONESELF)) {
            isShowOneself = intent.getBooleanExtra(K_SHOW_ONESELF, false)
        }

        // 如果外部传入有Uid就使用Uid对应的Account
        if (intent != null && intent.hasExtra("k_uid") && !TextUtils.isEmpty(intent.getStringExtra("k_uid"))) {
            mUid = intent.getStringExtra("k_uid") as String
            mAccount = AccountStore.getAccountByUid(mUid)
        }
    }

    /**
     * initData must have run first, because mAddedParticipantList is handed to the adapter here
     * and then checked for the current user.
     */
    override fun initView() {
        mAddedParticipantAdapter = GroupMemberListAdapter()
        mAddedParticipantAdapter!!.setType(1)
        mSelectParticipantAdapter = GroupSearchMemberAdapter()
        findViewById<RecyclerView>(R.id.rv_added_participant_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_added_participant_list).adapter = mAddedParticipantAdapter
        findViewById<RecyclerView>(R.id.rv_select_participant_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_select_participant_list).adapter = mSelectParticipantAdapter
        initListener()

        mAddedParticipantAdapter!!.setMemberList(mAddedParticipantList)
        // The current account must have a user email and name; a missing value makes the !! throw
        // here.
        currentAccountEmail = this.getCurrentAccount()?.userInfo?.email!!
        currentAccountName = this.getCurrentAccount()?.userInfo?.name!!

        // The current user is inserted at index 0 only when the adapter's list has no member with
        // that exact email, so a caller-supplied list that already contains them gets no second
        // copy. The inserted entry carries role 1 and a uid taken from the account.
        if (!isContainEmail(currentAccountEmail)){
            val member = CalendarListResult.Member()
            member.name = currentAccountName
            member.email = currentAccountEmail
            member.uid = NumberUtil.pauseLong(this.getCurrentAccount()?.userInfo?.uid)
            member.role = 1
            mAddedParticipantList.add(0,member)
        }

        // initShowPage sets the adapter's list again after the insertion above, then decides
        // whether the added section is visible.
        initShowPage()
        DeviceUtil.openSoftKeyboard2(this, findViewById<EditText>(R.id.et_add_participant))
    }

    /**
     * 获取当前Account
     */
    private fun getCurrentAccount(): Account? {
        // Caches the default account in mAccount on the first call, so every later call, including
        // those from the search and picker code, returns the same account.
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    /**
     * 展示界面
     */
    private fun initShowPage(){
        //已添加联系人列表
        mAddedParticipantAdapter!!.clearMemberList()
        mAddedParticipantAdapter!!.setMemberList(mAddedParticipantList)
        if (mAddedParticipantList.size == 1 && mAddedParticipantList[0].email == currentAccountEmail) {
            if (isShowOneself) {
                findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
                mAddedParticipantAdapter!!.notifyDataSetChanged()
            } else {
                findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
            mAddedParticipantAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * 初始化事件监听器
     */
    private fun initListener() {
        //已添加联系人列表Item点击事件
        mAddedParticipantAdapter!!.setOnClearItemClickListener(object :GroupMemberListAdapter.OnClearItemClickListener{
            override fun onClearItemClick(bean: CalendarListResult.Member, position: Int) {
                // Removes by adapter position from the adapter's own list, then redraws all rows.
                mAddedParticipantAdapter?.getMemberList()?.removeAt(position)

                mAddedParticipantAdapter!!.notifyDataSetChanged()
            }

        })
        //选择联系人Item点击事件
        mSelectParticipantAdapter!!.setOnMessageItemClickListener(object : GroupSearchMemberAdapter.OnMessageItemClickListener {
            override fun onMessageItemClick(contactBean: ContactBean?, position: Int) {
                // Tapping a search result goes through the same duplicate check and list update as
                // a typed email.
                this@SelectMemberActivity.addParticipant(contactBean)
            }
        })
        //导航返回监听
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleOnClickListener { closeActivity() }

        // The toolbar's right button and the keyboard's Done action both go through
        // clickConfirmDealInputKey. They add typed text when there is some and otherwise return
        // the result.
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnOnClickListener { view: View -> clickConfirmDealInputKey() }

        //列表选择
        findViewById<ImageView>(R.id.iv_select).setOnClickListener {
            // Request code 100 must match the branch in onActivityResult that merges the picker's
            // contact_list. The current account's uid is passed under the key uid.
            ARouter.getInstance().build("/user/chooseContactActivity")
                .withString("uid",this.getCurrentAccount()?.userInfo?.uid)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(this@SelectMemberActivity,100)
        }
        //搜索输入框监听
        findViewById<EditText>(R.id.et_add_participant).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // Reads the trimmed text of the box rather than the editable argument, so
                // whitespace-only input counts as empty and brings back the added section.
                val inputContent = findViewById<EditText>(R.id.et_add_participant).text.toString().trim()
                if (!TextUtils.isEmpty(inputContent)) {
                    findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility = View.VISIBLE
                    val contacts = getCurrentAccount()?.userContact?.searchMyContact(inputContent) as ArrayList<ContactBean>?
                    if (contacts!!.size > 0) {
                        // Zero matches shows the layout_personal_empty view and hides the result
                        // list; any match shows the list instead.
                        findViewById<View>(R.id.layout_personal_empty).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_select_participant_list).visibility = View.VISIBLE
                        // Old results are cleared before the new list is set, and
                        // notifyDataSetChanged then redraws the rows.
                        mSelectParticipantAdapter!!.getSelectParticipantList()?.clear()
                        mSelectParticipantAdapter!!.setSelectParticipantList(contacts)
                        mSelectParticipantAdapter!!.notifyDataSetChanged()
                    } else {
                        findViewById<View>(R.id.layout_personal_empty).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_select_participant_list).visibility = View.GONE
                    }
                } else {
                    // With the search box empty, the added section shows if isShowOneself is set
                    // or the list holds anyone other than only the current user.
                    if (isShowOneself || mAddedParticipantAdapter.getMemberList().let { !(it.size == 1 && it[0].email == currentAccountEmail) }) {
                        findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.GONE
                    }
                    findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility = View.GONE
                }
            }
        })
        findViewById<EditText>(R.id.et_add_participant)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                //监听软键盘完成事件
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        clickConfirmDealInputKey()
                    }
                    // Returns true for every action, so the field consumes all editor actions, not
                    // just Done.
                    return true
                }
            })
    }

    /**
     * 处理输入值
     */
    private fun clickConfirmDealInputKey() {
        // Non-empty input is treated as one address to add; empty input means the user is finished
        // and the result is returned.
        val inputContent = findViewById<EditText>(R.id.et_add_participant).text.toString().trim()
        if (!TextUtils.isEmpty(inputContent)) { // 输入不为空
            // Text that fails RegexUtil.isEmail is rejected with a toast and left in the box to be
            // corrected. A valid address gets its display name from
            // StringUtil.getUserNameFromEmail.
            if (RegexUtil.isEmail(inputContent)) { // 联系人邮箱格式正确
                val bean = ContactBean()
                bean.email = inputContent
                bean.name = StringUtil.getUserNameFromEmail(inputContent)
                addParticipant(bean)
            } else { // 联系人邮箱格式错误
                showToast("电子邮件地址格式不正确")
            }
        } else {
            var intent = Intent()
            //传递一个对象过去,List
            intent.putExtra("add_participant_list", Gson().toJson(mAddedParticipantAdapter?.getMemberList()))
            intent.putExtra("add_participant_show_oneself", isShowOneself)

            setResult(Activity.RESULT_OK,intent)

            closeActivity()
        }
    }

    /**
     * 添加参与人到List中
     */
    private fun addParticipant(contactBean: ContactBean?) {
        // Set before the duplicate check, so even a rejected duplicate keeps the added section
        // visible later when the box is empty.
        isShowOneself = true
        val inputEmail = contactBean?.email!!
        //判断邮箱
        if (!isContainEmail(inputEmail)) {
            val member = CalendarListResult.Member()
            member.name = contactBean?.name
            member.email = contactBean?.email
            val memberList = mAddedParticipantAdapter.getMemberList()
            memberList?.add(member)

            mAddedParticipantAdapter!!.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility = View.GONE
            findViewById<EditText>(R.id.et_add_participant).setText("")
        } else {
            if (mAddedParticipantList.size == 1) {
                if (mAddedParticipantList[0].email != currentAccountEmail) { // 群原先不存在自己
                    showToast("你已添加此联系人")
                }
            } else {
                showToast("你已添加此联系人")
            }
            // In both cases the screen returns to the added section with an empty box. Clearing
            // the text also fires afterTextChanged, which works out that visibility again.
            findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility = View.GONE
            findViewById<EditText>(R.id.et_add_participant).setText("")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(null!=data){
            var str = data.getStringExtra("contact_list")
            if(!TextUtils.isEmpty(str)){
                // Only request code 100 with a non-empty contact_list, parsed as a JSON array of
                // MailAddress, is acted on.
                var member = Gson().fromJson(str,Array<MailAddress>::class.java).asList()
                when (requestCode) {

                    100 -> {
                        isShowOneself = true
                        list?.clear()
                        // Converts each picked MailAddress into a Member in the reusable list
                        // field before any merging.
                        member.map {
                            var m = CalendarListResult.Member()
                            // 没有姓名时从邮箱地址取用户名
                            m.name = if(TextUtils.isEmpty(it.name)) StringUtil.getUserNameFromEmail(it.address) else it.name
                            m.email = it.address
                            list?.add(m)
                        }
                        // An empty picker result skips merging and the view reset, but the
                        // keyboard is still reopened below.
                        if(list.size>0){
                            var isAdd = false
                            for (attendeesBean in list) {
                                val email: String = attendeesBean.email
                                // Each address is appended only if its email is not already in the
                                // adapter's list. isAdd records whether anything new arrived; if
                                // nothing did, the same duplicate-toast rule as in addParticipant
                                // applies.
                                if (!isContainEmail(email)) {
                                    mAddedParticipantAdapter?.getMemberList()?.add(attendeesBean)
                                    isAdd = true
                                }
                            }
                            //界面刷新
                            if(isAdd){
                                mAddedParticipantAdapter?.notifyDataSetChanged()
                            }else{
                                if(mAddedParticipantList.size == 1){
                                    if(mAddedParticipantList.get(0).email!=currentAccountEmail){
                                        showToast("你已添加此联系人")
                                    }
                                }else{
                                    showToast("你已添加此联系人")
                                }
                            }
                            findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility = View.GONE
                            findViewById<EditText>(R.id.et_add_participant).setText("")
                        }
                        // Reopens the soft keyboard on the search box after returning from the
                        // picker.
                        DeviceUtil.openSoftKeyboard2(this, findViewById<EditText>(R.id.et_add_participant))
                    }
                }
            }
        }
    }

    /**
     * 判断成员是否已添加
     */
    private fun isContainEmail(email: String?):Boolean{
        // A null or empty email is reported as not contained, so callers go on to treat it as new.
        if (TextUtils.isEmpty(email)) {
            return false
        }

        var list = mAddedParticipantAdapter.getMemberList()
        if(list?.size!! > 0){
            return list?.find{it.email == email} != null
        }
        return false
    }

    /**
     * 返回事件
     */
    override fun onBackPressed() {
        // Back closes without setResult, so the caller gets the cancelled result and no list.
        closeActivity()
    }


    private fun closeActivity() {
        // Every exit path goes through here, which pairs finish with the slide-down exit
        // animation.
        finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    /**
     * Intent extra keys a caller uses to pass the starting member list and the show-oneself flag;
     * the uid key and the result keys are written as literals in the code above.
     */
    companion object {
        /**
         * 已添加联系人列表
         */
        val K_ADDED_PARTICIPANT_LIST = "added_participant_list"
        /**
         * 是否展示自己
         */
        val K_SHOW_ONESELF = "show_oneself"
    }
}
