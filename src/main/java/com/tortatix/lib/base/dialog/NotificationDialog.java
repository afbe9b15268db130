/*
 * Shows a two-button dialog in the CustomDialog style and forwards each button tap to one
 * OnClickBottomListener. Neither button dismisses the dialog, and outside taps don't cancel it, so
 * it stays open until the listener or a back press closes it.
 */
package com.tortatix.lib.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tortatix.lib.base.R;

public class NotificationDialog extends Dialog {

    private TextView positiveBn;
    private TextView negtiveBn;
    /**
     * Public, so it can also be assigned directly; while it is null, both buttons do nothing.
     */
    public OnClickBottomListener onClickBottomListener;

    public NotificationDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.base_dialog_notification);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
    }

    private void initEvent() {
        positiveBn.setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onPositiveClick();
            }
        });
        negtiveBn.setOnClickListener(v -> {
            if (onClickBottomListener != null) {
                onClickBottomListener.onNegtiveClick();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * Replaces any earlier listener and returns this for chaining.
     */
    public NotificationDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }


    public interface OnClickBottomListener {
        public void onPositiveClick();

        public void onNegtiveClick();
    }

}
