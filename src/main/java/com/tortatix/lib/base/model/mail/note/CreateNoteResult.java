/*
 * Response model for creating a note; var carries the new note's id and update time, both as long.
 */
package com.tortatix.lib.base.model.mail.note;

import com.tortatix.lib.base.http.BaseResult;

public class CreateNoteResult extends BaseResult {

    public VarBean var;

    public static class VarBean {
        public long id;
        public long updateTime;
    }
}
