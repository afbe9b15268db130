/*
 * Inflates or wraps the contact list row layout and exposes its avatar and its two text views as
 * typed fields. Both inflate overloads end in bind, which looks up every required child by id and
 * only then builds an instance through the private constructor. Callers place getRoot in the list
 * and fill the public fields.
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
import com.tortatix.lib.base.widget.AvatarView;

public final class BaseContactListItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView ivHeader;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvName;

  private BaseContactListItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarView ivHeader, @NonNull TextView tvEmail, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivHeader = ivHeader;
    this.tvEmail = tvEmail;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseContactListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the row's layout parameters cannot be resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseContactListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout parameters are resolved against it, and attaching
    // happens separately below. A true attachToParent with a null parent therefore fails at
    // addView.
    View root = inflater.inflate(R.layout.base_contact_list_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseContactListItemLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before searching, so a break leaves id at the first view that was not
    // found. For example, a layout with ivHeader but no tvEmail exits with id equal to
    // R.id.tvEmail, and the exception names that entry.
    missingId: {
      id = R.id.ivHeader;
      AvatarView ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root type throws
      // ClassCastException here.
      return new BaseContactListItemLayoutBinding((LinearLayout) rootView, ivHeader, tvEmail,
          tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
