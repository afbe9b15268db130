/*
 * Asks for a phone number during registration, after the password step, and checks it with the
 * server before the SMS verification step. Mode, name and password arrive in the intent. The Next
 * button is enabled only while RegexUtil accepts the number, and a click validates again, stores
 * the number and calls MessagingController.checkMobile on an IO thread. On the main thread the
 * reply either forwards name, password and phone to AccountRegistVerifyCode or opens a dialog. The
 * dialog's buttons lead to the login screen, on to verification, or simply close it.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baselib.util.RegexUtil;
import com.example.baselib.widget.EditTextLayout;
import com.melletix.k9.Account;
import com.melletix.k9.DI;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.helper.Utility;
import com.melletix.k9.mail.store.http.CheckMobileResult;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.dialog.CustomSimpleDialog;
import com.melletix.k9.ui.dialog.CustomTripleDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AccountRegistInputPhoneNo extends K9Activity implements View.OnClickListener, TextWatcher {

    private int mPageMode;

    private TextView mInputTitle;

    private EditTextLayout mPhoneNoEditLayout;

    private Button mNextButton;

    private String mAccountName;

    /**
     * Password from the previous screen, never edited here. It is used for the account lookup and
     * forwarded to the verification screen.
     */
    private String password;

    /**
     * Set in onNext only after validatePhone passes. It is read by checkPhone on the IO thread and
     * by both forward paths to verification.
     */
    private String phone;

    private final MessagingController mMessagingController = DI.get(MessagingController.class);

    /**
     * Looked up with the name and password from the intent and passed to checkMobile.
     */
    private Account account;

    /**
     * start AccountRegistInputPhoneNo Activity
     */
    public static void actionInputPhoneNo(Context context,int pageMode,
                                          String accountName,String accountPwd) {
        // The only caller shown passes an Activity, and no NEW_TASK flag is added here.
        Intent intent = new Intent(context, AccountRegistInputPhoneNo.class);
        intent.putExtra("com.melletix.k9.Account.pageMode", pageMode);
        intent.putExtra("com.melletix.k9.Account.accountName", accountName);
        intent.putExtra("com.melletix.k9.Account.accountPwd", accountPwd);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setLayout(R.layout.account_regist_input_phoneno);

        mPhoneNoEditLayout = findViewById(R.id.phoneNoEditLayout);

        mInputTitle = findViewById(R.id.input_phone_title);

        mNextButton = findViewById(R.id.next);
        mNextButton.setOnClickListener(this);
        mNextButton.setEnabled(false);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Defaults to registration mode. This screen only passes the mode on to later screens.
        mPageMode = getIntent().getIntExtra("com.melletix.k9.Account.pageMode", AccountConstants.PAGE_MODE_REGIST);
        mAccountName = getIntent().getStringExtra("com.melletix.k9.Account.accountName");
        password = getIntent().getStringExtra("com.melletix.k9.Account.accountPwd");
        mInputTitle.setText("注册帐号：" + mAccountName);

        account=AccountTool.getAccount(this,mAccountName,password);

    }

    /**
     * Checks the button again each time the window gains or loses focus, for example when a dialog
     * closes or the user comes back to this screen, so its state follows the current text.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        validateFields();
    }

    private void initializeActionBar() {
        View view=findViewById(R.id.titleBar);
        ImageView imageView=view.findViewById(R.id.ivLeft);
        imageView.setOnClickListener((v)->{
            onBackPressed();
        });
    }

    /**
     * Opens the soft keyboard on the phone field as soon as the listener is attached.
     */
    private void initializeViewListeners() {
        mPhoneNoEditLayout.addTextChangedListener(this);
        Utility.showSoftInputFromWindow(this,mPhoneNoEditLayout.getEditTextView());
    }

    /**
     * Called after onCreate, so the views found there exist.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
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
     * Uses the same RegexUtil rule as validateFields, so a click on an enabled button normally
     * passes. On failure it shows the phone error text and the error underline; on success it
     * hides the error and restores the normal underline.
     */
    private boolean validatePhone(){
        String pn = mPhoneNoEditLayout.getEditText();
        boolean isPro = RegexUtil.isValidPhone(pn);
        if (!isPro){
            mPhoneNoEditLayout.setErrorText(getString(R.string.account_setup_basics_phone_error));
            mPhoneNoEditLayout.setErrorViewVisibility(View.VISIBLE);
            mPhoneNoEditLayout.showErrorLine();
        }else {
            mPhoneNoEditLayout.setErrorViewVisibility(View.INVISIBLE);
            mPhoneNoEditLayout.showNormalLine();
        }
        return isPro;
    }

    /**
     * Enables and colours the button from the regex result alone. It runs on every text change and
     * every window focus change.
     */
    private void validateFields() {
        String phoneNo = mPhoneNoEditLayout.getEditText();
        boolean enabled = RegexUtil.isValidPhone(phoneNo);
        mNextButton.setEnabled(enabled);
        mNextButton.setFocusable(enabled);
        if (enabled){
            mNextButton.setTextColor(Color.parseColor("#ffffff"));
        } else{
            mNextButton.setTextColor(Color.parseColor("#6F7680"));
        }
    }

    /**
     * The number is read after validation, so the stored phone is the text that passed the check.
     */
    private void onNext(){
        if (validatePhone()){
            phone=mPhoneNoEditLayout.getEditText();
            checkPhone();
        }
    }
    /**
     * just("") only starts the chain, so the blocking checkMobile call runs on the IO scheduler
     * and results come back on the main thread. Errors are only logged, so a failed request leaves
     * the screen unchanged and shows no message.
     */
    public void checkPhone(){
        Disposable disposable= Observable.just("").map(v->{
            return mMessagingController.checkMobile(account,phone);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onCheckResult,
                        e -> Log.w("AccountRegistInputPhoneNo", "checkMobile failed", e));
        disposables.add(disposable);
    }

    /**
     * isBindPhone is tested before isPerfectPhone, so a result with both flags shows the
     * bound-phone dialog. An OK result with neither flag goes straight to SMS verification with
     * name, password and phone.
     */
    private void onCheckResult(CheckMobileResult result){
        if (result!=null&&result.isOk()){
            if (result.isBindPhone()){
                showBindMailDialog();
            }else if (result.isPerfectPhone()){
                showBindPerfectDialog();
            }else {
                AccountRegistVerifyCode.actionInputVerifyCode(getApplicationContext(), mPageMode, mAccountName, password,phone);
            }
        }else {
            // When the check is not OK, a dialog appears only for a non-empty server message; an
            // empty message leaves the screen as it is.
            if (!TextUtils.isEmpty(result.message)){
                showErrorDialog(result.message);
            }
        }
    }

    /**
     * The positive button leads to the account setup screen for logging in, and the negative
     * button only closes the dialog.
     */
    private void showErrorDialog(String message){
        CustomSimpleDialog confirmDialog = new CustomSimpleDialog(this);
        confirmDialog
                .setTitle(getString(R.string.check_phone_tip))
                .setMessage(message)
                .setNegtive("取消")
                .setPositive("前往登录")
                .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // The dialog is dismissed before navigating, so it does not stay open over
                        // this activity.
                        confirmDialog.dismiss();
                        goToAccountSetupBasics();
                    }

                    @Override
                    public void onNegtiveClick() {
                        confirmDialog.dismiss();
                    }
                }).show();
    }

    private void goToAccountSetupBasics(){
        AccountSetupBasics.actionNewAccount(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            onNext();
        }
    }

    /**
     * Shown when isBindPhone is set. It offers only login or cancel, with no way to continue
     * registration.
     */
    private void showBindMailDialog(){
        CustomSimpleDialog confirmDialog = new CustomSimpleDialog(this);
        confirmDialog
                .setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.phone_has_bind))
                .setNegtive(getString(R.string.cancel_action))
                .setPositive(getString(R.string.action_login))
                .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        confirmDialog.dismiss();
                        AccountSetupBasics.actionNewAccount(AccountRegistInputPhoneNo.this);
                    }

                    @Override
                    public void onNegtiveClick() {
                        confirmDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Shown when isPerfectPhone is set. Button 1 continues registration exactly like the normal
     * path, button 2 goes to login, and button 3 only closes the dialog.
     */
    private void showBindPerfectDialog(){
        CustomTripleDialog dialog = new CustomTripleDialog(this);
        dialog
                .setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.phone_has_bind_perfect))
                .setButton1(getString(R.string.register_go))
                .setButton2(getString(R.string.action_login))
                .setButton3(getString(R.string.cancel_action))
                .setOnClickBottomListener(new CustomTripleDialog.OnClickBottomListener() {
                    @Override
                    public void onButton1Click() {
                        dialog.dismiss();
                        // The same forward as the normal path in onCheckResult, using the phone
                        // stored by onNext.
                        AccountRegistVerifyCode.actionInputVerifyCode(getApplicationContext(), mPageMode, mAccountName, password,phone);
                    }

                    @Override
                    public void onButton2Click() {
                        dialog.dismiss();
                        AccountSetupBasics.actionNewAccount(AccountRegistInputPhoneNo.this);
                    }

                    @Override
                    public void onButton3Click() {
                        dialog.dismiss();
                    }
                }).show();
    }

}
