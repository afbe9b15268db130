/*
 * Binds a FrameLayout-rooted layout to four required children: two ImageViews and two
 * LinearLayouts. The inflate overloads inflate the layout, attach it only on request, and pass the
 * root to bind. bind resolves iv_future, iv_future_write, ll_button_layout and ll_text_layout in
 * that order. It constructs the binding only after all four are found; the first failed lookup is
 * the one named in the thrown NullPointerException.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseLayoutFutureButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivFuture;

  @NonNull
  public final ImageView ivFutureWrite;

  @NonNull
  public final LinearLayout llButtonLayout;

  @NonNull
  public final LinearLayout llTextLayout;

  private BaseLayoutFutureButtonBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivFuture,
      @NonNull ImageView ivFutureWrite, @NonNull LinearLayout llButtonLayout,
      @NonNull LinearLayout llTextLayout) {
    this.rootView = rootView;
    this.ivFuture = ivFuture;
    this.ivFutureWrite = ivFutureWrite;
    this.llButtonLayout = llButtonLayout;
    this.llTextLayout = llTextLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutFutureButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutFutureButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used with attach false, so it only gives the root its layout parameters.
    // addView below does the attaching, and it needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.base_layout_future_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutFutureButtonBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      // id always holds the id of the lookup in progress, so a break reports that child. With
      // iv_future and iv_future_write present but ll_button_layout absent, the message names
      // ll_button_layout, and ll_text_layout is never checked.
      id = R.id.iv_future;
      ImageView ivFuture = ViewBindings.findChildViewById(rootView, id);
      if (ivFuture == null) {
        break missingId;
      }

      id = R.id.iv_future_write;
      ImageView ivFutureWrite = ViewBindings.findChildViewById(rootView, id);
      if (ivFutureWrite == null) {
        break missingId;
      }

      id = R.id.ll_button_layout;
      // The container children are typed as LinearLayout through the generic lookup; a view with
      // this id of another class fails with ClassCastException, not the missing-view error.
      LinearLayout llButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (llButtonLayout == null) {
        break missingId;
      }

      id = R.id.ll_text_layout;
      LinearLayout llTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (llTextLayout == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; a layout with any other root type throws here after every
      // child lookup has passed.
      return new BaseLayoutFutureButtonBinding((FrameLayout) rootView, ivFuture, ivFutureWrite,
          llButtonLayout, llTextLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
