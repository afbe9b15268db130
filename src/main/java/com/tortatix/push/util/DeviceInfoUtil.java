package com.tortatix.push.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tortatix.push.Constants;
import com.tortatix.push.OpenPushAssist;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Facts about this device that the SDK reports to the push server.
 */
public class DeviceInfoUtil {

    /**
     * A stable id for this install: made once from ANDROID_ID (a random UUID when there is none)
     * and kept in the SDK's preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREFERENCE_DATA, Context.MODE_PRIVATE);
        String deviceId = sp.getString(Constants.PREFERENCE_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            sp.edit().putString(Constants.PREFERENCE_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public static void fetchDeviceId(Activity activity, OpenPushAssist.DeviceIdCallback callback) {
        callback.onDeviceId(getDeviceId(activity));
    }

    /**
     * The device's user-given name as debug tag ({@link Constants#DEBUG_DEVICE_NAME} switches
     * logging on); empty when the device has no name.
     */
    public static List<String> getDebugTags(Context context) {
        List<String> tags = new ArrayList<>();
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (!TextUtils.isEmpty(name)) {
            tags.add(name.trim());
        }
        return tags;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
