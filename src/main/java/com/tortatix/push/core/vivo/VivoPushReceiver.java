/*
 * Extends the vivo SDK's client message receiver with two empty handlers, so notification clicks
 * and registration IDs delivered here cause no dispatch.
 */
package com.tortatix.push.core.vivo;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
    }
}
