/*
 * Binds a LinearLayout-rooted layout to eight public fields: a FrameLayout, two ImageViews, a
 * LinearLayout and four TextViews. The inflate overloads inflate the layout, attach it only on
 * request, and call bind. bind looks up every child except llContentLayout by id in declared
 * order, and the first missing one is named in a thrown NullPointerException. llContentLayout is
 * not looked up; it is the root itself, so that field and getRoot return the same view.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseLayoutPictureContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flPostLayout;

  @NonNull
  public final ImageView ivPost;

  @NonNull
  public final ImageView ivQrCode;

  /**
   * This field refers to the same object as rootView, because bind assigns the root to it.
   */
  @NonNull
  public final LinearLayout llContentLayout;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvFromEmail;

  @NonNull
  public final TextView tvSendTime;

  @NonNull
  public final TextView tvSubject;

  private BaseLayoutPictureContentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flPostLayout, @NonNull ImageView ivPost, @NonNull ImageView ivQrCode,
      @NonNull LinearLayout llContentLayout, @NonNull TextView tvContent,
      @NonNull TextView tvFromEmail, @NonNull TextView tvSendTime, @NonNull TextView tvSubject) {
    this.rootView = rootView;
    this.flPostLayout = flPostLayout;
    this.ivPost = ivPost;
    this.ivQrCode = ivQrCode;
    this.llContentLayout = llContentLayout;
    this.tvContent = tvContent;
    this.tvFromEmail = tvFromEmail;
    this.tvSendTime = tvSendTime;
    this.tvSubject = tvSubject;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutPictureContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutPictureContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, because attach is false. addView below
    // attaches separately, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.base_layout_picture_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutPictureContentBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      // Each lookup first records its id, so a break reports exactly the child that failed. With
      // fl_post_layout and iv_post present but iv_qr_code absent, the message names iv_qr_code.
      id = R.id.fl_post_layout;
      FrameLayout flPostLayout = ViewBindings.findChildViewById(rootView, id);
      if (flPostLayout == null) {
        break missingId;
      }

      id = R.id.iv_post;
      ImageView ivPost = ViewBindings.findChildViewById(rootView, id);
      if (ivPost == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      // No lookup is made here: the root is used directly as the content layout, so id still holds
      // iv_qr_code until the next assignment. A root that is not a LinearLayout throws
      // ClassCastException at this cast, even before the text lookups run.
      LinearLayout llContentLayout = (LinearLayout) rootView;

      // The four text children are resolved in the order content, sender, time, subject. That
      // order decides which id is reported when more than one is missing.
      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_from_email;
      TextView tvFromEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvFromEmail == null) {
        break missingId;
      }

      id = R.id.tv_send_time;
      TextView tvSendTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSendTime == null) {
        break missingId;
      }

      id = R.id.tv_subject;
      TextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as llContentLayout, so the constructor
      // receives the same view for both.
      return new BaseLayoutPictureContentBinding((LinearLayout) rootView, flPostLayout, ivPost,
          ivQrCode, llContentLayout, tvContent, tvFromEmail, tvSendTime, tvSubject);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
