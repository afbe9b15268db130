// Stand-in for MagicIndicator (not served by the registry): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/** Gives a CommonNavigator its titles and its indicator. */
public abstract class CommonNavigatorAdapter {
    private Runnable observer;

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /** Rebuilds the titles of the navigator this adapter is set on. */
    public final void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    public final void setObserver(Runnable observer) {
        this.observer = observer;
    }
}
