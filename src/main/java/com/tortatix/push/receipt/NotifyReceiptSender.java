/*
 * Sends the server a click receipt for a notified message, keyed only by its message ID, and logs
 * the outcome.
 */
package com.tortatix.push.receipt;

import android.content.Context;

import com.tortatix.push.bean.PushMessage;
import com.tortatix.push.PushManager.PayCallback;
import com.tortatix.push.manager.CertificateManager;
import com.tortatix.push.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 向服务端发送消息的点击回执
 */

public class NotifyReceiptSender {
    public static void onMessageNotified(Context context, PushMessage message) {
        Logger.error("notify message ID:" + message.getMsgId());
        sendClickReceipt(context, message.getMsgId());
    }

    private static void sendClickReceipt(Context context, final String msgId) {
        // The request carries msgId as its only parameter, and the callback only logs, so a failed
        // receipt is neither retried nor reported to the caller.
        Map<String, String> params = new HashMap();
        params.put("msgId", msgId);
        CertificateManager.getInstance().sendClickReceipt(context, params, new PayCallback() {
            @Override
            public void onDone() {
                Logger.info("send message: [" + msgId + "] click receipt success.");
            }

            @Override
            public void onCodeFail(int errorCode) {
                Logger.error("send message: [" + msgId + "] click receipt failed.");
            }
        });
    }
}
