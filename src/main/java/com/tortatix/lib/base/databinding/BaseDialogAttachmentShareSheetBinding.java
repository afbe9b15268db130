/*
 * Inflates or wraps the attachment share sheet layout and exposes five LinearLayout action rows, a
 * BounceRecyclerView list and a cancel text view. Both inflate overloads lead to bind, which
 * resolves the seven ids in a fixed order and constructs the binding only once all are found.
 * Callers populate rvList, attach handlers to the rows and cancel view, and show getRoot.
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

public final class BaseDialogAttachmentShareSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llForwardLayout;

  @NonNull
  public final LinearLayout llPrintLayout;

  @NonNull
  public final LinearLayout llSaveAllLayout;

  @NonNull
  public final LinearLayout llSaveLayout;

  /**
   * Bound from R.id.llSaveLongPicture, whose resource name is camel case, unlike the snake case of
   * the other row ids.
   */
  @NonNull
  public final LinearLayout llSaveLongPicture;

  /**
   * The layout must declare the library's BounceRecyclerView under rv_list for this typed field to
   * receive a matching view.
   */
  @NonNull
  public final BounceRecyclerView rvList;

  @NonNull
  public final TextView tvCancel;

  private BaseDialogAttachmentShareSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llForwardLayout, @NonNull LinearLayout llPrintLayout,
      @NonNull LinearLayout llSaveAllLayout, @NonNull LinearLayout llSaveLayout,
      @NonNull LinearLayout llSaveLongPicture, @NonNull BounceRecyclerView rvList,
      @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.llForwardLayout = llForwardLayout;
    this.llPrintLayout = llPrintLayout;
    this.llSaveAllLayout = llSaveAllLayout;
    this.llSaveLayout = llSaveLayout;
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
  public static BaseDialogAttachmentShareSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving placement of getRoot to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogAttachmentShareSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. A separate addView does, so attachToParent true with a
    // null parent fails there.
    View root = inflater.inflate(R.layout.base_dialog_attachment_share_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogAttachmentShareSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id and breaks on null, so the first absent view decides the message. For
    // example, if the first four rows exist but llSaveLongPicture does not, id is
    // R.id.llSaveLongPicture and rv_list and tv_cancel are skipped.
    missingId: {
      id = R.id.ll_forward_layout;
      LinearLayout llForwardLayout = ViewBindings.findChildViewById(rootView, id);
      if (llForwardLayout == null) {
        break missingId;
      }

      id = R.id.ll_print_layout;
      LinearLayout llPrintLayout = ViewBindings.findChildViewById(rootView, id);
      if (llPrintLayout == null) {
        break missingId;
      }

      id = R.id.ll_save_all_layout;
      LinearLayout llSaveAllLayout = ViewBindings.findChildViewById(rootView, id);
      if (llSaveAllLayout == null) {
        break missingId;
      }

      id = R.id.ll_save_layout;
      LinearLayout llSaveLayout = ViewBindings.findChildViewById(rootView, id);
      if (llSaveLayout == null) {
        break missingId;
      }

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

      // All seven children are non-null here. The cast still fails with ClassCastException if the
      // root is not a LinearLayout.
      return new BaseDialogAttachmentShareSheetBinding((LinearLayout) rootView, llForwardLayout,
          llPrintLayout, llSaveAllLayout, llSaveLayout, llSaveLongPicture, rvList, tvCancel);
    }
    // The resource name is looked up from rootView's resources so the exception can show a
    // readable id name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
