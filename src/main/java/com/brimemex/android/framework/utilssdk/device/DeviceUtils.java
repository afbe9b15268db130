/*
 * Static helpers that read device and process facts: the current process name, a per-install id,
 * the connection type, whether an su binary exists, and the ROM display string. Only
 * getUniqueDeviceUUID keeps state, storing its id in SharedPreferences.
 */
package com.brimemex.android.framework.utilssdk.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Facts about this device and process that the SDKs report.
 */
public final class DeviceUtils {

    /**
     * Checked in order by isRoot, which stops at the first path that exists.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};

    /**
     * Returns the process whose pid matches this one, such as a separate service process. If the
     * list is null or has no match, it falls back to the package name, which is the main process's
     * default name.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * A stable id for this install: made once from ANDROID_ID (a random UUID when there is none)
     * and kept in the app's preferences.
     */
    public static synchronized String getUniqueDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("utilssdk_device", Context.MODE_PRIVATE);
        // An empty stored value counts as unset, so a cleared preference makes a new id on the
        // next call.
        String uuid = sp.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the same
            // id. The random fallback stays stable only because it is stored.
            uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
            // The method is synchronized, so two threads in one process cannot each create and
            // store a different id.
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * "WIFI", "MOBILE", "OTHER" for another connection, or "NONE" when offline.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // A connected network of any other type, such as Ethernet, returns OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "OTHER";
        }
    }

    /**
     * Returns true as soon as one listed su path exists. It only checks for the file and never
     * runs it.
     */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getRom() {
        return Build.DISPLAY;
    }
}
