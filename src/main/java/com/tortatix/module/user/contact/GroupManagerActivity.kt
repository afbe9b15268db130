/*
 * Shows the user's contact groups, each with the number of contacts in it, and lets the user
 * delete a group or open the create/edit group screen. Each onResume reloads the data in a fixed
 * order. getAllGroups fills customList with the groups whose rev is >= 0, then getContactsData
 * loads the contacts, and calculateCount tallies them and refills mGroupList for the adapter.
 * Deleting a group sends the whole remaining list through updateGroups, and the row is removed
 * locally only after the server confirms.
 */
package com.tortatix.module.user.contact

import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.dialog.CreateGroupDialog
import com.tortatix.lib.base.dialog.DeleteGroupDialog
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.lib.base.model.user.SearchContactResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.user.R
import com.tortatix.module.user.contact.adapter.GroupListAdapter
import com.tortatix.module.user.presenter.GroupPresenter
import java.io.Serializable

/**
 * 分组管理列表
 */
class GroupManagerActivity : BaseActivity() {

    private lateinit var groupPresenter: GroupPresenter
    private lateinit var mAdapter: GroupListAdapter
    /**
     * Groups from the latest load whose rev is >= 0. It is lateinit and only calculateCount reads
     * it, which runs after getAllGroups assigns it.
     */
    lateinit var customList:List<GroupResult.GroupDataBean>
    /**
     * The list handed to GroupListAdapter. The shown code clears and refills it in place and never
     * reassigns it.
     */
    private var mGroupList = mutableListOf<GroupResult.GroupDataBean>()
    /**
     * Scratch copy used to build the post-delete list that is sent to the server, so the visible
     * list is untouched until the request succeeds.
     */
    private var mCloneGroupList = mutableListOf<GroupResult.GroupDataBean>()
    /**
     * Contacts from the latest load, used both for the per-group counts and by hasContact.
     */
    private val mContactList = mutableListOf<ContactBean>()

    override fun getLayoutId(): Int  = R.layout.user_group_manager_layout

    override fun initData(savedInstanceState: Bundle?) {

        groupPresenter = GroupPresenter(mCompositeSubscription)
    }

    override fun initView() {

        mAdapter = GroupListAdapter(mGroupList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

       initListener()

    }

    private fun initListener()
    {
        mAdapter.setOnDeleteListener { view, position, item ->

            mCloneGroupList.clear()
            // The copy keeps the adapter's order, so removing by the same position drops exactly
            // the clicked group.
            mCloneGroupList.addAll(mAdapter.groupList)

            // hasContact reads mContactList, so before contacts have loaded it returns false and
            // the group is deleted without the confirmation dialog.
            val hasContact = hasContact(item.id)
            if (hasContact){
                val deleteDlg = DeleteGroupDialog(mContext)
                deleteDlg.setDeleteListener{
                    deleteDlg.dismiss()
                    mCloneGroupList.removeAt(position)
                    updateGroup(position)
                }
                deleteDlg.show()
            }else{
                mCloneGroupList.removeAt(position)
                updateGroup(position)
            }
        }

        // Editing passes the row position with operate 2, while the create button passes position
        // 0 with operate 1.
        mAdapter.setOnEditListener { view, position, item ->

            joinCreateGroupActivity(position, 2)
        }

        findViewById<LinearLayout>(R.id.create_group).setOnClickListener {

            joinCreateGroupActivity(0, 1)
        }
    }

    private fun updateGroup(position: Int)
    {
        showLoading()
        // Success needs a non-null result with isOk; anything else shows the failure toast and
        // leaves the list as it was.
        groupPresenter.updateGroups(true, mCloneGroupList, object : OnNetResultListener<GroupResult>{
            override fun onSuccess(result: GroupResult?) {

                hideLoading()
                if (result!=null && result.isOk){
                    showToast("删除成功")
                    // Removes by the position captured when the delete was clicked.
                    mAdapter.groupList.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                }else{
                    showToast("删除分组失败，请重试")
                }
            }

            override fun onFailure(e: CustomException?) {

                hideLoading()
                // Shows the server's message when there is one, otherwise a generic failure toast.
                if (TextUtils.isEmpty(e?.msg)){
                    showToast("删除分组失败，请重试")
                }else{
                    showToast(e?.msg)
                }
            }

        })

    }

    private fun joinCreateGroupActivity(position:Int, operate:Int)
    {
        // Passes the adapter's own list, cast to Serializable, along with the position and operate
        // code.
        ARouter.getInstance().build("/user/createGroupActivity")
                .withSerializable(CreateGroupActivity.K_GROUP_LIST, mAdapter.groupList as Serializable)
                .withInt(CreateGroupActivity.K_GROUP_POSITION, position)
                .withInt(CreateGroupActivity.K_GROUP_OPERATE, operate)
                .withTransition(
                        R.anim.from_bottom_to_top,
                        R.anim.bottom_silent)
                .navigation(this@GroupManagerActivity)
    }

    override fun onResume() {
        super.onResume()

        ChangeSkinManager.getInstance().setStatusColors(this)
        val blackTextColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor()
        findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(blackTextColor)
        findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(blackTextColor)

        val barBackgroundColor = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor()
        findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(barBackgroundColor)

        // Reloads on every resume, so changes made on the create/edit screen show up when
        // returning here.
        getAllGroups()
    }

    private fun showAddGroupDialog()
    {
        val createGroupDialog = CreateGroupDialog(this)
        createGroupDialog.setTitle("新建分组")
                .setMessage("请输入分组名称")
                .setOnClickBottomListener(object : CreateGroupDialog.OnClickBottomListener
                {
                    override fun onPositiveClick(content: String) {

                        val hasGroup = hasRepeatGroup(content)
                        if (hasGroup){
                            showToast("分组名称不能重复")
                            return
                        }

                        createGroupDialog.dismiss()
                        createGroupOnlyUpdateList(content)
                    }

                    override fun onNegtiveClick() {

                        createGroupDialog.dismiss()
                    }

                }).show()
    }

    private fun createGroupOnlyUpdateList(newGroupName:String)
    {
        if (newGroupName.isEmpty()){
            showToast("分组名称不能为空")
            return
        }
        val newGroup = GroupResult.GroupDataBean(newGroupName, false)
        newGroup.id = ""
        mGroupList.add(newGroup)
        mAdapter.notifyDataSetChanged()
    }

    private fun hasRepeatGroup(groupName:String) : Boolean
    {
        if (mGroupList.isNullOrEmpty() || groupName.isEmpty()){
            return false
        }
        mGroupList.forEach {

            if (it.name == groupName){
                return true
            }
        }
        return false
    }

    /**
     * Returns false for an empty id or when no contacts are loaded. Contacts with null groups are
     * skipped, and it returns true at the first contact whose groups contain the id.
     */
    private fun hasContact(groupId:String) : Boolean
    {
        if (TextUtils.isEmpty(groupId))
        {
            return false
        }
        if (mContactList.isEmpty()){
            return false
        }
        mContactList.forEach {
            if (it.groups==null)
            {
                return@forEach
            }

            if (it.groups.contains(groupId))
            {
                return true
            }
        }
        return false
    }

    private fun getAllGroups()
    {
            // The loading indicator stays up across both requests on the success path and is
            // hidden by getContactsData. Here it is hidden only on failure or on an incomplete
            // result.
            showLoading(false)
            groupPresenter.getAllGroups(object : OnNetResultListener<GroupResult> {
                override fun onSuccess(result: GroupResult?) {

                    if (result!=null && result.isOk && result.`var`!=null)
                    {
                        mGroupList.clear()
                        // The visible list is emptied before contacts are fetched. If the contacts
                        // request then fails, calculateCount doesn't run and the list stays empty.
                        mAdapter.notifyDataSetChanged()
                        // Groups with a negative rev are dropped.
                        customList = result.`var`.filter { it.rev>=0 }
                        getContactsData()
                    }else{
                        hideLoading()
                    }

                }

                override fun onFailure(e: CustomException?) {
                    hideLoading()
                }

            })
    }

    private fun getContactsData()
    {
        groupPresenter.getContactsData(object : OnNetResultListener<SearchContactResult> {
            override fun onSuccess(result: SearchContactResult?) {

                hideLoading()
                // Contacts are cleared even when the result is unusable, so every group then
                // counts zero.
                mContactList.clear()
                if (result!= null && result.isOk && result.`var`!=null)
                {
                    mContactList.addAll(result.`var`)
                }
                calculateCount()

            }

            override fun onFailure(e: CustomException?) {

                hideLoading()
            }

        })

    }

    /**
     * For each group in customList, clears reserved and counts the contacts whose groups contain
     * its id, then copies all groups into mGroupList. For example, contact A with groups [g1, g2]
     * and contact B with [g1] give g1 a count of 2 and g2 a count of 1.
     */
    private fun calculateCount()
    {
        customList.forEach { item->
            item.reserved = false
            val group = mutableListOf<ContactBean>()
            mContactList.forEach { contactBean->
                if (contactBean.groups!=null)
                {
                    if (contactBean.groups.contains(item.id)){
                        group.add(contactBean)
                    }
                }
            }

            item.contactCount = group.size
        }
        mGroupList.clear()
        mGroupList.addAll(customList)
        mAdapter.notifyDataSetChanged()

    }

}
