/*
 * Binds a list item layout whose LinearLayout root also serves as its content view, with an
 * ImageView and a TextView below it. bind casts the root first, then looks up the two children and
 * throws a NullPointerException naming the first one missing.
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

public final class BaseTeamDepartListItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView: bind assigns the cast root to both, so content and getRoot()
   * refer to one view.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView ivCheckBox;

  @NonNull
  public final TextView tvName;

  private BaseTeamDepartListItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout content, @NonNull ImageView ivCheckBox, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.content = content;
    this.ivCheckBox = ivCheckBox;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseTeamDepartListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseTeamDepartListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.base_team_depart_list_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the other lookups, content is taken from the root itself, because findChildViewById
   * only searches below the root; the cast runs before any lookup, so a non-LinearLayout root
   * throws a ClassCastException before any missing-view check.
   */
  @NonNull
  public static BaseTeamDepartListItemLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    LinearLayout content = (LinearLayout) rootView;

    int id;
    // ivCheckBox is checked before tvName, so a layout lacking both reports ivCheckBox.
    missingId: {
      id = R.id.ivCheckBox;
      ImageView ivCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckBox == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // rootView and content are passed as the same object, which the constructor stores in two
      // fields.
      return new BaseTeamDepartListItemLayoutBinding((LinearLayout) rootView, content, ivCheckBox,
          tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
