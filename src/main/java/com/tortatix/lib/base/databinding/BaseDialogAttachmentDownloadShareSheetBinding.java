/*
 * Inflates or wraps the attachment download-and-share sheet layout and exposes nine child views as
 * typed fields. These are four LinearLayout rows, three plain View separators, a
 * BounceRecyclerView list and a cancel text view. The inflate overloads end in bind, which checks
 * all nine ids in a fixed order and builds the binding through the private constructor only when
 * every one is found. Callers fill rvList, wire the rows and cancel action, and use getRoot as the
 * sheet content.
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

public final class BaseDialogAttachmentDownloadShareSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llForwardLayout;

  @NonNull
  public final LinearLayout llOpenWithOther;

  @NonNull
  public final LinearLayout llPrintLayout;

  @NonNull
  public final LinearLayout llSavePic;

  /**
   * Declared as a plain View because only its presence and visibility matter to callers, not any
   * subtype behaviour; savePicLine and viewLine are held the same way.
   */
  @NonNull
  public final View openWithOtherLine;

  /**
   * rvList is typed as the library's BounceRecyclerView, so the layout must declare that widget
   * under rv_list or the typed lookup yields a mismatched object.
   */
  @NonNull
  public final BounceRecyclerView rvList;

  @NonNull
  public final View savePicLine;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final View viewLine;

  private BaseDialogAttachmentDownloadShareSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llForwardLayout, @NonNull LinearLayout llOpenWithOther,
      @NonNull LinearLayout llPrintLayout, @NonNull LinearLayout llSavePic,
      @NonNull View openWithOtherLine, @NonNull BounceRecyclerView rvList,
      @NonNull View savePicLine, @NonNull TextView tvCancel, @NonNull View viewLine) {
    this.rootView = rootView;
    this.llForwardLayout = llForwardLayout;
    this.llOpenWithOther = llOpenWithOther;
    this.llPrintLayout = llPrintLayout;
    this.llSavePic = llSavePic;
    this.openWithOtherLine = openWithOtherLine;
    this.rvList = rvList;
    this.savePicLine = savePicLine;
    this.tvCancel = tvCancel;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogAttachmentDownloadShareSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is supplied, so the sheet is inflated detached and the caller decides where
    // getRoot goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogAttachmentDownloadShareSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve layout parameters. addView below attaches it, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.base_dialog_attachment_download_share_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogAttachmentDownloadShareSheetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Nine lookups run in the order listed, each setting id first, and any null breaks out
    // immediately. Suppose the first six are found and save_pic_line is missing: id then equals
    // R.id.save_pic_line, and tv_cancel and view_line are never searched.
    missingId: {
      id = R.id.ll_forward_layout;
      LinearLayout llForwardLayout = ViewBindings.findChildViewById(rootView, id);
      if (llForwardLayout == null) {
        break missingId;
      }

      id = R.id.ll_open_with_other;
      LinearLayout llOpenWithOther = ViewBindings.findChildViewById(rootView, id);
      if (llOpenWithOther == null) {
        break missingId;
      }

      id = R.id.ll_print_layout;
      LinearLayout llPrintLayout = ViewBindings.findChildViewById(rootView, id);
      if (llPrintLayout == null) {
        break missingId;
      }

      id = R.id.ll_save_pic;
      LinearLayout llSavePic = ViewBindings.findChildViewById(rootView, id);
      if (llSavePic == null) {
        break missingId;
      }

      id = R.id.open_with_other_line;
      View openWithOtherLine = ViewBindings.findChildViewById(rootView, id);
      if (openWithOtherLine == null) {
        break missingId;
      }

      id = R.id.rv_list;
      BounceRecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.save_pic_line;
      View savePicLine = ViewBindings.findChildViewById(rootView, id);
      if (savePicLine == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Every field is non-null at this point because each lookup was checked. The root cast still
      // requires a LinearLayout root.
      return new BaseDialogAttachmentDownloadShareSheetBinding((LinearLayout) rootView,
          llForwardLayout, llOpenWithOther, llPrintLayout, llSavePic, openWithOtherLine, rvList,
          savePicLine, tvCancel, viewLine);
    }
    // The message names only the first missing view, so fixing a layout may reveal further missing
    // ids on the next bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
