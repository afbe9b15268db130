/*
 * Binds the note-writing toolbar: a LinearLayout root holding fifteen action views for alignment,
 * bold, confirm, font colour, font size and list insertion. inflate creates the tree from the
 * layout resource and hands it to bind. bind looks up each action by ID in declaration order,
 * stops at the first one absent, and throws with its resource name. ImageView serves the
 * alignment, bold, confirm and list actions, ImageButton the font colour and font size entries,
 * and TextView the three size choices. toolbarBottom is the root itself, not a child.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseWriteNoteToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionAlignCenter;

  @NonNull
  public final ImageView actionBold;

  @NonNull
  public final ImageView actionConfirm;

  /**
   * An ImageButton, unlike the ImageView actions above; the type declared here and in bind must
   * match the layout's view class.
   */
  @NonNull
  public final ImageButton actionFontcolor;

  /**
   * Each of the five colour fields from here on is its own required view; a layout without any one
   * of them fails bind.
   */
  @NonNull
  public final ImageButton actionFontcolorBlack;

  @NonNull
  public final ImageButton actionFontcolorBlue;

  @NonNull
  public final ImageButton actionFontcolorGray;

  @NonNull
  public final ImageButton actionFontcolorGreen;

  @NonNull
  public final ImageButton actionFontcolorRed;

  @NonNull
  public final ImageButton actionFontsize;

  /**
   * The three size choices are TextViews rather than image buttons, so callers read or style them
   * through TextView members.
   */
  @NonNull
  public final TextView actionFontsizeBig;

  @NonNull
  public final TextView actionFontsizeMiddle;

  @NonNull
  public final TextView actionFontsizeSmall;

  @NonNull
  public final ImageView actionInsertBullets;

  @NonNull
  public final ImageView actionInsertNumbers;

  /**
   * The same object as the private root, since bind fills it by casting rootView rather than
   * searching.
   */
  @NonNull
  public final LinearLayout toolbarBottom;

  private BaseWriteNoteToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView actionAlignCenter, @NonNull ImageView actionBold,
      @NonNull ImageView actionConfirm, @NonNull ImageButton actionFontcolor,
      @NonNull ImageButton actionFontcolorBlack, @NonNull ImageButton actionFontcolorBlue,
      @NonNull ImageButton actionFontcolorGray, @NonNull ImageButton actionFontcolorGreen,
      @NonNull ImageButton actionFontcolorRed, @NonNull ImageButton actionFontsize,
      @NonNull TextView actionFontsizeBig, @NonNull TextView actionFontsizeMiddle,
      @NonNull TextView actionFontsizeSmall, @NonNull ImageView actionInsertBullets,
      @NonNull ImageView actionInsertNumbers, @NonNull LinearLayout toolbarBottom) {
    this.rootView = rootView;
    this.actionAlignCenter = actionAlignCenter;
    this.actionBold = actionBold;
    this.actionConfirm = actionConfirm;
    this.actionFontcolor = actionFontcolor;
    this.actionFontcolorBlack = actionFontcolorBlack;
    this.actionFontcolorBlue = actionFontcolorBlue;
    this.actionFontcolorGray = actionFontcolorGray;
    this.actionFontcolorGreen = actionFontcolorGreen;
    this.actionFontcolorRed = actionFontcolorRed;
    this.actionFontsize = actionFontsize;
    this.actionFontsizeBig = actionFontsizeBig;
    this.actionFontsizeMiddle = actionFontsizeMiddle;
    this.actionFontsizeSmall = actionFontsizeSmall;
    this.actionInsertBullets = actionInsertBullets;
    this.actionInsertNumbers = actionInsertNumbers;
    this.toolbarBottom = toolbarBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseWriteNoteToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseWriteNoteToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here. With attachToParent true the root is added to it
    // afterwards, and the parent must not be null.
    View root = inflater.inflate(R.layout.base_write_note_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseWriteNoteToolbarBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so a missing view can be reported below.
    int id;
    missingId: {
      // Lookups run in the same order as the fields are declared, so the first missing ID in that
      // order is the one reported.
      id = R.id.action_align_center;
      ImageView actionAlignCenter = ViewBindings.findChildViewById(rootView, id);
      if (actionAlignCenter == null) {
        break missingId;
      }

      id = R.id.action_bold;
      ImageView actionBold = ViewBindings.findChildViewById(rootView, id);
      if (actionBold == null) {
        break missingId;
      }

      id = R.id.action_confirm;
      ImageView actionConfirm = ViewBindings.findChildViewById(rootView, id);
      if (actionConfirm == null) {
        break missingId;
      }

      // The generic lookup is assigned to an ImageButton, so a view of another class under this ID
      // throws ClassCastException here, not the missing-view error.
      id = R.id.action_fontcolor;
      ImageButton actionFontcolor = ViewBindings.findChildViewById(rootView, id);
      if (actionFontcolor == null) {
        break missingId;
      }

      id = R.id.action_fontcolor_black;
      ImageButton actionFontcolorBlack = ViewBindings.findChildViewById(rootView, id);
      if (actionFontcolorBlack == null) {
        break missingId;
      }

      id = R.id.action_fontcolor_blue;
      ImageButton actionFontcolorBlue = ViewBindings.findChildViewById(rootView, id);
      if (actionFontcolorBlue == null) {
        break missingId;
      }

      id = R.id.action_fontcolor_gray;
      ImageButton actionFontcolorGray = ViewBindings.findChildViewById(rootView, id);
      if (actionFontcolorGray == null) {
        break missingId;
      }

      id = R.id.action_fontcolor_green;
      ImageButton actionFontcolorGreen = ViewBindings.findChildViewById(rootView, id);
      if (actionFontcolorGreen == null) {
        break missingId;
      }

      id = R.id.action_fontcolor_red;
      ImageButton actionFontcolorRed = ViewBindings.findChildViewById(rootView, id);
      if (actionFontcolorRed == null) {
        break missingId;
      }

      id = R.id.action_fontsize;
      ImageButton actionFontsize = ViewBindings.findChildViewById(rootView, id);
      if (actionFontsize == null) {
        break missingId;
      }

      // A Button under this ID would pass this assignment, since Button extends TextView, but an
      // ImageView or ImageButton would not.
      id = R.id.action_fontsize_big;
      TextView actionFontsizeBig = ViewBindings.findChildViewById(rootView, id);
      if (actionFontsizeBig == null) {
        break missingId;
      }

      id = R.id.action_fontsize_middle;
      TextView actionFontsizeMiddle = ViewBindings.findChildViewById(rootView, id);
      if (actionFontsizeMiddle == null) {
        break missingId;
      }

      id = R.id.action_fontsize_small;
      TextView actionFontsizeSmall = ViewBindings.findChildViewById(rootView, id);
      if (actionFontsizeSmall == null) {
        break missingId;
      }

      id = R.id.action_insert_bullets;
      ImageView actionInsertBullets = ViewBindings.findChildViewById(rootView, id);
      if (actionInsertBullets == null) {
        break missingId;
      }

      id = R.id.action_insert_numbers;
      ImageView actionInsertNumbers = ViewBindings.findChildViewById(rootView, id);
      if (actionInsertNumbers == null) {
        break missingId;
      }

      // No ID is searched for toolbarBottom, so it can never be reported missing; only a root that
      // is not a LinearLayout fails, with ClassCastException.
      LinearLayout toolbarBottom = (LinearLayout) rootView;

      // Arguments follow the constructor's parameter order exactly. Several share a type, so
      // swapping two ImageButtons or two TextViews would still compile but put views in the wrong
      // fields.
      return new BaseWriteNoteToolbarBinding((LinearLayout) rootView, actionAlignCenter, actionBold,
          actionConfirm, actionFontcolor, actionFontcolorBlack, actionFontcolorBlue,
          actionFontcolorGray, actionFontcolorGreen, actionFontcolorRed, actionFontsize,
          actionFontsizeBig, actionFontsizeMiddle, actionFontsizeSmall, actionInsertBullets,
          actionInsertNumbers, toolbarBottom);
    }
    // For example, if every view through action_fontsize is found but action_fontsize_big is not,
    // id holds R.id.action_fontsize_big and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
