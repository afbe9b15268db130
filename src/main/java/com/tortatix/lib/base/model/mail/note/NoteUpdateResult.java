/*
 * Response model for a note update, returning the note id and its new update time.
 */
package com.tortatix.lib.base.model.mail.note;

import com.tortatix.lib.base.http.BaseResult;

public class NoteUpdateResult extends BaseResult {

    public NoteUpdateVar var;

    public static class NoteUpdateVar {

        public long id;
        public long updateTime;
    }
}
