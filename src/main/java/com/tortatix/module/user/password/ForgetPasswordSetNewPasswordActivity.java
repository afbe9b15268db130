/*
 * Handles the last input step of password recovery: the user types a new password twice, and it is
 * sent with the SMS code from the previous step. initData reads the email, phone and code from the
 * intent and looks up the Account by email. initView binds the views, shows the email in the
 * title, and styles the button and both underlines by email domain. Edits to the first field
 * re-run validateFields, which enables Next for 6 to 20 characters. Pressing Next runs
 * validatePassword and then changePassword. On success, the completion screen opens with only the
 * email, so it gets no path and styles itself by domain.
 */
package com.tortatix.module.user.password;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.RegexUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.TitleBar;
import com.tortatix.module.user.R;
import com.tortatix.module.user.presenter.UserCommonPresenter;

public class ForgetPasswordSetNewPasswordActivity extends BaseActivity {
    private TextView tvInputTitle;
    private Button btnNext;

    private TitleBar titleBar;
    private EditTextLayout etPasswordEditText;
    private EditTextLayout etPasswordConfirmEditText;
    private String mEmail;
    private String mPhone;
    /**
     * Code carried over from the previous screen and passed to changePwd together with the new
     * password.
     */
    private String mSmsCode;
    /**
     * Found by email only; null when the store holds no account for that address.
     */
    private Account mAccount;
    private UserCommonPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_forget_password_set_new_password;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // titleBar is bound in initView, which has to have run before this.
        this.titleBar.setRootBackColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void initData(Bundle bundle) {
        presenter = new UserCommonPresenter(mCompositeSubscription);
        mEmail = getIntent().getStringExtra("email");
        mPhone = getIntent().getStringExtra("phone");
        mSmsCode = getIntent().getStringExtra("smsCode");
        mAccount = AccountStore.getAccountByEmail(mEmail);
    }

    @Override
    protected void initView() {
        this.titleBar = findViewById(R.id.titleBar);
        this.tvInputTitle = this.findViewById(R.id.input_passowrd_title);
        this.btnNext = findViewById(R.id.next);
        this.etPasswordEditText = findViewById(R.id.passwordEditText);
        this.etPasswordConfirmEditText = findViewById(R.id.passwordConfirmEditText);
        tvInputTitle.setText(getString(R.string.find_password_phone_tips, mEmail));

        titleBar.setLeftOnClickListener((View v) -> {
            ForgetPasswordSetNewPasswordActivity.this.finish();
        });
        btnNext.setOnClickListener((View v) -> {
            ForgetPasswordSetNewPasswordActivity.this.onNext();
        });
        etPasswordEditText.setEyeVisibility(View.GONE);
        etPasswordConfirmEditText.setEyeVisibility(View.GONE);

        // Only the first field is watched, so typing in the confirmation field never changes the
        // button state.
        etPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateFields();
            }
        });
        // ADJUST_PAN pans the window rather than resizing it, keeping the focused field above the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        updateNextButtonBackground(mEmail);
        updateLineColor(etPasswordEditText, mEmail);
        updateLineColor(etPasswordConfirmEditText, mEmail);
    }


    /**
     * Works as in the phone step: grey when idle, a domain-specific active colour, and a shared
     * red for errors. Suffix order decides, so "188.com" takes the 88.com colours.
     */
    private void updateLineColor(EditTextLayout editTextLayout, String email) {
        email = email == null ? "" : email;
        email = email.toLowerCase();
        String domain = com.tortatix.lib.base.util.StringUtil.getDomainFromEmail(email);
        if (!TextUtils.isEmpty(domain)) {
            if (domain.endsWith("88.com")) {
                editTextLayout.setLineColorOnly(Color.parseColor("#E6E6E6"));
                editTextLayout.setLineActiveColorOnly(Color.parseColor("#5124e8"));
                editTextLayout.setLineErrorColorOnly(Color.parseColor("#F56262"));
                editTextLayout.showNormalLine();
            } else if (domain.endsWith("111.com")) {
                editTextLayout.setLineColorOnly(Color.parseColor("#E6E6E6"));
                editTextLayout.setLineActiveColorOnly(Color.parseColor("#f7d748"));
                editTextLayout.setLineErrorColorOnly(Color.parseColor("#F56262"));
                editTextLayout.showNormalLine();
            } else if (domain.endsWith("email.cn")) {
                editTextLayout.setLineColorOnly(Color.parseColor("#E6E6E6"));
                editTextLayout.setLineActiveColorOnly(Color.parseColor("#1e9c6c"));
                editTextLayout.setLineErrorColorOnly(Color.parseColor("#F56262"));
                editTextLayout.showNormalLine();
            }
        }
    }

    /**
     * Sets the button drawable and text colour once from the domain; validateFields later
     * re-applies only the text colour.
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


    private void validateFields() {
        String password = etPasswordEditText.getEditText();
        // Both bounds are inclusive: 6 and 20 characters enable Next, while 5 or 21 disable it.
        boolean enablePassword = password.length() >= 6 && password.length() <= 20;
        btnNext.setEnabled(enablePassword);
        btnNext.setFocusable(enablePassword);
        if (enablePassword) {
            // Unlike the suffix checks above, these compare the whole domain with equals.
            // "vip.88.com" therefore matches none of them, and the text colour keeps its earlier
            // value.
            String email = StringUtil.getDomainFromEmail(mEmail);
            if ("88.com".equals(email)) {
                btnNext.setTextColor(Color.parseColor("#FFFFFF"));
            } else if ("111.com".equals(email)) {
                btnNext.setTextColor(Color.parseColor("#111112"));
            } else if ("email.cn".equals(email)) {
                btnNext.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    private void changePassword() {
        // Sends the first field's text; validatePassword has already checked that the confirmation
        // matches before this runs.
        String newPwd = etPasswordEditText.getEditText();
        presenter.changePwd(mAccount, mEmail, newPwd, mSmsCode, new OnNetResultListener<BaseResult>() {
            @Override
            public void onFailure(CustomException e) {
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    showToast(e.msg);
                } else {
                    showToast("修改密码失败");
                }
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                // Only the email is passed, so the completion screen sees no "path", styles its
                // button by domain, and hands "" on to login.
                ARouter.getInstance().build("/user/forgetPasswordModifyPasswordCompleteActivity").withString("email", mEmail).navigation();
            }
        });
    }

    private void onNext() {
        // The request is sent only when both fields pass the format check and match.
        if (validatePassword()) {
            changePassword();
        }
    }


    /**
     * Checks in order and returns at the first failure: the first field, then the confirmation,
     * then equality. When the first field fails, the confirmation field's error state is left
     * unchanged.
     */
    private boolean validatePassword() {
        String password = etPasswordEditText.getEditText();
        boolean isValidPassword = RegexUtil.isValidPassword(password);
        if (!isValidPassword) {
            etPasswordEditText.setErrorText(this.getString(R.string.account_setup_basics_password_error));
            etPasswordEditText.setErrorViewVisibility(View.VISIBLE);
            etPasswordEditText.showErrorLine();
            return false;
        } else {
            this.etPasswordEditText.setErrorViewVisibility(View.INVISIBLE);
            // A valid field keeps its active underline while it has focus and returns to the
            // normal one otherwise.
            if (this.etPasswordEditText.getEditTextView().isFocused()) {
                this.etPasswordEditText.showActiveLine();
            } else {
                this.etPasswordEditText.showNormalLine();
            }
        }

        String passwordConfirm = etPasswordConfirmEditText.getEditText();
        boolean isValidPasswordConfirm = RegexUtil.isValidPassword(passwordConfirm);
        if (!isValidPasswordConfirm) {
            etPasswordConfirmEditText.setErrorText(getString(R.string.account_setup_basics_password_error));
            etPasswordConfirmEditText.setErrorViewVisibility(View.VISIBLE);
            etPasswordConfirmEditText.showErrorLine();
            return false;
        } else {
            this.etPasswordConfirmEditText.setErrorViewVisibility(View.INVISIBLE);
            if (this.etPasswordConfirmEditText.getEditTextView().isFocused()) {
                this.etPasswordConfirmEditText.showActiveLine();
            } else {
                etPasswordConfirmEditText.showNormalLine();
            }
        }
        // Checked last, so a mismatch is reported only when both entries pass the format rule. Two
        // valid but different entries show the mismatch message under the confirmation field.
        if (!password.equals(passwordConfirm)) {
            etPasswordConfirmEditText.setErrorText("两次输入的密码不一致");
            etPasswordConfirmEditText.setErrorViewVisibility(View.VISIBLE);
            etPasswordConfirmEditText.showErrorLine();
            return false;
        }

        return true;
    }

}
