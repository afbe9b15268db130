/*
 * Bottom sheet with an optional title and a list of icon rows built from DialogBean items. setData
 * passes the items to the adapter, and convert draws each row with its title, icon and text
 * colour. A tap reports the item's tag to OnItemClickListener and leaves the sheet open, while
 * cancel closes it.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SeparateBottomSheetDialog extends BottomSheetDialog {
    private LinearLayout contentView;
    private TextView mCancelView;
    private RecyclerView mRvList;
    private TextView mTvTitle;
    private DialogAdapter dialogAdapter;
    private List<DialogBean> mData = new ArrayList<>();
    private SeparateBottomSheetDialog.OnItemClickListener mOnItemClickListener;
    /**
     * Empty by default; the title view keeps its layout visibility until setTitle is called.
     */
    private String titleName = "";

    public SeparateBottomSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.separate_dialog_bottom_sheet);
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
        mTvTitle = findViewById(R.id.tv_title);
        dialogAdapter = new SeparateBottomSheetDialog.DialogAdapter(R.layout.separate_item_bottom_dialog, mData);
        // A tap does not close the sheet; the caller decides when to dismiss. The tag is read from
        // the adapter's own list by position.
        dialogAdapter.setOnItemClickListener(((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
            }
        }));
        // Vertical list; unlike the other sheets, no divider is added here.
        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
    }

    public SeparateBottomSheetDialog setTitle(String titleName) {
        this.titleName = titleName;
        // A null or empty name hides the title row; any other text shows it.
        if (TextUtils.isEmpty(titleName)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(this.titleName);
        }
        return this;
    }

    /**
     * mData now points to the caller's list; click handling reads from the adapter's list. The adapter appends
     * the same items to the list it was built with.
     */
    public SeparateBottomSheetDialog setData(List<DialogBean> data) {
        this.mData = data;
        dialogAdapter.addData(data);
        return this;
    }

    /**
     * 设置监听事件
     */
    public SeparateBottomSheetDialog setOnClickListener(SeparateBottomSheetDialog.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {
        /**
         * Text colours of the first bound title, captured before any override. Rows without a
         * custom colour get these back, since a recycled view would otherwise keep the colour of
         * the item it showed before.
         */
        private ColorStateList defaultTitleColors;

        public DialogAdapter(int layoutResId, @Nullable List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, DialogBean dialogBean) {
            if (dialogBean != null) {
                baseViewHolder.setText(R.id.tv_title, dialogBean.title);
                TextView titleView = baseViewHolder.getView(R.id.tv_title);
                if (defaultTitleColors == null) {
                    defaultTitleColors = titleView.getTextColors();
                }
                // textColor must be a string Color.parseColor accepts, such as #FF0000; an
                // unparseable value throws IllegalArgumentException.
                if (dialogBean.textColor != null) {
                    baseViewHolder.setTextColor(R.id.tv_title, Color.parseColor(dialogBean.textColor));
                } else {
                    titleView.setTextColor(defaultTitleColors);
                }
                baseViewHolder.setImageResource(R.id.iv_icon, dialogBean.resId);
                // The action_delete tag overrides any textColor because it is applied last. Every
                // item needs a non-null tag, since equals is called on it.
                if (dialogBean.tag.equals("action_delete")) {
                    baseViewHolder.setTextColorRes(R.id.tv_title, R.color.action_delete_text);
                }
            }
        }
    }

    /**
     * 弹窗选项 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(String tag);
    }
}
