/*
 * Shows a bottom sheet with a vertical list of rows showing a title and an icon, plus a cancel row
 * that closes it. setData appends rows to the adapter, and taps read the row from the adapter
 * itself by position, so they match what is displayed. A tap passes the row's tag to the listener
 * from setOnClickListener and then closes the sheet. With no listener set, taps neither report nor
 * close.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GenderBottomSheetDialog extends BottomSheetDialog {

    private LinearLayout contentView;
    private RecyclerView mRvList;
    private TextView mCancelView;
    private List<DialogBean> mData = new ArrayList<>();

    private DialogAdapter dialogAdapter;
    private OnItemClickListener mOnItemClickListener;

    public GenderBottomSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_bottom_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.base_item_gender_bottom_dialog,this.mData);
        // The callback runs before dismiss, so the sheet is still showing while the listener
        // executes.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                this.mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
                dismiss();
            }
        });

        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
        // The divider uses a fixed hex colour, and its height is DensityUtil.dip2px for 1, cast to
        // int.
        mRvList.addItemDecoration(new SimpleDividerItemDecoration(getContext(), Color.parseColor("#F6F7F8"), (int)DensityUtil.dip2px(getContext(),1)));

    }

    /**
     * Rows are appended to the adapter, and taps index the adapter's rows.
     */
    public GenderBottomSheetDialog setData(List<DialogBean> data) {
        // Repeated calls append: setting two rows and then three shows five, all reachable by taps
        // through getItem.
        this.mData = data;
        dialogAdapter.addData(data);
        return this;
    }

    public GenderBottomSheetDialog setOnClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped row's tag.
         */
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
