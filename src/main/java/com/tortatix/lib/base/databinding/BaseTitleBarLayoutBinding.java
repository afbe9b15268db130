/*
 * Binds the title bar layout: a RelativeLayout root holding left and right images and a label.
 * inflate creates the tree and hands it to bind, which looks up ivLeft, ivRight and tvLabel in
 * that order and throws on the first one missing, naming its resource. rlRoot needs no lookup
 * because it is the root itself, so getRoot() and rlRoot return the same object.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseTitleBarLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivLeft;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final TextView tvLabel;

  private BaseTitleBarLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivLeft,
      @NonNull ImageView ivRight, @NonNull RelativeLayout rlRoot, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ivLeft = ivLeft;
    this.ivRight = ivRight;
    this.rlRoot = rlRoot;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that bind receives the layout root. Attaching, if asked
    // for, happens on the next lines and then needs a non-null parent.
    View root = inflater.inflate(R.layout.base_title_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseTitleBarLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.ivLeft;
      ImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      // rlRoot is the root cast, not a child search, so no ID is set here and a failed lookup
      // below still reports tvLabel. A root that is not a RelativeLayout throws ClassCastException
      // here instead of the missing-view error.
      RelativeLayout rlRoot = (RelativeLayout) rootView;

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      return new BaseTitleBarLayoutBinding((RelativeLayout) rootView, ivLeft, ivRight, rlRoot,
          tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
