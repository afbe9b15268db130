/*
 * Shows a single row of avatars built from name and email items, followed by any text views, and
 * swaps the last avatar for a fixed marker image once the row runs out of room. Callers push items
 * through addHeaderItem, which appends to mDisplayList and then inserts either a new avatar or the
 * marker, based on the current width and the children's last measured sizes. Children are told
 * apart only by the integer tag set on them when they are created, and the helpers find the last
 * avatar, the marker or a text view by scanning those tags. onLayout places the children left to
 * right from the left padding and centres each one vertically.
 */
package com.melletix.k9.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.widget.AvatarView;
import com.melletix.k9.ui.R;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.heytap.mcssdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/***
 *
 * desc：带有车尾标识的viewGroup
 *
 */
public class HorizontalHeaderLayout extends ViewGroup {

    /**
     * Items in the order they were added. The last element is the one bound to a newly inserted
     * avatar, and it is popped again when an avatar gives way to the marker.
     */
    private List<HeaderItem> mDisplayList;
    /**
     * Avatar and marker size in pixels, converted from 24dp in the constructor. The right margin
     * is converted from 4dp.
     */
    private int headerWidth;
    private int headerHeight;
    private int headerRightMargin;
    /**
     * Stored as each child's tag. Every lookup below identifies a child by comparing its tag with
     * these values, not by checking its class.
     */
    private static final int TYPE_TEXT_VIEW = 1;
    private static final int TYPE_DOT_VIEW = 2;
    private static final int TYPE_HEADER_VIEW = 3;

    private int defaultResourceId;//默认数据的占位图
    private int dotResourceId; //车尾标识图的图片资源
    /**
     * Only addHeaderView increments it. Replacing an avatar with the marker does not lower it.
     */
    private int totalCount = 0;//已添加的头像数量

    /**
     * Delegates to the attribute-set constructor, so mDisplayList and the sizes are initialised
     * the same way.
     */
    public HorizontalHeaderLayout(Context context) {
        this(context, null);
    }

    public HorizontalHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDisplayList = new ArrayList<>();
        dotResourceId = R.drawable.more_read;
        defaultResourceId = R.drawable.ic_default_avatar;
        headerWidth = SizeUtil.dip2px(context, 24);
        headerHeight = SizeUtil.dip2px(context, 24);
        headerRightMargin = SizeUtil.dip2px(context, 4);
    }

    /**
     * Rejects null up front, because addHeaderView reads the item back from the end of
     * mDisplayList right after this add.
     */
    public void addHeaderItem(HeaderItem headerItem) {
        if (headerItem == null) {
            throw new NullPointerException("item is null");
        }
        mDisplayList.add(headerItem);
        addHeaderView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs. measureChildren then measures
        // each child against the same specs, so onLayout and the width checks have measured sizes
        // to read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getHeight();

        int childCount = getChildCount();
        View childView;
        ViewGroup.MarginLayoutParams lp;
        int top, bottom;
        int left, right;
        // Running x position. It starts at the left padding and advances by each child's left
        // margin, width and right margin, so children do not overlap. Example: with padding 0,
        // avatars 24 wide with a right margin of 4 land at x = 0, 28 and 56.
        mLastX = getPaddingLeft();
        mLastY = 0;
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            lp = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();

            //计算childView的left,top,right,bottom
            left = lp.leftMargin + mLastX;
            mLastX = left;
            // Centres the child in this view's height and ignores top and bottom margins and
            // padding. A child taller than the view gets a negative top.
            top = (height / 2) - childView.getMeasuredHeight() / 2;
            right = left + childView.getMeasuredWidth();
            bottom = childView.getMeasuredHeight() + top;

            childView.layout(left, top, right, bottom);

            mLastX += childView.getMeasuredWidth() + lp.rightMargin;
            LogUtil.e("zh00", "lastX=" + mLastX + "  width=" + childView.getMeasuredWidth());

        }
    }


    public TextView addTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#5124E8"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // This tag is what getTextView and getTextViewWidthWithMargin look for.
        textView.setTag(TYPE_TEXT_VIEW);
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);
        // The text view is appended at the end. Avatars are inserted later at the last avatar
        // index plus one, so they land in front of it.
        addView(textView, new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    private void addHeaderView() {

        // getWidth is 0 until the first layout. Measured widths come from the last measure pass,
        // so children added since then count as 0.
        int width = getWidth();
        int childCount = getChildCount();
        int totalWidth = 0;
        totalWidth += getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            //获取childView的lp属性
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            totalWidth += lp.leftMargin + lp.rightMargin;
            totalWidth = totalWidth + view.getMeasuredWidth();
        }
        // The width of the last avatar plus its margins stands in for the width of the next
        // avatar. With no avatar yet this is null, and an avatar is added.
        SizeW sizeW = getLastHeaderViewSize(true);
        // 剩余空间放不下下一个头像时，改为显示车尾标识
        if (sizeW != null && width - totalWidth < sizeW.width) {
            addDotView();
        } else {
            // This is -1 when there is no avatar, which makes the insert index 0, in front of any
            // text view.
            int lastChildIndex = getLastHeaderViewIndex();
            MarginLayoutParams marginLayoutParams = new MarginLayoutParams(headerWidth, headerHeight);
            marginLayoutParams.rightMargin = headerRightMargin;
            AvatarView avatarView = new AvatarView(getContext());
            avatarView.setTag(TYPE_HEADER_VIEW);
            addView(avatarView, lastChildIndex+1, marginLayoutParams);

            // Binds the item that addHeaderItem has just appended.
            HeaderItem headerItem = mDisplayList.get(mDisplayList.size() - 1);
            AvatarViewHelper.with(getContext())
                    .nameAndEmail(headerItem.name, headerItem.email)
                    .networkIconFromEmail(headerItem.email)
                    .defaultIcon(defaultResourceId)
                    .level(1)
                    .into(avatarView);
            totalCount++;
        }

    }

    /**
     * Replaces the last avatar with the marker. It returns early if a marker already exists, so
     * later overflowing items only grow mDisplayList. If removing the last avatar leaves no
     * avatar, no marker is added either.
     */
    private void addDotView() {
        if (hasDotView()) {
            return;
        }
        // Removes the last avatar view and the last list item. The marker then goes right after
        // the avatar that is now last.
        removeLastHeaderView();
        int lastHeaderViewIndex = getLastHeaderViewIndex();
        if (lastHeaderViewIndex == -1) {
            return;
        }
        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(headerWidth, headerHeight);
        marginLayoutParams.rightMargin = headerRightMargin;
        AvatarView avatarView = new AvatarView(getContext());
        avatarView.setLayoutParams(marginLayoutParams);
        avatarView.setTag(TYPE_DOT_VIEW);
        addView(avatarView, lastHeaderViewIndex+1, marginLayoutParams);
        AvatarViewHelper.with(getContext())
                .level(1)
                .defaultIcon(dotResourceId)
                .into(avatarView);

    }
    /**
     * Width and height pair returned by getLastHeaderViewSize. addHeaderView reads only the width.
     */
    private class SizeW {
        public int width;
        public int height;

        public SizeW(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. Example: 4dp at density
        // 2.625 gives 10.5 + 0.5 = 11 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //根据手机的分辨率从sp的单位转成为px(像素)
    private int sp2px(Context context, float spValue) {
        // Uses the same rounding as dip2px, but with scaledDensity, which follows the user's font
        // scale.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Spreads the free width evenly as right margin on every avatar and the marker. Example: width
     * 200, four such views of 24px and a text view 60 wide including margins give (200 - 96 - 60)
     * / 4 = 11 px each. A negative result is clamped to 0.
     */
    private void adjustMarginForChildren() {
        int count = getHeaderViewAndDotViewCount();
        int margin = (getWidth() - headerWidth * count - getTextViewWidthWithMargin()) / count;
        if (margin < 0) {
            margin = 0;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Integer tag = (Integer) child.getTag();
            if (tag == null) {
                continue;
            }
            if (tag == TYPE_HEADER_VIEW || tag == TYPE_DOT_VIEW) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                lp.rightMargin = margin;
                child.setLayoutParams(lp);
            }
        }
    }

    /**
     * Returns the first text view's measured width plus its horizontal margins, or 0 when there is
     * no text view.
     */
    private int getTextViewWidthWithMargin() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }
        TextView textView = null;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Integer tag = (Integer) child.getTag();
            if (tag == null) {
                continue;
            }
            if (tag == TYPE_TEXT_VIEW) {
                textView = (TextView) child;
                break;
            }
        }
        if (textView == null) {
            return 0;
        }
        MarginLayoutParams lp = (MarginLayoutParams) textView.getLayoutParams();
        return lp.leftMargin + textView.getMeasuredWidth() + lp.rightMargin;
    }

    /**
     * Counts the avatars together with the marker. Untagged children are skipped.
     */
    private int getHeaderViewAndDotViewCount() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }
        int headerViewCount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Integer tag = (Integer) child.getTag();
            if (tag == null) {
                continue;
            }
            if (tag == TYPE_DOT_VIEW || tag == TYPE_HEADER_VIEW) {
                headerViewCount++;
            }
        }
        return headerViewCount;
    }

    /**
     * Changes the text of the last text view and asks it to redraw. It does nothing when there is
     * no text view.
     */
    public void setTextViewText(String text) {
        TextView textView = getTextView();
        if (textView != null) {
            textView.setText(text);
            textView.invalidate();
        }
    }

    private TextView getTextView() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return null;
        }
        // Scans from the end, so when there are several text views the last one is returned.
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (TYPE_TEXT_VIEW == (int) child.getTag()) {
                return (TextView) child;
            }
        }
        return null;
    }

    private boolean hasDotView() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            return false;
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (TYPE_DOT_VIEW == (int) child.getTag()) {
                return true;
            }
        }
        return false;
    }

    private void removeLastHeaderView() {
        int index = getLastHeaderViewIndex();
        if (index >= 0) {
            removeViewAt(index);
            // Drops the last item of mDisplayList so that the list stays in step with the removed
            // view.
            mDisplayList.remove(mDisplayList.size() - 1);
        }
    }

    /**
     * Running x used by onLayout, reset at the start of each layout pass.
     */
    private int mLastX;
    private int mLastY;

    /**
     * Returns the last avatar's measured size, with margins added when includeMargins is true, or
     * null when no avatar exists.
     */
    private SizeW getLastHeaderViewSize(boolean includeMargins) {
        int lastHeaderViewIndex = getLastHeaderViewIndex();
        if (lastHeaderViewIndex >= 0) {
            View lastHeaderView = getChildAt(lastHeaderViewIndex);
            MarginLayoutParams lp = (MarginLayoutParams) lastHeaderView.getLayoutParams();
            int measuredWidth = lastHeaderView.getMeasuredWidth();
            if (includeMargins) {
                measuredWidth += (lp.leftMargin + lp.rightMargin);
            }
            int measuredHeight = lastHeaderView.getMeasuredHeight();
            if (includeMargins) {
                measuredHeight += lp.topMargin + lp.bottomMargin;
            }
            return new SizeW(measuredWidth, measuredHeight);
        }
        return null;
    }

    /**
     * Returns the index of the last child tagged as an avatar, or -1. The marker and text views
     * are passed over.
     */
    private int getLastHeaderViewIndex() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return -1;
        }
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (TYPE_HEADER_VIEW == (int) child.getTag()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drops any children declared in XML, then adds the text view when no avatar has been
        // counted.
        removeAllViews();
        if (totalCount == 0) {
            addTextView("全部完成");
            return;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives XML children MarginLayoutParams, which onLayout and the width helpers cast every
        // child's params to.
        return new MarginLayoutParams(getContext(), attrs);
    }


    /**
     * Data for one avatar. This class reads only name and email, for the display name and the
     * network icon lookup.
     */
    public static class HeaderItem {
        public String name;
        public String email;
        public int defaultHeaderIcon;
        public int width;
        public int height;
    }


}
