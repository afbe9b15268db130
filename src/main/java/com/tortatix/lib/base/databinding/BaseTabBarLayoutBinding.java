/*
 * Holds typed references to the fifteen required child views of the tab-bar layout: four
 * ImageViews, five LinearLayouts, five TextViews and one plain View. inflate inflates the layout
 * without attaching it to parent, adds it afterwards only on request, and passes the root to bind.
 * bind performs fifteen lookups in field order and stops at the first ID it cannot find, throwing
 * with that ID's resource name. The binding keeps no state beyond these references and getRoot
 * returns the LinearLayout root.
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

/**
 * Only bind builds instances, and each of the fifteen public fields is set once in the constructor
 * and is never null.
 */
public final class BaseTabBarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMenuContact;

  @NonNull
  public final ImageView ivMenuFuture;

  @NonNull
  public final ImageView ivMenuMail;

  @NonNull
  public final ImageView ivMenuMine;

  @NonNull
  public final LinearLayout llMenuContact;

  @NonNull
  public final LinearLayout llMenuFuture;

  @NonNull
  public final LinearLayout llMenuMailPage;

  @NonNull
  public final LinearLayout llMenuMine;

  @NonNull
  public final LinearLayout llTabContainer;

  /**
   * Typed as a plain View, so any view class the layout uses for this ID is accepted, but only
   * View methods are available without a cast.
   */
  @NonNull
  public final View tabLine;

  @NonNull
  public final TextView tvLabelCircle;

  @NonNull
  public final TextView tvMenuContact;

  @NonNull
  public final TextView tvMenuFuture;

  @NonNull
  public final TextView tvMenuMail;

  @NonNull
  public final TextView tvMenuMine;

  private BaseTabBarLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivMenuContact,
      @NonNull ImageView ivMenuFuture, @NonNull ImageView ivMenuMail, @NonNull ImageView ivMenuMine,
      @NonNull LinearLayout llMenuContact, @NonNull LinearLayout llMenuFuture,
      @NonNull LinearLayout llMenuMailPage, @NonNull LinearLayout llMenuMine,
      @NonNull LinearLayout llTabContainer, @NonNull View tabLine, @NonNull TextView tvLabelCircle,
      @NonNull TextView tvMenuContact, @NonNull TextView tvMenuFuture, @NonNull TextView tvMenuMail,
      @NonNull TextView tvMenuMine) {
    this.rootView = rootView;
    this.ivMenuContact = ivMenuContact;
    this.ivMenuFuture = ivMenuFuture;
    this.ivMenuMail = ivMenuMail;
    this.ivMenuMine = ivMenuMine;
    this.llMenuContact = llMenuContact;
    this.llMenuFuture = llMenuFuture;
    this.llMenuMailPage = llMenuMailPage;
    this.llMenuMine = llMenuMine;
    this.llTabContainer = llTabContainer;
    this.tabLine = tabLine;
    this.tvLabelCircle = tvLabelCircle;
    this.tvMenuContact = tvMenuContact;
    this.tvMenuFuture = tvMenuFuture;
    this.tvMenuMail = tvMenuMail;
    this.tvMenuMine = tvMenuMine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseTabBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's own layout_ attributes are not applied, and the caller gets a
    // detached root to add elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseTabBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's root, which bind needs; parent, when given, only
    // supplies LayoutParams here.
    View root = inflater.inflate(R.layout.base_tab_bar_layout, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseTabBarLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // id is assigned before each lookup; with only tabLine missing, the first nine lookups
    // succeed, the tenth breaks out with id equal to R.id.tabLine, and the message names tabLine.
    missingId: {
      id = R.id.iv_menu_contact;
      ImageView ivMenuContact = ViewBindings.findChildViewById(rootView, id);
      if (ivMenuContact == null) {
        break missingId;
      }

      id = R.id.iv_menu_future;
      ImageView ivMenuFuture = ViewBindings.findChildViewById(rootView, id);
      if (ivMenuFuture == null) {
        break missingId;
      }

      id = R.id.iv_menu_mail;
      ImageView ivMenuMail = ViewBindings.findChildViewById(rootView, id);
      if (ivMenuMail == null) {
        break missingId;
      }

      id = R.id.iv_menu_mine;
      ImageView ivMenuMine = ViewBindings.findChildViewById(rootView, id);
      if (ivMenuMine == null) {
        break missingId;
      }

      id = R.id.ll_menu_contact;
      LinearLayout llMenuContact = ViewBindings.findChildViewById(rootView, id);
      if (llMenuContact == null) {
        break missingId;
      }

      id = R.id.ll_menu_future;
      LinearLayout llMenuFuture = ViewBindings.findChildViewById(rootView, id);
      if (llMenuFuture == null) {
        break missingId;
      }

      id = R.id.ll_menu_mail_page;
      LinearLayout llMenuMailPage = ViewBindings.findChildViewById(rootView, id);
      if (llMenuMailPage == null) {
        break missingId;
      }

      id = R.id.ll_menu_mine;
      LinearLayout llMenuMine = ViewBindings.findChildViewById(rootView, id);
      if (llMenuMine == null) {
        break missingId;
      }

      id = R.id.ll_tab_container;
      LinearLayout llTabContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTabContainer == null) {
        break missingId;
      }

      id = R.id.tabLine;
      View tabLine = ViewBindings.findChildViewById(rootView, id);
      if (tabLine == null) {
        break missingId;
      }

      id = R.id.tv_label_circle;
      TextView tvLabelCircle = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelCircle == null) {
        break missingId;
      }

      id = R.id.tv_menu_contact;
      TextView tvMenuContact = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuContact == null) {
        break missingId;
      }

      id = R.id.tv_menu_future;
      TextView tvMenuFuture = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuFuture == null) {
        break missingId;
      }

      id = R.id.tv_menu_mail;
      TextView tvMenuMail = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuMail == null) {
        break missingId;
      }

      id = R.id.tv_menu_mine;
      TextView tvMenuMine = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuMine == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all fifteen views are found; a root of another type
      // fails here with a ClassCastException.
      return new BaseTabBarLayoutBinding((LinearLayout) rootView, ivMenuContact, ivMenuFuture,
          ivMenuMail, ivMenuMine, llMenuContact, llMenuFuture, llMenuMailPage, llMenuMine,
          llTabContainer, tabLine, tvLabelCircle, tvMenuContact, tvMenuFuture, tvMenuMail,
          tvMenuMine);
    }
    // The message uses the package:type/entry form from getResourceName, and the exception type is
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
