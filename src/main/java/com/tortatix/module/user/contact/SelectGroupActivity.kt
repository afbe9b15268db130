/*
 * Lets the user pick groups from two flex-wrapped lists. The lower list, rv_group_list, holds
 * every group fetched through GroupPresenter. The upper list, rv_list, holds the chosen groups,
 * starting from the list passed in under KEY_GROUP_LIST. Tapping a lower group toggles its
 * selectType and adds or removes the same-named upper entry; tapping an upper group or the
 * adapter's delete callback marks it with selectType 2, and deleting removes it and clears the
 * lower match. The two lists are linked by name, not object identity; confirming sends all groups
 * through updateGroups and returns the server's beans for the chosen names.
 */
package com.tortatix.module.user.contact

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.popwindow.EasyPopup
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.AllGroupAdapter
import com.tortatix.module.user.contact.adapter.SelectGroupAdapter
import com.tortatix.module.user.contact.listener.OnCreateGroupListener
import com.tortatix.module.user.contact.listener.OnDeleteGroupListener
import com.tortatix.module.user.presenter.GroupPresenter
import java.io.Serializable

class SelectGroupActivity : BaseActivity() {
    private lateinit var groupPresenter: GroupPresenter
    /**
     * Working copy of haveGroupList that is handed to the upper adapter on each successful reload.
     */
    private var groupList: MutableList<GroupResult.GroupDataBean> = mutableListOf()
    private lateinit var groupListAdapter: SelectGroupAdapter
    /**
     * Index into groupListAdapter.groupList of the entry marked for deletion; every delete path
     * removes whatever sits at this index, so it must be set before a removal.
     */
    private var currentDeletePosition = 0
    /**
     * Chosen groups: seeded from the intent, rebuilt from the upper list on confirm, and copied
     * into the upper list on every reload.
     */
    var haveGroupList: MutableList<GroupResult.GroupDataBean> = mutableListOf()
    /**
     * Groups from the last successful fetch, each reset to selectType 0 before those whose names
     * appear in the upper list are set to 1.
     */
    private lateinit var allGroupList: MutableList<GroupResult.GroupDataBean>;
    private lateinit var allGroupListAdapter: AllGroupAdapter;

    companion object {
        const val KEY_GROUP_LIST = "group_list"
    }

    /**
     * Refetches all groups on every resume, so both lists are rebuilt each time the page returns
     * to the front.
     */
    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        getAllGroups()
    }

    override fun getLayoutId(): Int {
        return R.layout.user_activity_contact_select_group
    }

    override fun initData(savedInstanceState: Bundle?) {
        groupPresenter = GroupPresenter(mCompositeSubscription)
        // The extra is required: if it is absent, the cast of null to a non-null List throws.
        // Every passed group then starts with selectType 0 and not flagged as newly created.
        haveGroupList =
            (intent.getSerializableExtra(KEY_GROUP_LIST) as List<GroupResult.GroupDataBean>).toMutableList()
        for (bean in haveGroupList) {
            bean.selectType = 0
            bean.isNewCreateGroup = false
        }
    }

    override fun initView() {
        // The adapters are created here but attached to their RecyclerViews only after
        // getAllGroups succeeds.
        groupListAdapter = SelectGroupAdapter(mContext)
        val layoutManager = FlexboxLayoutManager(this).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            alignItems = AlignItems.STRETCH
            justifyContent = JustifyContent.FLEX_START
        }
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = layoutManager

        groupList = mutableListOf()
        allGroupList = mutableListOf()
        allGroupListAdapter = AllGroupAdapter(mContext)
        val layoutManager2 = FlexboxLayoutManager(this).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            alignItems = AlignItems.STRETCH
            justifyContent = JustifyContent.FLEX_START
        }
        findViewById<RecyclerView>(R.id.rv_group_list).layoutManager = layoutManager2

        initListern()
    }

    private fun initListern() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            updateGroup()
        }
        val easyPopup =
            EasyPopup.create().setContentView(this, R.layout.user_pop_select_group)
                .setFocusAndOutsideEnable(true).setOnDismissListener {
                    showToast("pop隐藏了")
                }
                .setOnViewListener { view, popup ->
                    view.findViewById<LinearLayout>(R.id.ll_delete).setOnClickListener {
                        // Same removal as the delete listener below. The lower match is reset
                        // first because filterSelectGroupState reads the name at
                        // currentDeletePosition before that entry is removed.
                        filterSelectGroupState()
                        allGroupListAdapter.notifyDataSetChanged()
                        groupListAdapter.groupList.removeAt(currentDeletePosition)
                        groupListAdapter.notifyDataSetChanged()
                        popup.dismiss()
                    }

                }.apply()
        findViewById<TextView>(R.id.tvBackLeft).setOnClickListener {
            closePage()
        }

        // Toggle a group between selectable (0) and selected (1)
        allGroupListAdapter.setOnItemClickListener { _, position, item ->
            if (1 == item.selectType) {
                item.selectType = 0
            } else if (item.selectType == 0) {
                item.selectType = 1
            }
            allGroupListAdapter.notifyItemChanged(position)
            filterGroup(item)
        }
        // Mark the clicked group for deletion (2) and the other groups as selected (1)
        groupListAdapter.setOnItemClickListener { _, position, item ->
            for ((i, itemData) in groupListAdapter.groupList.withIndex()) {
                // Only itemType 0 entries are treated as groups here; any other entry keeps its
                // state.
                if (itemData.itemType == 0 && position != i) {
                    itemData.selectType = 1
                    groupListAdapter.notifyItemChanged(i)
                }
            }
            item.selectType = 2
            currentDeletePosition = position
            groupListAdapter.notifyItemChanged(position)
        }

        groupListAdapter.setOnDeleteListener { _, _, _ ->
            filterSelectGroupState()
            allGroupListAdapter.notifyDataSetChanged()
            groupListAdapter.groupList.removeAt(currentDeletePosition)
            groupListAdapter.notifyDataSetChanged()
        }

        groupListAdapter.setOnCreateGroupClickListener(object :
            OnCreateGroupListener<GroupResult.GroupDataBean> {
            override fun onCreateGroup(item: GroupResult.GroupDataBean, view: EditText) {
                // Names are checked against both lists. An empty or null name never counts as a
                // duplicate, so such an item passes the check.
                var isGroupExists = false
                for (bean in groupListAdapter.groupList) {
                    if (!TextUtils.isEmpty(item.name) && item.name == bean.name) {
                        isGroupExists = true;
                        break
                    }
                }
                for (bean in allGroupListAdapter.groupList) {
                    if (!TextUtils.isEmpty(item.name) && item.name == bean.name) {
                        isGroupExists = true;
                        break
                    }
                }
                if (isGroupExists) {
                    showToast("分组已存在")
                    return
                }

                // On success the input is cleared and the item goes in at size - 1, before the
                // current last entry; for example, [A, B, X] becomes [A, B, C, X].
                view.setText("")
                groupListAdapter.groupList.add(groupListAdapter.groupList.size - 1, item)
                groupListAdapter.notifyDataSetChanged()
            }
        })
        groupListAdapter.setOnDeleteClickListener( object :
            OnDeleteGroupListener {
            override fun onDeleteGroup() {
                dealDeleteKey()
            }
        })
    }

    private fun updateGroup() {
        // Only itemType 0 entries of the upper list count as chosen groups.
        haveGroupList.clear()
        for (item in groupListAdapter.groupList) {
            if (item.itemType == 0) {
                haveGroupList.add(item)
            }
        }
        showLoading()
        // The request carries a copy of every fetched group plus the chosen groups flagged
        // isNewCreateGroup.
        val newGroupList = allGroupListAdapter.groupList.toMutableList()
        for (item in haveGroupList) {
            if (item.isNewCreateGroup) {
                newGroupList.add(item)
            }
        }
        groupPresenter.updateGroups(false, newGroupList,
            object : OnNetResultListener<GroupResult> {
                override fun onSuccess(result: GroupResult?) {
                    hideLoading()
                    // The result keeps haveGroupList's order and swaps each chosen name for the
                    // server's bean. For example, chosen [B, New] against a reply of [A, B, New]
                    // gives [B, New]. A name with no match is dropped, and a name with several
                    // matches adds each one.
                    var dataList = mutableListOf<GroupResult.GroupDataBean>()
                    if (result != null && result.isOk && result.`var` != null) {
                        for (item in haveGroupList) {
                            for (resultBean in result.`var`) {
                                if (item.name == resultBean.name)
                                    dataList.add(resultBean)
                            }
                        }
                    } else {
                        // A reply that is not ok leaves the page open without a message; loading
                        // has already been hidden.
                        return
                    }
                    var intent = Intent()
                    intent.putExtra("select_group_list", dataList as Serializable)
                    intent.putExtra("input_value", "")
                    setResult(RESULT_OK, intent)
                    closePage()
                }

                override fun onFailure(exception: CustomException?) {
                    hideLoading()
                    showToast(exception?.msg)
                }
            }
        )
    }

    /**
     * Works in two steps on the entry at size - 2, just before the last entry. The first call
     * marks that entry with selectType 2 and sets the other groups to 1; the next call removes it.
     * With [A, B, X], the first call marks B, and the second removes B and clears B's selection in
     * the lower list. A list of one entry or fewer is left alone.
     */
    private fun dealDeleteKey() {
        if (groupListAdapter.groupList.size > 1) {
            if (groupListAdapter.groupList[groupListAdapter.groupList.size - 2].selectType == 2) {
                currentDeletePosition = groupListAdapter.groupList.size - 2
                filterSelectGroupState()
                allGroupListAdapter.notifyDataSetChanged()
                groupListAdapter.groupList.removeAt(currentDeletePosition)
                groupListAdapter.notifyDataSetChanged()
            } else {
                currentDeletePosition = groupListAdapter.groupList.size - 2
                for ((i, itemData) in groupListAdapter.groupList.withIndex()) {
                    if (itemData.itemType == 0 && currentDeletePosition != i) {
                        itemData.selectType = 1
                        groupListAdapter.notifyItemChanged(i)
                    }
                }
                groupListAdapter.groupList[groupListAdapter.groupList.size - 2].selectType = 2
                groupListAdapter.notifyItemChanged(groupListAdapter.groupList.size - 2)
            }
        }
    }

    /**
     * Ends the activity with a custom close animation, so any result must be set before this call.
     */
    private fun closePage() {
        finish()
        overridePendingTransition(
            R.anim.anim_silent,
            R.anim.from_top_to_bottom
        ); //设置 页面关闭动画
    }

    /**
     * Needs groupPresenter from initData and both adapters from initView.
     */
    private fun getAllGroups() {
        groupPresenter.getAllGroups(object : OnNetResultListener<GroupResult> {
            override fun onSuccess(t: GroupResult?) {
                hideLoading()
                // A failed reply leaves both lists as they were.
                if (t != null && t.isOk && t.`var` != null) {
                    // Order matters: the upper list is refilled first because filterSelectGroup
                    // reads groupListAdapter.groupList. That lets it mark the matching fetched
                    // groups as 1 after all of them are reset to 0.
                    filterSeleteData()
                    allGroupList.clear()
                    allGroupList.addAll(t.`var`)
                    for (item in allGroupList) {
                        item.selectType = 0
                        item.isNewCreateGroup = false
                    }
                    filterSelectGroup()
                    allGroupListAdapter.addGroupList(allGroupList)
                    findViewById<RecyclerView>(R.id.rv_group_list).adapter = allGroupListAdapter
                }
            }

            override fun onFailure(exception: CustomException?) {
                showToast(exception?.msg)
                hideLoading()
            }

        })
    }

    private fun filterSeleteData() {
        groupList.clear()
        groupList.addAll(haveGroupList)
        groupListAdapter.addGroupList(groupList)
        findViewById<RecyclerView>(R.id.rv_list).adapter = groupListAdapter
    }

    /**
     * Compares every upper entry with every lower group by name, so duplicate names in the lower
     * list are all marked.
     */
    private fun filterSelectGroup() {
        for (itemChatGroup in groupListAdapter.groupList) {
            for (allGroup in allGroupList) {
                if (allGroup.name == itemChatGroup.name) {
                    allGroup.selectType = 1
                }
            }
        }
    }

    /**
     * Toggles the upper entry that matches the group's name: the first match is removed and the
     * loop stops. With no match, the group is set to 1 and inserted before the last entry. The
     * whole list is redrawn because positions shift.
     */
    private fun filterGroup(group: GroupResult.GroupDataBean?) {
        var isFind = false
        var iterator = groupListAdapter.groupList.iterator()
        while(iterator.hasNext()) {
            val item = iterator.next()
            if (group?.name == item.name) {
                iterator.remove()
                isFind = true
                break
            }
        }
        if (!isFind) {
            group?.selectType = 1
            groupListAdapter.groupList.add(groupListAdapter.groupList.size - 1, group!!)
        }
        groupListAdapter.notifyDataSetChanged()
    }

    /**
     * Resets to 0 the first lower group whose name equals the upper entry at
     * currentDeletePosition, so it must run before that entry is removed.
     */
    private fun filterSelectGroupState() {
        for (item in allGroupListAdapter.groupList) {
            if (item.name == groupListAdapter.groupList.get(currentDeletePosition).name) {
                item.selectType = 0
                break
            }
        }
    }
}
