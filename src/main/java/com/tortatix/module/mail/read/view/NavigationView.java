/*
 * Top bar of the message reader, with back, previous and next buttons plus a title and subtitle;
 * every button forwards its click to ReadThreadActivity. setActivity must be called before
 * refreshView or any click, since both read that field. refreshView only changes how the arrows
 * look: full opacity when the activity reports a neighbouring message, half opacity otherwise.
 */
package com.tortatix.module.mail.read.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;

public class NavigationView extends LinearLayout {

    private ReadThreadActivity readMessageActivity;

    private ImageView mBackView, mPreView, mNextView;

    private TextView mTitleView, mSubTitleView;

    private MessageContent messageContent;
    private MessageInfo messageInfo;

    public NavigationView(Context context) {
        super(context);
    }

    public NavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.mail_message_navigation, this);
        initView();
    }

    private void initView() {
        mBackView = findViewById(R.id.iv_back);
        mPreView = findViewById(R.id.iv_previous);
        mNextView = findViewById(R.id.iv_next);
        mTitleView = findViewById(R.id.tv_title);
        mSubTitleView = findViewById(R.id.tv_sub_title);

        // Next starts dimmed until the first refreshView sets it from hasNext.
        mNextView.setAlpha(0.5F);

        // The alpha is only visual. These listeners do not check hasPre or hasNext, so pre() and
        // next() are still called while an arrow is dimmed.
        mBackView.setOnClickListener((v) -> {
            readMessageActivity.doHandlerBackPress();
        });

        mPreView.setOnClickListener((v) -> {
            readMessageActivity.pre();
        });
        mNextView.setOnClickListener((v)->{
            readMessageActivity.next();
        });
    }

    public void setActivity(ReadThreadActivity activity) {
        this.readMessageActivity = activity;
    }

    public void refreshView(MessageContent messageContent, MessageInfo messageInfo) {
        this.messageContent = messageContent;
        this.messageInfo = messageInfo;
        mPreView.setAlpha(readMessageActivity.hasPre() ? 1.0F : 0.5F);
        mNextView.setAlpha(readMessageActivity.hasNext() ? 1.0F : 0.5F);
    }

    public void setTitle(String title) {
        this.mTitleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        this.mSubTitleView.setText(subTitle);
    }

    /**
     * The three colour setters tint their icons with a colour filter instead of replacing the
     * drawables.
     */
    public void setLeftImageColor(int color) {
        mBackView.setColorFilter(color);
    }

    public void setNextImageColor(int color) {
        mNextView.setColorFilter(color);
    }

    public void setPreImageColor(int color) {
        mPreView.setColorFilter(color);
    }

}
