// Stand-in for MagicIndicator (not served by the registry): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titles from the adapter with the adapter's indicator drawn over them. In adjust mode the
 * titles share the width evenly; otherwise they keep their own widths and the row scrolls.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private HorizontalScrollView scrollView;
    private int currentIndex;
    private int lastScrollPosition = -1;

    public CommonNavigator(Context context) {
        super(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    /**
     * Setting the same adapter again still rebuilds everything here, where MagicIndicator returns
     * early.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setObserver(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setObserver(this::notifyDataSetChanged);
        }
        notifyDataSetChanged();
    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    /**
     * This takes effect only at the next rebuild. setAdapter rebuilds at once, so adjust mode set
     * after setAdapter is ignored until notifyDataSetChanged. MagicIndicator instead builds its
     * layout when the navigator is attached.
     */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        scrollView = null;
        titleContainer = new LinearLayout(getContext());
        FrameLayout layer = new FrameLayout(getContext());
        if (adjustMode) {
            addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            scrollView.addView(layer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        layer.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            layer.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        titleContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> providePositions());
        if (currentIndex >= count) {
            currentIndex = Math.max(0, count - 1);
        }
        onPageSelected(currentIndex);
    }

    private void providePositions() {
        if (indicator == null) {
            return;
        }
        // Only each title's outer bounds are passed, unlike MagicIndicator, whose PositionData
        // also carries the edges of the title's content.
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            bounds.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
        }
        indicator.onPositionDataProvide(bounds);
    }

    private IPagerTitleView titleAt(int index) {
        if (titleContainer == null || index < 0 || index >= titleContainer.getChildCount()) {
            return null;
        }
        return (IPagerTitleView) titleContainer.getChildAt(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleContainer == null ? 0 : titleContainer.getChildCount();
        IPagerTitleView leaving = titleAt(position);
        IPagerTitleView entering = titleAt(position + 1);
        boolean leftToRight = position >= lastScrollPosition;
        lastScrollPosition = position;
        if (leaving != null) {
            leaving.onLeave(position, count, positionOffset, leftToRight);
        }
        if (entering != null) {
            entering.onEnter(position + 1, count, positionOffset, leftToRight);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        int count = titleContainer == null ? 0 : titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titleAt(i).onSelected(i, count);
            } else {
                titleAt(i).onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        // The row scrolls only when a page is selected, and it centres that title;
        // MagicIndicator's CommonNavigator also follows the finger during onPageScrolled.
        if (scrollView != null && position < count) {
            View title = titleContainer.getChildAt(position);
            scrollView.post(() -> scrollView.smoothScrollTo(
                    title.getLeft() - (scrollView.getWidth() - title.getWidth()) / 2, 0));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
