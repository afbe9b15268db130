/*
 * Response whose var holds one NoteItemBean with the note list.
 */
package com.tortatix.lib.base.model.mail.note;

import com.tortatix.lib.base.http.BaseResult;

public class NoteListResult extends BaseResult {

    public NoteItemBean var;
}
