/*
 * Shows a read-receipt prompt when an incoming message asks for one, and lets the reader accept or
 * decline. refreshView decides visibility from the stored MessageContent and MessageInfo. Each
 * button hides the view at once, then updateMessageReceiptStatus records the choice. Accepting
 * sends a manual "displayed" disposition for the activity's current message id through the
 * presenter, while declining only clears the local request flag. Both paths persist the content
 * through the activity's saveDB.
 */
package com.tortatix.module.mail.read.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;

import java.util.HashMap;
import java.util.Map;

public class MessageReceiptView extends LinearLayout {

    private ReadThreadActivity readMessageActivity;

    private TextView mReceiptTips;
    private View okButton, cancelButton;
    private MessageContent mMessageContent;
    private MessageInfo mMessageInfo;

    public MessageReceiptView(Context context) {
        super(context);
    }

    public MessageReceiptView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The cast ties this view to ReadThreadActivity; any other host context throws
        // ClassCastException.
        readMessageActivity = (ReadThreadActivity) context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.mail_message_receipt, this);
        initView();
    }

    private void initView() {
        mReceiptTips = findViewById(R.id.receipt_tips);
        okButton = findViewById(R.id.yes_btn);
        cancelButton = findViewById(R.id.no_btn);
        okButton.setOnClickListener((v) -> {
            // The view hides before the request returns, so a failure shows up only through the
            // activity's network error view.
            updateMessageReceiptStatus(true);
            this.setVisibility(View.GONE);
        });
        cancelButton.setOnClickListener((v) -> {
            updateMessageReceiptStatus(false);
            this.setVisibility(View.GONE);
        });
    }

    /**
     * messageInfo must not be null, because its folder id is read before anything else. Messages
     * in the sent folder never show the prompt, and neither do ones with null content or without
     * requestReadReceipt set. The sender falls back to the email when the display name is empty,
     * and the formatted resource string is parsed as HTML.
     */
    public void refreshView(MessageContent messageContent, MessageInfo messageInfo) {
        mMessageContent = messageContent;
        mMessageInfo = messageInfo;
        boolean isSentFolder = mMessageInfo.fid == EnFolderType.SentBox.getId();
        if (isSentFolder || messageContent == null || !messageContent.requestReadReceipt) {
            this.setVisibility(View.GONE);
        } else {
            String sender = TextUtils.isEmpty(messageContent.getFromName()) ? messageContent.getFromEmail() : messageContent.getFromName();
            mReceiptTips.setText(Html.fromHtml(getContext().getString(R.string.readmessage_receipt_tips, sender)));
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works on the content and info stored by the last refreshView, so refreshView must have run
     * with non-null content before either button is pressed.
     */
    private void updateMessageReceiptStatus(boolean isReceipt) {
        if (isReceipt) {
            Map<String, Object> paramMap = new HashMap<>();
            Map<String, Object> dispositionInfo = new HashMap<>();
            dispositionInfo.put("mode", "manual");
            dispositionInfo.put("type", "displayed");

            paramMap.put("id", readMessageActivity.getMsgId());
            paramMap.put("dispositionInfo", dispositionInfo);
            // Loading is shown before the call and hidden in both callbacks, so it never stays up
            // after a reply.
            readMessageActivity.showLoading();

            readMessageActivity.readMessagePresenter.sendMessageReceipt(readMessageActivity.getCurrentAccount(), paramMap, new OnNetResultListener<BaseResult>() {

                @Override
                public void onFailure(CustomException exception) {
                    readMessageActivity.hideLoading();
                    // On failure the request flag stays set, so the next refreshView shows the
                    // prompt again.
                    readMessageActivity.messageNetWorkErrorView.setVisibility(VISIBLE);
                }

                @Override
                public void onSuccess(BaseResult result) {
                    readMessageActivity.hideLoading();
                    //设置本地回执标记为false
                    mMessageContent.setRequestReadReceipt(false);
                    //重新更新本地邮件请求回执内容
                    refreshView(mMessageContent, mMessageInfo);
                    // Stores the content, now with requestReadReceipt false, under the activity's
                    // current message id.
                    readMessageActivity.saveDB(readMessageActivity.getMsgId(), mMessageContent);
                }
            });
        } else {
            //设置本地回执标记为false
            mMessageContent.requestReadReceipt = false;
            //更新数据库
            readMessageActivity.saveDB(readMessageActivity.getMsgId(), mMessageContent);
        }
    }

}
