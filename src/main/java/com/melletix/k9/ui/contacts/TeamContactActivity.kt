/*
 * Lets the user pick team members from a department tree and a flat user list, then posts the
 * picks over RxBus. After the layout is set, a team-info request supplies the team id for the
 * address request, whose result fills both adapters. The search box re-filters both lists by
 * email, and every checkbox toggle or dialog removal rebuilds selectList with fillSelect. The
 * confirm button posts TeamContactEvent with that list and closes the screen. Both lists hold the
 * same bean objects as the data fields, so the checked flags are the shared state that filtering
 * keeps.
 */
package com.melletix.k9.ui.contacts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import com.chad.library.adapter.base.entity.node.BaseNode
import com.melletix.k9.activity.K9Activity
import com.melletix.k9.http.ApiClient
import com.melletix.k9.mail.store.http.TeamAddressResult
import com.melletix.k9.mail.store.http.TeamAddressResult.DepartmentBean
import com.melletix.k9.mail.store.http.TeamAddressResult.UserBean
import com.melletix.k9.ui.R
import com.melletix.k9.ui.adapter.ChooseTeamUserAdapter
import com.melletix.k9.ui.contacts.adapter.TeamContactFirstNode
import com.melletix.k9.ui.contacts.adapter.TeamContactNodeTreeAdapter
import com.melletix.k9.ui.contacts.adapter.TeamContactSecondNode
import com.melletix.k9.ui.dialog.ContactBottomSheetDialog
import com.melletix.k9.ui.dialog.DialogBean
import com.melletix.k9.ui.event.RefreshFillSelectEvent
import com.melletix.k9.ui.event.TeamContactEvent
import com.melletix.k9.ui.widget.CustomToolbar
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TeamContactActivity : K9Activity() {

    /**
     * Unfiltered departments from the address response; stays null until that response succeeds,
     * and both search and the selection rebuild read it.
     */
    private var mDepartmentList: List<TeamAddressResult.DepartmentBean>? = null
    private var mUserAdapter: ChooseTeamUserAdapter? = null
    /**
     * Tree adapter for the department view, replaced wholesale with setNewInstance on load and on
     * every search.
     */
    private val mNodeTreeAdapter = TeamContactNodeTreeAdapter()
    /**
     * Unfiltered flat user list; the user adapter may hold a filtered copy, but selection is
     * always rebuilt from this list.
     */
    private val mUserData = ArrayList<UserBean>()
    /**
     * Selected people rebuilt from scratch by fillSelect, so it only mirrors the checked flags and
     * is never edited directly.
     */
    private var selectList: ArrayList<DialogBean> = ArrayList()
    /**
     * Trimmed search text from the last edit.
     */
    private var keyWord = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_contact)
        initialize()
        setListeners()
    }

    private fun initialize() {
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = mNodeTreeAdapter
        findViewById<CustomToolbar>(R.id.custom_toolbar).setNavigationBackColor(Color.parseColor("#f6f7f8"))

        mUserAdapter = ChooseTeamUserAdapter(R.layout.item_choose_team_contact, mUserData)
        findViewById<RecyclerView>(R.id.rv_user_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_user_list).adapter = mUserAdapter
        mUserAdapter?.setOnItemClickListener { adapter, _, position ->
            // The adapter may show a filtered list, so toggle the item it actually displays
            val userBean = adapter.data[position] as UserBean
            userBean.checked = !userBean.checked
            mUserAdapter?.notifyDataSetChanged()
            fillSelect(RefreshFillSelectEvent())
        }

        findViewById<EditText>(R.id.et_search_view).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, startIndex: Int, offset: Int, afterIndex: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, startIndex: Int, offset: Int, afterIndex: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Both lists are rebuilt on each change; an empty keyword matches every email,
                // which restores the full lists.
                keyWord = findViewById<EditText>(R.id.et_search_view).text.toString().trim()
                mNodeTreeAdapter.setNewInstance(getEntity(searchDepartmentBean(keyWord)))
                mUserAdapter?.setNewInstance(searchUserBean(keyWord))
                mUserAdapter?.notifyDataSetChanged()
            }
        })

        findViewById<EditText>(R.id.et_search_view).setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(findViewById(R.id.et_search_view))
            }
            // Returning false lets the default editor action still run after the keyboard is
            // hidden.
            false
        }

        // Starts the two-step load; the lists stay empty until both requests succeed.
        getTeamInfo()
    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.ll_person_layout).setOnClickListener {
            // The dialog and the confirm action do nothing while nothing is selected.
            if (selectList.isNotEmpty()) {
                showContactBottomDialog()
            }
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (selectList.isNotEmpty()) {
                // The selection leaves this screen only through this bus event, not as an activity
                // result.
                RxBus.get().post(TeamContactEvent(selectList))
                finish()
            }
        }
    }

    private fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * Runs on a RefreshFillSelectEvent from the bus and is also called directly after local
     * toggles with a fresh event.
     */
    @Subscribe
    fun fillSelect(event: RefreshFillSelectEvent) {
        // Rebuilds the list: department users first, then flat users, adding one entry per checked
        // bean found.
        selectList.clear()
        for (departmentBean in mDepartmentList!!) {
            for (bean in departmentBean.userList) {
                if (bean.checked) {
                    selectList.add(DialogBean(bean.userName, bean.userEmail))
                }
            }
        }
        for (bean in mUserData) {
            if (bean.checked) {
                selectList.add(DialogBean(bean.userName, bean.userEmail))
            }
        }
        refreshConfirmLayout()
    }

    private fun refreshConfirmLayout() {
        // Shows the count, e.g. three checked beans give "已选择：3人".
        findViewById<TextView>(R.id.tv_select_person).text = "已选择：" + selectList.size + "人"
        // With no selection, the label and button use the grey styling and the unfold arrow hides;
        // otherwise they use the blue and white styling.
        if (selectList.isEmpty()) {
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
     * Builds a two-level tree, one first node per department holding one second node per user; a
     * department with two users gives one parent and two children.
     */
    private fun getEntity(departmentBeanList: List<TeamAddressResult.DepartmentBean>): List<BaseNode> {
        val firstNodeList: MutableList<BaseNode> = ArrayList()
        for (departmentBean in departmentBeanList) {
            val secondNodeList: MutableList<BaseNode> = ArrayList()
            for (bean in departmentBean.userList) {
                val node = TeamContactSecondNode(null, bean.userName)
                // Stamps the department name onto the shared bean, so the user bean carries it
                // wherever else it is shown.
                bean.departmentName = departmentBean.departmentName
                node.teamUserBean = bean
                secondNodeList.add(node)
            }
            firstNodeList.add(TeamContactFirstNode(secondNodeList, departmentBean.departmentName))
        }
        return firstNodeList
    }

    /**
     * Keeps only departments with at least one user whose email contains the keyword. The match is
     * case-sensitive.
     */
    private fun searchDepartmentBean(keyWord: String): ArrayList<TeamAddressResult.DepartmentBean> {
        val list = ArrayList<TeamAddressResult.DepartmentBean>()
        if (mDepartmentList == null) {
            return list
        }
        for (bean in mDepartmentList!!) {
            // Adds the original bean objects, so checking a user in the filtered tree updates the
            // unfiltered data too.
            val userList: MutableList<UserBean> = ArrayList()
            for (userBean in bean.userList) {
                if (userBean.userEmail.contains(keyWord)) {
                    userList.add(userBean)
                }
            }

            if (userList.size > 0) {
                // The department is an inner class, so a throwaway outer result object is needed
                // to create a new one.
                val departmentBean: DepartmentBean = TeamAddressResult().DepartmentBean()
                departmentBean.departmentName = bean.departmentName
                departmentBean.userList = userList
                list.add(departmentBean)
            }
        }
        return list
    }

    /**
     * Same case-sensitive email match as the department search, over the flat list. It returns the
     * same bean objects.
     */
    private fun searchUserBean(keyWord: String): ArrayList<UserBean> {
        val list = ArrayList<UserBean>()
        if (mUserData == null) {
            return list
        }

        for (userBean in mUserData) {
            if (userBean.userEmail.contains(keyWord)) {
                list.add(userBean)
            }
        }

        return list
    }

    /**
     * First request of the chain: only a successful response yields the team id needed by getData.
     */
    private fun getTeamInfo() {
        showProgress()
        disposables.add(
            ApiClient.apiService
                .teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    hideProgress()
                    // The progress indicator is hidden on both paths, but a failed or not-ok
                    // response just leaves the lists empty.
                    if (result.isOk) {
                        getData(result.`var`.teamId)
                    }
                }, { _ ->
                    hideProgress()
                })
        )
    }

    /**
     * Fetches the team's departments and users, sending the id both as an argument and as the
     * teamID map entry.
     */
    private fun getData(teamId: Int) {
        val map: MutableMap<String, Any> = HashMap()
        map["teamID"] = teamId
        disposables.add(ApiClient.apiService.address(teamId, map)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ result: TeamAddressResult ->
                if (result.isOk) {
                    // Stores the unfiltered departments before building the tree, so later
                    // searches and selection rebuilds can read them.
                    mDepartmentList = result.`var`.departmentList
                    mNodeTreeAdapter.setNewInstance(getEntity(result.`var`.departmentList))
                    // Appends to the existing list in place, so the user adapter, created over
                    // this list, sees the new items after the notify.
                    mUserData.addAll(result.`var`.userList)
                    mUserAdapter?.notifyDataSetChanged()
                }
            }, { _ -> Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show() }))
    }

    /**
     * Opens a sheet listing the current selection, where entries can be removed.
     */
    private fun showContactBottomDialog() {
        val dialog = ContactBottomSheetDialog(this)
        dialog.setData(selectList)
        dialog.setOnConfirmListener(object : ContactBottomSheetDialog.OnConfirmListener {
            override fun onConfirm(list: ArrayList<DialogBean>) {
                // For each entry returned by the dialog, any bean whose email equals that entry's
                // title is unchecked in both sources.
                for(bean in list) {
                    for (departmentBean in mDepartmentList!!) {
                        for (userBean in departmentBean.userList) {
                            if (userBean.userEmail == bean.title) {
                                userBean.checked = false
                            }
                        }
                    }

                    for (userBean in mUserData) {
                        if (userBean.userEmail == bean.title) {
                            userBean.checked = false
                        }
                    }
                }
                // Refreshes both views and then rebuilds the selection from the updated flags, so
                // the count and button match.
                mNodeTreeAdapter.notifyDataSetChanged()
                mUserAdapter?.notifyDataSetChanged()
                fillSelect(RefreshFillSelectEvent())
            }
        })
        dialog.show()
    }

    companion object {
        @JvmStatic
        fun launch(context: Activity) {
            val intent = Intent(context, TeamContactActivity::class.java)
            context.startActivity(intent)
        }
    }
}
