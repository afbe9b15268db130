// Stand-in for PhotoView 2.x (not served by the registry): only the members this app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/** The 2.x name of the zoomable ImageView; the served PhotoView 1.x does the zooming and tapping. */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        super.setOnViewTapListener(listener);
    }
}
