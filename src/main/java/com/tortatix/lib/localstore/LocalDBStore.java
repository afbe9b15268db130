/*
 * Static access point for the message, folder, contact and message-text tables, plus an
 * application Context kept for other code to read. Each data method fetches
 * MessageDB.getInstance() on every call and forwards to the matching DAO, so the class holds no
 * table state of its own. The only state is the Context and the flag that guards it, both set by
 * init.
 */
package com.tortatix.lib.localstore;

import android.app.Application;
import android.content.Context;

import com.tortatix.lib.localstore.db.MessageDB;
import com.tortatix.lib.localstore.entity.ContactEntity;
import com.tortatix.lib.localstore.entity.FolderEntity;
import com.tortatix.lib.localstore.entity.MessageItemEntity;
import com.tortatix.lib.localstore.entity.MessageTextEntity;

import java.util.List;

public class LocalDBStore {

    /**
     * Volatile so a thread calling init or getContext sees the flag that another thread set.
     */
    private static volatile boolean hasInit = false;


    private static Context mContext;

    /**
     * Only the first call stores its Application, and later calls are ignored. If that first call
     * passes null, hasInit still becomes true, so the context stays null from then on.
     */
    public static void init(Application application) {
        if (!hasInit) {
            mContext = application;
            hasInit = true;
        }
    }

    /**
     * Returns null until init has run.
     */
    public static Context getContext(){
        return  mContext;
    }

    public static void insertMessages(List<MessageItemEntity> messageList) {
        MessageDB.getInstance().getMessageDao().insertItems(messageList);
    }

    public static void deleteMessage(MessageItemEntity message) {
        MessageDB.getInstance().getMessageDao().deleteItem(message);
    }

    public static void deleteMessageAll() {
        MessageDB.getInstance().getMessageDao().deleteAll();
    }

    public static void updateMessage(MessageItemEntity message) {
        MessageDB.getInstance().getMessageDao().updateItem(message);
    }

    public static List<MessageItemEntity> getMessages() {
        return MessageDB.getInstance().getMessageDao().getMessages();
    }

    public static MessageItemEntity getMessageById(String messageId) {
        return MessageDB.getInstance().getMessageDao().getMessageById(messageId);
    }

    /**
     * Replaces the stored folder list as a whole. deleteAll runs first so folders missing from the
     * new list do not survive. An empty list therefore leaves no folders. The two DAO calls run
     * one after the other, so a read between them can find the table empty.
     */
    public static void updateFolders(List<FolderEntity> folderList) {
        MessageDB.getInstance().getFolderDao().deleteAll();
        MessageDB.getInstance().getFolderDao().insertFolders(folderList);
    }

    public static List<FolderEntity> getFolders() {
        return MessageDB.getInstance().getFolderDao().getFolderList();
    }

    public static List<FolderEntity> getRealFolders(){
        return MessageDB.getInstance().getFolderDao().getRealFolderList();
    }

    public static void insertContacts(List<ContactEntity> contactList) {
        MessageDB.getInstance().getContactDao().insertContacts(contactList);
    }

    public static List<ContactEntity> getContacts() {
        return MessageDB.getInstance().getContactDao().getContactList();
    }

    public static void deleteAllContacts() {
        MessageDB.getInstance().getContactDao().deleteAll();
    }

    public static MessageTextEntity getMessageContentById(String messageId) {
        return MessageDB.getInstance().getMessageContentDao().getMessageContentById(messageId);
    }


    public static void insertMessageContent(MessageTextEntity contentEntity) {
        MessageDB.getInstance().getMessageContentDao().insertMessageContent(contentEntity);
    }
}
