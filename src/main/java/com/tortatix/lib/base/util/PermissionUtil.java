package com.tortatix.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtil {

    public static final int REQ_CODE_PERMISSIONS = 1001;

    /**
     * Callers hand the permissions over both as an array and spread out, hence the two forms.
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        return hasPermissions((Context) activity, permissions);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void reqPermissions(Activity activity, String... permissions) {
        reqPermission(activity, permissions, REQ_CODE_PERMISSIONS);
    }

    public static void reqPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True when every permission of a request result was granted (and there was at least one).
     */
    public static boolean isAllGranted(Map<String, ? extends Boolean> result) {
        if (result == null || result.isEmpty()) {
            return false;
        }
        for (Boolean granted : result.values()) {
            if (!Boolean.TRUE.equals(granted)) {
                return false;
            }
        }
        return true;
    }
}
