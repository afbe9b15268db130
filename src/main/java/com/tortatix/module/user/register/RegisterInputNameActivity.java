/*
 * Collects the mailbox name for a new account through a PopMailPanel, whose callbacks drive the
 * rest of the screen. Name edits and domain picks refresh a tip built from GlobalConfig's mobile
 * meta, the ivTipPaoPao image, a preview of the full address and the underline style. On Next the
 * composed address is regex-checked. Any stored account for it is then either rejected (online and
 * fully logged in) or quit, and a pre-login account is created for a server check. A valid result
 * routes to password entry with the email; otherwise the message is shown and the underline
 * switches to error.
 */
package com.tortatix.module.user.register;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.GlobalConfig;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.CheckEmailResult;
import com.tortatix.lib.base.model.user.MobileMetaResult;
import com.tortatix.lib.base.safe.RiskManager;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.RegexUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.TitleBar;
import com.tortatix.lib.base.widget.popemail.PopMailPanel;
import com.tortatix.module.user.R;
import com.tortatix.module.user.presenter.UserCommonPresenter;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建邮箱页面。
 */
public class RegisterInputNameActivity extends BaseActivity implements TextWatcher {
    private UserCommonPresenter userCommonPresenter;
    private TitleBar titleBar;
    private PopMailPanel popMailPanel;
    /**
     * Holds the formatted tip for the selected domain. It starts hidden and is shown only when the
     * meta entry for that domain has havingBeauty set.
     */
    private TextView tvTips;
    private TextView tvTipLabel;
    private TextView tvTipEmailValue;
    private ImageView ivTipPaoPao;

    @Override
    protected int getLayoutId() {
        return R.layout.user_activity_input_name_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        titleBar.setRootBackColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        userCommonPresenter = new UserCommonPresenter(mCompositeSubscription);
        // RiskManager is initialised with this activity during initData, before any checkEmail
        // request can be made.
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
        titleBar = findViewById(R.id.titleBar);
        tvTips = findViewById(R.id.account_tips);
        popMailPanel = findViewById(R.id.popMailPanel);
        tvTipLabel = findViewById(R.id.tv_tip_label);
        tvTipEmailValue = findViewById(R.id.tv_tip_email_value);
        ivTipPaoPao = findViewById(R.id.iv_pao_pao_tips);
        titleBar.setLeftOnClickListener((View v) -> {
            finish();
        });
        // The tip is hidden first, so it shows only if updateGoodNumberTips finds a matching meta
        // entry.
        tvTips.setVisibility(View.GONE);
        updateGoodNumberTips();

        // ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The underline, image and preview are first set from whatever values the panel already
        // holds, before any listener fires.
        validateFields();
        updatePaoPao(popMailPanel.getPrefix());
        initListener();
        SpannableString s = new SpannableString("可不填");
        popMailPanel.setHintString(s);
    }


    private Map<String, String> map = new HashMap<>();

    private void initListener() {
        // A name change refreshes both the tips and the underline, while a domain pick refreshes
        // only the tips, because the name itself is unchanged.
        popMailPanel.setOnNextBtnClickListener((View v) -> {
            DfgaPlatform.getInstance().uploadEvent("reg_mail_next_click", map, 1);
            onNext();
        });
        popMailPanel.setOnEmailNameChangedListener((String userName, String domain) -> {
            updatePaoPaoWithEmailCn(userName, domain);
            validateFields();
        });
        popMailPanel.setOnDomainItemClickListener((String domain) -> {
            updatePaoPao(popMailPanel.getPrefix());
        });
    }

    private void updateGoodNumberTips() {
        MobileMetaResult.MobileMeta mobileMeta = GlobalConfig.getMobileMeta();
        String currentDomain = popMailPanel.getCurrentDomain();
        if (null != mobileMeta) {
            if ("88.com".equals(currentDomain)) {
                if (mobileMeta.w88com != null && mobileMeta.w88com.havingBeauty) {
                    tvTips.setVisibility(View.VISIBLE);
                    String goodNumberDomain = "www." + GlobalConfig.getMobileMeta().w88com.domain;
                    tvTips.setText(Html.fromHtml(String.format(getString(R.string.regist_account_name_tips), goodNumberDomain)));
                } else {
                    tvTips.setVisibility(View.GONE);
                }
            } else if ("111.com".equals(currentDomain)) {
                if (mobileMeta.w111com != null && mobileMeta.w111com.havingBeauty) {
                    tvTips.setVisibility(View.VISIBLE);
                    String goodNumberDomain = "www." + GlobalConfig.getMobileMeta().w111com.domain;
                    tvTips.setText(Html.fromHtml(String.format(getString(R.string.regist_account_name_tips), goodNumberDomain)));
                } else {
                    tvTips.setVisibility(View.GONE);
                }
            } else if ("email.cn".equals(currentDomain)) {
                if (mobileMeta.wEmailcn != null && mobileMeta.wEmailcn.havingBeauty) {
                    tvTips.setVisibility(View.VISIBLE);
                    String goodNumberDomain = "www." + GlobalConfig.getMobileMeta().wEmailcn.domain;
                    tvTips.setText(Html.fromHtml(String.format(getString(R.string.regist_account_name_tips), goodNumberDomain)));
                } else {
                    tvTips.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * The two flags are independent: the first controls the image, and the second controls the
     * label and preview together.
     */
    private void showPaoOrTips(boolean shouldShowPaoPao, boolean shouldShowTips) {
        if (shouldShowPaoPao) {
            ivTipPaoPao.setVisibility(View.VISIBLE);
        } else {
            ivTipPaoPao.setVisibility(View.GONE);
        }
        if (shouldShowTips) {
            tvTipLabel.setVisibility(View.VISIBLE);
            tvTipEmailValue.setVisibility(View.VISIBLE);
        } else {
            tvTipLabel.setVisibility(View.GONE);
            tvTipEmailValue.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the domain from the panel rather than from the callback argument. For the third fixed
     * domain, an empty name shows only the image and a non-empty name shows only the preview. For
     * any other domain, an empty name hides both.
     */
    private void updatePaoPaoWithEmailCn(String username, String domain) {
        updateGoodNumberTips();
        String currentDomain = popMailPanel.getCurrentDomain();
        if ("email.cn".equals(currentDomain)) {
            if (TextUtils.isEmpty(username)) {
                showPaoOrTips(true, false);
            } else {
                showPaoOrTips(false, true);
                updateTips();
            }
        } else {
            if (TextUtils.isEmpty(username)) {
                showPaoOrTips(false, false);
            } else {
                showPaoOrTips(false, true);
                updateTips();
            }
        }
    }

    /**
     * Uses the same rules as updatePaoPaoWithEmailCn, keyed on the panel's prefix instead of the
     * typed name.
     */
    private void updatePaoPao(String prefix) {
        updateGoodNumberTips();
        String currentDomain = popMailPanel.getCurrentDomain();
        if ("email.cn".equals(currentDomain)) {
            if (TextUtils.isEmpty(prefix)) {
                showPaoOrTips(true, false);
            } else {
                showPaoOrTips(false, true);
                updateTips();
            }
        } else {
            if (TextUtils.isEmpty(prefix)) {
                showPaoOrTips(false, false);
            } else {
                showPaoOrTips(false, true);
                updateTips();
            }
        }
    }

    /**
     * The preview background is picked per domain, and any other domain keeps the previous
     * background. The text shows the full account name only while a user name is entered, and is
     * cleared otherwise.
     */
    private void updateTips() {
        String currentDomain = popMailPanel.getCurrentDomain();
        if ("88.com".equals(currentDomain)) {
            tvTipEmailValue.setBackgroundResource(R.drawable.register_tip_label_bg_88);
        } else if ("111.com".equals(currentDomain)) {
            tvTipEmailValue.setBackgroundResource(R.drawable.register_tip_label_bg_111);
        } else if ("email.cn".equals(currentDomain)) {
            tvTipEmailValue.setBackgroundResource(R.drawable.register_tip_label_bg_email_cn);
        }
        String currentUserName = popMailPanel.getCurrentUserName();
        if (!TextUtils.isEmpty(currentUserName)) {
            tvTipEmailValue.setText(popMailPanel.getCurrentAccountName());
        } else {
            tvTipEmailValue.setText("");
        }
    }

    /**
     * Stops at the first failing check, so the server is queried only for a well-formed address
     * that is not already fully logged in.
     */
    private void onNext() {
        String email = popMailPanel.getCurrentAccountName();
        StringUtil.getPrefixFromEmail(email);

        if (!RegexUtil.isEmail(email)) {
            showToast(getString(R.string.account_setup_basics_email_error));
            return;
        }

        if (isAccountAlreadyLogin(email)) {
            return;
        }

        checkEmail(email);
    }

    /**
     * Returns true only for a stored account that is online and not pre-login. Any other stored
     * account for the address is quit so it can be created again, and an address with no stored
     * account returns false.
     */
    private boolean isAccountAlreadyLogin(String userName) {
        Account account = AccountStore.getAccountByEmail(userName);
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

    private void checkEmail(final String email) {
        // The pre-login account is created before the request and passed to the presenter for it.
        Account account = AccountStore.createPreLoginAccount(email);
        showLoading();
        userCommonPresenter.checkEmail(account, email, new OnNetResultListener<CheckEmailResult>() {
            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                // Messages are tried in order: the exception's msg, then its tempResult message,
                // then a fixed fallback.
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    showToast(e.msg);
                } else if (e != null && e.tempResult != null && !TextUtils.isEmpty(e.tempResult.message)) {
                    showToast(e.tempResult.message);
                } else {
                    showToast("未知错误");
                }
            }

            @Override
            public void onSuccess(CheckEmailResult result) {
                hideLoading();
                // All three must hold: an OK status, a non-null var, and isValid set to true.
                if (result.isOk() && result.var != null && result.var.isValid) {
                    // Only the email is carried forward to the password step.
                    ARouter.getInstance().build("/user/registerInputPasswordActivity")
                            .withString("email", email)
                            .navigation();
                } else {
                    // The server's own message is used when present, and a fixed format message
                    // otherwise.
                    if (result.var != null && result.var.message != null) {
                        setAccountErrorMessage(result.var.message);
                    } else {
                        setAccountErrorMessage("邮箱格式不规范");

                    }
                }
            }
        });
    }

    /**
     * Shows the message and also marks the name field's underline as an error.
     */
    private void setAccountErrorMessage(String message) {

        showToast(message);
        popMailPanel.showErrorLine();
    }

    /**
     * The underline is active while a name is entered and normal when it is empty;
     * getCurrentUserName must not return null here.
     */
    private void validateFields() {
        String user = popMailPanel.getCurrentUserName();
        boolean hasUserName = user.length() > 0;
        if (hasUserName) {
            popMailPanel.showActiveLine();
        } else {
            popMailPanel.showNormalLine();
        }

    }

    /**
     * Only afterTextChanged reacts to edits; the other two TextWatcher callbacks are intentionally
     * empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Refreshes the preview before the underline, using the panel's current values rather than the
     * Editable.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateTips();
        validateFields();
    }
}
