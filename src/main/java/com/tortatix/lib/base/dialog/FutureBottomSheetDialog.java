/*
 * Shows a bottom sheet with save-picture, report and cancel rows. Cancel closes the sheet, while
 * the other two report a fixed action string to the listener from setOnClickListener and leave the
 * sheet open. The listener is read on each tap, so it may be set after construction. With none
 * set, the two action rows do nothing.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;

import java.util.Objects;

public class FutureBottomSheetDialog extends BottomSheetDialog {

    private LinearLayout contentView;
    private LinearLayout mSavePic;
    private LinearLayout mReport;

    private TextView mCancelView;

    private OnItemClickListener mOnItemClickListener;

    public FutureBottomSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.base_future_dialog_bottom_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

        mCancelView = findViewById(R.id.tv_cancel);
        mSavePic = findViewById(R.id.ll_save_pic);
        mReport = findViewById(R.id.ll_report);
        // Sends "action_save", and the listener must compare against this exact string.
        mSavePic.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                this.mOnItemClickListener.onItemClick("action_save");
            }
        });
        mReport.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                this.mOnItemClickListener.onItemClick("action_report");
            }
        });
    }

    public FutureBottomSheetDialog setOnClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        /**
         * Receives either "action_save" or "action_report", depending on which row was tapped.
         */
        void onItemClick(String action);
    }
}
