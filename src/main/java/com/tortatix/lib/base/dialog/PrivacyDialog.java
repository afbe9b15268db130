/*
 * Shows a consent dialog whose body is a fixed text with two clickable agreement titles that open
 * web pages, plus agree and disagree buttons. onCreate inflates the layout, finds the views and
 * sizes the window, builds the styled body, applies the optional title and button labels, then
 * wires the buttons and the back key. Agreeing stores a true flag through WMKV before the listener
 * runs, and both buttons then dismiss. Touching outside and pressing back do nothing, so the user
 * can close it only with a button.
 */
package com.tortatix.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.adapter.MyURLSpan;
import com.tortatix.lib.base.util.SizeUtil;

public class PrivacyDialog extends Dialog {

    /**
    * 消息标题
    */
    private TextView titleTv;
    /**
     * 隐私说明内容
     */
    private TextView tvContent;
    private String message;
    /**
    * 确定按钮及其文字
    */
    private Button positiveBn;
    private String positive;
    /**
    * 取消按钮及其文字
    */
    private Button negtiveBn;
    private String negtive;

    private String title;

    /**
     * initPrivacyContent finds both bracketed titles in this text by exact match, so any edit must
     * keep those two substrings unchanged or the span offsets no longer line up.
     */
    public static final String content = "欢迎您使用星河信箱App。\n" +
            "\n" +
            "请您仔细阅读《星河信箱用户服务协议》和《星河信箱个人信息保护政策》。\n" +
            "\n" +
            "您需要重点注意内容，我们已在上述文件中重点标注，请您在操作前仔细阅读。\n" +
            "\n" +
            "提示：您点击“同意”，即视为您已经阅读并同意上述所有文件。若点击“不同意”，您将无法使用我们的产品和服务，并会退出本App。";

    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_dialog_privacy_layout);
        setCanceledOnTouchOutside(false);

        initView();
        // refreshView runs here and again after show(), so labels set before the first show appear
        // as soon as the views exist.
        refreshView();
        initEvent();
    }

    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        titleTv = findViewById(R.id.title);
        tvContent = findViewById(R.id.tvContent);
        initPrivacyContent();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Height comes from SizeUtil.dip2px(getContext(), 400) and width is three quarters of it
        // with integer division, e.g. a height of 1001 gives a width of 3003 / 4 = 750.
        layoutParams.height = SizeUtil.dip2px(getContext(), 400);
        layoutParams.width = layoutParams.height * 3 / 4;
        getWindow().setAttributes(layoutParams);
    }


    private void initPrivacyContent() {
        String content = PrivacyDialog.content;
        SpannableString spannableString = new SpannableString(content);
        // The first 13 characters are the opening sentence up to its full stop, ending just before
        // the first newline.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#111112")), 0, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 为协议设置颜色和点击事件
        //协议1
        String terms = "《星河信箱用户服务协议》";
        // The first title begins at index 21 (13 characters of the opening sentence, two newlines,
        // six more characters), so its spans cover 21 to 33 for its 12 characters; if the title
        // were absent, indexOf would give -1 and setSpan would throw.
        int keyword1 = content.indexOf(terms);
        final String mUrl1 = "https://m.mail.example/help/terms?nohd#no--hd";
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5124E8")),
                keyword1, keyword1 + terms.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Failures such as no app able to open the link are caught and printed instead of
                // crashing the dialog.
                try {
                    Uri uu = Uri.parse(mUrl1);
                    Intent ii = new Intent(Intent.ACTION_VIEW, uu);
                    getContext().startActivity(ii);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //去掉下划线
            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the range in the paint's link color and without an underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, keyword1, keyword1 + terms.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new MyURLSpan(mUrl1),
                keyword1, keyword1 + terms.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

//协议2
        String privacy = "《星河信箱个人信息保护政策》";
        // The second title starts after the one-character joiner following the first, at index 34,
        // and spans 14 characters, ending at 48.
        int keyword2 = content.indexOf(privacy);
        final String mUrl2 = "https://m.mail.example/help/privacy?nohd#no--hd";
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5124E8")),
                keyword2, keyword2 + privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    Uri uu = Uri.parse(mUrl2);
                    Intent ii = new Intent(Intent.ACTION_VIEW, uu);
                    getContext().startActivity(ii);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //去掉下划线
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, keyword2, keyword2 + privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new MyURLSpan(mUrl2),
                keyword2, keyword2 + privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for the ClickableSpans to receive taps; without it the
        // titles would only be colored.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableString);
    }

    /**
     * 初始化控件的显示
     */
    private void refreshView() {
        // Null or empty values keep the layout's own text, unlike a plain null check.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(positive)) {
            positiveBn.setText(positive);
        }
        if (!TextUtils.isEmpty(negtive)) {
            negtiveBn.setText(negtive);
        }
    }

    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        positiveBn.setOnClickListener(view -> {

            // The flag is written before the callback, so a listener reading that key already sees
            // true.
            WMKV.setBoolean("key_privacy_agree", true);
            if (PrivacyDialog.this.onClickBottomListener != null) {
                PrivacyDialog.this.onClickBottomListener.onPositiveClick();
            }

            // Dismissal comes after the callback in both buttons, so the listener runs while the
            // dialog is still showing.
            PrivacyDialog.this.dismiss();
        });
        //设置取消按钮被点击后，向外界提供监听
        negtiveBn.setOnClickListener(view -> {
            // Disagreeing writes nothing, so the stored flag keeps whatever value it had.
            if (PrivacyDialog.this.onClickBottomListener != null) {
                PrivacyDialog.this.onClickBottomListener.onNegtiveClick();
            }

            PrivacyDialog.this.dismiss();
        });

        //拦截返回键，不关闭弹框
        this.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK ? true : false);
    }

    /**
     * 设置dialog的title的内容，供外界调用（必须在show之前调用）
     */
    public PrivacyDialog setTitle(String title) {
        // Read only in refreshView, so a value set while the dialog is visible appears on the next
        // show().
        this.title = title;
        return this;
    }

    /**
     * 设置dialog的message的内容，供外界调用（必须在show之前调用）
     */
    public PrivacyDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 设置dialog的“取消按钮”的文字的内容，供外界调用（必须在show之前调用）
     */
    public PrivacyDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    /**
     * 设置dialog的“确定按钮”的文字的内容，供外界调用（必须在show之前调用）
     */
    public PrivacyDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    @Override
    public void show() {//重写dialog的show方法，显示后刷新控件内容
        super.show();
        // On the first call super.show() has already run onCreate, which refreshed once; this pass
        // picks up setter calls made before any later show.
        refreshView();
    }

    /**
     * 确定和取消被点击的回调接口
     */
    public interface OnClickBottomListener {
        /**
         * 当确定被点击之后向外界提供的监听
         */
        public void onPositiveClick();

        /**
         * 当取消被点击之后向外界提供的监听
         */
        public void onNegtiveClick();
    }

    /**
     * Public, so callers may also assign it directly; when null the buttons just close the dialog,
     * and agree still stores the flag.
     */
    public OnClickBottomListener onClickBottomListener;

    /**
     * 设置确定和取消被点击的接口
     */
    public PrivacyDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        // Returns this so it chains with the other setters before show().
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }
}
