// Stand-in for EasyFloat 1.x (not served by the registry): only the members this app calls.
package com.lzf.easyfloat.interfaces;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.lzf.easyfloat.enums.SidePattern;

/** Makes the animations a float window enters and leaves with. */
public interface OnFloatAnimator {
    Animator enterAnim(View view, ViewGroup parent, SidePattern sidePattern);

    Animator exitAnim(View view, ViewGroup parent, SidePattern sidePattern);
}
