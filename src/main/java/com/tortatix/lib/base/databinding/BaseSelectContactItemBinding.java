/*
 * Binds one contact row: a LinearLayout root holding an AvatarView and two TextViews, one for mail
 * and one for the name. inflate inflates the row layout and, if asked, adds it to parent itself.
 * In either case it then calls bind, which looks up all three children by ID and builds the
 * binding only when every one is found.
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

public final class BaseSelectContactItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by the ID avatar_layout and typed as AvatarView. A view with that ID but a different
   * class would not pass this typing.
   */
  @NonNull
  public final AvatarView avatarLayout;

  /**
   * tvMail and tvName are separate lookups, so setting text on one never touches the other.
   */
  @NonNull
  public final TextView tvMail;

  @NonNull
  public final TextView tvName;

  /**
   * Private, so bind is the only way to create an instance, and bind has already checked every
   * child for null.
   */
  private BaseSelectContactItemBinding(@NonNull LinearLayout rootView,
      @NonNull AvatarView avatarLayout, @NonNull TextView tvMail, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.avatarLayout = avatarLayout;
    this.tvMail = tvMail;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseSelectContactItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseSelectContactItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the row root, not parent, so bind searches the row.
    View root = inflater.inflate(R.layout.base_select_contact_item, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseSelectContactItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checks run avatar_layout, tv_mail, tv_name. If the avatar and name are both missing, the
      // message names avatar_layout.
      id = R.id.avatar_layout;
      AvatarView avatarLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.tv_mail;
      TextView tvMail = ViewBindings.findChildViewById(rootView, id);
      if (tvMail == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even after all three lookups
      // succeed.
      return new BaseSelectContactItemBinding((LinearLayout) rootView, avatarLayout, tvMail,
          tvName);
    }
    // Reached only through a break, with id holding the first missing child, which getResourceName
    // turns into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
