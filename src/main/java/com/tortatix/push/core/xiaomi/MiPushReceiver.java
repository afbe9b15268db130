/*
 * Receives MiPush SDK callbacks and turns command results, notification arrivals and clicks,
 * pass-through messages and registration results into PushCommands for PushRepeater. Alias, topic,
 * regId and content are kept in fields. A value from one callback therefore stays and is reused by
 * later callbacks on the same receiver instance until it is overwritten. A notification click also
 * reports the click to the SDK and brings the app's launch activity forward.
 */
package com.tortatix.push.core.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tortatix.push.base.PushRepeater;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class MiPushReceiver extends PushMessageReceiver {
    /**
     * Last topic seen by this instance. It is set by successful topic commands and by messages
     * carrying a topic, and it is sent with later messages too.
     */
    private String topic;
    /**
     * Last alias seen by this instance. It is set by successful alias commands and by messages
     * that carry an alias but no topic.
     */
    private String alias;
    private String regId;
    private String content;

    /**
     * Starts a builder from a message's extra map: a "msgId" entry, when present, becomes the
     * message ID, and the whole map is attached as extras.
     */
    private PushCommand.Builder buildCommand(Map<String, String> extra) {
        PushCommand.Builder builder = new PushCommand.Builder();
        String msgId;
        if (extra.containsKey("msgId")) {
            msgId = extra.get("msgId");
            builder.msgId(msgId);
        }
        builder.extraMap(extra);
        return builder;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.info("---MiPushReceiver---MiPush CommandResult:\t" + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list yields null, so cmdArg1 is null for a command that came
        // with no arguments.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Command names are matched exactly, except "Registration", which ignores case. Any other
        // command dispatches nothing.
        if ("set-alias".equals(command)) {
            // Only result code 0 dispatches for the alias and topic commands; failures are only
            // logged. The commands that are sent carry no explicit result code.
            if (message.getResultCode() == 0L) {
                // The first argument is the confirmed alias. Storing it means later messages also
                // carry it.
                alias = cmdArg1;
                PushCommand dataCommand = new PushCommand.Builder()
                        .subType(PushCommand.COMMAND_SUB_TYPE_BIND_ALIAS)
                        .content(alias)
                        .build();
                PushRepeater.dispatchResult(context, dataCommand);
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
                PushCommand dataCommand = new PushCommand.Builder()
                        .subType(PushCommand.COMMAND_SUB_TYPE_UNBIND_ALIAS)
                        .content(alias)
                        .build();
                PushRepeater.dispatchResult(context, dataCommand);
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
                PushCommand dataCommand = new PushCommand.Builder()
                        .subType(PushCommand.COMMAND_SUB_TYPE_ADD_TAG)
                        .content(topic)
                        .build();
                PushRepeater.dispatchResult(context, dataCommand);
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
                PushCommand dataCommand = new PushCommand.Builder()
                        .subType(PushCommand.COMMAND_SUB_TYPE_DEL_TAG)
                        .content(topic)
                        .build();
                PushRepeater.dispatchResult(context, dataCommand);
            }
        } else if ("Registration".equalsIgnoreCase(command)) {
            // Only failure is dispatched here, with the SDK's reason text as content; register
            // results with the regId come from onReceiveRegisterResult.
            boolean success = message.getResultCode() == 0L;
            if (!success) {
                PushCommand dataCommand = new PushCommand.Builder()
                        .resultCode(PushCommand.RESULT_ERROR)
                        .subType(PushCommand.COMMAND_SUB_TYPE_REGISTER)
                        .content(message.getReason())
                        .build();
                PushRepeater.dispatchResult(context, dataCommand);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.info("---MiPushReceiver---MiPush MessageArrived:\t" + message.toString());
        content = message.getContent();
        String title = message.getTitle();
        // Only the first non-empty value of topic, alias and user account is taken. For example,
        // if alias was "a1" and a message carries topic "t2" and alias "a2", only topic changes,
        // and the command carries t2 with alias a1.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            String account = message.getUserAccount();
        }
        // Alias and topic come from the fields, not the message, so values left by earlier
        // callbacks are sent when this message lacks them.
        PushCommand dataCommand = new PushCommand.Builder()
                .subType(PushCommand.MESSAGE_SUB_TYPE_NOTIFICATION)
                .msgId(message.getMessageId())
                .title(title)
                .content(content)
                .alias(alias)
                .topic(topic)
                .extraMap(message.getExtra())
                .build();
        PushRepeater.dispatchMessage(context, dataCommand);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.info("---MiPushReceiver---MiPush MessageClicked:\t" + message.toString());
        // The click is reported to the SDK and the app is launched before the command is built and
        // dispatched.
        MiPushClient.reportMessageClicked(context, message);
        launchApp(context);
        content = message.getContent();
        String title = message.getTitle();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            String account = message.getUserAccount();
        }
        // Unlike arrival and pass-through, the message ID comes from the "msgId" extra, so a click
        // without that extra gets no message ID.
        PushCommand dataCommand = buildCommand(message.getExtra())
                .subType(PushCommand.MESSAGE_SUB_TYPE_NOTIFICATION_CLICK)
                .title(title)
                .content(content)
                .alias(alias)
                .topic(topic)
                .build();
        PushRepeater.dispatchMessage(context, dataCommand);
    }

    /**
     * 处理小米PASS-HROUGH平台消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.info("---MiPushReceiver---MiPush PassThroughMessage\t" + message.toString());
        content = message.getContent();
        String title = message.getTitle();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            String account = message.getUserAccount();
        }
        // Built the same way as an arrived notification, but with the pass-through sub type.
        PushCommand dataCommand = new PushCommand.Builder()
                .subType(PushCommand.MESSAGE_SUB_TYPE_PASSTHROUGH_MESSAGE)
                .msgId(message.getMessageId())
                .title(title)
                .content(content)
                .alias(alias)
                .topic(topic)
                .extraMap(message.getExtra())
                .build();
        PushRepeater.dispatchMessage(context, dataCommand);
    }

    //获取regId
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.info("---MiPushReceiver---MiPush RegisterResult:\t" + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String arg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only the "register" command is handled. Its first argument is stored as regId and sent
        // as content. For example, code 0 with argument "r1" dispatches RESULT_OK and "r1"; any
        // nonzero code gives RESULT_ERROR.
        if ("register".equals(command)) {
            boolean success = (message.getResultCode() == 0L);
            regId = arg;
            PushCommand dataCommand = new PushCommand.Builder()
                    .resultCode(success ? PushCommand.RESULT_OK : PushCommand.RESULT_ERROR)
                    .subType(PushCommand.COMMAND_SUB_TYPE_REGISTER)
                    .content(regId)
                    .build();
            PushRepeater.dispatchResult(context, dataCommand);
        }
    }

    private void launchApp(Context context) {
        // Without a context there is no package manager to ask, so nothing is launched.
        if (context == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        // Null when the package has no launch activity, in which case nothing is started.
        Intent appIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (appIntent != null) {
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP with
            // SINGLE_TOP brings an existing instance forward instead of stacking a new one.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(appIntent);
        }
    }
}
