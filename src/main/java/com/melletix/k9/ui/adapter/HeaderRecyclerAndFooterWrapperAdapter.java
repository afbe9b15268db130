/*
 * Wraps another RecyclerView adapter and lays out header rows, then the inner items, then footer
 * rows, shifting positions so the inner adapter sees its own indexes. Headers are stored under
 * view types 1000000 plus their insertion index. Each maps to a one-entry array holding a caller
 * header type and its data, which subclasses render in onBindHeaderHolder. Footers are ready-made
 * views stored under 2000000 plus index. Grid and staggered-grid layouts are adjusted so headers
 * and footers take a full row.
 */
package com.melletix.k9.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class HeaderRecyclerAndFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inner adapter view types must stay outside these ranges, because onCreateViewHolder and the
     * span lookup check the header and footer maps before the inner adapter.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 1000000;
    private static final int BASE_ITEM_TYPE_FOOTER = 2000000;

    //包裹原有的Adapter
    protected RecyclerView.Adapter mInnerAdapter;

    //头部View
    private SparseArrayCompat<SparseArrayCompat> mHeaderDatas = new SparseArrayCompat();
    //底部View
    private SparseArrayCompat<View> mFooterViews = new SparseArrayCompat<>();

    public HeaderRecyclerAndFooterWrapperAdapter(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    public int getHeaderViewCount() {
        return mHeaderDatas.size();
    }

    public int getFooterViewCount() {
        return mFooterViews.size();
    }

    private int getInnerItemCount() {
        return mInnerAdapter != null ? mInnerAdapter.getItemCount() : 0;
    }

    public boolean isHeaderViewPos(int position) {
        // Positions 0 through the header count minus one are headers; for example, with two
        // headers these are positions 0 and 1.
        return getHeaderViewCount() > position;
    }

    public boolean isFooterViewPos(int position) {
        // With 2 headers and 5 inner items, positions 7 and above are footers.
        return position >= getHeaderViewCount() + getInnerItemCount();
    }

    public void addHeaderView(int headerType, Object resId) {
        SparseArrayCompat<Object> group = new SparseArrayCompat<>();
        group.put(headerType, resId);
        // Keys grow with the current size, and SparseArrayCompat orders entries by key, so
        // keyAt(i) is the i-th added header. After clearHeaderView the numbering starts again at
        // 1000000.
        mHeaderDatas.put(BASE_ITEM_TYPE_HEADER + mHeaderDatas.size(), group);
    }

    /**
     * 更新头部视图
     *
     * @param headerType header type
     * @param resId      View/Layout Res/Strings
     */
    public void setHeaderView(int headerType, Object resId) {
        boolean flag = false;
        for (int index = 0; index < mHeaderDatas.size(); index++) {
            SparseArrayCompat<Object> arr = mHeaderDatas.valueAt(index);
            // Each group holds one entry, so keyAt(0) is its header type. Every group with a
            // matching type is updated, and a new header is appended only when none matched.
            if (headerType == arr.keyAt(0)) {
                arr.setValueAt(0, resId);
                flag = true;
            }
        }
        if (!flag)
            addHeaderView(headerType, resId);
    }

    public void setHeaderView(int position, int headerType, Object resId) {
        // An index inside the list replaces that group and keeps its view type; an index at or
        // past the end appends a new header instead.
        if (mHeaderDatas.size() > position) {
            SparseArrayCompat<Object> group = new SparseArrayCompat<>();
            group.put(headerType, resId);
            mHeaderDatas.setValueAt(position, group);
        } else if (mHeaderDatas.size() == position) {
            addHeaderView(headerType, resId);
        } else {
            addHeaderView(headerType, resId);
        }
    }

    public void addFooterView(View view) {
        mFooterViews.put(BASE_ITEM_TYPE_FOOTER + mFooterViews.size(), view);
    }

    public void clearHeaderView() {
        mHeaderDatas.clear();
    }

    public void clearFooterView() {
        mFooterViews.clear();
    }

    /**
     * Replaces all footers with a single one, which then always sits under type 2000000.
     */
    public void setFooterView(View view) {
        clearFooterView();
        addFooterView(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            return mHeaderDatas.keyAt(position);
        } else if (isFooterViewPos(position)) {
            // Example: 2 headers, 5 items and 1 footer give 8 rows. Position 7 maps to footer
            // index 7-2-5=0, so its type is 2000000, while position 4 reaches the inner adapter as
            // its position 2.
            return mFooterViews.keyAt(position - getHeaderViewCount() - getInnerItemCount());
        }
        return mInnerAdapter.getItemViewType(position - getHeaderViewCount());
    }

    protected abstract void onBindHeaderHolder(ViewHolder holder, int position, int headerType, Object data);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header
        if (mHeaderDatas.get(viewType) != null) {
            // Header holders are built through ViewHolder.get with the group's header type;
            // footers wrap their stored View directly.
            return ViewHolder.get(parent.getContext(), null, parent, mHeaderDatas.get(viewType).keyAt(0), -1);
        }
        // Footer
        if (mFooterViews.get(viewType) != null) {
            return new ViewHolder(parent.getContext(), mFooterViews.get(viewType));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderViewPos(position)) {
            // headerResId actually holds the group's header type key, and the data stored under it
            // is passed along to onBindHeaderHolder.
            int headerResId = mHeaderDatas.get(getItemViewType(position)).keyAt(0);
            onBindHeaderHolder((ViewHolder) holder, position, headerResId,
                    mHeaderDatas.get(getItemViewType(position)).get(headerResId));
            return;
        }
        // Footer views are supplied ready-made, so there is nothing to bind.
        if (isFooterViewPos(position)) {
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
    }

    @Override
    public int getItemCount() {
        return getInnerItemCount() + getHeaderViewCount() + getFooterViewCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // The new lookup gives headers and footers the whole span count. Every other row
            // defers to the lookup installed before, or gets 1 if there was none.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (mHeaderDatas.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    } else if (mFooterViews.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (spanSizeLookup != null) {
                        return spanSizeLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        mInnerAdapter.onViewAttachedToWindow(viewHolder);

        int position = viewHolder.getLayoutPosition();
        // Staggered grids have no span lookup, so full width is set on the item's layout params
        // when a header or footer is attached.
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
            if (layoutParams != null
                    && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                p.setFullSpan(true);
            }
        }
    }


}
