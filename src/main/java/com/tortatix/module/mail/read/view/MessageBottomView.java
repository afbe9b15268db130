/*
 * Bottom action bar of the mail reading screen, turning taps into reply, forward, scheduling,
 * share, move, delete, report, tag, font and print actions on the message being read. The host
 * ReadThreadActivity must be set through setActivity and the message through refreshView before
 * any button is used. Most handlers reach through the activity for the current account,
 * presenters, loading UI and follow-up refreshes. Server changes go through the activity's
 * presenter as a parameter map holding "ids" plus an "attrs" map. On success the outcome is
 * broadcast on RxBus and the page is either closed or refreshed, and most user actions also upload
 * an analytics event through DfgaPlatform.
 */
package com.tortatix.module.mail.read.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.CustomBottomSheetDialog;
import com.tortatix.lib.base.dialog.CustomShareDialog;
import com.tortatix.lib.base.dialog.CustomSimpleDialog;
import com.tortatix.lib.base.dialog.CustomTeamDepartmentDialog;
import com.tortatix.lib.base.dialog.MessageListBottomSheetDialog;
import com.tortatix.lib.base.dialog.MessagePictureShareDialog;
import com.tortatix.lib.base.dialog.MoreOptionDialog;
import com.tortatix.lib.base.dialog.SizeSelectorDialog;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.event.HomeManagerActionEvent;
import com.tortatix.lib.base.event.RefreshHistoryEvent;
import com.tortatix.lib.base.event.ReportShowMessageEvent;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.mail.CommonItemBean;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageFlags;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.RecallMailResult;
import com.tortatix.lib.base.model.sns.MailShareResult;
import com.tortatix.lib.base.permission.RequestPermissionWrapper;
import com.tortatix.lib.base.util.ImageUtils;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.ShareUtils;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.compose.ComposeMessagePresenter;
import com.tortatix.module.mail.read.ReadThreadActivity;
import com.tortatix.module.mail.receive.ReceiveMessageHelper;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the four toolbar buttons; every further choice comes from a
 * dialog opened by one of those clicks.
 */
public class MessageBottomView extends LinearLayout implements View.OnClickListener{

    /**
     * Action keys shared by the reply choice sheet and its listener; the listener compares them
     * with equals, so the sheet must hand back exactly these strings.
     */
    public static final String ACTION_REPLY = "reply";
    public static final String ACTION_REPLY_ALL = "reply_all";

    /**
     * Kept so the font-size dialog can be created from the same context the view was built with.
     */
    private Context mContext;
    private LinearLayout mReplyLayout,mForwardLayout,mHandleLayout,mMoreLayout;
    private MessageContent messageContent;
    private MessageInfo messageInfo;
    private ReadThreadActivity readMessageActivity;
    private ComposeMessagePresenter composeMessagePresenter;
    /**
     * Passed as the parameter map of every analytics upload in this class; nothing in this class
     * adds entries to it.
     */
    private HashMap<String,String> map = new HashMap<>();
    /**
     * Created on the first report and reused afterwards, so its title and data are set again on
     * each show.
     */
    private CustomTeamDepartmentDialog reportTypeDialog;
    /**
     * Report categories for the report dialog, filled once by setReportType the first time
     * showMoreOptions finds the list empty.
     */
    private List<CommonItemBean> dataList = new ArrayList<>();
    /**
     * Reused across showMoreOptions calls; its flag, read, report, delete-label and visibility
     * state and its listener are all rewritten before each show.
     */
    private MoreOptionDialog dialog = null;
    private SizeSelectorDialog sizeSelectorDialog;

    /**
     * Only stores the context: it neither inflates the layout nor binds the buttons, so the button
     * fields stay null with this constructor and onClick is never wired to them.
     */
    public MessageBottomView(Context context){
        super(context);
        mContext = context;
    }

    /**
     * Used when the view is declared in XML; inflating into this view must come before initView,
     * which looks the buttons up by id inside the inflated layout.
     */
    public MessageBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.mail_message_bottom,this);
        initView();
    }

    private void initView() {
        mReplyLayout = findViewById(R.id.action_bar_replay_all);
        mForwardLayout = findViewById(R.id.action_bar_forward);
        mHandleLayout = findViewById(R.id.action_bar_wait_handle);
        mMoreLayout = findViewById(R.id.action_bar_more);
        mReplyLayout.setOnClickListener(this);
        mForwardLayout.setOnClickListener(this);
        mHandleLayout.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
    }

    /**
     * Stores the message whose actions this bar performs; most handlers read these fields
     * directly, so this must run before the user can tap, and calling it again switches the bar to
     * another message.
     */
    public void refreshView(MessageContent content, MessageInfo messageInfo){
        this.messageContent = content;
        this.messageInfo = messageInfo;
    }

    /**
     * Appends seven categories whose ids "0" to "6" are sent as spamType when reporting; each call
     * appends again, so showMoreOptions only calls it while the list is empty to avoid duplicates.
     */
    private void setReportType(){
        dataList.add(new CommonItemBean("仿冒邮件（仿冒各类通知）","0"));
        dataList.add(new CommonItemBean("色情邮件","1"));
        dataList.add(new CommonItemBean("钓鱼邮件（诱导骗取信息）","2"));
        dataList.add(new CommonItemBean("违法邮件","3"));
        dataList.add(new CommonItemBean("代开发票","4"));
        dataList.add(new CommonItemBean("广告推广","5"));
        dataList.add(new CommonItemBean("其他邮件","6"));
    }

    /**
     * Besides keeping the activity, builds a compose presenter bound to the activity's
     * subscription, which is used only for permanent deletion; every handler that touches
     * readMessageActivity assumes this has run.
     */
    public void setActivity(ReadThreadActivity activity){
        readMessageActivity = activity;
        composeMessagePresenter = new ComposeMessagePresenter(activity.getSubscription());
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the button with the reply-all id offers a reply-or-reply-all
        // choice when the message has several addressees and replies directly otherwise.
        int id = v.getId();
        if (id == R.id.action_bar_replay_all) {
            if (needReplyDialog()) {
                showReplyDialog();
            } else {
                onReply();
            }
        } else if (id == R.id.action_bar_forward) {
            // Forward from the toolbar logs its own event here, while forward from the
            // more-options dialog logs a different one before calling the same onForward.
            DfgaPlatform.getInstance().uploadEvent("read_trans_click", map,
                    2);
            onForward();
        } else if (id == R.id.action_bar_wait_handle) {
            //日程
            DfgaPlatform.getInstance().uploadEvent("read_share_click", map,
                    2);
            // The schedule button opens the time picker; the analytics event sent for it is the
            // one named for sharing.
            onAfterHandle(true);
        } else if (id == R.id.action_bar_more) {
            showMoreOptions();
        }
    }

    /**
     * True when the three recipient lists together hold at least two addresses, e.g. one To and
     * one Cc give 1 + 1 + 0 = 2 and the choice sheet is offered, while a single To gives 1 and
     * replies at once. With no content loaded it returns false.
     */
    private boolean needReplyDialog() {
        if (messageContent == null) {
            return false;
        }
        Address[] toAddress = messageContent.getToAddress();
        Address[] ccAddress = messageContent.getCcAddress();
        Address[] bccAddress = messageContent.getBccAddress();
        return toAddress.length + ccAddress.length + bccAddress.length >= 2;
    }

    /**
     * Bottom sheet with two entries; choosing reply-all logs its own analytics event here, plain
     * reply logs inside onReply, and the sheet is dismissed after either choice.
     */
    private void showReplyDialog() {
        List<DialogBean> beanList = new ArrayList<>();
        beanList.add(new DialogBean(ACTION_REPLY, "回复", R.drawable.ic_action_bar_replay));
        beanList.add(new DialogBean(ACTION_REPLY_ALL, "回复全部", R.drawable.ic_action_bar_replay_all));

        CustomBottomSheetDialog dialog = new CustomBottomSheetDialog(getContext());
        dialog.setData(beanList);
        dialog.setOnClickListener(action -> {
            if (action.equals(ACTION_REPLY)) {
                onReply();
            } else if (action.equals(ACTION_REPLY_ALL)) {
                DfgaPlatform.getInstance().uploadEvent("read_reply_click",
                        map, 2);
                onReplyAll();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Configures the shared more-options dialog from the current message before showing it; the
     * analytics event is sent even when messageInfo is null and the method returns without opening
     * anything.
     */
    public void showMoreOptions() {
        DfgaPlatform.getInstance().uploadEvent("read_more_click", map, 2);
        if (messageInfo == null) {
            return;
        }
        if (dataList.isEmpty()) {
            setReportType();
        }

        if (dialog == null){
            dialog = new MoreOptionDialog(readMessageActivity);
        }
        // The dialog receives the inverse of the flagged state but the read state unchanged; how
        // each value is rendered is decided inside MoreOptionDialog.
        boolean flagged = messageInfo.getFlags().isFlagged();
        boolean read = messageInfo.getFlags().isRead();
        dialog.setFlagStatus(!flagged);
        dialog.setReadStatus(read);

        // 29: revoke report, 28: report
        int code = (messageInfo != null && messageInfo.fid == EnFolderType.Trash.getId()) ?
                29 : 28;
        // Messages in the Trash folder get the revoke-report code and every other folder gets the
        // report code.
        dialog.setReportCode(code);

        //彻底删除还是删除文字
        if (messageInfo.fid == EnFolderType.Deleted.getId()) {
            // In the Deleted folder the delete entry means permanent removal, matching the branch
            // showDeleteDialog takes on confirmation.
            dialog.setDeleteLabelText("彻底删除");
        } else {
            dialog.setDeleteLabelText("删除");
        }

        //重新编辑
        if (messageInfo.fid == EnFolderType.SentBox.getId()) {
            // Re-edit and recall are offered only for messages in the sent folder, and recall only
            // when the message marks itself recallable; in every other folder both are hidden.
            dialog.setReEditActionVisible(true);
            dialog.setReCallActionVisible(messageInfo.recallable);
        } else {
            dialog.setReEditActionVisible(false);
            dialog.setReCallActionVisible(false);
        }
        // Each action code maps to one handler; the dialog is dismissed after any code, including
        // codes with no case here.
        dialog.setOnMoreClickListener(actionCode -> {
            switch (actionCode) {
                case MoreOptionDialog.MOP_REPLY:
                    onReply();
                    break;
                case MoreOptionDialog.MOP_REPLY_ALL:
                    DfgaPlatform.getInstance().uploadEvent("read_more_replyall_click",
                            map, 2);
                    onReplyAll();
                    break;
                case MoreOptionDialog.MOP_FORWARD:
                    DfgaPlatform.getInstance().uploadEvent("read_more_trans_click",
                            map, 2);
                    onForward();
                    break;
                case MoreOptionDialog.MOP_SHARE:
                    DfgaPlatform.getInstance().uploadEvent("read_more_share_click"
                            , map, 2);
                    getShareUrl();
                    break;
                case MoreOptionDialog.MOP_AS_UNREAD:
                    onToggleRead();
                    break;
                case MoreOptionDialog.MOP_RE_EDIT:
                    onEditMessage();
                    break;
                case MoreOptionDialog.MOP_RE_CALL:
                    showRecallDialog();
                    break;
                case MoreOptionDialog.MOP_AS_RED_FLAG:
                    onToggleFlagged();
                    break;
                case MoreOptionDialog.MOP_SAVE_LONG_PICTURE:
                    if (readMessageActivity != null){
                        // The long screenshot is built only after the write permission is granted
                        // through the activity's wrapper; with no activity set, this choice does
                        // nothing.
                        readMessageActivity.requestPermissionWrapper.requestPermission(RequestPermissionWrapper.getWRITE_PERMISSION(),new RequestPermissionWrapper.PermissionGrantedCallBack(){
                            @Override
                            public void onRequestPermissionGranted() {
                                onSaveLargeScreenShot();
                            }
                        });
                    }
                    break;
                case MoreOptionDialog.MOP_MOVE:
                    onMove();
                    break;
                case MoreOptionDialog.MOP_DELETE:
                    showDeleteDialog();
                    break;
                case MoreOptionDialog.MOP_TAG:
                    onSetTag();
                    break;
                case MoreOptionDialog.MOP_FONT:
                    onFontSize();
                    break;
                case MoreOptionDialog.MOP_PRINT:
                    onPrint();
                    break;
                case MoreOptionDialog.MOP_REPORT:
                    onReport();
                    break;
                case MoreOptionDialog.MOP_REVOKE_REPORT:
                    onRevokeReport();
                    break;
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Opens the composer in edit mode on this message, carried as a serializable extra, with the
     * current account's uid so the composer works on the same account.
     */
    private void onEditMessage(){
        ARouter.getInstance()
                .build("/mail/composeMessageActivity")
                .withSerializable("msg_info",messageInfo)
                .withString("msg_action","msg_edit")
                .withString("k_uid",readMessageActivity.getCurrentAccount().getUserInfo().uid)
                .withString("msg_title","再次编辑发送")
                .withTransition(R.anim.from_bottom_to_top,R.anim.bottom_silent)
                .navigation(getContext());
    }

    /**
     * Opens the activity's time picker starting at the current moment; the argument does not
     * influence what is shown.
     */
    private void onAfterHandle(boolean isShare){
        readMessageActivity.showSelectTimeDialog(new Date());
    }

    /**
     * Requests a public share link for this message. The call is subscribed on an io thread and
     * observed on the main thread, where the loading indicator is hidden on both success and
     * failure; the share sheet opens only when the server reports success. The request is added to
     * the activity's subscription container.
     */
    private void getShareUrl() {
        readMessageActivity.showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("isPub", true);
        params.put("mid", messageInfo.id);
        params.put("pass", "");
        readMessageActivity.getSubscription()
                .add(ApiClient.createApiService(readMessageActivity.getCurrentAccount())
                .mailShare(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MailShareResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        readMessageActivity.hideLoading();
                    }

                    @Override
                    protected void onSuccess(MailShareResult result) {
                        readMessageActivity.hideLoading();
                        if (result.isOk()) {
                            showShareDialog(result.var.shareUrl);
                        }
                    }
                }));
    }

    /**
     * Five share targets keyed by short strings; the keys in the list and in the switch must
     * match, and the message subject serves as both title and description of each share.
     */
    private void showShareDialog(final String shareUrl) {
        List<DialogBean> data = new ArrayList<>();
        data.add(new DialogBean("weixin", "微信",
                R.drawable.ic_share_weixin));
        data.add(new DialogBean("weixin_friends", "朋友圈",
                R.drawable.ic_share_moments));
        data.add(new DialogBean("weibo", "新浪微博",
                R.drawable.ic_share_weibo));
        data.add(new DialogBean("qq", "QQ好友",
                R.drawable.ic_share_qq));
        data.add(new DialogBean("qq_zone", "QQ空间",
                R.drawable.ic_share_qzone));
        CustomShareDialog dialog = new CustomShareDialog(readMessageActivity);
        dialog.setData(data).setOnItemClickListener(shareName -> {
            switch (shareName) {
                case "weibo":
                    ShareUtils.shareWeiboWithText(readMessageActivity, shareUrl);
                    break;
                case "qq":
                    ShareUtils.shareQQCard(readMessageActivity, messageContent.getSubject(),
                            messageContent.getSubject(), shareUrl, false);
                    break;
                // The "qq" and "qq_zone" targets call the same helper and differ only in the final
                // flag.
                case "qq_zone":
                    ShareUtils.shareQQCard(readMessageActivity, messageContent.getSubject(),
                            messageContent.getSubject(), shareUrl, true);
                    break;
                case "weixin":
                    ShareUtils.shareWeixinWebPage(readMessageActivity, messageContent.getSubject(),
                            messageContent.getSubject(), shareUrl);
                    break;
                case "weixin_friends":
                    ShareUtils.shareWeixinFriends(readMessageActivity, messageContent.getSubject(),
                            messageContent.getSubject(), shareUrl);
                    break;
            }
            // The sheet is dismissed after any item, known key or not, and its own click listener
            // dismisses it as well.
            dialog.dismiss();
        }).setOnClickListener(view -> dialog.dismiss()).show();
    }

    /**
     * Asks for confirmation before recalling; the request is sent only from the positive button,
     * after the dialog has been dismissed.
     */
    private void showRecallDialog(){
        final CustomSimpleDialog customSimpleDialog = new CustomSimpleDialog(getContext());
        customSimpleDialog.setTitle("邮件撤回").setMessage("确定要撤回此邮件吗?撤回结果将通过" +
                "邮件通知您").setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        customSimpleDialog.dismiss();
                        onRecallMessage();
                    }

                    @Override
                    public void onNegtiveClick() {
                        customSimpleDialog.dismiss();
                    }
                }).show();
    }
    /**
     * The folder is checked at confirmation time, so a message already in the Deleted folder is
     * removed permanently and a message in any other folder is moved there.
     */
    private void showDeleteDialog() {
        DfgaPlatform.getInstance().uploadEvent("read_more_delete_click", map, 2);
        final CustomSimpleDialog customSimpleDialog = new CustomSimpleDialog(getContext());
        customSimpleDialog.setTitle("提示").setMessage("确定要删除吗?").setOnClickBottomListener
                (new CustomSimpleDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        customSimpleDialog.dismiss();
                        //彻底删除
                        if (messageInfo.fid == EnFolderType.Deleted.getId()) {
                            onRealDelete();
                        } else {
                            onDelete();
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        customSimpleDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Soft delete: moves the message into the Deleted folder by setting attrs.fid, taking the id
     * from the activity's own messageInfo field rather than the one given to refreshView. Failures
     * and non-ok results leave the page as it is.
     */
    public void onDelete() {
        Map<String, Object> params = new HashMap<>();
        final List<String> ids = new ArrayList<>();
        ids.add(readMessageActivity.messageInfo.id);
        params.put("ids", ids);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("fid", EnFolderType.Deleted.getId());
        params.put("attrs", attrs);
        readMessageActivity.readMessagePresenter.updateMessageInfos(
                readMessageActivity.getCurrentAccount(), params, new
                        OnNetResultListener<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                                if (result.isOk()) {
                                    refreshPageAfterDelete(ids, false);
                                }
                            }

                            @Override
                            public void onFailure(CustomException e) {

                            }
                        });
    }

    /**
     * Permanent delete through the compose presenter created in setActivity; the id comes from the
     * message given to refreshView, and failures leave the page unchanged.
     */
    public void onRealDelete() {
        final List<String> ids = new ArrayList<>();
        ids.add(messageInfo.id);
        composeMessagePresenter.deleteMessages(readMessageActivity.getCurrentAccount(), ids,
                new OnNetResultListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        if (result.isOk()) {
                            refreshPageAfterDelete(ids, true);
                        }
                    }

                    @Override
                    public void onFailure(CustomException e) {
                    }
                });
    }

    /**
     * Tells other screens about the deletion before leaving: the event carries the ids, the
     * alreadyHandled mark, whether the removal is permanent, the folder id read from the
     * activity's current message and whether the page was opened from the receive list. A history
     * refresh event follows, then the activity either finishes or refreshes itself.
     */
    private void refreshPageAfterDelete(List<String> ids, boolean isRemoveCompletely) {
        HomeManagerActionEvent event1 = new HomeManagerActionEvent(HomeManagerActionEvent.EVENT_DELETE_MESSAGE);
        event1.ids = ids;
        event1.alreadyHandled = true;
        event1.isRemoveCompletely = isRemoveCompletely;
        event1.foldId = readMessageActivity.getCurrentMessageInfo().fid;
        event1.isFromReceiveDelete = readMessageActivity.getFromReceiveList();
        RxBus.get().post(event1);
        RxBus.get().post(new RefreshHistoryEvent());

        // The activity decides whether the page closes or shows its next state; moveSelectMessage
        // makes the same choice after a move.
        if (readMessageActivity.needClosePageAfterDeleteOrMoveMessage()) {
            readMessageActivity.finish();
        } else {
            readMessageActivity.refreshViewAfterDeleteOrMove();
        }
    }

    /**
     * 回复
     */
    private void onReply(){
        // This event is sent for every reply, whether started from the toolbar, the choice sheet
        // or the more-options dialog.
        DfgaPlatform.getInstance().uploadEvent("read_more_reply_click",
                map, 2);
        // Reply, reply-all, forward and re-edit open the same compose route and differ only in
        // msg_action and msg_title; each also passes the current message and the current account's
        // uid.
        ARouter.getInstance()
                .build("/mail/composeMessageActivity")
                .withSerializable("msg_info",messageInfo)
                .withString("msg_action","msg_reply")
                .withString("msg_title","回复邮件")
                .withString("k_uid",readMessageActivity.getCurrentAccount().getUserInfo().uid)
                .withTransition(R.anim.from_bottom_to_top,R.anim.bottom_silent)
                .navigation(getContext());
    }

    /**
     * 回复全部
     */
    private void onReplyAll(){
        ARouter.getInstance()
                .build("/mail/composeMessageActivity")
                .withSerializable("msg_info",messageInfo)
                .withString("msg_action","msg_replay_all")
                .withString("msg_title","回复邮件")
                .withString("k_uid",readMessageActivity.getCurrentAccount().getUserInfo().uid)
                .withTransition(R.anim.from_bottom_to_top,R.anim.bottom_silent)
                .navigation(getContext());
    }

    /**
     * 转发
     */
    private void onForward() {
        ARouter.getInstance()
                .build("/mail/composeMessageActivity")
                .withSerializable("msg_info", messageInfo)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withString("k_uid",readMessageActivity.getCurrentAccount().getUserInfo().uid)
                .withString("msg_action", "msg_forward")
                .withString("msg_title", "转发邮件")
                .navigation(getContext());
    }

    /**
     * The dialog lists the report categories, and the selection callback moves the message to
     * Trash with reportType "spam" and the chosen category id as spamType, e.g. picking the third
     * entry sends "2". Exceptions while building the request are logged rather than thrown.
     */
    private void onReport() {
        DfgaPlatform.getInstance().uploadEvent("read_more_complain_click", map, 2);
        if (reportTypeDialog == null) {
            reportTypeDialog = new CustomTeamDepartmentDialog(getContext());
        }
        reportTypeDialog.setTitle("您举报的邮件类型为");
        reportTypeDialog.setData(dataList);
        reportTypeDialog.show();
        reportTypeDialog.setOnSelectDepartmentCallback(data -> {
            try {
                reportTypeDialog.dismiss();
                List<String> ids = new ArrayList<>();
                ids.add(messageInfo.id);
                Map<String, Object> attrs = new HashMap<>();
                attrs.put("fid", EnFolderType.Trash.getId());
                Map<String, Object> params = new HashMap<>();
                params.put("attrs", attrs);
                params.put("ids", ids);
                params.put("reportType", "spam");
                params.put("spamType", data.id);
                moveSelectMessage(params,"邮件已移入垃圾箱");
            } catch (Exception e) {
                Log.e("MessageBottomView", e.getLocalizedMessage());
            }

        });
    }

    /**
     * Undoes a report by moving the message back to the inbox with reportType "notspam"; no
     * category is sent.
     */
    private void onRevokeReport() {
        List<String> ids = new ArrayList<>();
        ids.add(messageInfo.id);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("fid", EnFolderType.InBox.getId());
        Map<String, Object> params = new HashMap<>();
        params.put("attrs", attrs);
        params.put("ids", ids);
        params.put("reportType", "notspam");
        moveSelectMessage(params,"邮件已移回收件箱");
    }

    /**
     * The folder list is built from the current account, and if none can be built the method
     * returns silently. The chosen folder id becomes attrs.fid, and the empty message text means
     * no notice is posted after the move.
     */
    private void onMove() {
        DfgaPlatform.getInstance().uploadEvent("read_more_move_click", map, 2);
        List data = new ReceiveMessageHelper().createMoveMenuItems
                (readMessageActivity.getCurrentAccount());
        if (data == null) {
            return;
        }
        MessageListBottomSheetDialog dialog = new MessageListBottomSheetDialog(readMessageActivity);
        dialog.setData(data)
                .setDialogTitle(getContext().getResources().getString(R.string.move_to_action))
                .setOnClickListener(folderItem -> {
                    List<String> ids = new ArrayList<>();
                    ids.add(readMessageActivity.messageInfo.id);
                    Map<String, Object> attrs = new HashMap<>();
                    attrs.put("fid", folderItem.id);
                    Map<String, Object> params = new HashMap<>();
                    params.put("attrs", attrs);
                    params.put("ids", ids);
                    moveSelectMessage(params,"");
                    dialog.dismiss();
                }).show();
    }

    /**
     * Server first: the new read state is the inverse of the current one, and the local flags and
     * both views change only after the server reports success; on failure or a non-ok result
     * nothing changes locally.
     */
    public void onToggleRead() {
        DfgaPlatform.getInstance().uploadEvent("read_more_markread_click",map,2);
        final boolean newState = !messageInfo.getFlags().isRead();
        Map<String, Object> params = new HashMap<>();
        List<String> ids = new ArrayList<>();
        ids.add(readMessageActivity.messageInfo.id);
        params.put("ids", ids);
        Map<String, Object> attrs = new HashMap<>();
        Map<String, Object> flagMap = new HashMap<>();
        flagMap.put("read", newState);
        attrs.put("flags", flagMap);
        params.put("attrs", attrs);
        readMessageActivity.readMessagePresenter.updateMessageInfos(
                readMessageActivity.getCurrentAccount(), params, new
                        OnNetResultListener<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                                if (result.isOk()){
                                    MessageFlags flags = messageInfo.getFlags();
                                    flags.setRead(newState);
                                    messageInfo.setFlags(flags);
                                    readMessageActivity.refreshView();
                                    readMessageActivity.refreshThreadMessageContent(messageContent);
                                }
                            }

                            @Override
                            public void onFailure(CustomException e) {

                            }
                        });
    }

    /**
     * Sends only the message id; on success the status list is forwarded to the activity's recall
     * callback, and only when one is registered.
     */
    public void onRecallMessage(){
        Map<String, Object> params = new HashMap<>();
        params.put("mid", readMessageActivity.messageInfo.id);
        readMessageActivity.readMessagePresenter.recallMessage(
                readMessageActivity.getCurrentAccount(), params, new
                        OnNetResultListener<RecallMailResult>() {
                            @Override
                            public void onSuccess(RecallMailResult result) {
                                if (result.isOk() && readMessageActivity.recallStatusChangedCallback != null){
                                    readMessageActivity.recallStatusChangedCallback.onStatusChanged(result.getStatusList());
                                }
                            }

                            @Override
                            public void onFailure(CustomException e) {

                            }
                        });
    }

    /**
     * Local first: the flag is inverted and the views are refreshed before the request is sent,
     * and the server's response does not change them again.
     */
    public void onToggleFlagged() {
        DfgaPlatform.getInstance().uploadEvent("read_more_redflag_click",map,2);
        final boolean newState = !messageInfo.getFlags().isFlagged();
        MessageFlags flags = messageInfo.getFlags();
        flags.setFlagged(newState);
        messageInfo.setFlags(flags);
        readMessageActivity.refreshView();
        readMessageActivity.refreshThreadMessageContent(messageContent);
        Map<String, Object> params = new HashMap<>();
        List<String> ids = new ArrayList<>();
        ids.add(readMessageActivity.messageInfo.id);
        params.put("ids", ids);
        Map<String, Object> attrs = new HashMap<>();
        Map<String, Object> flagMap = new HashMap<>();
        flagMap.put("flagged", newState);
        attrs.put("flags", flagMap);
        params.put("attrs", attrs);
        readMessageActivity.readMessagePresenter.updateMessageInfos(
                readMessageActivity.getCurrentAccount(), params, new
                        OnNetResultListener<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                                result.isOk();
                            }

                            @Override
                            public void onFailure(CustomException e) {

                            }
                        });
    }

    /**
     * Creates a fresh font-size dialog on every call, replacing the one held in the field.
     */
    private void onFontSize() {
        DfgaPlatform.getInstance().uploadEvent("read_more_size_click", map, 2);
        sizeSelectorDialog = new SizeSelectorDialog(mContext);
        sizeSelectorDialog.show();
    }

    /**
     * The activity's tag list must be an ArrayList at runtime for this cast to succeed. Tags apply
     * to the current message and, when the "st_conversation" setting is on (default true) and
     * thread ids exist, to every thread id as well, appended with no deduplication.
     */
    private void onSetTag() {
        ArrayList<String> thisTags = (ArrayList<String>) readMessageActivity.tags;
        ArrayList<String> msgIds = new ArrayList<>();
        msgIds.add(readMessageActivity.messageInfo.id);

        if (WMKV.getBoolean("st_conversation", true) && readMessageActivity
                .threadMessageIds != null) {
            for (String id : readMessageActivity.threadMessageIds) {
                msgIds.add(id);
            }
        }

        // Started from the activity with request code 110, so the result returns through the
        // activity's result handling; the navigation callback only logs each stage.
        ARouter.getInstance().build("/mail/selectTagActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withString("action", "/mail/readThreadActivity")
                .withStringArrayList("tag_list", thisTags)
                .withString("k_uid",readMessageActivity.getCurrentAccount().getUserInfo().uid)
                .withStringArrayList("msg_ids", msgIds)
                .navigation(readMessageActivity,110,new NavigationCallback() {
                    @Override
                    public void onFound(Postcard postcard) {
                        LogUtil.e("dev01","onFound");
                    }

                    @Override
                    public void onLost(Postcard postcard) {
                        LogUtil.e("dev01","onLost");
                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {
                        LogUtil.e("dev01","onInterrupt");
                    }

                    @Override
                    public void onArrival(Postcard postcard) {
                        LogUtil.e("dev01","返回了");

                    }
                });
    }

    /**
     * Shared by report, revoke-report and move. On success it posts a move event whose ids are
     * read back from params, so params must hold a List<String> under "ids". The msg notice is
     * posted only when the page is about to close and only if non-empty; otherwise the activity
     * refreshes in place. Failures and non-ok results change nothing.
     */
    private void moveSelectMessage(Map<String, Object> params,String msg) {
        readMessageActivity.readMessagePresenter.updateMessageInfos(
                readMessageActivity.getCurrentAccount(), params, new
                        OnNetResultListener<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                                if (!result.isOk()) {
                                    return;
                                }
                                HomeManagerActionEvent event = new
                                        HomeManagerActionEvent(HomeManagerActionEvent.EVENT_MOVE_MESSAGE);
                                event.ids = (List<String>) params.get("ids");
                                event.alreadyHandled = true;
                                RxBus.get().post(event);

                                if (readMessageActivity.needClosePageAfterDeleteOrMoveMessage()) {
                                    if (!TextUtils.isEmpty(msg)){
                                        ReportShowMessageEvent event1 = new ReportShowMessageEvent();
                                        event1.message = msg;
                                        RxBus.get().post(event1);
                                    }
                                    readMessageActivity.finish();
                                } else {
                                    readMessageActivity.refreshViewAfterDeleteOrMove();
                                }

                            }

                            @Override
                            public void onFailure(CustomException e) {
                            }
                        });
    }

    /**
     * 保存长截图
     */
    public void onSaveLargeScreenShot(){
        // This method is public and can be called directly, so an unset activity is checked again
        // here.
        if (readMessageActivity == null){
            return;
        }
        DfgaPlatform.getInstance().uploadEvent("read_more_savelong_click", map, 2);
        // Local list that shadows the report-category field of the same name.
        ArrayList<DialogBean> dataList = new ArrayList<>();
        dataList.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
        dataList.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
        dataList.add(new DialogBean("weibo", "新浪微博", R.drawable.ic_share_weibo));
        // The dialog receives the message content to render and hands the resulting bitmap back
        // together with the chosen target key.
        MessagePictureShareDialog dialog = new MessagePictureShareDialog(readMessageActivity.getCurrentAccount());
        dialog.setData(dataList);
        dialog.setViewData(messageContent);
        dialog.setOnClickListener((shareName, bitmap) -> {
            switch (shareName) {
                case "weixin":
                    ShareUtils.shareWeixinWithBitmap(readMessageActivity, bitmap);
                    break;
                case "weixin_friends":
                    ShareUtils.shareMomentsWithBitmap(readMessageActivity, bitmap);
                    break;
                case "weibo":
                    ShareUtils.shareWeiboWithFile(readMessageActivity, bitmap);
                    break;
            }
        });
        dialog.show(readMessageActivity.getSupportFragmentManager(), "");
    }

    /**
     * Snapshots the message content view into a bitmap and passes it to the system share sheet; if
     * the activity returns no view nothing happens, and the cast requires that view to be a
     * MessageContentView.
     */
    public void onPrint(){
        DfgaPlatform.getInstance().uploadEvent("read_more_print_click", map, 2);
        MessageContentView view = (MessageContentView) readMessageActivity.getMessageContentView(R.id.message_content_view);
        if (view != null){
            ShareUtils.shareBitmapWithSystem(readMessageActivity, ImageUtils.getBitmapByView(view));
        }
    }
}
