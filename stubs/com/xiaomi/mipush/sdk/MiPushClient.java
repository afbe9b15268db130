// Stand-in for the Xiaomi MiPush SDK (not served by any registry here). There is no vendor push
// service on this machine: registration gives this install a regId of its own (kept in the app's
// preferences), and every result reaches the app's PushMessageReceiver as the SDK would deliver it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * appKey is never read, and the regId is made on the device, unlike the MiPush SDK, which gets
     * the regId from its push server.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = prefs(context).getString("regId_" + appId, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs(context).edit().putString("regId_" + appId, regId).putString("regId", regId).apply();
        Logger.log("register " + appId + " -> " + regId);
        deliver(context, PushMessageReceiver.TYPE_REGISTER,
                new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null));
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void enablePush(Context context) {
        prefs(context).edit().putBoolean("enabled", true).apply();
    }

    /**
     * category is ignored, and the alias is only stored locally and echoed back, where the SDK
     * sends it to its push server.
     */
    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
        deliver(context, PushMessageReceiver.TYPE_COMMAND,
                new MiPushCommandMessage("set-alias", Collections.singletonList(alias), 0L, null));
    }

    public static void subscribe(Context context, String topic, String category) {
        prefs(context).edit().putString("topic", topic).apply();
        deliver(context, PushMessageReceiver.TYPE_COMMAND,
                new MiPushCommandMessage("subscribe-topic", Collections.singletonList(topic), 0L, null));
    }

    public static void reportMessageClicked(Context context, MiPushMessage message) {
        Logger.log("clicked " + message.getMessageId());
    }

    private static void deliver(Context context, String type, Serializable payload) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
