/*
 * Binds the message-list bottom-sheet layout to a title text, a RecyclerView list and a cancel
 * text. Its LinearLayout root is also exposed as contentView. Inflation through either overload
 * ends in bind, which resolves the three child ids in order and throws, naming the first missing
 * one, so a returned binding has every field non-null.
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

public final class BaseMessageListDialogBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the root view itself, not a separate child, because bind assigns the cast root here.
   */
  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvCancel;

  private BaseMessageListDialogBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentView, @NonNull TextView dialogTitle,
      @NonNull RecyclerView rvList, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.dialogTitle = dialogTitle;
    this.rvList = rvList;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseMessageListDialogBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so the caller attaches the root and its layout params
    // come from that later container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseMessageListDialogBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is never asked to attach, because it would then return the parent instead of the
    // layout root that bind expects.
    View root = inflater.inflate(R.layout.base_message_list_dialog_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseMessageListDialogBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends in the exception below.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root of another type fails with
      // ClassCastException even when every child exists.
      LinearLayout contentView = (LinearLayout) rootView;

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      // This is the last check, so reaching the return below means all three children were found.
      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      return new BaseMessageListDialogBottomSheetBinding((LinearLayout) rootView, contentView,
          dialogTitle, rvList, tvCancel);
    }
    // Reached only through a break, when id holds the failed lookup's id. For example, it holds
    // R.id.dialog_title when the title is absent, since that check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
