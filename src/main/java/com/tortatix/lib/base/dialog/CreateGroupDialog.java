/*
 * Asks for a group name in a dialog sized to a share of the display, raises the keyboard for it,
 * and passes the trimmed name to OnClickBottomListener once it is non-empty and at most 20
 * characters. onCreate fixes the order: initView binds views and sizes the window, refreshView
 * applies title, message and button texts, and initEvent attaches the button and text listeners.
 * title and message are stored by the setters and appear only when refreshView runs, in onCreate
 * and after every show. The buttons do not dismiss the dialog; that is left to the listener.
 */
package com.tortatix.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortatix.lib.base.R;

/**
 * Create Group Dialog
 */
public class CreateGroupDialog extends Dialog {
    private TextView titleTv;
    private TextView messageTv;
    private TextView mErrorTipView;
    private EditText contentEt;
    private String title;
    private String message;
    private String content;
    private Button negtiveBn;
    public OnClickBottomListener onClickBottomListener;
    private Button positiveBn;

    public CreateGroupDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public interface OnClickBottomListener {
        void onPositiveClick(String content);

        void onNegtiveClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_dialog_create_group);
        setCanceledOnTouchOutside(false);
        // initView must come first, because refreshView and initEvent use the views it binds.
        initView();
        refreshView();
        initEvent();
    }

    private void initView() {
        negtiveBn = this.findViewById(R.id.negtive);
        positiveBn = this.findViewById(R.id.positive);
        titleTv = this.findViewById(R.id.title);
        messageTv = this.findViewById(R.id.message);
        contentEt = this.findViewById(R.id.et_report_content);
        mErrorTipView = this.findViewById(R.id.tv_error_tip);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // 设置window属性
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // For a 1080 × 2340 px display the window becomes 810 × 1170 px; the int casts drop any
        // fraction.
        attributes.width = (int) (width * 0.75);
        attributes.height = (int) (height * 0.5);
        // With ADJUST_NOTHING the window is neither resized nor panned when the keyboard opens.
        attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

        this.getWindow().setAttributes(attributes);

        showKeyBoard();
    }

    // 弹出输入法
    protected void showKeyBoard() {
        contentEt.setFocusable(true);
        contentEt.setFocusableInTouchMode(true);
        contentEt.requestFocus();
        // STATE_ALWAYS_HIDDEN keeps the window from raising the keyboard on its own; the explicit
        // showSoftInput below is what opens it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 延迟200毫秒后弹出输入法
        Handler handler = new Handler();
        // showSoftInput generally needs the field's window to be focused, which is not yet so
        // while onCreate runs; the task also moves the cursor to the end of any existing text.
        handler.postDelayed(() -> {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(contentEt, 0);
            contentEt.setSelection(contentEt.getText().length());
        }, 200);
    }

    private void initEvent() {
        // When no listener is set the button does nothing, not even validation.
        this.positiveBn.setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                content = contentEt.getText().toString().trim();
                // Only trimmed text is checked, so "   " counts as empty; the limit counts UTF-16
                // chars, so 20 Chinese characters pass and 21 fail.
                if (TextUtils.isEmpty(content)) {
                    mErrorTipView.setVisibility(View.VISIBLE);
                    mErrorTipView.setText("请输入分组名称");
                    return;
                }
                if (content.length() > 20) {
                    mErrorTipView.setVisibility(View.VISIBLE);
                    mErrorTipView.setText("最多不能超过20个字");
                    return;
                }
                // Hidden before the callback, while the dialog still has the focused view whose
                // token hideKeyboard needs.
                hideKeyboard();
                onClickBottomListener.onPositiveClick(content);
            }
        });
        this.negtiveBn.setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                hideKeyboard();
                onClickBottomListener.onNegtiveClick();
            }
        });
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error, then the empty-name error returns if the field is now
                // empty; this check uses raw text, so spaces alone clear it until the next
                // positive click.
                mErrorTipView.setVisibility(View.INVISIBLE);
                mErrorTipView.setText("");
                if (TextUtils.isEmpty(s)) {
                    mErrorTipView.setVisibility(View.VISIBLE);
                    mErrorTipView.setText("请输入分组名称");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public CreateGroupDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CreateGroupDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * title 和 messag根据自身
     */
    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so the views exist before refreshView;
        // values set after show appear only on a later show.
        super.show();
        refreshView();
    }

    private void refreshView() {
        //根据内容的来显示
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        // An empty message leaves the message view with the text it already had, whereas an empty
        // title hides the title view.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
        //默认为取消确定
        negtiveBn.setText(R.string.cancel_action);
        positiveBn.setText(R.string.okay_action);
    }

    public CreateGroupDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

}
