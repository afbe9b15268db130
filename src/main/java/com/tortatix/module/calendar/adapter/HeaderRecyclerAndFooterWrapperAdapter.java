/*
 * Wraps another RecyclerView adapter, placing header rows before its items and footer views after
 * them, and shifts every inner position by the header count. Each header is stored as a view type
 * mapped to a one-entry map from layout id to data, and each footer as a view type mapped to a
 * ready View. getItemViewType, onCreateViewHolder and onBindViewHolder route a position by
 * checking the header range first, then the footer range, then the inner adapter. Subclasses bind
 * header rows through onBindHeaderHolder, and in grid and staggered layouts headers and footers
 * are stretched to the full row width.
 */
package com.tortatix.module.calendar.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class HeaderRecyclerAndFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Key is the header's view type, and the value is a map holding exactly one entry from layout
     * resource id to bound data; keys grow in insertion order, so keyAt(i) is the i-th header.
     */
    private SparseArrayCompat<SparseArrayCompat> mHeaderDatas = new SparseArrayCompat<>();

    private SparseArrayCompat<View> mFooterViews = new SparseArrayCompat<>();

    protected RecyclerView.Adapter mInnerAdapter;

    /**
     * Header types start at 1000000 and footer types at 2000000; the inner adapter's own types
     * must stay outside these ranges, because onCreateViewHolder checks the header and footer maps
     * before delegating.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 1000000;
    private static final int BASE_ITEM_TYPE_FOOTER = 2000000;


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

        // Headers take positions 0 to count-1, e.g. with 2 headers they are positions 0 and 1.
        return getHeaderViewCount() > position;
    }

    //footerView和HeaderView位置正好相反
    public boolean isFooterViewPos(int position) {
        // With 2 headers and 5 inner items, positions 7 and above are footers.
        return position >= getHeaderViewCount() + getInnerItemCount();
    }

    /**
     * 添加HeaderView
     *
     * @param data
     */
    public void addHeaderView(int layoutResId, Object data) {
        SparseArrayCompat sparseArray = new SparseArrayCompat();
        sparseArray.put(layoutResId, data);
        // The type comes from the current count, so the first header gets 1000000 and the second
        // 1000001; after clearHeaderView numbering restarts at 1000000.
        mHeaderDatas.put(BASE_ITEM_TYPE_HEADER + mHeaderDatas.size(), sparseArray);
    }

    public void setHeaderView(int layoutResId, Object data) {
        boolean has = false;
        // Compares each header's single layout id; every match gets the new data, and a new header
        // is appended only when none matches.
        for (int i = 0; i < mHeaderDatas.size(); i++) {
            SparseArrayCompat header = mHeaderDatas.valueAt(i);
            int resId = header.keyAt(0);
            if (layoutResId == resId) {
                has = true;
                header.setValueAt(0, data);
            }
        }
        if (!has) {
            addHeaderView(layoutResId, data);
        }
    }

    public void setHeaderView(int position, int layoutResId, Object data) {
        // An existing index has its entry replaced by a new one-entry map while keeping its view
        // type; any index at or past the end just appends, so the header lands at the end rather
        // than at the requested index.
        if (mHeaderDatas.size() > position) {
            SparseArrayCompat sparseArray = new SparseArrayCompat();
            sparseArray.put(layoutResId, data);
            mHeaderDatas.setValueAt(position, sparseArray);

        } else if (mHeaderDatas.size() == position) {
            addHeaderView(layoutResId, data);
        } else if (mHeaderDatas.size() < position) {
            addHeaderView(layoutResId, data);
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

    public void setFooterView(View view) {
        // Leaves exactly one footer, keyed 2000000.
        clearFooterView();
        addFooterView(view);
    }

    @Override
    public int getItemViewType(int position) {

        if (isHeaderViewPos(position)) {
            return mHeaderDatas.keyAt(position);
        }
        if (isFooterViewPos(position)) {
            // The footer index is the position minus headers and inner items, e.g. 2 headers, 5
            // items and position 7 give footer keyAt(0).
            return mFooterViews.keyAt(position - getHeaderViewCount() - getInnerItemCount());
        }

        // Inner positions are shifted back by the header count, so with 2 headers position 2 is
        // inner item 0.
        return mInnerAdapter.getItemViewType(position - getHeaderViewCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderDatas.get(viewType) != null) {
            // The view type leads back to the header's stored layout id, which ViewHolder.get uses
            // to build the row.
            int layoutId = mHeaderDatas.get(viewType).keyAt(0);
             return ViewHolder.get(parent.getContext(),null, parent, layoutId, -1);
        }
        if (mFooterViews.get(viewType) != null) {
            // Footers wrap the View given to addFooterView, so that one View instance backs the
            // footer type.
            return new ViewHolder(parent.getContext(), mFooterViews.get(viewType));
        }

        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    protected abstract void onBindHeaderHolder(ViewHolder holder,int position, int layoutResId,Object o);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (isHeaderViewPos(position)) {
            // The header's view type leads to its one-entry map, from which the layout id and its
            // data are both read; the cast relies on header holders having come from
            // ViewHolder.get.
            int layoutResId = mHeaderDatas.get(getItemViewType(position)).keyAt(0);
            onBindHeaderHolder((ViewHolder) holder,position,layoutResId,mHeaderDatas.get(getItemViewType(position)).get(layoutResId));
            return;
        }
        // Footer views arrive fully built, so nothing is bound.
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

            // Gives header and footer types the whole span count and defers every other position
            // to the lookup installed before, or 1 span if there was none.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (mHeaderDatas.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (mFooterViews.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        mInnerAdapter.onViewAttachedToWindow(holder);

        int position = holder.getLayoutPosition();
        // Staggered grids have no span lookup, so header and footer rows are made full-width
        // through their layout params when attached.
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams
                    ) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }
}
