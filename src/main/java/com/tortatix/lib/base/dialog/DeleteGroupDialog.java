/*
 * Bottom sheet offering a delete row and a cancel row, built from the delete-group layout. Cancel
 * dismisses the sheet. Delete hands the clicked view to the listener given to setDeleteListener
 * and does not dismiss, so the listener must close the sheet if that is wanted. The field is read
 * on each tap, so a later setDeleteListener call takes effect at once, and with null, delete does
 * nothing.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;

import java.util.Objects;

public class DeleteGroupDialog extends BottomSheetDialog {
    private LinearLayout llDeleteContainer;
    private TextView tvCancel;
    private View.OnClickListener deleteListener;

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public DeleteGroupDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_delete_group);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initView();
    };

    private void initView() {
        llDeleteContainer = findViewById(R.id.ll_delete_container);
        tvCancel = findViewById(R.id.tv_cancel);
        llDeleteContainer.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onClick(v);
            }
        });
        tvCancel.setOnClickListener(v -> dismiss());
    }
}
