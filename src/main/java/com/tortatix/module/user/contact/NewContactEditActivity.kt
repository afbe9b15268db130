/*
 * Lets the user create a new contact or edit an existing one, then saves it through the contact
 * API for the chosen account. Callers start it with go or goForResult, passing an action type, an
 * optional contact, an email and an account uid. initData resolves the account and initView sets
 * up the screen; in edit mode initView also loads all groups, and on success refreshView copies
 * the contact's fields and matching groups onto the form. Each field row opens FieldEditActivity,
 * or the group picker route, for a result, and onActivityResult writes the returned value back
 * into the form's TextViews. The confirm button reads the form through isFieldValid, which stores
 * the trimmed values in name, email, phone and remark. createContact or updateContact then sends
 * them with the ids in haveGroupList, and on success posts RefreshContactEvent and closes the
 * screen.
 */
package com.tortatix.module.user.contact

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.SimpleBottomDialog
import com.tortatix.lib.base.event.RefreshContactEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.FieldEditConfig
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.contact.UpdateContactBean
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.CreateContactResult
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.lib.base.model.user.GroupResult.GroupDataBean
import com.tortatix.lib.base.model.user.UpdateContactResult
import com.tortatix.lib.base.model.user.UserContact
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.ui.page.FieldEditActivity
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.util.RegexUtil
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.user.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.Serializable

class NewContactEditActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Request codes for the field editors, which onActivityResult switches on.
         * REQ_CODE_EDIT_GROUP has the same value 4 that onClick passes to the group picker
         * navigation, so the picker's result reaches the group branch.
         */
        private const val REQ_CODE_EDIT_NAME: Int = 1
        private const val REQ_CODE_EDIT_EMAIL: Int = 2
        private const val REQ_CODE_EDIT_PHONE: Int = 3
        private const val REQ_CODE_EDIT_GROUP: Int = 4
        private const val REQ_CODE_EDIT_REMARK: Int = 5

        /**
         * Extra key under which the group picker returns its selection; onActivityResult reads it
         * whatever the request code is.
         */
        const val KEY_SELECT_GROUP_LIST = "select_group_list"

        const val KEY_UID = "uid"
        const val KEY_EMAIL = "email"
        const val KEY_CONTACT = "contact"
        const val ACTION_TYPE = "action_type"

        /**
         * Values for ACTION_TYPE. Any other value, including the default 0 when the extra is
         * missing, gives no title and no confirm handler in initToolbar and takes the editing
         * branch for the avatar.
         */
        const val ACTION_CREATE = 1
        const val ACTION_EDIT = 2

        @JvmStatic
        fun go(context: Context?, type: Int, contact: ContactBean?, email: String?, uid: String?) {
            val intent = Intent(context, NewContactEditActivity::class.java)
            intent.putExtra(ACTION_TYPE, type)
            intent.putExtra(KEY_CONTACT, contact)
            intent.putExtra(KEY_EMAIL, email)
            intent.putExtra(KEY_UID, uid)
            context?.startActivity(intent)
        }

        /**
         * Same extras as go, but started for result with request code 100. A successful edit
         * replies with result code 311 plus name and email extras, not RESULT_OK, so the caller
         * has to match that code.
         */
        fun goForResult(context: Activity?, type: Int, contact: ContactBean?, email: String?, uid: String?) {
            val intent = Intent(context, NewContactEditActivity::class.java)
            intent.putExtra(ACTION_TYPE, type)
            intent.putExtra(KEY_CONTACT, contact)
            intent.putExtra(KEY_EMAIL, email)
            intent.putExtra(KEY_UID, uid)
            context?.startActivityForResult(intent, 100)
        }
    }
    /**
     * Read from ACTION_TYPE in initView; it drives the title, the confirm action, the avatar and
     * whether groups are loaded.
     */
    private var actionType = 0 //操作类型 新建 or 编辑


    /**
     * Contact passed in for editing, null when creating. refreshView and fillTeamTextView
     * dereference it with !!, and both are reached only after a non-null check.
     */
    private var contact: ContactBean? = null
    /**
     * Starts as the KEY_EMAIL extra, is overwritten by the trimmed form value in isFieldValid, and
     * is the value updateContact hands back to the caller.
     */
    private var email: String? = null
    /**
     * name, remark and phone hold the trimmed form values that isFieldValid captures just before a
     * request is built; they stay null until confirm is first pressed.
     */
    var name: String? = null
    var remark: String? = null
    var phone: String? = null
    /**
     * All groups of the account from getAllGroups; loaded only in edit mode, so it stays null when
     * creating.
     */
    private var groupList: ArrayList<GroupDataBean>? = null
    private var selectedGroupBeanGroup: GroupDataBean? = null
    /**
     * Groups currently assigned to the contact. It is filled from groupList in edit mode, replaced
     * by the picker's selection, and sent as a list of ids by both create and update. It is also
     * handed to the picker as its preselection.
     */
    private var haveGroupList: MutableList<GroupDataBean> = ArrayList()
    /**
     * Last selection returned by the group picker; it is copied into haveGroupList only for the
     * group request code.
     */
    private var seleteGroupList: MutableList<GroupDataBean> = ArrayList()
    /**
     * Uid of the account to act as; it stays empty unless the KEY_UID extra is non-empty.
     */
    private var mUid: String? = ""
    /**
     * Account used for API calls, resolved from mUid in initData or lazily defaulted by
     * getCurrentAccount.
     */
    private var mAccount: Account? = null
    fun getGroupList(): ArrayList<GroupDataBean>? {
        return groupList
    }

    fun setGroupList(groupList: ArrayList<GroupDataBean>?) {
        this.groupList = groupList
    }

    fun getSelectedGroupBeanGroup(): GroupDataBean? {
        return selectedGroupBeanGroup
    }

    fun setSelectedGroupBeanGroup(selectedGroupBeanGroup: GroupDataBean?) {
        this.selectedGroupBeanGroup = selectedGroupBeanGroup
    }

    fun getHaveGroupList(): MutableList<GroupDataBean> {
        return haveGroupList;
    }

    fun setHaveGroupList(mutableList: MutableList<GroupDataBean>) {
        this.haveGroupList = mutableList;
    }

    fun getSeleteGroupList(): MutableList<GroupDataBean> {
        return seleteGroupList
    }

    fun setSeleteGroupList(mutableList: MutableList<GroupDataBean>) {
        this.seleteGroupList = mutableList
    }

    fun getEmail(): String? {
        return email;
    }

    fun setEmail(email: String?) {
        this.email = email;
    }

    fun getMUid(): String? {
        return mUid
    }

    fun setMUid(mUid: String?) {
        this.mUid = mUid;
    }

    fun getContact(): ContactBean? {
        return contact
    }

    fun setContact(contact: ContactBean?) {
        this.contact = contact
    }

    /**
     * Runs on every resume, so the status bar and back icon follow the current skin, including a
     * skin changed while another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val themeColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        ChangeSkinManager.getInstance().changeImageColor(themeColor, findViewById(R.id.iv_left))
    }

    /**
     * Looks up the account only when the uid extra is present and non-empty. Otherwise mAccount
     * stays null and getCurrentAccount falls back to the default account.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra(KEY_UID) && !TextUtils.isEmpty(intent.getStringExtra(KEY_UID))) {
            mUid = intent.getStringExtra(KEY_UID)
            mAccount = AccountStore.getAccountByUid(mUid)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_contact_edit
    }

    /**
     * Until the group request succeeds, an edit screen shows only the email passed in KEY_EMAIL,
     * because the other fields are filled from the contact in refreshView.
     */
    override fun initView() {
        actionType = intent.getIntExtra(ACTION_TYPE, 0)
        if (intent.getSerializableExtra(KEY_CONTACT) != null) {
            contact = intent.getSerializableExtra(KEY_CONTACT) as ContactBean
        }
        if (intent.getStringExtra(KEY_EMAIL) != null) {
            email = intent.getStringExtra(KEY_EMAIL)
            findViewById<TextView>(R.id.et_mail).text = email
        }

        // A new contact has no name or address yet, so only a fixed disabled icon is shown.
        // Editing builds the avatar from the contact's name and email, with a network icon looked
        // up by email.
        if (actionType == ACTION_CREATE) {
            AvatarViewHelper.with(this)
                    .level(6)
                    .defaultIcon(R.drawable.ic_contact_avatar_unenable)
                    .into(findViewById<AvatarView>(R.id.iv_avatar))
        } else {
            AvatarViewHelper.with(this)
                    .level(6)
                    .nameAndEmail(contact?.name, contact?.email)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .networkIconFromEmail(contact?.email)
                    .into(findViewById<AvatarView>(R.id.iv_avatar))
        }
        initToolbar()
        setListeners()
        // Only edit mode needs the groups, to map the contact's group ids to names; create mode
        // starts with an empty haveGroupList.
        if (actionType == ACTION_EDIT) {
            getAllGroups()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.ll_name).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_email).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_phone).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_group).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_remark).setOnClickListener(this)
    }

    /**
     * In both modes validation runs first, and only a valid form reaches createContact or
     * updateContact.
     */
    private fun initToolbar() {
        when (actionType) {
            ACTION_CREATE -> {
                findViewById<TextView>(R.id.tv_title).text = "添加联系人"
                findViewById<TextView>(R.id.tv_confirm).setOnClickListener { view: View? ->
                    if (isFieldValid()) {
                        createContact()
                    }
                }
            }
            ACTION_EDIT -> {
                findViewById<TextView>(R.id.tv_title).text = "编辑联系人"
                findViewById<TextView>(R.id.tv_confirm).setOnClickListener { view: View? ->
                    if (isFieldValid()) {
                        updateContact()
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.iv_left).setOnClickListener { view: View? ->
            finish()
        }
    }

    private fun isFieldValid(): Boolean {
        name = findViewById<TextView>(R.id.et_name).text.toString().trim()
        email = findViewById<TextView>(R.id.et_mail).text.toString().trim()
        phone = findViewById<TextView>(R.id.et_phone).text.toString().trim()
        remark = findViewById<TextView>(R.id.et_remark).text.toString().trim()
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), "邮箱不能为空", Toast.LENGTH_SHORT).show()
            return false
        }

        // email was just set from a trimmed string that passed the empty check, so it is non-null
        // here.
        if (!isEmail(email!!)) {
            Toast.makeText(getApplicationContext(), "邮箱格式不正确", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Rejects empty input before the regex is consulted.
     */
    private fun isEmail(strEmail: String): Boolean {
        return if (TextUtils.isEmpty(strEmail)) {
            false
        } else RegexUtil.isEmail(strEmail)
    }

    /**
     * Builds a one-item batch from the values captured by isFieldValid and the ids in
     * haveGroupList. It runs the request on the io scheduler and handles the reply on the main
     * thread, and the subscription is kept in mCompositeSubscription. Example: groups with ids "7"
     * and "9" are sent as groups ["7", "9"]; an empty haveGroupList sends an empty list.
     */
    private fun createContact() {
        val items = ArrayList<ContactBean>()
        val updateGroupID = ArrayList<String>()
        for (groupBean in haveGroupList) {
            updateGroupID.add(groupBean.id)
        }
        val updateItem = ContactBean()
        updateItem.name = name
        updateItem.email = email
        updateItem.remark = remark
        updateItem.phone = phone
        updateItem.groups=updateGroupID
        Log.w("Contact", updateItem.name + " = " + updateItem.email + " " + updateItem.remark + "==" + updateItem.phone + "==" + updateItem.groups.size)
        items.add(updateItem)
        val param = HashMap<String, Any?>()
        param["items"] = items.toTypedArray()
        param["autosaveHitCounter"] = true
        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
                .createContact(RequestBodyUtil.getBody(param))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<CreateContactResult>() {
                    // A null reply is ignored. For a reply that is not ok, the message is chosen
                    // in this order: a fixed "email already exists" toast when exist() is true,
                    // then the first message's summary, then the top-level message.
                    override fun onSuccess(data: CreateContactResult?) {
                        if (data != null) {
                            if (data.isOk) {
                                Toast.makeText(getApplicationContext(), getString(R.string.add_contact_success), Toast.LENGTH_SHORT).show()
                                // Notifies RxBus subscribers of RefreshContactEvent that the
                                // contact list changed, before this screen closes.
                                RxBus.get().post(RefreshContactEvent())
                                finish()
                            } else {
                                if (data.exist()) {
                                    Toast.makeText(getApplicationContext(), "该email已存在", Toast.LENGTH_SHORT).show()
                                } else {
                                    if (data.messages != null && !data.messages.isEmpty()) {
                                        Toast.makeText(getApplicationContext(), data.messages[0].summary, Toast.LENGTH_SHORT).show()
                                    } else {
                                        Toast.makeText(getApplicationContext(), data.message, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                    }
                    // Shows the exception's message when it has one, else a fixed retry prompt.
                    // The screen stays open so the user can confirm again.
                    override fun onFailure(e: CustomException?) {
                        if (e != null && !TextUtils.isEmpty(e.msg)) {
                            showToast(e.msg)
                        } else {
                            showToast("添加联系人失败,请重试")
                        }
                    }
                }))
    }

    /**
     * Same shape as createContact, but it uses UpdateContactBean and sends no autosaveHitCounter.
     * The id comes from the contact passed in, so when contact is null the item carries no id.
     */
    private fun updateContact() {
        val items = ArrayList<Any>()
        val updateGroupID = ArrayList<String>()
        for (groupBean in haveGroupList) {
            updateGroupID.add(groupBean.id)
        }
        val updateItem = UpdateContactBean()
        if (contact!=null) updateItem.id = contact?.id
        updateItem.name = name
        updateItem.email = email
        updateItem.remark = remark
        updateItem.phone = phone
        updateItem.groups = updateGroupID
        items.add(updateItem)
        val param = HashMap<String, Any?>()
        param["items"] = items.toTypedArray()
        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
                .updateContact(RequestBodyUtil.getBody(param))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<UpdateContactResult>() {
                    // Only an ok reply counts as success; a null or not-ok reply toasts
                    // data?.message.
                    override fun onSuccess(data: UpdateContactResult?) {
                        if (data !=null && data.isOk) {
                            Toast.makeText(getApplicationContext(), getString(R.string.edit_contact_success), Toast.LENGTH_SHORT).show()
                            RxBus.get().post(RefreshContactEvent())
                            // Returns the saved name and email under result code 311 for callers
                            // that used goForResult; a start through go receives no result.
                            val intent = Intent()
                            intent.putExtra("name", name)
                            intent.putExtra("email", getEmail())
                            setResult(311, intent)
                            finish()
                        } else {
                            Toast.makeText(getApplicationContext(), data?.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    override fun onFailure(e: CustomException?) {
                        if (e != null && !TextUtils.isEmpty(e.msg)) {
                            showToast(e.msg)
                        } else {
                            showToast("编辑联系人失败,请重试")
                        }
                    }
                }))
    }

    /**
     * Requests every group of the account with an empty parameter map and shows the loading
     * indicator until either callback hides it.
     */
    private fun getAllGroups() {
        showLoading()
        val param: MutableMap<String, Any?> = HashMap()
        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
                .getAllGroup(RequestBodyUtil.getBody(param))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<GroupResult>() {
                    override fun onSuccess(data: GroupResult?) {
                        hideLoading()
                        // Only a successful reply with a non-null list replaces groupList and, for
                        // an existing contact, refills the form; any other success changes
                        // nothing.
                        if (data !=null && data.isOk && data.`var` != null) {
                            groupList = data.`var`
                            //详细数据加载成功后，刷新数据
                            if (contact!=null) refreshView()
                        }
                    }
                    // Failure only hides the loader and toasts, so groupList stays null and the
                    // form keeps its initial values.
                    override fun onFailure(e: CustomException?) {
                        hideLoading()
                        showToast(e?.msg)
                    }
                }))
    }

    /**
     * Copies the loaded contact into the form, groups first, then name, email, phone and remark.
     * When the contact has no name, a display name comes from the account's UserContact, using the
     * contact email, the account's own email and the current name property. With no UserContact,
     * the name field is set to null.
     */
    private fun refreshView() {
        fillTeamTextView()
        val displayName: String? = if (TextUtils.isEmpty(contact!!.name)) {
            // 接口可能没返回 name，用 email 生成显示名
            val userContact: UserContact? = getCurrentAccount()?.userContact
            if (userContact != null) {
                userContact.getDisplayName(
                        contact?.email, getCurrentAccount()?.userInfo?.email!!,
                        name
                )
            } else null
        } else {
            contact!!.name
        }
        findViewById<TextView>(R.id.et_name).text = displayName
        findViewById<TextView>(R.id.et_mail).text = contact?.email
        findViewById<TextView>(R.id.et_phone).text = contact?.phone
        findViewById<TextView>(R.id.et_remark).text = contact?.remark
    }

    //根据联系人的groups分组id和查询出来的所有的groupList 比较
    private fun fillTeamTextView() {
        // A contact without group ids leaves haveGroupList and the group label untouched.
        // Otherwise haveGroupList is rebuilt in groupList order. Example: groupList [A id 1, B id
        // 2, C id 3] and contact groups ["3", "1"] give [A, C] and the label "A,C".
        if (contact!!.groups == null) return
        if (groupList != null) {
            haveGroupList.clear()
            for (groupBean in groupList!!) {
                if (contact!!.groups.contains(groupBean.id)) {
                    haveGroupList.add(groupBean)
                }
            }
        }
        setGroupText()
    }

    /**
     * Joins the names in haveGroupList with commas and no trailing comma, or clears the label when
     * the list is empty. Example: Work and Family give "Work,Family".
     */
    private fun setGroupText() {
        if (haveGroupList.size <= 0) {
            findViewById<TextView>(R.id.tv_team).text=""
            return
        }
        var groupString: String = ""
        for ((index, groupBean) in haveGroupList.withIndex()) {
            groupString += if (index == haveGroupList.size - 1) groupBean.name else groupBean.name + ","
        }
        findViewById<TextView>(R.id.tv_team).text = groupString
    }

    private fun showGroupListDialog() {
        val list: MutableList<DialogBean> = ArrayList()
        groupList?.let {
            for (groupDataBean in it) {
                list.add(DialogBean(groupDataBean.id, groupDataBean.name))
            }
        }
        val simpleBottomDialog = SimpleBottomDialog(this)
        simpleBottomDialog
                .setData(list)
                .setOnClickListener { position: Int ->
                    selectedGroupBeanGroup = groupList?.get(position)
                    findViewById<TextView>(R.id.tv_team).text = selectedGroupBeanGroup!!.name
                    simpleBottomDialog.dismiss()
                }
                .show()
    }

    override fun onClick(view: View?) {
        // Finds the tapped row by comparing it with each row's view, looked up again on every
        // click. The group row passes haveGroupList as the picker's preselection.
        if (view == findViewById<LinearLayout>(R.id.ll_name)) {
            //修改姓名
            editName()
        } else if (view == findViewById<LinearLayout>(R.id.ll_email)) {
            //修改邮箱
            editEmail()
        } else if (view == findViewById<LinearLayout>(R.id.ll_phone)) {
            //修改电话
            editPhone()
        } else if (view == findViewById<LinearLayout>(R.id.ll_group)) {
            //分组选择
            ARouter.getInstance()
                    .build("/user/selectGroupActivity")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .withSerializable("group_list", haveGroupList as Serializable)
                    .navigation(this, 4)
        } else if (view == findViewById<LinearLayout>(R.id.ll_remark)) {
            //备注
            editRemark()
        }
    }

    /**
     * Opens the shared field editor prefilled with the current name, limited to 20 characters on
     * one line. The edited text comes back as input_value in onActivityResult, and the other edit
     * helpers follow the same pattern.
     */
    private fun editName() {
        val intent = Intent(this, FieldEditActivity::class.java)
        val config = FieldEditConfig()
        config.pageTitle = getString(R.string.edit_name_title)
        config.inputTips = getString(R.string.edit_name_hint)
        config.inputText = findViewById<TextView>(R.id.et_name).text.toString()
        config.inputMaxLength = 20
        config.inputMaxLine = 1
        intent.putExtra("page_config", config)
        startActivityForResult(intent, REQ_CODE_EDIT_NAME)
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }

    /**
     * Email editing sets an email keyboard and modifyWhat "email" but sets no inputMaxLength or
     * inputMaxLine here.
     */
    private fun editEmail() {
        val intent = Intent(this, FieldEditActivity::class.java)
        val config = FieldEditConfig()
        config.pageTitle = getString(R.string.edit_email_title)
        config.inputTips = getString(R.string.edit_email_title_hint)
        config.inputText = findViewById<TextView>(R.id.et_mail).text.toString()
        config.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        config.modifyWhat = "email"
        intent.putExtra("page_config", config)
        startActivityForResult(intent, REQ_CODE_EDIT_EMAIL)
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }

    private fun editPhone() {
        val intent = Intent(this, FieldEditActivity::class.java)
        val config = FieldEditConfig()
        config.pageTitle = getString(R.string.edit_phone_title)
        config.inputTips = getString(R.string.edit_phone_title_hint)
        config.inputText = findViewById<TextView>(R.id.et_phone).text.toString()
        config.inputMaxLine = 1
        config.inputMaxLength = 11
        config.inputType = InputType.TYPE_CLASS_PHONE
        config.modifyWhat = "phone"
        intent.putExtra("page_config", config)
        startActivityForResult(intent, REQ_CODE_EDIT_PHONE)
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }

    /**
     * The remark uses the same limits as the name, 20 characters on one line.
     */
    private fun editRemark() {
        val intent = Intent(this, FieldEditActivity::class.java)
        val config = FieldEditConfig()
        config.pageTitle = getString(R.string.edit_memory_title)
        config.inputTips = getString(R.string.edit_memory_title_hint)
        config.inputText = findViewById<TextView>(R.id.et_remark).text.toString()
        config.inputMaxLength = 20
        config.inputMaxLine = 1
        intent.putExtra("page_config", config)
        startActivityForResult(intent, REQ_CODE_EDIT_REMARK)
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }

    /**
     * Cancelled results and results without data are ignored. Text results are written only into
     * the form views, not into name, email, phone or remark; isFieldValid reads them back from the
     * views on confirm.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            val inputValue = data.getStringExtra("input_value")
            // Read before the switch for any request code that carries the key, so seleteGroupList
            // can change even when the group branch does not run.
            if (data.hasExtra(KEY_SELECT_GROUP_LIST)) {
                seleteGroupList = data.getSerializableExtra(KEY_SELECT_GROUP_LIST) as MutableList<GroupDataBean>
            }
            when (requestCode) {
                REQ_CODE_EDIT_NAME -> {          //修改姓名
                    val nameTextView = findViewById<TextView>(R.id.et_name)
                    nameTextView.text = inputValue
                }
                REQ_CODE_EDIT_EMAIL -> {        //修改邮箱
                    val emailTextView = findViewById<TextView>(R.id.et_mail)
                    emailTextView.text = inputValue
                }
                REQ_CODE_EDIT_PHONE -> {        //修改电话
                    val phoneTextView = findViewById<TextView>(R.id.et_phone)
                    phoneTextView.text = inputValue
                }
                REQ_CODE_EDIT_GROUP -> {        //修改分组
                    // Replaces the assigned groups with the picker's selection in the picker's
                    // order, then redraws the label.
                    haveGroupList.clear()
                    for (groupDataBean in seleteGroupList) {
                        haveGroupList.add(groupDataBean)
                    }
                    setGroupText()
                }
                REQ_CODE_EDIT_REMARK -> {         //修改备注
                    val remarkTextView = findViewById<TextView>(R.id.et_remark)
                    remarkTextView.text = inputValue
                }
            }
        }
    }

    /**
     * 获取当前账号，如果没有则使用默认账号
     */
    fun getCurrentAccount(): Account? {
        // The default account is cached in mAccount, so later calls keep using it even if the
        // default changes afterwards.
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }
}
