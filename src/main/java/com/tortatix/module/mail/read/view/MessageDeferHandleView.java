/*
 * Shows a deferred-handling panel for the message open in ReadThreadActivity, with the scheduled
 * time, an optional memo, and buttons to change the time or mark the item done. The host must be a
 * ReadThreadActivity, because the constructor casts its context to it and both buttons call back
 * into it. refreshView must run before the buttons do anything useful, since it stores the
 * MessageInfo that onComplete and onModify read. Until then, completing does nothing and modifying
 * opens the picker at the current time. Completing sends a flag update through the activity's
 * presenter and hides the panel only after the server reports success.
 */
package com.tortatix.module.mail.read.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.UpdateMessageInfoBean;
import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;

import java.util.ArrayList;
import java.util.Date;

public class MessageDeferHandleView extends LinearLayout {
    private ReadThreadActivity activity;
    private MessageContent messageContent;

    private TextView tvHandleTime;
    private TextView tvRemark;
    private TextView tvModify;
    private TextView tvComplete;
    LinearLayout llCommentContainer;
    View vDeferLine;

    private MessageInfo messageInfo;

    public MessageDeferHandleView(Context context) {
        this(context, null);
    }

    public MessageDeferHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException in any other context, so this view can only be used
        // inside ReadThreadActivity.
        this.activity = (ReadThreadActivity) context;
        LayoutInflater layoutInflater = LayoutInflater.from(context.getApplicationContext());
        layoutInflater.inflate(R.layout.mail_messae_defer_handle_compose, this);
        initView();
        initListener();
    }

    private void initView() {
        tvHandleTime = findViewById(R.id.tvHandleTime);
        tvRemark = findViewById(R.id.tvRemark);
        tvModify = findViewById(R.id.tvModify);
        tvComplete = findViewById(R.id.tvComplete);
        llCommentContainer = findViewById(R.id.ll_comment_container);
        vDeferLine = findViewById(R.id.v_defer_line);
    }

    private void initListener() {
        tvModify.setOnClickListener((v) -> {
            onModify();
        });
        tvComplete.setOnClickListener((v) -> {
            onComplete();
        });
    }

    /**
     * Caches both arguments for the click handlers, then works out visibility. A null info hides
     * the panel and returns early; otherwise the panel shows only when the flags exist and
     * deferHandle is set. The memo row and its divider line are always shown or hidden together.
     * The time text is filled from the raw defer string even when the panel itself is hidden.
     */
    public void refreshView(MessageContent messageContent, MessageInfo messageInfo) {
        this.messageContent = messageContent;
        this.messageInfo = messageInfo;
        if (messageInfo == null) {
            this.setVisibility(View.GONE);
            return;
        } else {
            if (messageInfo.getFlags() != null && messageInfo.getFlags().deferHandle) {
                this.setVisibility(View.VISIBLE);
            } else {
                this.setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(messageInfo.memo)) {
            llCommentContainer.setVisibility(GONE);
            vDeferLine.setVisibility(GONE);
        } else {
            llCommentContainer.setVisibility(VISIBLE);
            vDeferLine.setVisibility(VISIBLE);
            tvRemark.setText(messageInfo.memo);
        }

        tvHandleTime.setText(messageInfo.defer);
    }

    private void onComplete() {
        if (messageInfo == null) {
            return;
        }
        // The request body targets this one message id and sets deferHandle to false. Gson
        // serialises the bean into the JSON string that updateMessageInfosFromJson takes.
        UpdateMessageInfoBean paramBean = new UpdateMessageInfoBean();
        paramBean.ids = new ArrayList<>();
        paramBean.ids.add(messageInfo.id);
        paramBean.attrs = new UpdateMessageInfoBean.AttrsBean();
        paramBean.attrs.flags = new UpdateMessageInfoBean.FlagsBean();
        paramBean.attrs.flags.deferHandle = false;

        Gson gson = new Gson();
        activity.readMessagePresenter.updateMessageInfosFromJson(activity.getCurrentAccount(), gson.toJson(paramBean), new OnNetResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult bean) {
                // Hiding waits for success, so a failed request leaves the panel in place and
                // shows the server message as a toast instead.
                setVisibility(GONE);
            }

            @Override
            public void onFailure(CustomException exception) {
                activity.showToast(exception.msg);
            }
        });
    }


    private void onModify() {
        // With no deferred flag there is no stored time to start from, so the picker opens at the
        // current moment.
        if (messageInfo == null || messageInfo.flags == null || !messageInfo.flags.deferHandle) {
            activity.showSelectTimeDialog(new Date());
            return;
        }
        // Both times are cut to whole seconds before they are compared. The stored defer string
        // must match the yyyy-MM-dd HH:mm:ss pattern to parse.
        long currentTimeSeconds = DateTimeUtil.getEndTime() / 1000;
        long deferTimeSeconds = DateTimeUtil.convertString2Date(messageInfo.defer, "yyyy-MM-dd HH:mm:ss").getTime() / 1000;
        // If the stored time still lies after DateTimeUtil.getEndTime(), the picker reopens on
        // that time. Otherwise it starts two hours from now, which is 2*60*60*1000 = 7,200,000 ms
        // added to the current time.
        boolean haveNotAppointTime = deferTimeSeconds > currentTimeSeconds;
        if (haveNotAppointTime) {
            activity.showSelectTimeDialog(DateTimeUtil.convertString2Date(messageInfo.defer, "yyyy-MM-dd HH:mm:ss"));
        } else {
            activity.showSelectTimeDialog(new Date(System.currentTimeMillis() + 2 * 60 * 60 * 1000));
        }
    }

}
