/*
 * Reports message arrival to the server after a random delay. onMessageArrived drops null
 * messages, and sendReceiptDelayed schedules the send on the main thread. sendReceiptToServer then
 * posts the message ID and logs success or failure.
 */
package com.tortatix.push.receipt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tortatix.push.bean.PushMessage;
import com.tortatix.push.PushManager.ExitCallback;
import com.tortatix.push.manager.CertificateManager;
import com.tortatix.push.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Description: 消息到达后，随机延时一段时间再向服务端发送到达回执
 */

public class ReceiptSender {
    /**
     * Bound to the main looper, so the delayed send runs on the UI thread whichever thread
     * delivered the message.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void onMessageArrived(Context context, final PushMessage message) {
        if (message != null) {
            sendReceiptDelayed(context, message);
        }
    }

    private static void sendReceiptDelayed(final Context context, final PushMessage message) {
        // nextInt gives 0 to 14999, and modulo 14991 folds 14991 to 14999 back onto 0 to 8; adding
        // 10 yields a delay of 10 to 15000 ms, so 14995 becomes 4 and then 14.
        int delayTime = new Random().nextInt(15000) % (15000 - 9) + 10;
        Logger.debug("sendReceiptDelayed  time:" + delayTime);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReceiptSender.sendReceiptToServer(context, message);
            }
        }, delayTime);
    }

    private static void sendReceiptToServer(final Context context, final PushMessage message) {
        Map<String, String> params = new HashMap();
        params.put("msgId", message.getMsgId());
        // Only the message ID is sent, and both callbacks just log, so there is no retry.
        CertificateManager.getInstance().sendArrivedReceipt(context, params, new ExitCallback() {
            @Override
            public void onExit() {
                Logger.debug("[" + context.getPackageName() + "][MessageArrivedHandler sendReceiptToServer Success] " + "PushMessage:" + message.toString());
            }

            @Override
            public void onExitFail(int errorCode) {
                Logger.error("[" + context.getPackageName() + "][MessageArrivedHandler sendReceiptToServer Fail] " + "PushMessage:" + message.toString());
            }
        });
    }
}
