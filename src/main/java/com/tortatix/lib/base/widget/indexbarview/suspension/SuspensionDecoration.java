/*
 * Draws group titles in a RecyclerView. getItemOffsets reserves a strip of titleHeight above each
 * row that starts a group, and onDraw paints the title into that strip beneath the rows.
 * onDrawOver paints the first visible row's title on top of everything, pinned at the top. All
 * three decide through startsGroup, which compares an item's tag with the previous item's, and
 * through item, which maps adapter positions to mDatas by subtracting headerViewCount. mDatas must
 * therefore list the adapter's data rows in the same order.
 */
package com.tortatix.lib.base.widget.indexbarview.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Puts a group title above the first item of each group (items whose suspension tag differs from
 * the item before) and keeps the current group's title pinned at the top of the list, pushed up
 * by the next one. Rows before the data (list headers) are skipped.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<? extends ISuspensionInterface> mDatas;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final int titleHeight;
    private final int textLeft;
    private int headerViewCount;
    private final float scaledDensity;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        this.mDatas = datas;
        // The title strip is 28 dp high, with text 16 dp from the left. The font is 13 sp, and
        // scaledDensity is kept so setFontSize can rescale it.
        float density = context.getResources().getDisplayMetrics().density;
        titleHeight = (int) (28 * density);
        textLeft = (int) (16 * density);
        bgPaint.setColor(Color.parseColor("#F5F6F7"));
        textPaint.setColor(Color.parseColor("#767A7F"));
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(13 * scaledDensity);
    }

    /** The size of the group titles, in sp. */
    public SuspensionDecoration setFontSize(int sp) {
        textPaint.setTextSize(sp * scaledDensity);
        return this;
    }

    public SuspensionDecoration setFakeBoldText(boolean bold) {
        textPaint.setFakeBoldText(bold);
        return this;
    }

    public SuspensionDecoration setmDatas(List<? extends ISuspensionInterface> datas) {
        this.mDatas = datas;
        return this;
    }

    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    private ISuspensionInterface item(int adapterPosition) {
        int index = adapterPosition - headerViewCount;
        // Header rows, rows past the data and RecyclerView.NO_POSITION (-1) all map to null, so
        // callers treat them as rows without a title.
        if (mDatas == null || index < 0 || index >= mDatas.size()) {
            return null;
        }
        return mDatas.get(index);
    }

    /**
     * True when the item at this adapter position starts a group that shows a title.
     */
    private boolean startsGroup(int adapterPosition) {
        ISuspensionInterface current = item(adapterPosition);
        if (current == null || !current.isShowSuspension() || current.getSuspensionTag() == null) {
            return false;
        }
        ISuspensionInterface previous = item(adapterPosition - 1);
        // The first data row has no previous item, so it always starts a group. For tags A, A, B,
        // the rows at data indexes 0 and 2 start groups.
        return previous == null || !current.getSuspensionTag().equals(previous.getSuspensionTag());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, startsGroup(position) ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsGroup(position)) {
                // The reserved strip lies just above the row's top margin, so the title runs from
                // that edge up by titleHeight.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawTitle(c, left, right, bottom - titleHeight, item(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        ISuspensionInterface current = item(position);
        // Rows without a title, such as headers, get no pinned title.
        if (current == null || !current.isShowSuspension() || current.getSuspensionTag() == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next group's title pushes this one up when the first row is the group's last one.
        if (startsGroup(position + 1) && first.getBottom() < top + titleHeight) {
            // Example: with padding 0, titleHeight 84 px and the first row's bottom at 50 px, top
            // becomes -34. The title's bottom then meets the row's bottom, and 34 px of it are off
            // screen.
            top = first.getBottom() - titleHeight;
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top, current.getSuspensionTag());
    }

    private void drawTitle(Canvas c, int left, int right, int top, String tag) {
        c.drawRect(left, top, right, top + titleHeight, bgPaint);
        textPaint.getTextBounds(tag, 0, tag.length(), bounds);
        // Sets the baseline at the strip's middle plus half the measured text height. For example,
        // titleHeight 84 and a bounds height of 30 give top + 57, which roughly centres the text.
        c.drawText(tag, left + textLeft, top + titleHeight / 2f + bounds.height() / 2f, textPaint);
    }
}
