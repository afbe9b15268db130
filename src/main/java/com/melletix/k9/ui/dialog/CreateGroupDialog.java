/*
 * Centre dialog that asks for a group name, checks it and hands it to OnClickBottomListener. Its
 * views exist only after onCreate, which the first show triggers, so setTitle and setMessage just
 * store strings. show re-runs refreshView afterwards, so values set before or after creation reach
 * the views. The positive button validates the trimmed text and reports errors in a tip view.
 * Neither button dismisses the dialog; that is left to the listener.
 */
package com.melletix.k9.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melletix.k9.ui.R;

public class CreateGroupDialog extends Dialog {

    private Button negtiveBn;
    private Button positiveBn;
    private TextView titleTv;
    private TextView messageTv;
    private EditText contentEt;
    private TextView mErrorTipView;
    private String title;
    private String content;
    private String message;

    /**
     * While null, both buttons do nothing at all, not even validation.
     */
    public OnClickBottomListener onClickBottomListener;

    public CreateGroupDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initView looks up the views and refreshView writes to
        // them.
        this.setContentView(R.layout.dialog_create_group);
        this.setCanceledOnTouchOutside(false);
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
        mErrorTipView = findViewById(R.id.tv_error_tip);
        //按屏幕宽高的比例设置dialog的宽高
        WindowManager windowManager = this.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Sizes the window from screen pixels: on a 1080 by 2340 display the dialog is 810 by
        // 1170.
        params.width = (int) (screenWidth * 0.75);
        params.height = (int) (screenHeight * 0.5);
        this.getWindow().setAttributes(params);
    }

    private void initEvent() {
        positiveBn.setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                // Leading and trailing spaces are dropped first, so a name made only of spaces
                // counts as empty.
                content = contentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    mErrorTipView.setVisibility(View.VISIBLE);
                    mErrorTipView.setText("请输入分组名称");
                } else if (content.length() > 20) {
                    mErrorTipView.setVisibility(View.VISIBLE);
                    mErrorTipView.setText("最多不能超过20个字");
                } else {
                    // Only names that pass both checks reach the listener, and the keyboard is
                    // hidden first.
                    hideKeyboard();
                    onClickBottomListener.onPositiveClick(content);
                }
            }
        });
        negtiveBn.setOnClickListener(v -> {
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
                // Any edit clears the previous error, and an empty field shows the empty-name
                // message at once. No trim is applied here, so a field of spaces hides the error
                // until the button check.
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
        // The keyboard is hidden only if some view in the dialog has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置标题
     *
     * @param title 标题
     * @return 当前实体
     */
    public CreateGroupDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置提示信息
     *
     * @param message 提示信息
     * @return 当前实体
     */
    public CreateGroupDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on first display, so the views exist by now and can take the
        // stored title and message.
        refreshView();
    }

    /**
     * 刷新View
     */
    private void refreshView() {

        //如果用户自定了title和message
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);

        } else {
            // An empty or null title hides the title view entirely.
            titleTv.setVisibility(View.GONE);
        }

        // An empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
        negtiveBn.setText(R.string.cancel_action);
        positiveBn.setText(R.string.okay_action);
    }

    public CreateGroupDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.onClickBottomListener = listener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick(String content);

        void onNegtiveClick();
    }
}
