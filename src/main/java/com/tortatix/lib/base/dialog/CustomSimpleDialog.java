/*
 * Shows a centered confirm dialog with an optional title, a message and two buttons whose clicks
 * go to one listener. The constructor inflates the layout, sizes the window and wires the buttons.
 * refreshView applies stored setter values both then and on every show, so setters called before
 * show take effect when it opens. Neither button dismisses the dialog; the listener must.
 */
package com.tortatix.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.lib.base.R;

/**
 * @Description: 创建dialog
 */
public class CustomSimpleDialog extends Dialog {
  private Button negtiveBn;
  private Button positiveBn;
  private TextView titleTv;
  private TextView messageTv;
  public OnClickBottomListener onClickBottomListener;
  private String title;
  private String message;
  private String negtive;
  private String positive;
  /**
   * Values at or below 0 leave the layout's text size.
   */
  private int messageSize;
  private int messageColor;
  private boolean messageBold;

  public CustomSimpleDialog(Context context) {
    super(context, R.style.CustomDialog);
    setContentView(R.layout.base_dialog_bind);
    setCanceledOnTouchOutside(false);
    // Runs before any setter can be called, so this refreshView only applies defaults: title
    // hidden, message not bold.
    initView();
    refreshView();
    initEvent();
  }

  private void initView() {
    negtiveBn = findViewById(R.id.negtive);
    positiveBn = findViewById(R.id.positive);
    titleTv = findViewById(R.id.title);
    messageTv = findViewById(R.id.message);
    DisplayMetrics dm = new DisplayMetrics();
    //获取屏幕的宽和高
    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    //设置dialog宽度
    attributes.width = (int) (width * 0.7);
    attributes.height = (int) (height * 0.3);
    getWindow().setAttributes(attributes);
  }

  private void initEvent() {
    positiveBn.setOnClickListener(view -> {
      if (onClickBottomListener != null) {
        onClickBottomListener.onPositiveClick();
      }
    });
    negtiveBn.setOnClickListener(view -> {
      if (onClickBottomListener != null) {
        onClickBottomListener.onNegtiveClick();
      }
    });
  }

  /**
   * Exposes the title view for direct styling; refreshView still sets its visibility on each show.
   */
  public TextView getTitleTv() {
    return titleTv;
  }

  public CustomSimpleDialog setTitle(String title) {
    this.title = title;
    return this;
  }

  public CustomSimpleDialog setMessageBold(boolean bold) {
    this.messageBold = bold;
    return this;
  }

  public CustomSimpleDialog setMessageColor(int textColor) {
    this.messageColor = textColor;
    return this;
  }

  public CustomSimpleDialog setMessageSize(int textSize) {
    this.messageSize = textSize;
    return this;
  }

  public CustomSimpleDialog setMessage(String message) {
    this.message = message;
    return this;
  }

  public CustomSimpleDialog setNegtive(String negtive) {
    this.negtive = negtive;
    return this;
  }

  public CustomSimpleDialog setPositive(String positive) {
    this.positive = positive;
    return this;
  }

  @Override
  public void show() {
    // super.show comes first, and refreshView then updates the views the constructor already
    // created.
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
      // An empty title hides the view, so a title cleared before a later show disappears.
      titleTv.setVisibility(View.GONE);
    }
    if (!TextUtils.isEmpty(message)) {
      messageTv.setText(message);
    }
    if (messageSize > 0) {
      // TextView.setTextSize(float) reads the value as sp, so 16 means 16sp.
      messageTv.setTextSize(messageSize);
    }
    // opaque ARGB colors are negative ints, so only 0 means "not set"
    if (messageColor != 0) {
      messageTv.setTextColor(messageColor);
    }
    // Applied on each refresh, so false turns bold off again.
    messageTv.getPaint().setFakeBoldText(messageBold);
    // Empty button texts keep whatever label the buttons already carry.
    if (!TextUtils.isEmpty(positive)) {
      positiveBn.setText(positive);
    }
    if (!TextUtils.isEmpty(negtive)) {
      negtiveBn.setText(negtive);
    }
  }

  public CustomSimpleDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
    this.onClickBottomListener = onClickBottomListener;
    return this;
  }

  public interface OnClickBottomListener {
    /**
     * 点击确定按钮事件
     */
    public void onPositiveClick();

    /**
     * 点击取消按钮事件
     */
    public void onNegtiveClick();
  }

}
