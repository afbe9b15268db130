/*
 * Note list payload: the note beans plus a last operation time.
 */
package com.tortatix.lib.base.model.mail.note;

import java.util.List;

public class NoteItemBean {

    public long lastOperateTime;
    public List<NoteDetailVosBean> noteDetailVos;

}
