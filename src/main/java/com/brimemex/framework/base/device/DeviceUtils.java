/*
 * Stores the MSA SDK's device ids and init code in one private SharedPreferences file, and reads
 * them back with "" for any id never stored. It also checks whether the device runs a processor
 * family the SDK supports. The setters use apply(), so later reads in this process see the new
 * value at once while the disk write happens in the background.
 */
package com.brimemex.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the device ids the MSA SDK gave (OAID, VAID, AAID) and its last init code, and gives the
 * install's UUID where there are none.
 */
public final class DeviceUtils {
    private static final String PREFS = "miit_device_ids";
    /**
     * The processor families the MSA SDK ships its native library for.
     */
    private static final List<String> MIIT_ABIS = Arrays.asList("armeabi-v7a", "arm64-v8a", "x86", "x86_64");

    /**
     * Every accessor goes through this one named file; the platform returns the same instance for
     * the same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setCoreMiitErrorCode(Context context, String code) {
        prefs(context).edit().putString("errorCode", code).apply();
    }

    public static void setMiitOAID(Context context, String oaid) {
        prefs(context).edit().putString("oaid", oaid).apply();
    }

    public static void setMiitVAID(Context context, String vaid) {
        prefs(context).edit().putString("vaid", vaid).apply();
    }

    public static void setMiitAAID(Context context, String aaid) {
        prefs(context).edit().putString("aaid", aaid).apply();
    }

    public static String getMiitOAID(Context context) {
        // Returns "" when no OAID has been stored, so callers test for empty rather than null.
        return prefs(context).getString("oaid", "");
    }

    public static String getMiitVAID(Context context) {
        return prefs(context).getString("vaid", "");
    }

    public static String getMiitAAID(Context context) {
        return prefs(context).getString("aaid", "");
    }

    public static String getDeviceUUID_v2(Context context) {
        // Fully qualified because this class has the same simple name as the framework DeviceUtils
        // it calls.
        return com.brimemex.android.framework.utilssdk.device.DeviceUtils.getUniqueDeviceUUID(context);
    }

    public static boolean ifSupportDeviceCPU() {
        // SUPPORTED_ABIS lists the device's ABIs in order of preference, and one match anywhere is
        // enough: a device reporting arm64-v8a then armeabi-v7a returns on the first entry.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (MIIT_ABIS.contains(abi)) {
                return true;
            }
        }
        // Reached only when no listed ABI is among the four, as on a device listing only mips.
        return false;
    }
}
