/*
 * Collects a short free-text report reason in a centered dialog with a title, message, edit field,
 * inline error line and confirm and cancel buttons. onCreate inflates the layout, sizes the window
 * from the screen, focuses the field and opens the keyboard, then binds texts and listeners.
 * Setters only store values, and refreshView copies them into the views on each show. On confirm,
 * the trimmed text is checked when error tips are enabled and then passed to the listener. Neither
 * button dismisses the dialog, so the listener has to.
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
 * @Description: 创建dialog
 */
public class CustomReportDialog extends Dialog {
  private Button negtiveBn;
  private Button positiveBn;
  private TextView titleTv;
  private TextView messageTv;
  private EditText contentEt;
  /**
   * Public, so it can also be set directly; both buttons do nothing while it is null.
   */
  public OnClickBottomListener onClickBottomListener;
  private String title;
  private String content;
  private String message;
  private String hint;
  private TextView mErrorTipView;
  /**
   * When true, confirm rejects empty or over-20-character input, and emptying the field shows
   * errorTips again.
   */
  private boolean hasErrorTips = true;
  private String errorTips = "请输入举报原因";

  public CustomReportDialog(Context context) {
    super(context, R.style.CustomDialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.base_dialog_report);
    //软键盘弹出，布局上移
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Touches outside the dialog do not close it.
    setCanceledOnTouchOutside(false);
    initView();
    // refreshView runs here as well as in show: on the first show, super.show triggers onCreate,
    // so the views exist before show's own refreshView call.
    refreshView();
    initEvent();
  }

  private void initView() {
    negtiveBn = findViewById(R.id.negtive);
    positiveBn = findViewById(R.id.positive);
    titleTv = findViewById(R.id.title);
    messageTv = findViewById(R.id.message);
    contentEt = findViewById(R.id.et_report_content);
    mErrorTipView = findViewById(R.id.tv_error_tip);
    DisplayMetrics dm = new DisplayMetrics();
    //获取屏幕的宽和高
    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    //设置dialog宽度
    attributes.width = (int) (width * 0.75);
    attributes.height = (int) (height * 0.5);
    getWindow().setAttributes(attributes);
    // showKeyBoard runs after onCreate set its soft input mode, so its always-visible and pan mode
    // replaces the hidden and resize one.
    showKeyBoard();
  }

  private void initEvent() {
    positiveBn.setOnClickListener(view -> {
      if (onClickBottomListener != null) {
        // Content is read only when a listener exists; trim drops leading and trailing whitespace,
        // so "  " counts as empty.
        content = contentEt.getText().toString().trim();
        if (hasErrorTips) {
          if (TextUtils.isEmpty(content)) {
            mErrorTipView.setVisibility(View.VISIBLE);
            mErrorTipView.setText(errorTips);
          } else if (content.length() > 20) {
            mErrorTipView.setVisibility(View.VISIBLE);
            mErrorTipView.setText("最多不能超过20个字");
          } else {
            hideKeyboard();
            onClickBottomListener.onPositiveClick(content);
          }
        } else {
          hideKeyboard();
          onClickBottomListener.onPositiveClick(content);
        }
      }
    });
    negtiveBn.setOnClickListener(view -> {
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
        // 如果输入合法内容后，不在提示错误信息
        mErrorTipView.setVisibility(View.GONE);
        mErrorTipView.setText("");
        // Shows the error again as soon as the field is cleared, even before the first confirm.
        if (TextUtils.isEmpty(s) && hasErrorTips) {
          mErrorTipView.setVisibility(View.VISIBLE);
          mErrorTipView.setText(errorTips);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

  }

  private void hideKeyboard() {
    // With no focused view there is no window token to pass, so nothing is hidden.
    if (getCurrentFocus() != null) {
      InputMethodManager imm =
          (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  protected void showKeyBoard() {
    contentEt.setFocusable(true);
    contentEt.setFocusableInTouchMode(true);
    contentEt.requestFocus();
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    // The input method request is posted 200 ms later rather than run at once; the cursor then
    // moves to the end of any text already in the field.
    new Handler().postDelayed(() -> {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(contentEt, 0);
      contentEt.setSelection(contentEt.getText().length());
    }, 200);
  }

  public CustomReportDialog setErrorTips(String errorTips) {
    this.errorTips = errorTips;
    return this;
  }

  public CustomReportDialog setTitle(String title) {
    this.title = title;
    return this;
  }

  public CustomReportDialog setMessage(String message) {
    this.message = message;
    return this;
  }

  public CustomReportDialog setHint(String hint) {
    this.hint = hint;
    return this;
  }

  public CustomReportDialog setHasErrorTips(boolean hasErrorTips) {
    this.hasErrorTips = hasErrorTips;
    return this;
  }

  @Override
  public void show() {
    super.show();
    refreshView();
  }

  /**
   * 设置title的显示和内容
   */
  private void refreshView() {
    //如果用户自定了title和message
    if (!TextUtils.isEmpty(title)) {
      titleTv.setText(title);
      titleTv.setVisibility(View.VISIBLE);
    } else {
      titleTv.setVisibility(View.GONE);
    }
    // An empty message or hint keeps the layout's own text, and a value set earlier stays until
    // replaced.
    if (!TextUtils.isEmpty(message)) {
      messageTv.setText(message);
    }
    if (!TextUtils.isEmpty(hint)) {
      contentEt.setHint(hint);
    }
    // Button labels are reset to the string resources on every refresh; no setter changes them.
    negtiveBn.setText(R.string.cancel_action);
    positiveBn.setText(R.string.okay_action);
  }

  public CustomReportDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
    this.onClickBottomListener = onClickBottomListener;
    return this;
  }

  public interface OnClickBottomListener {
    /**
     * 点击确定按钮事件
     */
    public void onPositiveClick(String content);

    /**
     * 点击取消按钮事件
     */
    public void onNegtiveClick();
  }

}
