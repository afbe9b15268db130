/*
 * Binds a layout rooted in a CardView to three required children: an ImageView and two TextViews.
 * Either inflate overload inflates the layout, optionally attaches it, and passes the root to
 * bind. bind resolves icon, show_more and tv_message in that order, and the first one absent
 * decides the id named in the thrown NullPointerException. The binding is built only when all
 * three are present.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseLayoutFailFloatBinding implements ViewBinding {
  @NonNull
  private final androidx.cardview.widget.CardView rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView showMore;

  @NonNull
  public final TextView tvMessage;

  private BaseLayoutFailFloatBinding(@NonNull androidx.cardview.widget.CardView rootView,
      @NonNull ImageView icon, @NonNull TextView showMore, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.icon = icon;
    this.showMore = showMore;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public androidx.cardview.widget.CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutFailFloatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutFailFloatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflation, so the parent only contributes layout parameters.
    // Attaching is done below by addView, which fails when attachToParent is true and parent is
    // null.
    View root = inflater.inflate(R.layout.base_layout_fail_float, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutFailFloatBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      // Each assignment to id precedes its lookup. For example, with icon present and show_more
      // missing, id holds R.id.show_more when the break fires, and the message names it.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.show_more;
      TextView showMore = ViewBindings.findChildViewById(rootView, id);
      if (showMore == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The cast requires a CardView root; any other root type throws ClassCastException after all
      // three lookups have succeeded.
      return new BaseLayoutFailFloatBinding((androidx.cardview.widget.CardView) rootView, icon, showMore,
          tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
