// Stand-in for MagicIndicator (not served by the registry): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A tab title of a CommonNavigator; it must be a View. */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The pager moves away from this title; leavePercent runs from 0 to 1. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** The pager moves towards this title; enterPercent runs from 0 to 1. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
