/*
 * Bottom sheet listing sender addresses, with a mark on the default one. Callers fill it through
 * addData, which refills the same mData list the adapter was built on. A row tap reports the
 * position to OnItemClickListener, moves the mark to that row through changeState and closes the
 * sheet.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SenderSelectDialog extends BottomSheetDialog {
    private RecyclerView mRvList;
    private DialogAdapter dialogAdapter;
    private List<SenderSelectDialogBean> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public SenderSelectDialog(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.base_dialog_bottom_sender_select);
        Objects.requireNonNull(getWindow())
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
        });
        mRvList = findViewById(R.id.rv_list);
        dialogAdapter = new DialogAdapter(R.layout.base_item_sender_bottom_dialog, mData);
        dialogAdapter.setOnItemClickListener(((adapter, view, position) -> {
            // Without a listener a tap does nothing: the mark stays and the sheet stays open. The
            // listener runs before changeState, so getList still shows the old default inside the
            // callback.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
                changeState(position);
                this.dismiss();
            }
        }));
        mRvList.setLayoutManager(new LinearLayoutManager(mContext));
        mRvList.setAdapter(dialogAdapter);
        // Rows are separated by a 1 dp light grey divider.
        SimpleDividerItemDecoration simpleDividerItemDecoration = new SimpleDividerItemDecoration(getContext(), Color.parseColor("#F6F7F8"), DensityUtil.dip2px(getContext(), 1));
        mRvList.addItemDecoration(simpleDividerItemDecoration);
    }

    static class DialogAdapter extends BaseQuickAdapter<SenderSelectDialogBean, BaseViewHolder> {
        public DialogAdapter(int layoutResId, @Nullable List<SenderSelectDialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, SenderSelectDialogBean dialogBean) {
            if (dialogBean != null) {
                baseViewHolder.setText(R.id.tv_mail, dialogBean.mail);
                // The icon marks the default sender; setting it on every bind clears it on
                // recycled rows.
                baseViewHolder.setVisible(R.id.iv_icon, dialogBean.isDefault);
            }
        }
    }

    /**
     * 弹窗选项 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public List<SenderSelectDialogBean> getList() {
        return mData;
    }

    /**
     * A null or empty list is ignored and the current rows stay. Otherwise the contents are
     * replaced in place, so the adapter, which shares mData, only needs a refresh.
     */
    public void addData(List<SenderSelectDialogBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mData.clear();
        mData.addAll(list);
        dialogAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves exactly one default when position is in range, e.g. position 1 of 3 marks only the
     * second row; an out-of-range position clears every mark.
     */
    public void changeState(int position) {
        if (mData == null || mData.isEmpty()) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            if (position == i) {
                mData.get(position).isDefault = true;
            } else {
                mData.get(i).isDefault = false;
            }
        }
        dialogAdapter.notifyDataSetChanged();
    }

    /**
     * 设置监听事件
     */
    public SenderSelectDialog setOnClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }
}
