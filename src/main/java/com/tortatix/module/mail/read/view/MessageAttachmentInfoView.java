/*
 * Shows the attachment count and, for task mails, who has not yet finished the task, inside the
 * message reading screen. refreshView counts both attachment lists and shows or hides the
 * attachment row. getTaskStatus then hides the task header and, for a task-tagged message with a
 * wmi, asks the host ReadThreadActivity's presenter for the task status. A successful result
 * reaches addRecipientView, which lists unfinished recipients in the header and opens
 * RecipientListActivity on tap. The scan-attachment button works only after setAttachView has
 * supplied the view it scrolls to.
 */
package com.tortatix.module.mail.read.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.event.ThreadListViewScrollByEvent;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.TaskStatusResult;
import com.tortatix.lib.base.widget.HorizontalHeaderLayout2;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;
import com.tortatix.module.mail.read.RecipientListActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageAttachmentInfoView extends LinearLayout {
    private HorizontalHeaderLayout2 headerLayout;
    private TextView mViewAttachment;
    private TextView mTvAttachment;
    private ReadThreadActivity readMessageActivity;
    private View mAttachListView;
    private LinearLayout mAttachmentRoot;

    public MessageAttachmentInfoView(Context context) {
        super(context);
    }

    public MessageAttachmentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mail_message_attachment_info, this);
        initView();
        // The context is kept as a ReadThreadActivity, so this constructor only works when the
        // view is inflated inside that activity.
        readMessageActivity = (ReadThreadActivity) context;
    }

    private void initView() {
        headerLayout = findViewById(R.id.header_layout);
        mViewAttachment = findViewById(R.id.tv_scan_attachment);
        mTvAttachment = findViewById(R.id.tv_attachment_hint);
        mAttachmentRoot = findViewById(R.id.ll_root_attachment);
        mViewAttachment.setOnClickListener(v -> {
            if (mAttachListView != null) {
                if (mAttachListView instanceof MessageAttachmentView) {
                    ((MessageAttachmentView) mAttachListView).clickScanAttachment();
                }
                // Difference between the two views' top positions: an attachment list top of 900
                // and this view's top of 300 post a scroll by 600.
                int target = mAttachListView.getTop() - getTop();
                RxBus.get().post(new ThreadListViewScrollByEvent(target));
            }
        });
    }

    public void refreshView(MessageContent messageContent, MessageInfo info) {
        // Both flags also need a non-null info, so a null info hides the row even when
        // messageContent has attachments.
        boolean hasAttachment = info != null && messageContent.attachments != null && messageContent.attachments.size() > 0;
        boolean hasTrsAttachment = info != null && messageContent.trsAttachments != null && messageContent.trsAttachments.size() > 0;
        int attachmentCount = 0;
        if (hasAttachment) {
            attachmentCount += messageContent.attachments.size();
        }
        if (hasTrsAttachment) {
            attachmentCount += messageContent.trsAttachments.size();
        }

        if (hasAttachment || hasTrsAttachment) {
            mAttachmentRoot.setVisibility(VISIBLE);
            // The label counts both lists, e.g. 2 regular and 1 trs attachments give 3.
            mTvAttachment.setText(attachmentCount + "个附件");
        } else {
            mAttachmentRoot.setVisibility(GONE);
        }

        getTaskStatus(info);
    }

    private void getTaskStatus(MessageInfo info) {
        // Hidden first so a header from a previously shown task does not linger when this message
        // is not a task or the request fails.
        headerLayout.setVisibility(View.GONE);
        if (info == null || info.getCtrls() == null) {
            return;
        }
        String tagString = info.getCtrls().getTagString();
        String wmi = info.getCtrls().getWmi();
        // The request is made only when the control tag equals the task tag name and a wmi is
        // present.
        if (!TextUtils.isEmpty(wmi) && EnTagType.TagTask.getName().equals(tagString)) {
            ((ReadThreadActivity) getContext()).readMessagePresenter.getTaskStatus(readMessageActivity.getCurrentAccount(), wmi, new OnNetResultListener<TaskStatusResult>() {
                @Override
                public void onSuccess(TaskStatusResult result) {
                    if (result.isOk()) {
                        addRecipientView(result.var.receiverStatusList);
                    }
                }

                @Override
                public void onFailure(CustomException e) {

                }
            });
        }
    }


    private void addRecipientView(List<TaskStatusResult.ReceiverStatus> receiverStatusList) {
        if (receiverStatusList == null || receiverStatusList.size() == 0) {
            return;
        }
        headerLayout.setVisibility(View.VISIBLE);
        // Cleared before refilling so repeated results do not stack header items.
        headerLayout.removeAllViews();

        int notFinishCount = 0;
        for (int i = 0; i < receiverStatusList.size(); i++) {
            TaskStatusResult.ReceiverStatus receiverStatus = receiverStatusList.get(i);
            // Status 0 counts as unfinished, e.g. statuses 0, 1, 0 give a count of 2 and a
            // two-person header label.
            if (receiverStatus != null && receiverStatus.status == 0) {
                notFinishCount++;
            }
        }

        if (notFinishCount == 0) {
            headerLayout.addTextView("全部完成");
        } else {
            headerLayout.addTextView(notFinishCount + "人未完成");
        }

        for (int i = 0; i < receiverStatusList.size(); i++) {
            TaskStatusResult.ReceiverStatus receiverStatus = receiverStatusList.get(i);
            // Only unfinished recipients get a header item; finished ones appear only in the full
            // list opened on tap.
            if (receiverStatus.status == 0) {
                HorizontalHeaderLayout2.HeaderItem headerItem = new HorizontalHeaderLayout2.HeaderItem();
                headerItem.name = receiverStatus.receiverName;
                headerItem.email = receiverStatus.email;
                headerLayout.addHeaderItem(headerItem);
            }
        }

        // The dot view refresh runs 500 ms later on the header's message queue rather than right
        // after the items are added.
        headerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                headerLayout.refreshDotView();
            }
        }, 500);

        headerLayout.setOnClickListener((v) -> {
            // Passes a fresh ArrayList copy of the whole list, finished recipients included.
            RecipientListActivity.launch((Activity) getContext(), new ArrayList<>(receiverStatusList));
        });

    }

    /**
     * Sets the view that the scan-attachment button scrolls to; until it is set, that button does
     * nothing.
     */
    public void setAttachView(View attachmentView) {
        this.mAttachListView = attachmentView;
    }
}
