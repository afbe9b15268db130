/*
 * Collects and confirms a password, either for an account being registered or for a password
 * reset, depending on the page mode in the starting intent. The Next button is enabled only while
 * the first field holds 6 to 20 characters. A click then runs the full check of both fields, which
 * also stores the typed password in a field. In mode 0 the name and password are handed on to the
 * phone-number screen. In any other mode the password goes to MessagingController.changePwd on an
 * IO thread with the SMS code from the intent, and the reply, handled on the main thread, either
 * opens the completion screen or shows a toast.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.baselib.util.RegexUtil;
import com.example.baselib.widget.EditTextLayout;
import com.melletix.k9.Account;
import com.melletix.k9.DI;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.mail.store.http.ChangePwdResult;
import com.melletix.k9.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AccountRegistInputPassword extends K9Activity implements View.OnClickListener, TextWatcher {

    /**
     * 0 selects the registration flow and any other value selects the password reset flow, as used
     * in initializeViewByPageMode and onNext.
     */
    private int mPageMode;

    private TextView mInputTitle;
    private EditTextLayout mPasswordEditText;
    private EditTextLayout mPasswordConfirmEditText;
    private Button mNextButton;

    private String mAccountName;

    /**
     * Set from the first field each time validatePassword runs. onNext, changePassword and
     * onChangeResult read it afterwards, so it holds the value from the last check.
     */
    private String password;

    /**
     * SMS code from the starting intent, passed unchanged to changePwd.
     */
    private String code;

    private final MessagingController mMessagingController = DI.get(MessagingController.class);

    /**
     * Looked up by account name with an empty password in onCreate. changePwd receives it, and its
     * UUID goes to the completion screen.
     */
    private Account account;

    /**
     * start AccountRegistInputPassword Activity
     *
     * @param accountName account
     */
    public static void actionInputAccountPassword(Context context, int pageMode, String accountName, String smscode) {
        Intent intent = new Intent(context, AccountRegistInputPassword.class);;
        // NEW_TASK lets callers start this screen from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.melletix.k9.Account.pageMode", pageMode);
        intent.putExtra("com.melletix.k9.Account.accountName", accountName);
        intent.putExtra("com.melletix.k9.Account.smscode", smscode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setLayout(R.layout.account_regist_input_password);

        mPasswordEditText = findViewById(R.id.passwordEditText);
        mPasswordConfirmEditText = findViewById(R.id.passwordConfirmEditText);

        mInputTitle = findViewById(R.id.input_passowrd_title);
        mNextButton = findViewById(R.id.next);
        mNextButton.setOnClickListener(this);
        mNextButton.setEnabled(false);

        //隐藏密码输入框的【小眼睛】
        mPasswordEditText.setEyeVisibility(View.GONE);
        mPasswordConfirmEditText.setEyeVisibility(View.GONE);


        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Falls back to the registration mode when the extra is absent; the two string extras are
        // null when absent.
        mPageMode = getIntent().getIntExtra("com.melletix.k9.Account.pageMode", AccountConstants.PAGE_MODE_REGIST);
        mAccountName = getIntent().getStringExtra("com.melletix.k9.Account.accountName");
        code=getIntent().getStringExtra("com.melletix.k9.Account.smscode");
        // The title uses the registration prefix in both page modes.
        mInputTitle.setText("注册帐号：" + mAccountName);

        account=AccountTool.getAccount(this,mAccountName,"");

        // Runs once before the text listener is attached, so the button's colour matches its
        // disabled state from the start.
        validateFields();

    }
    private void initializeActionBar() {
        View view=findViewById(R.id.titleBar);
        ImageView imageView=view.findViewById(R.id.ivLeft);
        imageView.setOnClickListener((View v)->{
            onBackPressed();
        });
    }

    private void initializeViewByPageMode() {
        if (0 == mPageMode) {
            mNextButton.setText(R.string.next_step_action);
            findViewById(R.id.input_new_password_tips).setVisibility(View.GONE);
        } else {
            mNextButton.setText(R.string.reset_new_password);
            findViewById(R.id.input_new_password_tips).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first password field is watched, so typing in the confirmation field does not
     * change the button state. The confirmation is checked only on click.
     */
    private void initializeViewListeners() {
        mPasswordEditText.addTextChangedListener(this);
    }

    /**
     * Runs after onCreate has finished, so every view found there exists when the mode-dependent
     * labels, the text listener and the back arrow are set up.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initializeViewByPageMode();
        initializeViewListeners();
        initializeActionBar();
    }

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

    /**
     * Checks the two fields in order and stops at the first failure, so the confirmation field is
     * not checked, and keeps its old look, while the first field is invalid. A valid field gets
     * its active underline if it has focus and its normal one otherwise. Returns true only when
     * both fields pass the rule and are equal. If both pass the rule but differ, the error is
     * shown on the confirmation field.
     */
    private boolean validatePassword(){
        // The stored password is updated even when validation then fails.
        password=mPasswordEditText.getEditText();
        boolean isPassword = isPasswordValid(password);
        if (!isPassword) {
            mPasswordEditText.setErrorText(getString(R.string.account_setup_basics_password_error));
            mPasswordEditText.setErrorViewVisibility(View.VISIBLE);
            mPasswordEditText.showErrorLine();
            return false;
        } else {
            mPasswordEditText.setErrorViewVisibility(View.INVISIBLE);
            if (mPasswordEditText.getEditTextView().isFocused()){
                mPasswordEditText.showActiveLine();
            }else {
                mPasswordEditText.showNormalLine();
            }
        }

        String confirmPsw = mPasswordConfirmEditText.getEditText();
        isPassword = isPasswordValid(confirmPsw);
        if (!isPassword) {
            mPasswordConfirmEditText.setErrorText(getString(R.string.account_setup_basics_password_error));
            mPasswordConfirmEditText.setErrorViewVisibility(View.VISIBLE);
            mPasswordConfirmEditText.showErrorLine();
            return false;
        } else {
            mPasswordConfirmEditText.setErrorViewVisibility(View.INVISIBLE);
            if (mPasswordConfirmEditText.getEditTextView().isFocused()){
                mPasswordConfirmEditText.showActiveLine();
            }else {
                mPasswordConfirmEditText.showNormalLine();
            }
        }

        //判断两次输入的密码是否一致
        if (!password.equals(confirmPsw)) {
            mPasswordConfirmEditText.setErrorText("两次输入的密码不一致");
            mPasswordConfirmEditText.setErrorViewVisibility(View.VISIBLE);
            mPasswordConfirmEditText.showErrorLine();
            return false;
        }

        return true;
    }

    /**
     * Only a length gate on the first field, 6 to 20 characters inclusive: 5 characters disables
     * the button, 6 and 20 enable it, 21 disables it. The rule check and the comparison with the
     * confirmation happen later, in validatePassword.
     */
    private void validateFields() {
        String name = mPasswordEditText.getEditText();
        boolean enabled = name.length()>=6 && name.length()<=20;
        mNextButton.setEnabled(enabled);
        mNextButton.setFocusable(enabled);
        if (enabled){
            mNextButton.setTextColor(Color.parseColor("#ffffff"));
        } else{
            mNextButton.setTextColor(Color.parseColor("#6F7680"));
        }
    }

    /**
     * A failed check does nothing beyond the field errors validatePassword has already shown.
     */
    private void onNext(){
        if (validatePassword()){
            if (0==mPageMode){
                // Registration continues with the name and the password just validated; no server
                // call is made here.
                AccountRegistInputPhoneNo.actionInputPhoneNo(this, mPageMode, mAccountName,password);
            } else{
                changePassword();
            }
        }
    }

    public boolean isPasswordValid(String password) {
        return RegexUtil.isValidPassword(password);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            onNext();
        }
    }

    public void changePassword(){
        // just("") only supplies one item, so the blocking changePwd call runs inside map on the
        // IO scheduler and its result arrives on the main thread, where toasts and navigation are
        // allowed. Any error is mapped to onChangeResult(null).
        Disposable disposable= Observable.just("").map(v->{
            return mMessagingController.changePwd(account,mAccountName,password,code);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onChangeResult, e -> onChangeResult(null));
        disposables.add(disposable);

    }

    /**
     * A null result, which includes any error thrown by changePwd, or a result with an empty code
     * counts as a network failure. Otherwise isOk decides between the completion screen and a
     * toast with the server's message.
     */
    private void onChangeResult(ChangePwdResult result){
        if (result!=null&&!TextUtils.isEmpty(result.code)){
            if (result.isOk()){
                // The completion screen gets empty strings for the two values between the password
                // and the UUID, plus the UUID of the account looked up in onCreate.
                AccountRegistComplete.actionRegistComplete(getApplicationContext(),mPageMode,mAccountName,password,"","",account.getUuid());
            }else {
                Toast.makeText(getApplicationContext(),result.message,Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(getApplicationContext(),getString(R.string.common_network_error),Toast.LENGTH_SHORT).show();
        }
    }

}
