/*
 * First page of registration and password reset: the user types the local part of an address, and
 * the configured domain is shown as a fixed suffix. The next button is enabled whenever the field
 * is non-empty. Pressing it joins text and suffix into email, builds an Account for it and
 * validates the address. In register mode a valid address is checked with the server before moving
 * to AccountRegistInputPassword; in reset mode a mail code is requested through
 * MessagingController, and the flow continues to AccountVerifyPhoneNo with the returned mobile
 * number.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baselib.GlobalConfig;
import com.example.baselib.store.UserInfoStore;
import com.example.baselib.widget.EditTextLayout;
import com.melletix.k9.Account;
import com.melletix.k9.DI;
import com.melletix.k9.EmailAddressValidator;
import com.melletix.k9.Preferences;
import com.melletix.k9.account.AccountCreator;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.autodiscovery.providersxml.ProvidersXmlDiscovery;
import com.melletix.k9.backend.BackendManager;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AccountRegistInputName extends K9Activity implements View.OnClickListener, TextWatcher {
    public static final String TAG = "AccountRegistInputName";
    private static final String EXTRA_ACCOUNT = "com.melletix.k9.AccountSetupBasics.account";

    private final BackendManager backendManager = DI.get(BackendManager.class);
    private final ProvidersXmlDiscovery providersXmlDiscovery = DI.get(ProvidersXmlDiscovery.class);

    private final AccountCreator accountCreator = DI.get(AccountCreator.class);

    private TextView mPageTitle;
    private EditTextLayout mAccountEditLayout;
    private Button mNextButton;
    private TextView mAccountTip;

    private int mPageMode;
    private EmailAddressValidator mEmailValidator = new EmailAddressValidator();
    /**
     * Built in onNext with an empty password and passed to sendMailCode; across recreation it is
     * looked up again by the UUID saved in the instance state.
     */
    private Account mAccount;
    /**
     * Full address built in onNext from the typed text and the suffix; validateEmailAddress,
     * checkName and sendMailCode all read it, so onNext must set it first.
     */
    private String email;

    private final MessagingController messagingController = DI.get(MessagingController.class);

    /**
     * Passes only the page mode; onCreate falls back to register mode when the extra is absent.
     */
    public static void actionInputAccountID(Context context, int mode) {
        Intent i = new Intent(context, AccountRegistInputName.class);
        i.putExtra("com.melletix.k9.Account.pageMode", mode);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setLayout(R.layout.account_regist_input_name);

        mPageTitle = findViewById(R.id.page_title);
        mAccountEditLayout = findViewById(R.id.accountEditText);
        mAccountEditLayout.setSuffixText(GlobalConfig.getEmailDomainName());
        mAccountTip = findViewById(R.id.account_tips);
        mNextButton = findViewById(R.id.next);
        mNextButton.setOnClickListener(this);
        // Starts disabled; validateFields enables it once the field has text.
        mNextButton.setEnabled(false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mPageMode = getIntent().getIntExtra("com.melletix.k9.Account.pageMode", AccountConstants.PAGE_MODE_REGIST);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        validateFields();
    }

    /**
     * The title bar's left icon acts as the back button.
     */
    private void initializeActionBar() {
        View titleBar = findViewById(R.id.titleBar);

        View leftBtn = titleBar.findViewById(R.id.ivLeft);
        leftBtn.setOnClickListener(v -> onBackPressed());
    }

    private void initializeViewListeners() {
        mAccountEditLayout.addTextChangedListener(this);
        mAccountEditLayout.setSuffixText(GlobalConfig.getEmailDomainName());
    }

    /**
     * Register mode shows a fixed length hint and a tip rendered from HTML with clickable links.
     * Reset mode shows a contact tip with the service phone from UserInfoStore, or a fallback
     * contact when none is stored.
     */
    private void initializeViewByPageMode() {
        if (mPageMode == AccountConstants.PAGE_MODE_REGIST) {
            mPageTitle.setText(R.string.welcome_regist);
            mAccountEditLayout.setHintText("6~20位，字母开头");
            mAccountTip.setText(Html.fromHtml(getString(R.string.regist_account_name_tips)));
            mAccountTip.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            mPageTitle.setText(R.string.reset_password);
            mAccountEditLayout.setHintText(getString(R.string.account_regist_password_email_hint));
            mAccountTip.setVisibility(View.VISIBLE);
            String tel = UserInfoStore.getServicePhone();
            if (TextUtils.isEmpty(tel)) {
                tel = "support@mail.example";
            }
            mAccountTip.setText("忘记帐号请联系示例邮箱客服 " + tel);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the currently edited account (if available)
        if (mAccount != null) {
            outState.putString(EXTRA_ACCOUNT, mAccount.getUuid());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the currently edited account
        if (savedInstanceState.containsKey(EXTRA_ACCOUNT)) {
            String accountUuid = savedInstanceState.getString(EXTRA_ACCOUNT);
            mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initializeViewByPageMode();
        initializeViewListeners();
        initializeActionBar();
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateFields();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * In register mode, 1 to 5 trimmed characters get the short-name error and return early; "abc"
     * takes this path. Otherwise the full address must be non-empty and pass both
     * EmailAddressValidator and isEmail, and the trimmed typed text must be 6 to 20 characters
     * long, so 25 characters gets the generic error. The length counts only the typed part, while
     * both checks run on the full address.
     */
    private boolean validateEmailAddress() {
        String text = mAccountEditLayout.getEditText().trim();
        int userNameEmpty = text.length();

        boolean valid = false;
        if (mPageMode == AccountConstants.PAGE_MODE_REGIST && userNameEmpty < 6 && userNameEmpty > 0) {
            mAccountEditLayout.setErrorText(getString(R.string.account_regist_short_email_error));
            mAccountEditLayout.setErrorViewVisibility(View.VISIBLE);
            mAccountEditLayout.showErrorLine();
            return false;
        }

        if (!(mAccountEditLayout.getEditText().length() > 0)) {
            valid = false;
        } else if (!mEmailValidator.isValidAddressOnly(email)) {
            valid = false;
        } else if (!isEmail(email)) {
            valid = false;
        } else if (!(userNameEmpty > 5 && userNameEmpty < 21)) {
            valid = false;
        } else {
            valid = true;
        }
        if (!valid) {
            setAccountErrorMessage(getString(R.string.account_setup_basics_email_error));
        } else {
            mAccountEditLayout.setErrorViewVisibility(View.INVISIBLE);
            mAccountEditLayout.showNormalLine();
        }
        return valid;
    }

    private void setAccountErrorMessage(String errorMessage) {
        mAccountEditLayout.setErrorText(errorMessage);
        mAccountEditLayout.setErrorViewVisibility(View.VISIBLE);
        mAccountEditLayout.showErrorLine();
    }

    /**
     * Runs on every text change and focus change. It enables and colors the next button according
     * to whether the field is non-empty. It also always hides the error view, so an error from the
     * previous attempt disappears as soon as the user edits.
     */
    private void validateFields() {
        boolean isValid = mAccountEditLayout.getEditText().length() > 0;
        mNextButton.setEnabled(isValid);
        mNextButton.setFocusable(isValid);
        if (isValid) {
            mNextButton.setTextColor(Color.parseColor("#ffffff"));
            mAccountEditLayout.showActiveLine();
        } else {
            mNextButton.setTextColor(Color.parseColor("#6F7680"));
            mAccountEditLayout.showNormalLine();
        }

        mAccountEditLayout.setErrorViewVisibility(View.INVISIBLE);
    }

    private Boolean isEmail(String account) {
        String pattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(pattern)) {
            return false;
        }
        return account.matches(pattern);
    }

    /**
     * mAccount is rebuilt on every press, before validation, so it is replaced even when the input
     * is then rejected.
     */
    private void onNext() {
        String inputAccount = mAccountEditLayout.getEditText();
        email = inputAccount.concat(mAccountEditLayout.getSuffixText());
        mAccount = AccountTool.getAccount(this, email, "");

        // In reset mode, a typed name of 4 or 5 characters such as "abcd" skips validation and
        // requests a code directly; shorter or longer input goes through validateEmailAddress
        // first.
        if (mPageMode == AccountConstants.PAGE_MODE_RESET && !TextUtils.isEmpty(inputAccount)
                && inputAccount.length() > 3 && inputAccount.length() < 6) {
            sendMailCode(false);
            return;
        }

        if (!validateEmailAddress()) {
            return;
        }

        if (mPageMode == AccountConstants.PAGE_MODE_REGIST) {
            checkName();
        } else {
            sendMailCode(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            onNext();
        }
    }

    /**
     * Asks the server whether email can be registered; only an ok result with var.isValid moves to
     * the password screen, passing an empty password. Otherwise the server's var.message is shown
     * under the field, with a fixed format message as fallback, and a transport error shows a
     * network toast.
     */
    public void checkName() {
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        disposables.add(ApiClient.INSTANCE.getApiService()
                .checkEmail(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk() && result.var != null && result.var.isValid) {
                        AccountRegistInputPassword.actionInputAccountPassword(getApplicationContext(), mPageMode, email, "");
                    } else if (result.var != null && result.var.message != null) {
                        setAccountErrorMessage(result.var.message);
                    } else {
                        setAccountErrorMessage("邮箱格式不规范");
                    }
                }, throwable -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Runs messagingController.sendMailCode on the IO scheduler by mapping over a single
     * placeholder item, then handles the result on the main thread. An ok result opens
     * AccountVerifyPhoneNo with the mobile number from the result. Otherwise the result message is
     * shown under the field, or a network toast when the message is empty. newCode is forwarded
     * unchanged, and both calls in this class pass false.
     */
    public void sendMailCode(boolean newCode) {
        Disposable disposable = Observable.just("")
                .map(v -> messagingController.sendMailCode(mAccount, email, newCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultData -> {
                    if (resultData.isOk()) {
                        AccountVerifyPhoneNo.AccountVerifyPhoneNo(getApplicationContext(), mPageMode, email, "", resultData.var.mobile);
                    } else if (!TextUtils.isEmpty(resultData.message)) {
                        setAccountErrorMessage(resultData.message);
                    } else {
                        Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                });
        disposables.add(disposable);
    }

}
