/*
 * Runs the verification-code step of a password reset: the email and phone arrive as Intent
 * extras, the account is looked up by email, and a 60-second countdown on the resend control
 * starts as soon as the views are set up. Edits and window focus changes call validateFields,
 * which enables the next button only when the code is exactly six characters long. Tapping next
 * sends the code to checkSmsCode and, on an OK result, routes to the new-password screen. The
 * inner TimeCount shares the resend control and the audio link with the activity. initData must
 * run before initView, because initView reads the email and phone and starts the timer that
 * initData creates.
 */
package com.tortatix.module.user.password;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.tortatix.lib.base.util.MailUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.TitleBar;
import com.tortatix.module.user.R;
import com.tortatix.module.user.presenter.UserCommonPresenter;

public class ForgetPasswordVerifyCodeActivity extends BaseActivity {

    /**
     * Length of the resend countdown in seconds, and also the value TimeCount reports before its
     * first tick.
     */
    public static final long REMAIN_SECONDS = 60;
    private TitleBar titleBar;
    private TextView tvTips;
    private Button btnNext;
    private String mEmail;
    private String mPhone;
    private EditTextLayout etVerifyCodeEditText;
    private TextView tvChangePhoneTips;
    private TextView tvAudioCode;
    private TimeCount mTimeCounter;
    /**
     * Looked up by email in initData and passed unchanged to every presenter call.
     */
    private Account mAccount;
    private TextView tvCurrentEmail;
    private UserCommonPresenter presenter;
    private TextView tvSendCodeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_forget_password_verify_code;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新标题颜色为白色
        titleBar.setRootBackColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new UserCommonPresenter(mCompositeSubscription);
        // 60 * 1000 gives 60,000 ms in total, with a tick every 1,000 ms.
        mTimeCounter = new TimeCount(REMAIN_SECONDS*1000, 1000);
        Intent intent = getIntent();
        mEmail = intent.getStringExtra("email");
        // getStringExtra returns null when the caller left an extra out, so either field can be
        // null.
        mPhone = intent.getStringExtra("phone");
        mAccount = AccountStore.getAccountByEmail(mEmail);
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.titleBar);
        tvTips = findViewById(R.id.account_verify_code_subtitle);
        etVerifyCodeEditText = findViewById(R.id.verifyCodeEditText);
        // The resend control is the suffix text view inside the code input, so both this activity
        // and TimeCount change its enabled state, text and colour.
        tvSendCodeButton = etVerifyCodeEditText.getSuffixTextView();
        btnNext = findViewById(R.id.next);
        tvChangePhoneTips = findViewById(R.id.account_verify_code_help);
        tvAudioCode = findViewById(R.id.tvAudioCode);
        tvCurrentEmail = findViewById(R.id.tv_current_email);
        etVerifyCodeEditText.setErrorViewVisibility(View.GONE);
        tvTips.setText(getString(R.string.input_verify_code_tips, mPhone));
        //根据邮箱地址截取域名
        String currentEmaillDomain = MailUtil.getCurrentEmailDomainUrl(mEmail);
        // Fills the placeholder of change_phone_num_tips with the domain that MailUtil derives
        // from the email.
        tvChangePhoneTips.setText(String.format(getString(R.string.change_phone_num_tips), currentEmaillDomain));
        tvCurrentEmail.setText("当前帐号：" + mEmail);
        //设置按钮背景
        updateNextButtonBackground(mEmail);
        //设置输入框颜色
        updateLineColor(etVerifyCodeEditText, mEmail);
        initListener();
        // Starts the countdown at once, so the resend control stays disabled for the first 60
        // seconds.
        initiation();
    }

    private void initListener() {
        //返回
        titleBar.setLeftOnClickListener(view -> finish());
        //下一步
        btnNext.setOnClickListener(v -> onNext());
        tvSendCodeButton.setOnClickListener(v -> sendSMSCode());
        // Only afterTextChanged does any work: it re-runs validation after every edit.
        etVerifyCodeEditText.addTextChangedListener(new TextWatcher() {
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
        tvAudioCode.setOnClickListener(v -> {
                    // A voice request goes out only if the last tick reported 30 seconds or less.
                    // Before the first tick the value is still 60, so taps do nothing. Unlike
                    // sendSMSCode, this path neither restarts nor stops the countdown.
                    if (mTimeCounter.getRemainSeconds() <= 30) {
                        showLoading();
                        // Same request as the SMS resend, but with 1 where sendSMSCode passes 0.
                        presenter.resetPass(mAccount, mEmail, mPhone, 1, new OnNetResultListener<BaseResult>() {
                            @Override
                            public void onFailure(CustomException e) {
                                hideLoading();
                                // Shows the server's message when there is one, otherwise the
                                // generic send-failure text.
                                if (e != null && !TextUtils.isEmpty(e.msg)) {
                                    showToast(e.msg);
                                } else {
                                    showToast(getString(R.string.code_send_fail));
                                }
                            }

                            @Override
                            public void onSuccess(BaseResult result) {
                                hideLoading();
                                showToast("语音验证码获取成功");
                            }
                        });
                    }
                }
        );
    }

    private void initiation() {
        tvTips.setText(getString(R.string.input_verify_code_tips, mPhone));
        tvChangePhoneTips.setVisibility(View.VISIBLE);
        startCounter();
    }

    /**
     * 设置输入框颜色
     * @param etPassword
     * @param email
     */
    private void updateLineColor(EditTextLayout etPassword, String email) {
        if (email == null) {
            email = "";
        } else {
            //转化为小写
            email = email.toLowerCase();
        }
        // Lower-casing first lets mixed-case addresses match the suffix checks. An empty domain
        // leaves the layout's default line colours.
        String domain = StringUtil.getDomainFromEmail(email);
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        // endsWith also matches longer hosts that end in the suffix. All three branches share the
        // neutral and error colours and differ only in the active colour.
        if (domain.endsWith("88.com")) {
            etPassword.setLineColorOnly(Color.parseColor("#E6E6E6"));
            etPassword.setLineActiveColorOnly(Color.parseColor("#5124e8"));
            etPassword.setLineErrorColorOnly(Color.parseColor("#F56262"));
            etPassword.showNormalLine();
        } else if (domain.endsWith("111.com")) {
            etPassword.setLineColorOnly(Color.parseColor("#E6E6E6"));
            etPassword.setLineActiveColorOnly(Color.parseColor("#f7d748"));
            etPassword.setLineErrorColorOnly(Color.parseColor("#F56262"));
            etPassword.showNormalLine();
        } else if (domain.endsWith("email.cn")) {
            etPassword.setLineColorOnly(Color.parseColor("#E6E6E6"));
            etPassword.setLineActiveColorOnly(Color.parseColor("#1e9c6c"));
            etPassword.setLineErrorColorOnly(Color.parseColor("#F56262"));
            etPassword.showNormalLine();
        }
    }



    /**
     * 设置 next 按钮背景
     * @param email
     */
    private void updateNextButtonBackground(String email) {
        if (email == null) {
            email = "";
        } else {
            //转化为小写
            email = email.toLowerCase();
        }
        String domain = StringUtil.getDomainFromEmail(email);
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        // A domain that matches none of the suffixes keeps the layout's default button background
        // and text colour.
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


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The countdown keeps running while the screen is hidden and stops only when it goes away.
        mTimeCounter.cancel();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-validates on every focus change, so the button state matches the field when the user
        // comes back to this screen.
        validateFields();
    }

    private void sendSMSCode() {
        showLoading();
        // The counter starts before the request goes out, so the control is already disabled while
        // the send is in flight.
        startCounter();
        //重设密码
        presenter.resetPass(mAccount, mEmail, mPhone, 0, new OnNetResultListener<BaseResult>() {
            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                // Cancels the countdown and restores the retry text, so after a failed send the
                // user can try again at once.
                stopCounter();
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    showToast(e.msg);
                } else {
                    showToast(getString(R.string.code_send_fail));
                }
            }

            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                    showToast(ForgetPasswordVerifyCodeActivity.this.getString(R.string.code_send_success));
            }
        });
    }

    /**
     * 启动计数器
     */
    private void startCounter() {
        // Only disables the control and greys its text. The countdown text itself comes from
        // TimeCount.onTick.
        tvSendCodeButton.setEnabled(false);
        mTimeCounter.start();
        tvSendCodeButton.setTextColor(Color.parseColor("#BCBDC3"));
    }

    /**
     * 停止计数器
     */
    private void stopCounter() {
        // remainSeconds is not reset here, so getRemainSeconds keeps the value from the last tick.
        mTimeCounter.cancel();
        tvSendCodeButton.setEnabled(true);
        tvSendCodeButton.setText(getText(R.string.account_regist_verify_code_retry));
        String domain = StringUtil.getDomainFromEmail(mEmail);
        // Compares the whole domain with equals and does not lower-case it first. Any other domain
        // keeps the grey colour that startCounter set.
        if ("88.com".equals(domain)) {
            tvSendCodeButton.setTextColor(Color.parseColor("#5124e8"));
        } else if ("111.com".equals(domain)) {
            tvSendCodeButton.setTextColor(Color.parseColor("#f7d748"));
        } else if ("email.cn".equals(domain)) {
            tvSendCodeButton.setTextColor(Color.parseColor("#1e9c6c"));
        }
    }

    /**
     * 验证验证码
     *
     * @return
     */
    private boolean validateVerifyCode() {
        String code = etVerifyCodeEditText.getEditText();
        // Accepts lengths 4 through 6, e.g. "12345" passes. validateFields enables the button only
        // at exactly 6.
        boolean valid = code.length() > 0 && code.length() > 3 && code.length() < 7;
        if (!valid) {
            etVerifyCodeEditText.setErrorText(getString(R.string.account_regist_verify_code_error));
            etVerifyCodeEditText.setErrorViewVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the error view's space in the layout, whereas initView used GONE.
            etVerifyCodeEditText.setErrorViewVisibility(View.INVISIBLE);
        }
        return valid;
    }

    /**
     * 校验字段
     */
    private void validateFields() {
        // Example: a five-character entry disables the button and dims it to alpha 0.3.
        boolean enable = etVerifyCodeEditText.getEditText().length() == 6;
        btnNext.setEnabled(enable);
        btnNext.setFocusable(enable);

        if (btnNext.isEnabled()) {
            btnNext.setAlpha(1.0f);
        } else {
            btnNext.setAlpha(0.3f);

        }
    }
    private void onNext() {
        if (validateVerifyCode()){
            String verifyCode = etVerifyCodeEditText.getEditText();
            // Sends the email, code and the fixed scene key "email_change_pwd". The phone is not
            // sent with this check.
            presenter.checkSmsCode(mAccount, mEmail, verifyCode, "email_change_pwd", new OnNetResultListener<BaseResult>() {
                @Override
                public void onFailure(CustomException e) {
                    if (e != null && !TextUtils.isEmpty(e.msg)) {
                        showToast(e.msg);
                    } else {
                        // No loading indicator is shown around this request, so the only feedback
                        // is this toast.
                        showToast("网络异常,请重试");
                    }

                }

                @Override
                public void onSuccess(BaseResult result) {

                        // A response can arrive through onSuccess and still be rejected, so isOk
                        // decides whether to move on.
                        if (result.isOk()) {
                            // Reads the field again at response time, so any edit made while the
                            // request was pending is the value forwarded.
                            String smsCode = etVerifyCodeEditText.getEditText();
                            // This activity is not finished here, so pressing back on the next
                            // screen returns to it.
                            ARouter.getInstance().build("/user/forgetPasswordSetNewPasswordActivity")
                                    .withString("email", mEmail)
                                    .withString("phone", mPhone)
                                    .withString("smsCode",smsCode)
                                    .navigation();

                        } else {
                            showToast("验证码错误");
                        }


                }
            });
        }
    }
    /**
     * 倒计时
     */
    class TimeCount extends CountDownTimer {
        /**
         * Starts at REMAIN_SECONDS, so getRemainSeconds reports 60 until the first tick arrives.
         */
        private long remainSeconds = REMAIN_SECONDS;

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates. For example, 29,400 ms gives 29, which is below 30 and
            // reveals the audio link; nothing in this file hides it again.
            remainSeconds = millisUntilFinished / 1000;
            tvSendCodeButton.setEnabled(false);
            tvSendCodeButton.setText("重新获取" + remainSeconds + "s");
            if (remainSeconds < 30) {
                tvAudioCode.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinish() {
            // Restores the same retry text and domain colours as stopCounter, without cancelling,
            // since the timer has already ended.
            tvSendCodeButton.setEnabled(true);
            tvSendCodeButton.setText(getText(R.string.account_regist_verify_code_retry));
            String domain = StringUtil.getDomainFromEmail(mEmail);
            if ("88.com".equals(domain)) {
                tvSendCodeButton.setTextColor(Color.parseColor("#5124e8"));
            } else if ("111.com".equals(domain)) {
                tvSendCodeButton.setTextColor(Color.parseColor("#f7d748"));
            } else if ("email.cn".equals(domain)) {
                tvSendCodeButton.setTextColor(Color.parseColor("#1e9c6c"));
            }
        }

        /**
         * Read by the audio link's click handler to decide whether a voice request may be sent.
         */
        public long getRemainSeconds() {
            return remainSeconds;
        }
    }
}
