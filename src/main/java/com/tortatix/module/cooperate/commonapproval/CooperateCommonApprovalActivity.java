/*
 * Screen for writing a team approval mail, where a bottom dialog picks the approval type, shows
 * that type's form panel and hides the rest. All form reads and writes go through the single panel
 * held in currentPanelView. One position index is shared by the title array, panelIds and the
 * EnApprovalType lookup, so their orders must agree. Form content can be restored from a pending
 * message in the launch intent or from a server draft. It goes out either as a JSON team-content
 * string or as a params map the presenter sends or saves as a draft, and isTextChanged decides on
 * exit whether checkToSaveDraftAndSave runs.
 */
package com.tortatix.module.cooperate.commonapproval;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortatix.lib.base.dialog.CheckedBottomDialog;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.enums.EnApprovalType;
import com.tortatix.lib.base.enums.EnMailType;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageCtrls;
import com.tortatix.lib.base.model.mail.MessagePendingBean;
import com.tortatix.lib.base.model.mail.TeamContentBean;
import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.util.JsonUtil;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.module.cooperate.CooperateBaseActivity;
import com.tortatix.module.cooperate.R;
import com.tortatix.module.cooperate.view.BasePanelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CooperateCommonApprovalActivity extends CooperateBaseActivity {

    /**
     * Dialog titles loaded in initView; position i here is also the index into panelIds and the id
     * given to EnApprovalType.getApprovalTypeById.
     */
    private String[] approvalTypes;

    //当前选中的流程类型索引，用于切换流程类型的对话框
    private int workFlowTypeIndex = 0;
    /**
     * The visible form panel; getTeamContent, assembleCooperateMailContent, draft restore and
     * activity results all act on this one panel.
     */
    protected BasePanelView currentPanelView;

    //默认选中的流程类型
    private EnApprovalType selectedApprovalType = EnApprovalType.ASK_TO_LEAVE;

    //不同的流程类型对应的面板视图id，用于切换视图
    private int[] panelIds = {
            R.id.ask_leave_container,
            R.id.business_trip_container,
            R.id.ask_overtime_work_container,
            R.id.fix_attendance_date_container,
            R.id.recruit_container,
            R.id.turn_positive_container,
            R.id.resign_container,
            R.id.reimburse_container,
            R.id.payment_container,
            R.id.contract_container,
            R.id.stamp_container,
            R.id.goods_borrow_container,
            R.id.goods_buy_container
    };

    @Override
    protected int getLayoutId() {
        return R.layout.cooperate_common_approval;
    }

    @Override
    protected void initView() {
        super.initView();
        setPageTitle(R.string.compose_title_workflow);
        setSubject(getString(R.string.subject_workflow_mail, getDefaultSenderName()));

        // getTeamMailDraft skips the request while this is null and uses its wmi to ask for the
        // approval draft.
        mMessageCtrls = new MessageCtrls(EnTagType.TagApproval.getName(), "");
        selectMailPanel.svToView.setLabelText(getString(R.string.approver));
        selectMailPanel.toShrinkViewLayout.setTvLabel(getString(R.string.approver));

        //通过View的隐藏和显示来切换面板，默认显示请假面板
        currentPanelView = findViewById(R.id.ask_leave_container);

        //用于弹出切换流程类型的对话框
        approvalTypes = getResources().getStringArray(R.array.workflow_item_title);
        // Tapping the type row opens the selection dialog, whose choice switches the panel.
        findViewById(R.id.rl_work_flow_container).setOnClickListener(v -> showWorkFlowTypeDialog());

        ((EditText) findViewById(R.id.reason_content)).setOnTouchListener((v, event) -> {
            // On finger lift the mail panel is collapsed; returning false lets the EditText still
            // handle the touch, so focus and cursor work as usual.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                selectMailPanel.collapsMailPanel();
                selectMailPanel.collapsMailPanel();
            }
            return false;
        });

        //内容变化时标记为已修改
        ((EditText) findViewById(R.id.reason_content)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit marks the form as modified, which prepareToFinish reads to choose
                // between finishing at once and the draft-save path.
                isTextChanged = true;
            }
        });

        // Runs last, after currentPanelView and approvalTypes are set, because the restore
        // switches panels and reads the title array.
        resumeFromPending();
    }

    /**
     * 从待发送的消息恢复内容，显示需要呈现的内容
     */
    private void resumeFromPending() {
        String action = getIntent().getStringExtra("msg_action");
        // Only a launch marked as a pending message restores content; other launches keep the
        // default leave panel.
        if ("msg_pending".equals(action)) {
            String msgPendingContent = getIntent().getStringExtra("msg_pending_content");
            pendingId = getIntent().getStringExtra("msg_pending_id");
            // Replaces type with the pending message's own type, defaulting to 0 when the extra is
            // absent.
            type = getIntent().getIntExtra("msg_pending_type", 0);

            if (!TextUtils.isEmpty(msgPendingContent)) {
                Gson gson = new Gson();
                MessagePendingBean pendingBean = gson.fromJson(msgPendingContent, MessagePendingBean.class);
                // The content is JSON nested inside the outer JSON, the same string getTeamContent
                // produces, so a pending message round-trips through these two methods.
                if (!TextUtils.isEmpty(pendingBean.content)) {
                    TeamContentBean teamContentBean = gson.fromJson(pendingBean.content, TeamContentBean.class);

                    TeamMailDraftResult.BaseMetaData metaData = TeamMailDraftResult.TeamMailDraft.covert2MetaData(teamContentBean.approvalTypeValue, teamContentBean.approvalMetaData);
                    EnApprovalType approvalType = EnApprovalType.getApprovalTypeByCode(teamContentBean.approvalTypeValue);
                    // The panel is switched before filling it so the metadata lands in the form of
                    // the stored type; this also sets isTextChanged, so leaving afterwards takes
                    // the draft path.
                    onApprovalTypeSelected(approvalType.getId());
                    currentPanelView.setViewByMetaData(metaData);
                    currentPanelView.setApprovalReason(teamContentBean.reason);
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        type = 400;
    }

    @Override
    protected void initWindowFeature() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the form
        // stays reachable above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void getTeamMailDraft() {
        if (!isTeamAvailable()) {
            return;
        }

        if (mMessageCtrls == null) {
            return;
        }
        cooperatePresenter.getTeamApprovalDraft(mMessageCtrls.wmi, new OnNetResultListener<TeamMailDraftResult>() {
            @Override
            public void onSuccess(TeamMailDraftResult teamMailDraftResult) {
                // The draft is applied only when the server reports success and returns a draft
                // body; the failure path only hides the loading indicator.
                if (teamMailDraftResult.isOk()) {
                    if (teamMailDraftResult.var != null) {
                        setApprovalMailContent(teamMailDraftResult.var);
                    }
                }
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
            }
        });
    }


    /**
     * 设置审批邮件草稿内容
     *
     * @param mailDraft 草稿内容
     */
    private void setApprovalMailContent(TeamMailDraftResult.TeamMailDraft mailDraft) {
        // A draft without metadata is ignored entirely, leaving even the subject untouched.
        if (mailDraft == null || mailDraft.metadata == null) {
            return;
        }
        if (!TextUtils.isEmpty(mailDraft.subject)) {
            setSubject(mailDraft.subject);
        }
        // The draft fills whichever panel is showing; the approval type is not switched here.
        currentPanelView.setViewByMetaData(mailDraft.getMetaData());
        currentPanelView.setApprovalReason(mailDraft.reason);
    }

    @Override
    protected String getTeamContent() {
        // The metadata is serialized to a JSON string and then embedded in a second JSON object
        // with the type code and reason, which resumeFromPending later unpacks in two steps.
        String approvalType = selectedApprovalType.getCode();
        TeamContentBean contentBean = new TeamContentBean();
        contentBean.approvalTypeValue = approvalType;
        contentBean.approvalMetaData = JsonUtil.toJson(currentPanelView.getMetaData());
        contentBean.reason = currentPanelView.getApprovalReason();
        return new Gson().toJson(contentBean);
    }


    /**
     * 组装审批流程表单
     */
    @Override
    protected void assembleCooperateMailContent(boolean isDraft) {
        String subject = selectMailPanel.mSubjectView.getText().toString();
        // Wraps the reason in a zero-margin paragraph, e.g. "Sick" becomes <p
        // style="margin:0;">Sick</p>.
        String reason = "<p style=\"margin:0;\">".concat(currentPanelView.getApprovalReason()).concat("</p>");
        Map<String, Object> params = new HashMap<>();
        //metaData  审批的表单数据
        params.put("metadata", currentPanelView.getMetaData());
        List<?> receiversList = getTeamReceivers();
        params.put("reason", reason);
        params.put("subject", subject);
        params.put("teamId", mTeamId);
        params.put("type", selectedApprovalType.getCode());
        //receivers    审批抄送人
        params.put("receivers", receiversList);
        // mMailContent is assigned before assembleCoreMailContent is called, so any read of that
        // field there sees this panel's formatted text.
        mMailContent = currentPanelView.getFormatMailContent();
        params.put("sendEmailBody", assembleCoreMailContent(isDraft));
        // The same approval action id is used for both paths; only isDraft chooses between saving
        // a draft and sending.
        int action = EnMailType.APPROVAL.getId();
        if (isDraft) {
            cooperatePresenter.prepareToSaveDraft(action, params);
        } else {
            cooperatePresenter.prepareToSendMail(action, params);
        }
    }

    /**
     * 显示流程类型对话框
     */
    private void showWorkFlowTypeDialog() {
        final List<DialogBean> typeList = new ArrayList<>();
        for (int i = 0; i < approvalTypes.length; i++) {
            // The entry id is the index as text, and the current index is pre-checked, so the
            // dialog reopens with the last choice marked.
            DialogBean typeBean = new DialogBean(i + "", approvalTypes[i]);
            typeBean.checked = workFlowTypeIndex == i;
            typeList.add(typeBean);
        }
        CheckedBottomDialog bottomDialog = new CheckedBottomDialog(this);
        bottomDialog.addData(typeList);
        // The dialog reports the tapped position, which becomes the new type index before the
        // dialog is dismissed.
        bottomDialog.setOnClickListener(index -> {
            onApprovalTypeSelected(index);
            bottomDialog.dismiss();
        }).show();
    }

    /**
     * 当审批类型被选中之后
     *
     * @param typeIndex 输入的审批流程的index
     */
    private void onApprovalTypeSelected(int typeIndex) {
        // Initial values pair index 0 with ASK_TO_LEAVE and ask_leave_container; here all three
        // follow the chosen index together.
        workFlowTypeIndex = typeIndex;
        selectedApprovalType = EnApprovalType.getApprovalTypeById(workFlowTypeIndex);
        //重置视图
        resetViewByApprovalType(typeIndex);
        TextView titleView = findViewById(R.id.workflow_type_value);
        titleView.setText(approvalTypes[typeIndex]);
        // Switching the type counts as a change even if no field was edited.
        isTextChanged = true;
    }

    /**
     * 根据选中的审批类型来重置面板的内容
     *
     * @param approvalTypeIndex 传入选中的审批类型的索引
     */
    private void resetViewByApprovalType(int approvalTypeIndex) {
        // Every listed panel is hidden except the one at the given index, which becomes
        // currentPanelView; each id must name a BasePanelView or the cast fails. An index matching
        // no entry hides all panels and keeps the previous currentPanelView.
        for (int i = 0; i < panelIds.length; i++) {
            View curView = findViewById(panelIds[i]);
            if (approvalTypeIndex == i) {
                curView.setVisibility(View.VISIBLE);
                currentPanelView = (BasePanelView) curView;
            } else {
                curView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void prepareToFinish() {
        // The pending message is removed on both paths; only an unchanged form finishes
        // immediately.
        if (!isTextChanged) {
            removePending();
            finish();
        } else {
            removePending();
            checkToSaveDraftAndSave();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens that edit fields go to the visible panel, which matches them by
        // request code.
        if (currentPanelView != null) {
            currentPanelView.onFieldEditResult(requestCode, resultCode, data);
        }
    }

    private void removePending() {
        // A still-running pending task is disposed before the stored failed message for pendingId
        // is deleted.
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }
        MessageFailStore.deleteMessage(pendingId);
    }

}
