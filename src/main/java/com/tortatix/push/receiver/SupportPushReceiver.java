package com.tortatix.push.receiver;

import android.content.Context;

import com.tortatix.push.PushManager;
import com.tortatix.push.base.BaseSupportPushReceiver;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.bean.PushMessage;
import com.tortatix.push.receipt.NotifyReceiptSender;
import com.tortatix.push.receipt.ReceiptSender;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own receiver of what the vendor clients dispatch (declared in the host's manifest):
 * the register result goes to the opening flow, an arrived notification gets its receipt, and a
 * clicked one its click receipt and the host's click listener with the message extras.
 */
public class SupportPushReceiver extends BaseSupportPushReceiver<PushCommand> {

    public interface RegisterListener {
        void onRegisterResult(Context context, int code, String token);
    }

    private static RegisterListener registerListener;

    public static void setRegisterListener(RegisterListener listener) {
        registerListener = listener;
    }

    @Override
    public void onRegisterResult(Context context, int resultCode, String registerId) {
        if (registerListener != null) {
            registerListener.onRegisterResult(context, resultCode, registerId);
        }
    }

    @Override
    public void onReceiveNotification(Context context, PushCommand data) {
        ReceiptSender.onMessageArrived(context, toMessage(data));
    }

    @Override
    public void onReceiveNotificationClick(Context context, PushCommand data) {
        NotifyReceiptSender.onMessageNotified(context, toMessage(data));
        if (PushManager.getInstance().getClickListener() != null) {
            Map<String, Object> extra = new HashMap<>();
            if (data.getExtraMap() != null) {
                extra.putAll(data.getExtraMap());
            }
            PushManager.getInstance().getClickListener().dealWithCustomAction(context, extra);
        }
    }

    private static PushMessage toMessage(PushCommand data) {
        PushMessage message = new PushMessage();
        message.setMsgId(data.getMsgId());
        message.setTitle(data.getTitle());
        message.setContent(data.getContent());
        if (data.getExtraMap() != null) {
            message.setExtra(new HashMap<String, Object>(data.getExtraMap()));
        }
        return message;
    }
}
