/*
 * Builds a modal two-button dialog whose title, tip text, button labels, button text colors and
 * click listeners are collected by chainable setters and only pushed onto the views when show()
 * runs. onCreate inflates the layout and looks up the four views. show() first lets the base class
 * display the dialog, then refreshView copies the stored values across. Setter calls made while
 * the dialog is already visible take effect only on the next show().
 */
package com.tortatix.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.lib.base.R;

public class OneTitleOneTipTwoButtonDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvTips;
    private Button btnLeft;
    private Button btnRight;

    private String title;
    private String tips;

    private String leftText;
    /**
     * Both button colors start at the same fixed color and are applied on every refresh, so
     * callers need not set them.
     */
    private int leftTextColor = Color.parseColor("#5124E8");

    private String rightText;
    private int rightTextColor = Color.parseColor("#5124E8");

    /**
     * The buttons never dismiss the dialog themselves; a listener that should close it must call
     * dismiss().
     */
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    public OneTitleOneTipTwoButtonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_one_title_one_tip_two_button);
        // Touching outside does nothing, while the back key still cancels the dialog by the Dialog
        // default.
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

    public OneTitleOneTipTwoButtonDialog leftTextColor(int color) {
        this.leftTextColor = color;
        return this;
    }

    public OneTitleOneTipTwoButtonDialog rightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public OneTitleOneTipTwoButtonDialog rightTextColor(int color) {
        this.rightTextColor = color;
        return this;
    }

    public OneTitleOneTipTwoButtonDialog listener(View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show(): on the first call the base show() runs onCreate, which assigns
        // the view fields that refreshView reads.
        refreshView();
    }

    private void refreshView() {
        // A null field leaves the text defined in the layout; an empty string is still applied and
        // blanks the view.
        if (title != null) {
            tvTitle.setText(title);
        }

        if (tips != null) {
            tvTips.setText(tips);
        }

        if (leftText != null) {
            btnLeft.setText(leftText);
        }

        if (rightText != null) {
            btnRight.setText(rightText);
        }

        // A null listener does not clear one attached by an earlier show(), so the previous
        // listener stays in place.
        if (leftListener != null) {
            btnLeft.setOnClickListener(leftListener);
        }

        if (rightListener != null) {
            btnRight.setOnClickListener(rightListener);
        }

        btnLeft.setTextColor(leftTextColor);
        btnRight.setTextColor(rightTextColor);
    }

}
