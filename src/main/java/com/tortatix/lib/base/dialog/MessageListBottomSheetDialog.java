/*
 * Shows a bottom sheet menu of DialogBean rows, each a title with an icon, separated by 1dp
 * divider lines. The dialog's mData and the BaseQuickAdapter share one list, so setData goes
 * through the adapter and the row-click handler can index mData by the clicked position. Tapping a
 * row passes its bean to the listener set with setOnClickListener; setDialogTitle reveals an
 * optional title.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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
 * 消息列表的BottomSheetDialog
 */
public class MessageListBottomSheetDialog extends BottomSheetDialog {

    private LinearLayout contentView;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts as the list handed to the adapter and is reset to the adapter's list after each
     * setData, so both keep referring to one list.
     */
    private List<DialogBean> mData = new ArrayList<>();
    private RecyclerView mRvList;
    private TextView mCancelView;
    private DialogAdapter dialogAdapter;

    public MessageListBottomSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.base_message_list_dialog_bottom_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        contentView = findViewById(R.id.contentView);
        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.base_bottom_dialog_menu_item, mData);

        // The click looks up mData by position. The indices match the adapter's rows because
        // mData refers to the adapter's list.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mData.get(position));
            }
        });

        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
        // The divider is 1dp converted to pixels for the screen density, drawn in a light gray.
        mRvList.addItemDecoration(new SimpleDividerItemDecoration(getContext(), Color.parseColor("#F6F7F8"), DensityUtil.dip2px(getContext(), 1.0F)));


    }

    /**
     * Sets the list container's height in pixels or to a LayoutParams constant, reusing the params
     * the inflated layout gave it.
     */
    public void setContentViewHeight(int contentViewHeight) {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.height = contentViewHeight;
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * Appends the items to the adapter, which refreshes the rows, and keeps mData as the adapter's list.
     */
    public MessageListBottomSheetDialog setData(List<DialogBean> data) {
        // A second call adds its items after the first batch instead of replacing them.
        dialogAdapter.addData(data);
        mData = dialogAdapter.getData();
        return this;
    }

    /**
     * Optional; with no listener set, row taps are ignored.
     */
    public MessageListBottomSheetDialog setOnClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * The title view is looked up on each call and turned visible.
     */
    public MessageListBottomSheetDialog setDialogTitle(String title) {
        TextView titleView = findViewById(R.id.dialog_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(DialogBean bean);
    }


    /**
     * Static, so it holds no reference to the dialog; clicks reach the dialog only through the
     * item listener set in the constructor.
     */
    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

        public DialogAdapter(int layoutResId, @Nullable List<DialogBean> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(BaseViewHolder baseViewHolder, DialogBean dialogBean) {
            // A null bean leaves the row untouched, so a recycled row would keep the previous
            // bean's title and icon.
            if (dialogBean != null) {
                baseViewHolder.setText(R.id.tv_title, dialogBean.title);
                ImageView ivIcon = baseViewHolder.getView(R.id.iv_icon);
                // Icon source order: a non-empty iconUrl is loaded by Glide; otherwise resId
                // unless it is -1; otherwise the built-in logo. For iconUrl null and resId -1, the
                // row shows logo88.
                if (!TextUtils.isEmpty(dialogBean.iconUrl)) {
                    Glide.with(getContext()).load(dialogBean.iconUrl).into(ivIcon);
                } else {
                    if (dialogBean.resId != -1) {
                        ivIcon.setImageResource(dialogBean.resId);
                    } else {
                        ivIcon.setImageResource(R.drawable.logo88);
                    }
                }
            }
        }
    }


}
