/*
 * Turns push results and messages into in-app broadcasts. Each public entry point stamps a
 * top-level type on the PushCommand, picks a broadcast action from its subType, and hands it to
 * Dispatcher for BaseSupportPushReceiver to decode. The passed command is modified in place.
 */
package com.tortatix.push.base;

import android.content.Context;

import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

import java.io.Serializable;

public class PushRepeater {

    /**
     * 处理指令及注册结果消息
     */
    public static void dispatchResult(Context context, PushCommand data) {
        // Null results are dropped silently. Otherwise the type is forced to TYPE_COMMAND,
        // whatever the caller set.
        if (null == data) return;
        data.setType(PushCommand.TYPE_COMMAND);
        int subType = data.getSubType();
        // Register and unregister share one action, so both reach the receiver's onRegisterResult
        // path.
        if (PushCommand.COMMAND_SUB_TYPE_REGISTER == subType
                || PushCommand.COMMAND_SUB_TYPE_UNREGISTER == subType) {
            transmitRegisterResult(context, data);
        } else {
            transmitCommandResult(context, data);
        }
    }

    /**
     * 处理消息
     */
    public static void dispatchMessage(Context context, PushCommand data) {
        // msgId为必要参数
        if (null == data || null == data.getMsgId()) {
            Logger.error("---PushRepeater---Message invalid PushCommand message");
            return;
        }
        data.setType(PushCommand.TYPE_MESSAGE);
        // A subType that matches none of the three message kinds is dropped without a log entry.
        int subType = data.getSubType();
        if (PushCommand.MESSAGE_SUB_TYPE_NOTIFICATION == subType) {
            transmitNotification(context,data);
        } else if (PushCommand.MESSAGE_SUB_TYPE_PASSTHROUGH_MESSAGE == subType) {
            transmitMessage(context, data);
        } else if (PushCommand.MESSAGE_SUB_TYPE_NOTIFICATION_CLICK == subType) {
            transmitNotificationClick(context, data);
        }
    }


    /**
     * 接收通知
     */
    private static void transmitNotification(Context context, Serializable data) {
        transmit(context, "com.brimemex.push.ACTION_RECEIVE_NOTIFICATION", data);
    }

    /**
     * 接收通知点击
     */
    private static void transmitNotificationClick(Context context, Serializable data) {
        transmit(context, "com.brimemex.push.ACTION_RECEIVE_NOTIFICATION_CLICK", data);

    }

    /**
     * 注册结果
     */
    private static void transmitRegisterResult(Context context, Serializable data) {
        transmit(context, "com.brimemex.push.ACTION_RECEIVE_REGISTER_RESULT", data);
    }

    /**
     * 指令结果回调
     */
    private static void transmitCommandResult(Context context, Serializable data) {
        transmit(context, "com.brimemex.push.ACTION_RECEIVE_COMMAND_RESULT", data);
    }

    /**
     * 自定义消息
     */
    private static void transmitMessage(Context context, Serializable data) {
        transmit(context, "com.brimemex.push.ACTION_RECEIVE_MESSAGE", data);
    }

    /**
     * Callers guarantee data is non-null, which the toString call in the log line needs.
     */
    private static void transmit(Context context, String action, Serializable data) {
        Logger.log("---PushRepeater---" + "PushRepeater transmit()"
                + " \naction == " + action + "\ndata = " + data.toString());
        Dispatcher.sendPushData(context, action, data);
    }

}
