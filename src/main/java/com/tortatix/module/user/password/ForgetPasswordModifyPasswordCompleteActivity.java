/*
 * Shows the final screen of password recovery: one Next button that opens login and closes this
 * screen. The button's look depends on the "path" extra. The value
 * "/user/modifyPasswordSetNewPwdActivity" takes the skin colours from ChangeSkinManager; any other
 * value falls back to styling by email domain. The path is passed on to the login screen
 * unchanged.
 */
package com.tortatix.module.user.password;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.module.user.R;

public class ForgetPasswordModifyPasswordCompleteActivity extends BaseActivity {
    private String mEmail;
    private Button btnNext;

    /**
     * Never null after initData: a missing extra becomes "", which matches no skin branch and is
     * forwarded as it is.
     */
    private String path;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_forget_password_modify_password_complete;
    }

    @Override
    protected void initData(Bundle bundle) {
        mEmail = getIntent().getStringExtra("email");
        path = getIntent().getStringExtra("path");
        if (path == null) {
            path = "";
        }
    }

    private void changeSkin() {
        // Needs btnNext to be bound, which is why it runs at the end of initView.
        if ("/user/modifyPasswordSetNewPwdActivity".equals(path)) {
            int nextButtonBgResId = ChangeSkinManager.getInstance().getCommonBtnBackgroundWithDisable();
            int nextButtonTextColor = ChangeSkinManager.getInstance().getCommonButtonTextColor();
            btnNext.setBackgroundResource(nextButtonBgResId);
            btnNext.setTextColor(nextButtonTextColor);
        } else {
            updateNextButtonBackground(mEmail);
        }
    }

    /**
     * Applies the same domain-suffix styling as the earlier steps; an empty or unmatched domain
     * leaves the button as laid out.
     */
    private void updateNextButtonBackground(String email) {
        email = email == null ? "" : email;
        email = email.toLowerCase();
        String domain = com.tortatix.lib.base.util.StringUtil.getDomainFromEmail(email);
        if (!TextUtils.isEmpty(domain)) {
            if (domain.endsWith("88.com")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_88_bg);
                btnNext.setTextColor(Color.parseColor("#FFFFFF"));
            } else if (domain.endsWith("111.com")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_111_bg);
                btnNext.setTextColor(Color.parseColor("#111112"));
            } else if (domain.endsWith("email.cn")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_email_cn_bg);
                btnNext.setTextColor(Color.parseColor("#FFFFFF"));
            }

        }
    }


    @Override
    protected void initView() {
        this.btnNext = this.findViewById(R.id.next);
        btnNext.setOnClickListener((View v) -> {
            ForgetPasswordModifyPasswordCompleteActivity.this.onNext();
        });
        changeSkin();
    }

    private void onNext() {
        ARouter.getInstance().build("/user/loginActivity").withString("path", path).navigation(mContext);
        // Finishing after navigating takes this screen off the back stack, so Back from login does
        // not return here.
        finish();
    }

}
