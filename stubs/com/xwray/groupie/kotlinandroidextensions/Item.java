// Stand-in for Groupie's kotlin-android-extensions items (not served by the registry): only the members this app calls.
package com.xwray.groupie.kotlinandroidextensions;

/** A list row: its layout (also its view type) and how it fills a holder of that layout. */
public abstract class Item {
    public abstract int getLayout();

    public abstract void bind(GroupieViewHolder viewHolder, int position);
}
