/*
 * Third registration step: takes the email and password from the intent, asks for a phone number,
 * checks it locally and then with the server, and on approval routes to an SMS verification screen
 * carrying phone, email and password. The account stored for the email is looked up once in
 * initData and used to build the API service for the check. The button's enabled state follows the
 * phone pattern on every edit and on each window-focus change. The click re-checks the pattern
 * before any request is sent.
 */
package com.tortatix.module.user.register;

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
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.CheckMobileResult;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.RegexUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.TitleBar;
import com.tortatix.module.user.R;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RegisterInputPhoneActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView tvTips;
    private EditTextLayout etPhoneNoEditLayout;
    private Button btnNext;

    private String mEmail;
    private String mPassword;
    private Account mAccount;
    /**
     * Parameter map of the next-click analytics event; checkPhone uses its own local map for the
     * request.
     */
    Map<String,String> map = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_input_phone_layout;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // titleBar comes from initView, so this relies on initView having run before the first
        // resume.
        titleBar.setRootBackColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mEmail = getIntent().getStringExtra("email");
        // Arrives from the password step and is only forwarded, never checked here.
        mPassword = getIntent().getStringExtra("password");
        // Looked up by email; passed to ApiClient.createApiService, so the phone check is built
        // for whatever account the store returns.
        mAccount = AccountStore.getAccountByEmail(mEmail);
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.titleBar);
        tvTips = findViewById(R.id.input_phone_title);
        etPhoneNoEditLayout = findViewById(R.id.phoneNoEditLayout);
        btnNext = findViewById(R.id.next);
        tvTips.setText("注册帐号："+mEmail);

        updateNextButtonBackground(mEmail);
        updateLineColor(etPhoneNoEditLayout,mEmail);
        initListener();
        // Opens the soft keyboard on the phone field. initView makes no validateFields call, so
        // the first button state comes from onWindowFocusChanged.
        showKeyBoard(this,etPhoneNoEditLayout.getEditTextView());
    }

    private void initListener() {
        titleBar.setLeftOnClickListener(v -> finish());
        btnNext.setOnClickListener(v -> {
            // Uploaded before validation, so the event is recorded even for an invalid number.
            DfgaPlatform.getInstance().uploadEvent("reg_mobile_next_click", map,1);
            onNext();
        });
        // Each edit re-evaluates the button with the same phone pattern that the click checks.
        etPhoneNoEditLayout.addTextChangedListener(new TextWatcher() {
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

        etPhoneNoEditLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                etPhoneNoEditLayout.showActiveLine();
            } else {
                etPhoneNoEditLayout.showNormalLine();
            }
        });
    }

    /**
     * The same suffix-to-colour mapping as on the password screen; showNormalLine applies the
     * resting colour right away.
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
     * Sets background and text colour together in one branch. Null email becomes empty, and empty
     * or unmatched domains keep the layout defaults.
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
            //手机号合法，向服务端校验手机号
            String mPhoneNo = etPhoneNoEditLayout.getEditText();
            checkPhone(mPhoneNo);
        }
    }

    /**
     * 向服务端校验手机号
     */
    public void checkPhone(String phone) {
        // The loading state shown here is hidden at the start of both onFailure and onSuccess.
        showLoading();
        // This local map shadows the analytics field and becomes the request body, with the single
        // key "mobile".
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);

        // The request subscribes on the IO scheduler and callbacks arrive on the main thread,
        // which the view updates in both handlers need. The subscription is added to the inherited
        // mCompositeSubscription.
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).checkMobileV2(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CheckMobileResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        hideLoading();
                        // Message priority: the exception's msg, then tempResult.message, then a
                        // fixed fallback toast. A null exception goes straight to the fallback.
                        if (e != null && !TextUtils.isEmpty(e.msg)) {
                            showToast(e.msg);
                        } else if (e != null && e.tempResult != null && !TextUtils.isEmpty(e.tempResult.message)) {
                            showToast(e.tempResult.message);
                        } else {
                            showToast("未知错误");
                        }
                    }

                    @Override
                    protected void onSuccess(CheckMobileResult result) {
                        hideLoading();
                        // The phone is read from the field again when the response arrives.
                        String mPhoneNo = etPhoneNoEditLayout.getEditText();

                        //校验成功
                        if (result.isOk()) {
                            //根据接口返回的信息跳转到相应的短信验证界面
                            String path = "/user/registerInputVerifyCodeActivity";
                            // Route choice: smsType 2 goes to registerSmsVerifyActivity, while 0,
                            // any other value, or a missing var keeps the default
                            // registerInputVerifyCodeActivity. For example, smsType 1 takes the
                            // default route.
                            if (result.var != null && result.var.smsType == 0) {
                                //默认的短信验证界面
                                path = "/user/registerInputVerifyCodeActivity";
                            } else if (result.var != null && result.var.smsType == 2) {
                                path = "/user/registerSmsVerifyActivity";
                            }
                            //前往短信验证界面
                            ARouter.getInstance().build(path)
                                    .withString("phone", mPhoneNo)
                                    .withString("email", mEmail)
                                    .withString("password", mPassword)
                                    .navigation();
                        //校验失败
                        } else {
                            // The server rejected the number: show its message, or the fallback
                            // when var or its message is missing. The user stays on this screen.
                            if (result.var != null && result.var.message != null) {
                                showToast(result.var.message);
                            } else {
                                showToast("未知错误");
                            }

                        }

                    }
                })
        );
    }

    /**
     * Same pattern as validateFields. On failure it shows the error text and error underline; on
     * success it hides the error and resets to the normal line whatever the focus.
     */
    private boolean validatePhone() {
        boolean isLegal = RegexUtil.isValidPhone(etPhoneNoEditLayout.getEditText());
        if (!isLegal) {
            etPhoneNoEditLayout.setErrorText(getString(R.string.account_setup_basics_phone_error));
            etPhoneNoEditLayout.setErrorViewVisibility(View.VISIBLE);
            etPhoneNoEditLayout.showErrorLine();
        } else {
            etPhoneNoEditLayout.setErrorViewVisibility(View.INVISIBLE);
            etPhoneNoEditLayout.showNormalLine();
        }
        return isLegal;
    }

    private void validateFields() {
        // Empty or partial input fails the pattern, leaving the button disabled at 0.3 opacity.
        boolean enable = RegexUtil.isValidPhone(etPhoneNoEditLayout.getEditText());
        btnNext.setEnabled(enable);
        btnNext.setFocusable(enable);
        if (btnNext.isEnabled()) {
            btnNext.setAlpha(1f);
        } else {
            btnNext.setAlpha(0.3f);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Also runs when the window first gains focus, which sets the starting button state
        // because initView does not.
        validateFields();
    }
}
