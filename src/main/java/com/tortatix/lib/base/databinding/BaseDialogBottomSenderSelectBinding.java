/*
 * Inflates or wraps the bottom sender-selection sheet layout and exposes a RecyclerView list and a
 * cancel text view. Both inflate overloads reach bind, which requires rv_list and then tv_cancel
 * before the private constructor runs. Callers give rvList its adapter and handle the cancel view.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogBottomSenderSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain androidx RecyclerView, unlike the BounceRecyclerView used under the same rv_list id in
   * the attachment sheets; each binding is typed by its own layout.
   */
  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvCancel;

  private BaseDialogBottomSenderSelectBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvList, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.rvList = rvList;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogBottomSenderSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and without attaching, returning a detached sheet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogBottomSenderSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout parameters. addView attaches separately and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.base_dialog_bottom_sender_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogBottomSenderSelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If rv_list is found but tv_cancel is missing, id holds R.id.tv_cancel at the break, and the
    // message names that view.
    missingId: {
      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, otherwise ClassCastException is thrown even though
      // both children exist.
      return new BaseDialogBottomSenderSelectBinding((LinearLayout) rootView, rvList, tvCancel);
    }
    // Only the first missing id is reported, because the block exits at the first null lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
