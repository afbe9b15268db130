// Stand-in for Groupie's kotlin-android-extensions items (not served by the registry): only the members this app calls.
package com.xwray.groupie.kotlinandroidextensions;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlinx.android.extensions.LayoutContainer;

/** Holds an item's row; as a LayoutContainer its synthetic view properties are cached. */
public class GroupieViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
    public GroupieViewHolder(View itemView) {
        super(itemView);
    }

    @NonNull
    @Override
    public View getContainerView() {
        return itemView;
    }
}
