/*
 * Shows a bottom sheet that lists DialogBean choices in a vertical RecyclerView and reports the
 * tapped item's tag string to one listener. The constructor inflates the layout, makes the sheet
 * container's background transparent, wires the cancel text to dismiss and builds the adapter.
 * Callers then chain setData and setOnClickListener before showing the sheet. A tap closes the
 * sheet before passing on the tag, and only when a listener is set. Rows tagged "action_delete"
 * get their own title color.
 */
package com.melletix.k9.ui.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.DensityUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomZipSheetDialog extends BottomSheetDialog {

    public final static String ZIP_O = "origin";
    public final static String ZIP_L = "large";
    public final static String ZIP_M = "medium";
    public final static String ZIP_S = "small";

    private List<DialogBean> mData = new ArrayList<>();

    private DialogAdapter dialogAdapter;
    private OnItemClickListener mOnItemClickListener;
    private RecyclerView mRvList;
    private TextView mCancelView;
    private LinearLayout contentView;

    public CustomZipSheetDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_zip_sheet);
        // The view with id design_bottom_sheet belongs to BottomSheetDialog's own window layout,
        // not the inflated content, so it is reached through getWindow. Clearing its background
        // lets the layout's own shape show through. requireNonNull fails at once if there is no
        // window.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.item_zip_bottom_dialog, mData);
        // With no listener set, a tap does nothing, and the sheet does not close either.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                dismiss();
                mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
            }
        });
        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.addItemDecoration(new SimpleDividerItemDecoration(
                getContext(),
                getContext().getResources().getColor(R.color.actionBar_background),
                DensityUtil.dip2px(getContext(), 1)));
        mRvList.setAdapter(dialogAdapter);
    }



    /**
     * addData adds the items after any the adapter already holds rather than replacing them.
     */
    public CustomZipSheetDialog setData(List<DialogBean> data) {
        mData = data;
        dialogAdapter.addData(mData);
        return this;
    }

    public CustomZipSheetDialog setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

        private ColorStateList defaultTitleColors;

        public DialogAdapter(int layoutResId, List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DialogBean item) {
            if (item != null) {
                helper.setText(R.id.tv_title, item.title);
                helper.setImageResource(R.id.iv_icon, item.resId);
                TextView titleView = helper.getView(R.id.tv_title);
                // The first title view bound still has its layout color, because recoloring
                // happens only below. Keeping that color lets a recycled row that showed a delete
                // entry be reset.
                if (defaultTitleColors == null) {
                    defaultTitleColors = titleView.getTextColors();
                }

                // tag must be non-null here, or equals throws.
                if (item.tag.equals("action_delete")) {
                    helper.setTextColorRes(R.id.tv_title, R.color.action_delete_text);
                } else {
                    titleView.setTextColor(defaultTitleColors);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }
}
