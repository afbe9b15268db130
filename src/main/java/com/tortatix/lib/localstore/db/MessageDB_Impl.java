/*
 * Builds and opens MessageDB at schema version 1 and hands out its DAOs. createOpenHelper wraps a
 * delegate in RoomOpenHelper, which runs createAllTables on a fresh file and onOpen on every open.
 * onOpen stores the open database and starts the invalidation tracker over TABLES before any added
 * callback runs. clearAllTables empties the same table list inside one transaction. Each DAO
 * getter builds its DAO once and then returns that same object for the life of this database.
 */
package com.tortatix.lib.localstore.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tortatix.lib.localstore.dao.ContactDao;
import com.tortatix.lib.localstore.dao.ContactDao_Impl;
import com.tortatix.lib.localstore.dao.FolderDao;
import com.tortatix.lib.localstore.dao.FolderDao_Impl;
import com.tortatix.lib.localstore.dao.MessageContentDao;
import com.tortatix.lib.localstore.dao.MessageContentDao_Impl;
import com.tortatix.lib.localstore.dao.MessageDao;
import com.tortatix.lib.localstore.dao.MessageDao_Impl;
import com.tortatix.lib.localstore.dao.MessageFailDao;
import com.tortatix.lib.localstore.dao.MessageFailDao_Impl;
import com.tortatix.lib.localstore.dao.NoteDao;
import com.tortatix.lib.localstore.dao.NoteDao_Impl;

/**
 * MessageDB in the form Room generates (Room.databaseBuilder finds it by this name): the schema
 * of version 1 and the DAOs, each made once.
 */
@SuppressWarnings("unchecked")
public final class MessageDB_Impl extends MessageDB {
  /**
   * The six table names shared by the invalidation tracker, dropAllTables and clearAllTables; a
   * table added to the schema but not here is neither watched for changes nor cleared.
   */
  private static final String[] TABLES = {"messageItem", "messageText", "folders", "contacts", "messageFailItem", "notes"};

  /**
   * Each DAO field is volatile so the unlocked null check in its getter sees a fully built DAO
   * written by another thread.
   */
  private volatile MessageDao _messageDao;

  private volatile MessageContentDao _messageContentDao;

  private volatile FolderDao _folderDao;

  private volatile ContactDao _contactDao;

  private volatile MessageFailDao _messageFailDao;

  private volatile NoteDao _noteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version at 1; the two strings that close this call are passed
    // to RoomOpenHelper as the schema's identity hashes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every CREATE uses IF NOT EXISTS, so running it over a file that already holds a table
        // leaves that table and its rows as they are.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messageItem` (`id` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messageText` (`id` TEXT NOT NULL, `text` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `folders` (`id` INTEGER NOT NULL, `name` TEXT, `flags` TEXT, `keepPeriod` INTEGER NOT NULL, `stats` TEXT, `children` TEXT, `parentId` INTEGER NOT NULL, `level` INTEGER NOT NULL, `isFolder` INTEGER NOT NULL, `system` INTEGER NOT NULL, `messageCount` INTEGER NOT NULL, `messageSize` INTEGER NOT NULL, `unreadMessageCount` INTEGER NOT NULL, `unreadMessageSize` INTEGER NOT NULL, `threadCount` INTEGER NOT NULL, `unreadThreadCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`email` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`email`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messageFailItem` (`id` TEXT NOT NULL, `content` TEXT, `type` INTEGER NOT NULL, `onlineEmail` TEXT, `display` TEXT, `errorCode` TEXT, `extra1` TEXT, `extra2` TEXT, `extra3` TEXT, PRIMARY KEY(`id`))");
        // Only notes gets an AUTOINCREMENT key, so SQLite never reuses a deleted note's id; the
        // other tables are keyed by the text or integer id the caller supplies.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `netId` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `summary` TEXT, `imageUrl` TEXT, `top` INTEGER NOT NULL, `changed` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `email` TEXT)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // Listeners hear onDestructiveMigration only after every table is gone; mCallbacks may be
        // null when the builder added none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the tracker starts and before callbacks run, so both work on this same open
        // connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5b0d2f1e6c8a4d3b9e7f1a2c4d6e8f01", "9a8b7c6d5e4f3a2b1c0d9e8f7a6b5c4d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the real helper; the file it opens is
    // configuration.name, which MessageDB passes as message_db.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Change notifications are tracked for exactly the names in TABLES.
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All DELETEs share one transaction, so a failure partway leaves every table as it was.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, even after a failed delete: a full WAL checkpoint moves committed pages
      // into the main file, then VACUUM, which SQLite refuses inside a transaction, shrinks it
      // only if no outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MessageDao getMessageDao() {
    // Double-checked lazy creation: the fast path skips the lock once the field is set, and the
    // second null check inside the lock stops two threads that both saw null from building two
    // DAOs. The other five getters follow this same pattern.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public MessageContentDao getMessageContentDao() {
    if (_messageContentDao != null) {
      return _messageContentDao;
    } else {
      synchronized(this) {
        if(_messageContentDao == null) {
          _messageContentDao = new MessageContentDao_Impl(this);
        }
        return _messageContentDao;
      }
    }
  }

  @Override
  public FolderDao getFolderDao() {
    if (_folderDao != null) {
      return _folderDao;
    } else {
      synchronized(this) {
        if(_folderDao == null) {
          _folderDao = new FolderDao_Impl(this);
        }
        return _folderDao;
      }
    }
  }

  @Override
  public ContactDao getContactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  @Override
  public MessageFailDao getMessageFailDao() {
    if (_messageFailDao != null) {
      return _messageFailDao;
    } else {
      synchronized(this) {
        if(_messageFailDao == null) {
          _messageFailDao = new MessageFailDao_Impl(this);
        }
        return _messageFailDao;
      }
    }
  }

  @Override
  public NoteDao getNoteDao() {
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }
}
