/*
 * Receives HeyTap messages through the SDK's PushService. It forwards notification and
 * pass-through messages to PushRepeater.dispatchMessage as PushCommands, then lets the base class
 * run its own handling. Command messages go to the base class untouched.
 */
package com.tortatix.push.core.oppo;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.tortatix.push.base.PushRepeater;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

public class OppoPushMessageService extends PushService {
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        // The numeric message ID is turned into a string for msgId; title and content are copied
        // as they are.
        PushCommand command = new PushCommand.Builder()
                .subType(PushCommand.MESSAGE_SUB_TYPE_NOTIFICATION)
                .msgId(String.valueOf(appMessage.getMessageID()))
                .title(appMessage.getTitle())
                .content(appMessage.getContent())
                .build();
        // Dispatch comes before super, so the app's handlers have already received the message
        // even if the base handling throws.
        PushRepeater.dispatchMessage(context, command);
        super.processMessage(context, appMessage);
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        Logger.info("oppo processMessage sptDataMessage=" + sptDataMessage.toString());
        String sptData = sptDataMessage.getContent();
        // Pass-through data gets no title; only the message ID and content are set.
        PushCommand command = new PushCommand.Builder()
                .subType(PushCommand.MESSAGE_SUB_TYPE_PASSTHROUGH_MESSAGE)
                .msgId(String.valueOf(sptDataMessage.getMessageID()))
                .content(sptData)
                .build();
        PushRepeater.dispatchMessage(context, command);
        // The base class receives the application context rather than the context passed in.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
    }
}
