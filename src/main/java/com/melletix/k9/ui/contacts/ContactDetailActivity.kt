/*
 * Shows one contact's detail screen: the avatar, name, email, phone, remark and group, plus three
 * tabbed pages of mail history, attachments and pictures for that address. onCreate reads the name
 * and email extras, looks up a stored contact by email through ContactStore, fills the header,
 * wires listeners and builds the tabs. onResume then fetches the server copy by id; that refreshes
 * the header and starts the group request, whose match sets groupName for the share text. A
 * toolbar button opens a bottom sheet whose entries depend on whether the email matches a stored
 * contact. Requests run on the io scheduler, deliver on the main thread and are added to
 * disposables.
 */
package com.melletix.k9.ui.contacts

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.example.baselib.widget.AvatarView
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.activity.MessageCompose
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.ContactBean
import com.melletix.k9.mail.store.http.DeleteContactResult
import com.melletix.k9.mail.store.http.GroupResult
import com.melletix.k9.mail.store.http.SearchContactResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.base.ContactStore
import com.melletix.k9.ui.dialog.CustomBottomSheetDialog
import com.melletix.k9.ui.dialog.CustomShareDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.dialog.OneTitleOneTipTwoButtonDialog
import com.melletix.k9.ui.event.RefreshContactEvent
import com.melletix.k9.ui.utils.ShareUtils
import com.melletix.k9.ui.widget.CustomToolbar
import com.melletix.k9.util.AvatarViewHelper
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ContactDetailActivity : K9Activity() {
    /**
     * Starts from the name extra, but onCreate overwrites it with the stored contact's name
     * whenever an email extra is present.
     */
    var name: String? = null
    var email: String? = null
    /**
     * Null when there is no email extra or no stored match; getContactDetail replaces it with the
     * first contact the server returns.
     */
    private var contact: ContactBean? = null
    /**
     * Filled together with titles in initTabView, so index i of both lists describes the same
     * page; both adapters read them by position.
     */
    private var fragments = arrayListOf<Fragment>()
    internal var titles = arrayListOf<String>()
    private lateinit var historyMailFragment: HistoryMailFragment
    private lateinit var attachFragment: AttachFragment
    private lateinit var pictureFragment: PictureFragment
    /**
     * Builds one tab title per entry in titles; tapping a title moves the ViewPager to that index,
     * and a line indicator marks the current tab.
     */
    private val commonNavigatorAdapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return titles.size
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val titleView = ColorTransitionPagerTitleView(context)
            titleView.text = titles[index]
            titleView.setOnClickListener {
                findViewById<ViewPager>(R.id.view_pager).currentItem = index
            }
            return titleView
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            return LinePagerIndicator(context)
        }
    }
    /**
     * Null until refreshGroupView matches the contact's first group id; read only by
     * getShareContent.
     */
    var groupName: String? = null
    /**
     * Built at construction, so it must not be attached to the ViewPager before initTabView has
     * filled fragments and titles.
     */
    private val viewPagerAdapter: FragmentStatePagerAdapter =
        object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

    /**
     * The contact lookup has to come before refreshContactAvatar and initTabView, because both
     * read contact or email.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_detail_ex)
        name = intent.getStringExtra(KEY_NAME)
        email = intent.getStringExtra(KEY_EMAIL)
        // A null lookup result also nulls name, so an extra name "Ann" with an unmatched email
        // ends up as null here.
        email?.let {
            contact = getContact(email!!)
            name = contact?.name
        }
        refreshContactAvatar(name, email)
        setListeners()
        initTabView()
    }

    /**
     * Runs on every resume, so coming back from the edit screen reloads the server copy and
     * redraws the header and group.
     */
    override fun onResume() {
        super.onResume()
        if (contact != null && !TextUtils.isEmpty(contact!!.id)) {
            getContactDetail(contact!!.id)
        }
    }

    /**
     * Takes the first ContactStore.searchContact result; an empty result gives null.
     */
    private fun getContact(email: String): ContactBean? {
        val contactList = ContactStore.searchContact(email)
        var c: ContactBean? = null
        if (contactList.isNotEmpty()) {
            c = contactList[0]
        }
        return c
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_compose_email).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    launchCompose()
                }
            }
        )

        //不弹出文字选择菜单
        findViewById<TextView>(R.id.tv_mail).customSelectionActionModeCallback =
            object : ActionMode.Callback {
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    return false
                }

                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                    return false
                }

                override fun onDestroyActionMode(mode: ActionMode?) {
                }
            }

    }

    /**
     * Called on every touch or key event; assigning the text back to itself resets any selection
     * left in tv_mail.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        findViewById<TextView>(R.id.tv_mail).clearFocus()//取消全选光标
        findViewById<TextView>(R.id.tv_mail).text = findViewById<TextView>(R.id.tv_mail).text
    }

    /**
     * The visible name comes from ContactStore.getContactDetailName(userEmail); userName only
     * feeds the avatar helper.
     */
    private fun refreshContactAvatar(userName: String?, userEmail: String?) {
        //头像
        AvatarViewHelper.with(mContext)
            .level(4)
            .nameAndEmail(userName, userEmail)
            .networkIconFromEmail(userEmail)
            .removeCacheWithKey(true)
            .defaultIcon(R.drawable.ic_default_avatar)
            .into(findViewById<AvatarView>(R.id.avatar_layout))
        findViewById<TextView>(R.id.tv_name).text = ContactStore.getContactDetailName(userEmail)
        findViewById<TextView>(R.id.tv_mail).text = userEmail
    }

    /**
     * Ends with getAllGroups, so each server reload also resolves the group label again.
     */
    private fun refreshContactDetail(c: ContactBean) {
        findViewById<TextView>(R.id.tv_name).text = ContactStore.getContactDetailName(c.email)
        findViewById<TextView>(R.id.tv_mail).text = c.email
        // An empty phone or remark blanks the view.
        findViewById<TextView>(R.id.tv_phone).text = c.phone
        findViewById<TextView>(R.id.tv_remark).text = c.remark
        getAllGroups()

    }

    private fun getName(email: String): String {
        if (email.contains("@")) {
            val splits = email.split("@")
            return splits[0]
        }
        return email

    }

    /**
     * The entries depend on an exact match for email. A stored address gives write, edit, share
     * and delete. An unknown non-empty address gives write, add and share. With no match and an
     * empty email, only write and share remain.
     */
    private fun showBottomDialog() {
        val list = arrayListOf<DialogBean>()
        list.add(DialogBean(ACTION_WRITE, getString(R.string.action_write_mail), R.drawable.ic_send_mail_icon))
        val c = ContactStore.searchContactExact(email)
        if (c != null) {
            list.add(DialogBean(ACTION_EDIT, getString(R.string.action_edit_contact), R.drawable.ic_dialog_edit))

        } else if (!TextUtils.isEmpty(email)) {
            list.add(DialogBean(ACTION_ADD, getString(R.string.action_add_contact), R.drawable.ic_contacts_add_contact))
        }
        list.add(DialogBean(ACTION_SHARE, getString(R.string.action_share_contact), R.drawable.ic_dialog_share))
        if (c != null) {
            list.add(DialogBean(ACTION_DELETE, getString(R.string.action_delete_contact), R.drawable.ic_dialog_delete))
        }
        val customBottomSheetLayout = CustomBottomSheetDialog(this)
        customBottomSheetLayout
            .setData(list)
            .setOnClickListener(object :
                CustomBottomSheetDialog.OnItemClickListener {
                // The sheet is dismissed after every click, including one with a null or unknown
                // action.
                override fun onItemClick(action: String?) {
                    if (null != action) {
                        when (action) {
                            ACTION_WRITE -> {
                                launchCompose()
                            }
                            ACTION_ADD -> {
                                ContactEditActivity.go(this@ContactDetailActivity, ContactEditActivity.ACTION_CREATE, null, email)
                            }
                            ACTION_SHARE -> {
                                showShareDialog()
                            }
                            ACTION_EDIT -> {
                                // Passes the contact matched for this sheet, c, not the contact
                                // field.
                                ContactEditActivity.go(this@ContactDetailActivity, ContactEditActivity.ACTION_EDIT, c, "")
                            }
                            ACTION_DELETE -> {
                                c?.let { showDeleteMailDialog(it) }
                            }
                        }
                    }
                    customBottomSheetLayout.dismiss()
                }
            }).show()
    }

    /**
     * The left button only closes the dialog; the right one closes it first and then deletes by
     * c.id.
     */
    private fun showDeleteMailDialog(c: ContactBean) {
        val deleteMailDialog = OneTitleOneTipTwoButtonDialog(this)
        deleteMailDialog.title("提示").tips("确定要删除吗?").leftText("取消").rightText("删除")
            .listener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    deleteMailDialog.dismiss()
                }
            }, object : View.OnClickListener {
                override fun onClick(view: View?) {
                    deleteMailDialog.dismiss()
                    deleteContact(c.id)
                }
            }).show()
    }

    /**
     * The action keys "weixin" and "qq" link each DialogBean to its branch below; any other action
     * leaves the dialog open.
     */
    private fun showShareDialog() {
        val list = arrayListOf<DialogBean>()
        list.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
        list.add(DialogBean("qq", "QQ好友", R.drawable.ic_share_qq))
        val shareDialog = CustomShareDialog(this)
        shareDialog.setData(list)
            .setOnItemClickListener(object :
                CustomShareDialog.OnItemClickListener {
                override fun onItemClick(action: String?) {
                    when (action) {
                        "weixin" -> {
                            shareDialog.dismiss()
                            shareWeixin()
                        }
                        "qq" -> {
                            shareDialog.dismiss()
                            shareQQ()
                        }
                    }
                }
            }).show()
    }

    private fun getShareContent(): String {
        // Without a stored contact, the name and email come from the email extra. groupName
        // stays null until getAllGroups has matched the contact's first group.
        return "姓名：" + (contact?.name ?: email?.let { getName(it) }) + "\n邮箱：" + (contact?.email ?: email) + "\n分组：" + groupName

    }

    private fun shareWeixin() {
        ShareUtils.shareWeixinWithText(this, getShareContent())
    }

    private fun shareQQ() {
        ShareUtils.shareQQWithText(this, getShareContent())
    }

    private fun launchCompose() {
        val intent = Intent(this@ContactDetailActivity, MessageCompose::class.java)
        // The recipient is the contact's email when a contact is loaded, and otherwise the email
        // extra.
        intent.action = "action.COMPOSE"
        intent.putExtra("to", if (contact != null) contact!!.email else email)
        startActivity(intent)
    }

    /**
     * All three fragments get the same address, chosen the same way as in launchCompose. The lists
     * are filled before either adapter is attached, so the first getCount calls already see three
     * pages.
     */
    private fun initTabView() {

        val customToolbar = findViewById<CustomToolbar>(R.id.custom_toolbar)
        customToolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"))
        customToolbar.setRightImageClickListener(object : CustomToolbar.OnRightImageClickListener {
            override fun onClick() {
                showBottomDialog()
            }

        })
        historyMailFragment = HistoryMailFragment.newInstance(if (contact != null) contact!!.email else email)
        attachFragment = AttachFragment.newInstance(if (contact != null) contact!!.email else email)
        pictureFragment = PictureFragment.newInstance(if (contact != null) contact!!.email else email)
        fragments.add(historyMailFragment)
        fragments.add(attachFragment)
        fragments.add(pictureFragment)
        titles.add("来往邮件")
        titles.add("附件")
        titles.add("图片")
        findViewById<ViewPager>(R.id.view_pager).adapter = viewPagerAdapter
        // With three pages, a limit of 3 keeps every page alive while the user swipes between
        // them.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = commonNavigatorAdapter
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Binding makes the indicator follow the pager's scroll and page changes.
        ViewPagerHelper.bind(findViewById<MagicIndicator>(R.id.magic_indicator), findViewById<ViewPager>(R.id.view_pager))
    }

    /**
     * Sends an empty parameter map and hides the progress indicator on both success and error. The
     * result updates the view only when it is ok and carries a list.
     */
    private fun getAllGroups() {
        showProgress()
        val params = HashMap<String, Any>()
        disposables.add(
            ApiClient.getApiService()
                .getAllGroup(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<GroupResult> {
                    if (it.isOk && it.`var` != null) {
                        refreshGroupView(it.`var`)
                    }
                    hideProgress()
                }, Consumer {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    hideProgress()
                })
        )

    }

    /**
     * Only the contact's first group id is compared. If several entries share that id, the last
     * one wins, and with no match the label and groupName keep their earlier values.
     */
    private fun refreshGroupView(data: ArrayList<GroupResult.DataBean>) {
        for (d in data) {
            if (contact!!.groups != null && contact!!.groups.size > 0 && d.id == contact!!.groups[0]) {
                groupName = d.name
                findViewById<TextView>(R.id.tv_group).text = d.name
            }
        }
    }

    /**
     * The request holds "ids" as an array with this one id. Success posts RefreshContactEvent on
     * RxBus so other listeners can reload, shows a toast and closes the screen.
     */
    private fun deleteContact(id: String) {
        val ids = arrayListOf<String>()
        ids.add(id)
        val params = HashMap<String, Any>()
        params["ids"] = ids.toTypedArray()
        disposables.add(
            ApiClient.getApiService()
                .deleteContact(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<DeleteContactResult> {
                    if (it.isOk) {
                        RxBus.get().post(RefreshContactEvent())
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.delete_success),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        finish()

                    } else {
                        // A failed result with an empty message shows nothing.
                        if (!TextUtils.isEmpty(it.message)) {
                            Toast.makeText(applicationContext, it.message, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }, Consumer {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT
                    )
                        .show()

                })
        )
    }

    /**
     * An empty id returns early. Otherwise the request mirrors deleteContact's single-id "ids"
     * array.
     */
    private fun getContactDetail(id: String) {
        if (TextUtils.isEmpty(id)) {
            return
        }
        val params = HashMap<String, Any>()
        val ids = arrayListOf<String>()
        ids.add(id)
        params["ids"] = ids.toTypedArray()
        disposables.add(
            ApiClient.getApiService()
                .getContacts(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<SearchContactResult> {
                    // Only the first returned contact is used; it replaces contact before both
                    // refresh calls read it.
                    if (it.isOk && it.`var` != null && it.`var`.isNotEmpty()) {
                        contact = it.`var`[0]
                        refreshContactAvatar(contact?.name, contact?.email)
                        refreshContactDetail(contact!!)
                    }
                }, Consumer {
                    Toast.makeText(
                        this@ContactDetailActivity,
                        getString(R.string.common_network_error),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                })
        )
    }

    companion object {
        private const val KEY_USER = "user"
        const val KEY_CONTACT = "contact"
        const val KEY_EMAIL = "email"
        const val KEY_NAME = "name"
        const val ACTION_WRITE = "action_write"
        const val ACTION_ADD = "action_add"
        const val ACTION_EDIT = "action_edit"
        const val ACTION_SHARE = "action_share"
        const val ACTION_DELETE = "action_delete"

        /**
         * Puts the email and name extras that onCreate reads; with a null context, startActivity
         * is skipped by the safe call.
         */
        @JvmStatic
        fun launch(activity: Context?, name: String?, email: String?) {
            val intent = Intent(activity, ContactDetailActivity::class.java)
            intent.putExtra(KEY_EMAIL, email)
            intent.putExtra(KEY_NAME, name)
            activity?.startActivity(intent)
        }
    }
}
