// Stand-in for PhotoView 2.x (not served by the registry): only the members this app calls.
package com.github.chrisbanes.photoview;

import uk.co.senab.photoview.PhotoViewAttacher;

/** Told of a tap on the view, at view coordinates. Served PhotoView 1.x does the tap detection. */
public interface OnViewTapListener extends PhotoViewAttacher.OnViewTapListener {
}
