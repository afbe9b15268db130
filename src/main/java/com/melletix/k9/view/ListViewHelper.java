/*
 * Shows or hides an empty-state view inside a container. For position 0 it reuses the container's
 * first LinearLayout child, or inflates and adds one, then sets its text and image from the given
 * EmptyData or the inbox defaults. It also gives the inner content a 100dp top margin when the
 * list is visible and no margin otherwise. For any other position it removes that first
 * LinearLayout child if there is one.
 */
package com.melletix.k9.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melletix.k9.ui.R;
import com.tortatix.lib.base.util.DensityUtil;

public class ListViewHelper {

    /**
     * Any LinearLayout child of the container counts as the empty view, so this method reuses or
     * removes the first LinearLayout it finds.
     */
    public static void checkEmptyView(View mList, Context pContext, int position, EmptyData pData, ViewGroup pViewgroup) {
        View pView = null;
        boolean hasAdd = false;
        if (position == 0) {
            for (int i = 0; i < pViewgroup.getChildCount(); i++) {
                pView = pViewgroup.getChildAt(i);
                if (pView instanceof LinearLayout) {
                    hasAdd = true;
                    break;
                }
            }
            if (!hasAdd) {
                pView = View.inflate(pContext, R.layout.message_list_no_data_view, null);

                ((TextView) pView.findViewById(R.id.tv_default)).setText(pData == null ? pContext.getString(R.string.no_mail_inbox) : pData.text);
                ((ImageView) pView.findViewById(R.id.iv_default)).setBackgroundDrawable(pContext.getResources().getDrawable(pData == null ? R.drawable.empty_inbox : pData.imageRes));
                // The inflated view fills the container and has weight 1.
                pViewgroup.addView(pView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
            } else {
                ((TextView) pView.findViewById(R.id.tv_default)).setText(pData == null ? pContext.getString(R.string.no_mail_inbox) : pData.text);
                ((ImageView) pView.findViewById(R.id.iv_default)).setBackgroundDrawable(pContext.getResources().getDrawable(pData == null ? R.drawable.empty_inbox : pData.imageRes));
            }
            // The margin goes on the inner content, not on the outer empty view.
            LinearLayout view = pView.findViewById(R.id.ll_empty_content);
            if(mList.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                layoutParams.setMargins(0, DensityUtil.dip2px(pContext, 100), 0, 0);
                view.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                layoutParams.setMargins(0, 0, 0, 0);
                view.setLayoutParams(layoutParams);
            }
        } else {

            for (int i = 0; i < pViewgroup.getChildCount(); i++) {
                pView = pViewgroup.getChildAt(i);
                if (pView instanceof LinearLayout) {
                    hasAdd = true;
                    break;
                }
            }
            if (hasAdd) {
                // Only the first LinearLayout found is removed.
                pViewgroup.removeView(pView);
            }
        }

    }

    /**
     * Image resource and text for the empty view; the outer class reads these private fields
     * directly.
     */
    public static class EmptyData {
        private int imageRes;
        private String text;

        public EmptyData(int pImageRes, String pText) {
            this.imageRes = pImageRes;
            this.text = pText;
        }
    }
}
