// Stand-in for the vivo push SDK (not served by any registry here). Push is supported where the
// vendor's push service app is installed; turning push on gives this install a register id of its
// own (kept in the app's preferences) and reports it to the app's receiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    private static final String SERVICE_PACKAGE = "com.vivo.pushservice";
    private final Context context;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vivo_stand_in", Context.MODE_PRIVATE);
    }

    public boolean isSupport() {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void initialize() throws VivoPushException {
        if (!isSupport()) {
            throw new VivoPushException("vivo push service not installed");
        }
    }

    public void turnOnPush(IPushActionListener listener) {
        String regId = prefs().getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("regId", regId).apply();
            Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
            context.sendBroadcast(intent);
        }
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return prefs().getString("regId", null);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        prefs().edit().putString("alias", alias).apply();
        listener.onStateChanged(0);
    }
}
