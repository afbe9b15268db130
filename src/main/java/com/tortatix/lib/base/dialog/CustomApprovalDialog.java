/*
 * Shows a bottom sheet with a title, a reason field and a confirm button, and reports the trimmed
 * reason together with an approval flag to OnClickBottomListener. Views are bound in the
 * constructor, so the chained setters update them at once. Each time the dialog is shown, the
 * sheet is expanded to its full height.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;

import java.util.Objects;

public class CustomApprovalDialog extends BottomSheetDialog {

    private TextView titleTv;
    private EditText contentEv;
    private Button confirmButton;
    private String content;
    private String title;
    private String buttonText;
    public OnClickBottomListener onButtonClickListener;
    private boolean approval;

    public CustomApprovalDialog(Context context) {
        super(context, R.style.BottomSheetEdit);
        setContentView(R.layout.base_dialog_approval);

        Objects.requireNonNull(getWindow())
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        titleTv = findViewById(R.id.title);
        contentEv = findViewById(R.id.approval_reason);
        confirmButton = findViewById(R.id.confirm_button);

        setOnShowListener(dialog -> {
            // Posted rather than run inline, so the expansion happens on a later message-loop pass
            // after the sheet is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }, 0);
        });
    }

    public interface OnClickBottomListener {
        void onPositiveClick(boolean approval, String content);
    }

    public CustomApprovalDialog setTitle(String title) {
        // Empty or null titles are ignored, leaving the title view as the layout defines it.
        if(!TextUtils.isEmpty(title)){
            this.title = title;
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomApprovalDialog setApproval(boolean approval) {
        // Read when confirm is clicked, not when the listener is set, so setApproval and
        // setOnClickListener may be called in either order.
        this.approval = approval;
        return this;
    }

    public CustomApprovalDialog setButtonText(String buttonText) {
        if(!TextUtils.isEmpty(buttonText)){
            this.buttonText = buttonText;
            confirmButton.setText(buttonText);
        }
        return this;
    }

    public CustomApprovalDialog setOnClickListener(OnClickBottomListener onButtonClickListener) {
        // A null listener is ignored and keeps any earlier one; confirming does not dismiss the
        // dialog.
        if(onButtonClickListener != null){
            this.onButtonClickListener = onButtonClickListener;
            confirmButton.setOnClickListener(view -> {
                content = contentEv.getText().toString().trim();
                onButtonClickListener.onPositiveClick(approval, content);
            });
        }
        return this;
    }

}
