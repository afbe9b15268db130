/*
 * Collects a content layout, listeners and a focus flag through chained setters, then turns them
 * into a PopupWindow in apply(). The setters only store values, so call setContentView and the
 * listeners before apply(); apply() reads them once and hands the inflated view to the
 * OnViewListener. dismiss() closes the window that apply() created.
 */
package com.tortatix.lib.base.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

/**
 * Chainable builder around a PopupWindow: give it a layout and listeners, then apply() builds it.
 */
public class EasyPopup {
    private View mContentView;
    private PopupWindow mPopupWindow;
    /**
     * Defaults to true, so a popup built without setFocusAndOutsideEnable takes focus and closes
     * on an outside touch.
     */
    private boolean mFocusAndOutsideEnable = true;
    private PopupWindow.OnDismissListener mOnDismissListener;
    private OnViewListener mOnViewListener;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, @LayoutRes int layoutId) {
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    /**
     * When enabled, the popup takes focus and a touch outside it closes it.
     */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        mFocusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    /**
     * Called once from apply() with the inflated content, to bind its views.
     */
    public EasyPopup setOnViewListener(OnViewListener listener) {
        mOnViewListener = listener;
        return this;
    }

    /**
     * Each call builds a new PopupWindow from the stored content view, so the window it holds
     * reflects the setters called before it.
     */
    public EasyPopup apply() {
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The one flag sets both focusability and outside touch, so they can't be chosen
        // separately.
        mPopupWindow.setFocusable(mFocusAndOutsideEnable);
        mPopupWindow.setOutsideTouchable(mFocusAndOutsideEnable);
        // A transparent background leaves the look to the content layout.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(mOnDismissListener);
        if (mOnViewListener != null) {
            // Passes this EasyPopup along with the view, so the listener's click handlers can call
            // dismiss().
            mOnViewListener.initViews(mContentView, this);
        }
        return this;
    }

    /**
     * Before apply() no window exists and this does nothing.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }
}
