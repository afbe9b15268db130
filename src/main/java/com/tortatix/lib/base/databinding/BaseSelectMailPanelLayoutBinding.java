/*
 * Wraps an inflated compose-style panel layout and exposes its required child views as public
 * final fields, so callers reach them without repeated findViewById calls. Callers either use
 * inflate, which inflates the layout and passes its root to bind, or call bind directly on a root
 * they already hold. bind looks up each required child by resource ID in field order and builds
 * the object only when every lookup succeeds; otherwise it throws with the name of the first ID it
 * could not find. After construction an instance holds only these view references and never
 * changes them.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.SelectMailView;
import com.tortatix.lib.base.widget.ShrinkViewLayout;

/**
 * Instances come only from bind through the private constructor, so every public field holds a
 * non-null view once an instance exists.
 */
public final class BaseSelectMailPanelLayoutBinding implements ViewBinding {
  /**
   * Top-level view of the layout, handed out through getRoot; unlike the child views it is kept
   * private.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton addAttachmentButton;

  @NonNull
  public final TextView attachmentCount;

  @NonNull
  public final View bccDivider;

  @NonNull
  public final ShrinkViewLayout bccShrinkViewLayout;

  @NonNull
  public final LinearLayout bccWrapper;

  @NonNull
  public final View ccDivider;

  @NonNull
  public final ShrinkViewLayout ccShrinkViewLayout;

  /**
   * Declared as a RelativeLayout while bccWrapper is a LinearLayout; each field type must match
   * the view class the layout uses for that ID, or the assignment in bind throws a
   * ClassCastException.
   */
  @NonNull
  public final RelativeLayout ccWrapper;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ImageView ivBccArrow;

  @NonNull
  public final LinearLayout llAttachmentContainer;

  @NonNull
  public final RelativeLayout rlSendPerson;

  @NonNull
  public final TextView sendPersonLabel;

  @NonNull
  public final EditText subject;

  @NonNull
  public final TextView subjectLabel;

  @NonNull
  public final SelectMailView svBccView;

  @NonNull
  public final SelectMailView svCcView;

  @NonNull
  public final SelectMailView svToView;

  @NonNull
  public final View toDivider;

  @NonNull
  public final ShrinkViewLayout toShrinkViewLayout;

  @NonNull
  public final RelativeLayout toWrapper;

  @NonNull
  public final TextView tvSendMail;

  private BaseSelectMailPanelLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton addAttachmentButton, @NonNull TextView attachmentCount,
      @NonNull View bccDivider, @NonNull ShrinkViewLayout bccShrinkViewLayout,
      @NonNull LinearLayout bccWrapper, @NonNull View ccDivider,
      @NonNull ShrinkViewLayout ccShrinkViewLayout, @NonNull RelativeLayout ccWrapper,
      @NonNull ImageView ivArrow, @NonNull ImageView ivBccArrow,
      @NonNull LinearLayout llAttachmentContainer, @NonNull RelativeLayout rlSendPerson,
      @NonNull TextView sendPersonLabel, @NonNull EditText subject, @NonNull TextView subjectLabel,
      @NonNull SelectMailView svBccView, @NonNull SelectMailView svCcView,
      @NonNull SelectMailView svToView, @NonNull View toDivider,
      @NonNull ShrinkViewLayout toShrinkViewLayout, @NonNull RelativeLayout toWrapper,
      @NonNull TextView tvSendMail) {
    this.rootView = rootView;
    this.addAttachmentButton = addAttachmentButton;
    this.attachmentCount = attachmentCount;
    this.bccDivider = bccDivider;
    this.bccShrinkViewLayout = bccShrinkViewLayout;
    this.bccWrapper = bccWrapper;
    this.ccDivider = ccDivider;
    this.ccShrinkViewLayout = ccShrinkViewLayout;
    this.ccWrapper = ccWrapper;
    this.ivArrow = ivArrow;
    this.ivBccArrow = ivBccArrow;
    this.llAttachmentContainer = llAttachmentContainer;
    this.rlSendPerson = rlSendPerson;
    this.sendPersonLabel = sendPersonLabel;
    this.subject = subject;
    this.subjectLabel = subjectLabel;
    this.svBccView = svBccView;
    this.svCcView = svCcView;
    this.svToView = svToView;
    this.toDivider = toDivider;
    this.toShrinkViewLayout = toShrinkViewLayout;
    this.toWrapper = toWrapper;
    this.tvSendMail = tvSendMail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater cannot build LayoutParams for the root, so the root's own layout_
   * attributes from the XML are not applied and the returned root is detached.
   */
  @NonNull
  public static BaseSelectMailPanelLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching happens before bind runs, so a layout missing a required view can already have been
   * added to parent when bind throws.
   */
  @NonNull
  public static BaseSelectMailPanelLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that inflate returns the layout's own root rather than parent; a
    // non-null parent is still used to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.base_select_mail_panel_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; with a null parent this call
      // throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches only the children of rootView and their descendants, never rootView
   * itself, and returns null for a root that is not a ViewGroup, so such a root fails at the first
   * lookup.
   */
  @NonNull
  public static BaseSelectMailPanelLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // id is set before every lookup, so after a break it still holds the ID that failed; if both
    // bcc_divider and subject are missing, the third lookup breaks first and the message names
    // bcc_divider.
    missingId: {
      id = R.id.add_attachment_button;
      ImageButton addAttachmentButton = ViewBindings.findChildViewById(rootView, id);
      if (addAttachmentButton == null) {
        break missingId;
      }

      id = R.id.attachment_count;
      TextView attachmentCount = ViewBindings.findChildViewById(rootView, id);
      if (attachmentCount == null) {
        break missingId;
      }

      id = R.id.bcc_divider;
      View bccDivider = ViewBindings.findChildViewById(rootView, id);
      if (bccDivider == null) {
        break missingId;
      }

      id = R.id.bccShrinkViewLayout;
      ShrinkViewLayout bccShrinkViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (bccShrinkViewLayout == null) {
        break missingId;
      }

      id = R.id.bcc_wrapper;
      LinearLayout bccWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bccWrapper == null) {
        break missingId;
      }

      id = R.id.cc_divider;
      View ccDivider = ViewBindings.findChildViewById(rootView, id);
      if (ccDivider == null) {
        break missingId;
      }

      id = R.id.ccShrinkViewLayout;
      ShrinkViewLayout ccShrinkViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (ccShrinkViewLayout == null) {
        break missingId;
      }

      id = R.id.cc_wrapper;
      RelativeLayout ccWrapper = ViewBindings.findChildViewById(rootView, id);
      if (ccWrapper == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_bcc_arrow;
      ImageView ivBccArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivBccArrow == null) {
        break missingId;
      }

      id = R.id.ll_attachment_container;
      LinearLayout llAttachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAttachmentContainer == null) {
        break missingId;
      }

      id = R.id.rl_send_person;
      RelativeLayout rlSendPerson = ViewBindings.findChildViewById(rootView, id);
      if (rlSendPerson == null) {
        break missingId;
      }

      id = R.id.send_person_label;
      TextView sendPersonLabel = ViewBindings.findChildViewById(rootView, id);
      if (sendPersonLabel == null) {
        break missingId;
      }

      id = R.id.subject;
      EditText subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.subject_label;
      TextView subjectLabel = ViewBindings.findChildViewById(rootView, id);
      if (subjectLabel == null) {
        break missingId;
      }

      id = R.id.svBccView;
      SelectMailView svBccView = ViewBindings.findChildViewById(rootView, id);
      if (svBccView == null) {
        break missingId;
      }

      id = R.id.svCcView;
      SelectMailView svCcView = ViewBindings.findChildViewById(rootView, id);
      if (svCcView == null) {
        break missingId;
      }

      id = R.id.svToView;
      SelectMailView svToView = ViewBindings.findChildViewById(rootView, id);
      if (svToView == null) {
        break missingId;
      }

      id = R.id.to_divider;
      View toDivider = ViewBindings.findChildViewById(rootView, id);
      if (toDivider == null) {
        break missingId;
      }

      id = R.id.toShrinkViewLayout;
      ShrinkViewLayout toShrinkViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (toShrinkViewLayout == null) {
        break missingId;
      }

      id = R.id.to_wrapper;
      RelativeLayout toWrapper = ViewBindings.findChildViewById(rootView, id);
      if (toWrapper == null) {
        break missingId;
      }

      id = R.id.tv_send_mail;
      TextView tvSendMail = ViewBindings.findChildViewById(rootView, id);
      if (tvSendMail == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all twenty-two lookups succeed; a root of
      // another type throws a ClassCastException here instead of a missing-view error.
      return new BaseSelectMailPanelLayoutBinding((LinearLayout) rootView, addAttachmentButton,
          attachmentCount, bccDivider, bccShrinkViewLayout, bccWrapper, ccDivider,
          ccShrinkViewLayout, ccWrapper, ivArrow, ivBccArrow, llAttachmentContainer, rlSendPerson,
          sendPersonLabel, subject, subjectLabel, svBccView, svCcView, svToView, toDivider,
          toShrinkViewLayout, toWrapper, tvSendMail);
    }
    // getResourceName returns the package:type/entry form, so a missing bcc_divider is reported as
    // <package>:id/bcc_divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
