/*
 * Reads facts about the device and the installed package, and drives the keyboard and the dialer.
 * Each call works only on the Context or View it is given. The two version getters share one
 * private PackageInfo lookup, which turns a missing package into fallback values. getDeviceId
 * prefers the system setting and otherwise uses a random id stored through WMKV.
 */
package com.tortatix.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tortatix.lib.base.cache.WMKV;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts (display size, app version, device id) and keyboard/dialer helpers.
 */
public class DeviceUtil {

    /**
     * Key under which getDeviceId stores its generated id; changing it gives devices without
     * ANDROID_ID a new id.
     */
    private static final String KEY_DEVICE_ID = "key_device_id";

    public static int dip2px(Context context, float dpValue) {
        // Uses DensityUtil's rounding: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, truncated to
        // 28.
        return DensityUtil.dip2px(context, dpValue);
    }

    public static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A lookup that found no package, or a null versionName, both give an empty string, so
        // callers never get null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic PackageInfo; NameNotFoundException becomes null,
            // which the version getters turn into "" or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The system's ANDROID_ID, or where there is none an id made once and kept in WMKV.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // Reached only when ANDROID_ID is null or empty; an id that WMKV returns from an earlier
        // call is reused.
        id = WMKV.getString(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            // A random UUID with its hyphens removed, so 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            WMKV.setString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String msToString(long ms, String pattern) {
        // Builds a new formatter on each call, in the default locale; an invalid pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    public static void openSoftKeyboard2(View view) {
        openSoftKeyboard2(view.getContext(), view);
    }

    /**
     * Focuses the view and shows the keyboard for it.
     */
    public static void openSoftKeyboard2(Context context, View view) {
        // Making the view focusable, also in touch mode, lets requestFocus succeed from code, so
        // the keyboard has a focused view to show for.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoft(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void gotoTel(String phone, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }
}
