/*
 * Shows a bottom sheet that lists DialogBean rows vertically and reports the tapped row's tag to
 * one listener. The constructor inflates dialog_bottom_sheet, clears the sheet container's
 * background, wires the cancel text to dismiss and builds the adapter. Callers chain setData and
 * setOnClickListener before showing the sheet. Here the listener runs while the sheet is still
 * showing, and dismissal follows it. Rows tagged "action_delete" get their own title color.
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
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GenderBottomSheetDialog extends BottomSheetDialog {
    private List<DialogBean> mData = new ArrayList<>();

    private DialogAdapter dialogAdapter;
    private OnItemClickListener mOnItemClickListener;
    private RecyclerView mRvList;
    private TextView mCancelView;
    private LinearLayout contentView;

    public GenderBottomSheetDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_bottom_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.item_gender_bottom_dialog, mData);
        // With no listener set, a tap neither reports a tag nor closes the sheet.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
                dismiss();
            }
        });
        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
    }

    /**
     * addData adds the items after any the adapter already holds, so a second call lists both
     * sets.
     */
    public GenderBottomSheetDialog setData(List<DialogBean> data) {
        mData = data;
        dialogAdapter.addData(mData);
        return this;
    }

    public GenderBottomSheetDialog setOnClickListener(OnItemClickListener listener) {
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
                // Taken from the first bound title before any recoloring, so a recycled view that
                // showed a delete row can get its layout color back.
                if (defaultTitleColors == null) {
                    defaultTitleColors = titleView.getTextColors();
                }

                // A null tag would throw here.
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
