/*
 * Holds references to the views of the base_dialog_one_title_one_tip_two_button layout: two
 * Buttons, a divider typed as plain View, and two TextViews under a LinearLayout root. inflate
 * creates the layout without attaching it, adds it to the parent only on request, then calls bind.
 * bind looks up the five ids in a fixed order and throws a NullPointerException naming the first
 * one it cannot find.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogOneTitleOneTipTwoButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnRight;

  /**
   * Declared as plain View, so whatever widget class sits under column_line binds without a cast
   * failure.
   */
  @NonNull
  public final View columnLine;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private: instances come only through bind, so no holder exists with a missing view.
   */
  private BaseDialogOneTitleOneTipTwoButtonBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnLeft, @NonNull Button btnRight, @NonNull View columnLine,
      @NonNull TextView tvTips, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.columnLine = columnLine;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogOneTitleOneTipTwoButtonBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogOneTitleOneTipTwoButtonBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, only its layout parameters are applied here; the view is not yet its
    // child.
    View root = inflater.inflate(R.layout.base_dialog_one_title_one_tip_two_button, parent, false);
    // Needs a non-null parent when true, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogOneTitleOneTipTwoButtonBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btnLeft, btnRight, column_line, tvTips, tvTitle; if btnRight and tvTips are both
    // absent, only btnRight is reported.
    missingId: {
      id = R.id.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btnRight;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.column_line;
      View columnLine = ViewBindings.findChildViewById(rootView, id);
      if (columnLine == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root must still be a LinearLayout, or
      // this cast throws ClassCastException.
      return new BaseDialogOneTitleOneTipTwoButtonBinding((LinearLayout) rootView, btnLeft, btnRight,
          columnLine, tvTips, tvTitle);
    }
    // id is the value set just before the failing lookup, which getResourceName turns into a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
