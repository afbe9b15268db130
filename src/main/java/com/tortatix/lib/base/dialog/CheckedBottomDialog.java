/*
 * Shows a bottom sheet of DialogBean rows where at most one row carries a tick icon. Callers fill
 * the rows with addData and register a listener with setOnClickListener. Tapping a row reports its
 * position to the listener, moves the tick to that row and closes the sheet.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 单选底部弹窗
 */
public class CheckedBottomDialog extends BottomSheetDialog {
    private RecyclerView mRvList;
    private DialogAdapter dialogAdapter;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Backing list handed to the adapter at construction; addData and changeState change it in
     * place and never replace it.
     */
    private List<DialogBean> mData = new ArrayList<>();

    public CheckedBottomDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        initView();
    }

    private void initView() {
        setContentView(R.layout.base_dialog_simple_bottom_sheet);
        // Clears the sheet container's default background so only the layout's own background
        // shows; throws NullPointerException if the dialog has no window.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
        });

        mRvList = findViewById(R.id.rv_list);
        dialogAdapter = new DialogAdapter(R.layout.base_item_checked_bottom_dialog, mData);
        // With no listener set, a tap does nothing: no tick change and no dismiss. The listener
        // runs before changeState, so it still sees the previous tick.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
                changeState(position);
                dismiss();
            }
        });
        mRvList.setLayoutManager(new LinearLayoutManager(mContext));
        mRvList.setAdapter(dialogAdapter);
        // The divider is 1 dp converted to pixels for the current screen density.
        SimpleDividerItemDecoration dividerItemDecoration = new SimpleDividerItemDecoration(getContext(), Color.parseColor("#F6F7F8"), DensityUtil.dip2px(getContext(), 1));
        mRvList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<DialogBean> getList() {
        return mData;
    }

    /**
     * Replaces all rows; a null or empty argument is ignored and the current rows stay.
     */
    public void addData(List<DialogBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        mData.clear();
        mData.addAll(data);
        dialogAdapter.notifyDataSetChanged();
    }

    /**
     * Ticks only the row at position and clears every other row. For example, three rows and
     * position 1 give false, true, false; an out-of-range position such as -1 clears all rows.
     */
    public void changeState(int position) {
        if (mData == null || mData.isEmpty()) {
            return;
        }

        for (int i = 0; i < mData.size(); i++) {
            if (position == i) {
                mData.get(position).checked = true;
            } else {
                mData.get(i).checked = false;
            }

        }

        dialogAdapter.notifyDataSetChanged();
    }

    public CheckedBottomDialog setOnClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
        return this;
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {
        public DialogAdapter(int layoutResId, List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DialogBean item) {
            if (item != null) {
                holder.setText(R.id.tv_title, item.title);
                holder.setVisible(R.id.iv_icon, item.checked);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
