/*
 * Vertical bottom sheet of actions with an optional title; tapping a row passes its DialogBean tag
 * to the listener. setData replaces the rows. Each row's title colour comes from the item's
 * textColor or a fixed default, and the delete action takes a colour resource instead.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.mail.DialogBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 附件列表项的底部弹框
 */
public class AttachmentSheetDialog extends BottomSheetDialog {

    private OnItemClickListener mOnItemClickListener;
    private List<DialogBean> mData = new ArrayList<>();
    private RecyclerView mRvList;
    private TextView mCancelView;
    private TextView mTitleView;
    private LinearLayout contentView;
    private DialogAdapter dialogAdapter;

    public AttachmentSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.attachment_dialog_bottom_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
        mRvList = findViewById(R.id.rv_list);
        mTitleView = findViewById(R.id.tv_title);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.separate_item_bottom_dialog, mData);
        // Positions are read from mData, which setData points at the same list it hands to the
        // adapter, so they follow that list's order.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mData.get(position).tag);
            }
        });

        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the title view is hidden in both cases.
     */
    public AttachmentSheetDialog setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        return this;
    }

    public AttachmentSheetDialog setData(List<DialogBean> shareDialogList) {
        mData = shareDialogList;
        // setList replaces any rows from an earlier call rather than appending to them.
        dialogAdapter.setList(mData);
        return this;
    }


    /**
     * Chainable; null makes row taps do nothing.
     */
    public AttachmentSheetDialog setOnClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

        public DialogAdapter(int layoutResId, List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DialogBean item) {
            if (item != null) {
                helper.setText(R.id.tv_title, item.title);
                if (item.textColor != null) {
                    // textColor must be a string that Color.parseColor accepts, such as "#FF0000";
                    // any other string throws IllegalArgumentException during binding.
                    helper.setTextColor(R.id.tv_title, Color.parseColor(item.textColor));
                } else {
                    // The layout's own colour, so a reused row drops a previous row's colour.
                    helper.setTextColor(R.id.tv_title, Color.parseColor("#111112"));
                }
                helper.setImageResource(R.id.iv_icon, item.resId);

                // This check comes after textColor, so the delete action's colour resource wins
                // even when the item carries its own textColor.
                if (item.tag.equals("action_delete")) {
                    helper.setTextColorRes(R.id.tv_title, R.color.action_delete_text);
                }
            }
        }
    }


}
