/*
 * Shows action controls under a read message whose control block carries a tag: either a task
 * panel with a finish button, or an approve/reject panel. refreshView hides both panels and stores
 * the block's wmi and tag in fields. It then uses the tag to pick one of four status requests on
 * the host ReadThreadActivity's presenter. Each success callback feeds setFinishStatus or
 * setFinishStatusForJoinTeam, which either shows a panel with click handlers or sets a result tag
 * image on the activity and hides the panel. Button clicks send finish, approval or join-team
 * decisions, and the host must be a ReadThreadActivity because every call goes through it.
 */
package com.tortatix.module.mail.read.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.CustomApprovalDialog;
import com.tortatix.lib.base.dialog.CustomTeamDepartmentDialog;
import com.tortatix.lib.base.enums.EnAskJoinType;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.ApprovalMailResult;
import com.tortatix.lib.base.model.mail.AskJoinTeamResult;
import com.tortatix.lib.base.model.mail.CommonApprovalStatusResult;
import com.tortatix.lib.base.model.mail.CommonItemBean;
import com.tortatix.lib.base.model.mail.InviteData;
import com.tortatix.lib.base.model.mail.LeaveApprovalStatusResult;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.ReplyMessageResult;
import com.tortatix.lib.base.model.mail.TaskFinishResult;
import com.tortatix.lib.base.model.mail.TaskStatusResult;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageControlView extends LinearLayout {
    /**
     * Approval status values read back from the approval and leave status requests and sent when
     * uploading a decision; 0 is the only value that can show the approval panel.
     */
    public static final int MESSAGE_TAG_STATUS_NONE = 0;          // 没有审批标签
    public static final int MESSAGE_TAG_STATUS_APPROVAL = 1;      // 审批标签
    public static final int MESSAGE_TAG_STATUS_DISAPPROVAL = 2;   // 审批标签

    /**
     * Task status values; the task switch in setFinishStatus handles only these two, and
     * finishTask sends 1 as the new status.
     */
    public static final int MESSAGE_TAG_TASK_NO_FINISH = 0;          // 任务未完成 标签
    public static final int MESSAGE_TAG_TASK_COMPLETE = 1;      // 任务完成 标签

    private LinearLayout mTaskControlLayout;
    private Button mFinishButton;

    private LinearLayout mApprovalLayout;
    private Button mApprovalYesBtn;
    private Button mApprovalNoBtn;
    private ReadThreadActivity readMessageActivity;

    /**
     * Holds the control block's wmi string, which task and approval requests send as their id and
     * uploadApprovalReason sends as approvalId.
     */
    private String taskId;
    /**
     * Tag name compared with EnTagType names to route refreshView and to choose the branch in
     * setFinishStatus; callbacks only run after it matched one of those names, so it is non-null
     * there.
     */
    private String tag;

    /**
     * Kept so that a successful approval can rerun refreshView with the same message and reload
     * its status.
     */
    private MessageInfo messageInfo;
    private MessageContent messageContent;

    public MessageControlView(Context context) {
        super(context);
    }

    public MessageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating and running initView first fills the panel and button fields that refreshView
        // and the status callbacks use.
        LayoutInflater.from(context).inflate(R.layout.mail_message_control, this);
        initView();

        // This cast ties the view to ReadThreadActivity; any other host context throws
        // ClassCastException here.
        readMessageActivity = (ReadThreadActivity) context;
    }

    private void initView() {
        mTaskControlLayout = findViewById(R.id.task_control_panel);
        mFinishButton = findViewById(R.id.finish_task_btn);

        mApprovalLayout = findViewById(R.id.approval_control_panel);
        mApprovalYesBtn = findViewById(R.id.approval_yes_btn);
        mApprovalNoBtn = findViewById(R.id.approval_no_btn);


    }

    /**
     * Both panels start hidden, so a message with no control block, an unknown tag or a failed
     * request shows no controls left over from a previous message. Example: a tag equal to
     * TagVacate's name takes only the leave branch, because each branch returns early.
     */
    public void refreshView(MessageContent messageContent, MessageInfo messageInfo) {
        this.messageContent = messageContent;
        this.messageInfo = messageInfo;
        mApprovalLayout.setVisibility(GONE);
        mTaskControlLayout.setVisibility(GONE);
        if (null == messageInfo.getCtrls()) {
            return;
        }

        // taskId is assigned before routing because getLeaveApprovalStatus reads this field rather
        // than the message.
        taskId = messageInfo.getCtrls().getWmi();
        tag = messageInfo.getCtrls().getTagString();
        if (EnTagType.TagTask.getName().equals(tag)) {
            getTaskStatus(messageInfo);
            return;
        }
        if (EnTagType.TagApproval.getName().equals(tag)){
            getNormalApprovalStatus(messageInfo);
            return;
        }
        if (EnTagType.TagVacate.getName().equals(tag)) {
            getLeaveApprovalStatus(messageInfo);
            return;
        }

        if (EnTagType.TagJoinTeam.getName().equals(tag)) {
            getAskJoinStatus();
            return;
        }
    }

    /**
     * For join requests the wmi is JSON parsed into InviteData, whose userId and teamId identify
     * the request. A malformed or empty wmi throws inside the try, so no request is sent and both
     * panels stay hidden.
     */
    private void getAskJoinStatus() {
        String wmi = messageInfo.getCtrls().getWmi();
        try {
            Gson gson = new Gson();
            // Final so that the listener can hand the same parsed data on to the panel buttons.
            final InviteData finalInviteData = gson.fromJson(wmi, InviteData.class);
            int inviteUserId = finalInviteData.userId;
            int inviteTeamId = finalInviteData.teamId;
            ((ReadThreadActivity) getContext()).readMessagePresenter.getAskJoinStatus(
                    readMessageActivity.getCurrentAccount(), inviteUserId, inviteTeamId,
                    new OnNetResultListener<AskJoinTeamResult>() {
                @Override
                public void onSuccess(AskJoinTeamResult result) {
                    // Only a present, ok result reaches the code switch; var carries the join
                    // code.
                    if (result == null || !result.isOk()) {
                        return;
                    }
                    int code = result.var;
                    setFinishStatusForJoinTeam(code, finalInviteData);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void getTaskStatus(MessageInfo messageInfo) {
        // An empty wmi sends no request, so the task panel stays hidden.
        if (!TextUtils.isEmpty(taskId)) {
            ((ReadThreadActivity) getContext()).readMessagePresenter.getTaskStatus(readMessageActivity.getCurrentAccount(), taskId, new OnNetResultListener<TaskStatusResult>() {
                @Override
                public void onSuccess(TaskStatusResult taskStatusResult) {
                    if (taskStatusResult.isOk()) {
                        // A missing viewer counts as executor, so the status and the receiver list
                        // alone decide whether the panel shows.
                        boolean executor = taskStatusResult.var.viewer != null ? taskStatusResult.var.viewer.executor : true;
                        int status = taskStatusResult.var.status;
                        setFinishStatus(status, executor, taskStatusResult.var.receiverStatusList);
                    }
                }

                @Override
                public void onFailure(CustomException exception) {

                }
            });
        }
    }

    /**
     * Shared by every task and approval callback; the branch comes from the tag field, not from
     * the caller. For approval and leave tags, status 1 or 2 sets the approved or rejected image
     * and hides the panel, while 0 shows the panel only to an executor. Statuses not listed change
     * nothing.
     */
    private void setFinishStatus(int status, boolean executor, List<TaskStatusResult.ReceiverStatus> receiverStatusList) {
        if (tag.equals(EnTagType.TagApproval.getName()) || tag.equals(EnTagType.TagVacate.getName())) {
            switch (status) {
                case MESSAGE_TAG_STATUS_APPROVAL:
                    ((ReadThreadActivity) getContext()).setTagView(R.drawable.tag_approval);
                    mApprovalLayout.setVisibility(GONE);
                    break;
                case MESSAGE_TAG_STATUS_DISAPPROVAL:
                    ((ReadThreadActivity) getContext()).setTagView(R.drawable.tag_disapproval);
                    mApprovalLayout.setVisibility(GONE);
                    break;
                case MESSAGE_TAG_STATUS_NONE:
                    setApprovalControlPanelVisible(executor);
                    break;
            }
        }

        if (tag.equals(EnTagType.TagTask.getName())) {
            switch (status) {
                case MESSAGE_TAG_TASK_COMPLETE:
                    ((ReadThreadActivity) getContext()).setTagView(R.drawable.tag_task_complete);
                    mTaskControlLayout.setVisibility(GONE);
                    break;
                // A pending task shows the panel only to an executor whose own receiver entry is
                // not done yet. Example: executor true with own entry status 1 gives no panel but
                // does set the complete image; executor false gives neither.
                case MESSAGE_TAG_TASK_NO_FINISH:
                    boolean isShowControlPanel = true;
                    if (!executor || isCurrentUserTaskComplete(receiverStatusList)) {
                        isShowControlPanel = false;
                    }
                    if (isShowControlPanel) {
                        setTaskMailControlPannelVisible();
                    }

                    if (executor && isCurrentUserTaskComplete(receiverStatusList)) {
                        ((ReadThreadActivity) getContext()).setTagView(R.drawable.tag_task_complete);
                    }
                    break;
            }

        }
    }

    /**
     * 设置加入团队的审批状态
     * @param code
     * @param inviteData
     */
    public void setFinishStatusForJoinTeam(int code, InviteData inviteData) {
        // Join codes map to a rejected image, to the approve/reject panel, or to an accepted
        // image. The panel case always passes true, so anyone viewing a pending request gets the
        // buttons. Any other code leaves the panel hidden, as refreshView set it.
        if (code == EnAskJoinType.Disapproved.getCode()) {
            ((ReadThreadActivity) getContext()).setTagView(R.drawable.join_no_pass);
            mApprovalLayout.setVisibility(GONE);
        } else if (code == EnAskJoinType.InApproval.getCode()) {
            setJoinTeamControlPanelVisible(true, inviteData);
        } else if (code == EnAskJoinType.Approved.getCode()) {
            ((ReadThreadActivity) getContext()).setTagView(R.drawable.join_pass);
            mApprovalLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置任务面板显示
     */
    public void setTaskMailControlPannelVisible() {
        mTaskControlLayout.setVisibility(VISIBLE);

        // The lambda reads the taskId field when clicked, so a later refreshView changes which
        // task the button finishes.
        mFinishButton.setOnClickListener(view -> finishTask(taskId));
    }

    /**
     * Compares each receiver uid, as a string, with the current user's uid from the key-value
     * store. Only the first matching entry counts, and status 1 on that entry means done; for
     * example uid "42" matches receiverUid 42. A null list or no match returns false.
     */
    private boolean isCurrentUserTaskComplete(List<TaskStatusResult.ReceiverStatus> receiverStatusList) {
        boolean ret = false;
        if (null != receiverStatusList) {
            String currentUserUid = WMKV.getString("kv_user_uid", "");
            for (TaskStatusResult.ReceiverStatus receiverStatus : receiverStatusList) {
                if (String.valueOf(receiverStatus.receiverUid).equals(currentUserUid)) {
                    if (receiverStatus.status == 1) {
                        ret = true;
                    }
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Tells the activity to refresh its data, then posts status 1 for the task. On success,
     * setFinishStatus with status 1 takes the complete branch: it sets the complete image and
     * hides the panel. On failure the panel stays visible.
     */
    public void finishTask(String taskId) {
        ((ReadThreadActivity) getContext()).sendEventRefreshData();
        Map<String, Object> param = new HashMap<>();
        param.put("taskId", taskId);
        param.put("status", MESSAGE_TAG_TASK_COMPLETE);
        ((ReadThreadActivity) getContext()).readMessagePresenter.finishTask(readMessageActivity.getCurrentAccount(), param, new OnNetResultListener<TaskFinishResult>() {
            @Override
            public void onSuccess(TaskFinishResult taskFinishResult) {
                if (taskFinishResult.isOk()) {
                    setFinishStatus(MESSAGE_TAG_TASK_COMPLETE, true, null);
                }
            }

            @Override
            public void onFailure(CustomException exception) {

            }
        });
    }

    private void getNormalApprovalStatus(MessageInfo messageInfo) {
        // Takes the same value that refreshView already put in taskId, and the request receives it
        // in both of its id arguments.
        this.taskId = messageInfo.getCtrls().getWmi();
        if (!TextUtils.isEmpty(taskId)) {
            ((ReadThreadActivity) getContext()).readMessagePresenter.getCommonApprovalStatus(readMessageActivity.getCurrentAccount(),
                    taskId, taskId, new OnNetResultListener<CommonApprovalStatusResult>() {
                @Override
                public void onSuccess(CommonApprovalStatusResult commonApprovalStatusResult) {
                    if (commonApprovalStatusResult.isOk()) {
                        setFinishStatus(commonApprovalStatusResult.var.status, commonApprovalStatusResult.var.executor, null);
                    }
                }

                @Override
                public void onFailure(CustomException exception) {

                }
            });
        }
    }

    /**
     * Reads the taskId field set by refreshView; unlike the task and approval paths, the request
     * is sent even when that id is empty.
     */
    private void getLeaveApprovalStatus(MessageInfo messageInfo) {
        ((ReadThreadActivity) getContext()).readMessagePresenter.getLeaveApprovalStatus(readMessageActivity.getCurrentAccount(),
                taskId, new OnNetResultListener<LeaveApprovalStatusResult>() {
            @Override
            public void onSuccess(LeaveApprovalStatusResult leaveApprovalStatusResult) {
                if (leaveApprovalStatusResult.isOk()) {
                    setFinishStatus(leaveApprovalStatusResult.var.status, leaveApprovalStatusResult.var.executor, null);
                }
            }

            @Override
            public void onFailure(CustomException exception) {

            }
        });
    }

    /**
     * Non-executors get the panel hidden; executors get buttons that open the reason dialog for
     * approving or rejecting.
     */
    private void setApprovalControlPanelVisible(boolean isExecutor) {
        if (isExecutor) {
            mApprovalLayout.setVisibility(VISIBLE);
            mApprovalYesBtn.setOnClickListener(view -> showInputApprovalReasonDialog(true));
            mApprovalNoBtn.setOnClickListener(view -> showInputApprovalReasonDialog(false));
        } else {
            mApprovalLayout.setVisibility(GONE);
        }

    }

    /**
     * Same panel as approvals, but the buttons send the join decision directly, with no reason
     * dialog.
     */
    private void setJoinTeamControlPanelVisible(boolean isExecutor, InviteData inviteData) {
        if (isExecutor) {
            mApprovalLayout.setVisibility(VISIBLE);
            mApprovalYesBtn.setOnClickListener(view -> agreeJoinTeam(inviteData));
            mApprovalNoBtn.setOnClickListener(view -> rejectJoinTeam(inviteData));
        } else {
            mApprovalLayout.setVisibility(GONE);
        }

    }

    /**
     * Approving is two steps: first the approve request, then on success the department picker,
     * whose selection transfers the user and only then sets the accepted image. A failure shows
     * the server message when it has one.
     */
    private void agreeJoinTeam(final InviteData inviteData) {
        ((ReadThreadActivity) getContext()).sendEventRefreshData();
        ((ReadThreadActivity) getContext()).readMessagePresenter.approveJoinTeam(
                readMessageActivity.getCurrentAccount(), EnAskJoinType.Approved,
                inviteData, new OnNetResultListener<BaseResult>() {

            @Override
            public void onSuccess(BaseResult taskFinishResult) {
                showSelectDepartmentDialog(inviteData);
            }

            @Override
            public void onFailure(CustomException exception) {
                if (null != exception && !TextUtils.isEmpty(exception.msg)) {
                    ((ReadThreadActivity) getContext()).showToast(exception.msg);
                }
            }
        });
    }

    /**
     * On success the rejected image replaces the panel; on failure the panel and its buttons stay.
     */
    private void rejectJoinTeam(InviteData inviteData) {
        ((ReadThreadActivity) getContext()).sendEventRefreshData();
        ((ReadThreadActivity) getContext()).readMessagePresenter.approveJoinTeam(
                readMessageActivity.getCurrentAccount(),  EnAskJoinType.Disapproved,
                inviteData, new OnNetResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {
                ((ReadThreadActivity) getContext()).setTagView(R.drawable.join_no_pass);
                mApprovalLayout.setVisibility(GONE);
            }

            @Override
            public void onFailure(CustomException exception) {

            }
        });
    }



    /**
     * 选择部门
     * @param inviteData
     */
    private void showSelectDepartmentDialog(final InviteData inviteData) {
        // Builds picker items from the account's cached department list, turning each id into a
        // string that is parsed back when an item is selected.
        final CustomTeamDepartmentDialog dialog = new CustomTeamDepartmentDialog(getContext());
        List<CommonItemBean> dataList = new ArrayList<>();
        for (TeamAddressResult.DepartmentBean bean : readMessageActivity.getCurrentAccount().getUserContact()
                .getCachedDepartmentList()) {
            dataList.add(new CommonItemBean(bean.departmentName, "" + bean.departmentId ));
        }
        dialog.setTitle("添加至部门");
        dialog.setData(dataList);
        dialog.show();
        // Selecting an item dismisses the picker at once. A non-numeric item id makes parseInt
        // throw into the catch, so no transfer is sent. Example: id "17" transfers the user into
        // department 17.
        dialog.setOnSelectDepartmentCallback(item->{
            try {
                dialog.dismiss();
                int departmentId = Integer.parseInt(item.id);
                ((ReadThreadActivity) getContext()).readMessagePresenter.transferTeamUser(readMessageActivity.getCurrentAccount(), departmentId, inviteData,new OnNetResultListener<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        dialog.dismiss();
                        mApprovalLayout.setVisibility(GONE);
                        ((ReadThreadActivity) getContext()).setTagView(R.drawable.join_pass);
                    }

                    @Override
                    public void onFailure(CustomException exception) {
                        if (null != exception && !TextUtils.isEmpty(exception.msg)) {
                            ((ReadThreadActivity) getContext()).showToast(exception.msg);
                        }
                    }
                });
            } catch (Exception e) {

            }

        });

    }

    /**
     * 显示输入审批原因的弹窗
     * @param isApproval
     */
    public void showInputApprovalReasonDialog(boolean isApproval) {
        // The button text follows the decision. The dialog reports the approval flag and the typed
        // reason, which are uploaded before the dialog closes.
        String title = getContext().getResources().getString(R.string.approval_reason);

        String buttonText = isApproval ? getContext().getResources().getString(R.string.confirm_approval) : getContext().getResources().getString(R.string.confirm_disapproval);
        CustomApprovalDialog dialog = new CustomApprovalDialog(getContext());
        dialog.setTitle(title)
                .setButtonText(buttonText)
                .setApproval(isApproval).setOnClickListener((approval, reason) -> {
            uploadApprovalReason(approval, reason);

            dialog.dismiss();
        }).show();
    }

    /**
     * 通过接口 添加审批原因
     * @param approval  true：通过/false：驳回
     * @param reason 审批的理由
     */
    private void uploadApprovalReason(boolean approval, String reason) {
        ((ReadThreadActivity) getContext()).sendEventRefreshData();
        // true maps to status 1 and false to status 2, the same constants that setFinishStatus
        // reads back.
        int status = approval ? MESSAGE_TAG_STATUS_APPROVAL : MESSAGE_TAG_STATUS_DISAPPROVAL;
        Map<String, Object> param = new HashMap<>();
        param.put("approvalId", taskId);
        param.put("status", status);
        param.put("message", reason);
        ((ReadThreadActivity) getContext()).readMessagePresenter.approvalMail(readMessageActivity.getCurrentAccount(),
                param, new OnNetResultListener<ApprovalMailResult>() {
                    @Override
                    public void onSuccess(ApprovalMailResult approvalMailResult) {
                        if (approvalMailResult.isOk()) {
                            if (approvalMailResult.isOk()) {
                                // Rerunning refreshView fetches the new status, now 1 or 2, so the
                                // panel hides and a result image appears.
                                refreshView(messageContent, messageInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailure(CustomException exception) {

                    }
                });
    }

    /**
     * 发送回复邮件
     * @param approval
     * @param reason
     */
    private void replyApprovalMessage(boolean approval, String reason) {
        // Builds a reply to the first sender address. It quotes the reason as text and as HTML
        // produced by MessageTextUtils, and on success refreshes the controls the same way an
        // approval does.
        Map<String, Object> param = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        List list = new ArrayList<>();
        list.add(messageInfo.getFromAddress()[0].getAddress());

        // Recipients go inside attrs as an array, not as the list object.
        attrs.put("to", list.toArray());
        param.put("action", "deliver");
        param.put("id", messageInfo.id);
        param.put("quoteTextStart", reason);
        param.put("quoteHTMLStart", MessageTextUtils.processApprovalReplayMessage(approval, reason));
        param.put("toAll", true);
        param.put("withAttachments", false);
        param.put("attrs", attrs);


        ((ReadThreadActivity) getContext()).readMessagePresenter.replyMessage(readMessageActivity.getCurrentAccount(), param, new OnNetResultListener<ReplyMessageResult>() {

            @Override
            public void onSuccess(ReplyMessageResult replyMessageResult) {
                if (replyMessageResult.isOk()) {
                    refreshView(messageContent, messageInfo);
                }
            }

            @Override
            public void onFailure(CustomException exception) {
                Log.e("MessageControlView", exception.getLocalizedMessage());
            }
        });
    }
}
