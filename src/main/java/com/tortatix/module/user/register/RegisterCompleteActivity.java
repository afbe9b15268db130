/*
 * Shows the last step of registration, where the user either enters the new mailbox directly or
 * also binds a phone-number mailbox, depending on the can_bind_mobile extra. initData reads the
 * email, phone, password and SMS code from the launching Intent and looks up the stored Account by
 * email. initView then picks which buttons to show, tints them by the email's domain and
 * highlights the derived phone-mail address. Both exits mark that account online and not
 * pre-login, make it the default, set the online flag in WMKV and route to the mail main screen in
 * a cleared task. The bind exit does this only after the server accepts the binding.
 */
package com.tortatix.module.user.register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.ActivityStack;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.MetaInfoResult;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.TitleBar;
import com.tortatix.module.user.R;
import com.tortatix.module.user.login.presenter.SplashPresenter;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public class RegisterCompleteActivity extends BaseActivity {
    private RegisterPresenter registerPresenter;
    private SplashPresenter splashPresenter;
    private String mSmsCode;
    private String mEmail;
    private String mPhone;
    private String mPassword;
    /**
     * Found by email in initData; onNext and the bind success handler change and persist this
     * object, so both rely on that lookup having found an account.
     */
    private Account mAccount;

    private Button btnCreatePhoneMail;
    private LinearLayout llPhoneMailContainer;
    private TitleBar titleBar;
    private TextView tvPageSubTitle;
    private TextView tvPhoneMail;
    private TextView btnNext;
    /**
     * Chooses between the two button layouts in initView; it is true when the Intent carries no
     * such extra.
     */
    private boolean mCanBindMobile;
    private Button mJoinEmail;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_register_complete;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // titleBar is assigned in initView, so this needs initView to have run before the first
        // resume.
        titleBar.setRootBackColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both presenters get the activity's composite subscription, so their requests are
        // registered with it.
        registerPresenter = new RegisterPresenter(mCompositeSubscription);
        splashPresenter = new SplashPresenter(mCompositeSubscription);
        mEmail = getIntent().getStringExtra("email");
        mPhone = getIntent().getStringExtra("phone");
        mPassword = getIntent().getStringExtra("password");
        mSmsCode = getIntent().getStringExtra("smsCode");
        mCanBindMobile = getIntent().getBooleanExtra("can_bind_mobile", true);
        // The account is matched by the same email the earlier registration steps passed in.
        mAccount = AccountStore.getAccountByEmail(mEmail);
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.titleBar);
        tvPageSubTitle = findViewById(R.id.regist_complete_subtitle);
        tvPhoneMail = findViewById(R.id.create_phone_box_tips);
        btnCreatePhoneMail = findViewById(R.id.create_phone_account);
        llPhoneMailContainer = findViewById(R.id.ll_phone_mail_container);
        btnNext = findViewById(R.id.next);
        mJoinEmail = findViewById(R.id.join_email);
        // With binding, the create button, the phone-mail row and the Next link show and the join
        // button is gone. Without it, only the join button shows, and INVISIBLE keeps the row's
        // space so the layout does not shift.
        if (mCanBindMobile) {
            btnCreatePhoneMail.setVisibility(View.VISIBLE);
            llPhoneMailContainer.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            mJoinEmail.setVisibility(View.GONE);
        } else {
            btnCreatePhoneMail.setVisibility(View.GONE);
            llPhoneMailContainer.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.GONE);
            mJoinEmail.setVisibility(View.VISIBLE);
        }
        // The subtitle is formatted with the email, even when it is null.
        tvPageSubTitle.setText(getString(R.string.input_password_tips, mEmail));
        updateNextButtonBackgroundAndTextColor(mEmail);
        // The phone-mail address is the phone number followed by whatever getPostfixFromEmail
        // returns for the registered email; the same string is then highlighted inside the
        // sentence.
        String phoneMailAccount = mPhone + StringUtil.getPostfixFromEmail(mEmail);
        SpannableStringBuilder sp = makeSpannableString(getString(R.string.create_account_with_phone, phoneMailAccount), phoneMailAccount);
        tvPhoneMail.setText(sp);
        initListener();
    }


    /**
     * Parameter map sent with every analytics event here; nothing in this class adds entries to
     * it.
     */
    Map<String, String> map = new HashMap<>();

    private void initListener() {
        // The Next link and the join button log the same event and both finish through onNext;
        // only the create button logs a different event and calls the server to bind.
        btnNext.setOnClickListener((View v) -> {
            DfgaPlatform.getInstance().uploadEvent("reg_success_no_click", map, 1);
            onNext();
        });
        btnCreatePhoneMail.setOnClickListener((View v) -> {
            DfgaPlatform.getInstance().uploadEvent("reg_success_double_click", map, 1);
            bindMobile();
        });
        mJoinEmail.setOnClickListener((View v) -> {
            DfgaPlatform.getInstance().uploadEvent("reg_success_no_click", map, 1);
            onNext();
        });
    }

    /**
     * Lowercasing makes the domain test case-insensitive, and endsWith also matches subdomains of
     * the three suffixes. A null email becomes empty, and any domain outside the three keeps the
     * layout's default colours. The colours change only when getDomainFromEmail returns a
     * non-empty domain.
     */
    private void updateNextButtonBackgroundAndTextColor(String email) {
        if (email == null) {
            email = "";
        }
        email = email.toLowerCase();
        String domain = StringUtil.getDomainFromEmail(email);

        if (!TextUtils.isEmpty(domain)) {
            if (domain.endsWith("88.com")) {
                btnCreatePhoneMail.setBackgroundResource(R.drawable.btn_next_88_bg);
                btnCreatePhoneMail.setTextColor(Color.parseColor("#ffffff"));
                btnNext.setTextColor(Color.parseColor("#5124e8"));
                mJoinEmail.setBackgroundResource(R.drawable.btn_next_88_bg);
                mJoinEmail.setTextColor(Color.parseColor("#ffffff"));
            } else if (domain.endsWith("111.com")) {
                btnCreatePhoneMail.setBackgroundResource(R.drawable.btn_next_111_bg);
                btnCreatePhoneMail.setTextColor(Color.parseColor("#111112"));
                btnNext.setTextColor(Color.parseColor("#f7d748"));
                mJoinEmail.setBackgroundResource(R.drawable.btn_next_111_bg);
                mJoinEmail.setTextColor(Color.parseColor("#111112"));
            } else if (domain.endsWith("email.cn")) {
                btnCreatePhoneMail.setBackgroundResource(R.drawable.btn_next_email_cn_bg);
                btnCreatePhoneMail.setTextColor(Color.parseColor("#ffffff"));
                btnNext.setTextColor(Color.parseColor("#1e9c6c"));
                mJoinEmail.setBackgroundResource(R.drawable.btn_next_email_cn_bg);
                mJoinEmail.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    /**
     * Colours the text before sub, sub itself and the text after it with three spans. For example,
     * target "Create ab@c" and sub "ab@c" give start 7 and end 11, so the spans are [0,7), [7,11)
     * and an empty [11,11). An empty or null sub returns the target uncoloured, and an empty or
     * null target returns an empty builder.
     */
    private SpannableStringBuilder makeSpannableString(String target, String sub) {
        SpannableStringBuilder sp;
        ForegroundColorSpan foregroundColorSpan0;
        ForegroundColorSpan foregroundColorSpan1;
        ForegroundColorSpan foregroundColorSpan2;
        if (target != null && !"".equals(target)) {
            if (sub != null && !"".equals(sub)) {
                foregroundColorSpan0 = new ForegroundColorSpan(Color.parseColor("#454951"));
                foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#001F21"));
                foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#454951"));
                // The span offsets assume sub occurs inside target, which holds because the caller
                // builds target from sub.
                int start = target.indexOf(sub);
                int end = start + sub.length();
                sp = new SpannableStringBuilder(target);
                // With INCLUSIVE_INCLUSIVE, text inserted at a span's edges takes on that span's
                // colour.
                sp.setSpan(foregroundColorSpan0, 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sp.setSpan(foregroundColorSpan1, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                sp.setSpan(foregroundColorSpan2, end, target.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return sp;
            } else {
                sp = new SpannableStringBuilder(target);
                return sp;
            }
        } else {
            sp = new SpannableStringBuilder("");
            return sp;
        }
    }

    // Going back from this page is disabled.
    @Override
    public void onBackPressed() {

    }

    /**
     * Binds against the configured API domain with retry enabled.
     */
    private void bindMobile() {
        onBindMobile(mAccount, EnvConfig.getAPIDomain(), true);
    }

    /**
     * Sends the phone number, password and SMS code from the Intent along with the account. On
     * failure it shows the server's message, or a fixed text when none is given. On success the
     * route is the same as onNext.
     */
    private void onBindMobile(final Account account, final String apiDomain, final boolean retry) {
        registerPresenter.bindMobile(account, apiDomain, retry, mPhone, mPassword, mSmsCode, new OnNetResultListener<BaseResult>() {
            @Override
            public void onFailure(CustomException e) {
                hideLoading();

                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    showToast(e.msg);
                } else {
                    showToast("绑定手机号邮箱失败");
                }
            }

            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // A null result is treated like a failed binding.
                if (result == null) {
                    showToast("绑定手机号邮箱失败");
                    return;
                }

                // The account is updated and made the default only when the server accepts the
                // binding; otherwise its message is shown and the user stays on this page.
                if (result.isOk()) {
                    mAccount.setOnline(true);
                    mAccount.setPreLogin(false);
                    AccountStore.setDefaultAccount(mAccount);
                    WMKV.setBoolean("key_user_online", true);
                    // NEW_TASK together with CLEAR_TASK drops the existing back stack, so the
                    // registration screens cannot be returned to from the main screen.
                    ARouter.getInstance().build("/mail/mainActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .navigation(mContext);
                    // Navigation is started first; the stack and this activity are finished only
                    // after that.
                    ActivityStack.finishActivity();
                    finish();
                    // Runs last, once the new default account has been stored.
                    ChangeSkinManager.getInstance().changeAccountAndSkin();
                } else {
                    showToast(result.message);
                }
            }
        });
    }

    /**
     * Performs the same steps in the same order as the bind success branch, but without any server
     * call.
     */
    private void onNext() {
        mAccount.setOnline(true);
        mAccount.setPreLogin(false);
        AccountStore.setDefaultAccount(mAccount);
        WMKV.setBoolean("key_user_online", true);
        ARouter.getInstance().build("/mail/mainActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation(mContext);
        ActivityStack.finishActivity();
        finish();
        ChangeSkinManager.getInstance().changeAccountAndSkin();
    }

    /**
     * Fetches meta info for the account and binds against the domain it returns instead of
     * EnvConfig's API domain. The loading indicator stays up on success because onBindMobile's
     * callbacks hide it.
     */
    private void getMetaInfo() {
        showLoading();
        splashPresenter.getMetaInfo(mAccount, new OnNetResultListener<MetaInfoResult>() {
            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    if (!TextUtils.isEmpty(e.msg)) {
                        showToast(e.msg);
                    }
                } else {
                    showToast("开通手机号邮箱失败");
                }
            }

            @Override
            public void onSuccess(MetaInfoResult result) {
                // If the meta result, its var or its domain is missing, no binding is attempted
                // and a toast reports the empty domain.
                if (result != null && result.var != null && !TextUtils.isEmpty(result.var.domain)) {
                    onBindMobile(mAccount, result.var.domain, true);
                } else {
                    hideLoading();
                    showToast("域名为空");
                }
            }
        });
    }
}
