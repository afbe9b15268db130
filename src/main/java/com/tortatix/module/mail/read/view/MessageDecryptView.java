/*
 * Shows a password prompt for an encrypted message and swaps in the decrypted content. refreshView
 * stores the message and shows the view only for encrypted content. The confirm button requires a
 * non-empty password, then calls decryptMessageContent, which posts the password with the
 * activity's message id. On success it writes the returned HTML and attachments into the stored
 * MessageContent, hands it to the activity to redraw and save, and hides the view; on failure it
 * shows the server message.
 */
package com.tortatix.module.mail.read.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageDecryptResult;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;

import java.util.HashMap;
import java.util.Map;

public class MessageDecryptView extends LinearLayout {
    private TextView mDecryptTips;
    private TextView mDecryptFailedTips;
    private TextView mDecryptSuccessTips;
    private TextView mInputPasswordTips;
    private EditText mInputPassword;
    private View mPasswordContainer;

    private View confirmButton;
    private MessageInfo mMessageInfo;
    private MessageContent mMessageContent;

    private ReadThreadActivity readMessageActivity;

    public MessageDecryptView(Context context) {
        // Delegates so that both constructors read the activity and inflate the layout.
        this(context, null);
    }

    public MessageDecryptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This cast ties the view to ReadThreadActivity; any other host context throws
        // ClassCastException here.
        readMessageActivity = (ReadThreadActivity) context;
        LayoutInflater.from(context).inflate(R.layout.mail_message_decrypt, this);
        initView();
    }

    private void initView() {
        mDecryptTips = findViewById(R.id.decrypt_tips);
        mDecryptFailedTips = findViewById(R.id.decrypt_failed_tips);
        mDecryptSuccessTips = findViewById(R.id.decrypt_success_tips);

        mInputPasswordTips = findViewById(R.id.encrypt_password);
        mInputPassword = findViewById(R.id.input_password);

        mPasswordContainer = findViewById(R.id.password_container);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(view -> {
            String inputPassword = mInputPassword.getText().toString().trim();
            // A password that is empty after trimming shows a prompt and sends nothing.
            if (TextUtils.isEmpty(inputPassword)) {
                setErrorMessage("请输入邮件加密密码");
                return;
            }

            decryptMessageContent();
        });

        // Hidden until refreshView finds encrypted content.
        setVisibility(GONE);
    }

    public String getInputPwd() {
        return mInputPassword.getText().toString().trim();
    }

    public void refreshView(MessageContent messageContent, MessageInfo messageInfo) {
        this.mMessageContent = messageContent;
        this.mMessageInfo = messageInfo;
        if (null == messageContent || !messageContent.isEncryptContent()) {
            setVisibility(GONE);
            return;
        }

        // The tip names the sender by display name, falling back to the address when the name is
        // empty; the formatted string is then parsed as HTML.
        String userEmail = TextUtils.isEmpty(messageContent.getFromName()) ? messageContent.getFromEmail() : messageContent.getFromName();
        mDecryptTips.setText(Html.fromHtml(getContext().getString(R.string.readmessage_decrypt_tips, userEmail)));
        setVisibility(VISIBLE);
        // In the sent folder with a stored password, the password is shown and prefilled;
        // otherwise the password container is hidden.
        if(messageInfo.fid == EnFolderType.SentBox.getId() && !TextUtils.isEmpty(messageInfo.encpwd)){
            mInputPasswordTips.setText(getContext().getString(R.string.readmessage_decrypt_passwrod, messageInfo.encpwd));
            mPasswordContainer.setVisibility(VISIBLE);
            mInputPassword.setText(messageInfo.encpwd);
        }else {
            mPasswordContainer.setVisibility(GONE);
        }
    }

    public void setErrorMessage(String errorMessage) {
        // A null or empty message keeps the previous text, but the failure line is still shown.
        if (!TextUtils.isEmpty(errorMessage)) {
            mDecryptFailedTips.setText(errorMessage);
        }
        mDecryptFailedTips.setVisibility(VISIBLE);
    }


    /**
     * Uses the activity's message id, not the stored MessageInfo. The loading indicator stays
     * until either callback runs.
     */
    private void decryptMessageContent() {
        Map<String, Object> param = new HashMap<>();
        param.put("filterHeads", true);
        param.put("filterImages", false);
        param.put("filterLinks", false);
        param.put("id", readMessageActivity.getMsgId());
        param.put("mode", "both");
        param.put("proxyImage", false);
        param.put("password", getInputPwd());
        readMessageActivity.showLoading();
        readMessageActivity.readMessagePresenter.decryptMessageContent(readMessageActivity.getCurrentAccount(),
                param, new OnNetResultListener<MessageDecryptResult>() {
            @Override
            public void onSuccess(MessageDecryptResult messageDecryptResult) {
                readMessageActivity.hideLoading();
                // The view hides on any success, but the content is replaced and saved only when
                // the result carries var.
                MessageDecryptView.this.setVisibility(GONE);
                if (null != messageDecryptResult && null != messageDecryptResult.var) {
                    mMessageContent.setAttachments(messageDecryptResult.var.attachments);
                    mMessageContent.setHtml(messageDecryptResult.var.html);
                    readMessageActivity.refreshThreadMessageContent(mMessageContent);
                    readMessageActivity.saveDB(readMessageActivity.getMsgId(), mMessageContent);
                }
            }

            @Override
            public void onFailure(CustomException exception) {
                readMessageActivity.hideLoading();
                // The server message goes to setErrorMessage, which keeps the earlier text when
                // the message is empty.
                MessageDecryptView.this.setErrorMessage(exception.msg);
            }
        });
    }
}
