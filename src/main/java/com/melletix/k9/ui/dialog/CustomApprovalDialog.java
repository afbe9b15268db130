/*
 * Bottom sheet that collects a reason text and reports it, together with a preset
 * approve-or-reject flag, when its confirm button is pressed. Views are found in the constructor,
 * so setTitle and setButtonText write straight to them and can be called before show. The flag is
 * read at click time, so setApproval only has to come before the press.
 */
package com.melletix.k9.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melletix.k9.ui.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Objects;

public class CustomApprovalDialog extends BottomSheetDialog {

    private String title;
    private String buttonText;
    private TextView titleTv;
    private EditText contentEv;
    private Button confirmButton;
    private String content;
    private boolean approval;

    public OnClickBottomListener onButtonClickListener;

    public CustomApprovalDialog(Context context) {
        super(context);
        this.setContentView(R.layout.dialog_approval);
        Objects.requireNonNull(this.getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(true);
        titleTv = this.findViewById(R.id.title);
        contentEv = this.findViewById(R.id.approval_reason);
        confirmButton = this.findViewById(R.id.confirm_button);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     * @return 当前实体
     */
    public CustomApprovalDialog setTitle(String title) {
        // Null or empty titles are ignored, keeping the layout's title text and visibility.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomApprovalDialog setApproval(boolean isApproval) {
        this.approval = isApproval;
        return this;
    }

    /**
     * 设置按钮文字
     *
     * @param buttonText 按钮文字
     * @return 当前实体
     */
    public CustomApprovalDialog setButtonText(String buttonText) {
        // Null or empty text leaves the layout's button label in place.
        if (!TextUtils.isEmpty(buttonText)) {
            this.buttonText = buttonText;
            confirmButton.setText(buttonText);
        }
        return this;
    }

    public CustomApprovalDialog setOnClickListener(OnClickBottomListener listener) {
        if (listener != null) {
            this.onButtonClickListener = listener;
            // The reason is read and trimmed at press time and may be empty; the dialog is not
            // dismissed here. A null listener leaves any earlier handler in place.
            confirmButton.setOnClickListener(v -> {
                content = contentEv.getText().toString().trim();
                listener.onPositiveClick(approval, content);
            });
        }
        return this;
    }


    public interface OnClickBottomListener {
        void onPositiveClick(boolean approval, String reason);
    }
}
