/*
 * Shows a Material bottom sheet with an optional title, a vertical list of DialogBean rows and a
 * cancel row that dismisses it. The constructor inflates the layout, makes the sheet container
 * transparent, and wires the adapter and divider once. Callers then chain setData, setTitle and
 * setOnClickListener in any order, before or after show. A row click looks up the row's bean
 * through the adapter and hands only its tag string to the listener, so callers tell rows apart by
 * tag.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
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
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @Description: 底部列表
 */
public class CustomBottomSheetDialog extends BottomSheetDialog {
    private OnItemClickListener mOnItemClickListener;

    private List<DialogBean> mData = new ArrayList<>();
    private DialogAdapter dialogAdapter;
    private RecyclerView mRvList;
    private TextView mCancelView;
    private LinearLayout contentView;

    public CustomBottomSheetDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.base_dialog_bottom_sheet);
        // Clearing the sheet container's background lets the layout's own background shape show
        // through; requireNonNull throws NullPointerException if the dialog has no window.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
        });

        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);

        // The adapter starts on the empty mData list; rows arrive later through setData.
        dialogAdapter = new DialogAdapter(R.layout.base_item_bottom_dialog, mData);
        // The listener field is read at click time, so one set after construction or after show
        // still gets clicks; with none set, clicks do nothing.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mOnItemClickListener != null) {
                // The position indexes the adapter's own rows.
                mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
            }
        });
        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);
        // Draws a 1dp divider between rows, converted to pixels for the screen density, e.g. 3 px
        // at density 3.0.
        mRvList.addItemDecoration(new SimpleDividerItemDecoration(getContext()
                , Color.parseColor("#F6F7F8"), DensityUtil.dip2px(getContext(), 1f)));
    }

    /**
     * The adapter appends these rows, while mData is replaced by this list. Clicks index the
     * adapter's rows.
     */
    public CustomBottomSheetDialog setData(List<DialogBean> data) {
        mData = data;
        dialogAdapter.addData(data);
        return this;
    }

    public CustomBottomSheetDialog setTitle(String title) {
        // A null or empty title leaves the title view as the layout defines it, and a title set
        // earlier stays shown.
        if (!TextUtils.isEmpty(title)) {
            TextView textView = findViewById(R.id.tv_title);
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        }

        return this;
    }

    /**
     * Only one listener is held; a later call replaces the previous one.
     */
    public CustomBottomSheetDialog setOnClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Binds each DialogBean to a row: title text, text color and icon resource.
     */
    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {


        public DialogAdapter(int layoutResId, @Nullable List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, DialogBean dialogBean) {
            // Null entries leave the row as inflated. A null textColor sets the layout's color.
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            if (dialogBean != null) {
                baseViewHolder.setText(R.id.tv_title, dialogBean.title);
                if(dialogBean.textColor != null) {
                    baseViewHolder.setTextColor(R.id.tv_title, Color.parseColor(dialogBean.textColor));
                } else {
                    baseViewHolder.setTextColor(R.id.tv_title, Color.parseColor("#111112"));
                }
                // resId is set on the icon every time, so it must name a drawable.
                baseViewHolder.setImageResource(R.id.iv_icon, dialogBean.resId);
            }
        }
    }

    /**
     * Receives the clicked row's DialogBean tag rather than its position.
     */
    public interface OnItemClickListener {
        void onItemClick(String tag);
    }
}
