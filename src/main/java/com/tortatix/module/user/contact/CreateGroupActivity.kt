/*
 * Lets the user name a new contact group or rename an existing one, then sends the whole group
 * list to the server. initData reads the list, the mode (create by default) and the target index
 * from the intent, and in rename mode fills in the current name. While renaming, the text watcher
 * writes the edited name into the list entry and clears its id; on save, create mode appends a new
 * entry instead. saveGroup checks the name, posts mGroupList through GroupPresenter, and after a
 * failed create drops the appended entry again.
 */
package com.tortatix.module.user.contact

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.lib.base.model.user.GroupResult.GroupDataBean
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.module.user.R
import com.tortatix.module.user.presenter.GroupPresenter

class CreateGroupActivity : BaseActivity() {

    private lateinit var groupPresenter: GroupPresenter
    /**
     * Local copy of the list from the intent; entries are edited and appended in place, and the
     * full list is what updateGroups sends.
     */
    private var mGroupList: MutableList<GroupDataBean> = mutableListOf()
    private var groupOperate = GROUP_OPERATE_CREATE
    /**
     * Position of the group being renamed; rename mode reads mGroupList at this index, so the
     * caller must pass a position inside the list.
     */
    private var groupIndex = 0


    companion object {
        /**
         * Intent keys for the group list, the mode (1 create, 2 update) and the group's position.
         */
        val K_GROUP_LIST = "group_list"
        val K_GROUP_OPERATE = "group_operate"
        val K_GROUP_POSITION = "group_position"

        //分组操作，新建或修改
        private const val GROUP_OPERATE_CREATE = 1
        private const val GROUP_OPERATE_UPDATE = 2

    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.mail_create_group_activity
    }

    override fun initData(savedInstanceState: Bundle?) {
        groupPresenter = GroupPresenter(mCompositeSubscription)

        // The cast expects a serializable list of GroupDataBean; toMutableList builds a new list,
        // so appending does not change the list object read from the intent.
        mGroupList =
            (intent.getSerializableExtra(K_GROUP_LIST) as List<GroupDataBean>).toMutableList()

        groupOperate = intent.getIntExtra(K_GROUP_OPERATE, GROUP_OPERATE_CREATE)
        groupIndex = intent.getIntExtra(K_GROUP_POSITION, 0)

        initGroupName()
    }

    private fun initGroupName() {
        if (GROUP_OPERATE_UPDATE == groupOperate) {
            val groupName = mGroupList[groupIndex].name
            findViewById<EditText>(R.id.et_group_name).setText(groupName)
            // Puts the cursor after the last character, e.g. at 4 for a four-character name, so
            // typing continues the existing name.
            findViewById<EditText>(R.id.et_group_name).setSelection(groupName.length)
            findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
        }
        DeviceUtil.openSoftKeyboard2(this, findViewById<EditText>(R.id.et_group_name))
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvComplete).setOnClickListener {
            saveGroup()
        }
        findViewById<TextView>(R.id.tvBackLeft).setOnClickListener {
            closeActivity()
        }
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_group_name).setText("")
        }
        findViewById<EditText>(R.id.et_group_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //编辑分组名称时，需清除分组id
                if (GROUP_OPERATE_UPDATE == groupOperate && mGroupList[groupIndex].name != s.toString()) {
                    // After the first change the entry already holds the edited, trimmed text, so
                    // each later edit that differs overwrites it again.
                    val groupBean = mGroupList[groupIndex]
                    groupBean.name = findViewById<EditText>(R.id.et_group_name).text.toString().trim()
                    groupBean.id = ""
                }
                // The clear icon shows only while the trimmed text has characters; tapping it sets
                // the text to empty, which runs this watcher and hides the icon.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_group_name).text.toString().trim())) {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * 分组名不可以重名
     */
    private fun saveGroup() {
        val groupName = findViewById<EditText>(R.id.et_group_name).text.toString().trim()
        if (TextUtils.isEmpty(groupName)) {
            showToast("分组名称不能为空")
            return
        }
        // Length is counted after trimming, so an 11-character name is rejected while 10 passes.
        if (groupName.length > 10) {
            showToast("分组名称长度不能超过10个字符")
            return
        }
        // Duplicate names are checked only when creating.
        if (GROUP_OPERATE_CREATE == groupOperate) {
            if (hasRepeatGroup(groupName)) {
                showToast("分组名称不能重复")
                return
            }
            val groupBean = GroupDataBean(groupName, false)
            groupBean.id = ""   //新建分组时，id取空
            // The new group is appended to mGroupList, the list that updateGroups sends, with an
            // empty id.
            mGroupList.add(groupBean)
        }

        showLoading()
        groupPresenter.updateGroups(true, mGroupList, object : OnNetResultListener<GroupResult> {
            override fun onSuccess(result: GroupResult?) {
                hideLoading()
                if (result != null && result.isOk) {
                    val toast = if (GROUP_OPERATE_CREATE == groupOperate) {
                        "分组新建成功"
                    } else {
                        "分组已更新"
                    }
                    showToast(toast)
                    closeActivity()
                } else {
                    // Removes the entry appended in create mode, so a retry does not add a second
                    // copy; a rename's edits stay in the list.
                    if (GROUP_OPERATE_CREATE == groupOperate) mGroupList.removeAt(mGroupList.size - 1)
                    val toast = if (GROUP_OPERATE_CREATE == groupOperate) {
                        "新建分组失败，请重试"
                    } else {
                        "更新分组失败，请重试"
                    }
                    showToast(toast)
                }
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                if (GROUP_OPERATE_CREATE == groupOperate) mGroupList.removeAt(mGroupList.size - 1)
                // A non-empty server message is shown as is; otherwise a generic create or update
                // failure text is used.
                if (TextUtils.isEmpty(e?.msg)) {
                    val toast = if (GROUP_OPERATE_CREATE == groupOperate) {
                        "新建分组失败，请重试"
                    } else {
                        "更新分组失败，请重试"
                    }
                    showToast(toast)
                } else {
                    showToast(e?.msg)
                }
            }
        })
    }

    private fun hasRepeatGroup(groupName: String): Boolean {
        if (mGroupList.isNullOrEmpty() || groupName.isEmpty()) {
            return false
        }
        //分组名不可以重名
        for (groupBean in mGroupList) {
            // Exact, case-sensitive comparison; the first match ends the loop.
            if (groupBean.name == groupName) {
                return true
            }
        }
        return false
    }

    /**
     * Back goes through closeActivity, so it plays the same slide-down exit as the tvBackLeft
     * button.
     */
    override fun onBackPressed() {
        closeActivity()
    }

    private fun closeActivity() {
        finish()
        overridePendingTransition(
            R.anim.anim_silent,
            R.anim.from_top_to_bottom
        )
    }
}
