/*
 * Screen that asks the user to type a phone number, turns the next button on only when the trimmed
 * entry is exactly 11 characters long, and then posts the account name and that number to the
 * password-reset endpoint. The static starter puts page mode, account name, password and a phone
 * number into the intent, and onCreate reads them back. onPostCreate then sets the subtitle and
 * hooks up the text watcher and back arrow. Every edit and window-focus change reruns
 * validateFields, and a successful reply forwards all values plus the typed number to the
 * verification-code screen.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baselib.widget.EditTextLayout;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.helper.Utility;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.ui.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AccountVerifyPhoneNo extends K9Activity implements View.OnClickListener, TextWatcher {
    private EditTextLayout mPhoneNoEditText;
    private Button mNextButton;
    private TextView mSubTitle;
    private int mPageMode;
    private String mAccountName;
    private String mPassword;
    private String mPhoneNo;

    /**
     * Static starter named like the class. The extra keys written here must match the ones read in
     * onCreate. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen.
     */
    public static void AccountVerifyPhoneNo(Context context, int pageMode, String accountName, String accountPwd,
                                       String phoneNo) {
        Intent intent = new Intent(context, AccountVerifyPhoneNo.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.melletix.k9.Account.pageMode", pageMode);
        intent.putExtra("com.melletix.k9.Account.accountName", accountName);
        intent.putExtra("com.melletix.k9.Account.accountPwd", accountPwd);
        intent.putExtra("com.melletix.k9.Account.phoneNo", phoneNo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setLayout(R.layout.account_verify_phone_no);
        mPhoneNoEditText = findViewById(R.id.phoneNoEditText);
        mNextButton = findViewById(R.id.next);
        mNextButton.setOnClickListener(this);
        // Starts disabled; validateFields enables it once the entry has the right length.
        mNextButton.setEnabled(false);
        mSubTitle = findViewById(R.id.account_verify_code_subtitle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Falls back to registration mode when the caller put no page-mode extra.
        mPageMode = getIntent().getIntExtra("com.melletix.k9.Account.pageMode", AccountConstants.PAGE_MODE_REGIST);
        mAccountName = getIntent().getStringExtra("com.melletix.k9.Account.accountName");
        mPassword = getIntent().getStringExtra("com.melletix.k9.Account.accountPwd");
        mPhoneNo = getIntent().getStringExtra("com.melletix.k9.Account.phoneNo");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-checks the field when focus changes, so the button state follows the current text
        // even if no edit event fired.
        validateFields();
    }

    private void initializeActionBar() {
        View titleBar = findViewById(R.id.titleBar);
        View ivLeft = titleBar.findViewById(R.id.ivLeft);
        ivLeft.setOnClickListener(v -> onBackPressed());
    }

    private void initializeViewByPageMode() {
        mNextButton.setText(R.string.next_step_action);
        // The subtitle shows the number passed in the intent, not the one being typed.
        mSubTitle.setText(getString(R.string.input_verify_phone_tips, mPhoneNo));
    }

    private void initializeViewListeners() {
        mPhoneNoEditText.addTextChangedListener(this);
        // Opens the keyboard on the field right away.
        Utility.showSoftInputFromWindow(this, mPhoneNoEditText.getEditTextView());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateFields();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the views and intent values fetched there are already set when
        // these helpers use them.
        initializeViewByPageMode();
        initializeViewListeners();
        initializeActionBar();
    }

    private boolean validateFields() {
        // Only the length is checked, after surrounding spaces are trimmed. An entry of 11
        // characters with spaces around it passes, while 10 or 12 characters fail. Any character
        // counts, not only digits.
        boolean enabled = (mPhoneNoEditText.getEditText().trim().length() == 11);
        mNextButton.setEnabled(enabled);
        // Focusability follows the enabled state, and the text colour switches between white and
        // grey to show it.
        mNextButton.setFocusable(enabled);
        if(enabled){
            mNextButton.setTextColor(Color.parseColor("#ffffff"));
        }else{
            mNextButton.setTextColor(Color.parseColor("#6F7680"));
        }
        return enabled;
    }

    private void onNext() {
        checkPhoneNo();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            onNext();
        }
    }

    private void checkPhoneNo() {
        // Checked again at click time, so a click cannot send a request with a number of the wrong
        // length.
        if (!validateFields()) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Kept as a final local so the success callback forwards exactly the number that was sent.
        final String phoneNo = mPhoneNoEditText.getEditText().trim();
        params.put("email", mAccountName);
        params.put("mobile", phoneNo);
        // The request runs on an IO thread and its result is delivered on the main thread, where
        // toasts and starting an activity have to happen.
        disposables.add(ApiClient.INSTANCE.getApiService().resetPass(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(it -> {
                    if (it.isOk()) {
                        AccountRegistVerifyCode.actionInputVerifyCode(AccountVerifyPhoneNo.this, mPageMode, mAccountName, mPassword, phoneNo);
                    } else {
                        // A rejected reply shows the server's message, or a built-in fallback text
                        // when that message is null or empty.
                        Toast.makeText(getApplicationContext(), TextUtils.isEmpty(it.message) ? "手机号码错误" : it.message, Toast.LENGTH_SHORT).show();
                    }
                },
                err -> Toast.makeText(getApplicationContext(), getString(R.string.common_network_error), Toast.LENGTH_SHORT).show()));
    }
}
