/*
 * Binds the base_dialog_reset layout, a LinearLayout root, to its message and title TextViews and
 * its positive Button. The inflate methods inflate the layout and hand the root to bind, which
 * looks the three views up by id and throws rather than return a binding with a missing view.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogResetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button positive;

  @NonNull
  public final TextView title;

  private BaseDialogResetBinding(@NonNull LinearLayout rootView, @NonNull TextView message,
      @NonNull Button positive, @NonNull TextView title) {
    this.rootView = rootView;
    this.message = message;
    this.positive = positive;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogResetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply LayoutParams for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. Attaching is done by the explicit addView below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.base_dialog_reset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogResetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run message, positive, title. The first null one leaves its id in id and jumps to
    // the throw, so with all three absent only message is reported.
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.positive;
      Button positive = ViewBindings.findChildViewById(rootView, id);
      if (positive == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new BaseDialogResetBinding((LinearLayout) rootView, message, positive, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
