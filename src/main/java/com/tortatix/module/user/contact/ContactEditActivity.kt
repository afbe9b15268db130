/*
 * Shows a form for adding a new contact or editing an existing one, chooses the mode from an int
 * extra, and submits the form to the server for the current account. go() packs the mode, contact,
 * email and uid into the launching intent. initData resolves the account, and initView reads the
 * other extras, wires the toolbar and row listeners, then requests the group list. Each row opens
 * FieldEditActivity for a result that is written back into the matching text view, and the group
 * row opens a bottom dialog over groupList. On confirm, isFieldValid copies the trimmed text into
 * the name, email, phone and remark fields, which createContact or updateContact then send;
 * success posts RefreshContactEvent and closes the screen.
 */
package com.tortatix.module.user.contact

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
import com.tortatix.lib.base.model.user.UpdateContactResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.ui.page.FieldEditActivity
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.util.RegexUtil
import com.tortatix.module.user.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.JvmStatic

/**
 * The five form rows are handled by this class itself through onClick, while the confirm and back
 * buttons get lambdas in initToolbar.
 */
class ContactEditActivity: BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Intent key for the mode. initView reads it with a default of 0, which matches neither
         * ACTION_CREATE nor ACTION_EDIT, so a launch without it gets no title and no confirm
         * handler, but it does get the edit-style avatar.
         */
        const val ACTION_TYPE = "action_type"
        const val ACTION_CREATE = 1
        const val ACTION_EDIT = 2

        const val KEY_CONTACT = "contact"
        const val KEY_EMAIL = "email"
        const val KEY_UID = "uid"

        @JvmStatic
        fun go(context: Context?, type: Int, contact: ContactBean?, email: String?, uid: String?) {
            val intent = Intent(context, ContactEditActivity::class.java)
            intent.putExtra(ACTION_TYPE, type)
            intent.putExtra(KEY_CONTACT, contact)
            intent.putExtra(KEY_EMAIL, email)
            intent.putExtra(KEY_UID, uid)

            context?.startActivity(intent)
        }

        /**
         * These request codes tell onActivityResult which text view receives the value returned by
         * FieldEditActivity.
         */
        private const val REQ_CODE_EDIT_NAME = 1
        private const val REQ_CODE_EDIT_EMAIL = 2
        private const val REQ_CODE_EDIT_PHONE = 3
        private const val REQ_CODE_EDIT_GROUP = 4
        private const val REQ_CODE_EDIT_REMARK = 5
    }

    /**
     * Runs on every resume so the status bar and the back arrow are recoloured to the skin
     * currently held by ChangeSkinManager.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        ChangeSkinManager.getInstance().changeImageColor(currentSkinThemeBlackColor,findViewById(R.id.iv_left))
    }

    private var actionType = 0

    /**
     * The single group sent with create or update. It is filled from the contact's groups by
     * fillTeamTextView or from the dialog choice, and while it is null an empty groups list is
     * sent.
     */
    var selectedGroupBeanGroup: GroupResult.GroupDataBean? = null
    /**
     * The server's group list. It stays null until getAllGroups succeeds, and its order defines
     * the indexes used by the group dialog.
     */
    var groupList: ArrayList<GroupResult.GroupDataBean>? = null
    var contact: ContactBean? = null
    /**
     * The account used for every request; it is set from the uid extra, or lazily by
     * getCurrentAccount.
     */
    private var mAccount:Account? =null
    var mUid = ""
    /**
     * Trimmed snapshots of the form, taken by isFieldValid just before a submit. createContact and
     * updateContact read these fields, not the views.
     */
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var remark: String? = null

    override fun initData(savedInstanceState: Bundle?) {
        // An absent or empty uid leaves mAccount null, so getCurrentAccount falls back to the
        // default account on first use.
        if (intent.hasExtra(KEY_UID) && !TextUtils.isEmpty(intent.getStringExtra(KEY_UID))){
            mUid = intent.getStringExtra(KEY_UID).toString()
            mAccount = AccountStore.getAccountByUid(mUid)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_contact_edit
    }

    override fun initView() {
        actionType = intent.getIntExtra(ACTION_TYPE, 0)
        // The contact extra is read in any mode. Whether it is non-null later decides whether
        // getAllGroups fills the form from it.
        if (intent.getSerializableExtra(KEY_CONTACT) != null) {
            contact = intent.getSerializableExtra(KEY_CONTACT) as ContactBean
        }
        // A preset email only fills the field. When a contact is also present, refreshView later
        // replaces it with the contact's email once the group request returns.
        if (intent.getStringExtra(KEY_EMAIL) != null) {
            email = intent.getStringExtra(KEY_EMAIL)
            findViewById<TextView>(R.id.et_mail).setText(email)
        }

        // Create mode shows a fixed placeholder icon because there is no contact yet. Any other
        // mode builds the avatar from the contact's name and email, which are passed through the
        // safe-call operator.
        if (actionType == ACTION_CREATE) {
            AvatarViewHelper.with(this).level(6).defaultIcon(R.drawable.ic_contact_avatar_unenable)
                .into(findViewById(R.id.iv_avatar))
        } else {
            AvatarViewHelper.with(this).level(6)
                .nameAndEmail(contact?.name, contact?.email).defaultIcon(R.drawable.ic_default_avatar)
                .networkIconFromEmail(contact?.email).into(findViewById(R.id.iv_avatar))
        }

        initToolbar()

        setListeners()

        // Groups load asynchronously. In edit mode the form is filled from the contact once this
        // request completes; only on success can refreshView() use groupList to resolve the
        // contact's group name.
        getAllGroups()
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
     * Only ACTION_CREATE and ACTION_EDIT attach a confirm handler. Both handlers validate first
     * and submit only when isFieldValid returns true.
     */
    private fun initToolbar() {
        when (actionType) {
            ACTION_CREATE -> {
                findViewById<TextView>(R.id.tv_title).text = "添加联系人"
                findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                    if (isFieldValid()) {
                        createContact()
                    }
                }
            }
            ACTION_EDIT -> {
                findViewById<TextView>(R.id.tv_title).text = "编辑联系人"
                findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                    if (isFieldValid()) {
                        updateContact()
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
    }

    private fun isFieldValid(): Boolean {
        name = findViewById<TextView>(R.id.et_name).text.toString().trim()
        email = findViewById<TextView>(R.id.et_mail).text.toString().trim()
        phone = findViewById<TextView>(R.id.et_phone).text.toString().trim()
        remark = findViewById<TextView>(R.id.et_remark).text.toString().trim()

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this.applicationContext, "邮箱不能为空", Toast.LENGTH_SHORT).show()
            return false
        }

        if (!isEmail(email!!)) {
            Toast.makeText(this.applicationContext, "邮箱格式不正确", Toast.LENGTH_SHORT)
                .show()
            return false
        }

        return true
    }

    /**
     * The empty check guards the RegexUtil call. The only caller has already rejected empty input,
     * so in practice the result comes from RegexUtil.
     */
    private fun isEmail(strEmail: String): Boolean {
        return if (TextUtils.isEmpty(strEmail)) false else RegexUtil.isEmail(strEmail)
    }

    /**
     * Builds a one-item request: the contact list holds this form's ContactBean, and its groups
     * hold at most the one selected group id.
     */
    private fun createContact() {
        val contactList = ArrayList<ContactBean>()
        val groupList = ArrayList<String>()
        if (selectedGroupBeanGroup != null) {
            groupList.add(selectedGroupBeanGroup!!.id)
        }
        val contactBean = ContactBean().apply {
            this.name = this@ContactEditActivity.name
            this.email = this@ContactEditActivity.email
            this.remark = this@ContactEditActivity.remark
            this.phone = this@ContactEditActivity.phone
            this.groups = groupList
        }

        Log.w("Contact", "${contactBean.name} = ${contactBean.email} ${contactBean.remark}==${contactBean.phone}==${contactBean.groups.size}")
        contactList.add(contactBean)

        val params = HashMap<String, Any>()
        // The contacts go as an array under items, and autosaveHitCounter is sent only on create.
        params["items"] = contactList.toTypedArray()
        params["autosaveHitCounter"] = true
        // The request runs on the io scheduler, and its callbacks run on the main thread so they
        // can show toasts and call finish. The disposable is added to mCompositeSubscription
        // alongside the other requests.
        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
            .createContact(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<CreateContactResult>() {
                override fun onFailure(e: CustomException?) {
                    if (e != null && !TextUtils.isEmpty(e.msg)) {
                        showToast(e.msg)
                    } else {
                        showToast("添加联系人失败,请重试")
                    }
                }

                // A null result shows nothing and keeps the screen open. A result that is not ok
                // is reported in this order of preference: the duplicate-email toast when exist()
                // is true, then the summary of the first entry in messages, then message.
                override fun onSuccess(t: CreateContactResult?) {
                    if (t != null) {
                        if (t.isOk) {
                            Toast.makeText(
                                this@ContactEditActivity.applicationContext,
                                this@ContactEditActivity.getString(R.string.add_contact_success),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            // RefreshContactEvent is posted before finish so that RxBus
                            // subscribers can reload their contact data.
                            RxBus.get().post(RefreshContactEvent())
                            finish()
                        } else {
                            if (t.exist()) {
                                Toast.makeText(this@ContactEditActivity.applicationContext, "该email已存在", Toast.LENGTH_SHORT).show()
                            } else {
                                if (t.messages != null && t.messages.isNotEmpty()) {
                                    Toast.makeText(
                                        this@ContactEditActivity.applicationContext,
                                        t.messages[0].summary,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(this@ContactEditActivity.applicationContext, t.message, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                }
            }))
    }

    /**
     * Same shape as createContact, but it uses UpdateContactBean, which also carries the edited
     * contact's id. With no contact the id is left unset, and autosaveHitCounter is not sent.
     */
    private fun updateContact() {
        val contactList = ArrayList<UpdateContactBean>()
        val groupList = ArrayList<String>()
        if (selectedGroupBeanGroup != null) {
            groupList.add(selectedGroupBeanGroup!!.id)
        }
        val contactBean = UpdateContactBean().apply {
            this@ContactEditActivity.contact?.let { this.id = it.id }
            this.name = this@ContactEditActivity.name
            this.email = this@ContactEditActivity.email
            this.remark = this@ContactEditActivity.remark
            this.phone = this@ContactEditActivity.phone
            this.groups = groupList
        }

        contactList.add(contactBean)

        val params = HashMap<String, Any>()
        params["items"] = contactList.toTypedArray()
        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
            .updateContact(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<UpdateContactResult>() {
                // Unlike create, every result that is null or not ok goes to a single toast of
                // t?.message, which is null when t is null.
                override fun onSuccess(t: UpdateContactResult?) {
                    if (t != null && t.isOk) {
                        Toast.makeText(
                            this@ContactEditActivity.applicationContext,
                            this@ContactEditActivity.getString(R.string.edit_contact_success),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        RxBus.get().post(RefreshContactEvent())
                        finish()
                    } else {
                        Toast.makeText(this@ContactEditActivity.applicationContext, t?.message, Toast.LENGTH_SHORT).show()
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
     * Sends an empty body. Failure, and success with an ok result holding a non-null list, both
     * call refreshView when a contact is present. After a failure groupList stays null, so the
     * group label stays unfilled. A null or not-ok result calls neither.
     */
    private fun getAllGroups() {
        val params = HashMap<String, Any>()
        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
            .getAllGroup(RequestBodyUtil.getBody(params))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<GroupResult>() {
                override fun onSuccess(t: GroupResult?) {
                    if (t != null && t.isOk && t.`var` != null) {
                        groupList = t.`var`
                        if (contact != null) {
                            refreshView()
                        }
                    }
                }

                override fun onFailure(e: CustomException?) {
                    if (contact != null) {
                        refreshView()
                    }
                    if (e != null && !TextUtils.isEmpty(e.msg)) {
                        showToast(e.msg)
                    } else {
                        showToast("获取分组失败,请重试")
                    }
                }
            }))
    }

    /**
     * The first call with no uid-resolved account takes the default account and caches it in
     * mAccount, so later requests use the same account.
     */
    fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    /**
     * Must run only with contact non-null; both callers in getAllGroups check this. It overwrites
     * all four text views, so anything typed before the group response arrives is replaced by the
     * contact's values.
     */
    private fun refreshView() {
        fillTeamTextView()
        // When the contact has no name, a display name is asked from the account's userContact
        // using the contact email, the account's own email and the name field. The name field is
        // still null unless isFieldValid has already run.
        val displayName: String? =
            if (TextUtils.isEmpty(contact!!.name)) getCurrentAccount()?.userContact?.getDisplayName(
                contact?.email,
                getCurrentAccount()?.userInfo?.email!!, name
            ) else contact!!.name
        findViewById<TextView>(R.id.et_name).text = displayName
        findViewById<TextView>(R.id.et_mail).text = contact!!.email
        findViewById<TextView>(R.id.et_phone).text = contact!!.phone
        findViewById<TextView>(R.id.et_remark).text = contact!!.remark
    }

    /**
     * Picks the first group, in groupList order, whose id appears in the contact's groups.
     * Example: groups [g2, g5] against groupList [g1, g5, g2] selects g5 and shows its name. With
     * no match the label and the selection stay unchanged.
     */
    private fun fillTeamTextView() {
        if (contact!!.groups == null) {
            return
        }
        if(groupList == null) return
        for (groupBean in groupList!!) {
            if (contact!!.groups.contains(groupBean.id)) {
                findViewById<TextView>(R.id.tv_team).text = groupBean.name
                // A new GroupDataBean is built from the id and name rather than storing the list
                // entry itself.
                selectedGroupBeanGroup = GroupResult.GroupDataBean(groupBean.id, groupBean.name)
                return
            }
        }
    }

    /**
     * Dialog rows are built in groupList order, so the clicked index maps back to the same entry.
     * With groupList null the dialog has no rows.
     */
    private fun showGroupListDialog() {
        val dataList = ArrayList<DialogBean>()
        groupList?.forEach {
            dataList.add(DialogBean(it.id, it.name))
        }
        val simpleBottomDialog = SimpleBottomDialog(this)
        simpleBottomDialog.setData(dataList).setOnClickListener {
            selectedGroupBeanGroup = groupList?.get(it)
            findViewById<TextView>(R.id.tv_team).text = selectedGroupBeanGroup!!.name
            simpleBottomDialog.dismiss()
        }.show()
    }

    /**
     * Compares the clicked view with each row found by id; a view that matches none does nothing.
     */
    override fun onClick(view: View?) {
        when {
            view == findViewById<LinearLayout>(R.id.ll_name) -> {
                editName()
            }
            view == findViewById<LinearLayout>(R.id.ll_email) -> {
                editEmail()
            }
            view == findViewById<LinearLayout>(R.id.ll_phone) -> {
                editPhone()
            }
            view == findViewById<LinearLayout>(R.id.ll_group) -> {
                showGroupListDialog()
            }
            view == findViewById<LinearLayout>(R.id.ll_remark) -> {
                editRemark()
            }
        }
    }

    /**
     * Opens FieldEditActivity prefilled with the current name and limited to 20 characters on one
     * line. The value comes back in onActivityResult under REQ_CODE_EDIT_NAME.
     */
    private fun editName() {
        val intent = Intent(this, FieldEditActivity::class.java)
        val config = FieldEditConfig().apply {
            pageTitle = getString(R.string.edit_name_title)
            inputTips = getString(R.string.edit_name_hint)
            inputText = findViewById<TextView>(R.id.et_name).text.toString()
            inputMaxLength = 20
            inputMaxLine = 1
        }
        intent.putExtra("page_config", config)
        startActivityForResult(intent, REQ_CODE_EDIT_NAME)
        // Called right after starting the editor, so the from_bottom_to_top and anim_silent
        // animations replace the default transition.
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }

    /**
     * Uses the email input type and modifyWhat "email"; no length or line limit is set here.
     */
    private fun editEmail() {
        val intent = Intent(this, FieldEditActivity::class.java)
        val config = FieldEditConfig().apply {
            pageTitle = getString(R.string.edit_email_title)
            inputTips = getString(R.string.edit_email_title_hint)
            inputText = findViewById<TextView>(R.id.et_mail).text.toString()
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            modifyWhat = "email"
        }
        intent.putExtra("page_config", config)
        startActivityForResult(intent, REQ_CODE_EDIT_EMAIL)
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }

    /**
     * Phone entry is capped at 11 characters on one line and uses the phone input class.
     */
    private fun editPhone() {
        val intent = Intent(this, FieldEditActivity::class.java)
        val config = FieldEditConfig().apply {
            pageTitle = getString(R.string.edit_phone_title)
            inputTips = getString(R.string.edit_phone_title_hint)
            inputText = findViewById<TextView>(R.id.et_phone).text.toString()
            inputMaxLine = 1
            inputMaxLength = 11
            inputType = InputType.TYPE_CLASS_PHONE
            modifyWhat = "phone"
        }
        intent.putExtra("page_config", config)
        startActivityForResult(intent, REQ_CODE_EDIT_PHONE)
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }

    /**
     * The remark uses the memory title strings and the same 20-character, one-line limit as the
     * name.
     */
    private fun editRemark() {
        val intent = Intent(this, FieldEditActivity::class.java)
        val config = FieldEditConfig().apply {
            pageTitle = getString(R.string.edit_memory_title)
            inputTips = getString(R.string.edit_memory_title_hint)
            inputText = findViewById<TextView>(R.id.et_remark).text.toString()
            inputMaxLength = 20
            inputMaxLine = 1
        }
        intent.putExtra("page_config", config)
        startActivityForResult(intent, REQ_CODE_EDIT_REMARK)
        overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
    }

    /**
     * Only RESULT_OK with non-null data is applied. The input_value string is written into the
     * field chosen by requestCode, a missing extra sets that text to null, and any other code is
     * ignored. Nothing is validated here; isFieldValid checks the email on confirm.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (data != null) {
                val result = data.getStringExtra("input_value")
                when (requestCode) {
                    REQ_CODE_EDIT_EMAIL -> {
                        findViewById<TextView>(R.id.et_mail).text = result
                    }
                    REQ_CODE_EDIT_NAME -> {
                        findViewById<TextView>(R.id.et_name).text = result
                    }
                    REQ_CODE_EDIT_PHONE -> {
                        findViewById<TextView>(R.id.et_phone).text = result
                    }
                    REQ_CODE_EDIT_REMARK -> {
                        findViewById<TextView>(R.id.et_remark).text = result
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
