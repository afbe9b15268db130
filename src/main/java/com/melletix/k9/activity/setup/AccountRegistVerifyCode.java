/*
 * Collects the verification code for the account passed in by actionInputVerifyCode, either to
 * finish registration or to move on to changing the password. onCreate reads the intent extras,
 * builds the Account and starts the device probe. onPostCreate then sets the screen up by page
 * mode: registration sends an SMS code at once, while the other mode only starts the resend
 * countdown. Next is enabled only at exactly six characters, and onNext either registers or checks
 * the code. A Review or Reject risk result makes register fetch init params and show a slider
 * dialog, whose ticket callback calls register again with a progress indicator. Every request runs
 * on the io scheduler, delivers results on the main thread and is added to disposables.
 */
package com.melletix.k9.activity.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedex.mobprobe.Probe;

import com.example.baselib.widget.EditTextLayout;
import com.melletix.k9.Account;
import com.melletix.k9.DI;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.helper.RiskManager;
import com.melletix.k9.helper.Utility;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.store.http.HttpResult;
import com.melletix.k9.mail.store.http.InitParamResult;
import com.melletix.k9.mailstore.LocalStore;
import com.melletix.k9.mailstore.LocalStoreProvider;
import com.melletix.k9.ui.R;
import com.tortatix.lib.base.dialog.SliderCertificationDialog;
import com.heytap.mcssdk.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Prompts the user for a verification code, either to complete registration or to change the password.
 */
public class AccountRegistVerifyCode extends K9Activity
        implements View.OnClickListener, TextWatcher {
    /**
     * These intent keys are written by actionInputVerifyCode and read back in onCreate, so both
     * sides must use the same constants.
     */
    private static final String EXTRA_PAGE_MODE = "com.melletix.k9.Account.pageMode";
    private static final String EXTRA_ACCOUNT_NAME = "com.melletix.k9.Account.accountName";
    private static final String EXTRA_ACCOUNT_PWD = "com.melletix.k9.Account.accountPwd";
    private static final String EXTRA_PHONE_NO = "com.melletix.k9.Account.phoneNo";
    /**
     * AccountConstants.PAGE_MODE_REGIST selects the registration flow; any other value takes the
     * path through checkSmsCode to the password page.
     */
    private int mPageMode;
    private Button mNextButton;
    private EditTextLayout mVerifyCodeEditText;
    /**
     * This is the suffix text of the code input, used as the resend button; the countdown controls
     * whether it is enabled.
     */
    private TextView mVerifyCodeButton;
    /**
     * Built in onCreate from the name and password extras, and passed to every MessagingController
     * call here.
     */
    private Account account;
    private TextView mSubTitle;
    private String mAccountName;
    private String mPassword;
    private String mPhoneNo;
    /**
     * Set only by validateVerifyCode, so checkSmsCode sends the text that was read when onNext
     * validated it.
     */
    private String code;
    /**
     * A single 60 s timer is shared by every send and resend; startCounter restarts it and
     * stopCounter cancels it.
     */
    private TimeCount mTimeCounter;
    /**
     * Created lazily on the first usable risk response and reused for later ones.
     */
    private SliderCertificationDialog sliderCertificationDialog;
    private final MessagingController messagingController = DI.get(MessagingController.class);

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, so context does not have to be an Activity.
     */
    public static void actionInputVerifyCode(Context context, int pageMode, String accountName, String accountPwd, String
            phoneNo) {
        Intent i = new Intent(context, AccountRegistVerifyCode.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(EXTRA_PAGE_MODE, pageMode);
        i.putExtra(EXTRA_ACCOUNT_NAME, accountName);
        i.putExtra(EXTRA_ACCOUNT_PWD, accountPwd);
        i.putExtra(EXTRA_PHONE_NO, phoneNo);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        //设置状态栏的颜色
        window.setStatusBarColor(getResources().getColor(R.color.white));

        setLayout(R.layout.account_regist_verify_code);
        mVerifyCodeEditText = findViewById(R.id.verifyCodeEditText);
        mVerifyCodeButton = mVerifyCodeEditText.getSuffixTextView();
        mNextButton = findViewById(R.id.next);
        mNextButton.setOnClickListener(this);
        mNextButton.setEnabled(false);
        mSubTitle = findViewById(R.id.account_verify_code_subtitle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // If the mode extra is missing, the screen defaults to registration.
        mPageMode = getIntent().getIntExtra(EXTRA_PAGE_MODE, AccountConstants.PAGE_MODE_REGIST);
        mAccountName = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
        mPassword = getIntent().getStringExtra(EXTRA_ACCOUNT_PWD);
        mPhoneNo = getIntent().getStringExtra(EXTRA_PHONE_NO);
        // 60000 ms with 1000 ms ticks, so the label counts whole seconds down from about 60.
        mTimeCounter = new TimeCount(60000, 1000);
        // The account is needed before any send, and the first send happens in onPostCreate, which
        // runs after this method.
        account = AccountTool.getAccount(this, mAccountName, mPassword);

        //启动同盾初始化
        String blackBox = Probe.start();
        RiskManager.getInstance().putProbValue(blackBox);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Probe.stop();
        // The countdown keeps running while the screen is hidden and stops only when it goes away.
        mTimeCounter.cancel();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-checks the Next button on focus changes as well as on text edits.
        validateFields();
    }


    private void initializeActionBar() {
        View v = findViewById(R.id.titleBar);
        v.findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                AccountRegistVerifyCode.this.onBackPressed();
           }
        });
    }

    /**
     * In registration mode, sendSMSCode starts the countdown itself. In the other mode nothing is
     * sent here, but resend stays locked for the full countdown.
     */
    private void initializeViewByPageMode() {
        if (mPageMode == AccountConstants.PAGE_MODE_REGIST) {
            mSubTitle.setText(getString(R.string.input_password_tips, mAccountName));
            mNextButton.setText(R.string.regist_complete);
            findViewById(R.id.account_verify_code_help).setVisibility(View.GONE);
            sendSMSCode();
        } else {
            mNextButton.setText(R.string.next_step_action);
            mSubTitle.setText(getString(R.string.input_verify_code_tips, mPhoneNo));
            findViewById(R.id.account_verify_code_help).setVisibility(View.VISIBLE);
            startCounter();
        }
    }


    private void initializeViewListeners() {
        mVerifyCodeButton.setOnClickListener(this);
        mVerifyCodeEditText.addTextChangedListener(this);
        // Opens the soft keyboard on the code field.
        Utility.showSoftInputFromWindow(this, mVerifyCodeEditText.getEditTextView());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Mode setup runs before the listeners are attached, so in registration mode the first SMS
        // request starts before the resend button takes clicks.
        initializeViewByPageMode();
        initializeViewListeners();
        initializeActionBar();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // Not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Every edit re-runs validateFields, so the Next button follows the current length.
        validateFields();
    }

    /**
     * Accepts 4 to 6 characters, so "12345" passes. It also stores the text in code as a side
     * effect, and INVISIBLE keeps the error view's space in the layout.
     */
    private boolean validateVerifyCode() {
        boolean isValid = false;
        code = mVerifyCodeEditText.getEditText();
        if (code.length() > 0 && code.length() > 3 && code.length() < 7) {
            isValid = true;
        }

        if (!isValid) {
            mVerifyCodeEditText.setErrorText(getString(R.string.account_regist_verify_code_error));
            mVerifyCodeEditText.setErrorViewVisibility(View.VISIBLE);
        } else {
            mVerifyCodeEditText.setErrorViewVisibility(View.INVISIBLE);
        }

        return isValid;
    }

    /**
     * Ensures that all fields are filled properly.
     */
    private void validateFields() {
        // Requires exactly six characters, which is stricter than validateVerifyCode's 4 to 6.
        // Through this button, onNext is therefore only reached with a six-character code.
        boolean valid = mVerifyCodeEditText.getEditText().length() == 6;
        mNextButton.setEnabled(valid);
        mNextButton.setFocusable(valid);
        if (valid) {
            mNextButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            mNextButton.setTextColor(Color.parseColor("#6F7680"));
        }
    }


    /**
     * If validation fails, nothing is sent and the error text is shown instead.
     */
    private void onNext() {
        if (validateVerifyCode()) {
            if (mPageMode == AccountConstants.PAGE_MODE_REGIST) {
                //注册激活接口调用
                register(false);
            } else {
                //调用checkSmsCode接口,然后再跳转修改密码页面
                checkSmsCode();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            onNext();
        } else if (v == mVerifyCodeButton) {
            // A resend in registration mode repeats the SMS request; in the other mode it calls
            // sendMailCode(true).
            if (mPageMode == AccountConstants.PAGE_MODE_REGIST) {
                sendSMSCode();
            } else {
                sendMailCode(true);
            }
        }
    }


    /**
     * 获取验证码
     */
    private void startCounter() {
        // Disabled before the timer starts, so repeated taps cannot queue extra requests during
        // the countdown.
        mVerifyCodeButton.setEnabled(false);
        //开始倒计时
        mTimeCounter.start();
        mVerifyCodeButton.setTextColor(Color.parseColor("#BCBDC3"));
    }

    private void stopCounter() {
        // Cancelling first stops a pending onTick from replacing the retry label with a seconds
        // count.
        mTimeCounter.cancel();
        mVerifyCodeButton.setEnabled(true);
        mVerifyCodeButton.setText(getText(R.string.account_regist_verify_code_retry));
        mVerifyCodeButton.setTextColor(Color.parseColor("#5123E8"));//可以点击的样式
    }

    /**
     * 倒计时
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Re-disabled on every tick, so the button stays locked for the whole countdown.
            mVerifyCodeButton.setEnabled(false);
            // With 45300 ms left, 45300 / 1000 = 45, giving "重新获取45s".
            mVerifyCodeButton.setText("重新获取" + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Gives the same end state as stopCounter, after the full 60 s have passed.
            mVerifyCodeButton.setEnabled(true);
            mVerifyCodeButton.setText(getText(R.string.account_regist_verify_code_retry));
            mVerifyCodeButton.setTextColor(Color.parseColor("#5123E8"));//可以点击的样式
        }
    }

    /**
     * Starts the countdown before the result is known, then sends with purpose "email_reg" off the
     * main thread. A null result, an empty code or an error calls stopCounter, so resend is
     * available again right away.
     */
    public void sendSMSCode() {
        startCounter();
        Disposable subscribe = Observable.just(mPhoneNo)
                .map(s -> messagingController.sendSMSCode(account, mPhoneNo, "email_reg"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A result whose code is empty is reported as a network error, not as a server
                    // refusal.
                    if (result == null || TextUtils.isEmpty(result.code)) {
                        stopCounter();
                        Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                    } else if (result.isOk()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.code_send_success), Toast.LENGTH_SHORT).show();
                    } else {
                        stopCounter();
                        Toast.makeText(getApplicationContext(), getString(R.string.code_send_fail), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    stopCounter();
                    Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                });
        disposables.add(subscribe);
    }


    /**
     * Asks the server to send a code for mAccountName. Success needs isOk, a non-null var and
     * smsCodeSent all at once; anything else stops the countdown and shows the failure toast.
     */
    public void sendMailCode(boolean sms) {
        startCounter();
        Disposable subscribe = Observable.just(mPhoneNo)
                .map(s -> messagingController.sendMailCode(account, mAccountName, sms))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result == null || TextUtils.isEmpty(result.code)) {
                        stopCounter();
                        Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                    } else if (result.isOk() && result.var != null && result.var.smsCodeSent) {
                        // Shows the base subtitle followed by the returned mobile number.
                        mSubTitle.setText(getString(R.string.input_verify_code_tips, mPhoneNo) + result.var.mobile);
                        Toast.makeText(getApplicationContext(), getString(R.string.code_send_success), Toast.LENGTH_SHORT).show();
                    } else {
                        stopCounter();
                        Toast.makeText(getApplicationContext(), getString(R.string.code_send_fail), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    stopCounter();
                    Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                });
        disposables.add(subscribe);
    }

    /**
     * isSecondCalled is true only from the slider callback, which shows progress. The first call
     * from onNext shows none, but still calls hideProgress on every path.
     */
    public void register(boolean isSecondCalled) {
        if (isSecondCalled) {
            showProgress();
        }
        // The code is read on the main thread before the request, so the io work uses a fixed
        // value; this local shadows the code field.
        String code = mVerifyCodeEditText.getEditText();
        Disposable subscribe = Observable.just("")
                .map(s -> messagingController.register(account, mPhoneNo, mPassword, code, mAccountName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // It counts as a network error only when both code and httpResult are missing,
                    // so a risk result with an empty code still goes on.
                    if (result == null || (TextUtils.isEmpty(result.code) && result.httpResult == null)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                        hideProgress();
                        return;
                    }

                    // A risk result takes precedence over isOk. Review or Reject starts the slider
                    // challenge, and any other risk code just ends at hideProgress.
                    if (result.httpResult != null) {
                        //风控校验
                        HttpResult riskResult = result.httpResult;
                        if ("Review".equals(riskResult.code) || "Reject".equals(riskResult.code)) {
                            sendRiskInitParamRequest();
                        }
                    } else if (result.isOk()) {
                        // On success the account UUID and the entered code are handed on to the
                        // completion screen.
                        AccountRegistComplete.actionRegistComplete(this, mPageMode, mAccountName, mPassword, mPhoneNo, code, account.getUuid());
                    } else if (!TextUtils.isEmpty(result.message)) {
                        Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
                    }
                    hideProgress();

                }, throwable -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                    hideProgress();
                });
        disposables.add(subscribe);

    }

    /**
     * 请求风控初始参数
     */
    private void sendRiskInitParamRequest() {
        // subscribeOn puts the request on the io scheduler wherever it appears in the chain;
        // results come back on the main thread, and errors are logged and reported to the user.
        Disposable disposable = ApiClient.INSTANCE.getApiService().getInitParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> showSliderCertificationDialog(result),
                        throwable -> {
                            // The failure is logged under the tag "zh54" before the toast is
                            // shown.
                            LogUtil.e("zh54", "throwable=" + throwable);
                            Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                        });
        disposables.add(disposable);
    }


    /**
     * 展示风控弹窗
     */
    private void showSliderCertificationDialog(InitParamResult result) {
        // The cap ticket is stored in RiskManager before the dialog shows, and it is refreshed on
        // every call.
        if (result != null && result.getVar() != null) {
            RiskManager.getInstance().putTicket(result.getVar().getCapTicket());
            if (this.sliderCertificationDialog == null) {
                // The dialog keeps the var it was first built with; later calls reuse it and only
                // refresh the ticket above.
                this.sliderCertificationDialog = new SliderCertificationDialog(this, result.getVar());
            }
            // Both listeners are set again on each call, replacing the ones from earlier calls on
            // the reused dialog.
            sliderCertificationDialog.setOnHideListener(new SliderCertificationDialog.OnHideListener() {
                @Override
                public void onHideDialog(Dialog dialog) {
                    AccountRegistVerifyCode.this.sliderCertificationDialog.dismiss();
                }
            });
            // After the slider is passed, the dialog is marked as second-called and register runs
            // again with progress shown, then the dialog is dismissed.
            sliderCertificationDialog.setOnCapTicketCallback(s -> {
                sliderCertificationDialog.setSecondCalled(true);
                register(sliderCertificationDialog.getSecondCalled());
                sliderCertificationDialog.dismiss();

            });
            sliderCertificationDialog.show();
        } else {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 校验验证码
     */
    private void checkSmsCode() {
        // The request body sends type "email_change_pwd", the account name as email, and the code
        // stored by validateVerifyCode.
        Map<String, String> params = new HashMap<>();
        params.put("type", "email_change_pwd");
        params.put("email", mAccountName);
        params.put("smsCode", this.code);
        Disposable subscribe = ApiClient.INSTANCE.getApiService().checkSmsCode(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk()) {
                        //跳转密码设置页面
                        AccountRegistInputPassword.actionInputAccountPassword(AccountRegistVerifyCode.this, mPageMode, mAccountName, this.code);
                    } else {
                        // If the server gives no message, a fixed Chinese text is shown instead.
                        Toast.makeText(getApplicationContext(), TextUtils.isEmpty(result.message) ? "验证码错误" : result.message, Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                });
        disposables.add(subscribe);
    }


    private void synchronizeMailbox() {
        // Both calls go through MessagingController.getInstance, not the injected
        // messagingController field. The folder list is refreshed before the inbox is
        // synchronized.
        MessagingController.getInstance(getApplication()).refreshFolderListSynchronous(account);
        MessagingController.getInstance(getApplication()).synchronizeMailbox(account, account.getInboxFolder(), null);
    }


    /**
     * Creates special local folders like "Outbox".
     */
    private void createSpecialLocalFolders() throws MessagingException {

        // Outbox is always created; the other four folders are created only when the store URI
        // starts with "pop3" or "http".
        LocalStore localStore = DI.get(LocalStoreProvider.class).getInstance(account);

        localStore.createLocalFolder(Account.FolderType.OUTBOX.id, "Outbox");

        if (account.getStoreUri().startsWith("pop3") || account.getStoreUri().startsWith("http")) {
            String draftsFolder = Account.FolderType.DRAFTS.id;
            String sentFolder = Account.FolderType.SENTBOX.id;
            String trashFolder = Account.FolderType.TRASH.id;
            String inBoxFolder = Account.FolderType.INBOX.id;

            localStore.createLocalFolder(draftsFolder, getString(R.string.special_mailbox_name_drafts));
            localStore.createLocalFolder(sentFolder, getString(R.string.special_mailbox_name_sent));
            localStore.createLocalFolder(trashFolder, getString(R.string.special_mailbox_name_trash));
            localStore.createLocalFolder(inBoxFolder, getString(R.string.special_mailbox_name_inbox));

            // The account is then pointed at the local folder ids just created, with MANUAL
            // selection for drafts, sent and trash.
            account.setDraftsFolder(draftsFolder, Account.SpecialFolderSelection.MANUAL);
            account.setSentFolder(sentFolder, Account.SpecialFolderSelection.MANUAL);
            account.setTrashFolder(trashFolder, Account.SpecialFolderSelection.MANUAL);
            account.setInboxFolder(inBoxFolder);
        }
    }
}
