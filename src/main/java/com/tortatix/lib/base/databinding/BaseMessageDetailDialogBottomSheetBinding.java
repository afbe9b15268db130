/*
 * Binds the message-detail bottom-sheet layout to a title, a RecyclerView list, a cancel text and
 * a date text. Its LinearLayout root doubles as the contentView field. The inflate overloads
 * inflate the layout and pass its root to bind, which looks up the four child ids in order and
 * throws, naming the first one absent.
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

public final class BaseMessageDetailDialogBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the root, because bind assigns the root itself here. contentView and
   * getRoot() therefore always return one view.
   */
  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDate;

  /**
   * Receives the root twice, once as rootView and once as contentView.
   */
  private BaseMessageDetailDialogBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentView, @NonNull TextView dialogTitle,
      @NonNull RecyclerView rvList, @NonNull TextView tvCancel, @NonNull TextView tvDate) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.dialogTitle = dialogTitle;
    this.rvList = rvList;
    this.tvCancel = tvCancel;
    this.tvDate = tvDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseMessageDetailDialogBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseMessageDetailDialogBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the returned view is the layout root. Setting
    // attachToParent to true then requires a non-null parent.
    View root = inflater.inflate(R.layout.base_message_detail_dialog_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseMessageDetailDialogBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends in the exception below.
    int id;
    missingId: {
      // No lookup is done here, because the root is the content view. This cast runs first, so a
      // non-LinearLayout root throws ClassCastException before any child is searched.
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

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // The id is spelled tvDate, so the layout's view must carry exactly that name. A view with
      // the id tv_date would not match, and bind would throw here.
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      return new BaseMessageDetailDialogBottomSheetBinding((LinearLayout) rootView, contentView,
          dialogTitle, rvList, tvCancel, tvDate);
    }
    // Example: with dialog_title present but rv_list absent, the message names rv_list, and
    // tv_cancel and tvDate are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
