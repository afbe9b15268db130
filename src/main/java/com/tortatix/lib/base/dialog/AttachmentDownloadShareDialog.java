/*
 * Bottom sheet with a horizontal row of share targets above fixed rows for forward, open with
 * another app, save picture and print. Tapping a share target passes that item's tag to the item
 * listener. Each fixed row passes the click to its own optional listener and leaves the sheet
 * open, so closing is up to that listener or the cancel row. The setters return the dialog, so
 * calls can be chained before show().
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.widget.BounceRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AttachmentDownloadShareDialog extends BottomSheetDialog {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts as the list the adapter is built with; setData later points it at the caller's list.
     */
    private List<DialogBean> mData = new ArrayList<>();
    private BounceRecyclerView mRvList;
    private TextView mCancelView;
    private LinearLayout mSaveLayout;
    private LinearLayout mForwardLayout;
    private LinearLayout mPrintLayout;
    private LinearLayout mOpenWithOther;
    private LinearLayout contentView;
    private DialogAdapter dialogAdapter;
    private View.OnClickListener onClickListener;
    private View.OnClickListener onForwardListener;
    private View.OnClickListener onOpenListener;
    private View.OnClickListener onSavePicListener;
    private View.OnClickListener onPrintListener;
    public static final String TAG_WEIXIN_FRIENDS = "weixin_friends";
    public static final String TAG_WEIXIN = "weixin";
    public static final String TAG_QQ = "qq";
    public static final String TAG_QQ_ZONE = "qq_zone";
    public static final String TAG_WEIBO = "weibo";
    public static final String TAG_PICTURE = "picture";
    private View mOpenWithOtherLine;
    private View mSaveLine;

    public AttachmentDownloadShareDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_attachment_download_share_sheet);
        // Clearing the sheet container's background leaves only the inflated layout's own
        // background visible.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());

        mOpenWithOther = findViewById(R.id.ll_open_with_other);
        mOpenWithOtherLine = findViewById(R.id.open_with_other_line);
        mSaveLayout = findViewById(R.id.ll_save_pic);
        mSaveLine = findViewById(R.id.save_pic_line);
        mPrintLayout = findViewById(R.id.ll_print_layout);
        mRvList = findViewById(R.id.rv_list);
        mForwardLayout = findViewById(R.id.ll_forward_layout);
        mCancelView = findViewById(R.id.tv_cancel);
        dialogAdapter = new DialogAdapter(R.layout.base_item_share_dialog, mData);
        // The position is looked up in the adapter's own list, which holds every item added
        // through setData.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(dialogAdapter.getData().get(position).tag);
            }
        });

        mRvList.setOritation(1);
        mRvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mRvList.setAdapter(dialogAdapter);
        // A row with no listener set ignores taps, and none of these rows dismiss the sheet.
        mForwardLayout.setOnClickListener(v -> {
            if (onForwardListener != null) {
                onForwardListener.onClick(v);
            }
        });

        mOpenWithOther.setOnClickListener(v -> {
            if (onOpenListener != null) {
                onOpenListener.onClick(v);
            }
        });

        mSaveLayout.setOnClickListener(v -> {
            if (onSavePicListener != null) {
                onSavePicListener.onClick(v);
            }
        });

        mPrintLayout.setOnClickListener(v -> {
            if (onPrintListener != null) {
                onPrintListener.onClick(v);
            }
        });
    }

    /**
     * addData appends, so a second call adds rows after the first: lists of 3 and then 2 items
     * show 5 targets.
     */
    public AttachmentDownloadShareDialog setData(List<DialogBean> shareDialogList) {
        mData = shareDialogList;
        dialogAdapter.addData(mData);
        return this;
    }

    /**
     * The row and its divider line change together, so a hidden row leaves no stray separator.
     */
    public void showOpenWithOthers(boolean isShow) {
        if (isShow) {
            mOpenWithOther.setVisibility(View.VISIBLE);
            mOpenWithOtherLine.setVisibility(View.VISIBLE);
        } else {
            mOpenWithOther.setVisibility(View.GONE);
            mOpenWithOtherLine.setVisibility(View.GONE);
        }
    }

    /**
     * The save-picture row and its divider are paired the same way.
     */
    public void showSavePic(boolean isShow) {
        if (isShow) {
            mSaveLayout.setVisibility(View.VISIBLE);
            mSaveLine.setVisibility(View.VISIBLE);
        } else {
            mSaveLayout.setVisibility(View.GONE);
            mSaveLine.setVisibility(View.GONE);
        }
    }


    /**
     * Null is allowed and makes share-target taps do nothing.
     */
    public AttachmentDownloadShareDialog setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Receives the tag of the tapped DialogBean, not its title or position.
     */
    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    /**
     * Binds each item's title and icon; a null item leaves the recycled row's views as they were.
     */
    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

        public DialogAdapter(int layoutResId, List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DialogBean item) {
            if (item != null) {
                helper.setText(R.id.tv_title, item.title);
                helper.setImageResource(R.id.iv_icon, item.resId);
            }
        }
    }

    /**
     * Each setter keeps one listener, so a later call replaces the earlier one and null turns that
     * row's tap off.
     */
    public AttachmentDownloadShareDialog setOnForwardListener(View.OnClickListener onClickListener) {
        this.onForwardListener = onClickListener;
        return this;
    }

    public AttachmentDownloadShareDialog setOnOpenListener(View.OnClickListener onClickListener) {
        this.onOpenListener = onClickListener;
        return this;
    }

    public AttachmentDownloadShareDialog setOnPrintListener(View.OnClickListener onClickListener) {
        this.onPrintListener = onClickListener;
        return this;
    }

    public AttachmentDownloadShareDialog setOnSavePicListener(View.OnClickListener onClickListener) {
        this.onSavePicListener = onClickListener;
        return this;
    }
}
