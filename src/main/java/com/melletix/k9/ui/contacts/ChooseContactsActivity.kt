/*
 * Lets the user pick recipients: it loads contacts from the server, shows them in an indexed list
 * with floating section headers, filters them as a keyword is typed, and keeps the chosen entries
 * in selectList. Entries can come from ticked rows or from the team and phone pickers, whose
 * results arrive as events. mDatas is the one list instance shared by the adapter, the
 * SuspensionDecoration and the IndexBar, so the code clears and refills it and never replaces it.
 * mContactData keeps the full server result, which is used for filtering and for syncing the
 * selection. Confirming returns the selection as strings to the caller of launch.
 */
package com.melletix.k9.ui.contacts

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.http.RequestBodyUtil
import com.melletix.k9.mail.store.http.ContactBean
import com.melletix.k9.mail.store.http.OrderBean
import com.melletix.k9.mail.store.http.SearchContactResult
import com.melletix.k9.mail.store.http.TeamInfoResult
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.ChooseContactAdapter
import com.melletix.k9.ui.adapter.HeaderRecyclerAndFooterWrapperAdapter
import com.melletix.k9.ui.adapter.ViewHolder
import com.melletix.k9.ui.dialog.ContactBottomSheetDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.event.PhoneContactEvent
import com.melletix.k9.ui.event.TeamContactEvent
import com.melletix.k9.ui.utils.DensityUtil
import com.melletix.k9.ui.utils.PermissionUtils
import com.melletix.k9.ui.widget.CustomToolbar
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.hwangjr.rxbus.annotation.Subscribe
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 选择联系人
 */
class ChooseContactsActivity : K9Activity() {
    private var mManager: LinearLayoutManager? = null
    private var mAdapter: ChooseContactAdapter? = null
    private var mHeaderAdapter: HeaderRecyclerAndFooterWrapperAdapter? = null
    private var mDecoration: SuspensionDecoration? = null
    /**
     * Visible, possibly filtered rows. The same instance is handed to the adapter and the
     * decoration in initialize and to the IndexBar in refreshView, so it is changed in place only.
     */
    private var mDatas: ArrayList<ContactBean> = ArrayList()
    /**
     * Full contact list from the last successful search; searchContact filters from this list and
     * fillSelect walks all of it, so checked contacts hidden by the current filter stay selected.
     */
    private var mContactData: ArrayList<ContactBean> = ArrayList()
    /**
     * Selected entries in insertion order, without duplicates by DialogBean equality; it drives
     * the bottom bar, the bottom sheet and the returned result.
     */
    private var selectList: ArrayList<DialogBean> = ArrayList()
    /**
     * Holds the trimmed search text from the most recent edit.
     */
    private var keyWord = ""
    private val permissions = arrayOf(Manifest.permission.READ_CONTACTS)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_contacts)
        initialize()
        setListeners()
    }

    /**
     * Merges the picks sent back by the phone contact picker into selectList, skipping any already
     * present. A null list only refreshes the bar.
     */
    @Subscribe
    public fun phoneContactResult(event: PhoneContactEvent){
        if (event.selectList != null) {
            for (bean: DialogBean in event.selectList!!){
                if (!selectList.contains(bean)){
                    selectList.add(bean)
                }
            }
        }
        refreshConfirmLayout()
    }

    /**
     * Same merge as phoneContactResult, for picks from the team picker.
     */
    @Subscribe
    public fun teamContactResult(event: TeamContactEvent){
        if (event.selectList != null) {
            for (bean: DialogBean in event.selectList!!){
                if (!selectList.contains(bean)){
                    selectList.add(bean)
                }
            }
        }
        refreshConfirmLayout()
    }

    private fun setListeners(){
        findViewById<CustomToolbar>(R.id.custom_toolbar).setNavigationBackColor(Color.parseColor("#f6f7f8"))
        // The selection summary opens the removal sheet only when something is selected.
        findViewById<LinearLayout>(R.id.ll_person_layout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if (selectList.isEmpty()){
                    return
                }
                showContactBottomDialog()
            }
        })
        // Confirming with an empty selection does nothing, so the activity cannot finish with
        // RESULT_OK and an empty extra.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val list = getResultList()
                if (list.isEmpty()){
                    return
                }
                val intent = Intent()
                // The caller reads this with EXTRA_KEY_CONTACT; each string has the format built
                // in getResultList.
                intent.putStringArrayListExtra(EXTRA_KEY_CONTACT, list)
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.ll_team_entry).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                TeamContactActivity.launch(this@ChooseContactsActivity)
            }
        })

        findViewById<LinearLayout>(R.id.ll_phone_entry).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The phone picker needs READ_CONTACTS. Without it, the tap only requests the
                // permission and does not open the picker.
                if (PermissionUtils.hasPermissions(this@ChooseContactsActivity, permissions)) {
                    PhoneContactActivity.launch(this@ChooseContactsActivity)
                } else {
                    // Do not have permissions, request them now
                    PermissionUtils.reqPermissions(this@ChooseContactsActivity, permissions)
                }
            }
        })

        findViewById<EditText>(R.id.et_search_view).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Reads the field again instead of using s. Each edit refilters from the full list, so
            // deleting characters widens the results again.
            override fun afterTextChanged(s: Editable?) {
                keyWord = findViewById<EditText>(R.id.et_search_view).text.toString().trim()
                searchContact(keyWord)
            }
        })
    }

    /**
     * Rebuilds mDatas from mContactData, keeping contacts whose non-empty name or email contains
     * key (a case-sensitive substring test). With an empty key, every contact that has a name or
     * an email matches.
     */
    private fun searchContact(key: String){
        Log.w("search", "search=====$key")
        mDatas.clear()
        for (bean: ContactBean in mContactData){
            // The else branch makes sure a contact that matches on both name and email is added
            // only once.
            if (!TextUtils.isEmpty(bean.name) && bean.name.contains(key)){
                mDatas.add(bean)
            } else{
                if (!TextUtils.isEmpty(bean.email) && bean.email.contains(key)){
                    mDatas.add(bean)
                }
            }
        }
        refreshView()
    }

    /**
     * Joins each selection as title, a plus sign, then name; a bean with title "T" and name "N"
     * gives "T+N".
     */
    private fun getResultList():ArrayList<String>{
        val list = ArrayList<String>()
        for (dialogBean : DialogBean in selectList){
            val title = dialogBean.title
            list.add("${title}+${dialogBean.name}")
        }
        return list
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.rv).also {
            mManager = LinearLayoutManager(this)
            it.layoutManager = mManager
            mAdapter = ChooseContactAdapter(R.layout.item_choose_contact, mDatas)
            // Wraps the contact adapter so header rows come before the contacts; the header count
            // is passed to the decoration and the IndexBar so their positions line up.
            mHeaderAdapter = object : HeaderRecyclerAndFooterWrapperAdapter(mAdapter) {

                override fun onBindHeaderHolder(holder: ViewHolder, headerPos: Int, layoutId: Int, any: Any?) {
                    //头部布局的数据绑定
                    val title = any as String
                    holder.setText(R.id.tv_name, title)
                }
            }
            mAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // The position refers to the inner adapter, so it indexes mDatas directly.
                    // Flipping checked on the shared bean also updates mContactData, which holds
                    // the same objects, and fillSelect then syncs selectList.
                    mDatas[position].checked = !mDatas[position].checked
                    mAdapter!!.notifyDataSetChanged()
                    mHeaderAdapter!!.notifyDataSetChanged()
                    fillSelect()
                }
            })
        }

        findViewById<EditText>(R.id.et_search_view).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard(findViewById(R.id.et_search_view))
                }
                // Returns false, so the search action is still handled as usual after the keyboard
                // is hidden.
                return false
            }

        })

        findViewById<RecyclerView>(R.id.rv).adapter = mHeaderAdapter
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            SuspensionDecoration(this, mDatas).also {
                mDecoration = it
            }.setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
        )
        //如果add两个，那么按照先后顺序，依次渲染。
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(SimpleDividerItemDecoration(this, resources.getColor(
            R.color.actionBar_background
        ), DensityUtil.dip2px(this, 1f)))
        // With real index on, the bar shows only the letters present in the data; it scrolls
        // through mManager.
        findViewById<IndexBar>(R.id.indexBar).setmPressedShowTextView(findViewById(R.id.tvSideBarHint)) //设置HintTextView
            .setNeedRealIndex(true) //设置需要真实的索引
            .setmLayoutManager(mManager)

        // Both requests call showProgress and each hides it on success or on error.
        getContactsData()

        getTeamInfo()

    }

    private fun hideKeyboard(view: View) {
        val imm = view.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Rebuilds selectList from the checked flags in mContactData. Checked contacts are added once,
     * and unchecked ones are removed by equality, including an equal entry that arrived from a
     * picker event.
     */
    private fun fillSelect(){
        for (bean: ContactBean in mContactData){
            val dialogBean = DialogBean(bean.name, bean.email)
            if (bean.checked){
                if (!selectList.contains(dialogBean)){
                    // A fresh DialogBean with the same arguments is added; contains and remove
                    // depend only on DialogBean equality, not on identity.
                    selectList.add(DialogBean(bean.name, bean.email))
                }
            } else{
                if (selectList.contains(dialogBean)){
                    selectList.remove(dialogBean)
                }
            }
        }
        refreshConfirmLayout()
    }

    /**
     * Label reads "已选择：N人" with N the selection size. An empty selection greys out the label and
     * the confirm button and hides the unfold arrow; otherwise they turn active.
     */
    private fun refreshConfirmLayout(){
        findViewById<TextView>(R.id.tv_select_person).text = "已选择：${selectList.size}人"
        if (selectList.isEmpty()){
            findViewById<TextView>(R.id.tv_select_person).setTextColor(resources.getColor(R.color.contact_search_text))
            findViewById<ImageView>(R.id.iv_contact_unfold).visibility = View.GONE
            findViewById<TextView>(R.id.tv_confirm).background = getDrawable(R.drawable.shape_grey_btn)
            findViewById<TextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.contact_search_text))
        } else {
            findViewById<TextView>(R.id.tv_select_person).setTextColor(resources.getColor(R.color.dialog_button_text))
            findViewById<ImageView>(R.id.iv_contact_unfold).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_confirm).background = getDrawable(R.drawable.shape_blue_btn)
            findViewById<TextView>(R.id.tv_confirm).setTextColor(resources.getColor(R.color.md_white_1000))
        }
    }

    /**
     * Asks the server for contacts with the listed attributes and an ordering on FN, then fills
     * both lists on success. A result that is not ok leaves the lists unchanged, and a failure
     * shows a network error toast.
     */
    private fun getContactsData(){
        showProgress()
        val body = HashMap<String, Any>().also {
            val attrs = arrayListOf<String>()
            attrs.add("id")
            attrs.add("FN")
            attrs.add("EMAIL;PREF")
            attrs.add("TEL;CELL;VOICE")
            attrs.add("groups")
            attrs.add("TEL;HOME;VOICE")
            val orders = arrayListOf<OrderBean>()
            orders.add(OrderBean("FN", false))
            it["returnAttrs"] = attrs.toArray()
            it["operator"] = "or"
            it["orders"] = orders.toArray()
        }
        // Work runs on the io scheduler and results come back on the main thread. The subscription
        // is added to disposables.
        disposables.add(ApiClient.apiService.searchContacts(RequestBodyUtil.getBody(body))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<SearchContactResult>{
                hideProgress()
                if (it.isOk){
                    mContactData.clear()
                    mContactData.addAll(it.`var`)

                    // Fills mDatas from the server result, not from the current filter, so any
                    // keyword typed before the reply arrives is not applied.
                    mDatas.clear()
                    mDatas.addAll(it.`var`)
                    refreshView()

                }

            }, Consumer<Throwable> {
                hideProgress()
                Toast.makeText(this@ChooseContactsActivity,
                    getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()
            }))
    }

    /**
     * Shows the team entry only when the call succeeds and teamId is positive. Otherwise, and on
     * error, its visibility is left as it was.
     */
    private fun getTeamInfo(){
        showProgress()
        disposables.add(ApiClient.apiService.teaminfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<TeamInfoResult>{
                hideProgress()
                if (it.isOk && it.`var`.teamId > 0){
                    findViewById<LinearLayout>(R.id.ll_team_entry).visibility = View.VISIBLE
                }
            }, Consumer<Throwable>{
                hideProgress()
            }))
    }


    /**
     * Pushes the refilled mDatas to the IndexBar, with the header offset, and to the decoration,
     * and redraws both adapters. Call it after each change to mDatas.
     */
    private fun refreshView(){
        findViewById<IndexBar>(R.id.indexBar).setmSourceDatas(mDatas).setHeaderViewCount(mHeaderAdapter!!.headerViewCount).invalidate()
        mAdapter!!.notifyDataSetChanged()
        mHeaderAdapter!!.notifyDataSetChanged()
        mDecoration!!.setmDatas(mDatas)

    }

    /**
     * The sheet gets selectList itself; its confirm callback receives the entries to drop.
     */
    private fun showContactBottomDialog(){
        val dialog = ContactBottomSheetDialog(this)
        dialog.setData(selectList)
        dialog.setOnConfirmListener(object : ContactBottomSheetDialog.OnConfirmListener{
            // For each dropped entry, removes it from selectList and unchecks contacts whose email
            // equals its title. fillSelect then resyncs, so a contact still checked would be added
            // back.
            override fun onConfirm(data: ArrayList<DialogBean>) {
                for (temp: DialogBean in data){
                    if (selectList.contains(temp)){
                        selectList.remove(temp)
                    }
                    //刷新数据
                    for (bean: ContactBean in mContactData){
                        if (bean.email == temp.title){
                            bean.checked = false
                        }
                    }
                }
                mAdapter?.notifyDataSetChanged()
                mHeaderAdapter?.notifyDataSetChanged()
                fillSelect()
            }
        })
        dialog.show()
    }

    /**
     * Slide-down exit that mirrors the enter animation set in launch.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    companion object{
        @JvmStatic
        fun launch(context: Activity, requestCode: Int){
            val intent = Intent(context, ChooseContactsActivity::class.java)
            context.startActivityForResult(intent, requestCode)
            context.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
        }

        const val EXTRA_KEY_CONTACT = "key_contact"

        const val RESULT_CODE = 1

        const val REQUEST_PHONE_CONTACT = 2
    }


}
