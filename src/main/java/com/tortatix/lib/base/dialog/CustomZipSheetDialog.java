/*
 * Shows a bottom sheet listing DialogBean rows, each with a title and an icon, plus a cancel row
 * that closes it. setData appends rows to the adapter, and the tap handler looks them up in mData,
 * which points at the adapter's own list. A tap closes the sheet and passes the row's tag to the
 * listener set with setOnClickListener. Without a listener, taps do nothing.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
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

public class CustomZipSheetDialog extends BottomSheetDialog {
    public static final String ZIP_S = "small";
    public static final String ZIP_M = "medium";
    public static final String ZIP_L = "large";
    public static final String ZIP_O = "origin";


    private LinearLayout contentView;
    private RecyclerView mRvList;
    private TextView mCancelView;
    private List<DialogBean> mData = new ArrayList<>();

    private DialogAdapter dialogAdapter;
    private OnItemClickListener mOnItemClickListener;

    public CustomZipSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_zip_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.base_item_zip_bottom_dialog,this.mData);
        // Dismiss runs before the callback. Position indexes mData, the same list the adapter
        // displays.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                dismiss();
                this.mOnItemClickListener.onItemClick(mData.get(position).tag);
            }
        });

        mRvList.setLayoutManager(new LinearLayoutManager(context));
        // The divider colour comes from the actionBar_background resource, and its height from
        // DensityUtil.dip2px for 1, cast to int.
        mRvList.addItemDecoration(new SimpleDividerItemDecoration(getContext(), getContext().getResources().getColor(R.color.actionBar_background), (int)DensityUtil.dip2px(getContext(),1)));
        mRvList.setAdapter(dialogAdapter);
    }

    public CustomZipSheetDialog setData(List<DialogBean> data) {
        // addData appends rather than replaces: calling with two rows and then with three leaves
        // five rows shown. Reassigning mData to getData keeps taps indexing the list the adapter
        // actually holds.
        dialogAdapter.addData(data);
        this.mData = dialogAdapter.getData();
        return this;
    }

    public CustomZipSheetDialog setOnClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped row's tag.
         */
        void onItemClick(String result);
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {
        public DialogAdapter(int layoutId, List<DialogBean> data) {
            super(layoutId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DialogBean item) {
            if (item != null) {
                holder.setText(R.id.tv_title, item.title);
                // resId is passed straight to setImageResource, so it must name a drawable
                // resource.
                holder.setImageResource(R.id.iv_icon, item.resId);
            }
        }
    }
}
