/*
 * Shows a bottom sheet listing DialogBean rows above a fixed send-email row and a cancel button.
 * Row clicks and the send-email row both report a string to one OnItemClickListener: a row reports
 * its tag, the send-email row reports "action_write". Rows arrive through setData after
 * construction, and setData and setOnClickListener return the dialog so calls can be chained.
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

public class CommonBottomSheetDialog extends BottomSheetDialog {

    private List<DialogBean> mData = new ArrayList<>();
    private RecyclerView mRvList;
    private TextView mCancelView;
    private DialogAdapter dialogAdapter;
    private OnItemClickListener mOnItemClickListener;
    private LinearLayout contentView;
    private LinearLayout mSendEmail;

    public CommonBottomSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.base_common_dialog_bottom_sheet);
        // Clearing the Material sheet container's background lets the layout's own background show
        // through.
        Objects.requireNonNull(getWindow())
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Cancel only dismisses; it reports nothing to the listener.
        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
        });

        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        mSendEmail = findViewById(R.id.ll_send_email);
        dialogAdapter = new DialogAdapter(R.layout.base_item_bottom_dialog, mData);
        // Position indexes the adapter's list, which holds every list passed to setData.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (this.mOnItemClickListener != null) {
                // With no listener set, a row click does nothing.
                mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
            }
        });

        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
        // The divider is 1dp, converted to pixels for the current screen density.
        mRvList.addItemDecoration(new SimpleDividerItemDecoration(getContext(),
                Color.parseColor("#F6F7F8"), DensityUtil.dip2px(getContext(), 1.0F)));

        mSendEmail.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick("action_write");
            }
        });
    }

    /**
     * mData is only reassigned; the adapter was built with the earlier list and gets these rows
     * through addData, so a second call appends after the first call's rows instead of replacing
     * them.
     */
    public CommonBottomSheetDialog setData(List<DialogBean> data) {
        this.mData = data;
        dialogAdapter.addData(data);
        return this;
    }

    public CommonBottomSheetDialog setOnClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(String tag);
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
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so textColor must be a colour string such as "#RRGGBB".
                    helper.setTextColor(R.id.tv_title, Color.parseColor(item.textColor));
                } else {
                    // The layout's own colour, so a reused row drops a previous row's colour.
                    helper.setTextColor(R.id.tv_title, Color.parseColor("#111112"));
                }
                helper.setImageResource(R.id.iv_icon, item.resId);
                // Applied after the colour branch, so delete rows use action_delete_text even when
                // textColor is set.
                if(item.tag.equals("action_delete")){
                    helper.setTextColorRes(R.id.tv_title, R.color.action_delete_text);
                }
            }

        }
    }

}
