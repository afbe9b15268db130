/*
 * Stores and reads folder rows in the `folders` table through Room's RoomDatabase. The constructor
 * builds one set of statement adapters, and every method below reuses them. Each write method
 * first checks that it is not inside a suspending transaction, then opens a transaction, runs its
 * adapter and marks the transaction successful. If the adapter throws, `endTransaction` in the
 * `finally` block rolls the write back. The two read methods run a raw select and copy each cursor
 * row into a new FolderEntity, looking up columns by name.
 */
package com.tortatix.lib.localstore.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tortatix.lib.localstore.entity.FolderEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FolderDao_Impl implements FolderDao {
  /**
   * Database that every adapter, the shared delete statement and both queries run against. All
   * transactions in this class begin and end on it.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertItem. With OR ABORT, a constraint conflict such as an existing key makes
   * the statement fail and throw, so the surrounding transaction is rolled back instead of
   * overwriting the row.
   */
  private final EntityInsertionAdapter<FolderEntity> __insertionAdapterOfFolderEntity;

  /**
   * Used by insertItems and insertFolders. With OR REPLACE, a row that conflicts with an existing
   * one removes the old row and writes the new one, so re-inserting an entity overwrites it
   * instead of failing.
   */
  private final EntityInsertionAdapter<FolderEntity> __insertionAdapterOfFolderEntity_1;

  /**
   * Deletes by the entity's id alone; the other fields of the passed entity play no part in which
   * row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<FolderEntity> __deletionAdapterOfFolderEntity;

  /**
   * Rewrites every column of the row whose id matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<FolderEntity> __updateAdapterOfFolderEntity;

  /**
   * Statement object reused across deleteAll calls; each use must acquire it and then release it
   * so the next call can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FolderDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFolderEntity = new EntityInsertionAdapter<FolderEntity>(__db) {
      @Override
      public String createQuery() {
        // The sixteen placeholders follow the column order listed here, and the bind indices 1 to
        // 16 below must keep that same order.
        return "INSERT OR ABORT INTO `folders` (`id`,`name`,`flags`,`keepPeriod`,`stats`,`children`,`parentId`,`level`,`isFolder`,`system`,`messageCount`,`messageSize`,`unreadMessageCount`,`unreadMessageSize`,`threadCount`,`unreadThreadCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FolderEntity value) {
        // Numeric fields are bound directly with no null branch; only the four text columns below
        // can be written as SQL NULL.
        stmt.bindLong(1, value.id);
        // A null text field is bound as SQL NULL through bindNull instead of being passed to
        // bindString.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.flags == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.flags);
        }
        stmt.bindLong(4, value.keepPeriod);
        if (value.stats == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.stats);
        }
        if (value.children == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.children);
        }
        stmt.bindLong(7, value.parentId);
        stmt.bindLong(8, value.level);
        stmt.bindLong(9, value.isFolder);
        stmt.bindLong(10, value.system);
        stmt.bindLong(11, value.messageCount);
        stmt.bindLong(12, value.messageSize);
        stmt.bindLong(13, value.unreadMessageCount);
        stmt.bindLong(14, value.unreadMessageSize);
        stmt.bindLong(15, value.threadCount);
        stmt.bindLong(16, value.unreadThreadCount);
      }
    };
    this.__insertionAdapterOfFolderEntity_1 = new EntityInsertionAdapter<FolderEntity>(__db) {
      @Override
      public String createQuery() {
        // Binds exactly like the OR ABORT adapter above; only the conflict clause in this
        // statement differs.
        return "INSERT OR REPLACE INTO `folders` (`id`,`name`,`flags`,`keepPeriod`,`stats`,`children`,`parentId`,`level`,`isFolder`,`system`,`messageCount`,`messageSize`,`unreadMessageCount`,`unreadMessageSize`,`threadCount`,`unreadThreadCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FolderEntity value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.flags == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.flags);
        }
        stmt.bindLong(4, value.keepPeriod);
        if (value.stats == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.stats);
        }
        if (value.children == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.children);
        }
        stmt.bindLong(7, value.parentId);
        stmt.bindLong(8, value.level);
        stmt.bindLong(9, value.isFolder);
        stmt.bindLong(10, value.system);
        stmt.bindLong(11, value.messageCount);
        stmt.bindLong(12, value.messageSize);
        stmt.bindLong(13, value.unreadMessageCount);
        stmt.bindLong(14, value.unreadMessageSize);
        stmt.bindLong(15, value.threadCount);
        stmt.bindLong(16, value.unreadThreadCount);
      }
    };
    this.__deletionAdapterOfFolderEntity = new EntityDeletionOrUpdateAdapter<FolderEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `folders` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FolderEntity value) {
        // Index 1 is the single placeholder in the WHERE clause.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfFolderEntity = new EntityDeletionOrUpdateAdapter<FolderEntity>(__db) {
      @Override
      public String createQuery() {
        // Has seventeen placeholders: the first sixteen set every column, including id itself, and
        // the seventeenth is the WHERE key.
        return "UPDATE OR ABORT `folders` SET `id` = ?,`name` = ?,`flags` = ?,`keepPeriod` = ?,`stats` = ?,`children` = ?,`parentId` = ?,`level` = ?,`isFolder` = ?,`system` = ?,`messageCount` = ?,`messageSize` = ?,`unreadMessageCount` = ?,`unreadMessageSize` = ?,`threadCount` = ?,`unreadThreadCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FolderEntity value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.flags == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.flags);
        }
        stmt.bindLong(4, value.keepPeriod);
        if (value.stats == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.stats);
        }
        if (value.children == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.children);
        }
        stmt.bindLong(7, value.parentId);
        stmt.bindLong(8, value.level);
        stmt.bindLong(9, value.isFolder);
        stmt.bindLong(10, value.system);
        stmt.bindLong(11, value.messageCount);
        stmt.bindLong(12, value.messageSize);
        stmt.bindLong(13, value.unreadMessageCount);
        stmt.bindLong(14, value.unreadMessageSize);
        stmt.bindLong(15, value.threadCount);
        stmt.bindLong(16, value.unreadThreadCount);
        // The WHERE key comes from the same id as index 1, so the row keeps its id. For example,
        // an entity with id 5 runs SET `id` = 5, … WHERE `id` = 5.
        stmt.bindLong(17, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every folder row is removed.
        final String _query = "delete from folders";
        return _query;
      }
    };
  }

  @Override
  public void insertItem(final FolderEntity item) {
    // Fails fast if called on a thread that holds a suspending Room transaction, where this
    // blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls back.
      __insertionAdapterOfFolderEntity.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(final List<FolderEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written inside one transaction: if one row fails, none of the rows are
      // kept. An empty list commits without writing anything.
      __insertionAdapterOfFolderEntity_1.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFolders(final List<FolderEntity> folderEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Does the same thing as insertItems: it uses the same replace adapter with one transaction
      // for the whole list.
      __insertionAdapterOfFolderEntity_1.insert(folderEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final FolderEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so deleting an entity whose id is not stored ends
      // without error.
      __deletionAdapterOfFolderEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateItem(final FolderEntity item) {
    // Holds the number of rows the update changed: 0 when no row has the entity's id, and 1 when
    // one row has it.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfFolderEntity.handle(item);
      __db.setTransactionSuccessful();
      // The value is returned from inside try, but the finally block still runs endTransaction
      // before the caller receives it.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released only after
    // endTransaction. This keeps it out of other callers' hands until the delete has finished.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<FolderEntity> getFolderList() {
    final String _sql = "select * from folders";
    // Zero bound arguments, since this select has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag means the cursor is not made a copy first, and the null argument means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name before the loop, and the lookup throws if the
      // table lacks the column. A schema change must keep all sixteen columns that `select *`
      // returns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfKeepPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "keepPeriod");
      final int _cursorIndexOfStats = CursorUtil.getColumnIndexOrThrow(_cursor, "stats");
      final int _cursorIndexOfChildren = CursorUtil.getColumnIndexOrThrow(_cursor, "children");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "isFolder");
      final int _cursorIndexOfSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "system");
      final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCount");
      final int _cursorIndexOfMessageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "messageSize");
      final int _cursorIndexOfUnreadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessageCount");
      final int _cursorIndexOfUnreadMessageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessageSize");
      final int _cursorIndexOfThreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "threadCount");
      final int _cursorIndexOfUnreadThreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadThreadCount");
      // The list is presized to the cursor's row count. An empty table yields an empty list, not
      // null.
      final List<FolderEntity> _result = new ArrayList<FolderEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FolderEntity _item;
        _item = new FolderEntity();
        // Ids, the level, the flag-like columns and the keep period are read as int, while the
        // count and size columns are read as long.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // Text columns are copied with getString, so a NULL stored in the database reaches the
        // entity as null.
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.flags = _cursor.getString(_cursorIndexOfFlags);
        _item.keepPeriod = _cursor.getInt(_cursorIndexOfKeepPeriod);
        _item.stats = _cursor.getString(_cursorIndexOfStats);
        _item.children = _cursor.getString(_cursorIndexOfChildren);
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _item.isFolder = _cursor.getInt(_cursorIndexOfIsFolder);
        _item.system = _cursor.getInt(_cursorIndexOfSystem);
        _item.messageCount = _cursor.getLong(_cursorIndexOfMessageCount);
        _item.messageSize = _cursor.getLong(_cursorIndexOfMessageSize);
        _item.unreadMessageCount = _cursor.getLong(_cursorIndexOfUnreadMessageCount);
        _item.unreadMessageSize = _cursor.getLong(_cursorIndexOfUnreadMessageSize);
        _item.threadCount = _cursor.getLong(_cursorIndexOfThreadCount);
        _item.unreadThreadCount = _cursor.getLong(_cursorIndexOfUnreadThreadCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query is released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FolderEntity> getRealFolderList() {
    // Only rows whose isFolder equals 1 are returned. Rows holding 0, any other number or NULL are
    // left out, and the row mapping below is the same as in getFolderList.
    final String _sql = "select * from folders where isFolder=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfKeepPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "keepPeriod");
      final int _cursorIndexOfStats = CursorUtil.getColumnIndexOrThrow(_cursor, "stats");
      final int _cursorIndexOfChildren = CursorUtil.getColumnIndexOrThrow(_cursor, "children");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "isFolder");
      final int _cursorIndexOfSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "system");
      final int _cursorIndexOfMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCount");
      final int _cursorIndexOfMessageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "messageSize");
      final int _cursorIndexOfUnreadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessageCount");
      final int _cursorIndexOfUnreadMessageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadMessageSize");
      final int _cursorIndexOfThreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "threadCount");
      final int _cursorIndexOfUnreadThreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadThreadCount");
      final List<FolderEntity> _result = new ArrayList<FolderEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FolderEntity _item;
        _item = new FolderEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.flags = _cursor.getString(_cursorIndexOfFlags);
        _item.keepPeriod = _cursor.getInt(_cursorIndexOfKeepPeriod);
        _item.stats = _cursor.getString(_cursorIndexOfStats);
        _item.children = _cursor.getString(_cursorIndexOfChildren);
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        _item.level = _cursor.getInt(_cursorIndexOfLevel);
        _item.isFolder = _cursor.getInt(_cursorIndexOfIsFolder);
        _item.system = _cursor.getInt(_cursorIndexOfSystem);
        _item.messageCount = _cursor.getLong(_cursorIndexOfMessageCount);
        _item.messageSize = _cursor.getLong(_cursorIndexOfMessageSize);
        _item.unreadMessageCount = _cursor.getLong(_cursorIndexOfUnreadMessageCount);
        _item.unreadMessageSize = _cursor.getLong(_cursorIndexOfUnreadMessageSize);
        _item.threadCount = _cursor.getLong(_cursorIndexOfThreadCount);
        _item.unreadThreadCount = _cursor.getLong(_cursorIndexOfUnreadThreadCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
