/*
 * Creates a contact or edits an existing one. onCreate reads the mode, an optional contact and an
 * optional email from the launching intent, sets up the toolbar and team picker, then requests the
 * group list. When that list returns, an edited contact's fields and its first matching team are
 * written into the form. Pressing confirm first copies and checks the form, then posts a create or
 * update request; on success it shows a toast, posts a RefreshContactEvent on RxBus and finishes.
 * selectedGroupBean is shared state, set either from the contact's groups or by the team dialog,
 * and read when saving.
 */
package com.melletix.k9.ui.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.example.baselib.widget.AvatarView
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.ContactBean
import com.melletix.k9.mail.store.http.CreateContactResult
import com.melletix.k9.mail.store.http.GroupResult
import com.melletix.k9.mail.store.http.UpdateContactBean
import com.melletix.k9.mail.store.http.UpdateContactResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.dialog.SimpleBottomDialog
import com.melletix.k9.ui.event.RefreshContactEvent
import com.melletix.k9.util.AvatarViewHelper
import com.hwangjr.rxbus.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

class ContactEditActivity : K9Activity() {
    /**
     * Contact being edited, taken from the intent. When it is non-null its groups decide which
     * team is shown and form the base of the group list sent on update.
     */
    var contact: ContactBean? = null
    /**
     * These four form values are set only by isFieldValid, so createContact and updateContact read
     * whatever the last validation copied.
     */
    var email: String? = null
    var phone: String? = null
    var remark: String? = null
    var name: String? = null
    /**
     * Mode from ACTION_TYPE. It is 0 when the extra is absent, which matches neither ACTION_CREATE
     * nor ACTION_EDIT, so no title or confirm handler is set.
     */
    private var actionType = 0
    /**
     * Groups in server order. This stays null until getAllGroups gets an ok result, and the team
     * dialog's row positions index into it.
     */
    var groupList: ArrayList<GroupResult.DataBean>? = null
    /**
     * Team applied on save: create sends only this id, and update adds it to the contact's other
     * memberships.
     */
    var selectedGroupBean: GroupResult.DataBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_edit)
        actionType = intent.getIntExtra(ACTION_TYPE, 0)
        // The cast runs only when the first read of the extra is non-null.
        if (intent.getSerializableExtra(KEY_CONTACT) != null) {
            contact = intent.getSerializableExtra(KEY_CONTACT) as ContactBean
        }
        // In the edit flow, refreshView later overwrites this prefilled value with the contact's
        // email once the group request answers.
        if (intent.getStringExtra(KEY_EMAIL) != null) {
            email = intent.getStringExtra(KEY_EMAIL)
            findViewById<EditText>(R.id.et_mail).setText(email)
        }
        // When no contact was passed, name and email are null here and the default icon is the
        // fallback.
        AvatarViewHelper.with(this).level(5).nameAndEmail(contact?.name, contact?.email).defaultIcon(R.drawable.ic_default_avatar).networkIconFromEmail(contact?.email).into(findViewById<AvatarView>(R.id.iv_avatar))
        initToolbar()
        setListeners()
        // Group loading comes last because its answer is what fills an edited contact's form, so
        // those fields stay empty until it arrives.
        getAllGroups()
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_team).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<EditText>(R.id.et_name).clearFocus()
                findViewById<EditText>(R.id.et_mail).clearFocus()
                findViewById<EditText>(R.id.et_phone).clearFocus()
                findViewById<EditText>(R.id.et_remark).clearFocus()
                showGroupListDialog()
            }
        })
    }

    private fun initToolbar() {
        // Only the two known modes get a title and a confirm handler; the back icon below is wired
        // in every mode.
        when (actionType) {
            ACTION_CREATE -> {
                val title = findViewById<TextView>(R.id.tv_title)
                title.text = "添加联系人"
                val confirm = findViewById<TextView>(R.id.tv_confirm)
                confirm.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // isFieldValid must run first, because it copies the trimmed form into the
                        // properties that createContact reads.
                        if (isFieldValid()) {
                            createContact()
                        }
                    }
                })
            }
            ACTION_EDIT -> {
                val title = findViewById<TextView>(R.id.tv_title)
                title.text = "编辑联系人"
                val confirm = findViewById<TextView>(R.id.tv_confirm)
                confirm.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (isFieldValid()) {
                            updateContact()
                        }
                    }
                })
            }
        }
        val left = findViewById<ImageView>(R.id.iv_left)
        left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * All four trimmed values are copied even when the check then fails. Only the email is
     * checked, so name, phone and remark may be empty strings.
     */
    private fun isFieldValid(): Boolean {
        name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        email = findViewById<EditText>(R.id.et_mail).text.toString().trim()
        phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(applicationContext, "邮箱不能为空", Toast.LENGTH_SHORT).show()
            return false
        }
        // The !! holds because the isEmpty check above already returned on a null or empty email.
        if (!isEmail(email!!)) {
            Toast.makeText(applicationContext, "邮箱格式不正确", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun isEmail(strEmail: String): Boolean {
        val strPattern = "^[a-zA-Z0-9]([\\w\\.+-]*[a-zA-Z0-9])?@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$"
        return if (TextUtils.isEmpty(strPattern)) {
            false
        } else {
            Regex(strPattern).matches(strEmail)
        }
    }


    private fun createContact() {

        // Sends exactly one new contact in an items array; groups holds the selected team's id, or
        // is empty when no team was picked.
        val items = ArrayList<Any>()
        val groups = ArrayList<String>()
        if (selectedGroupBean != null) {
            groups.add(selectedGroupBean!!.id)
        }
        val contact = ContactBean()
        contact.name = name
        contact.email = email
        contact.remark = remark
        contact.phone = phone
        contact.groups = groups
        Log.w(
            "Contact",
            contact.name + " = " + contact.email + " " + contact.remark + "==" + contact.phone + "==" + contact.groups.size
        )
        items.add(contact)
        val param: MutableMap<String, Any> = HashMap()
        param["items"] = items.toTypedArray()
        // The create request sends this flag as true; the update request does not include it.
        param["autosaveHitCounter"] = true

        // The request runs on the io scheduler and results are handled on the main thread. The
        // disposable is added to the inherited disposables collection.
        val disposable = ApiClient.apiService.createContact(RequestBodyUtil.getBody(param))
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<CreateContactResult> {
                override fun accept(contactResult: CreateContactResult) {
                    // On an ok result, the refresh event is posted before finish so that listeners
                    // on RxBus can reload contacts.
                    if (contactResult.isOk) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.add_contact_success),
                            Toast.LENGTH_SHORT
                        ).show()
                        RxBus.get().post(RefreshContactEvent())
                        finish()
                    } else {
                        // Failure text is chosen in order: the exist() case, then the summary of
                        // the first entry in messages, then the plain message.
                        if (contactResult.exist()) {
                            Toast.makeText(applicationContext, "该email已存在", Toast.LENGTH_SHORT).show()
                        } else if (contactResult.messages != null && contactResult.messages.isNotEmpty()) {
                            Toast.makeText(
                                applicationContext,
                                contactResult.messages.get(0).summary,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(applicationContext, contactResult.message, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        disposables.add(disposable)
    }

    private fun updateContact() {
        val items = ArrayList<Any>()
        val groups = ArrayList<String>()
        // The shown team is swapped for the selected one while other memberships are kept.
        // Example: the contact has groups [A, B] and groupList is ordered [B, A]. The first match,
        // B, is removed; picking C then gives [A, C].
        if (contact != null) {
            contact!!.groups?.let { groups.addAll(it) }
            // If groupList is null, nothing is removed and the selected id is only added.
            groupList?.firstOrNull { groups.contains(it.id) }?.let { groups.remove(it.id) }
        }
        // This check avoids a duplicate id when the selected team is already one of the contact's
        // memberships, for example when the user did not change the team.
        if (selectedGroupBean != null && !groups.contains(selectedGroupBean!!.id)) {
            groups.add(selectedGroupBean!!.id)
        }
        val updateContactBean = UpdateContactBean()
        // Without a passed contact, the update carries no id.
        if (contact != null) {
            updateContactBean.id = contact!!.id
        }
        updateContactBean.name = name
        updateContactBean.email = email
        updateContactBean.remark = remark
        updateContactBean.phone = phone
        updateContactBean.groups = groups
        items.add(updateContactBean)

        val param: MutableMap<String, Any> = HashMap()
        param["items"] = items.toTypedArray()
        val disposable = ApiClient.apiService.updateContact(RequestBodyUtil.getBody(param))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<UpdateContactResult> {
                override fun accept(updateContactResult: UpdateContactResult) {
                    // Any result that is not ok shows only message, with none of the exist() or
                    // messages fallbacks that create uses.
                    if (updateContactResult.isOk) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.edit_contact_success),
                            Toast.LENGTH_SHORT
                        ).show()
                        RxBus.get().post(RefreshContactEvent())
                        finish()
                    } else {
                        Toast.makeText(
                            applicationContext,
                            updateContactResult.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        disposables.add(disposable)
    }

    private fun getAllGroups() {
        // Both the success and the error consumer hide the progress again.
        showProgress()
        // An empty parameter map is sent: the request takes no filter.
        val param = HashMap<String, Any>()
        val disposable =
            ApiClient.apiService.getAllGroup(RequestBodyUtil.getBody(param))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<GroupResult> {
                    override fun accept(groupResult: GroupResult) {
                        // A result that is not ok, or a null var, leaves groupList unchanged and
                        // skips refreshView.
                        if (groupResult.isOk && groupResult.`var` != null) {
                            groupList = groupResult.`var`
                            // Edit fields and the team label are filled here, or without the
                            // team label when the group request fails.
                            if (contact != null) {
                                refreshView()
                            }
                        }
                        hideProgress()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        // The form is still filled on error, but fillTeamTextView shows no team
                        // because groupList is null.
                        if (contact != null) {
                            refreshView()
                        }
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.common_network_error),
                            Toast.LENGTH_SHORT
                        ).show()
                        hideProgress()
                    }
                })
        disposables.add(disposable)
    }

    /**
     * Called only when contact is non-null, which every !! in this method and in fillTeamTextView
     * depends on.
     */
    private fun refreshView() {

        fillTeamTextView()
        val nameEditText = findViewById<EditText>(R.id.et_name)
        nameEditText.setText(contact!!.name)
        val emailEditText = findViewById<EditText>(R.id.et_mail)
        emailEditText.setText(contact!!.email)
        val phoneEditText = findViewById<EditText>(R.id.et_phone)
        phoneEditText.setText(contact!!.phone)
        val remarkEditText = findViewById<EditText>(R.id.et_remark)
        remarkEditText.setText(contact!!.remark)
    }

    private fun fillTeamTextView() {

        // When groupList is null, neither the team label nor selectedGroupBean changes.
        if (groupList != null) {
            for (dataBean in groupList!!) {
                // The first group in server list order that the contact belongs to is shown; any
                // further memberships are not shown but are kept when the contact is updated.
                if (contact!!.groups.contains(dataBean.id)) {
                    val teamTextView = findViewById<TextView>(R.id.tv_team)
                    teamTextView.text = dataBean.name
                    // If no group matches, selectedGroupBean stays null and a later save adds no
                    // selected team.
                    selectedGroupBean = GroupResult().DataBean(dataBean.id, dataBean.name)
                    break
                }
            }
        }

    }

    private fun showGroupListDialog() {
        // Rows are built in groupList order, so a clicked position indexes groupList directly.
        // With a null groupList the dialog has no rows.
        val items = ArrayList<DialogBean>()
        if (groupList != null) {
            for (dataBean in groupList!!) {
                items.add(DialogBean(dataBean.id, dataBean.name))
            }
        }
        var dialog = SimpleBottomDialog(this)

        dialog.setData(items).setOnClickListener(object : SimpleBottomDialog.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // This stores the list's own DataBean, whereas fillTeamTextView stores a new one
                // built from the id and name.
                selectedGroupBean = groupList?.get(position)
                val teamTextView = findViewById<TextView>(R.id.tv_team)
                teamTextView.text = selectedGroupBean!!.name
                dialog.dismiss()
            }

        }).show()

    }

    companion object {
        const val ACTION_TYPE = "action_type"
        const val ACTION_CREATE = 1
        const val ACTION_EDIT = 2
        const val KEY_CONTACT = "contact"
        const val KEY_EMAIL = "email"

        @JvmStatic
        fun go(context: Context?, type: Int, contact: ContactBean?, email: String?) {
            val intent = Intent(context, ContactEditActivity::class.java)
            intent.putExtra(ACTION_TYPE, type)
            intent.putExtra(KEY_CONTACT, contact)
            intent.putExtra(KEY_EMAIL, email)
            context?.startActivity(intent)
        }
    }
}
