/*
 * Shows a plain loading dialog with an optional text label, using the base_loading_dialog_style
 * theme unless another is passed. The label shows only when setLabel receives non-empty text, and
 * showLabel can force it on or off.
 */
package com.tortatix.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tortatix.lib.base.R;

public class LoadingDialog extends Dialog {
    private TextView tvLabel;

    public LoadingDialog(Context context) {
        this(context, R.style.base_loading_dialog_style);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // Clearing the dim flag keeps the screen behind undimmed while loading shows.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.base_dialog_loading, null);
        tvLabel = contentView.findViewById(R.id.tv_label);
        setContentView(contentView);
    }

    public void showLabel(boolean show) {
        tvLabel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLabel(String label) {
        if (tvLabel != null) {
            tvLabel.setText(label);

            // setLabel(null) or setLabel("") hides the label, while setLabel("Loading") sets and
            // shows it.
            tvLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }
    }
}
