/*
 * Binds the base_dialog_take_photo_bottom_sheet layout, a LinearLayout root, to one RecyclerView
 * and two TextViews. The inflate methods inflate the layout and call bind, which looks the three
 * views up by id in order and throws on the first missing one, so no returned binding holds a null
 * view.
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

public final class BaseDialogTakePhotoBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvTitle;

  private BaseDialogTakePhotoBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvList, @NonNull TextView tvCancel, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvList = rvList;
    this.tvCancel = tvCancel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogTakePhotoBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and gets no container-based
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogTakePhotoBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of inflate and done by addView below; attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.base_dialog_take_photo_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogTakePhotoBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The order is rv_list, tv_cancel, tv_title. If tv_cancel and tv_title are both missing,
    // rv_list is found, the jump happens at tv_cancel, and only tv_cancel is named.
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

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new BaseDialogTakePhotoBottomSheetBinding((LinearLayout) rootView, rvList, tvCancel,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
