/*
 * Shows a bottom sheet with a tip text, a delete action and a cancel action, whose text and click
 * handling the caller sets through chained setters. The views are looked up in the constructor, so
 * the setters can be called right after construction. Neither button closes the sheet by itself,
 * so the listeners passed in must call dismiss if that is wanted.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;

import java.util.Objects;

public class CustomTipsDialog extends BottomSheetDialog {
    private  TextView tvTips;
    private  TextView tvDelete;
    private  TextView tvCancel;

    public CustomTipsDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_tps_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        initView();
    }

    private void initView(){
        tvTips = findViewById(R.id.tvTips);
        tvDelete = findViewById(R.id.tvDelete);
        tvCancel = findViewById(R.id.tvCancel);
    }

    public CustomTipsDialog setTipsText(String text){
        tvTips.setText(text);
        return this;
    }

    public CustomTipsDialog setDeleteText(String text){
        tvDelete.setText(text);
        return this;
    }
    /**
     * Replaces any earlier cancel listener. tvCancel has no handler until this is called.
     */
    public CustomTipsDialog setCancelClickListener(View.OnClickListener listener){
        tvCancel.setOnClickListener(listener);
        return this;
    }

    public CustomTipsDialog setDeleteClickListener(View.OnClickListener listener){
        tvDelete.setOnClickListener(listener);
        return this;
    }
}
