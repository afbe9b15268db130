/*
 * Gives typed access to the 27 image buttons of the rich-editor toolbar sub-menu layout, whose
 * root is a HorizontalScrollView. Callers either inflate the layout or pass an already inflated
 * root to bind. Both inflate overloads call bind. bind resolves every button by resource ID
 * beneath that root, in alphabetical field order, and stops at the first one it cannot find.
 * Several IDs are shared with the toolbar menu binding, such as action_bold and
 * action_insert_bullets. Each lookup only searches under its own binding's root, so the two
 * layouts can be bound at the same time without one binding picking up the other's buttons.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseRicheditorToolbarSubMenuBinding implements ViewBinding {
  /**
   * The view handed to bind. getRoot returns it, and toolbarBottom refers to the same object.
   */
  @NonNull
  private final HorizontalScrollView rootView;

  /**
   * Every button field below is non-null once construction finishes, because bind throws before
   * construction if any lookup returns null.
   */
  @NonNull
  public final ImageButton actionAlignCenter;

  @NonNull
  public final ImageButton actionAlignLeft;

  @NonNull
  public final ImageButton actionAlignRight;

  @NonNull
  public final ImageButton actionBgColor;

  @NonNull
  public final ImageButton actionBlockquote;

  @NonNull
  public final ImageButton actionBold;

  /**
   * actionFontcolor and actionTxtColor are bound from separate IDs, action_fontcolor and
   * action_txt_color, so each field holds its own button.
   */
  @NonNull
  public final ImageButton actionFontcolor;

  /**
   * The six heading fields map one-to-one to the IDs action_heading1 through action_heading6. Each
   * must be present in the layout.
   */
  @NonNull
  public final ImageButton actionHeading1;

  @NonNull
  public final ImageButton actionHeading2;

  @NonNull
  public final ImageButton actionHeading3;

  @NonNull
  public final ImageButton actionHeading4;

  @NonNull
  public final ImageButton actionHeading5;

  @NonNull
  public final ImageButton actionHeading6;

  @NonNull
  public final ImageButton actionIndent;

  @NonNull
  public final ImageButton actionInsertBullets;

  @NonNull
  public final ImageButton actionInsertCheckbox;

  @NonNull
  public final ImageButton actionInsertImage;

  @NonNull
  public final ImageButton actionInsertLink;

  @NonNull
  public final ImageButton actionInsertNumbers;

  @NonNull
  public final ImageButton actionItalic;

  @NonNull
  public final ImageButton actionOutdent;

  /**
   * actionRedo and actionUndo are separate lookups. Removing either button from the layout makes
   * bind throw, not return a partial binding.
   */
  @NonNull
  public final ImageButton actionRedo;

  @NonNull
  public final ImageButton actionStrikethrough;

  @NonNull
  public final ImageButton actionSubscript;

  @NonNull
  public final ImageButton actionSuperscript;

  @NonNull
  public final ImageButton actionTxtColor;

  @NonNull
  public final ImageButton actionUndo;

  /**
   * bind assigns the cast root here, not a looked-up child, so this field and getRoot() return the
   * same HorizontalScrollView.
   */
  @NonNull
  public final HorizontalScrollView toolbarBottom;

  /**
   * Takes the root, then the 27 buttons in alphabetical order of field name, then toolbarBottom.
   * bind must pass its arguments in exactly this order, because all the buttons share one type and
   * a swap would still compile.
   */
  private BaseRicheditorToolbarSubMenuBinding(@NonNull HorizontalScrollView rootView,
      @NonNull ImageButton actionAlignCenter, @NonNull ImageButton actionAlignLeft,
      @NonNull ImageButton actionAlignRight, @NonNull ImageButton actionBgColor,
      @NonNull ImageButton actionBlockquote, @NonNull ImageButton actionBold,
      @NonNull ImageButton actionFontcolor, @NonNull ImageButton actionHeading1,
      @NonNull ImageButton actionHeading2, @NonNull ImageButton actionHeading3,
      @NonNull ImageButton actionHeading4, @NonNull ImageButton actionHeading5,
      @NonNull ImageButton actionHeading6, @NonNull ImageButton actionIndent,
      @NonNull ImageButton actionInsertBullets, @NonNull ImageButton actionInsertCheckbox,
      @NonNull ImageButton actionInsertImage, @NonNull ImageButton actionInsertLink,
      @NonNull ImageButton actionInsertNumbers, @NonNull ImageButton actionItalic,
      @NonNull ImageButton actionOutdent, @NonNull ImageButton actionRedo,
      @NonNull ImageButton actionStrikethrough, @NonNull ImageButton actionSubscript,
      @NonNull ImageButton actionSuperscript, @NonNull ImageButton actionTxtColor,
      @NonNull ImageButton actionUndo, @NonNull HorizontalScrollView toolbarBottom) {
    this.rootView = rootView;
    this.actionAlignCenter = actionAlignCenter;
    this.actionAlignLeft = actionAlignLeft;
    this.actionAlignRight = actionAlignRight;
    this.actionBgColor = actionBgColor;
    this.actionBlockquote = actionBlockquote;
    this.actionBold = actionBold;
    this.actionFontcolor = actionFontcolor;
    this.actionHeading1 = actionHeading1;
    this.actionHeading2 = actionHeading2;
    this.actionHeading3 = actionHeading3;
    this.actionHeading4 = actionHeading4;
    this.actionHeading5 = actionHeading5;
    this.actionHeading6 = actionHeading6;
    this.actionIndent = actionIndent;
    this.actionInsertBullets = actionInsertBullets;
    this.actionInsertCheckbox = actionInsertCheckbox;
    this.actionInsertImage = actionInsertImage;
    this.actionInsertLink = actionInsertLink;
    this.actionInsertNumbers = actionInsertNumbers;
    this.actionItalic = actionItalic;
    this.actionOutdent = actionOutdent;
    this.actionRedo = actionRedo;
    this.actionStrikethrough = actionStrikethrough;
    this.actionSubscript = actionSubscript;
    this.actionSuperscript = actionSuperscript;
    this.actionTxtColor = actionTxtColor;
    this.actionUndo = actionUndo;
    this.toolbarBottom = toolbarBottom;
  }

  /**
   * Returns the HorizontalScrollView type itself, not just View, so callers can use scroll-view
   * methods without a cast.
   */
  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  /**
   * Calls the three-argument overload with a null parent and no attaching, so the root has no
   * container layout params.
   */
  @NonNull
  public static BaseRicheditorToolbarSubMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseRicheditorToolbarSubMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true the inflater would return parent, not the
    // sub-menu root, and bind would then search the wrong hierarchy.
    View root = inflater.inflate(R.layout.base_richeditor_toolbar_sub_menu, parent, false);
    // Attaching is done by hand, so parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding the detached root means the lookups only see this layout's views, even after it has
    // been added to parent.
    return bind(root);
  }

  /**
   * Can be called on a root inflated elsewhere, as long as that root is a HorizontalScrollView
   * holding all 27 button IDs.
   */
  @NonNull
  public static BaseRicheditorToolbarSubMenuBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value is still readable after a break.
    int id;
    // Each null lookup breaks to the error path below. Only a pass through all 27 checks reaches
    // the return.
    missingId: {
      // The order of these checks decides which ID is reported. If action_align_left and
      // action_undo are both missing, the message names action_align_left, because it is checked
      // first.
      id = R.id.action_align_center;
      ImageButton actionAlignCenter = ViewBindings.findChildViewById(rootView, id);
      if (actionAlignCenter == null) {
        break missingId;
      }

      id = R.id.action_align_left;
      ImageButton actionAlignLeft = ViewBindings.findChildViewById(rootView, id);
      if (actionAlignLeft == null) {
        break missingId;
      }

      id = R.id.action_align_right;
      ImageButton actionAlignRight = ViewBindings.findChildViewById(rootView, id);
      if (actionAlignRight == null) {
        break missingId;
      }

      id = R.id.action_bg_color;
      ImageButton actionBgColor = ViewBindings.findChildViewById(rootView, id);
      if (actionBgColor == null) {
        break missingId;
      }

      id = R.id.action_blockquote;
      ImageButton actionBlockquote = ViewBindings.findChildViewById(rootView, id);
      if (actionBlockquote == null) {
        break missingId;
      }

      id = R.id.action_bold;
      ImageButton actionBold = ViewBindings.findChildViewById(rootView, id);
      if (actionBold == null) {
        break missingId;
      }

      id = R.id.action_fontcolor;
      ImageButton actionFontcolor = ViewBindings.findChildViewById(rootView, id);
      if (actionFontcolor == null) {
        break missingId;
      }

      // findChildViewById searches the descendants of rootView but not rootView itself. A button
      // has to sit inside the scroll view to be found.
      id = R.id.action_heading1;
      ImageButton actionHeading1 = ViewBindings.findChildViewById(rootView, id);
      if (actionHeading1 == null) {
        break missingId;
      }

      id = R.id.action_heading2;
      ImageButton actionHeading2 = ViewBindings.findChildViewById(rootView, id);
      if (actionHeading2 == null) {
        break missingId;
      }

      id = R.id.action_heading3;
      ImageButton actionHeading3 = ViewBindings.findChildViewById(rootView, id);
      if (actionHeading3 == null) {
        break missingId;
      }

      id = R.id.action_heading4;
      ImageButton actionHeading4 = ViewBindings.findChildViewById(rootView, id);
      if (actionHeading4 == null) {
        break missingId;
      }

      id = R.id.action_heading5;
      ImageButton actionHeading5 = ViewBindings.findChildViewById(rootView, id);
      if (actionHeading5 == null) {
        break missingId;
      }

      id = R.id.action_heading6;
      ImageButton actionHeading6 = ViewBindings.findChildViewById(rootView, id);
      if (actionHeading6 == null) {
        break missingId;
      }

      id = R.id.action_indent;
      ImageButton actionIndent = ViewBindings.findChildViewById(rootView, id);
      if (actionIndent == null) {
        break missingId;
      }

      id = R.id.action_insert_bullets;
      ImageButton actionInsertBullets = ViewBindings.findChildViewById(rootView, id);
      if (actionInsertBullets == null) {
        break missingId;
      }

      id = R.id.action_insert_checkbox;
      ImageButton actionInsertCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (actionInsertCheckbox == null) {
        break missingId;
      }

      id = R.id.action_insert_image;
      ImageButton actionInsertImage = ViewBindings.findChildViewById(rootView, id);
      if (actionInsertImage == null) {
        break missingId;
      }

      id = R.id.action_insert_link;
      ImageButton actionInsertLink = ViewBindings.findChildViewById(rootView, id);
      if (actionInsertLink == null) {
        break missingId;
      }

      id = R.id.action_insert_numbers;
      ImageButton actionInsertNumbers = ViewBindings.findChildViewById(rootView, id);
      if (actionInsertNumbers == null) {
        break missingId;
      }

      id = R.id.action_italic;
      ImageButton actionItalic = ViewBindings.findChildViewById(rootView, id);
      if (actionItalic == null) {
        break missingId;
      }

      id = R.id.action_outdent;
      ImageButton actionOutdent = ViewBindings.findChildViewById(rootView, id);
      if (actionOutdent == null) {
        break missingId;
      }

      id = R.id.action_redo;
      ImageButton actionRedo = ViewBindings.findChildViewById(rootView, id);
      if (actionRedo == null) {
        break missingId;
      }

      id = R.id.action_strikethrough;
      ImageButton actionStrikethrough = ViewBindings.findChildViewById(rootView, id);
      if (actionStrikethrough == null) {
        break missingId;
      }

      id = R.id.action_subscript;
      ImageButton actionSubscript = ViewBindings.findChildViewById(rootView, id);
      if (actionSubscript == null) {
        break missingId;
      }

      id = R.id.action_superscript;
      ImageButton actionSuperscript = ViewBindings.findChildViewById(rootView, id);
      if (actionSuperscript == null) {
        break missingId;
      }

      id = R.id.action_txt_color;
      ImageButton actionTxtColor = ViewBindings.findChildViewById(rootView, id);
      if (actionTxtColor == null) {
        break missingId;
      }

      // Last lookup. If it succeeds, id is no longer used.
      id = R.id.action_undo;
      ImageButton actionUndo = ViewBindings.findChildViewById(rootView, id);
      if (actionUndo == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind is not a HorizontalScrollView, even
      // when every button was found.
      HorizontalScrollView toolbarBottom = (HorizontalScrollView) rootView;

      // Each argument is a local that passed its null check above, so the NonNull annotations on
      // the constructor hold.
      return new BaseRicheditorToolbarSubMenuBinding((HorizontalScrollView) rootView,
          actionAlignCenter, actionAlignLeft, actionAlignRight, actionBgColor, actionBlockquote,
          actionBold, actionFontcolor, actionHeading1, actionHeading2, actionHeading3,
          actionHeading4, actionHeading5, actionHeading6, actionIndent, actionInsertBullets,
          actionInsertCheckbox, actionInsertImage, actionInsertLink, actionInsertNumbers,
          actionItalic, actionOutdent, actionRedo, actionStrikethrough, actionSubscript,
          actionSuperscript, actionTxtColor, actionUndo, toolbarBottom);
    }
    // Reached only through a break, with id set to the first missing button. getResourceName gives
    // its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
