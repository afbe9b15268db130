/*
 * Response wrapping one NoteDetailVosBean in var.
 */
package com.tortatix.lib.base.model.mail.note;

import com.tortatix.lib.base.http.BaseResult;

public class NoteDetailVosResult extends BaseResult {

    public NoteDetailVosBean var;
}
