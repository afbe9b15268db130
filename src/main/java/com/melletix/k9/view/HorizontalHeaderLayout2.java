/*
 * Lays out one horizontal row of avatar views plus a text label, each centered vertically. Callers
 * add the label with addTextView and avatars one at a time with addHeaderItem, which stores the
 * item in mDisplayList and inserts an AvatarView only when the most recent measured widths leave
 * room. In onLayout, if the summed child widths with minimum gaps fit, the children are placed
 * left to right with that gap. Otherwise only the first lineCount children are spread evenly, the
 * label follows them, and the remaining children get a zero-size rectangle. In that overflow case
 * the last visible avatar is remembered, so refreshDotView and onDraw can draw the dot drawable
 * onto it.
 */
package com.melletix.k9.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.baselib.util.SizeUtil;
import com.example.baselib.widget.AvatarView;
import com.melletix.k9.ui.R;
import com.melletix.k9.util.AvatarViewHelper;

import java.util.ArrayList;
import java.util.List;

public class HorizontalHeaderLayout2 extends ViewGroup {
    /**
     * Horizontal cursor used in onLayout; it starts at the left padding and advances by each
     * child's width plus the gap.
     */
    private int mLastX;
    private int mLastY;
    /**
     * Set by onLayout when the children do not fit in one row; the label is then placed after the
     * last visible child and the rest are collapsed.
     */
    private boolean isFull;

    /**
     * Stored with setTag so the lookup methods can tell avatar children from the label.
     */
    private static final int TYPE_HEADER_VIEW = 2;
    private static final int TYPE_TEXT_VIEW = 1;
    /**
     * Avatar size in pixels, converted from 24dp in the constructor and used for every new
     * avatar's layout params.
     */
    private int headerWidth;
    private int headerHeight;
    /**
     * 最小space
     */
    private int minCellSpace;
    /**
     * Last visible avatar from the most recent overflowing layout, or null; onLayout clears it
     * first on every pass.
     */
    private AvatarView mLastAvatarView;
    /**
     * Drawable drawn onto mLastAvatarView, while defaultResourceId is the placeholder icon for new
     * avatars.
     */
    private int dotResourceId;
    private int defaultResourceId;
    /**
     * Items in the order they were added; addHeaderView reads the newest one to fill the avatar it
     * creates.
     */
    private List<HeaderItem> mDisplayList;

    /**
     * The item stays in the list even when addHeaderView decides there is no room and adds no view
     * for it.
     */
    public void addHeaderItem(HeaderItem item) {
        if (item == null) {
            throw new NullPointerException("item is null");
        }
        mDisplayList.add(item);
        addHeaderView();
    }

    public HorizontalHeaderLayout2(Context context) {
        this(context, null);
    }

    public HorizontalHeaderLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDisplayList = new ArrayList<>();
        dotResourceId = R.drawable.more_read;
        defaultResourceId = R.drawable.ic_default_avatar;
        headerWidth = SizeUtil.dip2px(context, 24);
        headerHeight = SizeUtil.dip2px(context, 24);
        minCellSpace = SizeUtil.dip2px(context, 4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default sizing sets this view's own size, and measureChildren then measures every
        // child against the same specs, so onLayout and the width helpers can read measured
        // widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();
        int childCount = getChildCount();
        int lineCount = 0;
        int headerViewWidth = 0;
        View textView = null;
        int textViewWidth = 0;
        // Scans from the end for the label's width and one avatar's width, stopping once both are
        // known; avatars share the same size params, so one width stands for all of them.
        for (int i = childCount - 1; i >= 0; i--) {
            View childView = getChildAt(i);
            Integer tag = (Integer) childView.getTag();
            if (tag != null && tag == TYPE_TEXT_VIEW) {
                textView = childView;
                textViewWidth = childView.getMeasuredWidth();
            } else {
                headerViewWidth = childView.getMeasuredWidth();
            }

            if (headerViewWidth > 0 && textViewWidth > 0) {
                break;
            }
        }

        // Worked example with width 300, no padding, gap 12, label 60, avatar 72: allWith =
        // 300-12-60 = 228, lineCount = 228/84 = 2, space = (228-144)/2 = 42. A zero count falls
        // back to the minimum gap, which avoids dividing by zero.
        int textWith = width - getPaddingLeft() - getPaddingRight();
        int allWith = textWith - minCellSpace - textViewWidth;
        lineCount = allWith / (headerViewWidth + minCellSpace); //取整
        int space = lineCount > 0 ? (allWith - (lineCount * headerViewWidth)) / lineCount : minCellSpace;

        mLastAvatarView = null;
        isFull = false;
        // getAllMeasureWidth already includes padding and minimum gaps. When it fits, every child,
        // the label included, is placed in child order using the minimum gap.
        if (getAllMeasureWidth() < width) {
            space = minCellSpace;
            lineCount = childCount;
        } else {
            isFull = true;
        }
        mLastX = getPaddingLeft();
        mLastY = 0;
        // 遍历childView并摆放位置
        for (int i = 0; i < lineCount; i++) {
            View child = getChildAt(i);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            // Vertical centering: a 72px child in a 100px row gets top = 50 - 36 = 14.
            int childTop = height / 2 - childH / 2;
            child.layout(mLastX, childTop, mLastX + childW, childTop + childH);
            mLastX += childW + space;
            // After the last visible child in overflow mode, the label goes at the cursor, which
            // already includes the trailing gap.
            if (isFull && i == lineCount - 1) {
                int textTop = height / 2 - textView.getMeasuredHeight() / 2;
                textView.layout(mLastX, textTop, mLastX + textViewWidth, textTop + textView.getMeasuredHeight());
                if (child instanceof AvatarView) {
                    mLastAvatarView = (AvatarView) child;
                }
            }
        }
        if (isFull) {
            // Children beyond the visible count, other than the label, are laid out to an empty
            // rectangle so they take no space on screen.
            for (int i = Math.max(lineCount, 0); i < childCount; i++) {
                View child = getChildAt(i);
                if (child != textView) {
                    child.layout(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * 需要重置状态
     */
    public void refreshDotView() {
        // Does nothing until an overflowing layout has recorded an avatar.
        if (mLastAvatarView != null) {
            AvatarViewHelper.with(getContext()).defaultIcon(dotResourceId).level(1).into(mLastAvatarView);
        }
    }

    @Override
    protected void onDraw(Canvas eDraw) {
        super.onDraw(eDraw);
        // Reapplies the dot drawable on each draw pass, as refreshDotView does.
        if (mLastAvatarView != null) {
            AvatarViewHelper.with(getContext()).defaultIcon(dotResourceId).level(1).into(mLastAvatarView);
        }
    }

    /**
     * 获取所有child的宽度，包含padding和最小间距
     */
    private int getAllMeasureWidth() {
        // Example: children 72, 72 and 60 wide, gap 12, no padding give 204 + 2*12 = 228.
        int childCount = getChildCount();
        int width = 0;
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            width += view.getMeasuredWidth();
        }

        width += getPaddingLeft() + getPaddingRight();
        width += minCellSpace * (childCount - 1);
        return width;
    }

    /**
     * Width and height pair returned by getLastHeaderViewSize.
     */
    private class SizeW {

        public SizeW(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width;
        public int height;
    }

    /**
     * addHeaderView reads name and email from the newest item to fill its avatar.
     */
    public static class HeaderItem {

        public int width;
        public int height;
        public String name;
        public String email;
        public int defaultHeaderIcon;
    }

    /**
     * 添加文字
     */
    public TextView addTextView(String title) {
        // The tag lets onLayout and getTextView find this label. addView appends it after all
        // current children, with wrap width and the row's full height.
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextColor(Color.parseColor("#5124E8"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTag(TYPE_TEXT_VIEW);
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);
        ViewGroup.MarginLayoutParams nameParams = new ViewGroup.MarginLayoutParams(/*width*/ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(textView, nameParams);
        return textView;
    }

    /**
     * 添加头像,如果超过给定范围则不添加
     */
    private void addHeaderView() {
        // Sums padding, margins and measured widths of the current children, then adds a view only
        // when no avatar exists yet or the free width covers the last avatar's size with margins.
        // All of this relies on sizes from the most recent measure and layout.
        int width = getWidth();
        int childCount = getChildCount();
        int allChildWidth = getPaddingLeft() + getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams pl = (MarginLayoutParams) child.getLayoutParams();
            allChildWidth = allChildWidth + pl.leftMargin + pl.rightMargin + child.getMeasuredWidth();
        }
        SizeW lastHeaderViewSize = getLastHeaderViewSize(true);
        if (lastHeaderViewSize == null || width - allChildWidth >= lastHeaderViewSize.width) {
            // The new avatar is inserted right after the last existing one, or at index 0 if there
            // is none, so avatars stay grouped ahead of a label added earlier.
            int lastHeaderViewIndex = getLastHeaderViewIndex();

            MarginLayoutParams headLayoutParams = new MarginLayoutParams(headerWidth, headerHeight);
            AvatarView headView = new AvatarView(getContext());
            headView.setTag(TYPE_HEADER_VIEW);
            addView(headView, lastHeaderViewIndex + 1, headLayoutParams);
            HeaderItem item = mDisplayList.get(mDisplayList.size() - 1);
            AvatarViewHelper.with(getContext()).nameAndEmail(item.name, item.email).networkIconFromEmail(item.email).defaultIcon(defaultResourceId).level(1).into(headView);
        }
    }


    /**
     * 如果view没有填满整个区域，调整分割线保证铺满
     */
    private void adjustMarginForChildren() {

        // Splits the width left after avatars and the label into an equal right margin for each
        // avatar, with a floor of 0. Example: width 300, three 72px avatars and a 60px label give
        // (300-216-60)/3 = 8.
        int headerViewAndDotViewCount = getHeaderViewAndDotViewCount();
        //边距
        int margin = (getWidth() - (headerWidth * headerViewAndDotViewCount) - getTextViewWidthWithMargin()) / headerViewAndDotViewCount;
        if (margin < 0) {
            margin = 0;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            Integer tag = (Integer) childView.getTag();
            if (tag != null && tag == TYPE_HEADER_VIEW) {
                MarginLayoutParams headerMarginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
                headerMarginLayoutParams.rightMargin = margin;
                childView.setLayoutParams(headerMarginLayoutParams);
            }
        }

    }


    /**
     * Uses the first child tagged as the label and returns its measured width plus its horizontal
     * margins, or 0 if there is no label.
     */
    private int getTextViewWidthWithMargin() {
        int textViewWidth = 0;
        int childCount = getChildCount();
        if (childCount == 0) {
            return textViewWidth;
        }
        TextView textView = null;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            Integer tag = (Integer) childView.getTag();
            if (tag != null && tag == TYPE_TEXT_VIEW) {
                textView = (TextView) childView;
                break;
            }
        }
        if (textView == null) {
            return textViewWidth;
        }
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) textView.getLayoutParams();
        textViewWidth += textView.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
        return textViewWidth;
    }

    /**
     * Counts the children tagged as avatars.
     */
    private int getHeaderViewAndDotViewCount() {
        int count = 0;
        int childCount = getChildCount();
        if (childCount == 0) {
            return count;
        }

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            Integer tag = (Integer) childView.getTag();
            if (tag != null && tag == TYPE_HEADER_VIEW) {
                count++;
            }
        }
        return count;
    }

    /**
     * Does nothing when no label has been added.
     */
    public void setTextViewText(String text) {
        TextView textView = getTextView();
        if (textView != null) {
            textView.setText(text);
            textView.invalidate();
        }
    }

    /**
     * Searches from the end and returns the last child tagged as the label, or null.
     */
    private TextView getTextView() {
        TextView textView = null;
        int childCount = getChildCount();
        if (childCount == 0) {
            return textView;
        }

        for (int i = childCount - 1; i >= 0; i--) {
            View childView = getChildAt(i);
            Integer tag = (Integer) childView.getTag();
            if (TYPE_TEXT_VIEW == tag) {
                textView = (TextView) childView;
                break;
            }
        }
        return textView;
    }

    /**
     * Removes the last avatar view and the last item together; with no avatar, neither the view
     * list nor the item list changes.
     */
    private void removeLastHeaderView() {
        int lastHeaderViewIndex = getLastHeaderViewIndex();
        if (lastHeaderViewIndex >= 0) {
            removeViewAt(lastHeaderViewIndex);
            mDisplayList.remove(mDisplayList.size() - 1);
        }
    }

    /**
     * 获取最后一个headerViewSize
     */
    private SizeW getLastHeaderViewSize(boolean totalSize) {
        int lastHeaderViewIndex = getLastHeaderViewIndex();
        if (lastHeaderViewIndex >= 0) {
            View lastHeaderView = getChildAt(lastHeaderViewIndex);
            MarginLayoutParams layoutParams = (MarginLayoutParams) lastHeaderView.getLayoutParams();
            int measuredWidth = lastHeaderView.getMeasuredWidth();
            int width = totalSize ? measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin : measuredWidth;
            int measuredHeight = lastHeaderView.getMeasuredHeight();
            int height = totalSize ? measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin : measuredHeight;
            return new SizeW(width, height);
        } else {
            return null;
        }
    }

    /**
     * 最后一个头像View的索引
     */
    private int getLastHeaderViewIndex() {
        int lastIndex = -1;
        int childCount = getChildCount();
        if (childCount == 0) {
            return lastIndex;
        }

        for (int i = childCount - 1; i >= 0; i--) {
            View childView = getChildAt(i);
            Integer tag = (Integer) childView.getTag();
            if (tag == TYPE_HEADER_VIEW) {
                lastIndex = i;
                break;
            }
        }
        return lastIndex;
    }

    @Override
    protected void onFinishInflate() {
        // Children declared in XML are dropped and the items cleared, so the row holds only views
        // added through this class's methods.
        super.onFinishInflate();
        removeAllViews();
        mDisplayList.clear();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 24dp at density 2.75 gives 66 +
     * 0.5 = 66.5, which truncates to 66.
     */
    private int dip2px(Context ctx, float dip) {
        float densityDpi = ctx.getResources().getDisplayMetrics().density;
        return (int) ((dip * densityDpi) + 0.5f);
    }

    /**
     * Same rounding, but using scaledDensity for sp values.
     */
    private int sp2px(Context ctx, float sp) {
        float densityDpi = ctx.getResources().getDisplayMetrics().scaledDensity;
        return (int) ((sp * densityDpi) + 0.5f);
    }


    /**
     * XML children get MarginLayoutParams, so the casts to MarginLayoutParams in the width helpers
     * hold for them.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }


}
