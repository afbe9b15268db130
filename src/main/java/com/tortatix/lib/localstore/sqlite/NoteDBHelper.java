/*
 * Keeps a separate SQLite file, note_search.db, with the plain text of each note keyed by its
 * local id, and searches it. insertData and updateData both write through one replacing insert,
 * and the two deleteData forms remove one row or all of them. search runs an escaped LIKE query
 * and builds an HTML summary for each matching row with summary.
 */
package com.tortatix.lib.localstore.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;
import android.text.TextUtils;

import com.tortatix.lib.base.util.JsonContentParseHelper;
import com.tortatix.lib.localstore.entity.NoteEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search index of the notes: the plain text of each note's content by its local id. search
 * finds the notes whose text holds a word and gives each back with a summary around the first
 * hit, the word marked in a colour.
 */
public class NoteDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "note_search.db";
    private static final String TABLE = "note_text";
    private static final int SUMMARY_BEFORE = 20;
    private static final int SUMMARY_LENGTH = 80;

    private static volatile NoteDBHelper instance;

    private NoteDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Holds the application context, not the one passed in, so the single instance does not keep
     * an activity alive.
     */
    public static NoteDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NoteDBHelper.class) {
                if (instance == null) {
                    instance = new NoteDBHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY, text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String plainText(String content) {
        return new JsonContentParseHelper().getContent(content, false);
    }

    public void insertData(NoteEntity note) {
        ContentValues values = new ContentValues();
        values.put("id", note.id);
        values.put("text", plainText(note.content));
        // CONFLICT_REPLACE makes a second write for the same id overwrite the row, which is why
        // updateData only calls this.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertData(List<NoteEntity> notes) {
        if (notes == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Each nested insertData reuses this same connection, so all rows commit together; if one
        // throws, endTransaction runs without success and none is kept. A null list writes
        // nothing.
        db.beginTransaction();
        try {
            for (NoteEntity note : notes) {
                insertData(note);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateData(NoteEntity note) {
        insertData(note);
    }

    public void deleteData() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void deleteData(long id) {
        getWritableDatabase().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * The notes whose text holds the word (case-insensitive), with id and a summary set.
     */
    public List<NoteEntity> search(String word, String color) {
        List<NoteEntity> result = new ArrayList<>();
        if (TextUtils.isEmpty(word)) {
            return result;
        }
        // Backslash is escaped first so the escapes added for % and _ are not doubled; for example
        // 50% becomes %50\%% and matches only a literal percent sign.
        String pattern = "%" + word.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // SQLite's LIKE ignores case only for ASCII letters and never matches a NULL text, so
        // every row read here has a non-null text; the highest local ids come first.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, text FROM " + TABLE + " WHERE text LIKE ? ESCAPE '\\' ORDER BY id DESC",
                new String[]{pattern})) {
            while (cursor.moveToNext()) {
                NoteEntity note = new NoteEntity();
                note.id = cursor.getLong(0);
                note.summary = summary(cursor.getString(1), word, color);
                result.add(note);
            }
        }
        return result;
    }

    private static String summary(String text, String word, String color) {
        int hit = text.toLowerCase(Locale.ROOT).indexOf(word.toLowerCase(Locale.ROOT));
        // With no hit the whole text is escaped and returned without a mark.
        if (hit < 0) {
            return Html.escapeHtml(text);
        }
        // Up to 20 characters before the hit and at least 80 in all, but always through the word's
        // end. Example: hit 50, a 4-letter word, text 200 long: start 30, end min(200, max(54,
        // 110)) = 110, with an ellipsis at both ends; hit 5 gives start 0 and end 80, with no
        // leading ellipsis.
        int start = Math.max(0, hit - SUMMARY_BEFORE);
        int end = Math.min(text.length(), Math.max(hit + word.length(), start + SUMMARY_LENGTH));
        // Every piece of note text is HTML-escaped, so the font tag around the hit is the only
        // markup in the result.
        return (start > 0 ? "…" : "") + Html.escapeHtml(text.substring(start, hit))
                + "<font color=\"" + color + "\">" + Html.escapeHtml(text.substring(hit, hit + word.length())) + "</font>"
                + Html.escapeHtml(text.substring(hit + word.length(), end)) + (end < text.length() ? "…" : "");
    }
}
