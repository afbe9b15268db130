/*
 * Wraps another RecyclerView adapter so header rows come before its items and footer rows come
 * after them: header positions come first, then inner items shifted by the header count, then
 * footers. Each header is stored under its own view-type key with a one-entry map from a layout
 * key to a data object, and each footer is stored as a ready View. getItemViewType hands out those
 * keys, onCreateViewHolder routes on them, and onBindViewHolder passes header data to the
 * subclass's onBindHeaderHolder. On attach, grid and staggered layouts are set so header and
 * footer rows span the full width.
 */
package com.tortatix.module.user.contact.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * @Description:在内部Adapter外面包装一层, 实现addHeaderView()和addFooterView()逻辑
 */
public abstract class HeaderRecyclerAndFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header view types count up from this base in the order headers are added, so the first two
     * headers are 1000000 and 1000001. Inner adapter types must stay outside the header and footer
     * ranges, or onCreateViewHolder will route them as headers or footers.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 1000000;
    private static final int BASE_ITEM_TYPE_FOOTER = 2000000;
    /**
     * The outer key is the header's view type. Each value holds exactly one entry: a key that
     * onCreateViewHolder passes to ViewHolder.get and onBindHeaderHolder receives as type, and the
     * header's data object.
     */
    private SparseArrayCompat<SparseArrayCompat> mHeaderDatas = new SparseArrayCompat();
    private SparseArrayCompat<View> mFooterViews = new SparseArrayCompat();
    protected RecyclerView.Adapter mInnerAdapter;

    public HeaderRecyclerAndFooterWrapperAdapter(RecyclerView.Adapter adapter) {
        this.mInnerAdapter = adapter;
    }

    public int getHeaderViewCount() {
        return this.mHeaderDatas.size();
    }

    public int getFooterViewCount() {
        return this.mFooterViews.size();
    }

    private int getInnerItemCount() {
        return this.mInnerAdapter != null ? this.mInnerAdapter.getItemCount() : 0;
    }

    public boolean isHeaderViewPos(int position) {
        return this.getHeaderViewCount() > position;
    }

    public boolean isFooterViewPos(int position) {
        // There is no upper bound, so any position past the headers and the inner items counts as
        // a footer.
        return position >= this.getHeaderViewCount() + this.getInnerItemCount();
    }

    public void addHeaderView(int position, Object item) {
        SparseArrayCompat arrayCompat = new SparseArrayCompat();
        arrayCompat.put(position, item);
        // The new key is derived from the current size, so with two headers already stored this
        // one gets 1000002. Keys rise in insertion order, and that is what lets getItemViewType
        // use keyAt(position).
        this.mHeaderDatas.put(1000000 + this.mHeaderDatas.size(), arrayCompat);
    }

    /**
     * Compares position with each header's inner key and replaces the data of every header that
     * matches. A new header is added only when none matches.
     */
    public void setHeaderView(int position, Object item) {
        boolean hasItem = false;
        for (int i = 0; i < mHeaderDatas.size(); i++) {
            SparseArrayCompat arrayCompat = mHeaderDatas.valueAt(i);
            if (position == arrayCompat.keyAt(0)) {
                arrayCompat.setValueAt(0, item);
                hasItem = true;
            }
        }

        if (!hasItem) {
            addHeaderView(position, item);
        }
    }

    /**
     * Here key is an index into the header list, not a view type. An index below the size replaces
     * that entry with a new single-entry map, keeping its view type. Any index at or past the size
     * appends a header with the next key.
     */
    public void setHeaderView(int key, int position, Object item) {
        if (mHeaderDatas.size() > key) {
            SparseArrayCompat arrayCompat = new SparseArrayCompat();
            arrayCompat.put(position, item);
            mHeaderDatas.setValueAt(key, arrayCompat);
        } else if (mHeaderDatas.size() == key) {
            addHeaderView(position, item);
        } else {
            addHeaderView(position, item);
        }
    }

    public void addFooterView(View view) {
        this.mFooterViews.put(2000000 + this.mFooterViews.size(), view);
    }

    public void clearHeaderView() {
        mHeaderDatas.clear();
    }

    public void clearFooterView() {
        mFooterViews.clear();
    }

    /**
     * Leaves exactly one footer, stored under key 2000000.
     */
    public void setFooterView(View view) {
        clearFooterView();
        addFooterView(view);
    }

    /**
     * With 2 headers and 5 inner items, positions 0–1 are headers and 7 is footer index 0. Inner
     * rows take the inner adapter's type for the shifted position.
     */
    public int getItemViewType(int position) {
        if (this.isHeaderViewPos(position)) {
            // Header position n maps to the n-th stored key because the keys are sorted and were
            // assigned in insertion order.
            return this.mHeaderDatas.keyAt(position);
        } else {
            return this.isFooterViewPos(position) ? this.mFooterViews.keyAt(position - this.getHeaderViewCount() - this.getInnerItemCount()) : this.mInnerAdapter.getItemViewType(position - this.getHeaderViewCount());
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderDatas.get(viewType) != null) {
            // The header's inner key is given to ViewHolder.get, and no data is bound here;
            // onBindHeaderHolder fills the holder later.
            return ViewHolder.get(parent.getContext(), null, parent, mHeaderDatas.get(viewType).keyAt(0), -1);
        } else if (mFooterViews.get(viewType) != null) {
            return new ViewHolder(parent.getContext(), this.mFooterViews.get(viewType));
        } else {
            return this.mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.isHeaderViewPos(position)) {
            int headerKey = mHeaderDatas.get(getItemViewType(position)).keyAt(0);
            // getItemViewType returns the header's key, which finds its one-entry map, and from
            // there its inner key and data object.
            this.onBindHeaderHolder((ViewHolder) holder, position, headerKey, mHeaderDatas.get(getItemViewType(position)).get(headerKey));
        } else if (this.isFooterViewPos(position)) {

        } else {
            // Inner positions are shifted back by the header count, so with 2 headers, adapter
            // position 4 is inner position 2.
            this.mInnerAdapter.onBindViewHolder(holder, position - this.getHeaderViewCount());
        }
    }

    public int getItemCount() {
        return this.getInnerItemCount() + this.getHeaderViewCount() + this.getFooterViewCount();
    }

    /**
     * type receives the header's inner key and headerObject the data stored under it.
     */
    protected abstract void onBindHeaderHolder(ViewHolder holder, int position, int type, Object headerObject);

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Replaces the grid's lookup: header and footer types take every span, and other rows
            // defer to the lookup that was installed before, or take 1 span if there was none.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    int viewType = HeaderRecyclerAndFooterWrapperAdapter.this.getItemViewType(position);
                    if (HeaderRecyclerAndFooterWrapperAdapter.this.mHeaderDatas.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    } else if (HeaderRecyclerAndFooterWrapperAdapter.this.mFooterViews.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    } else if (spanSizeLookup != null) {
                        return spanSizeLookup.getSpanSize(position);
                    }
                    return 1;

                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }

    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        this.mInnerAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Staggered layouts have no span lookup, so header and footer rows are made full-span per
        // view as they attach.
        if (this.isHeaderViewPos(position) || this.isFooterViewPos(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }

        }
    }
}
