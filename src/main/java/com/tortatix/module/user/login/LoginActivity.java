/*
 * Runs the email-and-password login screen: the account comes from PopMailPanel, the password from
 * the password field, and the Next button is enabled only while the password is non-empty. A login
 * attempt passes through local checks in onNext, then sendLoginRequest, which stores a pre-login
 * account and sends it through LoginPresenter. A risk rejection leads to a risk-parameter request
 * and a slider check whose completion reruns onNext. A second-verification code sends the user to
 * a separate screen. Success saves the user's details, opens the main screen in a fresh task and
 * closes this one.
 */
package com.tortatix.module.user.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.dialog.SliderCertificationDialog;
import com.tortatix.lib.base.event.FinishSplashActivityEvent;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.ActivityStack;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.InitRiskResult;
import com.tortatix.lib.base.model.user.LoginResult;
import com.tortatix.lib.base.safe.RiskManager;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.ModelUtil;
import com.tortatix.lib.base.util.RegexUtil;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.popemail.PopMailPanel;
import com.tortatix.module.user.R;
import com.tortatix.module.user.login.presenter.LoginPresenter;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditTextLayout mPasswordEditText; // 密码输入框

    private Button mNextButton; // 下一步按钮
    private Button mForgetPasswordButton; // 忘记密码
    private Button mRegisterButton; // 注册账号

    /**
     * Both extras may be absent; mPath only decides whether the password-changed notice appears,
     * and mEmail prefills the mail panel.
     */
    private String mPath;
    private String mEmail;
    /**
     * Nothing in this class adds entries, so each analytics event here sends an empty parameter
     * map.
     */
    private Map<String, String> map = new HashMap<>();
    private ImageView ivBack;
    private PopMailPanel popMailPanel;
    private LoginPresenter loginPresenter;

    private RadioGroup mServerConfig;
    private TextView tvPhoneLogin;
    private SliderCertificationDialog sliderCertificationDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_login_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mPath = getIntent().getStringExtra("path");
        mEmail = getIntent().getStringExtra("email");

        loginPresenter = new LoginPresenter(mCompositeSubscription);
        afterInitPermission();
    }



    private void afterInitPermission() {
        initRiskSDK();
    }

    private void initRiskSDK() {
        RiskManager.getInstance().init(this);
    }

    @Override
    protected void initView() {
        mPasswordEditText = findViewById(R.id.passwordEditText);
        mNextButton = findViewById(R.id.btnNext);
        mForgetPasswordButton = findViewById(R.id.btnForgetPassword);
        mRegisterButton = findViewById(R.id.btnRegister);
        mServerConfig = findViewById(R.id.server_config);
        ivBack = findViewById(R.id.iv_back);
        popMailPanel = findViewById(R.id.ppMailPanel);
        tvPhoneLogin = findViewById(R.id.tvPhoneLogin);
        popMailPanel.setEmail(mEmail);
        // Styles the Next button for the domain the panel already shows, before any domain is
        // picked.
        doPopMailPanelClick(popMailPanel.getCurrentDomain());


        // On EMUI devices from API 27, the field is switched to plain text input while
        // PasswordTransformationMethod still masks each character.
        if (ModelUtil.isEMUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mPasswordEditText.getEditTextView().setInputType(InputType.TYPE_CLASS_TEXT);
            mPasswordEditText.getEditTextView().setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // ADJUST_PAN moves the window up for the soft keyboard instead of resizing the layout.
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Sets the button's first state here, because the text watcher added in initListener only
        // reacts to later edits.
        onAfterTextChanged();
        initListener();
        // Only a launch whose path extra equals this route shows the notice asking the user to log
        // in again.
        if ("/user/modifyPasswordSetNewPwdActivity".equals(mPath)) {
            showToast("修改成功，请重新登录");
        }
    }

    private void initListener() {
        // Keeps Next in step with whether the password field holds any text.
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onAfterTextChanged();
            }
        });

        ivBack.setOnClickListener(v -> {
            DfgaPlatform.getInstance().uploadEvent("log_back_click", map, 3);
            finish();
        });
        mNextButton.setOnClickListener(this);
        mForgetPasswordButton.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
        mPasswordEditText.setOnAfterIconListener(v -> {
            DfgaPlatform.getInstance().uploadEvent("log_eye_click", map, 2);
            return false;
        });

        // 当文本框被选中，动态的改变文本框的下划线的颜色
        mPasswordEditText.setOnFocusChangeListener((v, hasFocus) -> {
            String domain = popMailPanel.getCurrentDomain();
            // While the field is focused, each of the three recognised domains gets its own
            // underline colour and any other domain keeps the current one; losing focus always
            // resets the underline to a fixed colour.
            if (hasFocus) {
                if ("88.com".equals(domain)) {
                    mPasswordEditText.setLineColor(Color.parseColor("#5124e8"));
                } else if ("111.com".equals(domain)) {
                    mPasswordEditText.setLineColor(Color.parseColor("#f7d748"));
                } else if ("email.cn".equals(domain)) {
                    mPasswordEditText.setLineColor(Color.parseColor("#1e9c6c"));
                }
            } else {
                mPasswordEditText.setLineColor(Color.parseColor("#E6E6E6"));
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        popMailPanel.setOnDomainItemClickListener(domain -> doPopMailPanelClick(domain));
        tvPhoneLogin.setOnClickListener(v -> doPhoneLogin());
        // The environment switch is shown only when EnvConfig.isDebug() is true and starts on the
        // current environment; changing it updates both EnvConfig and the panel.
        mServerConfig.setVisibility(EnvConfig.isDebug() ? View.VISIBLE : View.GONE);
        mServerConfig.check(EnvConfig.isDevEnv() ? R.id.env_dev : R.id.env_online);
        mServerConfig.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.env_dev) {
                EnvConfig.setDevEnv(true);
                popMailPanel.setEnv(true);
            } else if (checkedId == R.id.env_online) {
                EnvConfig.setDevEnv(false);
                popMailPanel.setEnv(false);
            }
        });
    }

    private void doPhoneLogin() {
        ARouter.getInstance().build("/user/PhoneLoginAct").navigation(mContext);
    }

    /**
     * Each recognised domain, or the alternative domain paired with it, has its own button
     * background and text colour; any other domain leaves the button unchanged.
     */
    private void doPopMailPanelClick(String domain) {
        if ("88.com".equals(domain) || "yxd.company.example".equals(domain)) {
            mNextButton.setBackgroundResource(R.drawable.btn_next_88_bg);
            mNextButton.setTextColor(Color.parseColor("#ffffff"));
        } else if ("111.com".equals(domain) || "111.dev.example".equals(domain)) {
            mNextButton.setBackgroundResource(R.drawable.btn_next_111_bg);
            mNextButton.setTextColor(Color.parseColor("#111112"));
        } else if ("email.cn".equals(domain) || "email.dev.example".equals(domain)) {
            mNextButton.setBackgroundResource(R.drawable.btn_next_email_cn_bg);
            mNextButton.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * An empty password disables Next and draws it at 0.3 alpha; any text restores both.
     */
    private void onAfterTextChanged() {
        if (TextUtils.isEmpty(mPasswordEditText.getEditText())) {
            mNextButton.setEnabled(false);
            mNextButton.setAlpha(0.3f);
        } else {
            mNextButton.setEnabled(true);
            mNextButton.setAlpha(1f);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnNext) {
            DfgaPlatform.getInstance().uploadEvent("log_log_click", map, 1);
            onNext(false);
        } else if (id == R.id.btnRegister) {
            DfgaPlatform.getInstance().uploadEvent("log_register_click", map, 1);
            ARouter.getInstance().build("/user/registerInputNameActivity").navigation(mContext);
        } else if (id == R.id.btnForgetPassword) {
            DfgaPlatform.getInstance().uploadEvent("log_forget_click", map, 2);
            ARouter.getInstance().build("/user/forgetActivity").navigation(mContext);
        }
    }

    /**
     * Checks run in a fixed order: a non-empty user name, a valid password, then no live session
     * for the same account. Only when all three pass is the keyboard hidden and the request sent.
     * The Next button passes false, while the slider callback passes the dialog's second-called
     * flag just after setting it to true. Here domain holds the panel's full account name, which
     * later serves as the email key.
     */
    private void onNext(boolean showLoadingFlag) {
        if (showLoadingFlag) {
            showLoading();
        }
        String userName = popMailPanel.getCurrentUserName();
        String domain = popMailPanel.getCurrentAccountName();
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入邮箱帐号");
            return;
        }
        if (!checkPassword()) {
            hideLoading();
            return;
        }
        if (isAccountAlreadyLogin(domain)) {
            hideLoading();
            return;
        }
        hideKeyBoard();
        sendLoginRequest(domain, mPasswordEditText.getEditText());
    }

    /**
     * A stored account for this email that is online and not a pre-login blocks the attempt with a
     * toast. Any other stored account, such as a leftover pre-login, is quit so a fresh one can be
     * created. When no account is stored, the login goes ahead.
     */
    private boolean isAccountAlreadyLogin(String domain) {

        Account account = AccountStore.getAccountByEmail(domain);
        if (account != null) {
            if (account.isOnline() && !account.isPreLogin()) {
                showToast("此帐号已登录,请勿重新登录");
                return true;
            } else {
                AccountStore.quitAccount(account);
            }
        }
        return false;
    }

    /**
     * Returns false with a toast for an empty password or for one RegexUtil rejects; the two cases
     * show different messages.
     */
    private boolean checkPassword() {
        String password = mPasswordEditText.getEditText();
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return false;
        }
        boolean isVisible = RegexUtil.isValidPassword(password);
        if (!isVisible) {
            showToast("密码格式有误，请重新输入");
        }
        return isVisible;
    }

    /**
     * Treats only the exact code SE_VERIFICATION as needing a second verification step.
     */
    private boolean hasTwoLogin(String code) {
        return "SE_VERIFICATION".equals(code) ? true : false;
    }

    /**
     * Reject and Review are the two codes that start the risk-check flow.
     */
    private boolean hasRisk(String code) {
        return "Reject".equals(code) || "Review".equals(code) ? true : false;
    }

    /**
     * Loading stays on until a terminal branch hides it; on a risk rejection it stays up through
     * the risk-parameter request.
     */
    public void sendLoginRequest(String domain, String password) {
        showLoading();
        /*
         * 登录前，先缓存一份pre login 帐号。
         */
        Account account = AccountStore.createPreLoginAccount(domain);
        loginPresenter.sendLoginRequest(account, domain, password, new OnNetResultListener<LoginResult>() {
            @Override
            public void onFailure(CustomException exception) {
                // A risk code stores the error's var, converted to a string, as the transaction id
                // in RiskManager (null when var is absent), then asks for risk parameters with the
                // same pre-login account.
                if (exception != null && exception.tempResult != null && hasRisk(exception.tempResult.code)) {
                    String transId = null;
                    if (exception.tempResult.var != null) {
                        transId = exception.tempResult.var.toString();
                    }
                    RiskManager.getInstance().putTransId(transId);
                    doInitRiskParamsRequest(account);
                } else if (exception != null && exception.tempResult != null && hasTwoLogin(exception.tempResult.code)) {
                    String phone = (String) exception.tempResult.var;
                    hideLoading();
                    ARouter.getInstance().build("/user/MoreSafeLoginAct").withString("phone", phone).withString("email", domain).navigation(mContext);
                } else {
                    // Any other failure wipes the stored risk values so the next attempt starts
                    // without them, then shows the error message.
                    onClearData();
                    hideLoading();
                    showToast(exception.msg);
                }
            }

            @Override
            public void onSuccess(LoginResult result) {
                hideLoading();
                onClearData();
                // Reading the result is wrapped so that a missing field only logs; the navigation
                // below runs either way.
                try {
                    // Marks the user online and keeps name, emails, uid and mobile in WMKV; uid
                    // and mobile are stored as strings.
                    WMKV.setBoolean("key_user_online", true);
                    WMKV.setString("kv_user_name", result.var.userInfo.fullName);
                    WMKV.setString("kv_user_email", result.var.userInfo.email);
                    WMKV.setString("kv_user_mobile_email", result.var.userInfo.mobileEmail);
                    WMKV.setString("kv_user_uid", String.valueOf(result.var.userInfo.uid));
                    WMKV.setString("kv_user_mobile", result.var.userInfo.mobile + "");

                    DfgaPlatform.getInstance().login(String.valueOf(result.var.userInfo.uid));

                    ChangeSkinManager.getInstance().changeAccountAndSkin();
                } catch (Exception e) {
                    Log.e("LoginActivity", e.getLocalizedMessage());
                }
                // Posts FinishSplashActivityEvent to RxBus subscribers, then opens the main screen
                // with NEW_TASK and CLEAR_TASK so it becomes the root of a fresh task, and
                // finishes this activity.
                RxBus.get().post(new FinishSplashActivityEvent());
                ARouter.getInstance().build("/mail/mainActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation(mContext);
                ActivityStack.finishActivity();
                finish();
            }

            // Empties the black box value, transaction id and security code held in RiskManager;
            // called on success and on ordinary failure.
            void onClearData() {
                RiskManager.getInstance().putBlackBoxValue("");
                RiskManager.getInstance().putTransId("");
                RiskManager.getInstance().putSecCode("");
            }
        });
    }

    private void doInitRiskParamsRequest(Account account) {
        loginPresenter.doInitRiskParamsRequest(account, new LoginPresenter.OnRiskResultListener() {
            @Override
            public void onFailure(CustomException exception) {
                // A failed risk request ends the attempt with the error message.
                hideLoading();
                showToast(exception.msg);
            }

            @Override
            public void onSuccess(InitRiskResult result) {
                hideLoading();
                // A missing, not-ok or empty result stops here with its message; otherwise the
                // capture ticket is stored in RiskManager before the slider is shown.
                if (result == null || !result.isOk() || result.var == null) {
                    showToast(result.message);
                    return;
                }
                RiskManager.getInstance().putTicket(result.var.capTicket);
                showSliderCertificationDialog(result);
            }
        });
    }

    /**
     * Builds a fresh slider dialog from the risk result each time; dismissing it only logs.
     */
    private void showSliderCertificationDialog(InitRiskResult result) {
        sliderCertificationDialog = new SliderCertificationDialog(this, result.var);
        sliderCertificationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.e("zh34", "onDismiss...");

            }
        });
        // A completed slider marks the dialog as second-called and reruns onNext from the start
        // with loading shown, so every local check runs again before the login request is resent;
        // the ticket argument itself is not read here.
        sliderCertificationDialog.setOnCapTicketCallback(capTicket -> {
            sliderCertificationDialog.setSecondCalled(true);
            onNext(sliderCertificationDialog.getSecondCalled());
            sliderCertificationDialog.dismiss();
        });
        sliderCertificationDialog.setOnHideListener(new SliderCertificationDialog.OnHideListener() {
            @Override
            public void onHideDialog(Dialog dialog) {
                sliderCertificationDialog.dismiss();
            }
        });
        sliderCertificationDialog.show();
    }
}
