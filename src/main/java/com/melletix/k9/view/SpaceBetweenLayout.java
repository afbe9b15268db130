/*
 * Arranges tag chips in a fixed grid of equal-width cells, four per row, with set gaps, and tracks
 * which tag is selected. onMeasure sizes every child to one cell and groups the children by row
 * into mAllViews. onLayout then places each row from that grouping and collapses tags whose bean
 * is not marked shown. The selection, visibility and lookup methods all walk mAllViews, so they
 * see a child only after a measure pass has run since it was added. A touch on a tag clears the
 * selection of every tag and toggles the touched one, falling back to the first child.
 */
package com.melletix.k9.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.model.mail.MessageTagBean;
import com.tortatix.lib.base.widget.TagView;
import com.melletix.k9.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SpaceBetweenLayout extends ViewGroup {

    /**
     * Children grouped by row index, rebuilt from scratch on each onMeasure and read by onLayout
     * and the lookup methods; each list holds at most lineCount views.
     */
    private SparseArray<List<TagView>> mAllViews = new SparseArray<>();
    /**
     * Number of cells per row, not the number of rows; onMeasure and onLayout use a local of the
     * same name for the row count.
     */
    private int lineCount = 4;
    private int itemHeight;
    private int hDistance;
    private int vDistance;
    private View.OnClickListener tagClickListener;

    public SpaceBetweenLayout(Context context) {
        this(context, null);
    }

    public SpaceBetweenLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Cell height and gaps are converted from dp to pixels once here; at density 3 they are
        // 102, 18 and 30 px.
        itemHeight = dip2px(context, 34);
        hDistance = dip2px(context, 6);
        vDistance = dip2px(context, 10);
    }


    /**
     * Appends one tag view per bean in list order; null or empty input adds nothing. The new views
     * join mAllViews only when the next measure pass runs.
     */
    public void addTags(List<MessageTagBean> tagBeans) {
        if (tagBeans == null || tagBeans.isEmpty()) {
            return;
        }
        for (int i = 0; i < tagBeans.size(); i++) {
            TagView tagView = newTagTextView(tagBeans.get(i));
            addView(tagView);
        }
    }

    public void setTagClickListener(OnClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    private TagView newTagTextView(MessageTagBean messageTagBean) {
        // These params carry a 34 dp height, but onMeasure measures every child at exactly one
        // cell, so they do not decide the tag's size in this layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtil.dip2px(getContext(), 34));
        TagView tv = new TagView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setText(messageTagBean.getName());
        tv.setTextColor(Color.parseColor("#454951"));
        tv.setSelectTextColor(Color.parseColor("#ffffff"));
        tv.setBackgroundColor(Color.parseColor("#F0F0F0"));
        tv.setBackgroundResource(R.drawable.tag_view_unselect_bg);
        tv.setSelectBackground(R.drawable.tag_view_select_bg);
        tv.setUnSelectBackground(R.drawable.tag_view_unselect_bg);
        tv.setUnselectedTextColor(Color.parseColor("#454951"));

        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(layoutParams);
        tv.setTagBean(messageTagBean);
        // Beans of type 0 start out selected, both in the bean and in the drawn state.
        if (messageTagBean.getType() == 0) {
            messageTagBean.setSelected(true);
            tv.changeStatus(true);
        }
        // ACTION_DOWN updates the selection and ACTION_UP reports the click; returning true
        // consumes every event so the up event reaches this listener, and the click listener is
        // invoked from here.
        tv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //clear all select
                TagView tagView = (TagView) v;
                boolean selected = tagView.getSelected();
                clearAllTagViewStatus();
                tagView.setSelected(!selected);
                // Tapping the already selected tag would leave nothing selected, so the first
                // child is reselected as the fallback; if the touched tag is child 0 it ends up
                // selected again.
                if (selected) {
                    TagView childAt = (TagView) getChildAt(0);
                    childAt.setSelected(true);
                    childAt.changeStatus(true);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (tagClickListener != null) {
                    tagClickListener.onClick(v);
                }
            }
            return true;
        });
        return tv;
    }

    /**
     * A type of -1 sets the flag on every tag; any other type changes only the first tag with that
     * type and stops. requestLayout makes onLayout run again, so hidden tags collapse and shown
     * ones get their cells back.
     */
    public void setTagShowByType(int type, boolean isShow) {
        for (int i = 0; i < mAllViews.size(); i++) {
            List<TagView> tagViews = mAllViews.get(i);
            if (tagViews == null || tagViews.isEmpty()) {
                continue;
            }
            for (int j = 0; j < tagViews.size(); j++) {
                TagView tagView = tagViews.get(j);
                MessageTagBean tagBean = tagView.getTagBean();
                if (type == -1 && tagBean != null) {
                    tagBean.setShow(isShow);
                } else if (tagBean != null && tagBean.getType() == type) {
                    tagBean.setShow(isShow);
                    requestLayout();
                    return;
                }
            }
        }
        requestLayout();
    }

    /**
     * Deselects every tag currently grouped in mAllViews; children added since the last measure
     * are not reached.
     */
    public void clearAllTagViewStatus() {
        for (int i = 0; i < mAllViews.size(); i++) {
            List<TagView> tagViews = mAllViews.get(i);
            if (tagViews == null || tagViews.isEmpty()) {
                continue;
            }
            for (int j = 0; j < tagViews.size(); j++) {
                TagView tagView = tagViews.get(j);
                tagView.setSelected(false);
            }
        }
    }

    /**
     * Selects only the first tag whose bean has the given type; other tags keep their current
     * state, and nothing happens when no type matches.
     */
    public void setTagViewStatusByType(int type) {
        for (int i = 0; i < mAllViews.size(); i++) {
            List<TagView> tagViews = mAllViews.get(i);
            if (tagViews == null || tagViews.isEmpty()) {
                continue;
            }
            for (int j = 0; j < tagViews.size(); j++) {
                TagView tagView = tagViews.get(j);
                MessageTagBean tagBean = tagView.getTagBean();
                if (tagBean != null && tagBean.getType() == type) {
                    tagView.setSelected(true);
                    return;
                }
            }
        }
    }

    /**
     * Returns the first tag in row order that is selected and whose bean is marked shown.
     */
    public TagView getSelectedMessageView() {
        for (int i = 0; i < mAllViews.size(); i++) {
            List<TagView> tagViews = mAllViews.get(i);
            if (tagViews == null || tagViews.isEmpty()) {
                continue;
            }
            for (int j = 0; j < tagViews.size(); j++) {
                TagView tagView = tagViews.get(j);
                MessageTagBean tagBean = tagView.getTagBean();
                if (tagView.getSelected() && tagBean != null && tagBean.isShow()) {
                    return tagView;
                }
            }
        }
        // With no such tag, the first child is selected and returned; with no children at all the
        // result is null.
        TagView childAt = (TagView) getChildAt(0);
        if (childAt != null) {
            childAt.setSelected(true);
        }
        return childAt;
    }

    /**
     * Unlike getSelectedMessageView, this reads the bean's own selected flag and ignores whether
     * the tag is shown; it returns null when no bean is selected.
     */
    public MessageTagBean getSelectedMessageBean() {
        for (int i = 0; i < mAllViews.size(); i++) {
            List<TagView> tagViews = mAllViews.get(i);
            if (tagViews == null || tagViews.isEmpty()) {
                continue;
            }
            for (int j = 0; j < tagViews.size(); j++) {
                TagView tagView = tagViews.get(j);
                MessageTagBean tagBean = tagView.getTagBean();
                if (tagBean != null && tagBean.isSelected()) {
                    return tagBean;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call records a default size that setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mAllViews.clear();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Splits the inner width into lineCount equal cells with lineCount - 1 gaps: 1080 px wide,
        // no padding and an 18 px gap give (1080 - 54) / 4 = 256 px per cell, with integer
        // division dropping any remainder.
        int itemW = (width - (lineCount - 1) * hDistance - getPaddingLeft() - getPaddingRight()) / lineCount;
        int itemH = itemHeight;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemH, MeasureSpec.EXACTLY));
        }
        // This local is the number of rows, while this.lineCount below is the capacity of each
        // row.
        int lineCount = getLineCount();
        int line = 0;
        for (int i = 0; i < getChildCount(); i++) {
            TagView childAt = (TagView) getChildAt(i);
            List<TagView> tagViews = mAllViews.get(line);
            if (tagViews == null) {
                tagViews = new ArrayList<>();
                mAllViews.append(line, tagViews);
            }
            // Children fill the current row until it holds lineCount views; with nine children,
            // rows 0 and 1 take four each and row 2 takes the last.
            if (tagViews.size() < this.lineCount) {
                tagViews.add(childAt);
                continue;
            } else {
                // A full row opens the next one with the current child as its first entry; because
                // mAllViews was cleared at the start, that next row does not exist yet here.
                line++;

                tagViews = mAllViews.get(line);
                if (tagViews == null) {
                    List<TagView> newList = new ArrayList<>();
                    newList.add(childAt);
                    mAllViews.append(line, newList);
                }
            }
        }
        // Height counts every row from getLineCount, including rows whose tags are all hidden:
        // nine children with 102 px rows and 30 px gaps give 3 * 102 + 2 * 30 = 366 px plus
        // vertical padding.
        int height = lineCount * itemHeight + (lineCount - 1) * vDistance + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row count is recomputed from the child count, which matches the rows onMeasure built
        // as long as no child was added in between.
        int lineCount = getLineCount();
        for (int i = 0; i < lineCount; i++) {
            List<TagView> list = mAllViews.get(i);
            int startT = getPaddingTop() + i * itemHeight + vDistance * i;
            int startL = getPaddingLeft();
            for (int j = 0; j < list.size(); j++) {
                TagView cView = list.get(j);
                MessageTagBean tagBean = cView.getTagBean();
                // Hidden tags are laid out at zero size so they draw nothing, and they don't
                // advance startL, so the shown tags in that row close up to the left while the row
                // keeps its vertical position.
                if (tagBean == null || !tagBean.isShow()) {
                    cView.layout(0, 0, 0, 0);
                    continue;
                }

                int cw = cView.getMeasuredWidth();
                int ch = cView.getMeasuredHeight();
                int startR = startL + cw;
                int startB = startT + ch;
                cView.layout(startL, startT, startR, startB);
                startL = startR + hDistance;
            }
        }
    }

    /**
     * Rows needed for all children, rounding up: 9 children at 4 per row give 9 / 4 = 2, plus 1
     * for the remainder, so 3; zero children give 0.
     */
    private int getLineCount() {
        int childCount = getChildCount();
        return childCount / this.lineCount + (childCount % this.lineCount > 0 ? 1 : 0);
    }


    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 34 dp at
     * density 2.625 is 89.25 + 0.5 = 89.75, which gives 89.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The sp conversions use scaledDensity, which also carries the user's font size setting, so
     * they differ from the dp conversions when that setting is not the default.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
