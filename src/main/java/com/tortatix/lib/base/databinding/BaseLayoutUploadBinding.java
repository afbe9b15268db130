/*
 * Binds the upload layout, a LinearLayout root, to an avatar image, size and title texts, and an
 * UploadProgressView. The inflate overloads inflate the layout and delegate to bind. bind looks up
 * the four children in order and either returns a binding holding all of them or throws, naming
 * the first absent id.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.UploadProgressView;

public final class BaseLayoutUploadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final TextView tvUploadSize;

  @NonNull
  public final TextView tvUploadTitle;

  @NonNull
  public final UploadProgressView uploadView;

  /**
   * Called only from bind, always with four non-null children.
   */
  private BaseLayoutUploadBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAvatar,
      @NonNull TextView tvUploadSize, @NonNull TextView tvUploadTitle,
      @NonNull UploadProgressView uploadView) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.tvUploadSize = tvUploadSize;
    this.tvUploadTitle = tvUploadTitle;
    this.uploadView = uploadView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutUploadBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflate(inflater, null, false). The result is detached, and its root has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned view equal to the layout root. bind needs that root both
    // as the search root and as the LinearLayout to cast.
    View root = inflater.inflate(R.layout.base_layout_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutUploadBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends in the exception below.
    int id;
    // The checks run in the order iv_avatar, tv_upload_size, tv_upload_title, upload_view. A
    // layout missing only upload_view passes three lookups and then breaks with id set to
    // R.id.upload_view.
    missingId: {
      id = R.id.iv_avatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tv_upload_size;
      TextView tvUploadSize = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadSize == null) {
        break missingId;
      }

      id = R.id.tv_upload_title;
      TextView tvUploadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadTitle == null) {
        break missingId;
      }

      id = R.id.upload_view;
      // The lookup returns its generic type unchecked, so a view with this id but a different
      // class fails with ClassCastException on assignment instead of being reported missing.
      UploadProgressView uploadView = ViewBindings.findChildViewById(rootView, id);
      if (uploadView == null) {
        break missingId;
      }

      return new BaseLayoutUploadBinding((LinearLayout) rootView, ivAvatar, tvUploadSize,
          tvUploadTitle, uploadView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
