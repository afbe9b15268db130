/*
 * Inflates or wraps the approval dialog layout and exposes a reason input, a confirm button and a
 * title. Both inflate overloads call bind, which resolves approval_reason, confirm_button and
 * title in that order and builds the binding only when all three exist. Callers typically read the
 * EditText when the confirm button is pressed.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogApprovalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText approvalReason;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView title;

  private BaseDialogApprovalBinding(@NonNull LinearLayout rootView,
      @NonNull EditText approvalReason, @NonNull Button confirmButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.approvalReason = approvalReason;
    this.confirmButton = confirmButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogApprovalBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the result is a detached view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogApprovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and addView below does it instead. That order
    // means a null parent combined with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.base_dialog_approval, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogApprovalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labelled block lets any failed lookup jump straight to the exception code while id keeps
    // the failing resource. For example, a missing confirm_button leaves id at
    // R.id.confirm_button.
    missingId: {
      id = R.id.approval_reason;
      EditText approvalReason = ViewBindings.findChildViewById(rootView, id);
      if (approvalReason == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The LinearLayout cast needs the layout's root to be that type, otherwise
      // ClassCastException is thrown after all lookups passed.
      return new BaseDialogApprovalBinding((LinearLayout) rootView, approvalReason, confirmButton,
          title);
    }
    // getResourceName resolves against rootView's resources, so the id must belong to them for the
    // name lookup to succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
