// Stand-in for Android-PickerView (not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date and time picker: one platform NumberPicker wheel per field that the options' type shows,
 * inside the options' layout. Shown either in a dialog or over the decor view; turning a wheel
 * reports the new date to the change listener, returnData() hands it to the select listener.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerOptions options;
    private final FrameLayout rootView;
    private final FrameLayout contentContainer;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar start;
    private final Calendar end;
    private Calendar current;
    private Dialog dialog;
    private View clickView;
    private boolean keyBackCancelable = true;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        start = options.startDate != null ? (Calendar) options.startDate.clone() : dayOf(1900, 0, 1);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : dayOf(2100, 11, 31);
        current = clamp(options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance());

        rootView = new FrameLayout(options.context);
        contentContainer = new FrameLayout(options.context);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        View layout;
        if (options.layoutRes != 0) {
            layout = LayoutInflater.from(options.context).inflate(options.layoutRes, contentContainer, false);
        } else {
            LinearLayout plain = new LinearLayout(options.context);
            plain.setBackgroundColor(Color.WHITE);
            layout = plain;
        }
        contentContainer.addView(layout);
        View row = layout.findViewById(R.id.timepicker);
        ViewGroup wheelRow = row instanceof ViewGroup ? (ViewGroup) row : (ViewGroup) layout;
        if (row instanceof ViewGroup) {
            wheelRow.removeAllViews();
        }
        addWheels(wheelRow);
        current = readWheels();
        if (options.customListener != null) {
            options.customListener.customLayout(layout);
        }

        if (options.isDialog) {
            dialog = new Dialog(options.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            dialog.setCanceledOnTouchOutside(options.outSideCancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            rootView.setBackgroundColor(options.outSideColor);
            rootView.setOnClickListener(v -> {
                if (options.outSideCancelable) {
                    dismiss();
                }
            });
            contentContainer.setClickable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyBackCancelable
                        && rootView.getParent() != null) {
                    dismiss();
                    return true;
                }
                return false;
            });
        }
    }

    private static Calendar dayOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    private Calendar clamp(Calendar c) {
        if (c.before(start)) {
            return (Calendar) start.clone();
        }
        if (c.after(end)) {
            return (Calendar) end.clone();
        }
        return c;
    }

    private void addWheels(ViewGroup row) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= options.type.length || !options.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(options.context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Below Android 10 the platform NumberPicker has no setTextSize, so the text size
            // option is ignored on those versions in this stub; the library's own wheels apply it
            // on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                        options.context.getResources().getDisplayMetrics()));
            }
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> onWheelTurned());
            wheels[i] = wheel;
            row.addView(wheel, row instanceof LinearLayout
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        fillWheels();
    }

    /** Sets each wheel's range, texts and value from the current date. */
    private void fillWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) {
                continue;
            }
            int min;
            int max;
            int value;
            String[] texts;
            String label = i < options.labels.length && options.labels[i] != null ? options.labels[i] : "";
            if (i == 4 && options.minuteList != null && !options.minuteList.isEmpty()) {
                min = 0;
                max = options.minuteList.size() - 1;
                value = 0;
                texts = new String[max + 1];
                for (int k = 0; k <= max; k++) {
                    int minute = options.minuteList.get(k);
                    texts[k] = String.format(Locale.ROOT, "%02d", minute) + label;
                    if (minute <= current.get(Calendar.MINUTE)) {
                        value = k;
                    }
                }
            } else {
                min = i == 0 ? start.get(Calendar.YEAR) : i == 2 ? 1 : 0;
                max = i == 0 ? end.get(Calendar.YEAR) : i == 2 ? current.getActualMaximum(Calendar.DAY_OF_MONTH)
                        : current.getActualMaximum(FIELDS[i]);
                value = current.get(FIELDS[i]);
                texts = new String[max - min + 1];
                for (int v = min; v <= max; v++) {
                    texts[v - min] = (i == 0 ? String.valueOf(v)
                            : String.format(Locale.ROOT, "%02d", i == 1 ? v + 1 : v)) + label;
                }
            }
            wheel.setDisplayedValues(null);
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            wheel.setDisplayedValues(texts);
            wheel.setValue(value);
            wheel.setWrapSelectorWheel(options.cyclic);
        }
    }

    /** The date the wheels show (a minute off the minute list shows as the one before it); hidden fields keep the current date's values. */
    private Calendar readWheels() {
        Calendar c = (Calendar) current.clone();
        int day = wheels[2] != null ? wheels[2].getValue() : c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == null || i == 2) {
                continue;
            }
            int value = wheels[i].getValue();
            if (i == 4 && options.minuteList != null && !options.minuteList.isEmpty()) {
                value = options.minuteList.get(value);
            }
            c.set(FIELDS[i], value);
        }
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    private void onWheelTurned() {
        current = clamp(readWheels());
        fillWheels();
        if (options.timeSelectChangeListener != null) {
            options.timeSelectChangeListener.onTimeSelectChanged(current.getTime());
        }
    }

    public void setDate(Calendar date) {
        current = clamp((Calendar) date.clone());
        fillWheels();
        current = readWheels();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        if (rootView.getParent() != null) {
            return;
        }
        ViewGroup decor = options.decorView;
        if (decor == null) {
            decor = ((Activity) options.context).findViewById(android.R.id.content);
        }
        decor.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.requestFocus();
    }

    /** Shows the picker for a view, which returnData() hands back with the date. */
    public void show(View v, boolean withAnim) {
        // withAnim is ignored in this stub, which always shows the picker at once; the library
        // plays its slide-in animation when withAnim is true.
        clickView = v;
        show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** Hands the date the wheels show to the select listener. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(current.getTime(), clickView);
        }
    }

    public void setKeyBackCancelable(boolean cancelable) {
        keyBackCancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The frame that holds the picker's layout, inside the dialog or the overlay. */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }
}
