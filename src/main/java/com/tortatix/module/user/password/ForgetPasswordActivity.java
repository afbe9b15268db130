/*
 * Handles the first step of password recovery: the user enters an email, the code checks its
 * format, and then asks the presenter to prepare a reset for it. onNext validates the input and
 * passes a good address to resetPasswordPrep. That method resolves or creates an Account and sends
 * the request while a loading indicator is shown. A successful reply with the mail confirmed opens
 * the phone-entry step, carrying the email and the phone number the server returned; any other
 * outcome is shown as a toast. A separate link opens the find-account-by-phone screen.
 */
package com.tortatix.module.user.password;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.ResetPassPrepResult;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.RegexUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.TitleBar;
import com.tortatix.lib.base.widget.popemail.PopMailPanel;
import com.tortatix.module.user.R;
import com.tortatix.module.user.presenter.UserCommonPresenter;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseActivity {
    private TitleBar titleBar;
    private PopMailPanel popMailPanel;
    private TextView tvForgetAccount;
    private UserCommonPresenter userCommonPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_forget_password_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.titleBar.setRootBackColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void initData(Bundle bundle) {
        this.userCommonPresenter = new UserCommonPresenter(mCompositeSubscription);
    }

    @Override
    protected void initView() {
        this.titleBar = this.findViewById(R.id.titleBar);
        this.popMailPanel = findViewById(R.id.popMailPanel);
        this.tvForgetAccount = findViewById(R.id.tvForgetAccount);
        this.initListener();
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, so the email
        // panel stays in view.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    private void initListener() {
        this.titleBar.setLeftOnClickListener((View v) -> {
            ForgetPasswordActivity.this.finish();
        });
        this.popMailPanel.setOnNextBtnClickListener((View v) -> {
            ForgetPasswordActivity.this.onNext();
        });
        this.tvForgetAccount.setOnClickListener((View v) -> {
            ARouter.getInstance().build("/user/FindAccountInputPhoneActivity").navigation(mContext);
        });
    }

    private void onNext() {
        String email = this.popMailPanel.getCurrentAccountName();
        StringUtil.getPrefixFromEmail(email);

        // Invalid input stops here with a toast and the panel's error line, so no request is sent
        // for a malformed address.
        if (!RegexUtil.isEmail(email)) {
            this.showToast(this.getString(R.string.account_setup_basics_email_error));
            this.popMailPanel.showErrorLine();
            return;
        }
        resetPasswordPrep(email);
    }

    private void resetPasswordPrep(final String email) {
        // An address with no stored account still gets a pre-login Account, so the presenter is
        // given an account even for an email never used here before.
        Account account = AccountStore.getAccountByEmail(email);
        if (account == null) {
            account = AccountStore.createPreLoginAccount(email);
        }

        showLoading();
        userCommonPresenter.resetPassPrep(account, email, false, new OnNetResultListener<ResetPassPrepResult>() {
            @Override
            public void onFailure(CustomException e) {
                ForgetPasswordActivity.this.hideLoading();
                // The message is chosen in order: the exception's own msg, then the server
                // result's message, then a fixed fallback. A null exception goes straight to the
                // fallback.
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    ForgetPasswordActivity.this.showToast(e.msg);
                } else if (e != null && e.tempResult != null && !TextUtils.isEmpty(e.tempResult.message)) {
                    ForgetPasswordActivity.this.showToast(e.tempResult.message);
                } else {
                    ForgetPasswordActivity.this.showToast("未知错误");
                }
            }

            @Override
            public void onSuccess(ResetPassPrepResult result) {
                ForgetPasswordActivity.this.hideLoading();
                // All three conditions must hold to move on. result.var supplies the number
                // forwarded as "phone". A missing var or a false isMailOK is shown as an email
                // error on the panel, not as a network error.
                if (result.isOk() && result.var != null && result.var.isMailOK) {
                    ARouter.getInstance().build("/user/forgetPasswordInputPhoneActivity")
                            .withString("email", email).
                            withString("phone", result.var.mobile)
                            .navigation(mContext);
                } else {
                    ForgetPasswordActivity.this.setAccountErrorMessage("邮箱格式不规范");
                }

            }
        });
    }

    private void setAccountErrorMessage(String errorMessage) {
        this.showToast(errorMessage);
        this.popMailPanel.showErrorLine();
    }

}
