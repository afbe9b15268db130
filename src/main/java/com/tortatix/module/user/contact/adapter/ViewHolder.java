package com.tortatix.module.user.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for the header and footer rows of HeaderRecyclerAndFooterWrapperAdapter.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(Context context, View itemView) {
        super(itemView);
    }

    /**
     * Reuses convertView when given, else inflates layoutId into parent (not attached).
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        View itemView = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = itemView.findViewById(viewId);
        view.setText(text);
        return this;
    }
}
