/*
 * Shows a bottom sheet that lists DialogBean titles above a cancel row and reports the tapped
 * row's index to an OnItemClickListener. The constructor builds the whole view, clears the sheet's
 * default background and binds a DialogAdapter over the initial empty list; setData then adds
 * rows. Choosing a row leaves the sheet open, while the cancel row dismisses it.
 */
package com.melletix.k9.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.ui.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SimpleBottomDialog extends BottomSheetDialog {

    private List<DialogBean> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    private RecyclerView mRvList;
    private TextView mCancelView;
    private DialogAdapter dialogAdapter;
    private LinearLayout contentView;

    public SimpleBottomDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_simple_bottom_sheet);
        // 修改BottomSheetDialog默认背景为透明色
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        // 禁止下滑关闭
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.item_bottom_dialog, mData);
        // Passes the adapter position of the tapped row; the sheet is not dismissed after the
        // callback.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
    }

    /**
     * Appends to the list the adapter was built with, so calling it twice shows both batches,
     * while mData keeps only the latest argument.
     */
    public SimpleBottomDialog setData(List<DialogBean> data) {
        this.mData = data;
        dialogAdapter.addData(data);
        return this;
    }

    public SimpleBottomDialog setOnClickListener(OnItemClickListener onClickListener) {
        this.mOnItemClickListener = onClickListener;
        return this;
    }

    /**
     * adapter
     */
    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

        public DialogAdapter(int layoutResId, List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DialogBean item) {
            if (item != null) {
                helper.setText(R.id.tv_title, item.title);
            }
            // The icon view is hidden on every row; a null item leaves the title unset but still
            // hides the icon.
            helper.setGone(R.id.iv_icon, true);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
