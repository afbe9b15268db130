/*
 * Builds its children in code. In order they are a hidden label, a row holding the EditText, the
 * eye ImageView and the suffix TextView, then a thin underline and an error TextView. XML
 * attributes supply the hint, input type, max length, suffix text and whether the eye shows.
 * Callers drive the underline colour explicitly; the only automatic change is the text watcher,
 * which clears a visible error when once mode is on.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortatix.lib.base.R;

/**
 * Input field of the login and register pages: an edit text with an optional eye (shows or hides
 * a password) and an optional suffix text (such as "get code") on one row, an underline below
 * it, and an error text under the line.
 * <p>
 * The underline has three colours (normal, active, error). The set...ColorOnly methods only store
 * a colour; showNormalLine/showActiveLine/showErrorLine paint the line with it.
 */
public class EditTextLayout extends LinearLayout {
    private final EditText mEditText;
    private final ImageView mEyeView;
    private final TextView mSuffixTextView;
    private final View mLineView;
    private final TextView mErrorTextView;

    private int mLineNormalColor = Color.parseColor("#E6E6E6");
    private int mLineActiveColor = Color.parseColor("#4A6CF7");
    private int mLineErrorColor = Color.parseColor("#E5484D");
    private boolean mPasswordShown;
    private boolean mOnce;
    private TextView mHintView;
    private OnAfterIconListener mOnAfterIconListener;

    public EditTextLayout(Context context) {
        this(context, null);
    }

    public EditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The label is added first so it sits above the input row, and it stays GONE until
        // setHintViewVisibility shows it.
        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHintView.setTextColor(Color.parseColor("#767A7F"));
        mHintView.setVisibility(GONE);
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mEditText.setTextColor(Color.parseColor("#333333"));
        // Width 0 with weight 1 lets the edit text take whatever width the eye and the suffix
        // leave in the row.
        row.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mEyeView = new ImageView(context);
        mEyeView.setBackgroundColor(Color.parseColor("#B0B7C3"));
        mEyeView.setContentDescription("eye");
        // Sizes go through dp, which rounds to whole pixels: 20 dp is 60 px at density 3 and 30 px
        // at density 1.5.
        int eye = dp(20);
        LayoutParams eyeParams = new LayoutParams(eye, eye);
        eyeParams.leftMargin = dp(8);
        row.addView(mEyeView, eyeParams);

        mSuffixTextView = new TextView(context);
        mSuffixTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The suffix colour is copied from mLineActiveColor once, here, so later active-colour
        // changes do not recolour the suffix; setSuffixTextColor does.
        mSuffixTextView.setTextColor(mLineActiveColor);
        mSuffixTextView.setPadding(dp(8), dp(8), 0, dp(8));
        row.addView(mSuffixTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLineView = new View(context);
        mLineView.setBackgroundColor(mLineNormalColor);
        // Line height is half of dp(1) with integer division, at least 1 px: at density 3 dp(1) is
        // 3 and 3/2 gives 1 px; at density 1, 1/2 is 0 and is raised to 1.
        addView(mLineView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)));

        mErrorTextView = new TextView(context);
        mErrorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mErrorTextView.setTextColor(mLineErrorColor);
        // INVISIBLE rather than GONE keeps the error row's height, so showing an error does not
        // shift the views below.
        mErrorTextView.setVisibility(INVISIBLE);
        addView(mErrorTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextLayout);
        mEditText.setHint(a.getString(R.styleable.EditTextLayout_android_hint));
        int inputType = a.getInt(R.styleable.EditTextLayout_android_inputType, InputType.TYPE_CLASS_TEXT);
        // -1 means the attribute was absent. Only a positive value installs a LengthFilter, and
        // setFilters replaces any filters the edit text already had.
        int maxLength = a.getInt(R.styleable.EditTextLayout_android_maxLength, -1);
        String suffixText = a.getString(R.styleable.EditTextLayout_etl_suffixText);
        boolean showEye = a.getBoolean(R.styleable.EditTextLayout_etl_showEye, false);
        a.recycle();

        mEditText.setInputType(inputType);
        if (maxLength > 0) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        mSuffixTextView.setText(suffixText);
        // A missing or empty suffix text hides the suffix view and frees its space in the row.
        mSuffixTextView.setVisibility(TextUtils.isEmpty(suffixText) ? GONE : VISIBLE);
        mEyeView.setVisibility(showEye ? VISIBLE : GONE);
        // With "once" set, an error shows until the text is next changed.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // The error is cleared only while it is VISIBLE, and clearing paints the normal
                // colour even if the field still has focus.
                if (mOnce && mErrorTextView.getVisibility() == VISIBLE) {
                    mErrorTextView.setVisibility(INVISIBLE);
                    showNormalLine();
                }
            }
        });
        mEyeView.setOnClickListener(v -> {
            if (mOnAfterIconListener != null && mOnAfterIconListener.onClick(v)) {
                return;
            }
            togglePasswordShown();
        });
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void togglePasswordShown() {
        // mPasswordShown starts false whatever the input type, so the first tap applies
        // HideReturnsTransformationMethod and shows the text, and the next applies
        // PasswordTransformationMethod.
        mPasswordShown = !mPasswordShown;
        mEditText.setTransformationMethod(mPasswordShown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // The cursor is placed after the last character so typing after a toggle continues at the
        // end.
        mEditText.setSelection(mEditText.getText().length());
    }

    /**
     * The text typed so far.
     */
    public String getEditText() {
        // Returns an empty string when nothing has been typed.
        return mEditText.getText().toString();
    }

    public EditText getEditTextView() {
        return mEditText;
    }

    public TextView getSuffixTextView() {
        return mSuffixTextView;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    /**
     * Listens to the focus of the edit text, not of this layout.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mEditText.setOnFocusChangeListener(listener);
    }

    /**
     * Called when the eye is tapped; returning true keeps the password shown/hidden as it was.
     */
    public void setOnAfterIconListener(OnAfterIconListener listener) {
        mOnAfterIconListener = listener;
    }

    public void setSuffixTextColor(int color) {
        mSuffixTextView.setTextColor(color);
    }

    public void setEyeVisibility(int visibility) {
        mEyeView.setVisibility(visibility);
    }

    public String getErrorText() {
        return mErrorTextView.getText().toString();
    }

    /**
     * Sets only the text: the error row stays invisible until setErrorViewVisibility(VISIBLE), and
     * the line keeps its colour until showErrorLine is called.
     */
    public void setErrorText(String text) {
        mErrorTextView.setText(text);
    }

    public int getErrorViewVisibility() {
        return mErrorTextView.getVisibility();
    }

    public void setErrorViewVisibility(int visibility) {
        mErrorTextView.setVisibility(visibility);
    }

    /**
     * Paints the underline now, whatever state it is in.
     */
    public void setLineColor(int color) {
        mLineView.setBackgroundColor(color);
    }

    /**
     * Stores the normal colour without repainting, so a line already in normal state keeps the old
     * colour until the next showNormalLine, for example when once mode clears an error.
     */
    public void setLineColorOnly(int color) {
        mLineNormalColor = color;
    }

    public void setLineActiveColorOnly(int color) {
        mLineActiveColor = color;
    }

    /**
     * Stores the active colour and paints the line with it while the field has focus.
     */
    public void setLineActiveColor(int color) {
        mLineActiveColor = color;
        if (mEditText.hasFocus()) {
            showActiveLine();
        }
    }

    public void setEditTextHint(String hint) {
        mEditText.setHint(hint);
    }

    /**
     * The label above the field.
     */
    public void setHintViewText(String text) {
        mHintView.setText(text);
    }

    public void setHintViewVisibility(int visibility) {
        mHintView.setVisibility(visibility);
    }

    public boolean isOnce() {
        return mOnce;
    }

    public void setOnce(boolean once) {
        // Once mode is off by default, so an error stays until the caller hides it with
        // setErrorViewVisibility.
        mOnce = once;
    }

    public void setLineErrorColorOnly(int color) {
        mLineErrorColor = color;
    }

    public void showNormalLine() {
        mLineView.setBackgroundColor(mLineNormalColor);
    }

    public void showActiveLine() {
        mLineView.setBackgroundColor(mLineActiveColor);
    }

    /**
     * Uses the error colour stored at the time of the call; the error text colour was fixed in the
     * constructor and does not follow setLineErrorColorOnly.
     */
    public void showErrorLine() {
        mLineView.setBackgroundColor(mLineErrorColor);
    }

    public interface OnAfterIconListener {
        boolean onClick(View v);
    }
}
