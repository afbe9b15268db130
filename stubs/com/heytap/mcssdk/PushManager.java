// Stand-in for the OPPO (HeyTap) push SDK (not served by any registry here). Push is supported
// where the vendor's push service app is installed; registration gives this install a register id
// of its own (kept in the app's preferences) and results go to the PushCallback.
package com.heytap.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final String[] SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};
    private static final PushManager INSTANCE = new PushManager();

    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        for (String name : SERVICE_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.callback = callback;
        SharedPreferences prefs = context.getSharedPreferences("heytap_stand_in", Context.MODE_PRIVATE);
        String regId = prefs.getString(appKey, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(appKey, regId).apply();
        }
        callback.onRegister(0, regId);
    }

    public void requestNotificationPermission() {
    }

    public void setAliases(List<String> aliases) {
        if (callback == null) {
            return;
        }
        List<SubscribeResult> results = new ArrayList<>();
        for (String alias : aliases) {
            results.add(new SubscribeResult(alias));
        }
        callback.onSetAliases(0, results);
    }
}
