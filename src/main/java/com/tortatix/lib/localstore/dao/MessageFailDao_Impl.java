/*
 * Stores and reads failed-message records in the SQLite table messageFailItem through Room, as the
 * implementation of MessageFailDao. The constructor builds four reusable statement adapters
 * (insert-or-abort, insert-or-replace, delete by id, update by id) and two shared delete
 * statements. Each write method opens a transaction, runs one of them, marks success and ends the
 * transaction in finally. Each read method binds its arguments into a pooled RoomSQLiteQuery and
 * copies every cursor row into a MessageFailEntity, then closes the cursor and releases the query
 * in finally. All calls run synchronously and first assert they are not inside a suspending
 * transaction.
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

import com.tortatix.lib.localstore.entity.MessageFailEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every adapter and shared statement below is bound once to __db in the constructor and reused by
 * later calls.
 */
public final class MessageFailDao_Impl implements MessageFailDao {
  private final RoomDatabase __db;

  /**
   * Abort-on-conflict insert, used only by insertItem, so a constraint clash throws instead of
   * overwriting.
   */
  private final EntityInsertionAdapter<MessageFailEntity> __insertionAdapterOfMessageFailEntity;

  /**
   * Replace-on-conflict insert, used by insertItems, insertMessage and insertMessages, so a
   * conflicting row is overwritten by the new entity.
   */
  private final EntityInsertionAdapter<MessageFailEntity> __insertionAdapterOfMessageFailEntity_1;

  /**
   * Matches rows by id alone; every other field of the entity passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<MessageFailEntity> __deletionAdapterOfMessageFailEntity;

  private final EntityDeletionOrUpdateAdapter<MessageFailEntity> __updateAdapterOfMessageFailEntity;

  /**
   * Reusable statement for deleteAll; it is acquired and released around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

  public MessageFailDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertionAdapterOfMessageFailEntity = new EntityInsertionAdapter<MessageFailEntity>(db) {
      @Override
      public String createQuery() {
        // If the row breaks a table constraint the statement fails with an exception,
        // setTransactionSuccessful in insertItem is skipped, and endTransaction rolls the insert
        // back.
        return "INSERT OR ABORT INTO `messageFailItem` (`id`,`content`,`type`,`onlineEmail`,`display`,`errorCode`,`extra1`,`extra2`,`extra3`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageFailEntity value) {
        // Placeholders are filled in the column-list order above (id=1 through extra3=9); a null
        // String binds SQL NULL rather than an empty string.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        // type is a primitive int, so it has no null branch and is always bound as a long.
        stmt.bindLong(3, value.getType());
        if (value.getOnlineEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOnlineEmail());
        }
        if (value.getDisplay() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplay());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getErrorCode());
        }
        if (value.getExtra1() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtra1());
        }
        if (value.getExtra2() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtra2());
        }
        if (value.getExtra3() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtra3());
        }
      }
    };
    this.__insertionAdapterOfMessageFailEntity_1 = new EntityInsertionAdapter<MessageFailEntity>(db) {
      @Override
      public String createQuery() {
        // On a conflict SQLite drops the existing row and inserts this one, so all nine columns
        // come from the new entity and nothing from the old row survives.
        return "INSERT OR REPLACE INTO `messageFailItem` (`id`,`content`,`type`,`onlineEmail`,`display`,`errorCode`,`extra1`,`extra2`,`extra3`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageFailEntity value) {
        // Binding matches the abort adapter field for field; a new column has to be added to both,
        // in the same position as in the column list.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        stmt.bindLong(3, value.getType());
        if (value.getOnlineEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOnlineEmail());
        }
        if (value.getDisplay() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplay());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getErrorCode());
        }
        if (value.getExtra1() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtra1());
        }
        if (value.getExtra2() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtra2());
        }
        if (value.getExtra3() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtra3());
        }
      }
    };
    this.__deletionAdapterOfMessageFailEntity = new EntityDeletionOrUpdateAdapter<MessageFailEntity>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `messageFailItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageFailEntity value) {
        // A null id binds NULL, and `id` = NULL is never true in SQL, so such an entity deletes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfMessageFailEntity = new EntityDeletionOrUpdateAdapter<MessageFailEntity>(db) {
      @Override
      public String createQuery() {
        // SET writes all nine columns, including id, and the tenth placeholder picks the row to
        // change.
        return "UPDATE OR ABORT `messageFailItem` SET `id` = ?,`content` = ?,`type` = ?,`onlineEmail` = ?,`display` = ?,`errorCode` = ?,`extra1` = ?,`extra2` = ?,`extra3` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageFailEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        stmt.bindLong(3, value.getType());
        if (value.getOnlineEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOnlineEmail());
        }
        if (value.getDisplay() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplay());
        }
        if (value.getErrorCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getErrorCode());
        }
        if (value.getExtra1() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtra1());
        }
        if (value.getExtra2() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtra2());
        }
        if (value.getExtra3() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtra3());
        }
        // Placeholder 10 reuses the entity's own id, so the row updated is the one already holding
        // that id and the SET keeps its key unchanged.
        if (value.getId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row goes, whatever its onlineEmail.
        final String _query = "delete from messageFailItem";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessage = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Same effect as the deletion adapter, but it takes a bare id instead of a whole entity.
        final String _query = "delete from messageFailItem where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertItem(final MessageFailEntity item) {
    // Abort semantics: inserting an entity that clashes with an existing row throws rather than
    // replacing it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageFailEntity.insert(item);
      // Reached only if the insert did not throw; without it endTransaction would roll the write
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(final List<MessageFailEntity> item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in one transaction, so an exception part way discards the whole list; if
      // two entities in the list conflict on a unique key, the later one replaces the earlier.
      __insertionAdapterOfMessageFailEntity_1.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessage(final MessageFailEntity message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike insertItem, this uses replace semantics, so an existing conflicting row is
      // overwritten instead of causing an error.
      __insertionAdapterOfMessageFailEntity_1.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessages(final List<MessageFailEntity> messageList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageFailEntity_1.insert(messageList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final MessageFailEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned by handle is discarded here; an id with no matching row
      // is not an error.
      __deletionAdapterOfMessageFailEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateItem(final MessageFailEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns how many rows the UPDATE changed, so 0 tells the caller that no row had the
      // entity's id.
      _total +=__updateAdapterOfMessageFailEntity.handle(item);
      __db.setTransactionSuccessful();
      // Returning inside try still runs finally, so the transaction is committed before the caller
      // receives the count.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so the shared
    // instance is freed even when the delete throws.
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
  public void deleteMessage(final String id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound before the transaction opens; a null id binds NULL, which matches no row, so
    // nothing is deleted.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessage.release(_stmt);
    }
  }

  @Override
  public List<MessageFailEntity> getMessages(final String onlineEmail) {
    // onlineEmail=? with a null argument compares against NULL, which is never true, so a null
    // onlineEmail yields an empty list, not the rows whose onlineEmail is null.
    final String _sql = "SELECT * FROM messageFailItem WHERE onlineEmail=?";
    // The second argument is the placeholder count; the pooled query must be released, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (onlineEmail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, onlineEmail);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column makes
      // getColumnIndexOrThrow throw instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOnlineEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineEmail");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfExtra3 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra3");
      // The list is sized from the row count; with no matching rows the method returns an empty
      // list, never null.
      final List<MessageFailEntity> _result = new ArrayList<MessageFailEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageFailEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        // id and content go through the constructor and the other seven columns through setters,
        // so the entity's shape decides this split.
        _item = new MessageFailEntity(_tmpId,_tmpContent);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpOnlineEmail;
        _tmpOnlineEmail = _cursor.getString(_cursorIndexOfOnlineEmail);
        _item.setOnlineEmail(_tmpOnlineEmail);
        final String _tmpDisplay;
        _tmpDisplay = _cursor.getString(_cursorIndexOfDisplay);
        _item.setDisplay(_tmpDisplay);
        final String _tmpErrorCode;
        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _item.setErrorCode(_tmpErrorCode);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        final String _tmpExtra3;
        _tmpExtra3 = _cursor.getString(_cursorIndexOfExtra3);
        _item.setExtra3(_tmpExtra3);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen on both success and exception, returning
      // the query to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageFailEntity> getMessagesByErrorCode(final String errorCode,
      final String onlineEmail) {
    // Both conditions must hold, so a null in either argument returns an empty list.
    final String _sql = "SELECT * FROM messageFailItem WHERE errorCode=? and onlineEmail=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (errorCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, errorCode);
    }
    // Argument indexes follow the order of the placeholders in the SQL: errorCode first, then
    // onlineEmail.
    _argIndex = 2;
    if (onlineEmail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, onlineEmail);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOnlineEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineEmail");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfExtra3 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra3");
      // Same row-to-entity mapping as getMessages; a schema change has to be applied in all three
      // read methods.
      final List<MessageFailEntity> _result = new ArrayList<MessageFailEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageFailEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item = new MessageFailEntity(_tmpId,_tmpContent);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpOnlineEmail;
        _tmpOnlineEmail = _cursor.getString(_cursorIndexOfOnlineEmail);
        _item.setOnlineEmail(_tmpOnlineEmail);
        final String _tmpDisplay;
        _tmpDisplay = _cursor.getString(_cursorIndexOfDisplay);
        _item.setDisplay(_tmpDisplay);
        final String _tmpErrorCode;
        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _item.setErrorCode(_tmpErrorCode);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        final String _tmpExtra3;
        _tmpExtra3 = _cursor.getString(_cursorIndexOfExtra3);
        _item.setExtra3(_tmpExtra3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageFailEntity getMessageById(final String id) {
    final String _sql = "SELECT * FROM messageFailItem WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOnlineEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineEmail");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfExtra3 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra3");
      final MessageFailEntity _result;
      // Only the first row is read; if several rows share the id the rest are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result = new MessageFailEntity(_tmpId,_tmpContent);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpOnlineEmail;
        _tmpOnlineEmail = _cursor.getString(_cursorIndexOfOnlineEmail);
        _result.setOnlineEmail(_tmpOnlineEmail);
        final String _tmpDisplay;
        _tmpDisplay = _cursor.getString(_cursorIndexOfDisplay);
        _result.setDisplay(_tmpDisplay);
        final String _tmpErrorCode;
        _tmpErrorCode = _cursor.getString(_cursorIndexOfErrorCode);
        _result.setErrorCode(_tmpErrorCode);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _result.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _result.setExtra2(_tmpExtra2);
        final String _tmpExtra3;
        _tmpExtra3 = _cursor.getString(_cursorIndexOfExtra3);
        _result.setExtra3(_tmpExtra3);
      } else {
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
