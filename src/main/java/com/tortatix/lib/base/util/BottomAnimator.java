/*
 * Float-window animation that slides the view up while fading it in and slides it back down while
 * fading it out, each over 300 ms.
 */
package com.tortatix.lib.base.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatAnimator;

class BottomAnimator implements OnFloatAnimator {
    @Override
    public Animator enterAnim(View view, ViewGroup parent, SidePattern sidePattern) {
        // Both animators run together: translationY moves from the view's height to 68 dp above
        // its laid-out spot while alpha rises from 0 to 1. parent and sidePattern are not used.
        AnimatorSet set = new AnimatorSet();
        //入场动画 从下到上
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), -DensityUtil.dip2px(view.getContext(), 68.0F));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        set.playTogether(objectAnimator, alpha);
        set.setDuration(300L);
        return set;
    }

    @Override
    public Animator exitAnim(View view, ViewGroup parent, SidePattern sidePattern) {
        AnimatorSet set = new AnimatorSet();
        //出场动画 从上到下
        int yTo = view.getHeight();
        // Exit mirrors enter and starts from -68 dp, the offset where enterAnim stopped.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -DensityUtil.dip2px(view.getContext(), 68.0F), yTo);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        set.playTogether(animator, alpha);
        set.setDuration(300L);
        return set;
    }
}
