/*
 * Binds the floating sending layout, rooted in a CardView, to its icon and two progress views. The
 * inflate overloads inflate the layout and hand its root to bind. bind looks up the three children
 * in a fixed order and either builds the binding or throws, naming the first one that is absent.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseLayoutSendingFloatBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Typed as a plain View, so bind accepts any widget class that carries this id, and the same
   * holds for viewProgressHint.
   */
  @NonNull
  public final View viewProgress;

  @NonNull
  public final View viewProgressHint;

  private BaseLayoutSendingFloatBinding(@NonNull CardView rootView, @NonNull ImageView icon,
      @NonNull View viewProgress, @NonNull View viewProgressHint) {
    this.rootView = rootView;
    this.icon = icon;
    this.viewProgress = viewProgress;
    this.viewProgressHint = viewProgressHint;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutSendingFloatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutSendingFloatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Setting attachToParent to true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.base_layout_sending_float, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutSendingFloatBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends in the exception below.
    int id;
    // Example: with icon present and view_progress missing, the break leaves id equal to
    // R.id.view_progress. The exception then names that view, and view_progress_hint is never
    // looked up.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.view_progress;
      View viewProgress = ViewBindings.findChildViewById(rootView, id);
      if (viewProgress == null) {
        break missingId;
      }

      id = R.id.view_progress_hint;
      View viewProgressHint = ViewBindings.findChildViewById(rootView, id);
      if (viewProgressHint == null) {
        break missingId;
      }

      // The cast succeeds only when the layout root is a CardView.
      return new BaseLayoutSendingFloatBinding((CardView) rootView, icon, viewProgress,
          viewProgressHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
