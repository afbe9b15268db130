/*
 * Second registration step: collects a password and its confirmation for the email passed in the
 * launching intent, then routes to the phone-number screen carrying both. The email's domain
 * suffix picks the next button's background and text colour and the colours of the input
 * underlines, while empty or unmatched domains keep the layout defaults. Each edit of the first
 * password field re-runs validateFields, which gates the button by length alone. The full checks
 * in validatePassword run only on click, so an enabled button can still stop on an error.
 */
package com.tortatix.module.user.register;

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
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.RegexUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.TitleBar;
import com.tortatix.module.user.R;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public class RegisterInputPasswordActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView tvInputTitle;
    private EditTextLayout etPasswordEditText;
    private EditTextLayout etPasswordConfirmEditText;
    private Button btnNext;

    private String mEmail;
    /**
     * Passed as the parameter map of the next-click analytics event.
     */
    Map<String,String>  map = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_input_password_layout;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // titleBar is assigned in initView, so this expects initView to have run before the first
        // resume; the root colour is reapplied on every resume.
        titleBar.setRootBackColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // May be null when the extra is absent; the styling helpers turn null into an empty
        // domain, and the title below would then show the text "null".
        mEmail = getIntent().getStringExtra("email");
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.titleBar);
        tvInputTitle = findViewById(R.id.input_passowrd_title);
        btnNext = findViewById(R.id.next);
        etPasswordEditText = findViewById(R.id.passwordEditText);
        etPasswordConfirmEditText = findViewById(R.id.passwordConfirmEditText);
        tvInputTitle.setText("注册帐号：" +mEmail);
        // Styling runs once, here, from mEmail as filled by initData. Each helper lower-cases the
        // email before extracting the domain, so suffix matching ignores case; a domain matching
        // none of the three suffixes leaves the layout defaults.
        updateNextButtonBackground(mEmail);
        updateLineColor(etPasswordEditText,mEmail);
        updateLineColor(etPasswordConfirmEditText,mEmail);
        updateNextButtonTextColor(mEmail);

        // Pan rather than resize, so the window shifts to keep the focused field visible instead
        // of being laid out again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Sets the starting button state before anything is typed: an empty field has length 0, so
        // the button starts disabled at 0.2 opacity.
        validateFields();
        initListener();
    }

    private void initListener() {
        titleBar.setLeftOnClickListener(v -> finish());
        btnNext.setOnClickListener(v -> {
            // Uploaded on every click before validation, so the event is recorded even when onNext
            // stops on an error.
            DfgaPlatform.getInstance().uploadEvent("reg_password_next_click", map,1);
            onNext();
        });
        etPasswordEditText.setEyeVisibility(View.GONE);
        etPasswordConfirmEditText.setEyeVisibility(View.GONE);
        // Only the first password field has a text watcher; edits to the confirmation field do not
        // re-run validateFields.
        etPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateFields();
            }
        });
        // Focus switches the underline between active and normal colours; the colours themselves
        // are set by updateLineColor.
        etPasswordEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                etPasswordEditText.showActiveLine();
            } else {
                etPasswordEditText.showNormalLine();
            }
        });
        etPasswordConfirmEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                etPasswordConfirmEditText.showActiveLine();
            } else {
                etPasswordConfirmEditText.showNormalLine();
            }
        });
    }

    private void updateNextButtonTextColor(String email) {

        // Null becomes empty so toLowerCase cannot throw. Matching is by suffix: a domain such as
        // "x.88.com" ends with "88.com" and takes the first branch. An empty or unmatched domain
        // keeps the layout's text colour.
        String domain = email ;
        if (domain == null) {
            domain = "";
        }

        domain = domain.toLowerCase();
        domain = StringUtil.getDomainFromEmail(domain);
        if (!TextUtils.isEmpty(domain)) {
            if (domain.endsWith("88.com")) {
                btnNext.setTextColor(Color.parseColor("#ffffff"));
            } else if (domain.endsWith("111.com")) {
                btnNext.setTextColor(Color.parseColor("#111112"));
            } else if (domain.endsWith("email.cn")) {
                btnNext.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Sets the resting, active and error colours of one field's underline by domain suffix, then
     * calls showNormalLine so the resting colour shows at once; only the active colour differs
     * between the three suffixes.
     */
    private void updateLineColor(EditTextLayout editTextLayout,String email){
        String domain = email ;
        if (domain == null) {
            domain = "";
        }

        domain = domain.toLowerCase();
        domain = StringUtil.getDomainFromEmail(domain);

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
     * Same null handling and suffix order as the text-colour helper, so background and text colour
     * come from the same branch for a given email.
     */
    private void updateNextButtonBackground(String email) {

        String domain = email ;
        if (domain == null) {
            domain = "";
        }

        domain = domain.toLowerCase();
        domain = StringUtil.getDomainFromEmail(domain);
        if (!TextUtils.isEmpty(domain)) {
            if (domain.endsWith("88.com")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_88_bg);
            } else if (domain.endsWith("111.com")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_111_bg);
            } else if (domain.endsWith("email.cn")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_email_cn_bg);
            }
        }
    }


    private void validateFields() {
        String password = etPasswordEditText.getEditText();
        boolean enable = true;
        // Bounds are inclusive: 5 characters disables, 6 through 20 enable, 21 disables. Content
        // rules are left to RegexUtil.isValidPassword on click.
        if (password.length() < 6 || password.length() > 20) {
            enable = false;
        }
        btnNext.setEnabled(enable);
        btnNext.setFocusable(enable);
        // Opacity follows the state just set: 1 when enabled, 0.2 when disabled.
        if (btnNext.isEnabled()) {
            btnNext.setAlpha(1f);
        } else {
            btnNext.setAlpha(0.2f);
        }
    }

    private void onNext() {
        // Navigates only after every check passes; the phone step reads the extras under the keys
        // "email" and "password".
        if (validatePassword()) {
            ARouter.getInstance().build("/user/registerInputPhoneActivity")
                    .withString("email", mEmail)
                    .withString("password", etPasswordEditText.getEditText()).navigation();
        }
    }

    /**
     * Checks run in order (first field, confirmation, then equality) and return false at the first
     * failure, so a click shows at most one new error.
     */
    private boolean validatePassword() {
        String password = etPasswordEditText.getEditText();
        if (!RegexUtil.isValidPassword(password)) {
            etPasswordEditText.setErrorText(getString(R.string.account_setup_basics_password_error));
            etPasswordEditText.setErrorViewVisibility(View.VISIBLE);
            etPasswordEditText.showErrorLine();
            return false;
        } else {
            // On success the error is hidden and the underline restored to the colour for the
            // current focus, clearing an error left by an earlier click.
            etPasswordEditText.setErrorViewVisibility(View.INVISIBLE);
            if (etPasswordEditText.getEditTextView().isFocused()) {
                etPasswordEditText.showActiveLine();
            } else {
                etPasswordEditText.showNormalLine();
            }
        }

        String password2 = etPasswordConfirmEditText.getEditText();
        if (!RegexUtil.isValidPassword(password2)) {
            etPasswordConfirmEditText.setErrorText(getString(R.string.account_setup_basics_password_error));
            etPasswordConfirmEditText.setErrorViewVisibility(View.VISIBLE);
            etPasswordConfirmEditText.showErrorLine();
            return false;
        } else {
            // Hiding here also clears any earlier mismatch message; if the two values still
            // differ, the check below shows it again.
            etPasswordConfirmEditText.setErrorViewVisibility(View.INVISIBLE);

            if (etPasswordConfirmEditText.getEditTextView().isFocused()) {
                etPasswordConfirmEditText.showActiveLine();
            } else {
                etPasswordConfirmEditText.showNormalLine();
            }
        }

        // Exact, case-sensitive comparison. The mismatch error goes on the confirmation field, and
        // the first field keeps the state set above.
        if (!password.equals(password2)) {
            etPasswordConfirmEditText.setErrorText("两次输入的密码不一致");
            etPasswordConfirmEditText.setErrorViewVisibility(View.VISIBLE);
            etPasswordConfirmEditText.showErrorLine();
            return false;
        }
        return true;
    }
}
