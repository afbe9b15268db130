/*
 * Full-screen contact search that slides up from the bottom. onCreate builds the list and the
 * search field, then asks the server for the contact list through ApiClient, and stores an ok
 * result in mDatas. Each text change trims the input and, once mDatas is non-null, fills the
 * adapter with the ContactStore.searchMyContact matches. The same matches are kept in mSearchDatas
 * so a tapped row can open ContactDetailActivity with that contact's name and email. Cancel hides
 * the keyboard and closes the screen with a slide-down animation.
 */
package com.melletix.k9.ui.contacts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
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
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.ContactAdapter
import com.melletix.k9.ui.base.ContactStore
import com.melletix.k9.ui.widget.CustomItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_contact_search.*

class ContactSearchActivity : K9Activity() {

    // Null until the contact request returns an ok result. searchContact only checks it for null,
    // so any typing before then shows nothing.
    private var mDatas: ArrayList<ContactBean>? = null
    private var mAdapter: ContactAdapter? = null
    // Rebuilt on each search with the same items that are handed to the adapter, so row index i in
    // the click listener points at the matching contact.
    private var mSearchDatas: ArrayList<ContactBean>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_contact_search)
        edit_search.requestFocus()
        tv_cancel.setOnClickListener {
            hideKeyboard(edit_search)
            finish()
        }
        initView()
        getContactsData()
    }

    // Every close, including the cancel button, plays the slide-down exit that pairs with the
    // slide-up entry in launch.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    companion object {
        /**
         * Opens the screen with a bottom-to-top entry animation, and finish reverses it.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, ContactSearchActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
        }
    }

    private fun initView(){
        rv_list.addItemDecoration(CustomItemDecoration(this, 1))
        rv_list.layoutManager = LinearLayoutManager(this)
        // mDatas is still null at this point, so the adapter starts with no rows.
        mAdapter = ContactAdapter(R.layout.item_contact, mDatas)
        rv_list.adapter = mAdapter
        mAdapter!!.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                ContactDetailActivity.launch(this@ContactSearchActivity, mSearchDatas!![i].name, mSearchDatas!![i].email)
            }
        })
        // Returning false keeps the default editor-action handling after the keyboard is hidden on
        // the search key.
        edit_search.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                hideKeyboard(edit_search)
            }
            false
        }
        edit_search.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Reads the field rather than s and trims it, so input made only of spaces counts
                // as empty and clears the list.
                var searchKey = edit_search.text.toString().trim()
                if (!TextUtils.isEmpty(searchKey)){
                    searchContact(searchKey)
                } else{
                    mAdapter!!.data.clear()
                    mAdapter!!.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        edit_search.isFocusable = true
        edit_search.isFocusableInTouchMode = true
        edit_search.also { showKeyboard(it) }
    }


    private fun showKeyboard(v: View) {
        val inputManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED asks for the keyboard to show even though the user never tapped the field.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun hideKeyboard(v: View) {
        val inputManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    // Replaces the list contents with the matches for input. For example, typing "an" after the
    // data has loaded builds a fresh mSearchDatas, clears the adapter and adds the matches. If
    // there are none, the empty layout is attached.
    private fun searchContact(input: String){
        if (mDatas == null){
            return
        }
        mSearchDatas = ArrayList<ContactBean>()
        mSearchDatas!!.addAll(ContactStore.searchMyContact(input))
        mAdapter!!.data.clear()
        mAdapter!!.addData(mSearchDatas!!)
        if (mSearchDatas!!.isEmpty()){
            // The old empty view is removed before a new one is set, so only one is ever attached.
            mAdapter!!.removeEmptyView()
            mAdapter!!.setEmptyView(getNoDataView(rv_list, R.layout.layout_contact_empty))
        }
    }

    private fun getNoDataView(grid: RecyclerView, layout: Int): View {
        // Inflated against the list's parent with attachToRoot false, so it gets that parent's
        // layout params but the adapter decides where it goes.
        return layoutInflater.inflate(layout, grid.parent as ViewGroup, false)
    }
    private fun getContactsData(){
        // Attribute names the server is asked to return for each contact.
        var vararr  = ArrayList<String>()
        vararr.add("id")
        vararr.add("FN")
        vararr.add("EMAIL;PREF")
        vararr.add("TEL;CELL;VOICE")
        vararr.add("groups")
        vararr.add("TEL;HOME;VOICE")
        var orders = ArrayList<OrderBean>()
        // A single sort order on FN.
        orders.add(OrderBean("FN", false))
        var paramMap = HashMap<String, Any>(3)
        paramMap["returnAttrs"] = vararr.toTypedArray()
        paramMap["operator"] = "or"
        paramMap["orders"] = orders.toTypedArray()
        // subscribeOn runs the request on the IO scheduler and observeOn delivers both callbacks
        // on the main thread. Adding the subscription to disposables ties it to the activity.
        disposables.add(ApiClient.getApiService().searchContacts(RequestBodyUtil.getBody(paramMap))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<SearchContactResult> { result: SearchContactResult ->
                if (result.isOk()){
                    // The result is only stored here. A non-ok result leaves mDatas null, and this
                    // request is only made from onCreate, so searches stay empty for the life of
                    // the screen.
                    mDatas = result.`var`
                }
            }, Consumer { Toast.makeText(this@ContactSearchActivity,
                getString(R.string.common_network_error), Toast.LENGTH_SHORT).show() }
            ))
    }
}
