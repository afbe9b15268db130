/*
 * Shows one contact's details for an email address and lets the user edit, add, share or delete
 * that contact, or write a mail to it. onCreate looks the email up in the current account's local
 * contact store and falls back to a new ContactBean built from the intent's name and email. It
 * then fills the avatar and detail rows and builds three pager tabs keyed by that email. onResume
 * fetches the contact again from the server by id and redraws the same rows. Most methods read and
 * write the shared fields contact, email, name, phone, displayName and groupName, so whichever
 * refresh runs last decides what is shown.
 */
package com.tortatix.module.user.contact

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CommonBottomSheetDialog
import com.tortatix.lib.base.dialog.CustomShareDialog
import com.tortatix.lib.base.dialog.OneTitleOneTipTwoButtonDialog
import com.tortatix.lib.base.event.RefreshContactEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.contact.OrderBean
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.DeleteContactResult
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.lib.base.model.user.SearchContactResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.lib.base.util.ShareUtils
import com.tortatix.lib.base.util.SizeUtil
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.lib.base.widget.CustomColorTitleView
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class ContactDetailActivity : BaseActivity() {

    /**
     * Account whose contact store and API service are used. initData sets it from the uid extra,
     * and getCurrentAccount falls back to the default account when it is still null.
     */
    private var mAccount: Account? = null

    /**
     * Starts as the intent's email extra and is overwritten with contact.email in
     * refreshContactDetail. setState, the add-contact action and the tab fragments all use this
     * value.
     */
    var email: String? = null

    var name: String? = null

    /**
     * Filled only by refreshContactDetail. Until that runs, the phone row's click handler dials
     * with null.
     */
    var phone: String? = null

    /**
     * Comma-joined names of the contact's groups, built by refreshGroupView and appended to the
     * share text. It is empty when no group matches.
     */
    var groupName: String? = null

    private lateinit var historyMailFragment :HistoryMailFragment
    private lateinit var attachFragment :AttachFragment
    private lateinit var pictureFragment :PictureFragment
    /**
     * fragments and titles are parallel lists: index i of each belongs to the same tab, and both
     * pager adapters read them by position.
     */
    private var fragments = ArrayList<Fragment>()
    private var titles = ArrayList<String>()

    /**
     * Uid of the account the screen was opened for, or empty. It is passed on to the edit screen,
     * the compose route and every tab fragment.
     */
    var mUid : String? = ""
    /**
     * Name shown in tv_name and used in the share text. Both refreshContactAvatar and
     * refreshContactDetail recompute it, so the later call wins.
     */
    var displayName :String? = ""
    //从撰写页面进入，点击头像后更新后的姓名和邮箱
    var updateName : String? = null
    /**
     * Both stay null until onActivityResult receives result code 311. onBackPressed returns them
     * with code 211.
     */
    var updateEmail : String? = null
    /**
     * Read from the "K_from_where" extra. Only the compose route value changes what onBackPressed
     * returns.
     */
    var fromSource : String? = ""

    /**
     * Null only when no email extra was given. Otherwise it holds the stored contact or a new
     * ContactBean(name, email), and getContactDetail replaces it with the server copy.
     */
    private var contact: ContactBean? = null

    companion object {
        private const val KEY_USER = "user"
        const val KEY_NAME = "name"
        const val KEY_EMAIL = "email"
        const val KEY_CONTACT = "contact"
        const val KEY_UID = "uid"


        /**
         * Keys put into DialogBean entries of the bottom sheet. The sheet's click listener
         * receives the same key back and dispatches on it.
         */
        const val ACTION_ADD = "action_add"
        const val ACTION_EDIT = "action_edit"
        const val ACTION_DELETE = "action_delete"
        const val ACTION_WRITE = "action_write"
        const val ACTION_SHARE = "action_share"

        @JvmStatic
        fun launch(activity: Context?, name: String?, email: String?) {
            val intent = Intent(activity, ContactDetailActivity::class.java)
            intent.putExtra(KEY_EMAIL, email)
            intent.putExtra(KEY_NAME, name)

            activity?.startActivity(intent)
        }
    }

    /**
     * The uid is taken only when the extra exists and is non-empty, and only then is mAccount
     * looked up. Otherwise mUid keeps "" and mAccount stays null until getCurrentAccount fills it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        fromSource = intent.getStringExtra("K_from_where");
        if (intent.hasExtra(KEY_UID) && !TextUtils.isEmpty(intent.getStringExtra(KEY_UID))) {
            mUid = intent.getStringExtra(KEY_UID);
            mAccount = AccountStore.getAccountByUid(mUid);
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_contact_detail_ex
    }

    override fun initView() {

    }

    /**
     * When opened from the compose route, it returns code 211 with the updated name and email,
     * which are null if the avatar screen never answered. Every other source just finishes without
     * a result.
     */
    override fun onBackPressed() {
        if (fromSource == "/mail/composeMessageActivity"){
            val intent = Intent()
            intent.putExtra("name",updateName)
            intent.putExtra("email",updateEmail)
            setResult(211,intent)
        }
        finish()
    }
    /**
     * Order matters: contact must be resolved before initTabView, because each fragment is created
     * with the contact's email. The refresh calls must come after setContentView so that the
     * findViewById lookups succeed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_contact_detail_ex)
        name = intent.getStringExtra(KEY_NAME)
        email = intent.getStringExtra(KEY_EMAIL)
        if (email != null){
            contact = getContact(email!!)
            if(contact != null){
                name = contact!!.name
            }else{
                contact = ContactBean(name,email)
            }
        }

        refreshContactAvatar(name, email)
        refreshContactDetail(contact)

        setListeners()

        initTabView()

    }

    /**
     * The contact is fetched again on every resume, not only once, so changes made in
     * NewContactEditActivity appear when the user comes back. A contact without an id, such as one
     * not found locally, is never fetched.
     */
    override fun onResume() {
        super.onResume()
        if (contact != null && !TextUtils.isEmpty(contact!!.id)) {
            getContactDetail(contact!!.id)
        }

        // Toolbar colours are reapplied on each resume so that a skin changed on another screen
        // takes effect here.
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor :Int = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()

        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(currentSkinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(currentSkinThemeBlackColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRightImageColor(currentSkinThemeBlackColor)

        val currentTitleBarBackgroundColor :Int = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor()
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(currentTitleBarBackgroundColor)

    }

    /**
     * Only result code 311 with data is handled. The returned name and email are kept for
     * onBackPressed, and the avatar plus name and email rows are redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 311) {
            if (data != null) {
                updateName = data.getStringExtra(ContactDetailActivity.KEY_NAME)
                updateEmail = data.getStringExtra(ContactDetailActivity.KEY_EMAIL)
                refreshContactAvatar(name,email)
            }
        }
    }



    /**
     * Lazily falls back to the default account. Once set, the same account is returned for the
     * rest of the activity's life.
     */
    fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount();
        }
        return mAccount;
    }

    /**
     * Handles a RefreshContactEvent from RxBus, such as the one deleteContact posts, by running
     * the contact search again.
     */
    @Subscribe
    fun refreshContact(event: RefreshContactEvent)
    {
        getContactsData()
    }

    /**
     * Sends a contact search asking for id, name, preferred email, phones and groups, ordered by
     * "FN". The network call runs on the io scheduler and the callback on the main thread. The
     * result list itself is not read: success only re-runs setState against the local store.
     */
    private fun getContactsData() {
        val account: Account? = getCurrentAccount()
        val params = HashMap<String, Any>()
        val returnAttrList = ArrayList<String?>()
        returnAttrList.add("id")
        returnAttrList.add("FN")
        returnAttrList.add("EMAIL;PREF")
        returnAttrList.add("TEL;CELL;VOICE")
        returnAttrList.add("groups")
        returnAttrList.add("TEL;HOME;VOICE")
        val orderBeanList = ArrayList<OrderBean>()
        orderBeanList.add(OrderBean("FN", false))
        params["returnAttrs"] = returnAttrList.toTypedArray()
        params["operator"] = "or"
        params["orders"] = orderBeanList.toTypedArray()
        mCompositeSubscription.add(
            ApiClient.createApiService(account)
                .searchContacts(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<SearchContactResult>() {
                    override fun onSuccess(t: SearchContactResult?) {
                        // Needs both an ok result and a non-null account, and skips setState when
                        // contact is null. Failure is ignored, so the buttons keep their previous
                        // state.
                        if (t?.isOk == true && account != null) {
                            contact?.let { setState(it) }
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                    }
                }))
    }

    /**
     * Returns the first local match for the email, and null when the search returns an empty list.
     */
    internal fun getContact(email :String): ContactBean? {
        val account :Account ? = getCurrentAccount()
        val contactList  = account?.userContact?.searchContact(email)

        if (contactList!!.isNotEmpty()){
            return contactList[0]
        }
        return null
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.tv_mail).setCustomSelectionActionModeCallback(object : ActionMode.Callback {
            // Suppress the text selection action menu on the mail address
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // Returning false here cancels the action mode before any menu is built.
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
        })
        // Edit passes 2 with the current contact and expects a result. Add passes 1 with no
        // contact, pre-filling only the email.
        findViewById<TextView>(R.id.tv_edit).setOnClickListener{
            NewContactEditActivity.goForResult(this, 2, contact, "",mUid)
        }
        findViewById<TextView>(R.id.tv_add_contact).setOnClickListener{
            NewContactEditActivity.go(this, 1, null, email,mUid)
        }
        // Tapping the compose row opens the mail editor addressed to contact.email.
        findViewById<RelativeLayout>(R.id.rl_compose_root).setOnClickListener {
            launchCompose()
        }
        findViewById<TextView>(R.id.tv_phone).setOnClickListener{
            DeviceUtil.gotoTel(phone, this)
        }
    }

    /**
     * Runs on every touch or key event. Assigning tv_mail its own text again resets the text,
     * which drops any selection left in the address field.
     */
    public override fun onUserInteraction() {
        super.onUserInteraction()
        findViewById<TextView>(R.id.tv_mail).clearFocus()
        findViewById<TextView>(R.id.tv_mail).text = findViewById<TextView>(R.id.tv_mail).text
    }

    /**
     * The avatar is built from both name and email, with the network icon looked up by email and
     * its cache key removed so that a fresh icon loads. tv_name shows the contact store's detail
     * name for the email, not the userName argument.
     */
    private fun refreshContactAvatar(userName: String?, userEmail: String?) {
        //设置头像
        AvatarViewHelper.with(mContext)
            .level(4)
            .nameAndEmail(userName,userEmail)
            .networkIconFromEmail(userEmail)
            .removeCacheWithKey(true)
            .defaultIcon(R.drawable.ic_default_avatar)
            .into(findViewById<AvatarView>(R.id.avatar_layout))

        displayName = getCurrentAccount()?.userContact?.getContactDetailName(userEmail)
        findViewById<TextView>(R.id.tv_name).setText(displayName)
        findViewById<TextView>(R.id.tv_mail).setText(userEmail)
    }

    /**
     * Returns early for a null contact. The display name comes from getDisplayName with the
     * contact's email, the signed-in user's email and the name field. Each optional row is shown
     * only when its value is non-empty. After that, setState picks the action buttons and
     * getAllGroups fills the group row and the divider lines.
     */
    private fun refreshContactDetail(contact: ContactBean?) {
        if (contact == null) {
            return
        }
        displayName = getCurrentAccount()?.userContact?.getDisplayName(contact.email,getCurrentAccount()?.userInfo?.email!!,name)

        findViewById<TextView>(R.id.tv_name).setText(displayName)
        findViewById<TextView>(R.id.tv_mail).text = contact.email
        // From here on, email follows the displayed contact, so setState and the add action use
        // the contact's address.
        email = contact.email

        phone = contact.phone

        if(!TextUtils.isEmpty(email)){
            findViewById<RelativeLayout>(R.id.ll_email_root).visibility = View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.ll_email_root).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(contact.phone)) {
            findViewById<RelativeLayout>(R.id.ll_phone_root).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_phone).text = contact.phone
        } else {
            findViewById<RelativeLayout>(R.id.ll_phone_root).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(contact.remark)) {
            findViewById<RelativeLayout>(R.id.ll_remark_root).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_remark).text = contact.remark
        } else {
            findViewById<RelativeLayout>(R.id.ll_remark_root).visibility = View.GONE
        }

        setState(contact)
        getAllGroups()
    }

    /**
     * The decision rests on an exact local match for the email field. With a match, edit is shown
     * and add is hidden. With no match and a non-empty email, add and its background are shown.
     * With an empty email, all three are hidden.
     */
    private fun setState(contact: ContactBean) {
        val exContact = getCurrentAccount()?.userContact?.searchContactExact(email)
        if (exContact != null) {
            findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
        }
        if (exContact == null && !TextUtils.isEmpty(email)) {
            findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_add_contact).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_add_contact).visibility = View.GONE
            findViewById<View>(R.id.view_bg).visibility = View.GONE
        }
    }

    private fun getName(email: String?): String? {
        var tempName: String? = email
        if (email != null && email.contains("@")) {
            tempName = email.split("@")[0]
        }

        return tempName
    }

    /**
     * Entries are built from one exact lookup. With a stored contact the sheet shows edit, share
     * and delete. Without one but with an email it shows add and share. With neither it shows
     * share only. The lookup result is captured when the sheet opens, so edit and delete act on
     * that snapshot.
     */
    private fun showBottomDialog() {
        val list = ArrayList<DialogBean>()


      val exContact = getCurrentAccount()?.userContact?.searchContactExact(email)
        if (exContact != null) {
            list.add(
                DialogBean(
                    ACTION_EDIT,
                    getString(R.string.action_edit_contact),
                    R.drawable.ic_dialog_edit
                )
            )
        } else if (!TextUtils.isEmpty(email)) {
            list.add(
                DialogBean(
                    ACTION_ADD,
                    getString(R.string.action_add_contact),
                    R.drawable.add_account
                )
            )
        }

        list.add(
            DialogBean(
                ACTION_SHARE,
                getString(R.string.action_share_contact),
                R.drawable.ic_dialog_share
            )
        )
        if (exContact != null) {
            list.add(
                DialogBean(
                    ACTION_DELETE,
                    getString(R.string.action_delete_contact),
                    R.drawable.ic_dialog_delete
                )
            )
        }


        val dialog = CommonBottomSheetDialog(this)
        dialog.setData(list).setOnClickListener {
            when (it) {
                ACTION_EDIT ->
                    NewContactEditActivity.go(
                        this,
                        2,
                        exContact,
                        "",
                        mUid
                    )
                ACTION_ADD ->
                    NewContactEditActivity.go(this, 1, null, email, mUid)
                ACTION_WRITE -> launchCompose()
                ACTION_SHARE -> showShareDialog()
                ACTION_DELETE -> {
                    if (exContact != null) {
                        showDeleteMailDialog(exContact)
                    }
                }
                else -> {

                }
            }
            // Any click, including an unhandled key, closes the sheet after dispatching.
            dialog.dismiss()
        }.show()
    }

    /**
     * Asks for confirmation first. The left button only closes the dialog, and the right button
     * closes it and then sends the delete for this contact's id.
     */
    private fun showDeleteMailDialog(contact: ContactBean) {
        val themeColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor

        val dialog = OneTitleOneTipTwoButtonDialog(this)
        dialog.title("提示")
            .tips("确定要删除吗?")
            .leftText("取消")
            .rightText("删除")
            .leftTextColor(themeColor)
            .rightTextColor(themeColor)
            .listener(View.OnClickListener {
                dialog.dismiss()
            }, View.OnClickListener {
                dialog.dismiss()
                deleteContact(contact.id)
            })
            .show()
    }

    /**
     * Offers two targets keyed "weixin" and "qq", each mapped to a ShareUtils text share. Any
     * other key does nothing and leaves the dialog open.
     */
    private fun showShareDialog() {
        val list = ArrayList<DialogBean>()

        list.add(DialogBean("weixin", "微信", R.drawable.ic_share_weixin))
        list.add(DialogBean("qq", "QQ好友", R.drawable.ic_share_qq))

        val dialog = CustomShareDialog(this)
        dialog.setData(list).setOnItemClickListener {

            if (it == "weixin") {
                dialog.dismiss()
                shareWeixin()
            } else if (it == "qq") {
                dialog.dismiss()
                shareQQ()
            }
        }.show()
    }

    private fun getShareContent(): String {
        var content = "姓名：$displayName"
        content += "\n邮箱：${contact?.email}"
        if (!TextUtils.isEmpty(contact?.phone)) {
            content += "\n电话：${contact?.phone}"
        }
        if (!TextUtils.isEmpty(groupName)) {
            content += "\n分组：$groupName"
        }
        if (!TextUtils.isEmpty(contact?.remark)) {
            content += "\n备注：${contact?.remark}"
        }
        return content
    }

    private fun shareWeixin() {

        ShareUtils.shareWeixinWithText(this, getShareContent())

    }

    private fun shareQQ() {
        ShareUtils.shareQQWithText(this, getShareContent())
    }

    /**
     * Opens the compose route with a slide-up transition, passing the contact's email and the
     * account uid.
     */
    private fun launchCompose() {
          ARouter.getInstance().build("/mail/composeMessageActivity")
            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withString("msg_email",contact?.email)
                .withString("k_uid",mUid)
                .navigation(this)
    }

    /**
     * The right toolbar icon opens the action sheet. All three fragments receive the same address
     * and uid, so every tab filters by the same contact.
     */
    private fun initTabView() {
        findViewById<CustomToolbar>(R.id.custom_toolbar).setNavigationBackColor(Color.parseColor("#f6f7f8"))
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRightImageClickListener {
            showBottomDialog()
        }

        historyMailFragment = HistoryMailFragment.newInstance(if (contact != null) contact?.email else email,mUid)
        attachFragment = AttachFragment.newInstance(if (contact != null) contact?.email else email,mUid)
        pictureFragment = PictureFragment.newInstance(if (contact != null) contact?.email else email,mUid)
        fragments.add(historyMailFragment)
        fragments.add(attachFragment)
        fragments.add(pictureFragment)

        titles.add("来往邮件")
        titles.add("附件")
        titles.add("图片")

        findViewById<ViewPager>(R.id.view_pager).adapter = viewPagerAdapter
        // A limit of 3 is at least the two neighbours of any of the three pages, so all fragments
        // stay created while switching tabs.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = commonNavigatorAdapter
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator

        // Binding forwards the pager's scroll and selection to the indicator, so swipes and title
        // taps stay in sync.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), findViewById(R.id.view_pager))
    }

    /**
     * The tab count and labels come from titles, which initTabView fills before attaching this
     * adapter. Tapping a title selects the pager page with the same index.
     */
    private val commonNavigatorAdapter: CommonNavigatorAdapter = object : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return titles.size
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {

            val titleView: CustomColorTitleView = CustomColorTitleView(context)
            titleView.setNormalColor(resources.getColor(R.color.tab_text_color))
            titleView.setSelectedColor(resources.getColor(R.color.dialog_title))
            titleView.text = titles[index]

            titleView.setPadding(
                SizeUtil.dip2px(mContext, 15f),
                0,
                SizeUtil.dip2px(mContext, 15f),
                0
            )


            titleView.setOnClickListener {
                findViewById<ViewPager>(R.id.view_pager).currentItem = index
            }

            return titleView
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)

            // The indicator line is a fixed 24dp wide with 1.5dp rounded ends and uses the current
            // skin's main colour.
            indicator.setLineWidth(DensityUtil.dip2px(applicationContext, 24f).toFloat())
            indicator.setRoundRadius(DensityUtil.dip2px(applicationContext, 1.5f).toFloat())
            indicator.setColors(ChangeSkinManager.getInstance().currentSkinThemeMainColor)
            indicator.mode = LinePagerIndicator.MODE_EXACTLY

            return indicator
        }
    }

    /**
     * Serves the fragments already built in initTabView by position, instead of creating new ones,
     * and takes page titles from the parallel titles list.
     */
    private val viewPagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

    /**
     * Requests every group of the account with an empty body. Success passes the list to
     * refreshGroupView. Failure is ignored, which leaves the group row and divider lines as they
     * were.
     */
    private fun getAllGroups() {
        val param = java.util.HashMap<String, Any?>()

        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
            .getAllGroup(RequestBodyUtil.getBody(param))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<GroupResult>() {
                override fun onSuccess(t: GroupResult?) {
                    if (t?.isOk == true) {
                        refreshGroupView(t.`var`)
                    }
                }

                override fun onFailure(e: CustomException?) {
                }
            })
        )

    }

    /**
     * Keeps the names of the server groups whose id appears in contact.groups, in the server
     * list's order, then removes the trailing comma. For example, groups 1 Work and 2 Family with
     * contact ids [2, 1] give "Work,Family," and then "Work,Family". A null contact, null or empty
     * ids, or no match hides the row.
     */
    private fun refreshGroupView(groups: ArrayList<GroupResult.GroupDataBean>) {
        groupName = ""
        if (contact != null) {
            if (contact!!.groups != null) {
                if (contact!!.groups.size > 0) {
                    for (groupsBean in groups) {
                        val groupId = groupsBean.id
                        for (id in contact!!.groups) {
                            if (groupId == id) {
                                val name = groupsBean.name
                                groupName += "$name,"
                            }
                        }
                    }
                    if (TextUtils.isEmpty(groupName)) {
                        findViewById<RelativeLayout>(R.id.ll_group_root).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.ll_group_root).visibility = View.VISIBLE
                        groupName = groupName?.substring(0, groupName!!.length - 1)
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.ll_group_root).visibility = View.GONE
                }
            } else {
                findViewById<RelativeLayout>(R.id.ll_group_root).visibility = View.GONE
            }
        } else {
            findViewById<RelativeLayout>(R.id.ll_group_root).visibility = View.GONE
        }

        // The text is set even when the row is hidden, so tv_group holds "" in those cases.
        findViewById<TextView>(R.id.tv_group).text = groupName

        // Divider lines depend on the group row, so they are set only after its visibility is
        // known.
        setLineView()
    }

    /**
     * Rows run mail, phone, group, remark, and a divider under a row is shown only if some row
     * after it is visible. For example, with phone hidden, group visible and remark hidden,
     * view_mail and view_phone show while view_group hides.
     */
    private fun setLineView() {
        if (findViewById<RelativeLayout>(R.id.ll_phone_root).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_mail).visibility = View.VISIBLE
        } else if (findViewById<RelativeLayout>(R.id.ll_group_root).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_mail).visibility = View.VISIBLE
        } else if (findViewById<RelativeLayout>(R.id.ll_remark_root).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_mail).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_mail).visibility = View.GONE
        }

        if (findViewById<RelativeLayout>(R.id.ll_group_root).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_phone).visibility = View.VISIBLE
        } else if (findViewById<RelativeLayout>(R.id.ll_remark_root).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_phone).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_phone).visibility = View.GONE
        }

        if (findViewById<RelativeLayout>(R.id.ll_remark_root).visibility == View.VISIBLE) {
            findViewById<View>(R.id.view_group).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_group).visibility = View.GONE
        }

    }

    /**
     * An empty id sends nothing. The id is sent as a one-element array. On ok, a
     * RefreshContactEvent is posted, a success toast shows and the screen closes. A not-ok result
     * shows the server message if there is one. A null result or a failure does nothing.
     */
    private fun deleteContact(id: String) {
        if (TextUtils.isEmpty(id)) {
            return
        }

        val ids = ArrayList<String>()
        ids.add(id)
        val param = java.util.HashMap<String, Any?>()
        param["ids"] = ids.toTypedArray()

        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
            .deleteContact(RequestBodyUtil.getBody(param))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<DeleteContactResult>() {
                override fun onSuccess(t: DeleteContactResult?) {
                    if (t != null) {
                        if (t.isOk == true) {
                            RxBus.get().post(RefreshContactEvent())
                            Toast.makeText(
                                applicationContext,
                                getString(R.string.delete_success),
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        } else if (!TextUtils.isEmpty(t.message)) {
                            Toast.makeText(applicationContext, t.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(e: CustomException?) {

                }
            })
        )
    }

    /**
     * An empty id sends nothing. The id is sent as a one-element array, and only the first
     * returned contact is used. An empty or not-ok result keeps the current contact and views.
     */
    private fun getContactDetail(contactId: String) {
        if (TextUtils.isEmpty(contactId)) {
            return
        }

        val param = java.util.HashMap<String, Any?>()

        val contactIds = ArrayList<String>()
        contactIds.add(contactId)
        param["ids"] = contactIds.toTypedArray()

        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
            .getContacts(RequestBodyUtil.getBody(param))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<SearchContactResult>() {
                override fun onSuccess(t: SearchContactResult?) {
                    if (t?.isOk == true && t.`var`.isNotEmpty()) {
                        // Replacing contact here changes what share, edit, compose and the group
                        // match use from now on.
                        contact = t.`var`.get(0)

                        refreshContactAvatar(contact?.name, contact?.email)
                        // This redraw also fetches the groups again, so every resume of a contact
                        // with an id sends two requests.
                        refreshContactDetail(contact!!)
                    }
                }

                override fun onFailure(e: CustomException?) {

                }
            })
        )

    }

}
