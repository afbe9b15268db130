/*
 * Wraps the team item container layout so callers reach its root and five child views through
 * typed fields instead of repeated lookups. A binding comes either from inflate, which inflates
 * the layout and passes the root to bind, or from bind on a root that already exists. bind finds
 * each required child by ID in a fixed order and stops at the first one absent, throwing with that
 * ID's resource name. Otherwise it casts the root to NearLinearLayout and stores every view in
 * final fields.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.NearLinearLayout;

public final class BaseTeamItemContainerBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; because of this type, bind needs a root that is a
   * NearLinearLayout, or its cast throws ClassCastException.
   */
  @NonNull
  private final NearLinearLayout rootView;

  @NonNull
  public final ImageView ivAuthIcon;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView tvAuthResult;

  @NonNull
  public final TextView tvStartAuth;

  @NonNull
  public final TextView tvTeamName;

  private BaseTeamItemContainerBinding(@NonNull NearLinearLayout rootView,
      @NonNull ImageView ivAuthIcon, @NonNull LinearLayout llContainer,
      @NonNull TextView tvAuthResult, @NonNull TextView tvStartAuth, @NonNull TextView tvTeamName) {
    this.rootView = rootView;
    this.ivAuthIcon = ivAuthIcon;
    this.llContainer = llContainer;
    this.tvAuthResult = tvAuthResult;
    this.tvStartAuth = tvStartAuth;
    this.tvTeamName = tvTeamName;
  }

  @Override
  @NonNull
  public NearLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseTeamItemContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the returned root gets no layout params from a container and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseTeamItemContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params suited to it. attachToRoot
    // stays false and attaching happens below, so the returned view is the layout's own root, not
    // the parent.
    View root = inflater.inflate(R.layout.base_team_item_container, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseTeamItemContainerBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.ivAuthIcon;
      ImageView ivAuthIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAuthIcon == null) {
        break missingId;
      }

      id = R.id.llContainer;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.tvAuthResult;
      TextView tvAuthResult = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthResult == null) {
        break missingId;
      }

      id = R.id.tvStartAuth;
      TextView tvStartAuth = ViewBindings.findChildViewById(rootView, id);
      if (tvStartAuth == null) {
        break missingId;
      }

      id = R.id.tvTeamName;
      TextView tvTeamName = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamName == null) {
        break missingId;
      }

      return new BaseTeamItemContainerBinding((NearLinearLayout) rootView, ivAuthIcon, llContainer,
          tvAuthResult, tvStartAuth, tvTeamName);
    }
    // Reached only after a break, when id holds the first lookup that returned null. For example,
    // if ivAuthIcon is found but llContainer is not, the message names llContainer's resource, and
    // tvAuthResult and the views after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
