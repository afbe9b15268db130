// Stand-in for EasyFloat 1.x (not served by the registry): only the members this app calls.
package com.lzf.easyfloat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Float windows live in an activity's content view, tagged with this class's name. */
public class EasyFloat {
    private static final String TAG = EasyFloat.class.getName();

    /** Removes the float windows shown in this activity. */
    public static void dismiss(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (TAG.equals(child.getTag())) {
                content.removeViewAt(i);
            }
        }
    }
}
