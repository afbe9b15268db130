/*
 * Final screen of registration or password reset: it reads the mode, account name, password, phone
 * number and SMS code from the launching intent, resolves or builds the matching Account, and
 * shows a register-success or reset-success layout. In register mode the user can enter the
 * mailbox directly, or first fetch a domain from the server and bind the phone number before doing
 * so; in reset mode the user is sent back to login. Entering the mailbox deletes the other stored
 * accounts, derives incoming and outgoing server settings from the address, saves the account,
 * rebuilds its local special folders on a background thread and then opens MainActivity.
 */
package com.melletix.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbedex.android.shell.FMAgent;
import cn.zenbedex.android.shell.inter.FMCallback;

import com.example.baselib.GlobalConfig;
import com.example.baselib.sp.SharedPreferencesUtils;
import com.melletix.k9.Account;
import com.melletix.k9.Core;
import com.melletix.k9.DI;
import com.melletix.k9.Preferences;
import com.melletix.k9.account.AccountCreator;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.activity.MainActivity;
import com.melletix.k9.autodiscovery.ConnectionSettings;
import com.melletix.k9.autodiscovery.providersxml.ProvidersXmlDiscovery;
import com.melletix.k9.backend.BackendManager;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.helper.RiskManager;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mailstore.LocalFolder;
import com.melletix.k9.mailstore.LocalStore;
import com.melletix.k9.mailstore.LocalStoreProvider;
import com.melletix.k9.ui.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountRegistComplete extends K9Activity implements View.OnClickListener {
    private static final String EXTRA_ACCOUNT = "account";

    private final AccountCreator accountCreator = DI.get(AccountCreator.class);
    private final ProvidersXmlDiscovery providersXmlDiscovery = DI.get(ProvidersXmlDiscovery.class);
    private final BackendManager backendManager = DI.get(BackendManager.class);
    private final MessagingController messagingController = DI.get(MessagingController.class);

    /**
     * Expected to be PAGE_MODE_REGIST or PAGE_MODE_RESET; every mode check here tests only for
     * PAGE_MODE_REGIST, so any other value is handled like reset.
     */
    private int mPageMode;

    private TextView mPageTitle;
    private TextView mPageSubTitle;
    private TextView mDoubleName;
    private TextView mPhoneAccountName;
    private TextView mDoubleNameTips;
    private TextView mNextButton;
    private String mAccountName;
    private String mPassword;
    private String mPhoneNum;

    /**
     * After onCreate this holds the UUID of either the stored account passed in or the account
     * built from name and password; clearOtherAccounts keeps only the account with this UUID.
     */
    private String mAccountId;

    private Button mCreatePhoneAccountBtn;
    private Button mGotoLoginBtn;
    /**
     * Starts as the account resolved in onCreate; goMessageList may replace it with the default
     * account or a new one before saving and launching.
     */
    private Account account;
    /**
     * Filled by getMeta from the server reply and passed on to bindMobile.
     */
    private String domain;
    private String mSmsCode;

    /**
     * The extra keys here must match the ones read in onCreate. FLAG_ACTIVITY_NEW_TASK lets
     * callers pass a non-Activity context. The account ID may name no stored account, in which
     * case onCreate builds one.
     */
    public static void actionRegistComplete(Context context, int mode, String accountName, String password,
                                            String phoneNum, String smscode, String accountID) {

        Intent i = new Intent(context, AccountRegistComplete.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.melletix.k9.Account.pageMode", mode);
        i.putExtra("com.melletix.k9.Account.accountName", accountName);
        i.putExtra("com.melletix.k9.Account.accountPwd", password);
        i.putExtra("com.melletix.k9.Account.phoneNo", phoneNum);
        i.putExtra("com.melletix.k9.Account.smscode", smscode);
        i.putExtra(EXTRA_ACCOUNT, accountID);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        setLayout(R.layout.account_regist_complete);

        mPageTitle = findViewById(R.id.page_title);
        mPageSubTitle = findViewById(R.id.regist_complete_subtitle);
        mDoubleName = findViewById(R.id.double_name);
        mPhoneAccountName = findViewById(R.id.create_phone_box_tips);
        mDoubleNameTips = findViewById(R.id.double_name_tips);
        mCreatePhoneAccountBtn = findViewById(R.id.create_phone_account);
        mCreatePhoneAccountBtn.setOnClickListener(this);
        mGotoLoginBtn = findViewById(R.id.goto_login);
        mGotoLoginBtn.setOnClickListener(this);
        mNextButton = findViewById(R.id.next);
        mNextButton.setOnClickListener(this);

        mPageMode = getIntent().getIntExtra("com.melletix.k9.Account.pageMode", AccountConstants.PAGE_MODE_REGIST);
        mAccountName = getIntent().getStringExtra("com.melletix.k9.Account.accountName");
        mPassword = getIntent().getStringExtra("com.melletix.k9.Account.accountPwd");
        mPhoneNum = getIntent().getStringExtra("com.melletix.k9.Account.phoneNo");
        mSmsCode = getIntent().getStringExtra("com.melletix.k9.Account.smscode");
        mAccountId = getIntent().getStringExtra(EXTRA_ACCOUNT);

        // Prefer the stored account with the passed UUID; if the lookup yields null, build one
        // from name and password through AccountTool and adopt its UUID so that clearOtherAccounts
        // keeps it.
        account = Preferences.getPreferences(this).getAccount(mAccountId);
        if (account == null) {
            account = AccountTool.getAccount(this, mAccountName, mPassword);
            mAccountId = account.getUuid();
        }

        // Starts FMAgent with a profile URL; each black-box string delivered to the callback is
        // stored in the RiskManager singleton.
        FMAgent.initWithCallback(this, "https://risk-fp.example:8088/android3/profile.json", new FMCallback() {
            @Override
            public void onEvent(String blackBox) {
                RiskManager.getInstance().putBlackBoxValue(blackBox);
            }
        });
    }

    /**
     * Deletes every stored account whose UUID differs from mAccountId, so the account being
     * entered ends up as the only one; when mAccountId is empty, nothing is deleted.
     */
    private void clearOtherAccounts() {
        List<Account> accounts = Preferences.getPreferences(this).getAccounts();
        if (accounts != null) {
            for (Account account : accounts) {
                if (!TextUtils.isEmpty(mAccountId)) {
                    if (!account.getUuid().equals(mAccountId)) {
                        Preferences.getPreferences(this).deleteAccount(account);
                    }
                }
            }
        }
    }

    /**
     * Register mode shows the phone-account widgets and the next button and hides the login
     * button; any other mode does the reverse and uses the reset title and subtitle.
     */
    private void initializeViewByPageMode() {
        if (mPageMode == AccountConstants.PAGE_MODE_REGIST) {
            mPageTitle.setText(R.string.regist_success);
            mPageSubTitle.setText(getString(R.string.input_password_tips, mAccountName));
            mDoubleName.setVisibility(View.VISIBLE);
            mPhoneAccountName.setVisibility(View.VISIBLE);
            // The phone number is colored separately inside the formatted sentence by
            // makeSpannableString.
            SpannableStringBuilder spannableStringBuilder = makeSpannableString(getString(R.string.create_account_with_phone, mPhoneNum), mPhoneNum);
            mPhoneAccountName.setText(spannableStringBuilder);
            mDoubleNameTips.setVisibility(View.VISIBLE);
            mCreatePhoneAccountBtn.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
            mGotoLoginBtn.setVisibility(View.GONE);
        } else {
            mPageTitle.setText(R.string.reset_password_success);
            mPageSubTitle.setText(R.string.login_by_new_password);
            mDoubleName.setVisibility(View.GONE);
            mPhoneAccountName.setVisibility(View.GONE);
            mDoubleNameTips.setVisibility(View.GONE);
            mCreatePhoneAccountBtn.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
            mGotoLoginBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits all into three color spans around the first occurrence of content: before it, content
     * itself, and after it. Example: all "Bind 123 now" with content "123" gives pos 5 and end 8,
     * so the spans are [0,5), [5,8) and [8,12). A null or empty all yields an empty builder, and a
     * null or empty content yields all with no color; content is expected to occur in all.
     */
    private SpannableStringBuilder makeSpannableString(String all, String content) {
        if (all == null || "".equals(all)) {
            return new SpannableStringBuilder("");
        }
        if (content == null || "".equals(content)) {
            return new SpannableStringBuilder(all);
        }
        ForegroundColorSpan grayColor = new ForegroundColorSpan(Color.parseColor("#454951"));
        ForegroundColorSpan accountName = new ForegroundColorSpan(Color.parseColor("#001F21"));
        ForegroundColorSpan domainName = new ForegroundColorSpan(Color.parseColor("#454951"));
        int pos = all.indexOf(content);
        int start = pos;
        int end = pos + content.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(all);
        spannableStringBuilder.setSpan(grayColor, 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(accountName, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(domainName, end, all.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initializeViewByPageMode();
        initializeActionBar();
    }

    private void initializeActionBar() {

    }

    /**
     * Register mode enters the mailbox directly; otherwise AccountRegistVerifyCode opens with the
     * same mode, name, password and phone number.
     */
    private void onNext() {
        if (mPageMode == AccountConstants.PAGE_MODE_REGIST) {
            goMessageList();
        } else {
            AccountRegistVerifyCode.actionInputVerifyCode(this, mPageMode, mAccountName, mPassword, mPhoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            onNext();
        } else if (id == R.id.goto_login) {
            AccountSetupBasics.actionNewAccount(this);
        } else if (id == R.id.create_phone_account) {
            getMeta();
        }
    }

    /**
     * Posts the domain, phone number, password and SMS code to the bindMobile endpoint, with the
     * request on the IO scheduler and the result handled on the main thread. The progress
     * indicator stays up until either callback hides it. An ok result enters the mailbox; a failed
     * result shows the server message only when it is non-empty, and a transport error shows the
     * generic network error.
     */
    public void bindMobile(String domain, boolean inRegister) {
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put("domain", domain);
        map.put("inRegister", inRegister);
        map.put("mobile", mPhoneNum);
        map.put("password", mPassword);
        map.put("smsCode", mSmsCode);
        disposables.add(ApiClient.INSTANCE.getApiService()
                .bindMobile(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    hideProgress();
                    if (result.isOk()) {
                        goMessageList();
                    } else {
                        if (!TextUtils.isEmpty(result.message)) {
                            Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, throwable -> {
                    hideProgress();
                    Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Requests registration metadata with regInfo set to true; only an ok result carrying var
     * stores its domain and chains into bindMobile with inRegister true. No progress indicator is
     * shown for this request.
     */
    public void getMeta() {
        Map<String, Object> map = new HashMap<>();
        map.put("regInfo", true);
        disposables.add(ApiClient.INSTANCE.getApiService()
                .getMeta(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isOk()) {
                        if (result.var != null) {
                            domain = result.var.domain;
                            bindMobile(domain, true);
                        }
                    }
                }, throwable -> {

                }));
    }

    /**
     * clearOtherAccounts runs first, while mAccountId still names the account from onCreate. A
     * name without an @ sign gets the configured domain appended: "user01" becomes "user01"
     * followed by GlobalConfig.getEmailDomainName().
     */
    public void goMessageList() {
        clearOtherAccounts();
        String email;
        if (mAccountName.contains("@")) {
            email = mAccountName;
        } else {
            email = mAccountName.concat(GlobalConfig.getEmailDomainName());
        }

        // When discovery finds settings, the default account is reused if it already has this
        // address; otherwise a new one with a picked chip color is created. Name, address, store
        // and transport URIs built with the password, and the delete policy for the incoming type,
        // are then filled in. When discovery returns null, the account from onCreate is saved
        // unchanged.
        ConnectionSettings settings = providersXmlDiscovery.discover(email);
        if (settings != null) {
            Account defaultAccount = Preferences.getPreferences(this).getDefaultAccount();
            if (defaultAccount != null && email.equals(defaultAccount.getEmail())) {
                account = defaultAccount;
            } else {
                account = Preferences.getPreferences(this).newAccount();
                account.setChipColor(accountCreator.pickColor());
            }
            account.setName(mAccountName);
            account.setEmail(email);

            ServerSettings incomingSettings = settings.getIncoming().newPassword(mPassword);
            String storeUri = backendManager.createStoreUri(incomingSettings);
            account.setStoreUri(storeUri);

            ServerSettings outgoingSettings = settings.getOutgoing().newPassword(mPassword);
            String transportUri = backendManager.createTransportUri(outgoingSettings);
            account.setTransportUri(transportUri);
            account.setDeletePolicy(accountCreator.getDefaultDeletePolicy(incomingSettings.type));
        }
        Preferences.getPreferences(getApplicationContext()).saveAccount(account);
        // Runs on the IO scheduler. The server check and folder setup share one try: a failure in
        // the check skips folder setup, and either failure is only printed, so the folder-list
        // refresh still runs. An exception from the refresh reaches the error callback and shows
        // the network toast. On completion, services are enabled, the online flag is stored,
        // MainActivity opens and this screen finishes.
        disposables.add(Completable.fromAction(() -> {
            try {
                messagingController.checkIncomingServerSettings(account);
                createSpecialLocalFolders();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MessagingController.getInstance(this).refreshFolderListSynchronous(account);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Core.setServicesEnabled(this);
                    SharedPreferencesUtils.getInstance().put("sp_user_online", true);
                    MainActivity.lunch(this, account);
                    finish();
                }, throwable -> {
                    Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Rebuilds the local store for account: clears it, deletes any existing drafts, sent, trash
     * and inbox folders, then recreates those four with localized names plus an Outbox. The first
     * three are recorded as manually selected special folders and the fourth as the inbox. A
     * MessagingException from the store propagates to goMessageList, which catches it.
     */
    private void createSpecialLocalFolders() throws MessagingException {

        AccountSetupBasics.CheckDirection direction = AccountSetupBasics.CheckDirection.INCOMING;
        if (direction != AccountSetupBasics.CheckDirection.INCOMING) {
            return;
        }
        LocalStore localStore = DI.get(LocalStoreProvider.class).getInstance(account);

        localStore.clear();

        String draftsFolder = Account.FolderType.DRAFTS.id;
        String sentFolder = Account.FolderType.SENTBOX.id;
        String trashFolder = Account.FolderType.TRASH.id;
        String inboxFolder = Account.FolderType.INBOX.id;

        LocalFolder localFolder = localStore.getFolder(draftsFolder);
        if (localFolder.exists()) {
            localFolder.delete();
        }
        localFolder = localStore.getFolder(sentFolder);
        if (localFolder.exists()) {
            localFolder.delete();
        }
        localFolder = localStore.getFolder(trashFolder);
        if (localFolder.exists()) {
            localFolder.delete();
        }
        localFolder = localStore.getFolder(inboxFolder);
        if (localFolder.exists()) {
            localFolder.delete();
        }

        localStore.createLocalFolder(draftsFolder, getString(R.string.special_mailbox_name_drafts));
        localStore.createLocalFolder(sentFolder, getString(R.string.special_mailbox_name_sent));
        localStore.createLocalFolder(trashFolder, getString(R.string.special_mailbox_name_trash));
        localStore.createLocalFolder(inboxFolder, getString(R.string.special_mailbox_name_inbox));
        localStore.createLocalFolder(Account.FolderType.OUTBOX.id, "Outbox");
        account.setDraftsFolder(draftsFolder, Account.SpecialFolderSelection.MANUAL);
        account.setSentFolder(sentFolder, Account.SpecialFolderSelection.MANUAL);
        account.setTrashFolder(trashFolder, Account.SpecialFolderSelection.MANUAL);
        account.setInboxFolder(inboxFolder);
    }
}
