/*
 * Input filter that remembers, across calls, whether a digit and then a dot have been typed, and
 * inserts a space after the first such dot. The state lives in fields, so each edit field needs
 * its own instance.
 */
package com.tortatix.lib.base.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class EditTextInputFilter implements InputFilter {

    Character first = null;
    Character second = null;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Empty input, as sent for deletions, passes through unchanged.
        if (TextUtils.isEmpty(source)) return source;
        // A newline clears both remembered characters so the pattern can match again.
        if (source.charAt(0) == '\n') {
            first = null;
            second = null;
        }
        if (Character.isDigit(source.charAt(0)) && first == null) {
            first = source.charAt(0);
        }
        // Only the first character is checked. For example, typing "." after "5" returns ". ".
        if (source.charAt(0) == '.' && first != null && second == null) {
            second = source.charAt(0);
            source = source.charAt(0) + " " + source.subSequence(1, source.length());
        }
        return source;
    }
}
