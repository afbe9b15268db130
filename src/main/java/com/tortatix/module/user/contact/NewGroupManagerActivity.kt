/*
 * Lets the user edit the list of contact groups on screen, then send the whole list to the server
 * in one call. Each time the screen resumes, groups are loaded through the presenter, filtered and
 * shown. After that the contacts are loaded, and they decide whether deleting a group asks for
 * confirmation first. Adding and deleting groups only change mGroupList. The complete button
 * checks that every name is non-empty and at most 20 characters, then sends the list and finishes
 * on success.
 */
package com.tortatix.module.user.contact

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.tortatix.lib.base.dialog.CreateGroupDialog
import com.tortatix.lib.base.dialog.DeleteGroupDialog
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.lib.base.model.user.SearchContactResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.SizeUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.NewGroupListAdapter
import com.tortatix.module.user.presenter.GroupPresenter
import kotlinx.android.synthetic.main.user_new_group_manager_layout.*

/**
 * 分组管理
 */

class NewGroupManagerActivity : BaseActivity() {


    private lateinit var groupPresenter: GroupPresenter

    private lateinit var mAdapter: NewGroupListAdapter
    // The adapter is built on this same list instance, so every change must be followed by
    // notifyDataSetChanged, and the field must not be pointed at a new list.
    private var mGroupList: MutableList<GroupResult.GroupDataBean> = mutableListOf()
    // Stays empty until the groups load successfully. While it is empty, hasContact returns false,
    // so deletion skips the confirmation dialog.
    private val mContactList: MutableList<ContactBean> = mutableListOf()


    override fun getLayoutId(): Int {
        return R.layout.user_new_group_manager_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The presenter is created here and must exist before onResume calls getAllGroups.
        groupPresenter = GroupPresenter(mCompositeSubscription)
    }

    override fun initView() {

        // Draws a 1dp divider in this fixed color between rows.
        val decoration = SimpleDividerItemDecoration(mContext, Color.parseColor("#f6f7f8"), SizeUtil.dip2px(mContext, 1f))
        decoration.setLastFullPadding(true)
        slide_view.addItemDecoration(decoration)

        mAdapter = NewGroupListAdapter(mGroupList)
        mAdapter.setHasStableIds(true);

        slide_view.layoutManager = LinearLayoutManager(this)
        slide_view.adapter = mAdapter

        initListener()

    }

    private fun initListener() {
        ivLeft.setOnClickListener { finish() }

        tvComplete.setOnClickListener { createGroup() }

        // i is the adapter position of the row. Removal is local only; the server sees it when the
        // complete button sends the list. A group still holding contacts asks for confirmation
        // first. A newly added group has id "", so it is removed at once.
        mAdapter.setOnDeleteListener { view, i, bean ->
            val id = bean.id
            val has = hasContact(id)
            if (has) {
                val dlg = DeleteGroupDialog(mContext)
                dlg.setDeleteListener {
                    dlg.dismiss()
                    // Removes by the position captured when the delete was tapped.
                    mGroupList.removeAt(i)
                    mAdapter.notifyDataSetChanged()
                    // Closes the swiped-open row so its menu does not stay visible on the next
                    // row.
                    slide_view.closeMenu()
                }
                dlg.show()
            } else {
                mGroupList.removeAt(i)
                mAdapter.notifyDataSetChanged()
                slide_view.closeMenu()
            }
        }

        llNewGroup.setOnClickListener {
            showAddGroupDialog()
        }

    }

    /**
     * 加载分组列表和通讯录列表
     */
    override fun onResume() {
        super.onResume()
        // 加载分组信息
        getAllGroups()

        ChangeSkinManager.getInstance().setStatusColors(this@NewGroupManagerActivity)
        val blackColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        ChangeSkinManager.getInstance().changeImageColor(blackColor, ivLeft)
        val mainColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor()
        ChangeSkinManager.getInstance().changeImageColor(mainColor, iv_add)

    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

    /**
     * 显示添加分组对话框
     */
    private fun showAddGroupDialog() {
        val createGroupDialog = CreateGroupDialog(this@NewGroupManagerActivity)
        createGroupDialog.setTitle("新建分组").setMessage("请输入分组名称").setOnClickBottomListener(object : CreateGroupDialog.OnClickBottomListener {
            override fun onPositiveClick(content: String) {
                // Names are compared by exact string equality. For example, "Work" and "work" are
                // not treated as duplicates. An empty name passes this check, closes the dialog,
                // and is then rejected below.
                if (hasRepeatGroup(content)) {
                    showToast("分组名称不能重复")
                } else {
                    createGroupDialog.dismiss()
                    createGroupOnlyUpdateList(content)
                }
            }

            override fun onNegtiveClick() {
                createGroupDialog.dismiss()
            }
        }).show()
    }

    /**
     * 创建分组，但只是更新UI, 不调用接口添加组
     */
    private fun createGroupOnlyUpdateList(newGroupName: String) {
        if (newGroupName.isEmpty()) {
            showToast("分组名称不能为空")
        } else {
            // The empty id marks a group that does not yet exist on the server.
            val groupDataBean = GroupResult.GroupDataBean(newGroupName, false).apply {
                id=""
            }
            mGroupList.add(groupDataBean)
            mAdapter.notifyDataSetChanged()
        }
    }


    /**
     * 新建组
     */
    private fun createGroup() {

        // The empty check runs first. For example, with names ["Work", ""] only the empty-name
        // toast is shown. A 21-character name gets the length toast.
        if (hasEmpty()) {
            showToast("分组名称不能为空")
        } else if (hasTooLongGroupName()) {
            showToast("分组名不能超过20个字符")
        } else {
            // Sends the full edited list. On failure the list is kept, so the user can tap
            // complete again.
            groupPresenter.updateGroups(true, mGroupList, object : OnNetResultListener<GroupResult> {
                override fun onSuccess(result: GroupResult) {
                    super.onSuccess(result)
                    finish()
                }

                override fun onFailure(e: CustomException) {
                    showToast("创建分组失败，请重试")
                }
            })
        }
    }


    /**
     * 某个组内是否存在联系人
     */
    private fun hasContact(groupId: String?): Boolean {
        // A group with a null or empty id is treated as having no contacts.
        if (TextUtils.isEmpty(groupId)) {
            return false
        }
        if (mContactList.isEmpty()) {
            return false
        }
        for (contactBean in mContactList) {
            // A contact belongs to the group when its groups collection contains this id.
            if (contactBean.groups != null && contactBean.groups.contains(groupId)) {
                return true
            }
        }
        return false
    }

    /**
     * 有重复组名
     */
    private fun hasRepeatGroup(groupName: String): Boolean {
        // An empty list or an empty name never counts as a repeat.
        if (mGroupList.isNotEmpty() && groupName.isNotEmpty()) {
            for (groupDataBean in mGroupList) {
                if (groupDataBean.name == groupName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 有很长的分组名
     */
    private fun hasTooLongGroupName(): Boolean {
        for (groupDataBean in mGroupList) {
            // Length counts UTF-16 chars, so 20 is accepted and 21 is rejected.
            if (groupDataBean.name != null && groupDataBean.name.length > 20) {
                return true
            }
        }
        return false
    }

    /**
     * 有空组名
     */
    private fun hasEmpty(): Boolean {
        for (groupDataBean in mGroupList) {
            val groupName = groupDataBean.name
            // Only "" counts as empty. A name of spaces passes.
            if (groupName.isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * 取得所有组
     */
    private fun getAllGroups() {
        groupPresenter.getAllGroups(object : OnNetResultListener<GroupResult> {
            override fun onSuccess(t: GroupResult?) {
                // A not-ok or null result leaves the list unchanged, and the contacts are not
                // loaded.
                if (t != null && t.isOk ) {
                    if(t.`var` == null){
                        return
                    }
                    mGroupList.clear()

                    // 只取出 >=0 的分组
                    val resultGroups = t.`var`!!.filter { it.rev >= 0 }
                    resultGroups.forEach {
                        it.reserved = false
                    }
                    mGroupList.addAll(resultGroups)

                    mAdapter.notifyDataSetChanged()

                    // Contacts are requested only after the groups load successfully.
                    getContactsData()
                }

            }


        })
    }

    /**
     * 取得通讯录
     */
    private fun getContactsData() {
        groupPresenter.getContactsData(object : OnNetResultListener<SearchContactResult> {
            override fun onSuccess(t: SearchContactResult?) {
                // 清空集合
                mContactList.clear()
                if (t?.isOk == true && t.`var` != null) {
                    mContactList.addAll(t.`var`!!)
                }
            }

            override fun onFailure(e: CustomException) {
                super.onFailure(e)
            }

        })
    }

}
