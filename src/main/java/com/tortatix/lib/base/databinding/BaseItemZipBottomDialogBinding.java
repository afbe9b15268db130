/*
 * Binds a LinearLayout-rooted layout to two required children, an ImageView and a TextView, kept
 * as public final fields. The inflate overloads inflate the layout and hand the root to bind. bind
 * resolves the children in declared order and builds the instance only after every lookup
 * succeeds; the first failed lookup ends in a NullPointerException naming that id.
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

public final class BaseItemZipBottomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvTitle;

  private BaseItemZipBottomDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseItemZipBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseItemZipBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent only supplies layout parameters. addView below attaches
    // when asked, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.base_item_zip_bottom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseItemZipBottomDialogBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      // id is reassigned before each lookup so that a break leaves it holding the id that was not
      // found. For example, if iv_icon is absent, the message names iv_icon whether or not
      // tv_title exists.
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new BaseItemZipBottomDialogBinding((LinearLayout) rootView, ivIcon, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
