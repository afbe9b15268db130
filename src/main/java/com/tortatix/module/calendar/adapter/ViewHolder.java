package com.tortatix.module.calendar.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder around a row view that finds its child views once and keeps them by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(Context context, View itemView) {
        super(itemView);
    }

    /**
     * Returns the holder of convertView when one is given, else inflates layoutId into parent
     * (not attached) and wraps it. position is not used by the holder itself.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(context, itemView);
        itemView.setTag(holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
