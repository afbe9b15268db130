/*
 * Binds the floating saving-draft layout, whose root is a RelativeLayout, to typed references for
 * its seven required child views. Callers can use either inflate overload, both of which end in
 * bind, or they can pass an already inflated root straight to bind. bind either returns a fully
 * populated instance or throws, so every public field is non-null once an instance exists. The
 * fields are final, so each binding keeps the same views for its whole life.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseLayoutSavingDraftFloatBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows ViewBinding's View return type to
   * RelativeLayout so callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivSaveResult;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressMessage;

  @NonNull
  public final LinearLayout saveResultLayout;

  @NonNull
  public final LinearLayout savingLayout;

  @NonNull
  public final TextView tvDeleteLabel;

  @NonNull
  public final TextView tvSaveResultMessage;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so no argument
   * reaching it is null.
   */
  private BaseLayoutSavingDraftFloatBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivSaveResult, @NonNull ProgressBar progressBar,
      @NonNull TextView progressMessage, @NonNull LinearLayout saveResultLayout,
      @NonNull LinearLayout savingLayout, @NonNull TextView tvDeleteLabel,
      @NonNull TextView tvSaveResultMessage) {
    this.rootView = rootView;
    this.ivSaveResult = ivSaveResult;
    this.progressBar = progressBar;
    this.progressMessage = progressMessage;
    this.saveResultLayout = saveResultLayout;
    this.savingLayout = savingLayout;
    this.tvDeleteLabel = tvDeleteLabel;
    this.tvSaveResultMessage = tvSaveResultMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutSavingDraftFloatBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment, so the root carries no parent-derived
    // layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutSavingDraftFloatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so that inflate returns the layout's
    // own root rather than the parent. The parent, when given, still supplies layout params for
    // the root.
    View root = inflater.inflate(R.layout.base_layout_saving_draft_float, parent, false);
    // Attaching is done by hand here, so passing true requires a non-null parent because addView
    // is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutSavingDraftFloatBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends in the exception below.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that was
    // not found. Only the success path returns from inside the block.
    missingId: {
      id = R.id.iv_save_result;
      ImageView ivSaveResult = ViewBindings.findChildViewById(rootView, id);
      if (ivSaveResult == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_message;
      TextView progressMessage = ViewBindings.findChildViewById(rootView, id);
      if (progressMessage == null) {
        break missingId;
      }

      id = R.id.save_result_layout;
      LinearLayout saveResultLayout = ViewBindings.findChildViewById(rootView, id);
      if (saveResultLayout == null) {
        break missingId;
      }

      id = R.id.saving_layout;
      LinearLayout savingLayout = ViewBindings.findChildViewById(rootView, id);
      if (savingLayout == null) {
        break missingId;
      }

      id = R.id.tv_delete_label;
      TextView tvDeleteLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteLabel == null) {
        break missingId;
      }

      id = R.id.tv_save_result_message;
      TextView tvSaveResultMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveResultMessage == null) {
        break missingId;
      }

      // The cast expects the bound root to be a RelativeLayout. Any other root type throws
      // ClassCastException here, after all seven lookups have succeeded.
      return new BaseLayoutSavingDraftFloatBinding((RelativeLayout) rootView, ivSaveResult,
          progressBar, progressMessage, saveResultLayout, savingLayout, tvDeleteLabel,
          tvSaveResultMessage);
    }
    // Example: if progress_message is absent, the iv_save_result and progressBar checks pass and
    // the break leaves id as R.id.progress_message. The message names that view, and the four
    // later views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
