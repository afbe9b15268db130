// Stand-in for the vivo push SDK (not served by any registry here): the app's receiver base. The
// SDK broadcasts ACTION with a register id (EXTRA_REG_ID) or a clicked notification
// (EXTRA_MESSAGE); onReceive hands it to the matching callback.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_REG_ID = "vivo_reg_id";
    public static final String EXTRA_MESSAGE = "vivo_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (intent.hasExtra(EXTRA_MESSAGE)) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);
}
