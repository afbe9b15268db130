/*
 * Works the same as OppoPushMessageService but is built on the SDK's AppPushService. Notification
 * and pass-through messages become PushCommands sent to PushRepeater.dispatchMessage, and the base
 * class then handles them. Command messages only reach the base class. Unlike that service, it
 * does not log pass-through data.
 */
package com.tortatix.push.core.oppo;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.tortatix.push.base.PushRepeater;
import com.tortatix.push.base.message.PushCommand;

public class OppoSupportPushService extends AppPushService {
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        // The message ID is converted to a string; title and content are copied unchanged.
        PushCommand command = new PushCommand.Builder()
                .subType(PushCommand.MESSAGE_SUB_TYPE_NOTIFICATION)
                .msgId(String.valueOf(appMessage.getMessageID()))
                .title(appMessage.getTitle())
                .content(appMessage.getContent())
                .build();
        PushRepeater.dispatchMessage(context, command);
        super.processMessage(context, appMessage);
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        String sptData = sptDataMessage.getContent();
        // No title is set for pass-through data, only ID and content.
        PushCommand command = new PushCommand.Builder()
                .subType(PushCommand.MESSAGE_SUB_TYPE_PASSTHROUGH_MESSAGE)
                .msgId(String.valueOf(sptDataMessage.getMessageID()))
                .content(sptData)
                .build();
        PushRepeater.dispatchMessage(context, command);
        // The base class receives the application context rather than the one passed in.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
    }
}
