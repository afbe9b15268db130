/*
 * Inflates or wraps the app-update dialog layout, whose root is a CardView, and exposes four text
 * views: two actions, an update text and a version name. The inflate overloads funnel into bind,
 * which checks the four ids in a fixed order and builds the binding only when all are present.
 * Callers fill the text fields and attach listeners to the two action views.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogApkUpdateBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView tvUpdateLater;

  @NonNull
  public final TextView tvUpdateNow;

  @NonNull
  public final TextView tvUpdateText;

  /**
   * This field is filled from R.id.tv_version_name, the last of the four lookups in bind.
   */
  @NonNull
  public final TextView tvVersionName;

  private BaseDialogApkUpdateBinding(@NonNull CardView rootView,
      @NonNull TextView tvUpdateLater, @NonNull TextView tvUpdateNow,
      @NonNull TextView tvUpdateText, @NonNull TextView tvVersionName) {
    this.rootView = rootView;
    this.tvUpdateLater = tvUpdateLater;
    this.tvUpdateNow = tvUpdateNow;
    this.tvUpdateText = tvUpdateText;
    this.tvVersionName = tvVersionName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogApkUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // A parentless inflate suits a dialog whose content view is set directly from getRoot, since
    // nothing is attached here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogApkUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Attaching is a separate addView, so
    // attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.base_dialog_apk_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogApkUpdateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The four lookups run in this order and id is overwritten before each one. When
    // tv_update_later and tv_update_now exist but tv_update_text is missing, the loop breaks with
    // id set to R.id.tv_update_text, and that is the name reported.
    missingId: {
      id = R.id.tv_update_later;
      TextView tvUpdateLater = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateLater == null) {
        break missingId;
      }

      id = R.id.tv_update_now;
      TextView tvUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateNow == null) {
        break missingId;
      }

      id = R.id.tv_update_text;
      TextView tvUpdateText = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateText == null) {
        break missingId;
      }

      id = R.id.tv_version_name;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      // The root must be a CardView for this cast. A layout whose root is another type throws
      // ClassCastException even when all four children were found.
      return new BaseDialogApkUpdateBinding((CardView) rootView, tvUpdateLater, tvUpdateNow,
          tvUpdateText, tvVersionName);
    }
    // Only the first missing id is reported. A second missing view would surface only after the
    // first is restored.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
