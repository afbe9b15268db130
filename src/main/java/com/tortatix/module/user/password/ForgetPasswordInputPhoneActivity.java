/*
 * Handles the second step of password recovery: it shows a masked form of the phone number from
 * the previous step and asks for the full number. initData reads the email and phone from intent
 * extras and looks up the stored Account by email. The email's domain also picks the colours of
 * the Next button and the input underline. Each edit re-runs validateFields, which enables Next
 * only when the trimmed input has 11 characters. Pressing Next runs validatePhone and then
 * checkPhone, which sends the reset request and, on success, opens the code-verification step with
 * the email and the typed number.
 */
package com.tortatix.module.user.password;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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

/**
 * 忘记密码界面
 */
public class ForgetPasswordInputPhoneActivity extends BaseActivity {
    private TitleBar titleBar;
    private TextView tvTips;
    private EditTextLayout etPhoneNoEditLayout;
    private Button btnNext;
    private UserCommonPresenter userCommonPresenter;
    /**
     * Address from the previous step, reused for styling, for the request and for the next screen.
     */
    private String email;
    /**
     * Number from the previous step's reply; here it only fills the masked hint and is never
     * compared with the input.
     */
    private String phone;
    /**
     * Looked up by email only; unlike the first step, no pre-login account is created, so this is
     * null when the store has none for the address.
     */
    private Account account;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_forget_password_input_phone_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // titleBar must already be bound by initView when this runs.
        this.titleBar.setRootBackColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void initData(Bundle bundle) {
        this.userCommonPresenter = new UserCommonPresenter(mCompositeSubscription);
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        this.account = AccountStore.getAccountByEmail(email);
    }

    @Override
    protected void initView() {
        this.titleBar = findViewById(R.id.titleBar);
        this.tvTips = findViewById(R.id.input_phone_title);
        this.etPhoneNoEditLayout = findViewById(R.id.phoneNoEditLayout);
        this.btnNext = findViewById(R.id.next);
        // The tips string is formatted with the masked number returned by addMaskToPhoneNo, not
        // the raw one.
        this.tvTips.setText(getString(R.string.input_verify_phone_tips, StringUtil.addMaskToPhoneNo(phone)));
        this.updateNextButtonBackground(email);
        this.updateLineColor(etPhoneNoEditLayout, email);
        this.initListener();
        // Opens the keyboard on the phone field as soon as the screen is built.
        this.showKeyBoard(this, etPhoneNoEditLayout.getEditTextView());
    }


    private void initListener() {
        this.titleBar.setLeftOnClickListener((View v) -> {
            ForgetPasswordInputPhoneActivity.this.finish();
        });
        this.btnNext.setOnClickListener((View v) -> {
            ForgetPasswordInputPhoneActivity.this.onNext();
        });
        etPhoneNoEditLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-checks after every edit, so Next turns on or off as soon as the trimmed
                // length reaches or leaves 11.
                validateFields();
            }
        });

    }

    /**
     * Recolours a field's underline by email domain: grey when idle, a domain-specific active
     * colour, and a shared red for errors. An empty domain or one matching none of the three
     * suffixes keeps the widget's existing colours.
     */
    private void updateLineColor(EditTextLayout editTextLayout, String email) {
        email = email == null ? "" : email;
        email = email.toLowerCase();
        String domain = com.tortatix.lib.base.util.StringUtil.getDomainFromEmail(email);
        if (!TextUtils.isEmpty(domain)) {
            // Suffixes are tested in order and the first match wins, so both "vip.88.com" and
            // "188.com" take the 88.com branch.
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
     * Uses the same domain test as updateLineColor, here to choose the Next button's drawable and
     * text colour; an unmatched domain leaves the layout's defaults.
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

    private void onNext() {
        if (validatePhone()) {
            checkPhone();
        }
    }

    public void checkPhone() {
        showLoading();
        // This local phone holds the text the user typed and shadows the field. It is what gets
        // sent and forwarded, not the number from the previous step.
        final String phone = this.etPhoneNoEditLayout.getEditText();
        userCommonPresenter.resetPass(account, email, phone, 0, new OnNetResultListener<BaseResult>() {
            @Override
            public void onFailure(CustomException e) {
                // Both callbacks call hideLoading first, so the indicator shown above is cleared
                // on every outcome.
                ForgetPasswordInputPhoneActivity.this.hideLoading();
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    ForgetPasswordInputPhoneActivity.this.showToast(e.msg);
                } else {
                    ForgetPasswordInputPhoneActivity.this.showToast("网络异常");
                }
            }

            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // A reply that arrives but is not ok gets the same network-error toast as a failed
                // request.
                if (result.isOk()) {
                    ARouter.getInstance().build("/user/forgetPasswordVerifyCodeActivity").withString("email", email).withString("phone", phone).navigation();
                } else {
                    ForgetPasswordInputPhoneActivity.this.showToast("网络异常");
                }
            }
        });
    }


    private boolean validatePhone() {
        // Runs only when Next is pressed. When the number is valid, the error view becomes
        // INVISIBLE rather than GONE, so the layout keeps its space.
        boolean isValidPhone = RegexUtil.isValidPhone(this.etPhoneNoEditLayout.getEditText());
        if (!isValidPhone) {
            this.etPhoneNoEditLayout.setErrorText(this.getString(R.string.account_setup_basics_phone_error));
            this.etPhoneNoEditLayout.setErrorViewVisibility(View.VISIBLE);
            this.etPhoneNoEditLayout.showErrorLine();
        } else {
            this.etPhoneNoEditLayout.setErrorViewVisibility(View.INVISIBLE);
            this.etPhoneNoEditLayout.showNormalLine();
        }
        return isValidPhone;
    }

    private boolean validateFields() {
        // Only the ends are trimmed: " 13800000000 " counts as 11 and enables Next, while inner
        // spaces still count toward the length.
        boolean isValidPhone = this.etPhoneNoEditLayout.getEditText().trim().length() == 11;
        btnNext.setEnabled(isValidPhone);
        btnNext.setFocusable(isValidPhone);
        if (btnNext.isEnabled()) {
            btnNext.setAlpha(1.0f);
        } else {
            // A disabled Next is dimmed to 30% opacity.
            btnNext.setAlpha(0.3f);
        }
        return isValidPhone;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Running this on focus changes sets the button state when the screen first appears, so
        // Next starts disabled for an empty field.
        validateFields();
    }
}
