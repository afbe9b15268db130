/*
 * Receives the in-app broadcasts sent by Dispatcher, pulls the PushCommand out of each intent and
 * routes it by action to an empty hook that subclasses override. onReceive itself stays final.
 * Register results are unpacked, so subclasses implement only the three-argument onRegisterResult
 * and receive the command's content as the registration id.
 */
package com.tortatix.push.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

public abstract class BaseSupportPushReceiver<T> extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Actions not listed below are ignored. Data is null when the extra is missing; this is
        // only logged before the hook is called.
        String action = intent.getAction();
        PushCommand data = Dispatcher.getPushCommand(intent);
        Logger.log("BaseSupportPushReceiver onReceive() action = " + action + " data = " + (null == data ? "PushCommand is null" : data.toString()));
        if ("com.brimemex.push.ACTION_RECEIVE_NOTIFICATION".equals(action)) {
            onReceiveNotification(context, data);
        } else if ("com.brimemex.push.ACTION_RECEIVE_NOTIFICATION_CLICK".equals(action)) {
            onReceiveNotificationClick(context, data);
        } else if ("com.brimemex.push.ACTION_RECEIVE_COMMAND_RESULT".equals(action)) {
            onReceiveCommandResult(context, data);
        } else if ("com.brimemex.push.ACTION_RECEIVE_MESSAGE".equals(action)) {
            onReceiveMessage(context, data);
        } else if ("com.brimemex.push.ACTION_RECEIVE_REGISTER_RESULT".equals(action)) {
            onRegisterResult(context, data);
        }
    }

    public void onReceiveNotificationClick(Context context, PushCommand data) {

    }

    public void onReceiveNotification(Context context, PushCommand data) {

    }

    public void onReceiveMessage(Context context, PushCommand data) {

    }

    public void onReceiveCommandResult(Context context, PushCommand data) {

    }

    public final void onRegisterResult(Context context, PushCommand data) {
        // The command's content field carries the registration id for this result.
        String registerId = data.getContent();
        onRegisterResult(context, data.getResultCode(), registerId);
    }

    public abstract void onRegisterResult(Context context, int resultCode, String registerId);
}
