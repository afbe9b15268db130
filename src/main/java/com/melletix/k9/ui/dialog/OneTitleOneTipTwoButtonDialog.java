/*
 * Builds a titled two-button prompt whose text and click handlers are gathered through chained
 * setters and pushed into the views only when show() runs. Each setter just stores a field. show()
 * lets the base Dialog create the content, which calls onCreate on first display to look up the
 * views, and then copies every non-null value across. Values set after show() appear only on the
 * next show().
 */
package com.melletix.k9.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melletix.k9.ui.R;

/**
 * 描述：单标题单内容双按钮对话框
 */
public class OneTitleOneTipTwoButtonDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvTips;
    private Button btnLeft, btnRight;
    private String title, tips, leftText, rightText;
    private View.OnClickListener leftListener, rightListener;

    /**
     * Uses the CustomDialog theme; the layout is not inflated here but in onCreate, at first
     * display.
     */
    public OneTitleOneTipTwoButtonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_one_title_one_tip_two_button);
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(R.id.tvTitle);
        tvTips = findViewById(R.id.tvTips);
        btnLeft = findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);
    }

    public OneTitleOneTipTwoButtonDialog title(String title) {
        this.title = title;
        return this;
    }

    public OneTitleOneTipTwoButtonDialog tips(String tips) {
        this.tips = tips;
        return this;
    }

    public OneTitleOneTipTwoButtonDialog leftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public OneTitleOneTipTwoButtonDialog rightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    /**
     * Either listener may be null, in which case that button keeps the listener it already had;
     * the listeners are attached as given, so a click does not dismiss the dialog unless the
     * listener calls dismiss().
     */
    public OneTitleOneTipTwoButtonDialog listener(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }

    /**
     * Null fields are skipped, so the layout's own text stays in place for anything not set.
     */
    private void refreshView() {
        if (title != null) tvTitle.setText(title);
        if (tips != null) tvTips.setText(tips);
        if (leftText != null) btnLeft.setText(leftText);
        if (rightText != null) btnRight.setText(rightText);
        if (leftListener != null) btnLeft.setOnClickListener(leftListener);
        if (rightListener != null) btnRight.setOnClickListener(rightListener);
    }
}
