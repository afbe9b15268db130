/*
 * Binds the base_dialog_share_sheet layout, a LinearLayout root, to a LinearLayout, a
 * BounceRecyclerView from the library's widget package and a TextView. The inflate methods inflate
 * the layout and hand the root to bind, which looks each view up by id and throws if any is
 * absent, so a returned binding has all three set.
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
import com.tortatix.lib.base.widget.BounceRecyclerView;

public final class BaseDialogShareSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSaveLongPicture;

  /**
   * Declared as BounceRecyclerView, so the view with id rv_list must be that class or a subclass;
   * a plain RecyclerView there fails with ClassCastException in bind.
   */
  @NonNull
  public final BounceRecyclerView rvList;

  @NonNull
  public final TextView tvCancel;

  private BaseDialogShareSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llSaveLongPicture, @NonNull BounceRecyclerView rvList,
      @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.llSaveLongPicture = llSaveLongPicture;
    this.rvList = rvList;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogShareSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogShareSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; attaching happens only through the addView below, which
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.base_dialog_share_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogShareSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The lookup order is llSaveLongPicture, rv_list, tv_cancel, and the first missing one is the
    // only one named in the exception.
    missingId: {
      id = R.id.llSaveLongPicture;
      LinearLayout llSaveLongPicture = ViewBindings.findChildViewById(rootView, id);
      if (llSaveLongPicture == null) {
        break missingId;
      }

      id = R.id.rv_list;
      BounceRecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      return new BaseDialogShareSheetBinding((LinearLayout) rootView, llSaveLongPicture, rvList,
          tvCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
