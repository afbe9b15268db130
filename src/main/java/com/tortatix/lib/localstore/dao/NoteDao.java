/*
 * Declares note storage on top of BaseDao<NoteEntity>: inserts, field updates keyed by local id or
 * net id, deletes and lookups, where every method except insertNote and insertNotes also takes an
 * onlineEmail argument.
 */
package com.tortatix.lib.localstore.dao;

import com.tortatix.lib.localstore.entity.NoteEntity;

import java.util.List;

public abstract interface NoteDao extends BaseDao<NoteEntity>
{
  public abstract long insertNote(NoteEntity note);

  /**
   * The note is picked by an int noteId, while the other local-id methods take a long localId.
   */
  public abstract int updateNoteItem(int noteId, String title, String content, String summary, String extra, int changed, String onlineEmail);

  public abstract int updateNoteTop(long localId, int top, String onlineEmail);

  /**
   * Same change as updateNoteTop, but the note is picked by its net id instead of its local id.
   */
  public abstract int updateNoteTopByNetId(long netId, int top, String onlineEmail);

  public abstract int updateNoteTopAndTimeByNetId(long netId, int top, long updateTime, String onlineEmail);

  public abstract int updateNoteChanged(long localId, int changed, String onlineEmail);

  public abstract int deleteNote(long localId, String onlineEmail);

  public abstract List<NoteEntity> getNotes(String onlineEmail);

  public abstract List<NoteEntity> getUnSyncNoteList(String onlineEmail);

  public abstract NoteEntity getNoteByLocalId(long localId, String onlineEmail);

  public abstract NoteEntity getNoteByNetId(long netId, String onlineEmail);

  public abstract int updateNoteNetIdByLocalId(long localId, long netId, String onlineEmail);

  public abstract int updateNoteNetIdAndUpdateTime(long localId, long netId, long updateTime, String onlineEmail);

  /**
   * Takes the same arguments as updateNoteUpdateTimeByLocalId but returns nothing, so callers
   * cannot see how many rows changed.
   */
  public abstract void updateNoteUpdateTime(long localId, long updateTime, String onlineEmail);

  public abstract int updateNoteUpdateTimeByLocalId(long localId, long updateTime, String onlineEmail);

  public abstract int deleteNoteByNetId(long netId, String onlineEmail);

  public abstract void insertNotes(List<NoteEntity> notes);

  /**
   * Takes an onlineEmail argument, unlike the no-argument deleteAll in MessageFailDao_Impl, which
   * clears its whole table.
   */
  public abstract void deleteAll(String onlineEmail);
}
