/*
 * Holds typed references to the views of the base_dialog_message_picture_share_sheet layout, so
 * callers reach them without their own findViewById calls. Either inflate overload builds the
 * layout and hands its root to bind. bind looks up all six child views by id and builds the holder
 * through the private constructor. The references are set once and never change; the object keeps
 * no other state.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.webview.BaseWebView;

public final class BaseDialogMessagePictureShareSheetBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; typed as LinearLayout because bind casts the root to
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BaseWebView ivPreview;

  @NonNull
  public final FrameLayout messageContentView;

  @NonNull
  public final ScrollView previewScrollview;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView subject;

  @NonNull
  public final TextView tvCancel;

  private BaseDialogMessagePictureShareSheetBinding(@NonNull LinearLayout rootView,
      @NonNull BaseWebView ivPreview, @NonNull FrameLayout messageContentView,
      @NonNull ScrollView previewScrollview, @NonNull RecyclerView rvList,
      @NonNull TextView subject, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.ivPreview = ivPreview;
    this.messageContentView = messageContentView;
    this.previewScrollview = previewScrollview;
    this.rvList = rvList;
    this.subject = subject;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogMessagePictureShareSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the root gets no parent layout parameters and is added nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogMessagePictureShareSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, even when a parent is given; the parent only
    // supplies layout parameters, and the next step does any attaching.
    View root = inflater.inflate(R.layout.base_dialog_message_picture_share_sheet, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogMessagePictureShareSheetBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break the message below names exactly the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.iv_preview;
      BaseWebView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.message_content_view;
      FrameLayout messageContentView = ViewBindings.findChildViewById(rootView, id);
      if (messageContentView == null) {
        break missingId;
      }

      id = R.id.preview_scrollview;
      ScrollView previewScrollview = ViewBindings.findChildViewById(rootView, id);
      if (previewScrollview == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException even when all six
      // children exist.
      return new BaseDialogMessagePictureShareSheetBinding((LinearLayout) rootView, ivPreview,
          messageContentView, previewScrollview, rvList, subject, tvCancel);
    }
    // Reached only through a break, after the first lookup in the order above returned null; the
    // views after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
