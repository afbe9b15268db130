/*
 * Renders the subject of the open message and its coloured tags in a flow layout, and copies the
 * subject to the clipboard on long press. Tag keys come from MessageInfo or from direct calls to
 * setMailTags. Each key is resolved to a style through MessageTagManager using the current
 * account's email. setActivity must be called before any non-null tag list arrives, because that
 * lookup reads the current account from the activity.
 */
package com.tortatix.module.mail.read.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.manager.MessageTagStyle;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.util.AppUtil;
import com.tortatix.lib.base.util.LayoutUtils;
import com.tortatix.lib.base.widget.FlowLayout;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;

import java.util.List;

public class MessageSubjectView extends LinearLayout {

    private ReadThreadActivity readMessageActivity;

    private FlowLayout mFlowLayout;
    private TextView mSubjectView;
    private Context mContext;
    private MessageInfo messageInfo;

    public MessageSubjectView(Context context) {
        super(context);
    }

    public MessageSubjectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.mail_message_subject, this);
        initView();
    }

    public void setActivity(ReadThreadActivity activity) {
        this.readMessageActivity = activity;
    }

    private void initView() {
        mContext = getContext();
        mFlowLayout = findViewById(R.id.tag_container);
        mSubjectView = findViewById(R.id.subject);
        // Reads the text back from the TextView, so whatever is on screen is copied. An empty
        // subject is skipped, and returning true consumes the long press.
        mSubjectView.setOnLongClickListener((v) -> {
            String subject = getSubjectView().getText().toString();
            if (!TextUtils.isEmpty(subject)) {
                AppUtil.copySubjectToClipboard(mContext,subject);
            }
            return true;
        });
    }

    public TextView getSubjectView() {
        return mSubjectView;
    }

    /**
     * Unlike refreshView, this neither checks for null nor touches the subject text, so
     * messageInfo must be non-null.
     */
    public void refreshTag(MessageInfo messageInfo) {
        addTag(messageInfo);
    }

    /**
     * A null info is ignored, leaving the previous subject and tags on screen.
     */
    public void refreshView(MessageInfo messageInfo) {
        if (messageInfo != null) {
            this.messageInfo = messageInfo;
            mSubjectView.setText(messageInfo.subject);
            addTag(messageInfo);
        }
    }

    private void addTag(MessageInfo messageInfo) {
        setMailTags(messageInfo.getTag());
    }

    /**
     * A null array hides the tag row. Otherwise the row is cleared and rebuilt, so an empty array
     * leaves it visible but empty. The List overload below behaves the same way.
     */
    public void setMailTags(String[] keys) {
        if (keys == null) {
            mFlowLayout.setVisibility(View.GONE);
            return;
        }

        mFlowLayout.setVisibility(View.VISIBLE);
        mFlowLayout.removeAllViews();
        for (String key : keys) {
            MessageTagStyle tagStyle = MessageTagManager.getInstance().getMessageTagStyleByKey(readMessageActivity.getCurrentAccount().getUserInfo().getEmail(), key);
            addMailTag(tagStyle);
        }
    }

    public void setMailTags(List<String> keys) {
        if (keys == null) {
            mFlowLayout.setVisibility(View.GONE);
            return;
        }

        mFlowLayout.setVisibility(View.VISIBLE);
        mFlowLayout.removeAllViews();

        for (String key : keys) {
            MessageTagStyle tagStyle = MessageTagManager.getInstance().getMessageTagStyleByKey(readMessageActivity.getCurrentAccount().getUserInfo().getEmail(), key);
            addMailTag(tagStyle);
        }
    }

    /**
     * A key with no known style gives null and adds nothing. Each tag becomes a TextView with the
     * style's background, colour and text. The padding values are in pixels, so their on-screen
     * size varies with display density.
     */
    private void addMailTag(MessageTagStyle tagStyle) {
        if (tagStyle == null) {
            return;
        }
        TextView textView = new TextView(getContext());
        textView.setBackgroundResource(tagStyle.backGround);
        textView.setTextColor(getContext().getResources().getColor(tagStyle.textColor));
        textView.setText(tagStyle.text);
        textView.setTextAppearance(getContext(), R.style.MessageViewTag);

        LayoutUtils.setViewMargin(textView, 0, 15, 0, 0);
        textView.setPadding(10, 5, 10, 5);

        mFlowLayout.addView(textView);
    }

}
