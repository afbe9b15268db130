/*
 * A BottomSheetDialog whose content is a vertical LinearLayout. setTextList fills it with one
 * tappable text row per title and a thin divider, then installs it as the dialog content.
 * setMessage inserts a heading row at the top of the same layout, so it works before or after
 * setTextList. If setTextList is never called, nothing is installed.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.util.DensityUtil;

/**
 * 底部弹窗
 */

public class BottomSheetLayout extends BottomSheetDialog {

    /**
     * May stay null; clicks then only dismiss the dialog.
     */
    private OnItemClickListener mOnItemClickListener;
    private LinearLayout contentView;
    /**
     * ITEM_PADDING and DIVIDER_HEIGHT are in dp and converted to pixels with DensityUtil.dip2px.
     */
    private static final float ITEM_PADDING = 12;
    private static final float DIVIDER_HEIGHT = 0.5f;

    public BottomSheetLayout(Context context) {
        super(context);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Each call appends rows and another divider to the existing layout. Calling it twice
     * duplicates the list.
     */
    public BottomSheetLayout setTextList(final String[] titles) {
        for (int i = 0; i < titles.length; i++) {
            View item = generateItemView(titles[i]);
            contentView.addView(item);
            // The anonymous listener needs an effectively final copy of the loop index.
            final int finalIdx = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Reports the row index within titles and that title's text.
                        mOnItemClickListener.onItemClick(finalIdx, titles[finalIdx]);
                    }
                    // The dialog closes after every row tap, whether or not a listener is set.
                    dismiss();
                }
            });
        }

        int dividerMarginDp = DensityUtil.dip2px(getContext(), DIVIDER_HEIGHT);
        View divider = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerMarginDp);
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.color.colorGray);
        // The divider is added after all rows, so it sits below the last item.
        contentView.addView(divider);

        setContentView(contentView);
        return this;
    }

    public BottomSheetLayout setMessage(String message) {
        // The cast is valid because generateItemView always returns a TextView.
        TextView tv = (TextView) generateItemView(message);
        tv.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
        // Index 0 puts the heading above any rows already added.
        contentView.addView(tv, 0);// 设置标题
        return this;
    }

    public BottomSheetLayout setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(int index, String content);
    }

    /**
     * Builds a full-width row with centered 16sp black text and ITEM_PADDING dp padding on each
     * side.
     */
    public View generateItemView(String content) {
        int itemPaddingDp = DensityUtil.dip2px(getContext(), ITEM_PADDING);
        TextView itemView = new TextView(getContext());
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(itemParam);
        itemView.setPadding(itemPaddingDp, itemPaddingDp, itemPaddingDp, itemPaddingDp);
        itemView.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        itemView.setGravity(Gravity.CENTER);
        itemView.setText(content);
        return itemView;
    }
}
