/*
 * Wraps one inflated layout whose root is a FrameLayout and exposes 22 child views plus the root
 * as public final fields. inflate inflates the layout resource and passes the root to bind, and
 * bind can also be called on an existing tree. bind resolves each child id in order and builds the
 * object only when all of them resolve; otherwise it throws with the missing id's name. The root
 * is exposed twice, through getRoot and through toolbarBottom, and both refer to the same
 * FrameLayout.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

/**
 * Holds only view references fixed at construction; no method changes them, so a binding always
 * reflects the tree it was bound to.
 */
public final class BaseRicheditorToolbarBinding implements ViewBinding {
  /**
   * The same object as toolbarBottom, since bind passes the cast root for both constructor
   * arguments.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView actionAlignCenter;

  @NonNull
  public final ImageView actionBold;

  @NonNull
  public final ImageView actionConfirm;

  @NonNull
  public final ImageView actionContact;

  @NonNull
  public final ImageView actionEncrypt;

  @NonNull
  public final ImageView actionFeedback;

  @NonNull
  public final ImageView actionFont;

  /**
   * The font color and font size controls are typed ImageButton, while the size choices are
   * TextView; bind assigns each lookup into these exact types, so the layout must declare
   * compatible classes under each id.
   */
  @NonNull
  public final ImageButton actionFontcolor;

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

  @NonNull
  public final ImageView actionTimer;

  /**
   * Found by id like the action views, so the layout must contain both menus for bind to succeed.
   */
  @NonNull
  public final LinearLayout richeditorMainmenu;

  @NonNull
  public final LinearLayout richeditorSubmenu;

  /**
   * Not looked up by id: bind sets it to the root itself, so it can never cause a missing-view
   * error.
   */
  @NonNull
  public final FrameLayout toolbarBottom;

  /**
   * Parameter order must line up with the new call in bind; most parameters are ImageView or
   * ImageButton, so a swapped pair would still compile and bind the wrong view.
   */
  private BaseRicheditorToolbarBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView actionAlignCenter, @NonNull ImageView actionBold,
      @NonNull ImageView actionConfirm, @NonNull ImageView actionContact,
      @NonNull ImageView actionEncrypt, @NonNull ImageView actionFeedback,
      @NonNull ImageView actionFont, @NonNull ImageButton actionFontcolor,
      @NonNull ImageButton actionFontcolorBlack, @NonNull ImageButton actionFontcolorBlue,
      @NonNull ImageButton actionFontcolorGray, @NonNull ImageButton actionFontcolorGreen,
      @NonNull ImageButton actionFontcolorRed, @NonNull ImageButton actionFontsize,
      @NonNull TextView actionFontsizeBig, @NonNull TextView actionFontsizeMiddle,
      @NonNull TextView actionFontsizeSmall, @NonNull ImageView actionInsertBullets,
      @NonNull ImageView actionInsertNumbers, @NonNull ImageView actionTimer,
      @NonNull LinearLayout richeditorMainmenu, @NonNull LinearLayout richeditorSubmenu,
      @NonNull FrameLayout toolbarBottom) {
    this.rootView = rootView;
    this.actionAlignCenter = actionAlignCenter;
    this.actionBold = actionBold;
    this.actionConfirm = actionConfirm;
    this.actionContact = actionContact;
    this.actionEncrypt = actionEncrypt;
    this.actionFeedback = actionFeedback;
    this.actionFont = actionFont;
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
    this.actionTimer = actionTimer;
    this.richeditorMainmenu = richeditorMainmenu;
    this.richeditorSubmenu = richeditorSubmenu;
    this.toolbarBottom = toolbarBottom;
  }

  /**
   * Returns the root typed as FrameLayout; this is identical to toolbarBottom.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout attributes from the resource are not turned
   * into layout params and nothing is attached.
   */
  @NonNull
  public static BaseRicheditorToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the attach is done by calling
   * parent.addView directly.
   */
  @NonNull
  public static BaseRicheditorToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching; parent only supplies layout params, and
    // attachment is left to the check below.
    View root = inflater.inflate(R.layout.base_richeditor_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any attach happens before bind, so a missing child id throws after the root is already in
    // parent.
    return bind(root);
  }

  /**
   * Works on any view tree that holds these ids; the root itself must be a FrameLayout for the
   * casts to succeed.
   */
  @NonNull
  public static BaseRicheditorToolbarBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // Each lookup sets id first, so a break reports the right name; when several ids are absent,
      // only the earliest in this order appears in the message.
      id = R.id.action_align_center;
      // A non-null view of a class other than ImageView under this id fails with
      // ClassCastException at this assignment, not with the missing-view error.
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

      id = R.id.action_contact;
      ImageView actionContact = ViewBindings.findChildViewById(rootView, id);
      if (actionContact == null) {
        break missingId;
      }

      id = R.id.action_encrypt;
      ImageView actionEncrypt = ViewBindings.findChildViewById(rootView, id);
      if (actionEncrypt == null) {
        break missingId;
      }

      id = R.id.action_feedback;
      ImageView actionFeedback = ViewBindings.findChildViewById(rootView, id);
      if (actionFeedback == null) {
        break missingId;
      }

      id = R.id.action_font;
      ImageView actionFont = ViewBindings.findChildViewById(rootView, id);
      if (actionFont == null) {
        break missingId;
      }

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

      id = R.id.action_timer;
      ImageView actionTimer = ViewBindings.findChildViewById(rootView, id);
      if (actionTimer == null) {
        break missingId;
      }

      id = R.id.richeditor_mainmenu;
      LinearLayout richeditorMainmenu = ViewBindings.findChildViewById(rootView, id);
      if (richeditorMainmenu == null) {
        break missingId;
      }

      id = R.id.richeditor_submenu;
      LinearLayout richeditorSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (richeditorSubmenu == null) {
        break missingId;
      }

      // Cast rather than looked up, because toolbarBottom is the root; a root that is not a
      // FrameLayout throws ClassCastException here, after all 22 lookups have succeeded.
      FrameLayout toolbarBottom = (FrameLayout) rootView;

      // The root cast repeats the one above, so the first and last constructor arguments refer to
      // the same view.
      return new BaseRicheditorToolbarBinding((FrameLayout) rootView, actionAlignCenter, actionBold,
          actionConfirm, actionContact, actionEncrypt, actionFeedback, actionFont, actionFontcolor,
          actionFontcolorBlack, actionFontcolorBlue, actionFontcolorGray, actionFontcolorGreen,
          actionFontcolorRed, actionFontsize, actionFontsizeBig, actionFontsizeMiddle,
          actionFontsizeSmall, actionInsertBullets, actionInsertNumbers, actionTimer,
          richeditorMainmenu, richeditorSubmenu, toolbarBottom);
    }
    // Reached only through a break; getResourceName yields a string like package:id/action_bold
    // when action_bold was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with an exception instead of a null result keeps every field of a returned binding
    // usable without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
