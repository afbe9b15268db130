/*
 * Wraps the base_dialog_notification layout, binding its two TextViews, negtive and positive,
 * under a LinearLayout root. inflate creates the layout and bind looks up both ids. If either is
 * absent, bind throws a NullPointerException that names the first missing one.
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

public final class BaseDialogNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView negtive;

  @NonNull
  public final TextView positive;

  /**
   * Private, so instances come only from bind, which has already checked that both views exist.
   */
  private BaseDialogNotificationBinding(@NonNull LinearLayout rootView, @NonNull TextView negtive,
      @NonNull TextView positive) {
    this.rootView = rootView;
    this.negtive = negtive;
    this.positive = positive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attaching is requested, it is done with addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.base_dialog_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogNotificationBinding bind(@NonNull View rootView) {
    int id;
    // A break skips the return and leaves id at the failed lookup. For example, if positive is
    // absent, id equals R.id.positive and the message names that id.
    missingId: {
      id = R.id.negtive;
      TextView negtive = ViewBindings.findChildViewById(rootView, id);
      if (negtive == null) {
        break missingId;
      }

      id = R.id.positive;
      TextView positive = ViewBindings.findChildViewById(rootView, id);
      if (positive == null) {
        break missingId;
      }

      return new BaseDialogNotificationBinding((LinearLayout) rootView, negtive, positive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
