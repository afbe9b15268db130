/*
 * Shows the user's contact groups as a two-level tree in which each group node holds the contacts
 * whose group list includes that group's id. On each onResume, and whenever refreshContact
 * receives a RefreshContactEvent, the groups are loaded first. Contacts are fetched only after a
 * non-empty group result, so getEntity runs with both groupsData and contactData set. The list's
 * header row and the create-group text both copy the groups with rev above zero into
 * mCloneGroupList and route to the create-group screen. Skin colours are reapplied on every
 * resume, after the load has started.
 */
package com.tortatix.module.user.contact

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.event.RefreshContactEvent
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.lib.base.model.user.SearchContactResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomItemDecoration
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.FirstNode
import com.tortatix.module.user.contact.adapter.NodeTreeAdapter
import com.tortatix.module.user.contact.adapter.SecondNode
import com.tortatix.module.user.presenter.GroupPresenter
import java.io.Serializable

/**
 * 群组管理
 */
class GroupActivity : BaseActivity() {
    private val adapter = NodeTreeAdapter()
    private lateinit var groupPresenter: GroupPresenter
    /**
     * Set only by an ok, non-empty group response. A later empty or failed response leaves the
     * previous groups here, so the create-group handlers still copy them.
     */
    private var groupsData: List<GroupResult.GroupDataBean>? = null
    /**
     * Contacts from the second request, which getEntity reads to fill each group's children.
     */
    private var contactData: List<ContactBean>? = null
    private var addGroupHeaderView: View? = null
    private lateinit var mIvAdd: ImageView
    private lateinit var mLlGroupHeader: LinearLayout

    /**
     * A single reused list that is cleared and refilled on every create-group click, so each
     * navigation is handed the same list instance.
     */
    private val mCloneGroupList = mutableListOf<GroupResult.GroupDataBean>()

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            val intent = Intent(context, GroupActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        init()
        setListeners()
    }

    override fun getLayoutId(): Int = R.layout.user_activity_group_contacts

    override fun initView() {
    }

    private fun setListeners() {
        findViewById<LinearLayout>(R.id.ll_search_layout).setOnClickListener {
            ContactSearchActivity.launch(this)
        }

        findViewById<TextView>(R.id.tv_manager).setOnClickListener {
            ARouter.getInstance().build("/user/groupManagerActivity").navigation(this)
        }

        findViewById<TextView>(R.id.tv_create_group).setOnClickListener {
            // Only groups with rev above zero are offered. The reserved flag is reset on the
            // shared bean itself, so it is also cleared inside groupsData. Example: groups with
            // rev 0, 2 and 5 give a two-item list.
            mCloneGroupList.clear()
            for (item in groupsData.orEmpty()) {
                if (item.rev > 0) {
                    item.reserved = false
                    mCloneGroupList.add(item)
                }
            }
            // The group list, position 0 and operate 1 are passed under CreateGroupActivity's
            // keys, and the new screen slides up from the bottom.
            ARouter.getInstance().build("/user/createGroupActivity")
                .withSerializable(CreateGroupActivity.K_GROUP_LIST, mCloneGroupList as Serializable)
                .withInt(CreateGroupActivity.K_GROUP_POSITION, 0)
                .withInt(CreateGroupActivity.K_GROUP_OPERATE, 1)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(this)
        }
    }

    /**
     * Makes the field focusable by touch, gives it focus, and asks the window to show the soft
     * keyboard and resize the layout to fit.
     */
    override fun showKeyBoard(activity: Activity, editText: EditText) {
        editText.isFocusable = true // 设置输入框可聚集
        editText.isFocusableInTouchMode = true // 设置触摸聚焦
        editText.requestFocus()
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    private fun init() {
        groupPresenter = GroupPresenter(mCompositeSubscription)

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(CustomItemDecoration(this, RecyclerView.VERTICAL))
        // The header is inflated without a parent and added to the adapter as its header, so it
        // scrolls with the list.
        addGroupHeaderView =
            layoutInflater.inflate(R.layout.user_group_add_header, null)
        mIvAdd = addGroupHeaderView!!.findViewById(R.id.iv_add)
        mLlGroupHeader = addGroupHeaderView!!.findViewById(R.id.ll_group_header)
        adapter.addHeaderView(addGroupHeaderView!!)
        // The group header stays hidden until showGroupList(true) runs after the contacts load.
        mLlGroupHeader.visibility = View.GONE
        addGroupHeaderView!!.setOnClickListener {
            mCloneGroupList.clear()
            // This is the same selection as the create-group text handler: groups with rev above
            // zero, with reserved reset to false.
            for (item in groupsData!!) {
                if (item.rev > 0) {
                    item.reserved = false
                    mCloneGroupList.add(item)
                }
            }

            ARouter.getInstance().build("/user/createGroupActivity")
                .withSerializable(CreateGroupActivity.K_GROUP_LIST, mCloneGroupList as Serializable)
                .withInt(CreateGroupActivity.K_GROUP_POSITION, 0)
                .withInt(CreateGroupActivity.K_GROUP_OPERATE, 1)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(this);
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading is hidden on every path that ends the chained load: an empty group result,
        // either failure, or the contact response.
        showLoading()
        getAllGroups()
        changeSkin()
    }

    private fun changeSkin() {
        ChangeSkinManager.getInstance().setStatusColors(this)
        ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor().let {
            findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(it)
            findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(
                it
            )
        }
        ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor().let {
            findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(it)
        }
        ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor().let {
            // Tints the header's add icon, bound in init, with the theme's main colour.
            ChangeSkinManager.getInstance().changeImageColor(it, mIvAdd)
        }
    }

    /**
     * Builds one FirstNode per group, in response order. Its children are SecondNodes for every
     * contact whose groups contains that group id. A contact with null groups is skipped, a
     * contact in two groups appears under both, and a group without contacts gets an empty child
     * list. Example: groups A (id 1) and B (id 2) plus a contact with groups [1, 2] yield two
     * nodes, each holding that contact.
     */
    private fun getEntity(): List<BaseNode> {
        val entity = arrayListOf<BaseNode>()
        groupsData!!.forEach { data ->
            val children = arrayListOf<BaseNode>()
            contactData!!.forEach { contactBean ->
                if (contactBean.groups?.contains(data.id) == true) {
                    val second = SecondNode(null, contactBean.name)
                    second.contactBean = contactBean
                    children.add(second)
                }
            }
            entity.add(FirstNode(children, data.name))
        }
        return entity

    }

    /**
     * Returns true at the first group whose name exactly equals groupName, and false when no
     * groups are loaded.
     */
    private fun hasRepeatGroup(groupName: String): Boolean {
        if (groupsData.isNullOrEmpty())
            return false
        groupsData?.forEach { bean ->
            if (bean?.name == groupName) {
                return true
            }
        }
        return false
    }

    private fun getAllGroups() {
        groupPresenter.getAllGroups(object : OnNetResultListener<GroupResult> {
            override fun onSuccess(response: GroupResult?) {
                // Contacts are requested only when at least one group came back. A null, not-ok or
                // empty result shows the empty layout and ends loading here.
                if (response != null && response.isOk() && null != response.`var` && response.`var`.size > 0) {
                    groupsData = response.`var`
                    getContactsData()
                } else {
                    showGroupList(false)
                    hideLoading()
                }
            }

            override fun onFailure(e: CustomException?) {
                showToast(e?.msg)
                hideLoading()
            }
        })
    }

    private fun getContactsData() {
        groupPresenter.getContactsData(object : OnNetResultListener<SearchContactResult> {
            override fun onSuccess(response: SearchContactResult?) {
                // Loading is hidden before the result is checked. A null or not-ok response leaves
                // the list and the empty layout as they were.
                hideLoading()
                if (response != null && response.isOk() && response.`var` != null) {
                    showGroupList(true)
                    contactData = response.`var`
                    // setList replaces the whole tree with nodes built from the two loaded lists.
                    adapter.setList(getEntity())
                }
            }

            override fun onFailure(e: CustomException?) {
                showToast(e?.msg)
                hideLoading()
            }
        })
    }

    /**
     * Switches between the list with its header row and the empty layout, so only one of the two
     * is visible.
     */
    private fun showGroupList(isShow: Boolean) {
        if (isShow) {
            mLlGroupHeader.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_empty_root).visibility = View.GONE
        } else {
            mLlGroupHeader.visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_empty_root).visibility = View.VISIBLE
        }
    }

    @Subscribe
    fun refreshContact(event: RefreshContactEvent) {
        // Reloads groups and then contacts without calling showLoading, unlike onResume.
        getAllGroups()
    }
}
