/*
 * Shows a bottom sheet with a vertical list of DialogBean rows, each showing its title, plus a
 * cancel row that closes the sheet. The constructor builds the adapter on mData, the one list that
 * setData later refills in place, so the adapter and the tap handler read the same rows. A tap on
 * a row closes the sheet and then reports that row's tag and title to the listener given to
 * setOnClickListener. With no listener set, taps neither report nor close.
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

public class CustomTeamSheetDialog extends BottomSheetDialog {

    private LinearLayout contentView;
    private RecyclerView mRvList;
    private TextView mCancelView;
    private List<DialogBean> mData = new ArrayList<>();

    private DialogAdapter dialogAdapter;
    private OnItemClickListener mOnItemClickListener;

    public CustomTeamSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_bottom_sheet);
        // The sheet container's own background is cleared so only the layout's drawn background
        // shows. requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.base_item_team_dialog,this.mData);
        // Position indexes mData, which is the list the adapter was built on, so it matches the
        // tapped row. The sheet is dismissed before the callback runs.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                dismiss();
                this.mOnItemClickListener.onItemClick(mData.get(position).tag, mData.get(position).title);
            }
        });

        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
        // Rows are separated by a divider in a fixed hex colour, whose height is
        // DensityUtil.dip2px for 1, cast to int.
        mRvList.addItemDecoration(new SimpleDividerItemDecoration(getContext(), Color.parseColor("#F6F7F8"), (int)DensityUtil.dip2px(getContext(),1)));

    }

    /**
     * Replaces the rows shown by the adapter. Taps look up their position in this same list, which
     * is the list the adapter shows.
     */
    public CustomTeamSheetDialog setData(List<DialogBean> data) {
        // Copying first keeps the call correct when the caller passes mData itself, because clear
        // would otherwise empty the source before addAll. Calls replace rather than append:
        // setting two rows and then three shows three.
        List<DialogBean> rows = new ArrayList<>(data);
        this.mData.clear();
        this.mData.addAll(rows);
        dialogAdapter.notifyDataSetChanged();
        return this;
    }

    public CustomTeamSheetDialog setOnClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped row's tag as tag and its title as object.
         */
        void onItemClick(String tag, String object);
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {
        public DialogAdapter(int layoutId, List<DialogBean> data) {
            super(layoutId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DialogBean item) {
            if (item != null) {
                holder.setText(R.id.tv_title, item.title);
            }
        }
    }
}
