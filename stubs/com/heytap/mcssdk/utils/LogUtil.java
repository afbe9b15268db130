// Stand-in for the OPPO (HeyTap) push SDK (not served by any registry here): its log helper.
package com.heytap.mcssdk.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
