/*
 * Implements ContactDao over a `contacts` table with columns email and content, where email is the
 * key matched by delete and update. Each write runs in its own transaction that is marked
 * successful only if the statement did not throw, so a failed batch insert leaves no rows behind.
 * Insert, delete and update each use a prepared adapter built once in the constructor. deleteAll
 * borrows a shared statement and returns it in finally, and getContactList reads every row into a
 * new list.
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

import com.tortatix.lib.localstore.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the contacts table, in the form Room generates. An insert replaces the row of
 * the same email.
 */
@SuppressWarnings("unchecked")
public final class ContactDao_Impl implements ContactDao {
  private final RoomDatabase __db;

  /**
   * Binds email then content; a null field binds SQL NULL rather than failing.
   */
  private final EntityInsertionAdapter<ContactEntity> __insertionAdapterOfContactEntity;

  private final EntityDeletionOrUpdateAdapter<ContactEntity> __deletionAdapterOfContactEntity;

  private final EntityDeletionOrUpdateAdapter<ContactEntity> __updateAdapterOfContactEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ContactDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactEntity = new EntityInsertionAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a second insert with an existing email overwrites that row
        // instead of raising a conflict.
        return "INSERT OR REPLACE INTO `contacts` (`email`,`content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        if (value.email == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.email);
        }
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
      }
    };
    this.__deletionAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // A null email binds NULL, and `email = NULL` matches no row in SQL, so such an entity
        // deletes nothing.
        return "DELETE FROM `contacts` WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        if (value.email == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.email);
        }
      }
    };
    this.__updateAdapterOfContactEntity = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // The email is bound both to SET and to WHERE, so an update can change content but never
        // moves a row to another email.
        return "UPDATE OR ABORT `contacts` SET `email` = ?,`content` = ? WHERE `email` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        if (value.email == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.email);
        }
        if (value.content == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.content);
        }
        if (value.email == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.email);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from contacts";
        return _query;
      }
    };
  }

  @Override
  public void insertItem(final ContactEntity item) {
    // Room throws here if called from inside a suspending transaction, where a blocking call is
    // not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactEntity.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(final List<ContactEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either all rows are written or, on an
      // exception, none.
      __insertionAdapterOfContactEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertContacts(final List<ContactEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same statement and transaction as insertItems; the two differ only in name.
      __insertionAdapterOfContactEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final ContactEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfContactEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateItem(final ContactEntity item) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows changed, so the result is 0 when no row has that email.
      _total += __updateAdapterOfContactEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired once and released in finally after the transaction ends, so
    // the next caller can reuse it.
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
  public List<ContactEntity> getContactList() {
    final String _sql = "select * from contacts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without cancellation support; an empty table gives an empty list, never null.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result lacks the column, instead of silently reading -1.
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactEntity _item;
        _item = new ContactEntity();
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
