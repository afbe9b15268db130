/*
 * Sends push data as a broadcast limited to the app's own package and to receivers holding that
 * package's PW_PUSH_PROCESS_MSG permission, and reads the PushCommand back from a received intent.
 */
package com.tortatix.push.base;

import android.content.Context;
import android.content.Intent;

import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

import java.io.Serializable;

class Dispatcher {

    static void sendPushData(Context context, String action, Serializable data) {
        if (null == context) {
            Logger.error("Dispatcher sendPushData() failed !!! context == null");
            return;
        }
        String pwrdPermission = context.getPackageName() + ".permission.PW_PUSH_PROCESS_MSG";
        Intent intent = new Intent(action);
        intent.putExtra("tortatix_push_data", data);
        intent.setPackage(context.getPackageName());
        // setFlags replaces any earlier flags; this one lets the broadcast reach receivers even
        // while the app is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent, pwrdPermission);
        Logger.log("Dispatcher sendPushData() intent == " + intent.toString());
    }

    static PushCommand getPushCommand(Intent intent) {
        return (PushCommand) intent.getSerializableExtra("tortatix_push_data");
    }

}
