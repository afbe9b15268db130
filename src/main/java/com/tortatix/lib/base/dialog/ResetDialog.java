package com.tortatix.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.databinding.BaseDialogResetBinding;

/**
 * A notice with a title, a message and one button that closes it.
 */
public class ResetDialog extends Dialog {

    private final BaseDialogResetBinding binding;
    private String title;
    private String message;
    private String positive;

    public ResetDialog(Context context) {
        super(context, R.style.CustomDialog);
        binding = BaseDialogResetBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setCanceledOnTouchOutside(false);
        binding.positive.setOnClickListener(v -> dismiss());
    }

    public ResetDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ResetDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ResetDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    /**
     * Applies the texts set before; an empty title hides the title, an empty button text keeps
     * the layout's.
     */
    @Override
    public void show() {
        super.show();
        binding.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        binding.title.setText(title);
        binding.message.setText(message);
        if (!TextUtils.isEmpty(positive)) {
            binding.positive.setText(positive);
        }
    }
}
