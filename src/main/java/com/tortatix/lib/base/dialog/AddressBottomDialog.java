/*
 * Bottom sheet that shows one caller-supplied view inside a frame, above a cancel row that
 * dismisses the sheet; tapping outside or pressing back also cancels it.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.mail.DialogBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AddressBottomDialog extends BottomSheetDialog {
    private TextView mCancelView;
    private FrameLayout frameLayout;
    private List<DialogBean> mData = new ArrayList<>();

    public AddressBottomDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_address_sheet);
        // The sheet container's own background is cleared so only the inflated layout draws behind
        // the content.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
        mCancelView = findViewById(R.id.tv_cancel);
        frameLayout = findViewById(R.id.frameLayout);
    }

    public void setView(View childView) {
        // Clearing first makes each call replace the hosted view rather than stack another one
        // beside it.
        frameLayout.removeAllViews();
        frameLayout.addView(childView);
    }
}
