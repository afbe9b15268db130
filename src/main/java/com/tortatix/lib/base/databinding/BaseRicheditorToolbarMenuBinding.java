/*
 * Gives typed access to the seven image buttons of the rich-editor toolbar menu layout and to its
 * root layout, so callers need no view lookups of their own. Both inflate overloads end in bind.
 * bind looks up each button under the root by resource ID, in a fixed order, and either builds the
 * binding or throws an exception that names the first ID it could not find. All fields are final
 * and set once in the private constructor, so a binding always describes one inflated hierarchy.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseRicheditorToolbarMenuBinding implements ViewBinding {
  /**
   * The view handed to bind. getRoot returns it, and toolbarBottom refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton actionAlignCenter;

  @NonNull
  public final ImageButton actionBold;

  @NonNull
  public final ImageButton actionConfirm;

  @NonNull
  public final ImageButton actionFontcolor;

  @NonNull
  public final ImageButton actionFontsize;

  @NonNull
  public final ImageButton actionInsertBullets;

  @NonNull
  public final ImageButton actionInsertNumbers;

  /**
   * This field is not looked up among the children: bind casts the root itself into it, so it is
   * the same view that getRoot() returns.
   */
  @NonNull
  public final LinearLayout toolbarBottom;

  /**
   * Private, so bind is the only way to create an instance, and bind has already checked every
   * button for null.
   */
  private BaseRicheditorToolbarMenuBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton actionAlignCenter, @NonNull ImageButton actionBold,
      @NonNull ImageButton actionConfirm, @NonNull ImageButton actionFontcolor,
      @NonNull ImageButton actionFontsize, @NonNull ImageButton actionInsertBullets,
      @NonNull ImageButton actionInsertNumbers, @NonNull LinearLayout toolbarBottom) {
    this.rootView = rootView;
    this.actionAlignCenter = actionAlignCenter;
    this.actionBold = actionBold;
    this.actionConfirm = actionConfirm;
    this.actionFontcolor = actionFontcolor;
    this.actionFontsize = actionFontsize;
    this.actionInsertBullets = actionInsertBullets;
    this.actionInsertNumbers = actionInsertNumbers;
    this.toolbarBottom = toolbarBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the new root gets no layout params from a container and is not attached
   * to anything.
   */
  @NonNull
  public static BaseRicheditorToolbarMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseRicheditorToolbarMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching. The inflater then uses parent only to build layout params
    // and returns the layout's own root. With true it would return parent, and bind would run on
    // the wrong view.
    View root = inflater.inflate(R.layout.base_richeditor_toolbar_menu, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseRicheditorToolbarMenuBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block. id still holds the failing ID, because id is
    // assigned before each lookup.
    missingId: {
      // Lookups run in this order. If action_bold and action_confirm are both absent, the
      // exception names action_bold.
      id = R.id.action_align_center;
      ImageButton actionAlignCenter = ViewBindings.findChildViewById(rootView, id);
      if (actionAlignCenter == null) {
        break missingId;
      }

      id = R.id.action_bold;
      ImageButton actionBold = ViewBindings.findChildViewById(rootView, id);
      if (actionBold == null) {
        break missingId;
      }

      id = R.id.action_confirm;
      ImageButton actionConfirm = ViewBindings.findChildViewById(rootView, id);
      if (actionConfirm == null) {
        break missingId;
      }

      id = R.id.action_fontcolor;
      ImageButton actionFontcolor = ViewBindings.findChildViewById(rootView, id);
      if (actionFontcolor == null) {
        break missingId;
      }

      id = R.id.action_fontsize;
      ImageButton actionFontsize = ViewBindings.findChildViewById(rootView, id);
      if (actionFontsize == null) {
        break missingId;
      }

      id = R.id.action_insert_bullets;
      ImageButton actionInsertBullets = ViewBindings.findChildViewById(rootView, id);
      if (actionInsertBullets == null) {
        break missingId;
      }

      id = R.id.action_insert_numbers;
      ImageButton actionInsertNumbers = ViewBindings.findChildViewById(rootView, id);
      if (actionInsertNumbers == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind is not a LinearLayout.
      LinearLayout toolbarBottom = (LinearLayout) rootView;

      return new BaseRicheditorToolbarMenuBinding((LinearLayout) rootView, actionAlignCenter,
          actionBold, actionConfirm, actionFontcolor, actionFontsize, actionInsertBullets,
          actionInsertNumbers, toolbarBottom);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
