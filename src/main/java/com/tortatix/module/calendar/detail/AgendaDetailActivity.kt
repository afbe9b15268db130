/*
 * Shows the details of one calendar schedule and lets the user reply to it, edit it, delete it and
 * open its attachments. initData works out the schedule id and the account from the launching
 * intent. Each onResume fetches the detail through the presenter, and updateUi then stores it in
 * scheduleResult, sets up the reply and edit controls, fills the adapter and starts downloads for
 * small images. Every action reads the shared scheduleResult, so edit and reply do nothing until
 * the first load succeeds. Deletion can pass through up to three dialogs, and each one hands a
 * delete mode on to deleteAgendaDetail.
 */
package com.tortatix.module.calendar.detail

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.dialog.listener.AttachmentProgressListener
import com.tortatix.lib.base.http.BaseResult
import com.tortatix.lib.base.http.CustomException
import com.tortatix.lib.base.http.OnNetResultListener
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.calendar.AgendaDetailItem
import com.tortatix.lib.base.model.calendar.ScheduleDetailResult
import com.tortatix.lib.base.model.calendar.ScheduleResult
import com.tortatix.lib.base.model.common.PushMsg
import com.tortatix.lib.base.model.filecenter.AttachmentBean
import com.tortatix.lib.base.model.mail.Attachment
import com.tortatix.lib.base.model.mail.MessageInfo
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.ui.BaseActivity
import com.tortatix.lib.base.util.AttachmentUtils
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.adapter.AgendaDetailAdapter
import com.tortatix.module.calendar.schedule.CreateScheduleActivity

import java.io.File

/**
 * Agenda details of a single schedule
 */
class AgendaDetailActivity : BaseActivity() {

    //删除对话框
    private lateinit var moreDetailDialog: MoreDetailDialog

    //重复日程删除对话框
    private lateinit var deleteDetailDialog: DeleteRepeatAgendaDetailDialog

    //有多个与会人的日程，删除/取消的时候选择是否发邮件对话框
    private lateinit var sendOrNoSendDialog: MorePeopleJoinAgendaDialog
    /**
     * Turns the loaded schedule into the row list shown by the adapter.
     */
    private lateinit var helper: AgendaDetailHelper
    /**
     * Holds the rows built from the schedule; downloadImage updates its rows by list index.
     */
    private lateinit var adapter: AgendaDetailAdapter
    /**
     * Runs every network call for this screen, using the activity's subscription container.
     */
    private lateinit var presenter: AgendaDetailPresenter


    /**
     * Account used for the detail, reply and delete requests. It comes from the push message's uid
     * when there is one, and from the default account otherwise. Attachment downloads always use
     * the default account.
     */
    private var account: Account? = null


    /**
     * Passed as k_uid to the edit screen. It falls back to the account's own uid when the push
     * gives none.
     */
    private var pushUid: String? = null

    /**
     * Id of the schedule to load. It can become null when a type 2 push has no event id, and
     * getAgendaDetail then does nothing.
     */
    private var agendaId: Long? = null

    //日程的数据结果
    private var scheduleResult: ScheduleResult? = null

    override fun getLayoutId(): Int {
        return R.layout.agenda_detail_layout
    }

    /**
     * Resolves which schedule and account to use before any view is wired. A push extra of type 2
     * overrides the event_id extra. Any other push type keeps the event_id value and leaves the
     * account to the default fallback.
     */
    override fun initData(savedInstanceState: Bundle?) {

        // initListener assigns callbacks on these dialogs, so they must already exist when it
        // runs.
        moreDetailDialog = MoreDetailDialog(mContext)
        deleteDetailDialog = DeleteRepeatAgendaDetailDialog(mContext)
        sendOrNoSendDialog = MorePeopleJoinAgendaDialog(mContext)
        helper = AgendaDetailHelper()
        adapter = AgendaDetailAdapter(mContext)
        presenter = AgendaDetailPresenter(mCompositeSubscription)

        // Defaults to 0 when the intent has no event_id.
        agendaId = intent.getLongExtra("event_id", 0)
        //是否是推送的跳转
        val isPush = intent.hasExtra("push_msg")
        if (isPush) {
            val pushMsg = intent.getSerializableExtra("push_msg") as PushMsg
            if (pushMsg.type == 2) {
                agendaId = pushMsg.event?.eventId?.toLong()
                pushUid = pushMsg.uid
                account = AccountStore.getAccountByUid(pushUid)
            }
        }

        // Falls back when there was no push, or when no account matched the push uid.
        if (account == null) {
            account = AccountStore.getDefaultAccount()
        }

        if (pushUid.isNullOrEmpty()) {
            pushUid = account?.userInfo?.uid
        }
    }

    /**
     * Sets the layout manager before the adapter, then wires all click handlers.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }
        // Ignored until a detail has loaded. Action 2 plus the loaded schedule opens the create
        // screen on this schedule.
        findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            if (scheduleResult != null) {
                ARouter.getInstance()
                    .build("/calendar/createScheduleActivity").withInt(CreateScheduleActivity.K_ACTION, 2)
                    .withString("k_uid", pushUid)
                    .withSerializable(CreateScheduleActivity.K_SCHEDULE_RESULT, scheduleResult)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(mContext)
            }
        }

        findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            moreDetailDialog.show()
        }

        // Shown only when updateUi found edit rights, and opens the same edit screen as the
        // toolbar button.
        moreDetailDialog.onModifyAgendaListener = View.OnClickListener {
            moreDetailDialog.dismiss()
            if (scheduleResult != null) {
                ARouter.getInstance()
                    .build("/calendar/createScheduleActivity").withInt(CreateScheduleActivity.K_ACTION, 2)
                    .withString("k_uid", pushUid)
                    .withSerializable(CreateScheduleActivity.K_SCHEDULE_RESULT, scheduleResult)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(mContext)
            }
        }

        // A non-empty rruleText marks a repeating schedule, so the user must choose how much to
        // delete. A one-off schedule is deleted with mode 1 and with email sent.
        moreDetailDialog.onDeleteAgendaListener = View.OnClickListener {
            moreDetailDialog.dismiss()
            //如果是重复日程，则需要弹框显示删除其中的一个或者删除所有
            if (!TextUtils.isEmpty(scheduleResult?.rruleText)) {
                deleteDetailDialog.show()
            } else {
                deleteAgendaDetail(1, true)
            }
        }

        // Maps the three choices to delete modes 1, 2 and 3. Any other position only closes the
        // dialog.
        deleteDetailDialog.onItemClickListener = OnItemClickListener { view, position, integer ->
            when (position) {
                0 -> onDeleteAgendaDialogClick(1)
                1 -> onDeleteAgendaDialogClick(2)
                2 -> onDeleteAgendaDialogClick(3)
            }
            deleteDetailDialog.dismiss()
        }

        // The third argument is the mode stored in the dialog by onDeleteAgendaDialogClick, so the
        // chosen delete scope reaches deleteAgendaDetail unchanged. Position 0 sends email,
        // position 1 does not, and position 2 opens the edit screen instead.
        sendOrNoSendDialog.onItemClickListener = OnItemClickListener { view, position, mode ->
            when (position) {
                0 -> deleteAgendaDetail(mode, true)
                1 -> deleteAgendaDetail(mode, false)

                //编辑日程
                2 -> {
                    if (scheduleResult != null) {
                        ARouter.getInstance()
                            .build("/calendar/createScheduleActivity").withInt(CreateScheduleActivity.K_ACTION, 2)
                            .withString("k_uid", pushUid)
                            .withSerializable(CreateScheduleActivity.K_SCHEDULE_RESULT, scheduleResult)
                            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                            .navigation(mContext)
                    }
                }
            }
        }

        //接受按钮
        findViewById<LinearLayout>(R.id.llAcceptRoot).setOnClickListener {
            // Reply code 1 matches replyStatus 1, which updateUi shows as accepted. On success the
            // detail is reloaded so the highlight follows the server state. On failure only the
            // loading indicator is hidden.
            if (scheduleResult != null) {
                showLoading()
                presenter.operationAgenda(
                    account,
                    scheduleResult!!.id,
                    1,
                    object : OnNetResultListener<BaseResult> {
                        override fun onSuccess(result: BaseResult) {
                            hideLoading()
                            getAgendaDetail()
                        }

                        override fun onFailure(e: CustomException) {
                            hideLoading()
                        }
                    })
            }
        }
        //拒绝按钮
        findViewById<LinearLayout>(R.id.llRejectRoot).setOnClickListener {
            // Sends reply code 2. The detail is reloaded on success and on failure.
            if (scheduleResult != null) {
                showLoading()
                presenter.operationAgenda(
                    account,
                    scheduleResult!!.id,
                    2,
                    object : OnNetResultListener<BaseResult> {
                        override fun onSuccess(result: BaseResult) {
                            hideLoading()
                            getAgendaDetail()
                        }

                        override fun onFailure(e: CustomException) {
                            hideLoading()
                            getAgendaDetail()
                        }
                    })
            }
        }
        //待定按钮
        findViewById<LinearLayout>(R.id.llWaitRoot).setOnClickListener {
            // Sends reply code 3. The detail is reloaded whatever the outcome.
            if (scheduleResult != null) {
                showLoading()
                presenter.operationAgenda(
                    account,
                    scheduleResult!!.id,
                    3,
                    object : OnNetResultListener<BaseResult> {
                        override fun onSuccess(result: BaseResult) {
                            hideLoading()
                            getAgendaDetail()
                        }

                        override fun onFailure(e: CustomException) {
                            hideLoading()
                            getAgendaDetail()
                        }
                    })
            }
        }

        // Null items are ignored.
        adapter.onAttachmentClickListener = OnItemClickListener { view, position, item ->
            if(item!=null){
                clickCommonItem(item)
            }
        }
    }
    //非图片内容点击区分处理
    private fun clickCommonItem(attachItem: AgendaDetailItem) {
        val attachment = Attachment()
        attachment.contentType = attachItem.imageType
        attachment.fileName = attachItem.imageName
        attachment.contentId = attachItem.imageMid
        attachment.contentLength = attachItem.imageSize
        val info = MessageInfo()
        info.id = attachItem.imageMid
        info.fid = 0
        val uid = AccountStore.getDefaultAccount().userInfo.uid
        if(!TextUtils.isEmpty(attachItem.imageType)&&("image/png" == attachItem.imageType || "image/jpeg" == attachItem.imageType || "image/jpg" == attachItem.imageType) && attachItem.imageSize <= 1048576){
            /**
             * 详细图片预览
             */
            ARouter.getInstance().build("/common/ImagePreviewAct").withInt("k_file_source", 1).withString("k_file_path", attachItem.imageUrl)
                .navigation(mContext)
        }else{
            /**
             * 不符合要求的图片，统一走预览
             */
            ARouter.getInstance().build("/common/AttachPreviewAct").withSerializable("agendaDetailItem",attachItem).navigation(mContext)
        }
    }

    /**
     * Asks about email only when the schedule has more than one attendee. With one attendee, or no
     * attendee list, it deletes at once and sends email.
     */
    private fun onDeleteAgendaDialogClick(mode: Int) {
        //参与人数大于1个，才会弹出这个对话框
        if (scheduleResult?.attendees != null && scheduleResult!!.attendees!!.size > 1) {
            sendOrNoSendDialog.mode = mode
            sendOrNoSendDialog.show()
        } else {
            deleteAgendaDetail(mode, true)
        }
    }

    /**
     * Reloading on each resume means changes made in the edit screen appear when the user comes
     * back.
     */
    override fun onResume() {
        super.onResume()
        changeSkin()
        getAgendaDetail()
    }

    private fun changeSkin() {
        //主题的转化
        ChangeSkinManager.getInstance().setStatusColors(this)
        val backColor = ChangeSkinManager.getInstance().currentSkinThemeBlackColor
        ChangeSkinManager.getInstance()
            .changeImageColor(backColor, findViewById(R.id.ivLeft), findViewById(R.id.ivMore), findViewById(R.id.ivEdit))
    }

    /**
     * The id and dtstart may be null if the detail never loaded. On success the screen closes, and
     * on failure it stays as it was.
     */
    private fun deleteAgendaDetail(mode: Int, isSendEmail: Boolean) {
        showLoading()
        presenter.deleteAgenda(account, scheduleResult?.id,  mode, isSendEmail,scheduleResult?.dtstart,object : OnNetResultListener<BaseResult> {
            override fun onSuccess(result: BaseResult) {
                hideLoading()
                finish()
            }

            override fun onFailure(e: CustomException) {
                hideLoading()
            }
        })
    }

    /**
     * A failed load is ignored, so the previous content stays on screen.
     */
    fun getAgendaDetail() {
        if (agendaId == null) {
            return
        }
        presenter.getAgendaDetail(account, agendaId!!, object : OnNetResultListener<ScheduleDetailResult> {
            override fun onSuccess(result: ScheduleDetailResult?) {
                updateUi(result)
            }

            override fun onFailure(e: CustomException) {
            }
        })
    }

    //图片类型的下载
    private fun downloadImage(list: List<AgendaDetailItem>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        for ((index, item) in list.withIndex()) {
            //类型是图片
            if ("image/jpeg" == item.imageType || "image/jpg" == item.imageType || "image/png" == item.imageType) {
                //大小合适
                if (item.imageSize <= 1048576) {

                    // Marks the row as loading before the request starts.
                    item.loading = true
                    val attachmentBean = AttachmentBean()
                    attachmentBean.url = item.downloadUrl
                    attachmentBean.type = item.imageType
                    attachmentBean.size = item.imageSize
                    attachmentBean.name = item.imageName
                    attachmentBean._mid = item.imageMid

                    AttachmentUtils.checkFilePassword(
                        AccountStore.getDefaultAccount(),
                        this,
                        attachmentBean,
                        index,
                        object : OnNetResultListener<BaseResult> {
                            override fun onSuccess(result: BaseResult) {
                                runOnUiThread {
                                    // Success keeps the row in its loading state at 0 percent
                                    // until progress callbacks arrive.
                                    adapter.setItemLoadingAndProgress(index, true, 0, null)
                                }
                            }

                            override fun onFailure(e: CustomException) {
                                runOnUiThread {
                                    adapter.setItemLoadingAndProgress(index, false, 0, null)
                                }
                            }
                        },
                        object : AttachmentProgressListener {
                            override fun onProgress(position: Int, downloadSize: Long, totalSize: Long) {
                                runOnUiThread {
                                    // Truncated to a whole percent. For example, 300 of 1200 bytes
                                    // gives 25.
                                    val downloadProgress = ((downloadSize.toFloat() / totalSize) * 100).toLong()
                                    adapter.setItemLoadingAndProgress(position, true, downloadProgress, null)
                                }
                            }

                            override fun onFinish(position: Int, isContinue: Boolean) {
                                runOnUiThread {
                                    // The row is marked done only if a file named after the item
                                    // exists in the external cache directory. This callback uses
                                    // the loop index rather than its position argument.
                                    val file = File(mContext.externalCacheDir,item.imageName)
                                    if(file.exists()){
                                        adapter.setItemLoadingAndProgress(index, false, 100, file.absolutePath)
                                    }

                                }
                            }

                            override fun onError(position: Int, isContinue: Boolean) {
                                runOnUiThread {
                                    adapter.setItemLoadingAndProgress(position, false, 0, null)
                                }
                            }

                            override fun onCancel(position: Int, isContinue: Boolean) {
                                runOnUiThread {
                                    adapter.setItemLoadingAndProgress(position, false, 0, null)
                                }
                            }
                        }
                    )
                }
            }

        }

    }


    /**
     * A null result leaves the screen unchanged. Any non-null result replaces scheduleResult,
     * which the edit, reply and delete actions then use.
     */
    private fun updateUi(result: ScheduleDetailResult?) {
        if (result != null) {
            scheduleResult = result.`var`

            val isOrganizer = result.`var`?.let {
                // The user counts as organizer only when the organizer email is present and equals
                // the default account's email.
                !it.organizerEmail.isNullOrEmpty() && it.organizerEmail == AccountStore.getDefaultEmail()
            } ?: false

            //organizer and shared not show
            if (isOrganizer || result.`var`.share) {
                findViewById<LinearLayout>(R.id.ll_opt_root).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_opt_root).visibility = View.VISIBLE
            }

            //Attendees icon change
            if (!isOrganizer && !result.`var`.share) {
                findViewById<ImageView>(R.id.ivAcceptIcon).setImageResource(R.drawable.calender_jieshou)
                findViewById<TextView>(R.id.tvAcceptText).setTextColor(Color.parseColor("#111112"))
                findViewById<TextView>(R.id.tvAcceptText).text = "接受"
                findViewById<ImageView>(R.id.ivRejectIcon).setImageResource(R.drawable.calender_jujue)
                findViewById<TextView>(R.id.tvRejectText).setTextColor(Color.parseColor("#111112"))
                findViewById<TextView>(R.id.tvRejectText).text = "拒绝"
                findViewById<ImageView>(R.id.ivWaitIcon).setImageResource(R.drawable.calender_daiding)
                findViewById<TextView>(R.id.tvWaitText).setTextColor(Color.parseColor("#111112"))
                findViewById<TextView>(R.id.tvWaitText).text = "待定"

                when (result.`var`?.replyStatus) {
                    //status is accept
                    1 -> {
                        findViewById<ImageView>(R.id.ivAcceptIcon).setImageResource(R.drawable.icon_calendar_receive)
                        findViewById<TextView>(R.id.tvAcceptText).setTextColor(Color.parseColor("#43B148"))
                        findViewById<TextView>(R.id.tvAcceptText).text = "已接受"
                    }
                    //status is reject
                    2 -> {
                        findViewById<ImageView>(R.id.ivRejectIcon).setImageResource(R.drawable.icon_calendar_refuse)
                        findViewById<TextView>(R.id.tvRejectText).setTextColor(Color.parseColor("#F93637"))
                        findViewById<TextView>(R.id.tvRejectText).text = "已拒绝"
                    }
                    //status is wait
                    3 -> {
                        findViewById<ImageView>(R.id.ivWaitIcon).setImageResource(R.drawable.icon_calendar_determined)
                        findViewById<TextView>(R.id.tvWaitText).setTextColor(Color.parseColor("#FFAC41"))
                        findViewById<TextView>(R.id.tvWaitText).text = "已待定"
                    }
                }
            }

            //switch edit/detele dialog
            //如果按钮可以编辑，就显示编辑按钮，编辑按钮和删除选项合并为一个
            val isEditEnable = result.`var`?.authList?.contains(1L)
            if (isEditEnable == true) {
                findViewById<ImageView>(R.id.ivEdit).visibility = View.VISIBLE
                moreDetailDialog.setModifyAgendaVisibility(View.VISIBLE)
                moreDetailDialog.setTitleVisibility(View.GONE)
            } else {
                findViewById<ImageView>(R.id.ivEdit).visibility = View.GONE
                moreDetailDialog.setModifyAgendaVisibility(View.GONE)
                moreDetailDialog.setTitleVisibility(View.VISIBLE)
                moreDetailDialog.setTitle("确定要删除当前日程吗？")
            }
            //data
            val list = helper.transformList(result.`var`)
            // Rows are replaced all at once, so the whole list is redrawn.
            adapter.setData(list)
            adapter.notifyDataSetChanged()


            // Receives the same list the adapter holds, so each download index matches its adapter
            // row.
            downloadImage(list)
        }
    }

}
