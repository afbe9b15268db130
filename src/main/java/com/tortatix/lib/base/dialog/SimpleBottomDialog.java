/*
 * Bottom sheet showing a plain text list without icons. setData hands DialogBean items to the
 * adapter, which draws only their titles. A tap reports the row position to OnItemClickListener
 * and does not close the sheet; cancel, a tap outside or back closes it.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * 简单底部弹窗  无图标
 */
public class SimpleBottomDialog extends BottomSheetDialog {
    private LinearLayout contentView;
    private TextView mCancelView;
    private RecyclerView mRvList;
    private DialogAdapter dialogAdapter;
    private List<DialogBean> mData = new ArrayList<>();
    private SimpleBottomDialog.OnItemClickListener mOnItemClickListener;

    public SimpleBottomDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_simple_bottom_sheet);
        Objects.requireNonNull(getWindow())
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
        });
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new SimpleBottomDialog.DialogAdapter(R.layout.base_item_bottom_dialog, mData);
        // The position indexes the adapter's own list, into which setData appended the items. The
        // sheet stays open, so the listener has to dismiss it when needed.
        dialogAdapter.setOnItemClickListener(((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        }));
        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
        // A 1 dp light grey divider separates rows.
        SimpleDividerItemDecoration simpleDividerItemDecoration = new SimpleDividerItemDecoration(getContext(), Color.parseColor("#F6F7F8"), DensityUtil.dip2px(getContext(), 1));
        mRvList.addItemDecoration(simpleDividerItemDecoration);
    }

    public SimpleBottomDialog setData(List<DialogBean> data) {
        // Items are appended to the list the adapter was built with, so a second call adds rows
        // after the first set instead of replacing them; mData only points to the caller's list.
        this.mData = data;
        dialogAdapter.addData(data);
        return this;
    }

    /**
     * 设置监听事件
     */
    public SimpleBottomDialog setOnClickListener(SimpleBottomDialog.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {
        public DialogAdapter(int layoutResId, @Nullable List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, DialogBean dialogBean) {
            if (dialogBean != null) {
                baseViewHolder.setText(R.id.tv_title, dialogBean.title);
            }
            // The icon is hidden on every bind, even for a null item, which keeps this sheet
            // text-only.
            baseViewHolder.setGone(R.id.iv_icon,true);
        }
    }

    /**
     * 弹窗选项 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
