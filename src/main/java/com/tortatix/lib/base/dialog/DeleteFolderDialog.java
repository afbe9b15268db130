/*
 * Shows a bottom sheet with a delete row and a cancel row. Cancel closes the sheet, while delete
 * only forwards the click to the listener from setDeleteListener and leaves closing to that
 * listener. The listener is read at tap time, so it can be set before or after the sheet is shown.
 * With none set, the delete tap does nothing.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;

import java.util.Objects;

public class DeleteFolderDialog extends BottomSheetDialog {

    private LinearLayout llDeleteContainer;
    private TextView tvCancel;
    private View.OnClickListener deleteListener;

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public DeleteFolderDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_delete_folder);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initView();
    };

    private void initView() {
        llDeleteContainer = findViewById(R.id.ll_delete_container);
        tvCancel = findViewById(R.id.tv_cancel);
        // Passes the tapped container view itself to the listener.
        llDeleteContainer.setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.onClick(v);
            }
        });
        tvCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

}
