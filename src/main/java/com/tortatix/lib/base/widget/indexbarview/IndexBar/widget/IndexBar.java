/*
 * Draws a vertical column of index letters and turns touches on it into a pressed letter. The
 * pressed letter is shown in an optional hint TextView, and the list is scrolled to the first data
 * item carrying that tag. setmSourceDatas tags and sorts the caller's list in place through
 * IndexBarDataHelperImpl. initIndexDatas rebuilds the letters either from the tags present or from
 * the fixed set. The letters share the padded height equally, and drawing and hit-testing use that
 * same cell height.
 */
package com.tortatix.lib.base.widget.indexbarview.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.widget.indexbarview.IndexBar.bean.BaseIndexPinyinBean;
import com.tortatix.lib.base.widget.indexbarview.IndexBar.helper.IIndexBarDataHelper;
import com.tortatix.lib.base.widget.indexbarview.IndexBar.helper.IndexBarDataHelperImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The letter column at the side of a contact list. Touching a letter shows it in the hint view and
 * scrolls the list to the first item of that group. With setNeedRealIndex(true) only the letters
 * that occur in the data are listed, else all of A..Z and #.
 */
public class IndexBar extends View {

    private static final String[] ALL = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final IIndexBarDataHelper dataHelper = new IndexBarDataHelperImpl();
    /**
     * The letters currently drawn; the list starts as the full set and initIndexDatas rebuilds it
     * in place.
     */
    private final List<String> indexDatas = new ArrayList<>(Arrays.asList(ALL));
    private boolean needRealIndex;
    private List<? extends BaseIndexPinyinBean> sourceDatas;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    private int headerViewCount;
    /**
     * Index into indexDatas of the letter under the finger, or -1 when nothing is pressed.
     */
    private int pressedIndex = -1;
    private int textColor = Color.parseColor("#767A7F");
    private int pressedColor = Color.parseColor("#5124E8");

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is 11 sp, turned into pixels with the display's scaledDensity.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public IndexBar setmPressedShowTextView(TextView textView) {
        this.pressedShowTextView = textView;
        return this;
    }

    /**
     * This rebuilds the letters at once. With no data set yet the full set is kept, and
     * setmSourceDatas rebuilds it later, so the two setters may be called in either order.
     */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        initIndexDatas();
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * Converts, tags and sorts the list in place, so the adapter showing the same list shows it in
     * index order.
     */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        // The list object itself is kept. onIndexPressed turns its indexes into adapter positions,
        // so the adapter must show this same sorted list after any header rows.
        this.sourceDatas = sourceDatas;
        dataHelper.sortSourceDatas(sourceDatas);
        initIndexDatas();
        return this;
    }

    /**
     * Rows above the first data item (list headers), skipped when scrolling to a group.
     */
    public IndexBar setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    /**
     * Takes the skin's main colour for the touched letter.
     */
    public void changeIndexColor() {
        pressedColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainHexColor();
        invalidate();
    }

    private void initIndexDatas() {
        // The list is cleared first because getSortedIndexDatas only appends tags it does not
        // already hold.
        indexDatas.clear();
        if (needRealIndex && sourceDatas != null) {
            dataHelper.getSortedIndexDatas(sourceDatas, indexDatas);
        } else {
            indexDatas.addAll(Arrays.asList(ALL));
        }
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        // The padded height is split evenly. For example, 540 px high with 10 px top and bottom
        // padding and 27 letters gives 520 / 27 ≈ 19.3 px per letter. The result is zero when
        // there are no letters.
        return indexDatas.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / indexDatas.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline offset that centres the glyphs in a cell. Ascent is negative, so with h = 20,
        // ascent -10 and descent 3 the offset is 10 + 3.5 = 13.5.
        float baseline = h / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < indexDatas.size(); i++) {
            paint.setColor(i == pressedIndex ? pressedColor : textColor);
            canvas.drawText(indexDatas.get(i), getWidth() / 2f, getPaddingTop() + i * h + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float h = itemHeight();
        // With no letters or no height yet, the touch is not consumed.
        if (h <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches above or below the letters are clamped to the first or last letter, so
                // dragging past the ends keeps that end letter pressed.
                int index = (int) ((event.getY() - getPaddingTop()) / h);
                index = Math.max(0, Math.min(indexDatas.size() - 1, index));
                // Only a change of letter shows the hint and scrolls, so moving within one cell
                // does nothing new.
                if (index != pressedIndex) {
                    pressedIndex = index;
                    onIndexPressed(indexDatas.get(index));
                    invalidate();
                }
                return true;
            // Any other action, such as up or cancel, clears the press and hides the hint.
            default:
                pressedIndex = -1;
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(View.GONE);
                }
                invalidate();
                return true;
        }
    }

    private void onIndexPressed(String text) {
        if (pressedShowTextView != null) {
            pressedShowTextView.setVisibility(View.VISIBLE);
            pressedShowTextView.setText(text);
        }
        if (layoutManager == null || sourceDatas == null) {
            return;
        }
        // Linear search for the first item of the group; the sorted list keeps each group
        // together. With the full letter set a letter may have no item, and then only the hint is
        // shown. headerViewCount shifts the data index to the adapter position.
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (text.equals(sourceDatas.get(i).getBaseIndexTag())) {
                layoutManager.scrollToPositionWithOffset(i + headerViewCount, 0);
                return;
            }
        }
    }
}
