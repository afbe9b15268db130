/*
 * Shows a one-line summary of recall results for the message open in ReadThreadActivity, plus a
 * button that opens the full per-recipient list. During setup the view registers itself with the
 * activity as the recall-status callback, so later status updates from the activity go straight
 * into refreshView. refreshView keeps the latest list, and the show-more button passes it to
 * RecallStatusListActivity along with the activity's push uid.
 */
package com.tortatix.module.mail.read.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.mail.RecallMailResult;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;
import com.tortatix.module.mail.read.RecallStatusListActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageRecallView extends LinearLayout {

    private ReadThreadActivity readMessageActivity;

    private TextView mRecallTips;
    ArrayList<RecallMailResult.RecallStatus> recallStatusList;
    private LinearLayout mLlRoot;

    private View showMoreButton;

    public MessageRecallView(Context context) {
        super(context);
    }

    public MessageRecallView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.mail_message_recall, this);
        initView();
        // The activity field is assigned after initView. This works because the show-more listener
        // reads the field only when the button is clicked.
        readMessageActivity = (ReadThreadActivity) context;
    }

    private void initView() {
        mRecallTips = findViewById(R.id.recall_tips);
        showMoreButton = findViewById(R.id.show_more);
        mLlRoot = findViewById(R.id.ll_root);

        // The root background comes from the current skin's item-select resource, so it follows
        // whichever skin is active when the view is built.
        int backResId = ChangeSkinManager.getInstance().getCurrentItemSelectBackgroundColor();
        mLlRoot.setBackgroundResource(backResId);

        showMoreButton.setOnClickListener((v) -> {
            RecallStatusListActivity.launch((Activity) getContext(), recallStatusList, readMessageActivity.getPushUid());
        });

        ((ReadThreadActivity) getContext()).setRecallStatusChangedCallback((recallStatusList) -> {
            // Each status change reported by the activity replaces the stored list and recomputes
            // the summary text and visibility.
            refreshView(recallStatusList);
        });
    }

    public void refreshView(ArrayList<RecallMailResult.RecallStatus> recallStatusList) {
        this.recallStatusList = recallStatusList;
        // A null or empty list hides the whole view, so getRecallResultText only ever sees at
        // least one status.
        if (recallStatusList != null && recallStatusList.size() > 0) {
            mRecallTips.setText(getRecallResultText(recallStatusList));
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Folds every recipient status into three flags and picks the text by priority: all succeeded,
     * then at least one succeeded, then all failed, else still in progress. For example, statuses
     * {success, recalling} clear allSuccess and allFailed but set anySuccess, so the second string
     * is returned. A list of only recalling entries clears allSuccess and allFailed without
     * setting anySuccess, so it falls through to the last string.
     */
    private String getRecallResultText(List<RecallMailResult.RecallStatus> recallStatusList) {
        boolean allSuccess = true;
        boolean anySuccess = false;
        boolean allFailed = true;
        for (RecallMailResult.RecallStatus status : recallStatusList) {
            // status 2 and 3 count as recalled
            if (status.status == RecallMailResult.RECALL_STATUS_SUCCESS || status.status == RecallMailResult.RECALL_STATUS_SUCCESS2) {
                anySuccess = true;
            }
            // status 1, 2 or 3 means this recipient has not failed
            if (status.status == RecallMailResult.RECALL_STATUS_RECALLING || status.status == RecallMailResult.RECALL_STATUS_SUCCESS || status.status == RecallMailResult.RECALL_STATUS_SUCCESS2) {
                allFailed = false;
            }
            if (status.status != RecallMailResult.RECALL_STATUS_SUCCESS && status.status != RecallMailResult.RECALL_STATUS_SUCCESS2) {
                allSuccess = false;
            }
        }
        if (allSuccess) {
            return "撤回成功";
        }
        if (anySuccess) {
            return "部分撤回成功";
        }
        if (allFailed) {
            return "撤回失败";
        }
        return "撤回中...";
    }

    /**
     * Implemented by the lambda registered in initView. The activity calls it with the new list of
     * recipient statuses.
     */
    public interface RecallStatusChangedCallback {
        void onStatusChanged(ArrayList<RecallMailResult.RecallStatus> recallStatusList);
    }

}
