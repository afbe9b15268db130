/*
 * Binds a layout holding a ShrinkView and a TextView label, created through inflate or bind, where
 * bind throws a NullPointerException naming the first of the two IDs it cannot find below the
 * root.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.ShrinkView;

public final class BaseShrinkLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShrinkView shrinkView;

  @NonNull
  public final TextView tvLabel;

  private BaseShrinkLayoutBinding(@NonNull LinearLayout rootView, @NonNull ShrinkView shrinkView,
      @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.shrinkView = shrinkView;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseShrinkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseShrinkLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root; attaching is done by addView
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.base_shrink_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseShrinkLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // shrinkView is looked up before tvLabel, so if both are absent the message names shrinkView.
    missingId: {
      id = R.id.shrinkView;
      ShrinkView shrinkView = ViewBindings.findChildViewById(rootView, id);
      if (shrinkView == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The root must be a LinearLayout; this cast is reached only after both lookups succeed and
      // otherwise throws a ClassCastException.
      return new BaseShrinkLayoutBinding((LinearLayout) rootView, shrinkView, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
