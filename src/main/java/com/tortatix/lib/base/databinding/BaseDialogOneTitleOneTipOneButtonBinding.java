/*
 * Binds the base_dialog_one_title_one_tip_one_button layout into a holder with one Button and two
 * TextViews under a LinearLayout root. Both inflate overloads end in bind, which looks up btnOK,
 * tvTips and tvTitle in that order and builds the holder only when all three are found. Otherwise
 * it throws a NullPointerException that names the first absent id.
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

public final class BaseDialogOneTitleOneTipOneButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Must be a Button or a subclass of it; any other view class under btnOK makes the assignment in
   * bind throw ClassCastException.
   */
  @NonNull
  public final Button btnOK;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  private BaseDialogOneTitleOneTipOneButtonBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnOK, @NonNull TextView tvTips, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnOK = btnOK;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogOneTitleOneTipOneButtonBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Returns a root with no parent and no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogOneTitleOneTipOneButtonBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never handed to the inflater; the view is added by hand below so the same
    // bind path serves both cases.
    View root = inflater.inflate(R.layout.base_dialog_one_title_one_tip_one_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogOneTitleOneTipOneButtonBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id first, so a break from this block leaves the failing id for the
    // message below.
    missingId: {
      id = R.id.btnOK;
      Button btnOK = ViewBindings.findChildViewById(rootView, id);
      if (btnOK == null) {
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

      // The cast requires the layout root to be a LinearLayout, and is reached only after all
      // three children were found.
      return new BaseDialogOneTitleOneTipOneButtonBinding((LinearLayout) rootView, btnOK, tvTips,
          tvTitle);
    }
    // Runs only after a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
