/*
 * Holds typed references to the views of the base_dialog_more_option layout. inflate builds the
 * layout and passes its root to bind. bind resolves 24 child views by id in a fixed order, takes
 * the root itself as one more field, and passes all of them to the private constructor. A failed
 * lookup aborts the bind with an exception naming the missing id, so a holder exists only with
 * every one of its 25 public fields set. The references never change after construction.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

public final class BaseDialogMoreOptionBinding implements ViewBinding {
  /**
   * The same object as the public root field; bind stores the root twice, once here behind getRoot
   * and once as root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivAsRedFlag;

  @NonNull
  public final ImageView ivAsUnread;

  @NonNull
  public final ImageView ivReport;

  @NonNull
  public final LinearLayout llAsRedFlag;

  @NonNull
  public final LinearLayout llAsUnread;

  @NonNull
  public final LinearLayout llDelete;

  @NonNull
  public final LinearLayout llFontSize;

  @NonNull
  public final LinearLayout llForward;

  @NonNull
  public final LinearLayout llMove;

  @NonNull
  public final LinearLayout llPrint;

  @NonNull
  public final LinearLayout llReEdit;

  @NonNull
  public final LinearLayout llRecall;

  @NonNull
  public final LinearLayout llReply;

  @NonNull
  public final LinearLayout llReplyAll;

  @NonNull
  public final LinearLayout llReport;

  @NonNull
  public final LinearLayout llSaveLongPicture;

  @NonNull
  public final LinearLayout llSetTag;

  @NonNull
  public final LinearLayout llShare;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it is the same LinearLayout
   * that getRoot returns.
   */
  @NonNull
  public final LinearLayout root;

  /**
   * Typed as the AndroidX NestedScrollView, so the view under sr_view must be of that class or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final NestedScrollView srView;

  @NonNull
  public final TextView tvAsRedFlag;

  @NonNull
  public final TextView tvAsUnread;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDeleteLabel;

  @NonNull
  public final TextView tvReport;

  /**
   * Parameter order matches the field order, and bind passes the views in that same order. Many
   * parameters share a type, so swapping two of them would still compile but would wire the wrong
   * views to the fields.
   */
  private BaseDialogMoreOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivAsRedFlag, @NonNull ImageView ivAsUnread, @NonNull ImageView ivReport,
      @NonNull LinearLayout llAsRedFlag, @NonNull LinearLayout llAsUnread,
      @NonNull LinearLayout llDelete, @NonNull LinearLayout llFontSize,
      @NonNull LinearLayout llForward, @NonNull LinearLayout llMove, @NonNull LinearLayout llPrint,
      @NonNull LinearLayout llReEdit, @NonNull LinearLayout llRecall,
      @NonNull LinearLayout llReply, @NonNull LinearLayout llReplyAll,
      @NonNull LinearLayout llReport, @NonNull LinearLayout llSaveLongPicture,
      @NonNull LinearLayout llSetTag, @NonNull LinearLayout llShare, @NonNull LinearLayout root,
      @NonNull NestedScrollView srView, @NonNull TextView tvAsRedFlag, @NonNull TextView tvAsUnread,
      @NonNull TextView tvCancel, @NonNull TextView tvDeleteLabel, @NonNull TextView tvReport) {
    this.rootView = rootView;
    this.ivAsRedFlag = ivAsRedFlag;
    this.ivAsUnread = ivAsUnread;
    this.ivReport = ivReport;
    this.llAsRedFlag = llAsRedFlag;
    this.llAsUnread = llAsUnread;
    this.llDelete = llDelete;
    this.llFontSize = llFontSize;
    this.llForward = llForward;
    this.llMove = llMove;
    this.llPrint = llPrint;
    this.llReEdit = llReEdit;
    this.llRecall = llRecall;
    this.llReply = llReply;
    this.llReplyAll = llReplyAll;
    this.llReport = llReport;
    this.llSaveLongPicture = llSaveLongPicture;
    this.llSetTag = llSetTag;
    this.llShare = llShare;
    this.root = root;
    this.srView = srView;
    this.tvAsRedFlag = tvAsRedFlag;
    this.tvAsUnread = tvAsUnread;
    this.tvCancel = tvCancel;
    this.tvDeleteLabel = tvDeleteLabel;
    this.tvReport = tvReport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseDialogMoreOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent layout parameters; the caller adds it to a hierarchy or
    // sets it as dialog content itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseDialogMoreOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent may be null; when given, it only supplies layout parameters, because the inflater
    // is told not to attach.
    View root = inflater.inflate(R.layout.base_dialog_more_option, parent, false);
    // Passing true with a null parent fails here, since addView is called on the parent directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseDialogMoreOptionBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so when control breaks out of the block it still holds the id
    // that returned null.
    int id;
    missingId: {
      // The lookups follow the field order, so when several views are absent the exception reports
      // only the first one in this sequence.
      id = R.id.iv_as_red_flag;
      ImageView ivAsRedFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivAsRedFlag == null) {
        break missingId;
      }

      id = R.id.iv_as_unread;
      ImageView ivAsUnread = ViewBindings.findChildViewById(rootView, id);
      if (ivAsUnread == null) {
        break missingId;
      }

      id = R.id.iv_report;
      ImageView ivReport = ViewBindings.findChildViewById(rootView, id);
      if (ivReport == null) {
        break missingId;
      }

      id = R.id.ll_as_red_flag;
      LinearLayout llAsRedFlag = ViewBindings.findChildViewById(rootView, id);
      if (llAsRedFlag == null) {
        break missingId;
      }

      id = R.id.ll_as_unread;
      LinearLayout llAsUnread = ViewBindings.findChildViewById(rootView, id);
      if (llAsUnread == null) {
        break missingId;
      }

      id = R.id.ll_delete;
      LinearLayout llDelete = ViewBindings.findChildViewById(rootView, id);
      if (llDelete == null) {
        break missingId;
      }

      id = R.id.ll_font_size;
      LinearLayout llFontSize = ViewBindings.findChildViewById(rootView, id);
      if (llFontSize == null) {
        break missingId;
      }

      id = R.id.ll_forward;
      LinearLayout llForward = ViewBindings.findChildViewById(rootView, id);
      if (llForward == null) {
        break missingId;
      }

      id = R.id.ll_move;
      LinearLayout llMove = ViewBindings.findChildViewById(rootView, id);
      if (llMove == null) {
        break missingId;
      }

      id = R.id.ll_print;
      LinearLayout llPrint = ViewBindings.findChildViewById(rootView, id);
      if (llPrint == null) {
        break missingId;
      }

      id = R.id.ll_re_edit;
      LinearLayout llReEdit = ViewBindings.findChildViewById(rootView, id);
      if (llReEdit == null) {
        break missingId;
      }

      id = R.id.ll_recall;
      LinearLayout llRecall = ViewBindings.findChildViewById(rootView, id);
      if (llRecall == null) {
        break missingId;
      }

      id = R.id.ll_reply;
      LinearLayout llReply = ViewBindings.findChildViewById(rootView, id);
      if (llReply == null) {
        break missingId;
      }

      id = R.id.ll_reply_all;
      LinearLayout llReplyAll = ViewBindings.findChildViewById(rootView, id);
      if (llReplyAll == null) {
        break missingId;
      }

      id = R.id.ll_report;
      LinearLayout llReport = ViewBindings.findChildViewById(rootView, id);
      if (llReport == null) {
        break missingId;
      }

      id = R.id.ll_save_long_picture;
      LinearLayout llSaveLongPicture = ViewBindings.findChildViewById(rootView, id);
      if (llSaveLongPicture == null) {
        break missingId;
      }

      id = R.id.ll_set_tag;
      LinearLayout llSetTag = ViewBindings.findChildViewById(rootView, id);
      if (llSetTag == null) {
        break missingId;
      }

      id = R.id.ll_share;
      LinearLayout llShare = ViewBindings.findChildViewById(rootView, id);
      if (llShare == null) {
        break missingId;
      }

      // Taken from the argument, not searched for, and no break can happen here. If the root is
      // not a LinearLayout, this cast throws ClassCastException before sr_view and the text views
      // are looked up.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.sr_view;
      NestedScrollView srView = ViewBindings.findChildViewById(rootView, id);
      if (srView == null) {
        break missingId;
      }

      id = R.id.tv_as_red_flag;
      TextView tvAsRedFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvAsRedFlag == null) {
        break missingId;
      }

      id = R.id.tv_as_unread;
      TextView tvAsUnread = ViewBindings.findChildViewById(rootView, id);
      if (tvAsUnread == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_delete_label;
      TextView tvDeleteLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteLabel == null) {
        break missingId;
      }

      id = R.id.tv_report;
      TextView tvReport = ViewBindings.findChildViewById(rootView, id);
      if (tvReport == null) {
        break missingId;
      }

      // The root is cast again here for the private rootView; it is the same object already passed
      // as root, so getRoot and root always agree.
      return new BaseDialogMoreOptionBinding((LinearLayout) rootView, ivAsRedFlag, ivAsUnread,
          ivReport, llAsRedFlag, llAsUnread, llDelete, llFontSize, llForward, llMove, llPrint,
          llReEdit, llRecall, llReply, llReplyAll, llReport, llSaveLongPicture, llSetTag, llShare,
          root, srView, tvAsRedFlag, tvAsUnread, tvCancel, tvDeleteLabel, tvReport);
    }
    // getResourceName turns the numeric id into its full package:type/name form, which gives a
    // readable message instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
