/*
 * Shows a team's contacts as a department tree and a flat user list, lets the user check people in
 * either list, and returns the checked people over RxBus. Loading is two-step: getTeamInfo fetches
 * the team id, then getData fetches the address book, stores the departments and fills both
 * adapters. Checked state lives on the shared UserBean objects. fillSelect rebuilds selectList
 * from them after each toggle, and refreshConfirmLayout mirrors the count in the bottom bar.
 * Search rebuilds both lists from filtered views of the same beans, so checks survive filtering.
 */
package com.tortatix.module.user.contact

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.event.RefreshFillSelectEvent
import com.tortatix.lib.base.event.TeamContactEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.mail.DialogBean
import com.tortatix.lib.base.model.team.TeamInfoResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.model.user.TeamAddressResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.ChooseTeamUserAdapter
import com.tortatix.module.user.contact.adapter.TeamContactFirstNode
import com.tortatix.module.user.contact.adapter.TeamContactNodeTreeAdapter
import com.tortatix.module.user.contact.adapter.TeamContactSecondNode

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.JvmStatic

class TeamContactActivity : BaseActivity() {
    /**
     * Two-level tree adapter: department nodes whose children wrap individual UserBean objects.
     */
    private val mNodeTreeAdapter = TeamContactNodeTreeAdapter()
    private var mUserAdapter: ChooseTeamUserAdapter? = null

    /**
     * Backs the flat user list and is the source that search filters. It only grows, because
     * getData appends to it with addAll.
     */
    private val mUserData = ArrayList<TeamAddressResult.UserBean>()

    /**
     * Rebuilt from scratch by fillSelect. It is the payload posted by the confirm button and the
     * data shown in the bottom dialog.
     */
    private var selectList = java.util.ArrayList<DialogBean>()

    /**
     * Null until getData succeeds. The search and selection code walks it to find checked users.
     */
    private var mDepartmentList: List<TeamAddressResult.DepartmentBean>? = null
    private var keyWord = ""

    private var mUid: String = ""
    private var mAccount: Account? = null

    override fun initData(savedInstanceState: Bundle?) {
        // The uid extra is optional. When it is absent or empty, mAccount stays null and
        // getCurrentAccount falls back to the default account.
        if (intent != null && intent.hasExtra("uid") && !TextUtils.isEmpty(
                intent.getStringExtra("uid")
            )
        ) {
            mUid = intent.getStringExtra("uid") ?: ""
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        // initialize starts the network load, so the lists and listeners are wired before any
        // result can arrive.
        initialize()
        setListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_team_contact;
    }

    private fun getCurrentAccount(): Account?{
        // Resolves lazily and caches the result, so both requests use the same account.
        if(mAccount == null){
            mAccount = AccountStore.getDefaultAccount();
        }
        return mAccount
    }

    companion object {
        @JvmStatic
        fun launch(context: Activity) {
            // Passes no uid extra, so screens opened this way always use the default account.
            context.startActivity(Intent(context, TeamContactActivity::class.java))
        }
    }


    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        // The same local is reused for the title-bar background color further down.
        var colors = ChangeSkinManager.getInstance().currentSkinThemeBlackColor


        findViewById<CustomToolbar>(R.id.custom_toolbar).apply {
            setTitleColor(colors)
            setLeftImageColor(colors)
        }

        colors = ChangeSkinManager.getInstance().currentTitleBarBackgroundColor


        findViewById<CustomToolbar>(R.id.custom_toolbar).apply {
            setRootDrawable(colors)
        }
    }


    override fun initView() {
        // Confirm starts disabled. refreshConfirmLayout enables it once at least one person is
        // checked.
        findViewById<TextView>(R.id.tv_confirm).isEnabled = false
    }


    private fun initialize() {
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = mNodeTreeAdapter

        findViewById<CustomToolbar>(R.id.custom_toolbar).setNavigationBackColor(
            Color.parseColor(
                "#f6f7f8"
            )
        )

        mUserAdapter = ChooseTeamUserAdapter(R.layout.user_item_choose_team_contact, mUserData)
        findViewById<RecyclerView>(R.id.rv_user_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_user_list).adapter = mUserAdapter
        // Tapping a row flips its checked flag and then recomputes the whole selection.
        mUserAdapter?.setOnItemClickListener { adapter, view, i ->
            // The shown list may be a search result, so toggle the item the adapter holds
            mUserAdapter?.data?.get(i)?.let {
                it.checked = !it.checked
                mUserAdapter?.notifyDataSetChanged()
            }
            // Called directly rather than through RxBus, so the bottom bar updates at once.
            fillSelect(RefreshFillSelectEvent())
        }
        findViewById<EditText>(R.id.et_search_view).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // An empty keyword matches every email, because contains("") is true, so clearing
                // the field restores the full lists. Matching is case-sensitive.
                keyWord = findViewById<EditText>(R.id.et_search_view).text.toString().trim()
                // The tree is rebuilt from filtered department copies, which reference the same
                // user beans.
                mNodeTreeAdapter.setNewInstance(getEntity(searchDepartmentBean(keyWord)))
                // This replaces the adapter's list with the filtered result. The item click
                // handler therefore reads adapter data rather than mUserData.
                mUserAdapter?.setNewInstance(searchUserBean(keyWord))
                mUserAdapter?.notifyDataSetChanged()
            }

        })

        findViewById<EditText>(R.id.et_search_view).setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(findViewById<EditText>(R.id.et_search_view))
            }
            // Returning false lets the default editor action handling still run after the keyboard
            // is hidden.
            false
        }

        getTeamInfo()
    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.ll_person_layout).setOnClickListener {
            // With nothing selected, tapping the summary bar does nothing.
            if (selectList.isNotEmpty()) {
                showContactBottomDialog()
            }
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (selectList.isNotEmpty()) {
                // Posts the live selectList instance. The activity finishes right after.
                RxBus.get().post(TeamContactEvent(selectList))
                finish()
            }

        }
    }

    private fun hideKeyboard(v: View) {
        val imm: InputMethodManager = v.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    @Subscribe
    fun fillSelect(event: RefreshFillSelectEvent) {
        selectList.clear()
        for (department in mDepartmentList!!) {
            for (user in department.userList) {
                if (user.checked) {
                    selectList.add(DialogBean(user.userName, user.userEmail))
                }
            }
        }

        for (user in mUserData) {
            if (user.checked) {
                selectList.add(DialogBean(user.userName, user.userEmail))
            }
        }

        refreshConfirmLayout()
    }


    private fun refreshConfirmLayout() {
        // The label shows the current count, for example 3 after three users are checked.
        findViewById<TextView>(R.id.tv_select_person).text = "已选择：${selectList.size}人"

        if (selectList.isEmpty()) {
            // Empty selection: grey label, fold arrow hidden, confirm disabled.
            findViewById<TextView>(R.id.tv_select_person).setTextColor(resources.getColor(R.color.contact_search_text))
            findViewById<ImageView>(R.id.iv_contact_unfold).visibility = View.GONE
            findViewById<TextView>(R.id.tv_confirm).isEnabled = false
        }
        else {
            // Non-empty selection: the label and arrow use the skin's main color.
            val colors = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            findViewById<TextView>(R.id.tv_select_person).setTextColor(colors)
            findViewById<ImageView>(R.id.iv_contact_unfold).visibility = View.VISIBLE
            ChangeSkinManager.getInstance().changeImageColor(colors, findViewById<ImageView>(R.id.iv_contact_unfold))
            findViewById<TextView>(R.id.tv_confirm).isEnabled = true

        }
    }


    /**
     * Wraps each department as a first-level node holding one second-level node per user. As a
     * side effect, it writes the department name onto each UserBean.
     */
    private fun getEntity(departmentBeanList: List<TeamAddressResult.DepartmentBean>): MutableList<BaseNode> {
        val list: MutableList<BaseNode> = ArrayList()
        for (departmentBean in departmentBeanList) {
            val children: MutableList<BaseNode> = ArrayList()
            for (userBean in departmentBean.userList) {
                val secondNode = TeamContactSecondNode(null, userBean.userName)
                userBean.departmentName = departmentBean.departmentName
                secondNode.teamUserBean = userBean
                children.add(secondNode)
            }
            val firstNode = TeamContactFirstNode(children, departmentBean.departmentName)
            list.add(firstNode)
        }
        return list
    }

    /**
     * Returns new DepartmentBean shells that hold only the users whose email contains the keyword,
     * and drops departments with no match. For example, the keyword "ab" over a department with
     * "ab@x" and "cd@x" yields one department listing only "ab@x".
     */
    private fun searchDepartmentBean(keyWord: String): ArrayList<TeamAddressResult.DepartmentBean> {
        val departmentList = ArrayList<TeamAddressResult.DepartmentBean>()
        if (mDepartmentList == null) {
            return departmentList
        }
        for (department in mDepartmentList!!) {
            val userList = ArrayList<TeamAddressResult.UserBean>()
            for (user in department.userList) {
                if (user.userEmail.contains(keyWord)) {
                    userList.add(user)
                }
            }
            // Departments left without any matching user are dropped, so empty groups don't appear
            // in the tree.
            if (userList.size > 0) {
                // DepartmentBean is an inner class, so it is created through a TeamAddressResult
                // instance.
                val teamAddressResult: TeamAddressResult.DepartmentBean = TeamAddressResult().DepartmentBean()
                teamAddressResult.departmentName = department.departmentName
                teamAddressResult.userList = userList
                departmentList.add(teamAddressResult)
            }
        }

        return departmentList
    }

    /**
     * Returns a new list holding the same UserBean objects, so toggling a filtered row changes the
     * bean in mUserData.
     */
    private fun searchUserBean(keyWord: String): ArrayList<TeamAddressResult.UserBean> {
        val userList = ArrayList<TeamAddressResult.UserBean>()
        for (user in mUserData) {
            if (user.userEmail.contains(keyWord)) {
                userList.add(user)
            }
        }
        return userList
    }


    private fun getTeamInfo() {
        // The request runs on the io scheduler and is delivered on the main thread. The
        // subscription is kept in mCompositeSubscription.
        mCompositeSubscription.add(
            ApiClient.createApiService(getCurrentAccount()).teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<TeamInfoResult>() {
                    override fun onSuccess(t: TeamInfoResult?) {
                        if (t?.isOk == true) {
                            // The second request starts only when team info reports ok. Otherwise
                            // both lists stay empty.
                            getData(t.`var`.teamId)
                        }
                    }

                    // Failures are ignored here, and no message is shown.
                    override fun onFailure(e: CustomException?) {
                    }

                })
        )
    }


    private fun getData(teamId: Int) {

        val map = HashMap<String, Any?>()
        // The team id is sent both as a path argument and in the request map under "teamID".
        map["teamID"] = teamId

        mCompositeSubscription.add(
            ApiClient.createApiService(getCurrentAccount()).address(teamId, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<TeamAddressResult>() {
                    override fun onSuccess(t: TeamAddressResult?) {
                        if (t?.isOk == true) {
                            // Stored first so that search and fillSelect can read the departments.
                            mDepartmentList = t.`var`.departmentList
                            mNodeTreeAdapter.setNewInstance(getEntity(t.`var`.departmentList))
                            // Appends to mUserData instead of replacing it. The user adapter holds
                            // this same list until the first search swaps it out.
                            mUserData.addAll(t.`var`.userList)
                            mUserAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(e: CustomException?) {

                    }

                })

        )

    }


    private fun showContactBottomDialog() {
        // The dialog is given the current selectList.
        val dialog = ContactBottomSheetDialog(this)
        dialog.setData(selectList)
        // The listener receives the entries to remove. Each entry's title is matched against
        // userEmail in both the tree beans and the flat beans, and every match is unchecked.
        dialog.setOnConfirmListener {
            for (user in it) {
                for (department in mDepartmentList!!) {
                    for (teamUser in department.userList) {
                        if (teamUser.userEmail == user.title)
                            teamUser.checked = false
                    }
                }
                for (teamUser in mUserData) {
                    if (teamUser.userEmail == user.title)
                        teamUser.checked = false
                }
            }

            // Both adapters are refreshed because the unchecked beans may appear in either list.
            mNodeTreeAdapter.notifyDataSetChanged()
            mUserAdapter?.notifyDataSetChanged()

            // Recomputes selectList and the bottom bar from the updated checked flags.
            fillSelect(RefreshFillSelectEvent())
        }

        dialog.show()
    }


}
