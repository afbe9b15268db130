/*
 * Lets the user manage the current account's mail tags. On every onResume it fetches the tag list,
 * loads it into MessageTagManager under the account's email and shows the manager's list in a
 * TagManageListAdapter. Creating and editing open the create-tag screen through ARouter, and
 * deleting asks the presenter to remove the tag by its text, then drops the row on success. On
 * back, mergeList compares the adapter's itemType 0 entries with the manager's list by text, and
 * any difference opens a save prompt. Saving validates the names and sends them as JSON through
 * updateTag before finishing.
 */
package com.tortatix.module.mail.tag

import android.graphics.Color
import com.tortatix.lib.base.listener.OnItemClickListener
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomSimpleDialog
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.manager.MessageTagManager
import com.tortatix.lib.base.manager.MessageTagStyle
import com.tortatix.lib.base.model.mail.MessageTagListResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.JsonUtil
import com.tortatix.lib.base.widget.CustomToolbar
import com.tortatix.module.mail.R
import com.tortatix.module.mail.receive.ReceiveMessagePresenter

/***
 * 管理标签
 */
class ManageTagActivity : BaseActivity() {
    private lateinit var presenter: SelectTagPresenter
    private var receiveMessagePresenter: ReceiveMessagePresenter? = null
    private lateinit var tagManagerListAdapter: TagManageListAdapter
    /**
     * Null until initData finds an account for k_uid or getCurrentAccount falls back to the
     * default; once set, every request reuses it.
     */
    private var mAccount: Account? = null
    private var mUid = ""

    override fun getLayoutId(): Int {
        return R.layout.mail_manage_tag_activity
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
        // 头部颜色
        ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor().apply {
            findViewById<CustomToolbar>(R.id.custom_toolbar).setTitleColor(this)
            findViewById<CustomToolbar>(R.id.custom_toolbar).setLeftImageColor(this)
        }
        // 头部背景
        ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor().apply {
            findViewById<CustomToolbar>(R.id.custom_toolbar).setRootDrawable(this)
        }
        // Reloading on each resume means that returning from the create-tag screen shows the added
        // or edited tag.
        this.getMessageTagList()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The extra must be both present and non-empty; otherwise mUid stays empty and mAccount
        // stays null until getCurrentAccount supplies the default account.
        if (intent != null && intent.hasExtra("k_uid") && !TextUtils.isEmpty(intent.getStringExtra("k_uid"))) {
            mUid = (intent.getStringExtra("k_uid") ?: "")
            mAccount = AccountStore.getAccountByUid(mUid)
        }
        presenter = SelectTagPresenter(mCompositeSubscription)
        receiveMessagePresenter = ReceiveMessagePresenter(mCompositeSubscription)
        // initListener sets this adapter's listeners, so initData must have run before initView.
        tagManagerListAdapter = TagManageListAdapter()
    }

    /**
     * 获取当前帐号
     * 1.进入界面带入了:需要的帐号
     * 2.默认情况
     */
    private fun getCurrentAccount(): Account? {
        // This also covers a k_uid whose lookup returned null, and the result is kept so later
        // calls skip the store.
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        initListener()
    }

    private fun initListener() {
        tagManagerListAdapter.onDeleteListener = OnItemClickListener { view, position, tag ->
            onDeleteTag(view, position, tag)
        }
        tagManagerListAdapter.onEditListener = OnItemClickListener { view, position, tag ->
            onEditTag(view, position, tag)
        }
        findViewById<LinearLayout>(R.id.create_tag).setOnClickListener {
            // An empty key marks a new tag: tag_circle_0 is the starting background, and operate
            // is 1 here against 2 in onEditTag.
            joinCreateTagActivity("", "", R.drawable.tag_circle_0, 1)
        }
    }

    /**
     * 跳转到创建标签界面
     * @param key 如果为空 进行添加标签 如果不为空 编辑标签
     * @param text 标签文件
     * @param color 标签背景
     */
    private fun joinCreateTagActivity(key: String, text: String, color: Int, operate: Int) {
        // The color argument is a drawable resource id sent under K_TAG_INDEX, and k_uid is
        // forwarded so the create-tag screen acts on the same account.
        ARouter.getInstance()
                .build("/mail/createTagActivity")
                .withString(CreateTagActivity.K_TAG_KEY, key)
                .withString(CreateTagActivity.K_TAG_NAME, text)
                .withInt(CreateTagActivity.K_TAG_INDEX, color)
                .withInt(CreateTagActivity.K_TAG_OPERATE, operate)
                .withString("k_uid", mUid)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(this)
    }

    /**
     * 编辑标签
     */
    private fun onEditTag(view: View, position: Int, tagStyle: MessageTagStyle) {
        // key and text must be non-null here, or the !! throws a NullPointerException before any
        // navigation.
        joinCreateTagActivity(tagStyle.key!!, tagStyle.text!!, tagStyle.circleBackground, 2)
    }

    /**
     * 获取标签列表请求
     */
    private fun getMessageTagList() {
        presenter.listTags(getCurrentAccount(),
                object : OnNetResultListener<MessageTagListResult> {
                    override fun onSuccess(result: MessageTagListResult) {
                        // The manager is rebuilt from the response before the adapter is filled
                        // from it, so this list is also the baseline that mergeList later compares
                        // against.
                        MessageTagManager.getInstance().init(getCurrentAccount()?.userInfo?.email
                                , mContext, result.`var`)
                        val tagList = MessageTagManager.getInstance().getTagList(getCurrentAccount()?.userInfo?.email)
                        tagManagerListAdapter.addTagList(tagList)
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = tagManagerListAdapter
                    }

                    // On failure the message is shown, and the list keeps whatever it showed before.
                    override fun onFailure(e: CustomException) {
                        showToast(e.msg)
                    }
                })
    }

    /**
     * 删除标签
     */
    private fun onDeleteTag(view: View, position: Int, tagStyle: MessageTagStyle) {
        showLoading()
        // The tag is identified to the presenter by its text, not by its key.
        presenter.deleteTag(getCurrentAccount(),
                tagStyle.text,
                object : OnNetResultListener<BaseResult> {
                    override fun onFailure(e: CustomException?) {
                        hideLoading()
                        super.onFailure(e)
                        showToast(e?.msg)
                    }

                    override fun onSuccess(result: BaseResult) {
                        hideLoading()
                        super.onSuccess(result)
                        showToast("删除成功")
                        // Removing the item and then notifying with the same position keeps the
                        // list and the RecyclerView in step, so only that row goes away.
                        tagManagerListAdapter.tagList.removeAt(position)
                        tagManagerListAdapter.notifyItemRemoved(position)
                    }
                })
    }

    /**
     * 更新标签
     */
    private fun onComplete() {
        val mergeList = mergeList()
        // With no changed entries there is nothing to send, so the method returns without a
        // request or a message.
        if (mergeList.isEmpty()) {
            return
        } else {
            // The checks run in order, and only the first one that fails shows its toast; an empty
            // name is reported before any length problem.
            if (hasEmptyTagWithText()) {
                showToast("标签名字不能为空")
                return
            }
            if (hasOverflowText()) {
                showToast("最多可输入20个字符")
                return
            }
            showLoading()
            // mergeList is evaluated again here; with no edits in between, it returns the same
            // entries checked above.
            val tagJson = JsonUtil.formatUpdateTagJson(mergeList())
            presenter.updateTag(getCurrentAccount(),
                    tagJson,
                    object : OnNetResultListener<BaseResult> {
                        override fun onFailure(e: CustomException?) {
                            super.onFailure(e)
                            hideLoading()
                            showToast(e?.msg)
                        }

                        override fun onSuccess(result: BaseResult) {
                            super.onSuccess(result)
                            hideLoading()
                            // The screen closes only after the update succeeds; on failure it
                            // stays open and shows the error.
                            finish()
                        }
                    })
        }
    }

    /**
     * 判断名字是否为空,如果为空 Toast提示
     */
    private fun hasEmptyTagWithText(): Boolean {
        // Only itemType 0 entries are checked; a name that is null, "" or only spaces such as "  "
        // counts as empty, because trim leaves nothing.
        return tagManagerListAdapter.tagList.filter {
            if (it.itemType == 0) {
                it.text.isNullOrEmpty() || it.text!!.trim().isEmpty()
            } else {
                false
            }
        }.isNotEmpty()
    }

    /**
     * 超过字数
     */
    fun hasOverflowText(): Boolean {
        return tagManagerListAdapter.tagList.filter {
            // The limit is measured by String.length: a 20-character name passes and a
            // 21-character one fails, while other item types are ignored.
            it != null && it.itemType == 0 && it.text != null && it.text!!.length > 20
        }.isNotEmpty()
    }

    /**
     * 检索变化
     */
    private fun mergeList(): List<MessageTagStyle> {
        val originList = MessageTagManager.getInstance().getTagList(getCurrentAccount()?.userInfo?.email)
        val editList = tagManagerListAdapter.tagList

        // Keeps itemType 0 entries whose text matches no original tag: with originals Work and
        // Home and edited entries Work and Trip, the result is just Trip. A renamed tag shows up
        // under its new text, while a removed row yields nothing here.
        return editList.filter {
            !find(originList, it) && it.itemType == 0
        }
    }

    /**
     * 查找
     */
    private fun find(list: List<MessageTagStyle>?, tagStyle: MessageTagStyle): Boolean {
        if (list != null) {
            for (style in list) {
                // Originals with empty text never match, so an edited entry with empty text always
                // counts as changed, and hasEmptyTagWithText then reports it.
                if (!TextUtils.isEmpty(style.text) && style.text == tagStyle.text) return true
            }
        }
        return false
    }

    fun saveTag() {
        onComplete()
    }

    override fun onBackPressed() {
        if (hasModify()) {
            needSaveModify(true)
        } else {
            super.onBackPressed()
        }
    }

    private fun hasModify(): Boolean {
        return mergeList().isNotEmpty()
    }


    /**
     * 提示是否保存
     */
    private fun needSaveModify(dismissWithFinish: Boolean) {
        val dialog = CustomSimpleDialog(this)
        dialog
                .setMessage("保存本次编辑?")
                .setMessageBold(true)
                .setMessageColor(Color.parseColor("#111112"))
                .setMessageSize(17)
                .setNegtive("不保存")
                .setPositive("保存")
                .setOnClickBottomListener(object : CustomSimpleDialog.OnClickBottomListener {
                    // Saving runs the whole onComplete path, so a failed check leaves the screen
                    // open with its toast instead of finishing.
                    override fun onPositiveClick() {
                        dialog.dismiss()
                        saveTag()
                    }

                    override fun onNegtiveClick() {
                        dialog.dismiss()
                        // From the back button this is true, so declining to save closes the
                        // screen and drops the edits.
                        if (dismissWithFinish)
                            finish()
                    }
                })
                .show()
    }
}
