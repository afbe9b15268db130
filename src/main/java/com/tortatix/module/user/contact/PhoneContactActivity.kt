/*
 * Shows the device's phone contacts in a list with floating section headers, a side index bar and
 * a search box, and lets the user tick contacts and send them back over RxBus. initialize builds
 * the adapters and decorations, then fetchData loads the contacts into mContactData and copies
 * them into mDatas, the list on screen. refreshView pushes mDatas to the index bar, both adapters
 * and the decoration. Search rebuilds mDatas from mContactData. Ticking a row flips a flag on a
 * ContactBean that both lists share, and fillSelect then rebuilds selectList, which drives the
 * confirm bar and the bottom dialog.
 */
package com.tortatix.module.user.contact

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.event.PhoneContactEvent
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.ContactUtils
import com.tortatix.lib.base.util.DensityUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.lib.base.widget.indexbarview.suspension.SuspensionDecoration
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.ChooseContactAdapter
import com.tortatix.module.user.contact.adapter.HeaderRecyclerAndFooterWrapperAdapter
import com.tortatix.module.user.contact.adapter.ViewHolder

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.user_activity_phone_contact.*

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 联系人列表
 */
class PhoneContactActivity : BaseActivity() {

    companion object {
        const val EXTRA_KEY_PHONE_CONTACT = "key_phone_contact"

        @JvmStatic
        fun launch(context: Activity) {
            // Starts the screen with no extras, so the chosen contacts come back only through the
            // RxBus event posted on confirm.
            context.startActivity(Intent(context, PhoneContactActivity::class.java))
        }
    }

    private var mAdapter: ChooseContactAdapter? = null
    /**
     * The list shown on screen. It is handed to the adapter and the decoration during setup, and
     * after that it is only changed in place with clear and addAll, never reassigned.
     */
    private var mDatas = arrayListOf<ContactBean>()
    /**
     * Holds the same ContactBean objects as mDatas, so a checked flag set on a filtered row is
     * still there after the search changes.
     */
    private var mContactData = arrayListOf<ContactBean>()   //保存原始的所有联系人，用于后期搜索展示使用
    private var mDecoration: SuspensionDecoration? = null
    private var mHeaderAdapter: HeaderRecyclerAndFooterWrapperAdapter? = null
    private var mManager: LinearLayoutManager? = null
    /**
     * Rebuilt completely by fillSelect on each change, in mContactData order.
     */
    private var selectList = arrayListOf<DialogBean>()//存储已选联系人，用于最后确认时使用
    private var keyWord = ""

    /**
     * The skin colours are applied again on each resume, so a skin change made on another screen
     * shows up here.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        val currentSkinThemeBlackColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        custom_toolbar.setTitleColor(currentSkinThemeBlackColor)
        custom_toolbar.setBackTitleColor(currentSkinThemeBlackColor)
        custom_toolbar.setLeftImageColor(currentSkinThemeBlackColor)

        val currentTitleBarBackgroundColor =
            ChangeSkinManager.getInstance().currentTitleBarBackgroundColor
        custom_toolbar.setRootDrawable(currentTitleBarBackgroundColor)
    }

    override fun initData(savedInstanceState: Bundle?) {
        initialize()
        setListeners()
    }

    override fun getLayoutId(): Int = R.layout.user_activity_phone_contact

    override fun initView() {
        // Stays disabled until refreshConfirmLayout sees at least one selected contact.
        tv_confirm.isEnabled = false
    }

    private fun initialize() {
        mManager = LinearLayoutManager(this)
        rv.layoutManager = mManager
        custom_toolbar.setNavigationBackColor(Color.parseColor("#f6f7f8"))
        mAdapter = ChooseContactAdapter(R.layout.user_item_choose_contact, mDatas)
        // The header value o is cast to String?, so a header holding any other type would throw a
        // ClassCastException here.
        mHeaderAdapter = object : HeaderRecyclerAndFooterWrapperAdapter(mAdapter!!) {
            override fun onBindHeaderHolder(
                holder: ViewHolder,
                headerPos: Int,
                layoutId: Int,
                o: Any?
            ) {
                holder.setText(R.id.tv_name, o as String?)
            }
        }
        // position indexes the filtered mDatas, not mContactData. Toggling the shared bean is
        // therefore also visible when the full list is searched later.
        mAdapter!!.setOnItemClickListener { _, _, position ->
            mDatas[position].checked = !mDatas[position].checked
            mAdapter!!.notifyDataSetChanged()
            mHeaderAdapter!!.notifyDataSetChanged()
            fillSelect()
        }
        rv.adapter = mHeaderAdapter
        // The decoration gets the header count, so its section titles line up with the rows that
        // follow the headers.
        rv.addItemDecoration(
            SuspensionDecoration(this, mDatas).setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
                .also { mDecoration = it })
        rv.addItemDecoration(
            SimpleDividerItemDecoration(
                this,
                resources.getColor(R.color.actionBar_background),
                DensityUtil.dip2px(this, 1f)
            )
        )
        //indexBar初始化
        indexBar.setmPressedShowTextView(tvSideBarHint)//设置HintTextView
            .setNeedRealIndex(true)//设置需要真实的索引
            .setmLayoutManager(mManager)//设置RecyclerView的LayoutManager

        // This runs last because refreshView uses mAdapter, mHeaderAdapter and mDecoration with
        // !!, which would throw if they were still null.
        fetchData()
    }

    private fun fetchData() {
        // Contacts are read on the io scheduler and delivered on the main thread after a 100 ms
        // delay. An error is logged and leaves the list empty.
        mCompositeSubscription.add(
            Observable.just("")
                .map {
                    // Observable.just("") only triggers the chain, and its value is ignored.
                    // Because of subscribeOn, this contact query runs on an io thread.
                    ContactUtils.getPhoneContacts(this)
                }
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null result leaves both lists as they were and skips the refresh.
                    if (it == null) {
                        return@subscribe
                    }
                    mContactData = it
                    // addAll appends, so the first load fills the on-screen list with every
                    // contact.
                    mDatas.addAll(mContactData)
                    refreshView()
                }, {
                    Log.e("PhoneContactActivity", "Failed to load phone contacts", it)
                })
        )
    }

    private fun setListeners() {
        ll_person_layout.setOnClickListener {
            // Tapping the count bar does nothing while nothing is selected.
            if (selectList.isNotEmpty()) {
                showContactBottomDialog()
            }
        }
        tv_confirm.setOnClickListener {
            if (selectList.isNotEmpty()) {
                //发布已选联系人事件
                RxBus.get().post(PhoneContactEvent(selectList))
                // The screen closes right after posting the event, so the event is the only way
                // the selection is delivered.
                finish()
            }

        }
        et_search_view.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The text is read from the view and trimmed. For example, "  Li " searches for
                // "Li", and input that is only spaces shows every contact.
                keyWord = et_search_view.text.toString().trim()
                searchContact(keyWord)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun searchContact(keyWord: String) {
        Log.w("search", "search=====$keyWord")
        // Each search starts again from mContactData, so both narrowing a search ("Li" after "L")
        // and widening it work.
        mDatas.clear()
        for (bean in mContactData) {
            if (TextUtils.isEmpty(keyWord)) {
                mDatas.add(bean)
            } else if (!TextUtils.isEmpty(bean.name)) {
                // The match is case-sensitive. An empty keyword keeps every contact, while
                // contacts with an empty name match only an empty keyword.
                if (bean.name.contains(keyWord)) {
                    mDatas.add(bean)
                }
            }
        }
        refreshView()
    }

    private fun getResultList(): ArrayList<String> {
        val resultList = arrayListOf<String>()
        for (bean in selectList) {
            resultList.add(bean.title)
        }
        return resultList
    }

    /**
     * 存储当前已选联系人，并刷新已选数目与确认按钮状态
     */
    private fun fillSelect() {
        // The selection is rebuilt from mContactData, not mDatas. A ticked contact that the
        // current search hides therefore stays selected.
        selectList.clear()
        for (bean in mContactData) {
            if (bean.checked) {
                selectList.add(DialogBean(bean.name, bean.email))
            }
        }
        refreshConfirmLayout()

    }

    private fun refreshConfirmLayout() {
        // For example, three ticked contacts show "已选择：3人".
        tv_select_person.text = "已选择：" + selectList.size + "人"
        // An empty selection greys the text, hides the unfold arrow and disables confirm. Any
        // selection does the opposite and tints the arrow with the skin's main colour.
        if (selectList.isEmpty()) {
            tv_select_person.setTextColor(
                resources.getColor(
                    R.color.contact_search_text
                )
            )
            iv_contact_unfold.visibility = View.GONE
            tv_confirm.isEnabled = false
        } else {
            val currentSkinThemeMainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            tv_select_person.setTextColor(currentSkinThemeMainColor)
            iv_contact_unfold.visibility = View.VISIBLE
            ChangeSkinManager.getInstance()
                .changeImageColor(currentSkinThemeMainColor, iv_contact_unfold)
            tv_confirm.isEnabled = true
        }
    }

    /**
     * 更新UI
     */
    private fun refreshView() {
        // The index bar also gets the header count, so a tapped letter scrolls to the right row
        // after the headers.
        indexBar.setmSourceDatas(mDatas)
            .setHeaderViewCount(mHeaderAdapter!!.headerViewCount)
            .invalidate()
        mAdapter!!.notifyDataSetChanged()
        mHeaderAdapter!!.notifyDataSetChanged()
        // The decoration is given mDatas again after the adapters are notified.
        mDecoration!!.setmDatas(mDatas)
    }


    /**
     * 弹起底部dialog
     */
    private fun showContactBottomDialog() {
        val dialog = ContactBottomSheetDialog(this)
        dialog.setData(selectList)
        // Every contact whose email equals the title of a returned bean is unticked, including
        // duplicates. The adapters are then refreshed and the selection is recomputed.
        dialog.setOnConfirmListener { list ->
            //从已选中名单中剔除
            for (bean in list) {
                for (bean1 in mContactData) {
                    if (bean1.email == bean.title) {
                        bean1.checked = false
                    }
                }
            }
            // Safe calls are used here, whereas refreshView uses !!.
            mAdapter?.let {
                it.notifyDataSetChanged()
            }
            mHeaderAdapter?.let {
                it.notifyDataSetChanged()
            }
            fillSelect()
        }
        dialog.show()
    }


}
