/*
 * Shows folder entries in a bottom sheet list with divider lines and a cancel action, and reports
 * the tapped row's position to an OnItemClickListener. Callers chain setData and
 * setOnClickListener after construction. The dialog only displays rows and leaves acting on the
 * position to the listener.
 */
package com.melletix.k9.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.choosefolder.FolderListItem;
import com.melletix.k9.ui.utils.DensityUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChooseFolderDialog extends BottomSheetDialog {

    private List<FolderListItem> mData = new ArrayList<FolderListItem>();
    private RecyclerView mRvList;
    private TextView mCancelView;
    private DialogAdapter dialogAdapter;
    private LinearLayout contentView;
    private OnItemClickListener mOnItemClickListener;

    public ChooseFolderDialog(Context context) {
        super(context);
        this.setContentView(R.layout.dialog_choose_folder_sheet);
        // Clearing the material sheet container's background lets the layout's own background
        // show; requireNonNull fails at once if the dialog has no window.
        Objects.requireNonNull(this.getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        this.setCanceledOnTouchOutside(true);
        // Cancel dismisses the sheet without calling the item listener.
        this.findViewById(R.id.tv_cancel).setOnClickListener(view -> this.dismiss());
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.item_folder_dialog, mData);
        // Only the row index is passed on, counted over the rows the adapter shows. With no
        // listener set, a tap does nothing.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        mRvList.setLayoutManager(new LinearLayoutManager(context));
        // Dividers use the action bar colour and are one dp thick, converted to pixels for the
        // screen's density.
        mRvList.addItemDecoration(new SimpleDividerItemDecoration(context,
                context.getResources().getColor(R.color.actionBar_background),
                DensityUtil.dip2px(context, 1f)));
        mRvList.setAdapter(dialogAdapter);
    }

    public ChooseFolderDialog setData(List<FolderListItem> mData) {
        this.mData = mData;
        // addData appends to the adapter's list rather than replacing it, so calling setData twice
        // shows both batches.
        dialogAdapter.addData(mData);
        return this;
    }

    public ChooseFolderDialog setOnClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        return this;
    }

    static class DialogAdapter extends BaseQuickAdapter<FolderListItem, BaseViewHolder> {

        public DialogAdapter(int layoutResId, List<FolderListItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FolderListItem item) {
            helper.setText(R.id.tv_title, item.getDisplayName());
            helper.setImageResource(R.id.iv_icon, item.getFolderIconResource());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
