/*
 * Starts the mail and note background services by their fully qualified class names and passes the
 * operation and its data as Intent extras. Each call builds an explicit Intent and hands it to
 * Context.startService, which returns without waiting for the work.
 */
package com.tortatix.lib.base.manager;

import android.content.Context;
import android.content.Intent;

import com.tortatix.lib.base.enums.EnMessageDbAction;
import com.tortatix.lib.base.model.mail.note.NoteDetailVosBean;
import com.tortatix.lib.localstore.entity.NoteEntity;

import java.util.ArrayList;

/**
 * @Description: 通过启动服务的方式执行邮件和笔记操作
 */

public class ServiceManager {

    /**
     * setClassName resolves these names inside the caller's own package, so they must match
     * services declared in that app.
     */
    private static final String SERVICE_MAIL_NAME = "com.tortatix.module.mail.service.MailIntentService";
    private static final String SERVICE_NOTE_NAME = "com.tortatix.module.mail.service.NoteIntentService";

    /**
     * 启动邮件操作的服务
     * @param context
     * @param action
     * @param msgIds
     */
    public static void startMailService(Context context, EnMessageDbAction action, ArrayList<String> msgIds) {
        Intent intent = new Intent();
        intent.setClassName(context, SERVICE_MAIL_NAME);
        // The enum is sent as its action value, and the message ids go under "messages".
        intent.putExtra("action", action.getAction());
        intent.putExtra("messages", msgIds);
        context.startService(intent);
    }

    /**
     * 启动笔记操作的服务
     * @param context
     * @param action
     * @param item  笔记数据
     * @param previousItem  笔记的原始数据
     */
    public static void startNoteService(Context context, int action, NoteDetailVosBean item, NoteEntity previousItem) {
        Intent intent = new Intent();
        intent.setClassName(context, SERVICE_NOTE_NAME);
        // Here the action is passed as a plain int, unlike the mail path; the edited note goes
        // under "bean" and the earlier stored note under "entity".
        intent.putExtra("action", action);
        intent.putExtra("bean", item);
        intent.putExtra("entity", previousItem);
        context.startService(intent);
    }

}
