/*
 * Binds a FrameLayout-rooted layout to four required children: a CircleProgressBar from the
 * library's widget package, an ImageView, a LinearLayout and a TextView. Both inflate overloads
 * inflate the layout, attach it only when asked, and hand the root to bind. bind looks the
 * children up in the order countdown_progress, iv_finger, ll_text_layout, tv_countdown. It returns
 * the binding only if all four exist; the first missing one ends the block, and its id is named in
 * a NullPointerException.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.CircleProgressBar;

public final class BaseLayoutFutureFloatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleProgressBar countdownProgress;

  @NonNull
  public final ImageView ivFinger;

  @NonNull
  public final LinearLayout llTextLayout;

  @NonNull
  public final TextView tvCountdown;

  private BaseLayoutFutureFloatBinding(@NonNull FrameLayout rootView,
      @NonNull CircleProgressBar countdownProgress, @NonNull ImageView ivFinger,
      @NonNull LinearLayout llTextLayout, @NonNull TextView tvCountdown) {
    this.rootView = rootView;
    this.countdownProgress = countdownProgress;
    this.ivFinger = ivFinger;
    this.llTextLayout = llTextLayout;
    this.tvCountdown = tvCountdown;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutFutureFloatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutFutureFloatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false during inflation, so the parent only sets layout parameters. Attaching is
    // left to addView, which throws when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.base_layout_future_float, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutFutureFloatBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it on the failed child. For example,
      // if iv_finger is missing, the exception names iv_finger and the two later lookups are
      // skipped.
      id = R.id.countdown_progress;
      // The generic lookup types this child as CircleProgressBar; a view with this id of another
      // class throws ClassCastException here rather than taking the missing-view path.
      CircleProgressBar countdownProgress = ViewBindings.findChildViewById(rootView, id);
      if (countdownProgress == null) {
        break missingId;
      }

      id = R.id.iv_finger;
      ImageView ivFinger = ViewBindings.findChildViewById(rootView, id);
      if (ivFinger == null) {
        break missingId;
      }

      id = R.id.ll_text_layout;
      LinearLayout llTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (llTextLayout == null) {
        break missingId;
      }

      id = R.id.tv_countdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new BaseLayoutFutureFloatBinding((FrameLayout) rootView, countdownProgress, ivFinger,
          llTextLayout, tvCountdown);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
