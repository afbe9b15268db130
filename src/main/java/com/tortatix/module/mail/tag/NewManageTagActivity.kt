/*
 * Lets the user rename, delete and create mail tags for the default account, using
 * MessageTagManager's cached list for the default email as the baseline. On start, mainPresenter
 * fetches the tags, the cache is re-initialised from the result, and the cached list fills the
 * adapter. Each edit in a row re-runs checkCompleteStatus, which enables Complete only when no
 * editable row is blank and mergeList finds at least one row whose text is not in the cache.
 * Complete sends only those changed rows. Delete and create go through SelectTagPresenter and then
 * reload the cache, which moves the baseline that later change checks use.
 */
package com.tortatix.module.mail.tag

import android.content.Context
import com.tortatix.lib.base.listener.OnItemClickListener
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.annotation.Subscribe
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomReportDialog
import com.tortatix.lib.base.dialog.CustomSimpleDialog
import com.tortatix.lib.base.event.UpdateRecycleViewEvent
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.manager.MessageTagManager
import com.tortatix.lib.base.manager.MessageTagStyle
import com.tortatix.lib.base.model.mail.MessageTagListResult
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.JsonUtil
import com.tortatix.lib.base.util.LogUtil
import com.tortatix.lib.base.util.SizeUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.lib.base.widget.SlideRecyclerView
import com.tortatix.module.mail.R
import com.tortatix.module.mail.main.MainPresenter
import com.tortatix.module.mail.receive.ReceiveMessagePresenter
import kotlin.random.Random

class NewManageTagActivity : BaseActivity() {
    /**
     * The three presenters share mCompositeSubscription and are all assigned in initData, which
     * must run before any network call here.
     */
    private lateinit var presenter: SelectTagPresenter
    private lateinit var receiveMessagePresenter: ReceiveMessagePresenter
    private lateinit var mainPresenter: MainPresenter
    /**
     * initListener sets listeners on this adapter, so initData must have assigned it before
     * initView runs.
     */
    private lateinit var tagManagerListAdapter: NewTagManageListAdapter

    override fun getLayoutId(): Int {
        return R.layout.mail_new_manage_tag_activity
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)
    }

    /**
     * The adapter is attached to the list only in the success callback of getMessageTagList, so a
     * failed fetch leaves the list with no adapter.
     */
    override fun initData(savedInstanceState: Bundle?) {
        presenter = SelectTagPresenter(mCompositeSubscription)
        receiveMessagePresenter = ReceiveMessagePresenter(mCompositeSubscription)
        mainPresenter = MainPresenter(mCompositeSubscription, mContext)
        tagManagerListAdapter = NewTagManageListAdapter()
        getMessageTagList()
    }

    override fun initView() {
        var divider = SimpleDividerItemDecoration(mContext,
            Color.parseColor("#f6f7f8"), SizeUtil.dip2px(mContext, 1f))
        // The separator is a 1dp line inset 44dp from the left, with full padding set for the last
        // row.
        divider.setPaddingLeft(SizeUtil.dip2px(mContext, 44f))
        divider.setLastFullPadding(true)
        findViewById<SlideRecyclerView>(R.id.slide_view).addItemDecoration(divider)
        findViewById<SlideRecyclerView>(R.id.slide_view).layoutManager = LinearLayoutManager(this)
        initListener()
    }

    private fun initListener() {
        // This button behaves the same as onBackPressed: it asks to save when mergeList reports
        // changes and otherwise just finishes.
        findViewById<TextView>(R.id.tvBackLeft).setOnClickListener {
            if (hasModify()) {
                needSaveModify(true)
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.tvComplete).setOnClickListener {
            onComplete()
        }

        // Every text change in an editable row re-evaluates the Complete button, so its state
        // follows each keystroke.
        tagManagerListAdapter.textWatcher = (object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                checkCompleteStatus()
            }

        })

        tagManagerListAdapter.onTagItemClickListener = OnItemClickListener { view, position, item ->
        }

        // The create row opens the name dialog instead of acting on its item.
        tagManagerListAdapter.onCreateItemClickListener = OnItemClickListener { view, position, item ->
            createTagFolder()
        }

        tagManagerListAdapter.onDeleteListener = OnItemClickListener { view, position, item ->
            onDeleteTag(view, position, item)
        }

        findViewById<SlideRecyclerView>(R.id.slide_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When the user starts dragging the list, the keyboard is hidden so it does not
                // stay open over rows that scroll away.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftKeyboard()
                }

            }
        })
    }


    /**
     * Called through RxBus when an UpdateRecycleViewEvent is posted; it only turns off focus on
     * the list and does not reload any data.
     */
    @Subscribe
    public fun updateRecycleView(event: UpdateRecycleViewEvent?) {
        findViewById<SlideRecyclerView>(R.id.slide_view).isFocusable = false
        findViewById<SlideRecyclerView>(R.id.slide_view).isFocusableInTouchMode = false
    }

    fun hideSoftKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(findViewById<SlideRecyclerView>(R.id.slide_view).windowToken, 0)
    }

    /**
     * checkCompleteStatus runs on both outcomes so the button is never left in its layout state.
     * After a failure the adapter has no rows, so the button ends up disabled.
     */
    private fun getMessageTagList() {
        mainPresenter.listTags(object : OnNetResultListener<MessageTagListResult> {
            override fun onSuccess(result: MessageTagListResult) {
                // The cache is re-initialised before the adapter is filled, so the rows and the
                // baseline that mergeList compares against come from the same list.
                MessageTagManager.getInstance().init(AccountStore.getDefaultEmail(), mContext, result.`var`)
                var tempMsgTagList = MessageTagManager.getInstance().getTagList(AccountStore.getDefaultEmail())
                tagManagerListAdapter.addTagList(tempMsgTagList)
                findViewById<SlideRecyclerView>(R.id.slide_view).setAdapter(tagManagerListAdapter)
                checkCompleteStatus()
            }

            override fun onFailure(e: CustomException) {
                checkCompleteStatus()
            }
        })
    }

    /**
     * The tag is deleted by its text, not its key. On success the row at position is removed
     * locally and the menu is closed. The cache is then refreshed in the background; only
     * onSuccess is handled, so if that refresh fails the cache still holds the deleted tag.
     */
    private fun onDeleteTag(view: View, position: Int, tagStyle: MessageTagStyle) {
        showLoading()
        val text = tagStyle.text
        presenter.deleteTag(AccountStore.getDefaultAccount(),text, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                hideLoading()
                super.onSuccess(result)
                tagManagerListAdapter.tagList.removeAt(position)
                tagManagerListAdapter.notifyDataSetChanged()
                findViewById<SlideRecyclerView>(R.id.slide_view).closeMenu()
                mainPresenter.listTags(object : OnNetResultListener<MessageTagListResult> {
                    override fun onSuccess(result: MessageTagListResult) {
                        MessageTagManager.getInstance().init(AccountStore.getDefaultEmail(), mContext, result.`var`)
                    }
                })

            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                super.onFailure(e)
                showToast(e?.msg)
            }
        })
    }

    /**
     * The checks run in order: nothing changed returns silently, then blank names, then names over
     * 20 characters, and only then the request. Example: with cache [Work, Home] and rows [Work,
     * Home2], only Home2 is serialised. Success closes the screen; failure keeps it open with the
     * server message.
     */
    private fun onComplete() {
        val tempList = mergeList()
        if (tempList.isEmpty()) {
            return
        }

        if (hasEmptyTagWithText()) {
            showToast("标签名字不能为空")
            return
        }

        if(hasOverflowText()){
            showToast("最多可输入20个字符")
            return
        }

        showLoading()
        var jsonArrayStr = JsonUtil.formatUpdateTagJson(tempList)
        presenter.updateTag(AccountStore.getDefaultAccount(), jsonArrayStr, object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult?) {
                super.onSuccess(result)
                hideLoading()
                finish()
            }

            override fun onFailure(e: CustomException?) {
                super.onFailure(e)
                hideLoading()
                showToast(e?.msg)
            }
        })


    }

    /**
     * Only itemType 0 rows are checked. Null text, or text that is empty after trimming such as "
     * ", counts as blank.
     */
    private fun hasEmptyTagWithText(): Boolean {
        var whereEmptyValues = ArrayList<MessageTagStyle>()
        for (tag in tagManagerListAdapter.tagList) {
            var isEmpty = false
            if (tag.itemType == 0) {
                isEmpty = tag.text == null || TextUtils.isEmpty(tag.text.trim())
            }
            if (isEmpty) {
                whereEmptyValues.add(tag)
            }
        }
        return whereEmptyValues.isNotEmpty()
    }

    /**
     * The length is taken on the untrimmed text in UTF-16 units. A 20-character name passes, while
     * 20 characters plus a trailing space returns true.
     */
    fun hasOverflowText(): Boolean{
        for (tag in tagManagerListAdapter.tagList){
            if(tag != null && tag.itemType == 0 && tag.text != null && tag.text.length > 20){
                return true
            }
        }
        return false
    }

    /**
     * A row counts as changed when its text matches no cached text; keys are not compared. So
     * renaming a tag to another existing tag's name, or swapping two names, yields no change.
     * Example: cache [Work, Home] and rows [Work, Home2, create row] give [Home2].
     */
    private fun mergeList(): List<MessageTagStyle> {
        var originList = MessageTagManager.getInstance().getTagList(AccountStore.getDefaultEmail())
        var tempList = tagManagerListAdapter.tagList
        var tempMsgTagList = ArrayList<MessageTagStyle>()
        for (it in tempList) {
            var find = find(originList, it)

            if (find) {
                continue
            }
            if (it.itemType == 0) {//普通修改的tag
                tempMsgTagList.add(it)
            }
        }
        return tempMsgTagList
    }


    /**
     * A null origin returns false. Cached entries with empty text are skipped, so a row cleared to
     * empty text never matches and counts as modified. That is why back prompts to save even while
     * Complete is disabled.
     */
    private fun find(origin: List<MessageTagStyle>?, newList: MessageTagStyle): Boolean {
        origin?.let {
            for (it in origin) {
                if (TextUtils.isEmpty(it.text)) {
                    continue
                }
                if (it.text == newList.text) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The dialog stays open after each failed check, and the checks run in order: raw content
     * empty, bad first character of the trimmed text, then a trimmed name already in the cache.
     * Only the untrimmed content is passed on to addTags.
     */
    private fun createTagFolder() {
        val dialog = CustomReportDialog(this)
        dialog.setTitle("新建标签")
                .setMessage("为标签输入名称")
                .setHint("输入标签名称")
                .setErrorTips("")
                .setHasErrorTips(false)
                .setOnClickBottomListener(object : CustomReportDialog.OnClickBottomListener {
                    override fun onPositiveClick(content: String) {
                        if (TextUtils.isEmpty(content)) {
                            showToast("请输入正确的标签名称")
                            return
                        }

                        if(!StringUtil.validPrefix(content.trim())){
                            showToast("请不要以特殊符号开头")
                            return
                        }

                        //判断是否有同名的文件夹了
                        if (MessageTagManager.getInstance()
                                    .hasTag(AccountStore.getDefaultEmail(), content.trim())) {
                            showToast("同名标签已存在")
                            return
                        }

                        dialog.dismiss()
                        // Random.nextInt(0, 19) excludes its upper bound, so rand is between 0 and
                        // 18.
                        addTags(content, Random.nextInt(0, 19))
                    }

                    override fun onNegtiveClick() {
                        dialog.dismiss()
                    }
                })
                .show()

    }

    /**
     * On an OK result the loading indicator stays up until listTags finishes. A non-OK result or a
     * failure hides it here, and a failure prefers the server's message over the fixed text.
     */
    private fun addTags(content: String, rand: Int) {
        showLoading()
        presenter.addTag(AccountStore.getDefaultAccount(), content,
                rand, object : OnNetResultListener<BaseResult> {

            override fun onSuccess(result: BaseResult?) {
                if (result != null && result.isOk) {
                    listTags()
                } else {
                    hideLoading()
                    showToast("创建标签失败,请重试")
                }
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                if (e?.msg != null) {
                    showToast(e?.msg)
                } else {
                    showToast("创建标签失败,请重试")
                }
            }
        })
    }


    /**
     * This reload goes through receiveMessagePresenter, and result!! throws if the success result
     * is null. Re-initialising the cache makes the new tag part of the baseline, while the renames
     * reapplied by key still differ from the cache. Example: row k1 renamed from Home to Home2
     * gets Home2 back, so mergeList still reports it.
     */
    private fun listTags() {
        receiveMessagePresenter.listTags(object : OnNetResultListener<MessageTagListResult> {
            override fun onSuccess(result: MessageTagListResult?) {
                hideLoading()
                MessageTagManager.getInstance().init(AccountStore.getDefaultEmail(), mContext, result!!.`var`)
                var tempMsgTagList = MessageTagManager.getInstance()
                        .getTagList(AccountStore.getDefaultEmail())
                // Unsaved renames are kept on the reloaded rows, matched by key.
                val renamed = tagManagerListAdapter.tagList.filter { it.itemType == 0 }.associate { it.key to it.text }
                tagManagerListAdapter.addTagList(tempMsgTagList)
                tagManagerListAdapter.tagList.forEach { if (renamed.containsKey(it.key)) it.text = renamed[it.key] }
                tagManagerListAdapter.notifyDataSetChanged()
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
            }
        })
    }
    /**
     * This is the Save choice of needSaveModify, so it is subject to every early return in
     * onComplete.
     */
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
    /**
     * A blank editable row takes priority: Complete is disabled at half opacity even when other
     * rows changed. Otherwise it is enabled exactly when hasModify is true.
     */
    private fun checkCompleteStatus() {
        if (hasEmpty()) {
            LogUtil.e("zh34", "000000  checkCompleteStatus")
            findViewById<TextView>(R.id.tvComplete).isEnabled = false
            findViewById<TextView>(R.id.tvComplete).alpha = 0.5F
        } else {
            findViewById<TextView>(R.id.tvComplete).isEnabled = hasModify()
            LogUtil.e("zh34", "1111111  checkCompleteStatus  hasModify=" + hasModify())
            if (findViewById<TextView>(R.id.tvComplete).isEnabled) {
                findViewById<TextView>(R.id.tvComplete).alpha = 1F
            } else {
                findViewById<TextView>(R.id.tvComplete).alpha = 0.5F
            }
        }
    }

    private fun hasEmpty(): Boolean {
        return hasEmptyTagWithText()
    }

    private fun hasModify(): Boolean {
        val diff = mergeList()

        return diff.isNotEmpty()
    }

    /**
     * Save dismisses the dialog before onComplete validates, so a blank or over-long name leaves
     * the user on the screen with only a toast. Don't save finishes only when dismissWithFinish is
     * true; both callers here pass true.
     */
    private fun needSaveModify(dismissWithFinish: Boolean) {
        val dialog = CustomSimpleDialog(this)
        dialog.setMessage("保存本次编辑?")
                .setMessageBold(true)
                .setMessageColor(Color.parseColor("#111112"))
                .setMessageSize(17)
                .setNegtive("不保存")
                .setPositive("保存")
                .setOnClickBottomListener(object : CustomSimpleDialog.OnClickBottomListener {
                    override fun onPositiveClick() {
                        dialog.dismiss()
                        saveTag()
                    }

                    override fun onNegtiveClick() {
                        dialog.dismiss()
                        if (dismissWithFinish) {
                            finish()
                        }
                    }
                }).show()
    }

    /**
     * Every exit, including after a successful save or a discard, plays the same exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }

}
