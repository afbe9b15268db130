// Stand-in for RelativePopupWindow (not served by the registry): only the members this app calls.
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** A PopupWindow placed relative to an anchor view. */
public class RelativePopupWindow extends PopupWindow {
    public RelativePopupWindow(Context context) {
        super(context);
    }

    /**
     * vertPos: 0 centred on the anchor, 1 above it, 2 below it, 3 top edges aligned, 4 bottom edges
     * aligned. horizPos: 0 centred, 1 left of it, 2 right of it, 3 left edges aligned, 4 right edges
     * aligned.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int y;
        switch (vertPos) {
            case 1: y = -anchor.getHeight() - height; break;
            case 2: y = 0; break;
            case 3: y = -anchor.getHeight(); break;
            case 4: y = -height; break;
            default: y = -(anchor.getHeight() + height) / 2; break;
        }
        int x;
        switch (horizPos) {
            case 1: x = -width; break;
            case 2: x = anchor.getWidth(); break;
            case 3: x = 0; break;
            case 4: x = anchor.getWidth() - width; break;
            default: x = (anchor.getWidth() - width) / 2; break;
        }
        // Offsets count from the anchor's bottom-left corner.
        showAsDropDown(anchor, x, y);
    }
}
