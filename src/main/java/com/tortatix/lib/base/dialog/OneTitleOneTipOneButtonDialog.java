/*
 * Shows a dialog with a title, a tip text and one button, configured by chained setters whose
 * values are held in fields and copied onto the views in show. Views are inflated in onCreate,
 * which the platform runs during the first show, so the copying happens after super.show(). Fields
 * left null keep the layout's default text and button behaviour.
 */
package com.tortatix.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tortatix.lib.base.R;

/**
 * * 描述：一个标题，一段文本，一个按钮.可以设置按钮的描述和设置按钮的点击事件
 */
public class OneTitleOneTipOneButtonDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvTips;
    private Button btnOK;

    private String title;
    private String tips;
    private String okText;
    private View.OnClickListener okListener;

    public OneTitleOneTipOneButtonDialog(@NonNull Context context) {
        // Only sets the style; the layout and views come later in onCreate.
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_one_title_one_tip_one_button);
        // Outside taps don't close the dialog; the button closes it only if the supplied listener
        // dismisses it.
        setCanceledOnTouchOutside(false);
        tvTitle = findViewById(R.id.tvTitle);
        tvTips = findViewById(R.id.tvTips);
        btnOK = findViewById(R.id.btnOK);


    }

    @NonNull
    public OneTitleOneTipOneButtonDialog title(String title) {
        this.title = title;
        return this;
    }

    @NonNull
    public OneTitleOneTipOneButtonDialog tips(String tips) {
        this.tips = tips;
        return this;
    }

    @NonNull
    public OneTitleOneTipOneButtonDialog okText(String okText) {
        this.okText = okText;
        return this;
    }

    @NonNull
    public OneTitleOneTipOneButtonDialog listener(View.OnClickListener listener) {
        this.okListener = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show(), because before the first show the view fields are still null.
        // Values set after show take effect only on the next show call.
        refreshView();
    }

    private void refreshView() {
        if (title != null) {
            tvTitle.setText(title);
        }
        if (tips != null) {
            tvTips.setText(tips);
        }
        if (okText != null) {
            btnOK.setText(okText);
        }
        if (okListener != null) {
            btnOK.setOnClickListener(okListener);
        }

    }
}
