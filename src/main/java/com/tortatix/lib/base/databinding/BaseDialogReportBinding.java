/*
 * Binds the base_dialog_report layout, whose root is a LinearLayout, to typed references for seven
 * of its descendants: one EditText, two Buttons, three TextViews and one plain View. Both inflate
 * methods end in bind, and a caller that already holds an inflated root can call bind directly.
 * bind either fills every public final field or throws, so a returned binding never holds a null
 * view.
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

public final class BaseDialogReportBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which narrows the ViewBinding return type from
   * View to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View columnLine;

  @NonNull
  public final EditText etReportContent;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button negtive;

  @NonNull
  public final Button positive;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvErrorTip;

  private BaseDialogReportBinding(@NonNull LinearLayout rootView, @NonNull View columnLine,
      @NonNull EditText etReportContent, @NonNull TextView message, @NonNull Button negtive,
      @NonNull Button positive, @NonNull TextView title, @NonNull TextView tvErrorTip) {
    this.rootView = rootView;
    this.columnLine = columnLine;
    this.etReportContent = etReportContent;
    this.message = message;
    this.negtive = negtive;
    this.positive = positive;
    this.title = title;
    this.tvErrorTip = tvErrorTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogReportBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no container to build LayoutParams
    // from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so attaching is decided only by the step below. The
    // parent only supplies LayoutParams, and attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.base_dialog_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogReportBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still holding the failed id. The lookups
    // run in a fixed order, so only the first missing view is named: if message and title are both
    // absent, the jump happens at message and title is never looked up.
    missingId: {
      id = R.id.column_line;
      View columnLine = ViewBindings.findChildViewById(rootView, id);
      if (columnLine == null) {
        break missingId;
      }

      id = R.id.et_report_content;
      EditText etReportContent = ViewBindings.findChildViewById(rootView, id);
      if (etReportContent == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.negtive;
      Button negtive = ViewBindings.findChildViewById(rootView, id);
      if (negtive == null) {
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

      id = R.id.tv_error_tip;
      TextView tvErrorTip = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTip == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new BaseDialogReportBinding((LinearLayout) rootView, columnLine, etReportContent,
          message, negtive, positive, title, tvErrorTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
