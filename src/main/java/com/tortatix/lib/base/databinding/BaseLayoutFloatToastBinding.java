/*
 * Binds a LinearLayout-rooted layout to one required child of the library's SaveDraftToastView
 * type. The inflate overloads inflate and optionally attach the view, then defer to bind. bind
 * returns the binding only when that child is found, and otherwise throws a NullPointerException
 * naming its id.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.SaveDraftToastView;

public final class BaseLayoutFloatToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SaveDraftToastView saveDraftToastView;

  private BaseLayoutFloatToastBinding(@NonNull LinearLayout rootView,
      @NonNull SaveDraftToastView saveDraftToastView) {
    this.rootView = rootView;
    this.saveDraftToastView = saveDraftToastView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutFloatToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutFloatToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation leaves attaching to the addView call below, so the parent only sets layout
    // parameters here, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.base_layout_float_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutFloatToastBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      id = R.id.save_draft_toast_view;
      // findChildViewById is generic, so the assignment fixes the expected type; a view with this
      // id of another class throws ClassCastException at this line.
      SaveDraftToastView saveDraftToastView = ViewBindings.findChildViewById(rootView, id);
      if (saveDraftToastView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new BaseLayoutFloatToastBinding((LinearLayout) rootView, saveDraftToastView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
