/*
 * Binds the date-time picker layout with an AM/PM column, whose root is a LinearLayout. It exposes
 * seven WheelView columns, a timepicker container, and cancel and finish texts. Both inflate
 * overloads end in bind, which resolves the ten ids in a fixed order and throws, naming the first
 * one absent. A returned binding therefore always holds all ten children, and because the fields
 * are final they refer to the same views for the binding's life.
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
import com.tortatix.lib.base.widget.wheelview.view.WheelView;

public final class BasePickerviewCustomAmPmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Required just like the six date and time columns, so a layout without an am_pm view cannot be
   * bound by this class.
   */
  @NonNull
  public final WheelView amPm;

  @NonNull
  public final WheelView day;

  @NonNull
  public final WheelView hour;

  @NonNull
  public final WheelView min;

  @NonNull
  public final WheelView month;

  @NonNull
  public final WheelView second;

  @NonNull
  public final LinearLayout timepicker;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvFinish;

  @NonNull
  public final WheelView year;

  /**
   * Takes the ten children in the same alphabetical order as the fields, not in the year-to-second
   * order of a date. bind, its only caller, must pass them in exactly that order.
   */
  private BasePickerviewCustomAmPmBinding(@NonNull LinearLayout rootView,
      @NonNull WheelView amPm, @NonNull WheelView day, @NonNull WheelView hour,
      @NonNull WheelView min, @NonNull WheelView month, @NonNull WheelView second,
      @NonNull LinearLayout timepicker, @NonNull TextView tvCancel, @NonNull TextView tvFinish,
      @NonNull WheelView year) {
    this.rootView = rootView;
    this.amPm = amPm;
    this.day = day;
    this.hour = hour;
    this.min = min;
    this.month = month;
    this.second = second;
    this.timepicker = timepicker;
    this.tvCancel = tvCancel;
    this.tvFinish = tvFinish;
    this.year = year;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BasePickerviewCustomAmPmBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), so the picker root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasePickerviewCustomAmPmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout root here because attaching is left to the next step.
    View root = inflater.inflate(R.layout.base_pickerview_custom_am_pm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasePickerviewCustomAmPmBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends in the exception below.
    int id;
    // Lookups run am_pm, day, hour, min, month, second, timepicker, tv_cancel, tv_finish, year. A
    // layout lacking both hour and year fails at hour, the third check, and the message never
    // mentions year.
    missingId: {
      id = R.id.am_pm;
      WheelView amPm = ViewBindings.findChildViewById(rootView, id);
      if (amPm == null) {
        break missingId;
      }

      id = R.id.day;
      WheelView day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = R.id.hour;
      WheelView hour = ViewBindings.findChildViewById(rootView, id);
      if (hour == null) {
        break missingId;
      }

      id = R.id.min;
      WheelView min = ViewBindings.findChildViewById(rootView, id);
      if (min == null) {
        break missingId;
      }

      id = R.id.month;
      WheelView month = ViewBindings.findChildViewById(rootView, id);
      if (month == null) {
        break missingId;
      }

      id = R.id.second;
      WheelView second = ViewBindings.findChildViewById(rootView, id);
      if (second == null) {
        break missingId;
      }

      id = R.id.timepicker;
      LinearLayout timepicker = ViewBindings.findChildViewById(rootView, id);
      if (timepicker == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_finish;
      TextView tvFinish = ViewBindings.findChildViewById(rootView, id);
      if (tvFinish == null) {
        break missingId;
      }

      id = R.id.year;
      WheelView year = ViewBindings.findChildViewById(rootView, id);
      if (year == null) {
        break missingId;
      }

      // Argument order matters because seven of the ten are WheelViews. Swapping two of them would
      // still compile and would bind the wrong column.
      return new BasePickerviewCustomAmPmBinding((LinearLayout) rootView, amPm, day, hour, min,
          month, second, timepicker, tvCancel, tvFinish, year);
    }
    // getResourceName resolves the id through the root's resources, so the message shows the full
    // resource name of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
