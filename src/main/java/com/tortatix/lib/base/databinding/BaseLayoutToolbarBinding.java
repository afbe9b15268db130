/*
 * Binds the toolbar layout, whose root is an androidx Toolbar, to nine child views. These are a
 * navigation button, title texts, right-side buttons and an image, a custom container, a bottom
 * line and a translucency placeholder. Both inflate overloads funnel into bind, which checks the
 * ids in field order and throws as soon as one is missing. A returned binding therefore always has
 * every field set, and getRoot hands back the Toolbar itself.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseLayoutToolbarBinding implements ViewBinding {
  /**
   * Holds the Toolbar root, which getRoot returns with its concrete type.
   */
  @NonNull
  private final Toolbar rootView;

  /**
   * bottomLine and placeholderForTranslucent are typed as plain View, so any widget class with
   * those ids satisfies bind.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final ImageView navigationBackBtn;

  @NonNull
  public final View placeholderForTranslucent;

  @NonNull
  public final TextView rightBtn;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final TextView rightTextBtn;

  @NonNull
  public final LinearLayout toolbarCustom;

  @NonNull
  public final TextView toolbarTitleTv;

  @NonNull
  public final TextView tvLeftTitle;

  /**
   * Private, so instances exist only through bind, which supplies every argument non-null.
   */
  private BaseLayoutToolbarBinding(@NonNull Toolbar rootView, @NonNull View bottomLine,
      @NonNull ImageView navigationBackBtn, @NonNull View placeholderForTranslucent,
      @NonNull TextView rightBtn, @NonNull ImageView rightImage, @NonNull TextView rightTextBtn,
      @NonNull LinearLayout toolbarCustom, @NonNull TextView toolbarTitleTv,
      @NonNull TextView tvLeftTitle) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.navigationBackBtn = navigationBackBtn;
    this.placeholderForTranslucent = placeholderForTranslucent;
    this.rightBtn = rightBtn;
    this.rightImage = rightImage;
    this.rightTextBtn = rightTextBtn;
    this.toolbarCustom = toolbarCustom;
    this.toolbarTitleTv = toolbarTitleTv;
    this.tvLeftTitle = tvLeftTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater size the root from the
    // parent's layout params without adding it. Attaching, if requested, happens on the next line.
    View root = inflater.inflate(R.layout.base_layout_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutToolbarBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends in the exception below.
    int id;
    // The nine checks run in a fixed order. A layout missing both right_btn and toolbar_title_tv
    // fails at right_btn, the fourth check, and the five later views are never looked up.
    missingId: {
      id = R.id.bottom_line;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.navigation_back_btn;
      ImageView navigationBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (navigationBackBtn == null) {
        break missingId;
      }

      id = R.id.placeholder_for_translucent;
      View placeholderForTranslucent = ViewBindings.findChildViewById(rootView, id);
      if (placeholderForTranslucent == null) {
        break missingId;
      }

      id = R.id.right_btn;
      TextView rightBtn = ViewBindings.findChildViewById(rootView, id);
      if (rightBtn == null) {
        break missingId;
      }

      id = R.id.right_image;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.right_text_btn;
      TextView rightTextBtn = ViewBindings.findChildViewById(rootView, id);
      if (rightTextBtn == null) {
        break missingId;
      }

      id = R.id.toolbar_custom;
      LinearLayout toolbarCustom = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCustom == null) {
        break missingId;
      }

      id = R.id.toolbar_title_tv;
      TextView toolbarTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleTv == null) {
        break missingId;
      }

      id = R.id.tv_left_title;
      TextView tvLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTitle == null) {
        break missingId;
      }

      // The Toolbar cast runs only after all nine lookups pass. A wrong root type therefore
      // surfaces as ClassCastException, not as the missing-view exception.
      return new BaseLayoutToolbarBinding((Toolbar) rootView, bottomLine, navigationBackBtn,
          placeholderForTranslucent, rightBtn, rightImage, rightTextBtn, toolbarCustom,
          toolbarTitleTv, tvLeftTitle);
    }
    // Resolved through the root's Resources. For example, a missing tv_left_title yields a message
    // ending in that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
