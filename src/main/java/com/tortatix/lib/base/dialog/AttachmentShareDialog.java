/*
 * Bottom sheet with a horizontal row of share targets and fixed rows for save long picture,
 * forward, save, save all and print. A share-target tap passes the item's tag to the item listener
 * without closing the sheet. Each fixed row runs its optional listener and then dismisses the
 * sheet. The setters return the dialog for chaining.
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

public class AttachmentShareDialog extends BottomSheetDialog {

    private OnItemClickListener mOnItemClickListener;
    private List<DialogBean> mData = new ArrayList<>();
    private BounceRecyclerView mRvList;
    private TextView mCancelView;
    private LinearLayout llSaveLongPicture;
    private LinearLayout mSaveAllLayout;
    private LinearLayout mForwardLayout;
    private LinearLayout mSaveLayout;
    private LinearLayout mPrintLayout;
    private LinearLayout contentView;
    private DialogAdapter dialogAdapter;
    /**
     * Fired by the save-long-picture row.
     */
    private View.OnClickListener onClickListener;
    private View.OnClickListener onForwardListener;
    private View.OnClickListener onSaveListener;
    private View.OnClickListener onSaveAllListener;
    private View.OnClickListener onPrintListener;

    public static final String TAG_WEIXIN_FRIENDS = "weixin_friends";
    public static final String TAG_WEIXIN = "weixin";
    public static final String TAG_QQ = "qq";
    public static final String TAG_QQ_ZONE = "qq_zone";
    public static final String TAG_WEIBO = "weibo";
    public static final String TAG_PICTURE = "picture";

    public AttachmentShareDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_attachment_share_sheet);
        // Clearing the sheet container's background leaves only the inflated layout's own
        // background visible.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());

        mSaveAllLayout = findViewById(R.id.ll_save_all_layout);
        mPrintLayout = findViewById(R.id.ll_print_layout);
        mRvList = findViewById(R.id.rv_list);
        mForwardLayout = findViewById(R.id.ll_forward_layout);
        mSaveLayout = findViewById(R.id.ll_save_layout);
        mCancelView = findViewById(R.id.tv_cancel);
        llSaveLongPicture = findViewById(R.id.llSaveLongPicture);
        // Built on the empty mData list; rows arrive later through setData.
        dialogAdapter = new DialogAdapter(R.layout.base_item_share_dialog, mData);
        // The position is looked up in the adapter's own list, which holds every item shown.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
            }
        });

        mRvList.setOritation(1);
        mRvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mRvList.setAdapter(dialogAdapter);
        // The listener runs before dismiss, while the sheet is still showing, and the sheet closes
        // even when no listener is set; the rows below follow the same order.
        llSaveLongPicture.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
            dismiss();
        });
        mForwardLayout.setOnClickListener(v -> {
            if (onForwardListener != null) {
                onForwardListener.onClick(v);
            }
            dismiss();
        });

        mSaveLayout.setOnClickListener(v -> {
            if (onSaveListener != null) {
                onSaveListener.onClick(v);
            }
            dismiss();
        });

        mSaveAllLayout.setOnClickListener(v -> {
            if (onSaveAllListener != null) {
                onSaveAllListener.onClick(v);
            }
            dismiss();
        });

        mPrintLayout.setOnClickListener(v -> {
            if (onPrintListener != null) {
                onPrintListener.onClick(v);
            }
            dismiss();
        });
    }

    /**
     * addData appends to what the adapter already holds, so repeated calls add rows rather than
     * replace them; mData only tracks the latest list passed in.
     */
    public AttachmentShareDialog setData(List<DialogBean> shareDialogList) {
        mData = shareDialogList;
        dialogAdapter.addData(mData);
        return this;
    }


    /**
     * Null is allowed and makes share-target taps do nothing.
     */
    public AttachmentShareDialog setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Receives the tag of the tapped DialogBean.
     */
    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    /**
     * Binds title and icon; a null item leaves the recycled row's views unchanged.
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
     * A later call replaces the stored listener; with null the row just dismisses the sheet.
     */
    public AttachmentShareDialog setOnForwardListener(View.OnClickListener onClickListener) {
        this.onForwardListener = onClickListener;
        return this;
    }

    public AttachmentShareDialog setOnSaveListener(View.OnClickListener onClickListener) {
        this.onSaveListener = onClickListener;
        return this;
    }

    public AttachmentShareDialog setOnSaveAllListener(View.OnClickListener onClickListener) {
        this.onSaveAllListener = onClickListener;
        return this;
    }

    public AttachmentShareDialog setOnPrintListener(View.OnClickListener onClickListener) {
        this.onPrintListener = onClickListener;
        return this;
    }
}
