/*
 * Shows the user's calendars grouped under my, shared and team headings and returns the picked one
 * as an activity result. initData takes an optional serialized calendar list, the selected
 * calendar id and a uid that picks the account. initView builds the three header rows, then either
 * groups the passed list at once or fetches it through SchedulePresenter and groups it on success.
 * Grouping fills the three group lists, joins the non-empty ones into mCalendarList and marks the
 * matching calendar selected. Row clicks move the single selection, and the toolbar's right button
 * returns the selected entry.
 */
package com.tortatix.module.calendar.schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.adapter.CalendarListAdapter
import com.tortatix.module.calendar.schedule.presenter.SchedulePresenter

/**
 * 切换行程列表
 */

class CalendarListActivity : BaseActivity() {

    private lateinit var mSchedulePresenter: SchedulePresenter
    private lateinit var mCalendarListAdapter: CalendarListAdapter
    /**
     * Set when the caller passes a list, which skips the network fetch; otherwise filled from the
     * fetch result.
     */
    private var mCalendarListResult: CalendarListResult? = null
    /**
     * Flattened list handed to the adapter; the three group lists below each start with the header
     * row built in initTagData.
     */
    var mCalendarList = ArrayList<CalendarListResult.CalendarInfo>()
    var mMineCalendarList = ArrayList<CalendarListResult.CalendarInfo>()
    var mShareCalendarList = ArrayList<CalendarListResult.CalendarInfo>()
    var mTeamCalendarList = ArrayList<CalendarListResult.CalendarInfo>()
    /**
     * Stays 0 when no id extra is given.
     */
    private var mCalendarId: Long = 0L //当前选中的日历
    private var mUid: String = ""
    /**
     * Null until a non-empty uid resolves an account; getCurrentAccount then falls back to the
     * default account.
     */
    private var mAccount: Account? = null   //当前处理的账户

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)

        val skinBlackTextColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        val skinTextColor = ChangeSkinManager.getInstance().getCurrentSkinThemeOtherColor()
        val skinBgColor = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor()

        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setTitleColor(skinBlackTextColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightImageColor(skinTextColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnTextColor(skinTextColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleColor(skinBlackTextColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRootDrawable(skinBgColor)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_calendar_list
    }

    override fun initData(savedInstanceState: Bundle?) {
        val intent = intent
        if (intent.hasExtra(K_CALENDAR_LIST)) {
            // The extra must hold a CalendarListResult, otherwise this cast throws.
            mCalendarListResult = intent.getSerializableExtra(K_CALENDAR_LIST) as CalendarListResult
        }

        if (intent.hasExtra(K_CALENDAR_ID)) {
            mCalendarId = intent.getLongExtra(K_CALENDAR_ID, 0L)
        }

        if (getIntent() != null && getIntent().hasExtra("k_uid")) {
            val uid = getIntent().getStringExtra("k_uid")
            if (!TextUtils.isEmpty(uid)) {
                // Emptiness was just checked, so uid is non-null here.
                mUid = uid!!
                mAccount = AccountStore.getAccountByUid(mUid)
            }
        }
    }

    override fun initView() {
        mSchedulePresenter = SchedulePresenter(mCompositeSubscription, mContext)
        mCalendarListAdapter = CalendarListAdapter()
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_list).adapter = mCalendarListAdapter //设置适配器

        initListener()
        //初始化分组标题
        initTagData()
        // Headers must already exist here, because initCalendarData appends each calendar after
        // its group's header.
        if (null != mCalendarListResult) { //日历列表不为null，刷新UI
            initCalendarData()
        } else {
            showLoading(false)
            getCalendarList()
        }
    }

    /**
     * 初始化事件监听
     *
     */
    private fun initListener() {
        //左上角关闭弹层
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setBackTitleOnClickListener {
            closeActivity()
        }

        //右上角保存并关闭弹层
        findViewById<CustomToolbar>(R.id.custom_toolbar_manage).setRightBtnOnClickListener {
            //返回选中的日历
            var calendarInfo = CalendarListResult.CalendarInfo()
            for (temp in mCalendarListAdapter.getMessageList()!!) {
                if (temp.isDefaultSelect) {
                    calendarInfo = temp
                    break
                }
            }
            val intent = Intent()
            intent.putExtra("calendar_info", calendarInfo)
            setResult(Activity.RESULT_OK, intent)
            closeActivity()
        }

        mCalendarListAdapter.setOnMessageItemClickListener(object : CalendarListAdapter.OnMessageItemClickListener {
            override fun onMessageItemClick(calendarInfo: CalendarListResult.CalendarInfo, position: Int) {
                for ((index, temp) in mCalendarListAdapter.getMessageList()!!.withIndex()) {
                    // Leaves exactly one row selected: clicking index 2 of 5 sets index 2 true and
                    // the other four false.
                    temp.isDefaultSelect = position == index
                }
                mCalendarListAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Resolves the account lazily and caches it in mAccount; can still return null if no default
     * account exists.
     */
    private fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    private fun initTagData() {
        mMineCalendarList.clear()
        mShareCalendarList.clear()
        mTeamCalendarList.clear()

        //我的日历
        var calendarInfo = CalendarListResult.CalendarInfo()
        calendarInfo.title = "我的日历"
        // calendarType 1 marks header rows; real calendars get 0 in initCalendarData, which keeps
        // headers out of the initial selection.
        calendarInfo.calendarType = 1
        mMineCalendarList.add(calendarInfo)

        //共享日历
        calendarInfo = CalendarListResult.CalendarInfo()
        calendarInfo.title = "共享日历"
        calendarInfo.calendarType = 1
        mShareCalendarList.add(calendarInfo)

        //团队日历
        calendarInfo = CalendarListResult.CalendarInfo()
        calendarInfo.title = "团队日历"
        calendarInfo.calendarType = 1
        mTeamCalendarList.add(calendarInfo)
    }


    private fun initCalendarData() {
        // A null result or a null or empty list leaves only the headers built and the adapter
        // untouched.
        if (mCalendarListResult?.`var`.isNullOrEmpty()) {
            return
        }

        //加工日历数据
        for (temp in mCalendarListResult!!.`var`!!) {
            temp.calendarType = 0  //标记行程日历
            // Types 0 and 1 go to mine, 2 to team, and any other value to shared.
            if (temp.type == 0 || temp.type == 1) {
                mMineCalendarList.add(temp)
            } else if (temp.type == 2) {
                mTeamCalendarList.add(temp)
            } else {
                mShareCalendarList.add(temp)
            }
        }

        // Size above 1 means at least one calendar follows the header, so empty groups show no
        // heading; for example types [0, 2, 5] give my header, A, shared header, C, team header,
        // B, and without a type 2 the team header is dropped.
        if (mMineCalendarList.size > 1) { //添加我的日历数据
            mCalendarList.addAll(mMineCalendarList)
        }
        if (mShareCalendarList.size > 1) { //添加共享日历数据
            mCalendarList.addAll(mShareCalendarList)
        }
        if (mTeamCalendarList.size > 1) { //添加团队日历数据
            mCalendarList.addAll(mTeamCalendarList)
        }

        for (temp in mCalendarList) {
            // Only real calendars whose id equals mCalendarId become selected; if none match,
            // nothing is selected and the right button returns an empty CalendarInfo.
            temp.isDefaultSelect = temp.id == mCalendarId && temp.calendarType == 0
        }

        // Clears the adapter's previous contents before handing over mCalendarList.
        mCalendarListAdapter.getMessageList()?.clear()
        mCalendarListAdapter.setMessageList(mCalendarList)
        mCalendarListAdapter.notifyDataSetChanged()
    }

    /**
     * 获取日历列表
     */
    private fun getCalendarList() {
        try {
            // The account is passed as returned, including null.
            mSchedulePresenter.getAllCalendarList(getCurrentAccount(), object : OnNetResultListener<CalendarListResult> {
                override fun onFailure(e: CustomException?) {
                    hideLoading()
                    showToast(e?.msg)
                }

                override fun onSuccess(result: CalendarListResult?) {
                    hideLoading()
                    // The server message is toasted on success too, before the list is grouped.
                    showToast(result?.message)
                    mCalendarListResult = result
                    initCalendarData()
                }
            })
        } catch (e: Exception) {
            // Only exceptions thrown while starting the request are caught here and printed.
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {
        closeActivity()
    }


    /**
     * 关闭界面
     *
     */
    private fun closeActivity() {
        // Finish comes before overridePendingTransition so the top-to-bottom exit animation is the
        // one applied to this close.
        finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom) //从上到下消失动画
    }

    companion object {
        val K_CALENDAR_LIST = "calendar_list"  //日历列表
        val K_CALENDAR_ID = "calendar_id"  //当前选中的日历
    }
}
