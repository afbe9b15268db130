/*
 * Inflates or wraps a two-button dialog layout and exposes a title, a message, a column separator
 * and two buttons, named positive and negtive. Both inflate overloads pass through bind, which
 * checks the five ids in order and builds the binding only when all exist. Callers set the title
 * and message text and attach click handlers to the two buttons.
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

public final class BaseDialogBindBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain View kept only as a separator between the buttons. Callers can change its visibility,
   * for example when one button is hidden.
   */
  @NonNull
  public final View columnLine;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button negtive;

  @NonNull
  public final Button positive;

  @NonNull
  public final TextView title;

  private BaseDialogBindBinding(@NonNull LinearLayout rootView, @NonNull View columnLine,
      @NonNull TextView message, @NonNull Button negtive, @NonNull Button positive,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.columnLine = columnLine;
    this.message = message;
    this.negtive = negtive;
    this.positive = positive;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogBindBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching give a detached tree, suitable for setting directly as dialog
    // content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView, which runs only for attachToParent true and then requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.base_dialog_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogBindBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go column_line, message, negtive, positive, title, and the first miss breaks out.
    // For a layout lacking only positive, id is R.id.positive and title is never searched.
    missingId: {
      id = R.id.column_line;
      View columnLine = ViewBindings.findChildViewById(rootView, id);
      if (columnLine == null) {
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

      // All five views were found. The root must still be a LinearLayout for this cast to succeed.
      return new BaseDialogBindBinding((LinearLayout) rootView, columnLine, message, negtive,
          positive, title);
    }
    // The exception carries the readable name of the first missing id, not its numeric value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
