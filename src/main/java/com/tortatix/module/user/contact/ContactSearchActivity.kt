/*
 * Shows a full-screen contact search that filters the account's contacts as the user types and
 * opens a contact's detail page on tap. initData wires the cancel button, initView sets up the
 * list, the text listeners and the soft keyboard, and getContactsData then asks the server for the
 * contact list in the background. Search does nothing until that request succeeds and fills
 * mDatas, yet the matches come from the default account's contact store, not from mDatas.
 * mSearchDatas holds the current matches and is the list the click handler indexes, so it must
 * stay in step with the adapter's rows.
 */
package com.tortatix.module.user.contact

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.contact.OrderBean
import com.tortatix.lib.base.model.user.SearchContactResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.StatusBarUtil
import com.tortatix.lib.base.widget.CustomItemDecoration
import com.tortatix.lib.base.widget.EditTextCloseForSearch
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.ContactAdapter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 我的联系人页面搜索
 */
class ContactSearchActivity : BaseActivity() {
    /**
     * Created in initView, which runs before the contact request starts, so it is first built with
     * a still-null mDatas; searchContact later replaces its contents.
     */
    private var mAdapter: ContactAdapter? = null
    /**
     * Set only when the contact request returns an OK result; while it is null, searchContact
     * returns at once and typing shows nothing.
     */
    private var mDatas: ArrayList<ContactBean>? = null
    /**
     * Current matches in the same order as the adapter rows, so a clicked position maps straight
     * to the contact passed to ContactDetailActivity.
     */
    private var mSearchDatas: ArrayList<ContactBean>? = null


    companion object {
        /**
         * Opens the screen sliding up from the bottom; the overridden finish plays the matching
         * slide down on exit.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, ContactSearchActivity::class.java))
            activity.overridePendingTransition(
                R.anim.from_bottom_to_top,
                R.anim.anim_silent
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_contact_search
    }


    override fun initData(savedInstanceState: Bundle?) {

        // Focus is requested here and again at the end of initView, where the keyboard is also
        // asked to show.
        findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText.requestFocus()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The keyboard is hidden before finishing so it does not stay open over the previous
            // screen during the slide-down.
            hideKeyboard(findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText)
            finish()
        }

        // initView must run first so mAdapter exists before any text change can reach
        // searchContact.
        initView()
        getContactsData()
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so this transition replaces the default exit animation.
        overridePendingTransition(
            R.anim.anim_silent,
            R.anim.from_top_to_bottom
        )
    }

    override fun initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        ChangeSkinManager.getInstance().changeStatusTextColor(this)

        findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            CustomItemDecoration(
                this,
                1
            )
        )
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        mAdapter = ContactAdapter(R.layout.user_item_contact, mDatas)
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        // Position indexes mSearchDatas rather than the adapter, which works because searchContact
        // fills the adapter from that same list.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            ContactDetailActivity.launch(this, mSearchDatas!![position].name, mSearchDatas!![position].email)
        }
        // The search key only closes the keyboard, since searching already happens on every edit;
        // returning false leaves the editor's default handling in place.
        findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText)
            }
            false
        }
        findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs after every edit: a keyword that is empty after trimming, such as three spaces,
            // clears the rows instead of searching.
            override fun afterTextChanged(editable: Editable?) {
                var keyWord = findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText.text.toString().trim()
                if (!TextUtils.isEmpty(keyWord)) {
                    searchContact(keyWord)
                } else {
                    mAdapter!!.data.clear()
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        })

        findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText.setFocusable(true);
        findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText.setFocusableInTouchMode(true);
        findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText.requestFocus();
        // Calls the overridden showKeyBoard below, which repeats the focus steps and sets the
        // window's soft input mode.
        showKeyBoard(this, findViewById<EditTextCloseForSearch>(R.id.edit_text_close).editText);

        //提示信息
        val placeHol = "搜索联系人"
        val ssb = SpannableString(placeHol)
        findViewById<EditTextCloseForSearch>(R.id.edit_text_close).setHintString(ssb)
    }

    /**
     * 设置页面显示后软件盘显示并把光标移至输入框
     */
    override fun showKeyBoard(activity: Activity, editText: EditText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // STATE_VISIBLE asks for the keyboard to be shown when the window gets focus, and
        // ADJUST_RESIZE shrinks the layout so the keyboard does not cover the results list.
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    /**
     * 隐藏键盘
     */
    private fun hideKeyboard(view: View) {
        // 隐藏键盘
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the view's window token, so any view attached to this window works; flags 0 sets no
        // restriction on hiding.
        imm.hideSoftInputFromWindow(
            view.windowToken, 0
        )
    }

    /**
     * 搜索联系人
     */
    private fun searchContact(keyWord: String) {
        // Acts only as a gate: mDatas is never read for matching, but no search runs until the
        // server list has loaded.
        if (mDatas == null) return
        // A fresh list each time, so earlier results never mix with new ones; the adapter is
        // cleared and refilled from it.
        mSearchDatas = arrayListOf()
        mSearchDatas!!.addAll(AccountStore.getDefaultAccount().userContact.searchMyContact(keyWord))
        mAdapter!!.data.clear()
        mAdapter!!.addData(mSearchDatas!!)
        // The empty-state layout is attached only when there are no matches; the old one is
        // removed first so only one is set.
        if (mSearchDatas!!.isEmpty()) {
            mAdapter!!.removeEmptyView()
            mAdapter!!.setEmptyView(getNoDataView(findViewById<RecyclerView>(R.id.rv_list), R.layout.user_layout_contact_empty))
        }
    }

    private fun getNoDataView(recyclerView: RecyclerView, layoutId: Int): View {
        // Inflating against the list's parent with attachToRoot false gives the view that parent's
        // layout parameters without adding it there.
        return layoutInflater.inflate(layoutId, recyclerView.parent as ViewGroup, false)
    }

    private fun getContactsData() {
        // Contact properties the server should return for each entry, sent as an array under
        // returnAttrs.
        val retcols = ArrayList<String>()
        retcols.add("id")
        retcols.add("FN")
        retcols.add("EMAIL;PREF")
        retcols.add("TEL;CELL;VOICE")
        retcols.add("groups")
        retcols.add("TEL;HOME;VOICE")

        val orders = ArrayList<OrderBean>()
        orders.add(OrderBean("FN",false))


        val searchMap = HashMap<String, Any>()
        //返回联系人属性
        searchMap["returnAttrs"] = retcols.toTypedArray()
        searchMap["operator"] = "or"
        //通讯录排序
        searchMap["orders"] = orders.toTypedArray()

        // subscribeOn runs the network call on the IO scheduler and observeOn delivers the
        // callback on the main thread, where mDatas is written and the toast is shown.
        mCompositeSubscription.add(ApiClient.getApiService().searchContacts(RequestBodyUtil.getBody(searchMap))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object : ResultCallback<SearchContactResult>() {
                override fun onSuccess(result: SearchContactResult?) {
                    // A null or not-OK result leaves mDatas null, so searching stays off with no
                    // message; only onFailure shows a toast.
                    if (result != null && result.isOk) {
                        mDatas = result.`var`
                    }
                }

                override fun onFailure(e: CustomException?) {
                    Toast.makeText(this@ContactSearchActivity, "联系人加载失败", Toast.LENGTH_SHORT).show()
                }
            }))
    }
}
