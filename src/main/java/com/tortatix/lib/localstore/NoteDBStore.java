/*
 * Note storage whose DAO reads and most updates are scoped to AccountStore.getDefaultEmail().
 * Insert, updateNote, updateNoteItem and deleteNote also mirror the change into NoteDBHelper, but
 * only when the DAO result is positive. deleteAll mirrors unconditionally. The remaining update
 * methods touch only the DAO. Methods that take a Context need it just for
 * NoteDBHelper.getInstance.
 */
package com.tortatix.lib.localstore;

import android.content.Context;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.localstore.db.MessageDB;
import com.tortatix.lib.localstore.entity.NoteEntity;
import com.tortatix.lib.localstore.sqlite.NoteDBHelper;

import java.util.List;

public class NoteDBStore {


    public static List<NoteEntity> getNoteList() {
        return MessageDB.getInstance().getNoteDao().getNotes(AccountStore.getDefaultEmail());
    }

    public static List<NoteEntity> getUnSyncNoteList() {
        return MessageDB.getInstance().getNoteDao().getUnSyncNoteList(AccountStore.getDefaultEmail());
    }

    public static NoteEntity getNoteByNetId(long netId){
        return MessageDB.getInstance().getNoteDao().getNoteByNetId(netId,AccountStore.getDefaultEmail());
    }

    public static NoteEntity getNoteByLocalId(long localId){
        return MessageDB.getInstance().getNoteDao().getNoteByLocalId(localId,AccountStore.getDefaultEmail());
    }

    /**
     * The NoteDBHelper copy is written, under the new row id, only when the DAO insert returns a
     * positive result.
     */
    public static long insertNote(Context context, NoteEntity noteEntity) {
        long result = MessageDB.getInstance().getNoteDao().insertNote(noteEntity);
        if (result > 0) {
            // The caller's entity is changed too. Its id becomes the new row id before the helper
            // copy is written, so both stores share that id.
            noteEntity.id = result;
            NoteDBHelper.getInstance(context).insertData(noteEntity);
        }
        return result;
    }

    /**
     * updateItem gets no account email, so the entity's own fields decide which row changes.
     */
    public static int updateNote(Context context, NoteEntity noteEntity) {
        int result = MessageDB.getInstance().getNoteDao().updateItem(noteEntity);
        if (result > 0) {
            NoteDBHelper.getInstance(context).updateData(noteEntity);
        }
        return result;
    }

    public static int updateNoteChanged(long localId, int changed) {
        return MessageDB.getInstance().getNoteDao().updateNoteChanged(localId, changed,AccountStore.getDefaultEmail());
    }


    /**
     * The mirrored entity carries only id and content (set from detail). Title, descp, mobileUrl
     * and changed reach only the DAO.
     */
    public static int updateNoteItem(Context context, int localId, String title, String detail, String descp, String mobileUrl, int changed) {
        int result = MessageDB.getInstance().getNoteDao().updateNoteItem(localId, title, detail, descp, mobileUrl, changed,AccountStore.getDefaultEmail());
        if (result > 0) {
            NoteEntity entity = new NoteEntity();
            entity.id = localId;
            entity.content = detail;
            NoteDBHelper.getInstance(context).updateData(entity);
        }
        return result;
    }

    /**
     * The arguments are reordered for the DAO, which takes (localId, netId, updateTime). Swapping
     * them here would write the wrong columns.
     */
    public static int updateNoteNetIdAndUpdateTime(long netId, long updateTime, long localId) {
        return MessageDB.getInstance().getNoteDao().updateNoteNetIdAndUpdateTime(localId, netId, updateTime,AccountStore.getDefaultEmail());
    }

    /**
     * The DAO's result is discarded, so callers cannot tell whether any row matched.
     */
    public static void updateNoteUpdateTime(long netId, long updateTime) {
        MessageDB.getInstance().getNoteDao().updateNoteUpdateTime(netId, updateTime,AccountStore.getDefaultEmail());
    }

    /**
     * The DAO deletion is limited to the default account. The helper's deleteData gets no account
     * argument and runs even if the DAO removed nothing.
     */
    public static void deleteAll(Context context) {
        MessageDB.getInstance().getNoteDao().deleteAll(AccountStore.getDefaultEmail());
        NoteDBHelper.getInstance(context).deleteData();
    }

    /**
     * The same noteId goes to both stores. The helper delete happens only if the DAO reported a
     * removed row.
     */
    public static int deleteNote(Context context, long noteId) {
        int result = MessageDB.getInstance().getNoteDao().deleteNote(noteId, AccountStore.getDefaultEmail());
        if (result > 0) {
            NoteDBHelper.getInstance(context).deleteData(noteId);
        }
        return result;
    }

    public static int updateNoteTop(long localId, int top) {
        return MessageDB.getInstance().getNoteDao().updateNoteTop(localId, top,AccountStore.getDefaultEmail());
    }

    public static int updateNoteTopAndTimeByNetId(long netId, int top, long createTime) {
        return MessageDB.getInstance().getNoteDao().updateNoteTopAndTimeByNetId(netId, top, createTime,AccountStore.getDefaultEmail());
    }
}
