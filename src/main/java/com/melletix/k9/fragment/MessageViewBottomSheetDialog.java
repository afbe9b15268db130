/*
 * Shows a bottom sheet with a grid of choices built from a list of DialogBean items, an optional
 * title and a cancel control. The caller builds it with the items, then chains
 * setOnItemClickListener and setDialogTitle before showing it. When a cell is tapped, its tag is
 * passed to the listener and the sheet closes.
 */
package com.melletix.k9.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melletix.k9.ui.R;
import com.melletix.k9.ui.adapter.DialogAdapter;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MessageViewBottomSheetDialog extends BottomSheetDialog {

    private DialogAdapter dialogAdapter;

    private GridView mRvList;

    private OnItemClickListener mOnItemClickListener;

    private List<DialogBean> mData = new ArrayList<>();

    public MessageViewBottomSheetDialog(Context context, List mData) {
        super(context);
        setContentView(R.layout.message_view_dialog_bottom_sheet);

        // The sheet container is made transparent so the inflated layout's own background shows
        // through; requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);


        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());

        mRvList = findViewById(R.id.action_bar_menu);
        // A zero-colour drawable hides the grid's pressed-cell highlight.
        mRvList.setSelector(new ColorDrawable(0));
        this.mData = mData;
        dialogAdapter = new DialogAdapter(context, mData);

        mRvList.setAdapter(dialogAdapter);

        mRvList.setOnItemClickListener((parent, view, position, id) -> {
            // If no listener has been set, taps do nothing and the sheet stays open.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(this.mData.get(position).tag);
                dismiss();
            }
        });
    }

    public MessageViewBottomSheetDialog setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        return this;
    }

    /**
     * A null or empty title leaves the title view as the layout defines it.
     */
    public MessageViewBottomSheetDialog setDialogTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            TextView textView = findViewById(R.id.dialog_title);
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public interface OnItemClickListener {

        /**
         * Perform any action once dialog item clicked
         */
        void onItemClick(String tag);
    }
}
