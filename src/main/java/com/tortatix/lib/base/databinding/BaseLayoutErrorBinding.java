/*
 * Wraps a LinearLayout-rooted layout that has no bound children, so the binding only carries its
 * root. The inflate overloads inflate and optionally attach the view, then call bind, which only
 * checks for null and casts.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tortatix.lib.base.R;

public final class BaseLayoutErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private BaseLayoutErrorBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.base_layout_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutErrorBinding bind(@NonNull View rootView) {
    // A null rootView is rejected by name here because the cast below would let null through and
    // the binding would then hold a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new BaseLayoutErrorBinding((LinearLayout) rootView);
  }
}
