/*
 * Shows a bottom sheet with items in a four-column grid, each with a title and an icon, plus a
 * cancel row that closes it. setData appends to the adapter's rows. A tap looks the item up in the
 * adapter by position, passes its tag to the listener from setOnClickListener and then closes the
 * sheet. Without a listener, taps do nothing.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.mail.DialogBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HorizontalBottomSheetDialog extends BottomSheetDialog {

    private LinearLayout contentView;
    private RecyclerView mRvList;
    private TextView mCancelView;
    private List<DialogBean> mData = new ArrayList<>();

    private DialogAdapter dialogAdapter;
    private OnItemClickListener mOnItemClickListener;

    public HorizontalBottomSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_bottom_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);

        setCancelable(false);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.base_item_bottom_horizontal_dialog,this.mData);
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                // getItem reads the adapter's own list, so the tag matches the tapped cell even
                // after several setData calls.
                this.mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
                dismiss();
            }
        });

        // Four columns: with six items, the grid fills one row of four and a second row of two.
        mRvList.setLayoutManager(new GridLayoutManager(context,4));
        mRvList.setAdapter(dialogAdapter);
    }

    /**
     * Rows are appended to the adapter, and taps index the adapter's rows.
     */
    public HorizontalBottomSheetDialog setData(List<DialogBean> data) {
        this.mData = data;
        // Appends: calling with four items and then four more shows eight items, in two grid rows.
        dialogAdapter.addData(data);
        return this;
    }

    public HorizontalBottomSheetDialog setOnClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {
        public DialogAdapter(int layoutId, List<DialogBean> data) {
            super(layoutId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DialogBean item) {
            if (item != null) {
                holder.setText(R.id.tv_title, item.title);
                holder.setImageResource(R.id.iv_icon, item.resId);
            }
        }
    }
}
