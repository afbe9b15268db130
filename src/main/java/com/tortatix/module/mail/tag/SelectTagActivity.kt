/*
 * Lets the user pick tags for a set of messages and sends the change to the server. initData reads
 * the message ids, existing tags, caller route and account uid from the intent, then builds the
 * adapter from the cached tag list. onResume reloads the tags from the server each time the screen
 * returns, so tags made in the create or manage screens show up. On completion, the selected tag
 * names and the unselected user tags go to the presenter. On success it posts RxBus events,
 * returns the ids and tags as a result and closes.
 */
package com.tortatix.module.mail.tag

import android.content.Intent
import com.tortatix.lib.base.listener.OnItemClickListener
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.CustomReportDialog
import com.tortatix.lib.base.event.HandlerActivityResultEvent
import com.tortatix.lib.base.event.RefreshDrawerFolderListEvent
import com.tortatix.lib.base.http.ApiClient
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.http.RequestBodyUtil
import com.tortatix.lib.base.http.ResultCallback
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.manager.MessageTagManager
import com.tortatix.lib.base.model.mail.MessageTagListResult
import com.tortatix.lib.base.model.mail.UpdateMessageTagResult
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.SizeUtil
import com.tortatix.lib.base.util.StringUtil
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration
import com.tortatix.module.mail.R
import com.tortatix.module.mail.receive.ReceiveMessagePresenter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.mail_select_tag_activity.*

import kotlin.random.Random

class SelectTagActivity : BaseActivity() {

    /**
     * Ids of the messages being tagged, from the "msg_ids" extra. Null when absent;
     * onCompleteClicked swaps null for an empty list.
     */
    private var selectedMessageIds: List<String>? = null
    /**
     * Tag names already on the messages, from "tag_list". They are handed to the adapter together
     * with the tag list.
     */
    private var hasTagList: ArrayList<String>? = null
    private lateinit var tagListAdapter: TagSelectListAdapter

    private lateinit var presenter: SelectTagPresenter
    private lateinit var receiveMessagePresenter: ReceiveMessagePresenter
    /**
     * Route of the calling screen. Only "/mail/readThreadActivity" changes the result code (222
     * instead of 111).
     */
    var action:String? = null

    /**
     * Account from the "k_uid" extra. If that is missing, getCurrentAccount fills it lazily with
     * the default account and keeps it.
     */
    private var mAccount: Account? = null
    /**
     * Stays "" unless a non-empty "k_uid" extra is given. It is forwarded to the create and manage
     * screens.
     */
    private var mUid:String = ""

    override fun getLayoutId(): Int {
        return R.layout.mail_select_tag_activity
    }

    override fun onResume() {
        super.onResume()
        ChangeSkinManager.getInstance().setStatusColors(this)

        // Uses presenter, which is set in initData.
        getMessageTagList()
    }
    /**
     * Fetches tags through the presenter and rebuilds the MessageTagManager cache for the
     * account's email. It then reads the list back from that cache into the adapter. On failure it
     * shows the server message, or a fixed text when the message is null.
     */
    private fun getMessageTagList(){

        presenter.listTags(getCurrentAccount(),object : OnNetResultListener<MessageTagListResult> {

            override fun onSuccess(result: MessageTagListResult) {

                // The cache is rebuilt first so that getTagList below returns the fresh server
                // list, not the stale one.
                MessageTagManager.getInstance().init(getCurrentAccount()?.userInfo?.email,mContext,result.`var`)

                val tagList = MessageTagManager.getInstance().getTagList(getCurrentAccount()?.userInfo?.email)
                tagListAdapter?.addTagList(tagList)
                tagListAdapter?.notifyDataSetChanged()
            }

            override fun onFailure(e: CustomException) {
                 if (e.msg != null){
                   showToast(e.msg)
                 }else{
                   showToast("获取标签列表失败")
               }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        presenter = SelectTagPresenter(mCompositeSubscription)
        receiveMessagePresenter = ReceiveMessagePresenter(mCompositeSubscription)
        action = intent.getStringExtra("action")
        hasTagList = intent.getStringArrayListExtra("tag_list")

        selectedMessageIds = intent.getStringArrayListExtra("msg_ids")

        // Both hasExtra and a non-empty value are required. Otherwise mUid stays "" and the
        // default account is used.
        if (intent != null && intent.hasExtra("k_uid") &&  !TextUtils.isEmpty(intent.getStringExtra("k_uid"))){
            mUid = intent.getStringExtra("k_uid") ?: "";
            mAccount = AccountStore.getAccountByUid(mUid);
        }

        // Built from the cached list before any request, so rows can show at once. The list is
        // replaced when onResume's request succeeds.
        tagListAdapter = TagSelectListAdapter(
                MessageTagManager.getInstance().getTagList(getCurrentAccount()?.userInfo?.email),
                hasTagList
        )
    }

    /**
     * Resolves the account once and reuses it. Every request and cache lookup in this activity
     * goes through it.
     */
    private fun getCurrentAccount(): Account? {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount()
        }
        return mAccount
    }

    override fun initView() {
        // Divider 1dp tall in a light grey, inset 44dp from the left.
        val dividerItemDecoration = SimpleDividerItemDecoration(mContext, Color.parseColor("#f6f7f8"), SizeUtil.dip2px(mContext, 1f))
        dividerItemDecoration.setPaddingLeft(SizeUtil.dip2px(mContext, 44f))
        dividerItemDecoration.setLastFullPadding(true)

        recyclerView.addItemDecoration(dividerItemDecoration)

        recyclerView.layoutManager = LinearLayoutManager(this)

        recyclerView.adapter = tagListAdapter

        initListener()
    }

    private fun initListener() {
        // Opens the create screen with an empty key and name, the first circle drawable, operate
        // value 1 and the current uid.
        create_tag.setOnClickListener {
            ARouter
                    .getInstance()
                    .build("/mail/createTagActivity")
                    .withString(CreateTagActivity.K_TAG_KEY, "")
                    .withString(CreateTagActivity.K_TAG_NAME, "")
                    .withInt(CreateTagActivity.K_TAG_INDEX, R.drawable.tag_circle_0)
                    .withInt(CreateTagActivity.K_TAG_OPERATE, 1)
                    .withString("k_uid", mUid)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(this)
        }

        manage_tag.setOnClickListener {
            ARouter.getInstance()
                    .build("/mail/manageTagActivity")
                    .withString("k_uid", mUid)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(this)
        }

        tvCancel.setOnClickListener { finish() }

        tvComplete.setOnClickListener { onCompleteClicked() }

        tagListAdapter?.onTagItemClickListener = OnItemClickListener { view, position, tagStyle ->
        }

        // The adapter's create row opens an inline dialog here, not the create screen.
        tagListAdapter?.onCreateItemClickListener = OnItemClickListener { view, position, tagStyle ->
            createTagFolder()

        }
    }

    /**
     * Splits tags into added (selected with non-empty text) and the rest (user tags not selected),
     * then sends both with the message ids. Example: tags A, B, ":x" with A selected gives added
     * [A] and rest [B]. ":x" is left out of both because it starts with ":".
     */
    private fun onCompleteClicked() {

        var messageIds = selectedMessageIds
        val addedTagList = ArrayList<String>()

        if (!tagListAdapter.mSelectedTagSet.isEmpty()) {
            for (tagStyle in tagListAdapter.mSelectedTagSet) {
                if (tagStyle?.text?.isNotEmpty() == true) {
                    addedTagList.add(tagStyle.text)
                }
            }
        }
        // Remaining user tags (not system tags starting with ":") that are not selected
        val allTagList = ArrayList<String>()
        val list = tagListAdapter.mTagList
        if (!list.isNullOrEmpty()) {
            // With nothing selected, the contains check would always be false, so this branch just
            // skips it.
            if (addedTagList.isEmpty()) {
                for (tagStyle in tagListAdapter.mTagList) {
                    if (!TextUtils.isEmpty(tagStyle.text) && !tagStyle.text.startsWith(":")) {
                        allTagList.add(tagStyle.text)
                    }
                }
            } else {
                for (tagStyle in tagListAdapter.mTagList) {
                    if (!TextUtils.isEmpty(tagStyle.text)
                            && !tagStyle.text.startsWith(":") && !addedTagList.contains(tagStyle.text)) {
                        allTagList.add(tagStyle.text)
                    }
                }

            }
        }

        // Makes sure the presenter and the cast at the result intent get a non-null list.
        if(messageIds == null){
            messageIds = ArrayList<String>()
        }
        presenter.updateMessageTags(getCurrentAccount(), messageIds, addedTagList, allTagList,
                object : OnNetResultListener<UpdateMessageTagResult> {
                    override fun onSuccess(result: UpdateMessageTagResult?) {
                        super.onSuccess(result)
                        // Asks drawer listeners to reload their folder list after tags change.
                        RxBus.get().post(RefreshDrawerFolderListEvent())
                        val intent = Intent()
                        // The cast holds because messageIds is either the ArrayList read from the
                        // intent or the one made above.
                        intent.putStringArrayListExtra("ids", messageIds as ArrayList<String>)
                        intent.putStringArrayListExtra("tags", addedTagList)
                        // The read-thread caller gets 222 and no extra event. Any other caller
                        // gets 111 plus a HandlerActivityResultEvent.
                        if("/mail/readThreadActivity" == action ){
                            setResult(222, intent)
                        }else{
                            RxBus.get().post(HandlerActivityResultEvent())
                            setResult(111, intent)
                        }
                        finish()
                    }

                    // Only the base handling runs, so the screen stays open and the selection is
                    // kept.
                    override fun onFailure(e: CustomException?) {
                        super.onFailure(e)
                    }
                })
    }

    /**
     * Dialog for naming a new tag. Checks run in order: empty, bad leading character, then a name
     * already in the account's cache. Each failed check returns before dismiss, so the dialog
     * stays open for another try.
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
                        } else if (!StringUtil.validPrefix(content.trim())) {
                            showToast("请不要以特殊符号开头")
                            return
                        } else if (MessageTagManager.getInstance().hasTag(getCurrentAccount()?.userInfo?.email, content.trim())) {
                            showToast("同名标签已存在")
                            return
                        }
                        dialog.dismiss()

                        // Random color index from 0 to 18; the upper bound is exclusive.
                        addTags(content, Random.nextInt(0, 19))
                    }

                    override fun onNegtiveClick() {
                        dialog.dismiss()
                    }
                }).show()
    }


    /**
     * Loading stays visible on success, because listTags hides it when the reload ends. Every
     * other path hides it here.
     */
    private fun addTags(content: String, colorIndex: Int) {
        showLoading()
        presenter.addTag(getCurrentAccount(),content,colorIndex,object : OnNetResultListener<BaseResult> {

            override fun onSuccess(result: BaseResult?) {

                if (result != null && result.isOk){
                    listTags()
                }else{
                    hideLoading()
                    showToast("创建标签失败,请重试")
                }
            }

            override fun onFailure(e: CustomException?) {
                hideLoading()
                if (e?.msg != null){
                    showToast(e.msg)
                }else{
                    showToast("创建标签失败,请重试")
                }
            }
        })

    }

    /**
     * Calls the API directly with stats and threads set to true. The request runs on the io
     * scheduler and results arrive on the main thread. The subscription is kept in
     * mCompositeSubscription.
     */
    private fun listTags() {
        var map = HashMap<String, Any>()
        map["stats"] = true
        map["threads"] = true
        mCompositeSubscription.add(ApiClient.createApiService(getCurrentAccount())
                .listTags(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : ResultCallback<MessageTagListResult>() {

                    override fun onSuccess(result: MessageTagListResult?) {
                        hideLoading()
                        // Same cache rebuild as getMessageTagList. The !! throws if the callback
                        // passes a null result.
                        MessageTagManager.getInstance().init(getCurrentAccount()?.userInfo?.email,mContext,result!!.`var`)

                        val tagList = MessageTagManager.getInstance().getTagList(getCurrentAccount()?.userInfo?.email)
                        tagListAdapter?.addTagList(tagList)
                        tagListAdapter?.notifyDataSetChanged()
                    }

                    // Only hides loading, so the list stays as it was before the new tag was
                    // added.
                    override fun onFailure(e: CustomException) {
                        hideLoading()
                    }
                })
        )
    }
    /**
     * Every close path, including cancel and completion, plays this exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom)
    }
}
