/*
 * Shows a consent prompt whose body is a fixed text with four clickable spans, each opening an
 * agreement page in a browser. onCreate inflates the layout, sizes the window, builds the span
 * text, applies any custom strings and wires the buttons; show() applies the custom strings again.
 * Agreeing records a flag in shared preferences before calling the listener, and both buttons then
 * dismiss. Outside touches and the back key are ignored, so only the two buttons close it.
 */
package com.melletix.k9.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;

import com.example.baselib.GlobalConfig;
import com.example.baselib.sp.SharedPreferencesUtils;
import com.example.baselib.util.SizeUtil;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.CommonUtils;

import java.io.IOException;

/**
 * 描述：协议弹框
 */
public class PrivacyDialog extends Dialog {
    /**
     * The span code below addresses this text by fixed character offsets, so any edit to the
     * wording must move those offsets with it.
     */
    public static final String content = "欢迎您使用示例邮箱App。\n\n请您仔细阅读《示例邮箱用户服务协议》和《示例邮箱个人信息保护政策》。\n\n您注册示例邮箱账号即代表您创建了示例账号，请您同时阅读：《示例账号用户协议》及《示例账号个人信息保护声明》。\n\n您需要重点注意内容，我们已在上述文件中重点标注，请您在操作前仔细阅读。\n\n提示：您点击“同意”，即视为您已经阅读并同意上述所有文件。若点击“不同意”，您将无法使用我们的产品和服务，并会退出本App。";
    private TextView titleTv;
    private Button positiveBn, negtiveBn;
    private TextView tvContent;
    /**
     * title, message, positive and negtive are optional overrides; null or empty values leave the
     * layout's text in place.
     */
    private String title;//标题
    private String message;//内容
    private String positive;//确认按钮内容
    private String negtive;//取消按钮内容

    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        //点击屏幕不消失
        setCanceledOnTouchOutside(false);
        // Order matters: initView fills tvContent with the span text and refreshView runs
        // afterwards, so a non-empty message set before the first show replaces the linked text
        // with plain text.
        initView();
        refreshView();
        initEvent();
    }

    /**
     * 初始化View
     */
    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        titleTv = findViewById(R.id.title);
        tvContent = findViewById(R.id.tvContent);
        initPrivacyContent();
        // The window height comes from SizeUtil.dip2px for 400 and the width is three quarters of
        // it; for example a height of 1200 px gives a width of 900 px.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = SizeUtil.dip2px(getContext(),400);
        lp.width = (int) (lp.height * 0.75);
        getWindow().setAttributes(lp);
        // A read failure is caught and printed, so it never stops the dialog from opening.
        try {
            String htmlContent = CommonUtils.getAssetsContent(getContext(), "html/privacy.html");
            if (!TextUtils.isEmpty(htmlContent)) {
                htmlContent = htmlContent.replace("#baseUrl#", GlobalConfig.getAPIBaseURL());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initPrivacyContent() {
        // Span offsets are start-inclusive and end-exclusive: the first 13 characters get a dark
        // color, and each of the four link ranges gets a color span and a ClickableSpan over the
        // same range.
        SpannableString spannableString = new SpannableString(content);
        // 设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#111112")), 0, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            // Each link's onClick sends an ACTION_VIEW intent with its URL through the dialog's
            // context, leaving the choice of app to the system.
            @Override
            public void onClick(@NonNull View widget) {
                // 启动浏览器
                Uri uri = Uri.parse("https://help.mail.example/help/terms?nohd#no--hd");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

            // Drops the underline that ClickableSpan draws by default and paints with the paint's
            // link color.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        // Range 21 to 33 covers 12 characters, indices 21 through 32; the other ranges follow the
        // same end-exclusive rule.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5124E8")), 21, 33, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan1, 21, 33, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置点击事件
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 启动浏览器
                Uri uri = Uri.parse("https://help.mail.example/help/privacy?nohd#no--hd");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5124E8")), 34, 48, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 34, 48, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        // 设置点击事件
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 启动浏览器
                Uri uri = Uri.parse("https://account.example/account/m/agreement-account.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5124E8")), 79, 89, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan3, 79, 89, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置点击事件
        ClickableSpan clickableSpan4 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 启动浏览器
                Uri uri = Uri.parse("https://account.example/account/m/agreement-privacy-policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5124E8")), 90, 104, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan4, 90, 104, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        // 为了让点击事件起效，必须添加这行代码
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableString);
    }

    /**
     * 初始化点击事件
     */
    private void initEvent() {
        // The flag is written under the key sp_privacy_agree0.1 before the listener runs, so code
        // reached from onPositiveClick already sees it set; any reader must use the same key
        // string.
        positiveBn.setOnClickListener(v -> {
            SharedPreferencesUtils.getInstance().put("sp_privacy_agree0.1", true);
            if (onClickBottomListener != null)
                onClickBottomListener.onPositiveClick();
            dismiss();
        });
        // Declining writes nothing; with no listener set, either button only dismisses.
        negtiveBn.setOnClickListener(v -> {
            if (onClickBottomListener != null)
                onClickBottomListener.onNegtiveClick();
            dismiss();
        });
        // Returning true for every back key event consumes it, so back neither cancels nor
        // dismisses; other keys fall through to default handling.
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }


    /**
     * 标题
     *
     * @param title 标题
     */
    public PrivacyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 消息内容
     *
     * @param message 消息
     */
    public PrivacyDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 取消按钮内容
     *
     * @param negtive 取消按钮内容
     */
    public PrivacyDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    /**
     * 确认按钮内容
     *
     * @param positive 确认按钮内容
     */
    public PrivacyDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    @Override
    public void show() {
        // super.show() triggers onCreate on first display, so the views exist before refreshView;
        // on later shows refreshView reapplies changed overrides.
        super.show();
        refreshView();
    }


    /**
     * TextUtils.isEmpty skips both null and empty strings; a set message replaces the span text
     * with a plain string that has no links.
     */
    private void refreshView() {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tvContent.setText(message);
        }
        if (!TextUtils.isEmpty(positive)) {
            positiveBn.setText(positive);
        }
        if (!TextUtils.isEmpty(negtive)) {
            negtiveBn.setText(negtive);
        }
    }

    /**
     * 接口回调
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Exposed both as a public field and through the chained setter; null means the buttons only
     * dismiss.
     */
    public OnClickBottomListener onClickBottomListener;

    public PrivacyDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

}
