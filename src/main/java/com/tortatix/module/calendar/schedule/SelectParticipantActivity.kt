/*
 * Lets the user build the attendee list for a schedule. It starts from the attendee list and
 * show-oneself flag in the launching Intent, and puts the current account first if it is missing.
 * More attendees come from a contact search box, a typed e-mail address confirmed with Done or the
 * toolbar button, or a contact chooser opened with request code 100. Every addition first goes
 * through isContainEmail, an exact e-mail match against the added adapter's list, so an address
 * already listed is not added again. Confirming with an empty box returns that list as JSON with
 * RESULT_OK, and the back paths close without setting a result.
 */
package com.tortatix.module.calendar.schedule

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
import com.tortatix.lib.base.model.calendar.ScheduleResult.AttendeesBean
import com.tortatix.lib.base.model.common.MailAddress
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.lib.base.util.RegexUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.adapter.AddedParticipantAdapter
import com.tortatix.module.calendar.schedule.adapter.SelectParticipantAdapter

/**
 * 搜索已有的联系人，或完成输入
 *
 */
class SelectParticipantActivity : BaseActivity() {
    /**
     * Shows the attendees chosen so far; its list is what isContainEmail checks, what additions
     * are appended to and what is returned as JSON.
     */
    private lateinit var mAddedParticipantAdapter: AddedParticipantAdapter
    /**
     * Holds the contact search results for the current text; it is refilled on every text change.
     */
    private lateinit var mSelectParticipantAdapter: SelectParticipantAdapter

    //已添加的参与人
    private var mAddedParticipantList = arrayListOf<AttendeesBean>()

    //是否展示自己
    private var isShowOneself = false
    /**
     * Set in initView from the current account and compared against attendee e-mails to tell
     * whether the list holds only the user; reading it before initView throws.
     */
    private lateinit var currentAccountEmail: String
    private lateinit var currentAccountName: String

    /**
     * Input keys for the launching Intent; the result uses different keys ("add_participant_list",
     * "add_participant_show_oneself").
     */
    companion object {
        //已添加的参与人名单
        val K_ADDED_PARTICIPANT_LIST = "added_participant_list"
        //是否展示自己
        val K_SHOW_ONESELF = "show_oneself"
    }

    /**
     * Reapplies the skin colours to the status bar and toolbar on every resume, so a theme changed
     * while this screen was hidden takes effect on return.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)

        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        val currentSkinThemeOtherColor = ChangeSkinManager.getInstance().currentSkinThemeOtherColor
        val currentTitleBarBackgroundColor = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor

        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setTitleColor(currentSkinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightImageColor(currentSkinThemeOtherColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnTextColor(currentSkinThemeOtherColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleColor(currentSkinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRootDrawable(currentTitleBarBackgroundColor)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_participant
    }

    /**
     * Reads the launch extras before initView runs; any extra that is missing leaves its default
     * (empty list, false, default account).
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra(K_ADDED_PARTICIPANT_LIST)) {
            // Unchecked cast: an extra that is not an ArrayList throws a ClassCastException here.
            mAddedParticipantList = intent.getSerializableExtra(K_ADDED_PARTICIPANT_LIST) as ArrayList<AttendeesBean>
        }
        if (intent.hasExtra(K_SHOW_ONESELF)) {
            isShowOneself = intent.getBooleanExtra(K_SHOW_ONESELF, false)
        }
        // A non-empty "k_uid" selects the account; if no account matches, getCurrentAccount later
        // falls back to the default account.
        if ((intent != null) && intent.hasExtra("k_uid") && !TextUtils.isEmpty(intent.getStringExtra("k_uid"))) {
            mUid = intent.getStringExtra("k_uid")!!
            mAccount = AccountStore.getAccountByUid(mUid)
        }
    }

    /**
     * Order matters here: the adapters and listeners are wired first, then the current account is
     * prepended if absent, and only then does initShowPage decide panel visibility from the final
     * list.
     */
    override fun initView() {
        mAddedParticipantAdapter = AddedParticipantAdapter()
        mSelectParticipantAdapter = SelectParticipantAdapter()
        findViewById<RecyclerView>(R.id.rv_added_participant_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_added_participant_list).adapter = mAddedParticipantAdapter
        findViewById<RecyclerView>(R.id.rv_select_participant_list).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_select_participant_list).adapter = mSelectParticipantAdapter
        initListener()
        mAddedParticipantAdapter.setParticipantList(mAddedParticipantList)
        // Both `!!` throw if there is no account or its e-mail or name is null.
        currentAccountEmail = getCurrentAccount()?.userInfo?.email!!
        currentAccountName = getCurrentAccount()?.userInfo?.name!!
        // The user's own entry is the only one given a uid and role "1"; it goes to index 0 so it
        // leads the list.
        if (!isContainEmail(currentAccountEmail)) {
            val oneselfBean = AttendeesBean()
            oneselfBean.cn = currentAccountName
            oneselfBean.email = currentAccountEmail
            oneselfBean.uid = getCurrentAccount()?.userInfo?.uid
            oneselfBean.role = "1"
            mAddedParticipantList.add(0, oneselfBean)
        }
        initShowPage()
        //展示软键盘
        DeviceUtil.openSoftKeyboard2(this, findViewById<EditText>(R.id.et_add_participant))
    }

    /**
     * Example: the caller passes an empty list, so the list becomes [self], size 1 with the user's
     * e-mail, and the added panel is hidden unless the show-oneself flag was passed as true.
     */
    private fun initShowPage() {
        mAddedParticipantAdapter.clearParticipantList()
        mAddedParticipantAdapter.setParticipantList(mAddedParticipantList)
        if (mAddedParticipantList.size == 1 && mAddedParticipantList.get(0).email == currentAccountEmail) {//如果表中只有本人一位联系人
            if (isShowOneself) {
                findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
                mAddedParticipantAdapter.notifyDataSetChanged()
            } else {
                findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
            mAddedParticipantAdapter.notifyDataSetChanged()
        }
    }

    private fun initListener() {
        //点击移除参与人
        mAddedParticipantAdapter.setOnClearItemClickListener(object :
            AddedParticipantAdapter.OnClearItemClickListener {
            override fun onClearItemClick(bean: AttendeesBean, position: Int) {
                // Removes by adapter position from the adapter's list, which is the same list the
                // result JSON is built from.
                mAddedParticipantAdapter.getParticipantList()?.removeAt(position)
                mAddedParticipantAdapter.notifyDataSetChanged()
            }
        })
        //点击添加新成员
        mSelectParticipantAdapter.setOnMessageItemClickListener(object :
            SelectParticipantAdapter.OnMessageItemClickListener {
            override fun onMessageItemClick(contactBean: ContactBean, position: Int) {
                addParticipant(contactBean)
            }
        })

        // Closes without setResult, so the caller gets the Activity default result and no list.
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleOnClickListener {
            closeActivity()
        }

        // Same action as the keyboard's Done, which either adds the typed address or returns the
        // list.
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnOnClickListener {
            clickConfirmDealInputKey()
        }

        // The chooser returns through onActivityResult, which handles only request code 100.
        findViewById<ImageView>(R.id.iv_select).setOnClickListener {
            //跳转选择联系人界面
            ARouter.getInstance().build("/user/chooseContactActivity")
                .withString("uid", getCurrentAccount()?.userInfo?.uid)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(this, 100)
        }

        findViewById<EditText>(R.id.et_add_participant).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // The text is read again from the EditText and trimmed, so whitespace alone counts as
            // empty and switches back to the added panel.
            override fun afterTextChanged(s: Editable) {
                val s = findViewById<EditText>(R.id.et_add_participant).text.toString().trim()
                if (!TextUtils.isEmpty(s)) {
                    //隐藏已添加者模块展示模块
                    findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.GONE
                    //展示搜索模块
                    findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility = View.VISIBLE
                    //配合搜索，显示联系人列表
                    val currentAccount = getCurrentAccount()
                    // A null search result, including when there is no account or contact store,
                    // makes this cast throw.
                    var msgList = currentAccount?.userContact?.searchMyContact(s) as ArrayList<ContactBean>
                    if (msgList.size > 0) {
                        // Fills blank names in place on the returned contact objects, deriving
                        // them from the e-mail address.
                        for (bean in msgList) {
                            if (TextUtils.isEmpty(bean.name)) {
                                bean.name = StringUtil.getUserNameFromEmail(bean.email)
                            }
                        }
                        findViewById<View>(R.id.layout_personal_empty).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_select_participant_list).visibility = View.VISIBLE
                        // Clears the previous result list before the new one is set, so old
                        // matches do not stay in the adapter.
                        if (mSelectParticipantAdapter.getSelectParticipantList() != null) {
                            mSelectParticipantAdapter.getSelectParticipantList()?.clear()
                        }
                        mSelectParticipantAdapter.setSelectParticipantList(msgList)
                        mSelectParticipantAdapter.notifyDataSetChanged()
                    } else {
                        findViewById<View>(R.id.layout_personal_empty).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_select_participant_list).visibility = View.GONE
                    }
                } else {
                    // With empty text, the added panel shows if isShowOneself is set or the list
                    // holds anyone other than only the current account.
                    if (isShowOneself || mAddedParticipantAdapter.getParticipantList()?.let { it.size == 1 && it.get(0).email == currentAccountEmail } == false) {
                        findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.GONE
                    }
                    findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility = View.GONE
                }
            }
        })

        findViewById<EditText>(R.id.et_add_participant).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returns true for every action, so the keyboard's own handling of Done and any
                // other action is consumed here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //点击了软键盘的Done
                    clickConfirmDealInputKey()
                }
                return true
            }
        })
    }

    /**
     * 点击完成，处理此项数据，并展示相应页面
     */
    private fun clickConfirmDealInputKey() {
        // Trimmed so that surrounding spaces neither block the e-mail check nor count as input.
        val s = findViewById<EditText>(R.id.et_add_participant).text.toString().trim()
        if (!TextUtils.isEmpty(s)) {
            // An address that passes RegexUtil.isEmail goes through addParticipant like a picked
            // contact, so duplicate handling is the same.
            if (RegexUtil.isEmail(s)) {
                val contactBean = ContactBean()
                contactBean.email = s
                contactBean.name = StringUtil.getUserNameFromEmail(s)
                addParticipant(contactBean)
            } else {
                showToast("电子邮件地址格式不正确")
            }
        } else {//关闭当前页面
            // An empty box means the user is done: the adapter's list is sent back as Gson JSON
            // together with the current show-oneself flag.
            var intent = Intent()
            val gson = Gson()
            intent.putExtra(
                "add_participant_list",
                gson.toJson(mAddedParticipantAdapter.getParticipantList())
            )
            intent.putExtra("add_participant_show_oneself", isShowOneself)
            setResult(Activity.RESULT_OK, intent)
            closeActivity()
        }
    }

    /**
     * Sets isShowOneself first, so once the user adds or re-picks anyone, a list holding only the
     * user still keeps the added panel visible. A null contact or e-mail throws at the `!!` below.
     */
    private fun addParticipant(contactBean: ContactBean?) {
        isShowOneself = true
        //如果不包括此人，则添加此联系人至已添加联系人一列
        var attendeesBean: AttendeesBean
        // A new attendee gets only a name and e-mail; there is no uid or role, unlike the user's
        // own entry.
        if (!isContainEmail(contactBean?.email!!)) {
            attendeesBean = AttendeesBean()
            attendeesBean.cn = contactBean?.name
            attendeesBean.email = contactBean?.email
            mAddedParticipantAdapter.getParticipantList()?.add(attendeesBean)
            mAddedParticipantAdapter.notifyDataSetChanged()
            //展示已添加联系人模块
            findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
            //隐藏搜索模块
            findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility = View.GONE
            // Clearing the box fires afterTextChanged with empty text, which re-evaluates panel
            // visibility and hides the search panel.
            findViewById<EditText>(R.id.et_add_participant).setText("")
        } else {
            // The duplicate toast appears unless the list is exactly [self]. Re-adding one's own
            // address to a list with only the user therefore just shows the panel without a
            // message.
            if (mAddedParticipantList.size == 1 && mAddedParticipantList.get(0).email != currentAccountEmail) {
                showToast("你已添加此联系人")
            } else if (mAddedParticipantList.size != 1) {
                showToast("你已添加此联系人")
            }
            findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
            //隐藏搜索模块
            findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility =
                View.GONE
            findViewById<EditText>(R.id.et_add_participant).setText("")
        }
    }

    /**
     * Reusable buffer for the attendees converted from the chooser's result; it is cleared on each
     * return.
     */
    var list = arrayListOf<AttendeesBean>()

    /**
     * Only results with data, a non-empty "contact_list" JSON array of MailAddress, and request
     * code 100 are processed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val mailList = data.getStringExtra("contact_list")
            if (!TextUtils.isEmpty(mailList)) {
                val contact = Gson().fromJson(
                    mailList,
                    Array<MailAddress>::class.java
                )
                var lastResult = contact.toList()
                if (requestCode == 100) {
                    isShowOneself = true
                    list.clear()
                    for (mail in lastResult) {
                        var bean = AttendeesBean()
                        // A blank display name is replaced by a name derived from the address.
                        if (TextUtils.isEmpty(mail.name)) {
                            bean.cn = StringUtil.getUserNameFromEmail(mail.address)
                        } else {
                            bean.cn = mail.name
                        }
                        bean.email = mail.address
                        list.add(bean)
                    }
                    if (list.size > 0) {
                        var isUpdata = false
                        for (bean in list) {
                            // isContainEmail checks the adapter list, which grows inside this
                            // loop, so repeats within one chooser result are skipped too. Example:
                            // list [self] with returned a, a, b becomes [self, a, b].
                            if (!isContainEmail(bean.email)) {
                                mAddedParticipantAdapter.getParticipantList()?.add(bean)
                                isUpdata = true
                            }
                        }
                        // The adapter is refreshed only when something was added. Otherwise the
                        // same duplicate-toast rule as addParticipant applies, which stays silent
                        // when the list is just [self].
                        if (isUpdata) {
                            mAddedParticipantAdapter.notifyDataSetChanged()
                        } else {
                            if (mAddedParticipantList.size == 1 && mAddedParticipantList.get(0).email != currentAccountEmail) {
                                showToast("你已添加此联系人")
                            } else if (mAddedParticipantList.size != 1) {
                                showToast("你已添加此联系人")
                            }
                        }
                        findViewById<LinearLayout>(R.id.ll_added_participant_root).visibility = View.VISIBLE
                        //隐藏搜索模块
                        findViewById<RelativeLayout>(R.id.ll_select_participant_root).visibility =
                            View.GONE
                        findViewById<EditText>(R.id.et_add_participant).setText("")
                    }
                    //展示软键盘
                    DeviceUtil.openSoftKeyboard2(this, findViewById<EditText>(R.id.et_add_participant))
                }
            }
        }
    }

    /**
     * 判断是否含有当前邮箱联系人
     */
    private fun isContainEmail(email: String): Boolean {
        // An empty e-mail never counts as present, so entries without an address can be added
        // repeatedly.
        if (TextUtils.isEmpty(email)) {
            return false
        }
        // A null adapter list throws here through `!!`; an empty list returns false.
        if (mAddedParticipantAdapter.getParticipantList()!!.size <= 0) {
            return false
        }
        // Matching is exact string equality, so addresses differing only in letter case count as
        // different.
        return mAddedParticipantAdapter.getParticipantList()?.any {
            email == it.email
        } ?: false
    }

    /**
     * 重写系统返回，需要添加关闭的动画
     */
    override fun onBackPressed() {
        // Takes the same path as the back title: it finishes with the slide-down exit animation
        // and sets no result.
        closeActivity()
    }

    private fun closeActivity() {
        finish()
        // Called right after finish() so the custom exit animation replaces the default
        // transition.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    private var mUid: String = ""
    private var mAccount: Account? = null
    /**
     * Lazy fallback: when initData found no account for the uid, the default account is loaded on
     * first use and cached in mAccount.
     */
    private fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }
}
