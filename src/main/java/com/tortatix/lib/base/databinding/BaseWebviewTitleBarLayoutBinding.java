/*
 * Binds the web view title bar: a RelativeLayout root with back, close and right images and a
 * label. inflate turns the layout resource into a tree and passes it to bind. bind finds ivBack,
 * ivClose, ivRight and tvLabel in that order and throws on the first missing one with its resource
 * name. rlRoot is filled from the root itself, so it and getRoot() refer to the same view.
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

public final class BaseWebviewTitleBarLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final RelativeLayout rlRoot;

  @NonNull
  public final TextView tvLabel;

  private BaseWebviewTitleBarLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivBack, @NonNull ImageView ivClose, @NonNull ImageView ivRight,
      @NonNull RelativeLayout rlRoot, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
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
  public static BaseWebviewTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseWebviewTitleBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed here but attaching is done separately, so bind gets the layout root
    // whether or not attachToParent is set.
    View root = inflater.inflate(R.layout.base_webview_title_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseWebviewTitleBarLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      // No ID is looked up for rlRoot, so id still holds R.id.ivRight here and moves to tvLabel
      // before the next check; a missing tvLabel is still reported by its own name.
      RelativeLayout rlRoot = (RelativeLayout) rootView;

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // All four child lookups succeeded by this point. The root is cast once for the private root
      // field, and the same view is already held in rlRoot.
      return new BaseWebviewTitleBarLayoutBinding((RelativeLayout) rootView, ivBack, ivClose,
          ivRight, rlRoot, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
