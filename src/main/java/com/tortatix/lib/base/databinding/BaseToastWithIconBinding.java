/*
 * Binds a toast layout whose root is a CardView holding an icon, a message text and a show-more
 * text. inflate creates the tree, and bind collects the three children by ID in the order icon,
 * show_more, tv_message. It stops at the first one absent and throws with its resource name. The
 * icon and tv_message IDs are the same ones the centered toast binding uses, but each binding
 * searches only under its own root.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseToastWithIconBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView showMore;

  @NonNull
  public final TextView tvMessage;

  private BaseToastWithIconBinding(@NonNull CardView rootView, @NonNull ImageView icon,
      @NonNull TextView showMore, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.icon = icon;
    this.showMore = showMore;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseToastWithIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseToastWithIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.base_toast_with_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseToastWithIconBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so a missing view can be reported below.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Checked before tv_message, so when both are absent the error names show_more.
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

      // The root has to be a CardView; any other type fails this cast with ClassCastException
      // rather than the missing-view error.
      return new BaseToastWithIconBinding((CardView) rootView, icon, showMore, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
