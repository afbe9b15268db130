/*
 * Wraps one inflated layout whose root is a RelativeLayout and exposes 34 named child views as
 * public final fields, so callers reach each view without repeated lookups. Control enters through
 * inflate, which inflates the layout resource and hands the root to bind, or directly through bind
 * for a view tree that already exists. bind resolves every child id in a fixed order and calls the
 * private constructor only when all of them resolve, so a built object never holds a null view. If
 * any id is absent, bind throws instead of returning a partly filled object.
 */
package com.tortatix.lib.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tortatix.lib.base.R;

/**
 * Instances are immutable holders: every field is set once in the constructor and never
 * reassigned, so a binding stays tied to the one view tree it was built from.
 */
public final class BasePopMailPanelLayoutBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind casts the view it was given to RelativeLayout, so
   * this is the same object the caller supplied or inflate produced.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public view field below is non-null because bind refuses to construct the object if any
   * lookup returns null; the field types match the locals the lookups assign into, so a view of
   * another class under the same id fails at bind time.
   */
  @NonNull
  public final Button btnNextBtn;

  @NonNull
  public final EditText et111Name;

  @NonNull
  public final EditText et88Name;

  @NonNull
  public final EditText etEmailCnPrefix;

  @NonNull
  public final EditText etEmailCnSubDomain;

  @NonNull
  public final ImageView iv111Arrow;

  @NonNull
  public final ImageView iv111ComGou;

  @NonNull
  public final ImageView iv88Arrow;

  @NonNull
  public final ImageView iv88ComGou;

  @NonNull
  public final ImageView ivEmailArrow;

  @NonNull
  public final ImageView ivEmailCnGou;

  @NonNull
  public final LinearLayout ll111ArrowContainer;

  @NonNull
  public final LinearLayout ll88ArrowContainer;

  @NonNull
  public final LinearLayout ll88ComContainer;

  @NonNull
  public final LinearLayout llEmailArrowContainer;

  @NonNull
  public final LinearLayout llEmailCnContainer;

  @NonNull
  public final LinearLayout llLllComContainer;

  @NonNull
  public final RelativeLayout rl111ComItem;

  @NonNull
  public final RelativeLayout rl88ComItem;

  @NonNull
  public final RelativeLayout rlDomainContainer;

  @NonNull
  public final RelativeLayout rlEmailCnItem;

  @NonNull
  public final TextView tv111Label;

  @NonNull
  public final TextView tv111Label2;

  @NonNull
  public final TextView tv111Tip;

  @NonNull
  public final TextView tv88Label;

  @NonNull
  public final TextView tv88Label2;

  @NonNull
  public final TextView tv88Tip;

  @NonNull
  public final TextView tvEmailCnLabel;

  @NonNull
  public final TextView tvEmailCnLabel2;

  @NonNull
  public final TextView tvEmailTip;

  @NonNull
  public final View v111Line;

  @NonNull
  public final View v88Line;

  @NonNull
  public final View vEmailPrefixLine;

  @NonNull
  public final View vEmailSubDomainLine;

  /**
   * Private, so bind is the only route to an instance and every argument has already been found;
   * the parameter order must match the argument order of the new call in bind, since many
   * parameters share a type and a swap would compile without error.
   */
  private BasePopMailPanelLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnNextBtn, @NonNull EditText et111Name, @NonNull EditText et88Name,
      @NonNull EditText etEmailCnPrefix, @NonNull EditText etEmailCnSubDomain,
      @NonNull ImageView iv111Arrow, @NonNull ImageView iv111ComGou,
      @NonNull ImageView iv88Arrow, @NonNull ImageView iv88ComGou,
      @NonNull ImageView ivEmailArrow, @NonNull ImageView ivEmailCnGou,
      @NonNull LinearLayout ll111ArrowContainer, @NonNull LinearLayout ll88ArrowContainer,
      @NonNull LinearLayout ll88ComContainer, @NonNull LinearLayout llEmailArrowContainer,
      @NonNull LinearLayout llEmailCnContainer, @NonNull LinearLayout llLllComContainer,
      @NonNull RelativeLayout rl111ComItem, @NonNull RelativeLayout rl88ComItem,
      @NonNull RelativeLayout rlDomainContainer, @NonNull RelativeLayout rlEmailCnItem,
      @NonNull TextView tv111Label, @NonNull TextView tv111Label2, @NonNull TextView tv111Tip,
      @NonNull TextView tv88Label, @NonNull TextView tv88Label2, @NonNull TextView tv88Tip,
      @NonNull TextView tvEmailCnLabel, @NonNull TextView tvEmailCnLabel2,
      @NonNull TextView tvEmailTip, @NonNull View v111Line, @NonNull View v88Line,
      @NonNull View vEmailPrefixLine, @NonNull View vEmailSubDomainLine) {
    this.rootView = rootView;
    this.btnNextBtn = btnNextBtn;
    this.et111Name = et111Name;
    this.et88Name = et88Name;
    this.etEmailCnPrefix = etEmailCnPrefix;
    this.etEmailCnSubDomain = etEmailCnSubDomain;
    this.iv111Arrow = iv111Arrow;
    this.iv111ComGou = iv111ComGou;
    this.iv88Arrow = iv88Arrow;
    this.iv88ComGou = iv88ComGou;
    this.ivEmailArrow = ivEmailArrow;
    this.ivEmailCnGou = ivEmailCnGou;
    this.ll111ArrowContainer = ll111ArrowContainer;
    this.ll88ArrowContainer = ll88ArrowContainer;
    this.ll88ComContainer = ll88ComContainer;
    this.llEmailArrowContainer = llEmailArrowContainer;
    this.llEmailCnContainer = llEmailCnContainer;
    this.llLllComContainer = llLllComContainer;
    this.rl111ComItem = rl111ComItem;
    this.rl88ComItem = rl88ComItem;
    this.rlDomainContainer = rlDomainContainer;
    this.rlEmailCnItem = rlEmailCnItem;
    this.tv111Label = tv111Label;
    this.tv111Label2 = tv111Label2;
    this.tv111Tip = tv111Tip;
    this.tv88Label = tv88Label;
    this.tv88Label2 = tv88Label2;
    this.tv88Tip = tv88Tip;
    this.tvEmailCnLabel = tvEmailCnLabel;
    this.tvEmailCnLabel2 = tvEmailCnLabel2;
    this.tvEmailTip = tvEmailTip;
    this.v111Line = v111Line;
    this.v88Line = v88Line;
    this.vEmailPrefixLine = vEmailPrefixLine;
    this.vEmailSubDomainLine = vEmailSubDomainLine;
  }

  /**
   * Satisfies ViewBinding by returning the root held since bind, typed as RelativeLayout so
   * callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Form for a standalone view: with no parent, the root's layout attributes from the resource get
   * no parent-derived layout params, and the view is not attached anywhere.
   */
  @NonNull
  public static BasePopMailPanelLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is honored by a manual addView rather than by the inflater; when it is true,
   * parent must be non-null or the addView call throws a NullPointerException.
   */
  @NonNull
  public static BasePopMailPanelLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent together with false lets the inflater build layout params suited to parent
    // without attaching, so the root can be bound whether or not it is added next.
    View root = inflater.inflate(R.layout.base_pop_mail_panel_layout, parent, false);
    if (attachToParent) {
      // Adds the root as the parent's last child, keeping the layout params set during inflation.
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing child id throws only after the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree contains the expected ids, not just one produced by inflate; the
   * view itself must be a RelativeLayout, or the final cast throws ClassCastException after all
   * lookups succeed.
   */
  @NonNull
  public static BasePopMailPanelLayoutBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one leaves the block with its id.
    int id;
    // break skips the return and falls through to the error path after the block, so success
    // returns from inside the block and only a failed lookup reaches the code after it.
    missingId: {
      // id is assigned before each lookup, not after, so at any break it names exactly the view
      // that was not found; lookups run in this fixed order, so when several are absent only the
      // earliest here is reported.
      id = R.id.btn_next_btn;
      // findChildViewById returns null for an id not found under rootView; its generic result is
      // cast to the declared local type, so a view of the wrong class raises ClassCastException
      // here rather than the missing-view error.
      Button btnNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (btnNextBtn == null) {
        break missingId;
      }

      id = R.id.et_111_name;
      EditText et111Name = ViewBindings.findChildViewById(rootView, id);
      if (et111Name == null) {
        break missingId;
      }

      id = R.id.et_88_name;
      EditText et88Name = ViewBindings.findChildViewById(rootView, id);
      if (et88Name == null) {
        break missingId;
      }

      id = R.id.et_email_cn_prefix;
      EditText etEmailCnPrefix = ViewBindings.findChildViewById(rootView, id);
      if (etEmailCnPrefix == null) {
        break missingId;
      }

      id = R.id.et_email_cn_sub_domain;
      EditText etEmailCnSubDomain = ViewBindings.findChildViewById(rootView, id);
      if (etEmailCnSubDomain == null) {
        break missingId;
      }

      id = R.id.iv_111_arrow;
      ImageView iv111Arrow = ViewBindings.findChildViewById(rootView, id);
      if (iv111Arrow == null) {
        break missingId;
      }

      id = R.id.iv111ComGou;
      ImageView iv111ComGou = ViewBindings.findChildViewById(rootView, id);
      if (iv111ComGou == null) {
        break missingId;
      }

      id = R.id.iv_88_arrow;
      ImageView iv88Arrow = ViewBindings.findChildViewById(rootView, id);
      if (iv88Arrow == null) {
        break missingId;
      }

      id = R.id.iv88ComGou;
      ImageView iv88ComGou = ViewBindings.findChildViewById(rootView, id);
      if (iv88ComGou == null) {
        break missingId;
      }

      id = R.id.iv_email_arrow;
      ImageView ivEmailArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivEmailArrow == null) {
        break missingId;
      }

      id = R.id.ivEmailCnGou;
      ImageView ivEmailCnGou = ViewBindings.findChildViewById(rootView, id);
      if (ivEmailCnGou == null) {
        break missingId;
      }

      id = R.id.ll_111_arrow_container;
      LinearLayout ll111ArrowContainer = ViewBindings.findChildViewById(rootView, id);
      if (ll111ArrowContainer == null) {
        break missingId;
      }

      id = R.id.ll_88_arrow_container;
      LinearLayout ll88ArrowContainer = ViewBindings.findChildViewById(rootView, id);
      if (ll88ArrowContainer == null) {
        break missingId;
      }

      id = R.id.ll_88_com_container;
      LinearLayout ll88ComContainer = ViewBindings.findChildViewById(rootView, id);
      if (ll88ComContainer == null) {
        break missingId;
      }

      id = R.id.ll_email_arrow_container;
      LinearLayout llEmailArrowContainer = ViewBindings.findChildViewById(rootView, id);
      if (llEmailArrowContainer == null) {
        break missingId;
      }

      id = R.id.ll_email_cn_container;
      LinearLayout llEmailCnContainer = ViewBindings.findChildViewById(rootView, id);
      if (llEmailCnContainer == null) {
        break missingId;
      }

      id = R.id.ll_lll_com_container;
      LinearLayout llLllComContainer = ViewBindings.findChildViewById(rootView, id);
      if (llLllComContainer == null) {
        break missingId;
      }

      id = R.id.rl_111_com_item;
      RelativeLayout rl111ComItem = ViewBindings.findChildViewById(rootView, id);
      if (rl111ComItem == null) {
        break missingId;
      }

      id = R.id.rl_88_com_item;
      RelativeLayout rl88ComItem = ViewBindings.findChildViewById(rootView, id);
      if (rl88ComItem == null) {
        break missingId;
      }

      id = R.id.rl_domain_container;
      RelativeLayout rlDomainContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlDomainContainer == null) {
        break missingId;
      }

      id = R.id.rl_email_cn_item;
      RelativeLayout rlEmailCnItem = ViewBindings.findChildViewById(rootView, id);
      if (rlEmailCnItem == null) {
        break missingId;
      }

      id = R.id.tv_111_label;
      TextView tv111Label = ViewBindings.findChildViewById(rootView, id);
      if (tv111Label == null) {
        break missingId;
      }

      id = R.id.tv_111_label2;
      TextView tv111Label2 = ViewBindings.findChildViewById(rootView, id);
      if (tv111Label2 == null) {
        break missingId;
      }

      id = R.id.tv_111_tip;
      TextView tv111Tip = ViewBindings.findChildViewById(rootView, id);
      if (tv111Tip == null) {
        break missingId;
      }

      id = R.id.tv_88_label;
      TextView tv88Label = ViewBindings.findChildViewById(rootView, id);
      if (tv88Label == null) {
        break missingId;
      }

      id = R.id.tv_88_label2;
      TextView tv88Label2 = ViewBindings.findChildViewById(rootView, id);
      if (tv88Label2 == null) {
        break missingId;
      }

      id = R.id.tv_88_tip;
      TextView tv88Tip = ViewBindings.findChildViewById(rootView, id);
      if (tv88Tip == null) {
        break missingId;
      }

      id = R.id.tvEmailCnLabel;
      TextView tvEmailCnLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailCnLabel == null) {
        break missingId;
      }

      id = R.id.tvEmailCnLabel2;
      TextView tvEmailCnLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailCnLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_email_tip;
      TextView tvEmailTip = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailTip == null) {
        break missingId;
      }

      id = R.id.v111Line;
      View v111Line = ViewBindings.findChildViewById(rootView, id);
      if (v111Line == null) {
        break missingId;
      }

      id = R.id.v88Line;
      View v88Line = ViewBindings.findChildViewById(rootView, id);
      if (v88Line == null) {
        break missingId;
      }

      id = R.id.vEmailPrefixLine;
      View vEmailPrefixLine = ViewBindings.findChildViewById(rootView, id);
      if (vEmailPrefixLine == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all 34 child views were found.
      id = R.id.vEmailSubDomainLine;
      View vEmailSubDomainLine = ViewBindings.findChildViewById(rootView, id);
      if (vEmailSubDomainLine == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order one for one; the root cast is the only
      // step that can still fail once every lookup has succeeded.
      return new BasePopMailPanelLayoutBinding((RelativeLayout) rootView, btnNextBtn, et111Name,
          et88Name, etEmailCnPrefix, etEmailCnSubDomain, iv111Arrow, iv111ComGou, iv88Arrow,
          iv88ComGou, ivEmailArrow, ivEmailCnGou, ll111ArrowContainer, ll88ArrowContainer,
          ll88ComContainer, llEmailArrowContainer, llEmailCnContainer, llLllComContainer,
          rl111ComItem, rl88ComItem, rlDomainContainer, rlEmailCnItem, tv111Label, tv111Label2,
          tv111Tip, tv88Label, tv88Label2, tv88Tip, tvEmailCnLabel, tvEmailCnLabel2, tvEmailTip,
          v111Line, v88Line, vEmailPrefixLine, vEmailSubDomainLine);
    }
    // Turns the numeric id into its resource name for the message; for example, a failure on
    // et_88_name yields a name of the form package:id/et_88_name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means any caller that gets a binding back can use
    // every field without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
