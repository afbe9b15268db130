package com.tortatix.module.calendar.schedule.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Show and hide animations for the rows of the schedule editor: a row grows from or shrinks to no
 * height, or fades in or out. Each one leaves the view VISIBLE or GONE when it ends.
 */
public class AnimUtil {

    private AnimUtil() {
    }

    /** Makes the view visible and grows it from no height to its own height. */
    public static void expand(final View view, int duration) {
        int width = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, target, duration, View.VISIBLE);
    }

    /** Shrinks the view to no height and then hides it. */
    public static void collapse(final View view, int duration) {
        animateHeight(view, view.getHeight(), 0, duration, View.GONE);
    }

    /** Makes the view visible and fades it in. */
    public static void fadeInt(final View view, int duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(null);
    }

    /** Fades the view out and then hides it. */
    public static void fadeOut(final View view, int duration) {
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }

    private static void animateHeight(final View view, int from, int to, long duration, final int endVisibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(endVisibility);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }
}
