/*
 * Runs the second registration step: it asks the server to send a text or voice verification code
 * to the phone number from the intent, lets the user type the code, and submits phone, email,
 * password and code to register the account. The title bar, input line, resend text, next button
 * and protocol label are themed by the email's domain. A one-minute TimeCount limits resending and
 * shows the voice-code option in the last 30 seconds. After a successful registration, a metadata
 * fetch fills the stored account and the key-value cache, then the app routes to the completion
 * screen. A Reject or Review result goes through a risk-parameter request and a slider dialog,
 * which then runs registration again.
 */
package com.tortatix.module.user.register;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.ProtocolConfig;
import com.tortatix.lib.base.dialog.SliderCertificationDialog;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.InitRiskResult;
import com.tortatix.lib.base.model.user.MetaInfoResult;
import com.tortatix.lib.base.model.user.RegisterResult;
import com.tortatix.lib.base.safe.RiskManager;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.TitleBar;
import com.tortatix.module.user.R;
import com.tortatix.module.user.login.presenter.LoginPresenter;
import com.tortatix.module.user.login.presenter.SplashPresenter;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RegisterInputVerifyCodeActivity extends BaseActivity {

    /**
     * Countdown length in seconds (60). TimeCount is built from this value in milliseconds and
     * also starts its displayed count at it.
     */
    private static final long REMAIN_SECONDS = TimeUnit.MINUTES.toSeconds(1);
    /**
     * One timer is reused for every send. startCounter restarts it, and stopCounter and onDestroy
     * cancel it.
     */
    private TimeCount mTimeCounter;
    private String mEmail, mPassword, mPhone;
    /**
     * Looked up once from AccountStore by email and passed to every presenter call. getMeta later
     * writes the new session id into its userSession.
     */
    private Account mAccount;

    private TitleBar titleBar;
    private EditTextLayout etVerifyCodeEditText;
    private TextView tvSendCodeButton;
    private TextView tvAudioCode;
    private TextView tvTips, tvProtocol, tvProtocolGuide;
    private Button btnNext;
    private CheckBox mCkBox;
    private RegisterPresenter presenter;
    private LoginPresenter loginPresenter;
    private SplashPresenter splashPresenter;
    /**
     * Kept as a field so the callback lambdas dismiss the same instance they were registered on.
     */
    private SliderCertificationDialog sliderCertificationDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_input_verify_code;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume, so the title bar is white whenever the screen comes back
        // to the foreground.
        titleBar.setRootBackColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // All three presenters are given the activity's mCompositeSubscription, so their requests
        // share that container.
        presenter = new RegisterPresenter(mCompositeSubscription);
        loginPresenter = new LoginPresenter(mCompositeSubscription);
        splashPresenter = new SplashPresenter(mCompositeSubscription);
        // Sixty seconds in total, ticking once a second: 60,000 ms and 1,000 ms.
        mTimeCounter = new TimeCount(TimeUnit.SECONDS.toMillis(REMAIN_SECONDS), TimeUnit.SECONDS.toMillis(1));
        mEmail = getIntent().getStringExtra("email");
        mPassword = getIntent().getStringExtra("password");
        mPhone = getIntent().getStringExtra("phone");

        mAccount = AccountStore.getAccountByEmail(mEmail);

    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.titleBar);
        tvTips = findViewById(R.id.account_verify_code_subtitle);
        etVerifyCodeEditText = findViewById(R.id.verifyCodeEditText);
        // The resend button is the suffix text view of the input layout. Its color is therefore
        // set through setSuffixTextColor in updateSendSmsBtnColor.
        tvSendCodeButton = etVerifyCodeEditText.getSuffixTextView();

        btnNext = findViewById(R.id.next);
        tvAudioCode = findViewById(R.id.tvAudioCode);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvProtocolGuide = findViewById(R.id.tvProtocolGuide);
        mCkBox = findViewById(R.id.ck_box);

        // The error row starts GONE and takes no space until validateVerifyCode fails.
        etVerifyCodeEditText.setErrorViewVisibility(View.GONE);

        // Relies on initData having already set mPhone. The subtitle shows that number as masked
        // by StringUtil.
        tvTips.setText(getString(R.string.input_verify_code_tips, StringUtil.addMaskToPhoneNo(mPhone)));

        // The protocol label compares the domain exactly and case-sensitively, and any other
        // domain falls back to the first label and its purple. The three update methods below
        // match by suffix on the lowercased address instead, and leave other domains unstyled.
        String domain = StringUtil.getDomainFromEmail(mEmail);
        if ("88.com".equals(domain)) {
            tvProtocol.setTextColor(Color.parseColor("#5124e8"));
            tvProtocol.setText(" 88服务专款");
            tvProtocolGuide.setTextColor(Color.parseColor("#5124e8"));
        } else if ("111.com".equals(domain)) {
            tvProtocol.setTextColor(Color.parseColor("#f7d748"));
            tvProtocol.setText(" 111服务专款");
            tvProtocolGuide.setTextColor(Color.parseColor("#f7d748"));
        } else if ("email.cn".equals(domain)) {
            tvProtocol.setTextColor(Color.parseColor("#1e9c6c"));
            tvProtocol.setText(" email服务专款");
            tvProtocolGuide.setTextColor(Color.parseColor("#1e9c6c"));
        } else {
            tvProtocol.setTextColor(Color.parseColor("#5124e8"));
            tvProtocol.setText(" 88服务专款");
            tvProtocolGuide.setTextColor(Color.parseColor("#5124e8"));
        }
        updateNextButtonBackground(mEmail);
        updateLineColor(etVerifyCodeEditText, mEmail);
        updateSendSmsBtnColor(mEmail);

        // Listeners are attached only after every view above has been found, because the lambdas
        // reference those fields.
        initListener();

        // A text-message code is requested as soon as the screen is built, which also starts the
        // countdown.
        sendSMSCode(0);
    }

    private void initListener() {
        titleBar.setLeftOnClickListener(v -> finish());
        btnNext.setOnClickListener(v -> {
            // Logs the click event with the shared map before any checks, so the event is sent
            // even when onNext stops at the checkbox or at the code check.
            DfgaPlatform.getInstance().uploadEvent("reg_code_next_click", map, 1);
            onNext();
        });

        tvSendCodeButton.setOnClickListener(v -> {
            sendSMSCode(0);
        });
        etVerifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit re-evaluates whether the next button is enabled.
            @Override
            public void afterTextChanged(Editable s) {
                validateFields();
            }
        });

        // Type 1 requests a voice code. This link only becomes visible once TimeCount reaches 30
        // seconds or less.
        tvAudioCode.setOnClickListener(v -> sendSMSCode(1));

        // Opens the shared web view route. The title is the label's current text and the URL is
        // chosen by ProtocolConfig for this email.
        tvProtocol.setOnClickListener(v -> {
            ARouter.getInstance().build("/common/baseWebViewActivity")
                    .withString("k_title", tvProtocol.getText().toString())
                    .withString("k_url", ProtocolConfig.getServiceProtocol(mEmail))
                    .navigation(mContext);
        });

        tvProtocolGuide.setOnClickListener(v -> {
            ARouter.getInstance().build("/common/baseWebViewActivity")
                    .withString("k_title", tvProtocolGuide.getText().toString())
                    .withString("k_url", ProtocolConfig.getProtocolGuide(mEmail))
                    .navigation(mContext);
        });
    }

    /**
     * Sets a color only for the three known suffixes. For any other domain, including a null email
     * turned into an empty string, the suffix keeps the color from the layout.
     */
    private void updateSendSmsBtnColor(String email) {
        if (email == null) {
            email = "";
        }
        // The address is lowercased before the domain is taken, so mixed-case input compares
        // against the lowercase suffixes. endsWith also matches a domain such as mail.111.com.
        String domain = StringUtil.getDomainFromEmail(email.toLowerCase());
        if (!TextUtils.isEmpty(domain)) {
            if (domain.endsWith("88.com")) {
                etVerifyCodeEditText.setSuffixTextColor(Color.parseColor("#5124e8"));
            } else if (domain.endsWith("111.com")) {
                etVerifyCodeEditText.setSuffixTextColor(Color.parseColor("#f7d748"));
            } else if (domain.endsWith("email.cn")) {
                etVerifyCodeEditText.setSuffixTextColor(Color.parseColor("#1e9c6c"));
            }
        }
    }

    /**
     * For a known domain it sets a light gray idle line, a brand-colored active line and a red
     * error line, then switches the layout to its normal line state.
     */
    private void updateLineColor(EditTextLayout editTextLayout, String email) {
        if (email == null) {
            email = "";
        }
        String domain = StringUtil.getDomainFromEmail(email.toLowerCase());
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
     * Sets the background drawable and text color per domain. The yellow variant pairs with
     * near-black text, the other two with white.
     */
    private void updateNextButtonBackground(String email) {
        if (email == null) {
            email = "";
        }
        String domain = StringUtil.getDomainFromEmail(email.toLowerCase());
        if (!TextUtils.isEmpty(domain)) {
            if (domain.endsWith("88.com")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_88_bg);
                btnNext.setTextColor(Color.parseColor("#ffffff"));
            } else if (domain.endsWith("111.com")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_111_bg);
                btnNext.setTextColor(Color.parseColor("#111112"));
            } else if (domain.endsWith("email.cn")) {
                btnNext.setBackgroundResource(R.drawable.btn_next_email_cn_bg);
                btnNext.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    // sendSmsType: 0 = text message, 1 = voice code
    private void sendSMSCode(final int sendSmsType) {
        showLoading();
        // The countdown starts before the request answers, so the resend button is disabled at
        // once. Only a non-ok or null response in onSuccess cancels it early.
        startCounter();
        presenter.sendSmsCode(mAccount, mPhone, "email_reg", sendSmsType, new OnNetResultListener<BaseResult>() {
            @Override
            public void onFailure(CustomException t) {
                hideLoading();
                // Picks the message in this order: the exception's msg, then the server message
                // carried in tempResult, then a generic text. The countdown keeps running on this
                // path.
                if (t != null && !TextUtils.isEmpty(t.msg)) {
                    showToast(t.msg);
                } else if (t != null && t.tempResult != null && !TextUtils.isEmpty(t.tempResult.message)) {
                    showToast(t.tempResult.message);
                } else {
                    showToast("发送验证码失败,请重试");
                }
            }

            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                if (result != null) {
                    if (result.isOk()) {
                        String toastText = "验证码已发送到您手机";
                        // The toast wording depends on the requested type: 1 gets the voice-code
                        // text, and any other value gets the text-message text.
                        if (sendSmsType == 1) {
                            toastText = "语音验证码获取成功";
                        }
                        showToast(toastText);
                    } else {
                        // The server refused the send, so the countdown is cancelled and the
                        // resend button is usable again at once.
                        stopCounter();
                        if (!TextUtils.isEmpty(result.message)) {
                            showToast(result.message);
                        } else {
                            showToast("发送验证码失败,请重试");
                        }
                    }
                } else {
                    stopCounter();
                    showToast("发送验证码失败,请重试");
                }
            }
        });
    }

    /**
     * Passed as the parameters of the next-button analytics event.
     */
    Map<String, String> map = new HashMap<>();

    private void register() {
        // The loading indicator stays up after a successful register until getMeta finishes, or
        // until the risk request finishes. Each of those hides it itself.
        showLoading();
        String smsCode = etVerifyCodeEditText.getEditText();
        presenter.register(mAccount, mPhone, mEmail, mPassword, smsCode, new OnNetResultListener<RegisterResult>() {
            @Override
            public void onFailure(CustomException t) {
                // Only the Reject and Review codes take the risk path. The result's var, when
                // present, is stored as the transaction id before risk parameters are requested.
                // Loading is left visible because doInitRiskParamsRequest hides it.
                if (t != null && t.tempResult != null && hasRisk(t.tempResult.code)) {
                    String transId = null;
                    if (t.tempResult.var != null) {
                        transId = t.tempResult.var.toString();
                    }
                    RiskManager.getInstance().putTransId(transId);
                    doInitRiskParamsRequest();
                } else {
                    hideLoading();
                    showToast(t != null ? t.msg : "注册失败");
                }
            }

            @Override
            public void onSuccess(RegisterResult result) {
                if (result == null) {
                    hideLoading();
                    showToast("注册失败");
                } else {
                    if (result.isOk()) {
                        // canBindMobile is carried through getMeta to the completion screen.
                        getMeta(result.var.canBindMobile);
                    } else {
                        hideLoading();
                        if (!TextUtils.isEmpty(result.message)) {
                            showToast(result.message);
                        } else {
                            showToast("注册失败");
                        }
                    }
                }
            }
        });
    }

    /**
     * On success it copies the new sid into the account session and saves the user info through
     * AccountStore. It mirrors email, name, uid, mobile email and sid into WMKV and sets the
     * online flag, then routes to the completion screen. A non-ok result, a null result or a
     * failure only shows a toast.
     */
    private void getMeta(Boolean canBindMobile) {
        splashPresenter.getMetaInfo(mAccount, new OnNetResultListener<MetaInfoResult>() {
            @Override
            public void onSuccess(MetaInfoResult result) {
                hideLoading();
                if (result != null) {
                    if (result.isOk()) {
                        mAccount.userSession.sid = result.var.userInfo.sid;
                        AccountStore.updateUserInfo(mAccount, result.var.userInfo);

                        WMKV.setString("kv_user_email", result.var.userInfo.email);
                        WMKV.setString("kv_user_name", result.var.userInfo.fullName);
                        WMKV.setString("kv_user_uid", result.var.userInfo.uid);
                        WMKV.setString("kv_user_mobile_email", result.var.userInfo.mobileEmail);
                        WMKV.setString("Coremail.sid", result.var.userInfo.sid);
                        WMKV.setBoolean("key_user_online", true);

                        // The code is read again from the input, so the completion screen receives
                        // whatever is typed at this moment.
                        String smsCode = etVerifyCodeEditText.getEditText();
                        ARouter.getInstance().build("/user/registerCompleteActivity")
                                .withString("phone", mPhone)
                                .withString("email", mEmail)
                                .withString("password", mPassword)
                                .withBoolean("can_bind_mobile", canBindMobile)
                                .withString("smsCode", smsCode)
                                .navigation();
                    } else {
                        showToast("注册失败");
                    }
                } else {
                    showToast("注册失败");
                }

            }

            @Override
            public void onFailure(CustomException t) {
                hideLoading();
                if (t != null && !TextUtils.isEmpty(t.msg)) {
                    showToast(t.msg);
                } else {
                    showToast("注册失败");
                }
            }
        });
    }

    /**
     * On an ok result with data, it stores capTicket in RiskManager and opens the slider dialog.
     * Otherwise it shows the server message or a fallback toast. Both branches hide the loading
     * left from register.
     */
    private void doInitRiskParamsRequest() {
        loginPresenter.doInitRiskParamsRequest(mAccount, new LoginPresenter.OnRiskResultListener() {
            @Override
            public void onSuccess(InitRiskResult initRiskResult) {
                hideLoading();
                if (initRiskResult != null && initRiskResult.isOk() && initRiskResult.var != null) {
                    RiskManager.getInstance().putTicket(initRiskResult.var.capTicket);
                    showSliderCertificationDialog(initRiskResult);
                } else {
                    showToast(initRiskResult != null ? initRiskResult.message : "获取风控参数失败");
                }
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    showToast(e.msg);
                } else {
                    showToast("获取风控参数失败");
                }
            }
        });
    }

    private void showSliderCertificationDialog(final InitRiskResult initRiskResult) {
        sliderCertificationDialog = new SliderCertificationDialog(this, initRiskResult.var);
        // When the slider returns a ticket, the dialog is marked as second-called, registration
        // runs again with the same inputs, and then the dialog is dismissed.
        sliderCertificationDialog.setOnCapTicketCallback(capTicket -> {
            sliderCertificationDialog.setSecondCalled(true);
            register();
            sliderCertificationDialog.dismiss();
        });
        // Hiding the dialog only dismisses it. Registration is not retried on this path.
        sliderCertificationDialog.setOnHideListener(dialog -> sliderCertificationDialog.dismiss());
        sliderCertificationDialog.show();
    }

    /**
     * The comparison is case-sensitive and accepts null: "Reject" gives true, while "reject" or
     * null gives false.
     */
    private boolean hasRisk(String code) {
        return "Reject".equals(code) || "Review".equals(code);
    }

    private void startCounter() {
        // The button is disabled and grayed while counting. onFinish and stopCounter restore the
        // enabled state, the retry text and the purple color.
        tvSendCodeButton.setEnabled(false);
        mTimeCounter.start();
        tvSendCodeButton.setTextColor(Color.parseColor("#BCBDC3"));
    }

    private void stopCounter() {
        mTimeCounter.cancel();
        tvSendCodeButton.setEnabled(true);
        tvSendCodeButton.setText(getText(R.string.account_regist_verify_code_retry));
        tvSendCodeButton.setTextColor(Color.parseColor("#5123E8"));
    }

    private boolean validateVerifyCode() {
        boolean validate = false;
        String verifyCode = etVerifyCodeEditText.getEditText();
        // Accepts 4 to 6 characters: "1234" and "123456" pass, while "123" and "1234567" fail.
        if (verifyCode.length() > 0 && verifyCode.length() > 3 && verifyCode.length() < 7) {
            validate = true;
        }
        if (!validate) {
            etVerifyCodeEditText.setErrorText(getString(R.string.account_regist_verify_code_error));
            etVerifyCodeEditText.setErrorViewVisibility(View.VISIBLE);

        } else {
            // INVISIBLE hides the error but keeps its space, unlike the GONE set in initView.
            etVerifyCodeEditText.setErrorViewVisibility(View.INVISIBLE);
        }

        return validate;
    }

    private void validateFields() {
        String phoneNo = etVerifyCodeEditText.getEditText();
        // Next is enabled only at exactly six characters. For example, five typed characters leave
        // it disabled and drawn at alpha 0.2.
        boolean enabled = phoneNo.length() == 6;
        btnNext.setEnabled(enabled);
        btnNext.setFocusable(enabled);
        if (btnNext.isEnabled()) {
            btnNext.setAlpha(1.0f);
        } else {
            btnNext.setAlpha(0.2f);
        }
    }

    private void onNext() {
        // The agreement checkbox is checked before the code, so an unchecked box shows the prompt
        // without touching the error row.
        if (!mCkBox.isChecked()) {
            showToast("请先阅读并同意下方协议");
            return;
        }

        if (validateVerifyCode()) {
            register();
        }
    }

    class TimeCount extends CountDownTimer {
        /**
         * Starts at 60 and is overwritten on every tick.
         */
        private long remainSeconds = REMAIN_SECONDS;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division rounds down: 45,900 ms left is shown as 45s.
            remainSeconds = millisUntilFinished / 1000;
            tvSendCodeButton.setEnabled(false);
            tvSendCodeButton.setText("重新获取" + remainSeconds + "s");
            // Once 30 or fewer seconds remain, the voice link is shown. Nothing in this class
            // hides it again, so it stays visible in later countdowns.
            if (remainSeconds <= 30 && tvAudioCode.getVisibility() != View.VISIBLE) {
                tvAudioCode.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Natural expiry restores the same button state that stopCounter sets, apart from the
            // cancel call.
            tvSendCodeButton.setEnabled(true);
            tvSendCodeButton.setText(getText(R.string.account_regist_verify_code_retry));
            tvSendCodeButton.setTextColor(Color.parseColor("#5123E8"));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the views after the activity is
        // destroyed.
        if (mTimeCounter != null) {
            mTimeCounter.cancel();
        }
        super.onDestroy();
    }
}
