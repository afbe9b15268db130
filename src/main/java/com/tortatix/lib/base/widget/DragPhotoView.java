/*
 * Takes touches in dispatchTouchEvent before PhotoView sees them, but only at scale 1 with a
 * single finger; zoomed or multi-touch gestures pass straight through. A downward drag sets the
 * translation fields, and applyDrag turns them into view translation, a shrinking scale and an
 * alpha for the listener. On release, the final offsets either go to the exit listener or
 * springBack animates the same fields back to zero through applyDrag.
 */
package com.tortatix.lib.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab.photoview.PhotoView;

/**
 * A zoomable photo that can be dragged down to close. At normal scale a downward drag moves the
 * photo, shrinks it and reports a fading alpha (255 to 0); letting go past a quarter of the maximum drag
 * calls the exit listener, otherwise the photo springs back. Zoomed photos pan as usual.
 */
public class DragPhotoView extends PhotoView {

    private static final float MIN_SCALE = 0.5f;

    /**
     * Default maximum drag is 1000 px; setMaxTranslateY keeps it at least 1 so applyDrag never
     * divides by zero.
     */
    private int mMaxTranslateY = 1000;
    private float mDownX, mDownY;
    private float mTranslateX, mTranslateY;
    private boolean mDragging;
    private OnAlphaUpdateListener mAlphaUpdateListener;
    private OnExitListener mExitListener;

    public DragPhotoView(Context context) {
        super(context);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getScale() != 1f || event.getPointerCount() > 1) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                // A drag starts only when the finger is more than 20 px below the down point and
                // has moved further down than sideways. Once started it follows every move until
                // release, even upward or sideways ones.
                if (mDragging || dy > Math.abs(event.getX() - mDownX) && dy > 20) {
                    mDragging = true;
                    mTranslateX = event.getX() - mDownX;
                    // Horizontal movement is followed freely, but the vertical offset is clamped
                    // to 0..mMaxTranslateY, so moving above the start point holds the photo at its
                    // original height.
                    mTranslateY = Math.min(Math.max(dy, 0), mMaxTranslateY);
                    applyDrag();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // With the default maximum, a release past 250 px calls onExit with the
                    // offsets and the view centre as pivot. Without an exit listener the photo
                    // always springs back.
                    if (mTranslateY > mMaxTranslateY / 4f && mExitListener != null) {
                        mExitListener.onExit(this, mTranslateX, mTranslateY, getWidth() / 2f, getHeight() / 2f);
                    } else {
                        springBack();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void applyDrag() {
        // With maximum 1000 and offset 500: progress 0.5, scale 1 - 0.5 * 0.5 = 0.75, and alpha
        // (int)(255 * 0.5) = 127.
        float progress = mTranslateY / mMaxTranslateY;
        float scale = 1f - (1f - MIN_SCALE) * progress;
        setTranslationX(mTranslateX);
        setTranslationY(mTranslateY);
        setScaleX(scale);
        setScaleY(scale);
        if (mAlphaUpdateListener != null) {
            mAlphaUpdateListener.onAlphaUpdate((int) (255 * (1f - progress)));
        }
    }

    private void springBack() {
        final float startX = mTranslateX, startY = mTranslateY;
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(200);
        // Both offsets shrink by the same factor over 200 ms, so the scale and the reported alpha
        // return to 1 and 255 along with the position.
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            mTranslateX = startX * f;
            mTranslateY = startY * f;
            applyDrag();
        });
        animator.start();
    }

    /**
     * The drag distance in px at which the photo is smallest and the alpha is 0.
     */
    public void setMaxTranslateY(int maxTranslateY) {
        mMaxTranslateY = Math.max(maxTranslateY, 1);
    }

    public void setOnAlphaUpdateListener(OnAlphaUpdateListener listener) {
        mAlphaUpdateListener = listener;
    }

    public void setOnExitListener(OnExitListener listener) {
        mExitListener = listener;
    }

    public interface OnAlphaUpdateListener {
        // alpha runs from 255 (not dragged) to 0 (dragged the whole way).
        void onAlphaUpdate(int alpha);
    }

    public interface OnExitListener {
        void onExit(DragPhotoView view, float translateX, float translateY, float pivotX, float pivotY);
    }
}
