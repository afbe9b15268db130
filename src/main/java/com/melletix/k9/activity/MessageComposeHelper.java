/*
 * Drives the compose screen both for ordinary mail (new, reply, reply-all, forward, draft) and for
 * four team-mail variants: weekly report, task, workflow approval and leave approval. At setup, an
 * init method hides the free-text body, shows that variant's panel and puts a tag into
 * messageCtrls. Signatures, a server compose id, the team address book and the default sender are
 * then requested in parallel through ApiClient, and each result writes shared fields on the main
 * thread. On send, the panel is read into a request map and uploaded. A successful upload stores
 * the returned id in messageCtrls and calls back into MessageCompose.performSendAfterChecks, which
 * can then read getMessageText and getMessageCtrls.
 */
package com.melletix.k9.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.Target;
import com.example.baselib.GlobalConfig;
import com.example.baselib.sp.SharedPreferencesUtils;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.store.http.AttachmentBean;
import com.melletix.k9.mail.store.http.GetSignaturesResult;
import com.melletix.k9.mail.store.http.POPAccountResult;
import com.melletix.k9.mail.store.http.TeamAddressResult;
import com.melletix.k9.mail.store.http.TeamInfoResult;
import com.melletix.k9.mail.store.http.WeekMailResult;
import com.melletix.k9.mailstore.MessageViewInfo;
import com.melletix.k9.message.quote.QuoteHelper;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.dialog.CustomSimpleDialog;
import com.melletix.k9.ui.dialog.DialogBean;
import com.melletix.k9.ui.dialog.SimpleBottomDialog;
import com.melletix.k9.ui.widget.ToastUtils;
import com.melletix.k9.util.AvatarViewHelper;
import com.tortatix.lib.base.util.EditTextInputFilter;
import com.melletix.k9.view.SelectMailView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class MessageComposeHelper {
    /**
     * Picker modes. showSelectTimeDialog stores one of these in timePickerType, and the single
     * select callback built in initTimePicker switches on it to choose which setter gets the
     * picked date.
     */
    private static final int TIME_PICKER_TYPE_TASK_TIME = 0;
    private static final int TIME_PICKER_TYPE_LEAVE_START = 1;
    private static final int TIME_PICKER_TYPE_LEAVE_END = 2;
    /**
     * Static, so every instance and any caller without an instance sees the same value. It is
     * cleared at the start of refreshComposeId and filled only when one of the compose, reply,
     * forward or draft requests succeeds, so it stays null while a request is in flight or after
     * one fails.
     */
    public static String composeId;
    private MessageCompose messageCompose;
    /**
     * Set by the constructor. It is overwritten by assembleViewByDraftMessageType when a draft
     * carries one of the four team-mail tags, and every later branch (signatures, compose id, send
     * path) reads the overwritten value.
     */
    private MessageCompose.Action action;
    private Message referenceMessage;
    /**
     * Pairs a team-mail tag with a server id. The id is empty from the init methods until an
     * upload succeeds, when the send methods replace the whole object with the returned id.
     */
    private Message.MessageCtrls messageCtrls;
    /**
     * Rebuilt by initTimePicker each time a picker is opened. The finish and cancel buttons in its
     * custom layout refer back to this field.
     */
    private TimePickerView timePicker;
    private View weekMailPannel;
    private View taskMailPannel;
    private View workFlowMailPannel;
    private View askLeaveMailPannel;
    /**
     * Read synchronously from the account in getTeamAddressInfo. If it is null,
     * getPreviousWeekMail does nothing and assembleMailContentByComposeAction refuses every
     * team-mail send.
     */
    private TeamInfoResult.TeamBean teamInfo;
    /**
     * Arrives asynchronously after setup. Until it arrives, or if the request fails,
     * getTeamReceiverIds returns an empty list.
     */
    private TeamAddressResult.TeamAddressBean teamAddressInfo;
    /**
     * Stays -1 until the first picker is opened. A date picked in that state would match no case
     * in the select callback.
     */
    private int timePickerType = -1;
    /**
     * Index into the alarm_item_title array. 0 means no reminder; 1 to 4 choose how far before the
     * deadline the reminder falls, as applied in setTaskAlarmTime.
     */
    private int taskAlarmIndex = 1;
    /**
     * Cleared while the "no end time" checkbox is checked. When false, processTaskMailContent
     * sends an empty deadline and no reminder.
     */
    private boolean hasTaskDeadline = true;
    private Date taskDeadlineTime;
    private Date taskAlarmTime;
    private Date leaveStartTime;
    private Date leaveEndTime;
    /**
     * Rendered body for a team mail, built from the panel fields just before upload.
     * getMessageText returns it so the sent mail carries the same content that was uploaded.
     */
    private StringBuffer messageText;
    /**
     * Server-rendered quoted content returned by the reply and forward compose requests. It is
     * exposed through getReferenceMessageContent.
     */
    private String referenceMessageContent;

    /**
     * Stores the screen and the requested action only. No view is touched and no request is made
     * until one of the assembleViewBy methods is called.
     */
    public MessageComposeHelper(MessageCompose messageCompose, MessageCompose.Action action) {
        this.messageCompose = messageCompose;
        this.action = action;
    }

    /**
     * Must run before assembleViewByComposeAction for reply, forward or draft actions.
     * refreshComposeId falls back to a fresh compose whenever referenceMessage is null.
     */
    public void refreshReferenceMessage(Message referenceMessage) {
        this.referenceMessage = referenceMessage;
    }

    /**
     * The switch sets messageCtrls and shows a panel only for the four team-mail actions; other
     * actions keep the normal editor. The four calls after it then start their requests in this
     * order. getTeamAddressInfo fills teamInfo before it returns, while the rest finish later in
     * no fixed order.
     */
    public void assembleViewByComposeAction() {
        switch (action) {
            case COMPOSE_WEEK_REPORT: {
                initWeekReportView();
                break;
            }
            case COMPOSE_TASK: {
                initTaskView();
                break;
            }
            case COMPOSE_WORK_FLOW: {
                initWorkflowView();
                break;
            }
            case COMPOSE_LEAVE: {
                initAskLeaveView();
                break;
            }
        }
        getSignatures();
        refreshComposeId();
        getTeamAddressInfo();
        getAttrs();

    }

    /**
     * Restores a team-mail layout from a saved draft's tag by overwriting action with the matching
     * COMPOSE_* value. Because referenceMessage is now set and action is no longer EDIT_DRAFT,
     * refreshComposeId takes its last branch and requests a fresh compose id, and getSignatures is
     * not skipped. A tag outside these four cases leaves action and messageCtrls unchanged.
     */
    public void assembleViewByDraftMessageType(MessageViewInfo messageViewInfo) {
        Message.MailTag messageCtrls = messageViewInfo.getMessageCtrls();
        referenceMessage = messageViewInfo.message;
        switch (messageCtrls) {
            case WEEKLY_REPORT:
                action = MessageCompose.Action.COMPOSE_WEEK_REPORT;
                this.messageCtrls = new Message.MessageCtrls(":tr", "");
                initWeekReportView();
                break;
            case TASK_MAIL:
                action = MessageCompose.Action.COMPOSE_TASK;
                this.messageCtrls = new Message.MessageCtrls(":tt", "");
                initTaskView();
                break;
            case NORMAL_APPROVAL:
                action = MessageCompose.Action.COMPOSE_WORK_FLOW;
                this.messageCtrls = new Message.MessageCtrls(":ta", "");
                initWorkflowView();
                break;
            case LEAVE_APPROVAL:
                action = MessageCompose.Action.COMPOSE_LEAVE;
                this.messageCtrls = new Message.MessageCtrls(":tl", "");
                initAskLeaveView();
                break;
        }
        getSignatures();
        refreshComposeId();
        getTeamAddressInfo();
        getAttrs();
    }

    /**
     * Returns false for ordinary actions so the caller can take its normal send path. True means
     * the structured flow has taken over, and sending continues asynchronously after the upload;
     * without team info a structured mail is not sent and a toast says so.
     */
    public boolean assembleMailContentByComposeAction() {
        // getMessageCtrls is non-null only for the four team-mail actions, so ordinary mail never
        // needs team info. The early true stops the caller from falling back to a normal send.
        if (getMessageCtrls() != null && teamInfo == null) {
            Toast.makeText(messageCompose, messageCompose.getString(R.string.no_team_error), Toast.LENGTH_SHORT).show();
            return true;
        }
        // Each process method may finish by showing a confirmation dialog instead of uploading,
        // yet true is still returned. Sending then resumes only if the user confirms.
        switch (action) {
            case COMPOSE_WEEK_REPORT: {
                processWorklyMailContent();
                return true;
            }
            case COMPOSE_TASK: {
                processTaskMailContent();
                return true;
            }
            case COMPOSE_WORK_FLOW: {
                processWorkFlowMailConent();
                return true;
            }
            case COMPOSE_LEAVE: {
                processAskLeaveMailContent();
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each To address to the uid of a team member with that email. Department members and
     * top-level members are both searched; both passes skip uids that are already in the list. Cc
     * and Bcc are not looked at.
     */
    private List getTeamReceiverIds() {
        List<Address> toAddresses = messageCompose.recipientPresenter.getToAddresses();
        List receivers = new ArrayList();
        // Address book not loaded yet or failed to load: every To address counts as unmatched.
        if (teamAddressInfo == null) {
            return receivers;
        }
        for (Address address : toAddresses) {
            String email = address.getAddress();
            for (int i = 0; i < teamAddressInfo.departmentList.size(); i++) {
                TeamAddressResult.DepartmentBean department = teamAddressInfo.departmentList.get(i);
                for (int j = 0; j < department.userList.size(); j++) {
                    TeamAddressResult.UserBean user = department.userList.get(j);
                    if (email.equals(user.userEmail) && !receivers.contains(user.uid)) {
                        receivers.add(user.uid);
                    }
                }
            }
            for (int k = 0; k < teamAddressInfo.userList.size(); k++) {
                TeamAddressResult.UserBean user = teamAddressInfo.userList.get(k);
                if (email.equals(user.userEmail) && !receivers.contains(user.uid)) {
                    receivers.add(user.uid);
                }
            }
        }
        return receivers;
    }

    private void processWorklyMailContent() {
        // The week range is recomputed at send time, so it can differ from the header shown in
        // initWeekReportView if the date changed while composing.
        final String dateTime = getWeeklyMailDate();
        String subject = messageCompose.subjectView.getText().toString();
        // Each field is wrapped in a zero-margin paragraph exactly as typed. The same wrapped
        // strings go into both the upload map and messageText.
        final String workContent = "<p style=\"margin:0;\">" + ((EditText) weekMailPannel.findViewById(R.id.current_week_work_content)).getText().toString() + "</p>";
        final String summary = "<p style=\"margin:0;\">" + ((EditText) weekMailPannel.findViewById(R.id.current_week_summary_content)).getText().toString() + "</p>";
        final String plan = "<p style=\"margin:0;\">" + ((EditText) weekMailPannel.findViewById(R.id.next_week_work_content)).getText().toString() + "</p>";
        final String specialInstruction = "<p style=\"margin:0;\">" + ((EditText) weekMailPannel.findViewById(R.id.other_instructions_content)).getText().toString() + "</p>";
        final Map requestParams = new HashMap();
        List receivers = getTeamReceiverIds();
        requestParams.put("dateTime", dateTime);
        requestParams.put("plan", plan);
        requestParams.put("specialInstruction", specialInstruction);
        requestParams.put("subject", subject);
        requestParams.put("summary", summary);
        requestParams.put("teamId", teamInfo.teamId);
        requestParams.put("workContent", workContent);
        requestParams.put("receivers", receivers);

        // Built before the upload starts, so getMessageText already returns it when the upload
        // succeeds and performSendAfterChecks runs.
        messageText = MessageTextUtils.processWeekMailText(dateTime, workContent, summary, plan, specialInstruction);
        // Uploads at once only when every To address resolved to a team uid. Otherwise a
        // confirmation dialog decides: confirm uploads the same map, cancel just closes and
        // nothing is sent. With no To addresses both counts are 0, so the upload goes straight
        // ahead.
        if (isAllReceiversTeamMembers(receivers)) {
            uploadWeeklyMailContent(requestParams);
        } else {
            final CustomSimpleDialog confirmDialog = new CustomSimpleDialog(messageCompose);
            confirmDialog.setTitle(messageCompose.getString(R.string.send_messages_tips))
                    .setMessage(messageCompose.getString(R.string.send_messages_confirm_tips))
                    .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            uploadWeeklyMailContent(requestParams);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            confirmDialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Compares counts only. Example: three To addresses, two of which match team members, gives 2
     * ≠ 3, which is false. Two To addresses that resolve to the same uid also give a shorter list
     * and count as false.
     */
    private boolean isAllReceiversTeamMembers(List receivers) {
        return receivers != null && receivers.size() == messageCompose.recipientPresenter.getToAddresses().size();
    }

    private void processTaskMailContent() {
        // The deadline is sent with its seconds forced to 00, and is empty when the "no end time"
        // box is checked.
        String dateTime = hasTaskDeadline ? MessageTextUtils.formatDateTime(taskDeadlineTime, "yyyy-MM-dd HH:mm:00") : "";
        // notifyType is 1 only when there is a deadline and a reminder other than index 0 is
        // chosen. Example: deadline set with index 2 gives 1; box checked with any index gives 0,
        // and notifyTime is then sent empty.
        int notifyType = hasTaskDeadline && taskAlarmIndex != 0 ? 1 : 0;
        // taskAlarmTime is non-null here, because setTaskAlarmTime sets it for any non-zero index
        // and notifyType is non-zero only when the index is non-zero.
        String notifytime = hasTaskDeadline && notifyType != 0 ? MessageTextUtils.formatDateTime(taskAlarmTime, "yyyy-MM-dd HH:mm:ss") : "";
        String subject = messageCompose.subjectView.getText().toString();
        final String content = "<p style=\"margin:0;\">".concat(((EditText) taskMailPannel.findViewById(R.id.task_content)).getText().toString()).concat("</p>");
        final Map requestParams = new HashMap();
        List receivers = getTeamReceiverIds();
        requestParams.put("deadlineTime", dateTime);
        requestParams.put("notifyTime", notifytime);
        requestParams.put("notifyType", notifyType);
        requestParams.put("subject", subject);
        requestParams.put("teamId", teamInfo.teamId);
        requestParams.put("content", content);
        requestParams.put("receivers", receivers);

        messageText = MessageTextUtils.processTaskMailText(dateTime, content);
        if (isAllReceiversTeamMembers(receivers)) {
            uploadTaskMailContent(requestParams);
        } else {
            final CustomSimpleDialog confirmDialog = new CustomSimpleDialog(messageCompose);
            confirmDialog.setTitle(messageCompose.getString(R.string.send_messages_tips))
                    .setMessage(messageCompose.getString(R.string.send_messages_confirm_tips))
                    .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            uploadTaskMailContent(requestParams);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            confirmDialog.dismiss();
                        }
                    }).show();
        }
    }

    private void processWorkFlowMailConent() {
        String subject = messageCompose.subjectView.getText().toString();
        // The type is the label's current text, i.e. whatever showWorkFlowTypeDialog last wrote.
        // If no choice was made, it is the text the layout started with.
        final String type = ((TextView) workFlowMailPannel.findViewById(R.id.workflow_type_value)).getText().toString();
        final String reason = "<p style=\"margin:0;\">".concat(((EditText) workFlowMailPannel.findViewById(R.id.work_flow_content)).getText().toString()).concat("</p>");
        final Map requestParams = new HashMap();
        List receivers = getTeamReceiverIds();
        requestParams.put("reason", reason);
        requestParams.put("subject", subject);
        requestParams.put("teamId", teamInfo.teamId);
        requestParams.put("type", type);
        requestParams.put("receivers", receivers);

        messageText = MessageTextUtils.processWorkFlowMailText(type, reason);
        if (isAllReceiversTeamMembers(receivers)) {
            uploadWorkFlowMailContent(requestParams);
        } else {
            final CustomSimpleDialog confirmDialog = new CustomSimpleDialog(messageCompose);
            confirmDialog.setTitle(messageCompose.getString(R.string.send_messages_tips))
                    .setMessage(messageCompose.getString(R.string.send_messages_confirm_tips))
                    .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            uploadWorkFlowMailContent(requestParams);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            confirmDialog.dismiss();
                        }
                    }).show();
        }
    }

    private void processAskLeaveMailContent() {
        String subject = messageCompose.subjectView.getText().toString();
        final String leaveType = ((TextView) askLeaveMailPannel.findViewById(R.id.leave_type_value)).getText().toString();
        String reason = ((EditText) askLeaveMailPannel.findViewById(R.id.ask_leave_reason)).getText().toString();
        // The server receives dates alone plus separate AM/PM markers. Example: a start picked as
        // an afternoon date gives startTime in yyyy-MM-dd form and subStartTime as the locale's PM
        // marker.
        final String endTime = MessageTextUtils.formatDateTime(leaveEndTime, "yyyy-MM-dd");
        final String startTime = MessageTextUtils.formatDateTime(leaveStartTime, "yyyy-MM-dd");
        // Only the rendered mail body uses these longer forms, combining a Chinese year-month-day
        // pattern with the AM/PM marker.
        final String strartWithWeek = MessageTextUtils.formatDateTime(leaveStartTime, "yyyy年MM月dd日 a");
        final String endWithWeek = MessageTextUtils.formatDateTime(leaveEndTime, "yyyy年MM月dd日 a");
        final String subStartTime = MessageTextUtils.formatDateTime(leaveStartTime, "a");
        final String subEndTime = MessageTextUtils.formatDateTime(leaveEndTime, "a");
        // Only the reason is wrapped in a paragraph. The leave type and the times go out as plain
        // strings.
        final String leaveReason = "<p style=\"margin:0;\">".concat(reason).concat("</p>");
        final Map requestParams = new HashMap();
        List receivers = getTeamReceiverIds();
        requestParams.put("leaveReason", leaveReason);
        requestParams.put("subject", subject);
        requestParams.put("teamId", teamInfo.teamId);
        requestParams.put("leaveType", leaveType);
        requestParams.put("receivers", receivers);
        requestParams.put("endTime", endTime);
        requestParams.put("startTime", startTime);
        requestParams.put("subStartTime", subStartTime);
        requestParams.put("subEndTime", subEndTime);

        messageText = MessageTextUtils.processLeaveApprovalMailText(leaveType, strartWithWeek, endWithWeek, leaveReason);
        if (isAllReceiversTeamMembers(receivers)) {
            uploadLeaveApprovalMailContent(requestParams);
        } else {
            final CustomSimpleDialog confirmDialog = new CustomSimpleDialog(messageCompose);
            confirmDialog.setTitle(messageCompose.getString(R.string.send_messages_tips))
                    .setMessage(messageCompose.getString(R.string.send_messages_confirm_tips))
                    .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            uploadLeaveApprovalMailContent(requestParams);
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            confirmDialog.dismiss();
                        }
                    }).show();
        }
    }

    private void initWeekReportView() {
        // Tag without a server id. The id is filled in by sendWeeklyMail after upload.
        messageCtrls = new Message.MessageCtrls(":tr", "");
        messageCompose.messageContentView.setVisibility(View.GONE);
        weekMailPannel = messageCompose.findViewById(R.id.week_report_container);
        weekMailPannel.setVisibility(View.VISIBLE);
        // The same Monday-to-today range is used for the header label and as the argument of the
        // subject template.
        String time = getWeeklyMailDate();
        ((TextView) weekMailPannel.findViewById(R.id.date_text)).setText(time);
        messageCompose.subjectView.setText(messageCompose.getString(R.string.week_report_subject, time));
        // The import replaces all four fields (see refreshWeekMailView), so the user must confirm
        // first. Cancel leaves the typed text untouched.
        weekMailPannel.findViewById(R.id.import_pre_btn).setOnClickListener(view -> {
            CustomSimpleDialog dialog = new CustomSimpleDialog(messageCompose);
            dialog.setTitle(messageCompose.getString(R.string.import_title))
                    .setMessage(messageCompose.getString(R.string.import_warning))
                    .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            dialog.dismiss();
                            getPreviousWeekMail();
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    }).show();

        });
        ((EditText) weekMailPannel.findViewById(R.id.current_week_work_content)).setFilters(new InputFilter[]{new EditTextInputFilter()});
        ((EditText) weekMailPannel.findViewById(R.id.current_week_summary_content)).setFilters(new InputFilter[]{new EditTextInputFilter()});
        ((EditText) weekMailPannel.findViewById(R.id.next_week_work_content)).setFilters(new InputFilter[]{new EditTextInputFilter()});
        ((EditText) weekMailPannel.findViewById(R.id.other_instructions_content)).setFilters(new InputFilter[]{new EditTextInputFilter()});
    }

    private void refreshComposeId() {
        // Cleared first so an id from an earlier compose is never used while the new request is
        // pending.
        composeId = null;
        // No reference message means a fresh compose whatever the action. Actions other than
        // reply, reply-all, forward and draft also end up in the fresh branch.
        if (referenceMessage == null) {
            refreshComposeIdForNormal();
        } else if (action == MessageCompose.Action.REPLY) {
            refreshComposeIdForReply(false);
        } else if (action == MessageCompose.Action.REPLY_ALL) {
            refreshComposeIdForReply(true);
        } else if (action == MessageCompose.Action.FORWARD) {
            refreshComposeIdForForward();
        } else if (action == MessageCompose.Action.EDIT_DRAFT) {
            refreshComposeIdForDraft();
        } else {
            refreshComposeIdForNormal();
        }
    }

    private void getSignatures() {
        // Draft editing keeps the editor text as it is, because setUserSignature would replace it
        // wholesale.
        if (action == MessageCompose.Action.EDIT_DRAFT) {
            return;
        }
        HashMap map = new HashMap();
        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().getSignatures(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        setUserSignature(result);
                    }
                }, throwable -> {
                    Toast.makeText(messageCompose, messageCompose.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    private void setUserSignature(GetSignaturesResult result) {
        GetSignaturesResult.Signature defaultSignature = null;
        // The loop does not break, so if several non-team signatures are marked default, the last
        // one wins.
        for (GetSignaturesResult.Signature item : result.var) {
            if (item.isDefault && item.id != GetSignaturesResult.TEAM_SIGNATURE_ID) {
                defaultSignature = item;
            }
        }
        // Fallback: the first non-team signature that has any content. If none has content, the
        // built-in default text is used below.
        if (defaultSignature == null) {
            for (GetSignaturesResult.Signature item : result.var) {
                if (item.id != GetSignaturesResult.TEAM_SIGNATURE_ID && !TextUtils.isEmpty(item.content)) {
                    defaultSignature = item;
                    break;
                }
            }
        }
        if (defaultSignature != null && !TextUtils.isEmpty(defaultSignature.content)) {
            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    // Returned at once with no level and no bounds, so it takes no space. The
                    // bitmap is attached later, when Glide delivers it.
                    final LevelListDrawable levelListDrawable = new LevelListDrawable();
                    String headurl;
                    // Relative sources are resolved by plain concatenation with the API base URL.
                    // Example: "/img/a.png" becomes base + "/img/a.png", with no slash added
                    // between them.
                    if (!source.startsWith("http")) {
                        headurl = GlobalConfig.getAPIBaseURL().concat(source);
                    } else {
                        headurl = source;
                    }
                    // Image requests to the API host carry the account's session cookie, so images
                    // served by the API load with the same login as the other API calls.
                    String cookie = messageCompose.account.getCookieSet();
                    LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder();
                    String apiHost = Uri.parse(GlobalConfig.getAPIBaseURL()).getHost();
                    // Relative sources always match, since they were just prefixed with the base
                    // URL. Absolute URLs on any other host are fetched without the cookie.
                    if (apiHost != null && apiHost.equalsIgnoreCase(Uri.parse(headurl).getHost())) {
                        headersBuilder.addHeader("Cookie", cookie);
                    }
                    LazyHeaders gheaders = headersBuilder.build();
                    AvatarViewHelper.WMGlideUrl gurl = new AvatarViewHelper.WMGlideUrl(headurl, gheaders);
                    AvatarViewHelper.WMRequestListener bitmapTarget = new AvatarViewHelper.WMRequestListener<AvatarViewHelper.WMGlideUrl, Bitmap>() {


                        @Override
                        public boolean onResourceReady(Bitmap resource, AvatarViewHelper.WMGlideUrl model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The loaded bitmap becomes level 1 with its own pixel size as bounds.
                            // Switching to that level makes it visible in place of the empty
                            // placeholder.
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                            levelListDrawable.addLevel(1, 1, bitmapDrawable);
                            levelListDrawable.setBounds(0, 0, resource.getWidth(), resource.getHeight());
                            levelListDrawable.setLevel(1);
                            // Setting the editor's own text again forces the span to be laid out
                            // again, so the image now takes its real size. Without this the
                            // placeholder would stay zero-sized.
                            Editable text = messageCompose.messageContentView.getText();
                            messageCompose.messageContentView.setText(text);
                            messageCompose.messageContentView.refreshDrawableState();
                            // Returning false means the listener does not consume the event, so
                            // Glide carries on with its normal handling.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, AvatarViewHelper.WMGlideUrl model, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure the placeholder keeps no level and no bounds, so the
                            // signature shows without that image.
                            return false;
                        }
                    };
                    // Loaded at original size. The listener is the only consumer of the bitmap,
                    // since no view target is given.
                    Glide.with(messageCompose)
                            .load(gurl)
                            .asBitmap()
                            .listener(bitmapTarget)
                            .into(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL);
                    return levelListDrawable;
                }
            };

            // The two leading line breaks leave empty lines above the signature for the user's
            // text. The whole editor content is replaced.
            messageCompose.messageContentView.setText(Html.fromHtml("<br/><br/>" + defaultSignature.content, imageGetter, null));
        } else {
            // Fallback when no usable signature exists: the localized default signature in a
            // styled font tag.
            messageCompose.messageContentView.setText(Html.fromHtml("<br/><br/>" + "<font size=\"16px\"; color=\"#5124E8\">" + messageCompose.getString(R.string.default_signature) + "</font>"));
        }
    }

    /**
     * Asks the server for an empty HTML compose with no recipients and returnInfo set. Only the
     * returned id is kept.
     */
    private void refreshComposeIdForNormal() {
        Map map = new HashMap();
        Map attr = new HashMap();
        attr.put("isHtml", true);

        attr.put("to", new ArrayList().toArray());
        attr.put("id", "");
        attr.put("content", "");

        map.put("returnInfo", true);
        map.put("attrs", attr);

        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().compose(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        //set compose id
                        composeId = result.var.id;
                    }
                }, throwable -> {
                    Toast.makeText(messageCompose, messageCompose.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    private void refreshComposeIdForForward() {
        Map map = new HashMap();
        List ids = new ArrayList();
        // The same message id goes both into the ids array for forwarding and into the quote
        // header that follows.
        ids.add(referenceMessage.getMessageId());
        String sentFrom = Address.toString(referenceMessage.getFrom());
        String sentTo = Address.toString(referenceMessage.getTo());
        String sentDate = new QuoteHelper(messageCompose.getResources()).getSentDateText(referenceMessage);
        String sentCc = Address.toString(referenceMessage.getCc());
        String subject = referenceMessage.getSubject();

        // The quote header comes from the original's sender, recipients, Cc, date and subject.
        // quoteHTMLEnd closes the blockquote that the header opens.
        map.put("mode", "quote");
        map.put("ids", ids.toArray());
        map.put("quoteHTMLBody", null);
        map.put("quoteHTMLStart", MessageTextUtils.processNormalReplayMessage(sentFrom, sentTo, sentCc, sentDate, subject));
        map.put("quoteHTMLEnd", "</blockquote>");

        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().forwardMessages(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        //set compose id
                        composeId = result.var.id;
                        // The forwarded content and attachments come back from the server rather
                        // than from the local message.
                        referenceMessageContent = result.var.content;
                        List<AttachmentBean> attachments = getNoInLineAttachments(result.var.attachments);
                        if (attachments != null) {
                            for (AttachmentBean item : attachments) {
                                // Each remaining attachment is tied to the new compose id and
                                // marked as coming from a forward before it is handed to
                                // attachmentHelper. Inline ones are dropped by
                                // getNoInLineAttachments.
                                item.composeId = result.var.id;
                                item.from = AttachmentBean.FROM_FORWARD;
                            }
                            messageCompose.attachmentHelper.addAttachment(attachments);
                        }
                    }
                }, throwable -> {
                    Toast.makeText(messageCompose, messageCompose.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    private void refreshComposeIdForReply(boolean replyAll) {
        Map map = new HashMap();
        List ids = new ArrayList();
        ids.add(referenceMessage.getMessageId());
        String sentFrom = Address.toString(referenceMessage.getFrom());
        String sentTo = Address.toString(referenceMessage.getTo());
        String sentDate = new QuoteHelper(messageCompose.getResources()).getSentDateText(referenceMessage);
        String sentCc = Address.toString(referenceMessage.getCc());
        String subject = referenceMessage.getSubject();

        // toAll chooses between reply and reply-all on the server. withAttachments is always sent
        // as true here, yet attachments from this response are not added to the attachment list.
        map.put("id", referenceMessage.getMessageId());
        map.put("quoteHTMLBody", null);
        map.put("quoteHTMLStart", MessageTextUtils.processNormalReplayMessage(sentFrom, sentTo, sentCc, sentDate, subject));
        map.put("quoteHTMLEnd", "</blockquote>");
        map.put("toAll", replyAll);
        map.put("withAttachments", true);

        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().composeReplayMessage(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        //set compose id
                        composeId = result.var.id;
                        referenceMessageContent = result.var.content;
                    }
                }, throwable -> {
                    Toast.makeText(messageCompose, messageCompose.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Reopens a saved draft on the server. Part 0 is requested and the draft is marked read as it
     * is opened.
     */
    private void refreshComposeIdForDraft() {
        Map map = new HashMap();
        Map attr = new HashMap();
        attr.put("partId", 0);
        map.put("id", referenceMessage.getMessageId());
        map.put("autoMarkRead", true);
        map.put("attrs", attr);

        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().restoreDraftMessage(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        //set compose id
                        composeId = result.var.id;
                        // The restored body is given to the quoted message presenter, not to the
                        // main editor.
                        messageCompose.quotedMessagePresenter.setQuotedHtmlContent(result.var.content);
                        List<AttachmentBean> attachments = getNoInLineAttachments(result.var.attachments);
                        // Safe to loop without a null check, because getNoInLineAttachments always
                        // returns a list. The attachments are tagged FROM_DRAFT.
                        for (AttachmentBean item : attachments) {
                            item.composeId = result.var.id;
                            item.from = AttachmentBean.FROM_DRAFT;
                        }
                        messageCompose.attachmentHelper.addAttachment(attachments);
                    }
                }, throwable -> {
                    Toast.makeText(messageCompose, messageCompose.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Null input gives an empty list. Otherwise only attachments whose inlined flag is false are
     * kept, in their original order.
     */
    private List getNoInLineAttachments(List<AttachmentBean> attachments) {
        List<AttachmentBean> rs = new ArrayList<>();
        if (attachments != null) {
            for (AttachmentBean item : attachments) {
                if (!item.inlined) {
                    rs.add(item);
                }
            }
        }
        return rs;
    }

    private void getAttrs() {
        Map map = new HashMap();
        List items = new ArrayList();
        items.add("default_sender_address");
        map.put("attrIds", items.toArray());
        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().getAttrs(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        String defaultSender = result.var.default_sender_address;
                        // Only values of the form "@" followed by digits are acted on. Example:
                        // "@12" leads to getPopAccount(12). Any other value is ignored.
                        if (!TextUtils.isEmpty(defaultSender) && defaultSender.startsWith("@") && TextUtils.isDigitsOnly(defaultSender.substring(1))) {
                            getPopAccount(Integer.valueOf(defaultSender.substring(1)));
                        }
                    }
                }, throwable -> {
                    Toast.makeText(messageCompose, messageCompose.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Fetches the POP account list, with stats requested, and looks for the account whose id
     * equals webid. Errors are ignored silently, and the stored setting then stays as it was.
     */
    private void getPopAccount(int webid) {
        Map map = new HashMap();
        map.put("stats", true);
        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().getPOPAccounts(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        for (POPAccountResult.POPAccount item : result.var) {
                            if (item.id == webid) {
                                JSONObject obj = new JSONObject();
                                // The marker "@" in smtpHost, together with popWebId and the
                                // username, is stored as JSON under sp_account_setting_json. If
                                // several entries share the id, the last one written wins.
                                obj.put("smtpHost", "@");
                                obj.put("popWebId", webid);
                                obj.put("username", item.username);
                                SharedPreferencesUtils.getInstance().put("sp_account_setting_json", obj.toString());
                            }
                        }
                    }
                }, throwable -> {
                }));

    }

    /**
     * Returns "start-end" in yyyy/MM/dd form, running from this week's Monday to today.
     */
    private String getWeeklyMailDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        Date currDate = calendar.getTime();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Sunday is moved to 8 so the week
        // counts Monday to Sunday.
        int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayInWeek == 1) {
            dayInWeek = 8;
        }
        String endDate = sdf.format(currDate);
        // Goes back (dayInWeek - 2) days. Example: Wednesday gives 4 - 2 = 2 days back, to Monday;
        // Sunday gives 8 - 2 = 6 days back. On 1 January, a Wednesday, the day of year becomes 1 -
        // 4 + 2 = -1, which the lenient Calendar rolls to 30 December of the previous year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - dayInWeek + 2);
        String startDate = sdf.format(calendar.getTime());
        return startDate.concat("-").concat(endDate);
    }

    /**
     * Parses the server's HTML for each of the four sections and replaces whatever the user had
     * typed in those fields.
     */
    private void refreshWeekMailView(WeekMailResult.WeekMailContent weeklyContent) {
        ((TextView) weekMailPannel.findViewById(R.id.current_week_work_content)).setText(Html.fromHtml(weeklyContent.workContent));
        ((TextView) weekMailPannel.findViewById(R.id.current_week_summary_content)).setText(Html.fromHtml(weeklyContent.summary));
        ((TextView) weekMailPannel.findViewById(R.id.next_week_work_content)).setText(Html.fromHtml(weeklyContent.plan));
        ((TextView) weekMailPannel.findViewById(R.id.other_instructions_content)).setText(Html.fromHtml(weeklyContent.specialInstruction));
    }

    final void getPreviousWeekMail() {
        // Does nothing without team info, which also means no progress indicator is shown.
        if (teamInfo == null) return;

        messageCompose.showProgress();

        // The team id is passed as both path arguments of this call.
        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().getLastWeekMail(String.valueOf(teamInfo.teamId), String.valueOf(teamInfo.teamId))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(weekMailResult -> {
                    // A reply that is not OK or has no content shows an information dialog whose
                    // two buttons both just close it.
                    if (weekMailResult.isOk() && weekMailResult.var != null) {

                        refreshWeekMailView(weekMailResult.var);

                    } else {
                        final CustomSimpleDialog dialog = new CustomSimpleDialog(messageCompose);
                        dialog.setTitle(messageCompose.getString(R.string.import_title))
                                .setMessage(messageCompose.getString(R.string.import_message))
                                .setPositive(messageCompose.getString(R.string.okay_action))
                                .setNegtive(messageCompose.getString(R.string.cancel_action))
                                .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegtiveClick() {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    // The progress indicator is hidden on every path: after success, after the
                    // dialog, and in the error handler.
                    messageCompose.hideProgress();
                }, throwable -> {
                    messageCompose.hideProgress();
                    Timber.e("Import weekly report failure");
                }));
    }

    private void getTeamAddressInfo() {
        // Read before any request, so teamInfo is already set when assembleViewByComposeAction
        // returns. Only the member list arrives later.
        teamInfo = messageCompose.account.getUserTeamInfo();
        if (teamInfo == null) {
            Toast.makeText(messageCompose, messageCompose.getString(R.string.no_team_error), Toast.LENGTH_SHORT).show();
            return;
        }

        Map params = new HashMap();
        // Team id goes into both the URL argument and the body. "all" is sent as 0.
        params.put("teamID", teamInfo.teamId);
        params.put("all", 0);
        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().address(teamInfo.teamId, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        teamAddressInfo = result.var;
                    }
                }, throwable -> {
                    Toast.makeText(messageCompose, messageCompose.getString(R.string.no_team_error), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * On an OK reply with an id, the send continues through sendWeeklyMail. Otherwise the server's
     * message is shown if it has one, and a thrown error shows the generic send-failure text. The
     * same pattern is used by the three upload methods that follow.
     */
    private void uploadWeeklyMailContent(Map requestParams) {
        messageCompose.showProgress();

        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().uploadWeeklyMail(RequestBodyUtil.getBody(requestParams))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        sendWeeklyMail(result.var);
                    } else if (result != null && !TextUtils.isEmpty(result.message)) {
                        ToastUtils.showErrorMessage(messageCompose, result.message, 1);
                    }
                    // hideProgress runs after sendWeeklyMail has started the send, so the
                    // indicator stays up until the send call returns.
                    messageCompose.hideProgress();
                }, throwable -> {
                    messageCompose.hideProgress();
                    ToastUtils.showErrorMessage(messageCompose, messageCompose.getString(R.string.send_failure_message), 1);
                }));
    }

    private void uploadTaskMailContent(Map requestParams) {
        messageCompose.showProgress();

        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().uploadTaskMail(RequestBodyUtil.getBody(requestParams))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        sendTaskMail(result.var);
                    } else if (result != null && !TextUtils.isEmpty(result.message)) {
                        ToastUtils.showErrorMessage(messageCompose, result.message, 1);
                    }
                    messageCompose.hideProgress();
                }, throwable -> {
                    messageCompose.hideProgress();
                    ToastUtils.showErrorMessage(messageCompose, messageCompose.getString(R.string.send_failure_message), 1);
                }));
    }

    private void uploadWorkFlowMailContent(Map requestParams) {
        messageCompose.showProgress();

        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().uploadWorkFlowMail(RequestBodyUtil.getBody(requestParams))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        sendWorkFlowMail(result.var);
                    } else if (result != null && !TextUtils.isEmpty(result.message)) {
                        ToastUtils.showErrorMessage(messageCompose, result.message, 1);
                    }
                    messageCompose.hideProgress();
                }, throwable -> {
                    messageCompose.hideProgress();
                    ToastUtils.showErrorMessage(messageCompose, messageCompose.getString(R.string.send_failure_message), 1);
                }));
    }

    private void uploadLeaveApprovalMailContent(Map requestParams) {
        messageCompose.showProgress();

        messageCompose.disposables.add(ApiClient.INSTANCE.getApiService().uploadLeaveApprovalMail(RequestBodyUtil.getBody(requestParams))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null) {
                        sendLeaveApprovalMail(result.var);
                    } else if (result != null && !TextUtils.isEmpty(result.message)) {
                        ToastUtils.showErrorMessage(messageCompose, result.message, 1);
                    }
                    messageCompose.hideProgress();
                }, throwable -> {
                    messageCompose.hideProgress();
                    ToastUtils.showErrorMessage(messageCompose, messageCompose.getString(R.string.send_failure_message), 1);
                }));
    }

    /**
     * For team mails this returns the body built at assembly time, or an empty string before any
     * assembly. All other actions return the editor's characters.
     */
    protected String getMessageText() {
        switch (action) {
            case COMPOSE_WEEK_REPORT:
            case COMPOSE_TASK:
            case COMPOSE_WORK_FLOW:
            case COMPOSE_LEAVE: {
                if (messageText != null) {
                    return messageText.toString();
                } else {
                    return "";
                }
            }
        }
        return messageCompose.messageContentView.getCharacters();
    }

    /**
     * Returns null for every non-team action. assembleMailContentByComposeAction relies on that to
     * decide whether team info is needed.
     */
    protected Message.MessageCtrls getMessageCtrls() {
        switch (action) {
            case COMPOSE_WEEK_REPORT:
            case COMPOSE_TASK:
            case COMPOSE_WORK_FLOW:
            case COMPOSE_LEAVE: {
                return messageCtrls;
            }
        }
        return null;
    }

    protected String getMessageComposeId() {
        return composeId;
    }

    protected String getReferenceMessageContent() {
        return referenceMessageContent;
    }

    private void sendWeeklyMail(String id) {
        // Replaces the tag with one that carries the server id, so getMessageCtrls returns the id
        // during the send that starts next. The three send methods below do the same for their own
        // tags.
        messageCtrls = new Message.MessageCtrls(":tr", id);
        messageCompose.performSendAfterChecks();
    }

    private void sendTaskMail(String id) {
        messageCtrls = new Message.MessageCtrls(":tt", id);
        messageCompose.performSendAfterChecks();
    }

    private void sendLeaveApprovalMail(String id) {
        messageCtrls = new Message.MessageCtrls(":tl", id);
        messageCompose.performSendAfterChecks();
    }

    private void sendWorkFlowMail(String id) {
        messageCtrls = new Message.MessageCtrls(":ta", id);
        messageCompose.performSendAfterChecks();
    }

    /**
     * Sets up the task panel: the body and both signature views are hidden, and the To field is
     * relabeled. The deadline defaults to now with reminder index 1, which is 15 minutes earlier.
     */
    private void initTaskView() {
        messageCtrls = new Message.MessageCtrls(":tt", "");
        messageCompose.messageContentView.setVisibility(View.GONE);
        ((SelectMailView) messageCompose.findViewById(R.id.svToView)).setLabelText(messageCompose.getString(R.string.send_task_to));
        messageCompose.findViewById(R.id.upper_signature).setVisibility(View.GONE);
        messageCompose.findViewById(R.id.lower_signature).setVisibility(View.GONE);
        // The panel has to be looked up before setTaskDeadlineTime, which writes into its views.
        taskMailPannel = messageCompose.findViewById(R.id.compose_task_container);
        taskMailPannel.setVisibility(View.VISIBLE);
        messageCompose.subjectView.setText(R.string.task_subject);
        taskMailPannel.findViewById(R.id.right_arrow1).setOnClickListener(view -> showSelectTimeDialog(TIME_PICKER_TYPE_TASK_TIME));
        taskMailPannel.findViewById(R.id.end_time_value).setOnClickListener(view -> showSelectTimeDialog(TIME_PICKER_TYPE_TASK_TIME));
        // setTaskDeadlineTime already recalculates the reminder with the field's default index 1.
        // The explicit call below sets the same index again.
        setTaskDeadlineTime(new Date());
        setTaskAlarmTime(1);
        taskMailPannel.findViewById(R.id.right_arrow2).setOnClickListener(view -> showSelectAlarmTimeDialog());
        taskMailPannel.findViewById(R.id.alarm_time_value).setOnClickListener(view -> showSelectAlarmTimeDialog());
        ((CheckBox) taskMailPannel.findViewById(R.id.no_end_time_switch)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking "no end time" dims the deadline and reminder rows and makes the send path
            // drop both values. Unchecking restores them.
            setTaskMailPanelEnable(!isChecked);
            hasTaskDeadline = !isChecked;
        });
    }

    private void showSelectTimeDialog(int type) {
        // Stored before the picker is built, because the shared select callback decides from this
        // field where the date goes. An unknown type is stored but no picker is shown.
        timePickerType = type;
        switch (type) {
            case TIME_PICKER_TYPE_TASK_TIME:
                initTimePicker(false);
                timePicker.show();
                break;
            case TIME_PICKER_TYPE_LEAVE_START:
                initTimePicker(true);
                timePicker.show();
                break;
            case TIME_PICKER_TYPE_LEAVE_END:
                initTimePicker(true);
                timePicker.show();
                break;
        }
    }

    /**
     * Dialog positions match the indexes of alarm_item_title, and the chosen one goes straight to
     * setTaskAlarmTime.
     */
    private void showSelectAlarmTimeDialog() {
        List dataList = new ArrayList();
        String[] alarmTitles = messageCompose.getResources().getStringArray(R.array.alarm_item_title);
        for (int i = 0; i < alarmTitles.length; i++) {
            dataList.add(new DialogBean(i + "", alarmTitles[i]));
        }

        SimpleBottomDialog dialog = new SimpleBottomDialog(messageCompose);
        dialog.setData(dataList)
                .setOnClickListener(position -> {
                    setTaskAlarmTime(position);
                    dialog.dismiss();
                }).show();
    }

    /**
     * The type must be a valid index into alarm_item_title, since it is used for the label at the
     * end. Index 0 clears the reminder. Example: a deadline at 10:00 gives 09:45 for 1, 09:00 for
     * 2, 07:00 for 3, and 10:00 the previous day for 4.
     */
    private void setTaskAlarmTime(int type) {
        taskAlarmIndex = type;
        Timber.d("wm:selected index:" + type);
        if (type == 0) {
            taskAlarmTime = null;
        } else {
            Calendar calendar = Calendar.getInstance();
            // Falls back to now if there is no deadline yet, so the offset always has a base.
            if (taskDeadlineTime == null) {
                taskDeadlineTime = new Date();
            }
            calendar.setTime(taskDeadlineTime);
            switch (type) {
                case 1: {
                    calendar.add(Calendar.MINUTE, -15);
                    break;
                }
                case 2: {
                    calendar.add(Calendar.HOUR, -1);
                    break;
                }
                case 3: {
                    calendar.add(Calendar.HOUR, -3);
                    break;
                }
                case 4: {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    break;
                }
            }
            // An index above 4 matches no case, so the reminder equals the deadline.
            taskAlarmTime = calendar.getTime();
        }
        String[] alarmTitles = messageCompose.getResources().getStringArray(R.array.alarm_item_title);
        ((TextView) taskMailPannel.findViewById(R.id.alarm_time_value)).setText(alarmTitles[type]);
    }

    /**
     * Recomputes the reminder with the current index, so a reminder such as "15 minutes before"
     * follows the new deadline.
     */
    private void setTaskDeadlineTime(Date date) {
        taskDeadlineTime = date;
        ((TextView) taskMailPannel.findViewById(R.id.end_time_value)).setText(MessageTextUtils.formatDateTime(date, "yyyy年MM月dd日 ahh:mm"));
        setTaskAlarmTime(taskAlarmIndex);
    }

    /**
     * Only the date and AM/PM marker are shown. The full Date, including the time of day, is kept
     * in the field.
     */
    private void setLeaveStartTime(Date date) {
        leaveStartTime = date;
        ((TextView) askLeaveMailPannel.findViewById(R.id.start_time_value)).setText(MessageTextUtils.formatDateTime(date, "yyyy-MM-dd a"));
    }


    private void setLeaveEndTime(Date date) {
        leaveEndTime = date;
        ((TextView) askLeaveMailPannel.findViewById(R.id.end_time_value)).setText(MessageTextUtils.formatDateTime(date, "yyyy-MM-dd a"));
    }

    /**
     * A new picker is built on every call. onlyDate chooses the column flags: it clears the fourth
     * and fifth entries and sets the seventh, and the task picker does the reverse.
     */
    private void initTimePicker(boolean onlyDate) {
        boolean[] type;
        if (onlyDate) {
            type = new boolean[]{true, true, true, false, false, false, true};
        } else {
            type = new boolean[]{true, true, true, true, true, false, false};
        }
        // The same callback serves all three modes and uses timePickerType to route the date to
        // the task deadline, leave start or leave end.
        timePicker = new TimePickerBuilder(messageCompose, (date, v) -> {
            Log.i("pvTime", "onTimeSelect");
            switch (timePickerType) {
                case TIME_PICKER_TYPE_TASK_TIME:
                    setTaskDeadlineTime(date);
                    break;
                case TIME_PICKER_TYPE_LEAVE_START:
                    setLeaveStartTime(date);
                    break;
                case TIME_PICKER_TYPE_LEAVE_END:
                    setLeaveEndTime(date);
                    break;
            }
        })
                .setTimeSelectChangeListener(date -> Log.i("pvTime", "onTimeSelectChanged"))
                .setType(type)
                .isDialog(true)
                .setLayoutRes(R.layout.pickerview_custom_am_pm, view -> {
                    // The custom layout provides its own buttons. Finish calls returnData, which
                    // fires the select callback, and then closes the picker; cancel only closes
                    // it.
                    TextView tvSubmit = view.findViewById(R.id.tv_finish);
                    TextView ivCancel = view.findViewById(R.id.tv_cancel);
                    tvSubmit.setOnClickListener(v -> {
                        timePicker.returnData();
                        timePicker.dismiss();
                    });
                    ivCancel.setOnClickListener(v -> timePicker.dismiss());
                })
                .setContentTextSize(18)
                .setLabel("年", "月", "日", "时", "分", "秒")//设置选中项的label
                .setItemVisibleCount(8)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();

        // The dialog form is stretched to full width and anchored at the bottom, with the
        // library's slide animation and a light dim behind it.
        Dialog mDialog = timePicker.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Toggles the deadline and reminder rows between full and half opacity, and switches clicks on
     * and off for both value views.
     */
    private void setTaskMailPanelEnable(boolean enable) {
        if (enable) {
            taskMailPannel.findViewById(R.id.end_time).setAlpha(1);
            taskMailPannel.findViewById(R.id.end_time_value).setAlpha(1);
            taskMailPannel.findViewById(R.id.end_time_value).setClickable(true);
            taskMailPannel.findViewById(R.id.right_arrow1).setAlpha(1);
            taskMailPannel.findViewById(R.id.alarm_time).setAlpha(1);
            taskMailPannel.findViewById(R.id.alarm_time_value).setAlpha(1);
            taskMailPannel.findViewById(R.id.alarm_time_value).setClickable(true);
            taskMailPannel.findViewById(R.id.right_arrow2).setAlpha(1);
        } else {
            taskMailPannel.findViewById(R.id.end_time).setAlpha((float) 0.5);
            taskMailPannel.findViewById(R.id.end_time_value).setAlpha((float) 0.5);
            taskMailPannel.findViewById(R.id.end_time_value).setClickable(false);
            taskMailPannel.findViewById(R.id.right_arrow1).setAlpha((float) 0.5);
            taskMailPannel.findViewById(R.id.alarm_time).setAlpha((float) 0.5);
            taskMailPannel.findViewById(R.id.alarm_time_value).setAlpha((float) 0.5);
            taskMailPannel.findViewById(R.id.alarm_time_value).setClickable(false);
            taskMailPannel.findViewById(R.id.right_arrow2).setAlpha((float) 0.5);
        }
    }

    /**
     * Sets up the workflow panel. The To field is relabeled as the approver, the body and
     * signatures are hidden, and the type row opens the type picker dialog.
     */
    private void initWorkflowView() {
        messageCtrls = new Message.MessageCtrls(":ta", "");
        messageCompose.messageContentView.setVisibility(View.GONE);
        ((SelectMailView) messageCompose.findViewById(R.id.svToView)).setLabelText(messageCompose.getString(R.string.approver));
        messageCompose.findViewById(R.id.upper_signature).setVisibility(View.GONE);
        messageCompose.findViewById(R.id.lower_signature).setVisibility(View.GONE);
        workFlowMailPannel = messageCompose.findViewById(R.id.work_flow_container);
        workFlowMailPannel.setVisibility(View.VISIBLE);
        messageCompose.subjectView.setText(R.string.subject_workflow_mail);
        workFlowMailPannel.findViewById(R.id.rl_work_flow_container).setOnClickListener(view -> showWorkFlowTypeDialog());
    }

    /**
     * Writes the chosen title into the label, and processAskLeaveMailContent later reads that
     * display text as the leave type it sends.
     */
    private void showAskLeaveTypeDialog() {
        List dataList = new ArrayList();
        String[] titles = messageCompose.getResources().getStringArray(R.array.ask_leave_item_title);
        for (int i = 0; i < titles.length; i++) {
            dataList.add(new DialogBean(i + "", titles[i]));
        }

        SimpleBottomDialog dialog = new SimpleBottomDialog(messageCompose);
        dialog.setData(dataList)
                .setOnClickListener(position -> {
                    setLeaveApprovalType(titles[position]);
                    dialog.dismiss();
                }).show();
    }

    /**
     * Same pattern for workflow types: the displayed title itself becomes the type value that is
     * uploaded.
     */
    private void showWorkFlowTypeDialog() {
        List dataList = new ArrayList();
        String[] titles = messageCompose.getResources().getStringArray(R.array.workflow_item_title);
        for (int i = 0; i < titles.length; i++) {
            dataList.add(new DialogBean(i + "", titles[i]));
        }

        SimpleBottomDialog dialog = new SimpleBottomDialog(messageCompose);
        dialog.setData(dataList)
                .setOnClickListener(position -> {
                    setWorkFlowType(titles[position]);
                    dialog.dismiss();
                }).show();
    }

    private void setLeaveApprovalType(String type) {
        ((TextView) askLeaveMailPannel.findViewById(R.id.leave_type_value)).setText(type);
    }

    private void setWorkFlowType(String type) {
        ((TextView) workFlowMailPannel.findViewById(R.id.workflow_type_value)).setText(type);
    }

    /**
     * Sets up the leave panel. The To field gets the same label as task mail, and both dates
     * default to now until the pickers change them.
     */
    private void initAskLeaveView() {
        messageCtrls = new Message.MessageCtrls(":tl", "");
        messageCompose.messageContentView.setVisibility(View.GONE);
        ((SelectMailView) messageCompose.findViewById(R.id.svToView)).setLabelText(messageCompose.getString(R.string.send_task_to));
        messageCompose.findViewById(R.id.upper_signature).setVisibility(View.GONE);
        messageCompose.findViewById(R.id.lower_signature).setVisibility(View.GONE);
        askLeaveMailPannel = messageCompose.findViewById(R.id.ask_leave_container);
        askLeaveMailPannel.setVisibility(View.VISIBLE);
        // The fields are set before the setters are called, and the setters assign them again.
        // processAskLeaveMailContent therefore always finds non-null dates.
        leaveStartTime = new Date();
        leaveEndTime = new Date();
        setLeaveStartTime(leaveStartTime);
        setLeaveEndTime(leaveEndTime);
        messageCompose.subjectView.setText(R.string.compose_subject_leave);
        askLeaveMailPannel.findViewById(R.id.leave_type_value).setOnClickListener(view -> showAskLeaveTypeDialog());
        askLeaveMailPannel.findViewById(R.id.start_time_value).setOnClickListener(view -> showSelectTimeDialog(TIME_PICKER_TYPE_LEAVE_START));
        askLeaveMailPannel.findViewById(R.id.end_time_value).setOnClickListener(view -> showSelectTimeDialog(TIME_PICKER_TYPE_LEAVE_END));
    }
}
