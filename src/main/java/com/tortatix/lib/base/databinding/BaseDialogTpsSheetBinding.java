/*
 * Binds the base_dialog_tps_sheet layout, a LinearLayout root, to three TextViews found by the ids
 * tvCancel, tvDelete and tvTips. Both inflate methods end in bind, which fills all three fields or
 * throws.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogTpsSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvTips;

  private BaseDialogTpsSheetBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCancel,
      @NonNull TextView tvDelete, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvDelete = tvDelete;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogTpsSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent supplying LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogTpsSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; the addView below attaches only when asked, and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.base_dialog_tps_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogTpsSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run tvCancel, tvDelete, tvTips. The first returning null breaks out with id left at
    // that value, so a layout lacking both tvDelete and tvTips reports only tvDelete.
    missingId: {
      id = R.id.tvCancel;
      // A view with this id that is not a TextView or a subclass fails here with
      // ClassCastException, not at the null check.
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      return new BaseDialogTpsSheetBinding((LinearLayout) rootView, tvCancel, tvDelete, tvTips);
    }
    // getResourceName converts the int id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
