/*
 * Keeps NoteEntity rows in the notes table; each row holds a local row id, a netId, text fields,
 * top, changed and updateTime values, and the owning email. Whole-entity writes go through three
 * adapters built in the constructor. Every other write binds its arguments into one of twelve
 * shared statements, and each of those also matches on email, so it touches only that account's
 * rows. Every write runs in its own transaction and then releases its statement. Reads bind into a
 * pooled query and copy each cursor row field by field into a new NoteEntity. A note is found
 * either by local id or by netId, and updateNoteNetIdByLocalId and updateNoteNetIdAndUpdateTime
 * link the two.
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

import com.tortatix.lib.localstore.entity.NoteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the notes table, in the form Room generates. id is the autoincrement row id: a
 * note inserted with id 0 gets a new one, and insertNote returns it.
 */
@SuppressWarnings("unchecked")
public final class NoteDao_Impl implements NoteDao {
  /**
   * Runs every statement below and owns the transaction that each write opens and ends.
   */
  private final RoomDatabase __db;

  /**
   * Insert-or-replace of all ten columns, used by insertItem, insertItems, insertNotes and
   * insertNote.
   */
  private final EntityInsertionAdapter<NoteEntity> __insertionAdapterOfNoteEntity;

  /**
   * Deletes by local id alone, with no email match; deleteItem uses it.
   */
  private final EntityDeletionOrUpdateAdapter<NoteEntity> __deletionAdapterOfNoteEntity;

  /**
   * Rewrites all ten columns of the row found by local id, again with no email match; updateItem
   * uses it.
   */
  private final EntityDeletionOrUpdateAdapter<NoteEntity> __updateAdapterOfNoteEntity;

  /**
   * Each SharedSQLiteStatement below holds one compiled statement that its method acquires, binds,
   * runs and releases; each also matches on email as well as on id or netId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteTop;

  /**
   * Like the statement above, but it finds notes by netId instead of the local id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteTopByNetId;

  /**
   * Sets top and updateTime together for notes found by netId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteTopAndTimeByNetId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteChanged;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNote;

  /**
   * Sets netId on a note found by local id, which links the local row to its netId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteNetIdByLocalId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteNetIdAndUpdateTime;

  /**
   * Sets updateTime by netId; the next statement is the local-id form.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteUpdateTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNoteUpdateTimeByLocalId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNoteByNetId;

  /**
   * Deletes every note of one email and leaves other accounts' notes in place.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds every adapter and statement up front; no SQL is compiled until the first acquire or
   * insert.
   */
  public NoteDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteEntity = new EntityInsertionAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind positions below: id is 1, netId is 2, and so on through
        // email at 10.
        return "INSERT OR REPLACE INTO `notes` (`id`,`netId`,`title`,`content`,`summary`,`imageUrl`,`top`,`changed`,`updateTime`,`email`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        // An id of 0 is bound as NULL, so SQLite assigns the row id; any other id is kept, so a
        // note with id 7 replaces an existing row 7 with its values.
        if (value.id == 0) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        // netId, top, changed and updateTime are bound as longs with no null check.
        stmt.bindLong(2, value.netId);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.content == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.content);
        }
        if (value.summary == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.summary);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.imageUrl);
        }
        stmt.bindLong(7, value.top);
        stmt.bindLong(8, value.changed);
        stmt.bindLong(9, value.updateTime);
        // Every read here filters on email = ?, so a note stored with a null email is never
        // returned by them, because comparison with NULL matches nothing.
        if (value.email == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.email);
        }
      }
    };
    this.__deletionAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notes` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        // id is bound as given, so an entity with id 0 removes a row only if one has id 0.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfNoteEntity = new EntityDeletionOrUpdateAdapter<NoteEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `notes` SET `id` = ?,`netId` = ?,`title` = ?,`content` = ?,`summary` = ?,`imageUrl` = ?,`top` = ?,`changed` = ?,`updateTime` = ?,`email` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteEntity value) {
        // Unlike the insert, id 0 is not turned into NULL; the value is set and is also used at
        // the end to find the row.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.netId);
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.content == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.content);
        }
        if (value.summary == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.summary);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.imageUrl);
        }
        stmt.bindLong(7, value.top);
        stmt.bindLong(8, value.changed);
        stmt.bindLong(9, value.updateTime);
        if (value.email == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.email);
        }
        // The WHERE id equals the SET id bound first, so the row keeps its key.
        stmt.bindLong(11, value.id);
      }
    };
    this.__preparedStmtOfUpdateNoteItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update notes set title=?, content=?, summary=?, imageUrl=?, changed=? where id=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteTop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update notes set top=? where id=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteTopByNetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update notes set top=? where netId=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteTopAndTimeByNetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update notes set top=?, updateTime=? where netId=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteChanged = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update notes set changed=? where id=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from notes where id=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteNetIdByLocalId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update notes set netId=? where id=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteNetIdAndUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update notes set netId=?, updateTime=? where id=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update notes set updateTime=? where netId=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNoteUpdateTimeByLocalId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update notes set updateTime=? where id=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNoteByNetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from notes where netId=? and email=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from notes where email=?";
        return _query;
      }
    };
  }

  @Override
  public void insertItem(final NoteEntity item) {
    // Throws when this blocking call is made from the context of a suspending Room transaction;
    // every method here starts with the same check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single-row form of the same insert path; the new id is not returned, so callers who need
      // it use insertNote.
      __insertionAdapterOfNoteEntity.insert(item);
      // Skipped when the insert throws, and endTransaction then rolls back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(final List<NoteEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All notes go in one transaction, so one failing row rolls back the whole list.
      __insertionAdapterOfNoteEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNotes(final List<NoteEntity> notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The same batch as insertItems, through the same adapter.
      __insertionAdapterOfNoteEntity.insert(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertNote(final NoteEntity note) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite stored the note under: a new one when the note's id was 0,
      // otherwise that id. For example a note with id 0 may come back as 12, and since this code
      // does not write 12 back into the entity, the caller must keep it to find the note with
      // getNoteByLocalId.
      final long _result = __insertionAdapterOfNoteEntity.insertAndReturnId(note);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItem(final NoteEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches on local id only and returns no count, so a missing row goes unnoticed.
      __deletionAdapterOfNoteEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateItem(final NoteEntity item) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle counts changed rows: 1 when a row has the entity's id, 0 otherwise.
      _total += __updateAdapterOfNoteEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateNoteItem(final int noteId, final String title, final String content, final String summary, final String extra, final int changed, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    // Taken before binding and released in finally after endTransaction, so it is handed back even
    // when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteItem.acquire();
    int _argIndex = 1;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (content == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, content);
    }
    _argIndex = 3;
    if (summary == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, summary);
    }
    // The fourth placeholder is the imageUrl column, so the extra argument is what gets stored
    // there.
    _argIndex = 4;
    if (extra == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, extra);
    }
    // changed is written as given; a value of 1 makes the note appear in getUnSyncNoteList.
    _argIndex = 5;
    _stmt.bindLong(_argIndex, changed);
    _argIndex = 6;
    // noteId is the local id in the WHERE clause; together with the email it selects at most one
    // row.
    _stmt.bindLong(_argIndex, noteId);
    _argIndex = 7;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // Rows changed: 1 on a match, 0 when the id does not exist or belongs to another email.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteItem.release(_stmt);
    }
  }

  @Override
  public int updateNoteTop(final long localId, final int top, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteTop.acquire();
    int _argIndex = 1;
    // Placeholders follow the SQL, not the parameter list: top first, then the local id, then the
    // email.
    _stmt.bindLong(_argIndex, top);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, localId);
    _argIndex = 3;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // 1 when the note exists under this email, otherwise 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteTop.release(_stmt);
    }
  }

  @Override
  public int updateNoteTopByNetId(final long netId, final int top, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteTopByNetId.acquire();
    int _argIndex = 1;
    // Matches on netId, so every note of this email with that netId is changed, and the count can
    // exceed 1 if netIds repeat.
    _stmt.bindLong(_argIndex, top);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, netId);
    _argIndex = 3;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteTopByNetId.release(_stmt);
    }
  }

  @Override
  public int updateNoteTopAndTimeByNetId(final long netId, final int top, final long updateTime, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteTopAndTimeByNetId.acquire();
    int _argIndex = 1;
    // The bind order is top, updateTime, netId, email, unlike the parameter order netId, top,
    // updateTime.
    _stmt.bindLong(_argIndex, top);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, netId);
    _argIndex = 4;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // The count of notes changed, possibly several when a netId repeats.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteTopAndTimeByNetId.release(_stmt);
    }
  }

  @Override
  public int updateNoteChanged(final long localId, final int changed, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteChanged.acquire();
    int _argIndex = 1;
    // getUnSyncNoteList selects rows whose changed is exactly 1, so passing 1 makes a matched note
    // appear there and any other value removes it from that list.
    _stmt.bindLong(_argIndex, changed);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, localId);
    _argIndex = 3;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // 1 on a match, 0 otherwise.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteChanged.release(_stmt);
    }
  }

  @Override
  public int deleteNote(final long localId, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNote.acquire();
    int _argIndex = 1;
    // The local id together with the email picks the row; a null email binds NULL and deletes
    // nothing.
    _stmt.bindLong(_argIndex, localId);
    _argIndex = 2;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // Rows removed: 0 or 1, since id is the row id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNote.release(_stmt);
    }
  }

  @Override
  public int updateNoteNetIdByLocalId(final long localId, final long netId, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteNetIdByLocalId.acquire();
    int _argIndex = 1;
    // netId is the SET value and localId only finds the row; swapping the two arguments would
    // write the wrong value to another note or to none.
    _stmt.bindLong(_argIndex, netId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, localId);
    _argIndex = 3;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // Rows changed, 0 when the local id is absent for this email.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteNetIdByLocalId.release(_stmt);
    }
  }

  @Override
  public int updateNoteNetIdAndUpdateTime(final long localId, final long netId, final long updateTime, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteNetIdAndUpdateTime.acquire();
    int _argIndex = 1;
    // The order is netId and updateTime for the SET, then the local id and email for the WHERE
    // clause.
    _stmt.bindLong(_argIndex, netId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, localId);
    _argIndex = 4;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // 1 when the note exists under this email, otherwise 0; netId and updateTime are both set by
      // the one statement.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteNetIdAndUpdateTime.release(_stmt);
    }
  }

  /**
   * The note is found by its server id (the callers pass the id the server returned); the local
   * form is updateNoteUpdateTimeByLocalId.
   */
  @Override
  public void updateNoteUpdateTime(final long localId, final long updateTime, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteUpdateTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, localId);
    _argIndex = 3;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is dropped, so a caller cannot tell whether any note matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteUpdateTime.release(_stmt);
    }
  }

  @Override
  public int updateNoteUpdateTimeByLocalId(final long localId, final long updateTime, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoteUpdateTimeByLocalId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, updateTime);
    _argIndex = 2;
    // Same updateTime bind as updateNoteUpdateTime, but here the second placeholder is the row id
    // and the count is returned.
    _stmt.bindLong(_argIndex, localId);
    _argIndex = 3;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // Rows changed, 0 or 1.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNoteUpdateTimeByLocalId.release(_stmt);
    }
  }

  @Override
  public int deleteNoteByNetId(final long netId, final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNoteByNetId.acquire();
    int _argIndex = 1;
    // Every note of this email with that netId is removed, so more than one row can go.
    _stmt.bindLong(_argIndex, netId);
    _argIndex = 2;
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // The count of notes removed, 0 when none has that netId.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNoteByNetId.release(_stmt);
    }
  }

  @Override
  public void deleteAll(final String onlineEmail) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // Only the given account's notes are deleted; a null email binds NULL, matches nothing and
    // leaves the table as it was.
    if (onlineEmail == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, onlineEmail);
    }
    __db.beginTransaction();
    try {
      // The number of deleted notes is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<NoteEntity> getNotes(final String onlineEmail) {
    // Higher top first, then larger updateTime; for example a note with top 1 and updateTime 100
    // comes before one with top 0 and updateTime 500, and notes with equal top are ordered by
    // updateTime alone.
    final String _sql = "select * from notes where email=? order by top desc, updateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null email binds NULL, and email = NULL matches nothing, so the list comes back empty.
    if (onlineEmail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, onlineEmail);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used directly rather than copied into memory; null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions of all ten columns are resolved by name once; a missing column throws before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNetId = CursorUtil.getColumnIndexOrThrow(_cursor, "netId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
      final int _cursorIndexOfChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "changed");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      // Sized to the row count; with no notes for this email the list is empty, never null.
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        _item = new NoteEntity();
        // Fields are copied one by one, and the other three reads repeat the same copy, so a new
        // column must be added to each.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.netId = _cursor.getLong(_cursorIndexOfNetId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.summary = _cursor.getString(_cursorIndexOfSummary);
        _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.top = _cursor.getInt(_cursorIndexOfTop);
        _item.changed = _cursor.getInt(_cursorIndexOfChanged);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if a read throws, closing the cursor and returning the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NoteEntity> getUnSyncNoteList(final String onlineEmail) {
    // Only rows whose changed equals 1 are picked, and with no ORDER BY the rows come in whatever
    // order SQLite returns.
    final String _sql = "select * from notes where changed=1 and email=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The same email rule applies: null gives an empty list.
    if (onlineEmail == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, onlineEmail);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNetId = CursorUtil.getColumnIndexOrThrow(_cursor, "netId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
      final int _cursorIndexOfChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "changed");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteEntity _item;
        _item = new NoteEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.netId = _cursor.getLong(_cursorIndexOfNetId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.content = _cursor.getString(_cursorIndexOfContent);
        _item.summary = _cursor.getString(_cursorIndexOfSummary);
        _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.top = _cursor.getInt(_cursorIndexOfTop);
        _item.changed = _cursor.getInt(_cursorIndexOfChanged);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.email = _cursor.getString(_cursorIndexOfEmail);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NoteEntity getNoteByLocalId(final long localId, final String onlineEmail) {
    final String _sql = "select * from notes where id=? and email=?";
    // Two arguments, matching the two placeholders: the local id, then the email.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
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
      final int _cursorIndexOfNetId = CursorUtil.getColumnIndexOrThrow(_cursor, "netId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
      final int _cursorIndexOfChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "changed");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final NoteEntity _result;
      // At most one row can match the row id; none gives null, so callers must check.
      if(_cursor.moveToFirst()) {
        _result = new NoteEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.netId = _cursor.getLong(_cursorIndexOfNetId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.content = _cursor.getString(_cursorIndexOfContent);
        _result.summary = _cursor.getString(_cursorIndexOfSummary);
        _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.top = _cursor.getInt(_cursorIndexOfTop);
        _result.changed = _cursor.getInt(_cursorIndexOfChanged);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.email = _cursor.getString(_cursorIndexOfEmail);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NoteEntity getNoteByNetId(final long netId, final String onlineEmail) {
    final String _sql = "select * from notes where netId=? and email=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // netId is bound first and the email second, in the order of the placeholders.
    _statement.bindLong(_argIndex, netId);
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
      final int _cursorIndexOfNetId = CursorUtil.getColumnIndexOrThrow(_cursor, "netId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
      final int _cursorIndexOfChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "changed");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final NoteEntity _result;
      // Only the first row is read: if several notes of this email share the netId, which one is
      // returned is not fixed, as there is no ORDER BY; no match gives null.
      if(_cursor.moveToFirst()) {
        _result = new NoteEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.netId = _cursor.getLong(_cursorIndexOfNetId);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.content = _cursor.getString(_cursorIndexOfContent);
        _result.summary = _cursor.getString(_cursorIndexOfSummary);
        _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.top = _cursor.getInt(_cursorIndexOfTop);
        _result.changed = _cursor.getInt(_cursorIndexOfChanged);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.email = _cursor.getString(_cursorIndexOfEmail);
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
