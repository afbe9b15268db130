/*
 * Lets the user pick one of three fixed roles from a vertical list and returns that role's integer
 * code. It follows the same order as the colour picker: initData sets the default selection and
 * creates the adapter, then initView binds the list and wires the listeners. A tap stores the
 * tapped bean's role. Complete returns it under K_GROUP_ROLE with RESULT_OK, and back closes
 * without a result.
 */
package com.tortatix.module.calendar.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.group.adapter.GroupRoleAdapter
import com.tortatix.module.calendar.group.adapter.GroupRoleBean

import java.util.Arrays

class GroupSetRoleActivity : BaseActivity() {

    /**
     * Role codes run 0, 2, 1 in list order, so position 1 holds role 2 and position 2 holds role
     * 1. For that reason the result is taken from bean.role, not from the position.
     */
    private val mRoleList: MutableList<GroupRoleBean> = ArrayList<GroupRoleBean>(Arrays.asList(
            GroupRoleBean(0, "查看者", "查看所有日程详情", true),
            GroupRoleBean(2, "编辑者", "创建及修改所有日程", false),
            GroupRoleBean(1, "管理者", "管理日历共享设置，创建及修改所有日程", false)))

    private lateinit var setRoleAdapter: GroupRoleAdapter
    private var tagIndex = 0
    /**
     * Defaults to 0, the first entry's code, so that entry stays selected when no extra arrives.
     */
    private var role: Int = 0  //角色

    companion object {

        val K_GROUP_ROLE = "group_role"
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_group_set_role
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent != null && intent.hasExtra(K_GROUP_ROLE)) {
            // A missing or non-int extra yields 0.
            role = intent.getIntExtra(K_GROUP_ROLE, 0)
        }
        setDefaultRole(role)
        setRoleAdapter = GroupRoleAdapter()
    }
    
    /**
     * An unknown code such as 5 leaves every row unselected, and saveTag still returns 5 unless a
     * row is tapped.
     */
    fun setDefaultRole(role:Int) {
        for (bean in mRoleList) {
            bean.isSeleted = bean.role==role
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_tag_color).layoutManager = LinearLayoutManager(this)
        setRoleAdapter.addTagColorList(mRoleList)
        findViewById<RecyclerView>(R.id.rv_tag_color).adapter = setRoleAdapter
        initListener()
    }


    private fun initListener() {
        findViewById<TextView>(R.id.tvComplete).setOnClickListener { saveTag() }
        findViewById<TextView>(R.id.tvBackLeft).setOnClickListener { closeActivity() }
        setRoleAdapter.onTagItemClickListener = OnItemClickListener { view, position, item ->
            changeState(view, position, item)
        }
    }


    private fun saveTag() {

        val intent = Intent()
        intent.putExtra(K_GROUP_ROLE,role)
        setResult(Activity.RESULT_OK, intent)
        closeActivity()
    }

    override fun onBackPressed() {
        closeActivity()
    }

    private fun closeActivity() {
        // The slide-down exit animation applies to Complete, the left button and back alike.
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }


    //修改选中状态
    private fun changeState(view: View?, position: Int, item: GroupRoleBean?) {

        // There is no early return here, so tapping the selected row reassigns the same role and
        // redraws.
        role = item?.role!!
        tagIndex = position

        var i = 0
        for (bean in setRoleAdapter.getTagColorList()) {
            if (position == i++) {
                bean.isSeleted = true
            } else {
                bean.isSeleted = false
            }
        }
        setRoleAdapter.notifyDataSetChanged()
    }
}
