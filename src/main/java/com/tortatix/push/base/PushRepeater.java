package com.tortatix.push.base;

import android.content.Context;

import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

import java.io.Serializable;

/**
 * Tags PushCommands with a type and rebroadcasts them under the actions that
 * BaseSupportPushReceiver dispatches on.
 */
public class PushRepeater {

    /**
     * 处理指令及注册结果消息
     */
    public static void dispatchResult(Context context, PushCommand data) {
        if (null == data) return;
        data.setType(3001);
        int subType = data.getSubType();
        if (2021 == subType
                || 2022 == subType) {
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
        data.setType(3000);
        int subType = data.getSubType();
        if (2027 == subType) {
            transmitNotification(context,data);
        } else if (2028 == subType) {
            transmitMessage(context, data);
        } else if (2029 == subType) {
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
     * data must be non-null, because toString is called on it for the log.
     */
    private static void transmit(Context context, String action, Serializable data) {
        Logger.log("---PushRepeater---" + "PushRepeater transmit()"
                + " \naction == " + action + "\ndata = " + data.toString());
        Dispatcher.sendPushData(context, action, data);
    }

}
