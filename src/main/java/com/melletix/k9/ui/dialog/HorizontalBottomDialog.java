/*
 * Shows a bottom sheet with a four-column grid of icon-and-title items and reports the tapped
 * item's tag to one listener. The items are the DialogBean type from the tortatix base library,
 * not the one in this package. A tap leaves the sheet open; it closes through the cancel text,
 * back, or a touch outside. setData adds to the adapter's items rather than replacing them.
 */
package com.melletix.k9.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.ui.R;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HorizontalBottomDialog extends BottomSheetDialog {
    private List<DialogBean> mData = new ArrayList<>();

    private DialogAdapter dialogAdapter;
    private OnItemClickListener mOnItemClickListener;
    private RecyclerView mRvList;
    private TextView mCancelView;
    private LinearLayout contentView;

    public HorizontalBottomDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_bottom_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        // The setCanceledOnTouchOutside(true) call that follows also makes the dialog cancelable
        // again, so back still closes the sheet.
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.item_bottom_horizontal_dialog, mData);
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
            }
        });

        // Four items per row; a fifth item wraps to a new row.
        mRvList.setLayoutManager(new GridLayoutManager(context, 4));
        mRvList.setAdapter(dialogAdapter);
    }

    public HorizontalBottomDialog setData(List<DialogBean> data) {
        mData = data;
        dialogAdapter.addData(mData);
        return this;
    }

    public HorizontalBottomDialog setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

        public DialogAdapter(int layoutResId, List<DialogBean> data) {
            super(layoutResId, data);
        }

        /**
         * Binds only the title and the icon; no color changes depend on the tag.
         */
        @Override
        protected void convert(BaseViewHolder helper, DialogBean item) {
            if (item != null) {
                helper.setText(R.id.tv_title, item.title);
                helper.setImageResource(R.id.iv_icon, item.resId);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }
}
