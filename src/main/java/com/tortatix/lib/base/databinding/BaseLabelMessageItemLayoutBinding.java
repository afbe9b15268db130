/*
 * Exposes the single TextView of a LinearLayout-rooted layout through a binding object. The
 * inflate overloads feed the inflated root into bind, which either returns a binding holding the
 * root and the label or throws a NullPointerException with the resource name of the id it could
 * not find.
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

public final class BaseLabelMessageItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvLabel;

  private BaseLabelMessageItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLabelMessageItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLabelMessageItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater build layout parameters from it
    // without adding the view. Adding is left to the explicit addView call, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.base_label_message_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLabelMessageItemLayoutBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      // The layout's view must carry exactly the id tvLabel; if it is absent, getResourceName
      // below turns this id into the text of the thrown message.
      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // Casting the root requires the layout's top view to be a LinearLayout; otherwise a
      // ClassCastException is thrown after the child lookup has already passed.
      return new BaseLabelMessageItemLayoutBinding((LinearLayout) rootView, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
