// Stand-in for SuspensionIndexBar (not served by the registry): only the members this app calls.
package com.mcxtzhang.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertical strip of index letters (A-Z and #, or only those the data has when real index is on).
 * setmSourceDatas fills each item's pinyin and tag and sorts the list by them, in place. Touching a
 * letter shows it in the hint TextView and scrolls the list to the first item of that letter.
 */
public class IndexBar extends View {
    private static final String ALL = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> indexes = new ArrayList<>();
    private List<? extends BaseIndexPinyinBean> sourceDatas = new ArrayList<>();
    private boolean needRealIndex;
    private int headerViewCount;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        computeIndexes();
    }

    public IndexBar setmPressedShowTextView(TextView textView) {
        pressedShowTextView = textView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        computeIndexes();
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public IndexBar setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        this.sourceDatas = sourceDatas;
        for (BaseIndexPinyinBean bean : sourceDatas) {
            bean.fillIndex();
        }
        Collections.sort(sourceDatas, (a, b) -> {
            boolean aOther = "#".equals(a.getSuspensionTag());
            boolean bOther = "#".equals(b.getSuspensionTag());
            if (aOther != bOther) {
                return aOther ? 1 : -1;
            }
            return a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
        });
        computeIndexes();
        return this;
    }

    private void computeIndexes() {
        indexes = new ArrayList<>();
        for (char c : ALL.toCharArray()) {
            String letter = String.valueOf(c);
            if (!needRealIndex || hasTag(letter)) {
                indexes.add(letter);
            }
        }
        requestLayout();
        invalidate();
    }

    private boolean hasTag(String tag) {
        for (BaseIndexPinyinBean bean : sourceDatas) {
            if (tag.equals(bean.getSuspensionTag())) {
                return true;
            }
        }
        return false;
    }

    private float rowHeight() {
        return indexes.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / indexes.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < indexes.size(); i++) {
            float baseline = getPaddingTop() + row * i + row / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(indexes.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float row = rowHeight();
                if (row <= 0) {
                    return true;
                }
                int index = (int) ((event.getY() - getPaddingTop()) / row);
                index = Math.max(0, Math.min(index, indexes.size() - 1));
                String letter = indexes.get(index);
                if (pressedShowTextView != null) {
                    pressedShowTextView.setText(letter);
                    pressedShowTextView.setVisibility(VISIBLE);
                }
                scrollTo(letter);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(GONE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(String letter) {
        if (layoutManager == null) {
            return;
        }
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (letter.equals(sourceDatas.get(i).getSuspensionTag())) {
                layoutManager.scrollToPositionWithOffset(i + headerViewCount, 0);
                return;
            }
        }
    }
}
