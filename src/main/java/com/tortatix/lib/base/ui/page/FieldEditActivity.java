/*
 * Lets the user edit a single text value, configured by a `FieldEditConfig` from the intent, and
 * returns the trimmed text as the "input_value" extra with RESULT_OK. `initView` applies the
 * config's title, hint, input type and line and length limits, and shows a clear button while the
 * field has text. The toolbar's right button validates the value as a phone or email when the
 * config asks for it, or as an email when the field's input type is an email variation, before
 * finishing. `onResume` re-colours the toolbar from the current skin each time the page is shown.
 */
package com.tortatix.lib.base.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.common.FieldEditConfig;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.RegexUtil;
import com.tortatix.lib.base.widget.CustomToolbar;

public class FieldEditActivity extends BaseActivity {

    private CustomToolbar toolbar;
    private EditText inputText;
    private ImageView clearButton;
    private FieldEditConfig config;

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_field_edit;
    }

    @Override
    protected void onResume() {
        // Uses `toolbar`, so it relies on `initView` having already assigned it.
        super.onResume();
        ChangeSkinManager.getInstance().setStatusColors(this);
        int textBlackColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor();
        int otherThemeColor = ChangeSkinManager.getInstance().getCurrentSkinThemeOtherColor();
        toolbar.setTitleColor(textBlackColor); //标题文字颜色
        toolbar.setBackTitleColor(textBlackColor); // 返回键箭头颜色
        toolbar.setRightBtnTextColor(otherThemeColor); //右边按钮颜色
        int itemBgColor = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor();
        toolbar.setRootDrawable(itemBgColor);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // `initView` reads this config's fields directly, so the caller must supply "page_config".
        config = (FieldEditConfig) getIntent().getSerializableExtra("page_config");
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.custom_toolbar);
        toolbar.setTitleText(config.pageTitle);


        inputText = findViewById(R.id.et_input_value);
        inputText.setHint(config.inputTips);
        inputText.setInputType(config.inputType);
        inputText.setMaxLines(config.inputMaxLine);
        // Multi-line editing needs single-line mode switched off explicitly, in addition to the
        // max-lines setting.
        if (config.inputMaxLine > 1) {
            inputText.setSingleLine(false);
        }
        inputText.setMaxEms(config.inputMaxLength);
        // The length filter is what actually caps the number of characters the user can type or
        // paste.
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.inputMaxLength)});
        inputText.setText(config.inputText);
        inputText.requestFocus();
        showKeyBoard(this, inputText);

        clearButton = findViewById(R.id.btn_clear);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is hidden whenever the text becomes empty, including after it
                // is cleared.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            inputText.getText().clear();
        });
        toolbar.setRightBtnOnClickListener(v -> {

            String value = inputText.getText().toString().trim();
            // `modifyWhat` selects a format check; any other value, or none, skips these two
            // checks.
            if (config != null && "phone".equals(config.modifyWhat)) {
                // 修改绑定手机
                if (!RegexUtil.isValidPhone(value)) {
                    showToast(getString(R.string.account_setup_basics_phone_error));
                    return;
                }
            } else if (config != null && "email".equals(config.modifyWhat)) {
                // 修改邮箱
                if (!RegexUtil.isEmail(value)) {
                    showToast(getString(R.string.account_setup_basics_email_error));
                    return;
                }
            }
            int inputType = inputText.getInputType();
            // The class and variation are masked out separately. For example, TYPE_CLASS_TEXT |
            // TYPE_TEXT_VARIATION_EMAIL_ADDRESS gives class TYPE_CLASS_TEXT and variation
            // EMAIL_ADDRESS, so email validation runs even when `modifyWhat` is not "email".
            int inputClass = inputType & InputType.TYPE_MASK_CLASS;
            if ((inputClass == InputType.TYPE_CLASS_TEXT || inputClass == InputType.TYPE_NULL)
                    && (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                if (!RegexUtil.isEmail(value)) {
                    Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent intent = new Intent();
            // The caller receives the trimmed text, not the raw input.
            intent.putExtra("input_value", value);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every `finish` call, including the back-arrow path, so each exit uses the
        // same top-to-bottom slide.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom);
    }
}
