/*
 * Shows the device's phone contacts in an alphabetically indexed, searchable list where the user
 * ticks contacts and sends the chosen ones back over RxBus. Contacts load once, off the main
 * thread, into mContactData. mDatas is the filtered subset that the adapter, the header wrapper,
 * the index bar and the sticky-header decoration all read, so each change to it is followed by
 * refreshView. Ticking a row flips that contact's checked flag, and fillSelect then rebuilds
 * selectList from the full list. That list drives the counter, the confirm button and the
 * bottom-sheet dialog, and confirming posts it in a PhoneContactEvent and closes the screen.
 */
package com.melletix.k9.ui.contacts

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.mail.store.http.ContactBean
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.ChooseContactAdapter
import com.melletix.k9.ui.adapter.HeaderRecyclerAndFooterWrapperAdapter
import com.melletix.k9.ui.adapter.ViewHolder
import com.melletix.k9.ui.dialog.ContactBottomSheetDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.event.PhoneContactEvent
import com.melletix.k9.ui.utils.ContactUtils
import com.melletix.k9.ui.utils.DensityUtil
import com.melletix.k9.ui.widget.CustomToolbar
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.hwangjr.rxbus.RxBus
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PhoneContactActivity : K9Activity() {

    /**
     * Every loaded contact, never filtered, so checked flags outlive any search.
     */
    private var mContactData = ArrayList<ContactBean>()

    /**
     * Rows currently shown. It holds the same ContactBean objects as mContactData, so ticking a
     * row also marks that contact in the full list. The adapter and decoration were built with
     * this instance, so it is cleared and refilled in place, never reassigned.
     */
    private var mDatas = ArrayList<ContactBean>()

    /**
     * Derived from the checked flags by fillSelect; the other methods only read it.
     */
    private var selectList = ArrayList<DialogBean>()

    private var mManager: LinearLayoutManager? = null
    private var mAdapter: ChooseContactAdapter? = null
    private var mHeaderAdapter: HeaderRecyclerAndFooterWrapperAdapter? = null
    private var mDecoration: SuspensionDecoration? = null

    private var keyWord: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_contact)
        initialize()
        setListeners()
    }

    private fun initialize() {
        val recyclerView = findViewById<RecyclerView>(R.id.rv)

        mManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mManager

        val toolbar: CustomToolbar = findViewById(R.id.custom_toolbar)

        toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"))

        mAdapter = ChooseContactAdapter(R.layout.item_choose_contact, mDatas)

        // Header rows show their attached object as text in tv_name.
        mHeaderAdapter = object : HeaderRecyclerAndFooterWrapperAdapter(mAdapter) {
            override fun onBindHeaderHolder(holder: ViewHolder?, headerPos: Int, layoutId: Int, o: Any?) {
                holder!!.setText(R.id.tv_name, o as String?)
            }
        }

        // Both adapters are notified because the wrapper renders the inner adapter's rows.
        // fillSelect then recomputes the selection over the full list.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            mDatas[position].checked = !mDatas[position].checked
            mAdapter!!.notifyDataSetChanged()
            mHeaderAdapter!!.notifyDataSetChanged()
            fillSelect()
        }
        recyclerView.adapter = mHeaderAdapter

        // Draws floating section titles from mDatas, offset by the wrapper's header count so
        // header rows are not counted as contacts.
        mDecoration = SuspensionDecoration(this, mDatas).setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
        recyclerView.addItemDecoration(mDecoration!!)
        //如果add两个，那么按照先后顺序，依次渲染。
        recyclerView.addItemDecoration(
                SimpleDividerItemDecoration(
                        this,
                        resources.getColor(R.color.actionBar_background),
                        DensityUtil.dip2px(this, 1f)
                )
        )

        // Touching the index bar shows the touched entry in tvSideBarHint and scrolls through
        // mManager.
        val indexBar = findViewById<IndexBar>(R.id.indexBar)
        indexBar.setmPressedShowTextView(findViewById<TextView>(R.id.tvSideBarHint))//设置HintTextView
                .setNeedRealIndex(true).setmLayoutManager(mManager)//设置RecyclerView的LayoutManager

        // Called last because its callback runs refreshView, which dereferences the adapters and
        // decoration with !!.
        fetchData()
    }

    private fun fetchData() {
        showProgress()
        // The empty string only starts the chain. map reads the contacts on an io thread, and the
        // result is delivered on the main thread after a 100 ms delay.
        val disposable = Observable.just("")
                .map(object : Function<String, ArrayList<ContactBean>> {
                    override fun apply(it: String): ArrayList<ContactBean>? {

                        return ContactUtils.getPhoneContacts(this@PhoneContactActivity)
                    }
                })
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<ArrayList<ContactBean>> {
                            if (it != null) {
                                mContactData = it
                                // Appends the whole loaded list to mDatas, so the list starts
                                // unfiltered.
                                this.mDatas.addAll(mContactData)
                                refreshView()
                            }
                            // The progress indicator is hidden on success and on error alike.
                            hideProgress()
                        },
                        object : Consumer<Throwable> {
                            override fun accept(e: Throwable?) {
                                Log.e("PhoneContactActivity", "Failed to load phone contacts", e)
                                hideProgress()

                            }
                        })
        disposables.add(disposable)
    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.ll_person_layout)
                .setOnClickListener {
                    // The summary dialog opens only when at least one contact is selected.
                    if (selectList.isEmpty()) {
                        return@setOnClickListener
                    }
                    showContactBottomDialog()
                }
        findViewById<TextView>(R.id.tv_confirm)
                .setOnClickListener {
                    if (selectList.isEmpty()) {
                        return@setOnClickListener
                    }
                    // The event carries the activity's own selectList instance, not a copy.
                    RxBus.get().post(PhoneContactEvent(selectList))

                    finish()
                }
        findViewById<EditText>(R.id.et_search_view)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        // Re-reads the field on every edit and trims it, so whitespace-only input
                        // becomes an empty keyword and shows all contacts.
                        keyWord = findViewById<EditText>(R.id.et_search_view)
                                .text.toString().trim()
                        searchContact(keyWord)
                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                    }
                })
    }

    private fun searchContact(keyWord: String) {
        Log.w("search", "search=====$keyWord")
        // Rebuilding from mContactData on each call lets the search both narrow and widen, and it
        // keeps the original order. For example, "An" matches "Anna" but not "anna".
        mDatas.clear()
        mContactData.forEach {
            // Case-sensitive substring match. An empty keyword matches every contact, while
            // contacts with no name match only an empty keyword.
            if (TextUtils.isEmpty(keyWord) || !TextUtils.isEmpty(it.name) && it.name!!.contains(keyWord)) {
                mDatas.add(it)
            }
        }
        refreshView()
    }

    private fun getResultList(): ArrayList<String> {
        val result = ArrayList<String>()
        // Returns each selected entry's title, in selection order.
        selectList.forEach { it ->
            result.add(it.title)
        }
        return result
    }

    private fun fillSelect() {
        selectList.clear()
        // Scans the full list rather than mDatas, so a contact ticked and then hidden by a search
        // stays selected. The order follows the contact list, not the order of clicks: if A
        // precedes B, ticking B and then A still gives [A, B].
        mContactData.forEach { it ->
            if (it.checked) {
                selectList.add(DialogBean(it.name, it.email))
            }
        }
        refreshConfirmLayout()
    }

    private fun refreshConfirmLayout() {
        // With 3 selected, the counter reads "已选择：3人".
        findViewById<TextView>(R.id.tv_select_person).text = "已选择：" + selectList.size + "人"
        // The grey button is only a visual state. The confirm listener checks for an empty
        // selection itself.
        if (selectList.isEmpty()) {
            findViewById<TextView>(R.id.tv_select_person)
                    .setTextColor(resources.getColor(R.color.contact_search_text))
            findViewById<ImageView>(R.id.iv_contact_unfold)
                    .visibility = View.GONE
            findViewById<TextView>(R.id.tv_confirm)
                    .background = getDrawable(R.drawable.shape_grey_btn)
            findViewById<TextView>(R.id.tv_confirm)
                    .setTextColor(resources.getColor(R.color.contact_search_text))
        } else {
            findViewById<TextView>(R.id.tv_select_person)
                    .setTextColor(resources.getColor(R.color.dialog_button_text))
            findViewById<ImageView>(R.id.iv_contact_unfold)
                    .visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_confirm)
                    .background = getDrawable(R.drawable.shape_blue_btn)
            findViewById<TextView>(R.id.tv_confirm)
                    .setTextColor(resources.getColor(R.color.md_white_1000))
        }
    }

    private fun refreshView() {
        val indexBar = findViewById<IndexBar>(R.id.indexBar)

        // The index bar rebuilds its letters from the filtered mDatas, so after a search it lists
        // only the letters still visible.
        indexBar.setmSourceDatas(mDatas)
                .setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
                .invalidate()
        mAdapter!!.notifyDataSetChanged()
        mHeaderAdapter!!.notifyDataSetChanged()
        mDecoration!!.setmDatas(mDatas)
    }

    private fun showContactBottomDialog() {
        val dialog = ContactBottomSheetDialog(this)
        dialog.setData(selectList)
        // For each returned entry, the dialog callback unticks every contact whose email equals
        // that entry's title. Matching is by value, so all contacts sharing that email are
        // cleared. fillSelect then rebuilds selectList and the counter.
        dialog.setOnConfirmListener(object : ContactBottomSheetDialog.OnConfirmListener {
            override fun onConfirm(selections: ArrayList<DialogBean>) {

                selections.forEach { select ->
                    mContactData.forEach { it ->
                        if (it.email == select.title) {
                            it.checked = false
                        }
                    }
                }

                if (mAdapter != null) {
                    mAdapter!!.notifyDataSetChanged()
                }
                if (mHeaderAdapter != null) {
                    mHeaderAdapter!!.notifyDataSetChanged()
                }

                fillSelect()
            }

        })
        dialog.show()
    }

    companion object {

        const val EXTRA_KEY_PHONE_CONTACT = "key_phone_contact"

        /**
         * Starts the screen with no extras and no result request. The chosen contacts arrive
         * through the RxBus event instead.
         */
        @JvmStatic
        fun launch(context: Activity) {
            val intent = Intent(context, PhoneContactActivity::class.java)
            context.startActivity(intent)
        }
    }
}
