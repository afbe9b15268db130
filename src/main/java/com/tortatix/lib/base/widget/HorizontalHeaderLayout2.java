/*
 * A ViewGroup that shows a row of fixed 24dp avatar views and a text label on one line, each child
 * centred vertically. addHeaderItem records an item and inserts an AvatarView after the last
 * existing avatar, unless the remaining width cannot hold another one. addTextView adds the label
 * at the end. Children are told apart by an Integer tag stored under R.id.tag_receive_image. When
 * onLayout finds that the row is too wide, it places only as many children as fit, puts the label
 * after the last one placed, and remembers that child so that onDraw and refreshDotView can
 * repaint it with the dot icon.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class HorizontalHeaderLayout2 extends ViewGroup {
    /**
     * Tag values that tell the label (1) apart from avatar views (2); onLayout counts only a child
     * without an Integer tag as a source for the avatar width.
     */
    private static final int TYPE_TEXT_VIEW = 1;
    private static final int TYPE_HEADER_VIEW = TYPE_TEXT_VIEW + 1;

    /**
     * Set only when onLayout has cut the row and the last child it placed is an AvatarView;
     * otherwise null, so nothing gets the dot icon.
     */
    private AvatarView mLastAvatarView;

    // 最后一个view的位置
    private int mLastX;
    private int mLastY;
    private int headerWidth;//固定头像View的大小
    private int headerHeight;
    private int minCellSpace;//头像View间的最小间距
    private List<HeaderItem> mDisplayList;
    private int dotResourceId;
    private int defaultResourceId;
    /**
     * True after a layout pass in which not every child could be shown.
     */
    private boolean isFull;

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

    /**
     * The item goes into the list before addHeaderView runs, because that method reads the newest
     * list entry; the item stays in the list even if no view gets added for it.
     */
    public void addHeaderItem(HeaderItem item) {
        if (item == null) {
            throw new NullPointerException("item is null");
        }
        mDisplayList.add(item);
        addHeaderView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view's own size comes from the default measurement; measuring the children next
        // gives onLayout and addHeaderView the measured widths they rely on.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 测量子View的大小
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //已获取布局的大小
        final int width = getWidth();
        final int height = getHeight();
        final int childCount = getChildCount();
        View textView = null;
        int textWidth = 0;
        int headeView = 0;
        boolean isAlreadyFoundTextView = false;
        // Scans from the end for the label width (textWidth) and for a width to use per avatar
        // (headeView), which is taken only from a child whose tag is not an Integer; the scan
        // stops once all three are found.
        for (int i = childCount - 1; i >= 0; i--) {
            View view = getChildAt(i);
            Object tag = view.getTag(R.id.tag_receive_image);
            if (tag instanceof Integer) {
                Integer viewType = (Integer) tag;
                if (viewType != null && viewType == TYPE_TEXT_VIEW) {
                    textWidth = view.getMeasuredWidth();
                    textView = view;
                    isAlreadyFoundTextView = true;
                }
            } else {
                headeView = view.getMeasuredWidth();
            }
            if (isAlreadyFoundTextView && headeView > 0 && textWidth > 0) {
                break;
            }
        }

        //header view个数 可显示
        int freeSpace = width - getPaddingLeft() - getPaddingRight() - minCellSpace - textWidth;
        // Example: width 300, no padding, minCellSpace 12, textWidth 60 and headeView 72 give
        // freeSpace 228, so headerCount = 228 / 84 = 2; what is left over is 84, which makes
        // cellSpace 42.
        int headerCount = freeSpace / (minCellSpace + headeView);//可以显示的header view个数
        freeSpace = freeSpace - headeView * headerCount;

        int cellSpace = headerCount != 0 ? freeSpace / headerCount : 0;

        int headerCount1 = childCount;
        //最大个数限制
        if (getAllMeasureWidth() < width) {
            cellSpace = minCellSpace;
            headerCount1 = childCount;// 全部显示
            isFull = false;
        } else {
            headerCount1 = headerCount;
            isFull = true;
        }
        mLastX = getPaddingLeft();
        mLastY = 0;
        mLastAvatarView = null;
        //遍历去设置子View的位置
        for (int i = 0; i < headerCount1; i++) {
            View child = getChildAt(i);
            int left = mLastX;
            int top = (height / 2) - child.getMeasuredHeight() / 2;
            int right = left + child.getMeasuredWidth();
            int bottom = top + child.getMeasuredHeight();

            child.layout(left, top, right, bottom);

            mLastX = right + cellSpace;

            // In the cut case, the label is put right after the last child placed, past its gap,
            // and that child is remembered for the dot icon.
            if (isFull && i == headerCount1 - 1) {
                mLastX = mLastX;
                top = (height / 2) - textView.getMeasuredHeight() / 2;
                right = mLastX + textWidth;
                bottom = top + textView.getMeasuredHeight();
                textView.layout(mLastX, top, right, bottom);
                if (child instanceof AvatarView) {
                    mLastAvatarView = (AvatarView) child;
                }
            }
        }
    }

    /**
     * Loads the dot drawable at level 1 into the remembered avatar; does nothing before a layout
     * pass that cut the row.
     */
    public void refreshDotView() {
        if (mLastAvatarView != null) {
            AvatarViewHelper.with(getContext())
                    .defaultIcon(dotResourceId)
                    .level(1)
                    .into(mLastAvatarView);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Repeats the dot load on every draw, so the last visible avatar keeps the dot icon
        // whatever it was loaded with before.
        if (mLastAvatarView != null) {
            AvatarViewHelper.with(getContext())
                    .defaultIcon(dotResourceId)
                    .level(1)
                    .into(mLastAvatarView);
        }
    }

    /**
     * 获取子View总长度
     */
    private int getAllMeasureWidth() {
        // Sum of measured widths, plus padding, plus one minCellSpace between each pair of
        // neighbours; margins are not counted. Example: three 72px children, gap 12, no padding:
        // 216 + 24 = 240.
        int width = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width + getPaddingLeft() + getPaddingRight() + (count - 1) * minCellSpace;
    }

    /**
     * Each call appends a new label tagged TYPE_TEXT_VIEW, with its own width and the parent's
     * height, coloured with the current skin's main colour, at 13sp in fake bold.
     */
    public TextView addTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        //获取当前的主题颜色
        textView.setTextColor(ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTag(R.id.tag_receive_image, TYPE_TEXT_VIEW);
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);
        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(textView, marginLayoutParams);
        return textView;
    }

    /**
     * The room check uses getWidth() and measured sizes from the latest pass, so a view that has
     * not been measured yet counts as width 0.
     */
    private void addHeaderView() {
        int width = getWidth();

        int childCount = getChildCount();

        //测量总长度
        int measureWidth = 0;
        measureWidth += getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            measureWidth += layoutParams.leftMargin + layoutParams.rightMargin;
            measureWidth += view.getMeasuredWidth();
        }
        //1.判断剩余空间是否能放下最后一个header view的宽度
        SizeW sizeW = getLastHeaderViewSize(true);
        // Adds nothing when the space left is narrower than the last avatar plus its margins; with
        // no avatar yet, there is no check.
        if (sizeW != null && width - measureWidth < sizeW.width) {
            return;
        }
        // Inserting right after the last avatar keeps the avatars ahead of the label; with no
        // avatar, -1 + 1 puts the new one at index 0.
        int insertIndex = getLastHeaderViewIndex() + 1;
        //2.添加header view
        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(headerWidth, headerHeight);
        AvatarView imageView = new AvatarView(getContext());
        imageView.setTag(R.id.tag_receive_image, TYPE_HEADER_VIEW);
        addView(imageView, insertIndex, marginLayoutParams);
        // The avatar shows the newest list entry: its name and email, the network icon found from
        // the email, and the default icon.
        HeaderItem headerItem = mDisplayList.get(mDisplayList.size() - 1);
        AvatarViewHelper.with(getContext())
                .nameAndEmail(headerItem.name, headerItem.email)
                .networkIconFromEmail(headerItem.email)
                .defaultIcon(defaultResourceId)
                .level(1)
                .into(imageView);
    }

    /**
     * Shares the free width out as an equal right margin on each avatar, with 0 as the lowest.
     * Example: width 300, three 72px avatars and a label of 60 give (300 - 216 - 60) / 3 = 8.
     * Needs at least one avatar, since the count is the divisor.
     */
    private void adjustMarginForChildren() {
        int headerViewCount = getHeaderViewAndDotViewCount();

        int freeSpace = getWidth() - headerWidth * headerViewCount - getTextViewWidthWithMargin();
        freeSpace = freeSpace / headerViewCount;

        if (freeSpace < 0) {
            freeSpace = 0;
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Integer viewType = (Integer) child.getTag(R.id.tag_receive_image);
            if (viewType != null && viewType == TYPE_HEADER_VIEW) {
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                layoutParams1.rightMargin = freeSpace;
                child.setLayoutParams(layoutParams1);
            }
        }
    }

    /**
     * Measured width plus horizontal margins of the first child tagged as a label, or 0 if there
     * is none.
     */
    private int getTextViewWidthWithMargin() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }
        TextView textView = null;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Integer viewType = (Integer) child.getTag(R.id.tag_receive_image);
            if (viewType != null && viewType == TYPE_TEXT_VIEW) {
                textView = (TextView) child;
                break;
            }
        }
        if (textView == null) {
            return 0;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        return textView.getMeasuredWidth() + layoutParams.rightMargin + layoutParams.leftMargin;
    }


    /**
     * Counts only children tagged TYPE_HEADER_VIEW.
     */
    private int getHeaderViewAndDotViewCount() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        }

        int result = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Integer viewType = (Integer) child.getTag(R.id.tag_receive_image);
            if (viewType != null && viewType == TYPE_HEADER_VIEW) {
                result++;
            }
        }
        return result;
    }

    /**
     * Changes the text of the last label, if there is one.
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

        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // The tag is unboxed to int, so every child looked at here must carry an Integer tag,
            // or a NullPointerException is thrown.
            int viewType = (Integer) child.getTag(R.id.tag_receive_image);
            if (TYPE_TEXT_VIEW == viewType) {
                return (TextView) child;
            }
        }
        return null;
    }

    /**
     * Removes the last avatar together with the last list entry, so views and items stay in step.
     */
    private void removeLastHeaderView() {
        int lastHeaderIndex = getLastHeaderViewIndex();
        if (lastHeaderIndex >= 0) {
            removeViewAt(lastHeaderIndex);
            mDisplayList.remove(mDisplayList.size() - 1);
        }
    }

    /**
     * Measured size of the last avatar, with its margins added when addMargin is set; null when
     * there is no avatar.
     */
    private SizeW getLastHeaderViewSize(boolean addMargin) {
        int lastHeaderIndex = getLastHeaderViewIndex();
        if (lastHeaderIndex >= 0) {
            View view = getChildAt(lastHeaderIndex);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int width = view.getMeasuredWidth();
            width = addMargin ? width + layoutParams.leftMargin + layoutParams.rightMargin : width;
            int height = addMargin ? view.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin
                    : view.getMeasuredHeight();
            return new SizeW(width, height);
        }
        return null;
    }

    private int getLastHeaderViewIndex() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return -1;
        }
        for (int i = childCount - 1; i >= 0; i--) {
            // Same unboxing rule as getTextView: a child without a tag throws here.
            int viewType = (int) getChildAt(i).getTag(R.id.tag_receive_image);
            if (viewType == TYPE_HEADER_VIEW) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children inflated from XML are dropped, so the content comes only from addHeaderItem and
        // addTextView.
        removeAllViews();
        mDisplayList.clear();
    }

    private class SizeW {
        public int width;
        public int height;

        public SizeW(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get MarginLayoutParams, which the casts to MarginLayoutParams in this
        // class depend on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; 24dp at density 2.625 is 63.0 + 0.5, which becomes 63.
        return (int) (dpValue * scale + 0.5f);
    }

    private int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding, using the font scale, which follows the user's text size setting.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * addHeaderView reads only name and email from an item.
     */
    public static class HeaderItem {
        public int width;
        public int height;
        public int defaultHeaderIcon;
        public String name;
        public String email;
    }
}
