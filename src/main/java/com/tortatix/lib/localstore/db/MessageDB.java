package com.tortatix.lib.localstore.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.tortatix.lib.localstore.LocalDBStore;
import com.tortatix.lib.localstore.dao.ContactDao;
import com.tortatix.lib.localstore.dao.FolderDao;
import com.tortatix.lib.localstore.dao.MessageContentDao;
import com.tortatix.lib.localstore.dao.MessageDao;
import com.tortatix.lib.localstore.dao.MessageFailDao;
import com.tortatix.lib.localstore.dao.NoteDao;

/**
 * The app's Room database: cached messages, message texts, folders and contacts, the outbox of
 * failed mails and the notes. It is opened on first use with the context LocalDBStore.init was
 * given; the stores call it from the main thread too.
 */
public abstract class MessageDB extends RoomDatabase {

    public static final String DB_NAME = "message_db";

    private static volatile MessageDB instance;

    public static MessageDB getInstance() {
        if (instance == null) {
            synchronized (MessageDB.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(LocalDBStore.getContext(), MessageDB.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract MessageDao getMessageDao();

    public abstract MessageContentDao getMessageContentDao();

    public abstract FolderDao getFolderDao();

    public abstract ContactDao getContactDao();

    public abstract MessageFailDao getMessageFailDao();

    public abstract NoteDao getNoteDao();
}
