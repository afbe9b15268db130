/*
 * Screen where the user enters a six-character encryption password and chooses whether to save it.
 * The caller may pass a current password and save flag in the extras "msg_encrypt_password" and
 * "msg_save_encrypt_password", and the screen returns the same two extras with RESULT_OK.
 * Confirming from the toolbar's right button validates the input. The 清除 (clear) back title
 * appears only when a password was passed in, and it returns an empty password. Cancel finishes
 * without a result.
 */
package com.tortatix.module.mail.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.widget.CustomToolbar;
import com.tortatix.lib.base.widget.SwitchButton;
import com.tortatix.module.mail.R;

/**
 * 加密界面
 */
public class MessageEncryptActivity extends BaseActivity {

    // 密码长度限制
    private static final int PASSWORD_LENGTH = 6;

    /**
     * 是否保存密码，默认保存
     */
    private boolean isSavePassword = true;

    private CustomToolbar toolbar;

    private EditText inputText;

    private TextView inputErrorMsg;

    private Button cancelBtn;

    private SwitchButton saveSwitch;

    /**
     * encrypt password
     */
    private String encryptPassword;

    /**
     * Starts the screen with no extras, so it opens with saving on and no password. The result
     * set on exit is delivered to the caller's onActivityResult under requestCode.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MessageEncryptActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mail_compose_encrypt;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saving defaults to true when the extra is absent, as it is when the screen is opened
        // through launch().
        isSavePassword = getIntent().getBooleanExtra("msg_save_encrypt_password", true);
        encryptPassword = getIntent().getStringExtra("msg_encrypt_password");
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.custom_toolbar);
        inputText = findViewById(R.id.et_input_value);
        inputErrorMsg = findViewById(R.id.input_error);
        cancelBtn = findViewById(R.id.btnCancel);
        saveSwitch = findViewById(R.id.save_passwod_switch);

        // The switch is set to match the flag before its listener is attached below.
        saveSwitch.toggleSwitch(isSavePassword);

        if (!TextUtils.isEmpty(encryptPassword)) {
            inputText.setText(encryptPassword);
            toolbar.setBackTitle("清除");
            // Clearing returns RESULT_OK with an empty password string and keeps the current save
            // choice, so the caller can tell clearing apart from cancelling.
            toolbar.setBackTitleOnClickListener(view -> {
                inputText.setText("");
                Intent result = new Intent();
                result.putExtra("msg_encrypt_password", "");
                result.putExtra("msg_save_encrypt_password", isSavePassword);
                setResult(Activity.RESULT_OK, result);
                finish();
            });
        } else {
            toolbar.setShowBackTitle(false);
        }

        // 弹出软键盘
        inputText.requestFocus();
        showKeyBoard(this, inputText);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        toolbar.setRightBtnOnClickListener(view -> {
            String name = inputText.getText().toString().trim();
            // The input is trimmed first, so outer spaces do not count. It must then be exactly
            // six characters with no inner space: "12 456" fails because it contains a space, and
            // "123456" passes. A failure shows the error text and leaves the screen open.
            if (TextUtils.isEmpty(name) || name.trim().length() != PASSWORD_LENGTH || name.contains(" ")) {
                inputErrorMsg.setVisibility(View.VISIBLE);
            } else {
                Intent intent = new Intent();
                intent.putExtra("msg_encrypt_password", name);
                intent.putExtra("msg_save_encrypt_password", isSavePassword);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        saveSwitch.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchButton view) {
                // The flag is inverted rather than set from the new direction, so it stays in step
                // with the switch only because initView first matched the switch to the flag.
                isSavePassword = !isSavePassword;
                saveSwitch.toggleSwitch(true);
            }

            @Override
            public void toggleToOff(SwitchButton view) {
                isSavePassword = !isSavePassword;
                saveSwitch.toggleSwitch(false);
            }
        });

        // No setResult is called here, so the caller gets RESULT_CANCELED with no data.
        cancelBtn.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skin colours are reapplied on each resume, so a theme change made while this screen was
        // in the background shows when it returns.
        ChangeSkinManager.getInstance().setStatusColors(this);
        int blackColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor();
        int mainColor = ChangeSkinManager.getInstance().getCurrentSkinThemeOtherColor();
        toolbar.setBackTitleColor(blackColor);
        toolbar.setRightBtnTextColor(mainColor);
        toolbar.setTitleColor(blackColor);
        int titleBarBackgroundColor = ChangeSkinManager.getInstance().getCurrentTitleBarBackgroundColor();
        toolbar.setRootDrawable(titleBarBackgroundColor);
        int mainHexColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainHexColor();
        saveSwitch.setColor(mainHexColor, mainHexColor);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path goes through finish(), so the two animation resources replace the
        // default exit transition in all cases.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom);
    }
}
