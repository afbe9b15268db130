/*
 * Lets the user pick mail recipients from the account's server-side contact list, filter it by
 * keyword, merge in picks that arrive as bus events from the phone and team contact screens, and
 * return the picks as a JSON list of MailAddress. initData resolves the account from the "uid"
 * extra, and initialize then wires the recycler, header wrapper, sticky-header decoration and
 * index bar before it starts the contact and team-info requests. The server result fills
 * mContactData (the full list) and mDatas (the shown, filtered list). Row taps flip
 * ContactBean.checked, and fillSelect then rebuilds selectList from those flags.
 * refreshConfirmLayout updates the count label and the confirm button, and confirm hands
 * selectList back through setResult.
 */
package com.tortatix.module.user.contact

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.PhoneContactEvent
import com.tortatix.lib.base.event.TeamContactEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.common.MailAddress
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.contact.OrderBean
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.SearchContactResult
import com.tortatix.lib.base.permission.PermissionReason
import com.tortatix.lib.base.permission.RequestMyMultiplePermissions
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.util.PermissionUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.lib.base.widget.indexbarview.IndexBar.widget.IndexBar
import com.tortatix.lib.base.widget.indexbarview.suspension.SuspensionDecoration
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.ChooseContactAdapter
import com.tortatix.module.user.contact.adapter.HeaderRecyclerAndFooterWrapperAdapter
import com.tortatix.module.user.contact.adapter.ViewHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 选择联系人
 */
class ChooseContactsActivity : BaseActivity() {
    /**
     * Full server result; searchContact filters it into mDatas, and both lists share the same
     * ContactBean objects, so checked flags survive filtering.
     */
    private var mContactData = arrayListOf<ContactBean>()

    /**
     * The adapter, SuspensionDecoration and IndexBar all receive this exact instance, so it is
     * only ever cleared and refilled in place, never reassigned.
     */
    private var mDatas = ArrayList<ContactBean>()
    /**
     * Stays 0 until getTeamInfo sees a positive teamId; it is passed as "team_id" to the mail
     * group screen.
     */
    private var mTeamId = 0

    private var mAccount: Account? = null

    /**
     * Lazily resolves the account; if initData found no account for the uid, or no uid was given,
     * the default account is cached on first call.
     */
    private fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    /**
     * The uid must be read before initialize, because initialize fires requests through
     * getCurrentAccount.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (intent != null && intent.hasExtra("uid") && !TextUtils.isEmpty(
                intent.getStringExtra(
                    "uid"
                )
            )
        ) {
            mUid = intent.getStringExtra("uid") ?: ""
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        initialize()
        setListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_choose_contacts
    }

    override fun initView() {
        // Confirm stays disabled until refreshConfirmLayout sees a non-empty selectList.
        findViewById<TextView>(R.id.tv_confirm).isEnabled = false
    }

    /**
     * Merges picks from the phone contact screen, skipping entries already present by equals.
     * Those picks set no checked flag in mContactData.
     */
    @Subscribe
    fun phoneContactResult(event: PhoneContactEvent) {
        event.selectList?.apply {
            for (dialogBean in this) {
                if (!selectList.contains(dialogBean)) {
                    selectList.add(dialogBean)
                }
            }
        }
        refreshConfirmLayout()
    }

    /**
     * Same merge for team contacts. fillSelect later removes any selectList entry equal to a
     * DialogBean built from an unchecked server contact, so a merged entry that equals one can be
     * dropped there.
     */
    @Subscribe
    fun teamContactResult(event: TeamContactEvent) {
        event.selectList?.apply {
            for (dialogBean in this) {
                if (!selectList.contains(dialogBean)) {
                    selectList.add(dialogBean)
                }
            }
        }
        refreshConfirmLayout()
    }

    private fun setListeners() {
        findViewById<TextView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_person_layout).setOnClickListener {
            // The bottom sheet opens only when something is selected.
            if (selectList.isNotEmpty()) {
                showContactBottomDialog()
            }
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Confirm returns nothing and stays open if the selection is empty; otherwise the list
            // goes out as JSON under "contact_list".
            val list = resultWithListMailAddress
            if (list.isNotEmpty()) {
                val intent = Intent()
                intent.putExtra("contact_list", Gson().toJson(list))
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        findViewById<LinearLayout>(R.id.ll_team_entry).setOnClickListener {
            ARouter.getInstance().build("/user/TeamContactActivity")
                .withString("uid", mUid).navigation()
        }
        findViewById<LinearLayout>(R.id.ll_phone_entry).setOnClickListener {
            // Navigation to the phone contact screen happens only in the launcher callback, once
            // every requested permission is granted.
            requestPermissionsLauncher.launch(permissionList)
        }
        val editText = findViewById<EditText>(R.id.et_search_view)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads the field rather than s, trims it, and refilters on every text change.
                keyWord = findViewById<EditText>(R.id.et_search_view).text.toString().trim()
                searchContact(keyWord)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<LinearLayout>(R.id.ll_mail_group_entry).setOnClickListener {
            ARouter.getInstance().build("/user/mailGroupContactActivity")
                .withInt("team_id", mTeamId)
                .withString("uid", mUid).navigation()
        }
    }

    /**
     * Case-sensitive substring match on name or email. An empty keyword matches every contact with
     * a non-empty name or email, since contains("") is true, so clearing the search restores the
     * list minus contacts that have neither.
     */
    private fun searchContact(keyWord: String) {
        Log.w("search", "search=====${keyWord}")
        mDatas.clear()
        for (contactBean in mContactData) {
            val hasName = !TextUtils.isEmpty(contactBean.name) && contactBean.name.contains(keyWord)
            val hasMail =
                !TextUtils.isEmpty(contactBean.email) && contactBean.email.contains(keyWord)
            if (hasName || hasMail) {
                mDatas.add(contactBean)
            }
        }
        refreshView()
    }

    private var keyWord = ""

    /**
     * Builds "title+tag" strings; for example, title "Ann" and tag "a@x" give "Ann+a@x".
     */
    private fun getResultList(): ArrayList<String> {
        val list = arrayListOf<String>()
        for (dialogBean in selectList) {
            list.add("${dialogBean.title}+${dialogBean.tag}")
        }
        return list
    }

    /**
     * Recomputed on each read. DialogBean holds title=name and tag=email, so a pick ("Ann", "a@x")
     * becomes MailAddress("a@x", "Ann").
     */
    private val resultWithListMailAddress: List<MailAddress>
        get() {
            val list = arrayListOf<MailAddress>()
            for (dialogBean in selectList) {
                list.add(MailAddress(dialogBean.tag, dialogBean.title))
            }
            return list
        }


    private var mManager: LinearLayoutManager? = null
    private var mAdapter: ChooseContactAdapter? = null
    private var mHeaderAdapter: HeaderRecyclerAndFooterWrapperAdapter? = null

    private fun initialize() {
        mManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).layoutManager = mManager
        mAdapter = ChooseContactAdapter(R.layout.user_item_choose_contact, mDatas)
        // Header rows take their payload as a String into tv_name; a payload of any other type
        // throws ClassCastException.
        mHeaderAdapter = object : HeaderRecyclerAndFooterWrapperAdapter(mAdapter) {
            override fun onBindHeaderHolder(
                holder: ViewHolder,
                headerPos: Int,
                layoutId: Int,
                any: Any
            ) {
                holder.setText(R.id.tv_name, any as String)
            }
        }
        // i indexes mDatas, the filtered list, so the toggle hits the shared ContactBean, and
        // fillSelect then syncs selectList from the full list.
        mAdapter!!.setOnItemClickListener { _, _, i ->
            mDatas[i].checked = !mDatas[i].checked
            mAdapter!!.notifyDataSetChanged()
            mHeaderAdapter!!.notifyDataSetChanged()
            fillSelect()
        }
        findViewById<EditText>(R.id.et_search_view).setOnEditorActionListener { _, actionCode, _ ->
            if (actionCode == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(findViewById<EditText>(R.id.et_search_view))
            }
            // Returning false lets the default editor-action handling still run after the keyboard
            // is hidden.
            false// 记得返回false
        }
        findViewById<RecyclerView>(R.id.rv).adapter = mHeaderAdapter
        // The decoration is offset by the header count so its sticky group headers line up past
        // the header rows; the reference is kept for refreshView.
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            SuspensionDecoration(this, mDatas).setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
                .also { mDecoration = it })
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            SimpleDividerItemDecoration(
                this,
                resources.getColor(R.color.actionBar_background),
                DensityUtil.dip2px(this, 1f)
            )
        )
        // The index bar shows the touched letter in tvSideBarHint and scrolls through mManager.
        findViewById<IndexBar>(R.id.indexBar)
            .setmPressedShowTextView(findViewById<TextView>(R.id.tvSideBarHint))
            .setNeedRealIndex(false)
            .setmLayoutManager(mManager)
        // Both requests are asynchronous, and their callbacks may arrive in either order.
        getContactsData()
        getTeamInfo()
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private var mDecoration: SuspensionDecoration? = null

    /**
     * Current picks as DialogBean(title = name, tag = email), including picks merged from events.
     */
    private var selectList = ArrayList<DialogBean>()

    /**
     * Walks the full list, not only the filtered one. For example, if contacts A and B are checked
     * and C is unchecked, A and B are added if missing, and C's bean is removed if present.
     */
    private fun fillSelect() {
        for (item in mContactData) {
            val bean = DialogBean(item.name, item.email)
            if (item.checked && !selectList.contains(bean)) {
                selectList.add(
                    DialogBean(
                        item.name,
                        item.email
                    )
                )
            } else if (!item.checked && selectList.contains(bean)) {
                selectList.remove(bean)
            }
        }
        refreshConfirmLayout()
    }

    private fun refreshConfirmLayout() {
        // The label always reflects selectList.size, and the branch below also drives the arrow
        // icon and the confirm state.
        findViewById<TextView>(R.id.tv_select_person).text = "已选择：${selectList.size}人"
        if (selectList.isEmpty()) {
            findViewById<TextView>(R.id.tv_select_person).setTextColor(resources.getColor(R.color.contact_search_text))
            findViewById<ImageView>(R.id.iv_contact_unfold).visibility = View.GONE
            findViewById<TextView>(R.id.tv_confirm).isEnabled = false
        } else {
            // The count text and the unfold icon take the current skin's main color only while
            // something is selected.
            val currentSkinThemeMainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            findViewById<TextView>(R.id.tv_select_person).setTextColor(currentSkinThemeMainColor)
            findViewById<ImageView>(R.id.iv_contact_unfold).visibility = View.VISIBLE
            ChangeSkinManager.getInstance().changeImageColor(
                currentSkinThemeMainColor,
                findViewById<ImageView>(R.id.iv_contact_unfold)
            )
            findViewById<TextView>(R.id.tv_confirm).isEnabled = true
        }
    }

    /**
     * Asks the server for id, name, email, phone and group attributes, sorted by the FN field.
     */
    private fun getContactsData() {
        val requestMap = HashMap<String, Any>()
        val attrList = arrayListOf<String>()
        attrList.add("id")
        attrList.add("FN")
        attrList.add("EMAIL;PREF")  //EMAIL;PREF
        attrList.add("TEL;CELL;VOICE")  //电话
        attrList.add("groups")  //分组
        attrList.add("TEL;HOME;VOICE")  //电话（住宅）
        val orderList = arrayListOf<OrderBean>()
        orderList.add(OrderBean("FN", false))
        requestMap["returnAttrs"] = attrList.toTypedArray()
        requestMap["operator"] = "or"
        requestMap["orders"] = orderList.toTypedArray()
        // observeOn(main thread) lets the callbacks touch views and lists directly; the
        // subscription is kept in mCompositeSubscription.
        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
            .searchContacts(RequestBodyUtil.getBody(requestMap))
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(
                object : ResultCallback<SearchContactResult>() {
                    override fun onSuccess(t: SearchContactResult?) {
                        t?.apply {
                            // Both lists are replaced with the full result, so a keyword typed
                            // before the response arrives is not re-applied until the text changes
                            // again.
                            if (isOk()) {
                                mContactData.clear();
                                mContactData.addAll(`var`)
                                mDatas.clear()
                                mDatas.addAll(`var`)
                                refreshView()
                            }
                        }
                    }

                    // A failure is ignored, which leaves the list empty.
                    override fun onFailure(e: CustomException?) {
                    }
                })
        )
    }


    private fun getTeamInfo() {
        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
            .teaminfo()
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(
                object : ResultCallback<TeamInfoResult>() {
                    override fun onSuccess(t: TeamInfoResult?) {
                        t?.apply {
                            // The team and mail group entries, and their divider lines, stay
                            // hidden unless a positive teamId arrives.
                            if (isOk() && `var`.teamId > 0) {
                                mTeamId = `var`.teamId
                                findViewById<LinearLayout>(R.id.ll_team_entry).visibility =
                                    View.VISIBLE
                                findViewById<LinearLayout>(R.id.ll_mail_group_entry).visibility =
                                    View.VISIBLE
                                findViewById<View>(R.id.view_line2).visibility = View.VISIBLE
                                findViewById<View>(R.id.view_line1).visibility = View.VISIBLE
                            }
                        }
                    }

                    override fun onFailure(e: CustomException?) {
                    }
                })
        )
    }

    /**
     * Pushes mDatas and the header count to the index bar. The bar is shown only for 30 or more
     * entries, so 29 hides it and 30 shows it, and it is hidden when the list is empty.
     */
    private fun refreshView() {
        findViewById<IndexBar>(R.id.indexBar)
            .setmSourceDatas(mDatas)
            .setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
            .invalidate()
        if (mDatas.isNotEmpty()) {
            if (mDatas.size >= 30) {
                findViewById<IndexBar>(R.id.indexBar).visibility = View.VISIBLE
            } else {
                findViewById<IndexBar>(R.id.indexBar).visibility = View.GONE
            }
        } else {
            findViewById<IndexBar>(R.id.indexBar).visibility = View.GONE
        }
        mAdapter!!.notifyDataSetChanged()
        mHeaderAdapter!!.notifyDataSetChanged()
        // mDecoration is set in initialize before any caller of refreshView can run, because
        // setListeners and both requests come after it.
        mDecoration!!.setmDatas(mDatas)
    }


    /**
     * The dialog receives selectList itself. Its confirm callback returns items to deselect, which
     * are removed here before the adapters refresh and fillSelect resyncs from the checked flags.
     */
    private fun showContactBottomDialog() {
        val contactBottomDialog = ContactBottomSheetDialog(this)
        contactBottomDialog.setData(selectList)
        contactBottomDialog.setOnConfirmListener { list ->
            for (item in list) {
                if (selectList.contains(item)) {
                    selectList.remove(item)
                }
                for (bean in mContactData) {
                    if (bean.email == item.title) {
                        bean.checked = false
                    }
                }
            }
            mAdapter?.notifyDataSetChanged()
            mHeaderAdapter?.notifyDataSetChanged()
            fillSelect()
        }
        contactBottomDialog.show()
    }

    /**
     * Every finish path, whether back, confirm or the system, plays the slide-down exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    /**
     * Empty unless initData found a uid; it is forwarded as "uid" to the team and mail group
     * screens.
     */
    private var mUid = ""

    companion object {
        const val REQUEST_PHONE_CONTACT = 2
        const val RESULT_CODE = 1

        /**
         * Starts the screen for a result with no "uid" extra, so the default account is used, and
         * plays a slide-up entry animation.
         */
        @JvmStatic
        fun launch(context: Activity, requestCode: Int) {
            context.startActivityForResult(
                Intent(
                    context,
                    ChooseContactsActivity::class.java
                ), requestCode
            )
            context.overridePendingTransition(
                R.anim.from_bottom_to_top,
                R.anim.anim_silent
            )
        }
    }

    /**
     * Only READ_CONTACTS is requested, together with the reason text shown to the user.
     */
    private val permissionList =
        arrayListOf(
            PermissionReason(
                android.Manifest.permission.READ_CONTACTS,
                null,
                "为了能够提供联系人建议，并显示联系人姓名和照片，应用程序需要访问你的联系人。"
            )
        )

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val requestPermissionsLauncher =
        registerForActivityResult(RequestMyMultiplePermissions()) { result ->
            if (PermissionUtil.isAllGranted(result)) {
                ARouter.getInstance()
                    .build("/user/PhoneContactActivity")
                    .navigation()
            }
        }

}
