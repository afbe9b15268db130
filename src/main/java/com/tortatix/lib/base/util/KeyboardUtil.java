/*
 * Applies the app's base_cursor_drawable as the text cursor of an EditText. On Android 10 (API 29)
 * and later it uses the public setter, and on older versions it reflectively writes TextView's
 * private cursor resource field. A null EditText is ignored, and reflection failures are dropped
 * silently.
 */
package com.tortatix.lib.base.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tortatix.lib.base.R;

import java.lang.reflect.Field;

public class KeyboardUtil {

    /**
     * 修改光标样式，低版本通过反射设置
     *
     * @param editText
     */
    public static void setCursorColor(EditText editText) {
        if (editText == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(ContextCompat.getDrawable(editText.getContext(), R.drawable.base_cursor_drawable));
            return;
        }

        // Step:1 创建Drawable
        GradientDrawable drawable = (GradientDrawable) editText.getResources().getDrawable(R.drawable.base_cursor_drawable);
        drawable.setColor(Color.parseColor("#5124e8"));//光标颜色
        drawable.setSize(15, 40);

        try {
            // Step:2 反射设置字段mCursorDrawableRes为光标资源
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            // The resource id is written, not a Drawable instance; if the field is missing or
            // inaccessible, the catch leaves the cursor with its default look.
            field.set(editText, R.drawable.base_cursor_drawable);
        } catch (Exception ignored) {
        }
    }

}
