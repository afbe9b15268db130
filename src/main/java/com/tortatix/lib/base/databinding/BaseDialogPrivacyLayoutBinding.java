/*
 * Binds the base_dialog_privacy_layout into a holder of five child views under a LinearLayout
 * root: a divider typed as plain View, two Buttons, negtive and positive, and two TextViews, title
 * and tvContent. inflate builds the layout and passes it to bind. bind resolves each id in turn
 * and either returns the filled holder or throws a NullPointerException naming the first missing
 * id.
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

public final class BaseDialogPrivacyLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain View type, so any widget under column_line binds.
   */
  @NonNull
  public final View columnLine;

  @NonNull
  public final Button negtive;

  @NonNull
  public final Button positive;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvContent;

  /**
   * Fields are final and set only here, so the references stay fixed for the life of the holder.
   */
  private BaseDialogPrivacyLayoutBinding(@NonNull LinearLayout rootView, @NonNull View columnLine,
      @NonNull Button negtive, @NonNull Button positive, @NonNull TextView title,
      @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.columnLine = columnLine;
    this.negtive = negtive;
    this.positive = positive;
    this.title = title;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogPrivacyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogPrivacyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the parent, when non-null, only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.base_dialog_privacy_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogPrivacyLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is written before every lookup; breaking out skips the return and leaves the failed id
    // for the message.
    missingId: {
      id = R.id.column_line;
      View columnLine = ViewBindings.findChildViewById(rootView, id);
      if (columnLine == null) {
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

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The root cast happens last, so a missing child is reported before a root of the wrong
      // class would throw ClassCastException.
      return new BaseDialogPrivacyLayoutBinding((LinearLayout) rootView, columnLine, negtive,
          positive, title, tvContent);
    }
    // For example, if tvContent is absent after the other four were found, id is R.id.tvContent
    // and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
