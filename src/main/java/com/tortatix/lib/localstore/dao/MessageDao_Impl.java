/*
 * Caches MessageItemEntity rows, an id and a content string each, in the messageItem table. The
 * constructor builds four statement holders, covering insert, delete by id, update by id and the
 * full clear. Each write method runs one of them inside its own transaction, which rolls back if
 * the call throws. getMessages and getMessageById read through a pooled query and build each
 * entity from the id and content columns with its two-argument constructor.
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

import com.tortatix.lib.localstore.entity.MessageItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the messageItem table, in the form Room generates. An insert replaces the row of
 * the same id.
 */
@SuppressWarnings("unchecked")
public final class MessageDao_Impl implements MessageDao {
  /**
   * Shared by every method: it runs the reads and owns the transactions around the writes.
   */
  private final RoomDatabase __db;

  /**
   * Insert-or-replace of id and content; insertItem and insertItems both use it.
   */
  private final EntityInsertionAdapter<MessageItemEntity> __insertionAdapterOfMessageItemEntity;

  private final EntityDeletionOrUpdateAdapter<MessageItemEntity> __deletionAdapterOfMessageItemEntity;

  private final EntityDeletionOrUpdateAdapter<MessageItemEntity> __updateAdapterOfMessageItemEntity;

  /**
   * Compiled once and lent out by acquire; deleteAll must release it so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MessageDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageItemEntity = new EntityInsertionAdapter<MessageItemEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `messageItem` (`id`,`content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageItemEntity value) {
        // A null id or content is bound as SQL NULL, since bindString does not take null.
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
      }
    };
    this.__deletionAdapterOfMessageItemEntity = new EntityDeletionOrUpdateAdapter<MessageItemEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `messageItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageItemEntity value) {
        // With a null id the delete matches nothing, because id = NULL is never true.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfMessageItemEntity = new EntityDeletionOrUpdateAdapter<MessageItemEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `messageItem` SET `id` = ?,`content` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageItemEntity value) {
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
        // The third placeholder is the WHERE id, bound to the same value as the SET id, so the key
        // does not move.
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
        final String _query = "delete from messageItem";
        return _query;
      }
    };
  }

  @Override
  public void insertItem(final MessageItemEntity item) {
    // Throws when called from a suspending Room transaction, which this blocking write could not
    // join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageItemEntity.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(final List<MessageItemEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the list: a failing row rolls back the rows before it, and when the
      // list repeats an id the last entry wins.
      __insertionAdapterOfMessageItemEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final MessageItemEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // No count is returned, so deleting an entity that has no row goes unnoticed.
      __deletionAdapterOfMessageItemEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateItem(final MessageItemEntity item) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count is 0 when no row has the entity's id, since UPDATE never adds a row.
      _total += __updateAdapterOfMessageItemEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Clears every row, with no filter and no count returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<MessageItemEntity> getMessages() {
    final String _sql = "select * from messageItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Queries the database directly, with no in-memory copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // Capacity from getCount avoids regrowth; with no rows the result is an empty list.
      final List<MessageItemEntity> _result = new ArrayList<MessageItemEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageItemEntity _item;
        // Each row becomes a new entity through the constructor, id first, then content.
        _item = new MessageItemEntity(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfContent));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageItemEntity getMessageById(final String messageId) {
    final String _sql = "select * from messageItem where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null messageId binds NULL, which matches no row, so the result is null.
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final MessageItemEntity _result;
      // Only the first row is read; with no match the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        _result = new MessageItemEntity(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfContent));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a read throws.
      _cursor.close();
      _statement.release();
    }
  }
}
