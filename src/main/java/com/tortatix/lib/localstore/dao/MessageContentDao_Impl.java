/*
 * Stores MessageTextEntity rows, an id and a text string each, in the messageText table of the
 * RoomDatabase given to the constructor. The constructor builds four statement holders, one each
 * for insert, delete by id, update by id and the full clear. Each write method runs one of them
 * inside its own transaction, so a write that throws is rolled back. The two reads bind their
 * argument into a pooled query and copy each cursor row into a new entity through its setters.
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

import com.tortatix.lib.localstore.entity.MessageTextEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the messageText table, in the form Room generates. An insert replaces the row of
 * the same id.
 */
@SuppressWarnings("unchecked")
public final class MessageContentDao_Impl implements MessageContentDao {
  private final RoomDatabase __db;

  /**
   * Binds an entity into the insert-or-replace; insertItem, insertItems and insertMessageContent
   * all use it.
   */
  private final EntityInsertionAdapter<MessageTextEntity> __insertionAdapterOfMessageTextEntity;

  private final EntityDeletionOrUpdateAdapter<MessageTextEntity> __deletionAdapterOfMessageTextEntity;

  /**
   * Binds id, text and id again, so the update sets both columns on the row it finds by id.
   */
  private final EntityDeletionOrUpdateAdapter<MessageTextEntity> __updateAdapterOfMessageTextEntity;

  /**
   * Holds one compiled table-wide delete; deleteAll acquires and releases it, so repeated calls
   * can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MessageContentDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageTextEntity = new EntityInsertionAdapter<MessageTextEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `messageText` (`id`,`text`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageTextEntity value) {
        // bindString rejects null, so a null getter result is bound as SQL NULL instead; the same
        // test guards each string below.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
      }
    };
    this.__deletionAdapterOfMessageTextEntity = new EntityDeletionOrUpdateAdapter<MessageTextEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `messageText` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageTextEntity value) {
        // A null id turns the filter into id = NULL, which is never true in SQL, so nothing is
        // deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfMessageTextEntity = new EntityDeletionOrUpdateAdapter<MessageTextEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `messageText` SET `id` = ?,`text` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageTextEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        // The third placeholder is the WHERE id; it equals the first, so the row keeps its key and
        // only text changes.
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from messageText";
        return _query;
      }
    };
  }

  @Override
  public void insertItem(final MessageTextEntity item) {
    // Room check that throws when this blocking call is made from the context of a suspending
    // transaction it could not join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageTextEntity.insert(item);
      // Marks the work for commit; if insert throws, this line is skipped and endTransaction rolls
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(final List<MessageTextEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure on any element keeps none of them; an
      // empty list writes nothing.
      __insertionAdapterOfMessageTextEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessageContent(final MessageTextEntity messageTextEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageTextEntity.insert(messageTextEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final MessageTextEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMessageTextEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateItem(final MessageTextEntity item) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows the UPDATE changed: 1 when a row with that id exists, 0
      // otherwise.
      _total += __updateAdapterOfMessageTextEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction and released in finally after it ends, so it
    // is given back even when the delete throws.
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
  public List<MessageTextEntity> getAllMessageContent() {
    final String _sql = "select * from messageText";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name so the loop reads by index; a missing column
      // throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      // Sized to the row count; an empty table yields an empty list, not null.
      final List<MessageTextEntity> _result = new ArrayList<MessageTextEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageTextEntity _item;
        _item = new MessageTextEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setText(_cursor.getString(_cursorIndexOfText));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if reading throws, so the cursor is closed and the pooled query goes back to its
      // pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageTextEntity getMessageContentById(final String messageId) {
    final String _sql = "select * from messageText where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null messageId makes the filter id = NULL, which matches no row, so the method returns
    // null.
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final MessageTextEntity _result;
      // Only the first row is read; when none matches the result is null, which callers must
      // check.
      if(_cursor.moveToFirst()) {
        _result = new MessageTextEntity();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setText(_cursor.getString(_cursorIndexOfText));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
