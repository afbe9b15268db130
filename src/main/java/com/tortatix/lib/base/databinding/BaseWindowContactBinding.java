/*
 * Binds a contact window layout with a LinearLayout root and two LinearLayout rows for adding and
 * inviting a person. inflate builds the tree and calls bind, which requires both rows. bind
 * searches ll_add_person before ll_invite_person and throws a NullPointerException naming the
 * first one not found.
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

public final class BaseWindowContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llAddPerson;

  @NonNull
  public final LinearLayout llInvitePerson;

  private BaseWindowContactBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llAddPerson, @NonNull LinearLayout llInvitePerson) {
    this.rootView = rootView;
    this.llAddPerson = llAddPerson;
    this.llInvitePerson = llInvitePerson;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseWindowContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseWindowContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root for bind; the parent, if
    // given, only supplies layout params until addView below.
    View root = inflater.inflate(R.layout.base_window_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseWindowContactBinding bind(@NonNull View rootView) {
    // Each lookup keeps its ID so a missing view can be reported below.
    int id;
    missingId: {
      // The found view takes the declared variable's type, LinearLayout. If the view under this ID
      // is some other class, the assignment throws ClassCastException instead of yielding null.
      id = R.id.ll_add_person;
      LinearLayout llAddPerson = ViewBindings.findChildViewById(rootView, id);
      if (llAddPerson == null) {
        break missingId;
      }

      id = R.id.ll_invite_person;
      LinearLayout llInvitePerson = ViewBindings.findChildViewById(rootView, id);
      if (llInvitePerson == null) {
        break missingId;
      }

      // Both rows exist here; the root itself must also be a LinearLayout for this cast.
      return new BaseWindowContactBinding((LinearLayout) rootView, llAddPerson, llInvitePerson);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
