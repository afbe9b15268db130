/*
 * Shows a bottom sheet that opens fully expanded and clears the sheet container's background so
 * the layout's own background shows through. Callers place any view in its frame through setView.
 * Back presses and outside touches do not close it; the cancel view dismisses it.
 */
package com.melletix.k9.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melletix.k9.ui.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AddressBottomDialog extends BottomSheetDialog {
    private TextView mCancelView;
    private List<DialogBean> mData = new ArrayList<>();
    private FrameLayout frameLayout;

    public AddressBottomDialog(Context context) {
        super(context);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        setContentView(R.layout.dialog_address_sheet);
        // The sheet container exists only after setContentView, so this lookup must follow it;
        // requireNonNull throws at once if the dialog has no window.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        init();
    }

    private void init() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.tv_cancel).setOnClickListener(
                v -> {
                    dismiss();
                }
        );
        mCancelView = findViewById(R.id.tv_cancel);
        frameLayout = findViewById(R.id.frameLayout);

    }

    public void setView(View view) {
        // Clearing first keeps a single child in the frame when setView is called more than once.
        frameLayout.removeAllViews();
        frameLayout.addView(view);
    }

}
