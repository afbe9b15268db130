/*
 * Binds the base_dialog_schedule_choose_attachment_sheet layout, whose root is a LinearLayout, to
 * fourteen of its descendants: seven LinearLayouts, one RecyclerView, five TextViews and one plain
 * View. The inflate methods create the view tree and pass its root to bind, which resolves each
 * view by id in field order. All fourteen are required, so bind returns only when every one is
 * found and otherwise throws a NullPointerException naming the first missing id. The fields are
 * final and set once, so a binding keeps pointing at the one view tree it was built from.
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

public final class BaseDialogScheduleChooseAttachmentSheetBinding implements ViewBinding {
  /**
   * Private root; getRoot exposes it typed as LinearLayout rather than View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llAddFileItem;

  @NonNull
  public final LinearLayout llAddPictureItem;

  @NonNull
  public final LinearLayout llAddTakeItem;

  @NonNull
  public final LinearLayout llAddVideoItem;

  @NonNull
  public final LinearLayout llEntranceLayout;

  @NonNull
  public final LinearLayout llPermissionLayout;

  @NonNull
  public final LinearLayout llPhotoLayout;

  /**
   * Typed as RecyclerView, so the view with id rv_photo_list must be a RecyclerView or a subclass
   * of it.
   */
  @NonNull
  public final RecyclerView rvPhotoList;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvDeleteLabel;

  @NonNull
  public final TextView tvOpenPermission;

  @NonNull
  public final TextView tvPhotoCount;

  /**
   * The only field kept as a plain View, so any view type carrying the id view satisfies it.
   */
  @NonNull
  public final View view;

  /**
   * Private: instances come only from bind, which passes views it has already checked for null.
   */
  private BaseDialogScheduleChooseAttachmentSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llAddFileItem, @NonNull LinearLayout llAddPictureItem,
      @NonNull LinearLayout llAddTakeItem, @NonNull LinearLayout llAddVideoItem,
      @NonNull LinearLayout llEntranceLayout, @NonNull LinearLayout llPermissionLayout,
      @NonNull LinearLayout llPhotoLayout, @NonNull RecyclerView rvPhotoList,
      @NonNull TextView tvCancel, @NonNull TextView tvConfirm, @NonNull TextView tvDeleteLabel,
      @NonNull TextView tvOpenPermission, @NonNull TextView tvPhotoCount, @NonNull View view) {
    this.rootView = rootView;
    this.llAddFileItem = llAddFileItem;
    this.llAddPictureItem = llAddPictureItem;
    this.llAddTakeItem = llAddTakeItem;
    this.llAddVideoItem = llAddVideoItem;
    this.llEntranceLayout = llEntranceLayout;
    this.llPermissionLayout = llPermissionLayout;
    this.llPhotoLayout = llPhotoLayout;
    this.rvPhotoList = rvPhotoList;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvDeleteLabel = tvDeleteLabel;
    this.tvOpenPermission = tvOpenPermission;
    this.tvPhotoCount = tvPhotoCount;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogScheduleChooseAttachmentSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Convenience form that inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogScheduleChooseAttachmentSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root get LayoutParams sized for parent
    // without being added. The add happens only below, and it needs parent to be non-null.
    View root = inflater.inflate(R.layout.base_dialog_schedule_choose_attachment_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogScheduleChooseAttachmentSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in field order from ll_add_file_item to view, and the first that returns null
    // breaks out with id still holding that id. For example, if tv_confirm and view are both
    // absent, the first nine lookups succeed and the tenth breaks out. The message then names
    // tv_confirm, and view is never searched.
    missingId: {
      id = R.id.ll_add_file_item;
      LinearLayout llAddFileItem = ViewBindings.findChildViewById(rootView, id);
      if (llAddFileItem == null) {
        break missingId;
      }

      id = R.id.ll_add_picture_item;
      LinearLayout llAddPictureItem = ViewBindings.findChildViewById(rootView, id);
      if (llAddPictureItem == null) {
        break missingId;
      }

      id = R.id.ll_add_take_item;
      LinearLayout llAddTakeItem = ViewBindings.findChildViewById(rootView, id);
      if (llAddTakeItem == null) {
        break missingId;
      }

      id = R.id.ll_add_video_item;
      LinearLayout llAddVideoItem = ViewBindings.findChildViewById(rootView, id);
      if (llAddVideoItem == null) {
        break missingId;
      }

      id = R.id.ll_entrance_layout;
      LinearLayout llEntranceLayout = ViewBindings.findChildViewById(rootView, id);
      if (llEntranceLayout == null) {
        break missingId;
      }

      id = R.id.ll_permission_layout;
      LinearLayout llPermissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (llPermissionLayout == null) {
        break missingId;
      }

      id = R.id.ll_photo_layout;
      LinearLayout llPhotoLayout = ViewBindings.findChildViewById(rootView, id);
      if (llPhotoLayout == null) {
        break missingId;
      }

      id = R.id.rv_photo_list;
      // findChildViewById is generic, so a view with this id that is not a RecyclerView fails with
      // ClassCastException at this assignment rather than reaching the null check.
      RecyclerView rvPhotoList = ViewBindings.findChildViewById(rootView, id);
      if (rvPhotoList == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_delete_label;
      TextView tvDeleteLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteLabel == null) {
        break missingId;
      }

      id = R.id.tv_open_permission;
      TextView tvOpenPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenPermission == null) {
        break missingId;
      }

      id = R.id.tv_photo_count;
      TextView tvPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoCount == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // All fourteen lookups have succeeded here; the root cast still requires a LinearLayout
      // root.
      return new BaseDialogScheduleChooseAttachmentSheetBinding((LinearLayout) rootView,
          llAddFileItem, llAddPictureItem, llAddTakeItem, llAddVideoItem, llEntranceLayout,
          llPermissionLayout, llPhotoLayout, rvPhotoList, tvCancel, tvConfirm, tvDeleteLabel,
          tvOpenPermission, tvPhotoCount, view);
    }
    // getResourceName gives the full package:type/entry name of the missing id, which is appended
    // to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
